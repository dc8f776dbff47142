/*
 * Turns a JSON array string into an array of ImageEntity objects, one per element that parses,
 * with any absent field left as an empty string.
 */
package com.evrinia.image_gallery;

import com.evrinia.entities.ImageEntity;
import com.evrinia.utils.MCALogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image parser
 *
 */
public class JSONImageParser {
	/** The thumbnail url in the JSON file */
	private static final String TAG_THUMBNAIL_URL = "thumbnailUrl";
	/** The full image url in the JSON file */
	public static final String TAG_FULL_URL = "fullUrl";
	/** Image title JSON tag */
	private static final String TAG_TITLE ="title";
	/** Image caption JSON tag */
	public static final String TAG_CAPTION ="caption";
	
	
	/**
	 * Returns null rather than an empty array when the string fails to parse or no element yields
	 * an entity.
	 */
	public static ImageEntity[] parseFromJSON(String jsonArrayString){
		List<ImageEntity> cadenas = new ArrayList<ImageEntity>();
		JSONArray mainArray = null;
		try{
			mainArray = new JSONArray(jsonArrayString);
		}catch(JSONException e){
			// Execution continues with mainArray still null, so the loop is skipped and null is
			// returned.
			MCALogger.logError("Unable to parse JSON string: " + jsonArrayString);
		}
		if(mainArray != null){
			for(int i=0;i<mainArray.length();i++){
				try{
					JSONObject json = mainArray.getJSONObject(i);
					String thumbnailUrl ="";
					String fullUrl ="";
					String title = "";
					String caption ="";
					if(json.has(TAG_THUMBNAIL_URL)){
						thumbnailUrl = json.getString(TAG_THUMBNAIL_URL);
						if (thumbnailUrl.startsWith("file:///")) {
							thumbnailUrl = thumbnailUrl.substring("file:///".length(), thumbnailUrl.length());
				        }
					}
					if(json.has(TAG_FULL_URL)){
						fullUrl = json.getString(TAG_FULL_URL);
						if (fullUrl.startsWith("file:///")) {
							fullUrl = fullUrl.substring("file:///".length(), fullUrl.length());
				        }
					}
					if(json.has(TAG_TITLE)){
						title = json.getString(TAG_TITLE);
					}
					if(json.has(TAG_CAPTION)){
						caption = json.getString(TAG_CAPTION);
					}
					cadenas.add(new ImageEntity(thumbnailUrl, fullUrl, title, caption));
				}catch(JSONException e){
					MCALogger.logError("Unable to parse JSON string: " + jsonArrayString);
				}
			}
		}
		ImageEntity[] imagenes = null;
		if(cadenas.size() > 0){
			imagenes = new ImageEntity[cadenas.size()];
			cadenas.toArray(imagenes);
		}
		return imagenes;
	}
}
