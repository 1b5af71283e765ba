/*
 * Robolectric tests that drive the order screens: the order list and its search dialog, the order
 * details card and items tab, adding a status through the history dialog, sharing an order, and
 * some business- and data-layer storage checks. The helpers chain together: listar opens the
 * orders menu entry, buscar fills and confirms the search dialog that is showing, and detalhes
 * opens the first row of the resulting list as an ActivityPedidoDetalhes. novoStatus reuses an
 * open details screen to try a status and returns the toast it produced. Some tests switch the
 * offline preference on through AppUtils and set it back off before reading from the server. Tests
 * that call segurarTarefas check that results still reach a screen that was recreated or left and
 * re-entered while the work was held.
 */
package br.com.ixrafen.vendas.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.TesteBase;
import br.com.ixrafen.vendas.businesslayer.bl.ClienteBL;
import br.com.ixrafen.vendas.businesslayer.bl.PedidoBL;
import br.com.ixrafen.vendas.businesslayer.bl.UsuarioBL;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.datalayer.dao.PedidoDL;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.model.HistoricoPedido;
import br.com.ixrafen.vendas.model.ItemPedido;
import br.com.ixrafen.vendas.model.Pedido;

import static br.com.ixrafen.vendas.ui.PedidoIncluirTest.botao;
import static br.com.ixrafen.vendas.ui.PedidoIncluirTest.linha;
import static br.com.ixrafen.vendas.ui.PedidoIncluirTest.mensagem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers such as abrirMain, logar, clicar, esperar, ultimoDialog, proxima and app come from
 * TesteBase, and the row, text and button helpers come from PedidoIncluirTest and MainTest.
 */
public class PedidosTest extends TesteBase {

	/** Pedidos pelo menu; busca pelo texto, ou todos quando null. */
	private static RecyclerView listar(ActivityMain main, String busca) {
		// Entering the orders menu entry brings up the search dialog, so buscar can take it with
		// ultimoDialog without clicking anything first.
		MainTest.navegar(main, R.id.nav_pedidos);
		// The listing fragment is awaited before the dialog is read, so the dialog found is the
		// one that fragment opened.
		esperar(() -> main.getFragmentAtual() instanceof FragPedidoListagem);
		return buscar(main, busca);
	}

	/**
	 * Fills whichever search dialog is on screen and confirms it; the caller must have opened it,
	 * either by entering the menu or by clicking fab_buscar_pedidos.
	 */
	private static RecyclerView buscar(ActivityMain main, String busca) {
		Dialog d = ultimoDialog();
		if (busca == null) {
			// A null search ticks "search all" instead of typing, and in these tests that lists
			// six orders.
			clicar(d.findViewById(R.id.dialog_buscar_pedidos_listagem_check_buscar_todos));
		} else {
			((EditText) d.findViewById(R.id.input_parametro_pedido)).setText(busca);
		}
		// Only the OK click starts the search.
		clicar(d.findViewById(R.id.dialog_buscar_pedidos_listagem_btn_ok));
		RecyclerView rv = main.findViewById(R.id.rv_list_pedidos);
		// Waits for both the adapter and the visibility, so callers read rows only after the list
		// is shown.
		esperar(() -> rv.getAdapter() != null && rv.getVisibility() == View.VISIBLE);
		return rv;
	}

	/**
	 * Always opens row 0, so the search given beforehand must put the wanted order first.
	 */
	private static ActivityPedidoDetalhes detalhes(ActivityMain main, RecyclerView lista) {
		clicar(linha(lista, 0));
		// proxima takes the details activity that main started, and the test goes on with that
		// instance.
		ActivityPedidoDetalhes d = proxima(main, ActivityPedidoDetalhes.class);
		// The details fields are read only after the complete-view card is visible.
		esperar(() -> d.findViewById(R.id.card_pedido_detalhes_view_completa).getVisibility() == View.VISIBLE);
		return d;
	}

	/** Abre o histórico e tenta inserir o status da posição dada no spinner; devolve o aviso. */
	private static String novoStatus(ActivityPedidoDetalhes d, int posicao) {
		// The history card opens a dialog whose negative button leads to the new-status dialog;
		// regrasDoStatus checks that this button is hidden for closed orders.
		clicar(d.findViewById(R.id.card_pedido_detalhes_view_historico));
		botao(DialogInterface.BUTTON_NEGATIVE);
		Dialog n = ultimoDialog();
		((Spinner) n.findViewById(R.id.sp_parametro_historico)).setSelection(posicao);
		// Resetting here lets the wait below see only the toast from this click, not one left over
		// from an earlier call.
		ShadowToast.reset();
		clicar(n.findViewById(R.id.dialog_historico_btn_ok));
		// Success and rejection are both reported by a toast, so waiting for a non-null toast
		// covers either outcome.
		esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Keeps the history entry of idPedido with the highest sequencial, so with sequencials 1 and 2
	 * the entry with 2 wins, and among equal values the first one seen stays. At least one entry
	 * for the order must be returned.
	 */
	private static String ultimoStatusNoServidor(String idPedido) throws Exception {
		HistoricoPedido ultimo = null;
		for (HistoricoPedido h : new PedidoBL(app()).sincronizarHistoricosONLINE()) {
			if (idPedido.equals(h.getIdPedido()) && (ultimo == null || h.getSequencial() > ultimo.getSequencial())) ultimo = h;
		}
		return ultimo.getStatus();
	}

	/**
	 * Covers the three-character minimum, a single-match search with its row fields, and the full
	 * list.
	 */
	@Test
	public void listaEBuscaDePedidos() throws Exception {
		ActivityMain main = abrirMain();
		MainTest.navegar(main, R.id.nav_pedidos);
		esperar(() -> main.getFragmentAtual() instanceof FragPedidoListagem);
		Dialog d = ultimoDialog();
		((EditText) d.findViewById(R.id.input_parametro_pedido)).setText(" ab ");
		clicar(d.findViewById(R.id.dialog_buscar_pedidos_listagem_btn_ok));
		assertEquals("Insira ao menos 3 caracteres", ShadowToast.getTextOfLatestToast());
		// buscar takes the dialog again through ultimoDialog and searches with a valid term.
		RecyclerView rv = buscar(main, "Papelaria");
		assertEquals(1, rv.getAdapter().getItemCount());
		View l = linha(rv, 0);
		assertEquals("000001", PedidoIncluirTest.texto(l, R.id.item_pedido_text_numero));
		assertEquals("Papelaria Estrela Ltda", PedidoIncluirTest.texto(l, R.id.item_pedido_txt_nome));
		assertEquals("R$ 516.60", PedidoIncluirTest.texto(l, R.id.item_pedido_text_valor));
		assertEquals("Entregue", PedidoIncluirTest.texto(l, R.id.item_pedido_text_status));
		assertEquals(View.VISIBLE, l.findViewById(R.id.item_pedido_view_share).getVisibility());
		// The fab reopens the search dialog that buscar fills.
		clicar(main.findViewById(R.id.fab_buscar_pedidos));
		assertEquals(6, buscar(main, null).getAdapter().getItemCount());
	}

	/**
	 * Checks the details card values, the items tab and the link to the order's customer.
	 */
	@Test
	public void detalhesDoPedido() throws Exception {
		ActivityMain main = abrirMain();
		ActivityPedidoDetalhes d = detalhes(main, listar(main, "Escritório"));
		assertEquals("Escritório Contábil Silva", texto(d, R.id.card_pedido_detalhes_txt_nome));
		assertEquals("000002", texto(d, R.id.card_pedido_detalhes_txt_numero));
		assertEquals("Entregue", texto(d, R.id.card_pedido_detalhes_txt_status));
		assertEquals("3", texto(d, R.id.card_pedido_detalhes_txt_parcela));
		assertEquals("Cartão Crédito", texto(d, R.id.card_pedido_detalhes_txt_forma_pagamento));
		assertEquals("3", texto(d, R.id.card_pedido_detalhes_txt_quantidade_produtos));
		assertEquals("7", texto(d, R.id.card_pedido_detalhes_txt_quantidade_itens));
		assertEquals("R$ 219.50", texto(d, R.id.card_pedido_detalhes_txt_total_pedido));
		// The edit-status link is hidden for this delivered order.
		assertEquals(View.GONE, d.findViewById(R.id.card_pedido_detalhes_txt_editar_status).getVisibility());
		((ViewPager) d.findViewById(R.id.container)).setCurrentItem(1, false);
		// The items list is on the second page of the container ViewPager, which is selected just
		// above without animation.
		RecyclerView itens = d.findViewById(R.id.rv_list_itens_pedido);
		esperar(() -> itens.getAdapter() != null);
		assertEquals(3, itens.getAdapter().getItemCount());
		// Row 1 is the second item, and R$ 104.70 is its line total.
		View i = linha(itens, 1);
		assertEquals("Pen drive 32 GB", PedidoIncluirTest.texto(i, R.id.item_pedido_detalhes_txt_titulo));
		assertEquals("R$ 104.70", PedidoIncluirTest.texto(i, R.id.item_pedido_detalhes_txt_total));
		((ViewPager) d.findViewById(R.id.container)).setCurrentItem(0, false);
		clicar(d.findViewById(R.id.card_pedido_detalhes_view_cliente));
		ActivityClienteDetalhes c = proxima(d, ActivityClienteDetalhes.class);
		// The customer screen gets the Cliente as the extra_obj_cliente parcelable, and its id
		// ties the order to that customer.
		assertEquals("1004", c.getIntent().<Cliente>getParcelableExtra("extra_obj_cliente").getId());
	}

	/**
	 * A status saved while online shows at once on the card and in the history dialog, and it
	 * becomes the newest entry in the server history.
	 */
	@Test
	public void novoStatusEnviadoAoServidor() throws Exception {
		ActivityMain main = abrirMain();
		ActivityPedidoDetalhes d = detalhes(main, listar(main, "Ana Paula"));
		assertEquals("A faturar", texto(d, R.id.card_pedido_detalhes_txt_status));
		assertEquals("Registro salvo com sucesso", novoStatus(d, 2));
		assertEquals("Faturado", texto(d, R.id.card_pedido_detalhes_txt_status));
		clicar(d.findViewById(R.id.card_pedido_detalhes_view_historico));
		// History lines run oldest first, one per line, as "status - text", and the pattern
		// accepts any text after each dash.
		assertTrue(mensagem(ultimoDialog()).matches("A faturar - .*\nFaturado - .*"));
		// The details activity keeps the order in extra_ui_pedido, and its id selects the server
		// history entries.
		Pedido p = d.getIntent().getParcelableExtra("extra_ui_pedido");
		assertEquals("F", ultimoStatusNoServidor(p.getId()));
	}

	/**
	 * Walks through every rejection message for an order in transport, then saves offline and
	 * checks the pending queue and the later server state.
	 */
	@Test
	public void regrasDoStatus() throws Exception {
		ActivityMain main = abrirMain();
		ActivityPedidoDetalhes d = detalhes(main, listar(main, "Mercado Central"));
		assertEquals("Em transporte", texto(d, R.id.card_pedido_detalhes_txt_status));
		// Spinner position 0 is rejected with "Selecione um status".
		assertEquals("Selecione um status", novoStatus(d, 0));
		assertEquals("Não é permitido cancelar, mercadoria já está em transporte", novoStatus(d, 6));
		// Each rejected attempt leaves the status unchanged, so every call starts from the same
		// state.
		assertEquals("Esse status já foi inserido", novoStatus(d, 3));
		assertEquals("O status já passou por essa etapa", novoStatus(d, 2));
		// With the offline preference on, the status is saved locally and queued, as the pendentes
		// check below shows.
		AppUtils.getInstance().preferenciaAtualizar(app(), "pref_trabalhar_offline", true, Boolean.class);
		assertEquals("Registro salvo com sucesso", novoStatus(d, 4));
		assertEquals("Entregue", texto(d, R.id.card_pedido_detalhes_txt_status));
		// Once the order is delivered, the edit-status link is hidden and the history dialog has
		// no add button.
		assertEquals(View.GONE, d.findViewById(R.id.card_pedido_detalhes_txt_editar_status).getVisibility());
		clicar(d.findViewById(R.id.card_pedido_detalhes_view_historico));
		assertEquals(View.GONE, ((AlertDialog) ultimoDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// Exactly one order has unsent history, and it is the one just edited.
		List<Pedido> pendentes = new PedidoBL(app()).listarHistoricosNaoEnviadosSincronizacao();
		assertEquals(1, pendentes.size());
		Pedido p = d.getIntent().getParcelableExtra("extra_ui_pedido");
		assertEquals(p.getId(), pendentes.get(0).getId());
		// The preference is set back off before the server history is read.
		AppUtils.getInstance().preferenciaAtualizar(app(), "pref_trabalhar_offline", false, Boolean.class);
		assertEquals("T", ultimoStatusNoServidor(p.getId()));

		// The same main screen is reused: the fab reopens the search so a cancelled order can be
		// opened, and its history dialog also hides the add button.
		clicar(main.findViewById(R.id.fab_buscar_pedidos));
		ActivityPedidoDetalhes cancelado = detalhes(main, buscar(main, "Escola"));
		assertEquals("Cancelado", texto(cancelado, R.id.card_pedido_detalhes_txt_status));
		clicar(cancelado.findViewById(R.id.card_pedido_detalhes_view_historico));
		assertEquals(View.GONE, ((AlertDialog) ultimoDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	/**
	 * Sharing from a row starts a chooser whose wrapped send intent carries the customer's name
	 * and a link built from the user's md5 and the order id, joined by a colon.
	 */
	@Test
	public void compartilharPedido() throws Exception {
		ActivityMain main = abrirMain();
		RecyclerView rv = listar(main, "Ana Paula");
		clicar(linha(rv, 0).findViewById(R.id.item_pedido_view_share));
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Compartilhe com seu cliente", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The expected id and md5 come from the business layer rather than the UI, so the shared
		// text is compared with stored data.
		String id = new PedidoBL(app()).buscarPedidosOFFLINE("Ana Paula").get(0).getId();
		String md5 = new UsuarioBL(app()).getUsuarioAutenticado().getMd5();
		assertEquals("Ana Paula Souza, confira o status do seu pedido:\n\nhttp://pedidos.example/app/vendas/pedido.view?id=" + md5 + ":" + id,
				envio.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * An edited order with no customer must not be reported as saved, so inserirPedidoOFFLINE has
	 * to return false.
	 */
	@Test
	public void pedidoQueNaoGravaNaoEDadoComoSalvo() throws Exception {
		// Only logs in and starts no activity, because this test and the next two work on the
		// business and data layers directly.
		logar();
		Pedido semCliente = new Pedido();
		semCliente.setEditado(true);
		semCliente.setStatus("N");
		semCliente.setNumero("-");
		assertFalse(new PedidoBL(app()).inserirPedidoOFFLINE(semCliente));
	}

	@Test
	public void numeroDePedidoBaixadoExiste() throws Exception {
		logar();
		new PedidoBL(app()).buscarPedidosONLINE("Papelaria");
		PedidoDL dl = new PedidoDL(app());
		// PedidoDL is opened before the query and closed after it.
		dl.open();
		// Finds number 000001 after the online search for "Papelaria".
		assertTrue(dl.existeNumeroPedido("000001", ""));
		dl.close();
	}

	/** Os itens baixados, gravados duas vezes pelo número do pedido, não se repetem e o pedido os acha. */
	@Test
	public void itensGravadosDuasVezesNaoSeRepetem() throws Exception {
		logar();
		PedidoBL bl = new PedidoBL(app());
		Pedido papelaria = bl.buscarPedidosONLINE("Papelaria").get(0);
		// Items are grouped by order number, which is the map shape deletarTodosInserirListaItens
		// takes.
		HashMap<String, List<ItemPedido>> itens = new HashMap<>();
		for (ItemPedido i : bl.sincronizarItensONLINE()) {
			itens.computeIfAbsent(i.getNumeroPedido(), k -> new ArrayList<>()).add(i);
		}
		PedidoDL dl = new PedidoDL(app());
		dl.open();
		dl.deletarTodosInserirListaItens(itens, EMAIL, "");
		// The second call with the same map must replace the rows rather than add to them, so the
		// count read back equals one grouping.
		dl.deletarTodosInserirListaItens(itens, EMAIL, "");
		dl.close();
		List<ItemPedido> lidos = bl.obterPedidoOFFLINE(papelaria.getId()).getArrItemPedido();
		// A null item list counts as zero, so the comparison fails instead of throwing.
		assertEquals(itens.get("000001").size(), lidos == null ? 0 : lidos.size());
	}

	/**
	 * After one order's details are opened, opening a different order must show that order's own
	 * customer. The customer search is run online first.
	 */
	@Test
	public void clienteDoPedidoAnteriorNaoPassaAoProximo() throws Exception {
		ActivityMain main = abrirMain();
		new ClienteBL(app()).buscarClientesONLINE("Escritório");
		detalhes(main, listar(main, "Escritório"));
		clicar(main.findViewById(R.id.fab_buscar_pedidos));
		ActivityPedidoDetalhes d = detalhes(main, buscar(main, "Ana Paula"));
		assertEquals("Ana Paula Souza", texto(d, R.id.card_pedido_detalhes_txt_nome));
	}

	/**
	 * Holds tasks before the row click, builds the details activity from the intent main started,
	 * and recreates it with recriarDuranteTarefa; the new instance must still load order 000002.
	 */
	@Test
	public void detalhesRecriandoATelaNaBuscaDoCliente() throws Exception {
		ActivityMain main = abrirMain();
		View l = linha(listar(main, "Escritório"), 0);
		segurarTarefas();
		clicar(l);
		// Building from the started intent gives the test its own controller, which
		// recriarDuranteTarefa needs.
		ActivityController<ActivityPedidoDetalhes> c = Robolectric.buildActivity(ActivityPedidoDetalhes.class, shadowOf(main).getNextStartedActivity()).setup();
		ActivityPedidoDetalhes d = recriarDuranteTarefa(c);
		esperar(() -> d.findViewById(R.id.card_pedido_detalhes_view_completa).getVisibility() == View.VISIBLE);
		assertEquals("000002", texto(d, R.id.card_pedido_detalhes_txt_numero));
	}

	/**
	 * Starts a search-all with tasks held, then leaves for the change-password screen and comes
	 * back; all six orders must still reach the list.
	 */
	@Test
	public void buscaDePedidosChegaAoVoltarDeOutraTela() throws Exception {
		ActivityMain main = abrirMain();
		MainTest.navegar(main, R.id.nav_pedidos);
		segurarTarefas();
		clicar(ultimoDialog().findViewById(R.id.dialog_buscar_pedidos_listagem_check_buscar_todos));
		clicar(ultimoDialog().findViewById(R.id.dialog_buscar_pedidos_listagem_btn_ok));
		MainTest.voltarAposTarefa(main, R.id.nav_alterar_senha, R.id.nav_pedidos);
		assertEquals(6, ((RecyclerView) main.findViewById(R.id.rv_list_pedidos)).getAdapter().getItemCount());
	}

	/**
	 * Stops and restarts main after a details visit, holds tasks, then leaves and returns; the
	 * list must still hold the earlier single "Papelaria" result.
	 */
	@Test
	public void atualizacaoDosPedidosChegaAoVoltarDeOutraTela() throws Exception {
		logar();
		org.robolectric.android.controller.ActivityController<ActivityMain> c = org.robolectric.Robolectric.buildActivity(ActivityMain.class,
				new Intent(app(), ActivityMain.class).putExtra("extra_acao_mostrar_menu_principal", true)).setup();
		ActivityMain main = c.get();
		detalhes(main, listar(main, "Papelaria"));
		c.pause().stop();
		segurarTarefas();
		c.restart().start().resume();
		MainTest.voltarAposTarefa(main, R.id.nav_alterar_senha, R.id.nav_pedidos);
		RecyclerView rv = main.findViewById(R.id.rv_list_pedidos);
		assertEquals(1, rv.getAdapter().getItemCount());
		assertEquals("Papelaria Estrela Ltda", PedidoIncluirTest.texto(linha(rv, 0), R.id.item_pedido_txt_nome));
	}
}
