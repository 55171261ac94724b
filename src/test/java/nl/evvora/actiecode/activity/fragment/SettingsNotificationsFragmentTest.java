/*
 * Toggles the notification switches and checks the preferences kept for them. Both switches are
 * clicked and both keys read "1". Then the hash is set to "onbekend", so the service answers with
 * an error, and the win switch must stay checked with the stored values unchanged. The last block
 * leaves a reply pending while the activity is stopped.
 */
package nl.evvora.actiecode.activity.fragment;

import static nl.evvora.actiecode.activity.LoginActivityTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.SettingsTabActivity;
import nl.evvora.actiecode.helper.LoginParseHelperTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A switch is stored only when the service accepts it; an error reply puts it back.
 */
public class SettingsNotificationsFragmentTest extends AppTestCase {

    @Test
    public void switchesAreStoredOnlyWhenTheServiceAccepts() throws Exception {
        startRegistered();
        ActivityController<SettingsTabActivity> controller = Robolectric.buildActivity(SettingsTabActivity.class).setup();
        SettingsTabActivity tab = controller.get();
        settle();
        click(tab.findViewById(R.id.notificationsButton));
        Switch wins = (Switch) tab.findViewById(R.id.switch2);

        click(tab.findViewById(R.id.switch1));
        click(wins);
        assertEquals("1|1|", LoginParseHelperTest.stored("PUSH_NEW_FAVORITE_SHOPS_KEY", "PUSH_NEW_WIN_SHOPS_KEY"));

        ContextHolder.getInstance().setHash("onbekend");
        // This click would turn the switch off. After the error reply it must be checked again.
        click(wins);
        assertEquals("Onbekende gebruiker", message());
        assertTrue(wins.isChecked());
        assertEquals("1|1|", LoginParseHelperTest.stored("PUSH_NEW_FAVORITE_SHOPS_KEY", "PUSH_NEW_WIN_SHOPS_KEY"));

        // The screen is gone before the posted reply runs.
        synchronized (service) {
            // The click is made while the lock on service is held, and the activity is paused and
            // stopped before the lock is released. The loop below waits for busy() to be false
            // before the activity is destroyed.
            wins.performClick();
            controller.pause().stop();
        }
        while (busy()) {
            Thread.sleep(10);
        }
        controller.destroy();
        settle();
    }
}
