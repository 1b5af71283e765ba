/*
 * Displays products grouped under expandable headers using the ExpandableRecyclerAdapter library.
 * Each parent row shows a Grupo description and each child row shows a Produto name and unit. The
 * library decides which rows are parents or children and calls the matching create and bind
 * methods, while the data passed here only has to supply the expected types.
 */
package br.com.ixrafen.vendas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.adapter.viewholder.GrupoViewHolder;
import br.com.ixrafen.vendas.adapter.viewholder.ProdutoViewHolder;
import br.com.ixrafen.vendas.model.Grupo;
import br.com.ixrafen.vendas.model.Produto;

import java.util.List;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

public class ProdutoAgrupadoExpandableAdapter extends ExpandableRecyclerAdapter<GrupoViewHolder, ProdutoViewHolder> {

    private LayoutInflater mInflater;

    /**
     * The parent list goes to the library, which builds and expands the rows from it; the inflater
     * is created once from the context for both row types.
     */
    public ProdutoAgrupadoExpandableAdapter(Context context, List<? extends ParentListItem> parentItemList){
        super(parentItemList);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public GrupoViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View grupoView = mInflater.inflate(R.layout.rv_item_grupo,parentViewGroup, false);
        return new GrupoViewHolder(grupoView);
    }

    @Override
    public ProdutoViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View produtoView = mInflater.inflate(R.layout.rv_item_produto, childViewGroup, false);
        return new ProdutoViewHolder(produtoView);
    }

    @Override
    public void onBindParentViewHolder(GrupoViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        // Parent items are cast to Grupo, so every ParentListItem in the constructor's list must
        // be a Grupo or binding throws ClassCastException.
        Grupo grupo = (Grupo) parentListItem;
        parentViewHolder.bind(grupo.getDescricao());
    }

    @Override
    public void onBindChildViewHolder(ProdutoViewHolder childViewHolder, int position, Object childListItem) {
        // Children come from each parent's child list and are cast to Produto, so those lists must
        // hold only Produto objects.
        Produto produto = (Produto) childListItem;
        childViewHolder.bind(produto.getNome(), produto.getUnidade());
    }

}
