/*
 * Callback for a list row click, receiving the clicked view and its row position.
 */
package br.com.ixrafen.vendas.interfaces;

import android.view.View;

public interface RecyclerViewOnClickListenerHack {

    public void onClickListenerHack(View view, int position);

}
