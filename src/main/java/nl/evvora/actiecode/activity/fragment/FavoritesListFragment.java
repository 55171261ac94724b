/*
 * Keeps the favourites tab in step with the FAVORITES table through one chain per visit. onResume
 * picks the shop ids to fetch, and loadNextShop fetches them one at a time. Each reply or error of
 * event 18 calls loadNextShop again until no ids are left. Then the in-memory ids are rebuilt from
 * the table and SQLGetterManager reads the table. initList flattens the shops and coupons into the
 * adapter's list on the UI thread. A removal, event 16, ends in the same database read.
 */
package nl.evvora.actiecode.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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

/**
 * The favourite shops, each followed by its coupons. The FAVORITES table is the source; after a
 * login the login's favourite shops are fetched one by one and stored there first. Event types: 0
 * the database read, 18 one shop, 16 removing a favourite.
 */
public class FavoritesListFragment extends BaseAppFragment implements DataConsumer, AdapterView.OnItemClickListener {

	/**
	 * Holds the shop fetch in progress, so handleEvent and handleError can detach this fragment
	 * from it before the chain starts the next fetch.
	 */
	protected CommonDataManager manager;
	protected FavoritesDataManager favorManager;
	protected SQLGetterManager sqlGetter;
	protected ShopDetailsListAdapter adapter;
	/**
	 * The adapter's backing list. initList clears and refills it, so the adapter keeps the same
	 * list object.
	 */
	protected List<IBOObject> preparedItems = new ArrayList<IBOObject>();
	/**
	 * The shops last read from the table inside loadDBData's operation. initList reads them
	 * afterwards.
	 */
	protected List<IBOObject> favorites;
	/**
	 * Ids of the favourite shops that are still to be fetched.
	 */
	protected List<String> pendingShopIds;
	/**
	 * Whether pendingShopIds are the login's shops, stored as new favourites, or favourites whose
	 * details are only cached.
	 */
	protected boolean afterLogin;

	protected View.OnClickListener favoriteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object shopObj = v.getTag(R.id.shopIdTag);
			// Rows without a shop id tag are ignored. The loading view shown here is hidden by
			// showError or by initList after the database read.
			if (shopObj != null) {
				getActivity().findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
				removeFromFavorites(shopObj.toString());
			}
		}
	};

	public static FavoritesListFragment newInstance() {
		return new FavoritesListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.favorites_list, container, false);
		ListView list = (ListView) fragmentView.findViewById(R.id.listView);
		adapter = new ShopDetailsListAdapter(getActivity(), R.layout.favorite_item, preparedItems, favoriteClickListener, false);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		return fragmentView;
	}

	/**
	 * Runs on every return to the tab, so favourites changed elsewhere, or a login, show here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActivity().findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
		// The flag is read and cleared together, so the login refresh runs on only one resume.
		afterLogin = ContextHolder.getInstance().isRefreshAfterLoginNeed();
		if (afterLogin) {
			ContextHolder.getInstance().setRefreshAfterLoginNeed(false);
			// The table may still hold another user's shops.
			pendingShopIds = ContextHolder.getInstance().getFavorites();
			SQLDataManager.getInstance().removeFromFavorites(null);
			loadNextShop();
		} else {
			// A shop hearted in the shops list is stored without its coupons: fetch the favourites
			// whose details are not cached yet.
			pendingShopIds = new ArrayList<String>();
			// getFavorites returns a copy, so pendingShopIds can be used up without touching the
			// holder's ids. A shop with no stamp, such as KEY_SHOP_DETAILS_12 for id 12, is
			// fetched; stamped shops are shown from the table as they are.
			for (String shopId : ContextHolder.getInstance().getFavorites()) {
				if (ContextHolder.getInstance().getLastUpdated("KEY_SHOP_DETAILS_%s", shopId) == null) {
					pendingShopIds.add(shopId);
				}
			}
			loadNextShop();
		}
	}

	protected void loadNextShop() {
		if (pendingShopIds.isEmpty()) {
			// The ids are rebuilt from the table, so after a login a shop whose fetch failed no
			// longer counts as a favourite.
			ContextHolder.getInstance().refreshFavorites();
			ContextHolder.getInstance().setLastUpdated("FAVORITE_SHOPS_KEY");
			loadDBData();
		} else {
			String shopId = pendingShopIds.remove(0);
			// Shop 12 is requested as shops/shop/12/coupons/0 followed by
			// Constants.TOKEN_GET_PARAM.
			manager = new CommonDataManager(String.format("shops/shop/%s/coupons/0%s", shopId, Constants.TOKEN_GET_PARAM), 18, null);
			// Registered before loadData so that the reply reaches handleEvent.
			manager.addConsumer(this, 18);
			manager.loadData();
		}
	}

	public void loadDBData() {
		DataOperation operation = new DataOperation() {

			@Override
			public int getEventType() {
				return 0;
			}

			@Override
			public Object launch() throws IOException {
				favorites = SQLDataManager.getInstance().getFavorites();
				return true;
			}
		};
		sqlGetter = new SQLGetterManager(operation);
		sqlGetter.addConsumer(this, sqlGetter.getEventType());
		sqlGetter.loadData();
	}

	@Override
	public void handleEvent(DataEvent event) {
		if (event.getType() == 0) {
			sqlGetter.removeConsumer(this);
			initList();
		} else if (event.getType() == 18) {
			manager.removeConsumer(this);
			try {
				ShopDetailsBO shop = new ShopDetailsBO(new JSONObject(event.getData().toString()));
				if (afterLogin) {
					// After a login the shop goes straight into the FAVORITES table. Otherwise it
					// is cached and stamped, so the next onResume skips it.
					SQLDataManager.getInstance().addToFavorites(shop);
				} else {
					SQLDataManager.getInstance().saveOrUpdateShop(shop);
					ContextHolder.getInstance().setLastUpdated("KEY_SHOP_DETAILS_%s", shop.getId());
				}
			} catch (JSONException e) {
				// A shop the service no longer knows is left out.
				e.printStackTrace();
			}
			loadNextShop();
		} else if (event.getType() == 16) {
			favorManager.removeConsumer(this);
			try {
				JSONObject response = new JSONObject(event.getData().toString());
				if (response.has("error")) {
					// A service error is shown, and the table is still reread below.
					showError(response.getJSONObject("error").getString("message"));
				} else if (response.has("status") && response.getString("status").equalsIgnoreCase("removed")) {
					// Only an explicit removed status deletes the row. It uses the id kept by
					// removeFromFavorites and then rebuilds the in-memory ids.
					SQLDataManager.getInstance().removeFromFavorites(favorManager.getProcessedID());
					ContextHolder.getInstance().refreshFavorites();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			loadDBData();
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
	 * Each favourite shop row is followed by its coupons, or by an empty row when it has none.
	 */
	protected void initList() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getActivity().findViewById(R.id.loadingView).setVisibility(View.GONE);
				preparedItems.clear();
				for (IBOObject item : favorites) {
					ShopDetailsBO shop = (ShopDetailsBO) item;
					preparedItems.add(shop);
					// Only a null coupon list adds an EmptyBO row; an empty list adds nothing.
					// Shop A with coupons c1 and c2, then shop B with null coupons, gives A, c1,
					// c2, B, empty row.
					if (shop.getCoupons() != null) {
						preparedItems.addAll(shop.getCoupons());
					} else {
						preparedItems.add(new EmptyBO());
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void handleError(int eventType, Exception ex) {
		// A failed shop fetch is skipped and the chain goes on. The shop is not stamped, so
		// outside a login it is tried again on the next resume.
		if (eventType == 18) {
			manager.removeConsumer(this);
			loadNextShop();
		} else if (eventType == 16) {
			favorManager.removeConsumer(this);
			// A failed removal shows the connection error and does not reread the table.
			showError(getString(R.string.internet_connection_error));
		} else {
			// Any other type is the database read, so only the getter is detached.
			sqlGetter.removeConsumer(this);
		}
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

	/**
	 * The row tags tell a shop row from a coupon row, as on the shop screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object type = view.getTag(R.id.shopDetailsItemTypeTag);
		// Rows without a type tag, and empty rows, do nothing. The id tag is read only for shop
		// and coupon rows.
		if (type != null && (Integer) type != ShopDetailsListAdapter.TYPE_EMPTY) {
			String itemId = view.getTag(R.id.shopDetailsItemIdTag).toString();
			// TYPE_SHOP opens the shop's details and any other type opens the coupon's. Each
			// screen view is tracked first.
			if ((Integer) type == ShopDetailsListAdapter.TYPE_SHOP) {
				AnalitycsManager.getInstance().trackView(getString(R.string.tracking_screen_shop_details));
				getContainerActivity().showFragment(ShopDetailsFragment.newInstance(itemId));
			} else {
				AnalitycsManager.getInstance().trackView(getString(R.string.tracking_screen_coupon_details));
				getContainerActivity().showFragment(CouponDetailsFragment.newInstance(itemId));
			}
		}
	}
}
