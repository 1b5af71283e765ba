/*
 * Checked exception that keeps its own message field and returns it from getMessage, ignoring the
 * superclass message.
 */
package br.com.ixrafen.vendas.businesslayer.exception;

public class DataHoraSyncException extends Exception{
	
	private static final long serialVersionUID = 1L;
	
	private String mensagem;
	
	public DataHoraSyncException(String mensagem){
		this.mensagem = mensagem;
	}
	
	public String getMessage(){
		return mensagem;
	}

}
