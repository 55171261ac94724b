/*
 * Shows the coupons of one city, whose id and name arrive as fragment arguments set in
 * newInstance. loadData picks one of three paths. With no stored timestamp for the city it fetches
 * over the network (event type 8) and shows the result. With a timestamp and an adapter kept from
 * an earlier view it only reattaches that adapter. With a timestamp and no adapter it reads the
 * stored coupons through SQLGetterManager (event type 0) and also refetches (event type 108),
 * updating the list in place when that reply arrives. handleEvent and handleError dispatch on the
 * event type, and cityCoupons is shared by the database read, the network replies and the adapter.
 */
package nl.evvora.actiecode.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.adapter.CouponListAdapter;
import nl.evvora.actiecode.bo.CityCouponBO;
import nl.evvora.actiecode.bo.IBOObject;
import nl.evvora.actiecode.data.CommonDataManager;
import nl.evvora.actiecode.data.SQLGetterManager;
import nl.evvora.actiecode.googleanalytics.AnalitycsManager;
import nl.evvora.actiecode.sql.SQLDataManager;
import nl.evvora.actiecode.task.DataConsumer;
import nl.evvora.actiecode.task.DataEvent;
import nl.evvora.actiecode.task.DataOperation;
import nl.evvora.actiecode.util.AlertHelper;
import nl.evvora.actiecode.util.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc is used for displaying coupon list for particular city
 */
public class CityCouponsListFragment extends BaseAppFragment implements DataConsumer, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Network manager for the current request; onPause detaches and invalidates it.
     */
    protected CommonDataManager manager;
    /**
     * Runs the database read started by loadDBData; it is detached on its own event, on its error
     * or in onDestroyView.
     */
    protected SQLGetterManager sqlGetter;

    /**
     * Backing list for the adapter; the type 108 path changes it in place so that an adapter
     * already built over it shows the new rows.
     */
    protected List<IBOObject> cityCoupons;
    protected String cityId;
    protected String cityName;

    /**
     * Kept after the view is destroyed, so loadData can reattach it to a new view without reading
     * again.
     */
    CouponListAdapter adapter = null;

    public static CityCouponsListFragment newInstance(String cityID, String cityName) {

        CityCouponsListFragment fragment = new CityCouponsListFragment();

        // The capacity of 1 is only an initial sizing hint for the Bundle; both strings are still
        // stored.
        Bundle bdl = new Bundle(1);
        bdl.putString("CITY_ID_PARAM", cityID);
        bdl.putString("CITY_NAME_PARAM", cityName);
        fragment.setArguments(bdl);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.city_coupons_list, container, false);

        // Arguments are read before initView and loadData, because both use them.
        cityId = getArguments().getString("CITY_ID_PARAM");
        cityName = getArguments().getString("CITY_NAME_PARAM");

        initView(fragmentView);
        loadData(fragmentView);

        return fragmentView;
    }

    public void initView(View fragmentView) {

        fragmentView.findViewById(R.id.backButton).setOnClickListener(this);

        TextView headerText = (TextView) fragmentView.findViewById(R.id.headerText);

        // With no name, the header keeps the text from the layout.
        if (cityName != null) {
            headerText.setText(cityName);
        }

        getListView(fragmentView).setOnItemClickListener(this);
    }

    /**
     * Returns null when given null, which is what getView() gives once the view is destroyed.
     */
    public ListView getListView(View fragmentView) {
        ListView view = null;
        if (fragmentView != null) {
            view = (ListView) fragmentView.findViewById(R.id.listView);
        }
        return view;
    }

    public void loadData(View fragmentView) {
        // A non-null timestamp, set by handleEvent after a successful fetch, means stored coupons
        // can be shown first.
        boolean couponsFromDb = ContextHolder.getInstance().getLastUpdated("CITY_COUPONS_%s", cityId) != null;

        if (!couponsFromDb) {
            getActivity().findViewById(R.id.loadingView).setVisibility(View.VISIBLE);

            // First visit: a full network load as event type 8, with the loading overlay shown.
            manager = new CommonDataManager(String.format("cities/city/%s/coupons%s", cityId, Constants.TOKEN_GET_PARAM), 8, null);

            manager.addConsumer(this, 8);

            manager.loadData();
        }
        else {
            // An adapter from an earlier view is reattached without any reload.
            if (adapter != null) {
                getListView(fragmentView).setAdapter(adapter);
            }
            else {
                // Stored rows are shown first (type 0); the request tagged 108 then refreshes
                // them, and handleError shows no dialog when it fails.
                loadDBData();

                manager = new CommonDataManager(String.format("cities/city/%s/coupons%s", cityId, Constants.TOKEN_GET_PARAM), 108, null);

                manager.addConsumer(this, 108);

                manager.loadData();
            }
        }
    }

    public void loadDBData() {
        // The value returned by launch is not read by handleEvent; the read fills cityCoupons
        // directly, and a failure is only logged, so the event still arrives with cityCoupons
        // unchanged.
        DataOperation operation = new DataOperation() {


            @Override
            public Object launch() throws IOException {
                try {
                    cityCoupons = SQLDataManager.getInstance().getCityCoupons(cityId);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            public int getEventType() {
                // Type 0 routes completion to the database branches of handleEvent and
                // handleError.
                return 0;
            }
        };

        // The overlay shown here is hidden by initList when the read completes.
        getActivity().findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
        sqlGetter = new SQLGetterManager(operation);

        sqlGetter.addConsumer(this, sqlGetter.getEventType());
        sqlGetter.loadData();
    }

    @Override
    public void handleEvent(DataEvent event) {
        JSONObject jsonObject;

        if (event.getType() == 8) {
            try {
                jsonObject = new JSONObject(event.getData().toString());
                if (jsonObject.has("error")) {

                    JSONObject errorObj = jsonObject.getJSONObject("error");

                    showError(errorObj.getString("message"));
                }
                else {
                    cityCoupons = new ArrayList<IBOObject>();

                    JSONArray itemsArray = jsonObject.getJSONArray("coupons");
                    int itemsCount = itemsArray.length();

                    // The city's stored coupons are removed and rewritten from the "coupons"
                    // array, not "result".
                    SQLDataManager.getInstance().removeCityCoupons(cityId);

                    for (int i = 0; i < itemsCount; i++) {
                        JSONObject currentCoupon = itemsArray.getJSONObject(i);

                        CityCouponBO cityCoupon = new CityCouponBO(currentCoupon, cityId);
                        cityCoupons.add(cityCoupon);

                        SQLDataManager.getInstance().saveCityCouponBO(cityCoupon);
                    }

                    // Set only after every row is saved, so a malformed reply leaves no timestamp
                    // and the next visit fetches again.
                    ContextHolder.getInstance().setLastUpdated("CITY_COUPONS_%s", cityId);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs for a good reply, an error reply and malformed data alike, so the overlay is
            // always hidden.
            initList();

        }
        else if (event.getType() == 0) {
            // The database read has finished: cityCoupons holds the stored rows, or is unchanged
            // if the read failed.
            sqlGetter.removeConsumer(this);
            initList();
        }
        else if(event.getType() == 108) {
            // Background refresh: an error reply is ignored without any message.
            try {
                jsonObject = new JSONObject(event.getData().toString());
                if (!jsonObject.has("error")) {
                    // Parsed into a separate list so that cityCoupons is changed only on the UI
                    // thread.
                    final List<IBOObject> newCityCoupons = new ArrayList<IBOObject>();

                    JSONArray itemsArray = jsonObject.getJSONArray("coupons");
                    int itemsCount = itemsArray.length();

                    SQLDataManager.getInstance().removeCityCoupons(cityId);

                    for (int i = 0; i < itemsCount; i++) {
                        JSONObject currentCoupon = itemsArray.getJSONObject(i);

                        CityCouponBO cityCoupon = new CityCouponBO(currentCoupon, cityId);
                        newCityCoupons.add(cityCoupon);

                        SQLDataManager.getInstance().saveOrUpdateCityCouponBO(cityCoupon);
                    }

                    System.out.println("CityCouponsListFragment.handleEvent()----------------");

                    ContextHolder.getInstance().setLastUpdated("CITY_COUPONS_%s", cityId);

                    // On the UI thread the list is refilled in place rather than reassigned, then
                    // the current adapter is told to redraw. A list the database read has not
                    // filled yet is left to that read; one with no adapter yet is shown by initList.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ListView list = getListView(getView());

                            if (cityCoupons != null) {
                                cityCoupons.clear();
                                cityCoupons.addAll(newCityCoupons);
                            }
                            if (list != null && list.getAdapter() != null) {
                                ((CouponListAdapter) list.getAdapter()).notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the overlay and shows the message in a dialog, on the UI thread.
     */
    public void showError(final String message) {
        FragmentActivity activity = getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getActivity().findViewById(R.id.loadingView).setVisibility(View.GONE);

                AlertHelper.showMessageDialog(getActivity(), message, 1);
            }
        });
    }


    /**
     * Builds a new adapter over cityCoupons and keeps it in adapter for later reattachment; a null
     * list leaves the list view untouched but still hides the overlay.
     */
    protected void initList() {
        FragmentActivity activity = getActivity();

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getActivity().findViewById(R.id.loadingView).setVisibility(View.GONE);
                ListView list = getListView(getView());

                if (cityCoupons != null) {
                    adapter = new CouponListAdapter(getActivity(), R.layout.coupon_item, cityCoupons);
                    list.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Detaches only the network manager. A pending SQL getter keeps this fragment as consumer
        // until the view is destroyed.
        if (manager != null) {
            manager.removeConsumer(this);
            manager.invalidate();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (sqlGetter != null) {
            sqlGetter.removeConsumer(this);
        }
        super.onDestroyView();
    }

    @Override
    public void handleError(final int eventType, Exception ex) {
        // Types 8 and 108 come from the network manager and type 0 from the database getter, so
        // the source that failed is the one detached.
        if (eventType != 0) {
            manager.removeConsumer(this);
        }
        else {
            sqlGetter.removeConsumer(this);
        }

        FragmentActivity activity = getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getActivity().findViewById(R.id.loadingView).setVisibility(View.GONE);
                // Only the first full fetch (type 8) shows a connection error; a failed background
                // refresh or database read only hides the overlay.
                if (eventType == 8) {
                    AlertHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection_error), 1);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                getContainerActivity().backPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The coupon id is taken from the tapped row's tag rather than from its position.
        String couponId = view.getTag(R.id.couponDetailsItemIdTag).toString();
        AnalitycsManager.getInstance().trackView(getString(R.string.tracking_screen_coupon_details));
        getContainerActivity().showFragment(CouponDetailsFragment.newInstance(couponId));
    }
}
