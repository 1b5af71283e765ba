// Stand-in for MPAndroidChart's Easing (no registry here serves the library): only the option names the code uses.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseInOutQuad }
}
