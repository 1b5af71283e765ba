/*
 * Keeps product images as blobs in the ProdutoImagem table, looked up by product code and size,
 * through a database field that open() must set before any other call.
 */
package br.com.ixrafen.vendas.datalayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixrafen.vendas.datalayer.utils.SQLiteHelper;
import br.com.ixrafen.vendas.model.ProdutoImagem;

public class ProdutoImagemDL {

	public static final String NOME_TABELA = "ProdutoImagem";
	
	/**
	 * No key or unique constraint, so inserir can store several rows with the same codigo_produto
	 * and tamanho; existe lets a caller check first.
	 */
	public static final String CREATE_SCRIPT = "create table " + NOME_TABELA + "(codigo_produto text, descricao text, imagem blob, tamanho text );";
	
	private static final String COLUNA_CODIGO_PRODUTO = "codigo_produto";
	private static final String COLUNA_DESCRICAO = "descricao";
	private static final String COLUNA_IMAGEM = "imagem";
	private static final String COLUNA_TAMANHO = "tamanho";
	
	private static final String TAG_CLASS = ProdutoImagemDL.class.getName();
	
	// Implementação do DataLayer
	private SQLiteDatabase database;
	private SQLiteHelper dbHelper;

	public ProdutoImagemDL(Context context) {
		this.dbHelper = new SQLiteHelper(context);
	}

	public void open() throws SQLException {
		this.database = dbHelper.getWritableDatabase();
	}

	public void close() {
		this.dbHelper.close();
	}
	
	/**
	 * Inserts unconditionally; insertOrThrow raises SQLException if the insert fails.
	 */
	public void inserir(ProdutoImagem produtoImagem) {
		
		ContentValues values = new ContentValues();
		values.put(COLUNA_CODIGO_PRODUTO, produtoImagem.getCodigoProduto());
		values.put(COLUNA_DESCRICAO, produtoImagem.getDescricao());
		values.put(COLUNA_IMAGEM, produtoImagem.getImagem());		
		values.put(COLUNA_TAMANHO, produtoImagem.getTamanho());
		
		// adiciona o novo elemento no banco de dados
		long insertId = this.database.insertOrThrow(NOME_TABELA, null, values);
	}
	
	/**
	 * Counts matches without loading any blob.
	 */
	public boolean existe(String codigoProduto, String tamanho) {
		
		String where = "codigo_produto=? AND tamanho=?";
		String[] whereArgs = new String[] { codigoProduto, tamanho };

		boolean bExiste = DatabaseUtils.queryNumEntries(this.database,
				NOME_TABELA, where, whereArgs) > 0;

		return bExiste;
	}
	
	/**
	 * Only descricao and imagem are read; code and size are copied from the arguments, and the
	 * first matching row wins. Returns null when none match.
	 */
	public ProdutoImagem obter(String codigoProduto, String tamanho) {
		
		ProdutoImagem produtoImagem = null;
		String colunas[] = new String[] { COLUNA_DESCRICAO, COLUNA_IMAGEM };
		
		String where = "codigo_produto=? and tamanho=?";
		String[] whereArgs = new String[] { codigoProduto, tamanho };

		Cursor cursor = database.query(NOME_TABELA, colunas, where, whereArgs, null, null, null);
		
		if (cursor != null && cursor.moveToFirst()) {
			
			produtoImagem = new ProdutoImagem();
			produtoImagem.setCodigoProduto(codigoProduto);
			produtoImagem.setDescricao(cursor.getString(0));
			produtoImagem.setImagem(cursor.getBlob(1));
			produtoImagem.setTamanho(tamanho);			
		}

		if (cursor != null) 
			cursor.close();
				
		return produtoImagem;
	}
	
	/**
	 * A null where clause deletes every row in the table, for all products and sizes.
	 */
	public void deletarTodos() {
		
		String whereClause = null;

		this.database.delete(NOME_TABELA, whereClause, null);
	}
}
