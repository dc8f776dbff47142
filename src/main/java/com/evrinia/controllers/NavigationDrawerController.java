package com.evrinia.controllers;

import android.content.Context;
import android.database.Cursor;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.daos.HomeTabsSettingsDAO;
import com.evrinia.daos.NavigationDrawerSettingsDAO;

/**
 * Reads the drawer items and home tabs stored from the app configuration for the current journal.
 */
public class NavigationDrawerController {
    private static final String ORDER = "_id ASC";
    private final Context mContext;

    public NavigationDrawerController(Context context) {
        mContext = context;
    }

    /**
     * One row per drawer section, in the order the sections first appear.
     */
    public Cursor getListOfSectionTypeCursor() {
        String journalName = getJournalName();
        return mContext.getContentResolver().query(NavigationDrawerSettingsDAO.CONTENT_URI_SECTION_TYPE,
                new String[]{NavigationDrawerSettingsDAO.COL_ID, NavigationDrawerSettingsDAO.COL_NAVIGATION_SECTION_TYPE},
                "JournalName = ? AND _id IN (SELECT MIN(_id) FROM NavigationDrawerSettings WHERE JournalName = ? GROUP BY SectionType)",
                new String[]{journalName, journalName}, ORDER);
    }

    public Cursor getNavigationMenuListBasedOnSectionType(String sectionType) {
        String selection = sectionType == null ? "SectionType IS NULL AND JournalName = ?" : "SectionType = ? AND JournalName = ?";
        String[] args = sectionType == null ? new String[]{getJournalName()} : new String[]{sectionType, getJournalName()};
        return mContext.getContentResolver().query(NavigationDrawerSettingsDAO.CONTENT_URI_NAVIGATION_MENU,
                null, selection, args, ORDER);
    }

    public Cursor getTabList() {
        return mContext.getContentResolver().query(HomeTabsSettingsDAO.CONTENT_URI_TABS_LIST, null,
                HomeTabsSettingsDAO.COL_HOME_TABS_JOURNAL_NAME + " = ?", new String[]{getJournalName()}, ORDER);
    }

    // The configuration stores its rows under the app name, or under the journal's JID in hybrid mode
    private String getJournalName() {
        if (mContext.getResources().getBoolean(R.bool.hybrid_multi_journal_mode)) {
            return new AppPreferences(mContext).getCurrentJID();
        }
        return mContext.getString(R.string.app_name);
    }
}
