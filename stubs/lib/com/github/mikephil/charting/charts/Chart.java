/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry reachable here
 * serves: the part shared by PieChart and LineChart. Written from this app's calls only. The charts
 * are plain views that keep the data and settings they are given; no renderer is rebuilt, so they
 * draw nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;

public abstract class Chart<T> extends View {

    private final Legend legend = new Legend();
    private T data;
    private String description;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the data shown. */
    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    /** Drops the data shown. */
    public void clear() {
        this.data = null;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }
}
