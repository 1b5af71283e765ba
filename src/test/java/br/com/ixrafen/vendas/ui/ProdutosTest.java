/*
 * Robolectric tests for the product screens: the search dialog and list order, the fast scroller,
 * product details, the include and edit screens with their field validation, saves made online and
 * offline, and screens recreated while a save or load is held. abrirProdutos opens the list,
 * buscar fills the search dialog and returns the row titles through lista, and abrirDetalhes
 * clicks the row whose title matches. Prices are typed one digit at a time with digitar, and the
 * expected text is built with the app's own converter, so "350" must read as preco(3.50).
 * doServidor and local read the server list and the local store so that screen results can be
 * checked against stored data. offline() turns the offline preference on, and a test that needs to
 * go back online sets it off itself.
 */
package br.com.ixrafen.vendas.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.TesteBase;
import br.com.ixrafen.vendas.businesslayer.bl.ProdutoBL;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.datalayer.dao.ProdutoDL;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import static br.com.ixrafen.vendas.ui.ClientesTest.confirmar;
import static br.com.ixrafen.vendas.ui.ClientesTest.linhas;
import static br.com.ixrafen.vendas.ui.ClientesTest.alerta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dialog and row helpers come from TesteBase and ClientesTest.
 */
public class ProdutosTest extends TesteBase {

	/**
	 * Returns main with the products fragment current and its search dialog open, ready for
	 * buscar.
	 */
	private ActivityMain abrirProdutos() throws Exception {
		ActivityMain main = abrirMain();
		MainTest.navegar(main, R.id.nav_produtos);
		esperar(() -> main.getFragmentAtual() instanceof FragProdutoListagem);
		return main;
	}

	/** Busca pelo diálogo "Buscar Produto"; null marca 'buscar todos'. Devolve os nomes da lista. */
	private List<String> buscar(ActivityMain main, String texto) {
		// Uses the dialog on screen; between searches the caller reopens it with
		// fab_buscar_produtos.
		Dialog d = ultimoDialog();
		if (texto == null) {
			clicar(d.findViewById(R.id.dialog_buscar_produtos_listagem_check_buscar_todos));
		} else {
			((EditText) d.findViewById(R.id.dialog_buscar_produtos_listagem_input_query)).setText(texto);
		}
		clicar(d.findViewById(R.id.dialog_buscar_produtos_listagem_btn_ok));
		// The titles come back in list order, and abrirDetalhes uses a title's index as a child
		// position.
		return lista(main);
	}

	private static List<String> lista(ActivityMain main) {
		// Rows are read only after the progress bar is GONE.
		esperar(() -> main.findViewById(R.id.frag_produto_listagem_progress).getVisibility() == View.GONE);
		// linhas collects the title text of every row in the list.
		return linhas(main.findViewById(R.id.rv_list_produtos), R.id.item_catalogo_produto_txt_titulo);
	}

	private ActivityProdutoDetalhes abrirDetalhes(ActivityMain main, String busca, String nome) {
		List<String> nomes = buscar(main, busca);
		// A title missing from the list gives index -1 here.
		clicar(((RecyclerView) main.findViewById(R.id.rv_list_produtos)).getChildAt(nomes.indexOf(nome)));
		ActivityProdutoDetalhes det = proxima(main, ActivityProdutoDetalhes.class);
		// The details screen is awaited until its name field shows the clicked product.
		esperar(() -> texto(det, R.id.card_produto_detalhes_txt_nome).equals(nome));
		return det;
	}

	private static void offline() throws Exception {
		// The preference persists, so it stays on for later steps until it is set back to false.
		AppUtils.getInstance().preferenciaAtualizar(app(), "pref_trabalhar_offline", true, Boolean.class);
	}

	private static String preco(double valor) {
		// Expected prices go through the app's own converter, so the assertions do not depend on
		// the currency format.
		return ConverterUtils.getInstance().doubleToCurrency(valor);
	}

	private static void preencher(Activity a, int id, String valor) {
		((EditText) a.findViewById(id)).setText(valor);
	}

	/** Apaga o campo e digita um caractere por vez, como no teclado. */
	private static void digitar(Activity a, int id, String texto) {
		// Clearing the field and then appending one character at a time lets per-keystroke
		// handling run as it does with a keyboard; typing "350" yields the text of preco(3.50).
		EditText et = a.findViewById(id);
		et.setText("");
		for (char c : texto.toCharArray()) {
			et.append(String.valueOf(c));
		}
	}

	private static String erro(Activity a, int id) {
		// Returns null when the field shows no error.
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** A lista sem filtro substitui a local pela do servidor: o que sobra é o que o servidor tem. */
	private static Produto doServidor(String nome) throws Exception {
		// Matches the exact name and returns null when nothing matches; the empty filters fetch
		// the whole list.
		for (Produto p : new ProdutoBL(app()).buscarProdutosONLINE("", "")) {
			if (p.getNome().equals(nome)) {
				return p;
			}
		}
		return null;
	}

	private static Produto local(String busca) {
		// Fails the test unless exactly one local product matches.
		List<Produto> l = new ProdutoBL(app()).buscarProdutosPorFiltroOFFLINE(busca);
		assertEquals(1, l.size());
		return l.get(0);
	}

	/**
	 * A short term is rejected while the dialog stays open, the case-insensitive search shows two
	 * pens without the fast scroller, and the full list shows 12 products with the scroller,
	 * sorted without regard to case.
	 */
	@Test
	public void buscaEListaDeProdutos() throws Exception {
		ActivityMain main = abrirProdutos();
		Dialog d = ultimoDialog();
		((EditText) d.findViewById(R.id.dialog_buscar_produtos_listagem_input_query)).setText("ca ");
		clicar(d.findViewById(R.id.dialog_buscar_produtos_listagem_btn_ok));
		assertEquals("Insira ao menos 3 caracteres", ShadowToast.getTextOfLatestToast());
		// The dialog is still shown after the rejection, so the next buscar fills the same one.
		assertTrue(d.isShowing());

		assertEquals(Arrays.asList("Caneta azul", "Caneta preta"), buscar(main, "caneta"));
		assertEquals(View.GONE, main.findViewById(R.id.fastscroller).getVisibility());

		clicar(main.findViewById(R.id.fab_buscar_produtos));
		List<String> todos = buscar(main, null);
		assertEquals(12, ((RecyclerView) main.findViewById(R.id.rv_list_produtos)).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fastscroller).getVisibility());
		// A case-insensitively sorted copy must equal the displayed list, which proves the display
		// order.
		List<String> ordenados = new ArrayList<>(todos);
		Collections.sort(ordenados, String.CASE_INSENSITIVE_ORDER);
		assertEquals(ordenados, todos);

		// Clicks the row at the position buscar reported for this title.
		clicar(((RecyclerView) main.findViewById(R.id.rv_list_produtos)).getChildAt(todos.indexOf("Caderno 96 folhas")));
		ActivityProdutoDetalhes det = proxima(main, ActivityProdutoDetalhes.class);
		esperar(() -> texto(det, R.id.card_produto_detalhes_txt_nome).equals("Caderno 96 folhas"));
	}

	@Test
	public void detalhesDoProduto() throws Exception {
		ActivityMain main = abrirProdutos();
		ActivityProdutoDetalhes det = abrirDetalhes(main, "sulfite", "Papel sulfite A4");
		assertEquals("PAP-A4", texto(det, R.id.card_produto_detalhes_txt_codigo));
		assertEquals("PCT", texto(det, R.id.card_produto_detalhes_txt_unidade));
		assertEquals(preco(27.90), texto(det, R.id.card_produto_detalhes_txt_valor));
		assertEquals("Papel sulfite A4 75 g pacote com 500 folhas", texto(det, R.id.card_produto_detalhes_txt_descricao));

		// The edit menu item asks "Editar Produto?" before the edit screen starts, and that screen
		// opens with the code and price already filled in.
		shadowOf(det).clickMenuItem(R.id.action_edit_produto);
		assertEquals("Editar Produto?", alerta());
		confirmar();
		ActivityProdutoEditar ed = proxima(det, ActivityProdutoEditar.class);
		assertEquals("PAP-A4", ((EditText) ed.findViewById(R.id.et_card_produto_editar_txt_codigo)).getText().toString());
		assertEquals(preco(27.90), ((EditText) ed.findViewById(R.id.et_card_produto_editar_txt_valor)).getText().toString());
	}

	/**
	 * Opens the include screen from main's fab and fills every field; the unit is always "un",
	 * which incluirProdutoNoServidor expects to see shown as "UN".
	 */
	private ActivityProdutoIncluir preencherNovo(ActivityMain main, String nome, String codigo, String valor) {
		clicar(main.findViewById(R.id.fab_add_produto));
		ActivityProdutoIncluir inc = proxima(main, ActivityProdutoIncluir.class);
		preencher(inc, R.id.et_card_produto_incluir_txt_nome, nome);
		preencher(inc, R.id.et_card_produto_incluir_txt_codigo, codigo);
		preencher(inc, R.id.et_card_produto_incluir_txt_unidade, "un");
		digitar(inc, R.id.et_card_produto_incluir_txt_valor, valor);
		return inc;
	}

	/**
	 * Confirms the include, then expects the include screen to finish, a success toast, and a
	 * details screen started from it that shows the new name.
	 */
	private ActivityProdutoDetalhes salvarNovo(ActivityProdutoIncluir inc, String nome) {
		clicar(inc.findViewById(R.id.fab_ui_produto_incluir_confirmar_incluir));
		assertEquals("Incluir Produto?", alerta());
		confirmar();
		// The toast is read only after the include screen is finishing.
		esperar(inc::isFinishing);
		assertEquals("Produto incluído com sucesso", ShadowToast.getTextOfLatestToast());
		ActivityProdutoDetalhes det = proxima(inc, ActivityProdutoDetalhes.class);
		esperar(() -> texto(det, R.id.card_produto_detalhes_txt_nome).equals(nome));
		return det;
	}

	/**
	 * For an online include, the typed 350 shows as 3.50. The local record is no longer marked
	 * new, and its id, code and price match the server's copy.
	 */
	@Test
	public void incluirProdutoNoServidor() throws Exception {
		ActivityMain main = abrirMain();
		ActivityProdutoIncluir inc = preencherNovo(main, "Marca-texto amarelo", "MAR-AM", "350");
		assertEquals(preco(3.50), ((EditText) inc.findViewById(R.id.et_card_produto_incluir_txt_valor)).getText().toString());
		ActivityProdutoDetalhes det = salvarNovo(inc, "Marca-texto amarelo");
		assertEquals("UN", texto(det, R.id.card_produto_detalhes_txt_unidade));
		assertEquals(preco(3.50), texto(det, R.id.card_produto_detalhes_txt_valor));

		Produto salvo = local("MAR-AM");
		// isRegistroNovo is false for the stored record after an online save.
		assertFalse(ProdutoBL.isRegistroNovo(salvo));
		Produto servidor = doServidor("Marca-texto amarelo");
		assertEquals(salvo.getId(), servidor.getId());
		assertEquals("MAR-AM", servidor.getCodigo());
		// Price is compared with a 0.001 tolerance because it is a double.
		assertEquals(3.50, servidor.getPrecoTabela(), 0.001);
	}

	/**
	 * A single click reports all four field errors at once: the name and code have only two
	 * characters, the value is empty, and "CAIXAS" (six characters) exceeds the five allowed for
	 * the unit.
	 */
	@Test
	public void validacaoDoNovoProduto() throws Exception {
		ActivityMain main = abrirMain();
		ActivityProdutoIncluir inc = preencherNovo(main, "Cl", "AB", "");
		preencher(inc, R.id.et_card_produto_incluir_txt_unidade, "CAIXAS");
		clicar(inc.findViewById(R.id.fab_ui_produto_incluir_confirmar_incluir));
		assertEquals("pelo menos 3 caracteres", erro(inc, R.id.et_card_produto_incluir_txt_nome));
		assertEquals("pelo menos 3 caracteres", erro(inc, R.id.et_card_produto_incluir_txt_codigo));
		assertEquals("preencha o valor", erro(inc, R.id.et_card_produto_incluir_txt_valor));
		assertEquals("o tamanho máximo é 5 caracteres", erro(inc, R.id.et_card_produto_incluir_txt_unidade));

		preencher(inc, R.id.et_card_produto_incluir_txt_nome, "Clipes nº 2");
		preencher(inc, R.id.et_card_produto_incluir_txt_codigo, "CAN-AZ");
		preencher(inc, R.id.et_card_produto_incluir_txt_unidade, "CX");
		// "0" passes the empty check but fails the rule that the value must be above 0,00.
		digitar(inc, R.id.et_card_produto_incluir_txt_valor, "0");
		clicar(inc.findViewById(R.id.fab_ui_produto_incluir_confirmar_incluir));
		assertEquals("preencha um valor acima de 0,00", erro(inc, R.id.et_card_produto_incluir_txt_valor));

		digitar(inc, R.id.et_card_produto_incluir_txt_valor, "990");
		clicar(inc.findViewById(R.id.fab_ui_produto_incluir_confirmar_incluir));
		// The first alert is the include confirmation, which is read and accepted.
		alerta();
		confirmar();
		// CAN-AZ belongs to an existing product, so the save is refused after confirmation with a
		// message naming the code, and the screen stays open.
		assertEquals("Já existe um produto com o código CAN-AZ", alerta());
		assertFalse(inc.isFinishing());
		ultimoDialog().dismiss();

		// After the full server list is fetched, the same click shows a duplicate-code alert
		// straight away, with no confirmation first, and that message omits the code.
		new ProdutoBL(app()).buscarProdutosONLINE("", "");
		clicar(inc.findViewById(R.id.fab_ui_produto_incluir_confirmar_incluir));
		assertEquals("Já existe um produto com esse código", alerta());
	}

	/**
	 * An offline include gets a "PR" id, is flagged as edited, and heads the pending list. Going
	 * back to the list shows only the new product, without the search dialog.
	 */
	@Test
	public void incluirProdutoOffline() throws Exception {
		ActivityMain main = abrirMain();
		offline();
		salvarNovo(preencherNovo(main, "Régua 30 cm", "REG-30", "180"), "Régua 30 cm");
		Produto salvo = local("REG-30");
		assertTrue(salvo.getId().startsWith("PR"));
		assertTrue(salvo.isEditado());
		assertEquals(salvo.getId(), new ProdutoBL(app()).listarProdutosPendentesEnvio().get(0).getId());

		// The products list is entered again while still offline.
		MainTest.navegar(main, R.id.nav_produtos);
		esperar(() -> main.getFragmentAtual() instanceof FragProdutoListagem);
		assertEquals(Collections.singletonList("Régua 30 cm"), lista(main));
		assertFalse(ultimoDialog().isShowing());
	}

	/**
	 * Confirms the edit menu item and builds the edit activity from the started intent, so the
	 * returned instance is fully set up.
	 */
	private ActivityProdutoEditar abrirEdicao(ActivityProdutoDetalhes det) {
		shadowOf(det).clickMenuItem(R.id.action_edit_produto);
		confirmar();
		Intent i = shadowOf(det).getNextStartedActivity();
		return Robolectric.buildActivity(ActivityProdutoEditar.class, i).setup().get();
	}

	/**
	 * After the save, the edit screen finishes with result code 1003, and the test passes that
	 * result back to the details screen with receiveResult, because Robolectric does not deliver
	 * it on its own.
	 */
	private void salvarEdicao(ActivityProdutoDetalhes det, ActivityProdutoEditar ed) {
		clicar(ed.findViewById(R.id.fab_ui_produto_editar_confirmar_alterar));
		assertEquals("Atualizar Produto?", alerta());
		confirmar();
		esperar(ed::isFinishing);
		assertEquals("Produto atualizado com sucesso", ShadowToast.getTextOfLatestToast());
		assertEquals(1003, shadowOf(ed).getResultCode());
		shadowOf(det).receiveResult(shadowOf(det).getNextStartedActivityForResult().intent, shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
	}

	/**
	 * An online edit typed as 125 shows 1.25, and the server copy has the new name and price
	 * without the edited flag.
	 */
	@Test
	public void editarProdutoNoServidor() throws Exception {
		ActivityMain main = abrirProdutos();
		ActivityProdutoDetalhes det = abrirDetalhes(main, "borracha", "Borracha branca");
		ActivityProdutoEditar ed = abrirEdicao(det);
		preencher(ed, R.id.et_card_produto_editar_txt_nome, "Borracha branca macia");
		digitar(ed, R.id.et_card_produto_editar_txt_valor, "125");
		salvarEdicao(det, ed);
		esperar(() -> texto(det, R.id.card_produto_detalhes_txt_nome).equals("Borracha branca macia"));
		assertEquals(preco(1.25), texto(det, R.id.card_produto_detalhes_txt_valor));

		Produto servidor = doServidor("Borracha branca macia");
		assertEquals(1.25, servidor.getPrecoTabela(), 0.001);
		assertFalse(servidor.isEditado());
	}

	@Test
	public void editarProdutoOfflineEValidacao() throws Exception {
		ActivityMain main = abrirProdutos();
		buscar(main, null);
		// The fab reopens the search dialog that abrirDetalhes fills with its own term.
		clicar(main.findViewById(R.id.fab_buscar_produtos));
		ActivityProdutoDetalhes det = abrirDetalhes(main, "pen drive", "Pen drive 32 GB");
		offline();
		ActivityProdutoEditar ed = abrirEdicao(det);
		// An empty name gets the same three-character error as on the include screen.
		preencher(ed, R.id.et_card_produto_editar_txt_nome, "");
		clicar(ed.findViewById(R.id.fab_ui_produto_editar_confirmar_alterar));
		assertEquals("pelo menos 3 caracteres", erro(ed, R.id.et_card_produto_editar_txt_nome));

		preencher(ed, R.id.et_card_produto_editar_txt_nome, "Pen drive 64 GB");
		preencher(ed, R.id.et_card_produto_editar_txt_codigo, "MOU-USB");
		clicar(ed.findViewById(R.id.fab_ui_produto_editar_confirmar_alterar));
		// While offline, the code MOU-USB collides with another product and the alert comes at the
		// click, with no confirmation.
		assertEquals("Já existe um produto com esse código", alerta());
		ultimoDialog().dismiss();

		preencher(ed, R.id.et_card_produto_editar_txt_codigo, "PEN-64");
		salvarEdicao(det, ed);
		esperar(() -> texto(det, R.id.card_produto_detalhes_txt_nome).equals("Pen drive 64 GB"));

		// Back online, a search shows the new name, yet the local record stays flagged and
		// pending, so the search does not send the edit.
		AppUtils.getInstance().preferenciaAtualizar(app(), "pref_trabalhar_offline", false, Boolean.class);
		clicar(main.findViewById(R.id.fab_buscar_produtos));
		assertEquals(Collections.singletonList("Pen drive 64 GB"), buscar(main, "pen drive"));
		Produto salvo = local("PEN-64");
		assertTrue(salvo.isEditado());
		assertEquals(salvo.getId(), new ProdutoBL(app()).listarProdutosPendentesEnvio().get(0).getId());
	}

	/** O mesmo produto guardado no aparelho também para outro vendedor não muda quando este o edita. */
	@Test
	public void editarProdutoNaoMudaODeOutroVendedor() throws Exception {
		logar();
		Produto caneta = doServidor("Caneta azul");
		ProdutoDL dl = new ProdutoDL(app());
		dl.open();
		// A copy of the same product is stored under another seller's account; after this seller's
		// offline update, that copy must keep the old name.
		dl.inserir(caneta, "outro@ixrafen.example");
		dl.close();
		caneta.setNome("Caneta azul fina");
		caneta.setEditado(true);
		assertTrue(new ProdutoBL(app()).atualizarProdutosOFFLINE(Collections.singletonList(caneta)));
		dl.open();
		// obter takes the product id, an empty second argument and the owning account.
		assertEquals("Caneta azul", dl.obter(caneta.getId(), "", "outro@ixrafen.example").getNome());
		dl.close();
	}

	/**
	 * An image cached under an id and prefix must be found with the same pair.
	 */
	@Test
	public void imagemDeProdutoFicaNaCache() {
		AppUtils.getInstance().cacheAdicionarImagem(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "2001", "PR");
		assertTrue(AppUtils.getInstance().cacheExisteImagem("2001", "PR"));
	}

	/**
	 * Holds tasks before the row click, builds the details activity from the started intent, and
	 * recreates it; the new instance must still show the product.
	 */
	@Test
	public void detalhesDoProdutoRecriandoATela() throws Exception {
		ActivityMain main = abrirProdutos();
		List<String> nomes = buscar(main, "borracha");
		segurarTarefas();
		clicar(((RecyclerView) main.findViewById(R.id.rv_list_produtos)).getChildAt(nomes.indexOf("Borracha branca")));
		ActivityController<ActivityProdutoDetalhes> c = Robolectric.buildActivity(ActivityProdutoDetalhes.class, shadowOf(main).getNextStartedActivity()).setup();
		ActivityProdutoDetalhes det = recriarDuranteTarefa(c);
		assertEquals("Borracha branca", texto(det, R.id.card_produto_detalhes_txt_nome));
	}

	/**
	 * The edit is confirmed while tasks are held and the screen is then recreated; the new
	 * instance must still finish and show the success toast.
	 */
	@Test
	public void editarProdutoRecriandoATela() throws Exception {
		ActivityMain main = abrirProdutos();
		ActivityProdutoDetalhes det = abrirDetalhes(main, "borracha", "Borracha branca");
		shadowOf(det).clickMenuItem(R.id.action_edit_produto);
		confirmar();
		ActivityController<ActivityProdutoEditar> c = Robolectric.buildActivity(ActivityProdutoEditar.class, shadowOf(det).getNextStartedActivity()).setup();
		preencher(c.get(), R.id.et_card_produto_editar_txt_nome, "Borracha branca macia");
		clicar(c.get().findViewById(R.id.fab_ui_produto_editar_confirmar_alterar));
		assertEquals("Atualizar Produto?", alerta());
		// Tasks are held only after the confirmation alert is up, so the held work is the save
		// started by confirmar.
		segurarTarefas();
		confirmar();
		ActivityProdutoEditar ed = recriarDuranteTarefa(c);
		assertTrue(ed.isFinishing());
		assertEquals("Produto atualizado com sucesso", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Same check for the include screen; after recreation it also starts details with the new
	 * Produto in extra_produto.
	 */
	@Test
	public void incluirProdutoRecriandoATela() throws Exception {
		ActivityMain main = abrirMain();
		clicar(main.findViewById(R.id.fab_add_produto));
		ActivityController<ActivityProdutoIncluir> c = Robolectric.buildActivity(ActivityProdutoIncluir.class, shadowOf(main).getNextStartedActivity()).setup();
		preencher(c.get(), R.id.et_card_produto_incluir_txt_nome, "Marca-texto amarelo");
		preencher(c.get(), R.id.et_card_produto_incluir_txt_codigo, "MAR-AM");
		digitar(c.get(), R.id.et_card_produto_incluir_txt_valor, "350");
		clicar(c.get().findViewById(R.id.fab_ui_produto_incluir_confirmar_incluir));
		assertEquals("Incluir Produto?", alerta());
		segurarTarefas();
		confirmar();
		ActivityProdutoIncluir inc = recriarDuranteTarefa(c);
		assertTrue(inc.isFinishing());
		assertEquals("Produto incluído com sucesso", ShadowToast.getTextOfLatestToast());
		assertEquals("MAR-AM", ((Produto) shadowOf(inc).getNextStartedActivity().getParcelableExtra("extra_produto")).getCodigo());
	}

	/**
	 * Starts a search-all with tasks held, then leaves for the change-password screen and comes
	 * back; all 12 products must reach the list.
	 */
	@Test
	public void buscaDeProdutosChegaAoVoltarDeOutraTela() throws Exception {
		ActivityMain main = abrirProdutos();
		segurarTarefas();
		clicar(ultimoDialog().findViewById(R.id.dialog_buscar_produtos_listagem_check_buscar_todos));
		clicar(ultimoDialog().findViewById(R.id.dialog_buscar_produtos_listagem_btn_ok));
		MainTest.voltarAposTarefa(main, R.id.nav_alterar_senha, R.id.nav_produtos);
		assertEquals(12, ((RecyclerView) main.findViewById(R.id.rv_list_produtos)).getAdapter().getItemCount());
	}

	/**
	 * Stops and restarts main after a details visit, holds tasks, then leaves and returns; the
	 * list must still show the two pen results from the earlier search.
	 */
	@Test
	public void atualizacaoDosProdutosChegaAoVoltarDeOutraTela() throws Exception {
		logar();
		org.robolectric.android.controller.ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class,
				new Intent(app(), ActivityMain.class).putExtra("extra_acao_mostrar_menu_principal", true)).setup();
		ActivityMain main = c.get();
		MainTest.navegar(main, R.id.nav_produtos);
		abrirDetalhes(main, "caneta", "Caneta azul");
		c.pause().stop();
		segurarTarefas();
		c.restart().start().resume();
		MainTest.voltarAposTarefa(main, R.id.nav_alterar_senha, R.id.nav_produtos);
		assertEquals(Arrays.asList("Caneta azul", "Caneta preta"), lista(main));
	}
}
