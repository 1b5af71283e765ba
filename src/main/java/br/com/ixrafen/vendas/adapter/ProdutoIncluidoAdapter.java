/*
 * Shows the items of an order in a RecyclerView and lets the user edit each one in a dialog. The
 * adapter holds a reference to the caller's list of ItemPedido and to the Pedido, and changes both
 * in place. Binding recalculates each item's total. The dialog's OK button writes price, discount
 * and quantity back to the item at the tapped position, and can spread the discount to every item
 * through the order's global discount. The dialog and its input fields sit in adapter fields that
 * are rebuilt each time it opens, and removal is handed to the registered
 * RecyclerViewOnClickListenerHackProduto.
 */
package br.com.ixrafen.vendas.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.interfaces.RecyclerViewOnClickListenerHackProduto;
import br.com.ixrafen.vendas.listener.DescontoProdutoIncluidoTextWatcher;
import br.com.ixrafen.vendas.listener.MonetarioProdutoIncluidoTextWatcher;
import br.com.ixrafen.vendas.model.ItemPedido;
import br.com.ixrafen.vendas.model.Pedido;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import java.util.List;

public class ProdutoIncluidoAdapter extends RecyclerView.Adapter<ProdutoIncluidoAdapter.CustomViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * Assigned by reference in the constructor, so removals and dialog edits made here change the
     * caller's own list.
     */
    private List<ItemPedido> arrItemPedido;
    private Pedido pedido;

    private RecyclerViewOnClickListenerHackProduto mRecyclerViewOnClickListenerHack;

    private ConverterUtils converter;

    /**
     * Replaced with a new Dialog by each encontrarViewsDialog call; the OK, cancel and remove
     * handlers all reach the dialog that is open now through this field.
     */
    private Dialog dialogEditarItem;
    private EditText etDialogDesconto;
    private EditText etDialogQuantidade;
    private CheckBox checkDialogDesconto;
    private EditText etDialogPrecoVenda;

    public ProdutoIncluidoAdapter(Context context, Pedido pedido, List<ItemPedido> arrItemPedido) {
        this.context = context;
        this.pedido = pedido;
        this.arrItemPedido = arrItemPedido;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        converter = ConverterUtils.getInstance();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.rv_item_produto_incluido, parent, false);
        CustomViewHolder mViewHolder = new CustomViewHolder(v);

        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        ItemPedido ip = arrItemPedido.get(position);

        holder.tvItem.setText("ITEM " + ip.getCodigo());
        holder.tvNome.setText(ip.getProduto().getNome());
        holder.tvUnidade.setText(ip.getProduto().getUnidade());
        holder.tvTabela.setText(converter.doubleToCurrency(ip.getProduto().getPrecoTabela()));
        holder.tvQuantidade.setText(String.valueOf(ip.getQuantidade()));
        // The total is refreshed by calcularValorTotal on every bind before it is read, including
        // the rebind that follows notifyItemChanged from the dialog.
        ip.calcularValorTotal();
        holder.tvVenda.setText(converter.doubleToCurrency(ip.getPrecoVenda()));
        holder.tvDesconto.setText(converter.doubleToCurrencyParaEditText(ip.getDesconto()));
        holder.tvTotal.setText(converter.doubleToCurrency(ip.getValorTotal()));

    }

    /**
     * Must run before dialogEditarItem or any etDialog field is used: it builds a fresh Dialog,
     * sets the edit layout on it and looks up the inputs, overwriting references from any earlier
     * opening.
     */
    private void encontrarViewsDialog() {
        dialogEditarItem = new Dialog(context);
        dialogEditarItem.setContentView(R.layout.dialog_item_produto_incluido_editar);
        etDialogDesconto = (EditText) dialogEditarItem.findViewById(R.id.input_desconto);
        etDialogQuantidade = (EditText) dialogEditarItem.findViewById(R.id.input_quantidade);
        checkDialogDesconto = (CheckBox) dialogEditarItem.findViewById(R.id.dialog_produto_incluido_check_aplicar_todos);
        etDialogPrecoVenda = (EditText) dialogEditarItem.findViewById(R.id.input_preco_venda);
    }

    /**
     * Deletes every capital R, dollar sign, comma, period and space, so "R$ 1.234,56" becomes
     * "123456", the amount in cents; any other character is kept and passed on to stringToDouble.
     */
    public String unmask(String texto){
        return texto.replaceAll("[R]","").replaceAll("[$]","").replaceAll("[,]","").replaceAll("[.]", "").replaceAll("[ ]", "");
    }

    /**
     * Reads a string of cents as units: "123456" gives 1234.56 and "1000" gives 10.0. Blank or
     * empty text gives 0.0 without reaching parseDouble.
     */
    public Double stringToDouble(String valor){
        Double valorDouble;
        valorDouble = (valor.trim().length() > 0) ? (Double.parseDouble(valor) / 100) : 0.;
        return valorDouble;
    }

    @Override
    public int getItemCount() {
        return arrItemPedido.size();
    }

    // Método auxiliar para acrescentar novo item na lista
    public void addListItem(){
        // Only notifies: the caller must already have appended the item to the shared list, since
        // the last index is reported as the inserted one; an empty list reports position 0.
        if(arrItemPedido.size() > 0){
            notifyItemInserted(arrItemPedido.size()-1);
        } else {
            notifyItemInserted(0);
        }

    }

    // Método auxiliar para remover itens da lista
    public void removeListItem(int position){
        // The list shrinks before the notification so that getItemCount already returns the new
        // size when the RecyclerView reacts.
        arrItemPedido.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * Stores the callback for the dialog's remove button; while it is null, that button does
     * nothing.
     */
    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHackProduto r){
        mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * Holds one row's text views and opens the edit dialog for that row; as a View.OnClickListener
     * it also serves the dialog's remove button.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView tvItem;
        private TextView tvNome;
        private TextView tvUnidade;
        private TextView tvTotal;
        private TextView tvTabela;
        private TextView tvVenda;
        private TextView tvDesconto;
        private TextView tvQuantidade;


        public CustomViewHolder(View itemView) {
            super(itemView);

            tvItem = (TextView) itemView.findViewById(R.id.item_produto_incluido_txt_item);
            tvNome = (TextView) itemView.findViewById(R.id.item_produto_incluido_txt_titulo);
            tvUnidade = (TextView) itemView.findViewById(R.id.item_produto_incluido_txt_unidade);
            tvTotal = (TextView) itemView.findViewById(R.id.item_produto_incluido_txt_total);
            tvTabela = (TextView) itemView.findViewById(R.id.item_produto_incluido_txt_tabela);
            tvVenda = (TextView) itemView.findViewById(R.id.item_produto_incluido_txt_venda);
            tvDesconto = (TextView) itemView.findViewById(R.id.item_produto_incluido_txt_desconto);
            tvQuantidade = (TextView) itemView.findViewById(R.id.item_produto_incluido_txt_quantidade);

            AndroidUtils.setRobotoMedium(context, tvItem);

            itemView.setOnClickListener(this);

            // A view keeps a single click listener, so this one replaces the holder set just
            // above, and a row tap opens the dialog for the row's current adapter position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirDialogAlterarItem(getAdapterPosition());
                }
            });
        }

        /**
         * The OK handler writes back to the position captured here when the dialog opens, while
         * the remove handler reads getAdapterPosition at the moment of the click.
         */
        public void abrirDialogAlterarItem(final int position){

            // Called first because every dialog view used below is created by it.
            encontrarViewsDialog();
            //Views para incrementar/decrementar quantidade
            LinearLayout viewIncrementar = (LinearLayout) dialogEditarItem.findViewById(R.id.dialog_produto_incluido_view_incrementar);
            LinearLayout viewDecrementar = (LinearLayout) dialogEditarItem.findViewById(R.id.dialog_produto_incluido_view_decrementar);

            //Botões
            TextView tvOk = (TextView) dialogEditarItem.findViewById(R.id.dialog_produto_incluido_editar_btn_ok);
            TextView tvCancelar = (TextView) dialogEditarItem.findViewById(R.id.dialog_produto_incluido_editar_btn_cancelar);
            TextView tvRemover = (TextView) dialogEditarItem.findViewById(R.id.dialog_produto_incluido_editar_btn_remover);

            AndroidUtils.setRobotoMedium(context, tvOk);
            AndroidUtils.setRobotoMedium(context, tvCancelar);
            AndroidUtils.setRobotoMedium(context, tvRemover);


            dialogEditarItem.setTitle("Item " + arrItemPedido.get(position).getCodigo());
            dialogEditarItem.show();

            final ItemPedido itemPedido = arrItemPedido.get(position);

            // The fields are filled before any text watcher is attached, so these setText calls do
            // not reach the watchers.
            etDialogPrecoVenda.setText(converter.doubleToCurrency(itemPedido.getPrecoVenda()));
            etDialogDesconto.setText(converter.doubleToCurrencyParaEditText(itemPedido.getDesconto()));
            etDialogQuantidade.setText(String.valueOf(itemPedido.getQuantidade()));

            // The box starts checked whenever the order already carries a global discount.
            if(pedido.getDescontoGlobal() > 0){
                checkDialogDesconto.setChecked(true);
            } else {
                checkDialogDesconto.setChecked(false);
            }

            // Both watchers receive the two fields and the product's table price, and each stays
            // detached until its field gains focus.
            final TextWatcher descontoTextWatcher = new DescontoProdutoIncluidoTextWatcher(etDialogDesconto, etDialogPrecoVenda, itemPedido.getProduto().getPrecoTabela());
            final TextWatcher precoVendaTextWatcher = new MonetarioProdutoIncluidoTextWatcher(etDialogPrecoVenda, etDialogDesconto, itemPedido.getProduto().getPrecoTabela());

            // Focus decides which watcher listens: the field the user moves into gets its own
            // watcher and the other field's watcher is taken off.
            etDialogPrecoVenda.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        etDialogDesconto.removeTextChangedListener(descontoTextWatcher);
                        etDialogPrecoVenda.addTextChangedListener(precoVendaTextWatcher);
                    }
                }
            });

            etDialogDesconto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        etDialogPrecoVenda.removeTextChangedListener(precoVendaTextWatcher);
                        etDialogDesconto.addTextChangedListener(descontoTextWatcher);
                    }
                }
            });

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Price and discount are typed as masked text: a discount shown as "10,00"
                    // unmasks to "1000" and becomes 10.0.
                    String strVenda = unmask(etDialogPrecoVenda.getText().toString());
                    String strDesconto = unmask(etDialogDesconto.getText().toString());
                    String strQuantidade = etDialogQuantidade.getText().toString();

                    double venda = stringToDouble(strVenda);
                    double desconto = stringToDouble(strDesconto);
                    // An empty quantity counts as 0; any other non-digit text makes
                    // Integer.parseInt throw NumberFormatException.
                    strQuantidade = strQuantidade.trim().length() > 0 ? strQuantidade : "0";
                    int quantidade = Integer.parseInt(strQuantidade);

                    arrItemPedido.get(position).setPrecoVenda(converter.roundCurrency(venda));
                    arrItemPedido.get(position).setDesconto(converter.roundCurrency(desconto));
                    arrItemPedido.get(position).setQuantidade(quantidade);

                    // When checked, the discount typed here becomes the order's global discount,
                    // and aplicarDescontoGlobal then overwrites every item, this one included, so
                    // the sale price just entered is replaced by one derived from the table price.
                    // When unchecked, the global discount is reset to 0 and other items are left
                    // as they are.
                    if(checkDialogDesconto.isChecked()){
                        pedido.setDescontoGlobal(converter.roundCurrency(desconto));
                        aplicarDescontoGlobal();
                    } else {
                        pedido.setDescontoGlobal(converter.roundCurrency(0.0));
                    }

                    dialogEditarItem.dismiss();
                    // Only this row is refreshed here; aplicarDescontoGlobal has already asked for
                    // a full refresh when it ran.
                    notifyItemChanged(position);
                }
            });

            tvCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogEditarItem.dismiss();
                }
            });

            // The holder's own onClick handles this button and tells it apart by its id.
            tvRemover.setOnClickListener(this);

            viewIncrementar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Campo vazio conta como quantidade zero
                    String strQuantidadeView = etDialogQuantidade.getText().toString();
                    int quantidadeView = strQuantidadeView.trim().length() > 0 ? Integer.parseInt(strQuantidadeView) : 0;
                    // No upper limit is applied here, and text that is not digits makes parseInt
                    // throw.
                    quantidadeView = quantidadeView + 1;
                    etDialogQuantidade.setText(String.valueOf(quantidadeView));

                }
            });

            viewDecrementar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Campo vazio conta como quantidade zero
                    String strQuantidadeView = etDialogQuantidade.getText().toString();
                    int quantidadeView = strQuantidadeView.trim().length() > 0 ? Integer.parseInt(strQuantidadeView) : 0;
                    // The value stops at 0, so this button never makes the quantity negative.
                    if (quantidadeView > 0) {
                        quantidadeView = quantidadeView - 1;
                        etDialogQuantidade.setText(String.valueOf(quantidadeView));
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Acts only for the remove button's id. The dialog is dismissed before the callback,
            // which receives the row's current adapter position and its product and decides what
            // removal does.
            if(v.getId() == R.id.dialog_produto_incluido_editar_btn_remover){
                if(mRecyclerViewOnClickListenerHack != null){
                    dialogEditarItem.dismiss();
                    mRecyclerViewOnClickListenerHack.onClickListenerHack(v, getAdapterPosition(), arrItemPedido.get(getAdapterPosition()).getProduto());
                }
            }
        }

        /**
         * Overwrites every item's discount with the order's global discount, and its sale price
         * with the table price less that discount, as the dialog's watcher does. This redraws the
         * whole list.
         */
        public void aplicarDescontoGlobal(){
            for (ItemPedido itemPedido : arrItemPedido){
                itemPedido.setDesconto(converter.roundCurrency(pedido.getDescontoGlobal()));
                // The global discount acts as a percentage of the table price: 10 on a table price
                // of 50.00 gives (1 - 10/100) * 50.00 = 45.00.
                itemPedido.setPrecoVenda(converter.roundCurrency((1 - pedido.getDescontoGlobal() / 100) * itemPedido.getProduto().getPrecoTabela()));

            }

            notifyDataSetChanged();
        }

    }

}
