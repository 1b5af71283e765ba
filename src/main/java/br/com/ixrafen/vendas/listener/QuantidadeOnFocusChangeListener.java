/*
 * When the quantity field loses focus, parses its text as an integer, stores it as the item's
 * quantity and asks the adapter to redraw the bound row, logging the handler's duration under the
 * benchmark tag.
 */
package br.com.ixrafen.vendas.listener;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import br.com.ixrafen.vendas.adapter.ProdutoIncluidoAdapter;
import br.com.ixrafen.vendas.model.ItemPedido;
import br.com.ixrafen.vendas.utils.L;

public class QuantidadeOnFocusChangeListener implements View.OnFocusChangeListener {

    private ItemPedido itemPedido;
    private ProdutoIncluidoAdapter adapter;

    private int position;
    private int lastQuantidade;

    public QuantidadeOnFocusChangeListener(ItemPedido itemPedido, ProdutoIncluidoAdapter adapter, int position){
        this.itemPedido = itemPedido;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        L.m("onFocusChange Quantidade");
        if(!hasFocus){

            Log.i("benchmark", "Quantidade->onFocusChange");
            long inicio = System.currentTimeMillis();

            String strQuantidade = ((EditText) view).getText().toString();

            // An empty field counts as quantity 0.
            if(strQuantidade.equals("")){
                strQuantidade = "0";
            }

            // Non-integer text, or a value outside int range, throws NumberFormatException here,
            // uncaught.
            int quantidade = Integer.parseInt(strQuantidade);

            if(quantidade == 0){
                itemPedido.setQuantidade(0);
            }else {
                itemPedido.setQuantidade(quantidade);
            }

            // The row is redrawn so its views reflect the new quantity.
            adapter.notifyItemChanged(position);

            Log.i("benchmark", "duraçao: " + (System.currentTimeMillis() - inicio));
        }
    }
}
