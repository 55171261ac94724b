/*
 * Shows one shop followed by its coupons in a single list and lets the user add or remove the shop
 * as a favorite. Results arrive through DataConsumer callbacks told apart by event type. Type 18
 * loads an uncached shop from the server. Type 0 reads the stored copy from the local database,
 * and type 118 then refreshes it from the server. Types 15 and 16 add or remove the favorite.
 * Server replies are saved and stamped with setLastUpdated, which sends later openings down the
 * cached path. Results end in initList or refreshList, which hide the loading view on the UI
 * thread.
 */
package nl.evvora.actiecode.activity.fragment;

import android.os.Bundle;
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
import nl.evvora.actiecode.adapter.ShopDetailsListAdapter;
import nl.evvora.actiecode.bo.EmptyBO;
import nl.evvora.actiecode.bo.IBOObject;
import nl.evvora.actiecode.bo.ShopDetailsBO;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailsFragment extends BaseAppFragment implements DataConsumer, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Shop on screen; set by the database read and the server replies, and read by initList and
	 * the "added" favorite reply.
	 */
	protected ShopDetailsBO shopDetails;
	protected CommonDataManager manager;
	protected SQLGetterManager sqlGetter;
	protected ShopDetailsListAdapter adapter;
	protected FavoritesDataManager favorManager;
	/**
	 * Backing list of the adapter: the shop row first, then its coupons or a single EmptyBO row.
	 */
	protected List<IBOObject> preparedItems;
	
	/**
	 * Handed to the adapter for its rows; the row's shopIdTag picks the shop, and the current
	 * favorite state picks add or remove. A row without the tag does nothing.
	 */
	protected View.OnClickListener favoriteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object shopObj = v.getTag(R.id.shopIdTag);
			if (shopObj != null) {
				String shopId = shopObj.toString();
				getActivity().findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
				if (ContextHolder.getInstance().isFavorite(shopId)) {
					removeFromFavorites(shopId);
				} else {
					addToFavorites(shopId);
				}
			}
		}
	};
	
	public static ShopDetailsFragment newInstance(String shopId) {
		ShopDetailsFragment fragment = new ShopDetailsFragment();
		Bundle bdl = new Bundle(1);
		// Read back by loadData and loadDBData; as a fragment argument it survives the system
		// recreating the fragment.
		bdl.putString("SHOP_ID", shopId);
		fragment.setArguments(bdl);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.shop_details_list, container, false);
		initView(fragmentView);
		loadData(fragmentView);
		return fragmentView;
	}
	
	public void initView(View fragmentView) {
		fragmentView.findViewById(R.id.backButton).setOnClickListener(this);
		TextView headerText = (TextView) fragmentView.findViewById(R.id.headerText);
		headerText.setText(getString(R.string.shop_screen_title));
		ListView list = getListView(fragmentView);
		list.setOnItemClickListener(this);
	}
	
	public ListView getListView(View fragmentView) {
		return (ListView)fragmentView.findViewById(R.id.listView);
	}
	
	public void loadData(View view) {
		String shopId = getArguments().getString("SHOP_ID");
		// A null timestamp means this shop was never stored, so the screen must wait for the
		// server before anything can be shown.
		boolean shopFromDb = !(ContextHolder.getInstance().getLastUpdated("KEY_SHOP_DETAILS_%s", shopId) == null);
		if (!shopFromDb) {
			getActivity().findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
			manager = new CommonDataManager(String.format("shops/shop/%s/coupons/0%s", shopId, Constants.TOKEN_GET_PARAM), 18, null);
			manager.addConsumer(this, 18);
			manager.loadData();
		} else {
			// An adapter left from an earlier view still holds the items, so it is reattached
			// without any reload.
			if (adapter != null) {
				getListView(view).setAdapter(adapter);
			} else {
				// show cached data first, then refresh it in the background
				loadDBData();
				// Type 118 instead of 18 marks a background refresh: handleError shows no dialog
				// for it, since the stored shop is already displayed.
				manager = new CommonDataManager(String.format("shops/shop/%s/coupons/0%s", shopId, Constants.TOKEN_GET_PARAM), 118, null);
				manager.addConsumer(this, 118);
				manager.loadData();
			}
		}
		
	}
	
	public void loadDBData() {
		final String shopId = getArguments().getString("SHOP_ID");
		DataOperation operation = new DataOperation() {
			
			@Override
			public int getEventType() {
				// Event type 0 routes the result to the handleEvent branch that only calls
				// initList.
				return 0;
			}

			@Override
			public Object launch() throws IOException {
				try {
					// A failure is printed and true is still returned, so initList runs with
					// whatever shopDetails held; if that is null, the list is empty.
					shopDetails = SQLDataManager.getInstance().getShopDetails(shopId);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				return true;
			}
		};
		getActivity().findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
		sqlGetter = new SQLGetterManager(operation);
		sqlGetter.addConsumer(this, sqlGetter.getEventType());
		sqlGetter.loadData();
	}

	@Override
	public void handleEvent(final DataEvent event) {
		// Each branch unregisters from the manager that produced the event before using the
		// result.
		if (event.getType() == 18) {
			manager.removeConsumer(this);
			try {
				JSONObject response = new JSONObject(event.getData().toString());
				if (response.has("error")) {
					showError(response.getJSONObject("error").getString("message"));
				} else {
					ShopDetailsBO shop = new ShopDetailsBO(response);
					// Saving and stamping the shop sends the next opening of it down the cached
					// path in loadData.
					SQLDataManager.getInstance().saveOrUpdateShop(shop);
					shopDetails = shop;
					ContextHolder.getInstance().setLastUpdated("KEY_SHOP_DETAILS_%s", shop.getId());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Runs even after an error reply or a parse failure, so the loading view is hidden and
			// the list shows whatever shopDetails holds.
			initList();
		} else  if (event.getType() == 15) {
			favorManager.removeConsumer(this);
			try {
				JSONObject response = new JSONObject(event.getData().toString());
				if (response.has("error")) {
					showError(response.getJSONObject("error").getString("message"));
				} else if (response.has("status")) {
					if (response.getString("status").equalsIgnoreCase("added")) {
						// Only an "added" status touches local favorites, and the row written is
						// the shop held in shopDetails.
						SQLDataManager.getInstance().addToFavorites(shopDetails);
						ContextHolder.getInstance().refreshFavorites();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			refreshList();
		} else  if (event.getType() == 16) {
			favorManager.removeConsumer(this);
			try {
				JSONObject response = new JSONObject(event.getData().toString());
				if (response.has("error")) {
					showError(response.getJSONObject("error").getString("message"));
				} else if (response.has("status")) {
					if (response.getString("status").equalsIgnoreCase("removed")) {
						try {
							// Uses the id sent with the request, which removeFromFavorites stored
							// on the manager.
							SQLDataManager.getInstance().removeFromFavorites(favorManager.getProcessedID());
							ContextHolder.getInstance().refreshFavorites();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only redraws the existing rows; preparedItems is not rebuilt.
			refreshList();
		} else if (event.getType() == 0) {
			sqlGetter.removeConsumer(this);
			initList();
		} else if (event.getType() == 118) {
			manager.removeConsumer(this);
			try {
				// A parse failure here leaves the stored list on screen unchanged.
				JSONObject response = new JSONObject(event.getData().toString());
				ShopDetailsBO shop = new ShopDetailsBO(response);
				SQLDataManager.getInstance().saveOrUpdateShop(shop);
				shopDetails = shop;
				ContextHolder.getInstance().setLastUpdated("KEY_SHOP_DETAILS_%s", shop.getId());
				initList();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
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
	 * The first call creates the adapter on preparedItems, and so does the first call on a list view
	 * rebuilt without one. Later calls refill that same list and notify the adapter instead of
	 * replacing it.
	 */
	protected void initList() {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getActivity().findViewById(R.id.loadingView).setVisibility(View.GONE);
				boolean create = false;
				if (preparedItems == null) {
					create = true;
					preparedItems = new ArrayList<IBOObject>();
				} else {
					preparedItems.clear();
				}
				if (shopDetails != null) {
					preparedItems.add(shopDetails);
					if (shopDetails.getCoupons() != null && shopDetails.getCoupons().size() > 0) {
						for (IBOObject coupon : shopDetails.getCoupons()) {
							preparedItems.add(coupon);
						}
					} else {
						// A shop without coupons still gets a second row, e.g. [shop, EmptyBO]
						// rather than [shop].
						preparedItems.add(new EmptyBO());
					}
				}
				// A view built again by onCreateView has no adapter even though preparedItems
				// survives, so a new adapter is needed there; otherwise notifying the existing one
				// is enough.
				if (create || getListView(getView()).getAdapter() == null) {
					ListView list = getListView(getView());
					adapter = new ShopDetailsListAdapter(getActivity(), R.layout.favorite_item, preparedItems, favoriteClickListener, true);
					list.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public void handleError(final int eventType, Exception ex) {
		// Unregisters from whichever manager the failed event type belongs to.
		if (eventType == 16 || eventType == 15) {
			favorManager.removeConsumer(this);
		} else if (eventType == 18 || eventType == 17 
				|| eventType == 118) {
			manager.removeConsumer(this);
		}
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getActivity().findViewById(R.id.loadingView).setVisibility(View.GONE);
				// Only the favorite actions and the first load report the failure; a failed
				// refresh stays silent because stored data is already shown.
				if (eventType == 16 || eventType == 15
						|| eventType == 18) {
					AlertHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection_error), 1);
				} 
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Requests still running are dropped with the view, so their replies never reach a
		// detached fragment.
		if (manager != null) {
			manager.removeConsumer(this);
		}
		if (favorManager != null) {
			favorManager.removeConsumer(this);
		}
		if (sqlGetter != null) {
			sqlGetter.removeConsumer(this);
		}
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// back button
		case R.id.backButton:
			getContainerActivity().backPressed();
			break;
		}
	}
	
	protected void addToFavorites(String shopId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", "YOUR_API_AUTH_TOKEN"));
		params.add(new BasicNameValuePair("hash", ContextHolder.getInstance().getHash()));
		params.add(new BasicNameValuePair("id", shopId));
		favorManager = new FavoritesDataManager("shops/addtofavorites", 15, params);
		// Read back when the type 16 reply removes the favorite locally.
		favorManager.setProcessedID(shopId);
		favorManager.addConsumer(this, 15);
		favorManager.loadData();
	}
	
	protected void removeFromFavorites(String shopId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", "YOUR_API_AUTH_TOKEN"));
		params.add(new BasicNameValuePair("hash", ContextHolder.getInstance().getHash()));
		params.add(new BasicNameValuePair("id", shopId));
		favorManager = new FavoritesDataManager("shops/removefromfavorites", 16, params);
		favorManager.setProcessedID(shopId);
		favorManager.addConsumer(this, 16);
		favorManager.loadData();
	}
	
	protected void refreshList() {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getActivity().findViewById(R.id.loadingView).setVisibility(View.GONE);
				// favoriteClickListener is handed only to the adapter built in initList, so the
				// adapter is set by the time a favorite reply gets here.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows without a type tag do nothing. Shop rows open the shop, coupon rows the coupon.
		if (view.getTag(R.id.shopDetailsItemTypeTag) != null) {
			int type = (Integer)view.getTag(R.id.shopDetailsItemTypeTag);
			switch (type) {
			case ShopDetailsListAdapter.TYPE_SHOP:
				String itemId = view.getTag(R.id.shopDetailsItemIdTag).toString();
				AnalitycsManager.getInstance().trackView(getString(R.string.tracking_screen_shop_details));
				// Opens a new shop screen on top of this one, with the tapped row's id as its
				// SHOP_ID.
				getContainerActivity().showFragment(ShopDetailsFragment.newInstance(itemId));
				break;
			case ShopDetailsListAdapter.TYPE_COUPON:
				String couponId = view.getTag(R.id.shopDetailsItemIdTag).toString();
				AnalitycsManager.getInstance().trackView(getString(R.string.tracking_screen_coupon_details));
				getContainerActivity().showFragment(CouponDetailsFragment.newInstance(couponId));
				break;
			}
		}
	}
}
