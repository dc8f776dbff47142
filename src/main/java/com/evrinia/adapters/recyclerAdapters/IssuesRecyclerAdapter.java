/*
 * Feeds a RecyclerView with journal issues read from a Cursor and adds one trailing card that asks
 * for more content. getCount decides whether the cursor's first row has issueId 0 and should be
 * skipped, and it records the total. getItemViewType and onBindViewHolder depend on those values,
 * so they are valid only after a getCount call. Binding reads one cursor row, fills the date,
 * journal name and volume text, and loads the cover through Glide or schedules its download. It
 * also sets a bookmark toggle that marks or unmarks every article of the issue through the
 * ContentResolver. Tapping an issue card builds an IssueDTO from the texts on screen and opens a
 * SlidingTabsArticlesFragment, while tapping the trailing card calls back into HomeActivity.
 */
package com.evrinia.adapters.recyclerAdapters;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.annotation.AnyRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.BookmarkController;
import com.evrinia.controllers.JournalController;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.fragments.slidingtabsarticles.IssueDTO;
import com.evrinia.fragments.slidingtabsarticles.SlidingTabsArticlesFragment;
import com.evrinia.sync.ServiceInteraction;
import com.evrinia.utils.IOUtils;
import com.evrinia.utils.UIUtils;
import com.evrinia.utils.Utils;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The adapter's context must be a HomeActivity that is also a FragmentActivity, because the
 * holders cast mContext to both when a card is tapped.
 */
public class IssuesRecyclerAdapter extends RecyclerViewCursorAdapter<IssuesRecyclerAdapter.IssuesRecyclerViewHolder> {
    // ------------
    // Constants
    // ------------
    private static final String EMPTY_STRING = " ";
    private static final String COMMA = ",";

    /**
     * Indexes into the two parts of a volume text that buildIssueTitle splits at its comma: the
     * volume part before the comma and the issue part after it.
     */
    private static final int VOLUME_ARRAY_POSITION = 0;
    private static final int ISSUE_ARRAY_POSITION = 1;
    private static final int ADVANCED_RELEASE = 0;


    // ---------------
    // Instance variables
    // ----------------
    private transient String[] monthNames;
    /**
     * Localized labels read once in the constructor. label_volume and label_issue prefix the
     * numbers in getIssueDisplayText, and label_release replaces the volume text when the volume
     * or the number is missing.
     */
    private transient String label_release = "";
    private transient String label_volume = "";
    private transient String label_issue = "";

    /**
     * Cards per row, used as the divisor in calculateIssueCardWidth. It starts at 0, so
     * setNumberOfCards must be given a positive value before any issue card is bound.
     */
    private int mNumberOfCards = 0;
    private int viewLateralMargin = 0; // Default value for margins in left and right


    /**
     * Count of cursor-backed cards plus the trailing get-more card, recomputed on every getCount
     * call.
     */
    private int mTotalNumberOfElements;
    private final transient IOUtils utils;
    /**
     * mHasFirstEditions is true when the cursor's first row has issueId 0 and must be skipped.
     * mDisplayJournals adds the journal abbreviation above the volume text.
     */
    private boolean mHasFirstEditions, mDisplayJournals;

    /**
     * View type of the trailing card. getItemViewType returns 0 for position 0 and 1 for the other
     * issue cards, and both of those share one layout.
     */
    public final int GET_MORE_VIEW_TYPE = 2;
    private int journalIdCurrent;

    private AppPreferences mAppPreferences;
    private ServiceInteraction mServiceInteraction;
    /**
     * Assigned in each holder's constructor, so it holds the cover layout of the most recently
     * created holder.
     */
    public LinearLayout coverlayout;
    public BookmarkController mBookmarkController;
    

    private int activityMode;

    private Object param;
    private JournalController journalController;

    public IssuesRecyclerAdapter(Context context, Cursor cursor, int journalIdCurrent, int activityMode, Object param) {
        super(context, cursor, 0);
        this.mContext = context;
        this.label_release = mContext.getResources().getString(R.string.key_label_issue_release);
        this.label_volume = mContext.getResources().getString(R.string.key_label_volume);
        this.label_issue = mContext.getResources().getString(R.string.key_label_issue);
        this.journalIdCurrent = journalIdCurrent;
        this.activityMode = activityMode;
        this.param = param;
        mAppPreferences = new AppPreferences(mContext);
        mServiceInteraction = ServiceInteraction.getInstance(mContext);
        mResources = context.getResources();
        // Gets the shared IOUtils instance
        utils = IOUtils.getInstance(mContext);

        final StateListDrawable response = (StateListDrawable) ContextCompat.getDrawable(mContext, android.R.drawable.list_selector_background);
        response.selectDrawable(3);
        setMonthNames();
        // Journal abbreviations are shown only when no single journal is selected (current journal
        // 0) and the displayJournalInIssues flag is on.
        mDisplayJournals = new AppPreferences(mContext).getCurrentJournal() == 0 && mContext.getResources().getBoolean(R.bool.displayJournalInIssues) ? true : false;
    }

    /**
     * Turns the shown date and volume texts into a compact title. With date d and volume text "Vol
     * 12, No 3", the comma split gives "Vol 12" and " No 3". The last space-separated token of
     * each is "12" and "3", so the result is "d; 12 (3)". With an empty date or no comma, the
     * volume text is returned unchanged.
     */
    private String buildIssueTitle(String date, String volume) {
        if (date.length() > 0 && volume.contains(COMMA)) {
            String title = date;

            // Format and return volume
            String[] issueInfo = volume.split(COMMA);
            String[] volumeNumberSplit = issueInfo[VOLUME_ARRAY_POSITION].split(EMPTY_STRING);
            String volumeNumber = volumeNumberSplit[volumeNumberSplit.length - 1];

            // This is reached only when the volume text holds a comma, so there is a second
            // element to read.
            String[] issueNumberSplit = issueInfo[ISSUE_ARRAY_POSITION].split(EMPTY_STRING);
            String issueNumber = issueNumberSplit[issueNumberSplit.length - 1];

            volume = String.format("%s; %s (%s)", title, volumeNumber, issueNumber);
        }

        return volume;
    }

    /**
     * Sets the English month names, capitalized.
     */
    private void setMonthNames() {
        // Fixed to English so the names do not follow the device locale.
        monthNames = new DateFormatSymbols(Locale.ENGLISH).getMonths();

        // For the Gregorian calendar getMonths returns thirteen entries, and the last one is
        // empty. The loop stops one short because charAt(0) on that empty entry would throw.
        for (int i = 0; i < monthNames.length - 1; i++) {
            String character = (monthNames[i].charAt(0) + "").toUpperCase();
            monthNames[i] = character + monthNames[i].substring(1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The get-more check runs first, so with an empty cursor (total 1) position 0 is the
        // get-more card. With a total of 5, position 0 gives 0, positions 1 to 3 give 1, and
        // position 4 gives GET_MORE_VIEW_TYPE.
        int index = 0;
        if (position == mTotalNumberOfElements - 1) {
            index = GET_MORE_VIEW_TYPE;
        } else if (position != index) {
            index = 1;
        }
        return index;
    }

    @Override
    public IssuesRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view;
        // Checks the view type
        if (isGetMoreButtonType(type)) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_get_more, viewGroup, false);

        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_issue, viewGroup, false);
        }

        return new IssuesRecyclerViewHolder(view);
    }


    /**
     * Binds the issue at the current cursor position to the view holder.
     */
    @Override
    public void onBindViewHolder(IssuesRecyclerViewHolder viewHolder, int position) {
        // Checks if it's not the last position
        if (position != mTotalNumberOfElements - 1 && mCursor != null && !mCursor.isClosed()) {

            // Setups fonts
            setTextViewFont(viewHolder);

            // Checks if it's necessary to adjust the position
            int realPosition = mHasFirstEditions ? position + 1 : position;
            // The check above leaves the last position, the get-more card, untouched. When
            // mHasFirstEditions is set, position p reads cursor row p + 1, so position 0 shows row
            // 1 and the issueId-0 row is never bound.
            mCursor.moveToPosition(realPosition);

            // Queries values
            int issueId = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
            // Kept on the holder so its click handler can pass the id to the article fragment.
            viewHolder.issueId = issueId;
            String strPath = mCursor.getString(mCursor.getColumnIndexOrThrow("pathImg"));
            String strJournal = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
            String strVolume = mCursor.getString(mCursor.getColumnIndexOrThrow("volume"));
            String strNumber = mCursor.getString(mCursor.getColumnIndexOrThrow("issueNumber"));
            String strDisplayName = mCursor.getString(mCursor.getColumnIndexOrThrow("displayName"));
            boolean isSupplemental = mCursor.getInt(mCursor.getColumnIndexOrThrow("supplement")) == 1;
            boolean isOpen = mCursor.getInt(mCursor.getColumnIndexOrThrow("isOpen")) == 1;
            final String strPubDate = mCursor.getString(mCursor.getColumnIndexOrThrow("releasedOn"));
            String previousDate = mCursor.getString(mCursor.getColumnIndexOrThrow("coverImgCurrentTimeStamp"));
            String currentDate = mCursor.getString(mCursor.getColumnIndexOrThrow("coverImgTimeStampFromFeed"));
            // A cover is reused only when its stored timestamp is non-empty and equals the feed's
            // timestamp. A null, empty or different stored value triggers a fresh download.
            final boolean needsToUpdateImage =
                    (previousDate != null && !previousDate.isEmpty() && previousDate.equals(currentDate))
                            ? false
                            : true;

            // A stored timestamp equal to this fixed marker flags an issue without a cover.
            // setCoverImage then uses the stored path instead of scheduling a download.
            final boolean isCoverImageNoAvailable =
                    (previousDate != null && !previousDate.isEmpty() && previousDate.equals("1960-01-01-T01:00:00Z"))
                            ? true
                            : false;
            // Checks if it's not the highlighted card
            if (issueId != 0) {
                // Sets release date and issue display name
                if (isOpen && mContext.getResources().getBoolean(JournalController.getResourceIdByCurrentJournal("issues_list_enable_open_issue", "bool", R.bool.issues_list_enable_open_issue))) {
                    // The date is hidden, so the view still takes up its space in the layout, and
                    // cleared, so a recycled holder passes no other issue's date when tapped.
                    viewHolder.twDate.setVisibility(View.INVISIBLE);
                    viewHolder.twDate.setText("");
                } else {
                    viewHolder.twDate.setVisibility(View.VISIBLE);
                    // A missing release date shows as empty text, so formatDate is never called
                    // with null.
                    viewHolder.twDate.setText(strPubDate != null ? formatDate(strPubDate) : "");
                }


                // Shown only when JournalController allows the journal label for this context.
                if (JournalController.shouldShowJournalLabel(mContext)) {
                    viewHolder.twJournalName.setText(strJournal);
                    viewHolder.twJournalName.setVisibility(View.VISIBLE);
                }

                // Loads and sets issue's cover image
                setCoverImage(viewHolder, strPath, issueId, needsToUpdateImage, isCoverImageNoAvailable);

                // Sets volume number and issue title for release
                setVolumeTextView(viewHolder, strDisplayName, isSupplemental, strVolume, strNumber, isOpen);

                // Queries the issue's articles to set the bookmark icon, then attaches the toggle
                // listener. This runs on every bind and replaces the listener a recycled holder
                // already had.
                setIssueCoverBookmark(viewHolder, issueId);
            }
        }
    }

    @Override
    public int getCount() {
        int count = 0;

        // Checks if the cursor has one or more records
        if (mCursor != null && !mCursor.isClosed() && mCursor.getCount() > 0) {
            // Moves cursor to first position in order to get
            // the issue ID of the first element
            mCursor.moveToFirst();

            // This reads the issueId column, while onBindViewHolder reads _id. A value of 0 in the
            // first row leaves that row out of the count. Moving the cursor here is also why
            // onBindViewHolder always repositions it before reading.
            mHasFirstEditions = mCursor.getInt(mCursor.getColumnIndexOrThrow("issueId")) == 0;
            // For example, 10 rows with issueId 0 in the first row give 9 issue cards, and the
            // total becomes 10 once the get-more card is added. An empty or closed cursor gives a
            // total of 1.
            count = mHasFirstEditions ? super.getCount() - 1 : super.getCount();
        }

        // Increase in one unit in order to add
        // the Get More Issues Button cell
        mTotalNumberOfElements = count + 1;
        return mTotalNumberOfElements;
    }

    /**
     * checkcondition sets both the icon and the hidden bookmarkedText value. The listener below
     * reads that value as the current state, where "1" means every article of the issue is
     * bookmarked.
     */
    private void setIssueCoverBookmark(final IssuesRecyclerViewHolder viewHolder, final int issueID) {

        checkcondition(issueID, viewHolder);
        viewHolder.mBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the bookmark state of every article in the issue
                if (viewHolder.bookmarkedText.getText().toString().equalsIgnoreCase("1")) {
                    // The icon and the stored state flip before the database writes, so the card
                    // shows the new state even when the issue has no articles to update.
                    viewHolder.mBookmark.setImageResource(R.drawable.ic_bookmark_outline_black_24dp);
                    viewHolder.bookmarkedText.setText("0");
                    mBookmarkController = new BookmarkController(mContext);
                    Cursor cursor = getArticleListByIssueID(issueID);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String where = "aId = ? ";
                            // Each article is updated by its aId through a parameterized
                            // selection, with one update call per row.
                            String[] selectionArgs = new String[]{cursor.getString(cursor.getColumnIndexOrThrow("aId"))};
                            ContentValues values = new ContentValues();
                            values.put("bookmarked", false);
                            mContext.getContentResolver().update(ArticleDAO.CONTENT_URI_MARK_AS_BOOKMARKED, values, where, selectionArgs);
                        } while (cursor.moveToNext());

                        // Pushes the changed bookmark flags once, after all rows are written.
                        mBookmarkController.syncBookmarks();

                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } else {
                    viewHolder.bookmarkedText.setText("1");
                    viewHolder.mBookmark.setImageResource(R.drawable.ic_bookmark_black_24dp);
                    mBookmarkController = new BookmarkController(mContext);
                    Cursor mcursor = getArticleListByIssueID(issueID);
                    if (mcursor != null && mcursor.moveToFirst()) {
                        do {
                            String where = "aId = ? ";
                            String[] selectionArgs = new String[]{mcursor.getString(mcursor.getColumnIndexOrThrow("aId"))};
                            ContentValues values = new ContentValues();
                            values.put("bookmarked", true);
                            // Bookmarking also resets bookmarkSyncStatus to 0, a column that
                            // unbookmarking does not write.
                            values.put("bookmarkSyncStatus", 0);
                            mContext.getContentResolver().update(ArticleDAO.CONTENT_URI_MARK_AS_BOOKMARKED, values, where, selectionArgs);
                        } while (mcursor.moveToNext());
                        mBookmarkController.syncBookmarks();

                        if (!mcursor.isClosed()) {
                            mcursor.close();
                        }
                    }
                }
            }
        });


    }

    /**
     * Returns every article row of the issue from the bookmark content URI; the caller is
     * responsible for closing the cursor.
     */
    private Cursor getArticleListByIssueID(int issueID) {
        String selection = "rIssue = " + issueID;
        return mContext.getContentResolver().query(ArticleDAO.CONTENT_URI_ISSUEBOOKMARK, null, selection, null, null);
    }

    /**
     * Set bookmark image depending the condition
     */
    private void checkcondition(int issueId, IssuesRecyclerViewHolder viewHolder) {
        // Collects the article ids first and then the bookmarked values, only so their counts can
        // be compared.
        ArrayList<String> mIssueListCount = new ArrayList<String>();
        ArrayList<String> mIssueBookmarkCount = new ArrayList<String>();
        String selection = "rIssue = " + issueId;
        Cursor cursor = mContext.getContentResolver().query(ArticleDAO.CONTENT_URI_ISSUEBOOKMARK, null, selection, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                mIssueListCount.add(cursor.getString(cursor.getColumnIndexOrThrow("aId")));
            } while (cursor.moveToNext());

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        String mselection = "rIssue = " + issueId + " AND bookmarked = 1";
        Cursor mcursor = mContext.getContentResolver().query(ArticleDAO.CONTENT_URI_ISSUEBOOKMARK, null, mselection, null, null);
        if (mcursor != null && mcursor.moveToFirst()) {
            do {
                mIssueBookmarkCount.add(mcursor.getString(mcursor.getColumnIndexOrThrow("bookmarked")));
            } while (mcursor.moveToNext());

            if (!mcursor.isClosed()) {
                mcursor.close();
            }
        }

        // The filled icon appears when the bookmarked count equals the article count. So 4 of 4
        // shows filled, 3 of 4 shows outlined, and an issue with no articles (0 of 0) also shows
        // filled.
        if (mIssueBookmarkCount.size() == mIssueListCount.size()) {
            viewHolder.mBookmark.setImageResource(R.drawable.ic_bookmark_black_24dp);
            viewHolder.bookmarkedText.setText("1");
        } else {
            viewHolder.mBookmark.setImageResource(R.drawable.ic_bookmark_outline_black_24dp);
            viewHolder.bookmarkedText.setText("0");
        }
    }

    /**
     * Sets volumeTextView text
     */
    private void setVolumeTextView(IssuesRecyclerViewHolder viewHolder, String strDisplayName,
                                   boolean isSupplemental, String strVolume, String strNumber, boolean isOpen) {
        // Checks if the volume and issue number are set
        if (strVolume != null && strNumber != null) {
            String issueText = getIssueDisplayText(strDisplayName, isSupplemental, strVolume, strNumber, isOpen);

            StringBuilder textBuilder = new StringBuilder();
            if (mDisplayJournals) {
                // Reads the abbreviation from mCursor at its current row. This gives the right
                // value only because onBindViewHolder moved the cursor to this issue's row just
                // before calling here.
                String abbr = mCursor.getString(mCursor.getColumnIndexOrThrow("abbreviation"));
                if (abbr != null && abbr.length() > 0) {
                    textBuilder.append(abbr).append("\n");
                }
            }
            if (issueText != null) {
                textBuilder.append(issueText);
            }

            viewHolder.twVolume.setText(textBuilder.toString());
        } else {
            // Without a volume or issue number, the card shows the release label instead.
            viewHolder.twVolume.setText(label_release);
        }
    }

    /**
     * Sets the cover image
     */
    private void setCoverImage(IssuesRecyclerViewHolder viewHolder, String strPath,
                               int issueId, boolean needsCoverUpdate, boolean isCoverImageNoAvailable) {
        // Uses either the downloaded file or a placeholder resource URI. A download is requested
        // only in the placeholder case, and it is requested again on every bind of an issue whose
        // cover is outdated.
        Uri uri = null;
        // Checks if the path to the cover image
        // is usable
        if ((!needsCoverUpdate && strPath != null && strPath.length() > 0) || isCoverImageNoAvailable) { // The image is already downloaded, just use it
            // Sets the path to the issue cover image
            viewHolder.ImgCoverPath = strPath;

            // Defines a link to the image
            uri = Uri.fromFile(new File(strPath));
        } else {
            // Uses a temporary image while the download
            // is in progress
            uri = IssuesRecyclerAdapter.getUriToDrawable(mContext, R.drawable.cover_placeholder);

            // Fetches cover image from server
            mServiceInteraction.createSaveIssueImagesTask(journalIdCurrent, issueId);
        }

        // Reads the default values
        int originalWidth = mContext.getResources().getInteger(R.integer.issues_card_width_reference);
        int originalHeight = mContext.getResources().getInteger(R.integer.issues_card_height_reference);

        // Calculates the card width
        int cardWidth = calculateIssueCardWidth();
        // The height keeps the reference aspect ratio, and the multiplication runs before the
        // division so integer rounding happens only once. With a 150 by 200 reference and a width
        // of 329, the height is 329 * 200 / 150 = 438.
        int cardHeight = cardWidth * originalHeight / originalWidth;

        // Sets the new dimension to the ImageView
        final ViewGroup.LayoutParams params = viewHolder.imgCover.getLayoutParams();
        // The ImageView's layout params are changed in place, and Glide is told to decode at the
        // same size.
        params.width = cardWidth;
        params.height = cardHeight;

        if (uri != null) {
            // Loads a half-size thumbnail first, cross-fades to the full image, and caches both
            // the source and the resized result on disk.
            Glide.with(mContext).load(uri).thumbnail(0.5f).crossFade().override(params.width, params.height).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.imgCover);
            viewHolder.imgCover.setVisibility(View.VISIBLE);
        }

    }

    public static final Uri getUriToDrawable(@NonNull Context context,
                                             @AnyRes int drawableId) {
        Uri imageUri = Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + context.getResources().getResourcePackageName(drawableId)
                        + '/' + context.getResources().getResourceTypeName(drawableId)
                        + '/' + context.getResources().getResourceEntryName(drawableId));
        return imageUri;
    }

    /**
     * Calculates current issue card width
     */
    private int calculateIssueCardWidth() {
        // Gets the current display device width
        final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Uses the full display width, not the width of the RecyclerView.
        int deviceWidth = size.x;
        int lateralMargins = viewLateralMargin * 2;


        /*
         * How it's calculated the card width:
         * @cardWidth = (@deviceWidth - @margins - @spaces - @elevations) / @numberOfCards
         * -@deviceWidth: It's the current device width (already calculated)
         * -@margins: Margins correspond to the left and right margins of the screen (defined with viewLateralMargin)
         * -@spaces: Spaces are the distances between cards ("2 * issuesCardMargin" means left margin + right margin)
         * -@elevations: Elevations of the cards (issues_cards_elevantion dimension)
         */
        int issueCardMargin = (int) mContext.getResources().getDimension(R.dimen.issues_card_margin);
        int marginBetweenCards = issueCardMargin * 2;
        int totalSpaceBetweenCards = mNumberOfCards * marginBetweenCards;

        int elevation = (int) mContext.getResources().getDimension(R.dimen.issues_cards_elevantion);
        int totalElevation = (mNumberOfCards * elevation) * 2; // Elevation is represented as top elevation and bottom elevation
        // so we need to add up these elevations

        int cardWidth = (deviceWidth - lateralMargins - totalSpaceBetweenCards - totalElevation) / mNumberOfCards;
        return cardWidth;
    }

    /**
     * Setups TextViews fonts
     */
    private void setTextViewFont(IssuesRecyclerViewHolder viewHolder) {
        // Typefaces are set on every bind rather than once when the holder is created.
        viewHolder.twVolume.setTypeface(Utils.getFontRobotoMedium(mContext));
        viewHolder.twDate.setTypeface(Utils.getFontRobotoRegular(mContext));
        viewHolder.twJournalName.setTypeface(Utils.getFontRobotoMedium(mContext));
    }

    /**
     * Formats issue string
     */
    private String getIssueDisplayText(String displayName, boolean isSupplemental, String volumeNumber, String issueNumber, boolean isOpen) {
        // Builds up to two lines. The first is a heading: the open-issues title for an open issue
        // when the journal enables it, otherwise the display name if there is one. The second
        // holds the volume and issue numbers. A supplemental issue with a display name instead
        // gets a single line of volume and name, without the issue number. For example, a non-open
        // issue named N with volume 5 and number 2 gives "N", a newline, then "<volume label> 5,
        // <issue label> 2".
        StringBuilder issueDisplayText = new StringBuilder();
        String openIssuesTitle = mContext.getResources().getString(JournalController.getResourceIdByCurrentJournal("title_open_issues", "string", R.string.title_open_issues));
        boolean isOpenIssue = false;
        // Same test as the date hiding in onBindViewHolder, so an open issue's card shows the open
        // title and no date.
        if (isOpen && mContext.getResources().getBoolean(JournalController.getResourceIdByCurrentJournal("issues_list_enable_open_issue", "bool", R.bool.issues_list_enable_open_issue))) {
            isOpenIssue = true;
        }
        if (displayName != null && !displayName.isEmpty()) {
            if (isSupplemental) {
                issueDisplayText.append(label_volume).append(" ")
                        .append(volumeNumber).append(COMMA).append(" ")
                        .append(displayName);
            } else {
                if (isOpenIssue) {
                    issueDisplayText.append(openIssuesTitle).append("\n")
                    .append(label_volume).append(" ")
                            .append(volumeNumber).append(COMMA).append(" ")
                            .append(label_issue).append(" ")
                            .append(issueNumber);
                } else {
                    issueDisplayText.append(displayName).append("\n")
                            .append(label_volume).append(" ")
                            .append(volumeNumber).append(COMMA).append(" ")
                            .append(label_issue).append(" ")
                            .append(issueNumber);
                }
            }
        } else {
            // Without a display name, isSupplemental has no effect.
            if (isOpenIssue) {
                issueDisplayText.append(openIssuesTitle).append("\n")
                        .append(label_volume).append(" ")
                        .append(volumeNumber).append(COMMA).append(" ")
                        .append(label_issue).append(" ")
                        .append(issueNumber);
            } else {
                issueDisplayText.append(label_volume).append(" ")
                    .append(volumeNumber).append(COMMA).append(" ")
                    .append(label_issue).append(" ")
                    .append(issueNumber);
            }
        }

        return issueDisplayText.toString();
    }

    private String formatDate(String date) {
        // Passes the stored pattern yyyy-MM-dd and the localized issue_date_format pattern to
        // UIUtils.formatDate.
        return UIUtils.formatDate(date, "yyyy-MM-dd", mContext.getString(R.string.issue_date_format));
    }

    private JournalController getJournalController() {
        // Creates the controller on first use and reuses it afterwards.
        if (journalController == null)
            journalController = new JournalController(mContext);

        return journalController;
    }

    public void setNumberOfCards(int numberOfCards) {
        // The number of cards shouldn't be allowed to be 0
        if (numberOfCards > 0) {
            mNumberOfCards = numberOfCards;
        }
    }

    public void setViewLateralMargin(int margin) {
        // The margin shouldn't be allowed to be 0
        if (margin > 0) {
            viewLateralMargin = margin;
        }
    }

    private boolean isGetMoreButtonType(int viewType) {
        return viewType == GET_MORE_VIEW_TYPE;
    }

    /**
     * The holder is non-static so its click handler can read the adapter's context, activityMode
     * and param and call buildIssueTitle. findViewById returns null for any id the inflated layout
     * does not contain.
     */
    public class IssuesRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView twJournalName, twVolume, twDate, bookmarkedText;
        ImageView imgCover;
        String ImgCoverPath;
        int issueId;
        ImageButton mBookmark;
        CardView cardViewGetMore;

        public IssuesRecyclerViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the view contains the Get More Issues button layout, then call
                    // the onGetMoreContentTapped method of the HomeActivity instance
                    if (view.findViewById(R.id.layout_get_more_card) != null) {
                        ((HomeActivity) mContext).onGetMoreContentTapped();
                    } else { // Creates and shows issue fragment

                        // The journal id is read fresh from preferences on each tap rather than
                        // taken from journalIdCurrent.
                        AppPreferences msp = new AppPreferences(mContext);
                        int mJournalIdCurrent = msp.getCurrentJournal();

                        // Creates and fills SlidingTabsArticlesFragment
                        final String date = twDate.getText().toString();
                        final String volume = twVolume.getText().toString();
                        // The title comes from the texts on screen, so an open issue whose date
                        // was cleared gets its volume text unchanged as the title.
                        final String issueTitle = buildIssueTitle(date, volume);

                        IssueDTO issueDTO = new IssueDTO();
                        issueDTO.setTabsType(1);
                        issueDTO.setIssueDate(date);
                        issueDTO.setIssueId(issueId);
                        issueDTO.setIssueVolume(volume);
                        issueDTO.setIssueTitle(issueTitle);
                        issueDTO.setJournalIdCurrent(mJournalIdCurrent);
                        issueDTO.setActivityMode(activityMode);
                        issueDTO.setParam(param);
                        issueDTO.setIssueCoverImgPath(ImgCoverPath);
                        // The fragment is registered with HomeActivity and then replaces the
                        // container's content. Adding it to the back stack lets Back return to
                        // this list.
                        SlidingTabsArticlesFragment fragment = SlidingTabsArticlesFragment.newInstance(issueDTO);

                        // Sets current fragment
                        ((HomeActivity) mContext).setCurrentFragment(fragment);

                        // Loads article fragment
                        ((FragmentActivity) mContext).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, fragment)
                                .addToBackStack("Issues list")
                                .commit();
                    }
                }
            });

            // The views are looked up after the listener is set. The listener reads them only when
            // tapped, and by then they are assigned.
            twJournalName = (TextView) view.findViewById(R.id.issue_card_journal);
            twVolume = (TextView) view.findViewById(R.id.issue_card_volume);
            twDate = (TextView) view.findViewById(R.id.issue_card_date);
            bookmarkedText = (TextView) view.findViewById(R.id.bookmarkedText);
            imgCover = (ImageView) view.findViewById(R.id.issue_image_cover);
            mBookmark = (ImageButton) view.findViewById(R.id.issue_cover_bookmark);
            coverlayout = (LinearLayout) view.findViewById(R.id.cover_layout);
            cardViewGetMore = (CardView) view.findViewById(R.id.layout_get_more_card);
        }
    }
}
