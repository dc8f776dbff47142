/*
 * Feeds a Spinner of journals from a cursor, optionally prepending a synthetic "all journals" row
 * with id 0. Positions are shifted by one when that row is present, so getCount adds one and both
 * view methods subtract one before moving the cursor. getView, which draws the collapsed
 * selection, also syncs the spinner to the journal stored in AppPreferences and saves the matched
 * position there. newView and bindView are bypassed because both view methods inflate and fill
 * rows themselves.
 */
package com.evrinia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.utils.Utils;

public class JournalsAdapter extends CursorAdapter {

    final transient Context mContext;
    /**
     * When true, position 0 is the synthetic all-journals row and cursor row n sits at position n
     * + 1.
     */
    private final boolean mIncludesAllJournals;
    /**
     * Spinner whose selection getView moves to match the saved current journal.
     */
    private Spinner mSpinner;
    private AppPreferences mAppPreferences;

    public JournalsAdapter(final Context context, Spinner spinner, final boolean includesAllJournals) {
        super(context, null, 0);

        this.mContext = context;
        mSpinner = spinner;
        mIncludesAllJournals = includesAllJournals;
        mAppPreferences = new AppPreferences(mContext);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Recycled views carry their ViewHolder as a tag, so the lookups by id happen only once
        // per inflated row.
        View vi = convertView;
        final ViewHolder mHolder;

        if (vi == null) {

            vi = LayoutInflater.from(mContext).inflate(R.layout.spinner_journal_selected, null);

            mHolder = new ViewHolder();
            mHolder.twJournal = (TextView) vi.findViewById(R.id.journals_spinner_text);

            mHolder.journalID = (TextView) vi.findViewById(R.id.journals_spinner_journalId);
            mHolder.jID = (TextView) vi.findViewById(R.id.journals_spinner_jId);

            vi.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) vi.getTag();
        }


        // Example: with the all-journals row, spinner position 3 maps to cursor row 2; without it
        // the position is used as is.
        int realPosition = position;
        if (mIncludesAllJournals) {
            realPosition = realPosition - 1;
        }

        // Defaults to 0, the id of the all-journals row, and stays 0 if the cursor is null, closed
        // or empty.
        int journalId = 0;
        // if the first view, and we're consolidating the journals...
        if (mIncludesAllJournals && position <= 0) {
            // we're dealing with the "All Journals Spinner";
            // we hardcoded it to show ALL_JOURNAL String AND to have journalId 0;
            mHolder.twJournal.setText(mContext.getString(R.string.all_journals_string));
            mHolder.jID.setText("");
        } else {
            Cursor cursorJournals = mCursor;

            if (mCursor != null && !mCursor.isClosed() && mCursor.getCount() > 0) {
                cursorJournals.moveToPosition(realPosition);
                mHolder.twJournal.setText(cursorJournals.getString(cursorJournals.getColumnIndexOrThrow("name")));
                journalId = cursorJournals.getInt(cursorJournals.getColumnIndexOrThrow("journalId"));
                mHolder.jID.setText(cursorJournals.getString(cursorJournals.getColumnIndexOrThrow("jid")));
            }
        }

        mHolder.journalID.setText(journalId + "");

        // select the current journal in the Spinner
        if (mAppPreferences.getCurrentJournal() == journalId && mSpinner.getSelectedItemPosition() != position) {
            mSpinner.setSelection(position, false);
            // save the current position to preference.
            mAppPreferences.savePreference("CurrentSelectedJournalPosition", position);
        }

        mHolder.twJournal.setTypeface(Utils.getFontRobotoRegular(mContext));


        return vi;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder mHolder;

        if (vi == null) {
            vi = LayoutInflater.from(mContext).inflate(R.layout.spinner_journal_drop_down, null);

            mHolder = new ViewHolder();
            mHolder.twJournal = (TextView) vi.findViewById(R.id.journals_spinner_text);

            mHolder.journalID = (TextView) vi.findViewById(R.id.journals_spinner_journalId);
            mHolder.jID = (TextView) vi.findViewById(R.id.journals_spinner_jId);

            vi.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) vi.getTag();
        }

        int realPosition = position;
        if (mIncludesAllJournals) {
            realPosition = realPosition - 1;
        }

        // if the first view, and we're consolidating the journals...
        if (mIncludesAllJournals && position <= 0) {
            // we're dealing with the "All Journals Spinner";
            // we hardcoded it to show ALL_JOURNAL String AND to have journalId 0;
            mHolder.twJournal.setText(mContext.getString(R.string.all_journals_string));
            mHolder.journalID.setText("0");
            mHolder.jID.setText("");
        } else {
            // The cursor position comes from realPosition, so with the all-journals row, drop-down
            // position 1 reads cursor row 0.
            Cursor cursorJournals = getCursor();
            cursorJournals.moveToPosition(realPosition);
            mHolder.twJournal.setText(cursorJournals.getString(cursorJournals.getColumnIndexOrThrow("name")));
            mHolder.journalID.setText(cursorJournals.getString(cursorJournals.getColumnIndexOrThrow("journalId")));
            mHolder.jID.setText(cursorJournals.getString(cursorJournals.getColumnIndexOrThrow("jid")));
        }

        mHolder.twJournal.setTypeface(Utils.getFontRobotoRegular(mContext));

        // Only the drop-down rows get the toolbar drop-down background color; getView leaves the
        // selected view's background unchanged.
        vi.setBackgroundColor(ContextCompat.getColor(mContext, R.color.toolbar_drop_down_background_color));

        return vi;
    }

    @Override
    public int getCount() {
        int value = 0;
        if (mIncludesAllJournals) {
            value++;
        }

        return super.getCount() + value;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

    }

    /**
     * Refreshes the spinner views when the cursor content changes.
     */
    @Override
    protected void onContentChanged() {
        // Calling notifyDataSetChanged after the base handling makes the spinner redraw its rows,
        // which also reruns the selection sync in getView.
        super.onContentChanged();
        notifyDataSetChanged();
    }

    /**
     * Caches the three text views of a row: the journal name, its numeric journalId and its jid
     * string.
     */
    static class ViewHolder {
        private TextView twJournal;
        private TextView journalID;
        private TextView jID;
    }
}
