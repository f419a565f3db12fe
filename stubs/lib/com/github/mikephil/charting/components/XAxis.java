/*
 * Stand-in for MPAndroidChart 2.x XAxis (com.github.mikephil.charting.components), which no
 * registry reachable here serves. Written from this app's calls only: keeps the settings it is
 * given.
 */
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position;
    private boolean drawGridLines;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }
}
