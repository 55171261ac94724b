/*
 * Extends a coupon with detail text: description, voucher, referer URL and online code. Both
 * constructors first let CouponBO fill the common fields and then read these four extra strings
 * from the same JSON object or cursor row.
 */
package nl.evvora.actiecode.bo;

import android.database.Cursor;

import nl.evvora.actiecode.util.GlobalUtil;

import org.json.JSONObject;

public class CouponDetailsBO extends CouponBO {
	private String description;
	private String voucher;
	private String refererUrl;
	private String onLineCode;
	
	public CouponDetailsBO(JSONObject jsonObj) {
		// Detail coupons get category id "0"; any category_id in the JSON is not used.
		super(jsonObj, "0");
		
		setDescription(GlobalUtil.getStringFromJson(jsonObj, BOConstants.COUPON_DESCRIPTION, null));
		setVoucher(GlobalUtil.getStringFromJson(jsonObj, BOConstants.COUPON_VOUCHER, null));
		setRefererUrl(GlobalUtil.getStringFromJson(jsonObj, BOConstants.COUPON_REFERER_URL, null));
		setOnLineCode(GlobalUtil.getStringFromJson(jsonObj, BOConstants.COUPON_ONLINE_CODE, null));
		
	}


	/**
	 * The cursor row must carry all CouponBO columns, shop columns included, plus description,
	 * voucher, referer_url and online_code, or getColumnIndexOrThrow throws
	 * IllegalArgumentException.
	 */
	public CouponDetailsBO(Cursor cursor)
	{
		super(cursor);
		
		setDescription(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.COUPON_DESCRIPTION)));
		setVoucher(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.COUPON_VOUCHER)));
		setRefererUrl(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.COUPON_REFERER_URL)));								
		setOnLineCode(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.COUPON_ONLINE_CODE)));
		
	}	
	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public String getVoucher() {
		return voucher;
	}


	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}


	public String getRefererUrl() {
		return refererUrl;
	}


	public void setRefererUrl(String refererUrl) {
		this.refererUrl = refererUrl;
	}


	public String getOnLineCode() {
		return onLineCode;
	}


	public void setOnLineCode(String onLineCode) {
		this.onLineCode = onLineCode;
	}



}
