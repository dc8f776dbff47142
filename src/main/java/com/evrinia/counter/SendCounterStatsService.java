package com.evrinia.counter;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Pair;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.bo.WebServiceConsumerBO;
import com.evrinia.communication.RequestHttp;
import com.evrinia.daos.ArticleUsageAuthenticationDAO;
import com.evrinia.daos.ArticleUsageDAO;
import com.evrinia.daos.ArticleUsageSenderDAO;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sends stored article usage for one time window to the counter server as XML, then clears the
 * sent rows. IntentService runs each intent on a worker thread, one at a time, so the network call
 * and the database work here never run on the main thread.
 */
public class SendCounterStatsService extends IntentService {

	private static final String ARTICLE_USAGE_SENDER_DATA_TEMPLATE = "<data material=\"%s\" event=\"%s\" status=\"%s\">%s</data>";
	private static final String ARTICLE_USAGE_SENDER_ARTICLE_TEMPLATE = "<article><journal>%s</journal><doi>%s</doi>%s%s</article>";
	private static final String ARTICLE_USAGE_SENDER_PUBLIC_ACCESS_TEMPLATE = "<public_access/>";
	private static final String ARTICLE_USAGE_SENDER_DEVICE_TEMPLATE = "<device><uid>%s</uid><ip_address>%s</ip_address><type>%s</type></device>";
	private static final String ARTICLE_USAGE_SENDER_USER_TEMPLATE = "<username>%s</username>";
	private static final String ARTICLE_USAGE_SENDER_IP_TEMPLATE = "<authenticated_ip>%s</authenticated_ip>";
	private static final String ARTICLE_USAGE_SENDER_MIN_JOURNAL_TEMPLATE = "<subscription><journal>%s</journal><type>%s</type></subscription>";
	private static final String ARTICLE_USAGE_SENDER_JOURNAL_TEMPLATE = "<subscription><journal>%s</journal><type>%s</type><subscription_id>%s</subscription_id><subscription_external_id>%s</subscription_external_id><subscription_description>%s</subscription_description><subscription_end>%s</subscription_end><grace_period_duration>%s</grace_period_duration><api>%s</api><api_version>%s</api_version>%s</subscription>";
	private static final String ARTICLE_USAGE_SENDER_AUTHENTICATION_TEMPLATE = "<authentication>%s</authentication>";
	private static final String ARTICLE_USAGE_SENDER_XML_TEMPLATE = "<?xml version=\"1.0\" encoding=\"utf-8\"?><usage-data>%s%s<articles>%s</articles></usage-data>";
	
	private static final String ARTICLE_USAGE_SENDER_XML_CONTENT_PARAM = "xml_content";
	private static final String ARTICLE_USAGE_SENDER_CUSTOMER_PARAM = "customer";
	private static final String ARTICLE_USAGE_SENDER_DEVICE_UUID_PARAM = "device_uid";
	private static final String ARTICLE_USAGE_SENDER_START_DATE_PARAM = "start_time";
	private static final String ARTICLE_USAGE_SENDER_END_DATE_PARAM = "end_time";
	
	private static final int ARTICLE_USAGE_SENDER_SUCCESS_CODE = 202;
	private static final int ARTICLE_USAGE_SENDER_OVERLAP_CODE = 404;
	private static final int ARTICLE_USAGE_SENDER_ERROR_CODE = 400;
	
	public static final String ARTICLE_USAGE_SENDER_START_DATE_EXTRA = "ArticleUsageSenderStartDateExtra";
	public static final String ARTICLE_USAGE_SENDER_END_DATE_EXTRA = "ArticleUsageSenderEndDateExtra";
	public static final String ARTICLE_USAGE_SENDER_ID_EXTRA = "ArticleUsageSenderIdExtra";
	
	private AppPreferences msp = null;
	private String url = null;
	
	public SendCounterStatsService() {
		super("SendCounterStatsService");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		msp = new AppPreferences(this);
		// The endpoint is built once per service instance from the stored server URL. A change to
		// that preference is only picked up when the service is created again.
		url = msp.getServerURL() + getResources().getString(R.string.CounterComplianceURL);
	}
	
	/**
	 * Returns a cursor with all valid article usage from the DB for
	 * sending, as defined from the counter manager.
	 * 
	 * @param articleUsageSenderStartDate the unix date time of the date to start
	 * 									  the select for.
	 * @param articleUsageSenderEndDate the unix date time of the date to end
	 *                                  the select for.
	 *    
	 * @return cursor with all valid article usage from the DB for
	 * 		sending, as defined from the counter manager.
	 */
	public static Cursor getAllValidArticleUsages(ContentResolver resolver, long articleUsageSenderStartDate, long articleUsageSenderEndDate) {
		String[] articleUsageProjection = new String[] {"_id",
														"articleDOI", 
														"materialCode",
														"count",
														"event",
														"status",
														"rAuthentication",
														"jid",
														"isPublicAccess"};

		String selection = CounterManager.selectionClauseForArticleUsagesToSend();
		String[] selectionArgs = CounterManager.selectionArgsForArticleUsagesToSend(articleUsageSenderStartDate, articleUsageSenderEndDate);
		// The DOI sort is required. getXMLDataForDates groups rows into articles by comparing each
		// DOI only with the previous row's DOI.
		String sortOrder = "articleDOI ASC";

		Cursor cursor = resolver.query(ArticleUsageDAO.CONTENT_URI, articleUsageProjection, selection, selectionArgs, sortOrder);

		return cursor;
	}
	
	/**
	 * Builds the device element. The external IP comes from AppState when it is already cached
	 * there. Otherwise it is fetched once, and only a value in a valid IP format is cached. Any
	 * other value is sent as an empty string.
	 */
	private String getDeviceXML() {
		String deviceUUID = msp.getDeviceUUID();
		String deviceType = msp.getDeviceType();
		String externalIP = "";
		Context context = getApplicationContext();
		AppState appstate = (AppState)getApplicationContext();
		if(appstate != null) {
			externalIP = appstate.getExternalIP();
			if(externalIP == null) {
				WebServiceConsumerBO tempWebServiceConsumerBO = WebServiceConsumerBO.getInstance(context);
				externalIP = tempWebServiceConsumerBO.consumeAuthenticationIP().trim();
				if(Utils.hasValidIPFormat(externalIP)) {
					appstate.setExternalIP(externalIP);
				}
				else {
					externalIP = "";
				}
			}
		}
		
		return String.format(ARTICLE_USAGE_SENDER_DEVICE_TEMPLATE, deviceUUID, externalIP, deviceType);
	}
	
	/**
	 * Returns a cursor with all the authentication info from the DB for
	 * the parameter journalIDs.
	 * 
	 * @param journalIDs the journals to get the authentication info from
	 *    
	 * @return cursor with all the authentication info from the DB for
	 * 			the parameter journalIDs.
	 */
	private Cursor getAllAuthenticationInfo(List<Integer> journalIDs) {
		
		
		// One "?" placeholder per journal ID keeps the values out of the SQL text. For example,
		// three IDs give "_id IN (?,?,?)" with three selection args. The capacity of size * 2
		// covers one "?" and one "," per ID.
		StringBuilder authenticationIDsListSafeForQuery = new StringBuilder(journalIDs.size() * 2);
		ArrayList<String> selectionArgs = new ArrayList<String>(journalIDs.size());
		for(int i = 0; i < journalIDs.size(); i++) {
			if(i > 0) {
				authenticationIDsListSafeForQuery.append(",");
			}
			authenticationIDsListSafeForQuery.append("?");
			selectionArgs.add(journalIDs.get(i).toString());
		}
		
		String selection = "_id IN (" + authenticationIDsListSafeForQuery.toString() + ")";

		Cursor cursor = getApplicationContext().getContentResolver().query(ArticleUsageAuthenticationDAO.CONTENT_URI, null, selection, selectionArgs.toArray(new String[selectionArgs.size()]), null);

		return cursor;
	}
	
	/**
	 * Replaces null strings with empty strings.
	 * 
	 * @param string the string to replace if null.
	 * 
	 * @return string if not null, "" otherwise
	 */
	private String normalizeString(String string) {
		if(string == null) {
			string = "";
		}
		
		return string;
	}
	
	/**
	 * Returns the xml for the authentication info for journalIDs.
	 * 
	 * @param journalIDs the journals to get the authentication info from.
	 * 
	 * @return the xml for the authentication info for journalIDs.
	 */
	private String getAuthenticationXML(ArrayList<Integer> journalIDs) {
		StringBuilder authenticationString = new StringBuilder();
		String journalID;
		String subscriberID;
		String subscriptionType;
		String subscriberDescription;
		String subscriptionEndDate;
		String gracePeriodDuration;
		String api;
		String apiVersion;
		String ip;
		String subscriptionExternalID;
		String username;
		
		Cursor authenticationCursor = getAllAuthenticationInfo(journalIDs);
		if(authenticationCursor != null) {

			if(authenticationCursor.moveToFirst()) {
				for(; !authenticationCursor.isAfterLast(); authenticationCursor.moveToNext()) {
					journalID = authenticationCursor.getString(authenticationCursor.getColumnIndexOrThrow("jid"));
					subscriptionType = authenticationCursor.getString(authenticationCursor.getColumnIndexOrThrow("subscriptionType"));
					// OAP, None and Free subscriptions send only journal and type. Every other
					// type, including null, sends the full subscription element with nulls turned
					// into empty strings.
					if (subscriptionType != null && (subscriptionType.equals("OAP")  || subscriptionType.equals("None") || subscriptionType.equals("Free"))) {
						authenticationString.append(String.format(ARTICLE_USAGE_SENDER_MIN_JOURNAL_TEMPLATE, journalID, subscriptionType));
					} else {
						subscriberID = authenticationCursor.getString(authenticationCursor.getColumnIndexOrThrow("subscriberID"));
						subscriptionExternalID = authenticationCursor.getString(authenticationCursor.getColumnIndexOrThrow("subscriptionExternalID"));
						subscriberDescription = authenticationCursor.getString(authenticationCursor.getColumnIndexOrThrow("subscriberDescription"));
						subscriptionEndDate = authenticationCursor.getString(authenticationCursor.getColumnIndexOrThrow("subscriptionEndDate"));
						gracePeriodDuration = authenticationCursor.getString(authenticationCursor.getColumnIndexOrThrow("gracePeriodDuration"));
						api = authenticationCursor.getString(authenticationCursor.getColumnIndexOrThrow("authenticationApi"));
						apiVersion = authenticationCursor.getString(authenticationCursor.getColumnIndexOrThrow("authenticationApiVersion"));
						ip = authenticationCursor.getString(authenticationCursor.getColumnIndexOrThrow("ip"));
						username = authenticationCursor.getString(authenticationCursor.getColumnIndexOrThrow("username"));
						String userOrIP;
						
						// A non-empty username takes precedence. The IP is sent only when there is
						// no username.
						if(username != null && !username.isEmpty()) {
							userOrIP = String.format(ARTICLE_USAGE_SENDER_USER_TEMPLATE, username);
						}
						else {
							userOrIP = String.format(ARTICLE_USAGE_SENDER_IP_TEMPLATE, normalizeString(ip));
						}
						authenticationString.append(String.format(ARTICLE_USAGE_SENDER_JOURNAL_TEMPLATE, normalizeString(journalID), normalizeString(subscriptionType), normalizeString(subscriberID), normalizeString(subscriptionExternalID), normalizeString(subscriberDescription), normalizeString(subscriptionEndDate), normalizeString(gracePeriodDuration), normalizeString(api), normalizeString(apiVersion), userOrIP));
					}

				}
			}
			// The cursor is closed in every case once it is non-null, even when it had no rows.
			if(!authenticationCursor.isClosed()) {
				authenticationCursor.close();
			}
		}

		// When no authentication rows are found, this still returns an empty
		// <authentication></authentication> element.
		return String.format(ARTICLE_USAGE_SENDER_AUTHENTICATION_TEMPLATE, authenticationString.toString());
	}
	
	/**
	 * Returns the xml data from the counter DB for the parameter 
	 * start and end dates.
	 * 
	 * @param articleUsageSenderStartDate the unix date time of the date to start
	 * 									  the select for.
	 * @param articleUsageSenderEndDate the unix date time of the date to end
	 *                                  the select for.
	 *                                  
	 * @return the XML data from the counter DB for the parameter dates. 
	 */
	private String getXMLDataForDates(long articleUsageSenderStartDate, long articleUsageSenderEndDate) {
		String xmlStatsData = "";
		ContentResolver resolver = getContentResolver();
		Cursor articleCursor = getAllValidArticleUsages(resolver, articleUsageSenderStartDate, articleUsageSenderEndDate);
		
		if(articleCursor != null) {
			if(articleCursor.moveToFirst()) {
				StringBuilder articlesString = new StringBuilder();
				StringBuilder currentArticleString = new StringBuilder();
				String articleDOI = "";
				String materialCode;
				int count;
				String event;
				String status;
				Integer rAuthentication;
				String currentArticleDOI = "";
				ArrayList<Integer> authenticationIDs = new ArrayList<Integer>();
				String currentJournal = "";
				String currentPublicAccess = "";
				String jid = "";
				String ispublicaccess = "";
				

				// Rows are sorted by DOI, so consecutive rows with the same DOI are grouped into one article
				for(; !articleCursor.isAfterLast(); articleCursor.moveToNext()) {
					articleDOI = articleCursor.getString(articleCursor.getColumnIndexOrThrow("articleDOI"));
					materialCode = articleCursor.getString(articleCursor.getColumnIndexOrThrow("materialCode"));
					count = articleCursor.getInt(articleCursor.getColumnIndexOrThrow("count"));
					event = articleCursor.getString(articleCursor.getColumnIndexOrThrow("event"));
					status = articleCursor.getString(articleCursor.getColumnIndexOrThrow("status"));
					rAuthentication = articleCursor.getInt(articleCursor.getColumnIndexOrThrow("rAuthentication"));
					jid = articleCursor.getString(articleCursor.getColumnIndexOrThrow("jid"));
					ispublicaccess = articleCursor.getString(articleCursor.getColumnIndexOrThrow("isPublicAccess"));
					
					// Only the exact string "1" marks public access. Null or any other value gives
					// no <public_access/> element.
					if("1".equals(ispublicaccess)) {
						ispublicaccess = ARTICLE_USAGE_SENDER_PUBLIC_ACCESS_TEMPLATE;
					}
					else {
						ispublicaccess = "";
					}
										
					if(!articleDOI.equals(currentArticleDOI)) {
						
						if(authenticationIDs.contains(rAuthentication) == false) {
							authenticationIDs.add(rAuthentication);
						}
											
						// The first group is skipped here because nothing has been accumulated
						// yet. Each later DOI change flushes the previous article before its
						// values are overwritten.
						if(currentArticleString.length() != 0) {
							articlesString.append(String.format(ARTICLE_USAGE_SENDER_ARTICLE_TEMPLATE, normalizeString(currentJournal), currentArticleDOI, currentPublicAccess, currentArticleString));
							currentArticleString = new StringBuilder();
						}
						currentArticleDOI = articleDOI;
						currentJournal = jid;
						currentPublicAccess = ispublicaccess;
					}
					currentArticleString.append(String.format(ARTICLE_USAGE_SENDER_DATA_TEMPLATE, materialCode, event, status, count));
				}
				// The last group is never flushed inside the loop, so it is written here. The last
				// row always belongs to that group, so its jid and public-access value are the
				// group's own.
				if(currentArticleString.length() != 0 && articleDOI.length() != 0) {
					articlesString.append(String.format(ARTICLE_USAGE_SENDER_ARTICLE_TEMPLATE, normalizeString(jid), articleDOI, ispublicaccess, currentArticleString));
				}
				// When no article was built, the result stays "", which onHandleIntent treats as
				// nothing to send.
				if(articlesString.length() != 0) {
					xmlStatsData = String.format(ARTICLE_USAGE_SENDER_XML_TEMPLATE, getDeviceXML(), getAuthenticationXML(authenticationIDs), articlesString);
				}
			}
			if(!articleCursor.isClosed()) {
				articleCursor.close();
			}
		}
		
		return xmlStatsData;
	}
	
	/**
	 * Returns a UTC date as a string given the parameter
	 * Date object
	 * 
	 * @param date the Date object to format.
	 * 
	 * @return the UTC date as a string given the parameter
	 * 		   Date object
	 */
	private static String getUTCStringFromDate(Date date) {
		// A new formatter is created on each call, so no SimpleDateFormat instance is shared. The
		// pattern is fixed to Locale.US and UTC. For example, new Date(0) gives "1970-01-01
		// 00:00:00 UTC".
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.US);
		dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		return dateFormatter.format(date);
	}
	
	/**
	 * Returns the response status and body from the counter service given
	 * the start date, the end date and the xml usage data strings.
	 * 
	 * @param articleUsageSenderStartDate the date to start the select for.
	 * @param articleUsageSenderEndDate the date to end the select for.
	 * @param xmlStatsData the xml usage data to be sent to the counter server.
	 * 
	 * @return the response status and body from the counter service.
	 */
	private Pair<Integer, String> sendCounterStatsRequest(Date articleUsageSenderStartDate, Date articleUsageSenderEndDate, String xmlStatsData) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put(ARTICLE_USAGE_SENDER_CUSTOMER_PARAM, msp.getClientID());
		parameters.put(ARTICLE_USAGE_SENDER_DEVICE_UUID_PARAM, msp.getDeviceUUID());
		parameters.put(ARTICLE_USAGE_SENDER_START_DATE_PARAM, getUTCStringFromDate(articleUsageSenderStartDate));
		parameters.put(ARTICLE_USAGE_SENDER_END_DATE_PARAM, getUTCStringFromDate(articleUsageSenderEndDate));
		parameters.put(ARTICLE_USAGE_SENDER_XML_CONTENT_PARAM, xmlStatsData);
		return RequestHttp.httpResponseStatusAndString(url, "POST", parameters);
	}

	/**
	 * Removes the article usage from the DB given the 
	 * parameter start and end dates.
	 * 
	 * @param articleUsageSenderStartDate the unix date time of the date to start
	 * 									  the select for.
	 * @param articleUsageSenderEndDate the unix date time of the date to end
	 *                                  the select for.
	 */
	private void removeSentUsageDate(long articleUsageSenderStartDate, long articleUsageSenderEndDate) {
		ContentResolver resolver = getContentResolver();
		String selection = CounterManager.selectionClauseForArticleUsagesToSend();
		String[] selectionArgs = CounterManager.selectionArgsForArticleUsagesToSend(articleUsageSenderStartDate, articleUsageSenderEndDate);

		resolver.delete(ArticleUsageDAO.CONTENT_URI, selection, selectionArgs);
	}
	
	/**
	 * Removes the parameter articleUsageSenderID from the
	 * article usage sender table.
	 * 
	 * @param articleUsageSenderID the ID of the row in the
	 * 								article usage sender table.
	 */
	private void removeArticleUsageSenderWithId(int articleUsageSenderID) {
		ContentResolver resolver = getContentResolver();
		String selection = "_id = ?";
		String[] selectionArgs = new String[] { Integer.toString(articleUsageSenderID) };

		resolver.delete(ArticleUsageSenderDAO.CONTENT_URI, selection, selectionArgs); 
	}
	
	/**
	 * Removes the parameter id from the article usage
	 * authentication table if it is not associated with any
	 * article usage entries.
	 * 
	 * @param id the id of the article usage
	 * 			 authentication row to remove.
	 */
	private void removeUnusedAuthenticationRow(int id) {
		ContentResolver resolver = getContentResolver();
		String selection = "rAuthentication = ?";
		String[] selectionArgs = new String[] {Integer.toString(id)};
		
		String[] projection = new String[] {"_id"};
		Cursor deletionCursor = resolver.query(ArticleUsageDAO.CONTENT_URI, projection, selection, selectionArgs, null);
		
		// A null cursor is treated the same as no referencing usage rows, so the authentication
		// row is deleted in that case too.
		if(deletionCursor == null || deletionCursor.getCount() == 0) {
			selection = "_id = ?";
			selectionArgs = new String[] { Integer.toString(id) };

			resolver.delete(ArticleUsageAuthenticationDAO.CONTENT_URI, selection, selectionArgs); 
		}
		if(deletionCursor != null && !deletionCursor.isClosed()) {
			deletionCursor.close();
		}
	}
	
	/**
	 * Removes the closed, un-associated authentication
	 * rows for the article usage table.
	 */
	private void removeUnusedAuthenticationRows() {
		ContentResolver resolver = getContentResolver();
		// Only authentication rows with isOpen = 0 are candidates for removal. Open rows are kept
		// even when no usage refers to them.
		String selection = "isOpen = ?";
		String[] selectionArgs = new String[] {"0"};
		String[] projection = new String[] {"_id"};
		
		Cursor authenticationCursor = resolver.query(ArticleUsageAuthenticationDAO.CONTENT_URI, projection, selection, selectionArgs, null);
		if(authenticationCursor != null) {

			if(authenticationCursor.moveToFirst()) {
				for(; !authenticationCursor.isAfterLast(); authenticationCursor.moveToNext()) {
					removeUnusedAuthenticationRow(authenticationCursor.getInt(authenticationCursor.getColumnIndexOrThrow("_id")));
				}
			}
			if(!authenticationCursor.isClosed()) {
				authenticationCursor.close();
			}
		}
	}
	
	/**
	 * Cleans all the remaining associated - unassociated
	 * rows in the article usage tables.
	 * 
	 * @param articleUsageSenderID the id of the article usage sender row to remove.
	 * @param articleUsageSenderStartDate the unix date time of when the article usage entry started.
	 * @param articleUsageSenderEndDate the unix date time of when the article usage entry ended.
	 */
	private void cleanDB(int articleUsageSenderID, long articleUsageSenderStartDate, long articleUsageSenderEndDate) {
		// This order matters. Usage rows are deleted first, so authentication rows referenced only
		// by sent usage are unreferenced by the time removeUnusedAuthenticationRows checks them.
		removeSentUsageDate(articleUsageSenderStartDate, articleUsageSenderEndDate);
		removeArticleUsageSenderWithId(articleUsageSenderID);
		removeUnusedAuthenticationRows();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Missing extras default to 0 for the ID and for both dates.
		int articleUsageSenderID = intent.getIntExtra(ARTICLE_USAGE_SENDER_ID_EXTRA, 0);
		long articleUsageSenderStartDate = intent.getLongExtra(ARTICLE_USAGE_SENDER_START_DATE_EXTRA, 0);
		long articleUsageSenderEndDate = intent.getLongExtra(ARTICLE_USAGE_SENDER_END_DATE_EXTRA, 0);
		
		// The stored dates are unix seconds and are passed unchanged to the query and delete
		// selections.
		String xmlStatsData = getXMLDataForDates(articleUsageSenderStartDate, articleUsageSenderEndDate);
		if(xmlStatsData != null && xmlStatsData.length() != 0) {
			// Converts seconds to milliseconds for Date. The multiplication is done in long
			// arithmetic. For example, 1500000000 s becomes 1500000000000 ms.
			Pair<Integer, String> response = sendCounterStatsRequest(new Date(articleUsageSenderStartDate * 1000), new Date(articleUsageSenderEndDate * 1000), xmlStatsData);

			// Both 202 and 404 count as delivered, and both lead to the local data being removed.
			// Any other status keeps the rows, so the same window can be sent again later.
			if(response.first == ARTICLE_USAGE_SENDER_SUCCESS_CODE || response.first == ARTICLE_USAGE_SENDER_OVERLAP_CODE) {
				cleanDB(articleUsageSenderID, articleUsageSenderStartDate, articleUsageSenderEndDate);
				MCALogger.logError("Sending article usage data response: " + response.second);
			}
			else {
				MCALogger.logError("Error sending article usage data: "  + response.second);
			} 
		} 
		else if(xmlStatsData != null && xmlStatsData.length() == 0){
			// An empty payload means no usage rows matched this window. The cleanup still runs so
			// the sender row and closed, unreferenced authentication rows are removed.
			cleanDB(articleUsageSenderID, articleUsageSenderStartDate, articleUsageSenderEndDate);
		}
	}
}
