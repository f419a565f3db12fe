package cn.com.alvatec.www.alvatec_c.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height always equals its width (the grid cells of the personal centre).
 */
public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width decides both sides; children are then measured against the square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
