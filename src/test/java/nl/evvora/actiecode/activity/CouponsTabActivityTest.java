/*
 * Drives the coupons tab under Robolectric. Each test registers, builds the activity and settles,
 * then reads the list adapters, dialogs, header pager or content fragment. The inherited service
 * field is stopped and restarted inside tests to switch between a network load and the earlier
 * stored list, so the order of stop, start and the address property matters. couponIds skips
 * adapter entries that are not CouponBO, so non-coupon rows never appear in the expected id lists.
 */
package nl.evvora.actiecode.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.fragment.CouponDetailsFragment;
import nl.evvora.actiecode.bo.CouponBO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import webservice.CouponService;

/**
 * The coupons tab lists, filters and searches the service's coupons; its slides open
 * what they link to.
 */
public class CouponsTabActivityTest extends AppTestCase {

    @Test
    public void listsTheServiceCouponsAndLaterTheCachedOnes() {
        startRegistered();
        // The first tab is kept as a controller so it can go through pause, stop and destroy
        // before a second tab is built. The ids come in descending order, 105 down to 101.
        ActivityController<CouponsTabActivity> first = Robolectric.buildActivity(CouponsTabActivity.class).setup();
        settle();
        assertEquals(asList("105", "104", "103", "102", "101"), couponIds(first.get(), R.id.listView));
        // The slide pager sits in the list header that ContextHolder holds, not in the activity's
        // own view tree. Here it holds three slides.
        assertEquals(3, slidePager().getAdapter().getCount());
        first.pause().stop().destroy();

        // Without the service, only the SQLite cache can fill the list.
        service.stop();
        // The second tab is opened with the service down, and afterwards no alert may have been
        // shown.
        CouponsTabActivity again = openTab();

        assertEquals(asList("105", "104", "103", "102", "101"), couponIds(again, R.id.listView));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aPullAfterAFailedPullLoadsTheNewList() throws Exception {
        startRegistered();
        CouponsTabActivity tab = openTab();
        ListView list = (ListView) tab.findViewById(R.id.listView);
        // The service stops only after the tab has loaded, so the first tap on the refresh bar
        // fails and shows the connection error text.
        service.stop();
        click(list.getChildAt(0)); // the refresh bar
        assertEquals(tab.getString(R.string.internet_connection_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Reaches CouponService's private data by reflection and removes index 4 of its coupons
        // array. The expected list after the retry lacks 105, so the second pull must replace the
        // list rather than keep the old entries.
        Field data = CouponService.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JSONObject) data.get(service)).getJSONArray("coupons").remove(4);
        // start returns the new address, and it goes back into the actiecode.service.url property
        // before the retry.
        System.setProperty("actiecode.service.url", service.start());
        click(list.getChildAt(0));
        assertEquals(asList("104", "103", "102", "101"), couponIds(tab, R.id.listView));
    }

    @Test
    public void categoryFilterShowsThatCategoryAndItsTitle() {
        startRegistered();
        CouponsTabActivity tab = openTab();

        // Tapping the header opens a choice dialog. populateItems makes the shadow create its rows
        // so their texts can be read.
        click(tab.findViewById(R.id.headerText));
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogList);
        shadowOf(choices).populateItems();
        assertEquals(asList("Alle categorieën", "Eten en drinken", "Vrije tijd", "Wonen en tuin"), visibleTexts(choices));
        // Index 0 is the all-categories entry, so index 2 picks the second category. That leaves
        // ids 104 to 102 and becomes the header title.
        shadowOf(choices).performItemClick(2);
        settle();

        assertEquals(asList("104", "103", "102"), couponIds(tab, R.id.listView));
        assertEquals("Vrije tijd", ((TextView) tab.findViewById(R.id.headerText)).getText().toString());
    }

    @Test
    public void searchNarrowsByTitleAndShowsNoResults() {
        startRegistered();
        CouponsTabActivity tab = openTab();
        ViewFlipper flipper = (ViewFlipper) tab.findViewById(R.id.searchContentFlipper);
        EditText edit = (EditText) tab.findViewById(R.id.searchEdit);

        // The search button toggles the search layout. The first click opens it, and the last
        // click clears the text and hides the layout again.
        click(tab.findViewById(R.id.searchButton));
        // Setting the text alone filters the search list, with no submit step. The upper-case
        // query keeps ids 105 and 103, and the flipper stays on child 0.
        edit.setText("GRATIS");
        assertEquals(asList("105", "103"), couponIds(tab, R.id.searchListView));
        assertEquals(0, flipper.getDisplayedChild());

        // A query with no matches flips to child 1.
        edit.setText("fietsbel");
        assertEquals(1, flipper.getDisplayedChild());

        click(tab.findViewById(R.id.searchButton));
        assertEquals("", edit.getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.searchLayout).getVisibility());
    }

    @Test
    public void slideTapOpensItsCoupon() {
        startRegistered();
        CouponsTabActivity tab = openTab();
        ViewPager pager = slidePager();

        // The slide is picked by its image URL tag rather than by child index. If no tag ends with
        // slide2.png, slide stays null and the click fails.
        View slide = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.fragmentImage);
            if (image.getTag(R.id.tagImageURL).toString().endsWith("images/slide2.png")) {
                slide = image;
            }
        }
        click(slide);

        // The tap puts CouponDetailsFragment into activityContent, and its texts include the
        // linked coupon's title.
        assertTrue(tab.getSupportFragmentManager().findFragmentById(R.id.activityContent) instanceof CouponDetailsFragment);
        assertTrue(visibleTexts(tab.findViewById(R.id.activityContent)).contains("€ 25 korting op e-bikes"));
    }

    private static CouponsTabActivity openTab() {
        // Builds a fresh tab and settles before returning, so callers read a loaded list.
        CouponsTabActivity tab = Robolectric.buildActivity(CouponsTabActivity.class).setup().get();
        settle();
        return tab;
    }

    private static ViewPager slidePager() {
        return (ViewPager) ContextHolder.getInstance().getListHeader().findViewById(R.id.imagePager);
    }

    /**
     * Returns ids in adapter order. Non-coupon items are skipped, and an adapter with only such
     * items gives an empty list.
     */
    private static List<String> couponIds(CouponsTabActivity tab, int listId) {
        ListAdapter adapter = ((ListView) tab.findViewById(listId)).getAdapter();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CouponBO) {
                ids.add(((CouponBO) adapter.getItem(i)).getId());
            }
        }
        return ids;
    }
}
