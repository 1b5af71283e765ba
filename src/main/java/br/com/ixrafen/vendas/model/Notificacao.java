/*
 * Plain holder for one notification: id, title, message, seller e-mail, a timestamp and the two
 * flags lida and flagSNS, with no logic.
 */
package br.com.ixrafen.vendas.model;

import java.util.Date;

/**
 * Notification stored by NotificacaoDL (not modelprovisorio.Notificacao).
 */
public class Notificacao {
	private String id;
	private String titulo;
	private String mensagem;
	private String emailVendedor;
	/**
	 * May be null; nothing in this class fills it in.
	 */
	private Date dataHora;
	/**
	 * Both booleans start as false on a new instance.
	 */
	private boolean lida;
	private boolean flagSNS;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getEmailVendedor() {
		return emailVendedor;
	}

	public void setEmailVendedor(String emailVendedor) {
		this.emailVendedor = emailVendedor;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public boolean isLida() {
		return lida;
	}

	public void setLida(boolean lida) {
		this.lida = lida;
	}

	public boolean isFlagSNS() {
		return flagSNS;
	}

	public void setFlagSNS(boolean flagSNS) {
		this.flagSNS = flagSNS;
	}
}
