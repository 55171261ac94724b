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

/**
 * J14: a switch is stored only when the service accepts it; an error reply puts it back.
 */
public class SettingsNotificationsFragmentTest extends AppTestCase {

    @Test
    public void switchesAreStoredOnlyWhenTheServiceAccepts() {
        startRegistered();
        SettingsTabActivity tab = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
        settle();
        click(tab.findViewById(R.id.notificationsButton));
        Switch wins = (Switch) tab.findViewById(R.id.switch2);

        click(tab.findViewById(R.id.switch1));
        click(wins);
        assertEquals("1|1|", LoginParseHelperTest.stored("PUSH_NEW_FAVORITE_SHOPS_KEY", "PUSH_NEW_WIN_SHOPS_KEY"));

        ContextHolder.getInstance().setHash("onbekend");
        click(wins);
        assertEquals("Onbekende gebruiker", message());
        assertTrue(wins.isChecked());
        assertEquals("1|1|", LoginParseHelperTest.stored("PUSH_NEW_FAVORITE_SHOPS_KEY", "PUSH_NEW_WIN_SHOPS_KEY"));
    }
}
