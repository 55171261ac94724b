package nl.evvora.actiecode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn upright, with its maximum at the top. It tells progress set from code apart from
 * progress set by the finger, and reports when the finger is lifted.
 */
public class VerticalSeekBar extends SeekBar {

    public interface OnTextHideListener {
        public void onTextHide();
    }

    private OnTextHideListener onTextHideListener;
    private boolean setByCode;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTextHideListener(OnTextHideListener listener) {
        onTextHideListener = listener;
    }

    public void setProgressPosition(int progress) {
        setByCode = true;
        setProgress(progress);
    }

    public boolean isSetByCode() {
        return setByCode;
    }

    /**
     * Lays the rotated thumb out again after a progress change.
     */
    public void resetSize() {
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /**
     * The finger's height on the bar gives the progress: the top is the maximum.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setByCode = false;
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                resetSize();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onTextHideListener != null) {
                    onTextHideListener.onTextHide();
                }
                break;
        }
        return true;
    }
}
