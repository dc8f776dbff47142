package com.evrinia.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Pair;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public final class IOUtils {

	/*
	 * =========================================================================
	 * 
	 * Constants
	 * 
	 * =========================================================================
	 */

	/**
	 * Constant PNG EXTENTION : ".png"
	 */
	private static final String PNG_EXTENTION = ".png";

	private static final String JPEG_EXTENTION = ".jpeg";

	/*
	 * =========================================================================
	 * 
	 * Members
	 * 
	 * =========================================================================
	 */

	private static IOUtils instance;

	/**
	 * the application's private memory general directory location
	 */
	private final String internalDirectoryLocation;

	/**
	 * Android applicaion context
	 */
	private transient final Context mContext;

	/*
	 * =========================================================================
	 * 
	 * Constructor / Factory
	 * 
	 * =========================================================================
	 */

	public static IOUtils getInstance(Context mContext) {
		// This is a lazy singleton with no synchronization. The first caller's context decides the
		// directory for the whole process.
		if (instance == null) {
			// Only the application context is held, so the static instance does not keep an
			// Activity alive.
			instance = new IOUtils(mContext.getApplicationContext());
		}
		return instance;
	}

	private IOUtils(Context mContext) {
		this.mContext = mContext;
		internalDirectoryLocation = getMemoryDirectory().getPath();

		AppPreferences mAppPreferences = new AppPreferences(mContext);
		// The resolved files directory is stored in preferences under "MemoryDirectory" every time
		// an instance is built.
		mAppPreferences.savePreference("MemoryDirectory",internalDirectoryLocation);
	}

	/*
	 * =========================================================================
	 * 
	 * Public methods
	 * 
	 * =========================================================================
	 */

	/**
	 * This method saves a {@link Bitmap} to the application memory
	 * 
	 * @param bitmap
	 *            The pre-loaded Bitmap object
	 * @return String The path where it has been saved
	 */
	public String saveArticleImagesToMemory(final Bitmap bitmap,
			final String filename, final boolean isLargeCover) throws IOException {
		String path = null;
		final Bitmap.CompressFormat compressFormat;
		final String imageExtension;

		// Large covers are stored as JPEG and thumbnails as PNG. The extension must match, because
		// readers find files by path.
		if (isLargeCover) { // is a Large Cover image?
			compressFormat = Bitmap.CompressFormat.JPEG;
			imageExtension = JPEG_EXTENTION;
		} else { // is a small Thumbnail?
			compressFormat = Bitmap.CompressFormat.PNG;
			imageExtension = PNG_EXTENTION;
		}

		// A null bitmap writes nothing and returns null.
		if (bitmap != null) {
			final File imagesDir = new File(internalDirectoryLocation,
					mContext.getResources().getString(R.string.ImageDirectory));
			imagesDir.mkdirs();
			final File file = getFile(imagesDir.getAbsolutePath(), filename,
					imageExtension);
			// If compress throws, fos is never closed. FileNotFoundException and IOException
			// propagate to the caller.
			final FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(compressFormat, 90, fos);
			path = file.getPath();
			fos.close();
		}
		return path;
	}
	
	public static boolean deleteArticleImagesOnMemory(final String path) {
		File file = new File(path);
		return file.delete();
	}

	/**
	 * Saves a {@link Bitmap} to the image directory on external storage
	 * 
	 * @param bitmap
	 * @param filename
	 * @return state (0 ok, 1 write error, 2 storage unavailable) and saved path
	 */
	public Pair<Integer, String> saveArticleImageToSD(final Bitmap bitmap,
			final String filename) {
		int state = 0;
		String path = null;

		if (bitmap != null) {
			// The empty name makes the File the image directory itself, under the app's external
			// files dir.
			final File imagesDir = getExternalStorage(mContext, mContext
					.getResources().getString(R.string.ImageDirectory), "");
			if (imagesDir != null) {
				Pair<Integer, String> pathPair = saveArticleImageToSD(bitmap,
						imagesDir.getAbsolutePath(), filename);
				state = pathPair.first.intValue();
				path = pathPair.second;
			} else {
				// State 2 means external storage is not mounted. State 1 means the write failed.
				// State 0 with a null path means the bitmap was null.
				state = 2; // Memory error, it is not possible to store the
				// image
				path = null;
			}
		}

		return new Pair<Integer, String>(Integer.valueOf(state), path);
	}

	/**
	 * This method saves a {@link Bitmap} as PNG into the given directory
	 * 
	 * @param bitmap
	 *            The pre-loaded Bitmap object
	 * @return state (0 ok, 1 error) and the path where it has been saved
	 */
	public Pair<Integer, String> saveArticleImageToSD(final Bitmap bitmap,
			final String directoryPath, final String filename) {
		int state = 0;
		String path = null;

		final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
		final String imageExtension = PNG_EXTENTION;

		if (bitmap != null) {
			final File imagesDir = new File(directoryPath);
			imagesDir.mkdirs();
			// mkdirs may fail silently, so writability is checked before opening the file.
			if (imagesDir.canWrite()) {
				final File file = getFile(directoryPath, filename,
						imageExtension);
				try {
					final FileOutputStream fos = new FileOutputStream(file);
					bitmap.compress(compressFormat, 90, fos);
					state = 0;
					path = file.getPath();
					fos.close();
				} catch (Exception ex) {
					MCALogger.logException(ex);
					state = 1; // There was an error not related with memory
					// while trying to save the Image on the SD card.
					path = null;
				}
			} else { // SD card cannot write
				// TODO error handling
				state = 1;
				path = null;
			}
		}

		return new Pair<Integer, String>(Integer.valueOf(state), path);
	}

	private File getFile(final String directory, final String filename,
			String extention) {
		// The extension is appended as given, so it must include its leading dot.
		return new File(directory, filename + extention);
	}

	/**
	 * This method retrieves a Bitmap image from the Application memory
	 * 
	 * @param filename
	 * @return A Bitmap object null if errors occurred.
	 */
	public Bitmap getBitmapFromMemory(String filename) {
		final File mypath = new File(filename);
		Bitmap image = null;
		try {
			// The stream is never closed here. OutOfMemoryError is caught so that an oversized
			// image yields null instead of crashing.
			final FileInputStream fis = new FileInputStream(mypath);
			image = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			image = null;
		} catch (OutOfMemoryError e) {
			image = null;
		}
		return image;
	}

	public String saveFileToMemory(final String filename, final String content) {
		String result = "";
		FileOutputStream fos;
		try {
			fos = mContext.getApplicationContext().openFileOutput(filename,
					Context.MODE_PRIVATE);
			// The writer uses the platform default charset.
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			osw.write(content);
			osw.flush();
			fos.close();
			osw.close();
			// The returned path points into the app's private files dir. On an IOException the
			// result stays an empty string.
			result = mContext.getApplicationContext()
					.getFileStreamPath(filename).getAbsolutePath();
		} catch (IOException e) {
			MCALogger.logException(e);
		}
		return result;
	}

	/*
	 * =========================================================================
	 * 
	 * Private methods
	 * 
	 * =========================================================================
	 */

	/**
	 * This method retrieves the application private directory instance
	 * 
	 * @return {@link File} the application directory
	 */
	private File getMemoryDirectory() {
		ContextWrapper cw = new ContextWrapper(mContext);
		return cw.getFilesDir();
	}

	public void copyAssets() {
		final AssetManager assetManager = mContext.getAssets();
		String[] files = null;
		try {
			// If listing fails, files stays null and the loop below throws a NullPointerException.
			files = assetManager.list("");
		} catch (IOException e) {
			MCALogger.logError(e.getStackTrace().toString());
		}
		for (final String filename : files) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open(filename);
				// Each asset is copied flat into the private files dir under the same name,
				// replacing existing files. A failure on one asset is logged and the loop moves on
				// to the next.
				out = mContext.getApplicationContext().openFileOutput(filename,
						Context.MODE_PRIVATE);
				copyFile(in, out);
				in.close();
				out.flush();
				out.close();
			} catch (IOException | IllegalArgumentException e) {
				MCALogger.logError(e.getStackTrace().toString());
			}
		}
	}

	private void copyFile(final InputStream in, final OutputStream out)
			throws IOException {
		final byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public boolean deleteFile(final String filePath) {
		final File file = new File(filePath);
		return file.delete();
	}

	public void deleteFolderContents(final String folderPath) {
		File folder = new File(folderPath);
		if (folder.isDirectory()) {
			String[] listFiles = folder.list();
			// Only direct children are deleted. Non-empty subdirectories remain because
			// File.delete fails on them.
			for (int i = 0; i < listFiles.length; i++) {
				new File(folderPath, listFiles[i]).delete();
			}
		}
	}

	public boolean fileExistsInExternalStorage(String path) {
		boolean exists = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File file = new File(path);
			exists = file.exists();
		}
		return exists;
	}
	
	/**
	 * This method just checks the general file path to know if the file exists.
	 * 
	 * @param path
	 * @return
	 */
	public Boolean fileExist(final String path) {		
		// getFileStreamPath resolves the name inside the app's private files dir, and it rejects
		// names containing path separators.
		File file = mContext.getFileStreamPath(path);
		return (file.exists()) ? true : false; 
	}
	
	public static File getExternalStorage(final Context context,
			final String dirPath, final String name) {
		File file = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// getExternalFilesDir(null) can return null, and the string concatenation would then
			// start with "null".
			file = new File(context.getExternalFilesDir(null) + "/" + dirPath, name);
		}
		return file;
	}

	public static File getExternalStorageDirectory(final Context context,
			final String dirPath) {
		File file = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			file = new File(context.getExternalFilesDir(null) + "/" + dirPath);
		}
		return file;
	}

}
