package nl.evvora.actiecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.viewpagerindicator.tour.fragment.manager.TourPagesManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import nl.evvora.actiecode.activity.SplashScreenActivity;
import nl.evvora.actiecode.googleanalytics.AnalitycsManager;
import nl.evvora.actiecode.manager.ImagePagesManager;
import nl.evvora.actiecode.sql.SQLDataManager;
import nl.evvora.actiecode.sql.SQLImageManager;
import nl.evvora.actiecode.task.DataTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import webservice.CouponService;

/**
 * Runs the app under Robolectric against a fresh replacement service. Each test gets a new
 * MainApplication; the process-wide singletons of the app are let go before it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected CouponService service;

    @Before
    public void startService() throws Exception {
        service = new CouponService();
        System.setProperty("actiecode.service.url", service.start());
        SQLDataManager.destroy();
        SQLImageManager.destroy();
        ImagePagesManager.getInstance().destroy();
        // The tour's page cache has no reset of its own; its pages may still sit in an activity
        // that another test left running (the system destroys a finished activity, Robolectric
        // does not).
        Field tourPages = TourPagesManager.class.getDeclaredField("instance");
        tourPages.setAccessible(true);
        tourPages.set(null, null);
    }

    @After
    public void stopService() {
        settle();
        AnalitycsManager.clear();
        service.stop();
    }

    /**
     * Waits for the running data tasks and image loads, and runs what they posted to the UI
     * thread, until nothing is left to do.
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            looper.idle();
            if (!busy() && looper.isIdle()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not settle");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Reads the thread groups, which take a thread in before start() returns: a task that
     * starts the next one and ends is never missed between the two.
     */
    protected static boolean busy() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        Thread[] threads = new Thread[root.activeCount() + 100];
        int count = root.enumerate(threads, true);
        for (int i = 0; i < count; i++) {
            if (threads[i] instanceof DataTask || "ImageLoader".equals(threads[i].getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the app from its launcher screen and returns the screen the start-up chain opens.
     */
    public static Intent launchApp(Intent launch) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        settle();
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Creates the activity that the intent names, as the system would, and lets it load.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent, Class<T> expected) {
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Registers the device, fills the caches of the start-up and marks the tour as seen, as a
     * first run of the app does.
     */
    protected void startRegistered() {
        launchApp(null);
        ContextHolder.getInstance().setBooleanPrefferenceProperty("TOUR_SHOWN_KEY", true);
    }

    protected static void click(View view) {
        view.performClick();
        settle();
    }

    /**
     * The texts of the shown text views under the view, in layout order.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
