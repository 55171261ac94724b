/*
 * Coupons tab that can open straight onto a coupon detail when the "ITEM_ID_PARAM_" preference
 * holds an item ID. It handles this both on creation and on resume, because a reordered instance
 * only gets onResume. The ID is read, cleared so it is acted on once, and copied to a logging key.
 * The list is put beneath the detail so that back returns to the list.
 */
package nl.evvora.actiecode.activity;

import android.os.Bundle;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.fragment.CouponDetailsFragment;
import nl.evvora.actiecode.activity.fragment.CouponsListFragment;
import nl.evvora.actiecode.googleanalytics.AnalitycsManager;

public class CouponsTabActivity extends BaseTabActivity {

    /**
     * Same key string as the inherited constant, so both refer to one preference.
     */
    private static final String LOGIN_SHOWN = "LOGIN_SHOWN";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.articles_tab_screen);
        initHeaderButton();
        String itemId = ContextHolder.getInstance().getStringPrefferenceProperty("ITEM_ID_PARAM_", null);
        if (itemId != null) {
            ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_ID_PARAM_", null);
            ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_ID_PARAM_LOGGING_COUPON", itemId);
            // Pushed without being shown, so BaseTabActivity.onBackPressed pops the detail and
            // then finds this list to display.
            putFragmentToStack(CouponsListFragment.newInstance());
            showFragment(CouponDetailsFragment.newInstance(itemId));
        } else {
            initViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String itemId = ContextHolder.getInstance().getStringPrefferenceProperty("ITEM_ID_PARAM_", null);
        if (itemId != null) {
            ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_ID_PARAM_", null);
            ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_ID_PARAM_LOGGING_COUPON", itemId);
            // The existing stack is dropped so the new detail sits only on top of a fresh list.
            clearStack();
            putFragmentToStack(CouponsListFragment.newInstance());
            showFragment(CouponDetailsFragment.newInstance(itemId));
        } else if (currentFragment instanceof CouponsListFragment) {
            clearStack();
            showFragment(CouponsListFragment.newInstance());
        }
    }

    /**
     * Shows the list and records the coupons screen view only when nothing has been pushed yet.
     */
    private final void initViews() {

        if (isEmptyStack()) {
            showFragment(CouponsListFragment.newInstance());
            AnalitycsManager.getInstance().trackView(getString(R.string.tracking_screen_coupons));
        }

    }
}
