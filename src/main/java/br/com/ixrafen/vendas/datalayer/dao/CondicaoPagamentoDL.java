/*
 * Keeps a local SQLite copy of payment conditions (code, installments, description) with a
 * segmentation value per row. A caller opens the DAO, then replaces the whole table with
 * deletarTodosInserirLista or reads it back with listar, and finally closes it. Both methods use
 * the handle set by open, so open must run first. SQLiteHelper builds the read filter and the
 * stored id_segmentacao value from the segment id and this class.
 */
package br.com.ixrafen.vendas.datalayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.ixrafen.vendas.datalayer.utils.SQLiteHelper;
import br.com.ixrafen.vendas.model.CondicaoPagamento;

import java.util.ArrayList;
import java.util.List;

public class CondicaoPagamentoDL {

    private SQLiteDatabase database;
    private SQLiteHelper dbHelper;
    private static final String TAG_CLASS = CondicaoPagamentoDL.class.getName();

    public static final String NOME_TABELA = "CondicaoPagamento";
    public static final String CREATE_SCRIPT = "create table " + NOME_TABELA + "(" +
            "codigo text, " +
            "parcelas text, " +
            "descricao text, " +
            "id_segmentacao text " +
            ");";

    private static final String COLUNA_CODIGO = "codigo";
    private static final String COLUNA_PARCELAS = "parcelas";
    private static final String COLUNA_DESCRICAO = "descricao";

    public CondicaoPagamentoDL(Context context) {
        dbHelper = new SQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Replaces the table in one transaction. The delete has no where clause, so rows of every
     * segment go before the list is inserted, each row tagged with the value SQLiteHelper derives
     * from idSegmentacao. On any exception the message is logged and nothing is rethrown.
     * endTransaction then runs without the success mark, so SQLite rolls back and the old rows
     * stay.
     */
    public void deletarTodosInserirLista(List<CondicaoPagamento> arrCondicaoPagamento, String idSegmentacao) {
        try {
            database.beginTransaction();

            database.delete(NOME_TABELA, null, null);

            for (CondicaoPagamento condicaoPagamento : arrCondicaoPagamento) {
                ContentValues dados = new ContentValues();
                dados.put(COLUNA_CODIGO, condicaoPagamento.getCodigo());
                dados.put(COLUNA_PARCELAS, condicaoPagamento.getParcelas());
                dados.put(COLUNA_DESCRICAO, condicaoPagamento.getDescricao());
                dados.put("id_segmentacao", SQLiteHelper.valorIdSegmentacao(idSegmentacao, getClass()));
                
                // insertOrThrow turns a failed insert into an exception, which sends control to
                // the rollback path instead of skipping that row.
                database.insertOrThrow(NOME_TABELA, null, dados);
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG_CLASS, ex.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns null, not an empty list, when no row matches. The where clause and its arguments
     * come from SQLiteHelper with an empty extra condition.
     */
    public List<CondicaoPagamento> listar(String idSegmentacao) {
        List<CondicaoPagamento> arrCondicaoPagamento = null;

        Cursor c = database.query(NOME_TABELA, new String[]{COLUNA_CODIGO, COLUNA_PARCELAS, COLUNA_DESCRICAO},
                SQLiteHelper.gerarSelection(getClass(), ""),
                SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), ""),
                null, null, null);

        if (c != null && c.moveToFirst()) {
            int tamanho = c.getCount();
            arrCondicaoPagamento = new ArrayList<CondicaoPagamento>();

            // Walks exactly getCount rows from the first, reading by projection index: 0 codigo, 1
            // parcelas, 2 descricao.
            for (int i = 0; i < tamanho; i++) {
                CondicaoPagamento condicaoPagamento = new CondicaoPagamento();
                condicaoPagamento.setCodigo(c.getString(0));
                condicaoPagamento.setParcelas(c.getString(1));
                condicaoPagamento.setDescricao(c.getString(2));

                arrCondicaoPagamento.add(condicaoPagamento);
                c.moveToNext();
            }
        }
        if (c != null)
            c.close();

        return arrCondicaoPagamento;
    }
}
