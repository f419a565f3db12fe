/*
 * Stand-in for MPAndroidChart 2.x PercentFormatter (com.github.mikephil.charting.formatter), which
 * no registry reachable here serves. Given to PieData to say its values are shown as percentages;
 * the stand-in charts draw no values, so it formats nothing.
 */
package com.github.mikephil.charting.formatter;

public class PercentFormatter {
}
