/*
 * Round trip between the app's BL classes and the web service replica, with no screens involved. A
 * newly registered seller must be refused at login until the verification link that the replica
 * recorded is opened. After that, the new account must see no clients. The test then logs in as
 * the sample account, sends an order built by novoPedido for one of its clients, and finds that
 * order again in the server listing to compare the fields that went out.
 */
package br.com.ixrafen.vendas;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import br.com.ixrafen.vendas.businesslayer.bl.ClienteBL;
import br.com.ixrafen.vendas.businesslayer.bl.PedidoBL;
import br.com.ixrafen.vendas.businesslayer.bl.ProdutoBL;
import br.com.ixrafen.vendas.businesslayer.bl.UsuarioBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.model.HistoricoPedido;
import br.com.ixrafen.vendas.model.ItemPedido;
import br.com.ixrafen.vendas.model.Pedido;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.model.Usuario;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Ida e volta com a réplica do web service só pelas classes BL do app. */
public class ServidorTest extends TesteBase {

	/**
	 * The order is first stored offline with number "-" and zero installments, and the item and
	 * history entry then read pedido.getId() from that insert. The delivery date, notes, payment
	 * terms and status "A" are set only in memory afterwards and are not stored again here; the
	 * caller sends the returned object.
	 */
	private static Pedido novoPedido(Cliente cliente, Produto produto) {
		ConverterUtils c = ConverterUtils.getInstance();
		Pedido pedido = new Pedido();
		pedido.setEditado(true);
		pedido.setCompleto(false);
		pedido.setStatus("N");
		pedido.setCliente(cliente);
		pedido.setEmissao(c.dateToStringDDMMYYYY(new Date()));
		pedido.setNumero("-");
		pedido.setParcela("0");
		pedido.setDescontoGlobal(0.00);
		assertTrue(new PedidoBL(app()).inserirPedidoOFFLINE(pedido));

		ItemPedido ip = new ItemPedido();
		ip.setIdPedido(pedido.getId());
		ip.setNumeroPedido(pedido.getNumero());
		ip.setProduto(produto);
		ip.setPrecoVenda(produto.getPrecoTabela());
		ip.setDesconto(0.0);
		// One line of 4 units at the table price of the first "Caderno" product; the total of 50.0
		// that the test expects rests on this line.
		ip.setQuantidade(4);
		ip.setCodigo("1");
		List<ItemPedido> itens = new ArrayList<>();
		itens.add(ip);
		pedido.setArrItemPedido(itens);

		Calendar entrega = Calendar.getInstance();
		entrega.add(Calendar.DAY_OF_MONTH, 7);
		pedido.setEntrega(c.dateToStringDDMMYYYY(entrega.getTime()));
		pedido.setObservacao("Entregar pela manhã");
		pedido.setParcela("2");
		pedido.setFormaPagamento("Boleto");
		// Runs after the item list is attached so that the total includes the item.
		pedido.calcularTotalPedido();

		HistoricoPedido h = new HistoricoPedido();
		// The history entry gets a locally generated id and sequence 0, and is marked edited. The
		// order's own status is switched to "A" only after this entry is in place.
		h.setId(PedidoBL.gerarIdHistoricoLocal());
		h.setStatus("A");
		h.setStatusDescricao(Pedido.STATUS_AFATURAR);
		h.setIdPedido(pedido.getId());
		h.setSequencial(0);
		h.setDataHora(c.dateToStringDDMMYYYYHHMMSS(new Date()));
		h.setIsEditado(true);
		List<HistoricoPedido> hs = new ArrayList<>();
		hs.add(h);
		pedido.setArrHistoricoPedido(hs);
		pedido.setStatus("A");
		return pedido;
	}

	@Test
	public void cadastroVerificacaoLoginEPedido() throws Exception {
		Usuario u = new Usuario();
		u.setNome("Nova Vendedora");
		u.setEmail("nova@ixrafen.example");
		u.setPassword("novasenha1");
		u.setCelular("11912345678");
		u.setCelularIsWhatsApp(true);
		new UsuarioBL(app()).cadastrar(u);
		// A login straight after registration must throw AplicacaoException. Only the message's
		// ",-1" ending is checked.
		try {
			new UsuarioBL(app()).logar(u.getEmail(), "novasenha1");
			fail("entrou sem verificar o e-mail");
		} catch (AplicacaoException e) {
			assertTrue(e.getMessage().endsWith(",-1"));
		}
		// Opening the link that the replica recorded for this email verifies the account. A 200
		// answer is required before the same login is tried again and accepted.
		HttpURLConnection link = (HttpURLConnection) new URL(servidor.getUltimoLinkVerificacao(u.getEmail())).openConnection();
		assertEquals(200, link.getResponseCode());
		new UsuarioBL(app()).logar(u.getEmail(), "novasenha1");
		assertEquals("Nova Vendedora", new UsuarioBL(app()).getUsuarioAutenticado().getNome());
		List<Cliente> daNova = new ClienteBL(app()).buscarClientesONLINE("");
		// A fresh account may get either null or an empty list.
		assertTrue(daNova == null || daNova.isEmpty());

		// Switches to the sample account, which the replica serves with exactly 10 clients.
		logar();
		List<Cliente> clientes = new ClienteBL(app()).buscarClientesONLINE("");
		assertEquals(10, clientes.size());
		Cliente cliente = null;
		// If several clients share the name, the last one wins.
		for (Cliente c : clientes) {
			if (c.getNome().equals("Livraria Saber Ltda")) {
				cliente = c;
			}
		}
		assertNotNull(cliente);
		Produto produto = new ProdutoBL(app()).buscarProdutosONLINE("Caderno", "").get(0);

		// The returned order must no longer count as a new record for PedidoBL.isRegistroNovo.
		Pedido enviado = new PedidoBL(app()).inserirPedidoONLINE(novoPedido(cliente, produto), false);
		assertNotNull(enviado);
		assertFalse(PedidoBL.isRegistroNovo(enviado));

		Pedido listado = null;
		// The order is matched by id in the full online listing, not by number.
		for (Pedido p : new PedidoBL(app()).buscarPedidosONLINE("")) {
			if (p.getId().equals(enviado.getId())) {
				listado = p;
			}
		}
		assertNotNull(listado);
		assertEquals(enviado.getNumero(), listado.getNumero());
		assertEquals("Livraria Saber Ltda", listado.getCliente().getNome());
		// The total arrives as a string and is compared as a number, within 0.001.
		assertEquals(50.0, Double.parseDouble(listado.getValorTotal()), 0.001);
		assertEquals(Pedido.STATUS_AFATURAR, listado.getDescricaoStatus());
		assertEquals("Entregar pela manhã", listado.getObservacao());
		assertEquals("2", listado.getParcela());
		assertEquals("Boleto", listado.getFormaPagamento());
		// The delivery date set a week ahead must come back as the same string.
		assertEquals(enviado.getEntrega(), listado.getEntrega());
	}
}
