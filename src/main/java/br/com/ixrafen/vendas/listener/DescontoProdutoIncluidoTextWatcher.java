/*
 * Keeps a discount-percentage field and a sale-price field in step while the user types.
 * onTextChanged strips mask characters, reads the digits as hundredths of a percent and rewrites
 * the discount field formatted. afterTextChanged then derives the sale price from the table price
 * and that percentage and writes it into the price field. The two callbacks share state through
 * descontoDouble, which onTextChanged sets and afterTextChanged reads.
 */
package br.com.ixrafen.vendas.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.ixrafen.vendas.utils.ConverterUtils;

public class DescontoProdutoIncluidoTextWatcher implements TextWatcher {

    private EditText etDesconto;
    private EditText etPrecoVenda;
    private double precoTabela;

    private String descontoString;
    private double descontoDouble;
    private double precoVenda;

    public DescontoProdutoIncluidoTextWatcher(EditText etDesconto, EditText etPrecoVenda, double precoTabela) {
        this.etDesconto = etDesconto;
        this.etPrecoVenda = etPrecoVenda;
        this.precoTabela = precoTabela;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        precoVenda = 0d;
        // A negative percentage matches neither branch and leaves the price at 0.
        if (descontoDouble > 0d) {
            // Example: precoTabela 200 and descontoDouble 15 give (1 - 0.15) * 200 = 170.
            precoVenda = (1 - (descontoDouble / 100)) * precoTabela;
        } else if (descontoDouble == 0d) {
            precoVenda = precoTabela;
        }
        if (precoVenda < 0) {
            precoVenda = 0d;
        }

        etPrecoVenda.setText(ConverterUtils.getInstance().doubleToCurrency(precoVenda));

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        descontoString = s.toString();

        boolean hasMask = ((descontoString.indexOf(" ") > -1 || descontoString.indexOf("") > -1) &&
                (descontoString.indexOf(".") > -1 || descontoString.indexOf(",") > -1 || descontoString.indexOf("%") > -1));

        if (hasMask) {
            descontoString = descontoString.replaceAll("[,]", "")
                    .replaceAll("[.]", "")
                    .replaceAll("[ ]", "")
                    .replaceAll("[%]", "");
        }

        // If parsing fails, for instance on an empty field, descontoDouble keeps its previous
        // value and afterTextChanged reuses it.
        try {
            // Digits count as hundredths: "1250" gives 12.5.
            descontoDouble = Double.parseDouble(descontoString) / 100;

            // The watcher is detached while rewriting the field so its own setText does not
            // re-enter onTextChanged; after re-attaching, the caret is moved to the end.
            etDesconto.removeTextChangedListener(this);
            etDesconto.setText(ConverterUtils.getInstance().doubleToCurrencyParaEditText(descontoDouble));
            etDesconto.addTextChangedListener(this);
            etDesconto.setSelection(etDesconto.getText().length());
        } catch (NumberFormatException e) {

        }
    }
}
