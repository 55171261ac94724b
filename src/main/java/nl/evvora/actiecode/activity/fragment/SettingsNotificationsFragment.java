/*
 * Shows two push-notification switches whose state lives in string preferences holding "1" or "0",
 * and posts each change to the user/setting endpoint. initView sets the switches from the stored
 * values first and attaches the listeners afterwards. A real change starts a CommonDataManager
 * with event type 5 (favorite shops) or 6 (win type), with this fragment as consumer. handleEvent
 * then updates the matching preference, while handleError, or an error reply, resets the switches
 * from the preferences. A preference is written only after the server answers without an error.
 */
package nl.evvora.actiecode.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.data.CommonDataManager;
import nl.evvora.actiecode.task.DataConsumer;
import nl.evvora.actiecode.task.DataEvent;
import nl.evvora.actiecode.util.AlertHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsNotificationsFragment extends BaseAppFragment implements View.OnClickListener, DataConsumer {

	/**
	 * Holds the request in flight; each switch change replaces it, and the callbacks use it to
	 * unregister this fragment.
	 */
	protected CommonDataManager manager;
	
	public static SettingsNotificationsFragment newInstance() {
		return new SettingsNotificationsFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fr_settings_notifications, container, false);
		initView(fragmentView);
		return fragmentView;
	}
	
	public void initView(View fragmentView) {
		fragmentView.findViewById(R.id.backButton).setOnClickListener(this);
		// Runs before the listeners are attached, so restoring the saved state here never reaches
		// firstSwitchChanged or secondSwitchChanged.
		initSwitchSelection(fragmentView);
        Switch switch1 = (Switch) fragmentView.findViewById(R.id.switch1);
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				firstSwitchChanged(isChecked);
			}
		});
        Switch switch2 = (Switch) fragmentView.findViewById(R.id.switch2);
        switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				secondSwitchChanged(isChecked);
			}
		});
	}
	
	public void initSwitchSelection(View fragmentView) {
		// A missing preference reads as "0", so a fresh install shows both switches off; any value
		// other than "1" also counts as off.
		String firtsSwitchValue = ContextHolder.getInstance().getStringPrefferenceProperty("PUSH_NEW_FAVORITE_SHOPS_KEY", "0");
		String secondSwitchValue = ContextHolder.getInstance().getStringPrefferenceProperty("PUSH_NEW_WIN_SHOPS_KEY", "0");
		Switch switch1 = (Switch) fragmentView.findViewById(R.id.switch1);
		Switch switch2 = (Switch) fragmentView.findViewById(R.id.switch2);
		switch1.setChecked(firtsSwitchValue.equals("1"));
		switch2.setChecked(secondSwitchValue.equals("1"));
	}
	
	public void firstSwitchChanged(boolean checked) {
		// Comparing with the stored value drops calls where nothing changed, such as the listener
		// firing when initSwitchSelection puts a switch back after a failed request.
		boolean oldValue = ContextHolder.getInstance().getStringPrefferenceProperty("PUSH_NEW_FAVORITE_SHOPS_KEY", "0").equals("1");
		if (checked != oldValue) {
			getActivity().findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("auth", "YOUR_API_AUTH_TOKEN"));
			params.add(new BasicNameValuePair("hash", ContextHolder.getInstance().getHash()));
			params.add(new BasicNameValuePair("name", "PushMessageNewFavoriteShopAction"));
			params.add(new BasicNameValuePair("value", checked ? "1" : "0"));
			// Event type 5 sends the reply to the PUSH_NEW_FAVORITE_SHOPS_KEY branch of
			// handleEvent.
			manager = new CommonDataManager("user/setting", 5, params);
			manager.addConsumer(this, 5);
			manager.loadData();
		}
	}
	
	public void secondSwitchChanged(boolean checked) {
		boolean oldValue = ContextHolder.getInstance().getStringPrefferenceProperty("PUSH_NEW_WIN_SHOPS_KEY", "0").equals("1");
		if (checked != oldValue) {
			getActivity().findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("auth", "YOUR_API_AUTH_TOKEN"));
			params.add(new BasicNameValuePair("hash", ContextHolder.getInstance().getHash()));
			params.add(new BasicNameValuePair("name", "PushMessageNewWinTypeAction"));
			params.add(new BasicNameValuePair("value", checked ? "1" : "0"));
			// Event type 6 sends the reply to the PUSH_NEW_WIN_SHOPS_KEY branch of handleEvent.
			manager = new CommonDataManager("user/setting", 6, params);
			manager.addConsumer(this, 6);
			manager.loadData();
		}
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
	
	@Override
	public void handleEvent(final DataEvent event) {
		// Unregisters before handling the reply, and all view work below is posted to the UI
		// thread.
		manager.removeConsumer(this);
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The screen may have been closed after the post; there is nothing left to update.
				if (getActivity() == null) {
					return;
				}
				getActivity().findViewById(R.id.loadingView).setVisibility(View.GONE);
				try {
					JSONObject response = new JSONObject(event.getData().toString());
					// A server error leaves the preference untouched and re-reads it, so the
					// switch flips back to its saved position.
					if (response.has("error")) {
						JSONObject errObj = response.getJSONObject("error");
						initSwitchSelection(getView());
						AlertHelper.showMessageDialog(getActivity(), errObj.getString("message"), 1);
					} else {
						// On success the stored value is flipped rather than copied from the
						// switch, e.g. "0" becomes "1". This matches the switch because a request
						// is only sent when the switch differed from the stored value.
						if (event.getType() == 5) {
							if (ContextHolder.getInstance().getStringPrefferenceProperty("PUSH_NEW_FAVORITE_SHOPS_KEY", "0").equals("0")) {
								ContextHolder.getInstance().setStringPrefferenceProperty("PUSH_NEW_FAVORITE_SHOPS_KEY", "1");
							} else {
								ContextHolder.getInstance().setStringPrefferenceProperty("PUSH_NEW_FAVORITE_SHOPS_KEY", "0");
							}
						} else if (event.getType() == 6) {
							if (ContextHolder.getInstance().getStringPrefferenceProperty("PUSH_NEW_WIN_SHOPS_KEY", "0").equals("0")) {
								ContextHolder.getInstance().setStringPrefferenceProperty("PUSH_NEW_WIN_SHOPS_KEY", "1");
							} else {
								ContextHolder.getInstance().setStringPrefferenceProperty("PUSH_NEW_WIN_SHOPS_KEY", "0");
							}
						} 
					}
				} catch (JSONException e) {
					// An unreadable reply counts as a failure, so the switches go back to the
					// stored values.
					initSwitchSelection(getView());
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void handleError(final int eventType, Exception ex) {
		manager.removeConsumer(this);
		ex.printStackTrace();
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				getActivity().findViewById(R.id.loadingView).setVisibility(View.GONE);
				// The preferences were never changed, so re-reading them undoes the user's toggle.
				initSwitchSelection(getView());
				AlertHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection_error), 1);
			}
		});
	}
}
