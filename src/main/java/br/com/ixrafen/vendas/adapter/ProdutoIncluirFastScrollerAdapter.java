/*
 * Shows a product catalog in a RecyclerView where each row can mark its product as added, over
 * either the full list or only the products flagged as filtered. The constructor fixes which list
 * is used by building the filtered copy once, and every position-based method afterwards (binding,
 * counting, bubble text, price check, marking, clicks) reads from that same chosen list. The view
 * holder sends taps on the add button through the price check and the marking step before it hands
 * the product to the registered listener. Both lists hold the same Produto objects, so marking a
 * product through one list also marks it in the other.
 */
package br.com.ixrafen.vendas.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.interfaces.RecyclerViewOnClickListenerHackProduto;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.utils.ConverterUtils;
import br.com.ixrafen.vendas.utils.ImageHelper;
import br.com.ixrafen.vendas.utils.L;
import br.com.ixrafen.vendas.utils.RecyclerViewFastScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProdutoIncluirFastScrollerAdapter extends RecyclerView.Adapter<ProdutoIncluirFastScrollerAdapter.CustomViewHolder>
								implements RecyclerViewFastScroller.BubbleTextGetter {
	
	private final int DELAY = 20;
	private List<Produto> arrCatalogo;
	private List<Produto> arrFiltrado;
	private Context context;
	private LayoutInflater mLayoutInflater;
	private RecyclerViewOnClickListenerHackProduto mRecyclerViewOnClickListenerHack;
	/**
	 * Rounded placeholder decoded once in the constructor and set on every row, so binding never
	 * decodes a bitmap.
	 */
	private Bitmap img;
	private boolean mostrarGrupo;
	private boolean mostrarImagem;
	/**
	 * Picks arrFiltrado over arrCatalogo for every position lookup; it is fixed at construction.
	 */
	private boolean filtrado;
	
	
	public ProdutoIncluirFastScrollerAdapter(Context c, 
											 List<Produto> catalogo, 
											 boolean exibirGrupo, 
											 boolean mostrarImagem,
											 boolean temFiltro
											) {
		context = c;
		// The caller's list is kept by reference, so later adds and removes here change that same
		// list.
		arrCatalogo = catalogo;
		this.mostrarGrupo = exibirGrupo;
		this.mostrarImagem = mostrarImagem;
		this.filtrado = temFiltro;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		img = BitmapFactory.decodeResource(c.getResources(), R.drawable.noimage);
		img = ImageHelper.getRoundedCornerBitmap(img, 500);
		// The filtered list is a snapshot taken here in catalog order; products whose isFiltrado
		// flag changes later are not picked up.
		if (temFiltro) {
			arrFiltrado = new ArrayList<Produto>();
			for(Produto p : arrCatalogo) {
				if (p.isFiltrado()) {
					arrFiltrado.add(p);
				}
			}
		} 
	}


	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = mLayoutInflater.inflate(R.layout.rv_item_catalogo_produto_incluir, viewGroup, false);
		CustomViewHolder mViewHolder = new CustomViewHolder(v);
		return mViewHolder;
	}

	
	@Override
	public void onBindViewHolder(CustomViewHolder mViewHolder, int i) {
		
		Produto p;
		
		if(filtrado) {
			p = arrFiltrado.get(i);
		} else {
			p = arrCatalogo.get(i);
		}
		
		// This only ever sets the group view to visible, so the row layout's own visibility is
		// what shows when grouping is off.
		if (mostrarGrupo) {
			mViewHolder.viewGrupo.setVisibility(View.VISIBLE);
		} 
		if (!mostrarImagem) {
			mViewHolder.viewImagem.setVisibility(View.GONE);
		} 
		
		mViewHolder.tvNome.setText(p.getNome());
		mViewHolder.tvUnidade.setText(p.getUnidade());
		mViewHolder.tvEstoque.setText(String.valueOf(p.getEstoque()));
		mViewHolder.tvPreco.setText(ConverterUtils.getInstance().doubleToCurrency(p.getPrecoTabela()));
		mViewHolder.imgProduto.setImageBitmap(img);
		
		// Written as a negated greater-than so that a zero, negative or NaN price all show in red;
		// for example 0.0 turns red and 12.5 turns blue.
		if(!(p.getPrecoTabela() > 0d)){
			mViewHolder.tvPreco.setTextColor(Color.parseColor("#d50000")); //Vermelho
		} else {
			mViewHolder.tvPreco.setTextColor(Color.parseColor("#03A9F4")); //Azul
		} 

		
		// Both states are written during binding, so a recycled row shows its own product's state.
		if (!p.isIncluido()) {
			mViewHolder.imgAddRemove.setImageResource(R.drawable.ic_add_shopping_cart_white_24dp);
			mViewHolder.lbAddRemove.setText("Adicionar");
		} else {
			mViewHolder.imgAddRemove.setImageResource(R.drawable.ic_done_white_24dp);
			mViewHolder.lbAddRemove.setText("Adicionado");
		}
		
		
	}

	@Override
	public int getItemCount() {
		return filtrado ? arrFiltrado.size() : arrCatalogo.size();
	}
	
	public void addListItem(Produto produto) {
		// Collections.sort needs Produto to be Comparable; the full refresh follows because
		// sorting can move any row.
		arrCatalogo.add(produto);
		Collections.sort(arrCatalogo); //Ordena a lista
		if (filtrado) {
			arrFiltrado.add(produto);
			// In filtered mode the new product goes into both lists, whether or not its isFiltrado
			// flag is set.
			Collections.sort(arrFiltrado); //Ordena a lista
		} 
		notifyDataSetChanged();
	}

	
	
	/**
	 * In filtered mode, each arrFiltrado entry with the product's id is removed at its own index,
	 * and the catalog copy is removed by object equality instead.
	 */
	public void removeListItem(Produto produto, int position) {
		
		
		if(filtrado) {
			/*
			 * Remover os itens se estiverem com o mesmo ID
			 */
			int indexInicial = this.arrFiltrado.size() -1;
			// The loop walks backwards so that removing index i does not shift the entries still
			// to be checked, and every entry with a matching id is removed; the position argument
			// is not used in this branch.
			for(int i = indexInicial; i >= 0; i--){
				if (arrFiltrado.get(i).getId().equals(produto.getId())) {
					arrFiltrado.remove(i);
					arrCatalogo.remove(produto);
					notifyItemRemoved(i);
				}
			}
		} else {
			// Here the caller's position must be a valid index into the catalog, since removal is
			// by index.
			arrCatalogo.remove(position);
			notifyItemRemoved(position);
		}
		
	}
	
	
	
	@Override
	public String getTextToShowInBubble(int pos) {
		// Returns the first letter of the product's name for the fast scroller bubble, so every
		// name must be non-empty.
		return filtrado ? Character.toString(arrFiltrado.get(pos).getNome().charAt(0)) :
												Character.toString(arrCatalogo.get(pos).getNome().charAt(0));
	
	}
	
	public void setRecyclerViewOnClickListenerHack (RecyclerViewOnClickListenerHackProduto r){
		mRecyclerViewOnClickListenerHack = r;
	}

	
	/**
	 * True only for a strictly positive table price, matching the blue/red rule used in binding.
	 */
	private boolean precoTabelaOk(int position){
		boolean ok;
		if (filtrado) {
			ok = arrFiltrado.get(position).getPrecoTabela() > 0d ? true : false;
		} else {
			ok = arrCatalogo.get(position).getPrecoTabela() > 0d ? true : false;
		}
		return ok;
	}

	/**
	 * Sets the included flag to true when it is not already set and returns the flag, so after
	 * this call it is true. Both branches end up with the object from the active list.
	 */
	private boolean setAddOrRemove(int position){
		Produto pF = null;
		if (filtrado) {
			pF = arrFiltrado.get(position);
			if (!pF.isIncluido()) {
				pF.setIncluido(true);
			}
		}
		Produto p = filtrado ? pF : arrCatalogo.get(position);
		if (!p.isIncluido()) {
			p.setIncluido(true);
		} 
		return filtrado ? pF.isIncluido() : p.isIncluido(); 
	}
	
	
	/**
	 * Holds one row's views and handles taps on the row and its add/remove area through the same
	 * onClick.
	 */
	public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		
		private RelativeLayout rooView;
		
		private LinearLayout viewGrupo;
		private LinearLayout viewImagem;
		private LinearLayout viewEstoque;
		private LinearLayout viewAddRemove;
		
	    private TextView tvNome;
	    private TextView tvUnidade; 
	    private TextView tvEstoque;
	    private TextView tvPreco;
	    private TextView tvGrupo;
	    private TextView lbAddRemove;
	    
	    private ImageView imgAddRemove;
	    private ImageView imgProduto;
	 
		public CustomViewHolder(View itemView) {
			super(itemView);
			
			rooView = (RelativeLayout) itemView.findViewById(R.id.item_catalogo_produto_incluir_root_view);
			viewGrupo = (LinearLayout) itemView.findViewById(R.id.rv_item_catalogo_produto_incluir_view_grupo);
			viewImagem = (LinearLayout) itemView.findViewById(R.id.rv_item_catalogo_produto_incluir_view_imagem);
			viewEstoque = (LinearLayout) itemView.findViewById(R.id.rv_item_catalogo_produto_incluir_view_estoque);
			viewAddRemove = (LinearLayout) itemView.findViewById(R.id.rv_item_catalogo_produto_incluir_view_add_remove);
			
			tvNome = (TextView) itemView.findViewById(R.id.item_catalogo_produto_incluir_txt_titulo);
            tvUnidade = (TextView) itemView.findViewById(R.id.item_catalogo_produto_incluir_txt_unidade);
            tvPreco = (TextView) itemView.findViewById(R.id.item_catalogo_produto_incluir_txt_valor);
            tvEstoque = (TextView) itemView.findViewById(R.id.item_catalogo_produto_incluir_txt_estoque);
            tvGrupo = (TextView) itemView.findViewById(R.id.item_catalogo_produto_incluir_txt_grupo);
            lbAddRemove = (TextView) itemView.findViewById(R.id.item_catalogo_produto_incluir_adicionar_lbl_add_remove);
     
            imgProduto = (ImageView) itemView.findViewById(R.id.item_catalogo_produto_incluir_img);
            imgAddRemove = (ImageView) itemView.findViewById(R.id.item_catalogo_produto_incluir_adicionar);
            
            imgProduto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					imageDialog();
				}
			});
			// The row and the add/remove area share this listener, and onClick tells them apart by
			// view id.
			itemView.setOnClickListener(this);
			viewAddRemove.setOnClickListener(this);
			
		}
		
		private void imageDialog(){
			// getAdapterPosition indexes whichever list the filtered flag selects, so the dialog
			// title is this row's product name.
			int index = getAdapterPosition();
			Dialog dialog = new Dialog(context);
			dialog.setTitle((filtrado ? arrFiltrado.get(index) : arrCatalogo.get(index)).getNome());
			dialog.setContentView(R.layout.dialog_imagem_produto);
			dialog.show();
		}

		@Override
		public void onClick(View v) {
			// With no listener set, even the add/remove button does nothing, and neither does a tap
			// on a row that is being removed (NO_POSITION).
			if (mRecyclerViewOnClickListenerHack != null && getAdapterPosition() != RecyclerView.NO_POSITION){
				
				// A tap on the row itself passes the check above but matches no id here, so only
				// the add/remove area does anything.
				if(v.getId() == R.id.rv_item_catalogo_produto_incluir_view_add_remove){
				
					if (precoTabelaOk(getAdapterPosition())) {
						
						// The icon and label are updated directly on this holder so the row
						// changes at once, with no rebind.
						if(setAddOrRemove(getAdapterPosition())){
							imgAddRemove.setImageResource(R.drawable.ic_done_white_24dp);
							lbAddRemove.setText("Adicionado");
							mRecyclerViewOnClickListenerHack.onClickListenerHack(v, getAdapterPosition(), 
									filtrado ? arrFiltrado.get(getAdapterPosition()) :
										       arrCatalogo.get(getAdapterPosition()));
						} 
						
						
					} else {
						// A zero or non-positive price only shows a message; the product stays
						// unmarked and the listener is not called.
						L.s(context, "O preço do produto é R$ 0,00");
					} 
					
				} 
					
			} 			
		}
		
	}
	
}
