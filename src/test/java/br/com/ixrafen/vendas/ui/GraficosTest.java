/*
 * Robolectric tests of the charts screen and of online-only screens while working offline. The
 * charts are read once their progress view is gone. enviarPedido then sends one order through
 * PedidoBL, and reopening the screen must show its 25.00 total in the 30-day sum, the pie and the
 * current-month bar. Other tests answer the working-offline question and check the no-result
 * views, or leave for another screen while the load is held.
 */
package br.com.ixrafen.vendas.ui;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.TesteBase;
import br.com.ixrafen.vendas.businesslayer.bl.PedidoBL;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.model.HistoricoPedido;
import br.com.ixrafen.vendas.model.ItemPedido;
import br.com.ixrafen.vendas.model.Pedido;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import static br.com.ixrafen.vendas.ui.MainTest.navegar;
import static br.com.ixrafen.vendas.ui.MainTest.voltarAposTarefa;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class GraficosTest extends TesteBase {

	/**
	 * Waits for both the fragment and its progress view to be GONE, so the texts and charts are
	 * filled when the caller reads them. Calling it again after a change reopens the screen with
	 * fresh values.
	 */
	private static void abrirGraficos(ActivityMain main) {
		navegar(main, R.id.nav_graficos);
		esperar(() -> main.getFragmentAtual() instanceof FragGraficos
				&& main.findViewById(R.id.frag_graficos_progress).getVisibility() == View.GONE);
	}

	/**
	 * Collects each entry's y value in order, so a data set can be compared with a list such as
	 * [1, 0, 1, 3, 0, 1].
	 */
	private static List<Float> valores(List<? extends Entry> entradas) {
		List<Float> l = new ArrayList<>();
		for (Entry e : entradas) {
			l.add(e.getVal());
		}
		return l;
	}

	/**
	 * Uses the app's own converter, so the expected text has the same currency format the screen
	 * shows.
	 */
	private static String moeda(double v) {
		return ConverterUtils.getInstance().doubleToCurrency(v);
	}

	/** Pedido de 10 canetas azuis (R$ 25,00) para a Livraria Saber, enviado como a tela de novo pedido envia. */
	private static void enviarPedido() throws Exception {
		Cliente cli = new Cliente();
		cli.setId("1006");
		cli.setCodigo("000106");
		cli.setNome("Livraria Saber Ltda");
		Produto prod = new Produto();
		prod.setId("2001");
		prod.setCodigo("CAN-AZ");
		prod.setNome("Caneta azul");
		prod.setUnidade("UN");
		prod.setPrecoTabela(2.5);
		// The order is first inserted offline with status N and number "-" so that it gets the id
		// the item and the history entry then reference.
		Pedido p = new Pedido();
		p.setEditado(true);
		p.setStatus("N");
		p.setCliente(cli);
		p.setEmissao(ConverterUtils.getInstance().dateToStringDDMMYYYY(new Date()));
		p.setNumero("-");
		p.setParcela("1");
		p.setFormaPagamento("");
		PedidoBL pedidoBL = new PedidoBL(app());
		pedidoBL.inserirPedidoOFFLINE(p);
		ItemPedido ip = new ItemPedido();
		ip.setIdPedido(p.getId());
		ip.setProduto(prod);
		ip.setCodigo("1");
		ip.setPrecoVenda(2.5);
		ip.setQuantidade(10);
		p.setArrItemPedido(new ArrayList<>(Collections.singletonList(ip)));
		// Total is 10 × 2.5 = 25.00, the amount the later assertions add to the screen's values.
		p.calcularTotalPedido();
		// One history entry with a locally generated id moves the order to status A
		// (STATUS_AFATURAR) before it is sent online. This is the first pie slice. A null result
		// from inserirPedidoONLINE fails the helper.
		HistoricoPedido h = new HistoricoPedido();
		h.setId(PedidoBL.gerarIdHistoricoLocal());
		h.setIdPedido(p.getId());
		h.setStatus("A");
		h.setStatusDescricao(Pedido.STATUS_AFATURAR);
		h.setDataHora(ConverterUtils.getInstance().dateToStringDDMMYYYYHHMMSS(new Date()));
		h.setIsEditado(true);
		p.setArrHistoricoPedido(new ArrayList<>(Collections.singletonList(h)));
		p.setStatus("A");
		assertNotNull(pedidoBL.inserirPedidoONLINE(p, false));
	}

	@Test
	public void graficosMostramRelatoriosDoServidor() throws Exception {
		ActivityMain main = abrirMain();
		abrirGraficos(main);
		// These are the values before the new order. mesAtual keeps the third of the three bars,
		// so the later bar check is relative, not fixed.
		assertEquals(moeda(400.80), texto(main, R.id.frag_graficos_txt_30_dias));
		assertEquals("54% abaixo da média do mês anterior", texto(main, R.id.frag_graficos_txt_30_dias_caption));
		assertEquals("Lápis HB", texto(main, R.id.frag_graficos_txt_produto));
		assertEquals("200 vendidos", texto(main, R.id.frag_graficos_txt_produto_detalhes));
		assertEquals("7", texto(main, R.id.frag_graficos_txt_clientes_inativos));
		assertEquals(moeda(736.10), texto(main, R.id.frag_graficos_txt_potencial_vendas));
		PieData pizza = ((PieChart) main.findViewById(R.id.chart1)).getData();
		assertEquals(Arrays.asList("A Faturar", "Faturado", "Em Transporte", "Entregue", "Devolvido", "Cancelado"), pizza.getXVals());
		assertEquals(Arrays.asList(1f, 0f, 1f, 3f, 0f, 1f), valores(pizza.getDataSetByIndex(0).getYVals()));
		BarData barras = ((BarChart) main.findViewById(R.id.chart2)).getData();
		assertEquals(3, barras.getXValCount());
		float mesAtual = barras.getDataSetByIndex(0).getYVals().get(2).getVal();

		enviarPedido();
		abrirGraficos(main);
		// After the 25.00 order, the 30-day total becomes 400.80 + 25.00 = 425.80 and the A
		// Faturar slice goes from 1 to 2. The third bar grows by 25, with 0.01 tolerance for float
		// rounding.
		assertEquals(moeda(425.80), texto(main, R.id.frag_graficos_txt_30_dias));
		pizza = ((PieChart) main.findViewById(R.id.chart1)).getData();
		assertEquals(2f, pizza.getDataSetByIndex(0).getYVals().get(0).getVal(), 0);
		barras = ((BarChart) main.findViewById(R.id.chart2)).getData();
		assertEquals(mesAtual + 25f, barras.getDataSetByIndex(0).getYVals().get(2).getVal(), 0.01);

		// Clicking the products card must open the product details and load the same top product
		// named on the card.
		clicar(main.findViewById(R.id.frag_graficos_view_produtos));
		ActivityProdutoDetalhes detalhes = proxima(main, ActivityProdutoDetalhes.class);
		esperar(() -> "Lápis HB".equals(texto(detalhes, R.id.card_produto_detalhes_txt_nome)));
	}

	/**
	 * Takes the newest dialog and checks that it is the working-offline question. It then presses
	 * the given button and idles the main looper, so the answer's effects run before the caller
	 * asserts.
	 */
	private static void responderOffline(int botao) {
		AlertDialog d = (AlertDialog) ultimoDialog();
		assertEquals(app().getString(R.string.trabalhando_offline), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		d.getButton(botao).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void telasOnlinePerguntamQuandoOffline() throws Exception {
		ActivityMain main = abrirMain();
		// Sets the offline preference directly instead of through the switch, so each online
		// screen asks on entry.
		AppUtils.getInstance().preferenciaAtualizar(app(), "pref_trabalhar_offline", true, Boolean.class);

		navegar(main, R.id.nav_sincronizar);
		// The positive answer proceeds online, and the sync screen then shows the count to
		// download from the server.
		responderOffline(DialogInterface.BUTTON_POSITIVE);
		esperar(() -> "61 registros novos/atualizados para baixar".equals(texto(main, R.id.frag_sincronizar_tv_info_receber)));

		navegar(main, R.id.nav_graficos);
		// The negative answer refuses going online, so the charts screen shows its no-result view
		// and hides the card root instead of loading.
		responderOffline(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.frag_graficos_view_sem_resultado).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.card_graficos_view_root).getVisibility());

		navegar(main, R.id.nav_cenario_vendas);
		// The same refusal on the sales scenario screen must show that screen's own no-result
		// view.
		responderOffline(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.frag_cenario_vendas_view_sem_resultado).getVisibility());
	}

	@Test
	public void graficosRecebemOsDadosAoVoltarDeOutraTela() throws Exception {
		ActivityMain main = abrirMain();
		// Tasks are held before the charts open, and voltarAposTarefa gets the password item and
		// the charts item. On return, the progress view must be gone and the 30-day total shown.
		segurarTarefas();
		navegar(main, R.id.nav_graficos);
		voltarAposTarefa(main, R.id.nav_alterar_senha, R.id.nav_graficos);
		assertEquals(View.GONE, main.findViewById(R.id.frag_graficos_progress).getVisibility());
		assertEquals(moeda(400.80), texto(main, R.id.frag_graficos_txt_30_dias));
	}
}
