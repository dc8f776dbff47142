/*
 * Binds a cursor of journals to a subscription list, with one extra row at position 0 that stands
 * for all journals. For position 0, the checked state comes from JournalController. Every other
 * position moves the cursor to position minus one and reads the cover URL, name, id and subscribed
 * flag from that row. Checkbox clicks write the new state back through JournalController's static
 * update methods. The cover image is taken from the journal entity's stored path, or else from the
 * first matching issue in the separate issues cursor. If neither gives a path, it comes from the
 * cover URL through Glide or from a bundled drawable.
 */
package com.evrinia.adapters.recyclerAdapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrinia.R;
import com.evrinia.controllers.JournalController;
import com.evrinia.entities.JournalEntity;
import com.evrinia.utils.IOUtils;
import com.evrinia.utils.UIUtils;
import com.evrinia.utils.Utils;

public class ManageSubscriptionsRecyclerAdapter extends RecyclerViewCursorAdapter<ManageSubscriptionsRecyclerAdapter.ManageSubscriptionsRecyclerViewHolder> {

    private Context mContext;
    /**
     * Second cursor of issues, set through setmIssuesCursor. It is scanned for cover image paths
     * when a journal entity has none stored.
     */
    private Cursor mIssuesCursor;
    private JournalController mJournalController;
    private IOUtils mUtils;

    public ManageSubscriptionsRecyclerAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        this.mContext = context;
        mResources = mContext.getResources();
        mJournalController = new JournalController(mContext);
        mUtils = IOUtils.getInstance(context);
    }

    @Override
    public ManageSubscriptionsRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View result = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_manage_subscriptions_item, parent, false);
        return new ManageSubscriptionsRecyclerViewHolder(result);

    }

    @Override
    public void onBindViewHolder(final ManageSubscriptionsRecyclerViewHolder holder, int position) {
        String strImageUrl = "";
        String strJournalName = "";
        String strJournalId = "";
        boolean boolSubscribed = false;

        if (position == 0) {
            strJournalName = mContext.getString(R.string.all_journals_string);
            strJournalId = "0";
            boolSubscribed = mJournalController.areAllJournalsChecked();
        } else {
            // the first row is the "all journals" entry, so cursor rows are shifted by one
            int newPosition = position - 1;

            // Guards against a closed or short cursor. Such a row shows an empty name and id and
            // an unchecked box. Example: with 3 cursor rows, positions 1 to 3 map to rows 0 to 2,
            // while position 4 gives newPosition 3, which fails the count test.
            if (mCursor != null && !mCursor.isClosed() && mCursor.getCount() > newPosition) {
                mCursor.moveToPosition(newPosition);
                strImageUrl = mCursor.getString(mCursor.getColumnIndexOrThrow("coverImageURL"));
                strJournalName = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
                strJournalId = mCursor.getString(mCursor.getColumnIndexOrThrow("journalId"));
                boolSubscribed = (mCursor.getInt(mCursor.getColumnIndexOrThrow("subscribed")) > 0);
            }
        }

        holder.twJournalName.setText(strJournalName);
        holder.twJournalId.setText(strJournalId);
        holder.twJournalName.setTypeface(Utils.getFontRobotoRegular(mContext));

        // Held in a final local so the listener can read it. The listener reads isChecked when
        // clicked, after the box has already toggled, so it sends the new state.
        final CheckBox chkSubscribed = holder.chkSubscribed;
        chkSubscribed.setChecked(boolSubscribed);

        // A listener is set on every bind because holders are recycled. Replacing it stops a
        // reused row from updating the journal it showed before.
        if (position == 0) {
            chkSubscribed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JournalController.updateAllJournals(mContext, chkSubscribed.isChecked(), false);
                }
            });
            // The all-journals row passes a null path, so setCoverImage falls through to the
            // bundled all-journals drawable.
            setCoverImage(holder, null, true, strImageUrl);
        } else {
            // Copied to a final local so the anonymous listener can capture this row's id.
            final String journalId = strJournalId;
            chkSubscribed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JournalController.updateJournal(mContext, journalId, chkSubscribed.isChecked());
                }
            });
            String path = getCurrentIssueImagePath(strJournalId);
            setCoverImage(holder, path, false, strImageUrl);
        }
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    /**
     * Swaps the issues cursor used as the cover-path fallback and redraws every row, so covers
     * pick up newly found paths.
     */
    public void setmIssuesCursor(Cursor cursor) {
        mIssuesCursor = cursor;
        notifyDataSetChanged();
    }

    /**
     * Returns the stored cover path of the journal's entity if one exists. Otherwise it scans the
     * issues cursor from its first row for the first row with this journalId and a non-zero
     * issueId. It returns an empty string for an empty or zero id, or when nothing matches. A
     * non-numeric id makes Integer.valueOf throw NumberFormatException.
     */
    private String getCurrentIssueImagePath(String journalID) {
        String imgPath = "";
        // Id "0" is the all-journals row, which has no single cover to look up.
        if (journalID != null && !journalID.isEmpty() && Integer.valueOf(journalID) != 0) {
            JournalEntity journal = mJournalController.getJournalById(journalID);
            if (journal != null && journal.getCoverImagePath() != null) {
                imgPath = journal.getCoverImagePath();
            } else {
                if (mIssuesCursor != null && mIssuesCursor.getCount() > 0 && !mIssuesCursor.isClosed()) {
                    mIssuesCursor.moveToFirst();
                    while (!mIssuesCursor.isAfterLast()) {
                        String currentJournalId = mIssuesCursor.getString(mIssuesCursor.getColumnIndexOrThrow("journalId"));
                        int issueId = mIssuesCursor.getInt(mIssuesCursor.getColumnIndexOrThrow("issueId"));
                        // Issue rows whose issueId is 0 are skipped even when the journal id
                        // matches.
                        if (issueId != 0 && journalID.equals(currentJournalId)) {
                            imgPath = mIssuesCursor.getString(mIssuesCursor.getColumnIndexOrThrow("pathImg"));
                            // Saves the found path on the entity so later binds take the
                            // stored-path branch and skip the cursor scan.
                            if (imgPath != null && journal != null) {
                                journal.setCoverImagePath(imgPath);
                                mJournalController.updateJournalData(journal);
                            }
                            return imgPath;
                        } else {
                            mIssuesCursor.moveToNext();
                        }
                    }
                }
            }
        }
        return imgPath;
    }

    /**
     * Picks the cover source in this order: a local path, looked up in the memory cache first and
     * then loaded and cached; then a remote URL through Glide, for single-journal rows only; then
     * a bundled drawable, cached under its resource id as a string key.
     */
    private void setCoverImage(ManageSubscriptionsRecyclerViewHolder viewHolder, String strPath, boolean allJournals, String strCoverImageURL) {
        Bitmap bitmapToAdd = null;

        if (strPath != null && strPath.length() > 0) {
            bitmapToAdd = UIUtils.getBitmapFromMemCache(strPath);

            if (bitmapToAdd == null) {
                bitmapToAdd = mUtils.getBitmapFromMemory(strPath);
                UIUtils.addBitmapToMemoryCache(strPath, bitmapToAdd);
            }

        } else {
            int imageKey;
            if (allJournals) {
                imageKey = R.drawable.all_journals_cover;
            } else {
                imageKey = R.drawable.journal_placeholder;
            }

            // Glide draws into the view itself here, so bitmapToAdd stays null and the block after
            // this branch does nothing.
            if (!allJournals && strCoverImageURL != null && strCoverImageURL.length() > 0) {
                Glide.with(mContext).load(strCoverImageURL).thumbnail(0.5f).crossFade().placeholder(R.drawable.journal_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.imgCover);
                viewHolder.imgCover.setVisibility(View.VISIBLE);
            } else {
                final String imageKeyString = String.valueOf(imageKey);
                bitmapToAdd = UIUtils.getBitmapFromMemCache(imageKeyString);
                if (bitmapToAdd == null) {
                    bitmapToAdd = BitmapFactory.decodeResource(mContext.getResources(), imageKey);
                    UIUtils.addBitmapToMemoryCache(imageKeyString, bitmapToAdd);
                }

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(mContext.getResources(), imageKey, options);
            }
        }

        // Clearing Glide first cancels any load still pending on a recycled view, so it cannot
        // overwrite this bitmap later.
        if (bitmapToAdd != null) {
            Glide.clear(viewHolder.imgCover);
            viewHolder.imgCover.setImageBitmap(bitmapToAdd);
            viewHolder.imgCover.setVisibility(View.VISIBLE);
        }
    }

    public class ManageSubscriptionsRecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCover;
        TextView twJournalName;
        TextView twJournalId;
        CheckBox chkSubscribed;

        public ManageSubscriptionsRecyclerViewHolder(final View view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBoxSubscribed = ((CheckBox) view.findViewById(R.id.ms_chk_suscribed));
                    checkBoxSubscribed.isChecked();

                }
            });

            // Child views are looked up once per holder, then reused on each bind.
            imgCover = ((ImageView) view.findViewById(R.id.ms_image));
            twJournalName = ((TextView) view.findViewById(R.id.ms_journal_name));
            twJournalId = ((TextView) view.findViewById(R.id.ms_journal_id));
            chkSubscribed = ((CheckBox) view.findViewById(R.id.ms_chk_suscribed));
        }
    }
}
