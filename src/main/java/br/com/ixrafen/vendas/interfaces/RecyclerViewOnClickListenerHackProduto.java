/*
 * Callback for a product row click, receiving the clicked view, its row position and the row's
 * Produto.
 */
package br.com.ixrafen.vendas.interfaces;

import android.view.View;

import br.com.ixrafen.vendas.model.Produto;

public interface RecyclerViewOnClickListenerHackProduto {

    public void onClickListenerHack(View view, int position, Produto produto);

}
