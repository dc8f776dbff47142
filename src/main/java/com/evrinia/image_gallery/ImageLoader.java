package com.evrinia.image_gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.widget.ImageView;

import com.evrinia.caches.ImageCache;
import com.evrinia.communication.RequestHttp;
import com.evrinia.constants.Constants;
import com.evrinia.utils.IOUtils;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;
import com.evrinia.view.RecyclingBitmapDrawable;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Loads images asynchronously and keeps them in an {@link ImageCache}.
 * Prefetching runs on a pool of two background threads, so the main thread
 * won't be blocked.
 */
public class ImageLoader {

	private static final int EXECUTOR_THREAD_SIZE = 2;

	/**
	 * Static, so it is shared by every loader, and at most two prefetch tasks run at once. It is
	 * only used where executeOnExecutor exists.
	 */
	private static final Executor DUAL_THREAD_EXECUTOR = Executors
			.newFixedThreadPool(EXECUTOR_THREAD_SIZE);
	private Resources mResources;
	private boolean mExitTasksEarly;
	/**
	 * While true, BitmapDownloaderTask serves only disk-cache hits and skips network and local
	 * loads. ImagesPrefetchTask clears it when it finishes or is cancelled.
	 */
	private boolean mPendingPrefetchTask;

	/**
	 * The cache implementation.
	 */
	private ImageCache mImageCache;

	/**
	 * The cache parameters.
	 */
	private ImageCache.ImageCacheParams mImageCacheParams;

	/**
	 * Commands for CacheAsyncTask. Any other value reaches the default branch and does nothing.
	 */
	private static final int MESSAGE_CLEAR = 0;
	private static final int MESSAGE_INIT_DISK_CACHE = 1;
	private static final int MESSAGE_FLUSH = 2;
	private static final int MESSAGE_CLOSE = 3;

	/**
	 * The IO Utils
	 */
	private IOUtils ioUtils;

	/**
	 * Constructor of <code>ImageLoader</code>.
	 * 
	 * @param context
	 *            The {@link Context} to use.
	 */
	public ImageLoader(Context context, boolean pendingPrefetchTask) {
		// With pendingPrefetchTask true, view loads use the disk cache only until a prefetch
		// completes.
		mResources = context.getResources();
		ioUtils = IOUtils.getInstance(context);
		mExitTasksEarly = false;
		mPendingPrefetchTask = pendingPrefetchTask;
	}

	/**
	 * Starts the prefetching task for images.
	 */
	public void startPrefetchTask(Map<Integer, String> positionsAndUrls,
			ImageLoaderListener imageLoadedListener) {
		ImagesPrefetchTask task = new ImagesPrefetchTask(positionsAndUrls,
				imageLoadedListener);
		if (Constants.HAS_HONEYCOMB) {
			task.executeOnExecutor(DUAL_THREAD_EXECUTOR);
		} else {
			task.execute();
		}
	}

	public void saveImageToDisk(final String url,final String destinationDirectory, final boolean cleanFolder, ImageDownloadedToDiskListener listener) {
		// Runs on the default AsyncTask executor, not on the two-thread pool.
		BitmapDownloaderToDiskTask task = new BitmapDownloaderToDiskTask(url,destinationDirectory, cleanFolder, listener);
		task.execute();
	}

	/**
	 * Creates a new cache with the specified parameters.
	 * 
	 * @param fragmentManager
	 *            The FragmentManager instance for disk operations.
	 * @param cacheParams
	 *            The parameters of the cache.
	 */
	public void addImageCache(FragmentManager fragmentManager,
			ImageCache.ImageCacheParams cacheParams) {
		mImageCacheParams = cacheParams;
		mImageCache = ImageCache.getInstance(fragmentManager, mImageCacheParams);

		// Opening the disk cache needs disk access, so it runs on a background task. Plain
		// execute() runs these tasks one at a time on Honeycomb and newer, so init, clear, flush
		// and close keep their call order.
		new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
	}

	/**
	 * Set to true to stop loading images.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * Returns true when the view has no task, or its task was for another URL (that task is
	 * cancelled). Returns false when a task for the same URL, compared ignoring case, is already
	 * bound.
	 */
	private static boolean cancelPotentialWork(String url, ImageView imageView) {
		boolean result = true;
		BitmapDownloaderTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.url;
			if (bitmapData == null || !bitmapData.equalsIgnoreCase(url)) {
				bitmapWorkerTask.cancel(true);
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * The task is reached through the AsyncDrawable on the view. This is null for a null view, for
	 * any other drawable, or once the task has been collected.
	 */
	private static BitmapDownloaderTask getBitmapWorkerTask(
			ImageView imageView) {
		BitmapDownloaderTask result;
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				result = asyncDrawable.getBitmapWorkerTask();
			} else {
				result = null;
			}
		} else {
			result = null;
		}

		return result;
	}

	/**
	 * Initializes the disk cache. Note that this includes disk access so this
	 * should not be executed on the main/UI thread.
	 */
	private void initDiskCacheInternal() {
		if (mImageCache != null) {
			mImageCache.initDiskCache();
		}
	}

	/**
	 * Clears the image cache used internally to improve performance.
	 */
	private void clearCacheInternal() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	/**
	 * Flushes the disk cache associated with this loader. This method
	 * should be executed on a background thread because it requires disk
	 * access.
	 */
	private void flushCacheInternal() {
		if (mImageCache != null) {
			mImageCache.flush();
		}
	}

	/**
	 * Closes the disk cache associated with this loader. This method
	 * should be executed on a background thread because it requires disk
	 * access.
	 */
	private void closeCacheInternal() {
		if (mImageCache != null) {
			mImageCache.close();
			// With the field null, later clear, flush and close calls and all cache lookups do
			// nothing until addImageCache is called again.
			mImageCache = null;
		}
	}

	/**
	 * Clears the image cache on a background thread.
	 */
	public void clearCache() {
		new CacheAsyncTask().execute(MESSAGE_CLEAR);
	}

	/**
	 * Flushes the disk cache associated with this loader on a background
	 * thread.
	 */
	public void flushCache() {
		new CacheAsyncTask().execute(MESSAGE_FLUSH);
	}

	/**
	 * Closes the disk cache associated with this loader on a background
	 * thread.
	 */
	public void closeCache() {
		new CacheAsyncTask().execute(MESSAGE_CLOSE);
	}

	private class CacheAsyncTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			// params[0] must be an Integer; any other type throws ClassCastException on the
			// background thread.
			switch ((Integer) params[0]) {
			case MESSAGE_CLEAR:
				clearCacheInternal();
				break;
			case MESSAGE_INIT_DISK_CACHE:
				initDiskCacheInternal();
				break;
			case MESSAGE_FLUSH:
				flushCacheInternal();
				break;
			case MESSAGE_CLOSE:
				closeCacheInternal();
				break;
			default:
				break;
			}
			return null;
		}
	}

	/**
	 * Callbacks for image loading events.
	 */
	public static abstract class ImageLoaderListener {
		/**
		 * Called after an image is loaded.
		 * 
		 * @param imageView
		 *            View to which the image was loaded.
		 */
		public abstract void onImageLoaded(ImageView imageView);
		
		public abstract void onImagePrefetched(int position);
	}

	public static class SimpleImageLoaderListener extends ImageLoaderListener {
		/**
		 * Called after an image is loaded.
		 * 
		 * @param imageView
		 *            View to which the image was loaded.
		 */
		@Override
		public void onImageLoaded(ImageView imageView) {
		}
		
		public void onImagePrefetched(int position) {
		}
	}
	
	public static abstract class ImageDownloadedToDiskListener {
		/**
		 * Called after an image has been saved to disk.
		 * 
		 * @param pathSavedImage
		 *            Path of the saved image, or null if it was not saved.
		 */
		public abstract void onImageDownloaded(String pathSavedImage);
	}

	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak, so the placeholder drawable does not keep a finished or abandoned task alive.
		 */
		private final WeakReference<BitmapDownloaderTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapDownloaderTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<ImageLoader.BitmapDownloaderTask>(
					bitmapWorkerTask);
		}

		public BitmapDownloaderTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * The actual {@link AsyncTask} that will asynchronously require the images
	 * to cache.
	 */
	private class BitmapDownloaderTask extends
			AsyncTask<String, Void, BitmapDrawable> {
		private String url;
		/**
		 * Weak, so a pending load does not keep the view, and its context, from being collected.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private final ImageLoaderListener imageLoadedListener;

		/**
		 * Constructor.
		 */
		public BitmapDownloaderTask(ImageView imageView,
				ImageLoaderListener imageLoadedListener) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.imageLoadedListener = imageLoadedListener;
			url = null;
		}

		/**
		 * Gets the image from the given URL in the first parameter.
		 */
		@Override
		protected BitmapDrawable doInBackground(String... params) {
			Bitmap bitmap = null;
			BitmapDrawable drawable = null;
			// Kept on the task so cancelPotentialWork can compare it with a new request.
			url = params[0];

			if (url == null) {
				return null;
			}

			// Check disk cache in background thread
			if (mImageCache != null && !isCancelled()
					&& getAttachedImageView() != null && !mExitTasksEarly) {
				bitmap = mImageCache.getBitmapFromDiskCache(url);
			}

			// If the bitmap was not found in the cache, this task has not
			// been canceled, the ImageView that was originally bound to this
			// task is still bound to it, the "exit early" flag is not set and
			// no prefetch is pending, then load the bitmap from disk or from
			// network.
			if (bitmap == null && !isCancelled()
					&& getAttachedImageView() != null && !mExitTasksEarly && !mPendingPrefetchTask) {
				// Anything starting with "http" (including "https") goes to the network; every
				// other value is treated as a local path.
				if (url.startsWith("http")) {
					bitmap = RequestHttp.httpResponseBitmap(url, "GET");
				} else {
					bitmap = ioUtils.getBitmapFromMemory(url);
				}
				MCALogger.logWithTag("Fetch", "Image fetched " + url);
			}

			// If the bitmap was downloaded, then add the downloaded
			// bitmap to the cache for future use.
			if (bitmap != null) {

				if (Constants.HAS_HONEYCOMB) {
					// Running on Honeycomb or newer, so wrap in a standard
					// BitmapDrawable
					drawable = new BitmapDrawable(mResources, bitmap);
				} else {
					// Running on Gingerbread or older, so wrap in a
					// RecyclingBitmapDrawable
					// which will recycle automagically
					drawable = new RecyclingBitmapDrawable(mResources, bitmap);
				}

				if (mImageCache != null) {
					mImageCache.addBitmapToCache(url, drawable);
				}

			}
			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable bitmapDrawable) {
			// if cancel was called on this task or the "exit
			// early" flag is set then we're done
			if (isCancelled() || mExitTasksEarly) {
				bitmapDrawable = null;
			}

			// Checks the binding again on the main thread, so a result for a view that has since
			// got another task is dropped and cannot overwrite the newer image. The bitmap stays
			// in the cache.
			final ImageView imageView = getAttachedImageView();
			if (imageView != null && bitmapDrawable != null) {
				imageView.setImageDrawable(bitmapDrawable);
				if (this.imageLoadedListener != null) {
					imageLoadedListener.onImageLoaded(imageView);
				}
			}
		}

		/**
		 * Returns the view only while its drawable still points back to this task. Otherwise it
		 * returns null, which stops every later loading step.
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			final BitmapDownloaderTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			if (this == bitmapWorkerTask) {
				return imageView;
			}

			return null;
		}
	}
	
	/**
	 * The {@link AsyncTask} that downloads an image and saves it to a
	 * directory on external storage.
	 */
	private class BitmapDownloaderToDiskTask extends AsyncTask<String, Void, String> {
		private final String url;
		private final String directoryPath;
		private final boolean cleanFolder;
		private final ImageDownloadedToDiskListener imageDownloadedListener;

		/**
		 * Constructor.
		 */
		public BitmapDownloaderToDiskTask(String url, String destinationDirectory, boolean cleanFolder, ImageDownloadedToDiskListener imageDownloadedListener) {
			this.url = url;
			this.directoryPath = destinationDirectory;
			this.cleanFolder = cleanFolder;
			this.imageDownloadedListener =imageDownloadedListener;
		}

		@Override
		protected String doInBackground(String... params) {
			String path = null;

			// A null url yields a null path, and the listener is still called with null.
			if (url == null) {
				return path;
			}
			Bitmap bitmap = null;
			// If this task has not been canceled and the "exit early" flag is
			// not set, then load the bitmap from disk or from network.
			if (!isCancelled() && !mExitTasksEarly) {
				if (url.startsWith("http")) {
					bitmap = RequestHttp.httpResponseBitmap(url, "GET");
				} else {
					bitmap = ioUtils.getBitmapFromMemory(url);
				}
			}

			String filename = Utils.getImageNameFromUrl(url);
			String extStorage =Environment.getExternalStorageState();
			// Nothing is saved when the load failed or external storage is not mounted, and path
			// stays null.
			if (bitmap != null && Environment.MEDIA_MOUNTED.equals(extStorage)) {
				// The folder is emptied only once a bitmap is in hand, so a failed download leaves
				// its existing files.
				if (cleanFolder && !isCancelled() && !mExitTasksEarly) {
					ioUtils.deleteFolderContents(directoryPath);
				}
				if (!isCancelled() && !mExitTasksEarly) {
					Pair<Integer, String> retorno = ioUtils.saveArticleImageToSD(bitmap, directoryPath, filename);
					path = retorno.second;
				}
			} 

			return path;
		}

		@Override
		protected void onPostExecute(String path) {
			super.onPostExecute(path);
			if (this.imageDownloadedListener != null) {
				imageDownloadedListener.onImageDownloaded(path);
			}
		}
	}

	private class ImagesPrefetchTask extends AsyncTask<Void, Integer, Void> {
		private final ImageLoaderListener imageLoadedListener;
		private final Map<Integer, String> positionsAndUrls;

		public ImagesPrefetchTask(Map<Integer, String> positionsAndUrls, ImageLoaderListener imageLoadedListener) {
			this.positionsAndUrls = positionsAndUrls;
			this.imageLoadedListener = imageLoadedListener;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Bitmap bitmap = null;
			for (Map.Entry<Integer, String> entry : positionsAndUrls.entrySet()) {
				// Checked once per entry, so a cancel takes effect before the next URL, not in the
				// middle of a download.
				if (isCancelled() || mExitTasksEarly) {
					break;
				}
				if (entry != null) {
					int position = entry.getKey();
					String url = entry.getValue();
					// Check disk cache in background thread
					if (mImageCache != null && !isCancelled()  && !mExitTasksEarly) {
						bitmap = mImageCache.getBitmapFromDiskCache(url);
					}
					// Nothing is fetched without a cache, since there would be nowhere to keep the
					// result.
					if (mImageCache != null && bitmap == null && !isCancelled()  && !mExitTasksEarly) {
						if (url.startsWith("http")) {
							bitmap = RequestHttp.httpResponseBitmap(url, "GET");
						} else {
							bitmap = ioUtils.getBitmapFromMemory(url);
						}
						MCALogger.logWithTag("Prefetch", "Image prefetched " + url);
					}
					if (mImageCache != null && bitmap != null) {
						BitmapDrawable drawable;
						if (Constants.HAS_HONEYCOMB) {
							// Running on Honeycomb or newer, so wrap in a
							// standard
							// BitmapDrawable
							drawable = new BitmapDrawable(mResources, bitmap);
						} else {
							// Running on Gingerbread or older, so wrap in a
							// RecyclingBitmapDrawable
							// which will recycle automagically
							drawable = new RecyclingBitmapDrawable(mResources,
									bitmap);
						}
						
						if (mImageCache != null) {
							mImageCache.addBitmapToCache(url, drawable);
							
							// Delivers the position to onProgressUpdate on the main thread, and
							// only after the image is in the cache.
							publishProgress(position);
						}
					}
				}
			}
			// Also reached after a break, which lets view loads use the network again.
			mPendingPrefetchTask = false;
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int imagePosition = values[0];
			if (imageLoadedListener != null) {
				imageLoadedListener.onImagePrefetched(imagePosition);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled(Void result) {
			// Clears the flag on cancellation too, so view loads never stay in cache-only mode
			// after the prefetch stops.
			mPendingPrefetchTask = false;
			super.onCancelled(result);
		}
	}
}
