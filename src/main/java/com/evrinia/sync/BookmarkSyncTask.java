/*
 * Sends the given bookmark JSON to the bookmark sync web service and waits for the reply. When the
 * reply is not empty, it passes the reply with the context to the bookmark sync parser. The work
 * runs synchronously on whichever thread calls run().
 */
package com.evrinia.sync;

import android.content.Context;

import com.evrinia.BackupUserData.JSONBookmarkSyncParser;
import com.evrinia.bo.WebServiceConsumerBO;

public class BookmarkSyncTask implements Runnable
{
		
		/**
		 * These fields are package-visible and not final, and the constructor sets them once.
		 */
		Context mContext;
		String mBookmarkJson;
		
		public BookmarkSyncTask (Context context, String bookmarkJson)
		{
			mContext = context;
			mBookmarkJson = bookmarkJson;
		}
		
		@Override
		public void run() 
		{
			WebServiceConsumerBO wsConsumerBO = WebServiceConsumerBO.getInstance(mContext);
			String webServiceResult = wsConsumerBO.consumeBookmarkSync(mBookmarkJson);
			
			//hand the bookmarks returned by the webservice to the parser
			if (!webServiceResult.equals(""))
			{
				JSONBookmarkSyncParser bookmarkSyncParser = new JSONBookmarkSyncParser();
				bookmarkSyncParser.parseFromJSON(webServiceResult, mContext);
			}
		}
}
