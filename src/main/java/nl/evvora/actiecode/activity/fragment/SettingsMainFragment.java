/*
 * Wires the six menu buttons to this fragment and acts on the id of the clicked view. My details
 * and notifications are pushed onto the hosting container, the tour and login start their own
 * activities, the terms open through TermsOpener and feedback goes through GlobalUtil's email
 * helper.
 */
package nl.evvora.actiecode.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.LoginActivity;
import nl.evvora.actiecode.activity.TermsOpener;
import nl.evvora.actiecode.activity.TourActivity;
import nl.evvora.actiecode.util.GlobalUtil;

/**
 * The settings menu: my details, notifications, the tour, the terms, feedback and login.
 */
public class SettingsMainFragment extends BaseAppFragment implements View.OnClickListener {

	public static SettingsMainFragment newInstance() {
		return new SettingsMainFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fr_settings_main, container, false);
		fragmentView.findViewById(R.id.myDetailsButton).setOnClickListener(this);
		fragmentView.findViewById(R.id.notificationsButton).setOnClickListener(this);
		fragmentView.findViewById(R.id.tourButton).setOnClickListener(this);
		fragmentView.findViewById(R.id.termsButton).setOnClickListener(this);
		fragmentView.findViewById(R.id.feedbackButton).setOnClickListener(this);
		fragmentView.findViewById(R.id.loginButton).setOnClickListener(this);
		return fragmentView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myDetailsButton:
			// showFragment keeps these screens in the container's back stack, while the tour and
			// login below are separate activities.
			getContainerActivity().showFragment(SettingsMyDetailsFragment.newInstance());
			break;
		case R.id.notificationsButton:
			getContainerActivity().showFragment(SettingsNotificationsFragment.newInstance());
			break;
		case R.id.tourButton:
			// Without a mode extra the tour runs in settings mode and returns here when closed.
			getActivity().startActivity(new Intent(getActivity(), TourActivity.class));
			break;
		case R.id.termsButton:
			// TermsOpener gets the terms URL as its only execute argument.
			new TermsOpener(getActivity()).execute(getString(R.string.terms_url));
			break;
		case R.id.feedbackButton:
			GlobalUtil.onFeedbackEmailClick(getActivity(), getString(R.string.feedback_subject), getString(R.string.feedback_body));
			break;
		case R.id.loginButton:
			// LoginActivity is started with no extras, and this fragment does not wait for a
			// result.
			getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
			break;
		}
	}
}
