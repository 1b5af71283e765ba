/*
 * Product group with an id, a code, a description and a product count held as text. compareTo
 * sorts groups by description after FormatUtils.tratarCompararLista normalizes it.
 */
package br.com.ixrafen.vendas.model;

import br.com.ixrafen.vendas.utils.FormatUtils;

/**
 * Product group. compareTo orders by description.
 */
public class Grupo implements Comparable<Grupo> {
	private String id;
	private String codigo;
	private String descricao;
	/**
	 * The product count is a string, not a number.
	 */
	private String quantidadeProduto;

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

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getQuantidadeProduto() {
		return quantidadeProduto;
	}

	@Override
	public int compareTo(Grupo another) {
		// Equal normalized descriptions compare as 0, so a stable sort such as Collections.sort
		// keeps those groups in their original relative order.
		return FormatUtils.tratarCompararLista(this.descricao).compareTo(FormatUtils.tratarCompararLista(another.descricao));
	}
}
