// Stand-in for MPAndroidChart 2.x's BarDataSet (no registry here serves the library).
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setBarSpacePercent(float p) {
    }
}
