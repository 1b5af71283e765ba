/*
 * Stores product groups per seller e-mail and segment in SQLite and reads them back.
 * deletarTodosInserirLista deletes the rows chosen by a SQLiteHelper selection built around
 * email_vendedor=?, then inserts the new ones. listar reads with that same selection. Both use the
 * handle set by open, which must be called first.
 */
package br.com.ixrafen.vendas.datalayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.ixrafen.vendas.datalayer.utils.SQLiteHelper;
import br.com.ixrafen.vendas.model.Grupo;

import java.util.ArrayList;
import java.util.List;

public class GrupoDL {

    private SQLiteDatabase database;
    private SQLiteHelper dbHelper;
    private static final String TAG_CLASS = GrupoDL.class.getName();

    public static final String NOME_TABELA = "Grupo";

    public static final String CREATE_SCRIPT = "create table " + NOME_TABELA + "("
            + "id text, "
            + "codigo text, "
            + "descricao text, "
            + "email_vendedor text, "
            + "id_segmentacao text "
            + ");";


    private static final String COLUNA_ID = "id";
    private static final String COLUNA_CODIGO = "codigo";
    private static final String COLUNA_DESCRICAO = "descricao";
    private static final String COLUNA_EMAIL_VENDEDOR = "email_vendedor";


    public GrupoDL(Context context) {
        dbHelper = new SQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }


    /**
     * Runs in one transaction: delete, then insert each group stamped with the e-mail and the
     * helper's segmentation value. The e-mail given to gerarSelectionArgs is the value meant for
     * the ? in the selection. On any exception the message is logged and, with no success mark,
     * the delete and inserts roll back together.
     */
    public void deletarTodosInserirLista(List<Grupo> arrGrupo, String email, String idSegmentacao) {
        try {
            database.beginTransaction();

            database.delete(NOME_TABELA,
                    SQLiteHelper.gerarSelection(getClass(), COLUNA_EMAIL_VENDEDOR + "=?"),
                    SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), email));

            for (Grupo grupo : arrGrupo) {

                ContentValues dados = new ContentValues();
                // The e-mail comes from the argument, not the Grupo object, so every inserted row
                // is stored under the seller passed to the delete selection above.
                dados.put(COLUNA_EMAIL_VENDEDOR, email);
                dados.put(COLUNA_ID, grupo.getId());
                dados.put(COLUNA_CODIGO, grupo.getCodigo());
                dados.put(COLUNA_DESCRICAO, grupo.getDescricao());
                dados.put("id_segmentacao", SQLiteHelper.valorIdSegmentacao(idSegmentacao, getClass()));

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
     * Uses the same selection as the delete in deletarTodosInserirLista and returns null when
     * nothing matches. email_vendedor is not in the projection, so the returned groups don't carry
     * it.
     */
    public List<Grupo> listar(String idSegmentacao, String emailVendedor) {
        List<Grupo> arrGrupo = null;

        Cursor c = database.query(NOME_TABELA, new String[]{COLUNA_ID, COLUNA_CODIGO, COLUNA_DESCRICAO},
                SQLiteHelper.gerarSelection(getClass(), COLUNA_EMAIL_VENDEDOR + "=?"),
                SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), emailVendedor),
                null, null, null);

        if (c != null && c.moveToFirst()) {
            int tamanho = c.getCount();
            arrGrupo = new ArrayList<Grupo>();

            for (int i = 0; i < tamanho; i++) {

                Grupo grupo = new Grupo();
                grupo.setId(c.getString(0));
                grupo.setCodigo(c.getString(1));
                grupo.setDescricao(c.getString(2));

                arrGrupo.add(grupo);
                c.moveToNext();
            }
        }
        if (c != null)
            c.close();

        return arrGrupo;
    }
}
