package com.evrinia.sync;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.constants.Constants;
import com.evrinia.controllers.ArticleController;
import com.evrinia.controllers.AuthenticationController;
import com.evrinia.controllers.IssueController;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.entities.ArticleEntity;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Downloads article metadata for one journal, page by page unless a limit is given, inserts it,
 * and queues content downloads on the content executor.
 */
public class ArticleSyncTask implements Runnable 
{
	public final static String ARTICLES_DOWNLOADED_KEY = "articlesDownloaded";
	public static final String AUTHENTICATION_ENDED_MESSAGE = "Invalid auth uuid.";
	
	private final Context mContext;
	
    private String[] mUrlParameters;
    private final int mMode;
    private final boolean mIsTemporal;
    private final boolean mIsGetMore;
    private final boolean mIsImmediate;
    private final boolean mIsLast;
    private final ArticleController articleController;
    private AuthenticationController authenticationController;
    private int journalId;
	private final ExecutorService mExecutorService;
	private final ExecutorService mExecutorContent;
	
	public ArticleSyncTask(Context context, String[] urlParameters, int mode, boolean isTemporal, 
			boolean isGetMore, boolean isImmediate, boolean isLast, 
			ExecutorService executorService, ExecutorService executorContent)
	{
		
		this.mContext = context;
        this.mUrlParameters = urlParameters;
        this.mMode = mode;
        this.mIsTemporal = isTemporal;
        this.mIsGetMore = isGetMore;
        this.mIsImmediate = isImmediate;
        this.mIsLast = isLast;
        this.articleController = new ArticleController(mContext);
        this.authenticationController = new AuthenticationController(mContext);
        // Index 18 of the parameter array must hold the journal id as a decimal string, or
        // construction throws NumberFormatException.
        this.journalId = Integer.parseInt(urlParameters[18]);
        
		mExecutorService = executorService;
		mExecutorContent = executorContent;
    }

    /**
     * Returns true when paging must stop: an empty or failed response, a short page, a filtered
     * search, cancellation, or a rejected content task.
     */
    private boolean insertArticles (String[] urlParameters, List<Integer> issueIds, boolean firstSyncAfterUpgrade) {
    	
		boolean mustEndSynchronization = false;
		
		// Mode 2 marks the annual meeting case, which also treats every batch as the last one when
		// deciding allIsLast.
		boolean isAnnualMeeting = mMode == 2;
		
		String articlesXML = null;
		if (!isCancelled()) {
			articlesXML = articleController.createArticlesXML(urlParameters);
		}
		if(articlesXML !=null && articlesXML.length()>0)
		{
			if(!articlesXML.contains(AUTHENTICATION_ENDED_MESSAGE))
			{
				List<ArticleEntity> articleList = null;
				try 
				{
					
					articleList = articleController.createArticleList(articlesXML, issueIds);
					
				} catch (SQLiteDiskIOException | OutOfMemoryError e) {
					Utils.cancelTasksOnMemoryFull(mContext);
				} catch (Exception e) {
					MCALogger.logException(e);
				} 
				
				if(articleList != null && articleList.size() > 0)
				{
					/*
					 *  If the condition is true, it means that the response of the search service 
					 *  will contain all the articles matching the filters,
					 *  so there's no need to download them in pagination 
					 */
					if( urlParameters[7].toString().trim().length() > 0 || urlParameters[15].toString().trim().length() > 0 || urlParameters[13].toString().trim().length() > 0)
					{
						mustEndSynchronization = true; 
						Constants.mOffset += 20;
					}
					else
					{
						// A page shorter than the configured section size is taken as the final
						// page; for example, with a size of 20, receiving 12 articles ends the
						// loop.
						if(articleList.size() < mContext.getResources().getInteger(R.integer.ArticlesSection))
						{
							mustEndSynchronization = true; 
						}	
					}
					
					try 
					{
						articleController.insertArticleList(articleList, mIsTemporal, isAnnualMeeting, firstSyncAfterUpgrade);
						if(isCancelled())
						{
							mustEndSynchronization = true;
						}
						else
						{
							if (mExecutorContent != null) {
								
								// The content task is flagged last only if this sync was created
								// as last and this page ends the run, or the mode is 2.
								boolean allIsLast = mIsLast && (mustEndSynchronization || mMode == 2);
								
								if (!executeArticleContentsTask(articleList, allIsLast)) {
									mustEndSynchronization = true;
								}
							}
						}
							
					} catch (OutOfMemoryError | SQLiteDiskIOException e){
						Utils.cancelTasksOnMemoryFull(mContext);
					} catch (Exception e) {
						MCALogger.logException(e);
					}
						
				}
				else
				{
					/*
					 * If the condition is true, it means that the response 
					 * has no articles, so the downloads must end.
					 */
					mustEndSynchronization = true;

					// A task with a null list is still queued so the content executor receives the
					// last flag even when there is nothing to insert.
					executeArticleContentsTask(null, mIsLast);
				}
			}
			else
			{
				//If this has failed, it means that remaining requests for different
				//journals also failed, so their respective tasks must be cancelled.
				mustEndSynchronization = true;
				executeArticleContentsTask(null, mIsLast);
				// The authentication message means the token is invalid, so all remaining metadata
				// tasks are stopped rather than retried for each journal.
				ServiceInteraction.getInstance(mContext).stopTasks(true);
			}
		}
		else
		{
			//if the response was null, we know there are no more articles to be downloaded
			mustEndSynchronization = true;
			executeArticleContentsTask(null, mIsLast);
		}
		
		return mustEndSynchronization;
	}
    
    /**
     * Returns false only when the executor rejects the task; when the executor is missing, shut
     * down or the task is cancelled, nothing is queued and true is returned.
     */
    private boolean executeArticleContentsTask(List<ArticleEntity> articleEntityList, boolean isLast) {

    	boolean success = true;
    	
		if (mExecutorContent != null && !mExecutorContent.isShutdown() && !isCancelled()) {
			
			try {
				
				mExecutorContent.execute(new InsertArticleContentsTask(mContext, 
						articleEntityList, isLast, 
						mIsTemporal, mIsGetMore, mIsImmediate, 
						mMode, mExecutorContent));
				
			} catch (RejectedExecutionException e) {
				/*
				 * When a shutdown has been initiated but terminated, new tasks added to the
				 * executor service will be rejected and an exception will be thrown.
				 * We can assume that if this is caught, we can return false and keep
				 * on with the current flow.
				 */
				MCALogger.logWithTag("Rejected Exceution", "Execution failed. Probably task was executed just after a shutdown", e);
				success = false;
			}
			
		}
		
		return success;
	}
    
    @Override
	public void run()
	{
    	// The auth token is written into index 4 before the first request, so each run uses the
    	// token current at that moment.
    	mUrlParameters[4] = authenticationController.getAuthToken(journalId);
    	
    	ServiceInteraction.setIsPerformingMetadataTasks(mMode, true);
    	
		boolean finalEnd = true;
		AppPreferences aPreferences = new AppPreferences(mContext);
		boolean firstSyncAfterUpgrade = aPreferences.getFirstSyncAfterUpgrade();

		List<Integer> issueIds = IssueController.getAllIssueIds(mContext);
		
		//Without a given limit, the articles are downloaded page by page.
		if( "".equals(mUrlParameters[11]) )
		{
			int limit = mContext.getResources().getInteger(R.integer.ArticlesSection);
			// Starting at -limit makes the first pass request offset 0; with a limit of 20 the
			// offsets are 0, 20, 40 and so on.
			int offset =  -limit;
			do
			{
				offset += limit;
				mUrlParameters[11] = String.valueOf(limit);
				mUrlParameters[12] = String.valueOf(offset);
				finalEnd = insertArticles(mUrlParameters, issueIds, firstSyncAfterUpgrade);
			}while(!finalEnd && !isCancelled());
		}
		else
		{
			insertArticles(mUrlParameters, issueIds, firstSyncAfterUpgrade);
		}
		
		ServiceInteraction.setIsPerformingMetadataTasks(mMode, false);

		//Show dialog in case there was not enough memory to download the issue's articles
		if (Utils.isMemoryFlag()){
			
			// The memory flag is cleared before the dialog is shown so that a later sync does not
			// report the same failure again.
			Utils.setMemoryFlag(false);
			if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
				CustomDialogFragment dialog = CustomDialogFragment.newInstance(mContext.getApplicationContext(), 
						R.string.notificationName, 
						R.string.outOfMemoryDialogText, 
						550, 
						false,
						false);
				dialog.show(((Activity)mContext).getFragmentManager(), "Dialog");
			}
		}
		
		if(!mIsTemporal)
		{
			// Only permanent syncs store index 6 as the last sync date; a non-numeric value there
			// throws NumberFormatException.
			aPreferences.savePreference("lastSyncDate", Long.valueOf(mUrlParameters[6]));
		}
	}

	private boolean isCancelled() {

		// Cancellation comes either from an interrupt of the worker thread or from a shutdown of
		// the metadata executor.
		return Thread.currentThread().isInterrupted() || (mExecutorService != null && mExecutorService.isShutdown());
	}
	
}
