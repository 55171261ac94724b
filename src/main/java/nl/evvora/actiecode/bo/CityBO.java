/*
 * Holds one city entry, built either from a JSON object or from the current row of a database
 * cursor; both constructors read the same four names from BOConstants, and every value, the action
 * count included, is kept as a String.
 */
package nl.evvora.actiecode.bo;

import android.database.Cursor;

import nl.evvora.actiecode.util.GlobalUtil;

import org.json.JSONObject;

public class CityBO implements IBOObject {
	private String id;
	private String title;
	private String uri;
	private String activeActionCount;
	
	/**
	 * Null is the default handed to GlobalUtil for each key, so a key absent from the object
	 * leaves its field null.
	 */
	public CityBO(JSONObject obj) {
		setId(GlobalUtil.getStringFromJson(obj, BOConstants.CITY_ID, null));
		setTitle(GlobalUtil.getStringFromJson(obj, BOConstants.CITY_TITLE, null));
		setUri(GlobalUtil.getStringFromJson(obj, BOConstants.CITY_URI, null));
		setActiveActionCount(GlobalUtil.getStringFromJson(obj, BOConstants.CITY_ACTIVEACTIONCOUNT, null));
	}
	
	/**
	 * Reads the cursor's current row, so the caller must position it first; getColumnIndexOrThrow
	 * throws IllegalArgumentException if any of the four columns is absent.
	 */
	public CityBO(Cursor cursor){
		
		setId(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.CITY_ID)));
		setTitle(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.CITY_TITLE)));
		setUri(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.CITY_URI)));
		setActiveActionCount(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.CITY_ACTIVEACTIONCOUNT)));	
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getActiveActionCount() {
		return activeActionCount;
	}

	public void setActiveActionCount(String activeActionCount) {
		this.activeActionCount = activeActionCount;
	}

}
