/*
 * Binds rows of a bookmarked-articles cursor to article cards in a RecyclerView. For each row,
 * onBindViewHolder moves the inherited cursor to the position and fills the card's text, category,
 * date, visual abstract and indicator icons, then its bookmark and share buttons. It copies the
 * key fields into the holder's ArticleEntity, so a tap on the card opens the article view with the
 * row's current data. Binding relies on shared adapter state: iconsIndicators and isBookmarked are
 * rewritten on every bind. They must be filled by setIconsArray before setArticleIcons and
 * setArticleMenuButtons read them.
 */
package com.evrinia.adapters.recyclerAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrinia.R;
import com.evrinia.activities.ArticleViewActivity.ArticleViewActivity;
import com.evrinia.analytics.Analytics;
import com.evrinia.appState.AppInfo;
import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.ArticleImageController;
import com.evrinia.entities.ArticleEntity;
import com.evrinia.fragments.BookMarksFragment;
import com.evrinia.utils.UIUtils;
import com.evrinia.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class BookmarkAdapter extends RecyclerViewCursorAdapter<BookmarkAdapter.BookmarksViewHolder> {

    /**
     * Icon names loaded once from resources in the constructor and handed to the icon helper,
     * which picks the image for each indicator index.
     */
    private String [] iconsOptions;
    /**
     * One entry per possible indicator icon, where 1 means the icon applies to the current row; it
     * is reallocated and refilled on every bind.
     */
    private int [] iconsIndicators;
    /**
     * Bookmark state of the row being bound, set in setIconsArray and then read by the menu
     * buttons and the entity; it belongs to whichever row was bound last.
     */
    private boolean isBookmarked;
    /**
     * Sent as the "rIssue" extra when an article is opened from this list.
     */
    private static final int ISSUE_VALUE = -1;
    private static final String VIEW_NAME = "Bookmark";
    /**
     * Intent extra key under which mSearchParams is passed to the article view.
     */
    private static final String SEARCH_PARAMS = "search_params";

    // value of the "has been read" column for articles already read
    private static final int USED_OR_READ = 1;

    private BookMarksFragment mFragment;
    private boolean isSingleJournal;
    private int selectedId = -1;
    private int mParam = 0;
    private int mJournalId = 0;
    private ArrayList<String> mSearchParams = new ArrayList<>(0);
    private transient AppPreferences msp;

    /**
     * Reads the configuration preferences before asking for the single-journal flag, so the flag
     * reflects the loaded configuration.
     */
    public BookmarkAdapter(Context context , BookMarksFragment fragment, Cursor c) {
        super(context, c, 0);
        mContext = context;
        mResources = context.getResources();
        mFragment = fragment;
        msp = new AppPreferences(context);
        msp.getConfigurationPreferences();
        isSingleJournal = msp.isSingleJournal();
        iconsOptions = mContext.getResources().getStringArray(R.array.icons_settings_array);
    }

    @Override
    public BookmarksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_article, parent, false);
        BookmarksViewHolder mViewHolder = new BookmarksViewHolder(v);
        // Tags the row view with its holder, so code holding only the view can reach the holder.
        v.setTag(mViewHolder);
        return mViewHolder;
    }

    /*
    *   Bind cursor properties to holder
    */

    @Override
    public void onBindViewHolder(BookmarksViewHolder viewHolder, int position) {

        // Array size follows the helper's maximum indicator count; a fresh array per bind keeps a
        // previous row's indicators from leaking into this one.
        iconsIndicators = new int[IconsRecyclerAdapterHelper.getMaxIndicatorsCount(mContext)];
        int selectedTextColor = ContextCompat.getColor(mContext,R.color.MenuSelectedRowText_Color);
        int rowTextColor      = ContextCompat.getColor(mContext, R.color.MenuRowText_Color);
        int categoryTextColor = Utils.getColorForJournal(mContext,"article_card_toc_text_color", R.color.article_card_toc_text_color);

        // Binding is skipped entirely when the cursor is missing, closed or shorter than the
        // position, which leaves the recycled card showing its previous contents.
        if (mCursor != null) {
            if( !mCursor.isClosed() ) {
                if ( position < mCursor.getCount()) {
                    if (mCursor.getCount() > 0) {
                        // Every later cursor read in this method, and in formatTitle and
                        // setIconsArray, depends on this move to the bound row.
                        mCursor.moveToPosition( position );

                        /*
                        *  Get and set properties
                        */


                        // hasBeenRead
                        int intRead = Integer.valueOf(mCursor.getString(mCursor.getColumnIndexOrThrow("hasBeenRead")));

                        // article id
                        int artId = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
                        viewHolder.twId.setText(String.valueOf(artId));

                        // article category
                        if (mResources.getBoolean(R.bool.enableArticleTOCFlag)) {
                            // With the page flag on, every card shows the same fixed resource
                            // string instead of the row's categories; the text is treated as HTML.
                            String string = mResources.getBoolean(R.bool.pageTOC) ? mResources.getString(R.string.article_card_pages_flag) :
                                    mCursor.getString(mCursor.getColumnIndexOrThrow("categories"));
                            // Visibility is only switched on for non-empty text, so an empty or
                            // null category leaves the view in whatever state the recycled card
                            // had.
                            if (string != null) {
                                if (string.length() > 0) {
                                    viewHolder.twToc.setText(Utils.fromHtml(string));
                                    viewHolder.twToc.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        else {
                            // Without the category strip, the top padding of the content block is
                            // reduced to the tiny margin so the card does not keep the space the
                            // strip used.
                            viewHolder.twToc.setVisibility(View.GONE);
                            viewHolder.relativeLayoutCardContent.setPadding(viewHolder.relativeLayoutCardContent.getPaddingLeft()
                                    , (int) mResources.getDimension(R.dimen.margin_tiny)
                                    ,viewHolder.relativeLayoutCardContent.getPaddingRight()
                                    , viewHolder.relativeLayoutCardContent.getPaddingBottom());
                        }

                        // article authors
                        String sAuthors = mCursor.getString(mCursor.getColumnIndexOrThrow("authors"));
                        // "No Author" is the stored text for articles without authors and hides
                        // the line.
                        if (sAuthors.equals("No Author")) {
                            viewHolder.twAuthors.setVisibility(View.GONE);
                        } else {
                            viewHolder.twAuthors.setVisibility(View.VISIBLE);
                            viewHolder.twAuthors.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("authors")));
                        }

                        //if visual abstract [Show Visual abstract]
                        if (mCursor.getInt(mCursor.getColumnIndexOrThrow("isVisualAbstractEnabled")) == 1
                                && mCursor.getString(mCursor.getColumnIndexOrThrow("visualAbstractImageURL")) != null
                                && !mCursor.getString(mCursor.getColumnIndexOrThrow("visualAbstractImageURL")).isEmpty()) {

                            //check if visual abstract is downloaded
                            ArticleImageController imageController = new ArticleImageController(mContext);
                            // The controller maps the remote URL to a local file path if the image
                            // has been downloaded; a null or empty result means it has not.
                            String localPath = imageController.getVisualAbstractLocalPath(mCursor.getString(mCursor.getColumnIndexOrThrow("visualAbstractImageURL")));

                            if (localPath != null && !localPath.isEmpty()) {
                                viewHolder.visualAbstractImageview.setVisibility(View.VISIBLE);

                                final File imgFile = new File(localPath);
                                // If the path is known but the file is gone, the view is made
                                // visible without a new load, so it keeps whatever image it
                                // already had.
                                if (imgFile.exists()) {
                                    Glide.with(mContext)
                                            .load(localPath)
                                            .crossFade()
                                            .placeholder(R.drawable.cover_placeholder)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(viewHolder.visualAbstractImageview);
                                }
                            } else {
                                //show thumbnailed visual abstract while image downloads.
                                viewHolder.visualAbstractImageview.setVisibility(View.VISIBLE);

                                //show visual abstract while downloading
                                Glide.with(mContext)
                                        .load(mCursor.getString(mCursor.getColumnIndexOrThrow("visualAbstractImageURL")))
                                        .thumbnail(0.5f)
                                        .crossFade()
                                        .placeholder(R.drawable.cover_placeholder)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(viewHolder.visualAbstractImageview);

                                viewHolder.visualAbstractImageview.setVisibility(View.VISIBLE);
                            }

                        } else {
                            viewHolder.visualAbstractImageview.setVisibility(View.GONE);
                        }

                        // pubDate
                        String currentDate   = mCursor.getString(mCursor.getColumnIndexOrThrow("pubDate"));
                        // Dates are stored as yyyy-MM-dd and rewritten into the resource date
                        // format; if the stored value is empty or cannot be converted, the date
                        // view keeps its old text.
                        if(currentDate != null) {
                            if (currentDate.length() > 0) {
                                String stringDate = UIUtils.changeFormatDate(currentDate, "yyyy-MM-dd", mResources.getString(R.string.articles_date_format));
                                if (stringDate != null) {
                                    viewHolder.twDate.setText(stringDate);
                                }
                            }
                        }
                        // The id is also read as a string because the button listeners and the
                        // entity take it in that form.
                        String strId = mCursor.getString(mCursor.getColumnIndexOrThrow("_id"));

                        // Must run before the next two calls, since it fills iconsIndicators and
                        // sets isBookmarked for this row.
                        setIconsArray(viewHolder);

                        setArticleIcons(viewHolder);

                        setArticleMenuButtons(viewHolder, strId, isBookmarked);

                        // Overwrites the numeric id set earlier with the same value in string
                        // form; setTextStyle later hides this view.
                        viewHolder.twId.setText(strId);

                        /*
                        *   Text style and format
                        */

                        // Title
                        int titleColor;

                        // Read articles get the selected-row color and unread ones the normal row
                        // color; the same choice is repeated inside setTextStyle.
                        if(intRead == USED_OR_READ) {
                            titleColor = selectedTextColor;
                        } else {
                            titleColor = rowTextColor;
                        }

                        // Journal
                        if( ! msp.isSingleJournal()){
                            String journal  = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
                            viewHolder.twJournal.setText(journal);
                            viewHolder.twJournal.setVisibility(View.VISIBLE);
                        }

                        // The spans carry the colors, so BufferType.SPANNABLE keeps them when the
                        // title is set.
                        SpannableStringBuilder article_Title = formatTitle(titleColor, intRead);
                        viewHolder.twTitle.setText(article_Title, TextView.BufferType.SPANNABLE);

                        setTextStyle(viewHolder, selectedTextColor, intRead, rowTextColor, categoryTextColor);

                        // Store data in entity
                        viewHolder.articleEntity.setId( Integer.parseInt(strId));
                        // Only the plain text of the spannable is kept, so the subcategory prefix
                        // becomes part of the title passed to the article view.
                        viewHolder.articleEntity.setTitle( article_Title.toString());
                        viewHolder.articleEntity.setDcIdentifier(mCursor.getString(mCursor.getColumnIndexOrThrow("dcIdentifier")));
                        viewHolder.articleEntity.setBookmarked(isBookmarked);
                        viewHolder.articleEntity.setHasBeenRead(intRead == USED_OR_READ);
                        viewHolder.articleEntity.setPubDate(currentDate);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Format article entity title, prepend subcategory , if not empty
     * @param titleColor color of the title text
     * @param intRead   has been read
     * @return the formatted title
     */
    public SpannableStringBuilder formatTitle(int titleColor, int intRead) {

        SpannableStringBuilder title = new SpannableStringBuilder("");
        String subcategory = mCursor.getString(mCursor.getColumnIndexOrThrow("subcategory"));

        int subCategoryTextColor;

        if(intRead == USED_OR_READ) {
            subCategoryTextColor = Utils.getColorForJournal(mContext,"SubcategoryTextRead_Color", R.color.SubcategoryTextRead_Color);
        } else {
            subCategoryTextColor = Utils.getColorForJournal(mContext,"SubcategoryText_Color", R.color.SubcategoryText_Color);
        }

        // A null or empty subcategory adds nothing, and the title span then starts at 0.
        if (subcategory != null && subcategory.length() > 0) {
            title.append(subcategory).append(" ");
            title.setSpan(new ForegroundColorSpan(subCategoryTextColor),0,subcategory.length(),0);
        }

        // The useAltTile resource flag switches the whole list to the alternate title column.
        if(mContext.getResources().getBoolean(R.bool.useAltTile)){
            title.append (mCursor.getString(mCursor.getColumnIndexOrThrow("alternateTitle")));
        } else {
            title.append (mCursor.getString(mCursor.getColumnIndexOrThrow("title")));
        }

        // The start uses the subcategory length even when it was empty and not appended, which is
        // 0 in that case as well.
        title.setSpan(new ForegroundColorSpan(titleColor),
                ( subcategory != null ? subcategory.length() : 0),
                title.length(), 0);

        return title;
    }

    /**
     * Sets text style (chosen colors are from journal's theme)
     * @param intRead  has been read
     */
    public void setTextStyle(final BookmarksViewHolder viewHolder
            , int selectedTextColor
            , int intRead
            , int rowTextColor
            , int categoryTextColor ) {

        // Long titles are cut with an ellipsis at the end instead of wrapping without limit.
        viewHolder.twTitle.setEllipsize( TextUtils.TruncateAt.END );

        if(intRead == USED_OR_READ) { // has been read
            viewHolder.twTitle.setTextColor(selectedTextColor);
            viewHolder.twAuthors.setTextColor(selectedTextColor);
            viewHolder.twJournal.setTextColor(selectedTextColor);
            viewHolder.twDate.setTextColor(selectedTextColor);
        }
        else {
            viewHolder.twTitle.setTextColor(rowTextColor);
            viewHolder.twAuthors.setTextColor(rowTextColor);
            // Unread rows give the journal name its own card color instead of the row text color.
            viewHolder.twJournal.setTextColor(ContextCompat.getColor(mContext, R.color.article_card_journal_text_color));
            viewHolder.twDate.setTextColor(rowTextColor);
        }

        // The category color is applied whatever the read state.
        viewHolder.twToc.setTextColor(categoryTextColor);

        setTextViewFont(viewHolder);

        // Runs last, so date and authors end up visible and the id view hidden, whatever the bind
        // steps set earlier.
        viewHolder.twDate.setVisibility(View.VISIBLE);
        viewHolder.twAuthors.setVisibility(View.VISIBLE);
        viewHolder.twId.setVisibility(View.GONE);

    }


    /**
     * Lets the icon helper mark in iconsIndicators which indicators apply to the current cursor
     * row, then reads the bookmarked column, where 1 means bookmarked.
     */
    public void setIconsArray(BookmarksViewHolder viewHolder){

        // This populates the icons array
        IconsRecyclerAdapterHelper.getValidIconPositions(mContext, mCursor, iconsIndicators);

        // isBookmarked
        int bookmarked = Integer.valueOf(mCursor.getString(mCursor.getColumnIndexOrThrow ("bookmarked")));
        isBookmarked = bookmarked == 1;
    }

     /**
      * Packs the active indicators into the leading icon slots and hides the rest. For example,
      * with four possible indicators and iconsIndicators [0,1,0,1], indicator 1 goes to slot 0 and
      * indicator 3 to slot 1, and slots 2 and 3 are hidden.
      */
     public void setArticleIcons(BookmarksViewHolder holder){

        int position = 0; // used to compute first empty imageView location
        int indexArray;

        int maxIndicatorIconsCount = IconsRecyclerAdapterHelper.getMaxIndicatorsCount(mContext);

        // show icons
        for(indexArray = 0; indexArray < maxIndicatorIconsCount; indexArray ++){

            if(iconsIndicators[indexArray] == 1) {

                IconsRecyclerAdapterHelper.setImage(mContext, iconsOptions, indexArray, position, holder);
                position++;
            }
        }

        // clean unused icons slots
        for(int  i = position; i < maxIndicatorIconsCount; i++){
            // Hiding the leftover slots clears icons a recycled card showed for an earlier row.
            holder.icon[i].setVisibility(View.GONE);
        }

    }

    /**
     * Sets menu buttons (bookmark and share) icons and onClick listeners
     * @param holder adapter's viewholder
     * @param articleID id of the article
     * @param bookmarked if the article is bookmarked
     */
    public void setArticleMenuButtons(final BookmarksViewHolder holder, final String articleID, final boolean bookmarked){

        // Buttons are told apart by view id, not by array position, so the loop works in either
        // order.
        int id = 0;
        for (int i = 0; i < 2; i++){
            ImageButton btn = holder.menuBtns[i];

            boolean isBookmark = (btn.getId() == R.id.menu_bookmark);
            boolean isShare = (btn.getId() == R.id.menu_share);

            if(isBookmark) {
                // The filled icon marks a bookmarked article and the outline icon one that is not.
                id = bookmarked
                        ? R.drawable.ic_bookmark_black_24dp : R.drawable.ic_bookmark_outline_black_24dp;

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Call parent method to change DB value
                        // True to bookmarked and false to remove
                        boolean changed = mFragment.markAsBookmarked( !bookmarked, Integer.valueOf(articleID) );
                        // Log only when a bookmark was actually removed
                        if(bookmarked && changed) {
                            // Init analytics
                            Analytics mAnalytics = Analytics.getAnalytics(mContext);
                            // Analytics are started here before the event is logged.
                            mAnalytics.startFlurry(mContext);
                            String msg = "Bookmark - Bookmark removed";
                            mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(mContext), msg, null);
                        }
                    }
                });

            } else if(isShare) {

                id = R.drawable.ic_share_black_24dp;
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share dialog is owned by the fragment; the adapter only passes the
                        // article id.
                        mFragment.showShareDialog(Integer.valueOf(articleID));
                    }
                });
            }

            // The drawable chosen in the branch above is set on this button.
            btn.setImageResource(id);
        }
    }


    /**
     * Titles and journal names use the medium Roboto face; date, authors and category use the
     * regular one.
     */
    private void setTextViewFont(BookmarksViewHolder viewHolder){

        viewHolder.twTitle.setTypeface(Utils.getFontRobotoMedium(mContext));

        viewHolder.twDate.setTypeface(Utils.getFontRobotoRegular(mContext));
        viewHolder.twAuthors.setTypeface(Utils.getFontRobotoRegular(mContext));
        viewHolder.twToc.setTypeface(Utils.getFontRobotoRegular(mContext));
        viewHolder.twJournal.setTypeface(Utils.getFontRobotoMedium(mContext));
    }


    /**
     * Holds the views of one article card plus an ArticleEntity that onBindViewHolder refreshes on
     * each bind. Clicks on the card read that entity. Some colors are applied once here, at
     * creation, from the theme settings.
     */
    public class BookmarksViewHolder extends RecyclerView.ViewHolder {

        TextView twTitle, twAuthors, twJournal, twId, twToc, twDate;
        ImageView visualAbstractImageview;
        /**
         * Slots 0 to 5 are looked up in the constructor; setArticleIcons uses as many slots as the
         * helper's maximum indicator count.
         */
        ImageView [] icon = new ImageView[7];
        /**
         * Slot 0 is the bookmark button and slot 1 the share button; setArticleMenuButtons loops
         * over both.
         */
        ImageButton [] menuBtns = new ImageButton[2]; // array of menu buttons
        LinearLayout liCategoryLayout;
        ArticleEntity articleEntity;
        RelativeLayout relativeLayoutCardContent;

        public BookmarksViewHolder(final View v) {
            super(v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter's context is cast to Activity to start the article view for
                        // a result, so the adapter must be built with an Activity context.
                        Intent intent = new Intent(mContext, ArticleViewActivity.class);
                        // The extras come from the entity filled at the last bind, so they
                        // describe the row the card currently shows.
                        intent.putExtra("_id", String.valueOf(articleEntity.getId()));
                        intent.putExtra("bookmarked", articleEntity.isBookmarked());
                        intent.putExtra("hasBeenRead", articleEntity.isHasBeenRead());
                        intent.putExtra("pubDate", articleEntity.getPubDate());
                        intent.putExtra("sortType", 1);
                        intent.putExtra("journalId", mJournalId);
                        intent.putExtra("rIssue", ISSUE_VALUE);
                        intent.putExtra("tocId", articleEntity.getCategoryId());
                        intent.putExtra("extraInformation", Integer.valueOf(mParam));
                        intent.putExtra("title", articleEntity.getTitle());
                        // mParam, mJournalId and mSearchParams are passed with the values they
                        // hold in the adapter.
                        intent.putExtra(SEARCH_PARAMS, mSearchParams );
                        intent.putExtra("isBookmarks", true);
                        intent.putExtra("typeOrder", mContext.getResources().getString(R.string.tab_label_alphabetical));
                        ((Activity)mContext).startActivityForResult(intent, 9900);
                    }
                });
                // Created once per holder and reused; onBindViewHolder overwrites its fields for
                // each row.
                articleEntity =  new ArticleEntity();
                twTitle  = (TextView) v.findViewById(R.id.art_item_title);
                twAuthors = (TextView) v.findViewById(R.id.art_item_authors);
                twJournal = (TextView) v.findViewById(R.id.art_item_journal);
                twId     = (TextView) v.findViewById(R.id.art_item_id);
                twToc    = (TextView) v.findViewById(R.id.art_item_toc);
                twDate   = (TextView) v.findViewById(R.id.art_item_date);
                visualAbstractImageview  = (ImageView) v.findViewById(R.id.visualAbstractImageview);
            liCategoryLayout  = (LinearLayout) v.findViewById(R.id.card_article_toc_view);
            // With theme styling on, the category strip uses the first accent color; otherwise it
            // uses the card-specific toc background color.
            if(mContext.getResources().getBoolean(R.bool.style_by_theme)){
                liCategoryLayout.setBackgroundColor(Utils.getColorForJournal(mContext,"accent_1", R.color.accent_1));

            } else{
                liCategoryLayout.setBackgroundColor(Utils.getColorForJournal(mContext,"article_card_toc_background_color", R.color.article_card_toc_background_color));
            }

            relativeLayoutCardContent =(RelativeLayout) v.findViewById(R.id.card_article_content_rel_layout);
                icon[0]    = (ImageView) v.findViewById(R.id.icon_0);
                icon[1]    = (ImageView) v.findViewById(R.id.icon_1);
                icon[2]    = (ImageView) v.findViewById(R.id.icon_2);
                icon[3]    = (ImageView) v.findViewById(R.id.icon_3);
                icon[4]    = (ImageView) v.findViewById(R.id.icon_4);
                icon[5]    = (ImageView) v.findViewById(R.id.icon_5);
            menuBtns[0] = (ImageButton) v.findViewById(R.id.menu_bookmark);
            menuBtns[1] = (ImageButton) v.findViewById(R.id.menu_share);

            // The null checks let the holder work with card layouts that lack a category or title
            // view.
            if ( twToc != null) {
                if (mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                    twToc.setTextColor(Utils.getColorForJournal(mContext, "accent_2", R.color.accent_2));
                } else {
                    twToc.setTextColor(Utils.getColorForJournal(mContext, "article_card_toc_text_color", R.color.article_card_toc_text_color));
                }
            }
            if ( twTitle != null) {
                if (mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                    // This is only the initial title color; binding replaces it with the read or
                    // unread color.
                    twTitle.setTextColor(Utils.getColorForJournal(mContext, "accent_2", R.color.accent_2));
                } else {
                    twTitle.setTextColor(Utils.getColorForJournal(mContext, "article_card_title_text_color", R.color.article_card_title_text_color));
                }
            }
        }
    }
 }
