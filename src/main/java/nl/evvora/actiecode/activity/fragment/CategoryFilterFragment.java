/*
 * Shows a dialog that lists categories, with an "all categories" row on top, and reports the
 * chosen one to a CategoryListener and to ContextHolder. On resume it takes categories from the
 * local database. When none are stored it requests them over the network through CommonDataManager
 * with event type 10, and handleEvent replaces the stored categories with the reply before
 * building the list on the UI thread. The dialog created in onCreateDialog must exist before
 * initList, showError or handleError run, because each of them looks up views inside it.
 */
package nl.evvora.actiecode.activity.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.adapter.CategoriesListAdapter;
import nl.evvora.actiecode.bo.CategoryBO;
import nl.evvora.actiecode.bo.IBOObject;
import nl.evvora.actiecode.data.CommonDataManager;
import nl.evvora.actiecode.sql.SQLDataManager;
import nl.evvora.actiecode.task.DataConsumer;
import nl.evvora.actiecode.task.DataEvent;
import nl.evvora.actiecode.util.AlertHelper;
import nl.evvora.actiecode.util.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc Dialog to choose category filter
 */
public class CategoryFilterFragment extends DialogFragment implements DataConsumer, AdapterView.OnItemClickListener {

    public static final String TAG = "category filters list";

    /**
     * Created in onCreateDialog; every view lookup in this class goes through it, so it is null
     * until the dialog has been created.
     */
    Dialog dialog = null;
    protected CommonDataManager manager;
    /**
     * Categories in display order without the "all" row, so list position p maps to index p - 1.
     */
    private List<IBOObject> categories;
    /**
     * Set through setListener; onItemClick calls it directly, so it must be set before a row can
     * be tapped.
     */
    private CategoryListener listener;

    public interface CategoryListener {

        /**
         * Called when item chosen
         *
         * @param category - item chosen (null if "All" selected)
         */
        public void onFilterChosen(CategoryBO category);
    }


    /**
     * Returns this so the call can be chained right after construction.
     */
    public CategoryFilterFragment setListener(CategoryListener listener) {
        this.listener = listener;
        return this;
    }


    @Override
    public void onResume() {
        super.onResume();

        // A null or empty result from the database starts a network load; otherwise the list is
        // built at once.
        categories = SQLDataManager.getInstance().getCategories();

        if (categories == null || categories.size() == 0) {
            loadData();
        }
        else {
            categories = SQLDataManager.getInstance().getCategories();
            initList();
        }
    }

    public void loadData() {
        // Event type 10 is passed both to the constructor and to addConsumer; the result reaches
        // this fragment as a DataConsumer in handleEvent or handleError.
        manager = new CommonDataManager(String.format("categories%s", Constants.TOKEN_GET_PARAM), 10, null);

        manager.addConsumer(this, 10);
        manager.loadData();
    }

    protected void initList() {
        ViewFlipper flipper = (ViewFlipper) dialog.findViewById(R.id.dialogFlipper);
        // Switches the flipper to child 1, the same child that showError and handleError select.
        flipper.setDisplayedChild(1);

        ListView list = (ListView) dialog.findViewById(R.id.dialogList);

        List<IBOObject> listArray = new ArrayList<IBOObject>();
        // The extra "all" row always sits at position 0, which onItemClick treats as clearing the
        // filter; its id string plays no part in that check.
        listArray.add(new CategoryBO("all", getString(R.string.coupons_all_categories), ""));

        if (categories.size() > 0) {
            listArray.addAll(categories);
        }

        CategoriesListAdapter adapter = new CategoriesListAdapter(getActivity(), R.layout.category_item, listArray);
        list.setAdapter(adapter);

        // Tapping the fullContent view closes the dialog without calling the listener.
        dialog.findViewById(R.id.fullContent).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialog = new Dialog(getActivity(), R.style.AppDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.category_selector_dialog);
        ListView list = (ListView) dialog.findViewById(R.id.dialogList);
        list.setOnItemClickListener(this);

        return dialog;
    }

    @Override
    public void handleEvent(DataEvent event) {

        JSONObject jsonObject;

        try {
            // An "error" object in the reply shows its message; otherwise the "result" array
            // replaces all stored categories.
            jsonObject = new JSONObject(event.getData().toString());
            if (jsonObject.has("error")) {
                showError(jsonObject.getJSONObject("error").getString("message"));
            }
            else {
                ContextHolder.getInstance().setLastUpdated("KEY_CATEGORIES");

                JSONArray itemsArray = jsonObject.getJSONArray("result");
                int itemsCount = itemsArray.length();

                categories = new ArrayList<IBOObject>();

                // Stored categories are removed before the loop, so each reply fully replaces
                // them; a JSONException partway through leaves only the rows saved before it.
                SQLDataManager.getInstance().removeCategories();

                for (int i = 0; i < itemsCount; i++) {
                    JSONObject currentObj = itemsArray.getJSONObject(i);

                    CategoryBO bo = new CategoryBO(currentObj);
                    categories.add(bo);

                    SQLDataManager.getInstance().saveCategoryBO(bo);
                }

                // The list is built through initListAfterLoad, which posts the work to the UI
                // thread.
                initListAfterLoad();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply is reported to the user as a connection error.
            showError(getString(R.string.internet_connection_error));
        }
    }

    public void showError(final String error) {

        FragmentActivity activity = getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ViewFlipper flipper = (ViewFlipper) dialog.findViewById(R.id.dialogFlipper);
                flipper.setDisplayedChild(1);

                AlertHelper.showMessageDialog(getActivity(), error, 1);
            }
        });
    }

    public void initListAfterLoad() {

        FragmentActivity activity = getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                initList();
            }
        });
    }

    @Override
    public void handleError(int eventType, Exception ex) {
        // Detaches first, so this manager delivers nothing more to the dialog.
        manager.removeConsumer(this);

        FragmentActivity activity = getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ViewFlipper flipper = (ViewFlipper) dialog.findViewById(R.id.dialogFlipper);
                flipper.setDisplayedChild(1);

                AlertHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection_error), 1);
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the "all" row: it clears the active category and passes null to the
        // listener.
        if (position == 0) {
            ContextHolder.getInstance().setActiveCategory(null);
            listener.onFilterChosen(null);
        }
        else {
            // Other rows map to categories[position - 1]; for example, position 3 selects index 2,
            // the third category. A position past the end selects nothing, but the dialog still
            // closes.
            if (categories != null && categories.size() > position - 1) {
                CategoryBO filter = (CategoryBO) categories.get(position - 1);
                ContextHolder.getInstance().setActiveCategory(filter);
                listener.onFilterChosen(filter);
            }
        }

        // Every tap closes the dialog, whether or not a category was chosen.
        dialog.dismiss();
    }
}
