/*
 * Stand-in for MPAndroidChart 2.x YAxis (com.github.mikephil.charting.components), which no
 * registry reachable here serves. Written from this app's calls only: keeps the setting it is
 * given.
 */
package com.github.mikephil.charting.components;

public class YAxis {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
