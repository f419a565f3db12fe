/*
 * Stand-in for MPAndroidChart 2.x Entry (com.github.mikephil.charting.data), which no registry
 * reachable here serves. One value, tied to the x label at xIndex.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }
}
