/*
 * Lists clients with their name and a second line for city and state, and gives a fast scroller
 * the first character of each client's name as its bubble text. onBindViewHolder chooses the
 * second line from which of city and state are non-blank, and hides the line when both are blank.
 * The adapter only reads the list it is given: it has no click handling and no methods that change
 * the list.
 */
package br.com.ixrafen.vendas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.utils.RecyclerViewFastScroller;

import java.util.List;

public final class ClienteFastScrollerAdapter extends RecyclerView.Adapter<ClienteFastScrollerAdapter.CustomViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {

    private List<Cliente> arrCliente;

    private LayoutInflater mLayoutInflater;

    public ClienteFastScrollerAdapter(Context context, List<Cliente> mArrCliente) {
        this.arrCliente = mArrCliente;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View mView = mLayoutInflater.inflate(R.layout.rv_item_cliente, viewGroup, false);

        CustomViewHolder mCustomViewHolder = new CustomViewHolder(mView);

        return mCustomViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        holder.tvNome.setText(arrCliente.get(position).getNome());
        holder.tvCidadeUf.setVisibility(View.VISIBLE);

        // Blank means null or only whitespace after trim, but the untrimmed text is what gets
        // shown. Example: city "Campinas" with state "SP" shows "Campinas / SP"; city "Campinas"
        // with state "  " shows "Campinas"; a null city with state "SP" shows "SP".
        if (arrCliente.get(position).getCidade() != null && arrCliente.get(position).getCidade().trim().length() > 0
                && arrCliente.get(position).getUf() != null && arrCliente.get(position).getUf().trim().length() > 0) {

            holder.tvCidadeUf.setText(arrCliente.get(position).getCidade() + " / " + arrCliente.get(position).getUf());

        } else if (arrCliente.get(position).getCidade() != null && arrCliente.get(position).getCidade().trim().length() > 0) {
            holder.tvCidadeUf.setText(arrCliente.get(position).getCidade());

        } else if (arrCliente.get(position).getUf() != null && arrCliente.get(position).getUf().trim().length() > 0) {
            holder.tvCidadeUf.setText(arrCliente.get(position).getUf());

        } else {
            // Hidden only here. The line is made visible above on every bind, so a recycled
            // holder shows it again for a client with a city or state.
            holder.tvCidadeUf.setVisibility(View.GONE);

        }

    }

    @Override
    public String getTextToShowInBubble(final int pos) {
        // The first character is returned as it is, with no change of case; a null name throws
        // NullPointerException and an empty name throws StringIndexOutOfBoundsException.
        return Character.toString(arrCliente.get(pos).getNome().charAt(0));
    }

    @Override
    public int getItemCount() {
        return arrCliente.size();
    }

    /**
     * The class is static and its constructor private, so only this adapter creates holders, in
     * onCreateViewHolder, and they hold no reference to the adapter.
     */
    public static final class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView tvNome;
        private TextView tvCidadeUf;

        private CustomViewHolder(View itemView) {
            super(itemView);
            tvNome = (TextView) itemView.findViewById(R.id.item_cliente_txt_nome);
            tvCidadeUf = (TextView) itemView.findViewById(R.id.item_cliente_txt_cidadeuf);
        }
    }

}
