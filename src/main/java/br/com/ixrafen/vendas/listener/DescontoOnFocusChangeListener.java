/*
 * When a discount field loses focus, parses its text as a comma-decimal number, stores it rounded
 * on the bound ItemPedido, recomputes the item total and asks the adapter to redraw that row. The
 * item, adapter and row position are fixed at construction, so each listener instance serves a
 * single row.
 */
package br.com.ixrafen.vendas.listener;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.ixrafen.vendas.adapter.ProdutoIncluidoAdapter;
import br.com.ixrafen.vendas.model.ItemPedido;
import br.com.ixrafen.vendas.utils.ConverterUtils;
import br.com.ixrafen.vendas.utils.L;

public class DescontoOnFocusChangeListener implements View.OnFocusChangeListener {

    private ConverterUtils converter;

    private ItemPedido itemPedido;
    private ProdutoIncluidoAdapter adapter;

    private int position;
    private TextView txtPrecoVenda;
    private TextView txtTotalItem;

    public DescontoOnFocusChangeListener(ItemPedido itemPedido, ProdutoIncluidoAdapter adapter, int position) {
        this.itemPedido = itemPedido;
        this.adapter = adapter;
        this.position = position;
        converter = ConverterUtils.getInstance();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        L.m("onFocusChange Desconto");
        if (!hasFocus) {

            String desconto = ((EditText) view).getText().toString();
            // An empty field is treated as zero and written back, so the field shows 0,00 instead
            // of staying blank.
            if (desconto.equals("")) {
                desconto = "0,00";
                ((EditText) view).setText(desconto);
            }

            // Only the comma becomes a dot, so "12,5" parses as 12.5; other non-numeric text makes
            // parseDouble throw NumberFormatException, which is not caught here.
            double descontoAtual = Double.parseDouble(desconto.replace(",", "."));
            itemPedido.setDesconto(converter.roundCurrency(descontoAtual));

            // Recomputed before the notify so the redrawn row shows the new total.
            itemPedido.calcularValorTotal();

            adapter.notifyItemChanged(position);
        }
    }
}
