/*
 * Plain holder for a branch code and its description.
 */
package br.com.ixrafen.vendas.model;

/**
 * Branch.
 */
public class Filial {
	private String codigo;
	private String descricao;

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
}
