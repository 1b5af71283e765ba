// Stand-in for MPAndroidChart 2.x's DataSet (no registry here serves the library): entries, label and colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.Collections;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> yVals;
    private final String label;
    private List<Integer> colors = Collections.singletonList(Color.rgb(140, 234, 255));

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public int getEntryCount() {
        return yVals.size();
    }

    public String getLabel() {
        return label;
    }

    /**
     * This stub returns only an exact x-index match or null, while MPAndroidChart 2.x may return
     * the entry at the closest x index.
     */
    public T getEntryForXIndex(int x) {
        for (T e : yVals)
            if (e.getXIndex() == x)
                return e;
        return null;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public int getColor(int i) {
        return colors.get(i % colors.size());
    }
}
