package nl.evvora.actiecode.bo;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * The shop embedded in a coupon. In the coupon tables its fields are stored in the shop_id,
 * shop_title, shop_uri and shop_logo columns of the coupon row.
 */
public class CouponShopBO extends BaseShopBO {

	public CouponShopBO(JSONObject jsonObj) {
		super(jsonObj);
	}

	public CouponShopBO(Cursor cursor) {
		setId(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.DB_SHOP_ID)));
		setTitle(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.DB_SHOP_TITLE)));
		setUri(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.DB_SHOP_URI)));
		setLogo(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.DB_SHOP_LOGO)));
	}

}
