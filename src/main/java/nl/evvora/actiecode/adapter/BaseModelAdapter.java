package nl.evvora.actiecode.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Base of the list adapters: a row is built once by createView and bound on every use by
 * initView. The caller's list itself is kept, so a list refilled in place shows after
 * notifyDataSetChanged.
 */
public abstract class BaseModelAdapter<T> extends ArrayAdapter<T> {

    private final List<T> items;

    public BaseModelAdapter(Activity activity, int textViewResourceId, List<T> items) {
        super(activity, textViewResourceId, items);
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    protected abstract View createView(T model);

    protected abstract void initView(View view, T model);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T model = getItem(position);
        View view = convertView != null ? convertView : createView(model);
        initView(view, model);
        return view;
    }
}
