/*
 * Plain holder for a payment term: its code, description and instalments, with no logic.
 */
package br.com.ixrafen.vendas.model;

/**
 * Payment term; parcelas is the raw text.
 */
public class CondicaoPagamento {
	private String codigo;
	/**
	 * Kept as unparsed text; no instalment count or schedule is derived here.
	 */
	private String parcelas;
	private String descricao;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getParcelas() {
		return parcelas;
	}

	public void setParcelas(String parcelas) {
		this.parcelas = parcelas;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
