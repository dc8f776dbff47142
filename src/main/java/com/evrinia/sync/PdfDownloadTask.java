/*
 * Downloads a PDF from a URL into an app folder on external storage in the background, then either
 * hands it to a share dialog or opens it in an external viewer through a FileProvider URI.
 * onPreExecute shows a cancellable progress dialog. doInBackground decodes the URL, ensures the
 * folder exists with checkForFolder and runs DownloadFromUrl. onPostExecute turns the integer
 * result code into a viewer launch, a toast or a dialog. getPdfFileName takes the local name from
 * the URL, or uses a fixed name for supplemental material and feeds views, so the two setters must
 * be called before the task is executed.
 */
package com.evrinia.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.evrinia.R;
import com.evrinia.dialogs.ShareDialogFragment;
import com.evrinia.utils.IOUtils;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class PdfDownloadTask extends AsyncTask<Void, Boolean, Integer> {

	Context mContext;
	public static final String TAG = PdfDownloadTask.class.toString();
	String url;
	ProgressDialog dialog;

	ShareDialogFragment shareDialogFragment;

	/**
	 * Read by getPdfFileName and DownloadFromUrl on the background thread and again in
	 * onPostExecute, so both flags must be set before execute for the stored and the opened file
	 * names to agree.
	 */
	private boolean isSupplementalMaterial = false;
	private boolean isFeedsView = false;

	/**
	 * 1024 * 1024 = 1,048,576 bytes, the size of the read buffer, so cancellation is checked once
	 * per read call of up to this many bytes.
	 */
	private static final int MEGABYTE = 1024 * 1024;
	public static final String SUPPLEMENTAL_MATERIAL_FILENAME = "Suppl.pdf";
	public static final String FEEDS_FILENAME = "Pdf";

	public PdfDownloadTask(Context context, String url) {
		mContext = context;
		this.url = url;
	}

	public PdfDownloadTask(Context context, String urlPdf, ShareDialogFragment shareDialogFragment) {
		mContext = context;
		url = urlPdf;
		this.shareDialogFragment = shareDialogFragment;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is built only for an Activity that is not finishing; with any other context
		// the dialog stays null and onPostExecute skips the dismiss.
		if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(mContext.getString(R.string.loading));
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) interrupts the worker so the download loop's isCancelled check
					// stops it, and AsyncTask then skips onPostExecute, which is why the dialog is
					// dismissed here.
					PdfDownloadTask.this.cancel(true);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	//Defining Message Codes
	//					-	0 -> Success
	//					-	1 -> Error or OM
	//					-	2 -> External Storage Missing
	//					-	3 -> No connection
	@Override
	protected Integer doInBackground(Void... params) {
		// Starts as the error code, so an empty decoded URL or any exception thrown below reaches
		// onPostExecute as 1.
		int result = 1;
		try {
			String decodedURL = Utils.decodeUrl(url);
			if (decodedURL.length() > 0) {
				String filename = getPdfFileName(decodedURL);
				result = checkForFolder();
				if (result == 0) {
					result = DownloadFromUrl(decodedURL, filename);
				}
			}
		} catch (Exception e) {
			MCALogger.logException(e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		switch (result) {
			case 0:
				// Rebuilds the same path DownloadFromUrl checked, from the field url;
				// getPdfFileName decodes it again internally.
				File pdfFile = IOUtils.getExternalStorage(mContext,
						mContext.getString(R.string.PDFDirectory), getPdfFileName(url));
				// A null file means external storage was unavailable when the path was built, and
				// it is handled like result 2.
				if (pdfFile != null) {
					if (pdfFile.exists()) {
						//Accessing and checking our pdf:
						Uri pdfFilepathUri = FileProvider.getUriForFile(mContext,
								mContext.getApplicationContext().getPackageName() + ".provider", pdfFile);

						// With a share dialog attached the PDF is only shared, and the break
						// leaves the switch so no viewer is launched; the progress dialog is still
						// dismissed below.
						if (null != shareDialogFragment) {
							shareDialogFragment.sharePdfByEmail(pdfFilepathUri);
							break;
						}

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(pdfFilepathUri, "application/pdf");
						// setFlags replaces all flags, so the read-permission grant must be added
						// after it for the viewer to be allowed to open the content URI.
						intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						try {
							if (isFeedsView) {
								((Activity) mContext).startActivityForResult(intent, 1221);
							} else {
								mContext.startActivity(intent);
							}
						} catch (ActivityNotFoundException e) {
							Toast.makeText(mContext, mContext.getString(R.string.pdf_no_app), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(mContext, "File not found : " + pdfFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Utils.exitAppNoExternalStorageAndSendBroadcast(mContext, R.string.no_external_storage_title,
							R.string.external_storage_unavailable);
				}
				break;
			case 1:
				Toast.makeText(mContext, mContext.getString(R.string.pdf_error_download), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Utils.exitAppNoExternalStorageAndSendBroadcast(mContext, R.string.no_external_storage_title,
						R.string.external_storage_unavailable);
				break;
			case 3:
				Utils.showNoConnectionDialog(mContext,
						R.string.pdf_error_title,
						R.string.pdf_error_no_internet_connection);
				break;
		}
		// Runs for every result code, including the share branch that breaks out early.
		if (null != dialog) {
			dialog.dismiss();
		}
	}

	//Checking for our base folder
	private int checkForFolder() {
		int result = 0;
		File pdfMainDirectory = IOUtils.getExternalStorage(mContext,
				mContext.getResources().getString(R.string.PDFDirectory), "");
		// Only the null check decides the result; the return value of mkdirs is not consulted, so
		// an existing folder also passes.
		if (null != pdfMainDirectory) {
			// creating our folder
			pdfMainDirectory.mkdirs();
		} else {
			result = 2;
		}
		return result;
	}

	//Download PDF from the given url.
	public int DownloadFromUrl(String pdfURL, String fileName) {
		int result = 1;
		try {

			File file = IOUtils.getExternalStorage(mContext,
					mContext.getString(R.string.PDFDirectory), getPdfFileName(url));
			if (null != file) {
				// An existing file is reused only for an ordinary PDF; supplemental material and
				// feeds views use one fixed file name, so their old copy is deleted and fetched
				// again.
				if (file.exists() && !isSupplementalMaterial && !isFeedsView) {
					//pdf exists no need to download
					result = 0;
					return result;
				} else {
					//file does not exist or is supplemental material or is feeds view, then re-download pdf with possible new version
					//OR if exists and is supplemental material becuse only one file so deleting our old one
					if (file.exists()) {
						file.delete();
					}

					// Connectivity is checked before the connection is opened, so an offline
					// device gets result 3 and the no-connection dialog instead of the generic
					// error toast.
					if (Utils.isOnline((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))) {
						//create url and connection
						URL url = new URL(pdfURL);
						URLConnection ucon = url.openConnection();
						InputStream is = ucon.getInputStream();
						BufferedInputStream bis = new BufferedInputStream(is);

						//Create file with streams
						File pdfMainDirectory = IOUtils.getExternalStorage(mContext,
								mContext.getResources().getString(R.string.PDFDirectory), "");
						if (null != pdfMainDirectory) {
							// Written under fileName, the name doInBackground derived from the
							// decoded URL with getPdfFileName.
							File pdfFile = new File(pdfMainDirectory, fileName);
							FileOutputStream fos = new FileOutputStream(pdfFile);

							byte[] buffer = new byte[MEGABYTE];
							int bufferLength = 0; //used to store a temporary size of the buffer
							boolean complete = false;

							try {
								//checked if task has been cancelled every MEGABYTE/on every loop
								while ((bufferLength = is.read(buffer)) > 0 && !isCancelled()) {
									fos.write(buffer, 0, bufferLength);
								}
								fos.close();
								// After the loop, one more read returning -1 proves the stream was
								// fully consumed; if the loop stopped on cancel, the result stays 1
								// and the partial file is deleted.
								int testCancel = is.read();
								if (testCancel == -1) {
									//successful only if the whole stream has been read
									complete = true;
									result = 0;
									return result;
								}
							} finally {
								// Any exit without complete set, whether a cancel, data left in
								// the stream after the loop or an exception from read or write,
								// closes the output and deletes the partial file so it is not
								// later reused as a finished download.
								if (!complete) {
									fos.close();
									pdfFile.delete();
								}
							}
						} else {
							result = 2;
						}
					} else {
						//no connection
						result = 3;
					}
				}
			} else {
				result = 2;
			}
		} catch (IOException ex) {
			result = 1;
			MCALogger.logException(ex);
		} catch (OutOfMemoryError err) {
			result = 1;
			MCALogger.logError("Out of memory error while downloading pdf. " + err.getMessage());
		}
		return result;
	}

	//extracts the pdf file name from the url to be able to name our local file
	private String getPdfFileName(String url) {
		// Stays null when the URL is null, empty or decodes to an empty string.
		String name = null;
		if (isSupplementalMaterial) {
			name = SUPPLEMENTAL_MATERIAL_FILENAME;
		} else if (isFeedsView) {
			name = FEEDS_FILENAME;
		} else if (url != null && !url.equals("")) {
			String decoded = Utils.decodeUrl(url);
			if (decoded.length() > 0) {
				// Example: a decoded URL ending in /files/paper.pdf?dl=1 is cut after the last
				// .pdf to end in /files/paper.pdf, and the part after the last slash gives
				// paper.pdf.
				String pathToPdf = decoded.substring(0, decoded.lastIndexOf(".pdf") + 4);
				name = pathToPdf.substring(pathToPdf.lastIndexOf('/') + 1,
						pathToPdf.lastIndexOf(".pdf") + 4);
			}
		}
		return name;
	}

	public boolean isSupplementalMaterial() {
		return isSupplementalMaterial;
	}

	public void setSupplementalMaterial(boolean isSupplementalMaterial) {
		this.isSupplementalMaterial = isSupplementalMaterial;
	}

	public void setIsFeedView(boolean isFeedsView) {
		this.isFeedsView = isFeedsView;
	}

}
