/*
 * Robolectric test that opens the cities tab screen after a registered start and walks the five
 * tab buttons, checking each one's enabled state and the screen its click starts.
 */
package nl.evvora.actiecode.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.CitiesTabActivity;
import nl.evvora.actiecode.activity.CouponsTabActivity;
import nl.evvora.actiecode.activity.FavoritesTabActivity;
import nl.evvora.actiecode.activity.SettingsTabActivity;
import nl.evvora.actiecode.activity.ShopsTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Each tab of the bar starts its tab activity; the tab of the current screen is disabled.
 */
public class AppTabBarTest extends AppTestCase {

    /**
     * TABS and SCREENS pair by index: the tab at position i must start the screen at position i,
     * so both arrays have to change together.
     */
    private static final int[] TABS = {R.id.tab_item_1, R.id.tab_item_2, R.id.tab_item_3, R.id.tab_item_4, R.id.tab_item_5};
    private static final Class<?>[] SCREENS = {CouponsTabActivity.class, FavoritesTabActivity.class,
            ShopsTabActivity.class, CitiesTabActivity.class, SettingsTabActivity.class};

    @Test
    public void tabsStartTheirScreensAndTheCurrentTabIsDisabled() {
        startRegistered();
        Activity cities = Robolectric.buildActivity(CitiesTabActivity.class).setup().get();
        settle();

        for (int i = 0; i < TABS.length; i++) {
            boolean current = SCREENS[i] == CitiesTabActivity.class;
            assertEquals(!current, cities.findViewById(TABS[i]).isEnabled());
            click(cities.findViewById(TABS[i]));
            if (current) {
                // The disabled current tab starts nothing; getNextStartedActivity also removes the
                // intent it returns, so each round sees only its own click.
                assertNull(shadowOf(cities).getNextStartedActivity());
            } else {
                assertEquals(SCREENS[i].getName(), shadowOf(cities).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
