/*
 * Lists notifications in a RecyclerView, each row showing a title and a message, and forwards row
 * taps to a registered listener. The adapter holds the caller's list by reference, so addListItem
 * and removeListItem change that list and then notify the view of the changed position. Each
 * holder registers itself as its row's click listener and reports the clicked view and its current
 * adapter position.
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
import br.com.ixrafen.vendas.modelprovisorio.Notificacao;

import java.util.List;

public class NotificacaoAdapter extends RecyclerView.Adapter<NotificacaoAdapter.CustomViewHolder> {

    private List<Notificacao> lsNotificacao;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    /**
     * The list is not copied; outside changes to it appear once the adapter is notified.
     */
    public NotificacaoAdapter(Context context, List<Notificacao> lsNotificacao) {
        this.lsNotificacao = lsNotificacao;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.rv_item_notificacao, parent, false);
        CustomViewHolder vH = new CustomViewHolder(v);
        return vH;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        // Title and message are both set on every bind, so a recycled row never keeps text from an
        // earlier notification.
        holder.tvTitulo.setText(lsNotificacao.get(position).getTitulo());
        holder.tvMensagem.setText(lsNotificacao.get(position).getMensagem());

    }

    @Override
    public int getItemCount() {
        return lsNotificacao.size();
    }

    public void addListItem(Notificacao notificacao, int position) {
        lsNotificacao.add(notificacao);
        notifyItemInserted(position);
    }

    /**
     * The item is removed first so the count already matches when the view is told about the
     * removal; an index outside 0 to size-1 throws before any notification.
     */
    public void removeListItem(int position) {
        lsNotificacao.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * A null listener turns off tap forwarding.
     */
    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvTitulo;
        public TextView tvMensagem;

        public CustomViewHolder(View itemView) {
            super(itemView);

            tvTitulo = (TextView) itemView.findViewById(R.id.item_notificacao_txt_titulo);
            tvMensagem = (TextView) itemView.findViewById(R.id.item_notificacao_text_mensagem);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition reflects inserts and removals made since the row was bound, and
            // can be NO_POSITION while a layout is pending.
            if (mRecyclerViewOnClickListenerHack != null) {
                mRecyclerViewOnClickListenerHack.onClickListenerHack(v, getAdapterPosition());
            }
        }
    }
}
