/*
 * Carries a response: an integer return code, an error text, and message and content values typed
 * as Object so any value can be held. The code starts as CODIGO_RETORNO_NORMAL, so a new instance
 * reports the normal code until setCodigoRetorno changes it.
 */
package br.com.ixrafen.vendas.model;

public class Pacote {

    /**
     * Return codes: 1 is the normal case, while 0 and the negative values mark the other outcomes.
     */
    public static final int CODIGO_RETORNO_NORMAL = 1;
    public static final int CODIGO_RETORNO_ERRO = 0;
    public static final int CODIGO_RETORNO_ERRO_GENERICO = -1;
    public static final int CODIGO_RETORNO_SINCRONIZAR_DATA_HORA = -2;

    private int codigoRetorno = CODIGO_RETORNO_NORMAL;
    private String erro;
    private Object mensagem;
    private Object conteudo;

    public int getCodigoRetorno() {
        return codigoRetorno;
    }

    public void setCodigoRetorno(int codigoRetorno) {
        this.codigoRetorno = codigoRetorno;
    }

    public String getErro() {
        return erro;
    }

    public void setErro(String erro) {
        this.erro = erro;
    }

    public Object getMensagem() {
        return mensagem;
    }

    public void setMensagem(Object mensagem) {
        this.mensagem = mensagem;
    }

    public Object getConteudo() {
        return conteudo;
    }

    public void setConteudo(Object conteudo) {
        this.conteudo = conteudo;
    }

}
