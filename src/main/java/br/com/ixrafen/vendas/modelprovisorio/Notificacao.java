/*
 * Holds a title and a message for one notification, and builds lists of sample notifications from
 * fixed text. The list builder uses none of the receiving instance's own fields, so any instance,
 * even one made with the empty constructor, can produce the same list.
 */
package br.com.ixrafen.vendas.modelprovisorio;

import java.util.ArrayList;
import java.util.List;

public class Notificacao {

    private String titulo;
    private String mensagem;

    public Notificacao() {
    }

    public Notificacao(String titulo, String mensagem) {
        this.titulo = titulo;
        this.mensagem = mensagem;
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

    /**
     * Builds qtd notifications by cycling through the two fixed titles and two fixed messages by
     * index modulo array length. For example, qtd 3 gives pairs 0, 1, 0. A qtd of zero or less
     * returns an empty list.
     */
    public List<Notificacao> getSetNotificacaoList(int qtd) {

        String[] titulos = {"Pellentesque turpis sapien", "Sed et feugiat mi, tincidunt aliquam justo"};
        String[] mensagens = {"Lorem ipsum dolor sit amet, consectetur adipiscing elit. Nulla venenatis, purus a porttitor porta, leo nisl viverra magna, pellentesque facilisis nunc augue vel lectus. Vivamus rhoncus dapibus orci, et vestibulum ante condimentum at. Sed id egestas nulla, maximus aliquam erat.",
                "Nulla enim massa, sollicitudin non lacinia sit amet, tincidunt id velit. Vivamus mollis ante volutpat, mollis risus ac, finibus risus. Praesent sed urna nunc."};

        List<Notificacao> listAux = new ArrayList<>();

        for (int i = 0; i < qtd; i++ ) {
            Notificacao n = new Notificacao(
                    titulos[i % titulos.length],
                    mensagens[i % mensagens.length]);
            listAux.add(n);
        }

        return listAux;
    }

}
