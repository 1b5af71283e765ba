/*
 * Lists orders by their number in a RecyclerView and forwards row taps to a registered listener.
 * The adapter holds the caller's list by reference, so addListItem and removeListItem change that
 * list and then tell the view which position changed. Each holder listens for clicks on its own
 * row and reports the clicked view together with the holder's position.
 */
package br.com.ixrafen.vendas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.interfaces.RecyclerViewOnClickListenerHack;
import br.com.ixrafen.vendas.model.Pedido;

import java.util.List;

public class ComissaoAdapter extends RecyclerView.Adapter<ComissaoAdapter.CustomViewHolder> {

    private List<Pedido> listPedido;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    /**
     * The list is kept by reference and the inflater is taken from the context's system service.
     */
    public ComissaoAdapter(Context context, List<Pedido> listPedido) {
        this.listPedido = listPedido;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.rv_item_comissao, parent, false);
        CustomViewHolder vH = new CustomViewHolder(v);
        return vH;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.tvNumero.setText(listPedido.get(position).getNumero());
    }

    @Override
    public int getItemCount() {
        return listPedido.size();
    }

    public void addListItem(Pedido p, int position) {
        listPedido.add(p);
        notifyItemInserted(position);
    }

    /**
     * The item is removed first so the count is already updated when the view is notified; an
     * invalid index throws before any notification.
     */
    public void removeListItem(int position) {
        listPedido.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * A null listener turns tap forwarding off.
     */
    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvNumero;

        public CustomViewHolder(View itemView) {
            super(itemView);
            tvNumero = (TextView) itemView.findViewById(R.id.item_comissao_text_numero);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mRecyclerViewOnClickListenerHack != null) {
                // getPosition reports the holder's position as of the last layout pass.
                mRecyclerViewOnClickListenerHack.onClickListenerHack(v, getPosition());
            }
        }
    }

}
