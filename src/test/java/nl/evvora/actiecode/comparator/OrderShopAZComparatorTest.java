/*
 * Sorts shops by title with OrderShopAZComparator. Empty titles must come first, and letters
 * compare without regard to case, so "amazon" precedes "Apple" and "Zalando" ends the list.
 */
package nl.evvora.actiecode.comparator;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.evvora.actiecode.bo.BaseShopBO;
import nl.evvora.actiecode.bo.IBOObject;

import org.junit.Test;

public class OrderShopAZComparatorTest {

    @Test
    public void emptyTitlesComeFirstAndCaseDoesNotChangeTheOrder() {
        List<IBOObject> shops = new ArrayList<IBOObject>();
        for (String title : new String[] {"bol", "", "Apple", "amazon", "Zalando", ""}) {
            // An empty anonymous subclass is enough, since the comparator is only given titles.
            BaseShopBO shop = new BaseShopBO() { };
            shop.setTitle(title);
            shops.add(shop);
        }
        Collections.sort(shops, new OrderShopAZComparator());
        List<String> titles = new ArrayList<String>();
        for (IBOObject shop : shops) {
            titles.add(((BaseShopBO) shop).getTitle());
        }
        assertEquals(Arrays.asList("", "", "amazon", "Apple", "bol", "Zalando"), titles);
    }
}
