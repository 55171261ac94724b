/*
 * Builds a sectioned adapter with two sections of 3 and 2 shop rows, and checks how flat positions
 * map to sections. Each section takes one header position before its rows. View type 0 is the
 * header and each section's rows get their own type after it, so two sections give 3 types.
 * Positions past the end give null, -1 or the count.
 */
package nl.evvora.actiecode.adapter;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.bo.IBOObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SectionedAdapterTest extends AppTestCase {

    @Test
    public void positionsAndViewTypesRunAcrossTheSections() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The header view is never drawn in this test, so the override can return null.
        SectionedAdapter adapter = new SectionedAdapter() {
            @Override
            protected View getHeaderView(String caption, View convertView, ViewGroup parent) {
                return null;
            }
        };
        List<IBOObject> b = items(2);
        adapter.addSection("A", new ShopsListAdapter(activity, R.layout.shop_item, items(3), null));
        adapter.addSection("B", new ShopsListAdapter(activity, R.layout.shop_item, b, null));

        // A: header 0, shops 1-3; B: header 4, shops 5-6.
        assertEquals(7, adapter.getCount());
        // sectionPosition ignores case: "b" finds section B and gives 5, the position of its first
        // row, not its header at 4. An unknown name gives the count, 7.
        assertEquals(5, adapter.sectionPosition("b"));
        assertEquals(7, adapter.sectionPosition("Q"));
        assertEquals("B", adapter.getItemSection(4).getName());
        assertEquals("B", adapter.getItemSection(6).getName());
        assertSame(b.get(1), adapter.getItem(6));
        assertNull(adapter.getItem(7));
        assertNull(adapter.getItemSection(7));

        assertEquals(3, adapter.getViewTypeCount());
        List<Integer> types = new ArrayList<Integer>();
        for (int i = 0; i <= 7; i++) {
            types.add(adapter.getItemViewType(i));
        }
        // Position 7 lies past the end and gets type -1.
        assertEquals(Arrays.asList(0, 1, 1, 1, 0, 2, 2, -1), types);
        // Header positions are not enabled, while row positions are.
        assertFalse(adapter.isEnabled(4));
        assertTrue(adapter.isEnabled(5));
    }

    /**
     * Plain anonymous IBOObject instances. Only their identity matters, as the assertSame check on
     * b.get(1) shows.
     */
    private static List<IBOObject> items(int count) {
        List<IBOObject> items = new ArrayList<IBOObject>();
        while (items.size() < count) {
            items.add(new IBOObject() { });
        }
        return items;
    }
}
