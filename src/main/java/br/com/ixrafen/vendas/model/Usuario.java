/*
 * Plain holder for an app user's name, e-mail, mobile number, md5 and password strings, the
 * inclusion date, and whether the mobile number uses WhatsApp.
 */
package br.com.ixrafen.vendas.model;

/**
 * App user. dataInclusao is DDMMYYYY.
 */
public class Usuario {
	private String nome;
	private String email;
	private String celular;
	private String md5;
	/**
	 * Kept as an eight-character text and never parsed into a Date here.
	 */
	private String dataInclusao;
	private String password;
	/**
	 * Boxed, so it stays null until something sets it.
	 */
	private Boolean celularIsWhatsApp;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getDataInclusao() {
		return dataInclusao;
	}

	public void setDataInclusao(String dataInclusao) {
		this.dataInclusao = dataInclusao;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Boolean getCelularIsWhatsApp() {
		// Never returns null: null and FALSE both give false, and only TRUE gives true.
		return celularIsWhatsApp != null && celularIsWhatsApp;
	}

	public void setCelularIsWhatsApp(Boolean celularIsWhatsApp) {
		this.celularIsWhatsApp = celularIsWhatsApp;
	}
}
