// Stand-in for MPAndroidChart's YAxis (no registry here serves the library): styling only, not drawn.
package com.github.mikephil.charting.components;

public class YAxis {
    public void setEnabled(boolean b) {
    }
}
