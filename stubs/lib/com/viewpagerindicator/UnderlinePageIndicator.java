/*
 * Stand-in for the ViewPagerIndicator library (com.viewpagerindicator): UnderlinePageIndicator.
 * Draws the pager's current page as an underline segment, view width / page count wide, in the
 * selected colour, following the pager as it scrolls. With setFades(true) the line is drawn
 * half transparent. Written from the app's calls only.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class UnderlinePageIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    private boolean mFades;
    private int mPosition;
    private float mOffset;

    public UnderlinePageIndicator(Context context) {
        super(context);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFades(boolean fades) {
        mFades = fades;
        invalidate();
    }

    public void setSelectedColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        mPosition = pager.getCurrentItem();
        mOffset = 0;
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                mPosition = position;
                mOffset = offset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                mOffset = 0;
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        invalidate();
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
        float left = getPaddingLeft();
        float width = (getWidth() - left - getPaddingRight()) / (float) count;
        float start = left + width * (mPosition + mOffset);
        // With fades on, the library fades the line out after scrolling stops and back in on
        // scroll; this stub only draws it at half alpha the whole time.
        int alpha = mFades ? 0x80 : 0xFF;
        mPaint.setAlpha(alpha);
        canvas.drawRect(start, getPaddingTop(), start + width, getHeight() - getPaddingBottom(), mPaint);
    }
}
