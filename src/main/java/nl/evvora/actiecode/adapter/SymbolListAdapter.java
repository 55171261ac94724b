/*
 * Renders rows that show a symbol's text and keep the same text on the row under symbolTag.
 */
package nl.evvora.actiecode.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import nl.evvora.actiecode.R;
import nl.evvora.actiecode.bo.IBOObject;
import nl.evvora.actiecode.bo.SymbolBO;

public class SymbolListAdapter extends BaseModelAdapter<IBOObject> {

	public SymbolListAdapter(Activity pActivity, int textViewResourceId, List<IBOObject> pItems) {
		super(pActivity, textViewResourceId, pItems);
	}

	protected View createView(IBOObject model) {
		return View.inflate(getContext(), R.layout.symbol_item, null);
	}
	
	protected void initView(View view, IBOObject model){
		SymbolBO symbol = (SymbolBO) model;
		TextView text = (TextView) view.findViewById(R.id.symbolText);
		text.setText(symbol.getSymbol());
		// Code reading the row can get the symbol from this tag without going back to the model.
		view.setTag(R.id.symbolTag, symbol.getSymbol());
	}
}
