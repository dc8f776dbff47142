/*
 * Works out how many articles a download will fetch and publishes that count for the given mode
 * through ServiceInteraction, broadcasting ProgressBarUpdate before and after. It resets the
 * mode's counters, asks the article controller for the article listing with the item limit at
 * index 11 forced to zero, parses the result with the Simple XML Persister, and then caps the
 * total. A parse failure leaves the counters at their reset values.
 */
package com.evrinia.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.R;
import com.evrinia.controllers.ArticleController;
import com.evrinia.entities.FeedArticle;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class CountArticlesTask implements Runnable {

	private final Context mContext;
	/**
	 * Positional request parameters. run reads index 11 as a maximum count, checks indexes 7, 13
	 * and 15 for non-blank text, and overwrites index 11 in this same array, so the caller sees
	 * the change.
	 */
	private final String[] mUrlParameters;
	private final int mMode;

	public CountArticlesTask(Context context, String[] urlParameters, int mode) {
		mContext = context;
		mUrlParameters = urlParameters;
		mMode = mode;
	}

	public void run() {
		
		int articleCountToDownload;
		int maxArticles;
		
		//Initialize counter
		ServiceInteraction.resetArticleCountDownload(mMode);
		//Reset number of articles to download and number of articles downloaded.
		
		if(mContext.getResources().getBoolean(R.bool.SyncIndicatorShowProgressIndicator)){
			//Sending a broadcast message to let the Indicator bar in case there is a request to download more articles
			Intent j = new Intent(Utils.getIntentString(mContext, "ProgressBarUpdate"));
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(j);
		}
		
		if (!Thread.currentThread().isInterrupted()){
		
			maxArticles = 0;
			// A blank entry leaves the maximum at 0. A non-numeric entry sets it to -1 and is
			// logged. Neither value caps the count later, because only a maximum above 0 is
			// applied.
			if(mUrlParameters[11] != null && mUrlParameters[11].length() > 0){
				try {	
					maxArticles = Integer.parseInt(mUrlParameters[11]);
				} catch (NumberFormatException e) {
					maxArticles = -1;
					MCALogger.logWithTag("Number Parse Error","Error while counting articles", e);
				}
			}
			articleCountToDownload = 0;
			// The parsed limit, for example "50", is replaced with "0" before the request is
			// built.
			mUrlParameters[11] = "0";
			
		
			ArticleController articleController = new ArticleController(mContext);
			String url = articleController.createArticlesXML(mUrlParameters);
			if(!Thread.currentThread().isInterrupted() && null != url && url.length() > 0){
		        Serializer serializer = new Persister();
		        FeedArticle responseContent = null;
				try {
					// The controller's return value is parsed as XML text, not fetched as an
					// address.
					responseContent = serializer.read(FeedArticle.class, url);
					if(responseContent != null){
						// When any of these three entries is non-blank, the count is capped at 20:
						// a total of 35 gives 20, and a total of 12 gives 12. A null entry throws
						// inside the try block and turns the count into -1.
						if( mUrlParameters[7].toString().trim().length() > 0 ||
						    mUrlParameters[15].toString().trim().length() > 0 || 
						    mUrlParameters[13].toString().trim().length() >0 ){
							
								if(responseContent.getTotalResults() > 20){
									articleCountToDownload = 20;
								} else {
									articleCountToDownload = responseContent.getTotalResults();
								}
						} else {
							articleCountToDownload = responseContent.getTotalResults();
						}
					} 
				} catch (Exception e){
					articleCountToDownload = -1;
				}
			}
			
			// For example, a capped count of 20 with a maximum of 10 gives 10. A count of -1 stays
			// -1 whatever the maximum is.
			if(maxArticles > 0){
				articleCountToDownload = Math.min(articleCountToDownload, maxArticles);
			}
			
			// A negative count is not published, so the values from the reset remain.
			if (articleCountToDownload >= 0) {
				ServiceInteraction.setArticleCountToDownload(mMode, articleCountToDownload);
				ServiceInteraction.setArticleCountDownloaded(mMode, 0);
				Intent j = new Intent(Utils.getIntentString(mContext, "ProgressBarUpdate"));
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(j);
			}
		}
	}
	
}
