/*
 * Binds a cursor of search-result articles to a staggered grid of cards, with one extra card at
 * the end that either loads more results or opens an external search. getCount reports the cursor
 * size plus one and caches it, and getItemViewType and onBindViewHolder use that cached total to
 * recognise the last position; every other position is bound from the cursor row with the same
 * index. Binding a row runs setCustomIcons before setCustomText, because the bookmark state and
 * the colored title are left in fields that later steps copy into the holder's ArticleEntity.
 * Title and author text is highlighted with the search terms held by the SearchResultFragment,
 * reformatted by processFullText and processAuthorTitleText the same way the external search
 * receives them. Clicking an article card opens the article view with that entity's data, and
 * clicking the last card hands control back to the fragment or starts the web search.
 */
package com.evrinia.adapters.recyclerAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrinia.R;
import com.evrinia.activities.ArticleViewActivity.ArticleViewActivity;
import com.evrinia.activities.ArticleViewActivity.SupplementalMaterialViewActivity;
import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.ArticleImageController;
import com.evrinia.entities.ArticleEntity;
import com.evrinia.fragments.SearchResultFragment;
import com.evrinia.fragments.WebViewFragment;
import com.evrinia.utils.UIUtils;
import com.evrinia.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class SearchRecyclerAdapter extends RecyclerViewCursorAdapter<SearchRecyclerAdapter.SearchRecyclerViewHolder> {
    private static final String DRAWABLE = "drawable";
    private static final String EMPTY_STRING = "";
    private static final String BLANK_STRING = " ";
    private static final String SEARCH_PARAMS = "search_params";
    /**
     * Sent as the rIssue extra when an article is opened from search results.
     */
    private static final int ISSUE_VALUE = -1;
    private static final int HAS_BEEN_READ = 1;
    /**
     * View type for the trailing card; getItemViewType returns it only for the last position, and
     * onCreateViewHolder inflates the get-more layout only for it.
     */
    private static final int GET_MORE_VIEW_TYPE = 2;
    private static final int USED_OR_READ = 1;
    /**
     * Used both as the fallback span start when there is no subcategory and as the span flags
     * value in setArticleTitleAndSubCategory.
     */
    private static final int SPAN_PARAMETERS = 0;
    /**
     * Holds the same value as HAS_BEEN_READ; a hasBeenRead column value equal to it marks the card
     * as read.
     */
    private final transient int KEY_VAL_READ = HAS_BEEN_READ;
    private static final String EXTERNAL_SEARCH = "EXTERNAL";
    private static final String WEB_VIEW_TYPE = "webViewType";
    private static final String WEB_TYPE = "search web view";

    /**
     * Article ids forwarded as the extraInformation extra when a card is opened; set by the
     * constructor and replaced by setListOfArticleIds.
     */
    private String[] mParam;
    private String[] mIconsOptions;
    /**
     * One flag per indicator slot, rebuilt on every bind by setCustomIcons and read right after by
     * setArticleIcons.
     */
    private int[] mIconsIndicators;
    /**
     * Carries the drawable chosen for the current menu button from bookmarkManager or the share
     * branch to the setImageResource call in setArticleMenuButtons.
     */
    private int mBookMarkId = 0;
    private boolean mIsBookmark;
    /**
     * Stays 0 in this class and is sent as the journalId extra.
     */
    private int mJournalId = 0;
    /**
     * Cursor row count plus one, cached by getCount; the last index, total minus one, is the
     * get-more card.
     */
    private int mTotalNumberOfElements;

    private SearchResultFragment mFragment;

    private ArrayList<String> mSearchParams = new ArrayList<>();
    /**
     * False shows the get-more text and loads more results on click; true shows the external
     * search text and opens the web search.
     */
    private boolean mIsGetMoreOrExternalSearch = false;
    /**
     * Plain text of the last built title, including any subcategory prefix, handed from
     * setArticleTitleAndSubCategory to setCustomText.
     */
    private String mArticleTitle;
    private AppPreferences mAppPreferences;


    public SearchRecyclerAdapter(Context context, SearchResultFragment fragment,
                                 Cursor c, ArrayList<String> SearchParams, String[] params) {
        // Flags value 0 is passed on unchanged to the cursor adapter base class.
        super(context, c, 0);
        mResources = context.getResources();
        mContext = context;
        // Option labels handed to IconsRecyclerAdapterHelper.setImage together with each indicator
        // index.
        mIconsOptions = mResources.getStringArray(R.array.icons_settings_array);
        mFragment = fragment;
        mSearchParams = SearchParams;
        mAppPreferences = new AppPreferences(mContext);
        mParam = params;
    }

    @Override
    public SearchRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Only GET_MORE_VIEW_TYPE gets the button layout; types 0 and 1 both inflate the article
        // card.
        if (isGetMoreButtonType(viewType)) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_view_get_more_button, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_view_article, parent, false);
        }

        return new SearchRecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SearchRecyclerViewHolder holder, int position) {
        boolean isBookmarked = false;
        String strCategory = EMPTY_STRING;

        //load last card with get more button
        if ((position == ((mTotalNumberOfElements - 1)))) {
            // The cast holds because the adapter is laid out by a StaggeredGridLayoutManager,
            // whose item params are of this type.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            // Full span stretches the last card across every column of the grid, so it sits alone
            // under the results.
            layoutParams.setFullSpan(true);


            if (mIsGetMoreOrExternalSearch) {
                holder.getMoreArticleButton.setText(mContext.getResources().getString(R.string.external_search) + BLANK_STRING + mContext.getResources().getString(R.string.domainName));
            } else {
                holder.getMoreArticleButton.setText(mContext.getResources().getString(R.string.get_more_article_button_text));
            }

        } else {
            // The trailing card has no cursor row, so only positions below the cached total minus
            // one read the cursor; a null or closed cursor leaves the card unbound.
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.moveToPosition(position);

                String strId = mCursor.getString(mCursor.getColumnIndexOrThrow("_id"));
                // hasBeenRead is read as a string and parsed, so a row holding a non-numeric value
                // would throw here.
                int intRead = Integer.valueOf(mCursor.getString(mCursor.getColumnIndexOrThrow("hasBeenRead")));

                // When pageTOC is on, the category stays empty and the TOC line shows a fixed
                // pages label instead, see setOtherArticleInfo.
                if (!mResources.getBoolean(R.bool.pageTOC)) {
                    strCategory = mCursor.getString(mCursor.getColumnIndexOrThrow("tocId"));
                }

                // Must run before setCustomText, which copies mIsBookmark, set here, into the
                // holder's ArticleEntity.
                setCustomIcons(mCursor, holder, isBookmarked, strId);
                setCustomText(intRead, mCursor, strId, strCategory, EMPTY_STRING, holder);

            }
        }
    }

    @Override
    public int getCount() {
        // With a 10-row cursor this returns 11: positions 0 to 9 are articles and position 10 is
        // the get-more card.
        mTotalNumberOfElements = super.getCount() + 1;
        return mTotalNumberOfElements;
    }

    @Override
    public int getItemViewType(int position) {
        int pos;

        // Position 0 gets type 0 and the other article positions type 1, but onCreateViewHolder
        // inflates the same article layout for both.
        if (position == (mTotalNumberOfElements - 1)) {
            pos = GET_MORE_VIEW_TYPE;
        } else if (position == 0) {
            pos = 0;
        } else {
            pos = 1;
        }

        return pos;
    }

    public void setCustomIcons(Cursor cursor, SearchRecyclerViewHolder holder, boolean isBookmarked, String strId) {
        // Array length comes from the helper, so the array is sized fresh for each bound row
        // before the helper fills it with 1 for each icon that applies.
        mIconsIndicators = new int[IconsRecyclerAdapterHelper.getMaxIndicatorsCount(mContext)];
        IconsRecyclerAdapterHelper.getValidIconPositions(mContext, cursor, mIconsIndicators);
        // The bookmarked column equals 1 for a bookmarked article; the incoming isBookmarked
        // argument is always overwritten here.
        isBookmarked = Integer.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("bookmarked"))) == USED_OR_READ
                ? true : false;
        mIsBookmark = isBookmarked;

        setArticleIcons(holder);
        setArticleMenuButtons(holder, strId, isBookmarked);

    }

    public void setCustomText(int intRead, Cursor cursor, String strId, String strCategory, String strToc, SearchRecyclerViewHolder holder) {
        holder.twid.setText(strId);
        holder.twCategory.setText(strCategory);
        SpannableStringBuilder title = new SpannableStringBuilder(EMPTY_STRING);

        // Builds the colored title and stores its plain text in mArticleTitle, which the entity
        // title below depends on.
        setArticleTitleAndSubCategory(cursor, title, intRead, holder);
        setOtherArticleInfo(holder, cursor);

        // Journal names are shown only when the app holds more than one journal; otherwise the
        // journal view keeps its layout visibility.
        if (!mAppPreferences.isSingleJournal()) {
            String journal = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
            holder.twJournal.setText(journal);
            holder.twJournal.setVisibility(View.VISIBLE);
        }

        // The entity is filled at bind time so the card's click listener can put these values into
        // the article view intent.
        holder.articleEntity.setId(Integer.parseInt(strId));
        holder.articleEntity.setTitle(mArticleTitle);
        holder.articleEntity.setDcIdentifier(mCursor.getString(mCursor.getColumnIndexOrThrow("dcIdentifier")));
        holder.articleEntity.setBookmarked(mIsBookmark);
        holder.articleEntity.setHasBeenRead((intRead == KEY_VAL_READ));
        holder.articleEntity.setPubDate(mCursor.getString(mCursor.getColumnIndexOrThrow("pubDate")));

        setTextViewFont(holder);
    }

    public void setArticleTitleAndSubCategory(Cursor cursor, SpannableStringBuilder title, int intRead, SearchRecyclerViewHolder holder) {
        int subCategoryTextColor;
        int titleColor;

        // Read before branching because the TOC text color is set at the end whether or not a
        // subcategory exists.
        int categoryTextColor = Utils.getColorForJournal(mContext, "article_card_toc_text_color", R.color.article_card_toc_text_color);

        String subcategory = cursor.getString(cursor.getColumnIndexOrThrow("subcategory"));

        if (subcategory != null && subcategory.length() > 0) {
            // Read articles get a separate subcategory color from unread ones, matching the title
            // color chosen below.
            if (intRead == KEY_VAL_READ) {

                subCategoryTextColor = Utils.getColorForJournal(mContext, "SubcategoryTextRead_Color", R.color.SubcategoryTextRead_Color);

            } else {
                subCategoryTextColor = Utils.getColorForJournal(mContext, "SubcategoryText_Color", R.color.SubcategoryText_Color);
            }

            // The subcategory and a blank are placed before the title; only the subcategory
            // characters get its color span.
            title.append(subcategory).append(BLANK_STRING);

            title.setSpan(new ForegroundColorSpan(subCategoryTextColor), 0, subcategory.length(), 0); //colors the Subcategory
        }

        // The useAltTile resource flag picks the alternateTitle column instead of title.
        if (mResources.getBoolean(R.bool.useAltTile)) {
            title.append(cursor.getString(cursor.getColumnIndexOrThrow("alternateTitle")));
        } else {
            title.append(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        }

        //set title and category color
        if (intRead == KEY_VAL_READ) {
            titleColor = ContextCompat.getColor(mContext, R.color.MenuSelectedRowText_Color);
            holder.twJournal.setTextColor(titleColor);
        } else {
            titleColor = ContextCompat.getColor(mContext, R.color.MenuRowText_Color);
            holder.twJournal.setTextColor(ContextCompat.getColor(mContext, R.color.article_card_journal_text_color));
        }

        // The title span starts at the subcategory length, so the separating blank takes the title
        // color; e.g. subcategory Review plus title Heart gives Review Heart, with 0 to 6 in the
        // subcategory color and 6 to 12 in the title color.
        title.setSpan(new ForegroundColorSpan(titleColor), subcategory != null ? subcategory.length() : SPAN_PARAMETERS, title.length(), SPAN_PARAMETERS);
        holder.twTitle.setText(title, TextView.BufferType.SPANNABLE);

        // Keeps the combined plain text, so the ArticleEntity title includes the subcategory
        // prefix.
        mArticleTitle = title.toString();
        holder.twToc.setTextColor(categoryTextColor);
        // The view's default text color is also set, which covers characters outside the spans.
        holder.twTitle.setTextColor(titleColor);
        holder.twAuthors.setTextColor(titleColor);
        holder.twDate.setTextColor(titleColor);

        setTextViewFont(holder);

    }

    /**
     * To highlight the matching TEXT in the given TextView
     */
    private void highlightArticleCard(String highlightString, TextView highlightView) {

        Spannable spannable;

        // Matching is done on a lowercased copy of the text, so callers pass lowercased terms;
        // every occurrence gets a yellow background span and the view text is replaced after each
        // match.
        String lowerText = highlightView.getText().toString().toLowerCase();

        int matchIndex = lowerText.indexOf(highlightString, 0);

        // Built from the view's current text so spans set earlier, such as the title colors and
        // highlights from previous terms, are carried into the new one.
        spannable = new SpannableString(highlightView.getText());
        // The next search starts one character after the last match, so overlapping hits are all
        // found: term aa in text aaa matches at 0 and at 1.
        for (int i = 0; i < lowerText.length() && matchIndex != -1; i = matchIndex + 1) {
            matchIndex = lowerText.indexOf(highlightString, i);
            if (matchIndex == -1) {
                break;
            } else {
                spannable.setSpan(new BackgroundColorSpan(0xFFFFFF00), matchIndex, matchIndex + highlightString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                highlightView.setText(spannable, TextView.BufferType.SPANNABLE);
            }
        }
    }

    public void setOtherArticleInfo(SearchRecyclerViewHolder holder, Cursor cursor) {
        //TOC flag enabled
        if (mResources.getBoolean(R.bool.enableArticleTOCFlag)) {
            String tocInfo;

            // With pageTOC on, every card shows the same pages label; otherwise the row's
            // categories column is used.
            if (mResources.getBoolean(R.bool.pageTOC)) {
                tocInfo = mResources.getString(R.string.article_card_pages_flag);
            } else {
                tocInfo = mCursor.getString(mCursor.getColumnIndexOrThrow("categories"));
            }
            if (tocInfo != null && tocInfo.length() > 0) {
                // The TOC text is parsed as HTML, so markup in the column is rendered rather than
                // shown raw.
                holder.twToc.setText(Utils.fromHtml(tocInfo));
                holder.twToc.setVisibility(View.VISIBLE);

            }
        } else {
            holder.twToc.setVisibility(View.GONE);
            // Without the TOC line the content's top padding is cut to margin_tiny, keeping the
            // other paddings as they were.
            holder.relativeLayoutCardContent.setPadding(holder.relativeLayoutCardContent.getPaddingLeft(), (int) mResources.getDimension(R.dimen.margin_tiny), (holder.relativeLayoutCardContent.getPaddingRight()), (holder.relativeLayoutCardContent.getPaddingBottom()));
        }

        String date = mCursor.getString(mCursor.getColumnIndexOrThrow("pubDate"));

        if (date != null && date.length() > 0) {

            // Dates arrive as yyyy-MM-dd and are shown in the format from the articles_date_format
            // resource.
            String styledDate = UIUtils.changeFormatDate(date, "yyyy-MM-dd",
                    mResources.getString(R.string.articles_date_format));
            // If the conversion returns null the view keeps its previous text, yet is still made
            // visible below.
            if (styledDate != null) {
                holder.twDate.setText(styledDate);
            }
            holder.twDate.setVisibility(View.VISIBLE);
        }
        //article Authors
        String sAuthors = cursor.getString(cursor.getColumnIndexOrThrow("authors"));

        // The literal No Author marks rows without authors and hides the authors line.
        if (sAuthors.equals("No Author")) {
            holder.twAuthors.setVisibility(View.GONE);
        } else {
            holder.twAuthors.setVisibility(View.VISIBLE);
            holder.twAuthors.setText(sAuthors);
        }

        // Terms are rebuilt in the same form sent to the search, then lowercased so they match the
        // lowercased text in highlightArticleCard; with AND search, heart failure becomes heart
        // and failure.
        String mKeyword = processFullText(mFragment.mKeyWordsInput.trim()).toLowerCase();
        String mTitle = processAuthorTitleText(mFragment.mTitle.trim()).toLowerCase();
        String mAuthor = processAuthorTitleText(mFragment.mAuthor.trim()).toLowerCase();

        // 0 joins words with AND, 1 with OR, 2 treats the input as one quoted phrase, as
        // processFullText builds it.
        int mSearchType = mFragment.mSearchType;

        if (mKeyword != null && mKeyword.trim().length() > 0) {

            // Phrase search highlights the whole phrase once the quotes added by processFullText
            // are removed.
            if (mSearchType == 2) {

                //remove the quotation marks for highlighting
                mKeyword = mKeyword.replace("\"", "");

                //if the exact phrase is found in the title or the authors fields, highlight them

                highlightArticleCard(mKeyword, holder.twTitle);
                // Authors are searched for the same phrase as the title.
                highlightArticleCard(mKeyword, holder.twAuthors);

            } else {
                // Runs of spaces are collapsed before splitting, so no empty words reach the
                // highlighter.
                mKeyword = mKeyword.trim().replaceAll(" +", " ");

                String[] keywordList = mKeyword.split("\\s+"); //split words based on space
                for (int i = 0; i < keywordList.length; i++) {
                    //if a word is not "and" or "or" then highlight the text that matches
                    if (!keywordList[i].equalsIgnoreCase("and") && (!keywordList[i].equalsIgnoreCase("or"))) {
                        // The AND and OR joiners added by processFullText are skipped; since the
                        // text is lowercased, a user word and or or is skipped too.
                        highlightArticleCard(keywordList[i], holder.twTitle);
                        highlightArticleCard(keywordList[i], holder.twAuthors);
                    }
                }
            }
        }

        //split words based on space
        if (mTitle != null && (mTitle.trim().length() > 0)) {
            // Title terms were joined with OR by processAuthorTitleText, so each remaining word is
            // highlighted on its own.
            mTitle = mTitle.trim().replaceAll(" +", " ");
            String[] titleList = mTitle.split("\\s+");
            for (int i = 0; i < titleList.length; i++) {
                //if a title word is not "or", highlight
                if (!titleList[i].equalsIgnoreCase("or")) {
                    // Title terms are highlighted in both the title and the authors, not only in
                    // the title.
                    highlightArticleCard(titleList[i], holder.twTitle);
                    highlightArticleCard(titleList[i], holder.twAuthors);
                }
            }
        }

        //split words based on space
        if (mAuthor != null && (mAuthor.trim().length() > 0)) {
            // Author terms follow the same steps as title terms: collapse spaces, split, skip the
            // or joiners.
            mAuthor = mAuthor.trim().replaceAll(" +", " ");
            String[] authorList = mAuthor.split("\\s+");
            for (int i = 0; i < authorList.length; i++) {
                //if author title word is not "or", highlight
                if (!authorList[i].equalsIgnoreCase("or")) {
                    highlightArticleCard(authorList[i], holder.twTitle);
                    highlightArticleCard(authorList[i], holder.twAuthors);
                }
            }
        }

        // A thumbnail is shown only when the row has the visual abstract flag set to 1 and a
        // non-empty image URL.
        if ((mCursor.getInt(mCursor.getColumnIndexOrThrow("isVisualAbstractEnabled")) == 1 &&
                (mCursor.getString(mCursor.getColumnIndexOrThrow("visualAbstractImageURL")) !=
                        null && !mCursor.getString(mCursor.getColumnIndexOrThrow("visualAbstractImageURL")).isEmpty()))) {
            //visual abstract thumbnail loading:

            ArticleImageController imageController = new ArticleImageController(mContext);
            // A non-empty local path means the image has a stored copy, which is preferred over
            // the network URL.
            String localPath = imageController.getVisualAbstractLocalPath(mCursor.getString(mCursor.getColumnIndexOrThrow("visualAbstractImageURL")));

            if (localPath != null && !localPath.isEmpty()) {
                holder.visualAbstractImageview.setVisibility(View.VISIBLE);

                File imgFile = new File(localPath);

                // If the stored file is missing the view stays visible but nothing new is loaded
                // into it.
                if (imgFile.exists()) {
                    Glide.with(mContext)
                            .load(localPath)
                            .crossFade()
                            .placeholder(R.drawable.cover_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.visualAbstractImageview);
                }

            } else {
                holder.visualAbstractImageview.setVisibility(View.VISIBLE);
                // Without a local path the remote URL is loaded, with a half-size thumbnail shown
                // first and the result cached on disk.
                Glide.with(mContext)
                        .load(mCursor.getString(mCursor.getColumnIndexOrThrow("visualAbstractImageURL")))
                        .thumbnail(0.5f)
                        .crossFade()
                        .placeholder(R.drawable.cover_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.visualAbstractImageview);
            }

        } else {
            holder.visualAbstractImageview.setVisibility(View.GONE);
        }

        // Rows marked as published ahead of print have their date formatted again and shown.
        int isFirstEdition = Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("isPublishedAheadOfPrint")));
        if (1 == isFirstEdition) {
            String dateFirstEdition = UIUtils.changeFormatDate(date, "yyyy-MM-dd",
                    mResources.getString(R.string.articles_date_format));
            // This can set text to null when the conversion fails, unlike the guarded branch
            // above.
            holder.twDate.setText(dateFirstEdition);
            holder.twDate.setVisibility(View.VISIBLE);
        }
    }

    public void setArticleIcons(SearchRecyclerViewHolder holder) {

        // Icons are packed to the front: each indicator set to 1 takes the next free view slot.
        int maxIndicatorIconsCount = IconsRecyclerAdapterHelper.getMaxIndicatorsCount(mContext);
        int position = 0;

        // E.g. indicators 0,1,0,1 with a maximum of 4 put option 1 in slot 0 and option 3 in slot
        // 1, and the loop below hides slots 2 and 3.
        for (int indexArray = 0; indexArray < maxIndicatorIconsCount; indexArray++) {

            if (mIconsIndicators[indexArray] == 1) {
                IconsRecyclerAdapterHelper.setImage(mContext, mIconsOptions, indexArray, position, holder);
                position++;
            }
        }

        // Unused slots are hidden on each bind, so a recycled card never shows icons from its
        // previous article.
        for (int k = position; k < maxIndicatorIconsCount; k++) {
            holder.icon[k].setVisibility(View.GONE);
        }
    }

    /**
     * Sets the bookmark and share buttons
     */
    public void setArticleMenuButtons(SearchRecyclerViewHolder holder, final String articleID, final boolean bookmarked) {
        // The two menu buttons are told apart by view id, so their order in menuBtns does not
        // matter.
        for (int indexArray = 0; indexArray < 2; indexArray++) {
            ImageButton btn = holder.menuBtns[indexArray];
            boolean bookmarkValue = (btn.getId() == R.id.menu_bookmark) ? true : false;

            if (bookmarkValue) {
                // Sets mBookMarkId to the filled or outline icon and attaches the toggle listener.
                bookmarkManager(bookmarked, btn, articleID);
            } else if (btn.getId() == R.id.menu_share) {
                mBookMarkId = R.drawable.ic_share_black_24dp;

                // Share opens the fragment's dialog for this article's numeric id.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SearchResultFragment) mFragment).showShareDialog(Integer.valueOf(articleID));
                    }
                });
            }

            // Applies the drawable left in mBookMarkId by whichever branch ran for this button.
            btn.setImageResource(mBookMarkId);
        }
    }

    public void bookmarkManager(final boolean bookmarked, final ImageButton btn, final String articleID) {
        // A bookmarked article shows the filled icon and an unbookmarked one the outline icon.
        if (bookmarked) {
            mBookMarkId = R.drawable.ic_bookmark_black_24dp;
        } else {
            mBookMarkId = R.drawable.ic_bookmark_outline_black_24dp;
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the fragment to flip the bookmark state captured at bind time; the icon is
                // changed only when the fragment reports success.
                boolean changed = ((SearchResultFragment) mFragment).markAsBookmarked(!bookmarked, Integer.valueOf(articleID));

                // After bookmarking the icon becomes filled; after removing a bookmark it becomes
                // the outline.
                if (!bookmarked && changed) {
                    ((ImageButton) v.findViewById(R.id.menu_bookmark)).setImageResource(R.drawable.ic_bookmark_black_24dp);
                } else if (changed) {
                    ((ImageButton) v.findViewById(R.id.menu_bookmark)).setImageResource(R.drawable.ic_bookmark_outline_black_24dp);
                }
            }
        });
    }

    /**
     * Change the TextView Font for each custom view
     *
     * @param viewHolder ViewHolder
     */
    private void setTextViewFont(SearchRecyclerViewHolder viewHolder) {
        // Title and journal use the medium font and the other text lines the regular one.
        viewHolder.twTitle.setTypeface(Utils.getFontRobotoMedium(mContext));
        viewHolder.twDate.setTypeface(Utils.getFontRobotoRegular(mContext));
        viewHolder.twAuthors.setTypeface(Utils.getFontRobotoRegular(mContext));
        viewHolder.twToc.setTypeface(Utils.getFontRobotoRegular(mContext));
        viewHolder.twJournal.setTypeface(Utils.getFontRobotoMedium(mContext));
    }

    private boolean isGetMoreButtonType(int viewType) {
        return (viewType == GET_MORE_VIEW_TYPE);
    }

    /**
     * Switches the last card between external search (true) and getting more results (false), default value is false
     */
    public void enableGetMoreButton(boolean visible) {
        // Takes effect on the next bind of the last card, which reads the flag for its text, and
        // on its next click.
        mIsGetMoreOrExternalSearch = visible;
    }

    /**
     * Process the user input fullText and format it.
     * The tokens are separated according to the search type
     *
     * @param fullTextTerms user's input
     * @return formatted query string
     */
    protected String processFullText(String fullTextTerms) {
        // Words are split on blanks and joined by the operator for the fragment's search type;
        // e.g. heart failure gives heart AND failure for type 0, heart OR failure for type 1, and
        // the quoted phrase for type 2, with unknown types falling back to AND.
        String terms = "";
        StringTokenizer tokenizer = new StringTokenizer(fullTextTerms, BLANK_STRING);
        while (tokenizer.hasMoreTokens()) {
            terms += tokenizer.nextToken();
            if (tokenizer.hasMoreTokens()) {
                switch (mFragment.mSearchType) {
                    case 0:
                        terms += " AND ";
                        break;
                    case 1:
                        terms += " OR ";
                        break;
                    case 2:
                        terms += " ";
                        break;
                    default:
                        terms += " AND ";
                        break;
                }
            }
        }
        // Only phrase search is wrapped in double quotes, which setOtherArticleInfo strips before
        // highlighting.
        if (mFragment.mSearchType == 2) {
            terms = "\"" + terms + "\"";
        }
        return terms;
    }

    /**
     * Process the user input fullText and format it.
     * The tokens are separated by OR operators
     *
     * @param fullTextTerms user's input
     * @return formatted query string
     */
    protected String processAuthorTitleText(String fullTextTerms) {
        // Every search type joins title and author words with OR; e.g. smith jones becomes smith
        // OR jones, and one word comes back unchanged.
        String terms = "";
        StringTokenizer tokenizer = new StringTokenizer(fullTextTerms, BLANK_STRING);
        while (tokenizer.hasMoreTokens()) {
            terms += tokenizer.nextToken();
            if (tokenizer.hasMoreTokens()) {
                terms += " OR ";
            }
        }
        return terms;
    }

    /**
     * @param mArticlesIds String array where the articles ids will be stored
     */
    public void setListOfArticleIds(String[] mArticlesIds) {
        // Replaces the id list that is sent with each article the user opens afterwards.
        mParam = mArticlesIds;
    }

    /**
     * Holds the views of one card; a holder made for the get-more layout leaves the article views
     * it cannot find as null, and articleEntity is refilled on every article bind.
     */
    public class SearchRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView twTitle;
        TextView twAuthors;
        TextView twDate;
        TextView twJournal;
        TextView twid;
        TextView twCategory;
        TextView twToc;
        ImageView visualAbstractImageview;
        Button getMoreArticleButton;
        LinearLayout liCategoryLayout;
        RelativeLayout relativeLayoutCardContent;
        ImageView[] icon = new ImageView[7];
        ImageButton[] menuBtns = new ImageButton[2];
        CardView cardViewGetMore;
        ArticleEntity articleEntity;


        public SearchRecyclerViewHolder(View view) {
            super(view);

            // The listener is attached once here and reads adapter state when clicked, so it
            // always uses the latest search terms and flags.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the get-more layout holds this card id, so its presence tells the
                    // trailing card apart from article cards.
                    if (v.findViewById(R.id.layout_get_more_card) != null) {
                        if (mIsGetMoreOrExternalSearch) {
                            Bundle bundleWeb = new Bundle();
                            bundleWeb.putBoolean(EXTERNAL_SEARCH, true);
                            bundleWeb.putString(WEB_VIEW_TYPE, WEB_TYPE);
                            // The external search gets the author, full text and title terms in
                            // the same form the results were searched with.
                            bundleWeb.putString(mContext.getString(R.string.authorExtraName), processAuthorTitleText(mFragment.mAuthor.trim()));
                            bundleWeb.putString(mContext.getString(R.string.fullTextExtraName), processFullText(mFragment.mKeyWordsInput.trim()));
                            bundleWeb.putString(mContext.getString(R.string.titleExtraName), processAuthorTitleText(mFragment.mTitle.trim()));
                            // The fragment's mFromHome decides whether the web search opens in
                            // place or in a separate activity.
                            if (mFragment.mFromHome) {
                                // This local name hides the adapter field only inside this block;
                                // the bundle above was filled from the field before it.
                                WebViewFragment mFragment = new WebViewFragment();
                                mFragment.setArguments(bundleWeb);
                                ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).addToBackStack("Web").commit();
                            } else {
                                // Casting the context to FragmentActivity requires the adapter to
                                // be created with an activity context.
                                Intent intent = new Intent();
                                intent.setClass(mContext, SupplementalMaterialViewActivity.class);
                                intent.putExtras(bundleWeb);
                                ((FragmentActivity) mContext).startActivityForResult(intent, 9901);
                            }
                        } else {
                            // Loading further results is left to the fragment.
                            mFragment.onGetMoreContentForSearch();
                        }
                    } else {
                        // Opens the article with values stored in articleEntity by the last bind
                        // of this card.
                        Intent intent = new Intent(mContext, ArticleViewActivity.class);
                        intent.putExtra("_id", String.valueOf(articleEntity.getId()));
                        intent.putExtra("bookmarked", articleEntity.isBookmarked());
                        intent.putExtra("hasBeenRead", articleEntity.isHasBeenRead());
                        intent.putExtra("pubDate", articleEntity.getPubDate());
                        intent.putExtra("sortType", 1);
                        intent.putExtra("journalId", mJournalId);
                        intent.putExtra("rIssue", ISSUE_VALUE);
                        intent.putExtra("tocId", articleEntity.getCategoryId());
                        // Passes the full id list from mParam to the article view.
                        intent.putExtra("extraInformation", mParam);// lista dos Ids
                        intent.putExtra("title", articleEntity.getTitle());
                        // Passes the search parameters list given to the constructor.
                        intent.putExtra(SEARCH_PARAMS, mSearchParams);
                        ((Activity) mContext).startActivityForResult(intent, 9900);
                    }
                }
            });

            // Created once per holder and refilled in setCustomText each time an article is bound.
            articleEntity = new ArticleEntity();

            twTitle = (TextView) view.findViewById(R.id.art_item_title);
            twAuthors = (TextView) view.findViewById(R.id.art_item_authors);
            twDate = (TextView) view.findViewById(R.id.art_item_date);
            twJournal = (TextView) view.findViewById(R.id.art_item_journal);
            twid = (TextView) view.findViewById(R.id.art_item_id);
            twCategory = (TextView) view.findViewById(R.id.art_item_category);
            twToc = (TextView) view.findViewById(R.id.art_item_toc);
            visualAbstractImageview = (ImageView) view.findViewById(R.id.visualAbstractImageview);

            getMoreArticleButton = (Button) view.findViewById(R.id.get_more_article_button);
            // The null checks let one constructor serve both layouts, since a lookup for a view
            // the layout lacks returns null.
            if (getMoreArticleButton != null) {

                // With style_by_theme the theme accent colors are used; otherwise the fixed card
                // colors.
                if (mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                    getMoreArticleButton.setBackgroundColor(Utils.getColorForJournal(mContext, "accent_1", R.color.accent_1));
                } else {
                    getMoreArticleButton.setBackgroundColor(Utils.getColorForJournal(mContext, "article_card_toc_background_color", R.color.article_card_toc_background_color));
                }
            }

            liCategoryLayout = (LinearLayout) view.findViewById(R.id.card_article_toc_view);
            if (liCategoryLayout != null) {
                if (mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                    liCategoryLayout.setBackgroundColor(Utils.getColorForJournal(mContext, "accent_1", R.color.accent_1));
                } else {
                    liCategoryLayout.setBackgroundColor(Utils.getColorForJournal(mContext, "article_card_toc_background_color", R.color.article_card_toc_background_color));
                }
            }

            relativeLayoutCardContent = (RelativeLayout) view.findViewById(R.id.card_article_content_rel_layout);

            // Six icon views are looked up for the seven-element icon array.
            icon[0] = (ImageView) view.findViewById(R.id.icon_0);
            icon[1] = (ImageView) view.findViewById(R.id.icon_1);
            icon[2] = (ImageView) view.findViewById(R.id.icon_2);
            icon[3] = (ImageView) view.findViewById(R.id.icon_3);
            icon[4] = (ImageView) view.findViewById(R.id.icon_4);
            icon[5] = (ImageView) view.findViewById(R.id.icon_5);

            // Index 0 is looked up as the bookmark button and index 1 as the share button, the two
            // that setArticleMenuButtons iterates.
            menuBtns[0] = (ImageButton) view.findViewById(R.id.menu_bookmark);
            menuBtns[1] = (ImageButton) view.findViewById(R.id.menu_share);

            cardViewGetMore = (CardView) view.findViewById(R.id.layout_get_more_card);

            // The TOC and title colors set here are defaults; binding an article sets text colors
            // again from its read state.
            if (twToc != null) {
                if (mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                    twToc.setTextColor(Utils.getColorForJournal(mContext, "accent_2", R.color.accent_2));
                } else {
                    twToc.setTextColor(Utils.getColorForJournal(mContext, "article_card_toc_text_color", R.color.article_card_toc_text_color));
                }
            }


            if (twTitle != null) {
                if (mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                    twTitle.setTextColor(Utils.getColorForJournal(mContext, "text", R.color.text));
                } else {
                    twTitle.setTextColor(Utils.getColorForJournal(mContext, "article_card_title_text_color", R.color.article_card_title_text_color));
                }
            }
        }
    }
}
