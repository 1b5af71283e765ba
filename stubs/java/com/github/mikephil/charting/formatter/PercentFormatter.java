// Stand-in for MPAndroidChart's PercentFormatter (no registry here serves the library): one decimal and " %".
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter implements ValueFormatter {
    private final DecimalFormat formato = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value) {
        return formato.format(value) + " %";
    }
}
