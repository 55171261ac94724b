/*
 * Fills the account form from the stored preferences and lets the user pick a birthday in a date
 * dialog. On submit it checks the name and email, then posts all fields to user/register. The
 * reply comes back through handleEvent or handleError. Both detach from manager and update the
 * screen on the UI thread. The birthday and password fields carry the user's choices from the form
 * into the request and into the handling of the reply.
 */
package nl.evvora.actiecode.activity.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.TermsOpener;
import nl.evvora.actiecode.data.CommonDataManager;
import nl.evvora.actiecode.helper.LoginParseHelper;
import nl.evvora.actiecode.task.DataConsumer;
import nl.evvora.actiecode.task.DataEvent;
import nl.evvora.actiecode.util.AlertHelper;
import nl.evvora.actiecode.util.GlobalUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account form, filled from the stored profile. Saving sends it under the stored token as
 * event 4; the reply is a login reply and is stored as one.
 */
public class SettingsMyDetailsFragment extends BaseAppFragment implements DataConsumer, View.OnClickListener {

	/**
	 * Holds the request in progress, so both callbacks can detach this fragment from it.
	 */
	protected CommonDataManager manager;
	/**
	 * Null while no birthday is known.
	 */
	protected Date birthday;
	/**
	 * Read in save and kept for handleEvent, which passes it on to LoginParseHelper only when it
	 * is not empty.
	 */
	protected String password;

	public static SettingsMyDetailsFragment newInstance() {
		return new SettingsMyDetailsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fr_settings_my_details, container, false);
		initView(fragmentView);
		return fragmentView;
	}

	public void initView(View fragmentView) {
		fragmentView.findViewById(R.id.backButton).setOnClickListener(this);
		fragmentView.findViewById(R.id.submitButton).setOnClickListener(this);
		fragmentView.findViewById(R.id.birthdayText).setOnClickListener(this);

		ContextHolder holder = ContextHolder.getInstance();
		((EditText) fragmentView.findViewById(R.id.nameInput)).setText(holder.getStringPrefferenceProperty("FIRSTNAME_KEY", ""));
		((EditText) fragmentView.findViewById(R.id.emailInput)).setText(holder.getStringPrefferenceProperty("EMAIL_KEY", ""));
		((EditText) fragmentView.findViewById(R.id.passwordInput)).setText(holder.getStringPrefferenceProperty("PWD_KEY", ""));
		((EditText) fragmentView.findViewById(R.id.cityInput)).setText(holder.getStringPrefferenceProperty("CITY_KEY", ""));
		// Stored as yyyy-MM-dd, shown as dd-MM-yyyy.
		String storedBirthday = holder.getStringPrefferenceProperty("BIRTHDAY_KEY", "");
		// An empty stored value leaves birthday null and the label as the layout set it.
		if (storedBirthday.length() > 0) {
			birthday = GlobalUtil.parseDOB(storedBirthday);
			((TextView) fragmentView.findViewById(R.id.birthdayText)).setText(GlobalUtil.getFormattedOutputDOBDate(birthday));
		}

		String terms = getString(R.string.details_terms_text);
		SpannableString termsSpan = new SpannableString(terms);
		// The link text, the terms URL and a TermsOpener go to GlobalUtil.setClickSpan, which
		// works on termsSpan before it is shown.
		GlobalUtil.setClickSpan(termsSpan, terms, getString(R.string.details_terms_link), getString(R.string.terms_url),
				new TermsOpener(getActivity()));
		TextView termsText = (TextView) fragmentView.findViewById(R.id.termsText);
		termsText.setText(termsSpan);
		// A TextView does not pass taps to clickable spans without LinkMovementMethod, so the
		// terms link would not react.
		termsText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			getContainerActivity().backPressed();
			break;
		case R.id.birthdayText:
			chooseBirthday((TextView) v);
			break;
		case R.id.submitButton:
			save();
			break;
		}
	}

	protected void chooseBirthday(final TextView birthdayText) {
		Calendar calendar = Calendar.getInstance();
		// The dialog opens on the chosen birthday, or on today when none is set.
		if (birthday != null) {
			calendar.setTime(birthday);
		}
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar chosen = Calendar.getInstance();
				// clear() drops the current time of day, so the birthday is midnight of the picked
				// date. The dialog's month is 0-based like Calendar's, so 5 March 1990 arrives as
				// 1990, 2, 5 and is passed on unchanged.
				chosen.clear();
				chosen.set(year, month, day);
				birthday = chosen.getTime();
				birthdayText.setText(GlobalUtil.getFormattedOutputDOBDate(birthday));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * As on the login screen, only the first wrong field is reported.
	 */
	protected void save() {
		String name = ((EditText) getView().findViewById(R.id.nameInput)).getText().toString();
		String email = ((EditText) getView().findViewById(R.id.emailInput)).getText().toString();
		String city = ((EditText) getView().findViewById(R.id.cityInput)).getText().toString();
		password = ((EditText) getView().findViewById(R.id.passwordInput)).getText().toString();

		// The checks run in order, so an invalid name hides a wrong email. The city, password and
		// birthday are sent without checks.
		if (!GlobalUtil.validateUserName(name)) {
			AlertHelper.showMessageDialog(getActivity(), getString(R.string.details_name_invalid), 1);
		} else if (!GlobalUtil.validateEmail(email)) {
			AlertHelper.showMessageDialog(getActivity(), getString(R.string.login_login_invalid), 1);
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("auth", "YOUR_AUTH_KEY"));
			// The stored token goes with the form. getHash gives an empty string when the device
			// has none.
			params.add(new BasicNameValuePair("hash", ContextHolder.getInstance().getHash()));
			params.add(new BasicNameValuePair("firstname", name));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("city", city));
			// A missing birthday is sent as an empty string rather than left out.
			params.add(new BasicNameValuePair("birthday", birthday != null ? GlobalUtil.getFormattedDOBDate(birthday) : ""));
			// The loading view belongs to the host activity, so it is reached through getActivity.
			// Both callbacks hide it again.
			getActivity().findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
			manager = new CommonDataManager("user/register", 4, params);
			manager.addConsumer(this, 4);
			manager.loadData();
		}
	}

	@Override
	public void handleEvent(final DataEvent event) {
		manager.removeConsumer(this);
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getActivity().findViewById(R.id.loadingView).setVisibility(View.GONE);
				try {
					JSONObject response = new JSONObject(event.getData().toString());
					if (response.has("error")) {
						AlertHelper.showMessageDialog(getActivity(), response.getJSONObject("error").getString("message"), 1);
					} else {
						// An empty password field is passed as null, so "" becomes null while
						// "abc" is passed as it is. Only a reply without an error object marks the
						// registration as full.
						LoginParseHelper.parceLoginResponse(response, password.length() > 0 ? password : null);
						ContextHolder.getInstance().setFullRegistration();
						AlertHelper.showMessageDialog(getActivity(), getString(R.string.details_saved), 2);
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed, or a login reply that cannot be read, shows
					// the same failure message.
					e.printStackTrace();
					AlertHelper.showMessageDialog(getActivity(), getString(R.string.error_login_failed), 1);
				} catch (ParseException e) {
					e.printStackTrace();
					AlertHelper.showMessageDialog(getActivity(), getString(R.string.error_login_failed), 1);
				}
			}
		});
	}

	@Override
	public void handleError(int eventType, Exception ex) {
		manager.removeConsumer(this);
		ex.printStackTrace();
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getActivity().findViewById(R.id.loadingView).setVisibility(View.GONE);
				// Any network failure gives the connection message. The form keeps what was typed,
				// so submit can be tried again.
				AlertHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection_error), 1);
			}
		});
	}
}
