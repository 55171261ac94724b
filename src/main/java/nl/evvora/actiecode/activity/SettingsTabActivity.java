/*
 * Settings tab that opens with the main settings fragment. On resume it also shows the my-details
 * fragment when another screen has set ContextHolder's show-my-details flag; both the login panel
 * and LoginActivity set it before opening this tab.
 */
package nl.evvora.actiecode.activity;

import android.os.Bundle;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.fragment.SettingsMainFragment;
import nl.evvora.actiecode.activity.fragment.SettingsMyDetailsFragment;

public class SettingsTabActivity extends BaseTabActivity {

    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_tab_screen);
        initHeaderButton();
        System.out.println("SettingsTabActivity.onCreate()========");
        initViews();
    }

    private final void initViews() {
        showFragment(SettingsMainFragment.newInstance());
    }

    /**
     * The flag is cleared before the fragment is shown, so it takes effect once. The my-details
     * fragment is pushed above the main one, so back returns to the main settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ContextHolder.getInstance().isShowMydetails()) {
            ContextHolder.getInstance().setShowMydetails(false);
            showFragment(SettingsMyDetailsFragment.newInstance());
        }
    }

}
