/*
 * Holds the app's shared fixed values: string keys for intent extras, bundles, preferences and
 * broadcast receiver tags; integer codes for modes, actions, dialogs, request codes and sort
 * types; SQL text fragments; and compiled regex patterns. A few boolean flags are computed once,
 * when the class loads, from the running device's Build information. Two fields are not final, so
 * they act as mutable process-wide state that any caller can change. The class is final and has a
 * private constructor, so it is only read through its static members.
 */
package com.evrinia.constants;

import android.os.Build;

import java.util.regex.Pattern;

/**
 * Core Application Constants
 */
public final class Constants {
    /**
     * Not final, so any code can reassign it. Every reader in the process sees the latest write,
     * and the value starts at 0.
     */
    public static int mOffset = 0;

    /**
     * Key under which one of the mode values below is passed. Normal 0, search 1, annual meetings
     * 2, feed 3 and event 4 are all distinct.
     */
    public static final String ARTICLES_ACTIVITY_MODE = "articlesActivityMode";
    public static final int ARTICLES_NORMAL_MODE = 0;
    public static final int ARTICLES_SEARCH_MODE = 1;
    public static final int ARTICLES_ANNUALMEETINGS_MODE = 2;
    public static final int EVENT_NORMAL_MODE = 4;
    public static final int FEED_NORMAL_MODE = 3;
    /**
     * Equals the number of mode values 0 through 4, so an array indexed by mode needs exactly this
     * many slots.
     */
    public static final int ACTIVITIES_MODE_COUNT = 5;
    /**
     * Padded with spaces so it can be concatenated straight into SQL, e.g. "date" + ORDER_DESC
     * gives "date DESC ".
     */
    public static final String ORDER_DESC = " DESC ";
    public static final String ORDER_ASC = " ASC ";
    public static final String JOURNALID = "journalId";
    public static final int ALL_JOURNALS_ID = 0;
    /**
     * Trailing space lets it chain with WHEN, THEN, ELSE and END further down. For example, CASE +
     * WHEN + "x=1" + THEN + "0" + ELSE + "1" + END gives "case WHEN x=1 THEN 0 ELSE 1 END ".
     */
    public static final String CASE = "case ";
    //Constant to replace Date when is a No Available Cover Image
    public static final String COVER_IMAGE_NO_AVAILABLE_DATE = "1960-01-01-T01:00:00Z";
    public static final String COVER_IMAGE_NO_AVAILABLE_IMAGE = "coverImageNoAvailable";

    // Type of menu button being used by user to check if shows Feeds Layout.
    public static final String MENU_TYPE_FEED = "Feeds";
    // Type of menu button being used by user to check if shows Article Categories Layout.
    public static final String MENU_TYPE_CATEGORIES = "Categories";
    // Type of menu button being used by user to check if shows Main Menu Layout.
    public static final String MENU_TYPE_MAIN = "Main";
    /**
     * Menu types are compared as strings. MENU_TYPE_CATEGORIES and MENU_TYPE_MAIN hold the same
     * text as the navigation drawer names further down.
     */
    public static final String MENU_TYPE_SOCIAL = "Social";

    /**
     * Inch thresholds are doubles, so a computed diagonal is compared without integer truncation.
     */
    public final static double TABLET_SEVEN_INCHES = 6.8;
    public final static double TABLET_TEN_INCHES = 9.8;
    public final static int TABLET_SIZE = 5;
    public final static int MAX_MENU_BUTTONS = 2;
    /**
     * Unlike its neighbours this is not final, so its value can be changed at runtime for every
     * later reader.
     */
    public static int ARTICLE_LIST_COUNT_TABLET = 7;

    //screen sizes
    public static final String SIZE_SMALL = "small";
    /**
     * These match Android's screen size qualifier names, and the density group below matches the
     * density qualifier names.
     */
    public static final String SIZE_NORMAL = "normal";
    public static final String SIZE_LARGE = "large";
    public static final String SIZE_XLARGE = "xlarge";
    public static final String SIZE_UNDEFINED = "undefined";

    //densities
    public static final String DENSITY_XXHDPI = "xxhdpi";
    public static final String DENSITY_XHDPI = "xhdpi";
    public static final String DENSITY_HDPI = "hdpi";
    public static final String DENSITY_MDPI = "mdpi";
    public static final String DENSITY_LDPI = "ldpi";

    //URLS
    public static final String ANDROID_XXHDPI = "android_xxhdpi";
    public static final String ANDROID_XHDPI = "android_xhdpi";
    public static final String ANDROID_HDPI = "android_hdpi";
    public static final String ANDROID_MDPI = "android_mdpi";
    public static final String ANDROID_IDPI = "android_idpi";

    public static final boolean CHECKICON_SETTINGS = true;

    /**
     * Compare with equals, not ==, since strings built at runtime are not guaranteed to be this
     * same instance.
     */
    public static final String EMPTY_STRING = "";

    public static final int RIGHT_LINK_INDEX = 7;
    public static final String CORE_APPLICATION_ID = "com.evrinia";

    // Start, Failure or Success handler codes
    public static final int SUCCESS = 0;

    public static final int FAILURE = 1;

    public static final int EXTERNAL_MEDIA_UNAVAILABLE = 2;
    public static final int NO_INTERNET_CONNECTION = 3;
    public static final int REQUIRED_UPGRADE = 5;

    public static final int RETENTION_CONTENT_POSITION = 1;

    //the number of articles to get PER QUERY
    public static final String ARTICLE_COUNT = "count";

    //Intents between activities in portrait mode.
    public static final String ARTICLE_ID_VIEWED = "articleIdViewed";
    public static final String FEED_DETAIL_ARRAY_BUNDLE = "feedArray";

    //cache value for content of articles
    public static final int HIGH_CACHING = 2;
    public static final int MEDIUM_CACHING = 1;

    // Intent extras
    public static final String AUTHENTICATION_EXTRA = "authenticationExtra";
    public static final String
            AUTOMATIC_AUTH_CHECK =
            "automaticAuthCheck";

    // Bookmark storage and sync states
    public static final int AUTHORIZED_USER_BOOKMARK_STORED_IN_LOCAL_DATABASE_AND_SYNC_WITH_SERVER = 1;
    public static final int AUTHORIZED_USER_BOOKMARK_STORED_IN_LOCAL_DATABASE_NOT_SYNC_WITH_SERVER = 0;
    public static final int UNAUTHORIZED_USER_BOOKMARK_STORED_IN_LOCAL_DATABASE_NOT_SYNC_WITH_SERVER = 2;

    public static final String BOOKMARK_JSON = "bookmarkJson";

    public static final String URL_TAG = "url";
    public static final String USE_DOI_LINK_TAG = "useDOILink";
    public static final String TITLE_TAG = "title";
    public static final String TYPE_TAG = "type";

    public static final String UNIVERSAL_ALERT_RECEIVER = "UniversalAlertReceiver";


    public static final String TEXT_EXIT = "exit";

    /**
     * Feed types as strings hold the same numbers as NEWS_TYPE_RSS..NEWS_TYPE_ITUNES, so
     * Integer.parseInt(RSS_FEED_TYPE) equals NEWS_TYPE_RSS.
     */
    public static final String RSS_FEED_TYPE = "1";
    public static final String RDS_FEED_TYPE = "2";
    public static final String ATOM_FEED_TYPE = "3";
    public static final String ITUNES_FEED_TYPE = "4";

    public static final String SORT_BY_XML_TAG = "sortByXml";
    public static final String SORT_TYPE = "sortType";
    /**
     * Equals Boolean.toString(false), so a stored boolean flag can be compared to it as text.
     */
    public static final String SORT_BY_XML_FALSE = "false";

    // Tags for receivers and handlers
    public static final String PROGRESS_BAR_HANDLER_RECEIVER = "ProgressBarHandler";
    public static final String PROGRESS_BAR_UPDATE_RECEIVER = "ProgressBarUpdate";
    public static final String AUTHENTICATION_FINISHED_CHECK_RECEIVER =
            "AutomaticAuthenticationCheckReceiver";
    public static final String SHOW_MAIN_ACTIVITY = "ShowMainActivity";
    public static final String SHOW_ERROR = "ShowError";
    public static final String LOADING_INDICATOR_FEED = "LoadingIndicatorFeed";
    public static final String CALL_FEED_SITES = "CallFeedSites";
    public static final String CALL_APP_VERSION_TASK = "CallAppVersionTask";
    public static final String APP_CONFIGURATION_RECEIVER = "AppConfigurationReceiver";
    public static final String CREATE_TASK = "CreateTask";
    public static final String FILL_LIST_VIEW_RECEIVER = "FillListView";
    public static final String CONNECTION_DID_CHANGE = "ConnectionDidChangeCheck";
    public static final String SETTINGS_DEAUTHETICATE_RECEIVER = "DeathenticateReceiver";

    public static final String FILL_EVENTS_LIST_VIEW = "FillEventsListView";
    public static final String AUTHENTICATION_MESSAGE = "autenticationMessage";
    public static final String AUTHENTICATION_CHECK_RECEIVER = "AuthenticationCheckReceiver";

    public static final String STOP_TASKS = "StopTasks";
    public static final String STOP_CONTENT_TASKS = "stopContentTasks";
    public static final String STOP_IMMEDIATE_TASKS = "stopImmediateTasks";
    public static final String STOP_ALL_TASKS = "stopAllTasks";

    //Welcome Screen
    public static final String START_FULL_SYNC = "startFullSync";


    public static final String GET_MORE_BUTTON_HANDLER_RECEIVER = "GetMoreButtonHandler";
    public static final String DIALOG_GET_MORE_RECEIVER = "DialogGetMore";

    public static final String CHECK_DATABASE = "CheckDatabase";
    public static final String REFRESH_IP = "RefreshIP";
    /**
     * The literal text "NULL" for building SQL strings, not the Java null reference.
     */
    public final static String NULL = "NULL";

    public final static String
            INIT_INITIAL_DATA_TASK =
            "InitDataTask";

    /*Shared preferences constants*/
    public static final String AUTHENTICATION_RESULT = "authenticationResult";
    public static final String TASK_ID = "taskId";
    public static final String TASK_FINISHED_DEBUG_MESSAGE = "debugTaskFinished";
    public static final String JOURNAL_LIST = "journalList";
    public static final String REMOVEBOOKMARK_STATUS = "RemoveBookmarkStatus";
    public static final String BOOKMARK_STATUS = "BookmarkStatus";


    //Network access type
    public final static int FEED_ACTIVITY = 1;
    public final static int ARTICLE_ACTIVITY = 0;
    public final static int EVENT_ACTIVITY = 2;

    //Request codes for onActivityResult
    public final static int SETTINGS_ON_RESULT = 114;
    public final static int AUTHENTICATION_ON_RESULT = 115;
    public final static int RELATED_ARTICLES_ON_RESULT = 116;
    public final static int FINISHED = 117;
    /**
     * Shares the value 1 with many unrelated constants, so it only identifies a task where no
     * other code of 1 is in play.
     */
    public final static int TASK_ARTICLE_IMAGES_DOWNLOAD = 1;

    //Custom's Alert Dialog
    public final static int DIALOG_FAIL_AUTHENTICATION = 1;
    public final static int DIALOG_SUCESS_AUTHENTICATION = 2;
    public final static int DIALOG_EMAIL_STEP1_SUCESS = 3;
    public final static int DIALOG_EMAIL_STEP3 = 4;
    public final static int DIALOG_ERROR_AUTHENTICATION = 6;
    public final static int DIALOG_ALL_JOURNALS_AUTHENTICATED = 7;
    public final static int DIALOG_FAIL_AUTHENTICATION_BY_EMAIL = 8;
    public final static int DIALOG_PLEASE_ENTER_USERNAME_AND_PASSWORD = 9;

    //search
    //when the article query result contains 0 or less articles then it will inform the user after x miliseconds
    public final static int NO_SEARCH_RESULT_ALERT_INTERVAL = 3000;


    // Categorical and chronological sorting types
    public final static int CATEGORICAL_TYPE = 0;
    public final static int CHRONOLOGICAL_TYPE = 1;
    public final static int ISSUES_TYPE = 2;

    public static final int IMAGES_BATCH_SIZE = 10;

    /**
     * Evaluated once at class load from SDK_INT, so each flag is fixed for the life of the
     * process.
     */
    public static final boolean HAS_GINGERBREAD = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    public static final boolean HAS_HONEYCOMB = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static final boolean HAS_HONEYCOMB_MR1 = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    // Samsung GT-P / SPH- / SCH- models running below Honeycomb
    public static final boolean GT_7INCH_22 = "samsung".equals(Build.MANUFACTURER) && ("GT-P"
            .equals(Build.MODEL.substring(0, 4)) || "SPH-".equals(Build.MODEL.substring(0, 4))
            || "SCH-".equals(Build.MODEL.substring(0, 4))) && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    /**
     * Declared long so products such as hours * SECONDS_ON_HOUR * MILLISECONDS_ON_SECOND are
     * computed in long arithmetic. MILLISECONDS is 24 * 3600 * 1000 = 86400000, one day in
     * milliseconds.
     */
    public static final long SECONDS_ON_HOUR = 3600;
    public static final long MILLISECONDS_ON_SECOND = 1000;
    public static final long MILLISECONDS = 86400000;
    public final static int TASK_DONE = 100;
    public final static int MIN_AVAILABLE_MEMORY = 5;
    public static final String UPDATE_REQUIRED = "Required";
    /**
     * Action codes run from 550 to 563 and are distinct; 556 and 561 are not used.
     */
    public static final int ACTION_DO_NOTHING = 550;
    public static final int ACTION_UPDATE_VERSION = 551;
    public static final int ACTION_FINISH_ACTIVITY = 552;
    public static final int ACTION_START_AUTHENTICATION = 553;
    public static final int ACTION_SHARE = 554;
    public static final int ACTION_FREE_ACCESS = 555;
    public static final int ACTION_EXIT_APPLICATION = 557;
    public static final int ACTION_EXIT_NO_MEMORY = 558;
    public static final int ACTION_EXIT_NO_EXTERNAL_STORAGE = 559;
    public static final int ACTION_WELCOME = 560;
    public static final int ACTION_REMOVE_BOOKMARK = 562;
    public static final int ACTION_DO_REDIRECT = 563;
    public static final int NEWS_TYPE_RSS = 1;
    public static final int NEWS_TYPE_RDF = 2;
    public static final int NEWS_TYPE_ATOM = 3;
    public static final int NEWS_TYPE_ITUNES = 4;
    /*
    * Offline AD download constants
    */
    public static final String INTERSTITIAL_AD_RECEIVER = "InterstitialAdReceived";
    public static final String OA_ENDED = "oaEnded";
    /*
    * Notifications receiver ids
    * */
    public static final String OFFLINE_MCDS_MESSAGE_RECEIVER = "OfflineMcdsMessage";
    public static final String OFFLINE_AD_DOWNLOADED_RECEIVER = "OfflineAdDownloaded";
    /**
     * Same text as MENU_TYPE_CATEGORIES and MENU_TYPE_MAIN, so a string comparison cannot tell a
     * drawer name from a menu type.
     */
    public static final String NAV_DRAWER_CATEGORIES_NAME = "Categories";
    public static final String NAV_DRAWER_CATEGORIES_MAIN = "Main";
    public static final String DEFAULT_FEED_NAMES = "FeedPositionDefault";
    public static final int NAV_DRAWER_CATEGORY_TYPE = 13;
    /**
     * The _INDEX constants and TABS_ITEM_FEED_ARRAY are positions 0, 1 and 2, while
     * TABS_ITEM_TYPE_* are kinds 0 to 4. The numbers overlap, so mixing the two sets compiles
     * without warning. FEED_ARRAY and ALL_ARTICLES_TYPE_INDEX share position 2.
     */
    public static final int TABS_MENU_TYPE = 0;
    public static final int TABS_ISSUE_CATEGORIES_TYPE = 1;
    public static final int TABS_GENERAL_CATEGORIES_TYPE = 2;
    public static final int TABS_ITEM_TYPE_INDEX = 0;
    public static final int TABS_ITEM_FEED_ARRAY = 2;
    public static final int TABS_ITEM_TYPE_ISSUES_LIST = 1;
    public static final int TABS_ITEM_TYPE_FEED = 2;
    public static final int TABS_ITEM_TYPE_ISSUE_ARTICLE_CATEGORY = 3;
    public static final int TABS_ITEM_TYPE_GENERAL_ARTICLE_CATEGORY = 4;
    public static final int TABS_ITEM_TITLE_INDEX = 1;
    public static final int TABS_ITEM_TYPE_ALL_ARTICLES = 0;
    public static final int TABS_ITEM_ALL_ARTICLES_TYPE_INDEX = 2;
    public static final String OPEN_ISSUE = "openIssue";
    public static final String DEFAULT = "DEFAULT";
    /**
     * [\s+] matches whitespace or a literal plus. The pattern needs such characters, then one or
     * more of & ' % / whitespace or hyphen, then one more whitespace or plus. For " & ", the
     * leading space matches the first group, "&" the middle one after backtracking, and the final
     * space the last.
     */
    public static final String SPECIAL_REGULAR_EXP = "[\\s+]+[&'%/\\s-]+[\\s+]";
    /**
     * Used with split, so runs of spaces count as one separator, e.g. "a   b" splits into "a" and
     * "b".
     */
    public static final String SPACE_REGULAR_EXP = "\\s+";
    public static final String LINE_CHANGE = "\n";
    public static final String FILE_URL = "file:///";
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    /**
     * A prefix of both HTTP and HTTPS, so startsWith(HTTP_URL) accepts either scheme.
     */
    public static final String HTTP_URL = "http";
    public static final int LOADER_THROTTLE = 500;
    /*
    Drawer types
     */
    public static final int NAV_DRAWER_JOURNAL_TYPE = 10;
    public static final int NAV_DRAWER_FEEDS_TYPE = 5;
    public static final int NAV_DRAWER_BOOKMARKS_TYPE = 11;
    public static final int NAV_DRAWER_WEB_VIEW_TYPE = 12;
    /*
    Articles references indexes
     */
    public static final int PAP_REFERENCE_INDEX = 0;
    public static final int PUBLIC_ACCESS_REFERENCE_INDEX = 1;
    public static final int SUPP_DATA_REFERENCE_INDEX = 2;
    public static final int VIDEO_REFERENCE_INDEX = 3;
    public static final int AUDIO_REFERENCE_INDEX = 4;
    public static final int BOOKMARKED_REFERENCE_INDEX = 5;
    public static final int CME_REFERENCE_INDEX = 6;
    /**
     * Written as an HTML comment, so it renders as nothing if left in the markup.
     */
    public static final String CSS_FONT_CLASS = "<!--fontClass-->";
    /**
     * Wrapping a fragment between these gives it one top element, e.g. "<b>x</b>text" becomes
     * "<root><b>x</b>text</root>".
     */
    public static final String ROOT_OPEN = "<root>";
    public static final String ROOT_CLOSE = "</root>";
    /**
     * Bookmark flags are the strings "1" and "0", not integers, so compare them with equals.
     */
    public static final String BOOKMARK = "1";
    public static final String UN_BOOKMARK = "0";

    public static final String STRING_SPACE = " ";
    /**
     * Padded like the other SQL fragments so clauses join directly, e.g. "a=1" + AND_OPERATOR +
     * "b=2" gives "a=1 AND b=2".
     */
    public static final String AND_OPERATOR = " AND ";
    public static final String OR_OPERATOR = " OR ";
    public static final String COMMA = ",";
    public static final String WHEN = "WHEN ";
    public static final String THEN = " THEN ";
    public static final String ELSE = " ELSE ";
    public static final String END = " END ";
    public static final String DISTINCT = "Distinct ";
    /**
     * In this pattern, MM is months and dd is day of month; lower-case mm would mean minutes.
     */
    public static final String DATE_PATTERN_YYYY_MM_DD = "yyyy-MM-dd";
    /**
     * Appending a DOI to this prefix gives its resolver URL.
     */
    public static final String DOI_PREFIX_URL = "http://dx.doi.org/";
    public static final String ABOUT_BLANK_URL = "about:blank";

    /**
     * SQLite type names used in column definitions.
     */
    public static final String TEXT = "TEXT";
    public static final String BOOLEAN = "BOOLEAN";
    public static final String INTEGER = "INTEGER";
    public static final String CSS_TAG = "css";
    public static final String EQUALS = " = ";
    public static final String VOLUME = "vol";
    public static final String JOURNAL_NAME = "journal_name";
    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    public static final Pattern IP_FORMAT_PATTERN = Pattern
            .compile("^([0-9]{1,3}\\.){3}[0-9]{1,3}$");
    /**
     * Matches exactly one character: letters, digits, & ' % / whitespace or hyphen. For example
     * "a" matches and "#" does not.
     */
    public static final Pattern SEARCH_FORMAT_PATTERN = Pattern
            .compile("[a-zA-Z0-9&'%/\\s-]");
    /**
     * Same text as LINE_CHANGE, so search strings are one per line.
     */
    public static final String SEARCH_STRINGS_SEPARATOR = "\n";
    /**
     * Search modes 0 to 4 are distinct, but SEARCH_TYPE shares the value 3 with SEARCH_BY_AUTHOR.
     */
    public static final int SEARCH_BY_AUTHOR = 3;
    public static final int SEARCH_BY_TITLE = 4;
    public static final int SEARCH_TYPE = 3;
    public static final int SEARCH_PHRASE = 2;
    public static final int SEARCH_ANY_TERMS = 1;
    public static final int SEARCH_ALL_TERMS = 0;
    public static final String PN_BADGE = "badge";
    public static final String EXTRA_INFO = "extraInformation";
    public static final int MAX_ICONS = 7;
    public static final String ELLIPSIS = "...";
    public static final String DOT = ".";
    public static final String BACKSLASH = "/";
    public static final int MAX_TWITTER_RETRIES = 3;
    public static final String GET_MORE_MODE_ARG = "getMoreMode";
    public static final String ISSUE = "issue";
    public static final String COLON = ":";
    /**
     * Feed field positions 0, 1, 3, 4 and 5; position 2 is not named in this group.
     */
    public static final int FEED_USE_DOI_LINK_INDEX = 5;
    public static final int FEED_FLAG_TEXT_INDEX = 4;
    public static final int FEED_SORT_INDEX = 3;
    public static final int FEED_ID_INDEX = 1;
    public static final int FEED_TYPE_INDEX = 0;
    public static final String TYPEORDER = "typeOrder";
    public static final String OSNAME = "android";
    /**
     * Same value "url" as URL_TAG.
     */
    public static final String IMAGE_URl = "url";
    /**
     * Ends with "url=", so a document link appended directly becomes that query value.
     */
    public static final String GOOGLE_DOCS_VIEWER_URL = "http://docs.google.com/viewer?&url=";

    /**
     * Constructor privado
     */
    private Constants() {
    }


}
