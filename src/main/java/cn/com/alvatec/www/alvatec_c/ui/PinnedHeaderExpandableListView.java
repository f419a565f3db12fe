package cn.com.alvatec.www.alvatec_c.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the header of the first visible group pinned at its top. The
 * header view comes from OnHeaderUpdateListener.getPinnedHeader() (null means no header) and is
 * drawn over the list, not added as a child. The next group's row pushes it up as it arrives.
 *
 * The list listens to its own scrolling to move the header, so setOnScrollListener keeps the
 * caller's listener and forwards every callback to it.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnHeaderUpdateListener {
        /** The view to pin, or null for none. */
        View getPinnedHeader();

        /** Fill the pinned header for the group now at the top. */
        void updatePinnedHeader(int firstVisibleGroupPos);
    }

    private OnScrollListener mScrollListener;
    private OnHeaderUpdateListener mHeaderUpdateListener;
    private View mHeaderView;
    private boolean mHeaderShown;
    private int mHeaderOffset;

    private final int mTouchSlop;
    private boolean mDownOnHeader;
    private float mDownX;
    private float mDownY;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        mHeaderUpdateListener = listener;
        refreshHeader();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        refreshHeader();
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        refreshHeader();
    }

    /**
     * Asks the listener for the header, fills it for the first visible group, measures it to the
     * list width and places it, pushed up when the next group's row reaches it.
     */
    private void refreshHeader() {
        mHeaderShown = false;
        mHeaderView = mHeaderUpdateListener == null ? null : mHeaderUpdateListener.getPinnedHeader();
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (mHeaderView == null || adapter == null || getWidth() == 0) {
            invalidate();
            return;
        }
        int firstVisiblePos = getFirstVisiblePosition();
        int groupPos = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos));
        if (groupPos < 0 || groupPos >= adapter.getGroupCount()) {
            invalidate();
            return;
        }
        mHeaderUpdateListener.updatePinnedHeader(groupPos);

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int headerHeight = mHeaderView.getMeasuredHeight();
        mHeaderView.layout(0, 0, width, headerHeight);

        mHeaderOffset = 0;
        if (groupPos + 1 < adapter.getGroupCount()) {
            int nextGroupFlatPos = getFlatListPosition(getPackedPositionForGroup(groupPos + 1));
            View nextGroupView = getChildAt(nextGroupFlatPos - firstVisiblePos);
            if (nextGroupView != null) {
                int nextTop = nextGroupView.getTop() - getPaddingTop();
                if (nextTop < headerHeight) {
                    mHeaderOffset = nextTop - headerHeight;
                }
            }
        }
        mHeaderShown = true;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderShown && mHeaderView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mHeaderOffset);
            canvas.clipRect(0, 0, mHeaderView.getWidth(), mHeaderView.getHeight());
            mHeaderView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * A tap on the pinned header must not click the row hidden under it, so such a tap is ended
     * with ACTION_CANCEL instead of ACTION_UP. Drags that start on the header still scroll.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOnHeader = mHeaderShown && mHeaderView != null
                        && mDownY >= getPaddingTop()
                        && mDownY < getPaddingTop() + mHeaderOffset + mHeaderView.getHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownOnHeader && (Math.abs(ev.getX() - mDownX) > mTouchSlop
                        || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
                    mDownOnHeader = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDownOnHeader) {
                    mDownOnHeader = false;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    boolean handled = super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return handled;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
