/*
 * Robolectric tests of the sync screen (FragSincronizar inside ActivityMain) against the test
 * server from TesteBase. They cover pending and downloadable counts, a full download, uploading
 * records written while 'Trabalhar offline' was on, session failures, cancelling, and keeping
 * state across navigation and recreation. criarOffline and criarClienteOffline switch the offline
 * preference on, write records locally through the BL classes and switch it off again, so each
 * later sync runs online. Local results are checked with SQL counts through contar, and server
 * results through the ONLINE calls of the BL classes. segurarTarefas and soltarTarefas hold and
 * release background work, so a test can recreate or navigate while a task is still running.
 */
package br.com.ixrafen.vendas.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.TesteBase;
import br.com.ixrafen.vendas.businesslayer.bl.ClienteBL;
import br.com.ixrafen.vendas.businesslayer.bl.PedidoBL;
import br.com.ixrafen.vendas.businesslayer.bl.ProdutoBL;
import br.com.ixrafen.vendas.businesslayer.bl.SincronizacaoBL;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.datalayer.utils.SQLiteHelper;
import br.com.ixrafen.vendas.internetlayer.parser.ParserJSON;
import br.com.ixrafen.vendas.internetlayer.webservice.InternetUtils;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.model.HistoricoPedido;
import br.com.ixrafen.vendas.model.ItemPedido;
import br.com.ixrafen.vendas.model.Pedido;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static br.com.ixrafen.vendas.ui.MainTest.navegar;
import static br.com.ixrafen.vendas.ui.MainTest.voltarAposTarefa;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SincronizarTest extends TesteBase {
	/**
	 * Expected both when the sync screen opens and when a sync runs after servidor.recarregar.
	 */
	private static final String SESSAO_INVALIDA = "Sessão inválida ou expirada. Entre novamente no aplicativo.";

	/**
	 * Opens a new readable database for each call and closes it in finally, even when the query
	 * throws. The SQL must yield a single number in its first column, since longForQuery reads
	 * only that.
	 */
	private static long contar(String sql) {
		SQLiteDatabase db = new SQLiteHelper(app()).getReadableDatabase();
		try {
			return DatabaseUtils.longForQuery(db, sql, null);
		} finally {
			db.close();
		}
	}

	/**
	 * The counts are taken as loaded once the initial progress view is GONE. Because of the &&,
	 * that view is looked up only once FragSincronizar is the current fragment.
	 */
	private static void esperarContagens(ActivityMain main) {
		esperar(() -> main.getFragmentAtual() instanceof FragSincronizar
				&& main.findViewById(R.id.frag_sincronizar_progress_inicial).getVisibility() == View.GONE);
	}

	@Test
	public void sincronizarPeloCardBaixaDadosDoServidor() throws Exception {
		ActivityMain main = abrirMain();
		esperar(() -> main.getFragmentAtual() instanceof FragMenuPrincipal);
		assertEquals("Sem dados", texto(main, R.id.card_menu_principal_txt_hora_data_sincronizacao));
		clicar(main.findViewById(R.id.card_menu_principal_view_sincronizar));
		esperarContagens(main);
		assertEquals("Nenhum registro pendende de envio", texto(main, R.id.frag_sincronizar_tv_info_enviar));
		// 61 is the sum of the rows the download then stores: 10 clients + 12 products + 6 orders
		// + 15 items + 18 history entries.
		assertEquals("61 registros novos/atualizados para baixar", texto(main, R.id.frag_sincronizar_tv_info_receber));
		assertEquals("Última atualização: desconhecida", texto(main, R.id.frag_sincronizar_tv_ultima_sincronizacao));

		clicar(main.findViewById(R.id.sincronizar_btn_tudo));
		// The button stays disabled while a sync runs, so its coming back enabled marks the end of
		// the download.
		esperar(() -> main.findViewById(R.id.sincronizar_btn_tudo).isEnabled());
		assertEquals("Nenhum registro novo para baixar", texto(main, R.id.frag_sincronizar_tv_info_receber));
		String ultima = texto(main, R.id.frag_sincronizar_tv_ultima_sincronizacao);
		assertTrue(ultima.matches("Última atualização: \\d\\d/\\d\\d/\\d{4} .*"));

		assertEquals(10, contar("select count(*) from cliente"));
		assertEquals(12, contar("select count(*) from produto"));
		assertEquals(6, contar("select count(*) from pedido"));
		assertEquals(15, contar("select count(*) from ItemPedido"));
		assertEquals(18, contar("select count(*) from HistoricoPedido"));
		// All 6 downloaded orders must have at least one item stored locally.
		assertEquals(6, contar("select count(distinct id_pedido) from ItemPedido where id_pedido in (select id from pedido)"));

		navegar(main, R.id.nav_visao_geral);
		esperar(() -> main.getFragmentAtual() instanceof FragMenuPrincipal);
		// The home card must show the same date and time as the sync screen, without the prefix.
		assertEquals(ultima, "Última atualização: " + texto(main, R.id.card_menu_principal_txt_hora_data_sincronizacao));

		navegar(main, R.id.nav_sincronizar);
		esperarContagens(main);
		assertEquals("Nenhum registro novo para baixar", texto(main, R.id.frag_sincronizar_tv_info_receber));
		// With nothing to send or receive, this run only shows a toast and leaves the button
		// enabled.
		clicar(main.findViewById(R.id.sincronizar_btn_tudo));
		assertEquals("Não existem registros para sincronizar", ShadowToast.getTextOfLatestToast());
		assertTrue(main.findViewById(R.id.sincronizar_btn_tudo).isEnabled());
	}

	/**
	 * Sets the 'pref_trabalhar_offline' preference. While it is true, the helpers below expect the
	 * ONLINE calls to send nothing.
	 */
	private static void offline(boolean ligado) throws Exception {
		AppUtils.getInstance().preferenciaAtualizar(app(), "pref_trabalhar_offline", ligado, Boolean.class);
	}

	/** Com 'Trabalhar offline' ligado a inclusão online não sai e a tela grava o cliente no aparelho. */
	private static Cliente criarClienteOffline() throws Exception {
		Cliente cli = new Cliente();
		cli.setNome("Bazar Offline");
		// This CNPJ is one that CgcValidatorTest shows passing the check digits.
		cli.setCgc("11222333000181");
		cli.setPessoa("J");
		cli.setCidade("Campinas");
		cli.setUf("SP");
		cli.setEndereco("Rua das Flores, 10");
		cli.setBairro("Centro");
		cli.setCep("13010000");
		cli.setEmail("bazar@exemplo.com.br");
		cli.setSite("bazar.exemplo.com.br");
		cli.setEditado(true);
		assertNull(new ClienteBL(app()).incluirClientesONLINE(new ArrayList<>(Collections.singletonList(cli)), false));
		new ClienteBL(app()).incluirClientesOFFLINE(Collections.singletonList(cli));
		return cli;
	}

	/** Cliente, produto, pedido (com os dois) e status criados com 'Trabalhar offline' ligado, como as telas fazem. */
	private static Pedido[] criarOffline() throws Exception {
		PedidoBL pedidoBL = new PedidoBL(app());
		// The order found by name is read again by id, and its items and history are used below.
		// Both calls run before offline mode is switched on, so they reach the server.
		Pedido daAna = pedidoBL.buscarPedidosONLINE("Ana").get(0);
		daAna = pedidoBL.obterPedidoONLINE(daAna.getId());
		offline(true);
		Cliente cli = criarClienteOffline();

		Produto prod = new Produto();
		prod.setEditado(true);
		prod.setNome("Clipe offline");
		prod.setCodigo("CLI-OFF");
		prod.setUnidade("CX");
		prod.setDescricao("Clipe");
		prod.setPrecoTabela(5.0);
		new ProdutoBL(app()).incluirProdutoOFFLINE(prod);

		Pedido p = new Pedido();
		p.setEditado(true);
		p.setStatus("N");
		p.setCliente(cli);
		p.setEmissao(ConverterUtils.getInstance().dateToStringDDMMYYYY(new Date()));
		p.setNumero("-");
		p.setParcela("1");
		p.setDescontoGlobal(0.0);
		assertTrue(pedidoBL.inserirPedidoOFFLINE(p));
		// Items take p.getId() after the insert, so they point at the id the stored order has. 4 x
		// 5.0 = 20.0 and 3 x 2.5 = 7.5 make the 27.5 total checked after the upload.
		ItemPedido ip = new ItemPedido();
		ip.setIdPedido(p.getId());
		ip.setNumeroPedido("-");
		ip.setProduto(prod);
		ip.setCodigo("1");
		ip.setPrecoVenda(5.0);
		ip.setQuantidade(4);
		// The second item uses a product that already exists on the server, so the order mixes it
		// with the product made offline.
		ItemPedido daLoja = new ItemPedido();
		daLoja.setIdPedido(p.getId());
		daLoja.setNumeroPedido("-");
		daLoja.setProduto(daAna.getArrItemPedido().get(0).getProduto());
		daLoja.setCodigo("2");
		daLoja.setPrecoVenda(2.5);
		daLoja.setQuantidade(3);
		p.setArrItemPedido(new ArrayList<>(Arrays.asList(ip, daLoja)));
		p.setFormaPagamento("");
		p.calcularTotalPedido();
		// The order was inserted as 'N'. It now gets an 'A' history entry and status 'A' before
		// backupPedido saves it again.
		p.setArrHistoricoPedido(new ArrayList<>(Collections.singletonList(historico(p, "A", Pedido.STATUS_AFATURAR))));
		p.setStatus("A");
		assertTrue(pedidoBL.backupPedido(p, true));

		// An existing server order gets an 'F' status change that is stored only locally. After
		// the sync, the server must report 'F' for it.
		daAna.getArrHistoricoPedido().add(historico(daAna, "F", Pedido.STATUS_FATURADO));
		assertTrue(pedidoBL.atualizarStatusPedidoOFFLINE(daAna));
		// Switched off before returning, so the sync each test then starts goes online.
		offline(false);
		return new Pedido[]{p, daAna};
	}

	/**
	 * History entries get local ids from gerarIdHistoricoLocal and the edited flag. The sync test
	 * expects no edited history to be left afterwards.
	 */
	private static HistoricoPedido historico(Pedido p, String status, String descricao) {
		HistoricoPedido h = new HistoricoPedido();
		h.setId(PedidoBL.gerarIdHistoricoLocal());
		h.setIdPedido(p.getId());
		h.setStatus(status);
		h.setStatusDescricao(descricao);
		h.setDataHora(ConverterUtils.getInstance().dateToStringDDMMYYYYHHMMSS(new Date()));
		h.setIsEditado(true);
		return h;
	}

	@Test
	public void sincronizarEnviaRegistrosFeitosOffline() throws Exception {
		logar();
		Pedido[] pedidos = criarOffline();
		ActivityPedidoDetalhes detalhes = Robolectric.buildActivity(ActivityPedidoDetalhes.class,
				new Intent(app(), ActivityPedidoDetalhes.class).putExtra("extra_ui_pedido", pedidos[0])).setup().get();
		// The share action is clicked again on each check until a dialog exists. For this order
		// made offline, that dialog asks for a sync, and its OK button opens ActivityMain on the
		// sync screen.
		esperar(() -> {
			shadowOf(detalhes).clickMenuItem(R.id.action_compartilhar_pedido);
			return ultimoDialog() != null;
		});
		clicar(ultimoDialog().findViewById(R.id.dialog_sync_necessaria_btn_ok));
		ActivityMain main = proxima(detalhes, ActivityMain.class);
		esperarContagens(main);
		assertEquals("4 registros pendentes de envio", texto(main, R.id.frag_sincronizar_tv_info_enviar));

		clicar(main.findViewById(R.id.sincronizar_btn_tudo));
		esperar(() -> "Sincronização finalizada".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Nenhum registro pendende de envio", texto(main, R.id.frag_sincronizar_tv_info_enviar));
		// After the upload, no local row may keep an id starting with CL, PR or PE, or keep the
		// edited flag.
		assertEquals(0, contar("select count(*) from cliente where id like 'CL%' or is_editado=1"));
		assertEquals(0, contar("select count(*) from produto where id like 'PR%' or is_editado=1"));
		assertEquals(0, contar("select count(*) from pedido where id like 'PE%' or is_editado=1"));
		assertEquals(0, contar("select count(*) from HistoricoPedido where is_editado=1"));
		assertEquals(1, contar("select count(*) from cliente where endereco='Rua das Flores, 10' and cep='13010000'"));

		Cliente cli = new ClienteBL(app()).buscarClientesONLINE("Bazar Offline").get(0);
		Produto prod = new ProdutoBL(app()).buscarProdutosONLINE("Clipe offline", "").get(0);
		PedidoBL pedidoBL = new PedidoBL(app());
		Pedido novo = pedidoBL.obterPedidoONLINE(pedidoBL.buscarPedidosONLINE("Bazar Offline").get(0).getId());
		// The uploaded order must point at the server ids of the client and product created
		// offline.
		assertEquals(cli.getId(), novo.getCliente().getId());
		assertEquals(prod.getId(), novo.getArrItemPedido().get(0).getProduto().getId());
		// Reads the order straight through InternetUtils and ParserJSON, casting getMensagem to a
		// list, to check the totals the server holds.
		Pedido recebido = ((List<Pedido>) new ParserJSON().tratarDetalhesPedido(InternetUtils.getInstance()
				.obterPedido(AppUtils.getInstance().getCredencial(app()), novo.getId())).getMensagem()).get(0);
		assertEquals(20.0, recebido.getArrItemPedido().get(0).getValorTotal(), 0.001);
		assertEquals(7.5, recebido.getArrItemPedido().get(1).getValorTotal(), 0.001);
		assertEquals(27.5, Double.parseDouble(recebido.getValorTotal()), 0.001);
		Cliente noServidor = new ClienteBL(app()).obterClienteONLINE(cli.getId());
		assertEquals("Rua das Flores, 10", noServidor.getEndereco());
		assertEquals("Centro", noServidor.getBairro());
		assertEquals("13010000", noServidor.getCep());
		assertEquals("bazar@exemplo.com.br", noServidor.getEmail());
		assertEquals("F", pedidoBL.obterPedidoONLINE(pedidos[1].getId()).getSiglaStatusAtual());
	}

	/**
	 * android.R.id.message is the message view of a platform AlertDialog.
	 */
	private static String mensagem(Dialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}


	@Test
	public void falhasDoServidorAparecemNaTela() throws Exception {
		ActivityMain main = abrirMain();
		// After servidor.recarregar the session is expected to be invalid. Opening the sync screen
		// then shows the session alert and the empty-result view.
		servidor.recarregar();
		navegar(main, R.id.nav_sincronizar);
		esperar(() -> ultimoDialog() != null && ultimoDialog().isShowing());
		Dialog alerta = ultimoDialog();
		assertEquals(SESSAO_INVALIDA, mensagem(alerta));
		assertEquals(View.VISIBLE, main.findViewById(R.id.frag_sincronizar_view_sem_resultado).getVisibility());
		alerta.dismiss();

		logar();
		offline(true);
		criarClienteOffline();
		offline(false);
		navegar(main, R.id.nav_sincronizar);
		esperarContagens(main);
		assertEquals("1 registro pendente de envio", texto(main, R.id.frag_sincronizar_tv_info_enviar));
		// Called again after logging in and creating a pending client, so the sync run itself
		// fails on the session.
		servidor.recarregar();
		clicar(main.findViewById(R.id.sincronizar_btn_tudo));
		// Waits for a new dialog rather than the first alert. The failed run must leave no
		// last-sync time, keep the client pending and leave the button enabled.
		esperar(() -> ultimoDialog() != alerta && ultimoDialog().isShowing());
		assertEquals(SESSAO_INVALIDA, mensagem(ultimoDialog()));
		assertEquals("Falha no recebimento de dados", ShadowToast.getTextOfLatestToast());
		assertEquals("Última atualização: desconhecida", texto(main, R.id.frag_sincronizar_tv_ultima_sincronizacao));
		assertEquals(1, contar("select count(*) from cliente where is_editado=1"));
		assertTrue(main.findViewById(R.id.sincronizar_btn_tudo).isEnabled());
	}

	@Test
	public void cancelarInterrompeAntesDoEnvio() throws Exception {
		logar();
		offline(true);
		criarClienteOffline();
		offline(false);
		ActivityMain main = abrirMain();
		navegar(main, R.id.nav_sincronizar);
		esperarContagens(main);
		main.findViewById(R.id.sincronizar_btn_tudo).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.sincronizar_ll_barra_sincronizar).getVisibility());
		clicar(main.findViewById(R.id.sincronizar_btn_cancelar));
		// AsyncTask.execute runs tasks one at a time, in order, on its default executor. Once this
		// empty task finishes, any task queued before it on that executor has finished too.
		boolean[] fim = {false};
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				fim[0] = true;
			}
		}.execute();
		esperar(() -> fim[0]);

		// After cancelling, the bar must be hidden, no toast shown and the client still pending
		// upload.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.sincronizar_ll_barra_sincronizar).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("Última atualização: desconhecida", texto(main, R.id.frag_sincronizar_tv_ultima_sincronizacao));
		assertEquals(1, contar("select count(*) from cliente where is_editado=1"));
		assertTrue(main.findViewById(R.id.sincronizar_btn_tudo).isEnabled());
	}

	@Test
	public void contagemLocalDosRegistrosBaixados() throws Exception {
		logar();
		// The online searches leave their results stored locally, and
		// obterQuantidadeRegistrosLocal then counts them: index 0 holds clients, index 1 products.
		new ClienteBL(app()).buscarClientesONLINE("");
		new ProdutoBL(app()).buscarProdutosONLINE("", "");
		long[] locais = new SincronizacaoBL(app()).obterQuantidadeRegistrosLocal();
		assertEquals(10, locais[0]);
		assertEquals(12, locais[1]);
	}

	@Test
	public void contagensTerminamEmOutraTelaEAparecemAoVoltar() throws Exception {
		ActivityMain main = abrirMain();
		segurarTarefas();
		navegar(main, R.id.nav_sincronizar);
		// Tasks are held so the counts are still pending when voltarAposTarefa moves to the
		// overview and back. The counts must show on return.
		voltarAposTarefa(main, R.id.nav_visao_geral, R.id.nav_sincronizar);
		assertEquals(View.GONE, main.findViewById(R.id.frag_sincronizar_progress_inicial).getVisibility());
		assertEquals("61 registros novos/atualizados para baixar", texto(main, R.id.frag_sincronizar_tv_info_receber));
	}

	@Test
	public void recriarDuranteSincronizacaoMantemBotaoDesativado() throws Exception {
		logar();
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class,
				new Intent(app(), ActivityMain.class).putExtra("id_frag_8", true)).setup();
		esperarContagens(c.get());
		segurarTarefas();
		clicar(c.get().findViewById(R.id.sincronizar_btn_tudo));
		// The screen is recreated while the sync is held. The new screen must keep the button
		// disabled until the sync ends.
		c.recreate();
		assertFalse(c.get().findViewById(R.id.sincronizar_btn_tudo).isEnabled());
		soltarTarefas();
		esperar(() -> c.get().findViewById(R.id.sincronizar_btn_tudo).isEnabled());
		assertEquals("Nenhum registro novo para baixar", texto(c.get(), R.id.frag_sincronizar_tv_info_receber));
	}
}
