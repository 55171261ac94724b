/*
 * Wraps one GoogleAnalytics instance and one tracker behind a static single instance.
 * startAnalytics must run before getInstance, and clear drops the instance so startAnalytics can
 * run again. Events and screen views are sent through the tracker. Activity start and stop reports
 * go to the GoogleAnalytics object.
 */
package nl.evvora.actiecode.googleanalytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;

public class AnalitycsManager {
	private final GoogleAnalytics gaInstance;
	private final Tracker gaTracker;
	private static AnalitycsManager instance = null;

	/**
	 * Private so that startAnalytics is the only way to build the manager. It reads this app's own
	 * version name from PackageManager using ContextHolder.PACKAGE_NAME.
	 */
	private AnalitycsManager(final Context context) {
		this.gaInstance = GoogleAnalytics.getInstance(context);
		this.gaInstance.setLocalDispatchPeriod(0);
		this.gaTracker = this.gaInstance.newTracker(UA_ACCOUNT_CODE);
		final PackageManager manager = context.getPackageManager();

		try {
			final PackageInfo info = manager.getPackageInfo(ContextHolder.PACKAGE_NAME, PackageManager.GET_CONFIGURATIONS);

			this.gaTracker.setAppName(context.getString(R.string.app_name));
			this.gaTracker.setAppVersion(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("TAG_ACTIECODE", "ERROR_ACTIECODE", e);
			// Throwing here leaves the static instance null, so a failed start can be retried
			// without calling clear.
			throw new RuntimeException("Wrong value of PACKAGE_NAME");
		}
	}

	/**
	 * Lets startAnalytics be called again. Callers holding the old manager can still send through
	 * it.
	 */
	public static void clear() {
		instance = null;
	}

	/**
	 * A second call without clear in between throws, which keeps a single tracker per process.
	 */
	public static void startAnalytics(Context context) {
		if (instance != null) {
			throw new IllegalStateException("AnalitycsManager is already started");
		}

		instance = new AnalitycsManager(context);
	}

	public static AnalitycsManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("AnalitycsManager is not started yet");
		}

		return instance;
	}

	public void trackEvent(final String category, final String action, final String label) {
		this.gaTracker.send(new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(action)
			.setLabel(label)
			.build());
	}

	public void trackView(final String viewName) {
		// The screen name is stored on the tracker, so it stays set for later hits, including
		// events from trackEvent, until the next trackView.
		this.gaTracker.setScreenName(viewName);
		this.gaTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	public void reportActivityStart(final Activity context) {
		this.gaInstance.reportActivityStart(context);
	}

	public void reportActivityStop(final Activity context) {
		this.gaInstance.reportActivityStop(context);
	}

	private static final String UA_ACCOUNT_CODE = "UA-XXXXXXXX-X";
}
