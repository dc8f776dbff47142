/*
 * Builds the entries of an article's index popup and acts on the item the user picks. The
 * constructor loads the related-articles cursor before building the list, because makeIndex adds
 * that group only when mHasRelatedArticles is already set. The build reads the article body, cuts
 * section titles and anchors out of its <nav> block, then appends linked-content and
 * related-article entries, recording where each group starts in mArrayIndex. onMenuItemClick maps
 * an item's order back onto those start positions to scroll the web view, download the PDF, open a
 * link screen or record a related article for the caller.
 */
package com.evrinia.activities.ArticleViewActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CursorAdapter;
import android.widget.PopupMenu;

import com.evrinia.R;
import com.evrinia.analytics.Analytics;
import com.evrinia.appState.AppInfo;
import com.evrinia.controllers.ArticleController;
import com.evrinia.controllers.AuthenticationController;
import com.evrinia.controllers.JournalController;
import com.evrinia.entities.ArticleContentsEntity;
import com.evrinia.entities.ArticleEntity;
import com.evrinia.entities.ContentIndexItem;
import com.evrinia.entities.JournalEntity;
import com.evrinia.entities.RelatedArticleEntity;
import com.evrinia.sync.PdfDownloadTask;
import com.evrinia.utils.Utils;

import java.util.ArrayList;

public class ArticleIndexMenuHelper implements PopupMenu.OnMenuItemClickListener{
	
	
	/**
	 * These flags and start positions belong to this helper's own list, so a list built for
	 * another article leaves them as they are.
	 */
	public boolean mHasRightLink = false;
	
	/**
	 * Section anchors parsed from the <nav> block, in the same order as the section entries of
	 * mArrayIndex; null when no sections were parsed.
	 */
	private String[] mArrIndex;
	private PopupMenu mIndexPopupMenu;
	private int mJournalId;
	private boolean mDismissedForResult;
	/**
	 * Entries shown in the popup: header rows (flag true) and clickable rows, whose list positions
	 * the mIndex* fields record.
	 */
	private ArrayList<ContentIndexItem> mArrayIndex;
	/**
	 * True when the last build put at least one entry in mArrayIndex.
	 */
	private boolean mHasIndex;
	
	
	private final AuthenticationController mAuthenticationController;
	private transient Analytics mAnalytics;
	private Context mContext;
	private ArticleEntity mArticleInfo;
	private WebView mWebView;	
	
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that built this
	 * helper.
	 */
	private final transient Handler mHandler = new Handler();
	
	private static final String CLOSEINDEXTAG = "</nav>";
	private static final String OPENINDEXTAG = "<nav>";
	private static final String LITAG = "<li>";	
	private static final int CHARACTER_NOT_OCCUR = -1;
	
	public boolean mHasSupplementalMat = false;
	public boolean mHasCMEUrl = false; 
	public boolean mHasPdf = false;
	public boolean mHasRelatedArticles = false;
	/**
	 * Position of the first related article in mArrayIndex; on click, every position at or past it
	 * is treated as a related article.
	 */
	public int mIndexRelatedArticles = 0;

	private RelatedArticlesAdapter mRelArtAdapter = null;	
	private RelatedArticleEntity mSelectedRelatedArticle = null;
	
	/**
	 * Position of the first section entry; section k, counted from 0, sits at mIndexIndex+k and
	 * its anchor is mArrIndex[k].
	 */
	public int mIndexIndex = 0;
	public int mIndexSuplMaterial = 0;
	public int mIndexCMEUrl = 0;
	public int mIndexPDF = 0;
	public int mIndexRIGHTLINK = 0;
	

	/**
	 * Related articles are loaded first because makeIndex adds their group only when
	 * mHasRelatedArticles is already true.
	 */
	public ArticleIndexMenuHelper(Context context, WebView webView, ArticleEntity mArticleInfo){
		mContext = context;
		mWebView = webView;
		this.mArticleInfo = mArticleInfo;
		mDismissedForResult = false;
		mAuthenticationController = new AuthenticationController(mContext);
		loadRelatedArticles();
		createIndexList();
		mAnalytics = Analytics.getAnalytics(mContext);
		mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(mContext), "Article Media- User In Article Navigation", null);
		
	}
	
	
	/**
	 * Clears the related-article result flag, so a pick from an earlier showing is not read again.
	 */
	public void prepareIndexMenu() {
		mDismissedForResult = false;
	}	
	
	/**
	 * Clicks on this popup come back to onMenuItemClick, which reads positions from item order, so
	 * each item's order must equal its position in mArrayIndex.
	 */
	public void setmIndexPopupMenu(PopupMenu mIndexPopupMenu) {
		this.mIndexPopupMenu = mIndexPopupMenu;
		this.mIndexPopupMenu.setOnMenuItemClickListener(this);
	}
	
	/**
	 * Opens a fresh cursor for the article and closes the previous one, if still open, before
	 * replacing the adapter. mHasRelatedArticles follows the new row count, and nothing happens
	 * without an article.
	 */
	public void loadRelatedArticles() {
		if(mArticleInfo != null) {
		    ArticleController artController = new ArticleController(mContext);
		    Cursor cursor = artController.createRelatedArticlesCursor(mArticleInfo.getAid());
			
		    if(mRelArtAdapter != null && mRelArtAdapter.getCursor() != null && !mRelArtAdapter.getCursor().isClosed())
			    mRelArtAdapter.getCursor().close();
		    mRelArtAdapter = new RelatedArticlesAdapter(mContext,cursor);
		    mHasRelatedArticles = mRelArtAdapter.getCount()> 0; 
		}
	}
	
	/*
	 * Method to create index list
	 */	
	private void createIndexList(){
		// A missing article, a non-positive id or an article with no journal builds nothing and
		// leaves the previous list and flags in place.
		if (mArticleInfo != null && mArticleInfo.getAid() > 0) {
		    ArticleController artController = new ArticleController(mContext);
		    JournalController journalController = new JournalController(mContext);
		    JournalEntity journalEntity = journalController.getJournalOfArticle(mArticleInfo.getAid());
		    if (journalEntity!= null){
		    	ArticleContentsEntity artContent = artController.getArticleContent(mArticleInfo.getAid(), journalEntity.getJournalId(),
		    			mArticleInfo.isHasPublicAccess());
		    	// Both must be set before makeIndex: setLinkedContent checks authentication for
		    	// mJournalId, and setSectionsContent reads the new list's size.
		    	mJournalId =  journalEntity.getJournalId();
		    	mArrayIndex = new ArrayList<ContentIndexItem>();
		    	mArrIndex = makeIndex(artContent.getContent());
		    }
		}
	}
	
	/**
	 * Fills mArrayIndex in a fixed order: sections, then linked content (only when the
	 * optionsInIndexDialog resource is true), then related articles. Returns the section anchors,
	 * or null when no <nav> block is found.
	 */
	private String[] makeIndex(String articleContent) {
		mHasIndex = false;
		String[] arrIndex = null;
		if (articleContent != null && articleContent.indexOf(OPENINDEXTAG)>0){
			arrIndex = setSectionsContent(articleContent);
		}
		if(mContext.getResources().getBoolean(R.bool.optionsInIndexDialog))
			setLinkedContent();
		if(mHasRelatedArticles) 
			setRelatedArticles();

		if(mArrayIndex!=null && mArrayIndex.size()>0){
			mHasIndex = true;
		}
		return arrIndex;
	}
	
	private String[] setSectionsContent(String articleContent){
		String[] arrIndex = null;
		// Only the text between the opening <nav> and the closing tag is searched for links.
		String strNav =  articleContent.substring(articleContent.indexOf(OPENINDEXTAG),articleContent.indexOf(CLOSEINDEXTAG));
		if (strNav!= null){
			// Sections start just after the title header, which takes the current list size, so
			// section k sits at position mIndexIndex+k.
			mIndexIndex = mArrayIndex.size() + 1;
			int indexStart = strNav.indexOf("<a");
			int indexEnd = strNav.indexOf("</div>");
			if (indexStart == CHARACTER_NOT_OCCUR) {
				mArrayIndex.remove(new ContentIndexItem(mContext.getResources().getString(R.string.index_dialog_title), true));
			} else if (indexStart != CHARACTER_NOT_OCCUR && indexEnd != CHARACTER_NOT_OCCUR){
				mArrayIndex.add(new ContentIndexItem(mContext.getResources().getString(R.string.index_dialog_title), true));
				// Each <li> piece holds one link. For <a href="#intro">Introduction</a>, the title
				// is the text between the first '>' and </a>, "Introduction". The anchor is the
				// text from '#' to the first '>' minus its last character (the closing quote),
				// "#intro". fromHtml decodes entities in both.
				arrIndex = strNav.substring(indexStart,indexEnd).split(LITAG);
				String[] indexArray = new String[arrIndex.length];
				for(int i=0 ; i< arrIndex.length;i++){
					indexArray[i]  = Utils.fromHtml(arrIndex[i].replace(OPENINDEXTAG, "").substring(arrIndex[i].indexOf('>')+1,arrIndex[i].indexOf("</a>"))).toString();
					mArrayIndex.add(new ContentIndexItem(indexArray[i],false));
					arrIndex[i]= arrIndex[i].substring(arrIndex[i].indexOf('#'),arrIndex[i].indexOf('>'));
					arrIndex[i]= Utils.fromHtml(arrIndex[i].substring(0,arrIndex[i].length()-1)).toString();
				}
			}
		}
		return arrIndex;
	}
	
	/**
	 * The PDF entry also needs public access or an authenticated session for mJournalId. Each
	 * position is the list size just before its entry is added. With a header and three sections
	 * (size 4), the linked-content header lands at 4 and the PDF at 5.
	 */
	private void setLinkedContent(){
		if(mArticleInfo != null){
			mHasPdf = (mArticleInfo.getPdf()!= null) 
			 	    && mArticleInfo.getPdf().length() > 0
			 	    && (mArticleInfo.isHasPublicAccess() || mAuthenticationController.isAuthenticated(mJournalId));
			mHasSupplementalMat = (mArticleInfo.getSupplementalData() != null) && mArticleInfo.getSupplementalData().length() > 0;
			mHasCMEUrl = (mArticleInfo.getCMEUrl() != null) && mArticleInfo.getCMEUrl().length() > 0;
			mHasRightLink = (mArticleInfo.getRightLinks() != null) && mArticleInfo.getRightLinks().length() > 0;
		}
		// The header goes in for PDF, supplemental, CME or a right link.
		if (mHasPdf ||mHasSupplementalMat ||mHasCMEUrl ||mHasRightLink ){
			mArrayIndex.add(new ContentIndexItem(mContext.getResources().getString(R.string.article_detail_activity_article_index_separator_linked_content), true));
			if(mHasPdf){
				mIndexPDF =  mArrayIndex.size();
				mArrayIndex.add(new ContentIndexItem(mContext.getResources().getString(R.string.article_detail_activity_article_index_pdf_download),false));
				}
			if(mHasSupplementalMat){
				mIndexSuplMaterial = mArrayIndex.size();
				mArrayIndex.add(new ContentIndexItem(mContext.getResources().getString(R.string.article_detail_activity_article_index_supplemental_materials),false));
				}
			if(mHasCMEUrl) {
				mIndexCMEUrl = mArrayIndex.size();
				mArrayIndex.add(new ContentIndexItem(mContext.getResources().getString(R.string.article_detail_activity_article_index_cme_url),false));
				}
			if(mHasRightLink) {
				mIndexRIGHTLINK = mArrayIndex.size();
				mArrayIndex.add(new ContentIndexItem(mContext.getResources().getString(R.string.article_detail_activity_article_index_get_permission),false));
				}
			}
	}
	
	/**
	 * Adds a header and records the position right after it as the first related article. Then
	 * adds one entry per cursor row, each carrying its entity so onClickRelatedArticle can read it
	 * back by position. The method is only reached when mHasRelatedArticles is true, so the
	 * adapter exists.
	 */
	private void setRelatedArticles(){
		mArrayIndex.add(new ContentIndexItem(mContext.getResources().getString(R.string.article_detail_activity_article_index_separator_related_article), true));
		mIndexRelatedArticles = mArrayIndex.size();

		Cursor cursor = mRelArtAdapter.getCursor();
		cursor.moveToFirst();
		ArticleController articleController = new ArticleController(mContext);
		while(!cursor.isAfterLast()) {
			RelatedArticleEntity relatedArticle = articleController.createRelatedArticleEntity(cursor);
			mArrayIndex.add(new ContentIndexItem(relatedArticle.getTitle(), false, relatedArticle));
			cursor.moveToNext();
		}			
	}

	/**
	 * Closes the related-articles cursor if it is still open.
	 */
	public void disposeIndexDialog() {
	    if(mRelArtAdapter != null && mRelArtAdapter.getCursor() != null && !mRelArtAdapter.getCursor().isClosed())
	    	mRelArtAdapter.getCursor().close();
	}
	
	public String[] getmArrIndex() {
		return mArrIndex;
	}
	
	
	public int getIndexIndex() {
		return mIndexIndex;
	}
	
	public int getmIndexRelatedArticles() {
		return mIndexRelatedArticles;
	}


	/**
	 * Any item whose order falls in no group and matches no flagged position does nothing. The
	 * method returns false for every item.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int position = item.getOrder();
		// Positions from mIndexIndex up to mIndexIndex plus the anchor count are sections. With
		// mIndexIndex 1 and three anchors, positions 1 to 3 scroll to mArrIndex[0] to
		// mArrIndex[2].
		if(mArrIndex != null && position>=mIndexIndex && position<mArrIndex.length+mIndexIndex){
			final String section = mArrIndex[position-mIndexIndex];
			onClickIndex(section);
			}
		else {
			// Each linked entry matches only when its flag is set, since otherwise its position
			// field holds 0 or a value from an earlier build.
			if((mHasPdf) && position == (mIndexPDF))
				onClickPDF();
			if((mHasSupplementalMat) && position == (mIndexSuplMaterial))
				onClickSupplemental();
			if((mHasCMEUrl) && position == (mIndexCMEUrl))
				onClickCMEUrl();
			// Related articles are the last group, so any position from their start onward is
			// taken as one of them.
			if(mHasRelatedArticles && position >= mIndexRelatedArticles) {
				onClickRelatedArticle(position);
			}
		}
		// Checked after both branches, so a right-link match is not limited to the else path.
		if((mHasRightLink) && position == (mIndexRIGHTLINK))
			onClickRIGHLINK();
		return false;
	}
	
	public void onClickIndex(final String section){
		// Posted through mHandler so the WebView call runs on the handler's looper. The page's
		// scrollToAnchor function receives the anchor and the action bar height in pixels.
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				mWebView.loadUrl("javascript:scrollToAnchor('" + section + "', '" + Utils.getActionBarSizeInPixels(mContext) + "')");
			}
		});
	}
	
	/**
	 * Starts a PdfDownloadTask for the article's PDF reference and logs the download. Nothing
	 * happens when the reference is missing or empty.
	 */
	public void onClickPDF(){
		if(mArticleInfo != null && mArticleInfo.getPdf() != null){
			if(mArticleInfo.getPdf().length()>0){
				PdfDownloadTask pdfDownloadTask = new PdfDownloadTask(mContext, mArticleInfo.getPdf());
				mAnalytics.logAnalyticsEvent(AppInfo.versionName, "Article Media - User downloads associated PDF", null);
				pdfDownloadTask.execute();
			}
		}
	}
	
	/**
	 * Only records the entity and raises mDismissedForResult; the caller reads both through
	 * ismDismissedForResult and getmSelectedRelatedArticle.
	 */
	public void onClickRelatedArticle(int position){
		ContentIndexItem contentIndexItem = mArrayIndex.get(position);
		mSelectedRelatedArticle = contentIndexItem.getEntity();
		mDismissedForResult = true;
	}
	
	/**
	 * Opens the decoded URL in SupplementalMaterialViewActivity for a result, so mContext must be
	 * an Activity. Nothing happens when the URL is missing or decodes to empty.
	 */
	public void onClickSupplemental() {
		Intent intent;
		Bundle extras = new Bundle();
		String url= null;
		if(mArticleInfo != null)
			url = mArticleInfo.getSupplementalData();
		
		if(url != null){
			url = Utils.decodeUrl(url);
			if (url.length() > 0){
				intent = new Intent();
				extras.putString(SupplementalMaterialViewActivity.ID_SUPPLEMENTAL_URL, url);
				intent.setClass(mContext, SupplementalMaterialViewActivity.class);
				intent.putExtras(extras);
				((Activity)mContext).startActivityForResult(intent, SupplementalMaterialViewActivity.REQUEST_CODE);
			}
		}
	}
	
	public void onClickCMEUrl() {
		Intent intent;
		Bundle extras = new Bundle();
		String url = null;
		if(mArticleInfo != null)
			url = mArticleInfo.getCMEUrl();
		
		if(url != null){
			url = Utils.decodeUrl(url);
			if (url.length() > 0){
				if(!(url.startsWith("http://") || url.startsWith("https://")))
					url = "http://"+url;
				if(!mContext.getResources().getBoolean(R.bool.UseExternalBrowserForCME)){
					intent = new Intent();
					extras.putString(SupplementalMaterialViewActivity.ID_SUPPLEMENTAL_URL, url);
					intent.setClass(mContext, SupplementalMaterialViewActivity.class);
					intent.putExtras(extras);
				}else{
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				}
				((Activity)mContext).startActivityForResult(intent, SupplementalMaterialViewActivity.REQUEST_CODE);

			}

		}
	}
	
	/**
	 * Follows the same flow as onClickCMEUrl for the article's right link, including the choice
	 * made by UseExternalBrowserForCME.
	 */
	public void onClickRIGHLINK() {
		Intent intent;
		Bundle extras = new Bundle();
		String url = null;
		if(mArticleInfo != null)
			url = mArticleInfo.getRightLinks();
		
		if(url != null){
			url = Utils.decodeUrl(url);
			if (url.length() > 0){
				if(!(url.startsWith("http://") || url.startsWith("https://")))
					url = "http://"+url;
				if(!mContext.getResources().getBoolean(R.bool.UseExternalBrowserForCME)){
					intent = new Intent();
					extras.putString(SupplementalMaterialViewActivity.ID_SUPPLEMENTAL_URL, url);
					intent.setClass(mContext, SupplementalMaterialViewActivity.class);
					intent.putExtras(extras);
				}else{
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				}
				((Activity)mContext).startActivityForResult(intent, SupplementalMaterialViewActivity.REQUEST_CODE);

			}

		}
	}	
	
	public boolean hasIndex() {
		return mHasIndex;
	}

	public boolean ismDismissedForResult() {
		return mDismissedForResult;
	}


	public RelatedArticleEntity getmSelectedRelatedArticle() {
		return mSelectedRelatedArticle;
	}


	public ArrayList<ContentIndexItem> getmArrayIndex() {
		return mArrayIndex;
	}
	
	/**
	 * Holds the related-articles cursor so its count and rows can be read; newView and bindView
	 * produce no views.
	 */
	public class RelatedArticlesAdapter extends CursorAdapter {

		public RelatedArticlesAdapter(Context context, Cursor c) {
			super(context, c, 0);
		}

		/**
		 * Recomputes mHasRelatedArticles and rebuilds the whole list, replacing mArrayIndex and
		 * reparsing the article content.
		 */
		@Override
		protected void onContentChanged() {
			super.onContentChanged();
			mHasRelatedArticles = mRelArtAdapter.getCount() > 0; 

			createIndexList();
		}

		@Override
		public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
			return null;
		}

		@Override
		public void bindView(View arg0, Context arg1, Cursor arg2) {
		}
	}
}
