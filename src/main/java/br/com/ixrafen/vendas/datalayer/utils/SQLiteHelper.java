/*
 * Opens the single local SQLite database that every DAO shares. It creates all tables and indexes
 * the first time the database is opened, and rebuilds them from scratch when the schema version
 * rises. It also supplies static helpers that scope DAO queries and inserts by id_segmentacao.
 * FilialBL decides per DAO class whether segmentation applies, and that one decision drives the
 * WHERE text, its bind arguments and the stored column value, so the three stay in step.
 */
package br.com.ixrafen.vendas.datalayer.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.ixrafen.vendas.businesslayer.bl.FilialBL;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.datalayer.dao.TabelaPrecoDL;
import br.com.ixrafen.vendas.datalayer.dao.UsuarioDL;
import br.com.ixrafen.vendas.utils.ConverterUtils;

public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG_CLASS = SQLiteHelper.class.getName();

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * every table, so all local data is lost.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String COLUNA_ID_SEGMENTACAO = "id_segmentacao";

    public SQLiteHelper(Context context) {
        super(context, "day2giroappportal.db", null, DATABASE_VERSION );
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. The two scripts taken from the DAOs
        // keep those tables' definitions next to the column names the DAOs use.
        db.execSQL( UsuarioDL.CREATE_SCRIPT );
        db.execSQL( "create table Notificacao(id text, datahora text, titulo text, mensagem text, lida int, email_vendedor text, flag_sns int );");
        db.execSQL( "create table cliente(id text, codigo text, endereco text, nome text, uf text, cep text, cidade text, ddd text, telefone text, cgc text, ultima_compra text, bairro text, nome_fantasia text, pessoa text, fax text, primeira_compra text, email text, site text, limite_compra text, renovacao text, valor_atraso text, tipo text, email_vendedor text, comissao real, is_bloqueado integer, is_editado integer, id_segmentacao text );" );
        // The composite index on (email_vendedor, id) serves lookups of one seller's rows; produto
        // and pedido use the same pattern.
        db.execSQL( "create index cliente_idx_vendedor_x_id on cliente (email_vendedor, id)" );
        db.execSQL( "create table Filial(codigo text, descricao text );" );
        db.execSQL( "create table Grupo(id text, codigo text, descricao text, email_vendedor text, id_segmentacao text );"  );
        db.execSQL( "create table produto(id text, codigo text, nome text, descricao text, preco real, unidade text, id_grupo text, nome_grupo text, barras text, email_vendedor text, estoque int, is_editado integer, id_segmentacao text );" );
        db.execSQL( "create index produto_idx_vendedor_x_id on produto (email_vendedor, id)" );
        db.execSQL( "create table ProdutoImagem(codigo_produto text, descricao text, imagem blob, tamanho text );"  );
        db.execSQL( "create table pedido(id text, parcelas text, forma_pagamento_simples text, numero text, email_vendedor text, data_entrega text, data text, desconto_global real, codigo_cliente text, id_cliente text, nome_cliente text, observacao text, nota_fiscal text, status text, comissao_vendedor real, is_completo integer, is_editado integer, valor_total text, id_segmentacao text );" );
        db.execSQL( "create index pedido_idx_vendedor_x_id on pedido (email_vendedor, id)" );
        db.execSQL( "create table ItemPedido(id text primary key, codigo text, numero_pedido text, id_pedido text, id_produto text, codigo_produto text, id_grupo text, unidade text, quantidade int, desconto real, preco_tabela real, preco_venda real, valor_total real, nome_produto text, estoque int, multiplicador int, id_segmentacao text );"  );
        db.execSQL( "create table HistoricoPedido(id text, id_pedido text, status text, descricao text, data_hora text, is_editado integer, sequencial integer, id_segmentacao text );" );
        db.execSQL( "create table CondicaoPagamento(codigo text, parcelas text, descricao text, id_segmentacao text );"  );
        db.execSQL( TabelaPrecoDL.CREATE_SCRIPT  );
        db.execSQL( "create table AssociacaoTabelaProduto(codigo_tabela text, codigo_produto text, tipo_operacao text, preco real, id_segmentacao text );"  );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reinicia as preferências de sincronização e recria todas as tabelas
        try{
            // Clears the stored last-sync markers so that the next synchronization starts over
            // against the emptied tables. A failure here is only logged as a warning and does not
            // stop the rebuild.
            AppUtils.getInstance().resetarPreferenciasUltimaSincronizacao(AppUtils.getInstance().getContext());
            AppUtils.getInstance().preferenciaAtualizar(AppUtils.getInstance().getContext(), "pref_datahora_servidor_ultima_sincronizacao", "",String.class);
        }
        catch(Exception ex){
            Log.w(TAG_CLASS, ex.getMessage());
        }

        // Drops every table and the two named indexes before onCreate recreates them. IF EXISTS
        // lets this run even when an object is absent.
        db.execSQL("DROP TABLE IF EXISTS AssociacaoTabelaProduto");
        db.execSQL("DROP TABLE IF EXISTS "+ TabelaPrecoDL.NOME_TABELA);
        db.execSQL("DROP TABLE IF EXISTS CondicaoPagamento");
        db.execSQL("DROP TABLE IF EXISTS ItemPedido");
        db.execSQL("DROP TABLE IF EXISTS HistoricoPedido");
        db.execSQL("DROP TABLE IF EXISTS pedido");
        db.execSQL("DROP TABLE IF EXISTS ProdutoImagem");
        db.execSQL("DROP INDEX IF EXISTS produto_idx_vendedor_x_id");
        db.execSQL("DROP TABLE IF EXISTS produto");
        db.execSQL("DROP TABLE IF EXISTS Grupo");
        db.execSQL("DROP TABLE IF EXISTS Filial");
        db.execSQL("DROP INDEX IF EXISTS cliente_idx_vendedor_x_id");
        db.execSQL("DROP TABLE IF EXISTS cliente");
        db.execSQL("DROP TABLE IF EXISTS Notificacao");
        db.execSQL("DROP TABLE IF EXISTS "+ UsuarioDL.NOME_TABELA);
        onCreate(db);
    }

    /**
     * When the class is segmented, puts the segment filter in front of the condition. The caller's
     * selection must come after it, because its placeholders are bound after the segment value.
     */
    public static String gerarSelection(Class<?> clazz, String selection){
        return FilialBL.isClasseDLSegmentada(clazz) ? "id_segmentacao=? and " + selection : selection;
    }

    /**
     * Builds bind arguments that match gerarSelection. For a segmented class, the segment value is
     * passed to mergeArrays ahead of the caller's arguments, matching the placeholder that
     * gerarSelection puts first. For other classes, null or empty arguments, or a first argument
     * of "", become null, since the query then has no placeholders to bind. For example, a
     * non-segmented call with a single "" yields null.
     */
    public static String[] gerarSelectionArgs(String valorSegmentacao, Class<?> clazz, String... selectionArgs){
        if(FilialBL.isClasseDLSegmentada(clazz)) selectionArgs = ConverterUtils.getInstance().mergeArrays(new String[]{valorSegmentacao}, selectionArgs);
        else selectionArgs = (selectionArgs == null || selectionArgs.length <= 0 || selectionArgs[0].isEmpty()) ? null : selectionArgs;
        return selectionArgs;
    }

    /**
     * Gives the value to write into id_segmentacao: the given segment for segmented classes,
     * otherwise an empty string.
     */
    public static String valorIdSegmentacao(String valorSegmentacao, Class<?> clazz){
        return FilialBL.isClasseDLSegmentada(clazz) ? valorSegmentacao : "";
    }
}
