/*
 * Parcelable order line that ties a Produto to an order by id and number, with quantity, net unit
 * price, discount, stored total and a deleted flag. The setters do not keep the total in step:
 * calcularValorTotal must be called after quantidade or precoVenda changes, and it leaves desconto
 * out. writeToParcel and readFromParcel carry all ten fields in one fixed order, with the Produto
 * nested as a Parcelable.
 */
package br.com.ixrafen.vendas.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ixrafen.vendas.utils.ConverterUtils;

/**
 * Order line. precoVenda is the net unit price; equals is not overridden (lists use identity).
 */
public class ItemPedido implements Parcelable {
	private Produto produto;
	private String id;
	private String codigo;
	private String idPedido;
	private String numeroPedido;
	/**
	 * Whole units only; in calcularValorTotal the int is promoted to double before the
	 * multiplication.
	 */
	private int quantidade;
	private double precoVenda;
	private double desconto;
	/**
	 * Holds whatever calcularValorTotal or setValorTotal last stored, even if quantidade or
	 * precoVenda changed afterwards.
	 */
	private double valorTotal;
	private boolean deletado;

	public ItemPedido() {
		super();
	}

	public ItemPedido(Parcel in) {
		super();
		readFromParcel(in);
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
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

	public String getIdPedido() {
		return idPedido;
	}

	public void setIdPedido(String idPedido) {
		this.idPedido = idPedido;
	}

	public String getNumeroPedido() {
		return numeroPedido;
	}

	public void setNumeroPedido(String numeroPedido) {
		this.numeroPedido = numeroPedido;
	}

	public int getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(int quantidade) {
		this.quantidade = quantidade;
	}

	public double getPrecoVenda() {
		return precoVenda;
	}

	public void setPrecoVenda(double precoVenda) {
		this.precoVenda = precoVenda;
	}

	public double getDesconto() {
		return desconto;
	}

	public void setDesconto(double desconto) {
		this.desconto = desconto;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public boolean isDeletado() {
		return deletado;
	}

	public void setDeletado(boolean deletado) {
		this.deletado = deletado;
	}

	/**
	 * Quantity times net unit price, rounded to cents.
	 */
	public void calcularValorTotal() {
		// For example, 3 × 19.99 gives about 59.97 in binary floating point, and rounding brings
		// it to exactly 59.97; a quantity of 0 gives 0.
		valorTotal = ConverterUtils.getInstance().roundCurrency(quantidade * precoVenda);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Produto is written first and readFromParcel reads it first; the order of all ten values
		// must stay the same in both methods.
		dest.writeParcelable(produto, flags);
		dest.writeString(id);
		dest.writeString(codigo);
		dest.writeString(idPedido);
		dest.writeString(numeroPedido);
		dest.writeInt(quantidade);
		dest.writeDouble(precoVenda);
		dest.writeDouble(desconto);
		dest.writeDouble(valorTotal);
		// Stored as 1 or 0 and read back as true for any nonzero int.
		dest.writeInt(deletado ? 1 : 0);
	}

	/**
	 * Android finds this field by the name CREATOR to rebuild order lines from a Parcel.
	 */
	public static final Parcelable.Creator<ItemPedido> CREATOR = new Parcelable.Creator<ItemPedido>() {
		public ItemPedido createFromParcel(Parcel in) {
			return new ItemPedido(in);
		}

		public ItemPedido[] newArray(int size) {
			return new ItemPedido[size];
		}
	};

	private void readFromParcel(Parcel in) {
		// Produto's class loader lets the nested Parcelable's class be found; a null produto comes
		// back as null.
		produto = in.readParcelable(Produto.class.getClassLoader());
		id = in.readString();
		codigo = in.readString();
		idPedido = in.readString();
		numeroPedido = in.readString();
		quantidade = in.readInt();
		precoVenda = in.readDouble();
		desconto = in.readDouble();
		valorTotal = in.readDouble();
		deletado = in.readInt() != 0;
	}
}
