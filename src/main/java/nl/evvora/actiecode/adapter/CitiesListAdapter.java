/*
 * Renders city rows with the title and, in a second text, the active action count in parentheses.
 * Rows alternate between the light and dark selector backgrounds by their index in the item list.
 */
package nl.evvora.actiecode.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import nl.evvora.actiecode.R;
import nl.evvora.actiecode.bo.CityBO;
import nl.evvora.actiecode.bo.IBOObject;

public class CitiesListAdapter extends BaseModelAdapter<IBOObject>{

	public CitiesListAdapter(Activity pActivity, int textViewResourceId, List<IBOObject> pItems) {
		super(pActivity, textViewResourceId, pItems);
	}

	protected View createView(IBOObject model) {
		return View.inflate(getContext(), R.layout.city_item, null);
	}
	
	protected void initView(View view, IBOObject model){
		CityBO object = (CityBO) model;
		TextView text = (TextView) view.findViewById(R.id.nameText);
		TextView countText = (TextView) view.findViewById(R.id.countText);
		text.setText(object.getTitle());
		
		// A null or "0" count clears the text, so no "(0)" is shown. A count of "12" shows as
		// "(12)".
		if(object.getActiveActionCount() != null && !"0".equals(object.getActiveActionCount()))
			countText.setText(String.format("(%s)", object.getActiveActionCount()));
		else countText.setText("");
		
		text.setTextColor(Color.WHITE);
		countText.setTextColor(0xFF04A3CF);
		
		if(getItems().indexOf(object) % 2 == 0)
			view.setBackgroundResource(R.drawable.light_list_selector);
		else view.setBackgroundResource(R.drawable.dark_list_selector);
	}
}
