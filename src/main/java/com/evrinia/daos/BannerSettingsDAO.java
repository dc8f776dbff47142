/*
 * Holds the schema, content URI and two row builders for banner settings: ad unit id, offline
 * image URL, position, timeout and type. Both builders put the same five columns and neither sets
 * _id. An insert therefore lets SQLite pick the key, and an update never changes the key of a row
 * its selection matches.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.BannerSettingsEntity;
import com.evrinia.utils.Utils;

/**
 * Utilidad: Esta clase se usa para la gestion de la base de datos correspondiente a los
 * Settings de los banners
 */
public class BannerSettingsDAO {
	
	// CONSTANTES PARA PROVIDERS
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.bannerSettings";
	public static final String TABLE_NAME = "BannerSettings";
	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);
	
	// CONSTANTES PARA COLUMNAS DE LA BASE DE DATOS
	public static final String COL_ID = "_id";
	public static final String COL_ADUNITID = "adUnitId";
	public static final String COL_OFFLINEIMAGEURL = "offlineImageUrl";
	public static final String COL_POSITION = "position";
	/**
	 * Timeout is the only numeric settings column; the others are declared TEXT.
	 */
	public static final String COL_TIMEOUT = "timeout";
	public static final String COL_TYPE = "type";
	public static final String COL_FREQUENCY = "frequency";
	
	// SENTENCIA DE CREACION DE LA TABLA BannerSettings
	protected static final String CREATE_TABLE=
			"CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ("
			+COL_ID									+" INTEGER PRIMARY KEY,"
			+COL_ADUNITID							+" TEXT, "
			+COL_OFFLINEIMAGEURL					+" TEXT, "
			+COL_POSITION							+" TEXT, "
			+COL_TIMEOUT							+" INTEGER, "
			+COL_TYPE								+" TEXT)";
			
    /**
     * Creates a new ContentValues on each call and copies five getters into it. _id is left for
     * SQLite to assign as the rowid.
     */
    public static ContentValues contentValuesToInsert(BannerSettingsEntity banner) {
		
		ContentValues newValues = new ContentValues();

		newValues.put(BannerSettingsDAO.COL_ADUNITID, banner.getAdUnitId());
		newValues.put(BannerSettingsDAO.COL_OFFLINEIMAGEURL, banner.getOfflineImageUrl());
		newValues.put(BannerSettingsDAO.COL_POSITION, banner.getPosition());
		newValues.put(BannerSettingsDAO.COL_TIMEOUT, banner.getTimeOut());
		newValues.put(BannerSettingsDAO.COL_TYPE, banner.getType());

		return newValues;
	}
    
    /**
     * Returns the same five columns as contentValuesToInsert, also in a new object, so the result
     * can be passed to an update without carrying a key.
     */
    public static ContentValues contentValuesToUpdate(BannerSettingsEntity banner) {
    	
    	ContentValues cv = new ContentValues();
 
        cv.put(BannerSettingsDAO.COL_ADUNITID, banner.getAdUnitId());
        cv.put(BannerSettingsDAO.COL_OFFLINEIMAGEURL, banner.getOfflineImageUrl());
        cv.put(BannerSettingsDAO.COL_POSITION, banner.getPosition());
        cv.put(BannerSettingsDAO.COL_TIMEOUT, banner.getTimeOut());
        cv.put(BannerSettingsDAO.COL_TYPE, banner.getType());
        
        return cv;
    }

}
