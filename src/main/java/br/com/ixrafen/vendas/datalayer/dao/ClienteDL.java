/*
 * Stores the clients of each seller in a local SQLite table. Rows are scoped by seller email and,
 * through SQLiteHelper's selection builders, by segmentation. Server data comes in through
 * deletarTodosInserirLista, a full reload, or sincronizar, a per-client merge. Both leave rows
 * with is_editado 1 in place and skip the incoming copy of those clients, except that sincronizar
 * deletes a client marked deleted or blocked even when it is edited. inserir and atualizar write
 * single rows, while existeEditado, quantidadeRegistrosEditados and deletar act on edited rows.
 * Dates are stored as text through ConverterUtils' DDMMYYYY conversions, and flags as 0 or 1.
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
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import java.util.ArrayList;
import java.util.List;

public class ClienteDL {
    public static final String NOME_TABELA = "cliente";

    private static final String TAG_CLASS = ClienteDL.class.getName();

    private static final String COLUNA_ID = "id";
    private static final String COLUNA_CODIGO = "codigo";
    private static final String COLUNA_ENDERECO = "endereco";
    private static final String COLUNA_NOME = "nome";
    private static final String COLUNA_UF = "uf";
    private static final String COLUNA_CEP = "cep";
    private static final String COLUNA_CIDADE = "cidade";
    private static final String COLUNA_DDD = "ddd";
    private static final String COLUNA_TELEFONE = "telefone";
    private static final String COLUNA_CGC = "cgc";
    private static final String COLUNA_ULTIMA_COMPRA = "ultima_compra";
    private static final String COLUNA_BAIRRO = "bairro";
    private static final String COLUNA_NOME_FANTASIA = "nome_fantasia";
    private static final String COLUNA_PESSOA = "pessoa";
    private static final String COLUNA_FAX = "fax";
    private static final String COLUNA_PRIMEIRA_COMPRA = "primeira_compra";
    private static final String COLUNA_EMAIL = "email";
    private static final String COLUNA_SITE = "site";
    private static final String COLUNA_LIMITE_COMPRA = "limite_compra";
    private static final String COLUNA_RENOVACAO = "renovacao";
    private static final String COLUNA_VALOR_ATRASO = "valor_atraso";
    private static final String COLUNA_TIPO = "tipo";
    public static final String COLUNA_COMISSAO = "comissao";
    /**
     * Written as 1 or 0; it is read back as true only when the stored value is exactly 1.
     */
    public static final String COLUNA_ISBLOQUEADO = "is_bloqueado";
    /**
     * A value of 1 shields the row from both server load paths. The queries pass the string "1" or
     * "0", which SQLite compares numerically against this integer column because of its affinity.
     */
    public static final String COLUNA_ISEDITADO = "is_editado";

    public static final String COLUNA_EMAIL_VENDEDOR = "email_vendedor";

    /**
     * All columns are text except comissao (real) and the two integer flags. Nothing makes id
     * unique, so a client is identified only by email_vendedor plus id, and duplicate rows are
     * possible.
     */
    public static final String CREATE_SCRIPT = "create table " + NOME_TABELA + "(" +
            COLUNA_ID + " text, " +
            COLUNA_CODIGO + " text, " +
            COLUNA_ENDERECO + " text, " +
            COLUNA_NOME + " text, " +
            COLUNA_UF + " text, " +
            COLUNA_CEP + " text, " +
            COLUNA_CIDADE + " text, " +
            COLUNA_DDD + " text, " +
            COLUNA_TELEFONE + " text, " +
            COLUNA_CGC + " text, " +
            COLUNA_ULTIMA_COMPRA + " text, " +
            COLUNA_BAIRRO + " text, " +
            COLUNA_NOME_FANTASIA + " text, " +
            COLUNA_PESSOA + " text, " +
            COLUNA_FAX + " text, " +
            COLUNA_PRIMEIRA_COMPRA + " text, " +
            COLUNA_EMAIL + " text, " +
            COLUNA_SITE + " text, " +
            COLUNA_LIMITE_COMPRA + " text, " +
            COLUNA_RENOVACAO + " text, " +
            COLUNA_VALOR_ATRASO + " text, " +
            COLUNA_TIPO + " text, " +
            COLUNA_EMAIL_VENDEDOR + " text, " +
            COLUNA_COMISSAO + " real, " +
            COLUNA_ISBLOQUEADO + " integer, " +
            COLUNA_ISEDITADO + " integer, " +
            "id_segmentacao text " +
            ");";

    /**
     * Indexes (email_vendedor, id), the pair the per-client lookups, updates and deletes filter
     * on. Queries on email_vendedor alone can use its leading column.
     */
    public static final String CREATE_INDEX_SCRIPT = "create index cliente_idx_vendedor_x_id on " + NOME_TABELA +
            " (" + COLUNA_EMAIL_VENDEDOR + ", " + COLUNA_ID + ")";

    /**
     * Repeats the index name used in CREATE_INDEX_SCRIPT, so the two strings must change together.
     */
    public static final String NOME_INDICE_EMAIL_VENDEDOR_X_ID_REGISTRO = "cliente_idx_vendedor_x_id";

    /**
     * Null until open runs.
     */
    private SQLiteDatabase database;
    private SQLiteHelper dbHelper;

    public ClienteDL(Context pContext) {
        dbHelper = new SQLiteHelper(pContext);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Full reload for one seller. The delete runs first and keeps edited rows, so the
     * existeEditado check below still finds them and skips those clients. Nothing makes id unique:
     * a client listed twice is inserted twice. On failure the transaction rolls back and, as in
     * sincronizar, an SQLException is thrown.
     */
    public void deletarTodosInserirLista(List<Cliente> arrCliente, String emailVendedor, String idSegmentacao) {
        try {
            database.beginTransaction();

            // Clientes editados localmente são preservados
            database.delete(NOME_TABELA,
                    SQLiteHelper.gerarSelection(this.getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_ISEDITADO + "=?"),
                    SQLiteHelper.gerarSelectionArgs(idSegmentacao, this.getClass(), emailVendedor, "0"));

            for (Cliente cliente : arrCliente) {
                if (!existeEditado(cliente.getId(), emailVendedor, idSegmentacao)) {
                    // This insert leaves nome_fantasia, fax, limite_compra, renovacao,
                    // valor_atraso, tipo and comissao null for reloaded clients.
                    ContentValues values = new ContentValues();
                    values.put(COLUNA_ID, cliente.getId());
                    values.put(COLUNA_CODIGO, cliente.getCodigo());
                    values.put(COLUNA_NOME, cliente.getNome());
                    values.put(COLUNA_CIDADE, cliente.getCidade());
                    values.put(COLUNA_UF, cliente.getUf());
                    values.put(COLUNA_DDD, cliente.getDdd());
                    values.put(COLUNA_TELEFONE, cliente.getTelefone());
                    values.put(COLUNA_CGC, cliente.getCgc());
                    values.put(COLUNA_PRIMEIRA_COMPRA, ConverterUtils.getInstance().dateToStringDDMMYYYY(cliente.getPrimeiraCompra()));
                    values.put(COLUNA_ULTIMA_COMPRA, ConverterUtils.getInstance().dateToStringDDMMYYYY(cliente.getUltimaCompra()));
                    values.put(COLUNA_EMAIL_VENDEDOR, emailVendedor);
                    values.put(COLUNA_ENDERECO, cliente.getEndereco());
                    values.put(COLUNA_CEP, cliente.getCep());
                    values.put(COLUNA_BAIRRO, cliente.getBairro());
                    values.put(COLUNA_PESSOA, cliente.getPessoa());
                    values.put(COLUNA_EMAIL, cliente.getEmail());
                    values.put(COLUNA_SITE, cliente.getSite());
                    values.put(COLUNA_ISBLOQUEADO, cliente.isBloqueado() ? 1 : 0);
                    values.put(COLUNA_ISEDITADO, cliente.isEditado() ? 1 : 0);
                    values.put("id_segmentacao", SQLiteHelper.valorIdSegmentacao(idSegmentacao, this.getClass()));
                    database.insertOrThrow(NOME_TABELA, null, values);
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG_CLASS, ex.getMessage());
            // The original exception's message reaches only the log; the new SQLException carries
            // a fixed message and no cause.
            throw new SQLException("Falha na atualização de clientes");
        } finally {
            database.endTransaction();
        }
    }

    /**
     * With a null filter, lists all of the seller's clients. Otherwise it matches the filter as a
     * substring of nome, cgc or cidade: pFiltro "ana" becomes "%ana%" in each of the three like
     * placeholders, and any % or _ in the filter act as wildcards. Returns null when nothing
     * matches. Only the projected columns are loaded, so address, dates and contact fields stay
     * unset; obter loads the fuller record.
     */
    public List<Cliente> listar(String pFiltro, String emailVendedor, String idSegmentacao) {
        List<Cliente> ret = null;
        Cursor cursor = database.query(NOME_TABELA,
                new String[]{
                        COLUNA_CODIGO,
                        COLUNA_NOME,
                        COLUNA_CIDADE,
                        COLUNA_UF,
                        COLUNA_DDD,
                        COLUNA_TELEFONE,
                        COLUNA_CGC,
                        COLUNA_PESSOA,
                        COLUNA_ISBLOQUEADO,
                        COLUNA_ID,
                        COLUNA_ISEDITADO
                },
                SQLiteHelper.gerarSelection(this.getClass(), pFiltro != null ? COLUNA_EMAIL_VENDEDOR + "=? and ( " + COLUNA_NOME + " like ? or " + COLUNA_CGC + " like ? or " + COLUNA_CIDADE + " like ? )" : COLUNA_EMAIL_VENDEDOR + "=?"),
                SQLiteHelper.gerarSelectionArgs(idSegmentacao,
                        this.getClass(),
                        pFiltro != null ? new String[]{emailVendedor, "%" + pFiltro + "%", "%" + pFiltro + "%", "%" + pFiltro + "%"} : new String[]{emailVendedor}),
                null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            int tamanho = cursor.getCount();
            ret = new ArrayList<>();
            Cliente cliente;

            // Cursor positions follow the projection order above. Both flags become true only for
            // a stored 1, so a null is_bloqueado reads as false.
            for (int i = 0; i < tamanho; i++) {
                cliente = new Cliente();
                cliente.setCodigo(cursor.getString(0));
                cliente.setNome(cursor.getString(1));
                cliente.setCidade(cursor.getString(2));
                cliente.setUf(cursor.getString(3));
                cliente.setDdd(cursor.getString(4));
                cliente.setTelefone(cursor.getString(5));
                cliente.setCgc(cursor.getString(6));
                cliente.setPessoa(cursor.getString(7));
                cliente.setBloqueado(cursor.getInt(8) == 1);
                cliente.setId(cursor.getString(9));
                cliente.setEditado(cursor.getInt(10) == 1);

                ret.add(cliente);

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }

    /**
     * Returns null when the seller has no row with this id; with duplicate rows it uses the first
     * one the query yields. The id is taken from the argument, not read back. Columns outside the
     * projection, such as comissao, nome_fantasia and limite_compra, are not loaded.
     */
    public Cliente obter(String id, String emailVendedor, String idSegmentacao) {
        Cliente cliente = null;
        Cursor cursor = database.query(NOME_TABELA,
                new String[]{
                        COLUNA_ENDERECO,
                        COLUNA_NOME,
                        COLUNA_UF,
                        COLUNA_CEP,
                        COLUNA_CIDADE,
                        COLUNA_DDD,
                        COLUNA_TELEFONE,
                        COLUNA_CGC,
                        COLUNA_ULTIMA_COMPRA,
                        COLUNA_BAIRRO,
                        COLUNA_PESSOA,
                        COLUNA_PRIMEIRA_COMPRA,
                        COLUNA_EMAIL,
                        COLUNA_SITE,
                        COLUNA_VALOR_ATRASO,
                        COLUNA_ISBLOQUEADO,
                        COLUNA_CODIGO,
                        COLUNA_ISEDITADO
                },
                SQLiteHelper.gerarSelection(this.getClass(), COLUNA_EMAIL_VENDEDOR + "=? and " + COLUNA_ID + "=?"),
                SQLiteHelper.gerarSelectionArgs(idSegmentacao, this.getClass(), emailVendedor, id),
                null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            // index advances once per read, so the setters below must stay in the same order as
            // the projection. Adding a column in the middle of the projection means placing its
            // setter at the same position.
            int index = 0;
            cliente = new Cliente();
            cliente.setId(id);
            cliente.setEndereco(cursor.getString(index++));
            cliente.setNome(cursor.getString(index++));
            cliente.setUf(cursor.getString(index++));
            cliente.setCep(cursor.getString(index++));
            cliente.setCidade(cursor.getString(index++));
            cliente.setDdd(cursor.getString(index++));
            cliente.setTelefone(cursor.getString(index++));
            cliente.setCgc(cursor.getString(index++));
            // Parses the stored text with stringDDMMYYYYToDate, the inverse of
            // dateToStringDDMMYYYY used on every write path here.
            cliente.setUltimaCompra(ConverterUtils.getInstance().stringDDMMYYYYToDate(cursor.getString(index++)));
            cliente.setBairro(cursor.getString(index++));
            cliente.setPessoa(cursor.getString(index++));
            cliente.setPrimeiraCompra(ConverterUtils.getInstance().stringDDMMYYYYToDate(cursor.getString(index++)));
            cliente.setEmail(cursor.getString(index++));
            cliente.setSite(cursor.getString(index++));
            cliente.setValorAtraso(cursor.getString(index++));
            cliente.setBloqueado(cursor.getInt(index++) == 1);
            cliente.setCodigo(cursor.getString(index++));
            cliente.setEditado(cursor.getInt(index) == 1);
        }

        if (cursor != null) {
            cursor.close();
        }

        return cliente;
    }

    /**
     * Writes one row outside any transaction and, through insertOrThrow, throws on failure. It
     * does not check for an existing row with the same id. is_bloqueado and id_segmentacao are not
     * set and stay null; the null flag later reads as not blocked.
     */
    public void inserir(Cliente cliente, String pEmailVendedor) {
        ContentValues values = new ContentValues();
        values.put(COLUNA_ID, cliente.getId());
        values.put(COLUNA_CODIGO, cliente.getCodigo());
        values.put(COLUNA_NOME, cliente.getNome());
        values.put(COLUNA_CIDADE, cliente.getCidade());
        values.put(COLUNA_UF, cliente.getUf());
        values.put(COLUNA_DDD, cliente.getDdd());
        values.put(COLUNA_TELEFONE, cliente.getTelefone());
        values.put(COLUNA_CGC, cliente.getCgc());
        values.put(COLUNA_PRIMEIRA_COMPRA, ConverterUtils.getInstance().dateToStringDDMMYYYY(cliente.getPrimeiraCompra()));
        values.put(COLUNA_ULTIMA_COMPRA, ConverterUtils.getInstance().dateToStringDDMMYYYY(cliente.getUltimaCompra()));
        values.put(COLUNA_EMAIL_VENDEDOR, pEmailVendedor);
        values.put(COLUNA_ENDERECO, cliente.getEndereco());
        values.put(COLUNA_CEP, cliente.getCep());
        values.put(COLUNA_BAIRRO, cliente.getBairro());
        values.put(COLUNA_PESSOA, cliente.getPessoa());
        values.put(COLUNA_EMAIL, cliente.getEmail());
        values.put(COLUNA_SITE, cliente.getSite());
        values.put(COLUNA_ISEDITADO, cliente.isEditado() ? 1 : 0);
        database.insertOrThrow(NOME_TABELA, null, values);
    }

    /**
     * Matches on the seller and id, so only that seller's row is updated. With isSincronizacao true
     * only is_editado changes. Otherwise the client fields are overwritten as well, but not
     * is_bloqueado, comissao or email_vendedor.
     */
    public void atualizar(Cliente cliente, boolean isSincronizacao, String emailVendedor, String idSegmentacao) {
        ContentValues values = new ContentValues();
        // Example: with isSincronizacao true and a client whose isEditado is false, only
        // is_editado = 0 is written. After that, deletarTodosInserirLista and sincronizar no
        // longer protect the row.
        if (!isSincronizacao) {
            // id is written with the same value it is matched on, so this update never changes a
            // row's id.
            values.put(COLUNA_ID, cliente.getId());
            values.put(COLUNA_CODIGO, cliente.getCodigo());
            values.put(COLUNA_ENDERECO, cliente.getEndereco());
            values.put(COLUNA_NOME, cliente.getNome());
            values.put(COLUNA_UF, cliente.getUf());
            values.put(COLUNA_CEP, cliente.getCep());
            values.put(COLUNA_CIDADE, cliente.getCidade());
            values.put(COLUNA_DDD, cliente.getDdd());
            values.put(COLUNA_TELEFONE, cliente.getTelefone());
            values.put(COLUNA_CGC, cliente.getCgc());
            values.put(COLUNA_ULTIMA_COMPRA, ConverterUtils.getInstance().dateToStringDDMMYYYY(cliente.getUltimaCompra()));
            values.put(COLUNA_BAIRRO, cliente.getBairro());
            values.put(COLUNA_NOME_FANTASIA, cliente.getNomeFantasia());
            values.put(COLUNA_PESSOA, cliente.getPessoa());
            values.put(COLUNA_PRIMEIRA_COMPRA, ConverterUtils.getInstance().dateToStringDDMMYYYY(cliente.getPrimeiraCompra()));
            values.put(COLUNA_EMAIL, cliente.getEmail());
            values.put(COLUNA_SITE, cliente.getSite());
            values.put(COLUNA_VALOR_ATRASO, cliente.getValorAtraso());
        }
        values.put(COLUNA_ISEDITADO, cliente.isEditado() ? 1 : 0);
        // When no row matches, nothing changes and no error is raised; the count returned by
        // update is discarded.
        database.update(NOME_TABELA, values,
                SQLiteHelper.gerarSelection(this.getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_ID + "=?"),
                SQLiteHelper.gerarSelectionArgs(idSegmentacao, this.getClass(), emailVendedor, cliente.getId()));
    }

    /**
     * Applies server changes client by client inside one transaction. A client flagged deleted or
     * blocked is removed even if it was edited locally. Any other client is replaced by
     * delete-then-insert, unless an edited row exists for it, in which case the local row is left
     * untouched. A null or empty list commits an empty transaction. Any exception rolls back the
     * whole batch.
     */
    public void sincronizar(List<Cliente> arrCliente, String emailVendedor, String idSegmentacao) throws SQLException {
        try {
            database.beginTransaction();
            if (arrCliente != null && arrCliente.size() > 0) {
                for (Cliente cliente : arrCliente) {
                    if (cliente.isDeletado() || cliente.isBloqueado()) {
                        database.delete(NOME_TABELA,
                                SQLiteHelper.gerarSelection(this.getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_ID + "=?"),
                                SQLiteHelper.gerarSelectionArgs(idSegmentacao, this.getClass(), emailVendedor, cliente.getId()));
                    } else if (!existeEditado(cliente.getId(), emailVendedor, idSegmentacao)) {
                        // Deleting before inserting keeps one row per client; without it each sync
                        // would add another copy, since the table has no unique key.
                        database.delete(NOME_TABELA,
                                SQLiteHelper.gerarSelection(this.getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_ID + "=?"),
                                SQLiteHelper.gerarSelectionArgs(idSegmentacao, this.getClass(), emailVendedor, cliente.getId()));
                        ContentValues values = new ContentValues();
                        values.put(COLUNA_ID, cliente.getId());
                        values.put(COLUNA_CODIGO, cliente.getCodigo());
                        values.put(COLUNA_NOME, cliente.getNome());
                        values.put(COLUNA_CIDADE, cliente.getCidade());
                        values.put(COLUNA_UF, cliente.getUf());
                        values.put(COLUNA_DDD, cliente.getDdd());
                        values.put(COLUNA_TELEFONE, cliente.getTelefone());
                        values.put(COLUNA_CGC, cliente.getCgc());
                        values.put(COLUNA_PRIMEIRA_COMPRA, ConverterUtils.getInstance().dateToStringDDMMYYYY(cliente.getPrimeiraCompra()));
                        values.put(COLUNA_ULTIMA_COMPRA, ConverterUtils.getInstance().dateToStringDDMMYYYY(cliente.getUltimaCompra()));
                        values.put(COLUNA_EMAIL_VENDEDOR, emailVendedor);
                        values.put(COLUNA_ENDERECO, cliente.getEndereco());
                        values.put(COLUNA_CEP, cliente.getCep());
                        values.put(COLUNA_BAIRRO, cliente.getBairro());
                        values.put(COLUNA_PESSOA, cliente.getPessoa());
                        values.put(COLUNA_EMAIL, cliente.getEmail());
                        values.put(COLUNA_SITE, cliente.getSite());
                        // Always 0 on this path, because blocked clients took the delete branch
                        // above.
                        values.put(COLUNA_ISBLOQUEADO, cliente.isBloqueado()? 1 : 0);
                        values.put(COLUNA_ISEDITADO, cliente.isEditado() ? 1 : 0);
                        values.put("id_segmentacao", SQLiteHelper.valorIdSegmentacao(idSegmentacao, this.getClass()));
                        database.insertOrThrow(NOME_TABELA, null, values);
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG_CLASS, ex.getMessage());
            throw new SQLException("Falha na sincronização de clientes");
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Counts rows for the seller and the client's id, whether edited or not; cliente must be
     * non-null because its id is read.
     */
    public boolean existe(Cliente cliente, String emailVendedor, String idSegmentacao) {
        long quantidade = DatabaseUtils.queryNumEntries(database,
                NOME_TABELA,
                SQLiteHelper.gerarSelection(this.getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_ID + "=?"),
                SQLiteHelper.gerarSelectionArgs(idSegmentacao, this.getClass(), emailVendedor, cliente.getId()));
        return quantidade > 0;
    }

    /**
     * Counts every row for the seller, edited or not.
     */
    public long quantidadeClientes(String emailVendedor, String idSegmentacao) {
        long quantidade = DatabaseUtils.queryNumEntries(database,
                NOME_TABELA,
                SQLiteHelper.gerarSelection(this.getClass(), COLUNA_EMAIL_VENDEDOR + "=?"),
                SQLiteHelper.gerarSelectionArgs(idSegmentacao, this.getClass(), emailVendedor));
        return quantidade;
    }

    /**
     * True only when a row for this seller and id has is_editado 1; a missing client and an
     * unedited one both give false.
     */
    public boolean existeEditado(String idCliente, String emailVendedor, String idSegmentacao) {
        long quantidade = DatabaseUtils.queryNumEntries(database,
                NOME_TABELA,
                SQLiteHelper.gerarSelection(this.getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_ID + "=? AND " + COLUNA_ISEDITADO + "=?"),
                SQLiteHelper.gerarSelectionArgs(idSegmentacao, this.getClass(), emailVendedor, idCliente, "1"));
        return quantidade > 0;
    }

    /**
     * Removes the client only if its row is marked edited; an unedited row with the same id stays.
     * The number of deleted rows is not returned.
     */
    public void deletar(String idCliente, String emailVendedor, String idSegmentacao) {
        database.delete(NOME_TABELA,
                SQLiteHelper.gerarSelection(this.getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_ID + "=? AND " + COLUNA_ISEDITADO + "=?"),
                SQLiteHelper.gerarSelectionArgs(idSegmentacao, this.getClass(), emailVendedor, idCliente, "1"));
    }

    /**
     * Checks whether a client of this seller already uses the given cgc. For a client with an id,
     * its own row is excluded by id<>?, so saving it unchanged is not a duplicate; for a client
     * without an id, any match counts. Example with rows A and B both holding cgc X: checking A
     * counts 1, giving true, and a new client with X counts 2, also true. If only A holds X,
     * checking A counts 0, giving false.
     */
    public boolean existeCGC(Cliente pCliente, String emailVendedor, String idSegmentacao) {
        boolean bRet = true;

        long quantidade;

        if (pCliente.getId() != null) {
            quantidade = DatabaseUtils.queryNumEntries(database,
                    NOME_TABELA,
                    SQLiteHelper.gerarSelection(this.getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_ID + "<>? AND " + COLUNA_CGC + "=?"),
                    SQLiteHelper.gerarSelectionArgs(idSegmentacao, this.getClass(), emailVendedor, pCliente.getId(), pCliente.getCgc()));
        } else {
            quantidade = DatabaseUtils.queryNumEntries(database,
                    NOME_TABELA,
                    SQLiteHelper.gerarSelection(this.getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_CGC + "=?"),
                    SQLiteHelper.gerarSelectionArgs(idSegmentacao, this.getClass(), emailVendedor, pCliente.getCgc()));
        }

        if (quantidade <= 0) {
            bRet = false;
        }

        return bRet;
    }

    /**
     * Counts the seller's rows that hold unsynchronized local edits (is_editado 1).
     */
    public long quantidadeRegistrosEditados(String emailVendedor, String idSegmentacao) {
        long quantidade = DatabaseUtils.queryNumEntries(database,
                NOME_TABELA,
                SQLiteHelper.gerarSelection(this.getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_ISEDITADO + "=?"),
                SQLiteHelper.gerarSelectionArgs(idSegmentacao, this.getClass(), emailVendedor, "1"));
        return quantidade;
    }
}
