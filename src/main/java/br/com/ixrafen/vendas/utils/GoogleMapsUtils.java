/*
 * Maps marker color names to Google Maps hue constants and decides whether a new location fix
 * should replace the current best one. isBetterLocation compares the age of the two fixes first
 * and, when they are within 30 seconds of each other, falls back to accuracy and to
 * isSameProvider. The class keeps no state.
 */
package br.com.ixrafen.vendas.utils;

import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class GoogleMapsUtils {

    public static final String COR_MARCADOR_AZUL = "HUE_BLUE";
    public static final String COR_MARCADOR_VERMELHO = "HUE_RED";
    public static final String COR_MARCADOR_LARANJA = "HUE_ORANGE";
    public static final String COR_MARCADOR_VERDE = "HUE_GREEN";
    public static final String COR_MARCADOR_AMARELO = "HUE_YELLOW";
    /**
     * 30000 ms, or 30 seconds, compared against differences of Location.getTime() in
     * milliseconds.
     */
    private static final long TIME_TO_CHECK_NEWER_LOCATION = 30000L;

    public GoogleMapsUtils() {

    }

    /**
     * An unknown name leaves 0F, which equals HUE_RED; a null color throws NullPointerException.
     */
    public static float getMarkerColorConstant(String color) {
        float ret = 0F;
        if (color.equals(COR_MARCADOR_AMARELO))
            ret = BitmapDescriptorFactory.HUE_YELLOW;
        else if (color.equals(COR_MARCADOR_AZUL))
            ret = BitmapDescriptorFactory.HUE_BLUE;
        else if (color.equals(COR_MARCADOR_LARANJA))
            ret = BitmapDescriptorFactory.HUE_ORANGE;
        else if (color.equals(COR_MARCADOR_VERDE))
            ret = BitmapDescriptorFactory.HUE_GREEN;
        else if (color.equals(COR_MARCADOR_VERMELHO))
            ret = BitmapDescriptorFactory.HUE_RED;
        return ret;
    }

    public static boolean isBetterLocation(Location location,
                                           Location currentBestLocation) {

        boolean ret;
        // With no current fix, any location wins; location itself must not be null.
        if (currentBestLocation == null) {
            ret = true;
        } else {

            // E.g. new fix at 100000 ms and current at 60000 ms: the delta of 40000 exceeds 30000,
            // so it is accepted regardless of accuracy.
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > TIME_TO_CHECK_NEWER_LOCATION;
            boolean isSignificantlyOlder = timeDelta < -TIME_TO_CHECK_NEWER_LOCATION;
            boolean isNewer = timeDelta > 0;

            if (isSignificantlyNewer) {
                ret = true;
            } else if (isSignificantlyOlder) {
                ret = false;
            } else {

                // Accuracy is a radius in meters, so smaller is better; the int cast truncates,
                // e.g. 10.7 - 10.2 = 0.5 becomes 0 and counts as equally accurate.
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
                        .getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                boolean isFromSameProvider = isSameProvider(
                        location.getProvider(),
                        currentBestLocation.getProvider());

                // Within the 30 s window, a more accurate fix always wins; a newer one wins if not
                // less accurate, or if at most 200 m worse and from the same provider.
                if (isMoreAccurate) {
                    ret = true;
                } else if (isNewer && !isLessAccurate) {
                    ret = true;
                } else if (isNewer && !isSignificantlyLessAccurate
                        && isFromSameProvider) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        }
        return ret;

    }

    private static boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
