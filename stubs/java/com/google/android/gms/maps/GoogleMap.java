// Stand-in for Google Play services' GoogleMap (Play services can't run here): keeps markers, camera, flags and
// listeners; shows one marker's info window at a time inside the map's view, and a tap on it calls the listener.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    FrameLayout vista;
    private final List<Marker> marcadores = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
    private boolean minhaLocalizacao;
    private InfoWindowAdapter adapter;
    private OnInfoWindowClickListener infoWindowListener;
    private Marker aberto;
    private View janela;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options) {
            @Override
            protected void janela(boolean mostrar) {
                GoogleMap.this.janela(this, mostrar);
            }

            @Override
            public boolean isInfoWindowShown() {
                return aberto == this;
            }
        };
        marcadores.add(m);
        return m;
    }

    /** Not in the library: the markers added, for tests. */
    public List<Marker> getMarkers() {
        return marcadores;
    }

    private void janela(final Marker m, boolean mostrar) {
        if (janela != null && (mostrar || aberto == m)) {
            vista.removeView(janela);
            janela = null;
            aberto = null;
        }
        if (!mostrar || vista == null)
            return;
        View v = adapter == null ? null : adapter.getInfoWindow(m);
        if (v == null && adapter != null)
            v = adapter.getInfoContents(m);
        // The default window here shows only the title; the library's default shows the title and
        // the snippet.
        if (v == null) {
            TextView t = new TextView(vista.getContext());
            t.setText(m.getTitle());
            v = t;
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infoWindowListener != null)
                    infoWindowListener.onInfoWindowClick(m);
            }
        });
        vista.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        janela = v;
        aberto = m;
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once here; the library animates, so its camera position changes over time.
        camera = update.posicao;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only keeps the flag here; the library throws SecurityException when location permission
        // is missing.
        minhaLocalizacao = enabled;
    }

    public boolean isMyLocationEnabled() {
        return minhaLocalizacao;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowListener = listener;
    }
}
