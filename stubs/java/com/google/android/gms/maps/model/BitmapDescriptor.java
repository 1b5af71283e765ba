// Stand-in for Google Play services' BitmapDescriptor (Play services can't run here): a default marker's hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** Not in the library: the marker hue, for tests. */
    public float getHue() {
        return hue;
    }
}
