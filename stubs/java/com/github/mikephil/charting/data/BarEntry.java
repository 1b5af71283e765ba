// Stand-in for MPAndroidChart 2.x's BarEntry (no registry here serves the library).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
