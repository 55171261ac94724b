/*
 * Hosts the shops tab. On create or resume, it consumes a pending pushed shop id from the
 * ITEM_ID_PARAM_ preference: it clears the id, copies it to ITEM_ID_PARAM_LOGGING_SHOP for
 * ShopPopupActivity's click analytics, and shows that shop's details with the shop list put on the
 * stack beneath it. Without a pending id, it shows only the list.
 */
package nl.evvora.actiecode.activity;

import android.os.Bundle;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.fragment.ShopDetailsFragment;
import nl.evvora.actiecode.activity.fragment.ShopsListFragment;

/**
 * Implements shops tab in the Main screen
 * 
 */
public class ShopsTabActivity extends BaseTabActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shops_tab_screen);

		initHeaderButton();
		// The id is cleared here, so the onResume that follows this onCreate finds nothing and
		// does not rebuild the fragments a second time.
		String itemId = ContextHolder.getInstance().getStringPrefferenceProperty("ITEM_ID_PARAM_", null);
		if (itemId != null) {
			ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_ID_PARAM_", null);
			ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_ID_PARAM_LOGGING_SHOP", itemId);
			// The list is put on the stack below the details, so leaving the details returns to
			// the list.
			putFragmentToStack(ShopsListFragment.newInstance());
			showFragment(ShopDetailsFragment.newInstance(itemId));
		} else {
			initViews();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Handles a push arriving while this tab already exists and is only being resumed.
		String itemId = ContextHolder.getInstance().getStringPrefferenceProperty("ITEM_ID_PARAM_", null);
		if (itemId != null) {
			ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_ID_PARAM_", null);
			ContextHolder.getInstance().setStringPrefferenceProperty("ITEM_ID_PARAM_LOGGING_SHOP", itemId);
			// Empties the stack first, so the new list and details replace whatever fragments were
			// already stacked.
			clearStack();
			putFragmentToStack(ShopsListFragment.newInstance());
			showFragment(ShopDetailsFragment.newInstance(itemId));
		}
	}

	private final void initViews() {
		showFragment(ShopsListFragment.newInstance());
	}

}
