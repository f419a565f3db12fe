/*
 * Turns ViewPager pages about their vertical axis so neighbouring pages look like faces of a
 * rotating cube.
 */
package cn.com.alvatec.www.alvatec_c.ui.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 立方体效果
 */
public class CubeTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position)
    {

        // 左页
        if (position<=0)
        {
            view.setPivotX(view.getMeasuredWidth());
            view.setPivotY(view.getMeasuredHeight() * 0.5f);
            // At position -0.5 the page turns -45 degrees around its right edge, which is the edge
            // it shares with the incoming page.
            view.setRotationY(90f * position);

        }
        // 右页
        else if(position<=1)
        {
            view.setPivotX(0);
            view.setPivotY(view.getMeasuredHeight() * 0.5f);
            view.setRotationY(90f * position);
        }
    }

}
