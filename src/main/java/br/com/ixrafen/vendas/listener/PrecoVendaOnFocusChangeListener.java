/*
 * When the sale-price field loses focus, strips the currency mask from its text, reads the digits
 * as cents and stores that value as the item's sale price, then recomputes the item total. The
 * price is updated only when the product has a positive table price, but the bound row is redrawn
 * either way. The time the handler takes is logged under the benchmark tag.
 */
package br.com.ixrafen.vendas.listener;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import br.com.ixrafen.vendas.adapter.ProdutoIncluidoAdapter;
import br.com.ixrafen.vendas.model.ItemPedido;
import br.com.ixrafen.vendas.utils.ConverterUtils;
import br.com.ixrafen.vendas.utils.L;

import java.text.NumberFormat;

public class PrecoVendaOnFocusChangeListener implements View.OnFocusChangeListener {

    private ConverterUtils converter;

    private ItemPedido itemPedido;
    private ProdutoIncluidoAdapter adapter;

    private int position;
    private double lastPrecoVenda;
    private NumberFormat nf;

    public PrecoVendaOnFocusChangeListener(ItemPedido itemPedido, ProdutoIncluidoAdapter adapter, int position) {
        this.nf = NumberFormat.getCurrencyInstance();
        this.itemPedido = itemPedido;
        this.adapter = adapter;
        this.position = position;
        this.converter = ConverterUtils.getInstance();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        L.m("onFocusChange PrecoVenda");
        if (!hasFocus) {

            Log.i("benchmark", "precoVenda->onFocusChange");
            long inicio = System.currentTimeMillis();

            String precoVenda = ((EditText) view).getText().toString();
            // Empty text becomes "0,00", which strips to "000" and parses to 0.
            if (precoVenda.equals("")) {
                precoVenda = "0,00";
            }

            // Products whose table price is 0 or less keep their current sale price; text that is
            // still not a number after mask removal makes parseDouble throw NumberFormatException,
            // which is not caught.
            if (itemPedido.getProduto().getPrecoTabela() > 0) {

                // remove a mascara monetaria e converte de centavos para reais
                double valorPrecoVenda = Double.parseDouble(precoVenda.replaceAll("[R$]", "")
                        .replaceAll("[R]", "")
                        .replaceAll("[$]", "")
                        .replaceAll("[,]", "")
                        .replaceAll("[.]", "")
                        .replaceAll("[ ]", "")) / 100;

                // A zero price is stored as is; any other value is rounded through roundCurrency
                // first.
                if (valorPrecoVenda == 0d) {
                    itemPedido.setPrecoVenda(0d);
                    itemPedido.calcularValorTotal();
                } else {
                    itemPedido.setPrecoVenda(converter.roundCurrency(valorPrecoVenda));
                    itemPedido.calcularValorTotal();
                }
            }

            adapter.notifyItemChanged(position);

            // Elapsed milliseconds since the handler started.
            Log.i("benchmark", "duraçao: " + (System.currentTimeMillis() - inicio));
        }
    }
}
