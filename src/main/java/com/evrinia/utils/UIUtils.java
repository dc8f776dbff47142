package com.evrinia.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.LruCache;
import android.view.Display;
import android.view.WindowManager;

import com.evrinia.R;
import com.evrinia.entities.AuthorEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Class that provides utilities for app's UI.
 */
public class UIUtils {
    /**
     * The cache gets 1/8 of the maximum heap. With a 64 MB heap, 65536 KB / 8 = 8192 KB.
     */
    private static final int SPLIT_MEMORY_SIZE_VALUE = 8;
    private static final String UIUTILS_SPLIT_1 = ",";
    private static final String UIUTILS_SPLIT_2 = ", ";
    private static final String UIUTILS_SPLIT_3 = ", ...";

    /** Kilobyte length */
    private static final int BYTES_PER_KB = 1024;

    /** Data saved in memory */
    private static LruCache<String, Bitmap> mMemoryCache;


    /**
     * Converts a list of AuthorEntities into a String with Authors name separated by comma
     * @param sAuthors A buffer whose content will be overwritten.
     * @param authorsList A list of AuthorEntities.
     * @return {@link java.lang.String}
     */
    public static String fullAuthors(StringBuffer sAuthors, final List<AuthorEntity> authorsList) {
        // Clears any previous content, so the buffer passed in is reused. For the authors A, B and
        // C the result is "A, B, C". An empty list gives "".
        sAuthors.delete(0, sAuthors.length());
        for (int k = 0; k < authorsList.size(); k++) {
            if (k == authorsList.size()-1) {
                sAuthors.append(authorsList.get(k).getName());
            } else {
                sAuthors.append(authorsList.get(k).getName()).append(UIUTILS_SPLIT_2);
            }
        }
        return sAuthors.toString();
    }

    /**
     * Method that generates a date in a desired format.
     *
     * @param dateToFormat {@link java.lang.String} with the date
     * @param fromPattern {@link java.lang.String} with the date format we have
     * @param toPattern {@link java.lang.String} with the date format for the result
     * @return {@link java.lang.String} with the new date
     */
    public static String formatDate(final String dateToFormat, final String fromPattern, final String toPattern) {
        // Parsing and formatting use an English locale, so month names do not follow the device
        // language.
        SimpleDateFormat df = new SimpleDateFormat(fromPattern, Locale.ENGLISH);
        String strDate = null;
        try {
            final Date d = df.parse(dateToFormat);
            df.applyPattern(toPattern);
            strDate = df.format(d);
        } catch (ParseException e) {
            MCALogger.logException(e);
        }
        return capitalizeFirstLetter(strDate);
    }

    /**
     * Method that generates a date in a desired format.
     *
     * @param dateToFormat {@link java.lang.String} with the date
     * @param fromPattern {@link java.lang.String} with the date format we have
     * @param toPattern {@link java.lang.String} with the date format for the result
     * @return {@link java.lang.String} with the new date
     */
    public static String changeFormatDate(final String dateToFormat, final String fromPattern, final String toPattern) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat(fromPattern, Locale.US);
        String strDate = null;
        try {
            Date parsedDate = dateFormat.parse(dateToFormat);
            // The target pattern is read as a localized pattern in the US locale, not through
            // applyPattern as formatDate does.
            dateFormat.applyLocalizedPattern(toPattern);
            strDate = dateFormat.format(parsedDate);
        } catch (ParseException e) {
            MCALogger.logException(e);
        }
        return strDate;
    }


    /**
     * Method that yields a string with the first letter in uppercase.
     *
     * @param text {@link java.lang.String} with the original string
     * @return {@link java.lang.String} with the new string with the first letter in uppercase
     */
    public static String capitalizeFirstLetter(final String text) {
        String returnValue = null;
        if(text != null) {
            // Covers the empty string and single characters. An empty string stays empty.
            if (text.length() < 2) {
                returnValue = text.toUpperCase();
            } else {
                final String firstLetter = text.substring(0, 1);
                final String remainder = text.substring(1);
                returnValue = firstLetter.toUpperCase() + remainder;
            }
        }

        return returnValue;
    }

    /**
     * Format an HTML string into a String without any tag.
     *
     * @param text HTML string to format
     * @return String with no HTML tags, ready to show in any screen
     */
    public static String formatHtmlToString(final String text) {
        String result = "";
        if (text != null && text.length() > 0) {
            result = Utils.fromHtml(text.trim()).toString();
        }
        return result;
    }

    /**
     * Format a list of strings to a single string separated with a character.
     *
     * @param strings list or array with the strings
     * @return String with all the elements contactenated in a pretty format
     */
    public static String formatListToString(final List<String> strings, final String separator, final String lastSeparator) {
        // Joins the items, using lastSeparator before the final one. For example, ["a","b","c"]
        // with ", " and " and " gives "a, b and c". One item gives just "a", and an empty list
        // gives "".
        final StringBuilder strBuilder = new StringBuilder();
        final Iterator<String> iterator = strings.iterator();
        if (iterator.hasNext()) {
            String current = iterator.next();
            strBuilder.append(current);

            while (iterator.hasNext()) {
                current = iterator.next();
                if (iterator.hasNext()) {
                    strBuilder.append(separator);
                } else {
                    strBuilder.append(lastSeparator);
                }
                strBuilder.append(current);
            }
        }

        return strBuilder.toString();
    }

    /**
     * Broadcasts whether the loading indicators should be shown.
     *
     * @param context    Application context
     * @param showLoading true to show the animation, false to not show it
     */
    public static void showLoadingIndicator(final Context context, final boolean showLoading) {
        //GET MORE button
        Intent intentGetMore = new Intent(Utils.getIntentString(context, "GetMoreButtonHandler"));
        intentGetMore.putExtra("Enable", showLoading);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentGetMore);

        // The spinner broadcast is sent only when this resource flag is true. The GET MORE
        // broadcast is always sent.
        if (context.getResources().getBoolean(R.bool.SyncIndicatorShowSpinner)) {
            //Progress Indicator Spinner
            final Intent intentProgressBar = new Intent(Utils.getIntentString(context, "ProgressBarHandler"));
            intentProgressBar.putExtra("Enable", showLoading);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentProgressBar);
        }
    }

    /**
     * Get size from a screen in a Smartphone and tablet
     *
     * @param context to get windows and get the default Display
     *
     * @return Point with the screen size
     */
    public static Point getWindowDimensions(final Context context) {
        Point dimensions = new Point();
        final WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = window.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(dimensions);
        } else {
            dimensions.x = display.getWidth();
            dimensions.y = display.getHeight();
        }
        return dimensions;
    }

    /**
     * Config the Memory Cache.
     */
    private static void configureMemoryCache() {
        // Maximum memory available to the VM, in kilobytes.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / BYTES_PER_KB);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = memClass / SPLIT_MEMORY_SIZE_VALUE;

        // Both the limit and the entry sizes are in kilobytes, so the two units must stay the
        // same.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / BYTES_PER_KB;
            }
        };
    }

    /**
     * Add Bitmap to the memory cache if it is not already there.
     **/
    public static void addBitmapToMemoryCache(final String key, final Bitmap bitmap) {
        // The cache is created lazily on first use, and it is not synchronized against concurrent
        // first calls.
        if (mMemoryCache == null) {
            configureMemoryCache();
        }
        // An existing entry is never replaced, and null bitmaps are ignored.
        if (getBitmapFromMemCache(key) == null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
        MCALogger.logWithTag("Cache", "Cache size: " + mMemoryCache.size());
    }

    /**
     * Try to get the specific image while it is in memory.
     *
     * @param key Key used when the image is inserted in it.
     *
     * @return Bitmap stored in memory cache
     */
    public static Bitmap getBitmapFromMemCache(final String key) {
        if (mMemoryCache == null) {
            configureMemoryCache();
        }
        return mMemoryCache.get(key);
    }

    /**
     * Removes the specific image while is not needed anymore
     *
     * @param key Key used when the image is inserted in it.
     */
    public static void removeBitmapFromMemCache(final String key) {
        // Before any add or get, the cache is null and removal does nothing.
        if (mMemoryCache != null && key != null) {
            mMemoryCache.remove(key);
        }
    }
}
