// Stand-in for MPAndroidChart's XAxis (no registry here serves the library): styling only, not drawn.
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition p) {
    }

    public void setDrawGridLines(boolean b) {
    }

    public void setSpaceBetweenLabels(int n) {
    }
}
