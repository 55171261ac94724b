/*
 * Renders a mixed list in one layout whose ViewFlipper shows child 1 for a ShopDetailsBO, 0 for a
 * ShopCouponBO and 2 for anything else. Shop and coupon rows are tagged with their id, title and
 * one of the TYPE_ constants; other rows get only the type tag. Code reading a row can use these
 * tags to tell the kinds apart. Shop rows add a logo and a favourite button wired to the listener
 * given at construction. isDetails decides whether shop rows get plain or selector backgrounds.
 */
package nl.evvora.actiecode.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.bo.IBOObject;
import nl.evvora.actiecode.bo.ShopCouponBO;
import nl.evvora.actiecode.bo.ShopDetailsBO;
import nl.evvora.actiecode.data.ImageManager;
import nl.evvora.actiecode.util.GlobalUtil;

public class ShopDetailsListAdapter extends BaseModelAdapter<IBOObject> {

	/**
	 * Values stored under shopDetailsItemTypeTag to mark which kind of row a view holds.
	 */
	public static final int TYPE_SHOP = 0;
	public static final int TYPE_COUPON = 1;
	public static final int TYPE_EMPTY = 2;
	
	private View.OnClickListener favoriteListener;
	/**
	 * When true, shop rows use the plain _reg backgrounds instead of selectors; coupon rows use
	 * selectors either way.
	 */
	private boolean isDetails;
	
	public ShopDetailsListAdapter(Activity pActivity, int textViewResourceId, List<IBOObject> pItems, View.OnClickListener listener, boolean isDetails) {
		super(pActivity, textViewResourceId, pItems);
		this.favoriteListener = listener;
		this.isDetails = isDetails;
	}

	protected View createView(IBOObject model) {
		return View.inflate(getContext(), R.layout.favorite_item, null);
	}
	
	protected void initView(View view, IBOObject model){
		ViewFlipper itemFlipper = (ViewFlipper) view.findViewById(R.id.itemFlipper);
		if(model instanceof ShopDetailsBO){
			itemFlipper.setDisplayedChild(1);
			ShopDetailsBO shop = (ShopDetailsBO) model;
			view.setTag(R.id.shopDetailsItemIdTag, shop.getId());
			view.setTag(R.id.itemNameTag, shop.getTitle());
			view.setTag(R.id.shopDetailsItemTypeTag, TYPE_SHOP);
			TextView text = (TextView) view.findViewById(R.id.shopNameText);
			text.setText(shop.getTitle());
			String url = shop.getLogo();
			ImageView imageView = (ImageView) view.findViewById(R.id.logoImage);
			if (url != null) {
				imageView.setTag(R.id.tagImageURL, url);
				imageView.setTag(R.id.tagImageViewWidth, GlobalUtil.convertDpiToPixels(getContext(), 70));
				ImageManager.getInstance().setImage(url, imageView, this);
			} else {
				ImageManager.hideLoading(imageView);
				imageView.setImageResource(R.drawable.photo_missing);
			}
			View favoriteButton = view.findViewById(R.id.favoriteButton);
			// The hasClickListener tag makes the listener get attached once per button, however
			// often the view is bound.
			if(favoriteButton.getTag(R.id.hasClickListener) == null){
				favoriteButton.setOnClickListener(favoriteListener);
				favoriteButton.setTag(R.id.hasClickListener, "1");
			}
			// The shop id is rewritten on every bind, so the shared listener can read which shop
			// the button currently belongs to.
			favoriteButton.setTag(R.id.shopIdTag, shop.getId());
			TextView fText = (TextView)favoriteButton.findViewById(R.id.favoriteText);
			ImageView favorImage = (ImageView)favoriteButton.findViewById(R.id.favoriteImage);
			// The heart image and text colour follow the favourite state in ContextHolder at bind
			// time.
			if(ContextHolder.getInstance().isFavorite(shop.getId())){
				fText.setTextColor(0xFFFF1F62);
				favorImage.setImageResource(R.drawable.hart_selected);
			}else{
				fText.setTextColor(0xFF737373);
				favorImage.setImageResource(R.drawable.hart);
			}
			
			if(isDetails){
				// The background alternates by the row's first index in getItems(), so even
				// positions get the light variant.
				if(getItems().indexOf(model) % 2 == 0)
					view.setBackgroundResource(R.drawable.light_list_item_reg);
				else view.setBackgroundResource(R.drawable.dark_list_item_reg);
			}else{
				if(getItems().indexOf(model) % 2 == 0)
					view.setBackgroundResource(R.drawable.light_list_selector);
				else view.setBackgroundResource(R.drawable.dark_list_selector);
			}
		}else if(model instanceof ShopCouponBO){
			itemFlipper.setDisplayedChild(0);
			ShopCouponBO coupon = (ShopCouponBO) model;
			view.setTag(R.id.shopDetailsItemIdTag, coupon.getId());
			view.setTag(R.id.itemNameTag, coupon.getTitle());
			view.setTag(R.id.shopDetailsItemTypeTag, TYPE_COUPON);

			TextView text = (TextView) view.findViewById(R.id.couponNameText);
			text.setText(coupon.getTitle());
			
			View webShop = view.findViewById(R.id.shopText);
			View winkel = view.findViewById(R.id.winkelText);
			if(coupon.isUseOffline()) winkel.setVisibility(View.VISIBLE);
			else winkel.setVisibility(View.GONE);
			
			if(coupon.isUseOnline()) webShop.setVisibility(View.VISIBLE);
			else webShop.setVisibility(View.GONE);
			
			TextView validView = (TextView) view.findViewById(R.id.timeText);
			// A null end date or the all-zero timestamp shows the unknown text; otherwise the
			// formatted date fills the valid-until string.
			if(coupon.getEndDate() != null && !"0000-00-00 00:00:00".equals(coupon.getEndDate()))
				validView.setText(String.format(getContext().getResources().getString(R.string.coupons_valid_until_format), GlobalUtil.getFormattedTime(coupon.getEndDate())));
			else validView.setText(getContext().getResources().getString(R.string.coupons_valid_until_unknown));
			
			View exclusive = view.findViewById(R.id.exclusiveBox);
			if(coupon.isExclusive()) exclusive.setVisibility(View.VISIBLE);
			else exclusive.setVisibility(View.INVISIBLE);
			
			if(getItems().indexOf(model) % 2 == 0)
				view.setBackgroundResource(R.drawable.light_list_selector);
			else view.setBackgroundResource(R.drawable.dark_list_selector);
		}else{
			// Rows that are neither shop nor coupon show the third child, get only the type tag
			// and a plain background. Their id and name tags are not set here.
			itemFlipper.setDisplayedChild(2);
			view.setTag(R.id.shopDetailsItemTypeTag, TYPE_EMPTY);
			if(getItems().indexOf(model) % 2 == 0)
				view.setBackgroundResource(R.drawable.light_list_item_reg);
			else view.setBackgroundResource(R.drawable.dark_list_item_reg);
		}
	}
}
