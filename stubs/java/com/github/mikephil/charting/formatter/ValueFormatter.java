// Stand-in for MPAndroidChart's ValueFormatter (no registry here serves the library): turns a drawn value into text.
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
