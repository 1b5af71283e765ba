package br.com.ixrafen.vendas.businesslayer.exception;

/**
 * Exceção lançada para todas as exceções da aplicação
 */
public class AplicacaoException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private String mensagem;
	
	public AplicacaoException(String mensagem){
		this.mensagem = mensagem;
	}
	
	/**
	 * Overridden because the superclass constructor gets no message; this returns the one passed
	 * in.
	 */
	public String getMessage(){
		return mensagem;
	}

}
