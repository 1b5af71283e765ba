/*
 * Keeps the local SQLite copy of the links between price tables and products. Each row holds a
 * table code, a product code, an operation type, a price and an id_segmentacao value. A caller
 * builds the object, calls open to load the database field, then uses the other methods, and
 * finishes with close. Every method other than open and close reads the database field, so calling
 * one before open throws a NullPointerException. Writes replace the whole table in one
 * transaction. Reads pass this class and the segmentation id to SQLiteHelper's selection builders.
 */
package br.com.ixrafen.vendas.datalayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.ixrafen.vendas.datalayer.utils.SQLiteHelper;
import br.com.ixrafen.vendas.model.AssociacaoTabelaProduto;

import java.util.ArrayList;
import java.util.List;

public class AssociacaoTabelaProdutoDL {
    public static final String NOME_TABELA = "AssociacaoTabelaProduto";

    private static final String TAG_CLASS = AssociacaoTabelaProdutoDL.class.getName();
    private static final String COLUNA_CODIGO_TABELA = "codigo_tabela";
    private static final String COLUNA_CODIGO_PRODUTO = "codigo_produto";
    private static final String COLUNA_PRECO = "preco";
    private static final String COLUNA_TIPO_OPERACAO = "tipo_operacao";
    /**
     * There is no key or unique constraint, so the same table and product pair can be stored more
     * than once; obterPreco then returns whichever row the query yields first.
     */
    public static final String CREATE_SCRIPT = "create table " + NOME_TABELA + "(" +
            COLUNA_CODIGO_TABELA + " text, " +
            COLUNA_CODIGO_PRODUTO + " text, " +
            COLUNA_TIPO_OPERACAO + " text, " +
            COLUNA_PRECO + " real, " +
            "id_segmentacao text " +
            ");";
    /**
     * Null until open runs; after that it holds the helper's writable database.
     */
    private SQLiteDatabase database;
    private SQLiteHelper dbHelper;

    public AssociacaoTabelaProdutoDL(Context pContext) {
        dbHelper = new SQLiteHelper(pContext);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }


    /**
     * Deletes every row, with no segmentation filter, then inserts the list, all in one
     * transaction, so readers never see a half-loaded table. Any exception is logged and not
     * rethrown, whether from insertOrThrow or from iterating a null list. In that case
     * setTransactionSuccessful is skipped, endTransaction rolls the delete back, the previous rows
     * remain, and the caller gets no indication.
     */
    public void deletarTodosInserirLista(List<AssociacaoTabelaProduto> arrAssociacao, String idSegmentacao) {
        try {
            database.beginTransaction();

            database.delete(NOME_TABELA, null, null);

            for (AssociacaoTabelaProduto associacaoTabelaProduto : arrAssociacao) {
                ContentValues values = new ContentValues();
                values.put(COLUNA_CODIGO_TABELA, associacaoTabelaProduto.getCodigoTabela());
                values.put(COLUNA_CODIGO_PRODUTO, associacaoTabelaProduto.getCodigoProduto());
                values.put(COLUNA_TIPO_OPERACAO, associacaoTabelaProduto.getTipoOperacao());
                values.put(COLUNA_PRECO, associacaoTabelaProduto.getPreco());
                // The stored segmentation value comes from SQLiteHelper.valorIdSegmentacao, given
                // the id and this class; the read methods pass the same pair to the selection
                // builders.
                values.put("id_segmentacao", SQLiteHelper.valorIdSegmentacao(idSegmentacao, this.getClass()));
                database.insertOrThrow(NOME_TABELA, null, values);
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG_CLASS, ex.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns null rather than an empty list when no row matches. Otherwise it returns one object
     * per row, in cursor order, read by position in the projection above: 0 table, 1 product, 2
     * operation type, 3 price.
     */
    public List<AssociacaoTabelaProduto> listar(String idSegmentacao) {
        List<AssociacaoTabelaProduto> ret = null;

        Cursor cursor = database.query(NOME_TABELA,
                new String[]{COLUNA_CODIGO_TABELA, COLUNA_CODIGO_PRODUTO, COLUNA_TIPO_OPERACAO, COLUNA_PRECO},
                SQLiteHelper.gerarSelection(this.getClass(), ""),
                SQLiteHelper.gerarSelectionArgs(idSegmentacao, this.getClass(), ""),
                null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            int tamanho = cursor.getCount();
            ret = new ArrayList<>();
            AssociacaoTabelaProduto associacaoTabelaProduto;

            // The loop runs getCount times after moveToFirst and advances the cursor once per
            // pass, so the cursor always ends past the last row.
            for (int i = 0; i < tamanho; i++) {

                associacaoTabelaProduto = new AssociacaoTabelaProduto();

                associacaoTabelaProduto.setCodigoTabela(cursor.getString(0));
                associacaoTabelaProduto.setCodigoProduto(cursor.getString(1));
                associacaoTabelaProduto.setTipoOperacao(cursor.getString(2));
                associacaoTabelaProduto.setPreco(cursor.getDouble(3));

                ret.add(associacaoTabelaProduto);

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }

    /**
     * True when at least one row links the product to the table with a price above zero. A row
     * priced 0 or null fails preco>0, so a product can have a row here and still get false.
     */
    public boolean existeAssociacoes(String pCodigoProduto, String pCodigoTabela, String idSegmentacao) {
        long quantidade = DatabaseUtils.queryNumEntries(database,
                NOME_TABELA,
                SQLiteHelper.gerarSelection(this.getClass(), COLUNA_CODIGO_PRODUTO + "=? and " + COLUNA_CODIGO_TABELA + "=? and " + COLUNA_PRECO + ">0"),
                SQLiteHelper.gerarSelectionArgs(idSegmentacao, this.getClass(), pCodigoProduto, pCodigoTabela));
        return quantidade > 0;
    }

    /**
     * Returns null when no row exists, which callers can tell apart from a stored price of 0.0.
     * The arguments go in as table code then product code, the order of the placeholders in the
     * selection, which is the reverse of the parameter order.
     */
    public Double obterPreco(String pCodigoProduto, String pCodigoTabela, String idSegmentacao) {
        Double ret = null;

        Cursor cursor = database.query(NOME_TABELA,
                new String[]{
                        COLUNA_PRECO
                },
                SQLiteHelper.gerarSelection(this.getClass(), COLUNA_CODIGO_TABELA + "=? and " + COLUNA_CODIGO_PRODUTO + "=?"),
                SQLiteHelper.gerarSelectionArgs(idSegmentacao, this.getClass(), pCodigoTabela, pCodigoProduto),
                null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            ret = cursor.getDouble(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }
}
