/*
 * Caches notifications per seller e-mail and per flag_sns value in SQLite, and supports reading,
 * updating, adding, deleting and counting unread ones. Dates pass through ConverterUtils to a
 * string and back, and booleans are stored as 0 or 1. Every method uses the handle set by open, so
 * open must come first. deletarTodosInserirLista replaces only one e-mail/flag slice, so the same
 * seller's rows with another flag value stay.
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
import br.com.ixrafen.vendas.model.Notificacao;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificacaoDL {

    private SQLiteDatabase database;
    private SQLiteHelper dbHelper;
    private static final String TAG_CLASS = NotificacaoDL.class.getName();

    public static final String NOME_TABELA = "Notificacao";

    /**
     * lida and flag_sns hold 0 or 1 as this class writes them. id is not a key, so the same id can
     * appear twice.
     */
    public static final String CREATE_SCRIPT = "create table " + NOME_TABELA + "("
            + "id text, "
            + "datahora text, "
            + "titulo text, "
            + "mensagem text, "
            + "lida int, "
            + "email_vendedor text, "
            + "flag_sns int "
            + ");";

    private static final String COLUNA_ID = "id";
    private static final String COLUNA_TITULO = "titulo";
    private static final String COLUNA_MENSAGEM = "mensagem";
    private static final String COLUNA_LIDA = "lida";
    private static final String COLUNA_DATAHORA = "datahora";
    public static final String COLUNA_EMAIL_VENDEDOR = "email_vendedor";
    public static final String COLUNA_FLAG_SNS = "flag_sns";

    public NotificacaoDL(Context context) {
        dbHelper = new SQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Deletes the rows for this e-mail and flag, then inserts the list tagged with them, all in
     * one transaction. flagSNS is passed as text, e.g. 1 becomes "1", to fill the second ?. On an
     * exception the message is logged, nothing is rethrown, and endTransaction without the success
     * mark rolls back both steps.
     */
    public void deletarTodosInserirLista(List<Notificacao> arrNotificacao, String email, int flagSNS) {
        try {
            database.beginTransaction();

            database.delete(NOME_TABELA, COLUNA_EMAIL_VENDEDOR + "=? and " + COLUNA_FLAG_SNS + "=?", new String[]{email, flagSNS + ""});

            for (Notificacao notificacao : arrNotificacao) {

                ContentValues dados = new ContentValues();
                dados.put(COLUNA_ID, notificacao.getId());
                dados.put(COLUNA_DATAHORA, ConverterUtils.getInstance().dateToStringDDMMYYYYHHMM(notificacao.getDataHora()));
                dados.put(COLUNA_TITULO, notificacao.getTitulo());
                dados.put(COLUNA_MENSAGEM, notificacao.getMensagem());
                dados.put(COLUNA_LIDA, (notificacao.isLida() ? 1 : 0));
                dados.put(COLUNA_EMAIL_VENDEDOR, email);
                dados.put(COLUNA_FLAG_SNS, flagSNS);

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
         * Returns null when nothing matches. E-mail and flag are set from the arguments, which
         * equal the where values, rather than read back. lida is parsed from its text form, so the
         * column must hold 0 or 1, as the insert paths write it.
         */
        public List<Notificacao> listar(String email, int flagSNS) {
        List<Notificacao> arrNotificacao = null;

            Cursor c= database.query(NOME_TABELA,
                    new String[]{COLUNA_ID, COLUNA_DATAHORA, COLUNA_TITULO, COLUNA_LIDA, COLUNA_MENSAGEM},
                    COLUNA_EMAIL_VENDEDOR + "=?" + " and " +
                            COLUNA_FLAG_SNS + "=?" , new String[]{email, flagSNS + ""}, null, null, null);

        if (c != null && c.moveToFirst()) {
            int tamanho = c.getCount();
            arrNotificacao = new ArrayList<Notificacao>();
            // Indexes follow the projection: 0 id, 1 datahora, 2 titulo, 3 lida, 4 mensagem.
            for (int i = 0; i < tamanho; i++) {
                Notificacao notificacao = new Notificacao();
                notificacao.setId(c.getString(0));
                notificacao.setDataHora(ConverterUtils.getInstance().stringDDMMYYYYHHMMToDate(c.getString(1)));
                notificacao.setTitulo(c.getString(2));
                notificacao.setLida((Integer.parseInt(c.getString(3)) == 1) ? true : false);
                notificacao.setMensagem(c.getString(4));
                notificacao.setEmailVendedor(email);
                notificacao.setFlagSNS((flagSNS == 1));

                arrNotificacao.add(notificacao);
                c.moveToNext();
            }
        }
        if (c != null)
            c.close();

        return arrNotificacao;
    }

    /**
     * Looks up by id alone across all e-mails and flags and builds from the first matching row
     * only. Returns null when the id is absent. flag_sns is parsed like lida, so both must hold
     * integer text.
     */
    public Notificacao obter(String idNotificacao) {
        Notificacao notificacao = null;

        Cursor c = database.query(NOME_TABELA, new String[]{COLUNA_DATAHORA, COLUNA_TITULO, COLUNA_LIDA,
                        COLUNA_MENSAGEM, COLUNA_EMAIL_VENDEDOR, COLUNA_FLAG_SNS},
                    COLUNA_ID + "=?", new String[]{idNotificacao}, null, null, null);

        if (c != null && c.moveToFirst()) {
            notificacao = new Notificacao();
            notificacao.setId(idNotificacao);
            notificacao.setDataHora(ConverterUtils.getInstance().stringDDMMYYYYHHMMToDate(c.getString(0)));
            notificacao.setTitulo(c.getString(1));
            notificacao.setLida((Integer.parseInt(c.getString(2)) == 1) ? true : false);
            notificacao.setMensagem(c.getString(3));
            notificacao.setEmailVendedor(c.getString(4));
            notificacao.setFlagSNS((Integer.parseInt(c.getString(5)) == 1));
        }
        if (c != null)
            c.close();

        return notificacao;
    }

    /**
     * Rewrites title, date, read state and message on every row with this id, outside any
     * transaction, and leaves e-mail and flag as stored. An unknown id changes nothing and raises
     * no error.
     */
    public void atualizar(Notificacao notificacao) {
        ContentValues dados = new ContentValues();
        dados.put(COLUNA_TITULO, notificacao.getTitulo());
        dados.put(COLUNA_DATAHORA, ConverterUtils.getInstance().dateToStringDDMMYYYYHHMM(notificacao.getDataHora()));
        dados.put(COLUNA_LIDA, (notificacao.isLida() ? 1 : 0));
        dados.put(COLUNA_MENSAGEM, notificacao.getMensagem());

        database.update(NOME_TABELA, dados, COLUNA_ID + "=?", new String[]{notificacao.getId()});
    }

    /**
     * A single insert with no transaction. Unlike the bulk method, a failed insertOrThrow here
     * reaches the caller.
     */
    public void inserir(Notificacao not) {
        ContentValues dados = new ContentValues();
        dados.put(COLUNA_ID, not.getId());
        dados.put(COLUNA_DATAHORA, ConverterUtils.getInstance().dateToStringDDMMYYYYHHMM(not.getDataHora()));
        dados.put(COLUNA_TITULO, not.getTitulo());
        dados.put(COLUNA_MENSAGEM, not.getMensagem());
        dados.put(COLUNA_LIDA, (not.isLida() ? 1 : 0));
        dados.put(COLUNA_EMAIL_VENDEDOR, not.getEmailVendedor());
        dados.put(COLUNA_FLAG_SNS, (not.isFlagSNS() ? 1 : 0));

        database.insertOrThrow(NOME_TABELA, null, dados);
    }

    public void deletar(String idNotificacao) {
        database.delete(NOME_TABELA, COLUNA_ID + "=?", new String[]{idNotificacao});
    }

    /**
     * Counts the seller's rows with lida "0" across both flag values. The text argument matches
     * the stored integer 0 because the column has integer affinity.
     */
    public long qtdNotificacoesNaoLidas(String emailVendedor) {

        long quantidade = DatabaseUtils.queryNumEntries(database, NOME_TABELA,
                    COLUNA_EMAIL_VENDEDOR + "=? and " +
                            COLUNA_LIDA + "=?",
                new String[]{emailVendedor, "0"});

        return quantidade;
    }
}
