/*
 * Tests the popup that shows an online coupon's code. details opens CouponDetailsFragment in a
 * coupons tab and returns its urlSwitcher view. The tab is kept in a field because the clipboard
 * and the started popup are read through it. One test slides the code and follows the countdown on
 * the main looper's clock; the other taps the code and then the shop button. Both check the
 * clipboard and that the browser intent points at the host's go/ path for the coupon id.
 */
package nl.evvora.actiecode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.fragment.CouponDetailsFragment;
import nl.evvora.actiecode.activity.fragment.CouponDetailsFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The shop popup that the code of an online coupon opens.
 */
public class ShopPopupActivityTest extends AppTestCase {

    /**
     * Set by details, so each test calls details before clipboard or clipboardManager.
     */
    private CouponsTabActivity tab;

    private View details(String id) {
        startRegistered();
        tab = Robolectric.buildActivity(CouponsTabActivity.class).setup().get();
        settle();
        tab.showFragment(CouponDetailsFragment.newInstance(id));
        settle();
        return tab.findViewById(R.id.urlSwitcher);
    }

    private String clipboard() {
        return clipboardManager().getPrimaryClip().getItemAt(0).getText().toString();
    }

    private ClipboardManager clipboardManager() {
        return (ClipboardManager) tab.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static void touch(View view, int action, float x) {
        // Builds one touch event at the given x and y 10, with down and event time both now and no
        // meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs the delayed tasks that fall due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void slidingTheCodeCopiesItAndTheCountdownOpensTheShop() {
        View view = details("102");
        View slide = view.findViewById(R.id.slideLayout);
        // Down at x 10, a move to x 200 and up there drag the slide across. Then the clock passes
        // the animation duration plus 100 ms so the code runs after the animation.
        touch(slide, MotionEvent.ACTION_DOWN, 10);
        touch(slide, MotionEvent.ACTION_MOVE, 200);
        touch(slide, MotionEvent.ACTION_UP, 200);
        idle(CouponDetailsFragment.ANIMATION_DURATION + 100);

        assertEquals("UIL2HALF", clipboard());
        ShopPopupActivity popup = open(shadowOf(tab).getNextStartedActivity(), ShopPopupActivity.class);
        assertEquals("UIL2HALF", ((TextView) popup.findViewById(R.id.codeText)).getText().toString());
        // The clipboard is emptied once the popup is open. The final check then shows the popup
        // copies the code again.
        clipboardManager().setPrimaryClip(ClipData.newPlainText("label", ""));
        TextView timer = (TextView) popup.findViewById(R.id.timerText);
        // The timer reads 5 down to 1, one second per step, with nothing started in between. After
        // the fifth second the browser intent is started and the popup finishes.
        for (int i = 5; i > 0; i--) {
            assertEquals(String.valueOf(i), timer.getText().toString());
            assertNull(shadowOf(popup).getNextStartedActivity());
            idle(1000);
        }
        Intent browser = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(CouponDetailsFragmentTest.host() + "go/102", browser.getDataString());
        assertTrue(popup.isFinishing());
        assertEquals("UIL2HALF", clipboard());
    }

    @Test
    public void tappingTheCodeOpensThePopupWhereItCopiesTheCodeAndTheShopButtonOpensTheShop() {
        View view = details("105");
        // A plain tap on the code copies it at once and starts the popup.
        click(view.findViewById(R.id.codeText));
        assertEquals("KAASGRATIS", clipboard());

        ShopPopupActivity popup = open(shadowOf(tab).getNextStartedActivity(), ShopPopupActivity.class);
        clipboardManager().setPrimaryClip(ClipData.newPlainText("label", ""));
        click(popup.findViewById(R.id.codeText));
        assertEquals("KAASGRATIS", clipboard());

        // The shop button opens the same go/ link the countdown would and finishes the popup.
        click(popup.findViewById(R.id.winkelButton));
        Intent browser = shadowOf(popup).getNextStartedActivity();
        assertEquals(CouponDetailsFragmentTest.host() + "go/105", browser.getDataString());
        assertTrue(popup.isFinishing());
    }
}
