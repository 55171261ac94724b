/*
 * Holds one coupon with its shop, built either from a JSON object or from the current row of a
 * database cursor. The JSON constructor takes the category id from the caller and reads the rest
 * from the object, parsing a nested shop object when one is present; the cursor constructor reads
 * every field, category id included, from columns named like the JSON keys and then builds the
 * shop from the same row. CityCouponBO and CouponDetailsBO call one of these constructors first
 * and then add their own fields.
 */
package nl.evvora.actiecode.bo;

import android.database.Cursor;

import nl.evvora.actiecode.util.GlobalUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponBO implements IBOObject {
	private String id;
	private String categoryId;
	private String title;
	private String startDate;
	private String endDate;
	private String changeDate;
	private String uri;
	/**
	 * The four flags default to false when absent from JSON; from a cursor they are true only when
	 * the column holds 1.
	 */
	private boolean exclusive;
	private boolean freeDelivered;
	private String couponType;
	private boolean useOnline;
	private boolean useOffline;
	private boolean appOnly;
	/**
	 * Null after JSON parsing when the object has no shop key or reading it fails; the cursor
	 * constructor always sets it.
	 */
	private CouponShopBO shop;
	
	/**
	 * categoryId comes from the argument, not from the JSON, so a caller passing "0" gets that
	 * value regardless of any category_id field.
	 */
	public CouponBO(JSONObject jsonObj, String categoryId) {
		setCategoryId(categoryId);
		setId(GlobalUtil.getStringFromJson(jsonObj, BOConstants.COUPON_ID, null));
		setTitle(GlobalUtil.getStringFromJson(jsonObj, BOConstants.COUPON_TITLE, null));
		setStartDate(GlobalUtil.getStringFromJson(jsonObj, BOConstants.COUPON_STARTDATE, null));
		setEndDate(GlobalUtil.getStringFromJson(jsonObj, BOConstants.COUPON_ENDDATE, null));
		setChangeDate(GlobalUtil.getStringFromJson(jsonObj, BOConstants.COUPON_CHANGEDATE, null));
		setUri(GlobalUtil.getStringFromJson(jsonObj, BOConstants.COUPON_URI, null));
		setExclusive(GlobalUtil.getBooleanFromJson(jsonObj, BOConstants.COUPON_ISEXCLUSIVE, false));
		setFreeDelivered(GlobalUtil.getBooleanFromJson(jsonObj, BOConstants.COUPON_ISFREEDELIVERED, false));
		setCouponType(GlobalUtil.getStringFromJson(jsonObj, BOConstants.COUPON_COUPON_TYPE, null));
		setUseOnline(GlobalUtil.getBooleanFromJson(jsonObj, BOConstants.COUPON_USE_ONLINE, false));
		setUseOffline(GlobalUtil.getBooleanFromJson(jsonObj, BOConstants.COUPON_USE_OFFLINE, false));
		setAppOnly(GlobalUtil.getBooleanFromJson(jsonObj, BOConstants.COUPON_APP_ONLY, false));
		
		// has() guards the call so a coupon without a shop keeps shop null; a JSONException from
		// getJSONObject, such as a shop value that is not an object, is printed and leaves shop
		// null instead of failing the whole coupon.
		if(jsonObj.has(BOConstants.SHOP)){
			try {
				setShop(new CouponShopBO(jsonObj.getJSONObject(BOConstants.SHOP)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the current cursor row; each getColumnIndexOrThrow throws IllegalArgumentException
	 * when its column is missing, so the query must select every coupon column plus whatever
	 * CouponShopBO reads.
	 */
	public CouponBO(Cursor cursor) {
		
		setId(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.COUPON_ID)));
		setCategoryId(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.COUPON_CATEGORY_ID)));							
		setTitle(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.COUPON_TITLE)));
		setStartDate(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.COUPON_STARTDATE)));
		setEndDate(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.COUPON_ENDDATE)));
		setChangeDate(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.COUPON_CHANGEDATE)));
		setUri(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.COUPON_URI)));
		// A stored 1 gives true, while 0 or any other number, such as 2, gives false.
		setExclusive(cursor.getInt((cursor
				.getColumnIndexOrThrow(BOConstants.COUPON_ISEXCLUSIVE))) == 1 ? true : false);
        setFreeDelivered(cursor.getInt((cursor.getColumnIndexOrThrow(BOConstants.COUPON_ISFREEDELIVERED))) == 1 ? true : false);
		setCouponType(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.COUPON_COUPON_TYPE)));
		setUseOnline(cursor.getInt((cursor
				.getColumnIndexOrThrow(BOConstants.COUPON_USE_ONLINE))) == 1 ? true : false);
		setUseOffline(cursor.getInt((cursor
				.getColumnIndexOrThrow(BOConstants.COUPON_USE_OFFLINE))) == 1 ? true : false);
		setAppOnly(cursor.getInt((cursor
				.getColumnIndexOrThrow(BOConstants.COUPON_APP_ONLY))) == 1 ? true : false);
		
		//now get shop info saved with coupon
		
		setShop(new CouponShopBO(cursor));
	}
		
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getChangeDate() {
		return changeDate;
	}

	public void setChangeDate(String changeDate) {
		this.changeDate = changeDate;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isExclusive() {
		return exclusive;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	public boolean isFreeDelivered() {
		return freeDelivered;
	}

	public void setFreeDelivered(boolean freeDelivered) {
		this.freeDelivered = freeDelivered;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public boolean isUseOnline() {
		return useOnline;
	}

	public void setUseOnline(boolean useOnline) {
		this.useOnline = useOnline;
	}

	public boolean isUseOffline() {
		return useOffline;
	}

	public void setUseOffline(boolean useOffline) {
		this.useOffline = useOffline;
	}

	public boolean isAppOnly() {
		return appOnly;
	}

	public void setAppOnly(boolean appOnly) {
		this.appOnly = appOnly;
	}

	public CouponShopBO getShop() {
		return shop;
	}

	public void setShop(CouponShopBO shop) {
		this.shop = shop;
	}

	public String getCouponType() {
		return couponType;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

}
