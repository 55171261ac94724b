/*
 * Tests the tour's two modes. Built from the intent a first launch returns, the tour ends by
 * starting the coupons tab and setting TOUR_SHOWN_KEY. Built from the intent Settings starts, it
 * only finishes. pageThrough walks the five pages with the button and checks each page's text and
 * label, so these tests need tour_texts to hold at least five entries.
 */
package nl.evvora.actiecode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The tour pages through five pages; on a first launch it ends on the coupons tab, from
 * Settings it goes back.
 */
public class TourActivityTest extends AppTestCase {

    @Test
    public void firstLaunchPagesToCloseWhichOpensTheCouponsAndBackDoesNothing() {
        ActivityController<TourActivity> controller = Robolectric.buildActivity(TourActivity.class, launchApp(null)).setup();
        TourActivity tour = controller.get();

        // On a first launch back is ignored, and the tour does not finish.
        tour.onBackPressed();
        assertFalse(tour.isFinishing());
        pageThrough(tour);

        assertTrue(tour.isFinishing());
        assertEquals(CouponsTabActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ContextHolder.getInstance().getBooleanPrefferenceProperty("TOUR_SHOWN_KEY", false));
        controller.pause().stop().destroy();
    }

    @Test
    public void firstLaunchSwipeOnTheLastPageOpensTheCouponsOnce() {
        ActivityController<TourActivity> controller = Robolectric.buildActivity(TourActivity.class, launchApp(null)).setup();
        TourActivity tour = controller.get();
        // Jumps to index 4, the last page, then drags left from x 300 to x 100 over 20 ms. That
        // swipe past the end finishes the tour just as close would.
        tour.getPager().setCurrentItem(4);

        tour.getPager().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        tour.getPager().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        tour.getPager().dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 100, 0));

        assertTrue(tour.isFinishing());
        assertEquals(CouponsTabActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        // A second read returns null, so the coupons tab was started once only.
        assertNull(shadowOf(tour).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    @Test
    public void fromSettingsAfterTheFirstRunTourCloseGoesBack() {
        // A full first run sets TOUR_SHOWN_KEY. Its coupons intent is read off the queue so it
        // does not affect the later Settings check.
        ActivityController<TourActivity> first = Robolectric.buildActivity(TourActivity.class, launchApp(null)).setup();
        pageThrough(first.get());
        shadowOf(first.get()).getNextStartedActivity(); // the coupons tab
        first.pause().stop().destroy();
        SettingsTabActivity settings = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
        settle();
        click(settings.findViewById(R.id.tourButton));
        Intent fromSettings = shadowOf(settings).getNextStartedActivity();
        ActivityController<TourActivity> controller = Robolectric.buildActivity(TourActivity.class, fromSettings).setup();
        TourActivity tour = controller.get();

        pageThrough(tour);

        assertTrue(tour.isFinishing());
        // Closing the tour from Settings finishes it without starting anything.
        assertNull(shadowOf(tour).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    /**
     * Checks each page's text and the button's label, taps "next" up to the last page and then
     * taps its "close".
     */
    private static void pageThrough(TourActivity tour) {
        String[] pageTexts = tour.getResources().getStringArray(R.array.tour_texts);
        TextView button = (TextView) tour.findViewById(R.id.nextTextButton);
        // The button reads next on pages 0 to 3 and close on page 4. Each click moves one page on,
        // and the click on page 4 ends the tour.
        for (int page = 0; page < 5; page++) {
            assertEquals(page, tour.getPager().getCurrentItem());
            assertTrue(visibleTexts(tour.getPager()).contains(pageTexts[page]));
            assertEquals(tour.getString(page < 4 ? R.string.tour_next : R.string.tour_close), button.getText().toString());
            click(button);
        }
    }
}
