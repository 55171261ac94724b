/*
 * Stand-in for the ViewPagerIndicator library (com.viewpagerindicator): CirclePageIndicator.
 * Draws one stroked circle per pager page in a centred row, the current page filled.
 * setViewPager takes over the pager's page listener and passes every event on to the listener
 * given with setOnPageChangeListener. Written from the app's calls only.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {

    private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrent;

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mStroke.setStyle(Paint.Style.STROKE);
        mStroke.setStrokeWidth(density);
        mStroke.setColor(0xFF808080);
        mFill.setStyle(Paint.Style.FILL);
        mFill.setColor(0xFFFFFFFF);
    }

    public void setFillColor(int color) {
        mFill.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        mStroke.setColor(color);
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * This stub takes a pager without an adapter and just draws nothing, unlike the library's
     * setViewPager, which throws IllegalStateException in that case.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        mCurrent = pager.getCurrentItem();
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (mListener != null) {
                    mListener.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mCurrent = position;
                invalidate();
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) Math.ceil(2 * mRadius + mStroke.getStrokeWidth())
                + getPaddingTop() + getPaddingBottom();
        // Width here comes only from the spec and the suggested minimum, whereas the library
        // measures it from the page count, radius and padding.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        int count = mPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float step = mRadius * 3;
        float rowWidth = step * (count - 1);
        float left = getPaddingLeft();
        float x = left + (getWidth() - left - getPaddingRight() - rowWidth) / 2f;
        float top = getPaddingTop();
        float y = top + (getHeight() - top - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = x + i * step;
            if (i == mCurrent) {
                canvas.drawCircle(cx, y, mRadius, mFill);
            }
            canvas.drawCircle(cx, y, mRadius, mStroke);
        }
    }
}
