/*
 * Saves coupons into the SQLite cache under a category or under null, and reads back each list on
 * its own. Removing the null list leaves the category lists in place. The second test checks that
 * a cached coupon keeps its category id, title, end date, y/n flags and the shop's title and logo.
 */
package nl.evvora.actiecode.sql;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.bo.CategoryBO;
import nl.evvora.actiecode.bo.CouponBO;
import nl.evvora.actiecode.bo.IBOObject;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The coupon cache keeps each category's coupons apart, with "0" for the list of all coupons.
 */
public class SQLDataManagerTest extends AppTestCase {

    private final SQLDataManager sql = SQLDataManager.getInstance();
    private final CategoryBO food = new CategoryBO("1", "Eten en drinken", "");
    private final CategoryBO leisure = new CategoryBO("2", "Vrije tijd", "");

    @Test
    public void couponsAreStoredReadAndRemovedPerCategory() throws Exception {
        // A null category saves into the list of all coupons. Coupon 101 goes there and also under
        // food.
        sql.saveCouponBO(coupon("101"), null);
        sql.saveCouponBO(coupon("105"), null);
        sql.saveCouponBO(coupon("101"), food);
        sql.saveCouponBO(coupon("102"), leisure);

        // The list reads back in the order the coupons were saved.
        assertEquals(asList("101", "105"), ids(sql.getCoupons(null)));
        assertEquals(asList("101"), ids(sql.getCoupons(food)));

        // The cast picks the CategoryBO overload. Removing with null clears only the list of all
        // coupons.
        sql.removeCoupons((CategoryBO) null);

        assertTrue(sql.getCoupons(null).isEmpty());
        assertEquals(asList("101"), ids(sql.getCoupons(food)));
        assertEquals(asList("102"), ids(sql.getCoupons(leisure)));
    }

    @Test
    public void cachedCouponKeepsWhatTheListShows() throws Exception {
        sql.saveCouponBO(coupon("104"), leisure);

        CouponBO cached = (CouponBO) sql.getCoupons(leisure).get(0);

        // The category id is "2", from leisure, the category the coupon was saved under, not the
        // "0" given to the constructor.
        assertEquals("2", cached.getCategoryId());
        assertEquals("Titel 104", cached.getTitle());
        assertEquals("2099-01-31 23:59:59", cached.getEndDate());
        // The "y" and "n" strings of the JSON read back as true, true and false.
        assertTrue(cached.isExclusive() && cached.isUseOnline() && !cached.isUseOffline());
        assertEquals("Fietsenhuis Spaak", cached.getShop().getTitle());
        assertEquals("http://x/images/shop3.png", cached.getShop().getLogo());
    }

    /**
     * Builds a coupon from JSON with the given id, a "Titel " title, a fixed end date, the y/n
     * flags and shop 3. The constructor's second argument is "0".
     */
    private static CouponBO coupon(String id) throws Exception {
        return new CouponBO(new JSONObject("{\"id\":\"" + id + "\",\"title\":\"Titel " + id + "\","
                + "\"endDate\":\"2099-01-31 23:59:59\",\"isExclusive\":\"y\",\"use_online\":\"y\",\"use_offline\":\"n\","
                + "\"shop\":{\"id\":\"3\",\"title\":\"Fietsenhuis Spaak\",\"logo\":\"http://x/images/shop3.png\"}}"), "0");
    }

    private static List<String> ids(List<IBOObject> coupons) {
        List<String> ids = new ArrayList<String>();
        for (IBOObject coupon : coupons) {
            ids.add(((CouponBO) coupon).getId());
        }
        return ids;
    }
}
