/*
 * Drives the coupon details fragment from the coupons tab as a user would: details() finds the
 * list row tagged with the coupon id, clicks it and returns the window's root view. The tests
 * cover an online coupon whose long description folds at 140 characters, an offline coupon that
 * can be shared and opens its PDF voucher through a viewer address, a second visit after the
 * service is stopped, a coupon opened from a push intent, and an unknown id. The tab and its
 * controller are fields so that several details() calls in one test reuse the same activity.
 */
package nl.evvora.actiecode.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.CouponsTabActivity;
import nl.evvora.actiecode.activity.LoginActivity;
import nl.evvora.actiecode.activity.SettingsTabActivity;
import nl.evvora.actiecode.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Coupon details opened from the coupons tab; the voucher in the web view; a pushed
 * coupon.
 */
public class CouponDetailsFragmentTest extends AppTestCase {

    /**
     * Set by openTab. details() opens the tab only while tab is still null, so later calls in a
     * test reuse this controller and activity.
     */
    private ActivityController<CouponsTabActivity> controller;
    private CouponsTabActivity tab;

    private void openTab() {
        startRegistered();
        controller = Robolectric.buildActivity(CouponsTabActivity.class).setup();
        tab = controller.get();
        settle();
    }

    /** Opens the coupons tab and taps the row of the coupon, as a user does. */
    private View details(String id) {
        if (tab == null) {
            openTab();
        }
        ListView list = (ListView) tab.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row carries its coupon id as a tag under couponDetailsItemIdTag. getView gets
            // no convertView, so each row is built fresh for the check.
            if (id.equals(row.getTag(R.id.couponDetailsItemIdTag))) {
                list.performItemClick(row, i, i);
                settle();
                // The root view is returned so checks can reach the fragment's views and anything
                // else in the same window.
                return tab.findViewById(R.id.descriptionText).getRootView();
            }
        }
        // Reached when no row has the id, so a wrong id fails at once instead of handing null to
        // the test.
        throw new AssertionError("no row for coupon " + id);
    }

    /** The address the service gives its files under. */
    public static String host() {
        return System.getProperty("actiecode.service.url").replaceAll("^(http://[^/]+/).*", "$1");
    }

    @Test
    public void onlineCouponShowsItsDetailsAndSwitchesTheLongDescription() {
        View view = details("102");

        List<String> texts = visibleTexts(view);
        String description = "Bestel twee boeken in de webwinkel en betaal voor het tweede boek maar de helft. "
                + "Vul bij het afrekenen de actiecode in. Geldig op alle romans, kookboeken en reisgidsen, niet op "
                + "cadeaubonnen. Café-boeken tellen ook mee.";
        // When folded, only the first 140 characters of the description show, followed by "Meer
        // lezen". The full list of texts is the assertion message, so a failure shows what was
        // visible.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Tweede boek halve prijs",
                "Exclusief", "Geldig t/m 30-06-2099", description.substring(0, 140), "Meer lezen", "UIL2HALF")));
        assertEquals(View.GONE, view.findViewById(R.id.shareText).getVisibility());
        assertEquals(host() + "images/shop2.png", view.findViewById(R.id.logoImage).getTag(R.id.tagImageURL));

        TextView text = (TextView) view.findViewById(R.id.descriptionText);
        click(view.findViewById(R.id.descriptionSwitcher));
        assertEquals(description, text.getText().toString());
        assertEquals("Minder lezen", ((TextView) view.findViewById(R.id.switcherText)).getText().toString());
        // A tap on the text itself folds it again, back to the same 140 characters.
        click(text);
        assertEquals(description.substring(0, 140), text.getText().toString());
    }

    @Test
    public void offlineCouponShowsItsShortDescriptionSharesAndOpensTheVoucher() throws Exception {
        View view = details("101");

        assertEquals("Laat deze bon zien in de winkel en krijg 10% korting op elke taart.",
                ((TextView) view.findViewById(R.id.descriptionText)).getText().toString());
        // The short description is shown whole, and no switcher is offered.
        assertEquals(View.GONE, view.findViewById(R.id.descriptionSwitcher).getVisibility());

        click(view.findViewById(R.id.shareText));
        // Sharing goes through a chooser, and the intent in its EXTRA_INTENT carries the message
        // text.
        Intent chooser = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(
                "In de Actiecode-app vond ik een actie bij Bakkerij Van Dam & Zn: 10% korting op alle taarten"));

        click(view.findViewById(R.id.winkelButton));
        Intent web = shadowOf(tab).getNextStartedActivity();
        // The voucher PDF under the service host is URL-encoded into a Google Docs viewer address.
        // The same address must reach WebViewActivity twice: as its URL_PARAM extra and as the
        // last URL its web view loaded.
        String url = "https://docs.google.com/viewer?url="
                + java.net.URLEncoder.encode(host() + "vouchers/101.pdf", "utf-8");
        assertEquals(url, web.getStringExtra("URL_PARAM"));
        WebViewActivity page = open(web, WebViewActivity.class);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void secondViewReadsTheStoredCouponWithoutTheLoginPanel() {
        List<String> first = visibleTexts(details("101"));
        // The first visit shows a panel dialog. Its submit button closes the panel and starts
        // LoginActivity.
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        click(panel.findViewById(R.id.submitButton));
        assertFalse(panel.isShowing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

        tab.onBackPressed();
        settle();
        // With the service stopped, the second visit can only show what the first one stored, and
        // it must match the first visit text for text.
        service.stop();
        List<String> again = visibleTexts(details("101"));
        assertEquals(first, again);
        // The latest dialog is still the first one, so the second visit did not show the panel
        // again.
        assertSame(panel, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushedCouponOpensItsDetailsAndThePanelLeadsToMyDetails() {
        launchApp(null);
        // The tour flag is set after the first plain launch. The push then names the item kind
        // "coupon" and the coupon id as two extras.
        ContextHolder.getInstance().setBooleanPrefferenceProperty("TOUR_SHOWN_KEY", true);
        Intent push = new Intent().putExtra("ITEM_PARAM_", "coupon").putExtra("ITEM_ID_PARAM_", "104");

        CouponsTabActivity tab = open(launchApp(push), CouponsTabActivity.class);

        assertTrue(visibleTexts(tab.findViewById(R.id.activityContent)).containsAll(
                Arrays.asList("€ 25 korting op e-bikes", "SPAAK25")));
        // The goProfile button of the panel leads to the settings tab, with
        // SettingsMyDetailsFragment in activityContent.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.goProfile));
        SettingsTabActivity settings = open(shadowOf(tab).getNextStartedActivity(), SettingsTabActivity.class);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.activityContent)
                instanceof SettingsMyDetailsFragment);
    }

    @Test
    public void unknownCouponShowsTheServiceMessage() throws Exception {
        openTab();
        // An id the service does not know: the loading view must be hidden, and the service's
        // message shows in an alert.
        tab.showFragment(CouponDetailsFragment.newInstance("999"));
        settle();

        assertEquals(View.GONE, tab.findViewById(R.id.loadingView).getVisibility());
        assertEquals("Deze actie bestaat niet (meer).",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The screen is gone before the posted coupon runs.
        synchronized (service) {
            // The fragment for coupon 101 is shown and the main looper idled while the lock on
            // service is held. The activity is then paused and stopped before the lock is let go.
            tab.showFragment(CouponDetailsFragment.newInstance("101"));
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop();
        }
        // Polls every 10 ms until busy() is false, with no time limit, so the activity is
        // destroyed only after the pending work has ended.
        while (busy()) {
            Thread.sleep(10);
        }
        controller.destroy();
        settle();
    }
}
