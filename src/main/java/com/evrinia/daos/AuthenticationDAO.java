/*
 * Defines the Authentication table, which keeps at most one row per journal id, and two builders
 * that turn a login result into that row. One builder reads a SuccessJournalToken and the other a
 * SuccessToken. Both also store the authentication type, username, password, email and step passed
 * in by the caller. A null token is accepted and only leaves the token-derived columns out of the
 * values.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.SuccessJournalToken;
import com.evrinia.entities.SuccessToken;
import com.evrinia.utils.Utils;

public class AuthenticationDAO {

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.authentication";

	public static final String TABLE_NAME = "Authentication";
	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);

	public static final String COL_JOURNAL_ID = "journalId";
	public static final String COL_TOKEN_ID = "tokenId";
	public static final String COL_TOKEN = "token";
	public static final String COL_SUBSCRIPTION_EXPIRATION = "subscriptionExpiration";
	public static final String COL_TOKEN_EXPIRATION = "tokenExpiration";
	public static final String COL_AUTHENTICATION_TYPE = "authenticationType";
	public static final String COL_EMAIL_STEP = "emailStep";
	public static final String COL_GRACE_PERIOD = "gracePeriod";

	public static final String COL_USERNAME = "username";
	public static final String COL_PASSWORD = "password";
	public static final String COL_EMAIL = "email";
	public static final String COL_UUID = "uuid";

	/**
	 * journalId is the key, so the table holds at most one row per journal. The UNIQUE clause adds
	 * a REPLACE conflict rule on that same column. Every other column defaults to NULL, except
	 * gracePeriod, which defaults to 0 and authenticationType, which has no default.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " 
			+ TABLE_NAME + " (" 
			+ COL_JOURNAL_ID + " INTEGER PRIMARY KEY, " 
			+ COL_TOKEN_ID + " INTEGER DEFAULT NULL, " 
			+ COL_TOKEN	+ " TEXT DEFAULT NULL, " 
			+ COL_SUBSCRIPTION_EXPIRATION	+ " TEXT DEFAULT NULL, " 
			+ COL_TOKEN_EXPIRATION	+ " TEXT DEFAULT NULL, "
			+ COL_AUTHENTICATION_TYPE	+ " INTEGER, " 
			+ COL_USERNAME	+ " TEXT DEFAULT NULL, " 
			+ COL_PASSWORD	+ " TEXT DEFAULT NULL, " 
			+ COL_EMAIL		+ " TEXT DEFAULT NULL, " 
			+ COL_UUID		+ " TEXT DEFAULT NULL, " 
			+ COL_EMAIL_STEP + " INTEGER DEFAULT NULL, "
			+ COL_GRACE_PERIOD + " INTEGER DEFAULT 0 , "
			+ "UNIQUE (" + COL_JOURNAL_ID + ") ON CONFLICT REPLACE )";

	private AuthenticationDAO() {
		super();
	}

	/**
	 * From a SuccessJournalToken this copies the token id, token, both expirations, uuid and grace
	 * period. When the token is null none of these are put, and only the journal, type,
	 * credentials, email and step are set.
	 */
	public static ContentValues contentValuesToInsert(SuccessJournalToken token, int jid, int authenticationType, String username, String password, String email, int step) {
		ContentValues newValues = new ContentValues();

		newValues.put(COL_JOURNAL_ID, jid);

		if (token != null) {
			newValues.put(COL_TOKEN_ID, token.getTokenId());
			newValues.put(COL_TOKEN, token.getToken());
			newValues.put(COL_SUBSCRIPTION_EXPIRATION, token.getSubscriptionExpiration());
			newValues.put(COL_TOKEN_EXPIRATION, token.getTokenExpiration());
			newValues.put(COL_UUID, token.getUuid());
			newValues.put(COL_GRACE_PERIOD, token.getGracePeriod());
		}

		newValues.put(COL_AUTHENTICATION_TYPE, authenticationType);
		newValues.put(COL_USERNAME, username);
		newValues.put(COL_PASSWORD, password);
		newValues.put(COL_EMAIL, email);
		newValues.put(COL_EMAIL_STEP, step);

		return newValues;
	}

	/**
	 * The SuccessToken form fills fewer columns: only token, token expiration and uuid come from
	 * the token. tokenId, subscriptionExpiration and gracePeriod are never put by this overload.
	 */
	public static ContentValues contentValuesToInsert(SuccessToken token, int jid, int authenticationType, String username, String password, String email, int step) {
		ContentValues newValues = new ContentValues();

		newValues.put(COL_JOURNAL_ID, jid);

		if (token != null) {
			newValues.put(COL_TOKEN, token.getAuthToken());
			newValues.put(COL_TOKEN_EXPIRATION, token.getExpirationDatetime());
			newValues.put(COL_UUID, token.getUuid());
		}

		newValues.put(COL_AUTHENTICATION_TYPE, authenticationType);
		newValues.put(COL_USERNAME, username);
		newValues.put(COL_PASSWORD, password);
		newValues.put(COL_EMAIL, email);
		newValues.put(COL_EMAIL_STEP, step);

		return newValues;
	}
}
