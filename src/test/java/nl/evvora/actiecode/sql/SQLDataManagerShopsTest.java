/*
 * Stores shop details built from JSON and checks what SQLDataManager returns. Saving a shop again
 * replaces its coupon list and the active count in the shop list, and a shop with an empty coupons
 * array reads back with null coupons. Favourites keep each shop once. Removing one by id keeps the
 * coupon rows its cached details still use, and removing with null clears every favourite along
 * with the coupons of a shop that was only a favourite.
 */
package nl.evvora.actiecode.sql;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.bo.IBOObject;
import nl.evvora.actiecode.bo.ShopBO;
import nl.evvora.actiecode.bo.ShopCouponBO;
import nl.evvora.actiecode.bo.ShopDetailsBO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The shop details and favourites in SQLite.
 */
public class SQLDataManagerShopsTest extends AppTestCase {

    private final SQLDataManager db = SQLDataManager.getInstance();

    @Test
    public void savingAShopAgainReplacesItsCouponsAndItsCount() throws Exception {
        db.saveOrUpdateShop(shop("3", "103", "104"));
        db.saveOrUpdateShop(shop("3", "104"));
        db.saveOrUpdateShop(shop("5"));
        // After the second save only coupon 104 is left, so the count in the shop list is "1"
        // rather than "2".
        assertEquals(Arrays.asList("3", "104"), ids(db.getShopDetails("3")));
        assertEquals("1", ((ShopBO) db.getShops().get(0)).getActiveActionCount());
        assertNull(db.getShopDetails("5").getCoupons());
    }

    @Test
    public void favouritesKeepEachCouponOnceAndAreRemovedOneByOneOrAll() throws Exception {
        ShopDetailsBO shop = shop("3", "103", "104");
        db.saveOrUpdateShop(shop);
        db.addToFavorites(shop);
        // Adding the same shop twice still gives one favourite; with shop 5 there are two.
        db.addToFavorites(shop);
        db.addToFavorites(shop("5"));
        assertEquals(2, db.getFavorites().size());
        assertEquals(Arrays.asList("3", "103", "104"), ids((ShopDetailsBO) db.getFavorites().get(0)));
        assertNull(((ShopDetailsBO) db.getFavorites().get(1)).getCoupons());

        db.removeFromFavorites("3");
        ContextHolder.getInstance().refreshFavorites();
        assertEquals(Arrays.asList("5"), ContextHolder.getInstance().getFavorites());
        // The shop's cached details keep the coupon rows they share with the favourite.
        assertEquals(2, db.getShopCoupons("3").size());
        db.addToFavorites(shop("7", "107"));
        // A null id removes every favourite. Shop 7 was only added as a favourite, never saved, so
        // its coupons are gone as well.
        db.removeFromFavorites(null);
        assertTrue(db.getFavorites().isEmpty());
        assertTrue(db.getShopCoupons("7").isEmpty());
    }

    /** A shop as shops/shop/{id}/coupons/0 sends it. */
    private static ShopDetailsBO shop(String id, String... couponIds) throws Exception {
        JSONArray coupons = new JSONArray();
        for (String couponId : couponIds) {
            coupons.put(new JSONObject().put("id", couponId));
        }
        return new ShopDetailsBO(new JSONObject().put("id", id).put("title", "Winkel " + id).put("coupons", coupons));
    }

    /** The shop's id, then its coupons' ids. */
    private static List<String> ids(ShopDetailsBO shop) {
        // Reads getCoupons without a null check, so it is only called on shops that have coupons.
        List<String> ids = new ArrayList<String>(Arrays.asList(shop.getId()));
        for (IBOObject coupon : shop.getCoupons()) {
            ids.add(((ShopCouponBO) coupon).getId());
        }
        return ids;
    }
}
