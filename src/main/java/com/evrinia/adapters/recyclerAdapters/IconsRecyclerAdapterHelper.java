/*
 * Maps per-article flags from a cursor row onto icon slots and draws the chosen icons into the
 * holders of several article lists. The integer array icons_settings_index_array drives all three
 * methods: entry i belongs to one indicator kind and holds the slot that kind fills, and a
 * negative value hides that kind. getMaxIndicatorsCount counts the enabled slots and
 * getValidIconPositions fills them from the current cursor row. setImage turns a slot back into
 * its entry to pick a drawable name.
 */
package com.evrinia.adapters.recyclerAdapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrinia.R;

/**
 * Helper class to manage adapter (setting the indicators)
 *
 */
public class IconsRecyclerAdapterHelper {

    /**
     * Value written for text columns whose presence alone turns the icon on (supplemental data and
     * rights link).
     */
    private static final int USED_OR_READ = 1;
    /**
     * Reading the array indicating which icons must be shown
     * Count up the valid icons
     * @return number of valid icons
     */
    public static int getMaxIndicatorsCount(Context context) {
        int[] iconIndexes = context.getResources().getIntArray(R.array.icons_settings_index_array);
        // Example: {0, 1, -1, 2, -1, 3, -1, 4} has length 8 and three negative entries, so the
        // result is 5.
        int totalCount = iconIndexes.length;
        // Count up the valid icons
        for (int i=0; i<iconIndexes.length; i++) {
            if (iconIndexes[i] < 0) {
                totalCount--;
            }
        }
        return totalCount;
    }

    /**
     * Get valid icon positions (reading values from Cursor)
     * including both icons and external links from cursor and array where the result should be written
     */
    public static void getValidIconPositions(Context context, Cursor cursor, int[] iconsIndicators) {

        // The settings array needs at least eight entries, and each non-negative entry must be a
        // valid index into iconsIndicators. The cursor must already be on the row to read.
        int[] iconIndexes = context.getResources().getIntArray(R.array.icons_settings_index_array);
        int currentIndex;

        // Entries 0, 1, 3, 4 and 6 copy the column's integer value into their slot.
        currentIndex = iconIndexes[0];
        if (currentIndex >= 0) {
            iconsIndicators[currentIndex] = Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow
                    ("isPublishedAheadOfPrint")));
        }

        currentIndex = iconIndexes[1];
        if (currentIndex >= 0) {
            iconsIndicators[currentIndex] = Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow
                    ("publicAccess")));
        }

        currentIndex = iconIndexes[2];
        // Read even when its slot is hidden. Any non-null value, empty text included, marks the
        // slot.
        String suppData = cursor.getString(cursor.getColumnIndexOrThrow("supplementalData"));

        if (suppData != null && currentIndex >= 0) {
            iconsIndicators[currentIndex] = USED_OR_READ;
        }

        currentIndex = iconIndexes[3];
        if (currentIndex >= 0) {
            iconsIndicators[currentIndex] = Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow
                    ("hasVideo")));
        }

        currentIndex = iconIndexes[4];
        if (currentIndex >= 0) {
            iconsIndicators[currentIndex] = Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow
                    ("hasAudio")));
        }

        // Entry 6 is handled before entry 5. When their slots differ, the order does not change
        // the result.
        currentIndex = iconIndexes[6];
        if (currentIndex >= 0) {
            iconsIndicators[currentIndex] = Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow
                    ("hasAdditionalData")));
        }

        currentIndex = iconIndexes[5];
        // Read as text and parsed, so null or non-numeric text throws NumberFormatException, even
        // when its slot is hidden.
        int booleanInt = Integer.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("bookmarked")));
        if (currentIndex >= 0) {
            iconsIndicators[currentIndex] = booleanInt;
        }
        currentIndex = iconIndexes[7];
        String rightslink = cursor.getString(cursor.getColumnIndexOrThrow("rightslink"));
        // A slot whose condition fails is not written, so it keeps the caller's value.
        if (rightslink != null && currentIndex >= 0) {
            iconsIndicators[currentIndex] = USED_OR_READ;
        }
    }

    /**
     * Setting icons
     */
    public static void setImage(Context context, String[] iconsOptions, int iconIndexPosition, int viewPosition,
                                RecyclerView.ViewHolder holder) {

        // Get the list of valid icons
        int[] iconIndexes = context.getResources().getIntArray(R.array.icons_settings_index_array);

        // iconPosition - index of array, showing the icons
        int iconPosition = 0;

        // Find the settings entry mapped to the requested index
        for (int i=0; i<iconIndexes.length; i++) {
            // Finds the entry whose slot equals the requested one; if none matches, entry 0 is
            // used. With the example array, slot 2 maps to entry 3, so iconsOptions[3] is used.
            if (iconIndexPosition == iconIndexes[i]) {
                iconPosition = i;
                break;
            }
        }

        // iconsOptions is indexed by entry, not by slot, and holds drawable names; getIdentifier
        // returns 0 when no drawable has that name. Only the four holder types below get an image,
        // and any other holder is left unchanged.
        int resId = context.getResources().getIdentifier(iconsOptions[iconPosition],
                "drawable", context.getPackageName());

        /**
         * Setting an image for a particular view
         */
        if (holder instanceof AllArticlesRecyclerAdapter.ArticleRecyclerViewHolder) {

            ((AllArticlesRecyclerAdapter.ArticleRecyclerViewHolder) holder).icon[viewPosition].setImageResource(resId);
            ((AllArticlesRecyclerAdapter.ArticleRecyclerViewHolder) holder).icon[viewPosition].setVisibility(View.VISIBLE);

        } else if (holder instanceof ArticleRecyclerAdapter.ArticleRecyclerViewHolder) {

            ((ArticleRecyclerAdapter.ArticleRecyclerViewHolder) holder).icon[viewPosition].setImageResource(resId);
            ((ArticleRecyclerAdapter.ArticleRecyclerViewHolder) holder).icon[viewPosition].setVisibility(View.VISIBLE);

        } else if (holder instanceof BookmarkAdapter.BookmarksViewHolder) {

            ((BookmarkAdapter.BookmarksViewHolder) holder).icon[viewPosition].setImageResource(resId);
            ((BookmarkAdapter.BookmarksViewHolder) holder).icon[viewPosition].setVisibility(View.VISIBLE);

        } else if (holder instanceof SearchRecyclerAdapter.SearchRecyclerViewHolder) {

            ((SearchRecyclerAdapter.SearchRecyclerViewHolder) holder).icon[viewPosition].setImageResource(resId);
            ((SearchRecyclerAdapter.SearchRecyclerViewHolder) holder).icon[viewPosition].setVisibility(View.VISIBLE);
        }
    }
}
