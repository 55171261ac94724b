/*
 * Category value object filled through its setters from explicit values, from a JSON object, or
 * from the current cursor row. The three sources differ only in where the id, title and uri
 * strings come from.
 */
package nl.evvora.actiecode.bo;

import android.database.Cursor;

import nl.evvora.actiecode.util.GlobalUtil;

import org.json.JSONObject;

/**
 * A coupon category read from JSON, from the current cursor row, or made in code (the "all" row).
 */
public class CategoryBO implements IBOObject {
	private String id;
	private String title;
	private String uri;

	public CategoryBO(String id, String title, String uri) {
		setId(id);
		setTitle(title);
		setUri(uri);
	}

	public CategoryBO(JSONObject obj) {
		setId(GlobalUtil.getStringFromJson(obj, BOConstants.CATEGORY_ID, null));
		setTitle(GlobalUtil.getStringFromJson(obj, BOConstants.CATEGORY_TITLE, null));
		setUri(GlobalUtil.getStringFromJson(obj, BOConstants.CATEGORY_URI, null));
	}

	/**
	 * Reads the current row only, so the caller moves the cursor first; a query without one of the
	 * three columns makes getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	public CategoryBO(Cursor cursor) {
		setId(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.CATEGORY_ID)));
		setTitle(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.CATEGORY_TITLE)));
		setUri(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.CATEGORY_URI)));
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

}
