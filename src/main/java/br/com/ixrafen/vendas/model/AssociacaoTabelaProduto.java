/*
 * Plain holder that links a price table code and a product code, with an operation type, to a
 * price; it has no logic.
 */
package br.com.ixrafen.vendas.model;

/**
 * Product price inside a price table.
 */
public class AssociacaoTabelaProduto {
	private String codigoTabela;
	private String codigoProduto;
	private String tipoOperacao;
	/**
	 * Held as a double with no rounding applied here.
	 */
	private double preco;

	public String getCodigoTabela() {
		return codigoTabela;
	}

	public void setCodigoTabela(String codigoTabela) {
		this.codigoTabela = codigoTabela;
	}

	public String getCodigoProduto() {
		return codigoProduto;
	}

	public void setCodigoProduto(String codigoProduto) {
		this.codigoProduto = codigoProduto;
	}

	public String getTipoOperacao() {
		return tipoOperacao;
	}

	public void setTipoOperacao(String tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}

	public double getPreco() {
		return preco;
	}

	public void setPreco(double preco) {
		this.preco = preco;
	}
}
