/*
 * Parcelable customer record holding registration, contact, credit and purchase data plus local
 * status flags. writeToParcel and readFromParcel serialize every field in one fixed order and
 * encode null dates and booleans as numbers. The Parcel constructor that CREATOR uses calls
 * readFromParcel. compareTo sorts customers by name after FormatUtils.tratarCompararLista
 * normalizes it.
 */
package br.com.ixrafen.vendas.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ixrafen.vendas.utils.FormatUtils;

import java.util.Date;

/**
 * Customer passed between screens. compareTo orders by name like Produto. Local ids start with "CL".
 */
public class Cliente implements Parcelable, Comparable<Cliente> {
	private String id;
	private String codigo;
	private String nome;
	private String nomeFantasia;
	private String pessoa;
	private String cgc;
	private String endereco;
	private String bairro;
	private String cidade;
	private String uf;
	private String cep;
	private String ddd;
	private String telefone;
	private String fax;
	private String email;
	private String site;
	/**
	 * limite, renovacao and valorAtraso are kept as raw strings; nothing in this class parses them
	 * into numbers.
	 */
	private String limite;
	private String renovacao;
	private String valorAtraso;
	private String tipo;
	/**
	 * Single float field; it crosses the Parcel with writeFloat and readFloat.
	 */
	private float comissao;
	/**
	 * Either date may be null; the Parcel code writes -1 in place of a null.
	 */
	private Date primeiraCompra;
	private Date ultimaCompra;
	private boolean bloqueado;
	private boolean deletado;
	private boolean editado;

	public Cliente() {
		super();
	}

	/**
	 * Used by CREATOR; the fields are filled in the same order that writeToParcel wrote them.
	 */
	public Cliente(Parcel in) {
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

	public String getNomeFantasia() {
		return nomeFantasia;
	}

	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}

	public String getPessoa() {
		return pessoa;
	}

	public void setPessoa(String pessoa) {
		this.pessoa = pessoa;
	}

	public String getCgc() {
		return cgc;
	}

	public void setCgc(String cgc) {
		this.cgc = cgc;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getDdd() {
		return ddd;
	}

	public void setDdd(String ddd) {
		this.ddd = ddd;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setLimite(String limite) {
		this.limite = limite;
	}

	public void setRenovacao(String renovacao) {
		this.renovacao = renovacao;
	}

	public String getValorAtraso() {
		return valorAtraso;
	}

	public void setValorAtraso(String valorAtraso) {
		this.valorAtraso = valorAtraso;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public void setComissao(float comissao) {
		this.comissao = comissao;
	}

	public Date getPrimeiraCompra() {
		return primeiraCompra;
	}

	public void setPrimeiraCompra(Date primeiraCompra) {
		this.primeiraCompra = primeiraCompra;
	}

	public Date getUltimaCompra() {
		return ultimaCompra;
	}

	public void setUltimaCompra(Date ultimaCompra) {
		this.ultimaCompra = ultimaCompra;
	}

	public boolean isBloqueado() {
		return bloqueado;
	}

	public void setBloqueado(boolean bloqueado) {
		this.bloqueado = bloqueado;
	}

	public boolean isDeletado() {
		return deletado;
	}

	public void setDeletado(boolean deletado) {
		this.deletado = deletado;
	}

	public boolean isEditado() {
		return editado;
	}

	public void setEditado(boolean editado) {
		this.editado = editado;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The 26 values (20 strings, one float, two longs, three ints) are written in a fixed
		// order that readFromParcel mirrors. A field added or moved here must change identically
		// there, or every later field reads the wrong bytes.
		dest.writeString(id);
		dest.writeString(codigo);
		dest.writeString(nome);
		dest.writeString(nomeFantasia);
		dest.writeString(pessoa);
		dest.writeString(cgc);
		dest.writeString(endereco);
		dest.writeString(bairro);
		dest.writeString(cidade);
		dest.writeString(uf);
		dest.writeString(cep);
		dest.writeString(ddd);
		dest.writeString(telefone);
		dest.writeString(fax);
		dest.writeString(email);
		dest.writeString(site);
		dest.writeString(limite);
		dest.writeString(renovacao);
		dest.writeString(valorAtraso);
		dest.writeString(tipo);
		dest.writeFloat(comissao);
		// A null date is written as -1, any other date as its epoch milliseconds; for example, a
		// Date one second after the epoch is written as 1000.
		dest.writeLong(primeiraCompra == null ? -1 : primeiraCompra.getTime());
		dest.writeLong(ultimaCompra == null ? -1 : ultimaCompra.getTime());
		// Booleans become 1 or 0, and readFromParcel treats any nonzero int as true.
		dest.writeInt(bloqueado ? 1 : 0);
		dest.writeInt(deletado ? 1 : 0);
		dest.writeInt(editado ? 1 : 0);
	}

	/**
	 * Android finds this field by the name CREATOR to rebuild Cliente objects, including the one
	 * nested inside Cenario.
	 */
	public static final Parcelable.Creator<Cliente> CREATOR = new Parcelable.Creator<Cliente>() {
		public Cliente createFromParcel(Parcel in) {
			return new Cliente(in);
		}

		public Cliente[] newArray(int size) {
			return new Cliente[size];
		}
	};

	/**
	 * Reads must follow writeToParcel's order and types exactly.
	 */
	private void readFromParcel(Parcel in) {
		id = in.readString();
		codigo = in.readString();
		nome = in.readString();
		nomeFantasia = in.readString();
		pessoa = in.readString();
		cgc = in.readString();
		endereco = in.readString();
		bairro = in.readString();
		cidade = in.readString();
		uf = in.readString();
		cep = in.readString();
		ddd = in.readString();
		telefone = in.readString();
		fax = in.readString();
		email = in.readString();
		site = in.readString();
		limite = in.readString();
		renovacao = in.readString();
		valorAtraso = in.readString();
		tipo = in.readString();
		comissao = in.readFloat();
		// The long is read into a local first so that -1 can map back to null and any other value
		// to a new Date.
		long primeiraCompraL = in.readLong();
		primeiraCompra = primeiraCompraL == -1 ? null : new Date(primeiraCompraL);
		long ultimaCompraL = in.readLong();
		ultimaCompra = ultimaCompraL == -1 ? null : new Date(ultimaCompraL);
		bloqueado = in.readInt() != 0;
		deletado = in.readInt() != 0;
		editado = in.readInt() != 0;
	}

	@Override
	public int compareTo(Cliente another) {
		// Compares the normalized names with String.compareTo, so the order is by character code
		// of whatever tratarCompararLista returns; equal normalized names compare as 0.
		return FormatUtils.tratarCompararLista(this.nome).compareTo(FormatUtils.tratarCompararLista(another.nome));
	}
}
