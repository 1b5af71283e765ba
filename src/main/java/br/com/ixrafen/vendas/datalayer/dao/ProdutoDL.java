/*
 * Stores and queries a seller's product catalogue in the local SQLite table produto, matching rows
 * by seller e-mail and product id, with each selection and its arguments built through
 * SQLiteHelper from a condition and the segment id. open() must run before any data method, since
 * they all use the database field it sets. Rows with is_editado=1 hold local edits: the bulk
 * reload (deletarTodosInserirLista) and the partial sync (sincronizar) both leave such rows alone,
 * while listarPendentes and quantidadeRegistrosEditados read them back. The list methods map
 * cursor columns to Produto by position and return null, not an empty list, when nothing matches.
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
import br.com.ixrafen.vendas.model.Produto;

import java.util.ArrayList;
import java.util.List;

public class ProdutoDL {

	public static final String NOME_TABELA = "produto";
	public static final String NOME_INDICE_EMAIL_VENDEDOR_X_ID_REGISTRO = NOME_TABELA + "_idx_vendedor_x_id";	

	/**
	 * There is no primary key or unique constraint, so nothing in the schema stops two rows with
	 * the same seller and id; sincronizar avoids them by deleting the seller's row before each
	 * insert.
	 */
	public static final String CREATE_SCRIPT = "create table " + NOME_TABELA + "(id text, codigo text, nome text, descricao text, preco real, unidade text, id_grupo text, nome_grupo text, barras text, email_vendedor text, estoque int, is_editado integer, id_segmentacao text );";
	/**
	 * Non-unique index on the (email_vendedor, id) pair that obter, existe, atualizar, deletar and
	 * the sync methods filter on.
	 */
	public static final String CREATE_INDEX_SCRIPT = "create index " + NOME_INDICE_EMAIL_VENDEDOR_X_ID_REGISTRO + " on " + NOME_TABELA + " (email_vendedor, id)";
	
	private static final String COLUNA_CODIGO = "codigo";
	private static final String COLUNA_NOME = "nome";
	private static final String COLUNA_DESCRICAO = "descricao";
	private static final String COLUNA_PRECO = "preco";
	private static final String COLUNA_UNIDADE = "unidade";
	private static final String COLUNA_ID = "id";
	private static final String COLUNA_ID_GRUPO = "id_grupo";
	private static final String COLUNA_NOME_GRUPO = "nome_grupo";
	private static final String COLUNA_CODIGO_BARRAS = "barras";
	private static final String COLUNA_EMAIL_VENDEDOR = "email_vendedor";
	private static final String COLUNA_ESTOQUE = "estoque";
	private static final String COLUNA_ISEDITADO = "is_editado";
	
	/**
	 * Full class name, used as the log tag.
	 */
	private static final String TAG_CLASS = ProdutoDL.class.getName();
	
	// Implementação do DataLayer
	private SQLiteDatabase database;
	/**
	 * Each instance owns its own helper; close() closes it and with it the database that open()
	 * obtained.
	 */
	private SQLiteHelper dbHelper;

	public ProdutoDL(Context context) {
		this.dbHelper = new SQLiteHelper(context);
	}

	/**
	 * Must be called before any query or write; until then database is null and those methods
	 * throw NullPointerException.
	 */
	public void open() throws SQLException {
		this.database = dbHelper.getWritableDatabase();
	}

	public void close() {
		this.dbHelper.close();
	}
	
	/**
	 * Full reload for one seller: in one transaction, removes the seller's unedited rows and
	 * inserts the given products, skipping any id that still has an edited row, so local edits
	 * survive. Any exception is logged and not rethrown; setTransactionSuccessful is then skipped,
	 * so endTransaction rolls the whole reload back and the caller sees no error.
	 */
	public void deletarTodosInserirLista(List<Produto> arrProduto, String idSegmentacao, String emailVendedor) {
		try {
			this.database.beginTransaction();
						
			//Primeiro elimina os dados não editados do vendedor
			String schemaQuery = "email_vendedor=? AND is_editado=?";
			String where = SQLiteHelper.gerarSelection(getClass(), schemaQuery);
			// is_editado has integer affinity, so the string argument "0" compares as 0 and only
			// unedited rows are deleted; edited ones stay for existeEditado to find below.
			String selectionArgs[] = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), emailVendedor, "0");
			
			this.database.delete(ProdutoDL.NOME_TABELA, where, selectionArgs);
			
			//Depois insere os dados
			for (Produto produto : arrProduto) {
				
				// verifica a existencia de produtos editados para evitar sobrepor este produto
				boolean isEditado = existeEditado(produto.getId(), emailVendedor, idSegmentacao);
				
				// An edited row for this id survived the delete, so inserting would give the
				// seller two rows with that id; the incoming copy is dropped instead.
				if (!isEditado) {	
					// Se nao estiver editado, efetua a gravacao sobrepondo todo o registro;
					ContentValues values = new ContentValues();
					values.put(COLUNA_EMAIL_VENDEDOR, emailVendedor);
					values.put(COLUNA_ID, produto.getId());
					values.put(COLUNA_CODIGO, produto.getCodigo());
					values.put(COLUNA_NOME, produto.getNome());
					values.put(COLUNA_DESCRICAO, produto.getDescricao());
					values.put(COLUNA_PRECO, produto.getPrecoTabela());
					values.put(COLUNA_UNIDADE, produto.getUnidade());
					values.put(COLUNA_ID_GRUPO, produto.getIdGrupo());
					values.put(COLUNA_NOME_GRUPO, produto.getNomeGrupo());
					values.put(COLUNA_CODIGO_BARRAS, produto.getCodigoBarras());
					values.put(COLUNA_ESTOQUE, produto.getEstoque());
					values.put(COLUNA_ISEDITADO, produto.isEditado() ? 1 : 0);
					
					// Unlike inserir, this path also fills id_segmentacao, with the value
					// SQLiteHelper derives from the segment id.
					values.put("id_segmentacao", SQLiteHelper.valorIdSegmentacao(idSegmentacao, getClass()));
					
					// adiciona o novo elemento no banco de dados
					long insertId = database.insertOrThrow(NOME_TABELA, null, values);
				}
			}
			
			// Reached only if every insert succeeded; a failing insertOrThrow jumps to the catch
			// and leaves the transaction unmarked.
			this.database.setTransactionSuccessful();

		} catch (Exception e) {
			Log.e(TAG_CLASS, e.getMessage());
		} finally {
			this.database.endTransaction();
		}
	}
	
	/**
	 * Returns every row of the seller, in SQLite's unspecified order, or null when there are none.
	 * Cursor indexes 0 to 10 follow the order of colunas, so both must change together.
	 */
	public List<Produto> listar(String idSegmentacao, String emailVendedor) {
		List<Produto> arrProduto = null;
		
		String schemaSelection = "email_vendedor=?";
		String where = SQLiteHelper.gerarSelection(getClass(), schemaSelection);
		String selectionArgs[] = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), emailVendedor);
					
		String colunas[] = new String[] { COLUNA_ID, COLUNA_CODIGO, COLUNA_NOME,
											COLUNA_DESCRICAO, COLUNA_PRECO,
											COLUNA_UNIDADE, COLUNA_ID_GRUPO,
											COLUNA_NOME_GRUPO, COLUNA_CODIGO_BARRAS, 
											COLUNA_ESTOQUE, COLUNA_ISEDITADO};
		
		Cursor cursor = database.query(NOME_TABELA, colunas,
									   where, selectionArgs, null, null, null);

		// moveToFirst fails on an empty result, leaving arrProduto null.
		if (cursor != null && cursor.moveToFirst()) {
				
			int count = cursor.getCount();
			arrProduto = new ArrayList<Produto>();
				
			for (int i = 0; i < count; i++) {
					
				Produto produto = new Produto();
								
				produto.setId(cursor.getString(0));
				
				produto.setCodigo(cursor.getString(1));
				produto.setNome(cursor.getString(2));
				produto.setDescricao(cursor.getString(3));
				produto.setPrecoTabela(cursor.getDouble(4));
					
				produto.setUnidade(cursor.getString(5));
				produto.setIdGrupo(cursor.getString(6));
				produto.setNomeGrupo(cursor.getString(7));
				produto.setCodigoBarras(cursor.getString(8));
				produto.setEstoque(cursor.getInt(9));
				// Read back as true only for the exact value 1.
				produto.setEditado(cursor.getInt(10) == 1);
				arrProduto.add(produto);
					
				cursor.moveToNext();
			}
		}
			
		// Closed whether or not rows were read.
		if (cursor != null){
			cursor.close();
		}
			
		return arrProduto;
	}
	
	/**
	 * Same mapping as listar, limited to rows with is_editado=1, the locally edited products that
	 * quantidadeRegistrosEditados counts.
	 */
	public List<Produto> listarPendentes(String idSegmentacao, String emailVendedor) {
		List<Produto> arrProduto = null;
		
		String schemaSelection = "email_vendedor=? and is_editado=?";
		String where = SQLiteHelper.gerarSelection(getClass(), schemaSelection);
		String selectionArgs[] = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), emailVendedor, "1");
		
		String colunas[] = new String[] { COLUNA_ID, COLUNA_CODIGO, COLUNA_NOME,
											COLUNA_DESCRICAO, COLUNA_PRECO,
											COLUNA_UNIDADE, COLUNA_ID_GRUPO,
											COLUNA_NOME_GRUPO, COLUNA_CODIGO_BARRAS, 
											COLUNA_ESTOQUE, COLUNA_ISEDITADO };
		
		Cursor cursor = database.query(NOME_TABELA, colunas,
									   where, selectionArgs, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
				
			int count = cursor.getCount();
			arrProduto = new ArrayList<Produto>();
				
			for (int i = 0; i < count; i++) {
					
				Produto produto = new Produto();
								
				produto.setId(cursor.getString(0));
				
				produto.setCodigo(cursor.getString(1));
				produto.setNome(cursor.getString(2));
				produto.setDescricao(cursor.getString(3));
				produto.setPrecoTabela(cursor.getDouble(4));
					
				produto.setUnidade(cursor.getString(5));
				produto.setIdGrupo(cursor.getString(6));
				produto.setNomeGrupo(cursor.getString(7));
				produto.setCodigoBarras(cursor.getString(8));
				produto.setEstoque(cursor.getInt(9));
				produto.setEditado(cursor.getInt(10) == 1);
				arrProduto.add(produto);
					
				cursor.moveToNext();
			}
		}
			
		if (cursor != null){
			cursor.close();
		}
		
		return arrProduto;
	}
	
	/**
	 * Substring match on code or name within the seller's rows. The term is wrapped in % as is, so
	 * a % or _ inside it also acts as a wildcard and a null term becomes the literal text "null";
	 * for example "ab" gives "%ab%" for both placeholders. SQLite's LIKE ignores case only for
	 * ASCII letters.
	 */
	public List<Produto> buscarPorFiltroSimples(String sQuery, String idSegmentacao, String emailVendedor) {
		
		List<Produto> arrProduto = null;
		
		String schemaSelection = "(codigo like ? or nome like ?) and email_vendedor=?";
		String where = SQLiteHelper.gerarSelection(getClass(), schemaSelection);
		String selectionArgs[] = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), "%" + sQuery + "%", "%" + sQuery + "%", emailVendedor);

		String colunas[] = new String[] { COLUNA_ID, COLUNA_CODIGO, COLUNA_NOME,
											COLUNA_DESCRICAO, COLUNA_PRECO,
											COLUNA_UNIDADE, COLUNA_ID_GRUPO,
											COLUNA_NOME_GRUPO, COLUNA_CODIGO_BARRAS, 
											COLUNA_ESTOQUE, COLUNA_ISEDITADO };
		
		Cursor cursor = database.query(NOME_TABELA, colunas,
									   where, selectionArgs, null, null, null);
		
		if (cursor != null && cursor.moveToFirst()) {
				
			int count = cursor.getCount();
			arrProduto = new ArrayList<Produto>();
				
			for (int i = 0; i < count; i++) {
					
				Produto produto = new Produto();
								
				produto.setId(cursor.getString(0));
				
				produto.setCodigo(cursor.getString(1));
				produto.setNome(cursor.getString(2));
				produto.setDescricao(cursor.getString(3));
				produto.setPrecoTabela(cursor.getDouble(4));
					
				produto.setUnidade(cursor.getString(5));
				produto.setIdGrupo(cursor.getString(6));
				produto.setNomeGrupo(cursor.getString(7));
				produto.setCodigoBarras(cursor.getString(8));
				produto.setEstoque(cursor.getInt(9));
				produto.setEditado(cursor.getInt(10) == 1);
				arrProduto.add(produto);
					
				cursor.moveToNext();
			}
		}
			
		if (cursor != null){
			cursor.close();
		}
			
		return arrProduto;
	}
	
	/**
	 * Unlike the other queries, this search does not filter by seller. authoComplete false matches
	 * codigo or descricao, authoComplete with samenteCodigo matches codigo only, otherwise
	 * descricao only. A non-null codigoGrupo adds id_grupo=?; with both searchText and codigoGrupo
	 * null no query runs and null is returned.
	 */
	public List<Produto> buscarPorFiltro(String searchText, 
			String codigoGrupo, 
			boolean authoComplete, 
			boolean samenteCodigo,
			String idSegmentacao) {
    	
    	List<Produto> arrProduto = null;
    	    	
    	// barras comes before id_grupo here, unlike listar, and the reads below use indexes 6 to 8
    	// to match.
    	String colunas[] = new String[] { COLUNA_ID, COLUNA_CODIGO, COLUNA_NOME,
										  COLUNA_DESCRICAO, COLUNA_PRECO,
										  COLUNA_UNIDADE, COLUNA_CODIGO_BARRAS, 
										  COLUNA_ID_GRUPO,
										  COLUNA_NOME_GRUPO, 
										  COLUNA_ESTOQUE, COLUNA_ISEDITADO };
    	
    	Cursor cursor = null;
    	
    	String scmQueryNormal = "( codigo like ? or descricao like ? ) ";
    	String scmQueryComDescricao = "descricao like ? "; 
    	String scmQueryComCodigo = "codigo like ? ";     	

    	String queryPrincipal = scmQueryNormal;
    	
    	if(authoComplete) {
    		if(samenteCodigo) {
    			queryPrincipal = scmQueryComCodigo;
    		} else {
    			queryPrincipal = scmQueryComDescricao;
    		}
    	}
    	
    	String where = SQLiteHelper.gerarSelection(getClass(), queryPrincipal);

    	// Both patterns are the same "%text%"; for example "10" becomes "%10%", which also matches
    	// "A100".
    	String codigoMontado = "%" + searchText + "%";
    	String descricaoMontada = "%" + searchText + "%";
    	
    	// These arguments are used as is only when there is text but no group; the group branches
    	// below rebuild them.
    	String selectionArgs[] = null;
    	if(!authoComplete) { // busca comum
    		selectionArgs = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), codigoMontado, descricaoMontada);
    	} else {
    		if(samenteCodigo) {
    			selectionArgs = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), codigoMontado);
    		} else {
    			selectionArgs = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), descricaoMontada);
    		}
    	}
    	    	
    	if (searchText != null && codigoGrupo != null) {
    		
    		if(!authoComplete) {
    			// The group id goes after the text patterns, the same order as the id_grupo
    			// placeholder added to the clause below.
    			selectionArgs = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), codigoMontado, descricaoMontada, codigoGrupo);
    		} else if(samenteCodigo) {
    			selectionArgs = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), codigoMontado, codigoGrupo);
    		} else {
    			selectionArgs = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), descricaoMontada, codigoGrupo);
    		}
    		
    		cursor = database.query(NOME_TABELA, colunas, where + " and id_grupo=?", selectionArgs, null, null, null);    		
    	} else if (searchText != null && codigoGrupo == null) {
    		cursor = database.query(NOME_TABELA, colunas, where, selectionArgs, null, null, null);
    	} else if (searchText == null && codigoGrupo != null) {
    		
    		// Without text, the text condition is dropped and only the group filters.
    		String grupoScmWhere = "id_grupo=?";
    		String where02 = SQLiteHelper.gerarSelection(getClass(), grupoScmWhere);
    		
    		selectionArgs = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), codigoGrupo);
    		cursor = database.query(NOME_TABELA, colunas, where02, selectionArgs, null, null, null);
    	}
    	
    	// cursor is still null when neither searchText nor codigoGrupo was given, so this skips to
    	// returning null.
    	if (cursor != null && cursor.moveToFirst()) {

    		int count = cursor.getCount();
    		arrProduto = new ArrayList<Produto>();

    		for (int i = 0; i < count; i++) {

    			Produto produto = new Produto();

    			produto.setId(cursor.getString(0));
    			produto.setCodigo(cursor.getString(1));
    			produto.setNome(cursor.getString(2));
    			produto.setDescricao(cursor.getString(3));
    			produto.setPrecoTabela(cursor.getDouble(4));
    			produto.setUnidade(cursor.getString(5));
    			produto.setCodigoBarras(cursor.getString(6));
    			produto.setIdGrupo(cursor.getString(7));
    			produto.setNomeGrupo(cursor.getString(8));
    			produto.setEstoque(cursor.getInt(9));

    			produto.setEditado(cursor.getInt(10) == 1);

    			arrProduto.add(produto);

    			cursor.moveToNext();
    		}
    	}

    	if (cursor != null){
    		cursor.close();
    	}
    	    			
		return arrProduto;
    }	
	
	/**
	 * Returns the seller's product with this id, or null. id is not selected, so column indexes
	 * start at codigo and the returned id is the argument itself; if several rows match, only the
	 * first is read.
	 */
	public Produto obter(String id, String idSegmentacao, String emailVendedor) {
		Produto produto = null;
		
		String schemaQuery = "id=? and email_vendedor=?";
		String where = SQLiteHelper.gerarSelection(getClass(), schemaQuery);
		String selectionArgs[] = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), id, emailVendedor);

		String colunas[] = new String[] { COLUNA_CODIGO, COLUNA_NOME, COLUNA_DESCRICAO,
				COLUNA_PRECO, COLUNA_UNIDADE, COLUNA_ID_GRUPO, COLUNA_NOME_GRUPO, COLUNA_CODIGO_BARRAS, COLUNA_ESTOQUE,
				COLUNA_ISEDITADO};

		Cursor cursor = database.query(NOME_TABELA, colunas, where,
				selectionArgs, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			produto = new Produto();
			produto.setId(id);
			produto.setCodigo(cursor.getString(0));
			produto.setNome(cursor.getString(1));
			produto.setDescricao(cursor.getString(2));
			produto.setPrecoTabela(Double.parseDouble(cursor.getString(3)));
			produto.setUnidade(cursor.getString(4));
			produto.setIdGrupo(cursor.getString(5));
			produto.setNomeGrupo(cursor.getString(6));
			produto.setCodigoBarras(cursor.getString(7));
			produto.setEstoque(cursor.getInt(8));
			produto.setEditado(cursor.getInt(9) == 1);
		}

		if (cursor != null){
			cursor.close();
		}

		return produto;
	}	

	/**
	 * True when at least one of the seller's rows has this id, counted with queryNumEntries
	 * without loading the row.
	 */
	public boolean existe(String id, String idSegmentacao, String emailVendedor) {		

		String schemaQuery = "id=? and email_vendedor=?";
		String where = SQLiteHelper.gerarSelection(getClass(), schemaQuery);
		String selectionArgs[] = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), id, emailVendedor);
		
		return DatabaseUtils.queryNumEntries(this.database, NOME_TABELA, where, selectionArgs) > 0;
	}
	
	/**
	 * Matches by seller and id, so only that seller's row is updated.
	 * email_vendedor and id_segmentacao are not written and keep their stored values.
	 */
	public void atualizar(Produto produto, String emailVendedor, String idSegmentacao) {

		ContentValues values = new ContentValues();
		values.put(COLUNA_ID, produto.getId());
		values.put(COLUNA_CODIGO, produto.getCodigo());
		values.put(COLUNA_NOME, produto.getNome());
		values.put(COLUNA_DESCRICAO, produto.getDescricao());
		values.put(COLUNA_PRECO, produto.getPrecoTabela());
		values.put(COLUNA_UNIDADE, produto.getUnidade());
		values.put(COLUNA_ID_GRUPO, produto.getIdGrupo());
		values.put(COLUNA_NOME_GRUPO, produto.getNomeGrupo());
		values.put(COLUNA_CODIGO_BARRAS, produto.getCodigoBarras());
		values.put(COLUNA_ESTOQUE, produto.getEstoque());
		values.put(COLUNA_ISEDITADO, produto.isEditado());

		/*
		 * Atualização do cadastro
		 */
		String selection = SQLiteHelper.gerarSelection(getClass(), "id=? and email_vendedor=?");
		String[] selectionArgs = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), produto.getId(), emailVendedor);
		
		// The row count that update returns is not used; when the seller has no row with this id
		// nothing changes.
		database.update(NOME_TABELA, values, selection, selectionArgs);
	}

	/**
	 * Checks whether the seller has another product with the same codigo. With a non-blank id, the
	 * product's own row is excluded by id<>?, so keeping its code on edit is not reported; an id
	 * that is null, empty or only spaces (e.g. "  " trims to length 0) counts as a new product and
	 * any row with that codigo matches.
	 */
	public boolean existeCodigo(Produto produto, String emailVendedor, String idSegmentacao) {
		
		if(produto.getId() != null && produto.getId().trim().length() > 0) {
								
			String schemaQuery = "email_vendedor=? AND id<>? AND codigo=?";
			String where = SQLiteHelper.gerarSelection(getClass(), schemaQuery);
			String selectionArgs[] = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), emailVendedor, produto.getId(), produto.getCodigo());		
			
			return DatabaseUtils.queryNumEntries(this.database, NOME_TABELA, 
					where, selectionArgs) > 0;
		} else {
			String schemaQuery = "email_vendedor=? AND codigo=?";
			String where = SQLiteHelper.gerarSelection(getClass(), schemaQuery);
			String selectionArgs[] = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), emailVendedor, produto.getCodigo());
				
			return DatabaseUtils.queryNumEntries(this.database, NOME_TABELA, 
					where, selectionArgs) > 0;
		}
	}

	/**
	 * True when the seller has a row for this id with is_editado=1; the bulk reload and
	 * sincronizar use it to leave locally edited products untouched.
	 */
	public boolean existeEditado(String idProduto, String emailVendedor, String idSegmentacao) {
						
		String schemaQuery = "email_vendedor=? AND id=? AND is_editado=?";
		String where = SQLiteHelper.gerarSelection(getClass(), schemaQuery);
		String selectionArgs[] = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), emailVendedor, idProduto, "1");	
		
		return DatabaseUtils.queryNumEntries(this.database, NOME_TABELA, 
				where, selectionArgs) > 0;
	}	

	/**
	 * Removes only the edited row of this id; an unedited row with the same id and seller is kept,
	 * since is_editado=1 is part of the condition.
	 */
	public void deletar(String idProduto, String emailVendedor, String idSegmentacao){
		String schemaQuery = "email_vendedor=? AND id=? AND is_editado=?";
		String where = SQLiteHelper.gerarSelection(getClass(), schemaQuery);
		String selectionArgs[] = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), emailVendedor, idProduto, "1");

		database.delete(NOME_TABELA, where, selectionArgs);
	}
	
	/**
	 * Adds one row with no existence check, so calling it for an id the seller already has yields
	 * a second row. id_segmentacao is not written and stays NULL, and is_editado is put as the
	 * Boolean from isEditado().
	 */
	public void inserir(Produto produto, String emailVendedor) {
		ContentValues values = new ContentValues();
		values.put(COLUNA_EMAIL_VENDEDOR, emailVendedor);
		values.put(COLUNA_ID, produto.getId());
		values.put(COLUNA_CODIGO, produto.getCodigo());
		values.put(COLUNA_NOME, produto.getNome());
		values.put(COLUNA_DESCRICAO, produto.getDescricao());
		values.put(COLUNA_PRECO, produto.getPrecoTabela());
		values.put(COLUNA_UNIDADE, produto.getUnidade());
		values.put(COLUNA_ID_GRUPO, produto.getIdGrupo());
		values.put(COLUNA_NOME_GRUPO, produto.getNomeGrupo());
		values.put(COLUNA_CODIGO_BARRAS, produto.getCodigoBarras());
		values.put(COLUNA_ESTOQUE, produto.getEstoque());
		values.put(COLUNA_ISEDITADO, produto.isEditado());
		
		/**
		 * Inserção do cadastro
		 */
		database.insertOrThrow(NOME_TABELA, null, values);		
	}

	/**
	 * Applies a partial sync. emailVendedor is written to and matched against the email_vendedor
	 * column. A null or empty list commits an empty transaction.
	 */
	public void sincronizar(List<Produto> arrProduto, String emailVendedor, String idSegmentacao) throws SQLException {
		
		try {
			this.database.beginTransaction();
						
			if (arrProduto != null && arrProduto.size() > 0) {
				
				String schemaQueryExclusao = "email_vendedor=? AND id=?";
				String whereExclusao = SQLiteHelper.gerarSelection(getClass(), schemaQueryExclusao);				
				
				//Atualiza os dados
				for (Produto produto : arrProduto) {
					
					// A deleted or blocked product's row goes even if it holds local edits, since
					// this delete does not check is_editado.
					if(produto.isDeletado() || produto.isBloqueado()) {
						
						/**
						 * Exclusão do cadastro
						 */
						String selectionArgs[] = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), emailVendedor, produto.getId());
						
						database.delete(NOME_TABELA, whereExclusao, selectionArgs);
						
					} else {
						
						// verifica a existencia de produtos editados para evitar sobrepor produtos
						boolean isEditado = existeEditado(produto.getId(), emailVendedor, idSegmentacao);
						
						// Delete then insert acts as a replace, because the table has no unique
						// key for insertOrThrow to conflict on; without the delete each sync would
						// add another row for the id.
						if (!isEditado) {
							//Antes de inserir deleta o registro
							String selectionArgs[] = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), emailVendedor, produto.getId());

							this.database.delete(NOME_TABELA, whereExclusao, selectionArgs);
							
							ContentValues values = new ContentValues();
							values.put(COLUNA_EMAIL_VENDEDOR, emailVendedor);
							values.put(COLUNA_ID, produto.getId());
							values.put(COLUNA_CODIGO, produto.getCodigo());
							values.put(COLUNA_NOME, produto.getNome());
							values.put(COLUNA_DESCRICAO, produto.getDescricao());
							values.put(COLUNA_PRECO, produto.getPrecoTabela());
							values.put(COLUNA_UNIDADE, produto.getUnidade());
							values.put(COLUNA_ID_GRUPO, produto.getIdGrupo());
							values.put(COLUNA_NOME_GRUPO, produto.getNomeGrupo());
							values.put(COLUNA_CODIGO_BARRAS, produto.getCodigoBarras());
							values.put(COLUNA_ESTOQUE, produto.getEstoque());
							values.put(COLUNA_ISEDITADO, produto.isEditado() ? 1 :0);
							
							values.put("id_segmentacao", SQLiteHelper.valorIdSegmentacao(idSegmentacao, getClass()));
													
							/**
							 * Inserção do cadastro
							 */
							long insertId = this.database.insertOrThrow(NOME_TABELA, null, values);
							
						}							
					}
				}
			}
			
			this.database.setTransactionSuccessful();

		} catch (Exception e) {
			Log.e(TAG_CLASS, e.getMessage());
			// Unlike deletarTodosInserirLista, the failure is rethrown after logging, without the
			// original exception attached; endTransaction in finally rolls back every change of
			// this call.
			throw new SQLException("Falha na sincronização de produtos");
		} finally {
			this.database.endTransaction();
		}
	}
	
	/**
	 * Counts the seller's rows with is_editado=1, the same rows listarPendentes returns.
	 */
	public long quantidadeRegistrosEditados(String emailVendedor, String idSegmentacao) {
		
		String schemaQuery = "email_vendedor=? AND is_editado=?";
		String where = SQLiteHelper.gerarSelection(getClass(), schemaQuery);
		String selectionArgs[] = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), emailVendedor, "1");
				
		long quantidadeEditados = DatabaseUtils.queryNumEntries(this.database, NOME_TABELA, where, selectionArgs);
		
		return quantidadeEditados;
		
	}
}
