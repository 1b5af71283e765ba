/*
 * Lists product groups with each group's description and product count, and gives a fast scroller
 * the first character of each group's description as its bubble text. The adapter only reads the
 * list passed to its constructor and has no click handling, so holders do nothing beyond holding
 * the two text views.
 */
package br.com.ixrafen.vendas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.model.Grupo;
import br.com.ixrafen.vendas.utils.RecyclerViewFastScroller;

import java.util.List;

public class GrupoFastScrollerAdapter extends RecyclerView.Adapter<GrupoFastScrollerAdapter.CustomViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {

    private LayoutInflater mLayoutInflater;
    private List<Grupo> arrGrupo;

    public GrupoFastScrollerAdapter(Context context, List<Grupo> arrGrupo) {
        this.context = context;
        this.arrGrupo = arrGrupo;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private Context context;

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.rv_item_catalogo_grupo, parent, false);
        CustomViewHolder mViewHolder = new CustomViewHolder(v);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Both texts come from the group at this position and are set again on every bind, so
        // recycled holders never show old values.
        holder.tvDescricao.setText(arrGrupo.get(position).getDescricao());
        holder.tvQuantidadeProdutos.setText(arrGrupo.get(position).getQuantidadeProduto());
    }

    @Override
    public String getTextToShowInBubble(final int pos) {
        // The character is taken as it is; a null description throws NullPointerException and an
        // empty one throws StringIndexOutOfBoundsException.
        return Character.toString(arrGrupo.get(pos).getDescricao().charAt(0));
    }

    @Override
    public int getItemCount() {
        return arrGrupo.size();
    }

    /**
     * This is an inner class, so each holder keeps a reference to its adapter.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDescricao;
        private TextView tvQuantidadeProdutos;

        public CustomViewHolder(View itemView) {
            super(itemView);
            tvDescricao = (TextView) itemView.findViewById(R.id.rv_item_catalogo_grupo_txt_nome);
            tvQuantidadeProdutos = (TextView) itemView.findViewById(R.id.rv_item_catalogo_grupo_txt_quantidade_produto);

        }
    }


}
