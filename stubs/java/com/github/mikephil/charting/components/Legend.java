// Stand-in for MPAndroidChart's Legend (no registry here serves the library): styling only, not drawn.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendPosition { RIGHT_OF_CHART, BELOW_CHART_LEFT }

    public enum LegendForm { SQUARE }

    public void setPosition(LegendPosition p) {
    }

    public void setForm(LegendForm f) {
    }

    public void setFormSize(float s) {
    }

    public void setTextSize(float s) {
    }

    public void setXEntrySpace(float s) {
    }

    public void setYEntrySpace(float s) {
    }

    public void setYOffset(float o) {
    }
}
