/*
 * Builds a list dialog of share and bookmark actions for one item, either a web page given by
 * title and URL or an article loaded by id. newInstance stores every setting in the argument
 * bundle. onAttach reads the carousel flag and, for carousel dialogs, takes the host as the
 * callback. onCreateDialog reads the other arguments, resolves the entity, builds the trimmed
 * option list through createOptionStrings and wires the click handler. A click maps the adapter's
 * item id to one action (social post, SMS, email link, PDF download or bookmark removal) and then
 * dismisses the dialog. The PDF path has two steps: startPdfDownload hands this fragment to
 * PdfDownloadTask, and sharePdfByEmail builds the article email with a given file Uri attached.
 */
package com.evrinia.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinia.R;
import com.evrinia.adapters.ShareDialogAdapter;
import com.evrinia.analytics.Analytics;
import com.evrinia.appState.AppInfo;
import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.ArticleController;
import com.evrinia.controllers.AuthenticationController;
import com.evrinia.controllers.BookmarkController;
import com.evrinia.entities.ArticleEntity;
import com.evrinia.entities.EventEntity;
import com.evrinia.entities.FeedEntity;
import com.evrinia.entities.NewsEntity;
import com.evrinia.entities.WebpageEntity;
import com.evrinia.social.FacebookManager;
import com.evrinia.social.SharingHelper;
import com.evrinia.social.TwitterApp;
import com.evrinia.sync.PdfDownloadTask;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class ShareDialogFragment extends DialogFragment {

	/**
	 * Keys of the argument bundle written by newInstance and read back in onAttach and
	 * onCreateDialog; changing a key on one side only leaves the other side reading defaults.
	 */
	private static final String ARTICLE_ID = "dialogArticleID";
	private static final String WEB_URL = "url";
	private static final String WEB_TITLE = "title";
	private static final String DIALOG_NAME = "dialogName";
	private static final String IS_SMARTPHONE = "dialogIsSmartphone";
	private static final String IS_WEB_VIEW = "isWebView";
	private static final String SHOW_OPTIONS = "dialogShowOptions";
	private static final String VIEW_NAME = "view name";
    private static final String IS_IMAGE_CAROUSEL_DIALOG = "isImageCarouselDialog";

	public static final String SHARE_VIEW_NAME = "Share View";
	private static final String EMPTY_STRING = "";
	/**
	 * Compared case-insensitively with the dialog name in onCreateDialog; a match switches the
	 * title to the bookmark title and keeps the delete option in the list.
	 */
	public static final String SHARE_BOOK = "sharebook";
	public static final String SHARE_GRAL = "share";

    /**
     * Item ids matched in the click handler and passed to the adapter's removeOption; the click
     * handler checks SHARE_IMAGE_BY_EMAIL only in its carousel branch, and DELETE through
     * SHAREPDFBYEMAIL only in its normal branch.
     */
    public static final int SHARE_IMAGE_BY_EMAIL = -1;
	public static final int DELETE = 0;
	public static final int SHAREONFACEBOOK = 1;
	public static final int SHAREONTWITTER = 2;
	public static final int SHAREONLINKEDIN = 3;
	public static final int SHAREBYSMS = 4;
	public static final int SHARELINKBYEMAIL = 5;
	public static final int SHAREPDFBYEMAIL = 6;
	/**
	 * Request codes passed to the activity's startActivityForResult for the email and SMS
	 * choosers, so the host activity's onActivityResult sees results under these values.
	 */
	public static final int SHAREBYMAILCONST = 500;
	public static final int SHAREBYSMSCONST = 600;

	/**
	 * Item the actions work on: a WebpageEntity, the result of ArticleController, or any object
	 * given to setmEntityToShare; each action picks fields by instanceof and leaves empty values
	 * for types it does not handle.
	 */
	protected Object mEntityToShare;

	private Analytics mAnalytics;

	private String mUrl, mTitle;
	private int mArticleId;
	private String mDialogName;

	/**
	 * Bookmark id used by deleteBookmark; only setBid assigns it, so it stays null unless the
	 * caller sets it before the delete item is clicked.
	 */
	private String mId;
	private boolean mIsWebView;
	private boolean mShowOptions;
	private boolean mIsSmartphone;
	/**
	 * Set in onCreateDialog when the dialog name matches SHARE_BOOK; keeps the delete option and
	 * selects the bookmark analytics label for email sharing.
	 */
	private boolean mIsBookmark;
	private boolean mIsImageCarouselDialog;

	TextView mShareDialogTitle;

	private Activity mActivity;
	private ShareDialogAdapter mDialogAdapter;
	private transient ListView mOptionList;
	private String mViewName;
    private ShareDialogFragmentCallbacks mCallbacks;


    /**
     * Title and URL are stored only when isWebView is true; otherwise onCreateDialog loads the
     * article by articleId and the title and url arguments are dropped.
     */
    public static ShareDialogFragment newInstance(int articleId, String dialogName, boolean isSmartphone, boolean showOptions,
												  boolean isWebView, String title, String url, String viewName, boolean isImageCarouselDialog) {
		ShareDialogFragment fragment = new ShareDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ARTICLE_ID, articleId);
		args.putString(DIALOG_NAME, dialogName);
		args.putBoolean(IS_SMARTPHONE, isSmartphone);
		args.putBoolean(SHOW_OPTIONS, showOptions);
		args.putBoolean(IS_WEB_VIEW, isWebView);
		args.putString(VIEW_NAME, viewName);
        args.putBoolean(IS_IMAGE_CAROUSEL_DIALOG, isImageCarouselDialog);
		if (isWebView) {
			args.putString(WEB_TITLE, title);
			args.putString(WEB_URL, url);
		}
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here rather than in onCreateDialog because the callback cast depends on it;
        // getArguments() must be non-null, so the fragment has to come from newInstance.
        mIsImageCarouselDialog = getArguments().getBoolean(IS_IMAGE_CAROUSEL_DIALOG);

        // Only carousel dialogs need the host as a listener; if the host does not implement the
        // interface, the error is logged and mCallbacks stays null, so choosing the image email
        // item only closes the dialog.
        if (mIsImageCarouselDialog) {
            try {
                mCallbacks = (ShareDialogFragmentCallbacks) context;

            } catch (ClassCastException e) {
                mCallbacks = null;
                MCALogger.logError(context.toString() + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach keeps the fragment from holding the old host after it
        // is gone.
        mCallbacks = null;
    }

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		mAnalytics = Analytics.getAnalytics(getActivity());
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_share);

		mShareDialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);

		mActivity = getActivity();
		mArticleId = getArguments().getInt(ARTICLE_ID);
		mIsWebView = getArguments().getBoolean(IS_WEB_VIEW);
		// Bundle.getString with a default returns the empty string when the key is missing or
		// holds null, so mViewName is never null after this line.
		mViewName = getArguments().getString(VIEW_NAME, EMPTY_STRING);
		if (mIsWebView) {
			mTitle = getArguments().getString(WEB_TITLE);
			mUrl = getArguments().getString(WEB_URL);
			mEntityToShare = new WebpageEntity(mTitle, mUrl);
		} else {
			// Appending the empty string turns the int into the String that getArticleById takes,
			// for example 42 becomes "42".
			mEntityToShare = new ArticleController(getActivity()).getArticleById(mArticleId + EMPTY_STRING);
		}
		mIsSmartphone = getArguments().getBoolean(IS_SMARTPHONE);
		mShowOptions = getArguments().getBoolean(SHOW_OPTIONS);
		mDialogName = getArguments().getString(DIALOG_NAME);

		// mDialogName must be non-null here; newInstance stores whatever the caller passed.
		if (mDialogName.equalsIgnoreCase(SHARE_BOOK)) {
			mShareDialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
			mShareDialogTitle.setText(R.string.bookmark_dialog_title);
			mIsBookmark = true;
		}

		// createOptionStrings must run after the flags and mEntityToShare above are set, because
		// it reads them to decide which options to drop; it also creates mDialogAdapter, which the
		// next lines attach.
		mOptionList = (ListView)dialog.findViewById(R.id.option_list);

		createOptionStrings();

		mOptionList.setAdapter(mDialogAdapter);
		mOptionList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long rowId)
			{
				// The action is chosen by the adapter's item id for the row, not by the row
				// position.
				int id = (int)mDialogAdapter.getItemId(position);

                // In a carousel dialog only SHARE_IMAGE_BY_EMAIL does anything, and only when the
                // host implemented the callbacks; every other id just closes the dialog.
                if (mIsImageCarouselDialog) {
                    if (id == SHARE_IMAGE_BY_EMAIL && mCallbacks != null) {
                        mCallbacks.onShareImageViaEmailSelected();
                    }

                } else {
                    // Each share case is also gated on flags from newInstance: social, link email
                    // and PDF need showOptions, SMS needs isSmartphone, and DELETE is not gated;
                    // an id outside these cases does nothing.
                    switch (id) {
                        case DELETE:
                            deleteBookmark();
                            break;
                        case SHAREONFACEBOOK:
                            if (mShowOptions) {
                                shareOnFacebook();
                            }
                            break;
                        case SHAREONTWITTER:
                            if (mShowOptions) {
                                shareOnTwitter();
                            }
                            break;
                        case SHAREONLINKEDIN:
                            if (mShowOptions) {
                                shareOnLinkedIn();
                            }
                            break;
                        case SHAREBYSMS:
                            if (mIsSmartphone) {
                                shareBySMS();
                            }
                            break;
                        case SHARELINKBYEMAIL:
                            if (mShowOptions) {
                                shareByEmail();
                            }
                            break;
                        case SHAREPDFBYEMAIL:
                            if (mShowOptions) {
                                startPdfDownload();
                            }
                            break;
                    }
                }

				// Runs after the chosen action has started, and also for clicks whose action was
				// gated off.
				dismiss();
			}
		});

		mShareDialogTitle.setTypeface(Utils.getFontRobotoMedium(getActivity()));

		return dialog;
	}

	/**
	 * Start email activity using SharingHelper helper
	 * @see SharingHelper
	 */
	protected void shareByEmail() {
		// Collects title, link and authors from whichever entity type is held; articles also get a
		// pre-title and the attach flag, and a web page without a title gets the default title.
		// The chooser is started only when at least one of title, authors or link is non-empty,
		// with SHAREBYMAILCONST as request code.
		String preTitle = EMPTY_STRING;
		String title = null;
		String link = null;
		String authors = null;
		boolean isArticle = false;
		String sharingByEmail = EMPTY_STRING;

		if (mEntityToShare instanceof ArticleEntity){
			ArticleEntity info =  (ArticleEntity) mEntityToShare;

			preTitle = mActivity.getString(R.string.email_pre_title);
			if(preTitle == null && preTitle.isEmpty()){
				preTitle = EMPTY_STRING;
			}

			title = info.getDisplayTitle(mActivity);
			link = Utils.decodeUrl(info.getLink());
			authors = info.getAuthors();
			isArticle = true;
			if (mIsBookmark) {
				sharingByEmail = "Bookmarks View- Share by email";
			} else {
				sharingByEmail = "Article View- Share by email";
			}
		} else if (mEntityToShare instanceof EventEntity){
			EventEntity info =  (EventEntity) mEntityToShare;
			title = info.getTitle();
			link = Utils.decodeUrl(info.getLink());
			authors = EMPTY_STRING;
			sharingByEmail = "Event View- Share by email";
		} else if (mEntityToShare instanceof FeedEntity){
			FeedEntity info = (FeedEntity) mEntityToShare;
			title = info.getTitle();
			link = Utils.decodeUrl(info.getLink());
			authors = EMPTY_STRING;
			sharingByEmail = "Feed View- Share by email";
		} else if (mEntityToShare instanceof NewsEntity){
			NewsEntity info = (NewsEntity) mEntityToShare;
			title = info.getTitle();
			authors = EMPTY_STRING;
			link = Utils.decodeUrl(info.getLinkAlt());
			sharingByEmail = "Feed View- Share by email";
		} else if (mEntityToShare instanceof WebpageEntity){
			WebpageEntity info = (WebpageEntity) mEntityToShare;
            title = info.getTitle();
            if (title == null || title.isEmpty()) {
                title = getDefaultSharingTitle();
            }
			link = Utils.decodeUrl(info.getLink());
			authors = EMPTY_STRING;
			// Null here skips the analytics event after the chooser starts, so email shares of web
			// pages are not logged.
			sharingByEmail = null;
		}

		if (title == null) {
			title = EMPTY_STRING;
		}
		if (authors == null) {
			authors = EMPTY_STRING;
		}

		// If mEntityToShare matched none of the types above, link stays null and counts as empty.
		if (title.isEmpty() && authors.isEmpty() && (link == null || link.isEmpty())) {
			MCALogger.logError("Email Action not shown because the content to share is empty");
		} else {
			// The template receives eight arguments in this order: pre-title, title, authors, the
			// link twice, the signature, and the signature link twice.
			String content = String.format(mActivity.getString(R.string.email_template), preTitle, title, authors, link, link,
									mActivity.getString(R.string.email_sharing_signature), mActivity.getString(R.string.email_sharing_signature_link),
									mActivity.getString(R.string.email_sharing_signature_link));

			// A saved sharing address pre-fills a single recipient; with none saved, null is
			// passed as the recipient array.
			String email = new AppPreferences(mActivity).getSharingEmail();
			String[] toEmail = null;
			if (email != null && email.length() > 0) {
				toEmail = new String[] {email};
			}

			mActivity.startActivityForResult(
					SharingHelper.shareEmailChooser(
							mActivity.getString(R.string.email_sharing_title), 	//String mailTitle
							toEmail, 											//String[] mailRecipients
							title, 												//String mailSubject
							content, 											//String body
							null, 												//Uri pdfFilepath
							isArticle, 											//boolean attachArticle
							mActivity	 										//Activity context
				), 																//Intent intent
			SHAREBYMAILCONST);
			if ((sharingByEmail != null) && (mAnalytics != null)) {
				String msg = "Sharing - Share by Email";
				mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getActivity()), msg , null);
			}
		}
	}

	/**
	 * Only articles carry a PDF path; for other entities, or an article whose getPdf() is null,
	 * nothing starts and no event is logged. The download runs in PdfDownloadTask, which receives
	 * this fragment.
	 */
	protected void startPdfDownload() {
		String pdfPath = null;

		if (mEntityToShare instanceof ArticleEntity){
			ArticleEntity info =  (ArticleEntity) mEntityToShare;
			pdfPath = info.getPdf();
		}

		if (pdfPath != null) {
			// download the pdf file and then share it via email
			 new PdfDownloadTask(mActivity, pdfPath, this).execute();

			if (mAnalytics != null) {
				String msg = "Sharing - Share by PDF by email";
				mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getActivity()), msg , null);
			}
		}
	}

	/**
	 * Builds the same article email as shareByEmail but passes the given file Uri as the
	 * attachment; it has no empty-content check and no branch for other entity types, which leave
	 * title, authors and link null before formatting.
	 */
	public void sharePdfByEmail(Uri pdfFilepathUri) {
		String preTitle = EMPTY_STRING;
		String title = null;
		String link = null;
		String authors = null;
		boolean isArticle = false;
		String sharingByEmail = EMPTY_STRING;

		if (mEntityToShare instanceof ArticleEntity){
			ArticleEntity info =  (ArticleEntity) mEntityToShare;

			preTitle = mActivity.getString(R.string.email_pre_title);
			if(preTitle == null && preTitle.isEmpty()){
				preTitle = EMPTY_STRING;
			}

			title = info.getDisplayTitle(mActivity);
			link = Utils.decodeUrl(info.getLink());
			authors = info.getAuthors();
			isArticle = true;
			if (mIsBookmark) {
				sharingByEmail = "Bookmarks View- Share by email";
			} else {
				sharingByEmail = "Article View- Share by email";
			}
		}

		String content = String.format(mActivity.getString(R.string.email_template), preTitle, title, authors, link, link,
				mActivity.getString(R.string.email_sharing_signature), mActivity.getString(R.string.email_sharing_signature_link),
				mActivity.getString(R.string.email_sharing_signature_link));

		String email = new AppPreferences(mActivity).getSharingEmail();
		String[] toEmail = null;
		if (email != null && email.length() > 0) {
			toEmail = new String[] {email};
		}

		mActivity.startActivityForResult(
				SharingHelper.shareEmailChooser(
						mActivity.getString(R.string.email_sharing_title), //String mailTitle
						toEmail, 											//String[] mailRecipients
						title, 												//String mailSubject
						content, 											//String body
						pdfFilepathUri,										//Uri pdfFilepath
						isArticle, 											//boolean attachArticle
						mActivity	 										//Activity context
				), 															//Intent intent
				SHAREBYMAILCONST);

		if ((sharingByEmail != null) && (mAnalytics != null)) {
			String msg = "Sharing - Share by Email";
			mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(mActivity), msg , null);
		}
	}

	/**
	 * Start SMS intent using SharingHelper helper
	 * @see SharingHelper
	 */
	protected void shareBySMS() {
		// Extracts the same fields as shareByEmail but without a pre-title; SharingHelper formats
		// the body and the SMS chooser starts with SHAREBYSMSCONST.
		String title = null;
		String link = null;
		String authors = null;
		String smsBody = null;

		if (mEntityToShare instanceof ArticleEntity){
			ArticleEntity info =  (ArticleEntity) mEntityToShare;
			title = info.getDisplayTitle(mActivity);
			link = Utils.decodeUrl(info.getLink());
			authors = info.getAuthors();
		} else if (mEntityToShare instanceof EventEntity){
			EventEntity info =  (EventEntity) mEntityToShare;
			title = info.getTitle();
			link = Utils.decodeUrl(info.getLink());
			authors = EMPTY_STRING;
		} else if (mEntityToShare instanceof FeedEntity){
			FeedEntity info = (FeedEntity) mEntityToShare;
			title = info.getTitle();
			link = Utils.decodeUrl(info.getLink());
			authors = EMPTY_STRING;
		} else if (mEntityToShare instanceof NewsEntity){
			NewsEntity info = (NewsEntity) mEntityToShare;
			title = info.getTitle();
			link = Utils.decodeUrl(info.getLinkAlt());
			authors = EMPTY_STRING;
		} else if (mEntityToShare instanceof WebpageEntity){
			WebpageEntity info = (WebpageEntity) mEntityToShare;
            title = info.getTitle();
            if (title == null || title.isEmpty()) {
                title = getDefaultSharingTitle();
            }
			link = Utils.decodeUrl(info.getLink());
			authors = EMPTY_STRING;
		}

		if (title == null) {
			title = EMPTY_STRING;
		}
		if (authors == null) {
			authors = EMPTY_STRING;
		}
		if (title.isEmpty() && authors.isEmpty() && (link == null || link.isEmpty())) {
			MCALogger.logError("SMS not shown because the content to share is empty");
		} else {
			smsBody = SharingHelper.formatSMSBody(mActivity, title, link, authors);
			Intent sharingIntent = SharingHelper.shareSMSChooser(
					mActivity.getString(R.string.sms_sharing_title), //String smsTitle
					smsBody , 										//String body
					mActivity	 									//Activity context
			);


			mActivity.startActivityForResult(sharingIntent, SHAREBYSMSCONST);

			// mViewName is never null after onCreateDialog because of its default, so only
			// mAnalytics decides whether the event is logged.
			if ((mViewName != null) && (mAnalytics != null)) {
				String msg = "Sharing - Share by SMS";
				mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getActivity()), msg , null);
			}
		}
	}

	/**
	 * Start twitter sharing
	 * @see TwitterApp
	 */
	protected void shareOnTwitter() {
		// TwitterApp receives the entity both at construction and in the share call; the analytics
		// event is logged as soon as sharing starts, not after a post succeeds.
		TwitterApp twitter = new TwitterApp(mActivity, mEntityToShare);

		twitter.shareInTwitter(mEntityToShare);
		String msg = "Sharing - Share by Twitter";
		mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getActivity()), msg , null);
	}

	/**
	 * Start facebook dialog
	 * @see FacebookManager
	 */
	protected void shareOnFacebook() {
		// The event is logged right after the Facebook share is started, whatever its outcome.
		FacebookManager fbManager = new FacebookManager(mActivity);
		fbManager.shareInFacebook(mActivity, mEntityToShare);
		String msg = "Sharing - Share by facebook";
		mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getActivity()), msg , null);
	}

	/**
	 * Call LinkedIn helperService
	 * @see SharingHelper
	 */
	protected void shareOnLinkedIn() {
		// Any exception from the LinkedIn call is logged and swallowed, so the analytics event
		// below is still sent when sharing failed.
		try {
			SharingHelper.shareOnLinkedIn(mEntityToShare, mActivity);
		} catch (Exception e) {
			MCALogger.logError(e.toString());
		}
		String msg = "Sharing - Share by LinkedIn";
		mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getActivity()), msg, null);
	}

	/**
	 * Remove the article from the bookmark collection using bookmark controller
	 * @see BookmarkController
	 */
	protected void deleteBookmark() {
		// Works on mId, which setBid must have set before the delete item is clicked.
		BookmarkController bookController = new BookmarkController(mActivity);
		bookController.markAsBookmarked(mId, false, true);
		if (mAnalytics != null) {
			String msg = "Bookmark - Bookmark removed";
			mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getActivity()), msg , null);
		}
	}

	/**
	 * Store the new article id to share
	 * @param _id the new article id to store to share
	 */
	public void setBid(String _id) {
		mId = _id;
	}

	/**
	 * Store the new entity to share
	 * @param _entityToShare the new entity to store to share
	 */
	public void setmEntityToShare(Object _entityToShare) {
		// Rebuilds the options because PDF availability depends on the entity; createOptionStrings
		// uses mActivity, which onCreateDialog sets, so this call belongs after the dialog is
		// created.
		mEntityToShare = _entityToShare;

		createOptionStrings(); // refresh options in case of new share url or new pdf url
	}

	/**
	 * Keeps the PDF item only for an article with a non-empty PDF path that is public or whose
	 * journal is authenticated. For example, an article with a PDF but no public access and no
	 * authentication for getRelJournal() loses the item, as does any non-article entity.
	 */
	private void removeSharePdfOption() {
		boolean remove = true;

		if (mEntityToShare instanceof ArticleEntity) {
			ArticleEntity info = (ArticleEntity) mEntityToShare;
			String pdf = info.getPdf();

			if ((pdf != null && pdf.length() > 0) &&
					(info.isHasPublicAccess() || new AuthenticationController(mActivity).isAuthenticated(info.getRelJournal()))) {
				remove = false;
			}
		}

		if (remove) {
			mDialogAdapter.removeOption(SHAREPDFBYEMAIL);
		}
	}

	/**
	 * Starts from the full string array each time (the carousel array or the normal one) and then
	 * removes items, so repeated calls rebuild the list from scratch rather than trimming an
	 * already trimmed one.
	 */
	private void createOptionStrings() {
		ArrayList<String> options;

        if (mIsImageCarouselDialog) {
            options = new ArrayList<String>(Arrays.asList(mActivity.getResources().getStringArray(R.array.share_action_image_carousel)));
        } else {
            options = new ArrayList<String>(Arrays.asList(mActivity.getResources().getStringArray(R.array.share_action)));
        }

		if(options != null){
			//Check if the share option for Facebook, Twitter or LinkedIn is enabled in the resources
			Boolean isEnabledShareOnFacebook = mActivity.getResources().getBoolean(R.bool.shareOptionFacebook);
			Boolean isEnabledShareOnTwitter = mActivity.getResources().getBoolean(R.bool.shareOptionTwitter);
			Boolean isEnabledShareOnLinkedIn = mActivity.getResources().getBoolean(R.bool.shareOptionLinkedIn);

			// The adapter is created once with mShowOptions and mIsSmartphone; later calls only
			// replace its items, so those two values stay as first given.
			if (mDialogAdapter == null) {
				mDialogAdapter = new ShareDialogAdapter(mActivity, options, mShowOptions, mIsSmartphone);
			} else {
				mDialogAdapter.setItems(options);
			}

			// Drops delete unless this is a bookmark dialog, SMS unless on a smartphone, and each
			// social network whose resource flag is false; the PDF item is decided last, from the
			// entity.
			if(!mIsBookmark){
				mDialogAdapter.removeOption(DELETE);
			}

			if(!mIsSmartphone){
				mDialogAdapter.removeOption(SHAREBYSMS);
			}

			if(!isEnabledShareOnFacebook){
				mDialogAdapter.removeOption(SHAREONFACEBOOK);
			}

			if(!isEnabledShareOnTwitter)
			{
				mDialogAdapter.removeOption(SHAREONTWITTER);
			}

			if (!isEnabledShareOnLinkedIn) {
				mDialogAdapter.removeOption(SHAREONLINKEDIN);
			}

            removeSharePdfOption();
		}
	}

	/**
	 * Get the default title to share in case of no title is found in the shared object
	 * @return The default title to share
	 */
	private String getDefaultSharingTitle(){
		// Fills the app's short name into the generic title template; email and SMS use it when a
		// web page has no title.
		String appName = mActivity.getResources().getString(R.string.ShortAppName);
		String defaultTitleTemplate = mActivity.getResources().getString(R.string.share_generic_title);
		String defaultTitle = String.format(defaultTitleTemplate, appName);

		return defaultTitle;
	}

    /**
     * Implemented by the host of a carousel dialog; onAttach casts the context to this type.
     */
    public interface ShareDialogFragmentCallbacks {
        public void onShareImageViaEmailSelected();
    }
}
