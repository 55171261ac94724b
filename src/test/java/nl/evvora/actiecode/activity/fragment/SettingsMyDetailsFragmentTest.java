/*
 * Covers the my details screen of the settings tab. The first test logs in from the settings menu
 * through LoginActivityTest.submit, then checks the fields filled from the stored profile and the
 * terms link. It also checks that GlobalUtil.setClickSpan finds link text that has punctuation and
 * different case. The second test submits bad input twice, then a full form with a birthday from
 * the date picker, and checks the saved message and the stored preferences through
 * LoginParseHelperTest.stored.
 */
package nl.evvora.actiecode.activity.fragment;

import static nl.evvora.actiecode.activity.LoginActivityTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.LoginActivity;
import nl.evvora.actiecode.activity.LoginActivityTest;
import nl.evvora.actiecode.activity.SettingsTabActivity;
import nl.evvora.actiecode.helper.LoginParseHelperTest;
import nl.evvora.actiecode.util.GlobalUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * My details shows the stored profile, checks the input and stores the service's reply.
 */
public class SettingsMyDetailsFragmentTest extends AppTestCase {

    /**
     * Joins the text of each view with a '|' after each one. For three ids the result has three
     * bars, and an empty field still shows as an empty slot, as in "||".
     */
    private static String shown(SettingsTabActivity tab, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(((TextView) tab.findViewById(id)).getText()).append('|');
        }
        return texts.toString();
    }

    private static void type(SettingsTabActivity tab, int id, String text) {
        ((TextView) tab.findViewById(id)).setText(text);
    }

    @Test
    public void aLoginFromSettingsOpensMyDetailsWithTheStoredProfile() {
        startRegistered();
        ActivityController<SettingsTabActivity> settings = Robolectric.buildActivity(SettingsTabActivity.class).setup();
        settle();
        SettingsTabActivity tab = settings.get();
        click(tab.findViewById(R.id.loginButton));
        LoginActivityTest.submit(open(shadowOf(tab).getNextStartedActivity(), LoginActivity.class), "jan@example.org", "geheim");
        // Pause and resume play the return from the login screen before the fields are read.
        settings.pause().resume();
        settle();

        // The birthday shows as dd-MM-yyyy, and the stored password appears in the password field.
        assertEquals("Jan|jan@example.org|geheim|Amsterdam|17-05-1980|",
                shown(tab, R.id.nameInput, R.id.emailInput, R.id.passwordInput, R.id.cityInput, R.id.birthdayText));
        TextView terms = (TextView) tab.findViewById(R.id.termsText);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        assertEquals(tab.getString(R.string.terms_url), shadowOf(tab).getNextStartedActivity().getStringExtra("URL_PARAM"));

        // A link text with punctuation is found as written.
        SpannableString span = new SpannableString("Lees eerst de voorwaarden (pdf).");
        // The link is given as "Voorwaarden (PDF)" but found as "voorwaarden (pdf)". The match
        // ignores case, and the span covers the sentence's own characters, parentheses included.
        GlobalUtil.setClickSpan(span, span.toString(), "Voorwaarden (PDF)", "", null);
        ClickableSpan link = span.getSpans(0, span.length(), ClickableSpan.class)[0];
        assertEquals("voorwaarden (pdf)", span.subSequence(span.getSpanStart(link), span.getSpanEnd(link)).toString());
    }

    @Test
    public void refusesAnEmptyNameOrABadEmailThenStoresTheServiceReply() {
        startRegistered();
        SettingsTabActivity tab = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
        settle();
        click(tab.findViewById(R.id.myDetailsButton));
        type(tab, R.id.emailInput, "geen-adres");
        click(tab.findViewById(R.id.submitButton));
        // The name is checked first: with an empty name and a bad email, the name message is the
        // one shown.
        assertEquals(tab.getString(R.string.details_name_invalid), message());
        type(tab, R.id.nameInput, "Piet");
        click(tab.findViewById(R.id.submitButton));
        // Once a name is given, the bad email is refused with the login screen's message.
        assertEquals(tab.getString(R.string.login_login_invalid), message());
        // Each refusal opened its own dialog, two in all.
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        type(tab, R.id.emailInput, "piet@example.org");
        type(tab, R.id.passwordInput, "klomp");
        type(tab, R.id.cityInput, "Utrecht");
        click(tab.findViewById(R.id.birthdayText));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 1 is February. The date shows as 03-02-1990
        // and is stored as 1990-02-03.
        picker.updateDate(1990, 1, 3);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("03-02-1990|", shown(tab, R.id.birthdayText));
        // Full registration is still false here and must turn true only after the accepted save.
        assertFalse(ContextHolder.getInstance().isFullRegistration());
        click(tab.findViewById(R.id.submitButton));

        assertEquals(tab.getString(R.string.details_saved), message());
        assertTrue(ContextHolder.getInstance().isFullRegistration());
        // stored returns "?" for a missing key. Here all five keys are present, the password last.
        assertEquals("Piet|piet@example.org|Utrecht|1990-02-03|klomp|",
                LoginParseHelperTest.stored("FIRSTNAME_KEY", "EMAIL_KEY", "CITY_KEY", "BIRTHDAY_KEY", "PWD_KEY"));
    }
}
