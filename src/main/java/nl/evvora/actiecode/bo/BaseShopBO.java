/*
 * Shop value object that is filled through its setters from a copy of another shop, from a JSON
 * object, or from the current row of a cursor. The protected empty constructor lets a subclass,
 * such as CouponShopBO, read the same four fields from columns with other names.
 */
package nl.evvora.actiecode.bo;

import android.database.Cursor;

import nl.evvora.actiecode.util.GlobalUtil;

import org.json.JSONObject;

/**
 * The fields every shop has: id, title, uri and logo URL.
 */
public class BaseShopBO implements IBOObject {
	private String id;
	private String title;
	private String uri;
	private String logo;

	protected BaseShopBO() {
	}

	/**
	 * Copies the four field references one by one, so the new shop shares the other's strings but
	 * not its later setter calls.
	 */
	public BaseShopBO(BaseShopBO other) {
		setId(other.getId());
		setTitle(other.getTitle());
		setUri(other.getUri());
		setLogo(other.getLogo());
	}

	public BaseShopBO(JSONObject jsonObj) {
		setId(GlobalUtil.getStringFromJson(jsonObj, BOConstants.SHOP_ID, null));
		setTitle(GlobalUtil.getStringFromJson(jsonObj, BOConstants.SHOP_TITLE, null));
		setUri(GlobalUtil.getStringFromJson(jsonObj, BOConstants.SHOP_URI, null));
		setLogo(GlobalUtil.getStringFromJson(jsonObj, BOConstants.SHOP_LOGO, null));
	}

	/**
	 * Reads only the four shop columns, which the SHOPS, TOP_SHOPS and FAVORITES tables all have.
	 */
	public BaseShopBO(Cursor cursor) {
		// The cursor must already sit on a row, and getColumnIndexOrThrow throws
		// IllegalArgumentException as soon as one of the four columns is missing from the query.
		setId(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.SHOP_ID)));
		setTitle(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.SHOP_TITLE)));
		setUri(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.SHOP_URI)));
		setLogo(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.SHOP_LOGO)));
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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

}
