/*
 * ViewPager that watches drags on its last page and calls the listener when the finger has moved
 * left by more than 10 dp. Each touch sequence reports at most once. Every event is still passed
 * on, so normal paging is unchanged.
 */
package nl.evvora.actiecode.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import nl.evvora.actiecode.activity.ILastSwipeListener;
import nl.evvora.actiecode.util.GlobalUtil;

public class TourPager extends ViewPager {

    public TourPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TourPager(Context context) {
        super(context);
    }

    /**
     * X position at ACTION_DOWN; each move is measured against it.
     */
    float mStartDragX;

    /**
     * Cleared on each ACTION_DOWN, so a new swipe can report again.
     */
    boolean mLastSwipeReported;

    ILastSwipeListener listener;

    public void setLastSwipeListener(ILastSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartDragX = x;
                mLastSwipeReported = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // swiping left on the last page, reported once per swipe
                if (!mLastSwipeReported && mStartDragX - x > GlobalUtil.convertDpiToPixels(getContext(), 10)) {
                    // The listener must be set before the user can reach the last page. The
                    // threshold is converted per event: 10 dp at density 2 needs more than 20 px.
                    if (getCurrentItem() == getAdapter().getCount() - 1) {
                        mLastSwipeReported = true;
                        listener.lastSwipeDetected();
                    }
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
