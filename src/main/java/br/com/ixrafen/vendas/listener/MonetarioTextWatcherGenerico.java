package br.com.ixrafen.vendas.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.ixrafen.vendas.utils.ConverterUtils;

/**
 * Keeps a value field masked as currency, as MonetarioProdutoIncluidoTextWatcher does without the
 * discount field.
 */
public class MonetarioTextWatcherGenerico implements TextWatcher {

    private EditText etValor;

    public MonetarioTextWatcherGenerico(EditText etValor) {
        this.etValor = etValor;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String valorString = s.toString().replaceAll("[R$,. ]", "");
        try {
            // Digits are read as cents, e.g. "R$ 12,34" becomes 1234 and then 12.34.
            double valor = Double.parseDouble(valorString) / 100;
            // Detached during setText so that rewriting the text does not re-enter this watcher.
            etValor.removeTextChangedListener(this);
            etValor.setText(ConverterUtils.getInstance().doubleToCurrency(valor));
            etValor.addTextChangedListener(this);
            etValor.setSelection(etValor.getText().length());
        } catch (NumberFormatException e) {

        }
    }
}
