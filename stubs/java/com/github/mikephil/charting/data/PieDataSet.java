// Stand-in for MPAndroidChart 2.x's PieDataSet (no registry here serves the library).
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setSliceSpace(float s) {
    }

    public void setSelectionShift(float s) {
    }
}
