/*
 * A shop with its coupon list: the JSON constructor fills the shop fields through BaseShopBO, then
 * turns each entry of the coupons array into a ShopCouponBO tagged with this shop's id.
 */
package nl.evvora.actiecode.bo;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailsBO extends BaseShopBO {
	private List<IBOObject> coupons;
	
	/**
	 * This constructor and the cursor one leave coupons null until setCoupons is called.
	 */
	public ShopDetailsBO(BaseShopBO baseShopObj){
		super(baseShopObj);
	}
	
	public ShopDetailsBO(JSONObject jsonObj) throws JSONException
	{
		super(jsonObj);
		
		coupons = new ArrayList<IBOObject>();
		
		// getJSONArray throws JSONException when "coupons" is missing or not an array, and that
		// exception reaches the caller; getId() below is usable because super(jsonObj) has already
		// run.
		JSONArray result = jsonObj.getJSONArray(BOConstants.COUPONS);
		if(result != null){
			int size = result.length();
			for(int index=0; index<size; index++){
				JSONObject currentCoupon = result.getJSONObject(index);
				ShopCouponBO bo = new ShopCouponBO(currentCoupon,getId());
				coupons.add(bo);
			}
		}

	}
	
	public ShopDetailsBO(Cursor cursor)
	{
		super(cursor);
	}

	public List<IBOObject> getCoupons() {
		return coupons;
	}

	public void setCoupons(List<IBOObject> coupons) {
		this.coupons = coupons;
		
	}

}
