/*
 * Runs the startup chain. Each request is started from handleEvent when the previous one's event
 * arrives: device registration, run only while not yet registered, then categories, key visuals
 * and win promotion, then gotoNextActivity. Push extras are copied into preferences first, so that
 * the routing here, in TourActivity and in ShopsTabActivity can read them later. A server "error"
 * key, a JSON failure or a request error skips the remaining steps and moves on. The exception is
 * registration, where errors show a dialog and the chain stops.
 */
package nl.evvora.actiecode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.appevents.AppEventsLogger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.MainApplication;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.bo.CategoryBO;
import nl.evvora.actiecode.bo.SlideBO;
import nl.evvora.actiecode.bo.WinPromotionBO;
import nl.evvora.actiecode.data.CommonDataManager;
import nl.evvora.actiecode.googleanalytics.AnalitycsManager;
import nl.evvora.actiecode.helper.LoginParseHelper;
import nl.evvora.actiecode.sql.SQLDataManager;
import nl.evvora.actiecode.sql.SQLImageManager;
import nl.evvora.actiecode.task.DataConsumer;
import nl.evvora.actiecode.task.DataEvent;
import nl.evvora.actiecode.util.AlertHelper;
import nl.evvora.actiecode.util.Constants;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen activity with a lot of logic:
 * First register the device
 * Then fetch category data
 * Then fetch keyvisual data
 * Then fetch winpromotion data
 * Then open a new activity depending on registration details and push parameters 
 * 
 */
public class SplashScreenActivity extends BaseActivity implements DataConsumer {

	/**
	 * The manager of the request in flight, replaced at each step. Because the steps run one after
	 * another, handleEvent's removeConsumer refers to the manager whose event just arrived.
	 */
	protected CommonDataManager manager;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreen();
		setContentView(R.layout.splash_screen);

		AnalitycsManager.getInstance().trackView(getString(R.string.tracking_screen_start));

		// The extras are stored as preferences because they are read by other activities after
		// this one finishes.
		Bundle bundleFromPush = getIntent().getExtras();
		if (bundleFromPush != null) {
			if (bundleFromPush.containsKey("ITEM_PARAM_")) {
				ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_PARAM_", bundleFromPush.getString("ITEM_PARAM_"));
			}
			if (bundleFromPush.containsKey("ITEM_ID_PARAM_")) {
				ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_ID_PARAM_", bundleFromPush.getString("ITEM_ID_PARAM_"));
			}
		}
		// for Facebook
		AppEventsLogger.activateApp(this);
		// On success, registration goes on to loadCategoryData itself; already registered devices
		// start directly at categories.
		if (!ContextHolder.getInstance().isFirstRegistered()) {
			firstRegistration();
		} else {
			loadCategoryData();
		}
	}

	@Override
	protected final void setFullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void loadCategoryData() {
		// Each step passes the same number as its event type and its consumer id, and handleEvent
		// dispatches on it: 10 categories, 11 key visuals, 19 win promotion, 122 registration.
		manager = new CommonDataManager(String.format("categories%s", Constants.TOKEN_GET_PARAM), 10, null);
		manager.addConsumer(this, 10);
		manager.loadData();
	}

	public void loadKeyVisualsData() {
		manager = new CommonDataManager(String.format("keyvisuals/keyvisual/coupons%s", Constants.TOKEN_GET_PARAM), 11, null);
		manager.addConsumer(this, 11);
		manager.loadData();
	}

	public void loadWinPromotionData() {
		manager = new CommonDataManager(String.format("winPromotion%s", Constants.TOKEN_GET_PARAM), 19, null);
		manager.addConsumer(this, 19);
		manager.loadData();
	}

	public void firstRegistration() {
		// registration
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", "YOUR_AUTH_KEY"));
		params.add(new BasicNameValuePair("device_type", "android"));
		params.add(new BasicNameValuePair("device_id", "FAKE-" + ContextHolder.getInstance().getDeviceID()));
		params.add(new BasicNameValuePair("hash", ""));
		// The response is handled in handleEvent under type 122.
		manager = new CommonDataManager("user/registerDeviceId", 122, params);
		manager.addConsumer(this, 122);
		manager.loadData();
	}

	/** opens a new activity */
	protected void gotoNextActivity() {
		// Posted to the UI thread because it is reached from handleEvent and handleError. The
		// splash finishes in every case. A next activity is started only when the stored hash is
		// not empty.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
				((MainApplication) getApplication()).registerDevice();
				if (!ContextHolder.getInstance().getHash().equals("")) {
					String tab = ContextHolder.getInstance().getStringPrefferenceProperty("ITEM_PARAM_", null);
					if (tab != null) {
						// The matched preference is cleared, so the same push does not redirect
						// twice. For "shop", ITEM_ID_PARAM_ is left set for ShopsTabActivity to
						// consume. Any other tab value opens the coupons tab.
						if (tab.equalsIgnoreCase("coupon")) {
							ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_PARAM_", null);
							Intent intent = new Intent(SplashScreenActivity.this, CouponsTabActivity.class);
							startActivity(intent);
						} else if (tab.equalsIgnoreCase("shop")) {
							ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_PARAM_", null);
							Intent intent = new Intent(SplashScreenActivity.this, ShopsTabActivity.class);
							startActivity(intent);
						} else if (tab.equalsIgnoreCase("winpromotion")) {
							ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_PARAM_", null);
							ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_ID_PARAM_", null);
							Intent intent = new Intent(SplashScreenActivity.this, WinScreenActivity.class);
							startActivity(intent);
						} else {
							startActivity(new Intent(SplashScreenActivity.this, CouponsTabActivity.class));
						}
					} else {
						// With no pending push tab, TOUR_SHOWN_KEY picks the coupons tab or the
						// first-load tour. The tour sets that key when it completes.
						if (ContextHolder.getInstance().getBooleanPrefferenceProperty("TOUR_SHOWN_KEY", false)) {
							Intent intent = new Intent(SplashScreenActivity.this, CouponsTabActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(SplashScreenActivity.this, TourActivity.class);
							intent.putExtra("TOUR_MODE_KEY", TourActivity.MODE_FIRST_LOAD);
							startActivity(intent);
						}
					}
				}
			}
		});
	}

	@Override
	public void handleEvent(DataEvent event) {
		// Detaches before handling; each following step creates a new manager with its own
		// consumer.
		manager.removeConsumer(this);
		if (event.getType() == 10) {// category
			try {
				JSONObject response = new JSONObject(event.getData().toString());
				if (response.has("error")) {
					gotoNextActivity();
				} else {
					ContextHolder.getInstance().setLastUpdated("KEY_CATEGORIES");
					JSONArray result = response.getJSONArray("result");
					int size = result.length();
					// Existing categories are deleted before the new list is saved, so after a
					// full parse the table holds only this response's entries.
					SQLDataManager.getInstance().removeCategories();
					for (int index = 0; index < size; index++) {
						JSONObject currentObj = result.getJSONObject(index);
						CategoryBO bo = new CategoryBO(currentObj);
						SQLDataManager.getInstance().saveCategoryBO(bo);
					}
					loadKeyVisualsData();
				}
			} catch (JSONException e) {
				gotoNextActivity();
				e.printStackTrace();
			}
		} else if (event.getType() == 11) { // key visuals
			try {
				JSONObject response = new JSONObject(event.getData().toString());
				if (response.has("error")) {
					gotoNextActivity();
				} else {
					JSONArray result = response.getJSONArray("slides");
					ContextHolder.getInstance().setLastUpdated("KEY_VISUALS");
					int size = result.length();
					SQLDataManager.getInstance().removeSlides();
					for (int index = 0; index < size; index++) {
						JSONObject currentObj = result.getJSONObject(index);
						SlideBO bo = new SlideBO(currentObj);
						// Track ids follow array position: "slide0", "slide1", and so on.
						bo.setTrackId("slide" + index);
						// Drops any cached image for the slide's visual before the slide is saved.
						SQLImageManager.getInstance().removeCachedImage(bo.getVisual());
						SQLDataManager.getInstance().saveSlideBO(bo);
					}
					loadWinPromotionData();
				}
			} catch (JSONException e) {
				gotoNextActivity();
				e.printStackTrace();
			}
		} else if (event.getType() == 19) { // win promotion data
			try {
				JSONObject response = new JSONObject(event.getData().toString());
				if (response.has("error")) {
					gotoNextActivity();
				} else {
					// Stored win promotions are removed on every non-error response and on a parse
					// failure. One is saved again only when the response has an "id", so a
					// response without it leaves none.
					SQLDataManager.getInstance().removeWinPromotions();
					if (response.has("id")) {
						WinPromotionBO win = new WinPromotionBO(response);
						SQLDataManager.getInstance().saveWinPromotionBO(win);
					}
					gotoNextActivity();
				}
			} catch (JSONException e) {
				SQLDataManager.getInstance().removeWinPromotions();
				gotoNextActivity();
				e.printStackTrace();
			}
		} else if (event.getType() == 122) {// registration
			try {
				final JSONObject response = new JSONObject(event.getData().toString());
				if (response.has("error")) {
					// Shows the server's error message on the UI thread, or the JSON exception
					// text when the error has no readable message. The chain does not continue.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject errObj = response.getJSONObject("error");
								AlertHelper.showMessageDialog(SplashScreenActivity.this, errObj.getString("message"), true, 1);
							} catch (JSONException e) {
								e.printStackTrace();
								AlertHelper.showMessageDialog(SplashScreenActivity.this, e.getMessage(), true, 1);

							}
						}
					});
				} else {
					// store hash(token)
					LoginParseHelper.parceLoginResponse(response, null);
					// Records the device id as the used id and marks the device as registered, so
					// the next start skips registration.
					ContextHolder.getInstance().setRealUsedID(ContextHolder.getInstance().getDeviceID());
					ContextHolder.getInstance().setFirstRegistered();
					loadCategoryData();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				gotoNextActivity();
			} catch (ParseException e) {
				e.printStackTrace();
				gotoNextActivity();
			}

		}
	}

	@Override
	public void handleError(final int eventType, Exception ex) {
		ex.printStackTrace();
		// A failed registration request shows a connection error dialog and does not go on to the
		// next activity.
		if (eventType == 122) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertHelper.showMessageDialog(SplashScreenActivity.this, getString(R.string.internet_connection_error), true, 1);
				}
			});

		} else {
			// An "Unauthorized" failure clears the stored hash before moving on.
			if ("Unauthorized".equals(ex.getMessage())) {
				ContextHolder.getInstance().setHash(null);
			}
			gotoNextActivity();
		}
	}
}
