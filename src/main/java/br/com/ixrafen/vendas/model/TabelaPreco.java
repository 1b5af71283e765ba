/*
 * Plain holder for a price table tied to a seller id, with a maximum discount and a commission.
 */
package br.com.ixrafen.vendas.model;

/**
 * Price table; limiteDesconto is a percentage.
 */
public class TabelaPreco {
	private String codigo;
	private String descricao;
	private String idVendedor;
	/**
	 * Nothing in this class checks a discount against this limit.
	 */
	private double limiteDesconto;
	/**
	 * Held as a float, like Cliente's comissao.
	 */
	private float comissao;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getIdVendedor() {
		return idVendedor;
	}

	public void setIdVendedor(String idVendedor) {
		this.idVendedor = idVendedor;
	}

	public double getLimiteDesconto() {
		return limiteDesconto;
	}

	public void setLimiteDesconto(double limiteDesconto) {
		this.limiteDesconto = limiteDesconto;
	}

	public float getComissao() {
		return comissao;
	}

	public void setComissao(float comissao) {
		this.comissao = comissao;
	}
}
