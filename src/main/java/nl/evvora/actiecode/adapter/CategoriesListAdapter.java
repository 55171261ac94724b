/*
 * Renders category rows: each shows the category title, and its background marks the active
 * category held in ContextHolder, or the entry whose id is "all" when no category is active. Every
 * other row alternates between white and a second fixed colour, chosen by its position in the item
 * list.
 */
package nl.evvora.actiecode.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.bo.CategoryBO;
import nl.evvora.actiecode.bo.IBOObject;

public class CategoriesListAdapter extends BaseModelAdapter<IBOObject> {

	public CategoriesListAdapter(Activity pActivity, int textViewResourceId, List<IBOObject> pItems) {
		super(pActivity, textViewResourceId, pItems);
	}

	protected View createView(IBOObject model) {
		return View.inflate(getContext(), R.layout.category_item, null);
	}
	
	protected void initView(View view, IBOObject model){
		CategoryBO object = (CategoryBO) model;
		CategoryBO currentCategory = ContextHolder.getInstance().getActiveCategory();
		TextView text = (TextView) view.findViewById(R.id.nameText);
		text.setText(object.getTitle());
		// With no active category, the "all" entry gets the highlight. Parity comes from indexOf,
		// so the first equal item decides the stripe and equal items share one.
		if(currentCategory != null){
			if(object.getId().equals(currentCategory.getId())){
				view.setBackgroundColor(0xFF04A3CF);
			}else{
				if(getItems().indexOf(object) % 2 == 0){
					view.setBackgroundColor(Color.WHITE);
				}else{
					view.setBackgroundColor(0xFFF5F5F5);
				}
			}
		}else{
			if(object.getId().equals("all")){
				view.setBackgroundColor(0xFF04A3CF);
			}else{
				if(getItems().indexOf(object) % 2 == 0){
					view.setBackgroundColor(Color.WHITE);
				}else{
					view.setBackgroundColor(0xFFF5F5F5);
				}
			}
		}
	}
}
