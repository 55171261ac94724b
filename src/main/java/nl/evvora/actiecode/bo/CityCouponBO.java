/*
 * A coupon tied to a city: it adds a city id to CouponBO, taken from the caller for JSON input and
 * from the city_id column for cursor rows.
 */
package nl.evvora.actiecode.bo;

import android.database.Cursor;

import org.json.JSONObject;

public class CityCouponBO extends CouponBO {
	//Table will have column city_id
	private String cityId;
	
	/**
	 * The category id is fixed to "0" for city coupons.
	 */
	public CityCouponBO(JSONObject jsonObj,String cityId){
		super(jsonObj, "0");
		this.cityId = cityId;

	}
	
	public CityCouponBO(Cursor cursor) {
		super(cursor);
		setCityId(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.DB_CITY_ID)));
		
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	
}
