// Stand-in for MPAndroidChart 2.x's ChartData (no registry here serves the library): x labels, data sets, formatter.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class ChartData<T extends DataSet<? extends Entry>> {
    private final List<String> xVals;
    private final List<T> dataSets;
    private ValueFormatter formatter;

    public ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public int getXValCount() {
        return xVals.size();
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public T getDataSetByIndex(int i) {
        return dataSets.get(i);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public int getYValCount() {
        int n = 0;
        for (T s : dataSets)
            n += s.getEntryCount();
        return n;
    }

    public Entry getEntryForHighlight(Highlight h) {
        return dataSets.get(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex());
    }

    public void setValueFormatter(ValueFormatter f) {
        formatter = f;
    }

    public ValueFormatter getValueFormatter() {
        return formatter;
    }

    /**
     * Empty here, as is the colour setter below; MPAndroidChart hands the value to every data set.
     */
    public void setValueTextSize(float s) {
    }

    public void setValueTextColor(int c) {
    }
}
