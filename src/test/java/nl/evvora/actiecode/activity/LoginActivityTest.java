/*
 * Tests the login screen. The public submit fills email and password and taps submit, and message
 * returns the latest alert's text, so other tests can reuse both. One test logs in from the
 * coupons tab's login panel and checks the stored account, the changed hash, the favourites, and
 * that the success message appears once across two resumes. The others cover refused input, the
 * service's error text and the forgotten-password panel.
 */
package nl.evvora.actiecode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;


import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.helper.LoginParseHelperTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Login and password reset on the login screen.
 */
public class LoginActivityTest extends AppTestCase {

    /**
     * Returns the same activity so callers can check whether it finishes. The outcome is read from
     * the latest alert with message.
     */
    public static LoginActivity submit(LoginActivity login, String email, String password) {
        ((TextView) login.findViewById(R.id.emailInput)).setText(email);
        ((TextView) login.findViewById(R.id.passwordInput)).setText(password);
        click(login.findViewById(R.id.submitButton));
        return login;
    }

    private static LoginActivity submit(String email, String password) {
        // Each call builds a new login activity.
        return submit(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, password);
    }

    public static String message() {
        // Reads only the most recent alert dialog, so it reflects the last step that showed one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void loginFromThePanelStoresTheAccountAndSaysLoggedInOnce() {
        startRegistered();
        // The hash from before the login is kept to prove the login replaces it.
        String anonymous = ContextHolder.getInstance().getHash();
        ActivityController<CouponsTabActivity> coupons = Robolectric.buildActivity(CouponsTabActivity.class).setup();
        settle();
        coupons.get().showLoginDialog();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.submitButton));
        // The panel's submit starts LoginActivity, and open builds that activity from the started
        // intent.
        LoginActivity login = submit(open(shadowOf(coupons.get()).getNextStartedActivity(), LoginActivity.class),
                "jan@example.org", "geheim");

        ContextHolder holder = ContextHolder.getInstance();
        assertTrue(login.isFinishing());
        assertFalse(anonymous.equals(holder.getHash()));
        assertTrue(holder.isFullRegistration());
        // The expected text has one '|' after each of the seven keys' values. The two push flags
        // come back as 1 and 0.
        assertEquals("Jan|jan@example.org|Amsterdam|1980-05-17|geheim|1|0|", LoginParseHelperTest.stored("FIRSTNAME_KEY",
                "EMAIL_KEY", "CITY_KEY", "BIRTHDAY_KEY", "PWD_KEY", "PUSH_NEW_FAVORITE_SHOPS_KEY", "PUSH_NEW_WIN_SHOPS_KEY"));
        assertEquals("[2, 3]", holder.getFavorites().toString());

        // Two pause and resume cycles of the coupons tab add exactly one dialog to the count taken
        // before them, so the success message is shown once.
        int shown = ShadowDialog.getShownDialogs().size();
        coupons.pause().resume().pause().resume();
        assertEquals(login.getString(R.string.login_success_message), message());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void badInputSendsNothingAndAWrongPasswordShowsTheServiceError() {
        startRegistered();
        // An email without a dot in its domain and an empty password each get their own message.
        // Exactly two dialogs are shown for the two attempts.
        LoginActivity login = submit("jan@example", "geheim");
        assertEquals(login.getString(R.string.login_login_invalid), message());
        submit("jan@example.org", "");
        assertEquals(login.getString(R.string.login_password_invalid), message());
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // A well-formed but wrong password gets the service's error text as is, and the screen
        // stays open.
        login = submit("jan@example.org", "fout");
        assertEquals("E-mailadres of wachtwoord onjuist", message());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgottenPasswordResetsAKnownEmailOnly() {
        startRegistered();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The reset panel stays open after an unknown address so the user can try again. It closes
        // after a known one.
        click(login.findViewById(R.id.forgotPassword));
        Dialog panel = ShadowDialog.getLatestDialog();

        ((TextView) panel.findViewById(R.id.emailInput)).setText("piet@example.org");
        click(panel.findViewById(R.id.submitButton));
        assertEquals("Onbekend e-mailadres", message());
        assertTrue(panel.isShowing());

        ((TextView) panel.findViewById(R.id.emailInput)).setText("jan@example.org");
        click(panel.findViewById(R.id.submitButton));
        assertEquals(login.getString(R.string.reset_success), message());
        assertFalse(panel.isShowing());
    }
}
