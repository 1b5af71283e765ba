/*
 * Mirrors a list of branches (code and description) into a local SQLite table with no segment or
 * seller filter. open must run before deletarTodosInserirLista or listar, which share the handle
 * it sets. close releases the helper afterwards.
 */
package br.com.ixrafen.vendas.datalayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.ixrafen.vendas.datalayer.utils.SQLiteHelper;
import br.com.ixrafen.vendas.model.Filial;

import java.util.ArrayList;
import java.util.List;

public class FilialDL {

    private SQLiteDatabase database;
    private SQLiteHelper dbHelper;
    private static final String TAG_CLASS = FilialDL.class.getName();

    public static final String NOME_TABELA = "Filial";

    public static final String CREATE_SCRIPT = "create table " + NOME_TABELA + "("
            + "codigo text, "
            + "descricao text "
            + ");";


    private static final String COLUNA_CODIGO = "codigo";
    private static final String COLUNA_DESCRICAO = "descricao";


    public FilialDL(Context context) {
        dbHelper = new SQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Wipes the whole table and inserts the list inside one transaction. An exception is logged,
     * not rethrown, and the missing success mark makes endTransaction roll back, leaving the
     * previous rows. An empty list just leaves the table empty.
     */
    public void deletarTodosInserirLista(List<Filial> arrFilial) {
        try {
            database.beginTransaction();

            database.delete(NOME_TABELA, null, null);

            for (Filial filial : arrFilial) {
                ContentValues dados = new ContentValues();
                dados.put(COLUNA_CODIGO, filial.getCodigo());
                dados.put(COLUNA_DESCRICAO, filial.getDescricao());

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
     * Reads every row with no filter. Yields null when the table is empty; otherwise the order is
     * whatever SQLite returns, since no ordering is given.
     */
    public List<Filial> listar() {
        List<Filial> arrFilial = null;

        Cursor c = database.query(NOME_TABELA, new String[]{COLUNA_CODIGO, COLUNA_DESCRICAO},
                null, null,
                null, null, null);

        if (c != null && c.moveToFirst()) {
            int tamanho = c.getCount();
            arrFilial = new ArrayList<Filial>();

            for (int i = 0; i < tamanho; i++) {

                Filial filial = new Filial();
                filial.setCodigo(c.getString(0));
                filial.setDescricao(c.getString(1));

                arrFilial.add(filial);

                c.moveToNext();
            }
        }
        if (c != null)
            c.close();

        return arrFilial;
    }
}
