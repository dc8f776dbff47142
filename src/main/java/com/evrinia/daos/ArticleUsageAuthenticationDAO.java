/*
 * Declares the schema and URI for a table where each row is one subscription-authentication
 * record, and maps an ArticleUsageAuthenticationEntity onto its columns. The class keeps no state.
 * Callers use CONTENT_URI together with the values from contentValuesToInsert. CREATE_TABLE is
 * protected, so only code in this package or a subclass can read it.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.ArticleUsageAuthenticationEntity;
import com.evrinia.utils.Utils;

public class ArticleUsageAuthenticationDAO {

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.articleusageauthentication";

	public static final String TABLE_NAME = "ArticleUsageAuthentication";
	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);
	
	/**
	 * These match the 1 or 0 that a boolean put into ContentValues is stored as, written as text
	 * for use in comparisons.
	 */
	public static final String ARTICLE_USAGE_AUTHENTICATION_YES = "1";
	public static final String ARTICLE_USAGE_AUTHENTICATION_NO = "0";

	public static final String COL_ID = "_id";
	public static final String COL_JID = "jid";
	
	public static final String COL_REL_JOURNAL = "rJournal";

	public static final String COL_SUBSCRIPTION_TYPE = "subscriptionType";
	public static final String COL_SUBSCRIBER_ID = "subscriberID";
	public static final String COL_SUBSCRIPTION_EXTERNAL_ID = "subscriptionExternalID";
	public static final String COL_SUBSCRIBER_DESCRIPTION = "subscriberDescription";
	public static final String COL_SUBSCRIPTION_END_DATE = "subscriptionEndDate";
	public static final String COL_GRACE_PERIOD_DURATION = "gracePeriodDuration";
	public static final String COL_AUTHENTICATION_API = "authenticationApi";
	public static final String COL_AUTHENTICATION_API_VERSION = "authenticationApiVersion";
	public static final String COL_USERNAME = "username";
	public static final String COL_IP = "ip";
	public static final String COL_IS_OPEN = "isOpen";


	/**
	 * _id is an INTEGER PRIMARY KEY and is never set by the builder, so SQLite assigns it as the
	 * rowid on insert. The end date and grace period are TEXT, so any comparison on them is a
	 * string comparison, not a numeric one. isOpen is declared BOOLEAN, which SQLite treats as
	 * numeric.
	 */
	protected static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ "("
			+ COL_ID
			+ " INTEGER PRIMARY KEY,"
			+ COL_JID +" TEXT, "
			+ COL_REL_JOURNAL +" INTEGER, "
			+ COL_SUBSCRIPTION_TYPE +" TEXT, " 
			+ COL_SUBSCRIBER_ID +" TEXT, "
			+ COL_SUBSCRIPTION_EXTERNAL_ID +" TEXT, "
			+ COL_SUBSCRIBER_DESCRIPTION +" TEXT, "
			+ COL_SUBSCRIPTION_END_DATE +" TEXT, "
			+ COL_GRACE_PERIOD_DURATION +" TEXT, "
			+ COL_AUTHENTICATION_API +" TEXT, "
			+ COL_AUTHENTICATION_API_VERSION +" TEXT, "
			+ COL_USERNAME +" TEXT, " 
			+ COL_IP +" TEXT, " 
			+ COL_IS_OPEN +" BOOLEAN)";

	/**
	 * Copies every column except _id straight from the entity's getters, with no conversion or
	 * checks. Each call therefore describes a new row rather than an update to an existing one.
	 */
	public static ContentValues contentValuesToInsert(ArticleUsageAuthenticationEntity auae) {
		ContentValues newValues = new ContentValues();

		newValues.put(ArticleUsageAuthenticationDAO.COL_JID, auae.getJid());
		newValues.put(ArticleUsageAuthenticationDAO.COL_REL_JOURNAL, auae.getRelJournal());
		newValues.put(ArticleUsageAuthenticationDAO.COL_SUBSCRIPTION_TYPE, auae.getSubscriptionType());
		newValues.put(ArticleUsageAuthenticationDAO.COL_SUBSCRIBER_ID, auae.getSubscriberID());
		newValues.put(ArticleUsageAuthenticationDAO.COL_SUBSCRIPTION_EXTERNAL_ID, auae.getSubscriptionExternalID());
		newValues.put(ArticleUsageAuthenticationDAO.COL_SUBSCRIBER_DESCRIPTION, auae.getSubscriberDescription());
		newValues.put(ArticleUsageAuthenticationDAO.COL_SUBSCRIPTION_END_DATE, auae.getSubscriptionEndDate());
		newValues.put(ArticleUsageAuthenticationDAO.COL_GRACE_PERIOD_DURATION, auae.getGracePeriodDuration());
		newValues.put(ArticleUsageAuthenticationDAO.COL_AUTHENTICATION_API, auae.getAuthenticationApi());
		newValues.put(ArticleUsageAuthenticationDAO.COL_AUTHENTICATION_API_VERSION, auae.getAuthenticationApiVersion());
		newValues.put(ArticleUsageAuthenticationDAO.COL_USERNAME, auae.getUsername());
		newValues.put(ArticleUsageAuthenticationDAO.COL_IP, auae.getIp());
		newValues.put(ArticleUsageAuthenticationDAO.COL_IS_OPEN, auae.isOpen());

		return newValues;
	}

}
