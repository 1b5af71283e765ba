package br.com.ixrafen.vendas.datalayer.dao;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixrafen.vendas.datalayer.utils.SQLiteHelper;
import br.com.ixrafen.vendas.model.Pedido;

public class SincronizacaoDL {
    private static final String TAG_CLASS = SincronizacaoDL.class.getName();

    private SQLiteDatabase database;
    private SQLiteHelper dbHelper;

    public SincronizacaoDL(Context context) {
        dbHelper = new SQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }
    /**
     * Returns record counts by slot: 0 is the seller's clients, 1 is all products, 2 is the
     * seller's orders whose status differs from Pedido.STATUS_NAOFINALIZADO; slots 3 and 4 stay 0.
     * Slot 100 takes the other tables' counts in turn and ends with the Filial count. open() must
     * be called first, because database is only assigned there.
     */
    public long[] obterQuantidadeRegistros(String emailVendedor){
        long arrQt[] = new long[101];

        arrQt[0] = DatabaseUtils.queryNumEntries(database,"cliente","email_vendedor=?",new String[]{emailVendedor});
        arrQt[100] = DatabaseUtils.queryNumEntries(database,"Grupo");
        arrQt[1] = DatabaseUtils.queryNumEntries(database,"produto");
        arrQt[2] = DatabaseUtils.queryNumEntries(database,"pedido","status<>? and email_vendedor=?",new String[]{Pedido.STATUS_NAOFINALIZADO,emailVendedor});

        arrQt[100] =DatabaseUtils.queryNumEntries(database,"CondicaoPagamento");
        arrQt[100] =DatabaseUtils.queryNumEntries(database,TabelaPrecoDL.NOME_TABELA);
        arrQt[100] = DatabaseUtils.queryNumEntries(database,"AssociacaoTabelaProduto");
        arrQt[100] = DatabaseUtils.queryNumEntries(database,"Filial");

        return arrQt;

    }
}
