/*
 * Shows a pull-to-refresh list of coupons for the active category, or for all coupons when none is
 * set, with a search panel that filters by title and an optional slideshow header that advances
 * every five seconds. Coupons come either from a network request (event type 9 for all coupons, 12
 * for one category) or from a database read (type 0), and key-visual slides come from a network
 * request of type 11. Every reply reaches handleEvent, which stores network coupons in the
 * database, sets the shared coupon list and calls initList to bind an adapter on the UI thread.
 * Whether to go to the network depends on whether ContextHolder holds a last-updated stamp for the
 * category, and the fragment registers as consumer before each request and unregisters on its
 * reply or error.
 */
package nl.evvora.actiecode.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.markupartist.android.widget.PullToRefreshListView;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.adapter.BaseModelAdapter;
import nl.evvora.actiecode.adapter.CouponListAdapter;
import nl.evvora.actiecode.adapter.ImagePagerAdapter;
import nl.evvora.actiecode.bo.CategoryBO;
import nl.evvora.actiecode.bo.CouponBO;
import nl.evvora.actiecode.bo.IBOObject;
import nl.evvora.actiecode.bo.SlideBO;
import nl.evvora.actiecode.data.CommonDataManager;
import nl.evvora.actiecode.data.SQLGetterManager;
import nl.evvora.actiecode.googleanalytics.AnalitycsManager;
import nl.evvora.actiecode.manager.ImagePagesManager;
import nl.evvora.actiecode.sql.SQLDataManager;
import nl.evvora.actiecode.task.DataConsumer;
import nl.evvora.actiecode.task.DataEvent;
import nl.evvora.actiecode.task.DataOperation;
import nl.evvora.actiecode.util.AlertHelper;
import nl.evvora.actiecode.util.Constants;
import nl.evvora.actiecode.util.GlobalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coupons list fragment
 */
public class CouponsListFragment extends BaseAppFragment implements PullToRefreshListView.OnRefreshListener, DataConsumer, AdapterView.OnItemClickListener, View.OnClickListener, CategoryFilterFragment.CategoryListener {

    /**
     * Loaded coupons in display order, null until a first load succeeds; the main list, search
     * panel and filter all read it through the synchronized accessors.
     */
    protected List<IBOObject> coupons;
    /**
     * Adapter last bound to the main list; loadData rebinds it instead of rereading the database,
     * so callers set it to null when the data must be read again.
     */
    CouponListAdapter adapter;

    /**
     * Request for the current coupon list, replaced on each network load; handleEvent and
     * handleError unregister the fragment from whichever instance is current.
     */
    protected CommonDataManager manager;
    protected CommonDataManager keyVisualsManager;
    /**
     * True from the start of a network coupon request until its reply, its error or the view's
     * destruction; onRefresh ignores pulls while it is set.
     */
    protected boolean loadInProgress = false;

    /**
     * Copy of the coupon list taken each time the search panel opens.
     */
    protected List<IBOObject> searchedCoupons;
    protected boolean searchShown = false;
    protected SQLGetterManager sqlGetter;

    /**
     * Self-reposting slideshow step; onPause cancels and clears it, and onResume builds a new one.
     */
    Runnable timerRunnable;
    Handler timerHandler;

    /**
     * Blank footer that pads a short list up to the list's own height; kept so the next
     * setListAdapter can remove it.
     */
    View fakeFooter;

    public static CouponsListFragment newInstance() {

        return new CouponsListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, since the fragment manager attaches the returned view.
        View fragmentView = inflater.inflate(R.layout.coupons_list, container, false);

        initView(fragmentView);
        // loading=true shows the activity's loading overlay; force=false lets a stamped category
        // load from the database.
        loadData(true, false, fragmentView);

        return fragmentView;
    }

    public void initView(View fragmentView) {

        PullToRefreshListView list = getListView(fragmentView);
        CategoryBO category = ContextHolder.getInstance().getActiveCategory();
        // The label shows the stamp of the active category, so switching categories shows that
        // category's own time.
        list.setLastUpdated(ContextHolder.getInstance().getLastUpdated("KEY_COUPONS_%s", category));
        list.setOnItemClickListener(this);
        // Resets the pull header to its idle state before any load has run.
        list.onRefreshComplete();
        getListView(fragmentView).setOnRefreshListener(this);

        // search views
        fragmentView.findViewById(R.id.searchButton).setOnClickListener(this);
        initHeader(fragmentView);
        // Applies the current searchShown value to the panel and its icon; it is false on first
        // creation but keeps its value if the view is rebuilt for the same fragment instance.
        switchSearch(fragmentView);

        final EditText edit = (EditText) fragmentView.findViewById(R.id.searchEdit);
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change refilters the whole coupon list against the box's full text.
                filterData(edit.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        TextView header = (TextView) fragmentView.findViewById(R.id.headerText);
        header.setOnClickListener(this);

        // A KEY_VISUALS stamp means slides are taken to be stored already, so the header is built
        // at once; otherwise the slides are requested and the header is added only when the type
        // 11 reply arrives.
        boolean hasKeyVisuals = ContextHolder.getInstance().getLastUpdated("KEY_VISUALS") != null ? true : false;
        if (hasKeyVisuals) {
            setupSlideListHeader(fragmentView);
        } else {
            keyVisualsManager = new CommonDataManager(String.format("keyvisuals/keyvisual/coupons%s", Constants.TOKEN_GET_PARAM), 11, null);
            keyVisualsManager.addConsumer(this, 11);
            keyVisualsManager.loadData();
        }

        ListView searchList = (ListView) fragmentView.findViewById(R.id.searchListView);
        // The search list shares the main list's click handler; onItemClick accepts either list
        // id.
        searchList.setOnItemClickListener(this);
    }

    public void initHeader(View fragmentView) {
        TextView header = (TextView) fragmentView.findViewById(R.id.headerText);
        CategoryBO category = ContextHolder.getInstance().getActiveCategory();
        if (category != null) {
            header.setText(category.getTitle());
        } else {
            header.setText(getString(R.string.coupons_all_categories));
        }
    }

    /**
     * The header is kept in ContextHolder because onResume looks the pager up there, so
     * auto-advance only starts on the first onResume after a header has been stored.
     */
    protected void setupSlideListHeader(View fragmentView) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent; the list supplies the header's layout params when it is
        // added.
        View listHeader = inflater.inflate(R.layout.slide_layout, null);

        ViewPager pager = (ViewPager) listHeader.findViewById(R.id.imagePager);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        ImagePagerAdapter adapter = new ImagePagerAdapter(fragmentManager);
        pager.setAdapter(adapter);

        UnderlinePageIndicator titleIndicator = (UnderlinePageIndicator) listHeader.findViewById(R.id.titles);
        titleIndicator.setFades(false);
        titleIndicator.setSelectedColor(0xffff1f62);
        titleIndicator.setViewPager(pager);

        ContextHolder.getInstance().setListHeader(listHeader);

        PullToRefreshListView list = getListView(fragmentView);
        list.addHeaderView(listHeader);
    }

    public PullToRefreshListView getListView(View fragmentView) {
        return (PullToRefreshListView) fragmentView.findViewById(R.id.listView);
    }

    @Override
    public void onPause() {
        // Stops the slideshow so no step runs while paused; clearing the field lets onResume start
        // from a fresh runnable.
        if ((timerHandler != null) && (timerRunnable != null)) {
            timerHandler.removeCallbacks(timerRunnable);
            timerRunnable = null;
        }
        ImagePagesManager.getInstance().destroy();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // A coupons request still running is dropped with the view, so its reply never reaches a
        // detached fragment; the next view loads anew and pulls are allowed again.
        if (manager != null) {
            // Without this, a reply arriving after the view is gone would still call handleEvent.
            manager.removeConsumer(this);
        }
        loadInProgress = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // No header stored means no slides, so no timer is started.
        final View listHeader = ContextHolder.getInstance().getListHeader();
        if (listHeader != null) {
            timerHandler = new Handler();
            timerRunnable = new Runnable() {

                @Override
                public void run() {
                    ViewPager pager = (ViewPager) listHeader.findViewById(R.id.imagePager);
                    int pagesCount = pager.getAdapter().getCount();
                    int currItem = pager.getCurrentItem();
                    // Wraps from the last page to the first: with 3 pages, item 2 goes to 0 and
                    // item 0 goes to 1.
                    if (currItem == (pagesCount - 1)) {
                        currItem = 0;
                    } else {
                        currItem += 1;
                    }
                    pager.setCurrentItem(currItem);
                    // Reposts through the field, so the cycle continues every 5000 ms until
                    // onPause removes the pending post.
                    timerHandler.postDelayed(timerRunnable, 5000);
                }
            };

            timerHandler.postDelayed(timerRunnable, 5000);
        }
    }

    @Override
    public void onRefresh() {
        // Only closes the pull header, so a second request never overlaps the one running.
        if (loadInProgress) {
            getListView(getView()).onRefreshComplete();
        } else {
            adapter = null;
            // force=true skips the stamp check and always goes to the network; loading=false
            // because the pull header already shows progress.
            loadData(false, true, getView());
        }
    }

    /**
     * With force false and a stamp present, the cached path is taken: the existing adapter is
     * rebound, or the database is read if there is none. In every other case a network request
     * starts. For example, a stamped category with a null adapter goes to loadDBData.
     */
    public void loadData(boolean loading, boolean force, View fragmentView) {
        boolean couponsFromDb = false;
        CategoryBO category = ContextHolder.getInstance().getActiveCategory();
        if (!force) {
            couponsFromDb = ContextHolder.getInstance().getLastUpdated("KEY_COUPONS_%s", category) != null ? true : false;
        }

        if (!couponsFromDb) {
            if (loading) {
                // The overlay belongs to the activity's layout, not to this fragment's view.
                getActivity().findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
            }
            loadInProgress = true;
            if (category != null) {
                // A category request is type 12 and its reply holds the array under "coupons"; the
                // all-coupons request is type 9 with the array under "result".
                manager = new CommonDataManager(String.format("categories/category/%s/coupons/0%s", category.getId(), Constants.TOKEN_GET_PARAM), 12, null);
                manager.addConsumer(this, 12);
                manager.loadData();
            } else {
                manager = new CommonDataManager(String.format("coupons%s", Constants.TOKEN_GET_PARAM), 9, null);
                manager.addConsumer(this, 9);
                manager.loadData();
            }
        } else {
            if (adapter != null) {
                setListAdapter(adapter, fragmentView);
            } else {
                loadDBData();
            }
        }
    }

    /**
     * The operation catches every exception itself, so launch returns true even when the read
     * fails; coupons then keep their previous value, and initList still runs once the type 0 event
     * arrives.
     */
    public void loadDBData() {
        DataOperation operation = new DataOperation() {
            @Override
            public Object launch() throws IOException {
                try {
                    CategoryBO activeCategory = ContextHolder.getInstance().getActiveCategory();
                    List<IBOObject> couponsFromDB = SQLDataManager.getInstance().getCoupons(activeCategory);
                    // Reversed as the network path also reverses, so both sources show the same
                    // order.
                    Collections.reverse(couponsFromDB);
                    setCoupons(couponsFromDB);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public int getEventType() {
                // Type 0 identifies this read in handleEvent and handleError.
                return 0;
            }
        };

        getActivity().findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
        // A new getter for each read, with the fragment registered under the operation's own type.
        sqlGetter = new SQLGetterManager(operation);
        sqlGetter.addConsumer(this, sqlGetter.getEventType());
        sqlGetter.loadData();
    }

    @Override
    public void handleEvent(DataEvent event) {
        if ((event.getType() == 9) || (event.getType() == 12)) {
            // Unregisters before parsing, so this manager delivers nothing further to the
            // fragment.
            manager.removeConsumer(this);

            loadInProgress = false;
            try {
                JSONObject response = new JSONObject(event.getData().toString());
                // A server error shows its message and leaves coupons unchanged; initList still
                // runs below to close the refresh header.
                if (response.has("error")) {
                    JSONObject errorObject = response.getJSONObject("error");
                    String errorMessage = errorObject.getString("message");
                    showError(errorMessage);
                } else {
                    String resultSection = event.getType() == 12 ? "coupons" : "result";
                    JSONArray couponsArray = response.getJSONArray(resultSection);

                    List<IBOObject> newCoupons = new ArrayList<IBOObject>();
                    CategoryBO category = ContextHolder.getInstance().getActiveCategory();
                    // Old coupons for the category are removed before the new ones are saved, and
                    // the stamp is set after the loop. As a result, the next non-forced loadData
                    // reads exactly this set from the database.
                    SQLDataManager.getInstance().removeCoupons(category);
                    int size = couponsArray.length();
                    for (int index = 0; index < size; index++) {
                        JSONObject currentCoupon = couponsArray.getJSONObject(index);
                        // With no active category, coupons are tagged with category id "0".
                        CouponBO bo = new CouponBO(currentCoupon, category != null ? category.getId() : "0");
                        newCoupons.add(bo);
                        SQLDataManager.getInstance().saveCouponBO(bo, category);
                    }
                    ContextHolder.getInstance().setLastUpdated("KEY_COUPONS_%s", category);
                    Collections.reverse(newCoupons);
                    // If parsing throws partway, coupons already saved stay in the database, while
                    // the stamp and the coupon list keep their old values.
                    setCoupons(newCoupons);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after success, a server error or a parse failure alike, so the overlay and the
            // pull header are reset in every case.
            initList();
        } else if (event.getType() == 0) {
            sqlGetter.removeConsumer(this);
            initList();
        } else if (event.getType() == 11) {
            // On an error reply nothing is stored and no header is built; otherwise the old slides
            // are replaced and each new one gets a track id "slide0", "slide1" and so on by
            // position.
            keyVisualsManager.removeConsumer(this);
            try {
                JSONObject response = new JSONObject(event.getData().toString());
                if (!response.has("error")) {
                    JSONArray result = response.getJSONArray("slides");
                    int size = result.length();
                    SQLDataManager.getInstance().removeSlides();
                    for (int index = 0; index < size; index++) {
                        JSONObject currentObj = result.getJSONObject(index);
                        SlideBO bo = new SlideBO(currentObj);
                        bo.setTrackId("slide" + index);
                        SQLDataManager.getInstance().saveSlideBO(bo);
                    }

                    initSlideshow();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted to the UI thread because it touches views and shows a dialog.
     */
    public void showError(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getActivity().findViewById(R.id.loadingView).setVisibility(View.GONE);
                AlertHelper.showMessageDialog(getActivity(), message, 1);
            }
        });
    }

    /**
     * Builds the slide header on the UI thread from the fragment's current view.
     */
    protected void initSlideshow() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                setupSlideListHeader(getView());
            }
        });
    }

    /**
     * Updates the stamp label and closes the refresh state. The adapter is rebuilt only when
     * coupons exist, and any throwable, such as one from a null view after destruction, is printed
     * rather than propagated.
     */
    protected void initList() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                try {
                    CategoryBO category = ContextHolder.getInstance().getActiveCategory();
                    getListView(getView()).setLastUpdated(ContextHolder.getInstance().getLastUpdated("KEY_COUPONS_%s", category));
                    getListView(getView()).onRefreshComplete();
                    getActivity().findViewById(R.id.loadingView).setVisibility(View.GONE);
                    if (getCoupons() != null) {
                        // Each new list is reversed once where it is loaded, so later search and
                        // filtering see the same order and another initList does not flip it.
                        adapter = new CouponListAdapter(getActivity(), R.layout.coupon_item, getCoupons());
                        setListAdapter(adapter, getView());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void handleError(final int eventType, Exception ex) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                loadInProgress = false;
                getListView(getView()).onRefreshComplete();
                getActivity().findViewById(R.id.loadingView).setVisibility(View.GONE);

                // Only the coupon list requests (all coupons or a category's) show a connection
                // error dialog; the other types only unregister.
                if (eventType == 9 || eventType == 12) {
                    manager.removeConsumer(CouponsListFragment.this);
                    AlertHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection_error), 1);
                } else if (eventType == 0) {
                    sqlGetter.removeConsumer(CouponsListFragment.this);
                } else if (eventType == 11) {
                    keyVisualsManager.removeConsumer(CouponsListFragment.this);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows tagged with a coupon id open details, so untagged rows such as the padding
        // footer are ignored.
        if ((parent.getId() == R.id.listView || parent.getId() == R.id.searchListView) && (view.getTag(R.id.couponDetailsItemIdTag) != null)) {
            String couponId = view.getTag(R.id.couponDetailsItemIdTag).toString();

            AnalitycsManager.getInstance().trackView(getString(R.string.tracking_screen_coupon_details));
            getContainerActivity().showFragment(CouponDetailsFragment.newInstance(couponId));
        }
    }

    /**
     * Opening the panel fills the search list with a copy of all current coupons; no filter text
     * is applied here.
     */
    public void switchSearch(View fragmentView) {

        ImageView searchButtonImage = (ImageView) fragmentView.findViewById(R.id.searchImage);
        if (searchShown) {
            searchedCoupons = new ArrayList<IBOObject>();
            List<IBOObject> coupons = getCoupons();
            if (coupons != null) {
                searchedCoupons.addAll(coupons);
            }

            searchButtonImage.setImageResource(R.drawable.cross);
            ListView searchList = (ListView) fragmentView.findViewById(R.id.searchListView);
            CouponListAdapter adapter = new CouponListAdapter(getActivity(), R.layout.coupon_item, searchedCoupons);
            searchList.setAdapter(adapter);
        } else {
            searchButtonImage.setImageResource(R.drawable.search);
        }

        View searchView = fragmentView.findViewById(R.id.searchLayout);
        searchView.setVisibility(searchShown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerText:
                CategoryFilterFragment filters = new CategoryFilterFragment();
                filters.setListener(this).show(getActivity().getSupportFragmentManager(), "category filters list");
                break;
            case R.id.searchButton:
                // Opening tints the button grey, and closing hides the keyboard and restores
                // white.
                searchShown = !searchShown;
                if (searchShown) {
                    v.setBackgroundColor(0xfff5f5f5);
                } else {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    EditText edit = (EditText) getView().findViewById(R.id.searchEdit);
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                    v.setBackgroundColor(0xffffffff);
                }
                switchSearch(getView());
                // Clearing the text fires the TextWatcher with "", which every title contains, so
                // the search list is reset to all coupons.
                if (!searchShown) {
                    ((EditText) getView().findViewById(R.id.searchEdit)).setText("");
                }
                break;
        }
    }

    /**
     * Closes an open search, shows the new title and drops the adapter, so the cached path rereads
     * the database instead of rebinding the previous category's rows.
     */
    @Override
    public void onFilterChosen(CategoryBO filter) {
        if (searchShown) {
            // Reached only while shown, so this always sets it false and the check below always
            // passes.
            searchShown = !searchShown;
            switchSearch(getView());
            if (!searchShown) {
                ((EditText) getView().findViewById(R.id.searchEdit)).setText("");
            }
        }

        initHeader(getView());
        adapter = null;
        loadData(true, false, getView());
    }

    /**
     * Synchronized because the database operation sets the list from inside its launch method.
     */
    public synchronized List<IBOObject> getCoupons() {
        return coupons;
    }

    public synchronized void setCoupons(List<IBOObject> coupons) {
        this.coupons = coupons;
    }

    /**
     * Matches case-insensitively on any part of the title: "Pizza Deal" matches "pIZ". With no
     * matches the flipper shows its second child and the search list keeps its previous adapter.
     */
    protected void filterData(String filter) {
        ListView searchList = (ListView) getView().findViewById(R.id.searchListView);
        ViewFlipper flipper = (ViewFlipper) getView().findViewById(R.id.searchContentFlipper);

        if (filter != null) {
            List<IBOObject> currectCoupons = getCoupons();
            if (currectCoupons == null) {
                currectCoupons = new ArrayList<IBOObject>();
            }
            List<IBOObject> filteredCoupons = new ArrayList<IBOObject>();
            for (IBOObject obj : currectCoupons) {
                // The cast holds for lists built here, which contain only CouponBO objects.
                CouponBO coupon = (CouponBO) obj;
                if (coupon.getTitle().toLowerCase().contains(filter.toLowerCase())) {
                    filteredCoupons.add(coupon);
                }
            }

            if (filteredCoupons.size() > 0) {
                flipper.setDisplayedChild(0);
                CouponListAdapter adapter = new CouponListAdapter(getActivity(), R.layout.coupon_item, filteredCoupons);
                searchList.setAdapter(adapter);
            } else {
                flipper.setDisplayedChild(1);
            }
        } else {
            if (getCoupons() != null) {
                if (getCoupons().size() > 0) {
                    flipper.setDisplayedChild(0);
                    CouponListAdapter adapter = new CouponListAdapter(getActivity(), R.layout.coupon_item, getCoupons());
                    searchList.setAdapter(adapter);
                } else {
                    flipper.setDisplayedChild(1);
                }
            }
        }
    }

    /**
     * After binding, the list is padded so its content is at least as tall as the list itself.
     */
    public void setListAdapter(BaseModelAdapter<IBOObject> adapter, View parentView) {
        ListView list = getListView(parentView);
        list.setAdapter(adapter);

        // The previous padding footer is removed first so footers do not pile up when the adapter
        // is set again and its height is not counted as content.
        if (fakeFooter != null) {
            list.removeFooterView(fakeFooter);
        }

        int refreshViewHeight = ((PullToRefreshListView) list).getmRefreshViewHeight();
        int listHeight = list.getHeight();
        // The refresh view's height is subtracted from the measured total. For example, with a
        // list height of 1000, a total of 700 and a refresh view of 100, the content is 600 and a
        // 400-pixel footer is added.
        int contentHeight = GlobalUtil.getTotalHeightofListView(list) - refreshViewHeight;

        // A list not yet laid out has height 0, so no footer is added in that case.
        if (listHeight > contentHeight) {
            fakeFooter = new View(getActivity());
            fakeFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, listHeight - contentHeight));
            list.addFooterView(fakeFooter);
        }
    }
}
