/*
 * Stand-in for MPAndroidChart 2.x LineData (com.github.mikephil.charting.data), which no registry
 * reachable here serves. The x labels and the lines drawn over them, kept as given.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {

    private final List<String> xVals;
    private final List<LineDataSet> dataSets;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }
}
