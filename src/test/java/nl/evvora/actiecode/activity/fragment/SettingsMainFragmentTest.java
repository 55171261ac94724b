/*
 * Opens the settings tab and taps each menu item in turn. My details and notifications replace the
 * menu inside the tab: each is checked by one of its views and left with the back button. The
 * tour, terms, feedback and login items start other screens, checked through the next started
 * intent.
 */
package nl.evvora.actiecode.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.LoginActivity;
import nl.evvora.actiecode.activity.SettingsTabActivity;
import nl.evvora.actiecode.activity.TourActivity;
import nl.evvora.actiecode.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The Settings tab opens on the menu, and each item starts its part.
 */
public class SettingsMainFragmentTest extends AppTestCase {

    /**
     * Clicks the item, takes the next started intent and checks its target class, then returns the
     * intent so the caller can check its extras. If nothing was started, it fails with a
     * NullPointerException rather than an assertion.
     */
    private static Intent started(SettingsTabActivity tab, int item, Class<?> screen) {
        click(tab.findViewById(item));
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        startRegistered();
        SettingsTabActivity tab = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
        settle();

        click(tab.findViewById(R.id.myDetailsButton));
        assertNotNull(tab.findViewById(R.id.nameInput));
        click(tab.findViewById(R.id.backButton));
        click(tab.findViewById(R.id.notificationsButton));
        assertNotNull(tab.findViewById(R.id.switch1));
        click(tab.findViewById(R.id.backButton));

        // The tour started from the menu carries no TOUR_MODE_KEY extra.
        assertFalse(started(tab, R.id.tourButton, TourActivity.class).hasExtra("TOUR_MODE_KEY"));
        assertEquals(tab.getString(R.string.terms_url),
                started(tab, R.id.termsButton, WebViewActivity.class).getStringExtra("URL_PARAM"));
        click(tab.findViewById(R.id.feedbackButton));
        // Feedback goes through a chooser. The mail intent inside it has the feedback address as
        // its first recipient.
        Intent mail = shadowOf(tab).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(tab.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        started(tab, R.id.loginButton, LoginActivity.class);
    }
}
