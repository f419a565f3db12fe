/*
 * Stand-in for MPAndroidChart 2.x LineDataSet (com.github.mikephil.charting.data), which no
 * registry reachable here serves. Written from this app's calls only: one line's values, label and
 * style, kept as given.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stores the line's entries, label and style as given and uses none of them, whereas
 * MPAndroidChart's LineDataSet applies them when its chart draws the line.
 */
public class LineDataSet {

    private final List<Entry> yVals;
    private final String label;
    private boolean drawFilled;
    private boolean drawCircles;
    private float lineWidth;
    private float circleSize;
    private float valueTextSize;
    private int color;
    private int circleColor;
    private int highLightColor;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setCircleSize(float circleSize) {
        this.circleSize = circleSize;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setHighLightColor(int highLightColor) {
        this.highLightColor = highLightColor;
    }
}
