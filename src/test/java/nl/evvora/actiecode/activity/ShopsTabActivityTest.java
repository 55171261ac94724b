/*
 * Tests the shops tab and shares list, row and serviceFavorites with FavoritesTabActivityTest. The
 * list holds TableSection entries that group shops: a top-ten section, then one per initial
 * letter. Rows are found among laid-out children by their shop id tag. serviceFavorites asks the
 * running service over HTTP for the current hash's favourites, so it checks what the app sent
 * rather than what it shows. Several tests stop the service to exercise the stored data and check
 * that failures leave the tab usable.
 */
package nl.evvora.actiecode.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.fragment.CouponDetailsFragment;
import nl.evvora.actiecode.adapter.helper.TableSection;
import nl.evvora.actiecode.bo.ShopBO;
import nl.evvora.actiecode.view.VerticalSeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Shops tab's sections, alphabet bar, search and hearts, and a shop's details.
 */
public class ShopsTabActivityTest extends AppTestCase {

    @Test
    public void listShowsTopTenThenOneSectionPerLetterAndReadsTheCacheLater() {
        startRegistered();
        // Each entry is a caption plus its shop count. There are five in the top section and 2, 1,
        // 1 and 1 under B, F, K and Z, five shops in all.
        List<String> expected = Arrays.asList("Top 10 winkels 5", "B 2", "F 1", "K 1", "Z 1");
        assertEquals(expected, sections(openTab()));
        service.stop();
        assertEquals(expected, sections(openTab()));
        // With the service stopped the stored data gives the same sections, and the latest dialog
        // is not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void alphabetBarJumpsToALetterAndSearchNarrowsByTitle() {
        startRegistered();
        ShopsTabActivity tab = openTab();
        VerticalSeekBar bar = (VerticalSeekBar) tab.findViewById(R.id.alphabetProgress);
        // A down touch at 80 percent of the bar's height selects a letter by position. The test
        // expects K there, with the first K shop selected and K shown in progressText.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 0.8f, 0));
        settle();
        assertEquals("Kaashuis Oost", ((ShopBO) list(tab).getSelectedItem()).getTitle());
        assertEquals("K", ((TextView) tab.findViewById(R.id.progressText)).getText().toString());

        click(tab.findViewById(R.id.searchButton));
        ((EditText) tab.findViewById(R.id.searchEdit)).setText("HAND");
        settle();
        // Texts are read as laid out, so each shop whose title contains the query adds its title
        // text and its label text.
        assertEquals(Arrays.asList("Boekhandel De Uil (1)", "Favoriet", "Zeeuwse Zilverhandel", "Favoriet"),
                visibleTexts(tab.findViewById(R.id.searchListView)));
    }

    @Test
    public void heartAddsTheShopOnTheServiceAndASecondTapRemovesIt() throws Exception {
        startRegistered();
        ShopsTabActivity tab = openTab();
        // Each tap toggles the heart image and sends the change to the service. The favourites tab
        // opened in between shows shop 1 with its one coupon.
        click(row(list(tab), "1").findViewById(R.id.favoriteButton));
        assertTrue(heartSelected(row(list(tab), "1")));
        assertEquals("[\"1\"]", serviceFavorites());
        FavoritesTabActivity favorites = Robolectric.buildActivity(FavoritesTabActivity.class).setup().get();
        settle();
        assertEquals(Arrays.asList("Bakkerij Van Dam & Zn", "10% korting op alle taarten"), FavoritesTabActivityTest.rows(favorites));

        click(row(list(tab), "1").findViewById(R.id.favoriteButton));
        assertFalse(heartSelected(row(list(tab), "1")));
        assertEquals("[]", serviceFavorites());

        // With the service down, a third tap must leave the heart unselected, so a failed add
        // never shows as a favourite.
        service.stop();
        click(row(list(tab), "1").findViewById(R.id.favoriteButton));
        assertFalse(heartSelected(row(list(tab), "1")));
    }

    @Test
    public void afterAFailedLoadATapBelowTheRowsAndTheSearchButtonDoNoHarm() {
        startRegistered();
        service.stop();
        ShopsTabActivity tab = openTab();
        ListView list = list(tab);
        // The last laid-out child is taken as the footer. A down and up at its centre is a tap
        // below the rows, and one second of looper time lets any delayed handling run before the
        // search button is checked.
        View footer = list.getChildAt(list.getChildCount() - 1);
        float x = footer.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(tab.findViewById(R.id.searchButton));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.searchLayout).getVisibility());
    }

    @Test
    public void shopOpensItsDetailsWithItsCouponsAndACouponOpensItsDetails() {
        startRegistered();
        ShopsTabActivity tab = openTab();
        // Clicking shop 2's row replaces the list content with its details, and the first three
        // texts are its title, its label and its coupon.
        list(tab).performItemClick(row(list(tab), "2"), 2, 0);
        settle();
        assertEquals(Arrays.asList("Boekhandel De Uil", "Favoriet", "Tweede boek halve prijs"), visibleTexts(list(tab)).subList(0, 3));
        list(tab).performItemClick(list(tab).getChildAt(1), 1, 0);
        settle();
        assertTrue(tab.getSupportFragmentManager().findFragmentById(R.id.activityContent) instanceof CouponDetailsFragment);
        assertTrue(visibleTexts(tab.findViewById(R.id.activityContent)).contains("UIL2HALF"));

        // Going back must still list the coupon after shop 2's stored details entry is set to
        // null.
        ContextHolder.getInstance().setStringPrefferenceProperty("KEY_SHOP_DETAILS_2", null); // as after a failed save
        tab.onBackPressed();
        settle();
        assertTrue(visibleTexts(list(tab)).contains("Tweede boek halve prijs"));
    }

    @Test
    public void shopPushOpensTheShopsTabOnThatShopsDetails() {
        startRegistered();
        // The push names the item type and id in two extras. launchApp returns the next intent,
        // and open builds the shops tab from it on shop 5's details.
        Intent push = new Intent().putExtra("ITEM_PARAM_", "shop").putExtra("ITEM_ID_PARAM_", "5");
        ShopsTabActivity tab = open(launchApp(push), ShopsTabActivity.class);
        assertEquals(Arrays.asList("Zeeuwse Zilverhandel", "Favoriet", "Geen actiecodes gevonden"), visibleTexts(list(tab)));
    }

    private static ShopsTabActivity openTab() {
        ShopsTabActivity tab = Robolectric.buildActivity(ShopsTabActivity.class).setup().get();
        settle();
        return tab;
    }

    /**
     * Package-private so FavoritesTabActivityTest can use it. It takes any BaseTabActivity because
     * both tabs use listView.
     */
    static ListView list(BaseTabActivity tab) {
        return (ListView) tab.findViewById(R.id.listView);
    }

    /** Each section as its caption and its number of shops. */
    private static List<String> sections(ShopsTabActivity tab) {
        // Walks every adapter position, not only the laid-out children, and reports each section's
        // own adapter count.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list(tab).getCount(); i++) {
            if (list(tab).getItemAtPosition(i) instanceof TableSection) {
                TableSection section = (TableSection) list(tab).getItemAtPosition(i);
                names.add(section.getName() + " " + section.getAdapter().getCount());
            }
        }
        return names;
    }

    /** The shown row of the shop. */
    static View row(ListView list, String shopId) {
        // Only laid-out children are searched, so a shop that is not on screen ends in
        // AssertionError, never in null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shopId.equals(list.getChildAt(i).getTag(R.id.shopDetailsItemIdTag))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of shop " + shopId);
    }

    private static boolean heartSelected(View row) {
        ImageView heart = (ImageView) row.findViewById(R.id.favoriteImage);
        // True only when the heart's drawable was created from hart_selected.
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.hart_selected;
    }

    /** The favourite shops the service keeps for the app's user. */
    static String serviceFavorites() throws Exception {
        // Posts a form with device id probe and the app's hash, reads the whole body with the \A
        // delimiter, and returns the favorite_shops array as JSON text. The service address is
        // read from the actiecode.service.url property.
        URL url = new URL(System.getProperty("actiecode.service.url") + "user/registerDeviceId");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("device_id=probe&hash=" + ContextHolder.getInstance().getHash()).getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("favorite_shops").toString();
        }
    }
}
