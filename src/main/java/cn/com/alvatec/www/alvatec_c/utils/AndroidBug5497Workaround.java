package cn.com.alvatec.www.alvatec_c.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Android bug 5497: in a full-screen window, adjustResize does not shrink the content when the
 * soft keyboard opens. This resizes the content view to the visible part of the window by hand,
 * and reports when the keyboard shows or hides.
 */
public class AndroidBug5497Workaround {

    /**
     * 软键盘显示、隐藏的回调
     */
    public interface KeyboardChange {
        void keyboardShow();

        void keyboardHide();
    }

    public static void assistActivity(Activity activity, KeyboardChange keyboardChange) {
        new AndroidBug5497Workaround(activity, keyboardChange);
    }

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private int originalHeight;
    private KeyboardChange keyboardChange;

    private AndroidBug5497Workaround(Activity activity, KeyboardChange keyboardChange) {
        this.keyboardChange = keyboardChange;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        originalHeight = frameLayoutParams.height;
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Only a change of the visible height is handled, so each layout pass does not resize again.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // More than a quarter of the screen covered is taken as the keyboard; less is only
            // the status or navigation bar.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                frameLayoutParams.height = usableHeightNow;
                keyboardChange.keyboardShow();
            } else {
                // Back to the height the layout had before the keyboard came.
                frameLayoutParams.height = originalHeight;
                keyboardChange.keyboardHide();
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Height of the window part that the keyboard leaves visible.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
