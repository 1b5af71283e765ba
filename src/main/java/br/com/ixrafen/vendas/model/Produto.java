/*
 * Represents a product with price, stock, group, barcode and image data plus several state flags,
 * and moves it between Android components as a Parcelable. writeToParcel and readFromParcel carry
 * every field in one fixed order, with booleans as 1 or 0 and the image as a nested Parcelable.
 * compareTo orders products by their names after passing both through
 * FormatUtils.tratarCompararLista.
 */
package br.com.ixrafen.vendas.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ixrafen.vendas.utils.FormatUtils;

public class Produto implements Parcelable, Comparable<Produto> {
	private String id;
	private String codigo;
	private String nome;
	private String descricao;
	private String unidade;
	private double precoTabela;
	private String idGrupo;
	private String nomeGrupo;
	private String codigoBarras;
	private int estoque;
	private int multiplicador;
	/**
	 * State flags set only through their accessors or the parcel; nothing in this class derives
	 * them.
	 */
	private boolean isOffline;
	private boolean editado;
	private boolean incluido;
	private boolean filtrado;
	private boolean isBloqueado;
	private boolean isDeletado;
	private String url;
	private String urlMiniatura;
	private ProdutoImagem imagem;

	/**
	 * Leaves isOffline false, the same as the field default; the Parcel constructor instead takes
	 * it from the parcel.
	 */
	public Produto() {
		this.isOffline = false;
	}

	/**
	 * Used by CREATOR; restores every field that writeToParcel sends.
	 */
	public Produto(Parcel in) {
		super();
		readFromParcel(in);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public double getPrecoTabela() {
		return precoTabela;
	}

	public void setPrecoTabela(double precoTabela) {
		this.precoTabela = precoTabela;
	}

	public String getIdGrupo() {
		return idGrupo;
	}

	public void setIdGrupo(String idGrupo) {
		this.idGrupo = idGrupo;
	}

	public String getCodigoBarras() {
		return codigoBarras;
	}

	public void setCodigoBarras(String codigoBarras) {
		this.codigoBarras = codigoBarras;
	}

	public int getEstoque() {
		return estoque;
	}

	public void setEstoque(int estoque) {
		this.estoque = estoque;
	}

	public int getMultiplicador() {
		return multiplicador;
	}

	public void setMultiplicador(int multiplicador) {
		this.multiplicador = multiplicador;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlMiniatura() {
		return urlMiniatura;
	}

	public void setUrlMiniatura(String urlMiniatura) {
		this.urlMiniatura = urlMiniatura;
	}

	public boolean isOffline() {
		return isOffline;
	}

	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}

	public boolean isEditado() {
		return editado;
	}

	public void setEditado(boolean editado) {
		this.editado = editado;
	}

	public boolean isIncluido() {
		return incluido;
	}

	public void setIncluido(boolean incluido) {
		this.incluido = incluido;
	}

	public boolean isFiltrado() {
		return filtrado;
	}

	public void setFiltrado(boolean filtrado) {
		this.filtrado = filtrado;
	}

	public boolean isBloqueado() {
		return isBloqueado;
	}

	public void setBloqueado(boolean value) {
		isBloqueado = value;
	}

	public boolean isDeletado() {
		return isDeletado;
	}

	public void setDeletado(boolean value) {
		isDeletado = value;
	}

	public String getNomeGrupo() {
		return nomeGrupo;
	}

	public void setNomeGrupo(String nomeGrupo) {
		this.nomeGrupo = nomeGrupo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the contract with readFromParcel: inserting or moving one write without
	 * the matching read shifts every value after it. The six flags go as 1 or 0 in the order
	 * offline, editado, incluido, filtrado, bloqueado, deletado.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(codigo);
		dest.writeString(nome);
		dest.writeString(descricao);
		dest.writeString(unidade);
		dest.writeDouble(precoTabela);
		dest.writeString(idGrupo);
		dest.writeString(nomeGrupo);
		dest.writeString(codigoBarras);
		dest.writeInt(estoque);
		dest.writeInt(multiplicador);
		dest.writeInt(isOffline ? 1 : 0);
		dest.writeInt(editado ? 1 : 0);
		dest.writeInt(incluido ? 1 : 0);
		dest.writeInt(filtrado ? 1 : 0);
		dest.writeInt(isBloqueado ? 1 : 0);
		dest.writeInt(isDeletado ? 1 : 0);
		dest.writeString(url);
		dest.writeString(urlMiniatura);
		// The image is written with flags 0 whatever flags the caller passed, and read back with
		// ProdutoImagem's class loader.
		dest.writeParcelable(imagem, 0);
	}

	public static final Parcelable.Creator<Produto> CREATOR = new Parcelable.Creator<Produto>() {
		public Produto createFromParcel(Parcel in) {
			return new Produto(in);
		}

		public Produto[] newArray(int size) {
			return new Produto[size];
		}
	};

	/**
	 * Mirrors writeToParcel step by step; the first four flags test == 1 and the last two != 0,
	 * which agree for the 1 or 0 written.
	 */
	private void readFromParcel(Parcel in) {
		id = in.readString();
		codigo = in.readString();
		nome = in.readString();
		descricao = in.readString();
		unidade = in.readString();
		precoTabela = in.readDouble();
		idGrupo = in.readString();
		nomeGrupo = in.readString();
		codigoBarras = in.readString();
		estoque = in.readInt();
		multiplicador = in.readInt();
		isOffline = in.readInt() == 1;
		editado = in.readInt() == 1;
		incluido = in.readInt() == 1;
		filtrado = in.readInt() == 1;
		isBloqueado = in.readInt() != 0;
		isDeletado = in.readInt() != 0;
		url = in.readString();
		urlMiniatura = in.readString();
		imagem = in.readParcelable(ProdutoImagem.class.getClassLoader());
	}

	/**
	 * Compares the results of FormatUtils.tratarCompararLista for both names, so sorting follows
	 * those results rather than the raw nome; two products whose results are equal compare as 0
	 * even with different ids.
	 */
	@Override
	public int compareTo(Produto another) {
		return FormatUtils.tratarCompararLista(this.nome).compareTo(FormatUtils.tratarCompararLista(another.nome));
	}

}
