/*
 * Shows the tour in a pager with a circle indicator and a next button. The button's logic treats
 * page index 4 as the last page: the label turns to close there, and a tap on it calls
 * lastSwipeDetected, which the pager's last-swipe listener also calls. In MODE_SETTINGS, the
 * default when the intent has no mode, completion simply goes back. In MODE_FIRST_LOAD, back is
 * ignored and completion marks the tour as shown, then routes a pending push tab.
 */
package nl.evvora.actiecode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.adapter.TourPagerAdapter;
import nl.evvora.actiecode.googleanalytics.AnalitycsManager;
import nl.evvora.actiecode.util.GlobalUtil;
import nl.evvora.actiecode.view.TourPager;

public class TourActivity extends BaseActivity implements ILastSwipeListener {
	public static final int MODE_SETTINGS = 1;
	public static final int MODE_FIRST_LOAD = 2;
	TourPager pager;
	/**
	 * Stays MODE_SETTINGS unless the intent carries TOUR_MODE_KEY.
	 */
	int mode = MODE_SETTINGS;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("TOUR_MODE_KEY")) {
			mode = bundle.getInt("TOUR_MODE_KEY");
		}
		AnalitycsManager.getInstance().trackView(getString(R.string.tracking_screen_tour));
		setContentView(R.layout.guide_screen);
		initViews();

	}

	private final void initViews() {
		pager = (TourPager) findViewById(R.id.guidePager);
		pager.setLastSwipeListener(this);
		FragmentManager fm = getSupportFragmentManager();
		pager.setAdapter(new TourPagerAdapter(fm, this));
		final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the button label in step with swipes as well as taps.
				refreshText(position);
			}
		};
		CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.titles);
		titleIndicator.setFillColor(0xFFFF1F62);
		titleIndicator.setOnPageChangeListener(pageListener);
		titleIndicator.setStrokeColor(0xFF707070);
		titleIndicator.setRadius(GlobalUtil.convertDpiToPixels(this, 4));
		titleIndicator.setViewPager(pager);
		final TextView nextButton = (TextView) findViewById(R.id.nextTextButton);
		// Sets the label for the page shown at creation.
		if (pager.getCurrentItem() < 5) {
			nextButton.setText(getString(R.string.tour_next));
		} else {
			nextButton.setText(getString(R.string.tour_close));
		}
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Below the last page, a tap advances one page and picks the label for the new
				// page. At index 4, it completes the tour instead.
				if (pager.getCurrentItem() < 4) {
					pager.setCurrentItem(pager.getCurrentItem() + 1, true);
					// After advancing, current + 1 < 5 means the new index is below 4. From 2 to 3
					// gives 4 < 5, so "next" shows; from 3 to 4 gives 5, so "close" shows.
					if (pager.getCurrentItem() + 1 < 5) {
						nextButton.setText(getString(R.string.tour_next));
					} else {
						nextButton.setText(getString(R.string.tour_close));
					}
				} else {
					lastSwipeDetected();
				}
			}
		});
	}

	@Override
	public void lastSwipeDetected() {
		if (mode == MODE_SETTINGS) {
			// In settings mode, onBackPressed passes through to super and leaves the tour.
			onBackPressed();
		} else {
			// First-load completion sets TOUR_SHOWN_KEY, so the splash skips the tour next time.
			// It then routes a pending push tab the same way the splash does; any other tab value
			// opens the coupons tab, as no pending tab does.
			finish();
			// The flag is set before routing, so the splash goes straight to the coupons tab on
			// later starts.
			ContextHolder.getInstance().setBooleanPrefferenceProperty("TOUR_SHOWN_KEY", true);
			String tab = ContextHolder.getInstance().getStringPrefferenceProperty("ITEM_PARAM_", null);
			if (tab != null) {
				if (tab.equalsIgnoreCase("coupon")) {
					ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_PARAM_", null);
					startActivity(new Intent(TourActivity.this, CouponsTabActivity.class));
				} else if (tab.equalsIgnoreCase("shop")) {
					ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_PARAM_", null);
					Intent intent = new Intent(TourActivity.this, ShopsTabActivity.class);
					startActivity(intent);
				} else if (tab.equalsIgnoreCase("winpromotion")) {
					// A win promotion push also clears the pending item id, which is not used on
					// that screen.
					ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_ID_PARAM_", null);
					ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_PARAM_", null);
					Intent intent = new Intent(TourActivity.this, WinScreenActivity.class);
					startActivity(intent);
				} else {
					startActivity(new Intent(TourActivity.this, CouponsTabActivity.class));
				}
			} else {
				startActivity(new Intent(TourActivity.this, CouponsTabActivity.class));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// In first-load mode, back is swallowed, so the tour can only be left by completing it.
		if (mode == MODE_SETTINGS) {
			super.onBackPressed();
		}
	}

	public TourPager getPager() {
		return pager;
	}

	/**
	 * Index 4 gets the close label; every lower index gets next.
	 */
	public void refreshText(int position) {
		final TextView nextButton = (TextView) findViewById(R.id.nextTextButton);
		if (position < 4) {
			nextButton.setText(getString(R.string.tour_next));
		} else {
			nextButton.setText(getString(R.string.tour_close));
		}
	}
}
