/*
 * Checks two ways into the win screen: a tap on the win button in the cities tab header, and a
 * launch intent whose ITEM_PARAM_ extra is "winpromotion". The first test follows the tab through
 * pause and resume, and expects the count badge to go from "1" to gone once the win screen has
 * been opened and closed. Expected dates go through GlobalUtil's formatter, so they follow the
 * app's own date format.
 */
package nl.evvora.actiecode.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.util.GlobalUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The win button of the tab headers and the "winpromotion" push open the promotion; once it
 * is seen the count badge hides.
 */
public class WinScreenActivityTest extends AppTestCase {

    @Test
    public void headerButtonOpensThePromotionAndTheBadgeHidesOnReturn() {
        startRegistered();
        ActivityController<CitiesTabActivity> controller = Robolectric.buildActivity(CitiesTabActivity.class).setup();
        settle();
        CitiesTabActivity tab = controller.get();
        View winButton = tab.findViewById(R.id.winLayout);
        TextView count = (TextView) tab.findViewById(R.id.winCount);
        assertEquals(View.VISIBLE, winButton.getVisibility());
        assertEquals("1", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());

        click(winButton);
        // The tab is paused before the win screen opens, so the resume further down plays the
        // return from it, and the badge check at the end depends on that.
        controller.pause();
        WinScreenActivity win = open(shadowOf(tab).getNextStartedActivity(), WinScreenActivity.class);
        // subList(2, 5) takes entries 2 to 4, because the end index is exclusive. These are the
        // start, end and winner dates. Entries 0 and 1 are the header texts "Terug" and
        // "Winactie", as the second test checks.
        assertEquals(asList("Start: " + day("2026-01-01 00:00:00"), "Einde: " + day("2099-12-31 23:59:59"),
                "Winnaar bekend: " + day("2099-12-31 23:59:59")), texts(win).subList(2, 5));
        assertTrue(((ImageView) win.findViewById(R.id.winImage)).getDrawable() != null);
        click(win.findViewById(R.id.backButton));
        assertTrue(win.isFinishing());

        controller.resume();
        assertEquals(View.GONE, count.getVisibility());
    }

    @Test
    public void winPromotionPushOpensTheWinScreen() {
        startRegistered();

        // launchApp hands back the intent the app starts next, which open then brings up as a
        // WinScreenActivity.
        Intent next = launchApp(new Intent().putExtra("ITEM_PARAM_", "winpromotion"));

        WinScreenActivity win = open(next, WinScreenActivity.class);
        assertEquals(asList("Terug", "Winactie", "Start: " + day("2026-01-01 00:00:00")), texts(win).subList(0, 3));
    }

    private static List<String> texts(WinScreenActivity win) {
        return visibleTexts(win.getWindow().getDecorView());
    }

    /**
     * Formats a "yyyy-MM-dd HH:mm:ss" value with the app's own GlobalUtil method, so the expected
     * text is never written by hand.
     */
    private static String day(String date) {
        return GlobalUtil.getFormattedDateMonthDate(date);
    }
}
