/*
 * Lists the items of an order, each row showing the item code, product name and unit, quantity,
 * discount, table price, sale price and total, and strikes through the table price of any item
 * sold below it. Money values are formatted by the shared ConverterUtils instance; the discount
 * uses a different formatting call from the three prices. Holders are inner classes that use the
 * adapter's context to set the font of the item label and forward taps, with the current adapter
 * position, to the registered listener if one is set. Nothing in the adapter changes the list.
 */
package br.com.ixrafen.vendas.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.interfaces.RecyclerViewOnClickListenerHack;
import br.com.ixrafen.vendas.model.ItemPedido;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import java.util.List;

public class ItemPedidoAdapter extends RecyclerView.Adapter<ItemPedidoAdapter.CustomViewHolder> {

    private List<ItemPedido> arrItemPedido;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private ConverterUtils converter;

    public ItemPedidoAdapter(Context context, List<ItemPedido> arrItemPedido) {
        // Kept for the holders, whose constructor uses it to set the item label's font; it is
        // assigned before any holder can exist.
        this.context = context;
        this.arrItemPedido = arrItemPedido;
        converter = ConverterUtils.getInstance();
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private Context context;

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.rv_item_pedido_detalhes_item, parent, false);
        CustomViewHolder mCustomViewHolder = new CustomViewHolder(v);
        return mCustomViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Fetched once and reused; the product fields come through getProduto, so an item without
        // a product throws NullPointerException here.
        ItemPedido itemPedido = arrItemPedido.get(position);

        // Example: an item with code 3 shows "ITEM 3".
        holder.tvItem.setText("ITEM " + itemPedido.getCodigo());
        holder.tvNomeProduto.setText(itemPedido.getProduto().getNome());
        holder.tvUnidade.setText(itemPedido.getProduto().getUnidade());
        holder.tvDesconto.setText(converter.doubleToCurrencyParaEditText(itemPedido.getDesconto()));
        // String.valueOf makes a String, so setText shows the number rather than treating it as a
        // resource id.
        holder.tvQuantidade.setText(String.valueOf(itemPedido.getQuantidade()));
        holder.tvPrecoTabela.setText(converter.doubleToCurrency(itemPedido.getProduto().getPrecoTabela()));
        holder.tvPrecoVenda.setText(converter.doubleToCurrency(itemPedido.getPrecoVenda()));
        holder.tvValorTotal.setText(converter.doubleToCurrency(itemPedido.getValorTotal()));

        // Risca o preço de tabela quando o item foi vendido abaixo dele
        if(tratarPaintFlags(position)) {
            // The strike bit is ORed into the existing flags so that other paint settings stay as
            // they were.
            holder.tvPrecoTabela.setPaintFlags(holder.tvPrecoTabela.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // The strike bit is cleared here because a recycled holder may still carry it from an
            // earlier row; LINEAR_TEXT_FLAG is set at the same time.
            holder.tvPrecoTabela.setPaintFlags((holder.tvPrecoTabela.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG) | Paint.LINEAR_TEXT_FLAG);
        }
    }

    /**
     * Compares the raw doubles: a table price of 10.0 with a sale price of 9.5 returns true, while
     * equal prices or a higher sale price return false.
     */
    private boolean tratarPaintFlags(int position) {
        double precoTabela = arrItemPedido.get(position).getProduto().getPrecoTabela();
        double precoVenda = arrItemPedido.get(position).getPrecoVenda();

        return precoVenda < precoTabela;
    }

    @Override
    public int getItemCount() {
        return arrItemPedido.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvItem;
        private TextView tvNomeProduto;
        private TextView tvQuantidade;
        private TextView tvUnidade;
        private TextView tvDesconto;
        private TextView tvPrecoTabela;
        private TextView tvPrecoVenda;
        private TextView tvValorTotal;
        private TextView tvValorTotalFinal;

        private CustomViewHolder(View itemView) {
            super(itemView);
            tvItem = (TextView) itemView.findViewById(R.id.item_pedido_detalhes_txt_item);
            tvNomeProduto = (TextView)itemView.findViewById(R.id.item_pedido_detalhes_txt_titulo);
            tvQuantidade = (TextView)itemView.findViewById(R.id.item_pedido_detalhes_txt_quantidade);
            tvUnidade = (TextView)itemView.findViewById(R.id.item_pedido_detalhes_txt_unidade);
            tvDesconto = (TextView)itemView.findViewById(R.id.item_pedido_detalhes_txt_desconto);
            tvPrecoTabela = (TextView)itemView.findViewById(R.id.item_pedido_detalhes_txt_tabela);
            tvPrecoVenda = (TextView)itemView.findViewById(R.id.item_pedido_detalhes_txt_venda);
            tvValorTotal = (TextView)itemView.findViewById(R.id.item_pedido_detalhes_txt_total);

            // Reads the adapter's context field, which an inner class can reach.
            AndroidUtils.setRobotoMedium(context, tvItem);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The view and the current adapter position are passed on; with no listener set, the
            // tap is ignored.
            if (mRecyclerViewOnClickListenerHack != null) {
                mRecyclerViewOnClickListenerHack.onClickListenerHack(v, getAdapterPosition());
            }
        }
    }

}
