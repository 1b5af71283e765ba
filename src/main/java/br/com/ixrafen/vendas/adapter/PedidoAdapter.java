/*
 * Shows a list of sales orders in a RecyclerView, one row per Pedido with number, customer name,
 * total, status and date. Rows are built by onCreateViewHolder and filled by onBindViewHolder, and
 * each CustomViewHolder handles its own taps. A tap on the share button either opens a dialog
 * offering to sync, when PedidoBL reports the order as new, or opens a share chooser. Any other
 * tap on the row is forwarded, with its position, to the listener set through
 * setRecyclerViewOnClickListenerHack. The list passed to the constructor is kept by reference, so
 * the caller and this adapter share it, and the add/remove/change methods keep the RecyclerView in
 * step with it.
 */
package br.com.ixrafen.vendas.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.bl.PedidoBL;
import br.com.ixrafen.vendas.interfaces.RecyclerViewOnClickListenerHack;
import br.com.ixrafen.vendas.model.Pedido;
import br.com.ixrafen.vendas.ui.ActivityMain;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import java.util.List;

public class PedidoAdapter extends RecyclerView.Adapter<PedidoAdapter.CustomViewHolder>  {

    private Context context;
    /**
     * Same List instance the caller passed in; getItemCount and every bind read it directly, so
     * outside edits must be followed by a notify call.
     */
    private List<Pedido> arrPedido;
    private LayoutInflater mLayoutInflater;
    /**
     * Optional; stays null until setRecyclerViewOnClickListenerHack is called, and onClick skips
     * forwarding while it is null.
     */
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    public PedidoAdapter(Context c, List<Pedido> arrPedido){
        this.arrPedido   = arrPedido;
        this.context    = c;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView tvNumero;
        private TextView tvNome;
        private TextView tvValor;
        private TextView tvStatus;
        private TextView tvData;
        private LinearLayout viewEdit;
        private LinearLayout viewShare;

        public CustomViewHolder(View itemView) {
            super(itemView);

            tvNumero   = (TextView)    itemView.findViewById(R.id.item_pedido_text_numero);
            tvNome     = (TextView)    itemView.findViewById(R.id.item_pedido_txt_nome);
            tvValor    = (TextView)    itemView.findViewById(R.id.item_pedido_text_valor);
            tvStatus   = (TextView)    itemView.findViewById(R.id.item_pedido_text_status);
            tvData     = (TextView)    itemView.findViewById(R.id.item_pedido_text_data);
            viewEdit   = (LinearLayout) itemView.findViewById(R.id.item_pedido_view_edit);
            viewShare  = (LinearLayout) itemView.findViewById(R.id.item_pedido_view_share);

            // Both the whole row and the share button use this holder as their listener; viewEdit
            // gets no listener of its own here.
            itemView.setOnClickListener(this);
            viewShare.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap on the share button starts the share flow. Any other tap is passed to the
            // external listener with the row position. A row being removed (NO_POSITION) ignores
            // taps.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if(v.getId() == R.id.item_pedido_view_share) {
                confirmarCompartilharPedido(getAdapterPosition());
            } else {
                if(mRecyclerViewOnClickListenerHack != null){
                    mRecyclerViewOnClickListenerHack.onClickListenerHack(v, getAdapterPosition());
                }
            }
        }

        /**
         * PedidoBL.isRegistroNovo decides from the order's id which path runs: a new record gets
         * the sync prompt instead of being shared, while any other record goes straight to the
         * share chooser.
         */
        private void confirmarCompartilharPedido(int position) {
            if (PedidoBL.isRegistroNovo(arrPedido.get(position).getId()))
                confirmarFazerSincronizacao();
            else
                confirmarCompartilharPedidoOnline(position);

        }

        private void confirmarCompartilharPedidoOnline(int position) {
            compartilharPedido(position);
        }

        private void confirmarFazerSincronizacao() {
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_sincronizacao_necessaria);
            dialog.setTitle("Sincronizar");
            dialog.show();

            // These views live in dialog_sincronizacao_necessaria, so they can only be found on
            // the dialog after setContentView has run.
            TextView tvOk = (TextView) dialog.findViewById(R.id.dialog_sync_necessaria_btn_ok);
            TextView tvCancelar = (TextView) dialog.findViewById(R.id.dialog_sync_necessaria_btn_cancelar);
            TextView tvMensagem = (TextView) dialog.findViewById(R.id.dialog_sync_mensagem);

            AndroidUtils.setRobotoMedium(context, tvOk);
            AndroidUtils.setRobotoMedium(context, tvCancelar);

            tvMensagem.setText(context.getString(R.string.sincronizacao_pedido_offline));

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sync screen is started first and the dialog is closed afterwards; Cancel
                    // only closes the dialog.
                    abrirSincronizacao();
                    dialog.dismiss();
                }
            });

            tvCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        /**
         * Opens ActivityMain with the boolean extra "id_frag_8" set to true, started from the
         * adapter's context.
         */
        private void abrirSincronizacao() {
            Bundle bundle = new Bundle();
            bundle.putBoolean("id_frag_8", true);

            Intent it = new Intent(context, ActivityMain.class);
            it.putExtras(bundle);

            context.startActivity(it);
        }

        private void compartilharPedido(int position){
            // Wraps the intent built by AndroidUtils.tratarCompartilharPedido for this order in a
            // system chooser titled "Compartilhe com seu cliente", so the user picks the app to
            // share with.
            Intent intent = Intent.createChooser(AndroidUtils.getInstance().tratarCompartilharPedido(arrPedido.get(position), context),
                    "Compartilhe com seu cliente");
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return arrPedido.size();
    }
 
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.rv_item_pedido, parent, false);
        CustomViewHolder vH = new CustomViewHolder(v);
        return vH;
    }
 
    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.tvNumero.setText(arrPedido.get(position).getNumero());
        holder.tvNome.setText(arrPedido.get(position).getCliente().getNome());
        // The total is held as a String: null shows an empty text, otherwise it is parsed and
        // formatted, e.g. "12.5" becomes 12.5 and is passed to doubleToCurrency; a non-numeric
        // string makes Double.parseDouble throw.
        holder.tvValor.setText(arrPedido.get(position).getValorTotal() != null ? ConverterUtils.getInstance().doubleToCurrency(Double.parseDouble(arrPedido.get(position).getValorTotal())) : "");
        holder.tvStatus.setText(arrPedido.get(position).getDescricaoStatus());
        holder.tvData.setText(arrPedido.get(position).getEmissao());

        // Exactly one of the two indicators is visible: edit when the order is edited but not
        // complete, share in every other case. Both visibilities are set on each bind because
        // holders are recycled between rows.
        if (arrPedido.get(position).isEditado() && !arrPedido.get(position).isCompleto()) {
            holder.viewEdit.setVisibility(View.VISIBLE);
            holder.viewShare.setVisibility(View.GONE);
        } else {
            holder.viewShare.setVisibility(View.VISIBLE);
            holder.viewEdit.setVisibility(View.GONE);
        }

    }
 
    /**
     * The order is always appended to the end of the list, and position is used only for the
     * notification, so the insert animation matches the data only when position is the new last
     * index.
     */
    public void addListItem(Pedido pedido, int position) {
        arrPedido.add(pedido);
        notifyItemInserted(position);
    }

    public void removeListItem(int position){
        // Removes by index (List.remove(int)), then tells the RecyclerView which row went away.
        arrPedido.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Only redraws the row; the caller changes the Pedido at that position in the shared list
     * beforehand.
     */
    public void changeListItem(int position){
        notifyItemChanged(position);
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

}
