/*
 * Defines the SQLite table for order items, with its name, creation script and a public constant
 * per column, and builds a helper from the given context.
 */
package br.com.ixrafen.vendas.datalayer.dao;

import android.content.Context;

import br.com.ixrafen.vendas.datalayer.utils.SQLiteHelper;

public class ItemPedidoDL {

    private SQLiteHelper dbHelper;
    private static final String TAG_CLASS = ItemPedidoDL.class.getName();

    public static final String NOME_TABELA = "ItemPedido";

    /**
     * id is a primary key, so inserting a second item with the same id fails. Quantity, stock and
     * multiplier are int columns, while discount and the three money values are real, meaning
     * SQLite floating point.
     */
    public static final String CREATE_SCRIPT = "create table " + NOME_TABELA + "(" +
            "id text primary key, " +
            "codigo text, " +
            "numero_pedido text, " +
            "id_pedido text, " +
            "id_produto text, " +
            "codigo_produto text, " +
            "id_grupo text, " +
            "unidade text, " +
            "quantidade int, " +
            "desconto real, " +
            "preco_tabela real, " +
            "preco_venda real, " +
            "valor_total real, " +
            "nome_produto text, " +
            "estoque int, " +
            "multiplicador int, " +
            "id_segmentacao text " +
            ");";

    public static final String COLUNA_ID = "id";
    public static final String COLUNA_CODIGO = "codigo";
    public static final String COLUNA_NUMERO_PEDIDO = "numero_pedido";
    public static final String COLUNA_ID_PEDIDO = "id_pedido";
    public static final String COLUNA_ID_PRODUTO = "id_produto";
    public static final String COLUNA_CODIGO_PRODUTO = "codigo_produto";
    public static final String COLUNA_ID_GRUPO = "id_grupo";
    public static final String COLUNA_UNIDADE = "unidade";
    public static final String COLUNA_QUANTIDADE = "quantidade";
    public static final String COLUNA_DESCONTO = "desconto";
    public static final String COLUNA_PRECO_TABELA = "preco_tabela";
    public static final String COLUNA_PRECO_VENDA = "preco_venda";
    public static final String COLUNA_VALOR_TOTAL = "valor_total";
    public static final String COLUNA_NOME_PRODUTO = "nome_produto";
    public static final String COLUNA_MULTIPLICADOR = "multiplicador";
    public static final String COLUNA_ESTOQUE = "estoque";
    /**
     * Every column in the script has a constant here, segmentation included, whereas some sibling
     * DAOs write that column name literally.
     */
    public static final String COLUNA_ID_SEGMENTACAO = "id_segmentacao";

    public ItemPedidoDL(Context context) {
        dbHelper = new SQLiteHelper(context);
    }

}
