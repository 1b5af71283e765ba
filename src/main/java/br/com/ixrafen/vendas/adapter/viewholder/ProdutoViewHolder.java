/*
 * Child row of an expandable list that shows a product name, unit and a rounded placeholder image.
 * bind stores the name, which the image dialog uses as its title and the row tap sends to the
 * details activity, so bind must run before either tap.
 */
package br.com.ixrafen.vendas.adapter.viewholder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.ui.ActivityProdutoDetalhes;
import br.com.ixrafen.vendas.utils.ImageHelper;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;

public class ProdutoViewHolder extends ChildViewHolder{
	
	public TextView nomeProduto;
	public TextView unidadeProduto;
	public ImageView imgProduto;
	public Bitmap img;
	public Context context;
	public String nome = "";
	
	
	
	public ProdutoViewHolder(View itemView) {
		super(itemView);
		
		context = itemView.getContext();
		// Each holder decodes and rounds its own copy of the placeholder when it is created.
		img = BitmapFactory.decodeResource(context.getResources(), R.drawable.noimage);
		img = ImageHelper.getRoundedCornerBitmap(img, 500);
		
		nomeProduto = (TextView) itemView.findViewById(R.id.item_produto_txt_nome);
		unidadeProduto = (TextView) itemView.findViewById(R.id.item_produto_txt_unidade);
		imgProduto = (ImageView) itemView.findViewById(R.id.item_produto_img);
		
		imgProduto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				imageDialog();
			}
		});
		
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				abrirDetalhes();
			}
		});
			
	}
	
	public void bind(String nome, String unidade) {
		this.nome = nome;
		nomeProduto.setText(nome);
		// The unit gets a fixed prefix, so a unit of "CX" shows as "Unidade: CX".
		unidadeProduto.setText("Unidade: " + unidade);
		imgProduto.setImageBitmap(img);
	}
	
	public void imageDialog(){
		getAdapterPosition();
		Dialog dialog = new Dialog(context);
		dialog.setTitle(nome);
		dialog.setContentView(R.layout.dialog_imagem_produto);
		dialog.show();
	}
	
	public void abrirDetalhes() {
		Intent intent = new Intent();
		intent.setClass(context, ActivityProdutoDetalhes.class);
		// The product name is put under the key "extra_id_cliente", and the details screen reads
		// it by that key.
		intent.putExtra("extra_id_cliente", nome);
		context.startActivity(intent);
	}

}
