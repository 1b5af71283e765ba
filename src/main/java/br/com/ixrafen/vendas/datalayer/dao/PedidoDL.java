/*
 * Stores and reads sales orders (pedido) in a local SQLite table, together with their item rows in
 * the ItemPedidoDL table and status-history rows in the HistoricoPedidoDL table. A caller builds a
 * PedidoDL, calls open() to get the writable database that every other method uses, and calls
 * close() when done. Server data comes in through the deletar/sincronizar methods, and local edits
 * go through inserir and atualizar. Rows flagged is_editado=1 are local changes, and the sync
 * paths skip them so that they survive a refresh. Most filters pass through
 * SQLiteHelper.gerarSelection and gerarSelectionArgs with a segmentation id, so each seller's data
 * is queried together with that id.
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
import br.com.ixrafen.vendas.model.HistoricoPedido;
import br.com.ixrafen.vendas.model.ItemPedido;
import br.com.ixrafen.vendas.model.Pedido;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Data-access class for orders. Each public method issues its own queries on the shared database
 * field, and the multi-step writes wrap their work in a SQLite transaction. A transaction commits
 * only when setTransactionSuccessful is reached before endTransaction runs in the finally block;
 * on any exception it rolls back.
 */
public class PedidoDL {

	/**
	 * Log tag used by every catch block in this class; it holds the fully qualified class name.
	 */
	private static final String TAG_CLASS = PedidoDL.class.getName();

	/**
	 * Writable handle obtained in open(). It stays null until open() is called, so every query or
	 * write method depends on open() having run first.
	 */
	private SQLiteDatabase database;

	/**
	 * Helper created in the constructor; it opens the database in open() and releases it in
	 * close().
	 */
	private SQLiteHelper dbHelper;

	// Nome da tabela
	public static final String NOME_TABELA = "pedido";

	// Colunas da tabela
	private static final String COLUNA_ID_CLIENTE = "id_cliente";

	private static final String COLUNA_OBSERVACAO = "observacao";

	public static final String COLUNA_STATUS = "status";

	public static final String COLUNA_EMAIL_VENDEDOR = "email_vendedor";

	private static final String COLUNA_COMISSAO_VENDEDOR = "comissao_vendedor";

	private static final String COLUNA_CODIGO_CLIENTE = "codigo_cliente";

	private static final String COLUNA_NOME_CLIENTE = "nome_cliente";

	private static final String COLUNA_NOTA_FISCAL = "nota_fiscal";

	private static final String COLUNA_ID = "id";

	private static final String COLUNA_NUMERO = "numero";

	private static final String COLUNA_DATA = "data";

	private static final String COLUNA_VALOR_TOTAL = "valor_total";

	private static final String COLUNA_IS_COMPLETO = "is_completo";

	private static final String COLUNA_IS_EDITADO = "is_editado";

	private static final String COLUNA_PARCELAS = "parcelas";

	private static final String COLUNA_DATA_ENTREGA = "data_entrega";

	private static final String COLUNA_FORMA_PAGAMENTO_SIMPLES = "forma_pagamento_simples";

	private static final String COLUNA_DESCONTO_GLOBAL = "desconto_global";

	// Script de criação da tabela e seus respectivos tipos de dados
	public static final String CREATE_SCRIPT = "create table " + NOME_TABELA + "(" + COLUNA_ID + " text, "
			+ COLUNA_PARCELAS + " text, " + COLUNA_FORMA_PAGAMENTO_SIMPLES + " text, " + COLUNA_NUMERO + " text, "
			+ COLUNA_EMAIL_VENDEDOR + " text, " + COLUNA_DATA_ENTREGA + " text, " + COLUNA_DATA + " text, "
			+ COLUNA_DESCONTO_GLOBAL + " real, " + COLUNA_CODIGO_CLIENTE + " text, " + COLUNA_ID_CLIENTE + " text, "
			+ COLUNA_NOME_CLIENTE + " text, " + COLUNA_OBSERVACAO + " text, " + COLUNA_NOTA_FISCAL + " text, "
			+ COLUNA_STATUS + " text, " + COLUNA_COMISSAO_VENDEDOR + " real, " + COLUNA_IS_COMPLETO + " integer, "
			+ COLUNA_IS_EDITADO + " integer, " + COLUNA_VALOR_TOTAL + " text, " + SQLiteHelper.COLUNA_ID_SEGMENTACAO + " text" + " );";

	/**
	 * Name of the composite index created by CREATE_INDEX_SCRIPT; it is public so schema code
	 * outside this class can refer to it.
	 */
	public static final String NOME_INDICE_EMAIL_VENDEDOR_X_ID_REGISTRO = "pedido_idx_vendedor_x_id";
	/**
	 * Indexes the seller e-mail first and the order id second, which fits the many filters here
	 * that combine email_vendedor with id. The table itself declares no primary key, so this index
	 * adds no uniqueness.
	 */
	public static final String CREATE_INDEX_SCRIPT = "create index " + NOME_INDICE_EMAIL_VENDEDOR_X_ID_REGISTRO
			+ " on " + NOME_TABELA + " (" + COLUNA_EMAIL_VENDEDOR + ", " + COLUNA_ID + ")";

	/**
	 * Only creates the helper; no database connection exists until open() is called.
	 */
	public PedidoDL(Context context) {
		dbHelper = new SQLiteHelper(context);
	}

	/**
	 * Must be called before any other method, because they all dereference the database field that
	 * this assignment fills.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes through the helper, which owns the connection; the database field keeps its old
	 * reference afterwards.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Replaces a seller's server-side orders in one transaction: it deletes the seller's rows that
	 * are not locally edited, then inserts each incoming order unless an edited copy with the same
	 * id still exists. Errors are only logged, and the transaction is rolled back, so the caller
	 * cannot tell whether the refresh happened.
	 */
	public void deletarTodosInserirLista(List<Pedido> arrPedido, final String EMAIL_VENDEDOR,
			String idSegmentacao) {

		try {
			database.beginTransaction();

			// Only rows with is_editado=0 are deleted, so locally edited orders stay in place and
			// are later detected by existeEditado.
			database.delete(NOME_TABELA,
					SQLiteHelper.gerarSelection(getClass(), COLUNA_EMAIL_VENDEDOR + "=? and " + COLUNA_IS_EDITADO + "=?"),
					SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), EMAIL_VENDEDOR, "0"));

			for (Pedido pedido : arrPedido) {
				// existeEditado runs on the same connection inside the open transaction. An edited
				// row kept by the delete above therefore blocks the server version, so a duplicate
				// id is never inserted next to it.
				if (!existeEditado(pedido, EMAIL_VENDEDOR, idSegmentacao)) {
					ContentValues values = new ContentValues();
					values.put(COLUNA_ID, pedido.getId());
					values.put(COLUNA_NUMERO, pedido.getNumero());
					values.put(COLUNA_STATUS, pedido.getDescricaoStatus());
					values.put(COLUNA_NOTA_FISCAL, pedido.getNotaFiscal());
					// The client object must not be null; a NullPointerException here is caught
					// below and undoes the whole batch.
					values.put(COLUNA_CODIGO_CLIENTE, pedido.getCliente().getCodigo());
					values.put(COLUNA_DATA, pedido.getEmissao());
					values.put(COLUNA_ID_CLIENTE, pedido.getCliente().getId());
					values.put(COLUNA_NOME_CLIENTE, pedido.getCliente().getNome());
					values.put(COLUNA_COMISSAO_VENDEDOR, pedido.getComissao());
					values.put(COLUNA_VALOR_TOTAL, pedido.getValorTotal());
					values.put(COLUNA_OBSERVACAO, pedido.getObservacao());
					values.put(COLUNA_EMAIL_VENDEDOR, EMAIL_VENDEDOR);
					values.put(COLUNA_IS_COMPLETO, pedido.isCompleto() ? 1 : 0);
					values.put(COLUNA_IS_EDITADO, pedido.isEditado() ? 1 : 0);
					values.put(COLUNA_PARCELAS, pedido.getParcela());
					values.put(COLUNA_DATA_ENTREGA, pedido.getEntrega());
					values.put(COLUNA_FORMA_PAGAMENTO_SIMPLES, pedido.getFormaPagamento());
					values.put(COLUNA_DESCONTO_GLOBAL, pedido.getDescontoGlobal());
					values.put(SQLiteHelper.COLUNA_ID_SEGMENTACAO, SQLiteHelper.valorIdSegmentacao(idSegmentacao, getClass()));

					database.insertOrThrow(NOME_TABELA, null, values);
				}

			}

			// Reached only after every insert succeeds. Without it, endTransaction rolls back the
			// delete as well, and the previous rows remain.
			database.setTransactionSuccessful();

		} catch (Exception ex) {
			Log.e(TAG_CLASS, ex.getMessage());
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Replaces the full status history of one order with the given list. It returns true after
	 * commit and false after a logged failure and rollback. A null list still commits the delete,
	 * so the order ends up with no history rows.
	 */
	public boolean deletarTodosInserirListaHistorico(final String ID_PEDIDO, List<HistoricoPedido> arrHistoricoPedido, String idSegmentacao) {
		
		try {
			database.beginTransaction();
			
			// Unlike atualizarPedido, this delete ignores is_editado, so locally edited history
			// entries of the order are removed too.
			database.delete(HistoricoPedidoDL.NOME_TABELA,
					SQLiteHelper.gerarSelection(HistoricoPedidoDL.class, HistoricoPedidoDL.COLUNA_ID_PEDIDO + "=?"),
					SQLiteHelper.gerarSelectionArgs(idSegmentacao, HistoricoPedidoDL.class, ID_PEDIDO));
			
			// A null list means the order only loses its history; an empty list has the same
			// effect.
			if(arrHistoricoPedido != null){
				
				for (HistoricoPedido item : arrHistoricoPedido) {
			
					ContentValues values = new ContentValues();
					values.put(HistoricoPedidoDL.COLUNA_ID_PEDIDO, ID_PEDIDO);
					values.put(HistoricoPedidoDL.COLUNA_ID, item.getId());
					values.put(HistoricoPedidoDL.COLUNA_SEQUENCIAL, item.getSequencial());
					values.put(HistoricoPedidoDL.COLUNA_STATUS, item.getStatus());
					values.put(HistoricoPedidoDL.COLUNA_IS_EDITADO, item.isEditado() ? 1 : 0);
					values.put(HistoricoPedidoDL.COLUNA_DESCRICAO, item.getStatusDescricao());
					values.put(HistoricoPedidoDL.COLUNA_DATA_HORA, item.getDataHora());
					database.insertOrThrow(HistoricoPedidoDL.NOME_TABELA, null, values);
				}
				
			}
			
			database.setTransactionSuccessful();
			
			return true;
			
		} catch (Exception ex) {
			
			Log.e(TAG_CLASS, ex.getMessage());
			
			return false;
			
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Refreshes order items from a map of order number to item list. Items of orders whose status
	 * differs from Pedido.STATUS_NAOFINALIZADO are deleted first, and then every mapped item is
	 * inserted. Failures are logged and rolled back without notice to the caller.
	 */
	public void deletarTodosInserirListaItens(HashMap<String, List<ItemPedido>> hashItemPedido,
			final String EMAIL_VENDEDOR, String idSegmentacao) {

		try {
			database.beginTransaction();

			// Obter pedidos com status diferente de não finalizado
			List<String> arrIdPedido = null;

			// Only orders of this seller that are no longer in the not-finalized status are
			// selected. Items of not-finalized orders therefore keep their existing rows.
			Cursor cursor = database.query(NOME_TABELA, new String[] { COLUNA_ID, COLUNA_NUMERO },
					SQLiteHelper.gerarSelection(PedidoDL.class, COLUNA_EMAIL_VENDEDOR + "=? and " + COLUNA_STATUS + "<>?"),
					SQLiteHelper.gerarSelectionArgs(idSegmentacao, PedidoDL.class, EMAIL_VENDEDOR, Pedido.STATUS_NAOFINALIZADO), null, null, null);

			// When the query finds nothing, arrIdPedido stays null and the delete loop below is
			// skipped.
			if (cursor != null && cursor.moveToFirst()) {
				int tamanho = cursor.getCount();
				String valor = null;

				if (tamanho > 0) {
					arrIdPedido = new ArrayList<String>();
				}

				// Both the id and the number of each order go into the same list. For an order
				// with id "A1" and number "100", the list gets "A1" and "100", and item rows whose
				// id_pedido equals either value are deleted.
				for (int i = 0; i < tamanho; i++) {
					// Id do Pedido
					valor = cursor.getString(0);

					// Null or empty values are left out so that no delete runs with an empty id.
					if (valor != null && valor.length() > 0) {
						arrIdPedido.add(valor);
					}

					// Número do Pedido
					valor = cursor.getString(1);

					if (valor != null && valor.length() > 0) {
						arrIdPedido.add(valor);
					}

					// Próximo
					cursor.moveToNext();
				}
			}

			// Deletar os itens do pedido
			if (arrIdPedido != null) {
				// Each collected value becomes one delete on id_pedido; duplicate values only
				// repeat a delete that then matches nothing.
				for (String idPedido : arrIdPedido) {
					if (idPedido != null && idPedido.length() > 0) {
						database.delete(ItemPedidoDL.NOME_TABELA, SQLiteHelper.gerarSelection(ItemPedidoDL.class, ItemPedidoDL.COLUNA_ID_PEDIDO + "=?"),
								SQLiteHelper.gerarSelectionArgs(idSegmentacao, ItemPedidoDL.class, idPedido));
					}
				}
			}

			// The map key is written as numero_pedido, and each item's own order and product ids as
			// id_pedido and id_produto.
			if (hashItemPedido != null && hashItemPedido.size() > 0) {
				// Iterates the map keys so that the key, not a field of the item, supplies the
				// order number stored on every row of that key's list.
				Iterator<String> iterator = hashItemPedido.keySet().iterator();
				String num = null;

				while (iterator.hasNext()) {
					num = iterator.next();

					List<ItemPedido> arrItemPedido = hashItemPedido.get(num);

					// A null or empty list under a key inserts nothing for that order number.
					if (arrItemPedido != null && arrItemPedido.size() > 0) {
						for (ItemPedido item : arrItemPedido) {
							ContentValues values = new ContentValues();
							values.put(ItemPedidoDL.COLUNA_NUMERO_PEDIDO, num);
							values.put(ItemPedidoDL.COLUNA_ID_PEDIDO, item.getIdPedido());
							// getProduto() must be non-null for every item; otherwise the
							// exception aborts and rolls back the whole refresh, including the
							// deletes above.
							values.put(ItemPedidoDL.COLUNA_ID_PRODUTO, item.getProduto().getId());
							values.put(ItemPedidoDL.COLUNA_CODIGO_PRODUTO, item.getProduto().getCodigo());
							values.put(ItemPedidoDL.COLUNA_ID_GRUPO, item.getProduto().getIdGrupo());
							values.put(ItemPedidoDL.COLUNA_UNIDADE, item.getProduto().getUnidade());
							values.put(ItemPedidoDL.COLUNA_QUANTIDADE, item.getQuantidade());
							values.put(ItemPedidoDL.COLUNA_NOME_PRODUTO, item.getProduto().getNome());
							values.put(ItemPedidoDL.COLUNA_PRECO_TABELA, item.getProduto().getPrecoTabela());
							values.put(ItemPedidoDL.COLUNA_PRECO_VENDA, item.getPrecoVenda());
							values.put(ItemPedidoDL.COLUNA_CODIGO, item.getCodigo());
							values.put(ItemPedidoDL.COLUNA_ESTOQUE, item.getProduto().getEstoque());
							values.put(ItemPedidoDL.COLUNA_MULTIPLICADOR, item.getProduto().getMultiplicador());
							values.put(ItemPedidoDL.COLUNA_ID_SEGMENTACAO, SQLiteHelper.valorIdSegmentacao(idSegmentacao, ItemPedidoDL.class));
							database.insertOrThrow(ItemPedidoDL.NOME_TABELA, null, values);
						}
					}
				}
			}

			// Commits both the deletes and the inserts together; any earlier exception skips this
			// line and undoes both.
			database.setTransactionSuccessful();

		} catch (Exception ex) {
			Log.e(TAG_CLASS, ex.getMessage());
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Lists a seller's orders in one of three modes. With pendentesEnvio and isCompleto it returns
	 * not-finalized orders marked complete; with pendentesEnvio only, all not-finalized orders;
	 * otherwise, orders in any other status. A non-null FILTRO adds a substring match on order
	 * number or invoice number. The method returns null, not an empty list, when no row matches.
	 */
	public List<Pedido> listar(final String FILTRO, final String EMAIL_VENDEDOR, String idSegmentacao,
			boolean pendentesEnvio, boolean isCompleto) {
		List<Pedido> arrPedido = null;
		int coluna;
		String where = null;
		String[] argumentos = null;

		// The where clause and the argument array are built together in each branch, and their
		// order must line up with the ? markers. For example, status, e-mail, "1", then the two
		// filter patterns when both complete and a filter apply.
		if (pendentesEnvio) {
			if (isCompleto) {
				where = SQLiteHelper.gerarSelection(getClass(), COLUNA_STATUS + "=? and " + COLUNA_EMAIL_VENDEDOR + "=? and "
						+ COLUNA_IS_COMPLETO + "=? " + (FILTRO != null ? " and (" + COLUNA_NUMERO + " like ? or " + COLUNA_NOTA_FISCAL + " like ? )" : ""));

				// FILTRO "12" becomes "%12%" for both LIKE markers, matching "A123" in the number
				// or the invoice column. An empty FILTRO becomes "%%", which matches every
				// non-null value.
				if (FILTRO != null) {
					argumentos = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), Pedido.STATUS_NAOFINALIZADO, EMAIL_VENDEDOR, "1",
							"%" + FILTRO + "%", "%" + FILTRO + "%");
				} else {
					argumentos = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), Pedido.STATUS_NAOFINALIZADO, EMAIL_VENDEDOR, "1");
				}
			} else {
				where = SQLiteHelper.gerarSelection(getClass(), COLUNA_STATUS + "=? and " + COLUNA_EMAIL_VENDEDOR + "=? "
						+ (FILTRO != null ? " and (" + COLUNA_NUMERO + " like ? or " + COLUNA_NOTA_FISCAL + " like ? )" : ""));

				if (FILTRO != null) {
					argumentos = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), Pedido.STATUS_NAOFINALIZADO, EMAIL_VENDEDOR, "%" + FILTRO + "%",
							"%" + FILTRO + "%");
				} else {
					argumentos = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), Pedido.STATUS_NAOFINALIZADO, EMAIL_VENDEDOR);
				}
			}
		} else {
			where = SQLiteHelper.gerarSelection(getClass(), COLUNA_STATUS + "<>? and " + COLUNA_EMAIL_VENDEDOR + "=? "
					+ (FILTRO != null ? " and (" + COLUNA_NUMERO + " like ? or " + COLUNA_NOTA_FISCAL + " like ? )" : ""));

			// The same status value is compared with <> in this branch, so it returns every order
			// that has left the not-finalized status.
			if (FILTRO != null) {
				argumentos = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), Pedido.STATUS_NAOFINALIZADO, EMAIL_VENDEDOR, "%" + FILTRO + "%",
						"%" + FILTRO + "%");
			} else {
				argumentos = SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), Pedido.STATUS_NAOFINALIZADO, EMAIL_VENDEDOR);
			}
		}

		// The trailing index comments give the position read by the coluna++ sequence below.
		// Adding or reordering a column here needs the same change in the reading loop.
		Cursor cursor = database.query(NOME_TABELA, new String[] { COLUNA_NUMERO, // 0
						COLUNA_DATA, // 1
						COLUNA_DATA_ENTREGA, // 2
						COLUNA_CODIGO_CLIENTE, // 3
						COLUNA_NOME_CLIENTE, // 4
						COLUNA_OBSERVACAO, // 5
						COLUNA_NOTA_FISCAL, // 6
						COLUNA_COMISSAO_VENDEDOR, // 7
						COLUNA_STATUS, // 8
						COLUNA_DESCONTO_GLOBAL, // 9
						COLUNA_VALOR_TOTAL, // 10
						COLUNA_IS_COMPLETO, // 11
						COLUNA_IS_EDITADO, // 12
						COLUNA_ID_CLIENTE, // 13
						COLUNA_ID // 14
				}, where, argumentos, null, null, null);

		// moveToFirst() returns false for an empty result, so arrPedido stays null and the caller
		// gets null.
		if (cursor != null && cursor.moveToFirst()) {
			int tamanho = cursor.getCount();
			Pedido pedido = null;
			arrPedido = new ArrayList<Pedido>();

			// Iterates getCount() times with moveToNext at the end of each pass, so the row count
			// fixes the number of Pedido objects created.
			for (int i = 0; i < tamanho; i++) {
				pedido = new Pedido();
				pedido.setCliente(new Cliente());
				// The index is reset for each row so that every row is read starting from column
				// 0.
				coluna = 0;

				pedido.setNumero(cursor.getString(coluna++));// 0
				pedido.setEmissao(cursor.getString(coluna++)); // 1
				pedido.setEntrega(cursor.getString(coluna++)); // 2
				pedido.getCliente().setCodigo(cursor.getString(coluna++)); // 3
				pedido.getCliente().setNome(cursor.getString(coluna++)); // 4
				pedido.setObservacao(cursor.getString(coluna++)); // 5
				pedido.setNotaFiscal(cursor.getString(coluna++)); // 6
				pedido.setComissao(cursor.getFloat(coluna++)); // 7
				pedido.setStatus(cursor.getString(coluna++)); // 8
				pedido.setDescontoGlobal(cursor.getDouble(coluna++)); // 9
				pedido.setValorTotal(cursor.getString(coluna++)); // 10
				// Only the stored integer 1 maps to true; 0, NULL (read as 0) or any other number
				// gives false.
				pedido.setCompleto(cursor.getInt(coluna++) == 1 ? true : false); // 11
				pedido.setEditado(cursor.getInt(coluna++) == 1 ? true : false); // 12
				pedido.getCliente().setId(cursor.getString(coluna++)); // 13
				pedido.setId(cursor.getString(coluna++)); // 14
				// The seller e-mail and segmentation id are not read from the row; they are copied
				// from the arguments, which the where clause already matched.
				pedido.setEmailVendedor(EMAIL_VENDEDOR);
				pedido.setIdSegmentacao(idSegmentacao);

				arrPedido.add(pedido);

				cursor.moveToNext();
			}

		}

		if (cursor != null) {
			cursor.close();
		}

		// Null when the cursor was null or empty; otherwise a list holding one Pedido per row.
		return arrPedido;
	}

	/**
	 * Lists every order of the seller, whatever its status or flags. A non-null FILTRO matches by
	 * substring against client name or order number, unlike the five-argument overload, which
	 * searches invoice number. The projection adds installments, delivery date and payment form.
	 * The method returns null when nothing matches.
	 */
	public List<Pedido> listar(final String FILTRO, final String EMAIL_VENDEDOR, String idSegmentacao) {
		List<Pedido> arrPedido = null;
		int coluna;
		// The argument array is chosen together with the where text: one value without a filter,
		// three with one. The array is passed to gerarSelectionArgs as a single varargs array.
		Cursor cursor = database
				.query(NOME_TABELA,
						new String[] { COLUNA_NUMERO, // 0
								COLUNA_DATA, // 1
								COLUNA_CODIGO_CLIENTE, // 2
								COLUNA_NOME_CLIENTE, // 3
								COLUNA_OBSERVACAO, // 4
								COLUNA_NOTA_FISCAL, // 5
								COLUNA_COMISSAO_VENDEDOR, // 6
								COLUNA_STATUS, // 7
								COLUNA_DESCONTO_GLOBAL, // 8
								COLUNA_VALOR_TOTAL, // 9
								COLUNA_IS_COMPLETO, // 10
								COLUNA_IS_EDITADO, // 11
								COLUNA_ID_CLIENTE, // 12
								COLUNA_PARCELAS, // 13
								COLUNA_DATA_ENTREGA, // 14
								COLUNA_FORMA_PAGAMENTO_SIMPLES, // 15
								COLUNA_ID // 16
						},
						SQLiteHelper.gerarSelection(getClass(), COLUNA_EMAIL_VENDEDOR + "=?"
								+ (FILTRO != null ? " and ( " + COLUNA_NOME_CLIENTE + " like ? or " + COLUNA_NUMERO + " like ? )" : "")),
						SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), FILTRO != null ? new String[] { EMAIL_VENDEDOR, "%" + FILTRO + "%", "%" + FILTRO + "%" }
								: new String[] { EMAIL_VENDEDOR }), null, null, null);

		// Mapping follows the index comments in the projection above; the id is read last at index
		// 16.
		if (cursor != null && cursor.moveToFirst()) {
			int tamanho = cursor.getCount();
			Pedido pedido = null;
			arrPedido = new ArrayList<Pedido>();

			for (int i = 0; i < tamanho; i++) {
				pedido = new Pedido();
				pedido.setCliente(new Cliente());
				coluna = 0;

				pedido.setNumero(cursor.getString(coluna++)); // 0
				pedido.setEmissao(cursor.getString(coluna++)); // 1
				pedido.getCliente().setCodigo(cursor.getString(coluna++)); // 2
				pedido.getCliente().setNome(cursor.getString(coluna++)); // 3
				pedido.setObservacao(cursor.getString(coluna++)); // 4
				pedido.setNotaFiscal(cursor.getString(coluna++)); // 5
				pedido.setComissao(cursor.getFloat(coluna++)); // 6
				pedido.setStatus(cursor.getString(coluna++)); // 7
				pedido.setDescontoGlobal(cursor.getDouble(coluna++)); // 8
				pedido.setValorTotal(cursor.getString(coluna++)); // 9
				pedido.setCompleto(cursor.getInt(coluna++) == 1 ? true : false); // 10
				pedido.setEditado(cursor.getInt(coluna++) == 1 ? true : false); // 11
				pedido.getCliente().setId(cursor.getString(coluna++)); // 12
				pedido.setParcela(cursor.getString(coluna++)); // 13
				pedido.setEntrega(cursor.getString(coluna++));// 14
				pedido.setFormaPagamento(cursor.getString(coluna++)); // 15
				pedido.setId(cursor.getString(coluna++)); // 16
				pedido.setEmailVendedor(EMAIL_VENDEDOR);
				pedido.setIdSegmentacao(idSegmentacao);

				arrPedido.add(pedido);

				cursor.moveToNext();
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return arrPedido;
	}

	/**
	 * Returns orders edited locally but not marked complete (is_editado=1, is_completo=0), with an
	 * optional substring filter on client name or order number. Its criteria match the count
	 * returned by quantidadePedidosPendentes. The method returns null when nothing matches.
	 */
	public List<Pedido> listarPedidosNaoEnviados(final String FILTRO, final String EMAIL_VENDEDOR, String idSegmentacao) {
		List<Pedido> arrPedido = null;
		int coluna;
		// The "1" and "0" in the arguments bind to is_editado and is_completo in that order;
		// swapping them would select complete orders instead.
		Cursor cursor = database
				.query(NOME_TABELA,
						new String[] { COLUNA_NUMERO, // 0
								COLUNA_DATA, // 1
								COLUNA_CODIGO_CLIENTE, // 2
								COLUNA_NOME_CLIENTE, // 3
								COLUNA_OBSERVACAO, // 4
								COLUNA_NOTA_FISCAL, // 5
								COLUNA_COMISSAO_VENDEDOR, // 6
								COLUNA_STATUS, // 7
								COLUNA_DESCONTO_GLOBAL, // 8
								COLUNA_VALOR_TOTAL, // 9
								COLUNA_IS_COMPLETO, // 10
								COLUNA_IS_EDITADO, // 11
								COLUNA_ID_CLIENTE, // 12
								COLUNA_PARCELAS, // 13
								COLUNA_DATA_ENTREGA, // 14
								COLUNA_FORMA_PAGAMENTO_SIMPLES, // 15
								COLUNA_ID // 16
						},
						SQLiteHelper.gerarSelection(getClass(), COLUNA_EMAIL_VENDEDOR + "=? and " + COLUNA_IS_EDITADO + "=? and " + COLUNA_IS_COMPLETO
								+ "=?" + (FILTRO != null ? " and ( " + COLUNA_NOME_CLIENTE + " like ? or " + COLUNA_NUMERO + " like ? )" : "")),
						SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), FILTRO != null ? new String[] { EMAIL_VENDEDOR, "1", "0", "%" + FILTRO + "%", "%" + FILTRO + "%" }
								: new String[] { EMAIL_VENDEDOR, "1", "0" }), null, null, null);

		// Same row mapping as listar(FILTRO, EMAIL_VENDEDOR, idSegmentacao), since both use an
		// identical projection.
		if (cursor != null && cursor.moveToFirst()) {
			int tamanho = cursor.getCount();
			Pedido pedido = null;
			arrPedido = new ArrayList<Pedido>();

			for (int i = 0; i < tamanho; i++) {
				pedido = new Pedido();
				pedido.setCliente(new Cliente());
				coluna = 0;

				pedido.setNumero(cursor.getString(coluna++)); // 0
				pedido.setEmissao(cursor.getString(coluna++)); // 1
				pedido.getCliente().setCodigo(cursor.getString(coluna++)); // 2
				pedido.getCliente().setNome(cursor.getString(coluna++)); // 3
				pedido.setObservacao(cursor.getString(coluna++)); // 4
				pedido.setNotaFiscal(cursor.getString(coluna++)); // 5
				pedido.setComissao(cursor.getFloat(coluna++)); // 6
				pedido.setStatus(cursor.getString(coluna++)); // 7
				pedido.setDescontoGlobal(cursor.getDouble(coluna++)); // 8
				pedido.setValorTotal(cursor.getString(coluna++)); // 9
				pedido.setCompleto(cursor.getInt(coluna++) == 1 ? true : false); // 10
				pedido.setEditado(cursor.getInt(coluna++) == 1 ? true : false); // 11
				pedido.getCliente().setId(cursor.getString(coluna++)); // 12
				pedido.setParcela(cursor.getString(coluna++));// 13
				pedido.setEntrega(cursor.getString(coluna++)); // 14
				pedido.setFormaPagamento(cursor.getString(coluna++)); // 15
				pedido.setId(cursor.getString(coluna++)); // 16
				pedido.setEmailVendedor(EMAIL_VENDEDOR);
				pedido.setIdSegmentacao(idSegmentacao);

				arrPedido.add(pedido);

				cursor.moveToNext();
			}

		}

		if (cursor != null) {
			cursor.close();
		}

		return arrPedido;
	}

	/**
	 * Returns orders both edited locally and marked complete (is_editado=1, is_completo=1), with
	 * no text filter. These are the same rows that quantidadeRegistrosCompletos counts. The method
	 * returns null when none exist.
	 */
	public List<Pedido> listarPedidosPendentesDeEnvio(final String EMAIL_VENDEDOR, String idSegmentacao) {
		List<Pedido> arrPedido = null;
		int coluna;
		// Both flags bind to "1", so only local orders that are finished and edited are returned.
		Cursor cursor = database
				.query(NOME_TABELA,
						new String[] { COLUNA_NUMERO, // 0
								COLUNA_DATA, // 1
								COLUNA_CODIGO_CLIENTE, // 2
								COLUNA_NOME_CLIENTE, // 3
								COLUNA_OBSERVACAO, // 4
								COLUNA_NOTA_FISCAL, // 5
								COLUNA_COMISSAO_VENDEDOR, // 6
								COLUNA_STATUS, // 7
								COLUNA_DESCONTO_GLOBAL, // 8
								COLUNA_VALOR_TOTAL, // 9
								COLUNA_IS_COMPLETO, // 10
								COLUNA_IS_EDITADO, // 11
								COLUNA_ID_CLIENTE, // 12
								COLUNA_PARCELAS, // 13
								COLUNA_DATA_ENTREGA, // 14
								COLUNA_FORMA_PAGAMENTO_SIMPLES, // 15
								COLUNA_ID // 16
						},
						SQLiteHelper.gerarSelection(getClass(), COLUNA_EMAIL_VENDEDOR + "=? and " + COLUNA_IS_EDITADO + "=? and " + COLUNA_IS_COMPLETO
								+ "=?"),
						SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), EMAIL_VENDEDOR, "1", "1"), null, null, null);

		if (cursor != null && cursor.moveToFirst()) {

			int tamanho = cursor.getCount();
			Pedido pedido = null;
			arrPedido = new ArrayList<Pedido>();

			for (int i = 0; i < tamanho; i++) {
				pedido = new Pedido();
				pedido.setCliente(new Cliente());
				coluna = 0;

				pedido.setNumero(cursor.getString(coluna++)); // 0
				pedido.setEmissao(cursor.getString(coluna++)); // 1
				pedido.getCliente().setCodigo(cursor.getString(coluna++)); // 2
				pedido.getCliente().setNome(cursor.getString(coluna++)); // 3
				pedido.setObservacao(cursor.getString(coluna++)); // 4
				pedido.setNotaFiscal(cursor.getString(coluna++)); // 5
				pedido.setComissao(cursor.getFloat(coluna++)); // 6
				pedido.setStatus(cursor.getString(coluna++)); // 7
				pedido.setDescontoGlobal(cursor.getDouble(coluna++)); // 8
				pedido.setValorTotal(cursor.getString(coluna++)); // 9
				pedido.setCompleto(cursor.getInt(coluna++) == 1 ? true : false); // 10
				pedido.setEditado(cursor.getInt(coluna++) == 1 ? true : false); // 11
				pedido.getCliente().setId(cursor.getString(coluna++)); // 12
				pedido.setParcela(cursor.getString(coluna++));// 13
				pedido.setEntrega(cursor.getString(coluna++)); // 14
				pedido.setFormaPagamento(cursor.getString(coluna++)); // 15
				pedido.setId(cursor.getString(coluna++)); // 16
				pedido.setEmailVendedor(EMAIL_VENDEDOR);
				pedido.setIdSegmentacao(idSegmentacao);

				arrPedido.add(pedido);

				cursor.moveToNext();
			}

		}

		if (cursor != null) {
			cursor.close();
		}

		return arrPedido;
	}

	/**
	 * Saves a locally changed order in one transaction: it replaces its items, replaces its
	 * non-edited history, inserts the history it carries, and updates the order row. The
	 * completeness flag comes from the isCompleto parameter, not from the Pedido. The method
	 * returns true only after commit.
	 */
	public boolean atualizarPedido(Pedido pedido, boolean isCompleto) {
		boolean result = false;

		try {
			database.beginTransaction();

			// Excluir os itens
			database.delete(ItemPedidoDL.NOME_TABELA, SQLiteHelper.gerarSelection(ItemPedidoDL.class, ItemPedidoDL.COLUNA_ID_PEDIDO + "=?"),
					SQLiteHelper.gerarSelectionArgs(pedido.getIdSegmentacao(), ItemPedidoDL.class, pedido.getId()));

			// Inserir os itens
			List<ItemPedido> arrItemPedido = pedido.getArrItemPedido();

			// A null item list leaves the order with no items, because the delete above already
			// ran.
			if (pedido.getArrItemPedido() != null) {
				for (ItemPedido item : arrItemPedido) {
					ContentValues values = new ContentValues();
					// The number and id come from the order, not from the item, so every inserted
					// item is tied to the order being saved.
					values.put(ItemPedidoDL.COLUNA_NUMERO_PEDIDO, pedido.getNumero());
					values.put(ItemPedidoDL.COLUNA_ID_PEDIDO, pedido.getId());
					values.put(ItemPedidoDL.COLUNA_QUANTIDADE, item.getQuantidade());
					values.put(ItemPedidoDL.COLUNA_DESCONTO, item.getDesconto());
					values.put(ItemPedidoDL.COLUNA_PRECO_VENDA, item.getPrecoVenda());
					values.put(ItemPedidoDL.COLUNA_CODIGO, item.getCodigo());
					values.put(ItemPedidoDL.COLUNA_ID_PRODUTO, item.getProduto().getId());
					values.put(ItemPedidoDL.COLUNA_NOME_PRODUTO, item.getProduto().getNome());
					values.put(ItemPedidoDL.COLUNA_PRECO_TABELA, item.getProduto().getPrecoTabela());
					values.put(ItemPedidoDL.COLUNA_CODIGO_PRODUTO, item.getProduto().getCodigo());
					values.put(ItemPedidoDL.COLUNA_ID_GRUPO, item.getProduto().getIdGrupo());
					values.put(ItemPedidoDL.COLUNA_UNIDADE, item.getProduto().getUnidade());
					values.put(ItemPedidoDL.COLUNA_VALOR_TOTAL, item.getValorTotal());
					values.put(ItemPedidoDL.COLUNA_ID_SEGMENTACAO, SQLiteHelper.valorIdSegmentacao(pedido.getIdSegmentacao(), ItemPedidoDL.class));
					database.insertOrThrow(ItemPedidoDL.NOME_TABELA, null, values);
				}
			}

			// Excluir o Histórico
			database.delete(HistoricoPedidoDL.NOME_TABELA,
					SQLiteHelper.gerarSelection(HistoricoPedidoDL.class, HistoricoPedidoDL.COLUNA_ID_PEDIDO + "=? AND " + HistoricoPedidoDL.COLUNA_IS_EDITADO + "=?"),
					SQLiteHelper.gerarSelectionArgs(pedido.getIdSegmentacao(), HistoricoPedidoDL.class, pedido.getId(), "0"));

			// Inserir o Histórico
			List<HistoricoPedido> arrHistorico = pedido.getArrHistoricoPedido();

			// A null history list only leaves the edited entries that the delete above kept.
			if (pedido.getArrHistoricoPedido() != null) {
				for (HistoricoPedido item : arrHistorico) {
					ContentValues values = new ContentValues();
					values.put(HistoricoPedidoDL.COLUNA_ID_PEDIDO, pedido.getId());
					values.put(HistoricoPedidoDL.COLUNA_ID, item.getId());
					values.put(HistoricoPedidoDL.COLUNA_SEQUENCIAL, item.getSequencial());
					values.put(HistoricoPedidoDL.COLUNA_STATUS, item.getStatus());
					values.put(HistoricoPedidoDL.COLUNA_IS_EDITADO, item.isEditado() ? 1 : 0);
					values.put(HistoricoPedidoDL.COLUNA_DESCRICAO, item.getStatusDescricao());
					values.put(HistoricoPedidoDL.COLUNA_DATA_HORA, item.getDataHora());
					database.insertOrThrow(HistoricoPedidoDL.NOME_TABELA, null, values);
				}
			}

			// Atualizar os dados do pedido
			ContentValues values = new ContentValues();
			values.put(COLUNA_DATA, pedido.getEmissao());
			values.put(COLUNA_CODIGO_CLIENTE, pedido.getCliente().getCodigo());
			values.put(COLUNA_ID_CLIENTE, pedido.getCliente().getId());
			values.put(COLUNA_NOME_CLIENTE, pedido.getCliente().getNome());
			values.put(COLUNA_OBSERVACAO, pedido.getObservacao());
			values.put(COLUNA_STATUS, pedido.getDescricaoStatus());
			// The stored is_completo takes the caller's flag, which may differ from
			// pedido.isCompleto().
			values.put(COLUNA_IS_COMPLETO, isCompleto ? 1 : 0);
			values.put(COLUNA_IS_EDITADO, pedido.isEditado() ? 1 : 0);
			values.put(COLUNA_VALOR_TOTAL, pedido.getValorTotal());
			values.put(COLUNA_PARCELAS, pedido.getParcela());
			values.put(COLUNA_DATA_ENTREGA, pedido.getEntrega());
			values.put(COLUNA_FORMA_PAGAMENTO_SIMPLES, pedido.getFormaPagamento());
			values.put(COLUNA_DESCONTO_GLOBAL, pedido.getDescontoGlobal());
			values.put(SQLiteHelper.COLUNA_ID_SEGMENTACAO, SQLiteHelper.valorIdSegmentacao(pedido.getIdSegmentacao(), PedidoDL.class));

			// Matches on the current order id; the number, seller e-mail and invoice are not part
			// of the update and keep their stored values.
			database.update(NOME_TABELA, values, SQLiteHelper.gerarSelection(PedidoDL.class, COLUNA_ID + "=?"),
					SQLiteHelper.gerarSelectionArgs(pedido.getIdSegmentacao(), PedidoDL.class, pedido.getId()));

			database.setTransactionSuccessful();

			// Set only after commit; a caught exception leaves it false.
			result = true;

		} catch (Exception ex) {
			Log.e(TAG_CLASS, ex.getMessage());
		} finally {
			database.endTransaction();
		}
		return result;
	}

	/**
	 * Re-keys an order to the id returned by the server. Items and all history rows are deleted
	 * under the old id and reinserted under novoIdPedido, and the order row is then updated in
	 * place, including its id column. The method returns true only after commit.
	 */
	public boolean atualizarPedidoSincronizado(Pedido pedido, String novoIdPedido) {
		boolean result = false;

		try {
			database.beginTransaction();

			// Excluir os itens
			database.delete(ItemPedidoDL.NOME_TABELA, SQLiteHelper.gerarSelection(ItemPedidoDL.class, ItemPedidoDL.COLUNA_ID_PEDIDO + "=?"),
					SQLiteHelper.gerarSelectionArgs(pedido.getIdSegmentacao(), ItemPedidoDL.class, pedido.getId()));

			// Inserir os itens
			List<ItemPedido> arrItemPedido = pedido.getArrItemPedido();

			// Items keep their own ids here (COLUNA_ID), unlike atualizarPedido, and take
			// novoIdPedido as their order id.
			if (pedido.getArrItemPedido() != null) {
				for (ItemPedido item : arrItemPedido) {
					ContentValues values = new ContentValues();
					values.put(ItemPedidoDL.COLUNA_NUMERO_PEDIDO, pedido.getNumero());
					values.put(ItemPedidoDL.COLUNA_ID, item.getId());
					values.put(ItemPedidoDL.COLUNA_ID_PEDIDO, novoIdPedido);
					values.put(ItemPedidoDL.COLUNA_QUANTIDADE, item.getQuantidade());
					values.put(ItemPedidoDL.COLUNA_DESCONTO, item.getDesconto());
					values.put(ItemPedidoDL.COLUNA_PRECO_VENDA, item.getPrecoVenda());
					values.put(ItemPedidoDL.COLUNA_CODIGO, item.getCodigo());
					values.put(ItemPedidoDL.COLUNA_ID_PRODUTO, item.getProduto().getId());
					values.put(ItemPedidoDL.COLUNA_NOME_PRODUTO, item.getProduto().getNome());
					values.put(ItemPedidoDL.COLUNA_PRECO_TABELA, item.getProduto().getPrecoTabela());
					values.put(ItemPedidoDL.COLUNA_CODIGO_PRODUTO, item.getProduto().getCodigo());
					values.put(ItemPedidoDL.COLUNA_ID_GRUPO, item.getProduto().getIdGrupo());
					values.put(ItemPedidoDL.COLUNA_UNIDADE, item.getProduto().getUnidade());
					values.put(ItemPedidoDL.COLUNA_VALOR_TOTAL, item.getValorTotal());
					values.put(ItemPedidoDL.COLUNA_ID_SEGMENTACAO, SQLiteHelper.valorIdSegmentacao(pedido.getIdSegmentacao(), ItemPedidoDL.class));
					database.insertOrThrow(ItemPedidoDL.NOME_TABELA, null, values);
				}
			}

			// Excluir o Histórico
			database.delete(HistoricoPedidoDL.NOME_TABELA, SQLiteHelper.gerarSelection(HistoricoPedidoDL.class, HistoricoPedidoDL.COLUNA_ID_PEDIDO + "=?"),
					SQLiteHelper.gerarSelectionArgs(pedido.getIdSegmentacao(), HistoricoPedidoDL.class, pedido.getId()));

			// Inserir o Histórico
			List<HistoricoPedido> arrHistorico = pedido.getArrHistoricoPedido();

			if (pedido.getArrHistoricoPedido() != null) {
				for (HistoricoPedido item : arrHistorico) {
					ContentValues values = new ContentValues();
					// History rows are reinserted under the new id, so a later obterPedido with
					// novoIdPedido finds them.
					values.put(HistoricoPedidoDL.COLUNA_ID_PEDIDO, novoIdPedido);
					values.put(HistoricoPedidoDL.COLUNA_ID, item.getId());
					values.put(HistoricoPedidoDL.COLUNA_SEQUENCIAL, item.getSequencial());
					values.put(HistoricoPedidoDL.COLUNA_STATUS, item.getStatus());
					values.put(HistoricoPedidoDL.COLUNA_IS_EDITADO, item.isEditado() ? 1 : 0);
					values.put(HistoricoPedidoDL.COLUNA_DESCRICAO, item.getStatusDescricao());
					values.put(HistoricoPedidoDL.COLUNA_DATA_HORA, item.getDataHora());
					database.insertOrThrow(HistoricoPedidoDL.NOME_TABELA, null, values);
				}
			}

			// Atualizar os dados do pedido
			ContentValues values = new ContentValues();
			// The id column itself is overwritten; the where clause below still uses the old id,
			// so the row is found before its key changes.
			values.put(COLUNA_ID, novoIdPedido);
			values.put(COLUNA_NUMERO, pedido.getNumero());
			values.put(COLUNA_DATA, pedido.getEmissao());
			values.put(COLUNA_CODIGO_CLIENTE, pedido.getCliente().getCodigo());
			values.put(COLUNA_ID_CLIENTE, pedido.getCliente().getId());
			values.put(COLUNA_NOME_CLIENTE, pedido.getCliente().getNome());
			values.put(COLUNA_OBSERVACAO, pedido.getObservacao());
			values.put(COLUNA_STATUS, pedido.getDescricaoStatus());
			values.put(COLUNA_IS_COMPLETO, pedido.isCompleto() ? 1 : 0);
			values.put(COLUNA_IS_EDITADO, pedido.isEditado() ? 1 : 0);
			values.put(COLUNA_VALOR_TOTAL, pedido.getValorTotal());
			values.put(COLUNA_PARCELAS, pedido.getParcela());
			values.put(COLUNA_DATA_ENTREGA, pedido.getEntrega());
			values.put(COLUNA_FORMA_PAGAMENTO_SIMPLES, pedido.getFormaPagamento());
			values.put(COLUNA_DESCONTO_GLOBAL, pedido.getDescontoGlobal());
			values.put(SQLiteHelper.COLUNA_ID_SEGMENTACAO, SQLiteHelper.valorIdSegmentacao(pedido.getIdSegmentacao(), PedidoDL.class));

			// If the old id matches no row, the update changes nothing, yet the transaction still
			// commits the re-keyed items and history.
			database.update(NOME_TABELA, values, SQLiteHelper.gerarSelection(PedidoDL.class, COLUNA_ID + "=?"),
					SQLiteHelper.gerarSelectionArgs(pedido.getIdSegmentacao(), PedidoDL.class, pedido.getId()));

			database.setTransactionSuccessful();

			result = true;

		} catch (Exception ex) {
			Log.e(TAG_CLASS, ex.getMessage());
		} finally {
			database.endTransaction();
		}
		return result;
	}

	/**
	 * Appends one history entry to an order and copies that entry's status onto the order row.
	 * Both writes run in one transaction, so neither remains when the other fails. Failures are
	 * only logged.
	 */
	public void inserirNovoStatusPedido(String idPedido, HistoricoPedido historicoPedido) {
		try {
			database.beginTransaction();
			// Inserir o histórico
			ContentValues values = new ContentValues();
			// The entry's own order id is ignored; the idPedido parameter ties it to the order.
			values.put(HistoricoPedidoDL.COLUNA_ID_PEDIDO, idPedido);
			values.put(HistoricoPedidoDL.COLUNA_ID, historicoPedido.getId());
			values.put(HistoricoPedidoDL.COLUNA_SEQUENCIAL, historicoPedido.getSequencial());
			values.put(HistoricoPedidoDL.COLUNA_STATUS, historicoPedido.getStatus());
			values.put(HistoricoPedidoDL.COLUNA_IS_EDITADO, historicoPedido.isEditado() ? 1 : 0);
			values.put(HistoricoPedidoDL.COLUNA_DESCRICAO, historicoPedido.getStatusDescricao());
			values.put(HistoricoPedidoDL.COLUNA_DATA_HORA, historicoPedido.getDataHora());
			database.insertOrThrow(HistoricoPedidoDL.NOME_TABELA, null, values);

			// Atualizar o status do Pedido
			ContentValues valuesPedido = new ContentValues();
			// The raw status code from the history entry is written, while other writers store
			// pedido.getDescricaoStatus() in the same column.
			valuesPedido.put(COLUNA_STATUS, historicoPedido.getStatus());
			database.update(PedidoDL.NOME_TABELA, valuesPedido, SQLiteHelper.gerarSelection(PedidoDL.class, PedidoDL.COLUNA_ID + "=?"),
					SQLiteHelper.gerarSelectionArgs("", PedidoDL.class, idPedido));

			database.setTransactionSuccessful();

		} catch (Exception ex) {
			Log.e(TAG_CLASS, ex.getMessage());
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Inserts the items first and then the order row, in one transaction, so a failure stores
	 * neither and is rethrown as SQLException. A null item list is treated as empty.
	 */
	public void inserir(Pedido pedido, String EMAIL_VENDEDOR, String idSegmentacao) {
		try {
			database.beginTransaction();
			ContentValues values = null;
			List<ItemPedido> arrItemPedido = null;

			// A null item list becomes an empty list, so the for-each loop can run without a null
			// check.
			if (pedido.getArrItemPedido() != null) {
				arrItemPedido = pedido.getArrItemPedido();
			} else {
				arrItemPedido = new ArrayList<ItemPedido>();
			}

			for (ItemPedido item : arrItemPedido) {
				values = new ContentValues();
				values.put(ItemPedidoDL.COLUNA_ID_PEDIDO, pedido.getId());
				values.put(ItemPedidoDL.COLUNA_NUMERO_PEDIDO, pedido.getNumero());
				values.put(ItemPedidoDL.COLUNA_ID_PRODUTO, item.getProduto().getId());
				values.put(ItemPedidoDL.COLUNA_CODIGO_PRODUTO, item.getProduto().getCodigo());
				values.put(ItemPedidoDL.COLUNA_ID_GRUPO, item.getProduto().getIdGrupo());
				values.put(ItemPedidoDL.COLUNA_UNIDADE, item.getProduto().getUnidade());
				values.put(ItemPedidoDL.COLUNA_QUANTIDADE, item.getQuantidade());
				values.put(ItemPedidoDL.COLUNA_NOME_PRODUTO, item.getProduto().getNome());
				values.put(ItemPedidoDL.COLUNA_DESCONTO, item.getDesconto());
				values.put(ItemPedidoDL.COLUNA_PRECO_TABELA, item.getProduto().getPrecoTabela());
				values.put(ItemPedidoDL.COLUNA_PRECO_VENDA, item.getPrecoVenda());
				values.put(ItemPedidoDL.COLUNA_CODIGO, item.getCodigo());
				values.put(ItemPedidoDL.COLUNA_ESTOQUE, item.getProduto().getEstoque());
				values.put(ItemPedidoDL.COLUNA_MULTIPLICADOR, item.getProduto().getMultiplicador());
				values.put(ItemPedidoDL.COLUNA_ID_SEGMENTACAO, SQLiteHelper.valorIdSegmentacao(idSegmentacao, ItemPedidoDL.class));
				database.insertOrThrow(ItemPedidoDL.NOME_TABELA, null, values);
			}

			// Pedido sem itens
			if (values == null) {
				// values is still null only when the loop ran no times, meaning the order has no
				// items.
				values = new ContentValues();
			}
			// Clearing is needed when values still holds the last item's columns. Without it, item
			// columns would be sent into the order table and the insert would fail on unknown
			// columns.
			values.clear();
			values.put(COLUNA_NUMERO, pedido.getNumero());
			values.put(COLUNA_ID, pedido.getId());
			values.put(COLUNA_EMAIL_VENDEDOR, EMAIL_VENDEDOR);
			values.put(COLUNA_CODIGO_CLIENTE, pedido.getCliente().getCodigo());
			values.put(COLUNA_ID_CLIENTE, pedido.getCliente().getId());
			values.put(COLUNA_NOME_CLIENTE, pedido.getCliente().getNome());
			values.put(COLUNA_OBSERVACAO, pedido.getObservacao());
			values.put(COLUNA_STATUS, pedido.getDescricaoStatus());
			values.put(COLUNA_NOTA_FISCAL, pedido.getNotaFiscal());
			// The emission date is always today, formatted by ConverterUtils as day-month-year;
			// the pedido's own emission value is not used on insert.
			values.put(COLUNA_DATA, ConverterUtils.getInstance().dateToStringDDMMYYYY(new Date()));
			values.put(COLUNA_COMISSAO_VENDEDOR, pedido.getComissao());
			values.put(COLUNA_IS_COMPLETO, pedido.isCompleto() ? 1 : 0);
			values.put(COLUNA_IS_EDITADO, pedido.isEditado() ? 1 : 0);
			values.put(COLUNA_PARCELAS, pedido.getParcela());
			values.put(COLUNA_DATA_ENTREGA, pedido.getEntrega());
			values.put(COLUNA_VALOR_TOTAL, pedido.getValorTotal());
			values.put(COLUNA_FORMA_PAGAMENTO_SIMPLES, pedido.getFormaPagamento());
			values.put(COLUNA_DESCONTO_GLOBAL, pedido.getDescontoGlobal());
			values.put(SQLiteHelper.COLUNA_ID_SEGMENTACAO, SQLiteHelper.valorIdSegmentacao(idSegmentacao, getClass()));
			database.insertOrThrow(NOME_TABELA, null, values);
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e(TAG_CLASS, ex.getMessage());
			// The original exception is only logged; callers see a new SQLException carrying a
			// fixed message, and endTransaction still rolls back in the finally block.
			throw new SQLException("Falha na inclusão do pedido");
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Returns true when at least one order row with this id exists for the segmentation, counted
	 * with DatabaseUtils.queryNumEntries.
	 */
	public boolean existeIdPedidoLocal(final String ID_PEDIDO, String idSegmentacao) {
		boolean result = false;

		long quantidade = DatabaseUtils.queryNumEntries(database, NOME_TABELA,
				SQLiteHelper.gerarSelection(getClass(), COLUNA_ID + "=?"),
				SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), ID_PEDIDO));

		if (quantidade > 0) {
			result = true;
		}

		return result;

	}

	/**
	 * Performs the same count on the id column as existeIdPedidoLocal, so both return the same
	 * answer for the same arguments.
	 */
	public boolean existePedido(final String ID_PEDIDO, String idSegmentacao) {
		boolean result = false;

		long quantidade = DatabaseUtils.queryNumEntries(database, NOME_TABELA,
				SQLiteHelper.gerarSelection(getClass(), COLUNA_ID + "=?"),
				SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), ID_PEDIDO));

		if (quantidade > 0) {
			result = true;
		}

		return result;
	}

	/**
	 * Checks by order number instead of id, so it can detect an order number already used under
	 * another id.
	 */
	public boolean existeNumeroPedido(final String NUMERO_PEDIDO, String idSegmentacao) {
		boolean result = false;

		long quantidade = DatabaseUtils.queryNumEntries(database, NOME_TABELA,
				SQLiteHelper.gerarSelection(getClass(), COLUNA_NUMERO + "=?"),
				SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), NUMERO_PEDIDO));

		if (quantidade > 0) {
			result = true;
		}

		return result;
	}

	/**
	 * Loads one order by id and seller, then fills its items and history lists from their tables.
	 * It returns null when no order row matches. When no items or history exist, the corresponding
	 * list on the Pedido is left unset rather than set to an empty list.
	 */
	public Pedido obterPedido(String id, String idSegmentacao, String emailVendedor) {

		Pedido pedido = null;
		int coluna;
		Cursor cursor = null;

		List<ItemPedido> arrItemPedido = null;
		List<HistoricoPedido> arrHistoricoPedido = null;

		// Obter Pedido

		cursor = database.query(NOME_TABELA, new String[] { COLUNA_CODIGO_CLIENTE, // 0
						COLUNA_NOME_CLIENTE, // 1
						COLUNA_OBSERVACAO, // 2
						COLUNA_STATUS, // 3
						COLUNA_NUMERO, // 4
						COLUNA_ID_CLIENTE, // 5
						COLUNA_ID, // 6
						COLUNA_DATA, // 7
						COLUNA_VALOR_TOTAL, // 8
						COLUNA_IS_COMPLETO, // 9
						COLUNA_IS_EDITADO, // 10
						COLUNA_PARCELAS, // 11
						COLUNA_DATA_ENTREGA, // 12
						COLUNA_FORMA_PAGAMENTO_SIMPLES, // 13
						COLUNA_DESCONTO_GLOBAL // 14
				}, SQLiteHelper.gerarSelection(getClass(), COLUNA_ID + "=? AND " + COLUNA_EMAIL_VENDEDOR + "=?"),
				SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), id, emailVendedor), null, null, null);

		// The order must match both id and seller e-mail; only the first row is read if more than
		// one matches.
		if (cursor != null && cursor.moveToFirst()) {
			coluna = 0;
			pedido = new Pedido();
			pedido.setCliente(new Cliente());
			pedido.setEmailVendedor(emailVendedor);

			pedido.getCliente().setCodigo(cursor.getString(coluna++)); // 0
			pedido.getCliente().setNome(cursor.getString(coluna++)); // 1
			pedido.setObservacao(cursor.getString(coluna++)); // 2
			pedido.setStatus(cursor.getString(coluna++)); // 3
			pedido.setNumero(cursor.getString(coluna++)); // 4
			pedido.getCliente().setId(cursor.getString(coluna++)); // 5
			pedido.setId(cursor.getString(coluna++)); // 6
			pedido.setEmissao(cursor.getString(coluna++)); // 7
			pedido.setValorTotal(cursor.getString(coluna++)); // 8
			pedido.setCompleto(cursor.getInt(coluna++) == 1 ? true : false); // 9
			pedido.setEditado(cursor.getInt(coluna++) == 1 ? true : false); // 10
			pedido.setParcela(cursor.getString(coluna++)); // 11
			pedido.setEntrega(cursor.getString(coluna++)); // 12
			pedido.setFormaPagamento(cursor.getString(coluna++)); // 13
			pedido.setDescontoGlobal(cursor.getDouble(coluna++)); // 14
			pedido.setIdSegmentacao(idSegmentacao);

			// Obter Itens do Pedido
			cursor = database.query(ItemPedidoDL.NOME_TABELA, new String[] {

					ItemPedidoDL.COLUNA_ID_PRODUTO, ItemPedidoDL.COLUNA_CODIGO_PRODUTO, ItemPedidoDL.COLUNA_NOME_PRODUTO,
						ItemPedidoDL.COLUNA_UNIDADE, ItemPedidoDL.COLUNA_PRECO_TABELA, ItemPedidoDL.COLUNA_ID_GRUPO, ItemPedidoDL.COLUNA_ID_PEDIDO,
						ItemPedidoDL.COLUNA_NUMERO_PEDIDO, ItemPedidoDL.COLUNA_CODIGO, ItemPedidoDL.COLUNA_QUANTIDADE, ItemPedidoDL.COLUNA_DESCONTO,
						ItemPedidoDL.COLUNA_PRECO_VENDA

				}, SQLiteHelper.gerarSelection(ItemPedidoDL.class, ItemPedidoDL.COLUNA_ID_PEDIDO + "=?"),
				SQLiteHelper.gerarSelectionArgs(idSegmentacao, ItemPedidoDL.class, pedido.getId()), null, null, null);

			// The item lookup uses the id just read from the row, which equals the id argument
			// because the where clause matched it.
			if (cursor != null && cursor.moveToFirst()) {
				int tamanho = cursor.getCount();
				ItemPedido item = null;
				Produto produto = null;

				// The list is created only when rows exist, so arrItemPedido stays null otherwise
				// and setArrItemPedido is skipped below.
				if (tamanho > 0) {
					arrItemPedido = new ArrayList<ItemPedido>();
				}

				for (int i = 0; i < tamanho; i++) {
					item = new ItemPedido();
					produto = new Produto();
					coluna = 0;

					produto.setId(cursor.getString(coluna++)); // 0
					produto.setCodigo(cursor.getString(coluna++)); // 1
					produto.setNome(cursor.getString(coluna++)); // 2
					produto.setUnidade(cursor.getString(coluna++)); // 3
					produto.setPrecoTabela(cursor.getDouble(coluna++)); // 4
					produto.setIdGrupo(cursor.getString(coluna++)); // 5
					item.setIdPedido(cursor.getString(coluna++)); // 6
					item.setNumeroPedido(cursor.getString(coluna++)); // 7
					item.setCodigo(cursor.getString(coluna++)); // 8
					// Quantity is read with getInt, so a fractional stored quantity loses its
					// fraction; for example 2.5 is read as 2.
					item.setQuantidade(cursor.getInt(coluna++)); // 9
					item.setDesconto(cursor.getDouble(coluna++)); // 10
					item.setPrecoVenda(cursor.getDouble(coluna++)); // 11
					item.setProduto(produto);
					arrItemPedido.add(item);
					cursor.moveToNext();
				}

			}

			// Obter histórico do pedido
			cursor = database.query(HistoricoPedidoDL.NOME_TABELA,
					new String[] { HistoricoPedidoDL.COLUNA_ID_PEDIDO, HistoricoPedidoDL.COLUNA_ID, HistoricoPedidoDL.COLUNA_SEQUENCIAL, HistoricoPedidoDL.COLUNA_STATUS, HistoricoPedidoDL.COLUNA_IS_EDITADO, HistoricoPedidoDL.COLUNA_DESCRICAO, HistoricoPedidoDL.COLUNA_DATA_HORA }, SQLiteHelper.gerarSelection(HistoricoPedidoDL.class, HistoricoPedidoDL.COLUNA_ID_PEDIDO + "=?"),
					SQLiteHelper.gerarSelectionArgs(idSegmentacao, HistoricoPedidoDL.class, pedido.getId()), null, null, null);

			// History rows are read with their own order id from column 0, not copied from the
			// loaded order.
			if (cursor != null && cursor.moveToFirst()) {
				int tamanho = cursor.getCount();
				HistoricoPedido item = null;

				if (tamanho > 0) {
					arrHistoricoPedido = new ArrayList<HistoricoPedido>();
				}

				for (int i = 0; i < tamanho; i++) {
					item = new HistoricoPedido();
					coluna = 0;

					item.setIdPedido(cursor.getString(coluna++)); // 0
					item.setId(cursor.getString(coluna++)); // 1
					item.setSequencial(cursor.getInt(coluna++)); // 2
					item.setStatus(cursor.getString(coluna++)); // 3
					item.setIsEditado(cursor.getInt(coluna++) == 1); // 4
					item.setStatusDescricao(cursor.getString(coluna++)); // 5
					item.setDataHora(cursor.getString(coluna++)); // 6

					arrHistoricoPedido.add(item);
					cursor.moveToNext();
				}

			}

			// The setters are called only with non-null lists, so the Pedido keeps whatever
			// default its constructor gives for the missing ones.
			if (arrItemPedido != null) {
				pedido.setArrItemPedido(arrItemPedido);
			}

			if (arrHistoricoPedido != null) {
				pedido.setArrHistoricoPedido(arrHistoricoPedido);
			}
		}

		// Only the last cursor assigned to this variable is closed here.
		if (cursor != null) {
			cursor.close();
		}

		// Null when no matching order row exists.
		return pedido;
	}

	/**
	 * Returns the history entries of one order, or null when none exist. Errors during the query
	 * are logged and also give null, so a caller cannot tell an empty history from a failed read.
	 */
	public List<HistoricoPedido> obterHistoricosPedido(String idPedido, String idSegmentacao) {
		List<HistoricoPedido> arrHistoricoPedido = null;
		int coluna;

		try {

			// Unlike the history query in obterPedido, the order id column is not projected, so
			// the indices start at the entry id.
			Cursor cursor = database.query(HistoricoPedidoDL.NOME_TABELA,
					new String[] { HistoricoPedidoDL.COLUNA_ID, HistoricoPedidoDL.COLUNA_SEQUENCIAL, HistoricoPedidoDL.COLUNA_STATUS, HistoricoPedidoDL.COLUNA_IS_EDITADO, HistoricoPedidoDL.COLUNA_DESCRICAO, HistoricoPedidoDL.COLUNA_DATA_HORA }, SQLiteHelper.gerarSelection(HistoricoPedidoDL.class, HistoricoPedidoDL.COLUNA_ID_PEDIDO + "=?"),
					SQLiteHelper.gerarSelectionArgs(idSegmentacao, HistoricoPedidoDL.class, idPedido), null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				int tamanho = cursor.getCount();
				HistoricoPedido item = null;

				if (tamanho > 0) {
					arrHistoricoPedido = new ArrayList<HistoricoPedido>();
				}

				for (int i = 0; i < tamanho; i++) {
					item = new HistoricoPedido();
					coluna = 0;

					// The order id is copied from the parameter, because the projection does not
					// return it.
					item.setIdPedido(idPedido);
					item.setId(cursor.getString(coluna++)); // 0
					item.setSequencial(cursor.getInt(coluna++)); // 1
					item.setStatus(cursor.getString(coluna++)); // 2
					item.setIsEditado(cursor.getInt(coluna++) == 1); // 3
					item.setStatusDescricao(cursor.getString(coluna++)); // 4
					item.setDataHora(cursor.getString(coluna++)); // 5

					arrHistoricoPedido.add(item);
					cursor.moveToNext();
				}

			}

		} catch (Exception ex) {
			Log.e(TAG_CLASS, ex.getMessage());
		}

		// Null when the cursor was empty or an exception was caught before the list was created.
		return arrHistoricoPedido;
	}

	/**
	 * Applies server changes order by order in one transaction: flagged deletions remove the row,
	 * and other orders replace the stored row unless a locally edited copy exists. Any failure
	 * rolls back the whole batch and is rethrown as SQLException.
	 */
	public void sincronizarPedidos(List<Pedido> arrPedido, final String EMAIL_VENDEDOR, String idSegmentacao) throws SQLException {
		try {
			database.beginTransaction();

			if (arrPedido != null && arrPedido.size() > 0) {
				for (Pedido pedido : arrPedido) {
					// A deletion removes the row even when it was edited locally, because this
					// branch does not check existeEditado.
					if (pedido.isDeletado()) {
						database.delete(NOME_TABELA,
								SQLiteHelper.gerarSelection(getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_ID + "=?"),
								SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), EMAIL_VENDEDOR, pedido.getId()));
					} else {
						// When a local edited copy exists, the incoming server version is dropped
						// completely so that local changes are not overwritten.
						if (!existeEditado(pedido, EMAIL_VENDEDOR, idSegmentacao)) {

							// Delete-then-insert works as an upsert, since the table has no key
							// that an INSERT OR REPLACE could rely on.
							database.delete(NOME_TABELA,
									SQLiteHelper.gerarSelection(getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_ID + "=?"),
									SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), EMAIL_VENDEDOR, pedido.getId()));

							ContentValues values = new ContentValues();
							values.put(COLUNA_ID, pedido.getId());
							values.put(COLUNA_NUMERO, pedido.getNumero());
							values.put(COLUNA_STATUS, pedido.getDescricaoStatus());
							values.put(COLUNA_NOTA_FISCAL, pedido.getNotaFiscal());
							values.put(COLUNA_CODIGO_CLIENTE, pedido.getCliente().getCodigo());
							values.put(COLUNA_DATA, pedido.getEmissao());
							values.put(COLUNA_ID_CLIENTE, pedido.getCliente().getId());
							values.put(COLUNA_NOME_CLIENTE, pedido.getCliente().getNome());
							values.put(COLUNA_COMISSAO_VENDEDOR, pedido.getComissao());
							values.put(COLUNA_VALOR_TOTAL, pedido.getValorTotal());
							values.put(COLUNA_OBSERVACAO, pedido.getObservacao());
							values.put(COLUNA_EMAIL_VENDEDOR, EMAIL_VENDEDOR);
							values.put(COLUNA_IS_COMPLETO, pedido.isCompleto() ? 1 : 0);
							values.put(COLUNA_IS_EDITADO, pedido.isEditado() ? 1 : 0);
							values.put(COLUNA_PARCELAS, pedido.getParcela());
							values.put(COLUNA_DATA_ENTREGA, pedido.getEntrega());
							values.put(COLUNA_FORMA_PAGAMENTO_SIMPLES, pedido.getFormaPagamento());
							values.put(COLUNA_DESCONTO_GLOBAL, pedido.getDescontoGlobal());
							values.put(SQLiteHelper.COLUNA_ID_SEGMENTACAO, SQLiteHelper.valorIdSegmentacao(idSegmentacao, getClass()));
							database.insertOrThrow(NOME_TABELA, null, values);
						}
					}
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e(TAG_CLASS, ex.getMessage());
			// A fixed message replaces the original exception, which only reaches the log.
			throw new SQLException("Falha na sincronização de pedidos");
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Applies server item changes by item id. Every item is deleted first, and only items not
	 * flagged as deleted are inserted again. A failure rolls back all of them and is rethrown as
	 * SQLException.
	 */
	public void sincronizarItensPedidos(List<ItemPedido> arrItemPedido, String idSegmentacao) throws SQLException {
		try {
			database.beginTransaction();

			if (arrItemPedido != null && arrItemPedido.size() > 0) {
				for (ItemPedido itemPedido : arrItemPedido) {
					// Both branches run the same delete; the flag only decides whether the item is
					// inserted again afterwards.
					if (itemPedido.isDeletado()) {
						// Remove o item
						database.delete(ItemPedidoDL.NOME_TABELA, SQLiteHelper.gerarSelection(ItemPedidoDL.class, ItemPedidoDL.COLUNA_ID + "=?"),
								SQLiteHelper.gerarSelectionArgs(idSegmentacao, ItemPedidoDL.class, itemPedido.getId()));
					} else {
						// Remove o item existente antes de inseri-lo novamente
						database.delete(ItemPedidoDL.NOME_TABELA, SQLiteHelper.gerarSelection(ItemPedidoDL.class, ItemPedidoDL.COLUNA_ID + "=?"),
								SQLiteHelper.gerarSelectionArgs(idSegmentacao, ItemPedidoDL.class, itemPedido.getId()));

						// getProduto() must be non-null here; otherwise the NullPointerException
						// rolls back every item of the batch.
						ContentValues values = new ContentValues();
						values.put(ItemPedidoDL.COLUNA_ID, itemPedido.getId());
						values.put(ItemPedidoDL.COLUNA_NUMERO_PEDIDO, itemPedido.getNumeroPedido());
						values.put(ItemPedidoDL.COLUNA_ID_PEDIDO, itemPedido.getIdPedido());
						values.put(ItemPedidoDL.COLUNA_QUANTIDADE, itemPedido.getQuantidade());
						values.put(ItemPedidoDL.COLUNA_DESCONTO, itemPedido.getDesconto());
						values.put(ItemPedidoDL.COLUNA_PRECO_VENDA, itemPedido.getPrecoVenda());
						values.put(ItemPedidoDL.COLUNA_CODIGO, itemPedido.getCodigo());
						values.put(ItemPedidoDL.COLUNA_ID_PRODUTO, itemPedido.getProduto().getId());
						values.put(ItemPedidoDL.COLUNA_NOME_PRODUTO, itemPedido.getProduto().getNome());
						values.put(ItemPedidoDL.COLUNA_PRECO_TABELA, itemPedido.getProduto().getPrecoTabela());
						values.put(ItemPedidoDL.COLUNA_CODIGO_PRODUTO, itemPedido.getProduto().getCodigo());
						values.put(ItemPedidoDL.COLUNA_ID_GRUPO, itemPedido.getProduto().getIdGrupo());
						values.put(ItemPedidoDL.COLUNA_UNIDADE, itemPedido.getProduto().getUnidade());
						values.put(ItemPedidoDL.COLUNA_VALOR_TOTAL, itemPedido.getValorTotal());
						database.insertOrThrow(ItemPedidoDL.NOME_TABELA, null, values);
					}
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e(TAG_CLASS, ex.getMessage());
			// The original exception only reaches the log; the caller receives this fixed-message
			// SQLException.
			throw new SQLException("Falha na sincronização de itens de pedidos");
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Upserts history entries by their id, deleting any row with the same id before inserting the
	 * new one. The entries carry no deletion flag here, so this method never removes history on
	 * its own. A failure rolls back all of them and is rethrown.
	 */
	public void sincronizarHistoricosPedidos(List<HistoricoPedido> arrHistoricoPedido, String idSegmentacao) throws SQLException {
		try {
			database.beginTransaction();

			if (arrHistoricoPedido != null && arrHistoricoPedido.size() > 0) {
				for (HistoricoPedido historico : arrHistoricoPedido) {

					// Remove o histórico existente antes de inseri-lo novamente
					database.delete(HistoricoPedidoDL.NOME_TABELA, SQLiteHelper.gerarSelection(HistoricoPedidoDL.class, HistoricoPedidoDL.COLUNA_ID + "=?"),
							SQLiteHelper.gerarSelectionArgs(idSegmentacao, HistoricoPedidoDL.class, historico.getId()));

					// The entry's own order id is stored, so each entry stays linked to the order
					// named in the incoming data.
					ContentValues values = new ContentValues();
					values.put(HistoricoPedidoDL.COLUNA_ID, historico.getId());
					values.put(HistoricoPedidoDL.COLUNA_ID_PEDIDO, historico.getIdPedido());
					values.put(HistoricoPedidoDL.COLUNA_SEQUENCIAL, historico.getSequencial());
					values.put(HistoricoPedidoDL.COLUNA_STATUS, historico.getStatus());
					values.put(HistoricoPedidoDL.COLUNA_IS_EDITADO, historico.isEditado() ? 1 : 0);
					values.put(HistoricoPedidoDL.COLUNA_DESCRICAO, historico.getStatusDescricao());
					values.put(HistoricoPedidoDL.COLUNA_DATA_HORA, historico.getDataHora());
					database.insertOrThrow(HistoricoPedidoDL.NOME_TABELA, null, values);

				}
			}

			database.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e(TAG_CLASS, ex.getMessage());
			throw new SQLException("Falha na sincronização de historicos de pedidos");
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Removes an order's items and then the order row itself. The item delete matches only the
	 * order id, while the order delete also requires the seller e-mail.
	 */
	public void deletarPedidoLocal(String idPedido, String EMAIL_VENDEDOR, String idSegmentacao) {
		// Deletar os itens
		database.delete(ItemPedidoDL.NOME_TABELA, SQLiteHelper.gerarSelection(ItemPedidoDL.class, ItemPedidoDL.COLUNA_ID_PEDIDO + "=?"),
				SQLiteHelper.gerarSelectionArgs(idSegmentacao, ItemPedidoDL.class, idPedido));
		// Deletar o pedido
		database.delete(NOME_TABELA,
				SQLiteHelper.gerarSelection(getClass(), COLUNA_ID + "=? and " + COLUNA_EMAIL_VENDEDOR + "=?"),
				SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), idPedido, EMAIL_VENDEDOR));
	}

	/**
	 * Counts a seller's orders in a given status, restricted to complete ones when isCompleto is
	 * true. The selection strings here are passed directly rather than through
	 * SQLiteHelper.gerarSelection. The initial -1 is always overwritten by one of the two
	 * branches.
	 */
	public long quantidadePedidosPorStatus(final String statusPedido, final String EMAIL_VENDEDOR, boolean isCompleto) {
		long result = -1;

		// With isCompleto false, complete and incomplete orders are both counted.
		if (isCompleto) {
			result = DatabaseUtils.queryNumEntries(database, NOME_TABELA, COLUNA_STATUS + "=? and " + COLUNA_EMAIL_VENDEDOR + "=? and " + COLUNA_IS_COMPLETO
					+ "=?", new String[] { statusPedido, EMAIL_VENDEDOR, "1" });
		} else {
			result = DatabaseUtils.queryNumEntries(database, NOME_TABELA, COLUNA_STATUS + "=? and " + COLUNA_EMAIL_VENDEDOR + "=?",
					new String[] { statusPedido, EMAIL_VENDEDOR });
		}
		return result;
	}

	/**
	 * Counts edited but incomplete orders, matching the rows that listarPedidosNaoEnviados
	 * returns.
	 */
	public long quantidadePedidosPendentes(final String EMAIL_VENDEDOR, String idSegmentacao) {
		long result = -1;
		result = DatabaseUtils.queryNumEntries(database, NOME_TABELA, SQLiteHelper.gerarSelection(getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_IS_EDITADO
						+ "= ? and " + COLUNA_IS_COMPLETO + "=?"),
				SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), EMAIL_VENDEDOR, "1", "0"));
		return result;
	}

	/**
	 * Counts history rows of one order in the history table, through
	 * DatabaseUtils.queryNumEntries.
	 */
	public long quantidadeRegistroHistoricoPedido(String idPedido, String idSegmentacao) {
		long result = -1;
		result = DatabaseUtils.queryNumEntries(database, HistoricoPedidoDL.NOME_TABELA,
				SQLiteHelper.gerarSelection(getClass(), HistoricoPedidoDL.COLUNA_ID_PEDIDO + "=?"),
				SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), idPedido));

		return result;
	}

	/**
	 * Empties the item and order tables for every seller in one transaction; both deletes commit
	 * together or not at all.
	 */
	public void deletarTodos() {

		try {
			database.beginTransaction();
			// Deletar todos os itens
			database.delete(ItemPedidoDL.NOME_TABELA, null, null);

			// The order table is emptied after its items, inside the same transaction.
			database.delete(NOME_TABELA, null, null);

			database.setTransactionSuccessful();

		} catch (Exception ex) {
			Log.e(TAG_CLASS, ex.getMessage());
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Removes every order of one seller and their items in one transaction. Items are matched by
	 * order number, collected from the seller's orders before those rows are deleted.
	 */
	public void deletarTodosPorEmail(final String EMAIL_VENDEDOR) {
		try {
			database.beginTransaction();

			// Deletar os itens dos pedidos do vendedor
			List<String> arrNumeroPedido = null;
			// Obter número dos pedidos do vendedor
			Cursor cursor = database.query(NOME_TABELA, new String[] { COLUNA_NUMERO }, COLUNA_EMAIL_VENDEDOR + "=?",
					new String[] { EMAIL_VENDEDOR }, null, null, null);

			// The numbers must be read before the order rows are deleted below, since that delete
			// removes the only source for them.
			if (cursor != null && cursor.moveToFirst()) {
				int tamanho = cursor.getCount();

				if (tamanho > 0) {
					arrNumeroPedido = new ArrayList<String>();
				}

				for (int i = 0; i < tamanho; i++) {
					arrNumeroPedido.add(cursor.getString(0));
					cursor.moveToNext();
				}

				// Items are deleted by numero_pedido, so items of another seller that share an
				// order number are removed as well.
				for (String numeroPedido : arrNumeroPedido) {
					database.delete(ItemPedidoDL.NOME_TABELA, ItemPedidoDL.COLUNA_NUMERO_PEDIDO + "=?", new String[] { numeroPedido });
				}
			}

			// The selection is passed as plain text here rather than through
			// SQLiteHelper.gerarSelection.
			database.delete(NOME_TABELA, COLUNA_EMAIL_VENDEDOR + "=?", new String[] { EMAIL_VENDEDOR });

			database.setTransactionSuccessful();

		} catch (Exception ex) {
			Log.e(TAG_CLASS, ex.getMessage());
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * True when the seller has a row with this order's id and is_editado=1. The sync methods use
	 * it to leave locally changed orders untouched.
	 */
	public boolean existeEditado(Pedido pedido, String EMAIL_VENDEDOR, String idSegmentacao) {
		boolean result = false;

		long quantidade = DatabaseUtils.queryNumEntries(database, NOME_TABELA,
				SQLiteHelper.gerarSelection(getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_ID
				+ "=? AND " + COLUNA_IS_EDITADO + "=?"),
				SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), EMAIL_VENDEDOR, pedido.getId(), "1"));

		if (quantidade > 0) {
			result = true;
		}

		return result;
	}

	/**
	 * Replaces an old client id with a new one, but only on locally edited orders of the seller;
	 * server-side rows are not touched.
	 */
	public void atualizarClienteSincronizado(String idClienteAntigo, String novoIdCliente, final String EMAIL_VENDEDOR, String idSegmentacao) {
		ContentValues values = new ContentValues();
		values.put(COLUNA_ID_CLIENTE, novoIdCliente);

		database.update(NOME_TABELA, values,
				SQLiteHelper.gerarSelection(getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_ID_CLIENTE
				+ "=? AND " + COLUNA_IS_EDITADO + "=?"),
				SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), EMAIL_VENDEDOR, idClienteAntigo, "1"));

	}

	/**
	 * Rewrites a product id on item rows, replacing every occurrence of idProdutoAntigo with
	 * novoIdProduto.
	 */
	public void atualizarProdutoSincronizado(String idProdutoAntigo, String novoIdProduto, String idSegmentacao) {

		ContentValues values = new ContentValues();
		values.put(ItemPedidoDL.COLUNA_ID_PRODUTO, novoIdProduto);
		database.update(ItemPedidoDL.NOME_TABELA, values, SQLiteHelper.gerarSelection(getClass(), ItemPedidoDL.COLUNA_ID_PRODUTO + "=?"),
				SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), idProdutoAntigo));
	}

	/**
	 * Sets the status column of one order, matched by seller and id; an unknown id updates zero
	 * rows without error.
	 */
	public void atualizarStatusPedido(String idPedido, String novoStatus, final String EMAIL_VENDEDOR, String idSegmentacao) {

		ContentValues values;
		values = new ContentValues();
		values.put(COLUNA_STATUS, novoStatus);

		database.update(NOME_TABELA, values,
				SQLiteHelper.gerarSelection(getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_ID + "=?"),
				SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), EMAIL_VENDEDOR, idPedido));

	}

	/**
	 * Copies a client's current code and name onto the seller's edited orders that reference the
	 * client id; rows with is_editado=0 keep their values.
	 */
	public void atualizarClienteSincronizado(Cliente cliente, final String EMAIL_VENDEDOR, String idSegmentacao) {
		ContentValues values = new ContentValues();
		values.put(COLUNA_CODIGO_CLIENTE, cliente.getCodigo());
		values.put(COLUNA_NOME_CLIENTE, cliente.getNome());

		database.update(NOME_TABELA, values,
				SQLiteHelper.gerarSelection(getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_ID_CLIENTE
				+ "=? AND " + COLUNA_IS_EDITADO + "=?"),
				SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), EMAIL_VENDEDOR, cliente.getId(), "1"));

	}

	/**
	 * Counts edited and complete orders, the same rows that listarPedidosPendentesDeEnvio returns.
	 */
	public long quantidadeRegistrosCompletos(final String EMAIL_VENDEDOR, String idSegmentacao) {
		long result = -1;
		result = DatabaseUtils.queryNumEntries(database, NOME_TABELA, SQLiteHelper.gerarSelection(getClass(), COLUNA_EMAIL_VENDEDOR + "=? AND " + COLUNA_IS_EDITADO
						+ "=? AND " + COLUNA_IS_COMPLETO + "=?"), SQLiteHelper.gerarSelectionArgs(idSegmentacao, getClass(), EMAIL_VENDEDOR, "1", "1"));
		return result;
	}

	/**
	 * Counts history entries edited locally whose order itself is not edited, for one seller. The
	 * count is read from the first column of the single aggregate row, and 0 is kept if no row
	 * comes back.
	 */
	public long quantidadeRegistrosHistoricosPendente(final String EMAIL_VENDEDOR, String idSegmentacao) {
		long result = 0;
		// The join pairs each history row with its order row by id. The h.is_editado = 1 and
		// p.is_editado = 0 filters keep only history changed locally on orders that came from the
		// server.
		String rawQuery = "select count(h." + HistoricoPedidoDL.COLUNA_ID + ") from " + HistoricoPedidoDL.NOME_TABELA
				+ " h, " + PedidoDL.NOME_TABELA + " p where h. " + HistoricoPedidoDL.COLUNA_ID_PEDIDO + " = p." + PedidoDL.COLUNA_ID
				+ " and p." + PedidoDL.COLUNA_IS_EDITADO + " = 0 and h." + HistoricoPedidoDL.COLUNA_IS_EDITADO + " = 1 and p." 
				+ COLUNA_EMAIL_VENDEDOR + "=?";
		Cursor cursor = database.rawQuery(rawQuery, new String[]{EMAIL_VENDEDOR});
		
		// COUNT always yields one row, so this reads the number even when it is zero.
		if(cursor != null && cursor.moveToFirst())
			result = cursor.getInt(0);

		return result;
	}

	/**
	 * Lists history entries edited locally on non-edited orders of one seller, grouped into one
	 * Pedido per order id. Each Pedido carries only its id and its history list. The method
	 * returns null when no row matches.
	 */
	public List<Pedido> listarHistoricosPendentesEnvio(final String EMAIL_VENDEDOR, String idSegmentacao) {
		List<Pedido> arrPedido = null;
		// Only the order id, sequence and status are selected; the other history fields stay unset
		// on the returned entries.
		String rawQuery = "select h." + HistoricoPedidoDL.COLUNA_ID_PEDIDO + ", h." + HistoricoPedidoDL.COLUNA_SEQUENCIAL 
				+ ", h." + HistoricoPedidoDL.COLUNA_STATUS 
				+ " from " + HistoricoPedidoDL.NOME_TABELA + " h, " + PedidoDL.NOME_TABELA + " p where h. " 
				+ HistoricoPedidoDL.COLUNA_ID_PEDIDO + " = p." + PedidoDL.COLUNA_ID + " and p." + PedidoDL.COLUNA_IS_EDITADO 
				+ " = 0 and h." + HistoricoPedidoDL.COLUNA_IS_EDITADO + " = 1 and p." + COLUNA_EMAIL_VENDEDOR 
				+ "=?";

		Cursor cursor = database.rawQuery(rawQuery, new String[]{EMAIL_VENDEDOR});

		// arrPedido is created only after a first row exists, so an empty result gives null.
		if (cursor != null && cursor.moveToFirst()) {
			List<HistoricoPedido> arrHistorico = new ArrayList<HistoricoPedido>();
			arrPedido = new ArrayList<Pedido>();
			HistoricoPedido item;
			int tamanho = cursor.getCount();
			String idPedido;
			String sequencial;
			String status;

			for (int i = 0; i < tamanho; i++) {
				idPedido = cursor.getString(0);
				sequencial = cursor.getString(1);
				status = cursor.getString(2);
				
				item = new HistoricoPedido();
				item.setIdPedido(idPedido);
				// The sequence is read as text and parsed; a null or non-numeric value makes
				// Integer.parseInt throw out of the method.
				item.setSequencial(Integer.parseInt(sequencial));
				item.setStatus(status);
				
				// Agrupa os históricos por pedido
				if(arrPedido.size() != 0){
					
					// Grouping scans each existing Pedido's history for an entry with the same
					// order id, since every Pedido's list holds entries of one order only. Rows
					// (P1,1), (P2,1), (P1,2) produce P1 with sequences 1 and 2 and P2 with
					// sequence 1.
					boolean achou = false;
					
					for (Pedido pedido : arrPedido) {
						
						for (HistoricoPedido hp : pedido.getArrHistoricoPedido()) {
							if(idPedido.equals(hp.getIdPedido())){
								achou = true;
								break;
							}
						}
						
						if(achou){
							pedido.getArrHistoricoPedido().add(item);
							break;
						}
					}
					
					// No group matched, so a new Pedido is started for this order id with a list
					// holding this entry.
					if(!achou){
						Pedido pedido = new Pedido();
						List<HistoricoPedido> arrTemp = new ArrayList<HistoricoPedido>();
						arrTemp.add(item);
						pedido.setId(idPedido);
						pedido.setArrHistoricoPedido(arrTemp);
						arrPedido.add(pedido);
						
					}
					
				}else{
					// The first row always starts a new group, because there is nothing yet to
					// search.
					Pedido pedido = new Pedido();
					List<HistoricoPedido> arrTemp = new ArrayList<HistoricoPedido>();
					arrTemp.add(item);
					pedido.setId(idPedido);
					pedido.setArrHistoricoPedido(arrTemp);
					arrPedido.add(pedido);
				}
				
				cursor.moveToNext();
			}
		}

		// Groups keep the order in which each order id first appears in the cursor.
		return arrPedido;
	}
}
