/*
 * Binds article rows from a database cursor to card views in a RecyclerView, filling in title,
 * authors, date, table-of-contents label, indicator icons, bookmark and share buttons and an
 * optional visual-abstract image. When the issue id is negative, getCount appends one extra "get
 * more" card after the cursor rows. getItemViewType and onBindViewHolder find that card as the
 * last position, using the total cached by getCount, so getCount must have run since the cursor
 * last changed. onBindViewHolder moves the cursor to the row, copies ids and flags into the
 * holder's ArticleEntity, then calls setCustomIcons and setCustomText, which read more columns
 * from the same positioned cursor. Tapping a card either asks HomeActivity for more content or
 * opens ArticleViewActivity with the entity's values as extras, and records the tapped position in
 * a static field.
 */
package com.evrinia.adapters.recyclerAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableStringBuilder;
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
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.ArticleImageController;
import com.evrinia.controllers.JournalController;
import com.evrinia.entities.ArticleEntity;
import com.evrinia.fragments.ArticleListFragment;
import com.evrinia.utils.UIUtils;
import com.evrinia.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Cursor-backed adapter for article cards, with an optional trailing "get more" card.
 */
public class ArticleRecyclerAdapter extends RecyclerViewCursorAdapter<ArticleRecyclerAdapter.ArticleRecyclerViewHolder>  {

    /**
     * Last tapped adapter position, set by the holder's click listener; being static, it is shared
     * by every instance of this adapter.
     */
    private static int mAdapterPosition = 0;
    /**
     * Category id used for every card when the pageTOC flag is set, in place of the row's tocId;
     * it parses to 0 for the holder's categoryId.
     */
    private static final String PAGES_CATEGORY_STRING = "0";

    /**
     * Column value meaning true for the hasBeenRead flag; any other value is treated as unread.
     */
    private final static int USED_OR_READ = 1;
    /**
     * One flag per indicator slot, refilled for each bound row by setCustomIcons and read right
     * after by setArticleIcons; a value of 1 marks an icon to show.
     */
    private int[] mIconsIndicators;
    /**
     * Created empty by both constructors; it is passed with the article intent under
     * SEARCH_PARAMS.
     */
    private ArrayList<String> mSearchParams;
    private ArticleListFragment mFragment;
    private final transient int KEY_VAL_READ = 1;
    /**
     * Icon settings from the icons_settings_array resource, passed along when each indicator image
     * is set.
     */
    private String[] mIconsOptions;
    /**
     * Negative means journal mode and turns on the trailing "get more" card.
     */
    private int mIssueId;
    /**
     * Sent to the article screen as extraInformation; the journal constructor stores its journalId
     * here.
     */
    private int mParam = 0;
    private int mJournalId = 0;
    private AppPreferences mAppPreferences;

    private  static final String SEARCH_PARAMS = "search_params";
    /**
     * View type of the trailing "get more" card; article cards use type 0.
     */
    private  static final int GET_MORE_VIEW_TYPE = 2;
    /**
     * Item count including the optional "get more" card, cached by getCount and compared against
     * positions in getItemViewType and onBindViewHolder.
     */
    private int mTotalNumberOfElements;


    /**
     * Journal mode: the issue id is forced to -1, so a "get more" card follows the cursor rows.
     */
    public ArticleRecyclerAdapter(Context context, ArticleListFragment fragment, int journalId, Cursor c){
        super(context, c, 0);
        mSearchParams = new ArrayList<>(0);
        mResources =context.getResources();
        mContext = context;
        mIconsOptions = mResources.getStringArray(R.array.icons_settings_array);
        mFragment = fragment;
        mIssueId = -1;
        mParam = journalId;
        mAppPreferences = new AppPreferences(mContext);
    }

    /**
     * Issue mode: a non-negative issueId drops the "get more" card, while a negative one keeps it.
     */
    public ArticleRecyclerAdapter(Context context, ArticleListFragment fragment,Cursor c, int issueId){
        super(context, c, 0);
        this.mSearchParams = new ArrayList<>(0);
        mResources =context.getResources();
        mContext = context;
        mIconsOptions = mResources.getStringArray(R.array.icons_settings_array);
        mFragment = fragment;
        this.mIssueId = issueId;
        mAppPreferences = new AppPreferences(mContext);
    }

    @Override
    public ArticleRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // The extra card gets its own layout and everything else uses the article card layout;
        // both share one holder class, whose lookups return null for views a layout lacks.
        if (isGetMoreButtonType(viewType) )
        {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_get_more, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_article, parent, false);
        }
        ArticleRecyclerViewHolder vh = new ArticleRecyclerViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ArticleRecyclerViewHolder holder, int position) {

        // Example: 20 cursor rows in journal mode give a count of 21, so position 20 is the
        // get-more card and is stretched across every column; the layout params cast assumes a
        // StaggeredGridLayoutManager.
        if (position == mTotalNumberOfElements -1 && needsGetMoreButton()){
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        } else {
         // A null or closed cursor leaves the recycled holder showing whatever it was last bound
         // with.
         if (mCursor !=null && !mCursor.isClosed()){

            // setCustomIcons and setCustomText read columns without moving the cursor, so this
            // positioning must come first.
            mCursor.moveToPosition(position);
            String _id = mCursor.getString(mCursor.getColumnIndexOrThrow("_id"));

            // hasBeenRead is read as text and parsed, so a null or non-numeric value throws here.
            int hasBeenRead = Integer.valueOf(mCursor.getString(mCursor.getColumnIndexOrThrow("hasBeenRead")));

            String toc ;

            // With pageTOC every card gets category "0" and the tocId column is not read.
            if (mContext.getResources().getBoolean(R.bool.pageTOC))
                 toc = PAGES_CATEGORY_STRING;
            else
             toc = mCursor.getString(mCursor.getColumnIndexOrThrow("tocId"));

                 holder.articleEntity.setId(Integer.parseInt (_id));
            holder.articleEntity.setDcIdentifier(mCursor.getString(mCursor.getColumnIndexOrThrow("dcIdentifier")));
            holder.articleEntity.setBookmarked(mCursor.getString(mCursor.getColumnIndexOrThrow("bookmarked")).equals("1"));
            holder.articleEntity.setHasBeenRead(hasBeenRead == USED_OR_READ);
            // Kept on the holder so the click listener can send it as tocId.
            holder.categoryId = Integer.parseInt(toc);
            setCustomIcons(mCursor, holder, false, _id);
            setCustomText(hasBeenRead, mCursor, _id, toc, "", holder);

            // Theme styling colours the category strip with the journal accent; otherwise it uses
            // the card TOC background colour.
            if (mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                holder.liCategoryLayout.setBackgroundColor(Utils.getColorForJournal(mContext, "accent_1", R.color.accent_1));
            }else {
                holder.liCategoryLayout.setBackgroundColor(Utils.getColorForJournal(mContext, "article_card_toc_background_color", R.color.article_card_toc_background_color));

            }

         }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position returns the get-more type, and only when the extra card is
        // enabled.
        return position == mTotalNumberOfElements -1 && needsGetMoreButton() ? GET_MORE_VIEW_TYPE : 0;
    }

    @Override
    public int getCount() {
        // Recomputed on every call, so a changed cursor updates the cached total: the superclass
        // count, plus one card in journal mode.
        mTotalNumberOfElements = super.getCount();
        if (needsGetMoreButton())
            mTotalNumberOfElements += 1;

        return mTotalNumberOfElements;
    }

    private boolean needsGetMoreButton() {
        // Decided only by the issue id: journal mode (-1) shows the card, and any non-negative
        // issue id hides it.
        return mIssueId < 0;
    }

    public void setCustomIcons(Cursor cursor, ArticleRecyclerViewHolder holder, boolean isBookmarked, String _id) {

        // A fresh array sized by the helper's maximum indicator count, filled by the helper from
        // the current cursor row, then read by setArticleIcons.
        mIconsIndicators = new int[IconsRecyclerAdapterHelper.getMaxIndicatorsCount(mContext)];
        IconsRecyclerAdapterHelper.getValidIconPositions(mContext, cursor, mIconsIndicators);
        // The bookmark state for the buttons comes from the cursor's bookmarked column, which must
        // hold an integer string.
        int bookmarked =  Integer.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("bookmarked")));
        boolean bookmarkedFlag = bookmarked == 1;
        setArticleIcons(holder);
        setArticleMenuButtons(holder, _id, bookmarkedFlag);
    }

    /**
     *  Configures texts, fonts and colors of an article card.
     *
     * @param intRead : 1 if the article has been read
     * @param cursor : the whole Cursor general configured in the adapter
     * @param _id : the id of the current Selected List Item
     * @param strCategory : the @param _id category
     * @param strToc : not used
     * @param holder : the card's view holder
     */
    public void setCustomText(int intRead, Cursor cursor, String _id, String strCategory,
                              String strToc, ArticleRecyclerViewHolder holder) {
        // Stays 0 unless the row has a subcategory.
        int subCategoryTextColor=0;
        int categoryTextColor = Utils.getColorForJournal(this.mContext, "article_card_toc_text_color", R.color.article_card_toc_text_color);
        int articleTextColor;
        holder.twid.setText(_id);
        holder.twCategory.setText(strCategory);

        // The title is built as a coloured subcategory prefix, a space, then the title, so each
        // part can carry its own colour span.
        SpannableStringBuilder title = new SpannableStringBuilder("");

        String subcategory = cursor.getString(cursor.getColumnIndexOrThrow("subcategory"));
        if (subcategory!= null && subcategory.length() > 0)
        {
            if (intRead == USED_OR_READ) {
                subCategoryTextColor = Utils.getColorForJournal(this.mContext, "SubcategoryTextRead_Color", R.color.SubcategoryTextRead_Color);
            } else {
                subCategoryTextColor = Utils.getColorForJournal(this.mContext, "SubcategoryText_Color", R.color.SubcategoryText_Color);
            }
            title.append(subcategory).append(" ");
            // Example: subcategory "Review" and title "Heart" give "Review Heart"; this span
            // covers characters 0 to 6, and the later article-colour span covers 6 to 12,
            // including the space.
            title.setSpan(new ForegroundColorSpan(subCategoryTextColor),0, subcategory.length(),  0);
        }


        // useAltTile selects the alternateTitle column instead of title.
        if (mResources.getBoolean(R.bool.useAltTile)) {
            title.append(cursor.getString(cursor.getColumnIndexOrThrow("alternateTitle")));
        } else {
            title.append(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        }

        // The plain text, without spans, is what the click listener sends as the intent's title.
        holder.articleEntity.setTitle(title.toString());
        // Read articles use the selected-row colour for title, authors, date and journal label;
        // unread ones use the normal row colour, and the journal label takes its own colour.
        if (intRead == USED_OR_READ) {
            articleTextColor = ContextCompat.getColor(this.mContext, R.color.MenuSelectedRowText_Color);
            holder.twJournal.setTextColor(articleTextColor);
        } else {
            articleTextColor = ContextCompat.getColor(this.mContext, R.color.MenuRowText_Color);
            holder.twJournal.setTextColor(ContextCompat.getColor(this.mContext, R.color.article_card_journal_text_color));
        }

        holder.twTitle.setTextColor(articleTextColor);
        holder.twAuthors.setTextColor(articleTextColor);
        holder.twDate.setTextColor(articleTextColor);
        setTextViewFont(holder);
        // The span starts after the subcategory, or at 0 when the subcategory is null; an empty
        // subcategory also gives 0, so the whole title gets the article colour.
        title.setSpan(new ForegroundColorSpan(articleTextColor),subcategory!= null ? subcategory.length():0, title.length() ,  0);
        holder.twTitle.setText(title,TextView.BufferType.SPANNABLE );

        // The TOC label comes from a fixed string under pageTOC or from the categories column, and
        // is shown only when non-empty; with the flag off the label is removed and the content's
        // top padding shrinks to margin_tiny.
        if (mResources.getBoolean(R.bool.enableArticleTOCFlag))
        {
            holder.twToc.setTextColor(categoryTextColor);
            String textToc;

            if (mResources.getBoolean(R.bool.pageTOC))
                textToc =  mResources.getString(R.string.article_card_pages_flag);
            else
                textToc = mCursor.getString(mCursor.getColumnIndexOrThrow("categories"));

            if (textToc != null && textToc.length() > 0) {
                holder.twToc.setText(Utils.fromHtml(textToc));
                holder.twToc.setVisibility(View.VISIBLE);
            }
        } else {
            holder.twToc.setVisibility(View.GONE);
            holder.relativeLayoutCardContent.setPadding(holder.relativeLayoutCardContent.getPaddingLeft(), (int) mResources.getDimension(R.dimen.margin_tiny), holder.relativeLayoutCardContent.getPaddingRight(), holder.relativeLayoutCardContent.getPaddingBottom());
        }

        // This and several later columns are read from the adapter's cursor rather than the
        // parameter; when called from onBindViewHolder both are the same positioned cursor.
        String date  = mCursor.getString(mCursor.getColumnIndexOrThrow("pubDate"));

        if (date != null &&  date.length() > 0)
        {
            // Converts the stored yyyy-MM-dd form to the display format from resources; if
            // conversion yields null, the text is left as it was.
            String mAdapterDate = UIUtils.changeFormatDate(date, "yyyy-MM-dd", mResources.getString(R.string.articles_date_format));
            if (mAdapterDate !=null)
            holder.twDate.setText(mAdapterDate);
            holder.twDate.setVisibility(View.VISIBLE);
        }

        String sAuthors = cursor.getString(cursor.getColumnIndexOrThrow("authors"));
        // The literal "No Author" marks a row without authors and hides the line.
        if (sAuthors.equals("No Author"))
        {
            holder.twAuthors.setVisibility(View.GONE);
        }
        else {
            holder.twAuthors.setVisibility(View.VISIBLE);
            holder.twAuthors.setText(sAuthors);

        }


        //Visual Abstract Image view

        boolean isVisualAbstractEnabled = mCursor.getInt(mCursor.getColumnIndexOrThrow("isVisualAbstractEnabled")) == 1 && mCursor.getString(mCursor.getColumnIndexOrThrow("visualAbstractImageURL")) != null && !mCursor.getString(mCursor.getColumnIndexOrThrow("visualAbstractImageURL")).isEmpty() ;
        // Shown only when the row's flag is 1 and the URL is non-empty; a known local path is
        // preferred and loaded only if the file exists, and a missing file leaves the view shown
        // without a new load.
        if (isVisualAbstractEnabled) {
            ArticleImageController articleImageController = new ArticleImageController(mContext);
            String localVisualAbstractImagePath = articleImageController.getVisualAbstractLocalPath(mCursor.getString(mCursor.getColumnIndexOrThrow("visualAbstractImageURL")));
            if (localVisualAbstractImagePath != null  && !localVisualAbstractImagePath.isEmpty()) {
                holder.visualAbstractImageview.setVisibility(View.VISIBLE);
                File imgFile = new File(localVisualAbstractImagePath);
                    if(imgFile.exists())
                    {
                        Glide.with(mContext)
                                .load(localVisualAbstractImagePath)
                                .crossFade()
                                .placeholder(R.drawable.cover_placeholder)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.visualAbstractImageview);
                    }


                } else {
                    // Reached when no local path is known: the remote URL is loaded directly, with
                    // a half-size thumbnail shown first.
                    holder.visualAbstractImageview.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(mCursor.getString(mCursor.getColumnIndexOrThrow("visualAbstractImageURL")))
                            .thumbnail(0.5f)
                            .crossFade()
                            .placeholder(R.drawable.cover_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.visualAbstractImageview);
                    holder.visualAbstractImageview.setVisibility(View.VISIBLE);
                }
            } else {
                // Reached when the flag is off or the URL is null or empty.
                holder.visualAbstractImageview.setVisibility(View.GONE);
            }

            // Outside the visual-abstract branch, so it runs for every card; ahead-of-print rows
            // get the date set again from pubDate.
            int isFirstEdition = Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("isPublishedAheadOfPrint")));
            if (1 == isFirstEdition){
                String sAdapterDate = UIUtils.changeFormatDate(date, "yyyy-MM-dd", mResources.getString(R.string.articles_date_format));
                holder.twDate.setText(sAdapterDate);
                holder.twDate.setVisibility(View.VISIBLE);
            }

            // Also runs for every card; when the label is enabled, the journal name comes from the
            // name column.
            if (JournalController.shouldShowJournalLabel(mContext))
            {
                String strJname = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
                holder.twJournal.setText(strJname);
                holder.twJournal.setVisibility(View.VISIBLE);
            }

        }

    /**
     * Title and journal get Roboto Medium; date, authors and TOC get Roboto Regular.
     */
    private void setTextViewFont(ArticleRecyclerViewHolder vH) {
        vH.twTitle.setTypeface(Utils.getFontRobotoMedium(this.mContext));
        vH.twDate.setTypeface(Utils.getFontRobotoRegular(this.mContext));
        vH.twAuthors.setTypeface(Utils.getFontRobotoRegular(this.mContext));
        vH.twToc.setTypeface(Utils.getFontRobotoRegular(this.mContext));
        vH.twJournal.setTypeface(Utils.getFontRobotoMedium(this.mContext));

    }

    /**
     * Packs the flagged icons into the first slots, in order. Example: with a maximum of 4 and
     * flags [0,1,0,1], slot 0 gets the image for index 1, slot 1 the one for index 3, and slots 2
     * and 3 are hidden. mIconsIndicators must already be filled for the current row.
     */
    public void setArticleIcons(ArticleRecyclerViewHolder vH) {

        int indexArray, k = 0;
        int maxIndicatorIconsCount = IconsRecyclerAdapterHelper.getMaxIndicatorsCount(mContext);

        for (indexArray = 0; indexArray < maxIndicatorIconsCount; indexArray++) {
            if (mIconsIndicators[indexArray] == 1) {
                IconsRecyclerAdapterHelper.setImage(mContext,mIconsOptions, indexArray, k, vH);
                k++;
            }
        }

        // hide the remaining unused icon slots
        for (; k < maxIndicatorIconsCount; k++) {
            vH.icon[k].setVisibility(View.GONE);
        }


    }

    /**
     * Matches buttons by view id rather than array position: the bookmark button shows a filled or
     * outline icon and toggles through the fragment, and the share button opens the fragment's
     * share dialog. A button matching neither id reuses the previous drawable id, or 0 for the
     * first.
     */
    public void setArticleMenuButtons(ArticleRecyclerViewHolder vH, final String articleID,  final boolean bookmarked) {
        int id = 0;
        for (int indexArray = 0; indexArray < 2; indexArray++) {
            final ImageButton btn = vH.menuBtns[indexArray];
            final boolean isBookmarked = btn.getId () == R.id.menu_bookmark;
            if (isBookmarked) {
                id = bookmarked ? R.drawable.ic_bookmark_black_24dp : R.drawable.ic_bookmark_outline_black_24dp;

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fragment reports whether the change took effect, and the icon is
                        // swapped only then. The captured bookmarked value comes from the last
                        // bind, so it sets the direction of every tap until the card is bound
                        // again.
                        boolean changed = mFragment.markAsBookmarked(!bookmarked,Integer.valueOf(articleID));
                        if (!bookmarked && changed) {
                            // findViewById on the button matches the button itself, since its own
                            // id is menu_bookmark.
                            ImageButton b = (ImageButton) v.findViewById(R.id.menu_bookmark);
                            b.setImageResource(R.drawable.ic_bookmark_black_24dp);
                        } else if (changed){
                            ImageButton b = (ImageButton) v.findViewById(R.id.menu_bookmark);
                            b.setImageResource(R.drawable.ic_bookmark_outline_black_24dp);
                        }
                    }
                });
            } else if (btn.getId()  == R.id.menu_share) {
                id = R.drawable.ic_share_black_24dp;
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFragment.showShareDialog(Integer.valueOf(articleID));
                    }
                });
            }
            btn.setImageResource(id);
        }
    }


    /**
     * Returns the position recorded by the last card tap, shared across all adapter instances.
     */
    public static int getmAdapterPosition() { return mAdapterPosition; }

    public static void setmAdapterPosition(int mAdapterPosition) { ArticleRecyclerAdapter.mAdapterPosition = mAdapterPosition; }

    private boolean isGetMoreButtonType(int viewType) {
        return viewType == GET_MORE_VIEW_TYPE;
    }

    /**
     * Holds the views of either layout; views the get-more layout lacks are null, which the null
     * checks below allow for.
     */
    public class ArticleRecyclerViewHolder extends RecyclerView.ViewHolder {
        ArticleEntity articleEntity;
        TextView twTitle;
        TextView twAuthors;
        TextView twDate;
        TextView twJournal;
        TextView twid;
        TextView twCategory;
        TextView twToc;
        ImageView visualAbstractImageview;
        LinearLayout liCategoryLayout;
        RelativeLayout relativeLayoutCardContent;
        ImageView icon[] = new ImageView[7];

        /**
         * Category id parsed in onBindViewHolder and sent to the article screen as tocId.
         */
        int categoryId;
        ImageButton []menuBtns = new ImageButton[2];
        CardView cardViewGetMore;


        public ArticleRecyclerViewHolder(View v) {
            super(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A view containing layout_get_more_card marks the extra card; its tap goes to
                    // the hosting HomeActivity, so the context must be one.
                    if (v.findViewById(R.id.layout_get_more_card) != null) {
                        ((HomeActivity) mContext).onGetMoreContentTapped();
                    } else {
                        // Recorded in the static field, readable through getmAdapterPosition,
                        // before the article screen opens.
                        mAdapterPosition = getAdapterPosition();
                        Intent iIntent = new Intent(mContext, ArticleViewActivity.class);

                        // Extras mirror the values copied into the entity during the last bind;
                        // sortType is fixed at 2, and the activity is started for a result with
                        // request code 12.
                        iIntent.putExtra("_id", String.valueOf(articleEntity.getId()));
                        iIntent.putExtra("bookmarked", articleEntity.isBookmarked());
                        iIntent.putExtra("hasBeenRead", articleEntity.isHasBeenRead());
                        iIntent.putExtra("sortType", 2);
                        iIntent.putExtra("journalId", mJournalId);
                        iIntent.putExtra("rIssue", mIssueId);
                        iIntent.putExtra("tocId",  categoryId);
                        // extraInformation carries the journal id given to the journal
                        // constructor, or 0 in issue mode.
                        iIntent.putExtra("extraInformation", Integer.valueOf(mParam));
                        iIntent.putExtra("title", articleEntity.getTitle());
                        iIntent.putExtra(SEARCH_PARAMS, mSearchParams);
                        ((Activity) mContext).startActivityForResult(iIntent, 12);
                    }

                }
            });

            // One entity per holder, overwritten on each bind rather than replaced.
            articleEntity = new ArticleEntity();
            twTitle = (TextView) v.findViewById(R.id.art_item_title);
            twAuthors= (TextView) v.findViewById(R.id.art_item_authors);
            twDate= (TextView) v.findViewById(R.id.art_item_date);
            twJournal= (TextView) v.findViewById(R.id.art_item_journal);
            twid= (TextView) v.findViewById(R.id.art_item_id);
            twCategory = (TextView) v.findViewById(R.id.art_item_category);
            twToc  = (TextView) v.findViewById(R.id.art_item_toc);
            visualAbstractImageview  = (ImageView) v.findViewById(R.id.visualAbstractImageview);
            liCategoryLayout = (LinearLayout) v.findViewById(R.id.card_article_toc_view);
            relativeLayoutCardContent = (RelativeLayout) v.findViewById(R.id.card_article_content_rel_layout);
            cardViewGetMore = (CardView) v.findViewById(R.id.layout_get_more_card);
            icon[0] = (ImageView) v.findViewById(R.id.icon_0);
            icon[1] = (ImageView) v.findViewById(R.id.icon_1);
            icon[2] = (ImageView) v.findViewById(R.id.icon_2);
            icon[3] = (ImageView) v.findViewById(R.id.icon_3);
            icon[4] = (ImageView) v.findViewById(R.id.icon_4);
            icon[5] = (ImageView) v.findViewById(R.id.icon_5);
            menuBtns[0] = (ImageButton) v.findViewById(R.id.menu_bookmark);
            menuBtns[1] = (ImageButton) v.findViewById(R.id.menu_share);

            // Colours are set once at creation; setCustomText later overwrites twTitle's colour on
            // article cards, and twToc's when the TOC flag is on.
            if  (twToc!=null) {


                if (mContext.getResources().getBoolean(R.bool.style_by_theme))
                    twToc.setTextColor(Utils.getColorForJournal(mContext, "accent_2",R.color.accent_2));
                else
                    twToc.setTextColor(Utils.getColorForJournal(mContext, "article_card_toc_text_color",R.color.article_card_toc_text_color));

            }
            if  (twTitle!=null)
                twTitle.setTextColor(Utils.getColorForJournal(mContext, "article_card_title_text_color", R.color.article_card_title_text_color));

        }
    }

}
