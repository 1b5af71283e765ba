/*
 * Keeps a sale-price field and a discount-percentage field in step while the user types the price.
 * onTextChanged strips currency mask characters, reads the digits as cents and rewrites the price
 * field formatted. afterTextChanged turns the parsed price into a discount percentage relative to
 * the table price and writes it into the discount field. The callbacks share the parsed price
 * through precoVenda.
 */
package br.com.ixrafen.vendas.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.ixrafen.vendas.utils.ConverterUtils;

public class MonetarioProdutoIncluidoTextWatcher implements TextWatcher {

    private EditText etPrecoVenda;
    private EditText etDesconto;
    private double precoTabela;

    private String precoVendaString;
    private double precoVenda;
    private double descontoDouble;

    public MonetarioProdutoIncluidoTextWatcher(EditText etPrecoVenda, EditText etDesconto, double precoTabela) {
        this.etPrecoVenda = etPrecoVenda;
        this.etDesconto = etDesconto;
        this.precoTabela = precoTabela;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        // A price not below the table price gives zero discount; example: table 200, price 170
        // gives (30 * 100) / 200 = 15.
        if (precoVenda < precoTabela) {
            double diferenca = precoTabela - precoVenda;
            descontoDouble = (diferenca * 100) / (precoTabela);
        } else {
            descontoDouble = 0d;
        }

        etDesconto.setText(ConverterUtils.getInstance().doubleToCurrencyParaEditText(descontoDouble));

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        precoVendaString = s.toString();

        boolean hasMask = ((precoVendaString.indexOf(" ") > -1 || precoVendaString.indexOf("") > -1) &&
                (precoVendaString.indexOf(".") > -1 || precoVendaString.indexOf(",") > -1 || precoVendaString.indexOf("R$") > -1 || precoVendaString.indexOf("R") > -1)) ||
                precoVendaString.indexOf("$") > -1;

        // Currency symbols, separators and spaces are removed so only the digits remain.
        if (hasMask) {
            precoVendaString = precoVendaString.replaceAll("[R$]", "")
                    .replaceAll("[R]", "")
                    .replaceAll("[$]", "")
                    .replaceAll("[,]", "")
                    .replaceAll("[.]", "")
                    .replaceAll("[ ]", "");
        }

        // If parsing fails, for instance on an empty field, precoVenda keeps its previous value
        // and afterTextChanged reuses it.
        try {
            // Digits count as cents: "R$ 1.234,56" becomes "123456" and then 1234.56.
            precoVenda = Double.parseDouble(precoVendaString) / 100;
            // Detached during the rewrite so this setText does not re-enter onTextChanged; the
            // caret is then moved to the end.
            etPrecoVenda.removeTextChangedListener(this);
            etPrecoVenda.setText(ConverterUtils.getInstance().doubleToCurrency(precoVenda));
            etPrecoVenda.addTextChangedListener(this);
            etPrecoVenda.setSelection(etPrecoVenda.getText().length());
        } catch (NumberFormatException e) {

        }
    }
}
