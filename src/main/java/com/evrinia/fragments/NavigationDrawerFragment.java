/*
 * Builds the navigation drawer for the host activity and keeps it in step with configuration and
 * category data. When the fragment is created, NavigationDrawerController cursors are turned into
 * an ordered map from section title to NavigationDrawerItem lists. onViewCreated hands that map to
 * a MainNavDrawerAdapter in a RecyclerView and starts a CursorLoader from ArticleController that
 * supplies the adapter's category cursor. The host must implement NavigationDrawerCallbacks and
 * call setUp with its DrawerLayout before the drawer can open, close or report its state. A local
 * broadcast received between onStart and onStop rebuilds the map, drops the adapter and reloads,
 * so the next load result gets a fresh adapter.
 */
package com.evrinia.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.evrinia.R;
import com.evrinia.adapters.recyclerAdapters.MainNavDrawerAdapter;
import com.evrinia.analytics.Analytics;
import com.evrinia.appState.AppInfo;
import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.ArticleController;
import com.evrinia.controllers.JournalController;
import com.evrinia.controllers.NavigationDrawerController;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NavigationDrawerFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Key for the selected drawer position; it is written in onSaveInstanceState and read back in
     * onCreate when the fragment is recreated.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Key in the default SharedPreferences; it stays false until the user opens the drawer by hand
     * once, and while it is false setUp opens the drawer on a fresh start.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Passed through Utils.getIntentString to build the broadcast action that MenuUpdateReceiver
     * listens for, so senders must derive the action the same way.
     */
    public static final String NEEDS_TO_UPDATE_TOCS = "Needs to update TOCs";
    /* Index of the Menu options in the Menu*/
    private static final int DRAWER_ITEM_TYPE_INDEX = 0;
    /**
     * Positions in a string array that describes one item: type and title apply to every item,
     * icon and URL only to types outside 1 to 9, and the sort flag only to types 1 to 9.
     */
    private static final int DRAWER_ITEM_TITLE_INDEX = 1;
    private static final int DRAWER_ITEM_ICON_INDEX = 2;
    private static final int DRAWER_ITEM_URL_INDEX = 3;
    private static final int DRAWER_ITEM_SORTBYXML_INDEX = 4;
    /* Index of the Feed Items */
    private static final int DRAWER_ITEM_URL_FEED_INDEX = 2;
    /**
     * Feed items (type 1 to 9) keep their icon name at position 5 and their URL at position 2, so
     * the same array layout is read differently depending on the type value.
     */
    private static final int DRAWER_ITEM_ICON_FEED_INDEX = 5;
    private static final int DRAWER_ITEM_FEED_TYPE_INDEX = 5;
    /* Flag Text Index*/
    private static final int DRAWER_ITEM_FLAG_TEXT_INDEX = 6;
    /**
     * Position 7 of a feed item holds the DOI-link string, which is copied into useDoiLink
     * unchanged.
     */
    private static final int DRAWER_ITEM_USE_DOI_LINK_INDEX = 7;
    /**
     * Loader id that resetMenuLoader uses to look up, restart or create the category loader;
     * onCreateLoader builds the same loader whatever id it receives.
     */
    private static final int LOADER_CATEGORIES = 17;
    /**
     * A feed item counts as sorted by XML only when its sort field is exactly "1"; any other
     * non-empty text gives false.
     */
    private static final String SORT_BY_XML = "1";
    /**
     * Static, so every instance shares it; each onCreate reassigns it from the current activity.
     */
    private static Analytics mAnalytics;
    /* Variable to hold all the Menu options in the navigation drawer */
    private LinkedHashMap mMapOptionsMenu;
    /**
     * Last position passed to selectedItem; it survives recreation through the saved-state bundle.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * True when onCreate received a saved bundle; setUp then skips opening the drawer
     * automatically.
     */
    private boolean mFromSavedInstanceState;
    /**
     * Mirrors PREF_USER_LEARNED_DRAWER; onDrawerOpened sets both the field and the preference the
     * first time.
     */
    private boolean mUserLearnedDrawer;
    /**
     * A new toggle is built by each setUp call, after the previous one has been removed from the
     * DrawerLayout's listeners.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    /**
     * The drawer view found by id in setUp; it is the target for every open, close and
     * isDrawerOpen call.
     */
    private View mFragmentContainerView;
    /**
     * The host activity, set in onAttach and cleared in onDetach, so selectedItem checks it for
     * null before forwarding.
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Created in setUp, so showGlobalContextActionBar may run only after setUp.
     */
    private AppPreferences mAppPreferences;
    /**
     * A new receiver is made in each onStart, and that same instance is unregistered in onStop.
     */
    private MenuUpdateReceiver mReceiverMenuChanges;
    /**
     * Becomes null after a menu broadcast; the next onLoadFinished then builds a new adapter
     * around the rebuilt map.
     */
    MainNavDrawerAdapter mAdapter;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);
        /** Getting Hooked to Analytics **/
        mAnalytics = Analytics.getAnalytics(getActivity());
        // A saved bundle means the fragment is being recreated: restore the position and record
        // this so setUp won't force the drawer open again.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
        // The map is built here so that it already exists when onViewCreated hands it to the
        // adapter.
        mMapOptionsMenu = fillNavDrawerListUsingConfiguration();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Creating Listener for Menu Changes
        LocalBroadcastManager broadcasterInstance = LocalBroadcastManager.getInstance(getActivity());
        mReceiverMenuChanges = new MenuUpdateReceiver();
        broadcasterInstance.registerReceiver(mReceiverMenuChanges, new IntentFilter(Utils
                .getIntentString(getActivity(), NEEDS_TO_UPDATE_TOCS)));
    }

    @Override
    public void onStop() {
        // An IllegalArgumentException from unregistering is logged and not rethrown, so
        // super.onStop still runs.
        try {
            // Unregister the listener since we no longer need it, it may cause leaks otherwise.
            LocalBroadcastManager broadcasterInstance = LocalBroadcastManager
                    .getInstance(getActivity());
            broadcasterInstance.unregisterReceiver(mReceiverMenuChanges);
        } catch (IllegalArgumentException e) {
            MCALogger.logException(e);
        }
        super.onStop();
    }

    /**
     * Builds the section map from XML resources rather than the database. The top-level array is
     * chosen for the current journal by JournalController, falling back to
     * main_nav_drawer_items_array. In each section array, entry 0 is the title and the other
     * entries are resource ids. In a "Categories" section each id is one item's string array; in
     * other sections each id is an array of such item arrays.
     */
    private LinkedHashMap fillNavDrawerList() {
        /** Obtain all the names of the main menu Items
         *  and we know we are going to get an Array of categories
         */
        TypedArray mainMenuSections = getTypedArrayById(JournalController
                .getResourceIdByCurrentJournal("main_nav_drawer_items_array", "array",
                        R.array.main_nav_drawer_items_array));
        // Titles are stored by section position, so a title read at entry 0 of a section is reused
        // for that section's map keys.
        String[] sectionTitles = new String[mainMenuSections.length()];
        LinkedHashMap<String, ArrayList<NavigationDrawerItem>> map = new LinkedHashMap<>();
        /** Iterate through navigation Drawer elements **/
        for (int menuSection = 0; menuSection < mainMenuSections.length(); menuSection++) {
            int id = mainMenuSections.getResourceId(menuSection, 0);
            // A result of 0 means the entry is not a resource reference; the section is logged and
            // skipped.
            if (id > 0) {
                TypedArray itemsInSections = getTypedArrayById(id);
                boolean isCategorySection = false;
                for (int item = 0; item < itemsInSections.length(); item++) {
                    ArrayList<NavigationDrawerItem> elementsInSection = new ArrayList<>();
                    if (item == 0) {
                        sectionTitles[menuSection] = String.valueOf(itemsInSections.getText(item));
                        if (sectionTitles[menuSection].equals("Categories")) {
                            isCategorySection = true;
                        }
                    } else {
                        int itemId = itemsInSections.getResourceId(item, 0);
                        if (isCategorySection) {
                            NavigationDrawerItem navigationDrawerItem;
                            navigationDrawerItem = getMainMenuItemById(itemId);
                            elementsInSection.add(navigationDrawerItem);
                        } else {
                            addMainMenuItemsToList(itemId, elementsInSection, menuSection);
                        }
                    }
                    map.put(sectionTitles[menuSection], elementsInSection);
                }
                // TypedArrays must be recycled after use; the section array is released here and
                // the top-level one after the loop.
                itemsInSections.recycle();
            } else {
                MCALogger.logError("ERROR CREATING MAIN MENU. MENU ELEMENTS " +
                        "WRONGLY DEFINED IN XML");
            }
        }
        mainMenuSections.recycle();
        return map;
    }

    /**
     * Builds the section map from the configuration cursors: one row per section type, then one
     * items query for each type. LinkedHashMap keeps sections in cursor order. For example, rows
     * "Main", "Categories", "Settings" give keys "", "Categories", "Settings" in that order. A
     * repeated section type replaces the earlier list but keeps its original position.
     */
    private LinkedHashMap fillNavDrawerListUsingConfiguration() {
        NavigationDrawerController navigationDrawerController = new NavigationDrawerController
                (getActivity());
        Cursor sectionTypeCursor = navigationDrawerController.getListOfSectionTypeCursor();
        String[] sectionTitles = new String[sectionTypeCursor.getCount()];
        LinkedHashMap<String, ArrayList<NavigationDrawerItem>> map = new LinkedHashMap<>();
        int menuSection = 0;
        // An empty section cursor skips the loop and yields an empty map; otherwise the loop stops
        // when moveToNext finds no further row.
        if (sectionTypeCursor.moveToFirst()) {
            while (true) {
                String SectionType = sectionTypeCursor.getString(sectionTypeCursor
                        .getColumnIndex("SectionType"));
                Cursor menuListCursor = navigationDrawerController
                        .getNavigationMenuListBasedOnSectionType(SectionType);
                ArrayList<NavigationDrawerItem> elementsInSection = new ArrayList<>();
                boolean isCategorySection = false;
                // "Main" in any letter case becomes the empty title; a null type falls through and
                // String.valueOf turns it into the text "null".
                SectionType = SectionType != null && SectionType.equalsIgnoreCase("Main")
                        ? "" : SectionType;
                sectionTitles[menuSection] = String.valueOf(SectionType);
                if (sectionTitles[menuSection].equals("Categories")) {
                    isCategorySection = true;
                }
                // Category rows are turned into items here, and the cursor is closed once the rows
                // are read. Other sections go through addMainMenuItemsToListCursor, which logs an
                // error when the cursor has no rows.
                if (isCategorySection) {
                    if (menuListCursor.moveToFirst()) {
                        do {
                            NavigationDrawerItem navigationDrawerItem = getMainMenuItemByIdCursor
                                    (menuListCursor);
                            elementsInSection.add(navigationDrawerItem);
                        } while (menuListCursor.moveToNext());
                    }
                    menuListCursor.close();
                } else {
                    addMainMenuItemsToListCursor(menuListCursor, elementsInSection, menuSection);
                }
                map.put(sectionTitles[menuSection], elementsInSection);
                menuSection++;
                if (!sectionTypeCursor.moveToNext()) {
                    break;
                }
            }
        }
        // The section cursor is closed only after every per-section query has been read.
        sectionTypeCursor.close();
        return map;
    }

    /**
     * Callers own the returned TypedArray and must recycle it, as fillNavDrawerList and
     * addMainMenuItemsToList do.
     */
    private TypedArray getTypedArrayById(int resourceId) {
        TypedArray sectionItems = getResources().obtainTypedArray(resourceId);
        return sectionItems;
    }

    /**
     * Reads a string-array resource and lets the array constructor of NavigationDrawerItem decide
     * how to read it from its type field.
     */
    private NavigationDrawerItem getMainMenuItemById(int resourceId) {
        String[] items = getResources().getStringArray(resourceId);
        NavigationDrawerItem item = new NavigationDrawerItem(getActivity(), items);
        return item;
    }

    private NavigationDrawerItem getMainMenuItemByIdCursor(Cursor itemCursor) {
        NavigationDrawerItem item = new NavigationDrawerItem(getActivity(), itemCursor);
        return item;
    }

    /**
     * Adds one item per cursor row, in row order, to elementsInSection.
     */
    private void addMainMenuItemsToListCursor(Cursor menuCursor, ArrayList<NavigationDrawerItem>
            elementsInSection, int menuSection) {
        NavigationDrawerItem[] menuItems = new NavigationDrawerItem[13];
        if (menuCursor.getCount() > 0) {
            if (menuCursor.moveToFirst()) {
                // Each row is read in place by the cursor constructor, so the cursor must stay on
                // that row while the item is built.
                do {
                    menuItems[menuSection] = getMainMenuItemByIdCursor(menuCursor);
                    elementsInSection.add(menuItems[menuSection]);
                } while (menuCursor.moveToNext());
            }
            menuCursor.close();
        } else {
            MCALogger.logError("ERROR CREATING MAIN MENU. MENU ELEMENTS " +
                    "WRONGLY DEFINED IN XML");
        }
    }

    /**
     * Each entry of the section array is expected to be the resource id of one item's string
     * array; an entry that is not a resource reference is logged and no item is added for it.
     */
    private void addMainMenuItemsToList(int sectionItemId, ArrayList<NavigationDrawerItem>
            elementsInSection, int menuSection) {
        TypedArray sectionItems = getTypedArrayById(sectionItemId);
        for (int sectionItem = 0; sectionItem < sectionItems.length(); sectionItem++) {
            int menuItemsId = sectionItems.getResourceId(sectionItem, 0);
            String[] items = getResources().getStringArray(menuItemsId);
            NavigationDrawerItem[] menuItems = new NavigationDrawerItem[items.length];
            if (menuItemsId > 0) {
                menuItems[menuSection] = getMainMenuItemById(menuItemsId);
                elementsInSection.add(menuItems[menuSection]);
            } else {
                MCALogger.logError("ERROR CREATING MAIN MENU. MENU ELEMENTS " +
                        "WRONGLY DEFINED IN XML");
            }
        }
        sectionItems.recycle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.NavDrawRecyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The loader is started before the adapter exists; the adapter starts with a null cursor,
        // and onLoadFinished swaps the loaded cursor in.
        resetMenuLoader();
        mAdapter = new MainNavDrawerAdapter(getActivity(), null, mMapOptionsMenu, this);
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Called from onViewCreated and from the menu receiver. The isAdded guard is needed because
     * getLoaderManager requires an attached fragment. A live loader is restarted so it queries
     * again; otherwise initLoader creates a new one.
     */
    public void resetMenuLoader() {
        if (isAdded()) {
            Loader loader = getLoaderManager().getLoader(LOADER_CATEGORIES); // ID of loader
            if (loader != null && !loader.isReset())
                getLoaderManager().restartLoader(LOADER_CATEGORIES, null, this);
            else
                getLoaderManager().initLoader(LOADER_CATEGORIES, null, this);
        }
    }

    /**
     * Returns false until setUp has supplied a DrawerLayout.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Dereferences mDrawerLayout without a check, so callers must have called setUp first.
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    /**
     * The host calls this once the fragment is attached, passing the drawer container's view id
     * and the DrawerLayout. The order is: remove any earlier toggle listener, build a new toggle,
     * open the drawer if needed, post syncState, and register the toggle last.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mAppPreferences = new AppPreferences(getActivity());
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Requires an AppCompatActivity with a support action bar; a null action bar would throw
        // here.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // ActionBarDrawerToggle ties together the the proper interactions
        if (mDrawerToggle != null) {
            mDrawerLayout.removeDrawerListener(mDrawerToggle);
        }
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string
                .navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment has been detached, when
                // getActivity would be null, so they return early.
                if (!isAdded()) {
                    return;
                }
                // Hides the keyboard for whatever view has focus, so a search field does not leave
                // the keyboard open over the content.
                View views = getActivity().getCurrentFocus();
                if (views != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(views.getWindowToken(), 0);
                }
                // calls onPrepareOptionsMenu()
                getActivity().supportInvalidateOptionsMenu();
                // findViewById returns the view itself when its own id matches, so this is true
                // only when the closed drawer is itself the search drawer container.
                boolean isSearchDrawer = drawerView.equals(drawerView.findViewById(R.id
                        .search_drawer_container));
                if (isSearchDrawer) {
                    View view = getActivity().getCurrentFocus();
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus can be null here, so it is checked like the path above.
                    if (view != null) {
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                boolean isSearchDrawer = drawerView.equals(drawerView.findViewById(R.id
                        .search_drawer_container));
                if (isSearchDrawer) {
                    // Logs a search-menu event tagged with the app version name each time the
                    // search drawer opens.
                    mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getActivity()), "Menu " +
                            "button selected- Search", null);
                }
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent
                    // auto-showing the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences
                            (getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                // calls onPrepareOptionsMenu()
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
        // per the navigation drawer design guidelines.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            // The drawer opens automatically only on a fresh start; after recreation, or once the
            // user has opened it by hand, it stays as it was.
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posting this waits until the DrawerLayout has restored its open or closed state,
                // so the toggle icon matches it.
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * Called by the adapter, which receives this fragment. It records the position, closes the
     * drawer if one was set up, and forwards the item to the host. A null item still closes the
     * drawer but reaches no callback.
     */
    public void selectedItem(NavigationDrawerItem item, int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null && item != null) {
            mCallbacks.onNavigationDrawerItemSelected(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement NavigationDrawerCallbacks; any other context fails
            // at once with a ClassCastException carrying a clearer message.
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no selection reaches an activity that is no longer attached.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, which also marks the fragment as recreated.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * Uses mDrawerToggle without a check, so a configuration change must not arrive before setUp.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Show the global menu only while the drawer is open.
        if (mDrawerLayout != null && isDrawerOpen()) {
            // The drawer callbacks invalidate the options menu on each open and close, so this
            // runs again and adds or removes the global menu.
            inflater.inflate(R.menu.global, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press by opening or closing the drawer; other items
        // go to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        // The title is shown only when AppPreferences reports a single journal.
        actionBar.setDisplayShowTitleEnabled(mAppPreferences.isSingleJournal());
    }

    private android.support.v7.app.ActionBar getActionBar() {
        // Casts the host to AppCompatActivity, which the action bar setup in setUp relies on.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Builds the category cursor loader from ArticleController. The 500 ms throttle means content
     * changes are delivered at most once per half second.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;
        loader = new ArticleController(getActivity()).createCursorLoaderTocAllCategoriesList(-1,
                true);
        if (loader != null)
            loader.setUpdateThrottle(500);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null adapter means a menu broadcast dropped it, so a new adapter is built around the
        // rebuilt mMapOptionsMenu before the cursor is swapped in.
        if (mAdapter != null) {
            mAdapter.swapCursor(data);
        } else {
            mAdapter = new MainNavDrawerAdapter(getActivity(), data, mMapOptionsMenu, this);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor reference because the loader is about to close it.
        if (mAdapter != null)
            mAdapter.swapCursor(null);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(NavigationDrawerItem item);
    }

    /**
     * Holds one drawer entry in public fields. It can be built from a string-array resource or
     * from the current row of a configuration cursor.
     */
    public static class NavigationDrawerItem {
        public String title;
        public Context context;
        public boolean sortByXml;
        public Integer iconResId;
        public String flagText;
        public String url;
        public int itemType;
        public int categoryId;
        public int journalId;
        public String feedType;
        public NavigationDrawerItem() {
            /** Left Empty Intentionally **/
        }
        public String useDoiLink;
        /**
         * Reads a string array whose layout depends on the number at position 0. For example, "3"
         * gives a feed item: itemType 5, URL from position 2, icon from 5, sort flag from 4, flag
         * text from 6, DOI link from 7 and feedType "3". "12" gives itemType 12 with icon from 2
         * and URL from 3. An empty type gives value 0, which takes the second branch and leaves
         * itemType at 0. Non-numeric text throws NumberFormatException. Feed arrays need at least
         * 8 entries and others at least 4.
         */
        public NavigationDrawerItem(Context p_context, String[] p_Item) {
            int value = 0;
            String type = p_Item[DRAWER_ITEM_TYPE_INDEX];
            if (!type.isEmpty()) {
                value = Integer.parseInt(type);
            }
            if (!p_Item[DRAWER_ITEM_TITLE_INDEX].isEmpty()) {
                this.title = p_Item[DRAWER_ITEM_TITLE_INDEX];
            }

            if (value > 0 && value < 10) {
                if (!p_Item[DRAWER_ITEM_TYPE_INDEX].isEmpty()) {
                    // Every feed type from 1 to 9 maps to itemType 5 (0 plus 5); the actual type
                    // number is kept in feedType.
                    this.itemType = DRAWER_ITEM_TYPE_INDEX + 5;
                }
                if (!p_Item[DRAWER_ITEM_ICON_FEED_INDEX].isEmpty()) {
                    // getIdentifier returns 0 when no drawable has that name, so iconResId can be
                    // 0 rather than null.
                    this.iconResId = p_context.getResources().getIdentifier(p_Item
                                    [DRAWER_ITEM_ICON_FEED_INDEX], "drawable",
                            p_context.getPackageName());
                }

                if (!p_Item[DRAWER_ITEM_URL_FEED_INDEX].isEmpty()) {
                    this.url = p_Item[DRAWER_ITEM_URL_FEED_INDEX];
                }

                if (!p_Item[DRAWER_ITEM_SORTBYXML_INDEX].isEmpty()) {
                    this.sortByXml = p_Item[DRAWER_ITEM_SORTBYXML_INDEX].equals(SORT_BY_XML);
                }

                if (!p_Item[DRAWER_ITEM_FLAG_TEXT_INDEX].isEmpty()) {
                    this.flagText = p_Item[DRAWER_ITEM_FLAG_TEXT_INDEX];
                }

                if (!p_Item[DRAWER_ITEM_USE_DOI_LINK_INDEX].isEmpty()) {
                    this.useDoiLink = p_Item[DRAWER_ITEM_USE_DOI_LINK_INDEX];
                }

                this.feedType = Integer.toString(value);

            } else {
                if (!p_Item[DRAWER_ITEM_TYPE_INDEX].isEmpty()) {
                    this.itemType = value;
                }

                if (!p_Item[DRAWER_ITEM_ICON_INDEX].isEmpty()) {
                    this.iconResId = p_context.getResources().getIdentifier(p_Item
                            [DRAWER_ITEM_ICON_INDEX], "drawable", p_context.getPackageName());
                }

                if (!p_Item[DRAWER_ITEM_URL_INDEX].isEmpty()) {
                    this.url = p_Item[DRAWER_ITEM_URL_INDEX];
                }
            }
        }

        /**
         * Reads the cursor's current row, so the caller must position it first. Unlike the array
         * form, itemType keeps the raw ItemType value in every case, and feedType comes from its
         * own column. For types 1 to 9 the SortByXML column must be non-null, because equals is
         * called on it.
         */
        public NavigationDrawerItem(Context p_context, Cursor p_Item) {
            int value = p_Item.getInt(p_Item.getColumnIndex("ItemType"));
            this.title = p_Item.getString(p_Item.getColumnIndex("Title"));
            if (value > 0 && value < 10) {
                this.itemType = value;
                this.iconResId = p_context.getResources().getIdentifier(p_Item
                                .getString(p_Item.getColumnIndex("Icon")),
                        "drawable", p_context.getPackageName());
                this.url = p_Item.getString(p_Item.getColumnIndex("URL"));
                this.sortByXml = p_Item.getString(p_Item.getColumnIndex("SortByXML"))
                        .equals(SORT_BY_XML);
                this.flagText = p_Item.getString(p_Item.getColumnIndex("FlagText"));
                this.useDoiLink = p_Item.getString(p_Item.getColumnIndex("UseDOILink"));
                this.feedType = p_Item.getString(p_Item.getColumnIndex("FeedType"));
            } else {
                // Non-feed rows read only ItemType, Icon and URL; sortByXml, flagText, useDoiLink
                // and feedType keep their defaults.
                this.itemType = p_Item.getInt(p_Item.getColumnIndex("ItemType"));
                this.iconResId = p_context.getResources().getIdentifier(p_Item
                                .getString(p_Item.getColumnIndex("Icon")),
                        "drawable", p_context.getPackageName());
                this.url = p_Item.getString(p_Item.getColumnIndex("URL"));
            }

        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Broadcast receiver for menu Updates.
     */
    public class MenuUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The hybrid-mode flag defaults to false when the extra is missing.
            boolean hybridModeIntent = intent.getBooleanExtra("Value for Hybrid Mode Intent",
                    false);
            if (hybridModeIntent) {
                // Rebuilds the sections from the configuration and drops the adapter, so the next
                // onLoadFinished wraps the new map in a new adapter.
                mMapOptionsMenu = fillNavDrawerListUsingConfiguration();
                mAdapter = null;
            } else {
                mMapOptionsMenu = fillNavDrawerListUsingConfiguration();
                mAdapter = null;
            }
            // Restarting the loader leads to the onLoadFinished call that installs the new
            // adapter; if the fragment is not added, nothing loads until onViewCreated runs again.
            resetMenuLoader();
        }
    }
}
