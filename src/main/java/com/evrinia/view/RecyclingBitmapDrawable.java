package com.evrinia.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable that recycles its bitmap once it has been displayed and is neither cached nor
 * displayed any more (needed before Honeycomb, where bitmap memory is not reclaimed promptly).
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int mCacheRefCount = 0;
    private int mDisplayRefCount = 0;
    private boolean mHasBeenDisplayed;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                mDisplayRefCount++;
                mHasBeenDisplayed = true;
            } else {
                mDisplayRefCount--;
            }
        }
        // Runs after the counter block and takes the same lock on this, because checkState is
        // synchronized.
        checkState();
    }

    public void setIsCached(boolean isCached) {
        synchronized (this) {
            mCacheRefCount += isCached ? 1 : -1;
        }
        checkState();
    }

    /**
     * Recycles only when no cache or display reference is left and the bitmap was shown at least
     * once, so a bitmap that was cached but never displayed is kept. Already recycled bitmaps are
     * skipped.
     */
    private synchronized void checkState() {
        Bitmap bitmap = getBitmap();
        if (mCacheRefCount <= 0 && mDisplayRefCount <= 0 && mHasBeenDisplayed
                && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
