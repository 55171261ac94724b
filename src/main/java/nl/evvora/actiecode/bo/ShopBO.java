/*
 * Adds an active action count, kept as a String, to the shop fields that BaseShopBO fills; it
 * reads the activeActionCount key or column after the superclass constructor has run on the same
 * input.
 */
package nl.evvora.actiecode.bo;

import android.database.Cursor;

import nl.evvora.actiecode.util.GlobalUtil;

import org.json.JSONObject;

public class ShopBO extends BaseShopBO {
	private String activeActionCount;
	
	public ShopBO(JSONObject jsonObj) {
		super(jsonObj);
		
		setActiveActionCount(GlobalUtil.getStringFromJson(jsonObj, BOConstants.SHOP_ACTIVEACTIONCOUNT, null));
	}
	
	public ShopBO(Cursor cursor) {
		super(cursor);
		
		setActiveActionCount(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.SHOP_ACTIVEACTIONCOUNT)));

	}

	public String getActiveActionCount() {
		return activeActionCount;
	}

	public void setActiveActionCount(String activeActionCount) {
		this.activeActionCount = activeActionCount;
	}

}
