/*
 * Parcelable holder for one product image: product code, description, size label and the raw image
 * bytes. These are written in a fixed order so the object can travel between screens.
 */
package br.com.ixrafen.vendas.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Product image of a given size.
 */
public class ProdutoImagem implements Parcelable {
	private String codigoProduto;
	private String descricao;
	private String tamanho;
	/**
	 * setImagem and getImagem pass the array by reference, so the caller and this object share the
	 * same bytes.
	 */
	private byte[] imagem;

	public ProdutoImagem() {
		super();
	}

	public ProdutoImagem(Parcel in) {
		super();
		readFromParcel(in);
	}

	public String getCodigoProduto() {
		return codigoProduto;
	}

	public void setCodigoProduto(String codigoProduto) {
		this.codigoProduto = codigoProduto;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getTamanho() {
		return tamanho;
	}

	public void setTamanho(String tamanho) {
		this.tamanho = tamanho;
	}

	public byte[] getImagem() {
		return imagem;
	}

	public void setImagem(byte[] imagem) {
		this.imagem = imagem;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(codigoProduto);
		dest.writeString(descricao);
		dest.writeString(tamanho);
		// writeByteArray stores the length before the bytes; a null array is written with length
		// -1.
		dest.writeByteArray(imagem);
	}

	/**
	 * Android finds this field by the name CREATOR to rebuild images from a Parcel.
	 */
	public static final Parcelable.Creator<ProdutoImagem> CREATOR = new Parcelable.Creator<ProdutoImagem>() {
		public ProdutoImagem createFromParcel(Parcel in) {
			return new ProdutoImagem(in);
		}

		public ProdutoImagem[] newArray(int size) {
			return new ProdutoImagem[size];
		}
	};

	private void readFromParcel(Parcel in) {
		codigoProduto = in.readString();
		descricao = in.readString();
		tamanho = in.readString();
		// createByteArray allocates a new array of the length written earlier and returns null for
		// the -1 length of a null image.
		imagem = in.createByteArray();
	}
}
