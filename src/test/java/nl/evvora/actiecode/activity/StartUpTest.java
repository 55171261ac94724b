/*
 * Runs the launcher through launchApp and checks what it returns. On success that is the next
 * screen's intent; on a refused registration it is null, with an alert. Registration state lives
 * in ContextHolder preferences and the start-up lists in SQLDataManager, so a second launchApp in
 * the same test sees what the first stored.
 */
package nl.evvora.actiecode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.sql.SQLDataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The launcher screen registers the device, stores the start-up data and opens the next
 * screen.
 */
public class StartUpTest extends AppTestCase {

    @Test
    public void firstLaunchRegistersStoresAndOpensTheTour() {
        Intent next = launchApp(null);

        ContextHolder holder = ContextHolder.getInstance();
        assertTrue(holder.isFirstRegistered());
        assertFalse(holder.getHash().isEmpty());
        // The start-up data fills three categories, three slides and one win.
        assertEquals(3, SQLDataManager.getInstance().getCategories().size());
        assertEquals(3, SQLDataManager.getInstance().getSlides().size());
        assertEquals(1, SQLDataManager.getInstance().getWins().size());
        assertEquals(TourActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TourActivity.MODE_FIRST_LOAD, next.getIntExtra("TOUR_MODE_KEY", 0));
    }

    @Test
    public void laterLaunchKeepsTheHashAndOpensTheCoupons() {
        launchApp(null);
        String hash = ContextHolder.getInstance().getHash();
        // Marking the tour as shown makes the second launch go to the coupons tab, and the hash
        // from the first registration is kept.
        ContextHolder.getInstance().setBooleanPrefferenceProperty("TOUR_SHOWN_KEY", true);

        Intent next = launchApp(null);

        assertEquals(hash, ContextHolder.getInstance().getHash());
        assertEquals(CouponsTabActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void registrationErrorShowsTheServiceMessage() {
        // The service refuses a device id with characters outside letters, digits and '-'.
        ContextHolder.getInstance().setStringPrefferenceProperty("DEVICE_ID_KEY", "kapot toestel");

        // With a device id containing a space, the launch gives no next intent, leaves the device
        // unregistered and shows the service's message in an alert.
        Intent next = launchApp(null);

        assertNull(next);
        assertFalse(ContextHolder.getInstance().isFirstRegistered());
        assertEquals("Ongeldig apparaat-ID", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
