/*
 * Tests the favourites tab after favourites are set from the shops tab or brought in by a login.
 * It reuses the list and row helpers of ShopsTabActivityTest. Each test marks or loads favourites
 * first, then opens a fresh FavoritesTabActivity and reads its adapter through rows, which
 * flattens shops and their coupons into one list of titles.
 */
package nl.evvora.actiecode.activity;

import static nl.evvora.actiecode.activity.ShopsTabActivityTest.list;
import static nl.evvora.actiecode.activity.ShopsTabActivityTest.row;
import static org.junit.Assert.*;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.fragment.CouponDetailsFragment;
import nl.evvora.actiecode.bo.ShopCouponBO;
import nl.evvora.actiecode.bo.ShopDetailsBO;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The Favourites tab lists the favourite shops with their coupons.
 */
public class FavoritesTabActivityTest extends AppTestCase {

    @Test
    public void shopHeartedOnItsDetailsShowsWithItsCouponOnceAndItsHeartRemovesIt() throws Exception {
        startRegistered();
        ShopsTabActivity shops = Robolectric.buildActivity(ShopsTabActivity.class).setup().get();
        settle();
        // Opens shop 2's details, row at position 2, then taps the heart on the row tagged with
        // shop 2 that is shown after settling.
        list(shops).performItemClick(row(list(shops), "2"), 2, 0);
        settle();
        click(row(list(shops), "2").findViewById(R.id.favoriteButton));

        FavoritesTabActivity tab = openTab();
        // The shop is listed once, followed by its one coupon.
        assertEquals(Arrays.asList("Boekhandel De Uil", "Tweede boek halve prijs"), rows(tab));
        // Tapping the same heart in the favourites tab empties its adapter. The service's list,
        // read back as JSON text, is then an empty array.
        click(row(list(tab), "2").findViewById(R.id.favoriteButton));
        assertEquals(0, list(tab).getAdapter().getCount());
        assertEquals("[]", ShopsTabActivityTest.serviceFavorites());
    }

    @Test
    public void afterALoginTheTabShowsTheLoginsFavouritesAndACouponOpensItsDetails() {
        startRegistered();
        // A favourite of the device's own user, which the login replaces.
        ShopsTabActivity shops = Robolectric.buildActivity(ShopsTabActivity.class).setup().get();
        settle();
        // Shop 1 is hearted before the login, but its title is absent from the rows expected
        // afterwards.
        click(row(list(shops), "1").findViewById(R.id.favoriteButton));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailInput)).setText("jan@example.org");
        ((EditText) login.findViewById(R.id.passwordInput)).setText("geheim");
        click(login.findViewById(R.id.submitButton));

        // After the login the tab lists two shops, each followed by its coupons, in adapter order.
        FavoritesTabActivity tab = openTab();
        assertEquals(Arrays.asList("Boekhandel De Uil", "Tweede boek halve prijs", "Fietsenhuis Spaak",
                "Gratis onderhoudsbeurt", "€ 25 korting op e-bikes"), rows(tab));
        // Position 1 is the first shop's coupon. Clicking it shows CouponDetailsFragment, whose
        // texts include the coupon code.
        list(tab).performItemClick(list(tab).getChildAt(1), 1, 0);
        settle();
        assertTrue(tab.getSupportFragmentManager().findFragmentById(R.id.activityContent) instanceof CouponDetailsFragment);
        assertTrue(visibleTexts(tab.findViewById(R.id.activityContent)).contains("UIL2HALF"));
    }

    private static FavoritesTabActivity openTab() {
        // Builds a fresh tab and settles so the list is filled before it is read.
        FavoritesTabActivity tab = Robolectric.buildActivity(FavoritesTabActivity.class).setup().get();
        settle();
        return tab;
    }

    /** The titles of the listed shops and coupons, in list order; an empty row by its class. */
    static List<String> rows(FavoritesTabActivity tab) {
        // list(tab) is looked up again on each pass, so the count and the items come from the
        // adapter set at that moment.
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list(tab).getAdapter().getCount(); i++) {
            Object item = list(tab).getAdapter().getItem(i);
            titles.add(item instanceof ShopDetailsBO ? ((ShopDetailsBO) item).getTitle()
                    : item instanceof ShopCouponBO ? ((ShopCouponBO) item).getTitle() : item.getClass().getSimpleName());
        }
        return titles;
    }
}
