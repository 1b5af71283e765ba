/*
 * Plain holder that pairs a label key with its text, with no logic.
 */
package br.com.ixrafen.vendas.model;

/**
 * Label text by key.
 */
public class Label {
	private String chave;
	private String descricao;

	public void setChave(String chave) {
		this.chave = chave;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
