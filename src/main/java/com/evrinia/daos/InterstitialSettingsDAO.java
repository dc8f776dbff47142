/*
 * Describes the table of interstitial ad settings, an ad unit id and two show flags, with its URI
 * and builders. The insert and update builders write the same three columns, so their results are
 * equal. Neither sets _id, so which row an update changes depends on the selection passed with it.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.InterstitialSettingsEntity;
import com.evrinia.utils.Utils;

public class InterstitialSettingsDAO {

	public static final String TABLE_NAME = "InterstitialSettings";
	
	/* COLUMNS */
	public static final String COL_ID = "_id";
	public static final String COL_ADUNITID = "adUnitId";
	public static final String COL_SHOW_ON_SPLASH = "showOnSplash";
	public static final String COL_SHOW_ON_ARTICLES = "showOnArticles";
	

	/**
	 * BOOLEAN columns get numeric affinity in SQLite, and Android stores true and false as 1 and
	 * 0.
	 */
	protected static final String CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
					COL_ID + " INTEGER PRIMARY KEY," +
					COL_ADUNITID+ " TEXT, " +
					COL_SHOW_ON_SPLASH + " BOOLEAN, " +
					COL_SHOW_ON_ARTICLES + " BOOLEAN)";

	public static final String   CONTENT_TYPE  = "vnd.android.cursor.dir/vnd.sheridan.interstitialSettings";
	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);
	
	public static ContentValues contentValuesToInsert(InterstitialSettingsEntity entity) {
		ContentValues values = new ContentValues();
		values.put(COL_ADUNITID, entity.getAdUnitId());
		values.put(COL_SHOW_ON_SPLASH, entity.getShowOnSplash());
		values.put(COL_SHOW_ON_ARTICLES, entity.getShowOnArticles());
		
		return values;
	}
	
	/**
	 * The contents are identical to contentValuesToInsert; only the name tells the two apart.
	 */
	public static ContentValues contentValuesToUpdate(InterstitialSettingsEntity entity){
		ContentValues values = new ContentValues();
		values.put(COL_ADUNITID, entity.getAdUnitId());
		values.put(COL_SHOW_ON_SPLASH, entity.getShowOnSplash());
		values.put(COL_SHOW_ON_ARTICLES, entity.getShowOnArticles());
		
		return values;
	}
}
