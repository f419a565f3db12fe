/*
 * Stand-in for MPAndroidChart 2.x Legend (com.github.mikephil.charting.components), which no
 * registry reachable here serves. Written from this app's calls only: keeps the settings it is
 * given.
 */
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        BELOW_CHART_LEFT
    }

    public enum LegendForm {
        CIRCLE
    }

    private LegendPosition position;
    private LegendForm form;
    private float formSize;
    private float xEntrySpace;
    private float yEntrySpace;
    private int textColor;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setFormSize(float formSize) {
        this.formSize = formSize;
    }

    public void setXEntrySpace(float xEntrySpace) {
        this.xEntrySpace = xEntrySpace;
    }

    public void setYEntrySpace(float yEntrySpace) {
        this.yEntrySpace = yEntrySpace;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
