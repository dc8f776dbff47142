/*
 * Caches bitmaps at two levels: a memory LruCache weighed in kilobytes and a directory of PNG
 * files named by the MD5 of each key. getInstance keeps the single instance in a retained,
 * view-less fragment, so it outlives activity recreation. Disk reads block until initDiskCache has
 * run once, so it must be called before disk lookups can return. mDiskCacheLock guards both the
 * directory and that startup flag.
 */
package com.evrinia.caches;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import com.evrinia.utils.MCALogger;
import com.evrinia.view.RecyclingBitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmap cache: an in-memory LruCache sized as a share of the heap, and a disk cache holding one
 * PNG file per key. It survives configuration changes in a retained fragment.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    private final ImageCacheParams mCacheParams;
    /**
     * Capacity is in kilobytes, matching sizeOf below.
     */
    private final LruCache<String, BitmapDrawable> mMemoryCache;
    private final Object mDiskCacheLock = new Object();
    private File mDiskCacheDir;
    /**
     * Stays true until initDiskCache finishes, whether or not the directory could be made. Disk
     * readers wait on the lock while it is true.
     */
    private boolean mDiskCacheStarting = true;

    private ImageCache(ImageCacheParams cacheParams) {
        mCacheParams = cacheParams;
        mMemoryCache = new LruCache<String, BitmapDrawable>(cacheParams.memCacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                // Marks a recycling drawable as no longer cached when it is evicted or replaced.
                if (oldValue instanceof RecyclingBitmapDrawable) {
                    ((RecyclingBitmapDrawable) oldValue).setIsCached(false);
                }
            }

            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Weight is in kilobytes, at least 1, so tiny bitmaps still count. A 100x100
                // ARGB_8888 bitmap is 40000 bytes, which gives 39.
                int kb = value.getBitmap().getByteCount() / 1024;
                return kb == 0 ? 1 : kb;
            }
        };
    }

    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
        // Reuses the cache held by an existing retained fragment. commitAllowingStateLoss lets
        // this run even after the activity's state has been saved.
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
        }
        if (retainFragment.mImageCache == null) {
            retainFragment.mImageCache = new ImageCache(cacheParams);
        }
        return retainFragment.mImageCache;
    }

    public void initDiskCache() {
        synchronized (mDiskCacheLock) {
            File dir = mCacheParams.diskCacheDir;
            // A missing directory that cannot be created leaves mDiskCacheDir null, which makes
            // every disk step a no-op.
            if (dir.isDirectory() || dir.mkdirs()) {
                mDiskCacheDir = dir;
            }
            mDiskCacheStarting = false;
            mDiskCacheLock.notifyAll();
        }
    }

    public void addBitmapToCache(String data, BitmapDrawable value) {
        if (data == null || value == null) {
            return;
        }
        if (value instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) value).setIsCached(true);
        }
        mMemoryCache.put(data, value);
        synchronized (mDiskCacheLock) {
            if (mDiskCacheDir == null) {
                return;
            }
            // A key's file is never overwritten: an existing file keeps its first bitmap.
            File file = new File(mDiskCacheDir, hashKeyForDisk(data));
            if (file.exists()) {
                return;
            }
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect.
                value.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                MCALogger.logException(e);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    MCALogger.logException(e);
                }
            }
        }
    }

    /**
     * The memory cache is checked first, and a recycled bitmap there is skipped. A disk hit is
     * decoded anew and is not put back into memory.
     */
    public Bitmap getBitmapFromDiskCache(String data) {
        BitmapDrawable memValue = mMemoryCache.get(data);
        if (memValue != null && !memValue.getBitmap().isRecycled()) {
            return memValue.getBitmap();
        }
        synchronized (mDiskCacheLock) {
            // Blocks until initDiskCache has run; an interrupt gives up with null.
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            if (mDiskCacheDir == null) {
                return null;
            }
            File file = new File(mDiskCacheDir, hashKeyForDisk(data));
            return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        }
    }

    public void clearCache() {
        mMemoryCache.evictAll();
        synchronized (mDiskCacheLock) {
            if (mDiskCacheDir != null) {
                File[] files = mDiskCacheDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        }
    }

    // entries are written through to their files, so there is nothing buffered to flush
    public void flush() {
    }

    /**
     * Only detaches the directory. Files stay on disk and memory entries stay cached.
     */
    public void close() {
        synchronized (mDiskCacheLock) {
            mDiskCacheDir = null;
        }
    }

    private static String hashKeyForDisk(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, giving a 32-character name.
            // getBytes uses the platform default charset.
            for (byte b : digest.digest(key.getBytes())) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // This fallback name can be negative and can collide between keys.
            return String.valueOf(key.hashCode());
        }
    }

    public static class ImageCacheParams {
        private static final int DEFAULT_MEM_CACHE_SIZE_KB = 5 * 1024;

        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE_KB;
        public File diskCacheDir;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        public void setMemCacheSizePercent(float percent) {
            // percent is a fraction: 0.25 with a 64 MB heap gives 0.25*67108864/1024 = 16384 KB.
            // Call this before getInstance builds the cache, because the LruCache capacity is
            // fixed at construction.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    public static class RetainFragment extends Fragment {
        private ImageCache mImageCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this fragment, and so mImageCache, across configuration changes.
            setRetainInstance(true);
        }
    }
}
