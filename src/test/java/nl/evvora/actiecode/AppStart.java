package nl.evvora.actiecode;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start command (see the README): runs the launcher screen with MainApplication under
 * Robolectric against the replacement service, waits for the start-up chain and prints the screen
 * it lands on. Not part of the test run.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent next = launchApp(null);
        System.out.println("==== actiecode started ====");
        if (next == null) {
            System.out.println("No screen opened; dialog: "
                    + org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            return;
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        settle();
        System.out.println("Screen: " + screen.getSimpleName());
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
