/*
 * Binds article rows from a cursor into a staggered grid, optionally preceded by a full-width
 * current-issue header fed by two separate issue cursors, and always followed by a full-width
 * get-more row. getCount decides how many extra rows exist and stores the total. getItemViewType
 * and onBindViewHolder use that total to spot the last row and to shift adapter positions onto
 * cursor rows. Each article bind fills the holder's views and its ArticleEntity. The holder's
 * single click listener then uses that entity, or the header's stored issue data, to open an
 * article, an issue's tabs or more content.
 */
package com.evrinia.adapters.recyclerAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.ArticleImageController;
import com.evrinia.controllers.JournalController;
import com.evrinia.entities.ArticleEntity;
import com.evrinia.fragments.AllArticlesFragment;
import com.evrinia.fragments.slidingtabsarticles.IssueDTO;
import com.evrinia.fragments.slidingtabsarticles.SlidingTabsArticlesFragment;
import com.evrinia.utils.IOUtils;
import com.evrinia.utils.UIUtils;
import com.evrinia.utils.Utils;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AllArticlesRecyclerAdapter extends RecyclerViewCursorAdapter<AllArticlesRecyclerAdapter.ArticleRecyclerViewHolder> {

    /**
     * Sent as the rIssue extra when the list shows all articles; every other list type sends 0
     * instead.
     */
    private static final int ISSUE_VALUE = -1;
    private static final int ISSUE_ARRAY_POSITION = 1;
    private static final int USED_OR_READ = 1;  //Value to check if the article is used or has been read
    private static final int VOLUME_ARRAY_POSITION = 0;
    /**
     * Slot numbers for the header's category text views. The category loop counts from 1, and
     * TOP_CATEGORIES is the exclusive upper bound, so at most ten categories reach the header.
     */
    private final static int FIRST_CATEGORY = 1;
    private final static int SECOND_CATEGORY = 2;
    private final static int THIRD_CATEGORY = 3;
    private final static int FOURTH_CATEGORY = 4;
    private final static int FIFTH_CATEGORY = 5;
    private final static int SIXTH_CATEGORY = 6;
    private final static int SEVENTH_CATEGORY = 7;
    private final static int EIGHTH_CATEGORY = 8;
    private final static int NINTH_CATEGORY = 9;
    private final static int TENTH_CATEGORY = 10;
    private final static int TOP_CATEGORIES = 11;
    /**
     * View type values: 0 is the current-issue header and 2 the get-more row, while
     * getItemViewType returns a literal 1 for article rows.
     */
    private static final int HEADER = 0;
    private static final int GET_MORE_VIEW_TYPE = 2;
    private static final String ELLIPSIS_POINTS = "...";
    /**
     * A single space, used both to split volume text in buildIssueTitle and to separate a
     * subcategory from the title.
     */
    private static final String EMPTY_STRING = " ";
    private static final String LEFT_BRACKET = " (";
    private static final String RIGHT_BRACKET = ")";
    private static final String SEARCH_PARAMS = "search_params";
    private static final String COMMA = ",";
    /**
     * Passed unchanged to the article screen as the openIssue extra.
     */
    private boolean mIsOpenIssue;
    private transient IOUtils mUtils;
    /**
     * Reset to false at the start of every bind and set from the bookmarked column only for
     * article rows; the bookmark listener gets its bind-time value through a final parameter.
     */
    private boolean mIsBookmarked;
    private String[] mIconsOptions;
    private transient String mLabel_volume = "", mLabel_issue = "";
    private Cursor mCurrentIssueCursor, mCurrentIssueCategoriesCursor;
    /**
     * Starts empty and nothing in this class adds to it; it is sent as the search_params extra
     * when an article is opened.
     */
    private ArrayList<String> mSearchParams;
    /**
     * Reallocated on each bind with one slot per possible indicator. A 1 marks an indicator the
     * current article should show; the helper fills it and setArticleIcons reads it afterwards.
     */
    private int[] mIconsIndicators;
    private AppPreferences mAppPreferences;
    private String sAuthors;
    /**
     * Compared with the literal "All Articles" to decide whether the header may appear and which
     * rIssue value the article intent carries.
     */
    private String mArticlesType;
    private int mSelectedTextColor;
    private int mRowTextColor;
    private int mCategoryTextColor;
    private int mSubCategoryTextColor;
    /**
     * mParam holds the constructor's journalID and goes out as the extraInformation extra;
     * mJournalId is set to 0 in the constructor and sent as the journal id in both click paths.
     */
    private int mJournalId, mParam;
    /**
     * English month names with an upper-cased first letter, indexed by Calendar.MONTH in
     * formatDate.
     */
    private transient String[] mMonthNames;
    /**
     * Row count last stored by getCount, including the header and get-more rows; getItemViewType
     * always treats its last position as the get-more row.
     */
    private int mTotalNumberOfElements;
    private AllArticlesFragment mFragment;

    public AllArticlesRecyclerAdapter(Context context,
                                      AllArticlesFragment fragment,
                                      Cursor c,
                                      String articlesType,
                                      int journalID,
                                      boolean isOpenIssue) {
        // Labels, month names and colors are resolved once here so each bind reuses them;
        // journal-specific colors come from Utils.getColorForJournal with a color resource as
        // fallback.
        super(context, c, 0 /* flags */);
        mSearchParams = new ArrayList<>(0);
        mParam = 0;
        mJournalId = 0;
        mFragment = fragment;
        mResources = context.getResources();
        mIconsOptions = mContext.getResources().getStringArray(R.array.icons_settings_array);
        mCurrentIssueCursor = null;
        mCurrentIssueCategoriesCursor = null;
        mUtils = IOUtils.getInstance(mContext);
        mLabel_volume = mContext.getResources().getString(R.string.key_label_volume);
        mLabel_issue = mContext.getResources().getString(R.string.key_label_issue);
        // Must run before any header bind, since formatDate indexes mMonthNames.
        setMonthNames();
        mArticlesType = articlesType;
        // journalID is kept only in mParam; mJournalId keeps the 0 assigned above.
        mParam = journalID;
        mAppPreferences = new AppPreferences(context);
        mIsOpenIssue = isOpenIssue;
        mSelectedTextColor = ContextCompat.getColor(mContext, R.color.MenuSelectedRowText_Color);
        mRowTextColor = ContextCompat.getColor(mContext, R.color.MenuRowText_Color);
        mSubCategoryTextColor = Utils.getColorForJournal(context, "SubcategoryText_Color", R.color.SubcategoryText_Color);
        mCategoryTextColor = Utils.getColorForJournal(context, "article_card_toc_text_color", R.color.article_card_toc_text_color);
    }

    /**
     * Returns the issue title
     */
    private String buildIssueTitle(String date, String volume) {
        // Without a date the volume text is returned as it is. With one, the volume text must
        // contain a comma: the last space-separated word before the first comma becomes the volume
        // number and the last word after it the issue number. For example "Vol 12, Issue 3" splits
        // into "Vol 12" and " Issue 3", so the title becomes the date followed by "; 12 (3)".
        String title = volume;
        if (date != null && date.length() > 0) {
            title = date;
            String[] issueInfo = volume.split(COMMA);
            String[] volumeNumberSplit = issueInfo[0].split(EMPTY_STRING);
            String volumeNumber = volumeNumberSplit[volumeNumberSplit.length - 1];
            String[] issueNumberSplit = issueInfo[1].split(EMPTY_STRING);
            String issueNumber = issueNumberSplit[issueNumberSplit.length - 1];
            title = title + "; " + volumeNumber + LEFT_BRACKET + issueNumber + RIGHT_BRACKET;
        }
        return title;
    }

    private void setMonthNames() {
        // For the Gregorian calendar getMonths returns thirteen entries, the last one empty, so
        // the loop stops one short to avoid charAt(0) on it; every other name gets its first
        // letter upper-cased.
        mMonthNames = new DateFormatSymbols(Locale.ENGLISH).getMonths();
        String character;
        for (int i = 0; i < mMonthNames.length - 1; i++) {
            character = "" + mMonthNames[i].charAt(0);
            character = character.toUpperCase();
            mMonthNames[i] = character + (mMonthNames[i]).substring(1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Depends on mTotalNumberOfElements from the latest getCount call. The get-more check runs
        // first, so with an empty cursor and no header, position 0 is the get-more row. With a
        // header and five articles the total is 7: position 0 is the header, 1 to 5 are articles
        // and 6 is get-more.
        int pos;
        if (position == mTotalNumberOfElements - 1) {
            pos = GET_MORE_VIEW_TYPE;
        } else if (position != 0 || !hasCurrentIssueHeader()) {
            pos = 1;
        } else {
            pos = 0;
        }
        return pos;
    }

    @Override
    public ArticleRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // All three layouts share ArticleRecyclerViewHolder; fields whose ids are absent from the
        // inflated layout stay null, so code touching them must know the row type.
        View v;
        if (isCurrentIssueHeaderNeeded(viewType)) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_header, viewGroup, false);
        } else if (isGetMoreButtonType(viewType)) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_get_more, viewGroup, false);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_article, viewGroup, false);
        }
        return new ArticleRecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ArticleRecyclerViewHolder viewHolder, int position) {

        // Allocated fresh on every bind, header and get-more rows included, before the helper
        // marks which indicators this article has.
        mIconsIndicators = new int[IconsRecyclerAdapterHelper.getMaxIndicatorsCount(mContext)];
        int type = getItemViewType(position);
        // Cleared before each bind; only the article branch sets it again from the cursor.
        mIsBookmarked = false;
        if (isCurrentIssueHeaderNeeded(type)) {
            // Header and get-more rows span every column of the staggered grid; article rows leave
            // their span untouched.
            setUpHeader(viewHolder);
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        } else if (position == mTotalNumberOfElements - 1) {
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        } else if (mCursor != null && !mCursor.isClosed()) {
            int cursorPosition = position;
            // This offset is applied only when the header is present, which matches the
            // condition under which getCount counts the header; keep both in step.
            if (hasCurrentIssueHeader()) {
                cursorPosition = position - 1;
            }
            // With a header, adapter position 3 reads cursor row 2; without one it reads row 3.
            mCursor.moveToPosition(cursorPosition);

            // The read flag is stored as text and parsed to an int; a value of 1 selects the read
            // colors here and again further down.
            int intRead = Integer.valueOf(mCursor.getString(mCursor.getColumnIndexOrThrow("hasBeenRead")));
            String strId = mCursor.getString(mCursor.getColumnIndexOrThrow("_id"));

            int titleColor;
            int subcategoryColor;
            // Read articles use the selected color for the title and a read-specific subcategory
            // color that is looked up on each bind rather than cached.
            if (intRead == USED_OR_READ) {
                titleColor = mSelectedTextColor;
                subcategoryColor = Utils.getColorForJournal(mContext, "SubcategoryTextRead_Color", R.color.SubcategoryTextRead_Color);
            } else {
                titleColor = mRowTextColor;
                subcategoryColor = mSubCategoryTextColor;
            }

            // Fills mIconsIndicators for the current cursor row; setArticleIcons below relies on
            // this having run first.
            IconsRecyclerAdapterHelper.getValidIconPositions(mContext, mCursor, mIconsIndicators);

            int bookmarked = Integer.valueOf(mCursor.getString(mCursor.getColumnIndexOrThrow("bookmarked")));
            mIsBookmarked = bookmarked == 1;

            SpannableStringBuilder title = new SpannableStringBuilder("");
            String subcategory = mCursor.getString(mCursor.getColumnIndexOrThrow("subcategory"));

            if (subcategory != null && subcategory.length() > 0) {
                title.append(subcategory).append(EMPTY_STRING);
                title.setSpan(new ForegroundColorSpan(subcategoryColor), 0, subcategory.length(), 0);
            }
            // The useAltTile resource flag swaps the title column for alternateTitle.
            if (mContext.getResources().getBoolean(R.bool.useAltTile)) {
                title.append(mCursor.getString(mCursor.getColumnIndexOrThrow("alternateTitle")));
            } else {
                title.append(mCursor.getString(mCursor.getColumnIndexOrThrow("title")));
            }

            // The title span starts right after the subcategory, so it also covers the separating
            // space. With subcategory "Review" and title "Heart" the text is "Review Heart":
            // characters 0 to 6 get the subcategory color and 6 to 12 the title color. A null
            // subcategory starts the span at 0.
            title.setSpan(new ForegroundColorSpan(titleColor), subcategory != null ? subcategory.length() : 0, title.length(), 0);

            viewHolder.twTitle.setText(title, TextView.BufferType.SPANNABLE);
            viewHolder.twTitle.setEllipsize(TextUtils.TruncateAt.END);

            // Icons read mIconsIndicators; the menu buttons get listeners bound to this article's
            // id and bookmark state.
            setArticleIcons(viewHolder);
            setArticleMenuButtons(viewHolder, strId, mIsBookmarked);

            // The literal "No Author" hides the authors line. Both branches set visibility, so a
            // recycled holder does not keep the previous row's state.
            sAuthors = mCursor.getString(mCursor.getColumnIndexOrThrow("authors"));
            if (sAuthors.equals("No Author")) {
                viewHolder.twAuthors.setVisibility(View.GONE);
            } else {
                viewHolder.twAuthors.setVisibility(View.VISIBLE);
                viewHolder.twAuthors.setText(sAuthors);
            }

            // The visual abstract shows only when the row enables it and its URL is non-empty;
            // otherwise the image view is hidden.
            if (mCursor.getInt(mCursor.getColumnIndexOrThrow("isVisualAbstractEnabled")) == 1
                && mCursor.getString(mCursor.getColumnIndexOrThrow("visualAbstractImageURL")) != null
                && !mCursor.getString(mCursor.getColumnIndexOrThrow("visualAbstractImageURL")).isEmpty()) {
                ArticleImageController imageController = new ArticleImageController(mContext);
                String localPath =
                    imageController.getVisualAbstractLocalPath(mCursor.getString(mCursor.getColumnIndexOrThrow("visualAbstractImageURL")));
                // A null or empty local path loads the remote URL, with a half-size thumbnail
                // shown first. A local path is loaded only if the file exists on disk. Both loads
                // let Glide cache source and transformed images on disk.
                if (localPath == null || localPath.isEmpty()) {
                    viewHolder.visualAbstractImageview.setVisibility(View.VISIBLE);
                    Glide.with(mContext)
                        .load(mCursor.getString(mCursor.getColumnIndexOrThrow("visualAbstractImageURL")))
                        .thumbnail(0.5f)
                        .crossFade()
                        .placeholder(R.drawable.cover_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.visualAbstractImageview);
                    viewHolder.visualAbstractImageview.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.visualAbstractImageview.setVisibility(View.VISIBLE);
                    if (new File(localPath).exists()) {
                        Glide.with(mContext)
                            .load(localPath)
                            .crossFade()
                            .placeholder(R.drawable.cover_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(viewHolder.visualAbstractImageview);
                    }
                }
            } else {
                viewHolder.visualAbstractImageview.setVisibility(View.GONE);
            }

            // The journal label is hidden when it is off, so recycled holders don't keep it.
            if (JournalController.shouldShowJournalLabel(mContext)) {
                String journal = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
                viewHolder.twJournal.setText(journal);
                viewHolder.twJournal.setVisibility(View.VISIBLE);
            } else {
                viewHolder.twJournal.setVisibility(View.GONE);
            }
            viewHolder.twId.setText(strId);

            // With the TOC flag on, the text is either the fixed pages flag or the row's
            // categories column, rendered as HTML. With it off, the TOC line is hidden and the
            // card content's top padding is set to margin_tiny.
            if (mResources.getBoolean(R.bool.enableArticleTOCFlag)) {
                String string;
                if (mResources.getBoolean(R.bool.pageTOC)) {
                    string = mResources.getString(R.string.article_card_pages_flag);
                } else {
                    string = mCursor.getString(mCursor.getColumnIndexOrThrow("categories"));
                }
                if (string != null && string.length() > 0) {
                    viewHolder.twToc.setText(Utils.fromHtml(string));
                    viewHolder.twToc.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.twToc.setVisibility(View.GONE);
                viewHolder.relativeLayoutCardContent
                    .setPadding(viewHolder.relativeLayoutCardContent.getPaddingLeft(),
                        (int) mResources.getDimension(R.dimen.margin_tiny),
                        viewHolder.relativeLayoutCardContent.getPaddingRight(),
                        viewHolder.relativeLayoutCardContent.getPaddingBottom());
            }

            // pubDate is converted from yyyy-MM-dd into the articles_date_format pattern for
            // display; the raw value is kept for the entity and the article intent.
            String date = mCursor.getString(mCursor.getColumnIndexOrThrow("pubDate"));
            if (date != null && date.length() > 0) {
                String styledDate = UIUtils.changeFormatDate(date, "yyyy-MM-dd",
                    mResources.getString(R.string.articles_date_format));

                if (styledDate != null) {
                    viewHolder.twDate.setText(styledDate);
                }
                viewHolder.twDate.setVisibility(View.VISIBLE);
            }

            // Row colors are applied after the text is set. Unread journal names use their own
            // color resource, and the TOC keeps the category color whether or not the article was
            // read.
            if (intRead == USED_OR_READ) {
                viewHolder.twTitle.setTextColor(mSelectedTextColor);
                viewHolder.twAuthors.setTextColor(mSelectedTextColor);
                viewHolder.twJournal.setTextColor(mSelectedTextColor);
                viewHolder.twDate.setTextColor(mSelectedTextColor);
            } else {
                viewHolder.twTitle.setTextColor(mRowTextColor);
                viewHolder.twAuthors.setTextColor(mRowTextColor);
                viewHolder.twJournal.setTextColor(ContextCompat.getColor(mContext, R.color.article_card_journal_text_color));
                viewHolder.twDate.setTextColor(mRowTextColor);
            }
            viewHolder.twToc.setTextColor(mCategoryTextColor);

            setTextViewFont(viewHolder);

            // The entity carries what the holder's click listener sends to the article screen. Its
            // title is the spanned text flattened, so it includes any subcategory prefix, e.g.
            // "Review Heart".
            viewHolder.articleEntity.setId(Integer.parseInt(strId));
            viewHolder.articleEntity.setTitle(title.toString());
            viewHolder.articleEntity.setDcIdentifier(mCursor.getString(mCursor.getColumnIndexOrThrow("dcIdentifier")));
            viewHolder.articleEntity.setBookmarked(mIsBookmarked);
            viewHolder.articleEntity.setHasBeenRead(intRead == USED_OR_READ);
            viewHolder.articleEntity.setPubDate(date);
        }
        // Runs on every bind, for header and get-more rows as well as articles.
        JournalController journalController = new JournalController(mContext);
        journalController.downloadIssuesCoverImage();
    }

    /**
     * Checks the view type and the configuration only; the cursor checks already happened in
     * getItemViewType through hasCurrentIssueHeader.
     */
    private boolean isCurrentIssueHeaderNeeded(int viewType) {
        return viewType == HEADER && Utils.isCurrentIssueTabEnabled(mContext) && mArticlesType.equals("All Articles");
    }

    /**
     * True only when the current-issue tab is enabled, the list is "All Articles", and both issue
     * cursors are open and non-empty. getCount, getItemViewType and onBindViewHolder each call it,
     * and they agree on row positions only while its answer stays the same between those calls.
     */
    private boolean hasCurrentIssueHeader() {
        return Utils.isCurrentIssueTabEnabled(mContext) && mArticlesType.equals("All Articles")
            && mCurrentIssueCursor != null && !mCurrentIssueCursor.isClosed() && mCurrentIssueCursor.getCount() > 0
            && mCurrentIssueCategoriesCursor != null && !mCurrentIssueCategoriesCursor.isClosed()
            && mCurrentIssueCategoriesCursor.getCount() > 0;
    }

    private boolean isGetMoreButtonType(int viewType) {
        return viewType == GET_MORE_VIEW_TYPE;
    }

    private void setUpHeader(ArticleRecyclerViewHolder viewHolder) {
        // Reads the issue cursor's current row without moving it, so the cursor must already sit
        // on the issue row when it is handed in. Nothing happens if the cursor is null, closed or
        // empty.
        if (mCurrentIssueCursor != null && !mCurrentIssueCursor.isClosed() && mCurrentIssueCursor.getCount() > 0) {
            int issueId = mCurrentIssueCursor.getInt(mCurrentIssueCursor.getColumnIndexOrThrow("_id"));
            String strPath = mCurrentIssueCursor.getString(mCurrentIssueCursor.getColumnIndexOrThrow("pathImg"));
            String strVolume = mCurrentIssueCursor.getString(mCurrentIssueCursor.getColumnIndexOrThrow("volume"));
            String strNumber = mCurrentIssueCursor.getString(mCurrentIssueCursor.getColumnIndexOrThrow("issueNumber"));
            String strDisplayName = mCurrentIssueCursor.getString(mCurrentIssueCursor.getColumnIndexOrThrow("displayName"));
            boolean isSupplemental;
            isSupplemental = mCurrentIssueCursor.getInt(mCurrentIssueCursor.getColumnIndexOrThrow("supplement")) == 1 ? true : false;
            String strPubDate = mCurrentIssueCursor.getString(mCurrentIssueCursor.getColumnIndexOrThrow("releasedOn"));
            // releasedOn becomes issueDate, which the header click needs; a null date leaves it
            // empty, and that click then does nothing.
            if (strPubDate != null) {
                viewHolder.issueDate = formatDate(strPubDate);
            } else {
                viewHolder.issueDate = "";
            }
            String previousDate
                = mCurrentIssueCursor.getString(mCurrentIssueCursor.getColumnIndexOrThrow("coverImgCurrentTimeStamp"));
            String currentDate
                = mCurrentIssueCursor.getString(mCurrentIssueCursor.getColumnIndexOrThrow("coverImgTimeStampFromFeed"));

            // The cover needs refreshing unless the stored timestamp is non-empty and equal to the
            // feed's timestamp; a null or empty stored value always counts as changed.
            boolean needsToUpdateImage;
            if (previousDate != null && !previousDate.isEmpty() && previousDate.equals(currentDate)) {
                needsToUpdateImage = false;
            } else {
                needsToUpdateImage = true;
            }

            boolean isCoverImageNoAvailable;
            // The flag is set only when the stored timestamp equals this fixed constant;
            // setCoverImage then skips the placeholder and tries the memory cache.
            isCoverImageNoAvailable = previousDate != null && !previousDate.isEmpty() && previousDate.equals("1960-01-01-T01:00:00Z") ? true : false;
            viewHolder.issueId = issueId;
            setCoverImage(viewHolder, strPath, needsToUpdateImage, isCoverImageNoAvailable);
            // The click listener later reads this header text back as the volume text it passes to
            // buildIssueTitle and the issue DTO.
            viewHolder.currentIssueHeaderTextView.setText(getIssueDisplayText(strDisplayName, isSupplemental, strVolume, strNumber));
            viewHolder.currentIssueHeaderTextView.setVisibility(View.VISIBLE);
            setUpCurrentIssueCategories(viewHolder);
            setHeaderFont(viewHolder);
            viewHolder.cardViewHeader.setClickable(true);
        }
    }

    private void setUpCurrentIssueCategories(ArticleRecyclerViewHolder viewHolder) {
        if (mCurrentIssueCategoriesCursor != null && !mCurrentIssueCategoriesCursor.isClosed()) {
            // Rewinds to the first row so every header bind walks all categories from the start;
            // counter numbers them 1, 2, 3 and so on to choose the slot.
            mCurrentIssueCategoriesCursor.moveToFirst();

            int counter = 1;
            // An empty cursor skips the loop; moveToNext returning false ends it after the last
            // row.
            boolean isCursorEmpty = mCurrentIssueCategoriesCursor.getCount() <= 0;
            while (!isCursorEmpty) {
                String categoryName =
                    mCurrentIssueCategoriesCursor.getString(mCurrentIssueCategoriesCursor.getColumnIndexOrThrow("name"));
                int articleCount
                    = mCurrentIssueCategoriesCursor.getInt(mCurrentIssueCategoriesCursor.getColumnIndexOrThrow("articleCount"));

                // Tablets and phones fill the ten slots with different visibility rules.
                if (Utils.isTablet(mContext)) {
                    setTabletCategoryTextView(viewHolder, counter, categoryName, articleCount);
                } else {
                    setPhoneCategoryTextView(viewHolder, counter, categoryName, articleCount);
                }

                isCursorEmpty = !mCurrentIssueCategoriesCursor.moveToNext();
                counter++;
            }
        }
    }

    private void setPhoneCategoryTextView(ArticleRecyclerViewHolder viewHolder, int counter, String categoryName, int articleCount) {
        // Only counters 1 to 10 fill slots; later categories are ignored. A portrait phone shows
        // categories in slots 1 to 4, an ellipsis in slot 5, and hides 6 to 10. A landscape phone
        // shows categories in slots 1 to 9 and the ellipsis in slot 10. Each slot reads as name
        // plus count, e.g. "Reviews (4)".
        if (counter < TOP_CATEGORIES) {
            switch (counter) {
                case FIRST_CATEGORY:
                    viewHolder.category1TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    break;
                case SECOND_CATEGORY:
                    viewHolder.category2TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    break;
                case THIRD_CATEGORY:
                    viewHolder.category3TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    break;
                case FOURTH_CATEGORY:
                    viewHolder.category4TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    break;
                case FIFTH_CATEGORY:
                    if (Utils.isPortrait(mContext)) {
                        viewHolder.category5TextView.setText(ELLIPSIS_POINTS);
                    } else {
                        viewHolder.category5TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    }
                    break;
                case SIXTH_CATEGORY:
                    if (!Utils.isPortrait(mContext)) {
                        viewHolder.category6TextView.setVisibility(View.VISIBLE);
                        viewHolder.category6TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    } else {
                        viewHolder.category6TextView.setVisibility(View.GONE);
                    }
                    break;
                case SEVENTH_CATEGORY:
                    if (!Utils.isPortrait(mContext)) {
                        viewHolder.category7TextView.setVisibility(View.VISIBLE);
                        viewHolder.category7TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    } else {
                        viewHolder.category7TextView.setVisibility(View.GONE);
                    }
                    break;
                case EIGHTH_CATEGORY:
                    if (!Utils.isPortrait(mContext)) {
                        viewHolder.category8TextView.setVisibility(View.VISIBLE);
                        viewHolder.category8TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    } else {
                        viewHolder.category8TextView.setVisibility(View.GONE);
                    }
                    break;
                case NINTH_CATEGORY:
                    if (!Utils.isPortrait(mContext)) {
                        viewHolder.category9TextView.setVisibility(View.VISIBLE);
                        viewHolder.category9TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    } else {
                        viewHolder.category9TextView.setVisibility(View.GONE);
                    }
                    break;
                case TENTH_CATEGORY:
                    if (!Utils.isPortrait(mContext)) {
                        viewHolder.category10TextView.setVisibility(View.VISIBLE);
                        viewHolder.category10TextView.setText(ELLIPSIS_POINTS);
                    } else {
                        viewHolder.category10TextView.setVisibility(View.GONE);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    private void setTabletCategoryTextView(ArticleRecyclerViewHolder viewHolder, int counter, String categoryName, int articleCount) {
        // On a seven-inch tablet in portrait, slots 1 to 4 and 6 to 8 show categories, slot 9
        // shows the ellipsis, and slots 5 and 10 are hidden. Any other tablet shows categories in
        // slots 1 to 9 and the ellipsis in slot 10.
        if (counter < TOP_CATEGORIES) {
            switch (counter) {
                case FIRST_CATEGORY:
                    viewHolder.category1TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    break;
                case SECOND_CATEGORY:
                    viewHolder.category2TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    break;
                case THIRD_CATEGORY:
                    viewHolder.category3TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    break;
                case FOURTH_CATEGORY:
                    viewHolder.category4TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    break;
                case FIFTH_CATEGORY:
                    if (Utils.isSevenInchTablet(mContext) && Utils.isPortrait(mContext)) {
                        viewHolder.category5TextView.setVisibility(View.GONE);
                    } else {
                        viewHolder.category5TextView.setVisibility(View.VISIBLE);
                        viewHolder.category5TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    }
                    break;
                case SIXTH_CATEGORY:
                    viewHolder.category6TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    break;
                case SEVENTH_CATEGORY:
                    viewHolder.category7TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    break;
                case EIGHTH_CATEGORY:
                    viewHolder.category8TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    break;
                case NINTH_CATEGORY:
                    if (Utils.isSevenInchTablet(mContext) && Utils.isPortrait(mContext)) {
                        viewHolder.category9TextView.setText(ELLIPSIS_POINTS);
                    } else {
                        viewHolder.category9TextView.setText(categoryName + LEFT_BRACKET + articleCount + RIGHT_BRACKET);
                    }
                    break;
                case TENTH_CATEGORY:
                    if (Utils.isSevenInchTablet(mContext) && Utils.isPortrait(mContext)) {
                        viewHolder.category10TextView.setVisibility(View.GONE);
                    } else {
                        viewHolder.category10TextView.setVisibility(View.VISIBLE);
                        viewHolder.category10TextView.setText(ELLIPSIS_POINTS);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private String formatDate(String date) {
        String newDate = "";
        // Matches a leading yyyy-MM-dd, with month 01 to 12 and day 1 to 31; the ^ anchor allows
        // only a match at the very start.
        String regex = "^[0-9]{4}-((0[1-9])|(1[0-2]))-([1-2][0-9]|3[0-1]|0*[1-9])";
        // Splitting on a match at the start yields an empty first element plus whatever follows
        // the date. A value with nothing after the date yields no second element, so the method
        // returns an empty string.
        String[] arrayDate = date.split(regex);
        if (arrayDate.length > 1) {
            // The suffix is cut off and the date split on dashes. For month 03, day 07 and a time
            // suffix, the parts become year, 03 and 07; month index 2 picks March, so the result
            // is "March 7, " followed by the year.
            arrayDate = date.substring(0, date.length() - arrayDate[1].length()).split("-");
            Calendar gc = new GregorianCalendar(Integer.parseInt(arrayDate[0]), Integer.parseInt(arrayDate[1]) - 1,
                Integer.parseInt(arrayDate[2]));
            String month = mMonthNames[gc.get(Calendar.MONTH)];
            newDate = month + " " + gc.get(Calendar.DAY_OF_MONTH) + ", " + gc.get(Calendar.YEAR);
        }
        return newDate;
    }

    /**
     * Regular typeface for the current-issue flag, medium for the header text and all ten category
     * slots.
     */
    private void setHeaderFont(ArticleRecyclerViewHolder viewHolder) {
        viewHolder.currentIssueFlagTextView.setTypeface(Utils.getFontRobotoRegular(mContext));
        viewHolder.currentIssueHeaderTextView.setTypeface(Utils.getFontRobotoMedium(mContext));
        viewHolder.category1TextView.setTypeface(Utils.getFontRobotoMedium(mContext));
        viewHolder.category2TextView.setTypeface(Utils.getFontRobotoMedium(mContext));
        viewHolder.category3TextView.setTypeface(Utils.getFontRobotoMedium(mContext));
        viewHolder.category4TextView.setTypeface(Utils.getFontRobotoMedium(mContext));
        viewHolder.category5TextView.setTypeface(Utils.getFontRobotoMedium(mContext));
        viewHolder.category6TextView.setTypeface(Utils.getFontRobotoMedium(mContext));
        viewHolder.category7TextView.setTypeface(Utils.getFontRobotoMedium(mContext));
        viewHolder.category8TextView.setTypeface(Utils.getFontRobotoMedium(mContext));
        viewHolder.category9TextView.setTypeface(Utils.getFontRobotoMedium(mContext));
        viewHolder.category10TextView.setTypeface(Utils.getFontRobotoMedium(mContext));
    }

    private void setTextViewFont(ArticleRecyclerViewHolder viewHolder) {
        viewHolder.twTitle.setTypeface(Utils.getFontRobotoMedium(mContext));
        viewHolder.twDate.setTypeface(Utils.getFontRobotoRegular(mContext));
        viewHolder.twAuthors.setTypeface(Utils.getFontRobotoRegular(mContext));
        viewHolder.twToc.setTypeface(Utils.getFontRobotoRegular(mContext));
        viewHolder.twJournal.setTypeface(Utils.getFontRobotoMedium(mContext));
    }

    /**
     * Set all icon options indicators visibility depending on mIconsIndicators array layout
     *
     * @param holder ViewHolder object to set all menu options indicator icons
     */
    public void setArticleIcons(ArticleRecyclerViewHolder holder) {
        // Enabled indicators are packed into the leading icon slots in order, and every remaining
        // slot is hidden. With a maximum of 4 and indicators [0, 1, 0, 1], option 1 goes to slot 0
        // and option 3 to slot 1, while slots 2 and 3 are hidden. mIconsIndicators must already be
        // filled for this row.
        final int maxIndicatorIconsCount = IconsRecyclerAdapterHelper.getMaxIndicatorsCount(mContext);
        int position = 0;
        for (int indexArray = 0; indexArray < maxIndicatorIconsCount; indexArray++) {
            if (mIconsIndicators[indexArray] == 1) {
                IconsRecyclerAdapterHelper.setImage(mContext, mIconsOptions, indexArray, position, holder);
                position += 1;
            }
        }
        while (position < maxIndicatorIconsCount) {
            holder.icon[position].setVisibility(View.GONE);
            position += 1;
        }
    }

    /***
     * Set all menu buttons images depending on bookmarked flag
     *
     * @param holder ViewHolder object to set all menu options buttons
     * @param articleID ArticleId to process bookmarking and sharing actions
     * @param bookmarked  Article is bookmarked flag
     */
    public void setArticleMenuButtons(ArticleRecyclerViewHolder holder, final String articleID, final boolean bookmarked) {
        // Only the two buttons in menuBtns are visited, and each is identified by its view id. The
        // bookmark button shows the filled icon when the article is bookmarked, and the share
        // button opens the fragment's share dialog for this article id.
        int id = 0;
        boolean bookmarkValue;
        for (int indexArray = 0; indexArray < 2; indexArray++) {
            final ImageButton btn = holder.menuBtns[indexArray];
            bookmarkValue
                = (btn.getId() == R.id.menu_bookmark);
            if (bookmarkValue) {
                if (bookmarked) {
                    id = R.drawable.ic_bookmark_black_24dp;
                } else {
                    id = R.drawable.ic_bookmark_outline_black_24dp;
                }
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks the fragment for the opposite of the bind-time state;
                        // markAsBookmarked returns whether the state changed, and the icon is
                        // swapped only when it did.
                        boolean changed = mFragment.markAsBookmarked(
                            !bookmarked, Integer.valueOf(articleID));
                        if (bookmarked != true && changed) {
                            ((ImageButton) v.findViewById(R.id.menu_bookmark)).setImageResource(R.drawable.ic_bookmark_black_24dp);
                        } else if (changed) {
                            ((ImageButton) v.findViewById(R.id.menu_bookmark)).setImageResource(R.drawable.ic_bookmark_outline_black_24dp);
                        }
                    }
                });
            } else if (btn.getId() == R.id.menu_share) {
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

    @Override
    public int getCount() {
        // One row is always added for get-more, and one more when the header is shown: with 5
        // articles the total is 7 with a header and 6 without. The value is stored for
        // getItemViewType and onBindViewHolder.
        if (hasCurrentIssueHeader()) {
            mTotalNumberOfElements = super.getCount() + 2;
        } else {
            mTotalNumberOfElements = super.getCount() + 1;
        }
        return mTotalNumberOfElements;
    }

    /**
     * Assign values to Current Issue Cursor Object
     */
    public void setmCurrentIssueCursor(Cursor mCurrentIssueCursor) {
        // The replaced cursor is not closed here, so its lifetime stays with the caller.
        // notifyDataSetChanged is needed because both the header and the row count depend on this
        // cursor.
        this.mCurrentIssueCursor = mCurrentIssueCursor;
        notifyDataSetChanged();
    }

    /**
     * Assign values to Current Issue Categories Cursor Object
     */
    public void setmCurrentIssueCategoriesCursor(Cursor mCurrentIssueCategoriesCursor) {
        // Same rules as the issue cursor: the caller owns the old cursor, and the refresh recounts
        // rows because an empty categories cursor removes the header.
        this.mCurrentIssueCategoriesCursor = mCurrentIssueCategoriesCursor;
        notifyDataSetChanged();
    }

    /**
     * Set the current issue text based on the journal issue config
     *
     * @return String
     */
    private String getIssueDisplayText(String displayName, boolean isSupplemental, String volumeNumber, String issueNumber) {
        // With display name "Spring", volume 12 and issue 3, a regular issue gives "Spring", a
        // line break, then the volume label, " 12, ", the issue label and " 3". A supplement gives
        // the volume label, " 12, Spring". Without a display name both numbers are needed;
        // otherwise the result is empty and the header click does nothing. Every non-empty result
        // contains a comma.
        StringBuilder issueDisplayText = new StringBuilder();

        if (displayName != null && !displayName.isEmpty()) {
            if (isSupplemental) {
                issueDisplayText.append(mLabel_volume).append(" ")
                    .append(volumeNumber).append(COMMA).append(" ").append(displayName);
            } else {
                issueDisplayText.append(displayName).append("\n").append(mLabel_volume)
                    .append(" ").append(volumeNumber).append(COMMA).append(" ")
                    .append(mLabel_issue).append(" ").append(issueNumber);
            }
        } else if (volumeNumber != null && !volumeNumber.isEmpty() && issueNumber != null && !issueNumber.isEmpty()) {
            issueDisplayText.append(mLabel_volume).append(" ").append(volumeNumber)
                .append(COMMA).append(" ").append(mLabel_issue).append(" ").append(issueNumber);
        }

        return issueDisplayText.toString();
    }

    /**
     * Sets the issue cover image
     */
    private void setCoverImage(ArticleRecyclerViewHolder viewHolder, String strPath, boolean needsCoverUpdate,
                               boolean isCoverImageNoAvailable) {
        // A refresh or a missing path normally shows the bundled placeholder, after evicting any
        // cached bitmap for the path when a refresh is due. When the no-image flag is set, or when
        // the cover is current and a path exists, ImgCoverPath is recorded and the bitmap comes
        // from the memory cache. On a cache miss the view keeps whatever image it had.
        if (needsCoverUpdate || strPath == null || strPath.length() <= 0) {
            if (!isCoverImageNoAvailable) {
                if (needsCoverUpdate) {
                    UIUtils.removeBitmapFromMemCache(strPath);
                }
                final Bitmap imageBitmap = BitmapFactory.decodeResource(mResources, R.drawable.cover_placeholder);
                viewHolder.currentIssueImageView.setImageBitmap(imageBitmap);
                viewHolder.currentIssueImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ImgCoverPath = strPath;
                Bitmap bitmapAdd;
                bitmapAdd = mUtils.getBitmapFromMemory(strPath);
                if (bitmapAdd != null) {
                    viewHolder.currentIssueImageView.setImageBitmap(bitmapAdd);
                    viewHolder.currentIssueImageView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            viewHolder.ImgCoverPath = strPath;
            Bitmap bitmapAdd;
            bitmapAdd = mUtils.getBitmapFromMemory(strPath);
            if (bitmapAdd != null) {
                viewHolder.currentIssueImageView.setImageBitmap(bitmapAdd);
                viewHolder.currentIssueImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One holder type serves the article, header and get-more layouts, and ids missing from the
     * inflated layout leave their fields null. issueId, issueDate and ImgCoverPath are filled by
     * setUpHeader and read by the header click.
     */
    public class ArticleRecyclerViewHolder extends RecyclerView.ViewHolder {

        //Holds article's menu options indicators
        ImageView[] icon = new ImageView[7];
        //Holds article's menu options
        ImageButton[] menuBtns = new ImageButton[2];
        //Title of the article
        TextView twTitle;
        //Authors of the article
        TextView twAuthors;
        //Holds the TOC of the article
        TextView twToc;
        //Holds header's category 1TextView
        TextView category1TextView;
        //Holds header's category 2 TextView
        TextView category2TextView;
        //Holds header's category 3 TextView
        TextView category3TextView;
        //Holds header's category 4 TextView
        TextView category4TextView;
        //Holds header's category 5 TextView
        TextView category5TextView;
        //Holds header's category 6 TextView
        TextView category6TextView;
        //Holds header's category 7 TextView
        TextView category7TextView;
        //Holds header's category 8 TextView
        TextView category8TextView;
        //Holds header's category 9 TextView
        TextView category9TextView;
        //Holds header's category 10 TextView
        TextView category10TextView;
        //Layout which holds the content and header of the article
        RelativeLayout cardViewHeader;
        //Holds header's image
        ImageView currentIssueImageView;
        //Holds header's text view
        TextView currentIssueHeaderTextView;
        //TextView to display the text "current issue"
        TextView currentIssueFlagTextView;
        //Path of the issue cover image
        String ImgCoverPath;
        //Issue date
        String issueDate;
        //Id of the article
        TextView twId;
        //Visual abstract image
        ImageView visualAbstractImageview;
        // Journal title
        TextView twJournal;
        //Date of the article
        TextView twDate;
        //Issue id
        int issueId;
        //Relative layout
        RelativeLayout relativeLayoutCardContent;
        //Linear layout
        LinearLayout liCategoryLayout;
        // Get more layout
        CardView cardViewGetMore;
        /**
         * Filled on every article bind and read by the article click to build the intent extras.
         */
        ArticleEntity articleEntity;

        public ArticleRecyclerViewHolder(View v) {
            super(v);
            // The tap target is found by searching the row's own view tree: first the get-more
            // card id, then the header id, and anything else is treated as an article row.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.findViewById(R.id.layout_get_more_card) != null) {
                        ((HomeActivity) mContext).onGetMoreContentTapped();
                    } else if (view.findViewById(R.id.card_view_header) != null) {
                        // The header text is reused as the volume; because every non-empty text
                        // from getIssueDisplayText contains a comma, buildIssueTitle can split it.
                        String volume = currentIssueHeaderTextView.getText().toString();
                        if (issueDate != null && issueDate.length() > 0 && volume.length() > 0) {
                            String issueTitle = buildIssueTitle(issueDate, volume);
                            IssueDTO issueDTO = new IssueDTO();
                            issueDTO.setTabsType(1);
                            issueDTO.setIssueDate(issueDate);
                            issueDTO.setIssueId(issueId);
                            issueDTO.setIssueVolume(volume);
                            issueDTO.setIssueTitle(issueTitle);
                            issueDTO.setJournalIdCurrent(mJournalId);
                            issueDTO.setActivityMode(0);
                            issueDTO.setParam(mJournalId);
                            issueDTO.setIssueCoverImgPath(ImgCoverPath);
                            // The issue fragment replaces the container and is added to the back
                            // stack, so Back returns to this list.
                            SlidingTabsArticlesFragment fragment = SlidingTabsArticlesFragment.newInstance(issueDTO);
                            ((HomeActivity) mContext).setCurrentFragment(fragment);
                            ((FragmentActivity) mContext).getSupportFragmentManager()
                                .beginTransaction().replace(R.id.container, fragment).addToBackStack("Issues list").commit();
                        }
                    } else {
                        // sortType is fixed at 1, and request code 9900 lets the calling activity
                        // match the result when the article screen closes.
                        Intent intent = new Intent(mContext, ArticleViewActivity.class);
                        intent.putExtra("_id", String.valueOf(articleEntity.getId()));
                        intent.putExtra("bookmarked", articleEntity.isBookmarked());
                        intent.putExtra("hasBeenRead", articleEntity.isHasBeenRead());
                        intent.putExtra("pubDate", articleEntity.getPubDate());
                        intent.putExtra("sortType", 1);
                        intent.putExtra("journalId", mJournalId);
                        intent.putExtra("openIssue", mIsOpenIssue);
                        intent.putExtra("rIssue", mArticlesType.equals("All Articles") ? ISSUE_VALUE : 0);
                        intent.putExtra("tocId", articleEntity.getCategoryId());
                        intent.putExtra("extraInformation", Integer.valueOf(mParam));
                        intent.putExtra("title", articleEntity.getTitle());
                        intent.putExtra(SEARCH_PARAMS, mSearchParams);
                        ((Activity) mContext).startActivityForResult(intent, 9900);
                    }
                }
            });

            // Created once per holder and overwritten field by field on each article bind.
            articleEntity = new ArticleEntity();

            //We collect data from layout card_view_header.xml
            cardViewHeader = (RelativeLayout) v.findViewById(R.id.layout_header_card);
            currentIssueImageView = (ImageView) v.findViewById(R.id.current_issue_cover_image);
            currentIssueHeaderTextView = (TextView) v.findViewById(R.id.current_issue_header_text_view);
            currentIssueFlagTextView = (TextView) v.findViewById(R.id.current_issue_flag_text_view);
            category1TextView = (TextView) v.findViewById(R.id.category1_text_view);
            category2TextView = (TextView) v.findViewById(R.id.category2_text_view);
            category3TextView = (TextView) v.findViewById(R.id.category3_text_view);
            category4TextView = (TextView) v.findViewById(R.id.category4_text_view);
            category5TextView = (TextView) v.findViewById(R.id.category5_text_view);
            category6TextView = (TextView) v.findViewById(R.id.category6_text_view);
            category7TextView = (TextView) v.findViewById(R.id.category7_text_view);
            category8TextView = (TextView) v.findViewById(R.id.category8_text_view);
            category9TextView = (TextView) v.findViewById(R.id.category9_text_view);
            category10TextView = (TextView) v.findViewById(R.id.category10_text_view);

            //We collect data from layout card_view_article.xml
            relativeLayoutCardContent = (RelativeLayout) v.findViewById(R.id.card_article_content_rel_layout);
            twTitle = (TextView) v.findViewById(R.id.art_item_title);
            twAuthors = (TextView) v.findViewById(R.id.art_item_authors);
            twJournal = (TextView) v.findViewById(R.id.art_item_journal);
            twId = (TextView) v.findViewById(R.id.art_item_id);
            twToc = (TextView) v.findViewById(R.id.art_item_toc);
            twDate = (TextView) v.findViewById(R.id.art_item_date);
            visualAbstractImageview = (ImageView) v.findViewById(R.id.visualAbstractImageview);
            liCategoryLayout = (LinearLayout) v.findViewById(R.id.card_article_toc_view);
            // Only article rows contain this layout; the style_by_theme flag chooses between the
            // journal accent color and the dedicated TOC background color.
            if (liCategoryLayout != null) {
                if (mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                    liCategoryLayout.setBackgroundColor(Utils.getColorForJournal(mContext, "accent_1", R.color.accent_1));
                } else {
                    liCategoryLayout.setBackgroundColor(Utils.getColorForJournal(mContext, "article_card_toc_background_color",
                        R.color.article_card_toc_background_color));
                }
            }

            //We collect data from layout card_view_get_more.xml
            cardViewGetMore = (CardView) v.findViewById(R.id.layout_get_more_card);

            //Iconos indicadores del tipo de articulo
            icon[0] = (ImageView) v.findViewById(R.id.icon_0);
            icon[1] = (ImageView) v.findViewById(R.id.icon_1);
            icon[2] = (ImageView) v.findViewById(R.id.icon_2);
            icon[3] = (ImageView) v.findViewById(R.id.icon_3);
            icon[4] = (ImageView) v.findViewById(R.id.icon_4);
            icon[5] = (ImageView) v.findViewById(R.id.icon_5);
            // setArticleMenuButtons walks exactly these two slots and tells them apart by view id.
            menuBtns[0] = (ImageButton) v.findViewById(R.id.menu_bookmark);
            menuBtns[1] = (ImageButton) v.findViewById(R.id.menu_share);

            // These are starting colors only: every article bind sets the title and TOC colors
            // again, by read state and from mCategoryTextColor.
            if (twToc != null) {
                if (mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                    twToc.setTextColor(Utils.getColorForJournal(mContext, "accent_2", R.color.accent_2));
                } else {
                    twToc.setTextColor(Utils.getColorForJournal(mContext, "article_card_toc_text_color", R.color.article_card_toc_text_color));
                }
            }
            // The flag's color is set only here; binds change its typeface but never its color.
            if (currentIssueFlagTextView != null) {
                currentIssueFlagTextView.setTextColor(Utils.getColorForJournal(mContext,
                    "article_card_toc_text_color", R.color.article_card_toc_text_color));
            }
            if (twTitle != null) {
                if (mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                    twTitle.setTextColor(Utils.getColorForJournal(mContext, "text", R.color.text));
                } else {
                    twTitle.setTextColor(Utils.getColorForJournal(mContext, "article_card_title_text_color",
                        R.color.article_card_title_text_color));
                }
            }
        }
    }


}
