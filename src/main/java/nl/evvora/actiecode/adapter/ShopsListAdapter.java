/*
 * Renders shop rows with the title and active action count, the shop logo and a favourite toggle.
 * The favourite button shares one listener given at construction and carries the shop id in a tag.
 * Its heart image and text colour reflect ContextHolder's favourite state when the row is bound.
 */
package nl.evvora.actiecode.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.bo.IBOObject;
import nl.evvora.actiecode.bo.ShopBO;
import nl.evvora.actiecode.data.ImageManager;
import nl.evvora.actiecode.util.GlobalUtil;

public class ShopsListAdapter extends BaseModelAdapter<IBOObject> {

	private View.OnClickListener favoriteListener;
	
	public ShopsListAdapter(Activity pActivity, int textViewResourceId, List<IBOObject> pItems, View.OnClickListener listener) {
		super(pActivity, textViewResourceId, pItems);
		this.favoriteListener = listener;
	}

	protected View createView(IBOObject model) {
		return View.inflate(getContext(), R.layout.shop_item, null);
	}
	
	protected void initView(View view, IBOObject model){
		ShopBO object = (ShopBO) model;
		TextView text = (TextView) view.findViewById(R.id.nameText);
		text.setTextColor(Color.WHITE);
		
		// A count other than null or "0" is appended inside a coloured font tag, so title Foo with
		// count 3 shows "Foo (3)". The title goes through Html.fromHtml in both branches, so any
		// markup in it is interpreted.
		if(object.getActiveActionCount() != null && !"0".equals(object.getActiveActionCount()))
			text.setText(Html.fromHtml(String.format("%s <font color=\"#04a3cf\">(%s)</font>",object.getTitle() , object.getActiveActionCount())));
		else text.setText(Html.fromHtml(object.getTitle()));
		
		view.setTag(R.id.shopDetailsItemIdTag, object.getId());
		view.setTag(R.id.itemNameTag, object.getTitle());
		
		ImageView imageView = (ImageView) view.findViewById(R.id.logoImage);
		if(getItems().indexOf(object) % 2 == 0) 
			view.setBackgroundResource(R.drawable.light_list_selector);
		else 
			view.setBackgroundResource(R.drawable.dark_list_selector);
		
		String url = object.getLogo();
		if (url != null) {
			imageView.setTag(R.id.tagImageURL, url);
			imageView.setTag(R.id.tagImageViewWidth, GlobalUtil.convertDpiToPixels(getContext(), 70));
			ImageManager.getInstance().setImage(url, imageView, this);
		} else {
			ImageManager.hideLoading(imageView);
			imageView.setImageResource(R.drawable.photo_missing);
		}
		
		View favoriteButton = view.findViewById(R.id.favoriteButton);
		// The listener is attached only once per button; the tag marks that it is already set.
		if(favoriteButton.getTag(R.id.hasClickListener) == null){
			favoriteButton.setOnClickListener(favoriteListener);
			favoriteButton.setTag(R.id.hasClickListener, "1");
		}
		// Updated on every bind, so the listener sees the id of the shop now shown.
		favoriteButton.setTag(R.id.shopIdTag, object.getId());
		TextView fText = (TextView)favoriteButton.findViewById(R.id.favoriteText);
		ImageView favorImage = (ImageView)favoriteButton.findViewById(R.id.favoriteImage);
		if(ContextHolder.getInstance().isFavorite(object.getId())){
			fText.setTextColor(0xFFFF1F62);
			favorImage.setImageResource(R.drawable.hart_selected);
		}else{
			fText.setTextColor(0xFF737373);
			favorImage.setImageResource(R.drawable.hart);
		}
	}
}
