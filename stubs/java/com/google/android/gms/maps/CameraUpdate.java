// Stand-in for Google Play services' CameraUpdate (Play services can't run here): the position to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition posicao;

    CameraUpdate(CameraPosition posicao) {
        this.posicao = posicao;
    }
}
