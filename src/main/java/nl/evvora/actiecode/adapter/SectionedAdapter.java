/*
 * Joins several child adapters into one list, each section being a header row followed by the
 * child's rows. Every position-based method walks the sections the same way. Position 0 of a
 * section is its header, and positions 1 to the child's count map to child position minus one;
 * otherwise the section's size is subtracted and the next section is tried. Headers come from the
 * subclass through getHeaderView and are disabled. Child view types are shifted so they never
 * clash with the header type.
 */
package nl.evvora.actiecode.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import nl.evvora.actiecode.adapter.helper.TableSection;
import nl.evvora.actiecode.bo.IBOObject;

public abstract class SectionedAdapter extends BaseAdapter {
	
	private static int TYPE_SECTION_HEADER = 0;

	private List<TableSection> tableSections = new ArrayList<TableSection>(1);
	
	public void addSection(String name, BaseModelAdapter<IBOObject> adapter){
		tableSections.add(new TableSection(name, adapter));
	}
	
	/**
	 * Returns the flat position just after the matching section's header, comparing names
	 * case-insensitively. With sections A (2 items) and B (3 items), "b" gives 1+2 then +1, which
	 * is 4. With no match, the result equals getCount().
	 */
	public int sectionPosition(String symbol){
		int retValue = 0;
		if(tableSections != null && tableSections.size() > 0)
			for(int index = 0; index < tableSections.size(); index++){
				TableSection section = tableSections.get(index);
				if(symbol.equalsIgnoreCase(section.getName())){
					return ++retValue;
				}else{
					retValue++;
					retValue += section.getAdapter().getCount();
				}
			}
		return retValue;
	}
		
	public TableSection getSection(int i){
		return tableSections.get(i);
	}
	
	/**
	 * A header position returns the TableSection itself rather than a model. A position past the
	 * end returns null.
	 */
	public Object getItem(int position){
		Object o = null;
		for(TableSection section:tableSections){
			if(position == 0){
				o = section;
				break;
			}else{
				int size = section.getAdapter().getCount() + 1;
				if(position < size){
					o = section.getAdapter().getItem(position - 1);
					break;
				}
				position -= size;
			}
		}
		return o;
	}

	public TableSection getItemSection(int position){
		TableSection retValue = null;
		for(TableSection section:tableSections){
			if(position == 0){
				retValue = section;
				break;
			}else{
				int size = section.getAdapter().getCount() + 1;
				if(position < size){
					retValue = section;
					break;
				}
				position -= size;
			}
		}
		return retValue;
	}
	
	public int getCount() {
		int total = 0;
		for (TableSection section:tableSections)
			total = total + 1 + section.getAdapter().getCount();
		return (total);
	}

	public int getViewTypeCount() {
		int total = 1;
		for (TableSection section:tableSections)
			total = total + section.getAdapter().getViewTypeCount();
		return (total);
	}

	/**
	 * Type 0 is the header. Child types start at 1 and are offset by the type counts of earlier
	 * sections: if A has 1 type and B has 2, A's rows get 1 and B's rows get 2 or 3. A position
	 * past the end gives -1.
	 */
	public int getItemViewType(int position) {
		int typeOffset = TYPE_SECTION_HEADER + 1;
		int result = -1;

		for (TableSection section:tableSections) {
			if (position == 0) {
				result = TYPE_SECTION_HEADER;
				break;
			}
			int size = section.getAdapter().getCount() + 1;
			if (position < size) {
				result = typeOffset + section.getAdapter().getItemViewType(position - 1);
				break;
			}
			position -= size;
			typeOffset += section.getAdapter().getViewTypeCount();
		}
		return (result);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return (false);
	}

	@Override
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;

		for (TableSection section:tableSections) {
			if (position == 0) {
				result = getHeaderView(section.getName(), convertView, parent);
				break;
			}
			int size = section.getAdapter().getCount() + 1;
			if (position < size) {
				result = section.getAdapter().getView(position - 1, convertView, parent);
				break;
			}
			position -= size;
		}
		return (result);
	}

	public long getItemId(int position) {
		return (position);
	}
	
	/**
	 * Also notifies each child adapter, so both levels refresh together.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		for (TableSection section:tableSections) {
			section.getAdapter().notifyDataSetChanged();
		}
	}

	protected abstract View getHeaderView(String caption, View convertView, ViewGroup parent);
	
}
