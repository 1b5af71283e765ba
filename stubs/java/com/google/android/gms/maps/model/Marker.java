// Stand-in for Google Play services' Marker (Play services can't run here): holds its options; the map that
// creates it handles the info window.
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;
    private final String title, snippet;
    private final BitmapDescriptor icon;

    protected Marker(MarkerOptions o) {
        position = o.position;
        title = o.title;
        snippet = o.snippet;
        icon = o.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        position = latlng;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Not in the library: the icon given in the options, for tests. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        janela(true);
    }

    public void hideInfoWindow() {
        janela(false);
    }

    public boolean isInfoWindowShown() {
        return false;
    }

    /** Overridden by GoogleMap.addMarker: shows or hides the info window. */
    protected void janela(boolean mostrar) {
    }
}
