/*
 * Renders coupon rows with the title, shop logo, where the coupon can be used (store, web shop or
 * both), its end date and an exclusive marker. A coupon without a shop gets grey text, the
 * missing-photo placeholder and a plain background. One with a shop gets white text, a selector
 * background and its logo requested through ImageManager. The coupon id is kept on the row under
 * couponDetailsItemIdTag.
 */
package nl.evvora.actiecode.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nl.evvora.actiecode.R;
import nl.evvora.actiecode.bo.CouponBO;
import nl.evvora.actiecode.bo.IBOObject;
import nl.evvora.actiecode.data.ImageManager;
import nl.evvora.actiecode.util.GlobalUtil;

public class CouponListAdapter extends BaseModelAdapter<IBOObject> {

	public CouponListAdapter(Activity pActivity, int textViewResourceId, List<IBOObject> pItems) {
		super(pActivity, textViewResourceId, pItems);
	}

	protected View createView(IBOObject model) {
		return View.inflate(getContext(), R.layout.coupon_item, null);
	}
	
	protected void initView(View view, IBOObject model){
		CouponBO object = (CouponBO) model;
		
		TextView text = (TextView) view.findViewById(R.id.nameText);
		ImageView imageView = (ImageView) view.findViewById(R.id.logoImage);
		text.setText(object.getTitle());
		view.setTag(R.id.couponDetailsItemIdTag, object.getId());
		
		// Without a shop, the plain _reg backgrounds replace the selectors, and no logo is
		// requested.
		if(object.getShop() == null){
			text.setTextColor(0xFF616161);
			ImageManager.hideLoading(imageView);
			imageView.setImageResource(R.drawable.photo_missing);
			if(getItems().indexOf(object) % 2 == 0)
				view.setBackgroundResource(R.drawable.light_list_item_reg);
			else view.setBackgroundResource(R.drawable.dark_list_item_reg);
		}else{
			text.setTextColor(Color.WHITE);
			String url = object.getShop().getLogo();
			if (url != null) {
				// The URL and a 70 dp width converted to pixels are set as tags on the ImageView
				// before setImage is called with the view and this adapter.
				imageView.setTag(R.id.tagImageURL, url);
				imageView.setTag(R.id.tagImageViewWidth, GlobalUtil.convertDpiToPixels(getContext(), 70));
				ImageManager.getInstance().setImage(url, imageView, this);
			} else {
				// Without a logo URL, the loading indicator is hidden and the placeholder set,
				// replacing whatever image the view held before.
				ImageManager.hideLoading(imageView);
				imageView.setImageResource(R.drawable.photo_missing);
			}
			if(getItems().indexOf(object) % 2 == 0)
				view.setBackgroundResource(R.drawable.light_list_selector);
			else view.setBackgroundResource(R.drawable.dark_list_selector);
		}
		
		View webShop = view.findViewById(R.id.shopText);
		View winkel = view.findViewById(R.id.winkelText);
		if(object.isUseOffline()) winkel.setVisibility(View.VISIBLE);
		else winkel.setVisibility(View.GONE);
		
		if(object.isUseOnline()) webShop.setVisibility(View.VISIBLE);
		else webShop.setVisibility(View.GONE);
		
		TextView validView = (TextView) view.findViewById(R.id.timeText);
		// An end date that is null or equal to the all-zero timestamp counts as unknown. Any other
		// value is formatted by GlobalUtil and put into the valid-until string.
		if(object.getEndDate() != null && !"0000-00-00 00:00:00".equals(object.getEndDate()))
			validView.setText(String.format(getContext().getResources().getString(R.string.coupons_valid_until_format), GlobalUtil.getFormattedTime(object.getEndDate())));
		else validView.setText(getContext().getResources().getString(R.string.coupons_valid_until_unknown));
		
		View exclusive = view.findViewById(R.id.exclusiveBox);
		// INVISIBLE rather than GONE keeps the box's space in the layout whether or not the coupon
		// is exclusive.
		if(object.isExclusive()) exclusive.setVisibility(View.VISIBLE);
		else exclusive.setVisibility(View.INVISIBLE);
	}
}
