/*
 * Names the AppConfigurator table, its content URI and MIME type, and builds ContentValues for its
 * single updatedDate text column from an AppConfiguratorEntity. Insert and update put the same
 * value, and neither sets _id.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.AppConfiguratorEntity;
import com.evrinia.utils.Utils;

import java.util.Locale;

public class AppConfiguratorDAO {

    // Table name
    
    public static final String TABLE_NAME = "AppConfigurator";
    
    // Content URIs and Types
    
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);
    /**
     * Lowercasing just the first character under Locale.US turns "AppConfigurator" into
     * "appConfigurator" after the prefix.
     */
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.sheridan." + TABLE_NAME.substring(0, 1).toLowerCase(Locale.US) + TABLE_NAME.substring(1);

    // Columns
    
    public static final String COL_ID = "_id";
    public static final String COL_UPDATED_DATE = "updatedDate";
    
    // Create table statement

    protected static final String CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
        " (" +
        COL_ID + " INTEGER PRIMARY KEY," +
        COL_UPDATED_DATE + " TEXT" +
        ")";
    
    // Methods
    
    public static ContentValues contentValuesToInsert(
            AppConfiguratorEntity e) {
        
        ContentValues values = new ContentValues();
        // updatedDate is declared TEXT, so the string the entity returns is stored as given and
        // compares as text in queries.
        values.put(COL_UPDATED_DATE, e.getUpdatedDate());
        
        return values;
    }
    
    public static ContentValues contentValuesToUpdate(
            AppConfiguratorEntity e) {
        
        ContentValues values = new ContentValues();
        values.put(COL_UPDATED_DATE, e.getUpdatedDate());
        
        return values;
    }
    
    
}
