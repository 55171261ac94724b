/*
 * Stand-in for the PullToRefreshListView library (com.markupartist): a ListView whose first
 * header is a refresh bar. A tap on the bar, or pulling the list down from the top by more than
 * the bar's height and letting go, shows "Laden…" and calls the OnRefreshListener.
 * Written from the app's calls only; no resources.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final String LABEL_IDLE = "Tik of trek omlaag om te vernieuwen";
    private static final String LABEL_RELEASE = "Loslaten om te vernieuwen";
    private static final String LABEL_LOADING = "Laden\u2026";

    private LinearLayout mRefreshView;
    private TextView mLabel;
    private TextView mLastUpdated;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mStartY = -1;
    private int mPullPadding;
    private int mBasePaddingTop;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mBasePaddingTop = pad;
        // The header here is a plain layout with two text views and hard-coded Dutch labels, where
        // the library inflates its own header layout, which also shows an arrow image and a
        // progress bar.
        mRefreshView = new LinearLayout(context);
        mRefreshView.setOrientation(LinearLayout.VERTICAL);
        mRefreshView.setGravity(Gravity.CENTER);
        mRefreshView.setPadding(pad, pad, pad, pad);
        mRefreshView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setTypeface(Typeface.DEFAULT_BOLD);
        mRefreshView.addView(mLabel);

        mLastUpdated = new TextView(context);
        mLastUpdated.setGravity(Gravity.CENTER);
        mLastUpdated.setVisibility(View.GONE);
        mRefreshView.addView(mLastUpdated);

        mRefreshView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefresh();
            }
        });
        showIdle();
        // Must be the first header: callers count list positions from 1.
        addHeaderView(mRefreshView, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Unlike the library, which scrolls the list past the header once a refresh completes, this
     * stub only resets the label and leaves the header in view.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        showIdle();
    }

    public void setLastUpdated(CharSequence lastUpdated) {
        mLastUpdated.setText(lastUpdated);
        mLastUpdated.setVisibility(lastUpdated == null ? View.GONE : View.VISIBLE);
    }

    /** Height of the refresh header, measured without any pull padding. */
    public int getmRefreshViewHeight() {
        int width = getWidth();
        int widthSpec = width > 0
                ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mRefreshView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return mRefreshView.getMeasuredHeight() - mPullPadding;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch that starts on the (clickable) header reaches onTouchEvent only from the first
        // move on, so the start of the pull is noted here as well.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (getFirstVisiblePosition() != 0) {
                    endPull();
                    mStartY = -1;
                } else if (mStartY < 0) {
                    mStartY = ev.getY();
                } else if (!mRefreshing) {
                    float pulled = ev.getY() - mStartY;
                    setPullPadding(pulled > 0 ? (int) (pulled / 2) : 0);
                    mLabel.setText(pulled > getmRefreshViewHeight() ? LABEL_RELEASE : LABEL_IDLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean pulledFar = mStartY >= 0 && getFirstVisiblePosition() == 0
                        && ev.getY() - mStartY > getmRefreshViewHeight();
                endPull();
                mStartY = -1;
                if (pulledFar) {
                    startRefresh();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endPull();
                mStartY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mLabel.setText(LABEL_LOADING);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void endPull() {
        setPullPadding(0);
        if (!mRefreshing) {
            showIdle();
        }
    }

    private void setPullPadding(int extra) {
        if (extra == mPullPadding) {
            return;
        }
        mPullPadding = extra;
        mRefreshView.setPadding(mRefreshView.getPaddingLeft(), mBasePaddingTop + extra,
                mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
    }

    private void showIdle() {
        mLabel.setText(LABEL_IDLE);
    }
}
