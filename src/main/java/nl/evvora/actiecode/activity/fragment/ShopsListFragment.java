/*
 * Shows shops in a pull-to-refresh list, with a top section followed by one section per first
 * letter, plus an alphabet seek bar, a search overlay and favourite toggles. When no force is
 * asked and a "KEY_SHOPS" timestamp exists, the shops are read from the local SQL store. Otherwise
 * the top list is requested (event 14) and then the full list (event 13) over the network, and
 * each result is saved to SQLDataManager. Replies arrive in handleEvent and failures in
 * handleError, both keyed by event type. The fields shops and topShops are what initList turns
 * into the sectioned adapter and what search filters, and UI work is always posted to the UI
 * thread.
 */
package nl.evvora.actiecode.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.markupartist.android.widget.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.adapter.SectionedAdapter;
import nl.evvora.actiecode.adapter.ShopsListAdapter;
import nl.evvora.actiecode.adapter.SymbolListAdapter;
import nl.evvora.actiecode.adapter.helper.TableSection;
import nl.evvora.actiecode.bo.IBOObject;
import nl.evvora.actiecode.bo.ShopBO;
import nl.evvora.actiecode.bo.ShopDetailsBO;
import nl.evvora.actiecode.bo.SymbolBO;
import nl.evvora.actiecode.comparator.OrderShopAZComparator;
import nl.evvora.actiecode.data.CommonDataManager;
import nl.evvora.actiecode.data.FavoritesDataManager;
import nl.evvora.actiecode.data.SQLGetterManager;
import nl.evvora.actiecode.googleanalytics.AnalitycsManager;
import nl.evvora.actiecode.sql.SQLDataManager;
import nl.evvora.actiecode.task.DataConsumer;
import nl.evvora.actiecode.task.DataEvent;
import nl.evvora.actiecode.task.DataOperation;
import nl.evvora.actiecode.util.AlertHelper;
import nl.evvora.actiecode.util.Constants;
import nl.evvora.actiecode.util.GlobalUtil;
import nl.evvora.actiecode.view.VerticalSeekBar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopsListFragment extends BaseAppFragment implements DataConsumer,
        View.OnClickListener, AdapterView.OnItemClickListener , PullToRefreshListView.OnRefreshListener {

    /**
     * Full shop list, sorted by OrderShopAZComparator before it is stored; it feeds the letter
     * sections, search and getShopByID.
     */
    protected List<IBOObject> shops;
    /**
     * Adapter of the main list, built by initList. loadData reattaches it when it is not null, and
     * the scroll and seek-bar listeners read its count.
     */
    SectionedAdapter adapter;
    SymbolListAdapter symbolAdapter;
    /**
     * Padding view added by setListAdapter, kept so that the next call can remove it.
     */
    View fakeFooter;
    /**
     * Holds only the most recently shown loading dialog, because each show overwrites it;
     * refreshList, initList, showError, handleError and onPause dismiss it.
     */
    protected Dialog loadingDialog;
    /**
     * Manager of the running shop request. When the top list arrives it is replaced by the
     * full-list request, so removeConsumer always targets whichever of the two is current.
     */
    protected CommonDataManager manager;
    /**
     * While true, a pull only closes the refresh header instead of starting a second load.
     */
    protected boolean loadInProgress = false;
    /**
     * Top shops, shown as the first section when not empty and searched by getShopByID when the
     * full list is absent.
     */
    protected List<IBOObject> topShops;
    /**
     * Toggled by the search button; switchSearch and refreshList read it to decide whether the
     * search overlay is active.
     */
    protected boolean searchShown = false;
    /**
     * Copy of shops taken when the overlay opens, backing its first adapter; filterData later
     * installs new adapters instead of changing this list.
     */
    protected List<IBOObject> searchedShops;
    /**
     * Request for the latest favourite change. Its processed ID tells handleEvent which shop to
     * update, and each tap replaces it.
     */
    protected FavoritesDataManager favorManager;
    protected String processShopId;
    /**
     * Shared by every row adapter built here. It reads the shop ID from the tapped view's
     * shopIdTag and adds or removes the favourite depending on the current state in ContextHolder.
     * A view without the tag is ignored.
     */
    protected View.OnClickListener favoriteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
			Object shopObj = v.getTag(R.id.shopIdTag);
			if (shopObj != null)
			{
				String shopId = shopObj.toString();
				// Shown before the request; refreshList dismisses it after event 15 or 16, or
				// handleError does on failure.
				loadingDialog = AlertHelper.showLoadingDialog(getActivity());
				if (ContextHolder.getInstance().isFavorite(shopId))
				{
					removeFromFavorites(shopId);
				}
				else
				{
					addToFavorites(shopId);
				}
			}
		}
    };
    /**
     * Runs the database read from loadDBData; its completion arrives in handleEvent as event type
     * 0.
     */
    protected SQLGetterManager sqlGetter;
    /**
     * One uppercase SymbolBO per letter section, rebuilt by initList in the same order as the
     * sections.
     */
    protected List<IBOObject> symbolsList;
	
    public static ShopsListFragment newInstance() {
        return new ShopsListFragment();
    }

    /**
     * Inflates and wires the views, then loads with a dialog and without force, so stored data is
     * used once a shops timestamp exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.shops_list, container, false);
        initView(fragmentView);
        loadData(true, false, fragmentView);
        return fragmentView;
    }

    public void initView(View fragmentView){
        TextView headerText = (TextView)fragmentView.findViewById(R.id.headerText);
        headerText.setText(getString(R.string.shops_screen_title));
        fragmentView.findViewById(R.id.searchButton).setOnClickListener(this);
        // Called with the current searchShown value so that the icon and overlay visibility match
        // it from the start.
        switchSearch(fragmentView);
        final EditText edit = (EditText)fragmentView.findViewById(R.id.searchEdit);
        edit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                // Each keystroke refilters the full shop list; see filterData.
                filterData(edit.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        PullToRefreshListView list = getListView(fragmentView);
        list.setOnRefreshListener(this);
        list.onRefreshComplete();
        // Timestamp saved when the full list was last stored; it is null until that has happened.
        list.setLastUpdated(ContextHolder.getInstance().getLastUpdated("KEY_SHOPS"));
        list.setOnItemClickListener(this);

        final TextView progressText = (TextView) fragmentView.findViewById(R.id.progressText);

        progressText.setVisibility(View.GONE);
        final VerticalSeekBar alBar = (VerticalSeekBar) (fragmentView.findViewById(R.id.alphabetProgress));
        alBar.setOnTextHideListener(new VerticalSeekBar.OnTextHideListener() {
            @Override
            public void onTextHide() {
                // The letter bubble stays visible for 300 ms after the bar reports that its text
                // should hide.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        progressText.setVisibility(View.GONE);

                    }
                }, 300);
            }

        });
        // gap is the bar's inset at each end and margin shifts the bubble upward; both are
        // converted from dp to pixels.
        final int gap = GlobalUtil.convertDpiToPixels(getActivity(), 19);
        final int margin = GlobalUtil.convertDpiToPixels(getActivity(), -16);
        // Maps the first visible row onto the bar's 0–1000 scale, with row 0 at 1000. For example,
        // 200 rows give a step of 5, so first row 40 sets 1000 − 200 = 800. Once the last row is
        // visible, the bar goes to 0.
        AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int position, int visibleItemCount, int totalItemCount) {
                if (adapter != null) {
                    adapter.getItem(position);
                    float step = 1000
                            / (float) (adapter.getCount());
                    if (position + visibleItemCount >= adapter.getCount()) {
                        alBar.setProgressPosition(0);
                    } else {
                        alBar.setProgressPosition(1000 - (int) (position * step));
                    }
                    alBar.resetSize();
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

        };

        list.setOnScrollListener(listener);
        alBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes the bar does not report as set by code move the list, so the scroll
                // listener's updates are not fed back into it.
                if (!alBar.isSetByCode()) {
                    if (adapter != null) {
                        // Inverse of the scroll mapping: with 200 rows the step is 5, so progress
                        // 800 gives row (1000 − 800) / 5 = 40. Row 0 becomes 1, and anything past
                        // the end is clamped to the count.
                        float step =   1000/ (float) (adapter.getCount());
                        int position = Math.round((1000 - progress) / step);
                        if (position == 0) {
                            position = 1;
                        } else if (position >= adapter.getCount()) {
                            position = adapter.getCount();
                        }

                        String symb = null;
                        TableSection item = adapter.getItemSection(position);
                        if (item != null) {
                            String name = item.getName();
                            // Only a one-character section name counts as a letter; a longer
                            // caption such as the top section's yields no bubble.
                            if(name.length() > 0 && name.length() < 2 )symb = name;
                        }

                        if (symb != null && symb.length() < 2) {

                            // Track length between the insets; the bubble is shown only when it
                            // exceeds 200 px.
                            float height = alBar.getHeight()
                                    - (gap * 2);
                            if (height > 200) {
                                progressText.setText(symb);
                                // Places the bubble along the track: height 800 and progress 750
                                // give 0.8 × 250 = 200, plus margin.
                                float textY = (height / 1000) * (1000 - progress)
                                        + margin;

                                progressText.setY(textY);
                                if (progressText.getVisibility() != View.VISIBLE) {
                                    progressText.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            progressText.setVisibility(View.GONE);
                        }
                        ListView list = getListView(getView());
                        // The list jumps to the row even when no bubble is shown.
                        list.setSelection(position);
                    }
                }

            }
        });
    }

    /**
     * Scrolls to the row of the section that adapter.sectionPosition gives for symbol; it does
     * nothing before an adapter exists.
     */
    public void selectSection(String symbol)
    {
        ListView list = getListView(getView());
        if (adapter != null) {
            int symbolPosition = adapter.sectionPosition(symbol);
            list.setSelection(symbolPosition);
        }
    }

    public PullToRefreshListView getListView(View fragmentView){
        return (PullToRefreshListView) fragmentView.findViewById(R.id.listView);
    }

    /**
     * Pull gesture. While a load is running it only closes the header; otherwise it forces a
     * network load without a dialog.
     */
    @Override
	public void onRefresh(){
		if (loadInProgress)
		{
            getListView(getView()).onRefreshComplete();
		}
		else
		{
			// Cleared so a later unforced loadData cannot reattach the old adapter before initList
			// builds a new one.
			adapter = null;
			loadData(false, true, getView());
		}
	}

    /**
     * loading shows a dialog; force skips the stored-data check. Without force, stored data is
     * used whenever a shops timestamp exists, which is set only after a full list has been saved.
     * The network path starts the 14-then-13 chain continued in handleEvent.
     */
    public void loadData(boolean loading, boolean force, View fragmentView)
	{
		boolean shopsFromDb = false;
		if (!force)
		{
			if (ContextHolder.getInstance().getLastUpdated("KEY_SHOPS") != null)
			{
				shopsFromDb = true;
			}
			else
			{
				shopsFromDb = false;
			}
		}
		if (!shopsFromDb)
		{
			if (loading)
			{
				loadingDialog = AlertHelper.showLoadingDialog(getActivity());
			}
			loadInProgress = true;

			// Top-list request with a count of 10 plus the token parameter; type 14 routes its
			// reply in handleEvent.
			manager = new CommonDataManager(
					String.format("shops/toplist/%s%s", 10, Constants.TOKEN_GET_PARAM),
					14,
					null);
			manager.addConsumer(this, 14);
			manager.loadData();
		}
		else
		{
			// An adapter kept in the field from an earlier build is reattached without reading the
			// database again.
			if (adapter != null)
			{
				setListAdapter(adapter, fragmentView);
			}
			else
			{
                loadDBData();
			}
		}
	}
	
	/**
	 * Reads top shops and all shops from SQLDataManager, sorting the shops as the network path
	 * does. An exception is printed and the operation still returns true, so event 0 still arrives
	 * and initList builds from whatever was set.
	 */
	public void loadDBData()
    {
        DataOperation operation = new DataOperation() {
            @Override
            public Object launch() throws IOException {
                try {
                    List<IBOObject> topShopsFromDB = SQLDataManager.getInstance().getTopShops();
                    setTopShops(topShopsFromDB);
                    List<IBOObject> shopsFromDB = SQLDataManager.getInstance().getShops();
                    Collections.sort(shopsFromDB, new OrderShopAZComparator());
                    setShops(shopsFromDB);
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                return true;
            }

            @Override
            public int getEventType() {
                return 0;
            }
        };

        // Dismissed by initList once event 0 arrives.
        loadingDialog = AlertHelper.showLoadingDialog(getActivity());
        sqlGetter = new SQLGetterManager(operation);
        sqlGetter.addConsumer(this, sqlGetter.getEventType());
        sqlGetter.loadData();
    }
	
	@Override
	public void handleEvent(DataEvent event)
	{
		// The top list arrives first and always triggers the full shop request (13), even if its
		// JSON failed to parse. loadInProgress stays true until 13 or an error arrives, or the view
		// is destroyed.
		if (event.getType() == 14)
		{
			// Detached before the field is replaced by the full-list request, so this manager
			// delivers nothing more here.
			manager.removeConsumer(this);
			try
			{
				JSONObject response = new JSONObject(event.getData().toString());
				// An error reply for the top list is skipped without a message; topShops and the
				// stored top shops keep their old values.
				if (!response.has("error"))
				{
					JSONArray result = response.getJSONArray("result");
					List<IBOObject> newShops = new ArrayList<IBOObject>();
					// Stored top shops are replaced only once a result array has been read.
					SQLDataManager.getInstance().removeTopShops();
					int size = result.length();
					for (int index = 0; index < size; index++)
					{
						JSONObject currentObj = result.getJSONObject(index);
						ShopBO bo = new ShopBO(currentObj);
						newShops.add(bo);
						SQLDataManager.getInstance().saveTopShopBO(bo);
					}
					setTopShops(newShops);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			manager = new CommonDataManager(
					String.format("shops%s", Constants.TOKEN_GET_PARAM),
					13,
					null);
			manager.addConsumer(this, 13);
			manager.loadData();
		}
		else if (event.getType() == 13)
		{
			manager.removeConsumer(this);
			// Cleared before parsing, so pulls work again even if the reply is an error or
			// malformed.
			loadInProgress = false;
			try
			{
				JSONObject response = new JSONObject(event.getData().toString());
				if (response.has("error"))
				{
					// On error, shops and the stored data stay untouched, but initList below still
					// rebuilds from the current fields.
					showError(response.getJSONObject("error").getString("message"));
				}
				else
				{
					JSONArray result = response.getJSONArray("result");
					List<IBOObject> newShops = new ArrayList<IBOObject>();
					// The timestamp that makes later loads read the database is set as soon as a
					// result array is present.
					ContextHolder.getInstance().setLastUpdated("KEY_SHOPS");
					SQLDataManager.getInstance().removeShops();
					int size = result.length();
					for (int index = 0; index < size; index++)
					{
						JSONObject currentObj = result.getJSONObject(index);
						ShopBO bo = new ShopBO(currentObj);
						newShops.add(bo);
						SQLDataManager.getInstance().saveShopBO(bo);
					}
					// Sorting keeps shops with the same first letter together, which initList
					// relies on to build one section per letter.
					Collections.sort(newShops, new OrderShopAZComparator());
					setShops(newShops);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
            // Runs for errors and parse failures too, so the dialog is dismissed and the refresh
            // header closed in every case.
            initList();
		}
		else if (event.getType() == 15)
		{
			favorManager.removeConsumer(this);
			try
			{
				JSONObject response = new JSONObject(event.getData().toString());
				if (response.has("error"))
				{
					showError(response.getJSONObject("error").getString("message"));
				}
				else if (response.has("status") && response.getString("status").equalsIgnoreCase("added"))
				{
					// Only an "added" status updates local favourites. The shop is found by the ID
					// carried by the manager and saved as a ShopDetailsBO built from the list
					// entry.
					ShopBO shop = getShopByID(favorManager.getProcessedID());
					if (shop != null)
					{
						SQLDataManager.getInstance().addToFavorites(new ShopDetailsBO(shop));
						ContextHolder.getInstance().refreshFavorites();
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			// Redraws the existing lists and dismisses the dialog whatever the reply was.
			refreshList();
		}
		else if (event.getType() == 16)
		{
			favorManager.removeConsumer(this);
			try
			{
				JSONObject response = new JSONObject(event.getData().toString());
				if (response.has("error"))
				{
					showError(response.getJSONObject("error").getString("message"));
				}
				else if (response.has("status") && response.getString("status").equalsIgnoreCase("removed"))
				{
					try {
						// A failure in the local removal is printed and does not stop the redraw
						// below.
						SQLDataManager.getInstance().removeFromFavorites(favorManager.getProcessedID());
						ContextHolder.getInstance().refreshFavorites();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			refreshList();
		}
        else if (event.getType() == 0)
        {
            // Completion of loadDBData; the sections are built from the shops and top shops it
            // set.
            sqlGetter.removeConsumer(this);
            initList();
        }
	}

    /**
     * Redraws the main list and, when the overlay is open, the search list, without rebuilding
     * sections; used after favourite changes.
     */
    protected void refreshList()
	{
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (loadingDialog != null)
				{
					loadingDialog.dismiss();
				}
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
				if (searchShown)
				{
					ListView searchList = (ListView)getView().findViewById(R.id.searchListView);
					((BaseAdapter)searchList.getAdapter()).notifyDataSetChanged();
				}
			}
		});
	}

    /**
     * Builds a new sectioned adapter on the UI thread: the top section first when it is not empty,
     * then one section per first letter, compared case-insensitively. For example, titles Aldi,
     * apple and Bolt give sections "A" with two rows and "B" with one, and symbolsList [A, B].
     */
    protected void initList()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                getListView(getView()).setLastUpdated(ContextHolder.getInstance().getLastUpdated("KEY_SHOPS"));
                getListView(getView()).onRefreshComplete();

                adapter = new SectionedAdapter()
                {
                    @Override
                    protected View getHeaderView(String caption, View convertView, ViewGroup parent)
                    {
                        // A caption longer than one character gets the top-section header without
                        // text; a single letter gets the letter header showing it.
                        View view = null;
                        if (caption.length() > 1)
                        {
                            view = getActivity().getLayoutInflater()
                                    .inflate(R.layout.top_shops_section, null);
                        }
                        else
                        {
                            view = getActivity().getLayoutInflater()
                                    .inflate(R.layout.alpha_shops_section, null);
                            TextView sectionTitle = (TextView) view.findViewById(R.id.sectionText);
                            sectionTitle.setText(caption);
                        }
                        return view;
                    }

                };
                if (getTopShops() != null && getTopShops().size() > 0)
                {
                    ShopsListAdapter shopAdapter = new ShopsListAdapter(getActivity(), R.layout.shop_item, getTopShops(), favoriteClickListener);
                    adapter.addSection(getString(R.string.shops_top_10_part1), shopAdapter);
                }
                List<IBOObject> alphaList = new ArrayList<IBOObject>();
                List<IBOObject> fullList = getShops();
                symbolsList = new ArrayList<IBOObject>();
                if (fullList != null && fullList.size() > 0)
                {
                    // The first shop seeds the current letter; each change of letter flushes the
                    // finished group as a section and starts a new one.
                    String firstSymbol = ((ShopBO)fullList.get(0)).getTitle().substring(0, 1).toLowerCase();
                    symbolsList.add(new SymbolBO(firstSymbol.toUpperCase()));
                    for (IBOObject obj : fullList)
                    {
                        ShopBO shop = (ShopBO) obj;
                        // Shops without a title join no section.
                        if (shop.getTitle() != null)
                        {
                            if (firstSymbol.equals(shop.getTitle().substring(0, 1).toLowerCase()))
                            {
                                alphaList.add(shop);
                            }
                            else
                            {
                                ShopsListAdapter shopAdapter = new ShopsListAdapter(getActivity(), R.layout.shop_item, alphaList, favoriteClickListener);
                                adapter.addSection(firstSymbol.toUpperCase(), shopAdapter);
                                firstSymbol = shop.getTitle().substring(0, 1).toLowerCase();
                                symbolsList.add(new SymbolBO(firstSymbol.toUpperCase()));
                                alphaList = new ArrayList<IBOObject>();
                                alphaList.add(shop);
                            }
                        }
                    }
                    // Flushes the last group, which the loop never reaches.
                    if (alphaList.size() > 0)
                    {
                        ShopsListAdapter shopAdapter = new ShopsListAdapter(getActivity(), R.layout.shop_item, alphaList, favoriteClickListener);
                        adapter.addSection(firstSymbol.toUpperCase(), shopAdapter);
                    }
                }
                setListAdapter(adapter, getView());
            }
        });
    }
	
	/**
	 * Dismisses the dialog and shows the server's message on the UI thread.
	 */
	public void showError(final String message)
	{
		
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (loadingDialog != null)
				{
					loadingDialog.dismiss();
				}
				AlertHelper.showMessageDialog(getActivity(), message, Toast.LENGTH_LONG);
			}
		});
	}

	/**
	 * Detaches this fragment from the manager whose request failed, then on the UI thread closes
	 * the dialog and refresh header and shows a connection message.
	 */
	@Override
	public void handleError(final int eventType, Exception ex)
	{
		if ((eventType == 15) ||
				(eventType == 16))
		{
			favorManager.removeConsumer(this);
		}
		else if ((eventType == 13) ||
				(eventType == 14))
		{
			manager.removeConsumer(this);
		}
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (loadingDialog != null)
				{
					loadingDialog.dismiss();
				}
				
				getListView(getView()).onRefreshComplete();
				// Reset for every failed type, including favourite changes.
				loadInProgress = false;
                AlertHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_LONG);
				// A failed favourite change keeps the list.
				if ((eventType == 15) ||
						(eventType == 16))
				{
					return;
				}
				// Any other failure replaces the list with an empty adapter whose headers are
				// null.
				adapter = new SectionedAdapter()
				{
					@Override
					protected View getHeaderView(String caption, View convertView, ViewGroup parent)
					{
						return null;
					}
					
				};
				setListAdapter(adapter, getView());
			}
		});
	}
	
	/**
	 * Toggles the search overlay; closing it hides the keyboard and clears the query.
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.searchButton:
				searchShown = !searchShown;
				if (searchShown)
				{
					view.setBackgroundColor(0xfff5f5f5);
				}
				else
				{
					view.setBackgroundColor(Color.WHITE);
                    InputMethodManager  imm =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    EditText edit = (EditText)getView().findViewById(R.id.searchEdit);
                    imm.hideSoftInputFromWindow(edit.getWindowToken(),0);
				}
				switchSearch(getView());
				if (!searchShown)
				{
					EditText editSearchfield = (EditText)getView().findViewById(R.id.searchEdit);
					// Clearing the text triggers the watcher, so filterData("") resets the search
					// list to every titled shop for the next opening.
					editSearchfield.setText("");
				}
				break;
					
			default:
				break;
		}
	}

	public List<IBOObject> getShops() {
		return shops;
	}

	public void setShops(List<IBOObject> shops) {
		this.shops = shops;
	}

    /**
	 * ListItems click
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows of both the main and the search list land here and must carry shopDetailsItemIdTag
		// and itemNameTag. A tap records an analytics view and event, then opens the shop's
		// details.
		if ((parent.getId() == R.id.listView) || (parent.getId() == R.id.searchListView))
		{
				String itemId = view.getTag(R.id.shopDetailsItemIdTag).toString();
				
                String name = view.getTag(R.id.itemNameTag).toString();
            AnalitycsManager.getInstance().trackView(getString(R.string.tracking_screen_shop_details));
            AnalitycsManager.getInstance().trackEvent("Shops", "tap", name);
			getContainerActivity().showFragment(ShopDetailsFragment.newInstance(itemId));
		}
	}

	public List<IBOObject> getTopShops() {
		return topShops;
	}

	public void setTopShops(List<IBOObject> topShops) {
		this.topShops = topShops;
	}
	
	/**
	 * Opening takes a fresh copy of the shops and installs a new adapter for the search list;
	 * closing only swaps the icon. The overlay's visibility always follows searchShown.
	 */
	public void switchSearch(View fragmentView)
	{
        ImageView searchButtonImage = (ImageView)fragmentView.findViewById(R.id.searchImage);
		if (searchShown)
		{
			searchedShops = new ArrayList<IBOObject>();
			if (getShops() != null)
			{
				searchedShops.addAll(getShops());
			}
            searchButtonImage.setImageResource(R.drawable.cross);
			
			ListView searchList = (ListView)fragmentView.findViewById(R.id.searchListView);
			ShopsListAdapter shopAdapter = new ShopsListAdapter(getActivity(), R.layout.shop_item, searchedShops, favoriteClickListener);
			searchList.setOnItemClickListener(this);
			searchList.setAdapter(shopAdapter);
		}
		else
		{
            searchButtonImage.setImageResource(R.drawable.search);
		}
		View searchView = fragmentView.findViewById(R.id.searchLayout);
		searchView.setVisibility(searchShown?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Case-insensitive substring match on titles. For example, "sho" keeps "Garden Shop" and "Shoe
	 * Box". An empty filter keeps every titled shop, since any string contains "". Flipper child 0
	 * is the list and child 1 the empty state.
	 */
	protected void filterData(String filter)
	{
		ListView searchList = (ListView)getView().findViewById(R.id.searchListView);
		ViewFlipper flipper = (ViewFlipper)getView().findViewById(R.id.searchContentFlipper);
		List<IBOObject> currentShops = getShops();
		List<IBOObject> filteredShops = null;
		// With no shops loaded, neither branch changes the view.
		if (filter != null && currentShops != null)
		{
			filteredShops = new ArrayList<IBOObject>();
			for (IBOObject obj : currentShops)
			{
				ShopBO shop = (ShopBO)obj;
				if (shop.getTitle() != null && shop.getTitle().toLowerCase().contains(filter.toLowerCase()))
				{
					filteredShops.add(shop);
				}
			}
			if (filteredShops.size() > 0)
			{
				flipper.setDisplayedChild(0);
				ShopsListAdapter shopAdapter = new ShopsListAdapter(getActivity(), R.layout.shop_item, filteredShops, favoriteClickListener);
				searchList.setAdapter(shopAdapter);
			}
			else
			{
				flipper.setDisplayedChild(1);
			}
		}
		else if (getShops() != null)
		{
            if (getShops().size() > 0)
            {
                flipper.setDisplayedChild(0);
                ShopsListAdapter shopAdapter = new ShopsListAdapter(getActivity(), R.layout.shop_item, getShops(), favoriteClickListener);
                searchList.setAdapter(shopAdapter);
            }
            else
            {
                flipper.setDisplayedChild(1);
            }

        }
	}
	
	/**
	 * Sends auth, hash and shop ID as request 15; the processed ID lets handleEvent find the shop
	 * once the reply arrives.
	 */
	protected void addToFavorites(String shopId)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", "YOUR_AUTH_TOKEN"));
		params.add(new BasicNameValuePair("hash", ContextHolder.getInstance().getHash()));
		params.add(new BasicNameValuePair("id", shopId));
		
		favorManager = new FavoritesDataManager("shops/addtofavorites", 15, params);
		favorManager.setProcessedID(shopId);
		favorManager.addConsumer(this, 15);
		favorManager.loadData();
	}
	
	/**
	 * Same request shape as addToFavorites, as type 16, handled by the "removed" branch of
	 * handleEvent.
	 */
	protected void removeFromFavorites(String shopId)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", "YOUR_AUTH_TOKEN"));
        params.add(new BasicNameValuePair("hash", ContextHolder.getInstance().getHash()));
        params.add(new BasicNameValuePair("id", shopId));
		
		favorManager = new FavoritesDataManager("shops/removefromfavorites", 16, params);
		favorManager.setProcessedID(shopId);
		favorManager.addConsumer(this, 16);
		favorManager.loadData();
	}
	
	/**
	 * Linear search by id, in the top shops while the full list is not loaded. Returns null when
	 * no shop matches.
	 */
	protected ShopBO getShopByID(String shopID)
	{
		// Falls back to the top shops when the full list has not been loaded.
		List<IBOObject> shops = getShops() != null ? getShops() : getTopShops();
		ShopBO retValue = null;
		for (IBOObject shop : shops)
		{
			if (((ShopBO)shop).getId().equals(shopID))
			{
				retValue = (ShopBO)shop;
				break;
			}
		}
		return retValue;
	}
	
	@Override
	public void onPause()
	{
		// Dismissed so the dialog does not stay on screen while the fragment is paused.
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		// A shops request still running is dropped with the view, so its reply never reaches a
		// detached fragment; the next view loads anew and pulls are allowed again.
		if (manager != null)
		{
			manager.removeConsumer(this);
		}
		loadInProgress = false;
		super.onDestroyView();
	}

    /**
	 * Sets the adapter and pads the list with an empty footer when its content
	 * is shorter than the list itself.
	 */
	public void setListAdapter(SectionedAdapter adapter, View parentView)
	{
		ListView list = getListView(parentView);
		list.setAdapter(adapter);
		if (fakeFooter != null)
		{
			// The previous padding footer is removed first so that footers do not pile up across
			// adapter swaps and its height is not counted as content.
			list.removeFooterView(fakeFooter);
		}
		// The refresh header is counted in the total height, so it is subtracted. For example, a
		// 1000 px list with 700 px total and a 100 px header has 600 px of content and gets a 400
		// px footer.
		int refreshViewHeight = ((PullToRefreshListView)list).getmRefreshViewHeight();
		int listHeight = list.getHeight();
		int contentHeight = GlobalUtil.getTotalHeightofListView(list) - refreshViewHeight;
		if (listHeight > contentHeight)
		{
			fakeFooter = new View(getActivity());
			fakeFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight - contentHeight));
			// The padding is not a row, so a tap on it opens nothing.
			list.addFooterView(fakeFooter, null, false);
		}
	}
}
