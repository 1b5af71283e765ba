/*
 * Defines the SQLite table for order history entries (its name, creation script and column names)
 * and builds a helper from the given context.
 */
package br.com.ixrafen.vendas.datalayer.dao;

import android.content.Context;

import br.com.ixrafen.vendas.datalayer.utils.SQLiteHelper;

public class HistoricoPedidoDL {

    private SQLiteHelper dbHelper;
    private static final String TAG_CLASS = HistoricoPedidoDL.class.getName();

    public static final String NOME_TABELA = "HistoricoPedido";
    /**
     * is_editado and sequencial are integer columns, and everything else, the date-time included,
     * is text. No column is declared a key, so the table accepts duplicate ids.
     */
    public static final String CREATE_SCRIPT = "create table " + NOME_TABELA + "(" +
            "id text, " +
            "id_pedido text, " +
            "status text, " +
            "descricao text, " +
            "data_hora text, " +
            "is_editado integer, " +
            "sequencial integer, " +
            "id_segmentacao text " +
            ");";

    public static final String COLUNA_ID = "id";
    public static final String COLUNA_ID_PEDIDO = "id_pedido";
    public static final String COLUNA_STATUS = "status";
    public static final String COLUNA_DESCRICAO = "descricao";
    public static final String COLUNA_DATA_HORA = "data_hora";
    public static final String COLUNA_IS_EDITADO = "is_editado";
    public static final String COLUNA_SEQUENCIAL = "sequencial";

    public HistoricoPedidoDL(Context context) {
        dbHelper = new SQLiteHelper(context);
    }
}
