/*
 * Binds rows of a feed cursor into article cards and opens a reading screen when a card is tapped.
 * The constructor fixes the feed type, type id, sort flag, DOI-link flag and optional flag text.
 * onBindViewHolder moves the cursor to the row and fills id, title, date and description from
 * columns that depend on the feed type. It then copies the adapter settings into the holder and
 * applies colors and fonts. The holder's click listener reads those copied settings and the id
 * text to build the launch intent, and records the tapped position in a static field that every
 * adapter instance shares.
 */
package com.evrinia.adapters.recyclerAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinia.R;
import com.evrinia.activities.FeedReadingViewActivity;
import com.evrinia.utils.Utils;

/**
 * Adapter for articles (depending on feed)
 */
public class FeedsAdapter extends RecyclerViewCursorAdapter<FeedsAdapter.FeedViewHolder> {

    /**
     * Feed type code compared as text, where "3" and "4" change what is shown. It must be non-null
     * before binding, because onBindViewHolder calls equalsIgnoreCase on it.
     */
    private String mFeedType;
    private int mFeedTypeID;
    private boolean mSortByXml;
    private boolean mUseDOILink;

    /**
     * Text for the top label. Null or empty hides that label and tightens the card's top padding.
     */
    private String mFlagText;

    /**
     * Extra keys for the intent sent to FeedReadingViewActivity, so the reading screen must read
     * the same strings. Only the DOI key is public.
     */
    private static final String FEED_ID_BUNDLE = "feedId";
    private static final String FEED_TYPE_BUNDLE = "feedType";
    private static final String FEED_TYPE_ID_BUNDLE = "feedTypeId";
    private static final String FEED_SORT_BY_XML_BUNDLE = "feedSortByXml";
    private static final String FEED_TITLE_BUNDLE = "feedTitle";
    public static final String FEED_USE_DOI_LINK_BUNDLE = "useDOILInk";

    /**
     * Static, so every FeedsAdapter and holder shares it: the last tapped adapter position, read
     * back through getmAdapterPosition. It starts at 0 and can become RecyclerView.NO_POSITION
     * (-1) if a tap arrives while the holder has no adapter position.
     */
    private static int mAdapterPosition = 0;

    public FeedsAdapter(Context context, Cursor cursor, final String feedType,
                        final int feedTypeId, final boolean sortByXmlPosition, String flagText, boolean useDOILink) {
        super(context, cursor, 0);
        this.mContext = context;
        this.mResources = context.getResources();
        // These settings are copied into each holder on every bind, so changing them later only
        // affects rows bound afterwards.
        this.mFeedType = feedType;
        this.mFeedTypeID = feedTypeId;
        this.mSortByXml = sortByXmlPosition;
        this.mFlagText = flagText;
        this.mUseDOILink = useDOILink;

    }

    @Override
    public FeedsAdapter.FeedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates card_view_article without attaching it, because RecyclerView attaches item
        // views itself. The holder is also stored as the view's tag.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_view_article, viewGroup, false);
        FeedsAdapter.FeedViewHolder holder = new FeedsAdapter.FeedViewHolder(v);
        v.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(FeedsAdapter.FeedViewHolder viewHolder, int position) {
        // Move cursor to required position in data set
        if (mCursor != null && !mCursor.isClosed() && position < (mCursor.getCount()) &&
                mCursor.getCount() > 0) {
            // Reached only when the cursor is open and position lies in 0..count-1. Otherwise the
            // holder keeps whatever an earlier bind left in it.
            mCursor.moveToPosition(position);

            if (mFlagText != null && !mFlagText.isEmpty()) {
                viewHolder.twToc.setText(mFlagText);
            } else{
                // Without flag text the label is removed from layout and the content's top padding
                // becomes margin_tiny, keeping the other three sides. getDimension returns pixels,
                // which are truncated to int.
                viewHolder.twToc.setVisibility(View.GONE);
                viewHolder.relativeLayoutCardContent.setPadding(viewHolder.relativeLayoutCardContent.getPaddingLeft(),
                        (int)mResources.getDimension(R.dimen.margin_tiny), viewHolder.relativeLayoutCardContent.getPaddingRight(),
                        viewHolder.relativeLayoutCardContent.getPaddingBottom());
            }

            // The hidden id view carries the row's _id. The click listener parses it back with
            // Integer.parseInt, so a non-numeric value makes the tap throw NumberFormatException.
            viewHolder.twId.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("_id")));
            viewHolder.twTitle.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("title")));


            // Type "3" rows take date and text from published/summary, and every other type uses
            // pubDate/descript. getColumnIndexOrThrow throws IllegalArgumentException if the
            // expected column is absent.
            if (mFeedType.equalsIgnoreCase("3")) {
                /**
                 * set published date
                 */
                viewHolder.twDate.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("published")));
                /**
                 * set description
                 */
                viewHolder.twAuthors.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("summary")));
            } else {
                /**
                 * set published date
                 */
                viewHolder.twDate.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("pubDate")));
                /**
                 * set description
                 */
                viewHolder.twAuthors.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("descript")));
            }

            // Copied on every bind because the static holder class cannot read the adapter's
            // fields. The click listener depends on these values, so a tap before the first bind
            // would pass a null type and context.
            viewHolder.mFeedTypeInst = mFeedType;
            viewHolder.mFeedTypeIdInst = mFeedTypeID;
            viewHolder.mSortByXmlInst = mSortByXml;
            viewHolder.mUseDOILinkInst = mUseDOILink;
            viewHolder.mContextInst = mContext;

            // Type "4" shows no description: the text set above is cleared.
            if (mFeedType.equalsIgnoreCase("4")) {
                viewHolder.twAuthors.setText("");
            }

            // Runs on every bind so recycled holders get the same colors and fonts.
            setTextStyle(viewHolder);
        }
    }
    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Affects only rows bound after the call. Nothing here asks the list to rebind the rows it
     * already shows.
     */
    public void setFeedType(String feedType) {
        this.mFeedType = feedType;
    }

    /**
     * Picks label and title colors from the style_by_theme flag through Utils.getColorForJournal,
     * with the named resource as fallback. It then sets fixed colors on the four text views, hides
     * the actions row and applies fonts.
     */
    private void setTextStyle(FeedsAdapter.FeedViewHolder viewHolder) {

        int rowTextColor = ContextCompat.getColor(mContext, R.color.MenuRowText_Color);
        int subCategoryTextColor = Utils.getColorForJournal(mContext, "article_card_toc_text_color",
                R.color.article_card_toc_text_color);

        if (viewHolder.twToc != null && mContext != null) {
            if (mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                viewHolder.twToc.setTextColor(Utils.getColorForJournal(mContext, "accent_2", R.color.accent_2));
            } else{
                viewHolder.twToc.setTextColor(Utils.getColorForJournal(mContext, "article_card_toc_text_color",
                        R.color.article_card_toc_text_color));
            }
        }

        if (viewHolder.twTitle != null && mContext != null) {
            if (mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                viewHolder.twTitle.setTextColor(Utils.getColorForJournal(mContext, "text", R.color.text));
            } else {
                viewHolder.twTitle.setTextColor(Utils.getColorForJournal(mContext, "article_card_title_text_color",
                        R.color.article_card_title_text_color));
            }
        }

        viewHolder.twId.setTextColor(rowTextColor);
        viewHolder.twTitle.setTextColor(rowTextColor);
        viewHolder.twDate.setTextColor(rowTextColor);
        viewHolder.twAuthors.setTextColor(rowTextColor);
        viewHolder.twToc.setTextColor(subCategoryTextColor);
        viewHolder.reActionsLayout.setVisibility(View.GONE);
        setTextViewFont(viewHolder);
    }

    private void setTextViewFont(FeedsAdapter.FeedViewHolder viewHolder) {
        // The title uses Roboto Medium; date, description and label use Roboto Regular.
        viewHolder.twTitle.setTypeface(Utils.getFontRobotoMedium(mContext));
        viewHolder.twDate.setTypeface(Utils.getFontRobotoRegular(mContext));
        viewHolder.twAuthors.setTypeface(Utils.getFontRobotoRegular(mContext));
        viewHolder.twToc.setTypeface(Utils.getFontRobotoRegular(mContext));
    }


    /**
     * Lets other classes set or read the shared last-tapped position without an adapter instance.
     */
    public static void setmAdapterPosition(int mAdapterPositionNew) {
        mAdapterPosition = mAdapterPositionNew;
    }

    public static int getmAdapterPosition() {
        return mAdapterPosition;
    }

    /**
     * ViewHolder used to cache views for a particular list item
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views looked up once in the constructor; twId holds the row id used when the card is
         * tapped.
         */
        TextView twId;
        TextView twTitle;
        TextView twDate;
        TextView twAuthors;
        TextView twToc;
        RelativeLayout reActionsLayout;
        RelativeLayout relativeLayoutCardContent;
        /**
         * Per-bind copies of the adapter's settings and context, read by the click listener when
         * it builds the intent.
         */
        String mFeedTypeInst;
        int mFeedTypeIdInst;
        boolean mSortByXmlInst;
        boolean mUseDOILinkInst;
        Context mContextInst;

        public FeedViewHolder(View v) {
            super(v);
            // The listener reads the holder's fields at tap time, so it always uses the values
            // from the latest bind.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapterPosition = getAdapterPosition();
                    int feedId = Integer.parseInt(twId.getText().toString());
                    // The bound context must be an Activity, because it is cast to Activity to
                    // start the reader.
                    Intent intent = new Intent(mContextInst, FeedReadingViewActivity.class);
                    intent.putExtra(FEED_ID_BUNDLE, feedId);
                    intent.putExtra(FEED_TYPE_BUNDLE, mFeedTypeInst);
                    intent.putExtra(FEED_TYPE_ID_BUNDLE, mFeedTypeIdInst);
                    intent.putExtra(FEED_SORT_BY_XML_BUNDLE, mSortByXmlInst);
                    intent.putExtra(FEED_USE_DOI_LINK_BUNDLE, mUseDOILinkInst);
                    // The title extra is the displayed title text taken from the view.
                    intent.putExtra(FEED_TITLE_BUNDLE, twTitle.getText().toString());
                    ((Activity) mContextInst).startActivity(intent);
                }
            });
            this.twTitle = (TextView) v.findViewById(R.id.art_item_title);
            this.twAuthors = (TextView) v.findViewById(R.id.art_item_authors);
            this.twId = (TextView) v.findViewById(R.id.art_item_id);
            this.twToc = (TextView) v.findViewById(R.id.art_item_toc);
            this.twDate = (TextView) v.findViewById(R.id.art_item_date);
            this.reActionsLayout = (RelativeLayout) v.findViewById(R.id.card_article_actions_view);
            this.relativeLayoutCardContent = (RelativeLayout) v.findViewById(R.id.card_article_content_rel_layout);
        }
    }
}
