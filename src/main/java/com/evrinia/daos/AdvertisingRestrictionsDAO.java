/*
 * Holds the table name, content URI, MIME type, column names and CREATE statement for a table of
 * three boolean restriction flags. It also turns an AdvertisingRestrictionsEntity into
 * ContentValues keyed by those column names. Both builders fill the same three flags, and neither
 * sets _id.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.AdvertisingRestrictionsEntity;
import com.evrinia.utils.Utils;

import java.util.Locale;

public class AdvertisingRestrictionsDAO {
    
    // Table name
    
    public static final String TABLE_NAME = "AdvertisingRestrictions";
    
    // Content URIs and Types
    
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);
    /**
     * Only the first letter of the table name is lowercased after the fixed prefix, so the suffix
     * becomes "advertisingRestrictions". Locale.US keeps that result the same on devices whose
     * default locale has different casing rules.
     */
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.sheridan." + TABLE_NAME.substring(0, 1).toLowerCase(Locale.US) + TABLE_NAME.substring(1);

    // Columns
    
    public static final String COL_ID = "_id";
    public static final String COL_ARTICLES_RESTRICTED = "articlesRestricted";
    public static final String COL_FEEDS_RESTRICTED = "feedsRestricted";
    public static final String COL_EVENTS_RESTRICTED = "eventsRestricted";
    
    // Create table statement

    protected static final String CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
        " (" +
        COL_ID + " INTEGER PRIMARY KEY," +
        COL_ARTICLES_RESTRICTED + " BOOLEAN, " +
        COL_EVENTS_RESTRICTED + " BOOLEAN, " +
        COL_FEEDS_RESTRICTED + " BOOLEAN" +
        ")";
    
    // Methods
    
    public static ContentValues contentValuesToInsert(
            AdvertisingRestrictionsEntity e) {
        
        // Values are put by column name, so their order need not match the column order in
        // CREATE_TABLE. Android binds each Boolean as 1 or 0 in the BOOLEAN columns.
        ContentValues values = new ContentValues();
        values.put(COL_ARTICLES_RESTRICTED, e.areArticlesRestricted());
        values.put(COL_FEEDS_RESTRICTED, e.areFeedsRestricted());
        values.put(COL_EVENTS_RESTRICTED, e.areEventsRestricted());
        
        return values;
    }
    
    public static ContentValues contentValuesToUpdate(
            AdvertisingRestrictionsEntity e) {
        
        ContentValues values = new ContentValues();
        values.put(COL_ARTICLES_RESTRICTED, e.areArticlesRestricted());
        values.put(COL_FEEDS_RESTRICTED, e.areFeedsRestricted());
        values.put(COL_EVENTS_RESTRICTED, e.areEventsRestricted());
        
        return values;
    }

}
