package com.evrinia.controllers;

import android.content.Context;

import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.constants.Constants;
import com.evrinia.sync.ServiceInteraction;

/**
 * Starts article refreshes and "get more" requests for the article lists and the search results.
 */
public class GetArticlesController {
    private static final int SEARCH_SCREEN = 1;
    private static final long SECONDS_PER_DAY = 86400L;
    private final Context mContext;
    private int mScreenType;
    private int mSearchType;
    private int mMode;
    private String mKeywords = "";
    private String mAuthor = "";
    private String mTitle = "";

    public GetArticlesController(Context context) {
        mContext = context;
    }

    /**
     * @param screenType 0 for the article lists, 1 for the search results
     * @param searchType 0 all terms, 1 any term, 2 exact phrase
     * @param mode       the sync mode the request runs in
     */
    public GetArticlesController(int screenType, int searchType, Context context, int mode) {
        this(context);
        mScreenType = screenType;
        mSearchType = searchType;
        mMode = mode;
    }

    /**
     * Stops the running tasks and starts a new full sync; false when an upgrade is required.
     */
    public boolean refreshArticles() {
        if (new AppPreferences(mContext).isRequiredUpgrade()) {
            return false;
        }
        ServiceInteraction.getInstance(mContext).stopTasks(true);
        return true;
    }

    public void setSearchValues(String keywords, String author, String title) {
        mKeywords = keywords == null ? "" : keywords;
        mAuthor = author == null ? "" : author;
        mTitle = title == null ? "" : title;
    }

    public void getMoreAction() {
        ServiceInteraction interaction = ServiceInteraction.getInstance(mContext);
        AppState appState = (AppState) mContext.getApplicationContext();
        if (mScreenType == SEARCH_SCREEN) {
            if (ServiceInteraction.isPerformingASearchOrDeleting()) {
                return;
            }
            appState.addSearchViewOlderClicks();
            String search = new SearchController(mContext).formatAnnualMeetingSearch(mKeywords, mSearchType);
            interaction.getArticles(mMode, true, true, true, "", "", "", search, mAuthor, mTitle, "", "",
                    String.valueOf(Constants.mOffset), "", "");
        } else {
            if (ServiceInteraction.isPerformingASyncOrDeleting()) {
                return;
            }
            // Each tap reaches one retention period further back than the previous one
            appState.addArticleViewOlderClicks();
            long period = new AppPreferences(mContext).getContRetentionPeriod() * SECONDS_PER_DAY;
            long end = interaction.getLimitContentRetention() - (appState.getArticleViewOlderClicks() - 1) * period;
            interaction.getArticles(mMode, true, true, true, "", String.valueOf(end - period), String.valueOf(end),
                    "", "", "", "", "", "", "", "");
        }
    }
}
