/*
 * Holds the fixed event names and labels sent with the app's analytics calls, grouped by screen or
 * feature, with no state or behaviour beyond the string values. Since the value is the text that
 * gets recorded, editing one renames that event from then on, and reports then split between the
 * old and new text. Several groups pair event names with option labels, such as the font-size
 * change event with the Small, Medium and Large Font labels.
 */
package com.evrinia.analytics;

public final class AnalyticsConstants {

//================================================Settings Screen======================================================================
	public static final String SETTINGS_OPTION_SELECTED = "Settings option selected";

	//Authentication
	public static final String AUTHENTICATION = "Setting view - Authentication";
	/**
	 * Like AUTHENTICATION above, these use the prefix "Setting view - ", while the later groups
	 * spell it "Settings view". A filter on one prefix does not match the other.
	 */
	public static final String AUTHENTICATION_BY_EMAIL = "Setting view - Authentication By Email";
	public static final String AUTHENTICATION_STATUS = "Setting view - Authentication Status";
	public static final String FORGOT_PASSWORD = "Setting view - Forgot Password";
	public static final String INSTITUTIONAL_LOGIN  = "Setting view - Institutional Login";
	public static final String INDIVIDUAL_LOGIN  = "Setting view - Individual Login";

	//Caching

	public static final String	CACHE_SET_HIGH = "High Cache";
	/**
	 * The cache levels are bare labels with no screen prefix, unlike the startup event name that
	 * follows them.
	 */
	public static final String	CACHE_SET_MEDIUM = "Medium Cache";
	public static final String	CACHE_SET_LOW = "Low Cache";
	public static final String	LOGCACHESETTINGSTARTUP = "Settings view - Cache Setting on Start up";


	//Content Retention
	public static final String CONTENT_RETATION_STARTUP = "Settings view - Content Retention on start-up";
	/**
	 * Retention has a startup event and a change event. CONTENT_RETANTION_TO starts with "day" and
	 * has no leading space or number, so text joined in front of it, such as "7 ", must end with
	 * its own space to read "7 day Retention".
	 */
	public static final String CONTENT_RETATION_CHANGE ="Settings view - Content Retention change";
	public static final String CONTENT_RETANTION_TO = "day Retention";

	//font size

	public static final String FONT_SIZE_STARTUP = "Settings view -Font Size setting on start-up";
	/**
	 * Font size follows the same startup and change pattern, though here there is no space after
	 * the dash ("view -Font").
	 */
	public static final String FONT_SIZE_CHANGE = "Settings view -Font Size change";
	public static final String FONT_CHANGE_TO_SMALL = "Small Font";
	public static final String FONT_CHANGE_TO_MEDIUM = "Medium Font";
	public static final String FONT_CHANGE_TO_LARGE = "Large Font";

	//E-Mail Digest
	public static final String DEFAULT_EMAIL_STARTUP = "Settings view - Log Default E-Mail setting on start-up";
	/**
	 * The two e-mail state labels record only whether a default address is blank or populated.
	 * They carry no address.
	 */
	public static final String DEFAULT_EMAIL_CHANGE = "Settings view - Default E-Mail change";
	public static final String DEFAULTEMAILBLANK = "Default E-Mail - Blank";
	public static final String DEFAULTEMAILPOPULATED = "Default E-Mail - Populated";


//==================================== ======================================================================================================
	public static final String NUMBERARTICLESPERSESSION ="Number of Articles Viewed per Session";
	/**
	 * USERSAUTHENTICATED holds the same text as AUTHENTICATEDUSER further down, so both names
	 * produce identical event text.
	 */
	public static final String USERSAUTHENTICATED= "User Authenticated";
	public static final String UNAUTHENTICATEDUSER= "User Not Authenticated";
	public static final String INSTITUTIONALAUTHENTICATION= "Institutional Authentication";
	public static final String INDIVIDUALAUTHENTICATIONMODE= "Individual Authentication";
//--------------------------------Articles Viewed-------------------------------------------------
	//categories
	public static final String ARTICLES_VIEWED_RANGE_1="1-5 Articles Viewed";
	/**
	 * Going by their labels, session article counts are bucketed in fives: 1-5, 6-10, 11-15 and
	 * 16-20, then 21+ for anything higher. For example, 14 articles reads as
	 * ARTICLES_VIEWED_RANGE_3.
	 */
	public static final String ARTICLES_VIEWED_RANGE_2="6-10 Articles Viewed";
	public static final String ARTICLES_VIEWED_RANGE_3="11-15 Articles Viewed";
	public static final String ARTICLES_VIEWED_RANGE_4="16-20 Articles Viewed";
	public static final String ARTICLES_VIEWED_RANGE_5 = "21+ Articles Viewed";
	/**
	 * Same text as NUMBERARTICLESPERSESSION, so either name yields the same event.
	 */
	public static final String ARTICLES_PERSESSION_COUNTER="Number of Articles Viewed per Session";


	/**
	 * Article media events are written both as "Article Media-" and as "Article Media - " below,
	 * so the prefix spacing differs between constants.
	 */
	public static final String FULL_SIZE_IMAGE_IN_ARTICLE="Article Media- User views Full Size Image";
	public static final String ARTICLE_BOOKMARKED_MESSAGE="Bookmark - Article bookmarked";
	public static final String ARTICLE_BOOKMARKED_REMOTE_MESSAGE ="Bookmark - Bookmark removed";

	public static final String CATEGORY_NAVIGATION_HOME="Navigation - Category Navigation";
	public static final String BOOKMARK_DRAWER_OPTION="Navigation Drawer option selected - Bookmarks";
	public static final String HOME_DRAWER_OPTION="Navigation Drawer option selected - Home";

	/**
	 * These two end with a full stop, unlike the other drawer options, and the full stop is part
	 * of the recorded text.
	 */
	public static final String WEB_VIEW_NAV="Navigation Drawer option selected - WebView.";
	public static final String RSS_FEEDS__ITEMS_DRAWER="Navigation Drawer option selected - Feeds.";

	public static final String SEARCH_ARTICLE="Search view - User searches for an article";
	public static final String ARTICLE_VIEWED="Article Media- Views an article";
	public static final String ARTICLE_UNREADED="Article Media- Views an unread article";
	public static final String ARTICLE_EXTERNAL_BROWSER="Article Media - External Browser.";
	
	public static final String ARTICLE_PDF_DOWNLOAD="Article Media - User downloads associated PDF";
	public static final String VIEW_ASSOCIATED_AUDIO="Article Media- User views associated audio";
	public static final String VIEW_ASSOCIATED_VIDEO="Article Media- User views associated video";


	/**
	 * One sharing event per channel, all under the "Sharing - " prefix.
	 */
	public static final String SHARING_PDF="Sharing - Share by PDF by email";
	public static final String SHARING_EMAIL="Sharing - Share by Email";
	public static final String SHARING_FACEBOOK= "Sharing - Share by facebook";
	public static final String SHARING_TWITTER= "Sharing - Share by Twitter";
	public static final String SHARING_LINKEDIN= "Sharing - Share by LinkedIn";
	public static final String SHARING_BY_SMS= "Sharing - Share by SMS";

//------------------------Bookmark Analytics ------------------
	public static final String ARTICLE_BOOKMARKED ="Events- abstract added to bookmarks";
	/**
	 * Events from the bookmarks view, kept apart from the article bookmark events above by their
	 * "Bookmarks View-" prefix.
	 */
	public static final String MAX_BOOKMARKS ="Bookmarks View- Hit max of Bookmarks";
	public static final String BOOKMARKSSHARINGBYEMAIL ="Bookmarks View- Share by email";

	public static final String FEEDSHARINGBYEMAIL ="Feed View- Share by email";

//------------------------Issue Tabs & Event Analytics ------------------
	public static final String EVENTSHARINGBYEMAIL = "Event View- Share by email";
//-------------------- Authentication ------------------
	public static final String AUTHENTICATEDUSER = "User Authenticated";
	/**
	 * Application lifecycle events and the journal selector event.
	 */
	public static final String APPLICATION_START = "Events- Application Started/app launched";
	public static final String JOURNAL_SELECTOR_SPINNER = "Spinner - Journal Selector";
	public static final String APPLICATION_ON_RESUME = "Events- Application on Resume";
//--------------------- FaceBook Analytics ---------------------------
	public static final String FACEBOOK_LIKED ="Events- Facebook liked";
//--------------------- Menu option selected Analytics ---------------------------
	public static final String SEARCH_MENU_OPENED = "Menu button selected- Search";
//--------------------- Get More Analytics ---------------------------
	public static final String GETMOREISSUES = "Get More Issues";
	/**
	 * One "Get More" label per kind of list that can load further items.
	 */
	public static final String GETMOREARTICLES = "Get More Articles";
	public static final String GETMORESEARCH = "Get More Search";
	public static final String GETMOREITEMSCATEGORY = "Get More Items";


//====================================Navigation ============================================
	public static final String ARTICLE_SHARED_BY_EMAIL_COMPLETE = "Events- Article Shared by Email is sent (emailed an abstract)";

	public static final String ARTICLESHAREDBYEMAIL = "Article View- Share by email";


	public static final String ARTICLE_SECTION="Article Media- User In Article Navigation";
	public static final String ARTICLE_NAVIGATION="Article Media - User uses In Article Navigation";

	public static final String TABS_NAVIGATION="Navigation- Navigated to tab";

	/**
	 * The private constructor and final class keep this a constant holder that cannot be created
	 * or extended.
	 */
	private AnalyticsConstants() {}

}
