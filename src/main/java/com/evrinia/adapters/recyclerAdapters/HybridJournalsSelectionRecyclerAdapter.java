/*
 * Shows one card per entry of the hybrid_journals_list string array, each holding a journal cover
 * sized to the screen, and lets the user pick a journal by tapping the cover. The row count comes
 * from that array rather than from the cursor passed in, and binding indexes the array by
 * position. Binding writes the journal id into a text view. On a tap the click handler reads that
 * id and either shows a redirect dialog, or stores the selection, opens HomeActivity, sends usage
 * data and finishes the current Activity.
 */
package com.evrinia.adapters.recyclerAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.appState.AppPreferences;
import com.evrinia.app_configurator.JSONAppConfiguratorParser;
import com.evrinia.controllers.JournalController;
import com.evrinia.counter.CounterManager;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.utils.Utils;

import java.util.Date;

public class HybridJournalsSelectionRecyclerAdapter extends
                            RecyclerViewCursorAdapter<HybridJournalsSelectionRecyclerAdapter.JournalsSelectionRecyclerViewHolder> {

    /**
     * Must be an Activity, because the click handler casts it to reach the fragment manager and to
     * finish it.
     */
    Context mContext;
    /**
     * Journal ids in display order, so position n binds entry n.
     */
    String[] mHybridJournalsArray;
    /**
     * Defaults to 1 and is changed only through setNumberOfColumns.
     */
    int mNumberOfColumns = 1;

    public HybridJournalsSelectionRecyclerAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        mContext = context;
        mHybridJournalsArray = mContext.getResources().getStringArray(R.array.hybrid_journals_list);
    }

    /**
     * An inner, non-static class, so its listener can use the adapter's mContext.
     */
    public class JournalsSelectionRecyclerViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        final TextView twJournalJID;
        CardView cardView;

        public JournalsSelectionRecyclerViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.hybrid_journal_image);
            this.twJournalJID = (TextView) view.findViewById(R.id.hybrid_journal_jid);
            this.cardView = (CardView) view.findViewById(R.id.hybrid_journal_card);
            // Only the cover image responds to taps, and it does nothing unless
            // hybrid_multi_journal_mode is true.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mContext.getResources().getBoolean(R.bool.hybrid_multi_journal_mode)) {
                        // Select a journal
                        JournalController journalController = new JournalController(mContext);
                        AppPreferences app = new AppPreferences(mContext);
                        boolean isHasBloodAdvance = journalController.isHasBloodAdvance();

                        // The Blood Advances entry shows the redirect dialog instead of being
                        // selected when the controller reports it unavailable or the app is in
                        // single-journal mode. doRedirect may return null, and then nothing is
                        // shown.
                        if (JournalsSelectionRecyclerViewHolder.this.twJournalJID.getText().toString().equalsIgnoreCase(JSONAppConfiguratorParser.NAVIGATION_BLOOD_ADVANCES)
                                && (!isHasBloodAdvance || app.isSingleJournal())) {
                            CustomDialogFragment journalDisable = CustomDialogFragment.doRedirect(mContext, true);
                            if (journalDisable != null) {
                                journalDisable.show(((Activity)mContext).getFragmentManager(), "Dialog");
                            }

                        } else {
                            // Stores the selection, with the id looked up from the displayed JID,
                            // before HomeActivity starts. Finishing the picker comes last, so Back
                            // does not lead to it.
                            AppPreferences appPreferences = new AppPreferences(mContext);
                            appPreferences.setJournalSelectedFromHybridJournalsMode(true);
                            JournalController.setSelectedJournal(mContext,
                                    JournalController.getJournalIdByJID(mContext,
                                    JournalsSelectionRecyclerViewHolder.this.twJournalJID.getText().toString()),
                                    JournalsSelectionRecyclerViewHolder.this.twJournalJID.getText().toString());

                            Intent activityIntent = new Intent(mContext, HomeActivity.class);
                            mContext.startActivity(activityIntent);

                            // The time is passed in whole seconds, for example 123456789 ms
                            // becomes 123456.
                            CounterManager.sendUsageDataIfRequired(mContext,
                                    new Date().getTime()/1000, false, false);
                            ((Activity)mContext).finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    public HybridJournalsSelectionRecyclerAdapter.JournalsSelectionRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_view_hybrid_journal, viewGroup, false);
        return new HybridJournalsSelectionRecyclerAdapter.JournalsSelectionRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(JournalsSelectionRecyclerViewHolder viewHolder, int position) {

        // Position must be below the array length, and getCount keeps it there by counting the
        // same array.
        viewHolder.twJournalJID.setText(mHybridJournalsArray[position]);

        /** Card width in pixels */
        int cardWidth = calculateJournalsCardWidth();

        // load the original bitmap
        String drawableId = Utils.isPortrait(mContext) ? "journal_cover" : "journal_cover_hor";

        int imageId = JournalController.getResourceIdBySpecificJournal(viewHolder.twJournalJID.getText().
                toString(), drawableId,"drawable", R.drawable.all_journals_cover);

        // With default options the decode fills outWidth and outHeight with the decoded bitmap's
        // size, so the ratio below matches the image shown.
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        Bitmap imageBitmap = BitmapFactory.decodeResource(mContext.getResources(), imageId , dimensions);

        int originalImageHeight = dimensions.outHeight;
        int originalImageWidth = dimensions.outWidth;

        viewHolder.imageView.setImageBitmap(imageBitmap);

        ViewGroup.LayoutParams paramsCard = viewHolder.cardView.getLayoutParams();
        paramsCard.width = cardWidth;
        // Keeps the cover's aspect ratio, multiplying before dividing so integer division
        // truncates only once. For example, width 1000 and a 600x900 cover give 1000*900/600 =
        // 1500.
        paramsCard.height = (cardWidth * originalImageHeight / originalImageWidth );
    }

    @Override
    public int getCount() {
        // A null array gives zero rows.
        return mHybridJournalsArray == null ? 0 : (mHybridJournalsArray.length);
    }

    /**
     * Calculate Journal selector card width based on (Device width - margin on both sides)
     *
     * @return card width in pixels
     */
    private int calculateJournalsCardWidth() {

        // Full display width in pixels for the current orientation.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int deviceWidth = size.x;

        // getDimension already returns pixels, and the value then passes through
        // Utils.dpiToViewPixels.
        float margin_dp = Utils.isPortrait(mContext) ?
                mContext.getResources().getDimension(R.dimen.hybrid_journals_card_screen_width_margin_portrait) :
                mContext.getResources().getDimension(R.dimen.hybrid_journals_card_screen_width_margin_landscape);

        float masking = Utils.dpiToViewPixels(mContext, margin_dp);
        // Subtracts one margin per side and truncates the result. For example, width 1080 with a
        // margin of 40.5 gives (int)(1080 - 81) = 999.
        int cardWidth = (int) (deviceWidth - 2 * masking);
        return cardWidth;
    }

    /**
     * Set number of columns
     */
    public void setNumberOfColumns(int numberOfColumns) {
        // Zero or negative values are ignored and the previous count stays.
        if (numberOfColumns > 0) {
            mNumberOfColumns = numberOfColumns;
        }
    }

}
