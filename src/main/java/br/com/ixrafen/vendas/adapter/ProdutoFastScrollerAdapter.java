/*
 * Lists catalogue products in a RecyclerView and supplies the fast-scroll bubble letter through
 * RecyclerViewFastScroller.BubbleTextGetter. The constructor fixes two display options, group
 * section and image section, for the adapter's whole life. It also prepares one rounded
 * placeholder bitmap, which every row shows. onBindViewHolder fills the name, price, unit and
 * stock from the product at that position and shows the unit row only when the unit is not blank.
 * Tapping a row's image opens a dialog titled with that product's name.
 */
package br.com.ixrafen.vendas.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.utils.ConverterUtils;
import br.com.ixrafen.vendas.utils.ImageHelper;
import br.com.ixrafen.vendas.utils.RecyclerViewFastScroller;

import java.util.List;

public class ProdutoFastScrollerAdapter extends RecyclerView.Adapter<ProdutoFastScrollerAdapter.CustomViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter{

    private Context context;
    private List<Produto> arrProduto;
    private LayoutInflater mLayoutInflater;
    /**
     * One placeholder bitmap shared by all rows; it is decoded and rounded once in the constructor
     * rather than on every bind.
     */
    private Bitmap img;

    /**
     * Fixed at construction: mostrarGrupo turns the group section on and mostrarImagem turns the
     * image section off when false, the same way for every row.
     */
    private boolean mostrarGrupo;
    private boolean mostrarImagem;

    public ProdutoFastScrollerAdapter(Context c, List<Produto> arrProduto, boolean mostrarGrupo, boolean mostrarImagem){
        this.context         = c;
        this.arrProduto      = arrProduto;
        this.mostrarGrupo    = mostrarGrupo;
        this.mostrarImagem   = mostrarImagem;

        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        img = BitmapFactory.decodeResource(context.getResources(),R.drawable.noimage);
        img = ImageHelper.getRoundedCornerBitmap(img, 500);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout viewGrupo;
        private LinearLayout viewImagem;
        private LinearLayout viewEstoque;
        private LinearLayout viewUnidade;
        private TextView tvNome;
        private TextView tvUnidade;
        private TextView tvPreco;
        private TextView tvEstoque;
        private TextView tvGrupo;
        private ImageView imgProduto;

        public CustomViewHolder(View itemView) {
            super(itemView);

            viewGrupo   = (LinearLayout) itemView.findViewById(R.id.rv_item_catalogo_produto_view_grupo);
            viewImagem  = (LinearLayout) itemView.findViewById(R.id.rv_item_catalogo_produto_view_imagem);
            viewEstoque = (LinearLayout) itemView.findViewById(R.id.rv_item_catalogo_produto_view_estoque);
            viewUnidade = (LinearLayout) itemView.findViewById(R.id.rv_item_catalogo_produto_view_unidade);

            tvNome     = (TextView)    itemView.findViewById(R.id.item_catalogo_produto_txt_titulo);
            tvUnidade  = (TextView)    itemView.findViewById(R.id.item_catalogo_produto_txt_unidade);
            tvPreco    = (TextView)    itemView.findViewById(R.id.item_catalogo_produto_txt_valor);
            tvEstoque  = (TextView)    itemView.findViewById(R.id.item_catalogo_produto_txt_estoque);
            tvGrupo    = (TextView)    itemView.findViewById(R.id.item_catalogo_produto_txt_grupo);
            imgProduto = (ImageView)   itemView.findViewById(R.id.item_catalogo_produto_img);

            // The tap reads the holder's current adapter position when it happens, so the dialog
            // shows the product now bound to this row and not the one it had when it was created.
            imgProduto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageDialog();
                }
            });
        }

        public void imageDialog(){
            final int index = getAdapterPosition();

            final Dialog dialog = new Dialog(context);
            dialog.setTitle(arrProduto.get(index).getNome());
            // The dialog's title is the product name and its body is the dialog_imagem_produto
            // layout; nothing in this method fills that layout.
            dialog.setContentView(R.layout.dialog_imagem_produto);
            dialog.show();
        }

    }

    @Override
    public int getItemCount() {
        return arrProduto.size();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.rv_item_catalogo_produto, parent, false);
        CustomViewHolder mViewHolder = new CustomViewHolder(v);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        // Each flag only moves visibility in one direction. Because the flags are constant for the
        // adapter, every recycled holder gets the same setting, so no reset branch is needed.
        if(mostrarGrupo)
            holder.viewGrupo.setVisibility(View.VISIBLE);

        if(!mostrarImagem)
            holder.viewImagem.setVisibility(View.GONE);

        // The unit row appears only for a non-blank unit: null or "  " (length 0 after trim) hides
        // it, while "kg" shows it.
        if(arrProduto.get(position).getUnidade() != null && arrProduto.get(position).getUnidade().trim().length() > 0)
            holder.viewUnidade.setVisibility(View.VISIBLE);
        else
            holder.viewUnidade.setVisibility(View.GONE);

        holder.tvNome.setText(arrProduto.get(position).getNome());
        holder.tvPreco.setText(ConverterUtils.getInstance().doubleToCurrency(arrProduto.get(position).getPrecoTabela()));
        holder.tvUnidade.setText(arrProduto.get(position).getUnidade());
        // Stock is turned into text with String.valueOf, so setText never treats it as a resource
        // id.
        holder.tvEstoque.setText(String.valueOf(arrProduto.get(position).getEstoque()));
        // Every row shows the same rounded placeholder image, whatever the product.
        holder.imgProduto.setImageBitmap(img);
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // The bubble shows the first character of the product name, e.g. "Arroz" gives "A"; a name
        // must hold at least one character or charAt(0) throws.
        return Character.toString(arrProduto.get(pos).getNome().charAt(0));
    }

}
