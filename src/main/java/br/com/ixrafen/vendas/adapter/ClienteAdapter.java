/*
 * Shows a list of clients in a RecyclerView, one row per client with the client's name, and
 * reports row taps to a registered listener. The adapter keeps the caller's list by reference, so
 * addListItem and removeListItem change that same list before notifying the view. Each holder
 * registers itself as its row's click listener and passes the clicked view and its current adapter
 * position on to the listener, if one is set.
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
import br.com.ixrafen.vendas.model.Cliente;

import java.util.List;

public class ClienteAdapter extends RecyclerView.Adapter<ClienteAdapter.CustomViewHolder> {
    private LayoutInflater mLayoutInflater;
    private List<Cliente> lsCliente;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    /**
     * The list is stored as given, not copied, so outside changes to it show here once the adapter
     * is notified.
     */
    public ClienteAdapter(Context context, List<Cliente> lsCliente) {
        this.lsCliente = lsCliente;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.rv_item_cliente, parent, false);
        CustomViewHolder vH = new CustomViewHolder(v);
        return vH;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        // Only the name is bound, from the client at this position.
        holder.tvNome.setText(lsCliente.get(position).getNome());
    }

    @Override
    public int getItemCount() {
        return lsCliente.size();
    }

    public void addListItem(Cliente cliente, int position) {
        lsCliente.add(cliente);
        notifyItemInserted(position);
    }

    /**
     * The item is removed before the notification so that getItemCount already matches when the
     * view reacts; an index outside 0 to size-1 throws IndexOutOfBoundsException before any
     * notification.
     */
    public void removeListItem(int position) {
        lsCliente.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Passing null stops tap forwarding, since onClick checks for null before calling.
     */
    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvCodigo;
        public TextView tvNome;

        public CustomViewHolder(View itemView) {
            super(itemView);
            tvNome = (TextView) itemView.findViewById(R.id.item_cliente_txt_nome);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place in the data, which can differ from
            // the position it was bound at after inserts or removals, and can be NO_POSITION while
            // a layout is pending.
            if (mRecyclerViewOnClickListenerHack != null) {
                mRecyclerViewOnClickListenerHack.onClickListenerHack(v, getAdapterPosition());
            }
        }
    }
}
