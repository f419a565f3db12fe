package cn.com.alvatec.www.alvatec_c.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Vertical LinearLayout whose first child is a collapsible header and whose second child is the
 * content (give the content layout_height 0dp with layout_weight 1, so it takes the freed space).
 *
 * Dragging up while any of the header shows shrinks the header. Dragging down while the header is
 * not fully shown grows it, but only when OnGiveUpTouchEventListener.giveUpTouchEvent says the
 * content has given up the touch (for a list: it is scrolled to its top). On release the header
 * settles fully open or fully closed, whichever is nearer.
 */
public class StickyLayout extends LinearLayout {

    public interface OnGiveUpTouchEventListener {
        boolean giveUpTouchEvent(MotionEvent event);
    }

    private OnGiveUpTouchEventListener mGiveUpTouchEventListener;
    private final int mTouchSlop;
    private float mLastX;
    private float mLastY;
    private ValueAnimator mAnimator;
    /** Header height set by the last drag step; layout can lag behind several move events. */
    private int mHeaderHeight;

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener l) {
        mGiveUpTouchEventListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View header = getChildAt(0);
        if (header == null || getChildCount() < 2) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastX;
                float dy = event.getY() - mLastY;
                if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
                    return false;
                }
                int current = header.getHeight();
                if ((dy < 0 && current > 0)
                        || (dy > 0 && current < getFullHeaderHeight() && mGiveUpTouchEventListener != null
                        && mGiveUpTouchEventListener.giveUpTouchEvent(event))) {
                    mLastY = event.getY();
                    mHeaderHeight = current;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View header = getChildAt(0);
        if (header == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the down event; keep the gesture.
                mLastY = event.getY();
                mHeaderHeight = header.getHeight();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                mLastY = event.getY();
                setHeaderHeight((int) (mHeaderHeight + dy));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int full = getFullHeaderHeight();
                smoothSetHeaderHeight(mHeaderHeight * 2 >= full ? full : 0);
                return true;
            default:
                return true;
        }
    }

    /**
     * The header's natural height for the current width, whatever height it is now squeezed to.
     * Measured each time because the header's content can change (it is filled from the server).
     */
    private int getFullHeaderHeight() {
        View header = getChildAt(0);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return header.getMeasuredHeight();
    }

    private void setHeaderHeight(int height) {
        View header = getChildAt(0);
        int full = getFullHeaderHeight();
        if (height < 0) {
            height = 0;
        } else if (height > full) {
            height = full;
        }
        mHeaderHeight = height;
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // Fully open goes back to wrap_content, so later content changes resize the header.
        lp.height = height >= full ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
        header.setLayoutParams(lp);
    }

    private void smoothSetHeaderHeight(int to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mHeaderHeight, to);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }
}
