/*
 * Keeps the local TabelaPreco table: it replaces all rows from a list, lists every row, and looks
 * up one row by codigo. open() must run before any other call, since database is only assigned
 * there, and close() releases the helper. Row filters and the stored id_segmentacao value go
 * through SQLiteHelper's static helpers, which apply segmentation only when FilialBL reports this
 * class as segmented.
 */
package br.com.ixrafen.vendas.datalayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.ixrafen.vendas.datalayer.utils.SQLiteHelper;
import br.com.ixrafen.vendas.model.TabelaPreco;

import java.util.ArrayList;
import java.util.List;

public class TabelaPrecoDL {
    private static final String TAG_CLASS = TabelaPrecoDL.class.getName();

    public static final String NOME_TABELA = "TabelaPreco";
    /**
     * The last column must keep the name held by SQLiteHelper.COLUNA_ID_SEGMENTACAO, because
     * inserts and segment filters refer to it through that constant.
     */
    public static final String CREATE_SCRIPT = "create table " + NOME_TABELA + "(codigo text, descricao text, limite real, comissao real, vendedor text, id_segmentacao text );" ;

    private static final String COLUNA_CODIGO = "codigo";
    private static final String COLUNA_DESCRICAO = "descricao";
    private static final String COLUNA_LIMITE_DESCONTO = "limite";
    private static final String COLUNA_COMISSAO = "comissao";
    private static final String COLUNA_ID_VENDEDOR = "vendedor";


    private SQLiteDatabase database;
    private SQLiteHelper dbHelper;

    public TabelaPrecoDL(Context context) {
        dbHelper = new SQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Replaces every row with the given list inside one transaction. If any insert throws, the
     * exception is only logged and setTransactionSuccessful is skipped, so endTransaction rolls
     * back the earlier delete too. The table then keeps its old rows rather than a partial list.
     * An empty list commits an empty table.
     */
    public void deletarTodosInserirLista(List<TabelaPreco> arrTabelaPreco, String idSegmentacao) {
        try {
            database.beginTransaction();
            database.delete(NOME_TABELA, null, null);

            for(TabelaPreco tabelaPreco : arrTabelaPreco){
                ContentValues values = new ContentValues();
                values.put(COLUNA_CODIGO, tabelaPreco.getCodigo());
                values.put(COLUNA_DESCRICAO, tabelaPreco.getDescricao());
                values.put(COLUNA_LIMITE_DESCONTO, tabelaPreco.getLimiteDesconto());
                values.put(COLUNA_COMISSAO, tabelaPreco.getComissao());
                values.put(COLUNA_ID_VENDEDOR, tabelaPreco.getIdVendedor());
                // Stores idSegmentacao only when this class is segmented; otherwise every row gets
                // an empty string.
                values.put(SQLiteHelper.COLUNA_ID_SEGMENTACAO, SQLiteHelper.valorIdSegmentacao(idSegmentacao, getClass()));

                database.insertOrThrow(NOME_TABELA, null, values);
            }

            database.setTransactionSuccessful();
        }
        catch(Exception ex){
            Log.e(TAG_CLASS,ex.getMessage());
        }
        finally {
            database.endTransaction();
        }
    }
    /**
     * Returns null, not an empty list, when no row matches, so callers must check for null. For a
     * non-segmented class, the empty selection and its single "" argument become no WHERE clause
     * and no bind arguments, so every row is returned.
     */
    public List<TabelaPreco> listar(String idSegmentacao){
        Cursor cursor = database.query(NOME_TABELA, new String[]{COLUNA_CODIGO, COLUNA_DESCRICAO, COLUNA_LIMITE_DESCONTO, COLUNA_COMISSAO, COLUNA_ID_VENDEDOR},
                SQLiteHelper.gerarSelection(getClass(), ""),
                SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), ""),
                null, null, null);
        List<TabelaPreco> arrTabelaPreco = null;
        if (cursor != null && cursor.moveToFirst()){
            int tamanho = cursor.getCount();
            arrTabelaPreco = new ArrayList<>();

            for (int i = 0; i < tamanho; i++) {
                TabelaPreco tabelaPreco = new TabelaPreco();

                tabelaPreco.setCodigo(cursor.getString(0));
                tabelaPreco.setDescricao(cursor.getString(1));
                tabelaPreco.setLimiteDesconto(cursor.getDouble(2));
                // comissao is read back as a float even though the column is real, so its
                // precision is only that of a float.
                tabelaPreco.setComissao(cursor.getFloat(3));
                tabelaPreco.setIdVendedor(cursor.getString(4));


                arrTabelaPreco.add(tabelaPreco);

                cursor.moveToNext();
            }
        }
        if(cursor != null){ cursor.close(); }
        return arrTabelaPreco;
    }

    /**
     * Returns the first row whose codigo matches, or null. codigo is copied from the argument
     * rather than read, which is why it is left out of the projection.
     */
    public TabelaPreco obter(String codigo, String idSegmentacao){
        Cursor cursor = database.query(NOME_TABELA, new String[]{COLUNA_DESCRICAO, COLUNA_LIMITE_DESCONTO, COLUNA_COMISSAO, COLUNA_ID_VENDEDOR},
                SQLiteHelper.gerarSelection(getClass(), COLUNA_CODIGO + "=?"),
                SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), codigo),
                null, null, null);
        TabelaPreco tabelaPreco = null;
        if (cursor != null && cursor.moveToFirst()){
            tabelaPreco = new TabelaPreco();

            tabelaPreco.setCodigo(codigo);
            tabelaPreco.setDescricao(cursor.getString(0));
            tabelaPreco.setLimiteDesconto(cursor.getDouble(1));
            tabelaPreco.setComissao(cursor.getFloat(2));
            tabelaPreco.setIdVendedor(cursor.getString(3));
        }
        if(cursor != null){ cursor.close(); }
        return tabelaPreco;
    }
}
