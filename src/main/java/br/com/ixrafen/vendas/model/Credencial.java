/*
 * Plain holder for the signed-in e-mail, the chosen branch code and description, and a token, with
 * no logic of its own.
 */
package br.com.ixrafen.vendas.model;

/**
 * Session credentials kept in the preferences.
 */
public class Credencial {
	private String email;
	private String codigoFilial;
	private String descricaoFilial;
	/**
	 * Stored as given; nothing here checks, expires or refreshes it.
	 */
	private String token;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public String getDescricaoFilial() {
		return descricaoFilial;
	}

	public void setDescricaoFilial(String descricaoFilial) {
		this.descricaoFilial = descricaoFilial;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
