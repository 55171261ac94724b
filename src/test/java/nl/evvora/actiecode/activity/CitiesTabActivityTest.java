/*
 * Robolectric tests of the Cities tab against the CouponService stub. Each test registers through
 * startRegistered and opens the tab, then taps rows or the refresh row, and asserts on visible
 * texts, the latest alert dialog or the SQL tables. Going offline means pointing the service URL
 * property at an address that cannot be reached, so the real URL is saved first and restored
 * afterwards.
 */
package nl.evvora.actiecode.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import java.util.List;

import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.fragment.CityCouponsListFragment;
import nl.evvora.actiecode.sql.SQLDataManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Cities tab lists the cities, a city opens its coupons and a coupon its details.
 */
public class CitiesTabActivityTest extends AppTestCase {

    private String serviceUrl;
    private CitiesTabActivity tab;

    @Before
    public void keepServiceUrl() {
        serviceUrl = System.getProperty("actiecode.service.url");
    }

    @Test
    public void listsCitiesAndOpensACitysCouponsAndACoupon() {
        startRegistered();
        openTab();
        List<String> texts = texts();
        // Only the last five texts are compared, which skips the refresh row at the top; Amsterdam
        // and Utrecht show a count of 2, while Groningen shows none.
        assertEquals(asList("Amsterdam", "(2)", "Utrecht", "(2)", "Groningen"), texts.subList(texts.size() - 5, texts.size()));

        // In the city list row 0 is the refresh bar, so row 1 is Amsterdam; in its coupon list row
        // 0 is the first coupon.
        tapRow(1);
        assertEquals(asList("Terug", "Amsterdam", "10% korting op alle taarten"), texts().subList(0, 3));
        assertTrue(texts().contains("Gratis onderhoudsbeurt"));

        tapRow(0);
        assertTrue(texts().contains("Laat deze bon zien in de winkel en krijg 10% korting op elke taart."));
    }

    @Test
    public void laterOpensShowTheCacheAndRefreshTheCouponsInTheBackground() {
        startRegistered();
        openTab();
        tapRow(1);
        // The cache is changed behind the app's back, so the offline open can only show "Oud" if
        // it reads from the database.
        SQLDataManager.getDatabase().execSQL("UPDATE CITY_COUPONS SET title = 'Oud' WHERE id = '101'");
        ContextHolder.getInstance().setStringPrefferenceProperty("KEY_CITY", "2020-01-02 03:04:05");
        launchApp(null); // a later start-up loads the categories again, not the cities

        setOnline(false);
        openTab();
        // The stored timestamp is shown as day-month-year: "2020-01-02 03:04:05" becomes
        // "02-01-2020 03:04:05".
        assertTrue(texts().containsAll(asList("02-01-2020 03:04:05", "Amsterdam", "Groningen")));
        tapRow(1);
        assertEquals("Oud", texts().get(2));
        // With cached coupons shown, the failed background refresh stays silent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        setOnline(true);
        click(tab.findViewById(R.id.backButton));
        tapRow(1);
        // Back online, reopening the city replaces the altered title with the service's own.
        assertEquals("10% korting op alle taarten", texts().get(2));
    }

    @Test
    public void failuresShowTheirMessagesAndAPullAfterAFailureLoadsAgain() {
        startRegistered();
        openTab();
        setOnline(false);
        click(list().getChildAt(0)); // the refresh bar
        assertEquals(tab.getString(R.string.internet_connection_error), dialogMessage());
        assertTrue(texts().contains("Tik of trek omlaag om te vernieuwen"));

        setOnline(true);
        // Cities are emptied first, so a count of 3 after the click can only come from the
        // service.
        SQLDataManager.getInstance().removeCities();
        click(list().getChildAt(0));
        assertEquals(3, SQLDataManager.getInstance().getCities().size());

        // No settle here, so this pull is still running while the city opens and closes; the pull
        // after that must still refill all three cities.
        list().getChildAt(0).performClick(); // a pull left running for a city
        tapRow(1);
        click(tab.findViewById(R.id.backButton));
        SQLDataManager.getInstance().removeCities();
        click(list().getChildAt(0));
        assertEquals(3, SQLDataManager.getInstance().getCities().size());

        // City id 99 is unknown to the stub, so the service's error text is shown while the header
        // keeps the given name and the loading view is hidden.
        tab.showFragment(CityCouponsListFragment.newInstance("99", "Nergens"));
        settle();
        assertEquals("Deze stad bestaat niet.", dialogMessage());
        assertEquals(asList("Terug", "Nergens"), texts());
        assertEquals(View.GONE, tab.findViewById(R.id.loadingView).getVisibility());
    }

    private void openTab() {
        tab = Robolectric.buildActivity(CitiesTabActivity.class).setup().get();
        settle();
    }

    private void setOnline(boolean online) {
        // Offline points at a local port the requests cannot reach, so every call fails with a
        // connection error.
        System.setProperty("actiecode.service.url", online ? serviceUrl : "http://127.0.0.1:1/");
    }

    private ListView list() {
        return (ListView) tab.findViewById(R.id.activityContent).findViewById(R.id.listView);
    }

    private void tapRow(int position) {
        ListView list = list();
        // Item clicks go through the row currently laid out at that position, with id 0.
        list.performItemClick(list.getChildAt(position), position, 0);
        settle();
    }

    private List<String> texts() {
        return visibleTexts(tab.findViewById(R.id.activityContent));
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
