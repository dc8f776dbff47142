/*
 * Defines the schema constants for a settings table with two boolean flags, a provider text and an
 * integer frequency. Two builders copy an AdvertisingSettingsEntity into ContentValues keyed by
 * those columns. The insert and update builders put the same four values, and both leave _id out.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.AdvertisingSettingsEntity;
import com.evrinia.utils.Utils;

import java.util.Locale;

public class AdvertisingSettingsDAO {
    
    // Table name
    
    public static final String TABLE_NAME = "AdvertisingSettings";
    
    // Content URIs and Types
    
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);
    /**
     * Built the same way as the other tables: the prefix plus the table name with its first letter
     * lowercased under Locale.US, which gives "advertisingSettings".
     */
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.sheridan." + TABLE_NAME.substring(0, 1).toLowerCase(Locale.US) + TABLE_NAME.substring(1);

    // Columns
    
    public static final String COL_ID = "_id";
    public static final String COL_ENABLED = "enabled";
    public static final String COL_FORCEOFFLINE = "forceOffline";
    public static final String COL_PROVIDER = "provider";
    public static final String COL_FREQUENCY = "frequency";
    
    // Create table statement

    protected static final String CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
        " (" +
        COL_ID + " INTEGER PRIMARY KEY," +
        COL_ENABLED + " BOOLEAN, " +
        COL_FORCEOFFLINE + " BOOLEAN, " +
        COL_PROVIDER + " TEXT, " +
        COL_FREQUENCY + " INTEGER" +
        ")";
    
    // Methods
    
    public static ContentValues contentValuesToInsert(
            AdvertisingSettingsEntity e) {
        
        // _id is not put, so an insert of these values alone leaves the INTEGER PRIMARY KEY for
        // SQLite to assign.
        ContentValues values = new ContentValues();
        values.put(COL_ENABLED, e.isEnabled());
        values.put(COL_FORCEOFFLINE, e.isForceOffline());
        values.put(COL_PROVIDER, e.getProvider());
        values.put(COL_FREQUENCY, e.getFrequency());
        
        return values;
    }
    
    public static ContentValues contentValuesToUpdate(
            AdvertisingSettingsEntity e) {
        
        // All four columns are written, so an update overwrites each of them. That includes
        // provider, which is set to NULL if the entity returns null.
        ContentValues values = new ContentValues();
        values.put(COL_ENABLED, e.isEnabled());
        values.put(COL_FORCEOFFLINE, e.isForceOffline());
        values.put(COL_PROVIDER, e.getProvider());
        values.put(COL_FREQUENCY, e.getFrequency());
        
        return values;
    }
    
    
    
}
