/*
 * Robolectric tests for the main activity that drive the navigation drawer, the main menu card and
 * its buttons, and the offline switch. Each test then checks the fragment shown, the toolbar title
 * and subtitle, and the summary counters against data loaded through the business-layer classes.
 * navegar is the shared step: it fires a drawer item and then runs the main looper so the screen
 * change is applied before any assertion, and PedidoIncluirTest calls it too. Tests that need
 * server data call logar first and fetch clients or orders online before the activity is opened.
 */
package br.com.ixrafen.vendas.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.TesteBase;
import br.com.ixrafen.vendas.businesslayer.bl.ClienteBL;
import br.com.ixrafen.vendas.businesslayer.bl.PedidoBL;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.model.Pedido;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import static br.com.ixrafen.vendas.ui.LoginTest.esperarAlerta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends TesteBase {

	/**
	 * Selects a drawer item through the menu's performIdentifierAction, as a tap on that item
	 * would.
	 */
	static void navegar(ActivityMain main, int item) {
		NavigationView nav = main.findViewById(R.id.ui_main_navegacao);
		nav.getMenu().performIdentifierAction(item, 0);
		// Runs the work the item handler posted to the main looper; assertions made before this
		// would still see the previous screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A tarefa segurada termina com a tela "outra" aberta; de volta à tela, com as novas tarefas
	 * seguradas, só a nova tentativa de entrega (5 s depois) pode preenchê-la.
	 */
	static void voltarAposTarefa(ActivityMain main, int outra, int tela) throws InterruptedException {
		navegar(main, outra);
		soltarTarefas();
		segurarTarefas();
		navegar(main, tela);
		// Six seconds of looper time covers the 5-second retry with a one-second margin; a plain
		// idle() would not move the clock far enough to reach it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	/**
	 * Only VISIBLE counts, so INVISIBLE and GONE both read as hidden; an id absent from the
	 * current layout makes findViewById return null and this call throw.
	 */
	private static boolean visivel(ActivityMain main, int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void menuPrincipalMostraResumoDoVendedor() throws Exception {
		logar();
		List<Cliente> clientes = new ClienteBL(app()).buscarClientesONLINE("");
		new PedidoBL(app()).buscarPedidosONLINE("");
		// Builds a local draft (edited, incomplete, status N) for the first client and stores it
		// offline; it is the order expected as pending and at the top of the latest-orders list
		// with the edit icon.
		Pedido rascunho = new Pedido();
		rascunho.setEditado(true);
		rascunho.setCompleto(false);
		rascunho.setStatus("N");
		rascunho.setCliente(clientes.get(0));
		rascunho.setEmissao(ConverterUtils.getInstance().dateToStringDDMMYYYY(new Date()));
		rascunho.setNumero("-");
		rascunho.setParcela("0");
		assertTrue(new PedidoBL(app()).inserirPedidoOFFLINE(rascunho));

		ActivityMain main = abrirMain();
		esperar(() -> visivel(main, R.id.card_menu_principal_view_ultimos_pedidos));
		// Ten clients come from the online fetch above; the pending count of 1 is the draft alone,
		// so the orders fetched online are not counted as pending.
		assertEquals("10", texto(main, R.id.card_menu_principal_txt_clientes_carteira));
		assertEquals("1", texto(main, R.id.card_menu_principal_txt_pedidos_pendentes));
		// No sync has been recorded yet, so the sync-time field shows the placeholder text.
		assertEquals("Sem dados", texto(main, R.id.card_menu_principal_txt_hora_data_sincronizacao));
		assertEquals(clientes.get(0).getNome(), texto(main, R.id.item_pedido_menu_principal_1_txt_nome));
		assertTrue(visivel(main, R.id.item_pedido_menu_principal_1_view_edit));
		assertEquals("Ana Paula Souza", texto(main, R.id.item_pedido_menu_principal_2_txt_nome));
		assertEquals("Escola Aprender Mais", texto(main, R.id.item_pedido_menu_principal_3_txt_nome));
		assertTrue(visivel(main, R.id.item_pedido_menu_principal_3_view_share));

		// Records a sync time now and re-enters the overview; the card must then show that
		// timestamp as date and hour, so the value is read again each time the overview is shown.
		AppUtils.getInstance().preferenciaAtualizarUltimaSincronizacao(app());
		long agora = AppUtils.getInstance().preferenciaUltimaSincronizacao(app());
		navegar(main, R.id.nav_visao_geral);
		esperar(() -> texto(main, R.id.card_menu_principal_txt_hora_data_sincronizacao)
				.equals(ConverterUtils.getInstance().timestampToStringDDMMYYYYasHHMM(agora)));
	}

	@Test
	public void menuPrincipalSemDadosMostraNenhumPedido() throws Exception {
		// Without logar or any fetch nothing is stored, so both counters read 0 and the
		// empty-orders view is shown instead of the list.
		ActivityMain main = abrirMain();
		esperar(() -> visivel(main, R.id.card_menu_principal_view_sem_pedidos));
		assertEquals("0", texto(main, R.id.card_menu_principal_txt_clientes_carteira));
		assertEquals("0", texto(main, R.id.card_menu_principal_txt_pedidos_pendentes));
	}

	@Test
	public void botoesDoMenuPrincipal() throws Exception {
		ActivityMain main = abrirMain();
		clicar(main.findViewById(R.id.card_menu_principal_txtbutton_ver_mais));
		// See more asks for confirmation first; only the positive button switches to the orders
		// list.
		assertEquals("Ver todos os pedidos?", esperarAlerta(null));
		((AlertDialog) ultimoDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> main.getFragmentAtual() instanceof FragPedidoListagem);

		navegar(main, R.id.nav_visao_geral);
		clicar(main.findViewById(R.id.card_menu_principal_view_sincronizar));
		esperar(() -> main.getFragmentAtual() instanceof FragSincronizar);

		navegar(main, R.id.nav_visao_geral);
		// The client and product buttons start separate activities, checked with proxima, while
		// the order button stays in this activity and opens the client list in pick-a-client mode
		// under the title "Novo pedido".
		clicar(main.findViewById(R.id.fab_add_cliente));
		proxima(main, ActivityClienteIncluir.class);
		clicar(main.findViewById(R.id.fab_add_produto));
		proxima(main, ActivityProdutoIncluir.class);
		clicar(main.findViewById(R.id.fab_add_pedido));
		esperar(() -> main.getFragmentAtual() instanceof FragClienteListagem);
		assertTrue(visivel(main, R.id.frag_cliente_listagem_view_selecione_pedido));
		assertEquals("Novo pedido", main.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void trabalharOfflineMostraNaToolbarEListasLeemSQLite() throws Exception {
		logar();
		new ClienteBL(app()).buscarClientesONLINE("");
		ActivityMain main = abrirMain();
		assertNull(main.getSupportActionBar().getSubtitle());
		((Switch) main.findViewById(R.id.switch_trabalhar_offline)).setChecked(true);
		assertEquals("Trabalhando offline", main.getSupportActionBar().getSubtitle().toString());
		assertTrue(AppUtils.getInstance().preferenciaTrabalharOffline(app()));

		// Keeps the latest dialog so assertSame below can show that opening the client list
		// offline raised no new dialog, while the ten clients fetched earlier are still listed.
		android.app.Dialog antes = ultimoDialog();
		navegar(main, R.id.nav_clientes);
		esperar(() -> main.getFragmentAtual() instanceof FragClienteListagem);
		RecyclerView lista = main.findViewById(R.id.rv_list_clientes);
		esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 10);
		assertSame(antes, ultimoDialog());
		assertEquals("Trabalhando offline", main.getSupportActionBar().getSubtitle().toString());

		navegar(main, R.id.nav_visao_geral);
		esperar(() -> main.getFragmentAtual() instanceof FragMenuPrincipal);
		// Looked up again after returning to the overview; it must come back checked, matching the
		// stored preference, and unchecking it clears the subtitle.
		Switch sw = main.findViewById(R.id.switch_trabalhar_offline);
		assertTrue(sw.isChecked());
		sw.setChecked(false);
		assertNull(main.getSupportActionBar().getSubtitle());
	}

	@Test
	public void navegacaoMostraCadaTela() throws Exception {
		ActivityMain main = abrirMain();
		esperar(() -> main.getFragmentAtual() instanceof FragMenuPrincipal);
		// itens and telas are parallel arrays: entry i is a drawer item and the fragment class it
		// must show; both the new-order and the clients items lead to the client list.
		int[] itens = {R.id.nav_novo_pedido, R.id.nav_clientes, R.id.nav_pedidos, R.id.nav_produtos, R.id.nav_cenario_vendas,
				R.id.nav_graficos, R.id.nav_sincronizar, R.id.nav_alterar_senha, R.id.nav_visao_geral};
		Class<?>[] telas = {FragClienteListagem.class, FragClienteListagem.class, FragPedidoListagem.class, FragProdutoListagem.class,
				FragCenarioVendas.class, FragGraficos.class, FragSincronizar.class, FragAlterarSenha.class, FragMenuPrincipal.class};
		for (int i = 0; i < itens.length; i++) {
			navegar(main, itens[i]);
			Class<?> tela = telas[i];
			esperar(() -> tela.isInstance(main.getFragmentAtual()));
			NavigationView nav = main.findViewById(R.id.ui_main_navegacao);
			// For every screen the toolbar title must equal the drawer item's own title.
			assertEquals(nav.getMenu().findItem(itens[i]).getTitle().toString(), main.getSupportActionBar().getTitle().toString());
		}
		// The user details item starts a separate activity instead of swapping fragments.
		navegar(main, R.id.nav_usuario_detalhes);
		proxima(main, ActivityUsuarioDetalhes.class);

		// An intent carrying the boolean extra id_frag_8 makes a fresh main activity open straight
		// on the sync screen.
		Intent i = new Intent(app(), ActivityMain.class).putExtra("id_frag_8", true);
		ActivityMain sync = Robolectric.buildActivity(ActivityMain.class, i).setup().get();
		esperar(() -> sync.getFragmentAtual() instanceof FragSincronizar);
	}

	@Test
	public void menuPrincipalMostraTerceiroPedidoAoVoltar() throws Exception {
		logar();
		// Fetching only orders that match "Ana" leaves too few for the third slot, which stays
		// GONE.
		new PedidoBL(app()).buscarPedidosONLINE("Ana");
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class,
				new Intent(app(), ActivityMain.class).putExtra("extra_acao_mostrar_menu_principal", true)).setup();
		ActivityMain main = c.get();
		esperar(() -> visivel(main, R.id.card_menu_principal_view_ultimos_pedidos));
		assertEquals(View.GONE, main.findViewById(R.id.card_menu_principal_item_pedido_3).getVisibility());

		// Fetching all orders and then cycling pause and resume must refresh the card without
		// recreating the activity: the third slot appears with its client, and the see-more button
		// shows.
		new PedidoBL(app()).buscarPedidosONLINE("");
		c.pause().resume();
		esperar(() -> texto(main, R.id.item_pedido_menu_principal_3_txt_nome).equals("Mercado Central Ltda"));
		assertTrue(visivel(main, R.id.card_menu_principal_item_pedido_2));
		assertTrue(visivel(main, R.id.card_menu_principal_item_pedido_3));
		assertTrue(visivel(main, R.id.card_menu_principal_txtbutton_ver_mais));
	}
}
