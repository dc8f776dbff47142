/*
 * Base for RecyclerView adapters whose rows come from a Cursor. Subclasses bind the rows, while
 * this class reports the count and swaps the cursor.
 */
package com.evrinia.adapters.recyclerAdapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    protected Cursor mCursor;
    protected Resources mResources;

    public RecyclerViewCursorAdapter(Context context, Cursor c, int flags) {
        mContext = context;
        mCursor = c;
        mResources = context.getResources();
    }

    public int getCount() {
        // A null or closed cursor counts as empty, so the list shows nothing instead of reading a
        // closed cursor.
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    /**
     * The old cursor is returned unclosed; closing it is the caller's job.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = mCursor;
        mCursor = newCursor;
        notifyDataSetChanged();
        return old;
    }
}
