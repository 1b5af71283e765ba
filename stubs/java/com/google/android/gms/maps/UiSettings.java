// Stand-in for Google Play services' UiSettings (Play services can't run here): keeps the flags.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean botaoLocalizacao = true, toolbar = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        botaoLocalizacao = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return botaoLocalizacao;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        toolbar = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return toolbar;
    }
}
