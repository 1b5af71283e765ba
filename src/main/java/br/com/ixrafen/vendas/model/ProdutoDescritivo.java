/*
 * Plain holder that pairs a product code with a description text.
 */
package br.com.ixrafen.vendas.model;

/**
 * Product description entry.
 */
public class ProdutoDescritivo {
	private String codigo;
	private String descricao;

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
