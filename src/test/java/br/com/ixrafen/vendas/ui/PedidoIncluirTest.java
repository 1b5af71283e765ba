/*
 * Robolectric tests for building an order in ActivityPedidoIncluir: choosing a client, adding
 * catalog products, editing item price, discount and quantity, the validation messages, sending to
 * the server or keeping the order for sync, and saving, resuming or discarding drafts. The helpers
 * form a chain: novoPedido or escolherCliente search a client in the dialog, tap the first row and
 * wait until the ViewPager has its adapter. aba switches tabs (0 details, 1 chosen items, 2
 * catalog) and idles the looper; adicionar, item and quantidade act on those tabs, and finalizar
 * taps send and returns the toast it raised.
 */
package br.com.ixrafen.vendas.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.TesteBase;
import br.com.ixrafen.vendas.businesslayer.bl.PedidoBL;
import br.com.ixrafen.vendas.businesslayer.bl.ProdutoBL;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.model.Pedido;
import br.com.ixrafen.vendas.model.Produto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PedidoIncluirTest extends TesteBase {

	/** Novo pedido pelo menu: busca o cliente e abre a inclusão com o catálogo carregado. */
	private static ActivityPedidoIncluir novoPedido(ActivityMain main, String cliente) {
		MainTest.navegar(main, R.id.nav_novo_pedido);
		return escolherCliente(main, cliente);
	}

	private static ActivityPedidoIncluir escolherCliente(ActivityMain main, String cliente) {
		// The client list must open with its search dialog as the latest dialog; the search text
		// goes there and the first result row is tapped.
		esperar(() -> main.getFragmentAtual() instanceof FragClienteListagem);
		Dialog busca = ultimoDialog();
		((EditText) busca.findViewById(R.id.input_parametro_cliente)).setText(cliente);
		clicar(busca.findViewById(R.id.dialog_buscar_clientes_listagem_btn_ok));
		clicar(linha(main.findViewById(R.id.rv_list_clientes), 0));
		return carregada(proxima(main, ActivityPedidoIncluir.class));
	}

	private static ActivityPedidoIncluir carregada(ActivityPedidoIncluir a) {
		// A pager adapter is taken as the sign that the order screen finished loading; the tab and
		// item helpers rely on it.
		esperar(() -> ((ViewPager) a.findViewById(R.id.container)).getAdapter() != null);
		return a;
	}

	/**
	 * A RecyclerView has no view holders until it is measured and laid out, so each check forces a
	 * layout in a 480×2000 box before asking for the holder at pos; rows outside that height may
	 * never get one.
	 */
	static View linha(RecyclerView rv, int pos) {
		esperar(() -> {
			rv.measure(0, 0);
			rv.layout(0, 0, 480, 2000);
			return rv.findViewHolderForAdapterPosition(pos) != null;
		});
		return rv.findViewHolderForAdapterPosition(pos).itemView;
	}

	/**
	 * v.findViewById also matches v itself when the id is its own, which texto(Dialog) relies on.
	 */
	static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String texto(Dialog d, int id) {
		// The view found in the dialog is passed back with the same id, so the inner lookup
		// returns that same view.
		return texto(d.findViewById(id), id);
	}

	static String mensagem(Dialog d) {
		// Reads the standard message text of an AlertDialog.
		return texto(d, android.R.id.message);
	}

	/**
	 * Presses a button on the latest dialog, which must be an AlertDialog; qual is a
	 * DialogInterface.BUTTON_* constant.
	 */
	static void botao(int qual) {
		clicar(((AlertDialog) ultimoDialog()).getButton(qual));
	}

	/** Toca um item do menu da toolbar. */
	static void menu(Activity a, int id) {
		// Idles before and after the item so that pending work runs first and the item's own
		// posted work has run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
		((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void aba(Activity a, int n) {
		((ViewPager) a.findViewById(R.id.container)).setCurrentItem(n, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void adicionar(Activity a, int pos) {
		aba(a, 2);
		// Taps the add control of catalog row pos, not the row itself; tapping the same row twice
		// adds two separate items, as itemDoPedido shows.
		clicar(linha(a.findViewById(R.id.rv_list_pedido_incluir_item_catalogo), pos)
				.findViewById(R.id.rv_item_catalogo_produto_incluir_view_add_remove));
	}

	private static View item(Activity a, int pos) {
		aba(a, 1);
		// Positions on the chosen-items tab follow the order in which items were added.
		return linha(a.findViewById(R.id.rv_list_pedido_incluir_item_produtos), pos);
	}

	/** Abre o diálogo do item, soma a quantidade e confirma. */
	private static void quantidade(Activity a, int pos, int qtd) {
		clicar(item(a, pos));
		Dialog d = ultimoDialog();
		// Each tap raises the quantity by one from its current value, so qtd 3 on a new item gives
		// 3.
		for (int i = 0; i < qtd; i++) clicar(d.findViewById(R.id.dialog_produto_incluido_view_incrementar));
		clicar(d.findViewById(R.id.dialog_produto_incluido_editar_btn_ok));
	}

	private static String finalizar(Activity a) {
		aba(a, 0);
		// The toast state is reset first, so the return value is the toast from this tap, or null
		// when the tap only opened the confirmation dialog.
		ShadowToast.reset();
		clicar(a.findViewById(R.id.fab_pedido_incluir_enviar_pedido));
		return ShadowToast.getTextOfLatestToast();
	}

	private static void entrega(Activity a, int ano, int mes, int dia) {
		// The date field reacts to a touch-down rather than a click, so a synthetic ACTION_DOWN
		// opens the picker.
		a.findViewById(R.id.card_pedido_incluir_detalhes_et_entrega).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		DatePickerDialog d = (DatePickerDialog) ultimoDialog();
		// mes is zero-based as in DatePicker, so (2030, 1, 20) shows as 20/02/2030.
		d.updateDate(ano, mes, dia);
		clicar(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static void digitar(View campo, String texto) {
		// Requests focus first, as a user tap would; the price and discount fields rewrite each
		// other while one is typed into.
		campo.requestFocus();
		((EditText) campo).setText(texto);
	}

	@Test
	public void novoPedidoEnviadoAoServidor() throws Exception {
		ActivityPedidoIncluir a = novoPedido(abrirMain(), "Mercado");
		aba(a, 2);
		clicar(a.findViewById(R.id.fab_incluir_pedido_buscar_produto));
		Dialog busca = ultimoDialog();
		((EditText) busca.findViewById(R.id.input_parametro_produto)).setText("pen drive");
		// Searching "pen drive" narrows the catalog to a single row before it is added.
		clicar(busca.findViewById(R.id.dialog_buscar_produtos_inclusao_btn_ok));
		RecyclerView catalogo = a.findViewById(R.id.rv_list_pedido_incluir_item_catalogo);
		esperar(() -> catalogo.getAdapter().getItemCount() == 1);
		adicionar(a, 0);
		quantidade(a, 0, 3);
		// The products tab label carries the count of chosen items.
		assertEquals("Produtos (1)", ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).getText());
		aba(a, 0);
		assertEquals("Mercado Central Ltda", texto(a, R.id.card_pedido_incluir_detalhes_txt_nome));
		((EditText) a.findViewById(R.id.card_pedido_incluir_detalhes_et_observacao)).setText("Entregar cedo");
		((EditText) a.findViewById(R.id.card_pedido_incluir_detalhes_et_parcelas)).setText("3");
		((Spinner) a.findViewById(R.id.card_pedido_incluir_detalhes_sp_forma_pagamento)).setSelection(1);
		entrega(a, 2030, 0, 15);
		// Clearing empties the delivery date, and the second pick checks that a new date replaces
		// it.
		clicar(a.findViewById(R.id.card_pedido_incluir_detalhes_view_limpar_entrega));
		assertEquals("", texto(a, R.id.card_pedido_incluir_detalhes_et_entrega));
		entrega(a, 2030, 1, 20);
		assertEquals("20/02/2030", texto(a, R.id.card_pedido_incluir_detalhes_et_entrega));
		finalizar(a);
		assertEquals("Finalizar Pedido?", mensagem(ultimoDialog()));
		botao(DialogInterface.BUTTON_POSITIVE);
		esperar(a::isFinishing);
		assertEquals("Pedido finalizado com sucesso", ShadowToast.getTextOfLatestToast());
		ActivityPedidoDetalhes d = proxima(a, ActivityPedidoDetalhes.class);
		// After sending, the details screen must show the number 000007, the same number the
		// online search below finds exactly once.
		esperar(() -> texto(d, R.id.card_pedido_detalhes_txt_numero).equals("000007"));
		assertEquals("20/02/2030", texto(d, R.id.card_pedido_detalhes_txt_entrega));
		assertEquals("Boleto", texto(d, R.id.card_pedido_detalhes_txt_forma_pagamento));
		assertEquals("3", texto(d, R.id.card_pedido_detalhes_txt_parcela));
		// Nothing is left unsent; this list call gives null rather than an empty list when there
		// are none.
		assertNull(new PedidoBL(app()).listarPedidosNaoEnviadosSincronizacao());
		Pedido enviado = d.getIntent().getParcelableExtra("extra_ui_pedido");
		Pedido servidor = new PedidoBL(app()).obterPedidoONLINE(enviado.getId());
		assertEquals("Entregar cedo", servidor.getObservacao());
		assertEquals(1, servidor.getArrItemPedido().size());
		assertEquals("Pen drive 32 GB", servidor.getArrItemPedido().get(0).getProduto().getNome());
		assertEquals(3, servidor.getArrItemPedido().get(0).getQuantidade());
		// A total of 104.70 for three units means 34.90 each.
		assertEquals(104.70, Double.parseDouble(servidor.getValorTotal()), 0.001);
		assertEquals(1, new PedidoBL(app()).buscarPedidosONLINE("000007").size());
	}

	@Test
	public void validacaoDoPedido() throws Exception {
		ActivityMain main = abrirMain();
		// A product created without a price sits at catalog position 0; adding it is refused with
		// the zero-price toast, so the next add uses position 1.
		Produto gratis = new Produto();
		gratis.setCodigo("AMO-01");
		gratis.setNome("Amostra grátis");
		gratis.setUnidade("UN");
		new ProdutoBL(app()).incluirProdutoONLINE(gratis, false);
		clicar(main.findViewById(R.id.fab_add_pedido));
		ActivityPedidoIncluir a = escolherCliente(main, "Escola");
		// Sending with no items is the first check to fail.
		assertEquals("Adicione ao menos um produto", finalizar(a));
		adicionar(a, 0);
		assertEquals("O preço do produto é R$ 0,00", ShadowToast.getTextOfLatestToast());
		adicionar(a, 1);
		assertEquals("Informe a quantidade do ITEM 1", finalizar(a));
		clicar(item(a, 0));
		// With price 0 and quantity still 0 the two messages merge into one; each message names
		// the item by its 1-based number.
		digitar(ultimoDialog().findViewById(R.id.input_preco_venda), "0");
		clicar(ultimoDialog().findViewById(R.id.dialog_produto_incluido_editar_btn_ok));
		assertEquals("Informe o valor de venda e quantidade do ITEM 1", finalizar(a));
		quantidade(a, 0, 1);
		assertEquals("Informe o valor de venda do ITEM 1", finalizar(a));
		clicar(item(a, 0));
		digitar(ultimoDialog().findViewById(R.id.input_preco_venda), "90");
		clicar(ultimoDialog().findViewById(R.id.dialog_produto_incluido_editar_btn_ok));
		aba(a, 0);
		((EditText) a.findViewById(R.id.card_pedido_incluir_detalhes_et_observacao)).setText(new String(new char[501]).replace('\0', 'x'));
		assertEquals("O tamanho máximo do campo Observação é 500 caracteres", finalizar(a));
		((EditText) a.findViewById(R.id.card_pedido_incluir_detalhes_et_observacao)).setText("");
		((EditText) a.findViewById(R.id.card_pedido_incluir_detalhes_et_parcelas)).setText(new String(new char[1001]).replace('\0', '1'));
		assertEquals("O tamanho máximo do campo Parcelas é 1000 caracteres", finalizar(a));
		((EditText) a.findViewById(R.id.card_pedido_incluir_detalhes_et_parcelas)).setText("2");
		// Once everything is valid no toast appears and the confirmation dialog opens instead.
		assertNull(finalizar(a));
		assertEquals("Finalizar Pedido?", mensagem(ultimoDialog()));
	}

	@Test
	public void itemDoPedido() throws Exception {
		ActivityPedidoIncluir a = novoPedido(abrirMain(), "Papelaria");
		adicionar(a, 0);
		adicionar(a, 0);
		quantidade(a, 1, 2);
		clicar(item(a, 0));
		Dialog d = ultimoDialog();
		EditText venda = d.findViewById(R.id.input_preco_venda), desconto = d.findViewById(R.id.input_desconto);
		// The field reads its digits as cents, so "R$ 0,456" becomes 4.56; being above the list
		// price, it leaves the discount at 0.00 rather than negative.
		digitar(venda, "R$ 0,456");
		assertEquals("R$ 4.56", venda.getText().toString());
		assertEquals("0.00", desconto.getText().toString());
		digitar(venda, "R$ 0,45");
		// 0.45 gives a 50.00 discount, which puts the list price at 0.90.
		assertEquals("50.00", desconto.getText().toString());
		digitar(desconto, "1000");
		// A discount of 1000 is capped at 10.00, and the price follows it: 0.90 × 0.90 = 0.81.
		assertEquals("10.00", desconto.getText().toString());
		assertEquals("R$ 0.81", venda.getText().toString());
		View mais = d.findViewById(R.id.dialog_produto_incluido_view_incrementar), menos = d.findViewById(R.id.dialog_produto_incluido_view_decrementar);
		clicar(menos);
		// Decrementing from zero stays at 0; the three increments and one decrement below leave 2,
		// so the total is 0.81 × 2 = 1.62.
		assertEquals("0", texto(d, R.id.input_quantidade));
		clicar(mais);
		clicar(mais);
		clicar(mais);
		clicar(menos);
		((CheckBox) d.findViewById(R.id.dialog_produto_incluido_check_aplicar_todos)).setChecked(true);
		clicar(d.findViewById(R.id.dialog_produto_incluido_editar_btn_ok));
		View um = item(a, 0), dois = item(a, 1);
		assertEquals("R$ 0.81", texto(um, R.id.item_produto_incluido_txt_venda));
		assertEquals("R$ 1.62", texto(um, R.id.item_produto_incluido_txt_total));
		assertEquals("10.00", texto(dois, R.id.item_produto_incluido_txt_desconto));
		assertEquals("R$ 22.05", texto(dois, R.id.item_produto_incluido_txt_venda));
		assertEquals("R$ 44.10", texto(dois, R.id.item_produto_incluido_txt_total));
		// A one-element array lets the anonymous observer record the inserted position; the new
		// product must be appended at index 2, after the two items already there.
		int[] inserido = {-1};
		((RecyclerView) a.findViewById(R.id.rv_list_pedido_incluir_item_produtos)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeInserted(int inicio, int quantos) {
				inserido[0] = inicio;
			}
		});
		adicionar(a, 0);
		assertEquals(2, inserido[0]);
		assertEquals("R$ 11.25", texto(item(a, 2), R.id.item_produto_incluido_txt_venda));
		aba(a, 0);
		// Three products and 4 units (2 + 2 + 0); the total 45.72 is 1.62 + 44.10, so the new item
		// with quantity 0 adds nothing.
		assertEquals("3", texto(a, R.id.card_pedido_incluir_detalhes_txt_quantidade_produtos));
		assertEquals("4", texto(a, R.id.card_pedido_incluir_detalhes_txt_quantidade_itens));
		assertEquals("R$ 45.72", texto(a, R.id.card_pedido_incluir_detalhes_txt_total_pedido));
		clicar(item(a, 0));
		// Removing the first item renumbers the rest, so the former second item becomes ITEM 1.
		clicar(ultimoDialog().findViewById(R.id.dialog_produto_incluido_editar_btn_remover));
		assertEquals("Item removido", ShadowToast.getTextOfLatestToast());
		assertEquals("ITEM 1", texto(item(a, 0), R.id.item_produto_incluido_txt_item));
		assertEquals("Cabo HDMI 1,5 m", texto(item(a, 0), R.id.item_produto_incluido_txt_titulo));
		// Clearing asks first; afterwards the list is empty and the tab label loses its count.
		clicar(a.findViewById(R.id.fab_incluir_pedido_limpar_produto));
		assertEquals("Limpar produtos?", mensagem(ultimoDialog()));
		botao(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, ((RecyclerView) a.findViewById(R.id.rv_list_pedido_incluir_item_produtos)).getAdapter().getItemCount());
		assertEquals("Produtos", ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).getText());
	}

	@Test
	public void semServidorPedidoFicaParaSincronizar() throws Exception {
		ActivityMain main = abrirMain();
		ActivityPedidoIncluir a = novoPedido(main, "Colégio");
		adicionar(a, 0);
		quantidade(a, 0, 1);
		// Turning the offline preference on just before sending keeps the order local.
		AppUtils.getInstance().preferenciaAtualizar(app(), "pref_trabalhar_offline", true, Boolean.class);
		finalizar(a);
		botao(DialogInterface.BUTTON_POSITIVE);
		esperar(a::isFinishing);
		assertEquals("Pedido finalizado com sucesso", ShadowToast.getTextOfLatestToast());
		ActivityPedidoDetalhes d = proxima(a, ActivityPedidoDetalhes.class);
		esperar(() -> texto(d, R.id.card_pedido_detalhes_txt_nome).equals("Colégio Santa Clara"));
		Pedido local = d.getIntent().getParcelableExtra("extra_ui_pedido");
		// Orders kept locally get an id starting with PE, are stored complete and edited with
		// status A, and are counted among unsent orders.
		assertTrue(local.getId().startsWith("PE"));
		Pedido guardado = new PedidoBL(app()).obterPedidoOFFLINE(local.getId());
		assertTrue(guardado.isCompleto() && guardado.isEditado());
		assertEquals("A", guardado.getSiglaStatusAtual());
		assertEquals(1, new PedidoBL(app()).listarPedidosNaoEnviadosSincronizacao().size());
		// Sharing an order that exists only locally opens the sync-required dialog; its OK button
		// starts the main activity with id_frag_8 so it opens on the sync screen.
		menu(d, R.id.action_compartilhar_pedido);
		Dialog sync = ultimoDialog();
		assertEquals(app().getString(R.string.sincronizacao_pedido_offline), texto(sync, R.id.dialog_sync_mensagem));
		clicar(sync.findViewById(R.id.dialog_sync_necessaria_btn_ok));
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("id_frag_8", false));
		ActivityMain m = Robolectric.buildActivity(ActivityMain.class, i).setup().get();
		esperar(() -> m.getFragmentAtual() instanceof FragSincronizar);
	}

	@Test
	public void rascunhoSalvoRetomadoEDescartado() throws Exception {
		ActivityMain main = abrirMain();
		MainTest.navegar(main, R.id.nav_clientes);
		esperar(() -> main.getFragmentAtual() instanceof FragClienteListagem);
		Dialog busca = ultimoDialog();
		((EditText) busca.findViewById(R.id.input_parametro_cliente)).setText("Livraria");
		clicar(busca.findViewById(R.id.dialog_buscar_clientes_listagem_btn_ok));
		clicar(linha(main.findViewById(R.id.rv_list_clientes), 0));
		ActivityClienteDetalhes c = proxima(main, ActivityClienteDetalhes.class);
		clicar(c.findViewById(R.id.ui_cliente_detalhes_btn_incluir_pedido));
		// Starting an order from the client details asks for confirmation first.
		assertEquals("Novo Pedido?", mensagem(ultimoDialog()));
		botao(DialogInterface.BUTTON_POSITIVE);
		ActivityPedidoIncluir a = carregada(proxima(c, ActivityPedidoIncluir.class));
		// Catalog row 2 is added and given quantity 4.
		adicionar(a, 2);
		quantidade(a, 0, 4);
		aba(a, 0);
		// Tapping the client card opens the client details; the draft is already stored locally by
		// then, which the wait on its items below confirms.
		clicar(a.findViewById(R.id.card_pedido_incluir_detalhes_view_cliente));
		assertEquals(ActivityClienteDetalhes.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		PedidoBL bl = new PedidoBL(app());
		// The draft is the first unsent order; its id is kept to check later that discarding
		// deletes it.
		String id = bl.listarPedidosNaoEnviados(null).get(0).getId();
		esperar(() -> bl.obterPedidoOFFLINE(id).getArrItemPedido() != null);
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertEquals("Salvar Pedido?", mensagem(ultimoDialog()));
		botao(DialogInterface.BUTTON_POSITIVE);
		esperar(a::isFinishing);

		ActivityMain painel = abrirMain();
		// A new main activity lists the saved draft first with the edit icon, and tapping it
		// reopens the order with its item and quantity.
		esperar(() -> texto(painel, R.id.item_pedido_menu_principal_1_txt_nome).equals("Livraria Saber Ltda"));
		assertEquals(View.VISIBLE, painel.findViewById(R.id.item_pedido_menu_principal_1_view_edit).getVisibility());
		clicar(painel.findViewById(R.id.card_menu_principal_item_pedido_1));
		ActivityPedidoIncluir r = carregada(proxima(painel, ActivityPedidoIncluir.class));
		assertEquals("Caderno 96 folhas", texto(item(r, 0), R.id.item_produto_incluido_txt_titulo));
		assertEquals("4", texto(item(r, 0), R.id.item_produto_incluido_txt_quantidade));
		r.onBackPressed();
		// Declining to save leads to a second question about discarding; confirming it removes the
		// draft from local storage.
		botao(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Tem certeza que deseja descartar o pedido?", mensagem(ultimoDialog()));
		botao(DialogInterface.BUTTON_POSITIVE);
		esperar(r::isFinishing);
		assertEquals("O pedido foi descartado", ShadowToast.getTextOfLatestToast());
		assertNull(bl.obterPedidoOFFLINE(id));
	}

	@Test
	public void finalizarPedidoRecriandoATela() throws Exception {
		ActivityMain main = abrirMain();
		MainTest.navegar(main, R.id.nav_novo_pedido);
		clicar(linhaDoCliente(main, "Mercado"));
		// The order activity is built through its own controller from the intent the main activity
		// started, so the test can recreate it.
		ActivityController<ActivityPedidoIncluir> c = Robolectric.buildActivity(ActivityPedidoIncluir.class, shadowOf(main).getNextStartedActivity()).setup();
		ActivityPedidoIncluir a = carregada(c.get());
		adicionar(a, 0);
		quantidade(a, 0, 1);
		finalizar(a);
		// Tasks are held before confirming so the send is still pending while the activity is
		// recreated; the new instance must still finish and show the success toast.
		segurarTarefas();
		botao(DialogInterface.BUTTON_POSITIVE);
		ActivityPedidoIncluir r = recriarDuranteTarefa(c);
		assertTrue(r.isFinishing());
		assertEquals("Pedido finalizado com sucesso", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void salvarPedidoRecriandoATela() throws Exception {
		ActivityMain main = abrirMain();
		MainTest.navegar(main, R.id.nav_novo_pedido);
		clicar(linhaDoCliente(main, "Mercado"));
		ActivityController<ActivityPedidoIncluir> c = Robolectric.buildActivity(ActivityPedidoIncluir.class, shadowOf(main).getNextStartedActivity()).setup();
		adicionar(carregada(c.get()), 0);
		c.get().onBackPressed();
		// As above for saving on back: with the save held, the recreated screen must still end up
		// finishing.
		segurarTarefas();
		botao(DialogInterface.BUTTON_POSITIVE);
		assertTrue(recriarDuranteTarefa(c).isFinishing());
	}

	@Test
	public void salvarAntesDeCarregarNaoLeOutraTela() throws Exception {
		ActivityMain main = abrirMain();
		ActivityPedidoIncluir a = novoPedido(main, "Mercado");
		aba(a, 0);
		((EditText) a.findViewById(R.id.card_pedido_incluir_detalhes_et_observacao)).setText("Entregar cedo");
		a.onBackPressed();
		// Declining to save and then confirming discards this first order together with its note.
		botao(DialogInterface.BUTTON_NEGATIVE);
		botao(DialogInterface.BUTTON_POSITIVE);
		esperar(a::isFinishing);
		ActivityMain outra = abrirMain();
		clicar(outra.findViewById(R.id.fab_add_pedido));
		View cliente = linhaDoCliente(outra, "Escola");
		// Holding tasks keeps the second order screen from loading, so it is saved before its own
		// data arrives.
		segurarTarefas();
		clicar(cliente);
		ActivityPedidoIncluir b = proxima(outra, ActivityPedidoIncluir.class);
		b.onBackPressed();
		botao(DialogInterface.BUTTON_POSITIVE);
		soltarTarefas();
		esperar(b::isFinishing);
		// The saved order must have no note: the text typed on the discarded first screen must not
		// carry over into it.
		assertEquals(null, new PedidoBL(app()).listarPedidosNaoEnviados(null).get(0).getObservacao());
	}

	/** Busca o cliente na lista do novo pedido e devolve a linha, sem tocá-la. */
	private static View linhaDoCliente(ActivityMain main, String cliente) {
		esperar(() -> main.getFragmentAtual() instanceof FragClienteListagem);
		Dialog busca = ultimoDialog();
		((EditText) busca.findViewById(R.id.input_parametro_cliente)).setText(cliente);
		clicar(busca.findViewById(R.id.dialog_buscar_clientes_listagem_btn_ok));
		return linha(main.findViewById(R.id.rv_list_clientes), 0);
	}
}
