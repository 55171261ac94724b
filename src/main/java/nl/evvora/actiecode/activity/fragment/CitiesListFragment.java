/*
 * Shows a pull-to-refresh list of cities and opens a city's coupon list when a row is tapped.
 * loadData reads cities from the local database and requests them over the network with event type
 * 7 only when none are stored or the refresh is forced. handleEvent then replaces the stored
 * cities with the reply and rebuilds the list on the UI thread. loadInProgress keeps a second
 * request from starting while one is running, and the manager field holds the current request so
 * it can be detached. setListAdapter pads a short list with an empty footer so that the list fills
 * its own height.
 */
package nl.evvora.actiecode.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.adapter.BaseModelAdapter;
import nl.evvora.actiecode.adapter.CitiesListAdapter;
import nl.evvora.actiecode.bo.CityBO;
import nl.evvora.actiecode.bo.IBOObject;
import nl.evvora.actiecode.data.CommonDataManager;
import nl.evvora.actiecode.googleanalytics.AnalitycsManager;
import nl.evvora.actiecode.sql.SQLDataManager;
import nl.evvora.actiecode.task.DataConsumer;
import nl.evvora.actiecode.task.DataEvent;
import nl.evvora.actiecode.util.AlertHelper;
import nl.evvora.actiecode.util.Constants;
import nl.evvora.actiecode.util.GlobalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitiesListFragment extends BaseAppFragment implements PullToRefreshListView.OnRefreshListener, DataConsumer, AdapterView.OnItemClickListener {


    /**
     * Cities in list order; while this is null, initList sets no adapter.
     */
    protected List<IBOObject> cities;
    /**
     * Set when a network request starts and cleared on reply, on error or when the view is
     * destroyed; onRefresh checks it.
     */
    protected boolean loadInProgress = false;

    /**
     * Padding footer added by setListAdapter, kept so the next call can remove it.
     */
    View fakeFooter;
    protected CommonDataManager manager;


    public static CitiesListFragment newInstance() {

        return new CitiesListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View fragmentView = inflater.inflate(R.layout.cities_list, container, false);

        initView(fragmentView);
        // First load: shows the overlay and uses stored cities when there are any.
        loadData(true, false, fragmentView);

        return fragmentView;
    }


    public void initView(View fragmentView) {

        PullToRefreshListView list = getListView(fragmentView);

        // Shows the time stored under KEY_CITY, which handleEvent updates after each successful
        // load.
        list.setLastUpdated(ContextHolder.getInstance().getLastUpdated("KEY_CITY"));
        list.setOnItemClickListener(this);
        // Calls onRefreshComplete so the list starts in its non-refreshing state before the
        // refresh listener is attached.
        list.onRefreshComplete();
        getListView(fragmentView).setOnRefreshListener(this);
    }

    public PullToRefreshListView getListView(View fragmentView) {
        return (PullToRefreshListView) fragmentView.findViewById(R.id.listView);
    }


    @Override
    public void onRefresh() {
        // A pull made while a request is running is ended at once instead of starting a second
        // request; otherwise the pull forces a network load without the overlay.
        if (loadInProgress) {
            getListView(getView()).onRefreshComplete();
        }
        else {
            loadData(false, true, getView());
        }
    }

    @Override
    public void onDestroyView() {
        // A request still running is dropped with the view, so its reply never reaches a detached
        // fragment; the next view loads anew and pulls are allowed again.
        if (manager != null) {
            manager.removeConsumer(this);
        }
        loadInProgress = false;
        super.onDestroyView();
    }

    /**
     * force skips the database and always fetches. loading only controls the overlay, which
     * belongs to the activity layout, not this fragment's view. loadInProgress stays true until
     * handleEvent, handleError or onDestroyView resets it.
     */
    public void loadData(boolean loading, boolean force, View fragmentView) {
        // Stays null on a forced load, which sends it into the network branch below.
        List<IBOObject> citiesFromDB = null;

        if (!force) {
            citiesFromDB = SQLDataManager.getInstance().getCities();
        }

        if (citiesFromDB == null || citiesFromDB.size() == 0) {
            if (loading) getActivity().findViewById(R.id.loadingView).setVisibility(View.VISIBLE);

            loadInProgress = true;
            // A new manager is created for each request, tagged with event type 7 in both the
            // constructor and addConsumer.
            manager = new CommonDataManager(String.format("cities%s", Constants.TOKEN_GET_PARAM), 7, null);

            manager.addConsumer(this, 7);

            manager.loadData();
        }
        else {
            cities = citiesFromDB;
            initList(fragmentView);
        }
    }

    @Override
    public void handleEvent(final DataEvent event) {

        // Detaches before anything else, then does all parsing on the UI thread, because the
        // parsing updates views.
        manager.removeConsumer(this);

        FragmentActivity activity = getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The flag and both progress indicators are cleared before parsing, so they stop
                // even when the reply is an error or malformed.
                loadInProgress = false;
                getListView(getView()).onRefreshComplete();
                getActivity().findViewById(R.id.loadingView).setVisibility(View.GONE);

                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(event.getData().toString());
                    if (jsonObject.has("error")) {

                        JSONObject errObj = jsonObject.getJSONObject("error");
                        AlertHelper.showMessageDialog(getActivity(), errObj.getString("message"), 1);
                    }
                    else {
                        // The timestamp changes only for a reply without an error.
                        ContextHolder.getInstance().setLastUpdated("KEY_CITY");
                        getListView(getView()).setLastUpdated(ContextHolder.getInstance().getLastUpdated("KEY_CITY"));

                        // getJSONArray throws JSONException when "result" is missing, which ends
                        // in the catch and leaves the shown list as it was.
                        JSONArray citiesArray = jsonObject.getJSONArray("result");

                        if (citiesArray != null) {

                            int count = citiesArray.length();

                            SQLDataManager sqlManager = SQLDataManager.getInstance();
                            // Stored cities are removed first, so afterwards the database holds
                            // exactly the cities in this reply.
                            sqlManager.removeCities();

                            cities = new ArrayList<IBOObject>();

                            for (int i = 0; i < count; i++) {
                                JSONObject object = citiesArray.getJSONObject(i);

                                CityBO currentElement = new CityBO(object);
                                cities.add(currentElement);

                                sqlManager.saveCityBO(currentElement);
                            }
                        }

                        initList(getView());
                    }

                }
                catch (JSONException e) {
                    // A malformed reply is only logged; the user sees no message.
                    e.printStackTrace();
                }
            }
        });
    }


    protected void initList(View fragmentView) {

        if (cities != null) {
            CitiesListAdapter adapter = new CitiesListAdapter(getActivity(), R.layout.city_item, cities);
            setListAdapter(adapter, fragmentView);
        }
    }

    @Override
    public void handleError(int eventType, Exception ex) {
        // Detaches, then on the UI thread clears the flag, stops both progress indicators and
        // shows a connection error.
        manager.removeConsumer(this);
        FragmentActivity activity = getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadInProgress = false;
                getListView(getView()).onRefreshComplete();
                getActivity().findViewById(R.id.loadingView).setVisibility(View.GONE);
                AlertHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection_error), 1);
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position p maps to cities[p - 1] because position 0 is not a city; for example, position
        // 1 opens the first city. Positions past the last city, such as the padding footer, do
        // nothing.
        if (cities != null && position > 0 && cities.size() > position - 1) {
            CityBO city = (CityBO) cities.get(position - 1);
            AnalitycsManager.getInstance().trackView(getString(R.string.tracking_screen_city_details));
            AnalitycsManager.getInstance().trackEvent("Cities", "tap", city.getTitle());
            // Opens the coupon list for the city's id and title through the container activity.
            getContainerActivity().showFragment(CityCouponsListFragment.newInstance(city.getId(), city.getTitle()));
        }
    }

    /**
     * used to create footer view (last list item) which will
     * be displayed when list content is shorter then its parent layout.
     *
     * @param adapter
     */
    public void setListAdapter(BaseModelAdapter<IBOObject> adapter, View parentView) {
        ListView list = getListView(parentView);
        list.setAdapter(adapter);

        // Drops the previous footer first, so footers do not pile up across reloads and its height
        // is not counted as content.
        if (fakeFooter != null) {
            list.removeFooterView(fakeFooter);
        }

        // The refresh header is counted in the measured total but is not content, so its height is
        // subtracted. For example, a list 800 px high with a 500 px total and a 100 px header
        // gives 400 px of content and a 400 px footer.
        int refreshViewHeight = ((PullToRefreshListView) list).getmRefreshViewHeight();
        int listHeight = list.getHeight();
        int contentHeight = GlobalUtil.getTotalHeightofListView(list) - refreshViewHeight;

        // Only a list whose content is shorter than the list itself gets a footer, sized to fill
        // the gap.
        if (listHeight > contentHeight) {
            fakeFooter = new View(getActivity());
            fakeFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight - contentHeight));
            list.addFooterView(fakeFooter);
        }
    }

}
