/*
 * Supplies Google Maps with the inner content of a marker's info window, filling a title and an
 * HTML-formatted snippet from the marker. Because getInfoWindow returns null, the map keeps its
 * default window frame and asks getInfoContents for the view to place inside it.
 */
package br.com.ixrafen.vendas.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Adapter do Mapa
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    LayoutInflater inflater = null;

    public CustomInfoWindowAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Get info window
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * Get info contents
     */
    @Override
    public View getInfoContents(Marker marker) {

        View markerInfo = null;

        if (marker != null) {
            // Inflated with no parent because the map places the returned view itself; a new view
            // is built on each call.
            markerInfo = this.inflater.inflate(R.layout.maps_marker_info, null);

            if (marker.getTitle() != null) {
                TextView tv = (TextView) markerInfo.findViewById(R.id.maps_marker_info_title);
                tv.setText(marker.getTitle());
            }

            if (marker.getSnippet() != null) {
                TextView tv = (TextView) markerInfo.findViewById(R.id.maps_marker_info_snippet);
                // The snippet is parsed as HTML, so tags in it change the formatting; a null title
                // or snippet leaves that field with the layout's own text.
                tv.setText(Html.fromHtml(marker.getSnippet()));
            }
        }

        // For a null marker this is null, and the map then falls back to its default contents.
        return markerInfo;
    }

}
