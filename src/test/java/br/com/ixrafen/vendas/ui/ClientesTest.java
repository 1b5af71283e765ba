/*
 * Robolectric tests for the client screens, run against the web service replica. They cover
 * listing and searching inside ActivityMain, the details screen, and adding and editing clients,
 * both online and with the offline preference turned on. They also recreate a screen while a held
 * background task is running, and return from another screen while a result is still pending.
 * main() logs in and keeps the ActivityController in controle, so a test that pauses or restarts
 * ActivityMain must open it through main() or abrirClientes(). The helpers act as a user would:
 * they find dialogs with ultimoDialog, click buttons and idle the main looper, then read the
 * results from views and from ClienteBL queries.
 */
package br.com.ixrafen.vendas.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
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
import br.com.ixrafen.vendas.businesslayer.bl.ClienteBL;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.datalayer.dao.ClienteDL;
import br.com.ixrafen.vendas.model.Cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClientesTest extends TesteBase {

	/**
	 * Set only by main(); it stays null in tests that never call main() or abrirClientes().
	 */
	private ActivityController<ActivityMain> controle;

	/** Sem isso o Spinner do Robolectric avisa a seleção duas vezes, e as máscaras de CPF/CNPJ se duplicam. */
	@Before
	public void spinnerReal() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void spinnerPadrao() {
		// Cleared after each test so other test classes keep Robolectric's default spinner
		// behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	private ActivityMain main() throws Exception {
		logar();
		// Built the same way as TesteBase.abrirMain, but the controller is kept so that lifecycle
		// steps can be replayed later through controle.
		controle = Robolectric.buildActivity(ActivityMain.class, new Intent(app(), ActivityMain.class).putExtra("extra_acao_mostrar_menu_principal", true)).setup();
		return controle.get();
	}

	private ActivityMain abrirClientes() throws Exception {
		ActivityMain main = main();
		MainTest.navegar(main, R.id.nav_clientes);
		// Opening the clients entry must bring up the search dialog without any further action.
		// The wait ends only when both the fragment is current and that dialog is showing, so
		// buscar can use ultimoDialog at once.
		esperar(() -> main.getFragmentAtual() instanceof FragClienteListagem && ultimoDialog() != null && ultimoDialog().isShowing());
		return main;
	}

	/** Busca pelo diálogo "Buscar Cliente"; null marca 'buscar todos'. Devolve os nomes da lista. */
	private List<String> buscar(ActivityMain main, String texto) {
		Dialog d = ultimoDialog();
		if (texto == null) {
			clicar(d.findViewById(R.id.dialog_buscar_clientes_listagem_check_buscar_todos));
		} else {
			((EditText) d.findViewById(R.id.input_parametro_cliente)).setText(texto);
		}
		clicar(d.findViewById(R.id.dialog_buscar_clientes_listagem_btn_ok));
		// The progress view becoming GONE marks the end of the search; the rows are read only
		// after that.
		esperar(() -> main.findViewById(R.id.frag_cliente_listagem_progress).getVisibility() == View.GONE);
		return linhas(main.findViewById(R.id.rv_list_clientes), R.id.item_cliente_txt_nome);
	}

	/** Os nomes das linhas que a tela mostra. */
	static List<String> linhas(RecyclerView rv, int idTexto) {
		// Waits for any pending layout so the children match the adapter. Only attached children
		// are read, so items of a long list that are off screen are missing from the result.
		esperar(() -> !rv.isLayoutRequested());
		List<String> r = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			r.add(((TextView) rv.getChildAt(i).findViewById(idTexto)).getText().toString());
		}
		return r;
	}

	static void confirmar() {
		// The latest dialog must be an AlertDialog, or the cast fails. Idling the looper
		// afterwards lets the confirmed action start before the caller goes on.
		Dialog d = ultimoDialog();
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Espera um AlertDialog na tela e devolve a mensagem dele. */
	static String alerta() {
		esperar(() -> ultimoDialog() instanceof AlertDialog && ultimoDialog().isShowing());
		// Waiting for isShowing matters: an AlertDialog that was dismissed earlier would otherwise
		// be read.
		return ((TextView) ultimoDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private ActivityClienteDetalhes abrirDetalhes(ActivityMain main, String busca, String nome) {
		List<String> nomes = buscar(main, busca);
		// The row is chosen by the name's index among the visible rows that buscar returned, so
		// the name must be on screen.
		clicar(((RecyclerView) main.findViewById(R.id.rv_list_clientes)).getChildAt(nomes.indexOf(nome)));
		ActivityClienteDetalhes det = proxima(main, ActivityClienteDetalhes.class);
		// The details screen loads asynchronously, so the wait is for the name to appear, not just
		// for the activity to exist.
		esperar(() -> texto(det, R.id.lv_card_clientes_txt_nome).equals(nome));
		return det;
	}

	private static void offline() throws Exception {
		// Turns on pref_trabalhar_offline through AppUtils; saves made after this in a test are
		// expected to stay on the device.
		AppUtils.getInstance().preferenciaAtualizar(app(), "pref_trabalhar_offline", true, Boolean.class);
	}

	/** A lista sem filtro substitui a local pela do servidor: o que sobra é o que o servidor tem. */
	private static Cliente doServidor(String nome) throws Exception {
		// Looks the name up in the online list and returns the device's copy with that id. Returns
		// null if the server has no client with exactly that name.
		for (Cliente c : new ClienteBL(app()).buscarClientesONLINE("")) {
			if (c.getNome().equals(nome)) {
				return new ClienteBL(app()).obterClienteOFFLINE(c.getId());
			}
		}
		return null;
	}

	private static Cliente local(String busca) {
		List<Cliente> l = new ClienteBL(app()).buscarClientesOFFLINE(busca, null);
		// Fails the test unless the offline search finds exactly one client, then reloads that
		// client by id.
		assertEquals(1, l.size());
		return new ClienteBL(app()).obterClienteOFFLINE(l.get(0).getId());
	}

	@Test
	public void buscaEListaDeClientes() throws Exception {
		ActivityMain main = abrirClientes();
		Dialog d = ultimoDialog();
		((EditText) d.findViewById(R.id.input_parametro_cliente)).setText(" ab ");
		clicar(d.findViewById(R.id.dialog_buscar_clientes_listagem_btn_ok));
		assertEquals("Insira ao menos 3 caracteres", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		// The two clients matching "campinas", in the order shown. A short result like this keeps
		// the fast scroller GONE, while the full list of 10 makes it VISIBLE.
		assertEquals(Arrays.asList("Ana Paula Souza", "Mercado Central Ltda"), buscar(main, "campinas"));
		assertEquals(View.GONE, main.findViewById(R.id.fastscroller).getVisibility());

		clicar(main.findViewById(R.id.fab_buscar_clientes));
		List<String> todos = buscar(main, null);
		// Counts the adapter's items rather than the laid-out rows, since not all ten may be
		// attached.
		assertEquals(10, ((RecyclerView) main.findViewById(R.id.rv_list_clientes)).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fastscroller).getVisibility());
		List<String> ordenados = new ArrayList<>(todos);
		// The visible names must already be in case-insensitive alphabetical order.
		Collections.sort(ordenados, String.CASE_INSENSITIVE_ORDER);
		assertEquals(ordenados, todos);

		clicar(((RecyclerView) main.findViewById(R.id.rv_list_clientes)).getChildAt(todos.indexOf("Escola Aprender Mais")));
		ActivityClienteDetalhes det = proxima(main, ActivityClienteDetalhes.class);
		esperar(() -> texto(det, R.id.lv_card_clientes_txt_nome).equals("Escola Aprender Mais"));
	}

	@Test
	public void cidadeVoltaNaLinhaReciclada() throws Exception {
		logar();
		Cliente c = new Cliente();
		c.setNome("Abel Rocha");
		c.setPessoa("F");
		c.setCgc("52998224725");
		new ClienteBL(app()).incluirClientesONLINE(new ArrayList<>(Collections.singletonList(c)), false);

		ActivityMain main = abrirClientes();
		buscar(main, null);
		RecyclerView rv = main.findViewById(R.id.rv_list_clientes);
		while (rv.canScrollVertically(1)) {
			// Scrolls in 40-pixel steps until the list cannot move further down, so rows are
			// recycled along the way.
			rv.scrollBy(0, 40);
		}
		for (int i = 0; i < rv.getChildCount(); i++) {
			assertEquals(View.VISIBLE, rv.getChildAt(i).findViewById(R.id.item_cliente_txt_cidadeuf).getVisibility());
		}
	}

	@Test
	public void detalhesDoCliente() throws Exception {
		logar();
		Cliente c = new Cliente();
		c.setNome("Bazar Boa Vista");
		c.setPessoa("F");
		c.setCgc("52998224725");
		c.setTelefone("1932221100");
		c.setEmail("bazar@boavista.example");
		c.setSite("boavista.example");
		c.setCidade("Campinas");
		c.setUf("SP");
		new ClienteBL(app()).incluirClientesONLINE(new ArrayList<>(Collections.singletonList(c)), false);

		ActivityMain main = abrirClientes();
		ActivityClienteDetalhes det = abrirDetalhes(main, "bazar", "Bazar Boa Vista");
		// Person type "F" is shown as "Física", the CPF with dots and a dash, city and UF joined
		// by " / ", and an empty address as "-".
		assertEquals("Física", texto(det, R.id.lv_card_clientes_txt_pessoa));
		assertEquals("529.982.247-25", texto(det, R.id.lv_card_clientes_txt_cgc));
		assertEquals("Campinas / SP", texto(det, R.id.lv_card_clientes_txt_cidadeuf));
		assertEquals("-", texto(det, R.id.lv_card_clientes_txt_logradouro));

		clicar(det.findViewById(R.id.card_cliente_detalhes_view_telefone));
		Intent i = shadowOf(det).getNextStartedActivity();
		// The phone card opens the dialer with a tel: URI of the stored number.
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:1932221100", i.getDataString());

		clicar(det.findViewById(R.id.card_cliente_detalhes_view_email));
		i = shadowOf(det).getNextStartedActivity();
		// The email card opens a chooser that wraps an ACTION_SEND, with the stored address first
		// in EXTRA_EMAIL.
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		Intent email = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("bazar@boavista.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		ResolveInfo navegador = new ResolveInfo();
		navegador.activityInfo = new ActivityInfo();
		navegador.activityInfo.packageName = "com.android.browser";
		navegador.activityInfo.name = "Browser";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://boavista.example")), navegador);
		clicar(det.findViewById(R.id.card_cliente_detalhes_view_site));
		i = shadowOf(det).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://boavista.example", i.getDataString());

		clicar(det.findViewById(R.id.ui_cliente_detalhes_btn_incluir_pedido));
		// Starting a new order asks for confirmation first, and the started ActivityPedidoIncluir
		// must carry the client with the same id as the client sent above.
		assertEquals("Novo Pedido?", alerta());
		confirmar();
		i = shadowOf(det).getNextStartedActivity();
		assertEquals(ActivityPedidoIncluir.class.getName(), i.getComponent().getClassName());
		assertEquals(c.getId(), ((Cliente) i.getParcelableExtra("extra_obj_cliente")).getId());

		shadowOf(det).clickMenuItem(R.id.action_edit_cliente);
		// Editing also asks for confirmation, and the editor opens with the current name filled
		// in.
		assertEquals("Editar Cliente?", alerta());
		confirmar();
		ActivityClienteEditar ed = proxima(det, ActivityClienteEditar.class);
		assertEquals("Bazar Boa Vista", ((EditText) ed.findViewById(R.id.et_card_clientes_editar_txt_nome)).getText().toString());
	}

	private static void preencher(Activity a, int id, String valor) {
		((EditText) a.findViewById(id)).setText(valor);
	}

	private static String erro(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		// null means the field shows no error.
		return e == null ? null : e.toString();
	}

	private ActivityClienteIncluir preencherNovo(ActivityMain main, String nome, String cpf) {
		clicar(main.findViewById(R.id.fab_add_cliente));
		ActivityClienteIncluir inc = proxima(main, ActivityClienteIncluir.class);
		((Spinner) inc.findViewById(R.id.sp_card_clientes_incluir_txt_tipo_pessoa)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		preencher(inc, R.id.et_card_clientes_incluir_txt_nome, nome);
		preencher(inc, R.id.et_card_clientes_incluir_txt_cgc, cpf);
		preencher(inc, R.id.et_card_clientes_incluir_txt_cidade, "Campinas");
		preencher(inc, R.id.et_card_clientes_incluir_txt_telefone, "19 3222-1100");
		preencher(inc, R.id.et_card_clientes_incluir_txt_mail, "ze@exemplo.example");
		return inc;
	}

	private ActivityClienteDetalhes salvarNovo(ActivityClienteIncluir inc, String nome) {
		// Confirming must finish the insert screen, show the success toast and start the details
		// screen for the new client.
		clicar(inc.findViewById(R.id.fab_ui_cliente_incluir_confirmar));
		assertEquals("Inserir Cliente?", alerta());
		confirmar();
		esperar(inc::isFinishing);
		assertEquals("Cliente adicionado com sucesso", ShadowToast.getTextOfLatestToast());
		ActivityClienteDetalhes det = proxima(inc, ActivityClienteDetalhes.class);
		esperar(() -> texto(det, R.id.lv_card_clientes_txt_nome).equals(nome));
		return det;
	}

	@Test
	public void incluirClienteNoServidor() throws Exception {
		ActivityMain main = main();
		ActivityClienteIncluir inc = preencherNovo(main, "José da Silva", "52998224725");
		ActivityClienteDetalhes det = salvarNovo(inc, "José da Silva");
		assertEquals("529.982.247-25", texto(det, R.id.lv_card_clientes_txt_cgc));

		// An online save leaves a device copy that is neither new nor marked edited, with the same
		// id, CPF and person type as the server's copy.
		Cliente salvo = local("José");
		assertFalse(ClienteBL.isRegistroNovo(salvo));
		assertFalse(salvo.isEditado());
		Cliente servidor = doServidor("José da Silva");
		assertEquals(salvo.getId(), servidor.getId());
		assertEquals("52998224725", servidor.getCgc());
		assertEquals("F", servidor.getPessoa());
	}

	@Test
	public void validacaoDoNovoCliente() throws Exception {
		ActivityMain main = main();
		// Before the first submission the fields hold a two-character name, a CPF that differs
		// only in its last digit from the one accepted in the other tests, an incomplete email and
		// a 21-character code. Each of these must show its own field error.
		ActivityClienteIncluir inc = preencherNovo(main, "Zé", "52998224724");
		preencher(inc, R.id.et_card_clientes_incluir_txt_mail, "ze@");
		preencher(inc, R.id.et_card_clientes_incluir_txt_codigo, "123456789012345678901");
		clicar(inc.findViewById(R.id.fab_ui_cliente_incluir_confirmar));
		assertEquals("pelo menos 3 caracteres", erro(inc, R.id.et_card_clientes_incluir_txt_nome));
		assertEquals("preencha um número válido", erro(inc, R.id.et_card_clientes_incluir_txt_cgc));
		assertEquals("digite um email válido", erro(inc, R.id.et_card_clientes_incluir_txt_mail));
		assertEquals("o tamanho máximo é 20 caracteres", erro(inc, R.id.et_card_clientes_incluir_txt_codigo));

		preencher(inc, R.id.et_card_clientes_incluir_txt_nome, "Zé Ninguém");
		preencher(inc, R.id.et_card_clientes_incluir_txt_mail, "");
		preencher(inc, R.id.et_card_clientes_incluir_txt_codigo, "");
		// Valid fields with a CPF typed with punctuation. The confirmation alert is accepted, and
		// the next alert names the sample client who already has this CPF, with the digits shown
		// without punctuation. The screen stays open.
		preencher(inc, R.id.et_card_clientes_incluir_txt_cgc, "123.456.789-09");
		clicar(inc.findViewById(R.id.fab_ui_cliente_incluir_confirmar));
		alerta();
		confirmar();
		assertEquals("CPF/CNPJ 12345678909 já cadastrado para o cliente Ana Paula Souza", alerta());
		assertFalse(inc.isFinishing());
		// Dismissed so that the next alerta call waits for a new dialog rather than reading this
		// one.
		ultimoDialog().dismiss();

		// Once the online list has brought the server's clients to the device, the same submission
		// gets a different alert straight after the click, with no confirmation step.
		new ClienteBL(app()).buscarClientesONLINE("");
		clicar(inc.findViewById(R.id.fab_ui_cliente_incluir_confirmar));
		assertEquals("Já existe um cliente com esse CPF", alerta());
	}

	@Test
	public void incluirClienteOffline() throws Exception {
		ActivityMain main = main();
		offline();
		ActivityClienteIncluir inc = preencherNovo(main, "Maria Offline", "52998224725");
		salvarNovo(inc, "Maria Offline");
		Cliente salvo = local("Maria");
		// An offline save gets an id starting with "CL", stays marked edited and is first in the
		// list of clients pending sending.
		assertTrue(salvo.getId().startsWith("CL"));
		assertTrue(salvo.isEditado());
		assertEquals(salvo.getId(), new ClienteBL(app()).listarClientesPendentesEnvio().get(0).getId());

		// Reopening the clients list while offline must show the device's only client, and the
		// latest dialog must not be showing.
		MainTest.navegar(main, R.id.nav_clientes);
		esperar(() -> main.getFragmentAtual() instanceof FragClienteListagem);
		esperar(() -> main.findViewById(R.id.frag_cliente_listagem_progress).getVisibility() == View.GONE);
		assertEquals(Collections.singletonList("Maria Offline"), linhas(main.findViewById(R.id.rv_list_clientes), R.id.item_cliente_txt_nome));
		assertFalse(ultimoDialog().isShowing());
	}

	private ActivityClienteEditar abrirEdicao(ActivityClienteDetalhes det) {
		return controleDaEdicao(det).get();
	}

	private ActivityController<ActivityClienteEditar> controleDaEdicao(ActivityClienteDetalhes det) {
		shadowOf(det).clickMenuItem(R.id.action_edit_cliente);
		confirmar();
		// Builds the editor from the intent the details screen started after confirmation. The
		// controller is returned so that the recreation tests can drive the editor's lifecycle.
		return Robolectric.buildActivity(ActivityClienteEditar.class, shadowOf(det).getNextStartedActivity()).setup();
	}

	private void salvarEdicao(ActivityClienteDetalhes det, ActivityClienteEditar ed) {
		clicar(ed.findViewById(R.id.fab_ui_cliente_editar_confirmar_alterar));
		assertEquals("Atualizar Cliente?", alerta());
		confirmar();
		esperar(ed::isFinishing);
		assertEquals("Cliente alterado com sucesso", ShadowToast.getTextOfLatestToast());
		// The editor must finish with result code 1003. That result is then passed back to the
		// details screen together with the intent the details screen started, and the details
		// screen refreshes from it.
		assertEquals(1003, shadowOf(ed).getResultCode());
		shadowOf(det).receiveResult(shadowOf(det).getNextStartedActivityForResult().intent, shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
	}

	@Test
	public void editarClienteNoServidor() throws Exception {
		ActivityMain main = abrirClientes();
		ActivityClienteDetalhes det = abrirDetalhes(main, "souza", "Ana Paula Souza");
		ActivityClienteEditar ed = abrirEdicao(det);
		preencher(ed, R.id.et_card_clientes_editar_txt_nome, "Ana Paula Souza Lima");
		preencher(ed, R.id.et_card_clientes_editar_txt_telefone, "19 99999-0000");
		salvarEdicao(det, ed);
		// The details screen shows the new phone and name only after the result has been handled.
		esperar(() -> texto(det, R.id.lv_card_clientes_txt_telefone).equals("19 99999-0000"));
		assertEquals("Ana Paula Souza Lima", texto(det, R.id.lv_card_clientes_txt_nome));

		// The server's copy must have the new phone and no pending edit.
		Cliente servidor = doServidor("Ana Paula Souza Lima");
		assertEquals("19 99999-0000", servidor.getTelefone());
		assertFalse(servidor.isEditado());

		// Running ActivityMain through stop and restart must refresh the list so that the renamed
		// client appears.
		controle.pause().stop().restart().start().resume();
		esperar(() -> linhas(main.findViewById(R.id.rv_list_clientes), R.id.item_cliente_txt_nome).contains("Ana Paula Souza Lima"));
	}

	@Test
	public void editarClienteOfflineEValidacao() throws Exception {
		ActivityMain main = abrirClientes();
		// Listing every client first brings the server's clients to the device, so Ana Paula
		// Souza's CPF is already known when the edit is checked offline. The dialog is then opened
		// again for the "pereira" search.
		buscar(main, null);
		clicar(main.findViewById(R.id.fab_buscar_clientes));
		ActivityClienteDetalhes det = abrirDetalhes(main, "pereira", "João Carlos Pereira");
		// Offline mode is turned on only after the details have loaded.
		offline();
		ActivityClienteEditar ed = abrirEdicao(det);
		preencher(ed, R.id.et_card_clientes_editar_txt_mail, "joao@");
		// The invalid email is reported before the duplicate CPF. Once the email is fixed, the
		// duplicate CPF gets an alert.
		preencher(ed, R.id.et_card_clientes_editar_txt_cgc, "12345678909");
		clicar(ed.findViewById(R.id.fab_ui_cliente_editar_confirmar_alterar));
		assertEquals("digite um email válido", erro(ed, R.id.et_card_clientes_editar_txt_mail));

		preencher(ed, R.id.et_card_clientes_editar_txt_mail, "joao@pereira.example");
		clicar(ed.findViewById(R.id.fab_ui_cliente_editar_confirmar_alterar));
		assertEquals("Já existe um cliente com esse CPF", alerta());
		ultimoDialog().dismiss();

		// With a CPF no other client has, the offline edit saves, and the details screen shows the
		// new email.
		preencher(ed, R.id.et_card_clientes_editar_txt_cgc, "98765432100");
		salvarEdicao(det, ed);
		esperar(() -> texto(det, R.id.lv_card_clientes_txt_mail).equals("joao@pereira.example"));

		// Back online, a search must not overwrite the pending edit: the client stays edited,
		// keeps the new email and is still first among those pending sending.
		AppUtils.getInstance().preferenciaAtualizar(app(), "pref_trabalhar_offline", false, Boolean.class);
		clicar(main.findViewById(R.id.fab_buscar_clientes));
		buscar(main, "pereira");
		Cliente salvo = local("João");
		assertTrue(salvo.isEditado());
		assertEquals("joao@pereira.example", salvo.getEmail());
		assertEquals(salvo.getId(), new ClienteBL(app()).listarClientesPendentesEnvio().get(0).getId());
	}

	@Test
	public void editarClienteRecriandoATela() throws Exception {
		ActivityMain main = abrirClientes();
		ActivityClienteDetalhes det = abrirDetalhes(main, "souza", "Ana Paula Souza");
		ActivityController<ActivityClienteEditar> c = controleDaEdicao(det);
		preencher(c.get(), R.id.et_card_clientes_editar_txt_telefone, "19 99999-0000");
		clicar(c.get().findViewById(R.id.fab_ui_cliente_editar_confirmar_alterar));
		assertEquals("Atualizar Cliente?", alerta());
		// The update task is held at confirmation, and the editor is recreated while the task is
		// in flight. The recreated editor must still finish with the success toast.
		segurarTarefas();
		confirmar();
		ActivityClienteEditar ed = recriarDuranteTarefa(c);
		assertTrue(ed.isFinishing());
		assertEquals("Cliente alterado com sucesso", ShadowToast.getTextOfLatestToast());
	}

	/** O mesmo cliente guardado no aparelho também para outro vendedor não muda quando este o edita. */
	@Test
	public void editarClienteNaoMudaODeOutroVendedor() throws Exception {
		logar();
		// Stores Ana's record a second time on the device, under another seller's email. The
		// current seller then renames and saves it offline, and the other seller's copy must keep
		// the old name.
		Cliente ana = doServidor("Ana Paula Souza");
		ClienteDL dl = new ClienteDL(app());
		dl.open();
		dl.inserir(ana, "outro@ixrafen.example");
		dl.close();
		ana.setNome("Ana Paula Souza Lima");
		ana.setEditado(true);
		assertTrue(new ClienteBL(app()).atualizarClientesOFFLINE(Collections.singletonList(ana)));
		dl.open();
		assertEquals("Ana Paula Souza", dl.obter(ana.getId(), "outro@ixrafen.example", "").getNome());
		dl.close();
	}

	@Test
	public void incluirClienteRecriandoATela() throws Exception {
		ActivityMain main = main();
		clicar(main.findViewById(R.id.fab_add_cliente));
		ActivityController<ActivityClienteIncluir> c = Robolectric.buildActivity(ActivityClienteIncluir.class, shadowOf(main).getNextStartedActivity()).setup();
		((Spinner) c.get().findViewById(R.id.sp_card_clientes_incluir_txt_tipo_pessoa)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		preencher(c.get(), R.id.et_card_clientes_incluir_txt_nome, "José da Silva");
		preencher(c.get(), R.id.et_card_clientes_incluir_txt_cgc, "52998224725");
		clicar(c.get().findViewById(R.id.fab_ui_cliente_incluir_confirmar));
		assertEquals("Inserir Cliente?", alerta());
		// The insert task is held, and the screen is recreated mid-task. The recreated screen must
		// finish and start the details screen with the new client.
		segurarTarefas();
		confirmar();
		ActivityClienteIncluir inc = recriarDuranteTarefa(c);
		assertTrue(inc.isFinishing());
		assertEquals("Cliente adicionado com sucesso", ShadowToast.getTextOfLatestToast());
		assertEquals("José da Silva", ((Cliente) shadowOf(inc).getNextStartedActivity().getParcelableExtra("extra_obj_cliente")).getNome());
	}

	@Test
	public void editarClienteRecriandoATelaNaVerificacao() throws Exception {
		ActivityMain main = abrirClientes();
		ActivityClienteDetalhes det = abrirDetalhes(main, "souza", "Ana Paula Souza");
		ActivityController<ActivityClienteEditar> c = controleDaEdicao(det);
		preencher(c.get(), R.id.et_card_clientes_editar_txt_telefone, "19 99999-0000");
		// Here the held task is the one the save button starts before the alert, so the recreated
		// editor must show the confirmation itself. The server then gets the new phone.
		segurarTarefas();
		clicar(c.get().findViewById(R.id.fab_ui_cliente_editar_confirmar_alterar));
		ActivityClienteEditar ed = recriarDuranteTarefa(c);
		assertEquals("Atualizar Cliente?", alerta());
		confirmar();
		esperar(ed::isFinishing);
		assertEquals("19 99999-0000", doServidor("Ana Paula Souza").getTelefone());
	}

	@Test
	public void detalhesDoClienteRecriandoATela() throws Exception {
		ActivityMain main = abrirClientes();
		List<String> nomes = buscar(main, "souza");
		// The details load is held when the row is clicked. After recreation the details screen
		// must still show the client's name.
		segurarTarefas();
		clicar(((RecyclerView) main.findViewById(R.id.rv_list_clientes)).getChildAt(nomes.indexOf("Ana Paula Souza")));
		ActivityController<ActivityClienteDetalhes> c = Robolectric.buildActivity(ActivityClienteDetalhes.class, shadowOf(main).getNextStartedActivity()).setup();
		ActivityClienteDetalhes det = recriarDuranteTarefa(c);
		assertEquals("Ana Paula Souza", texto(det, R.id.lv_card_clientes_txt_nome));
	}

	@Test
	public void voltarAntesDaFalhaAoCarregarCliente() throws Exception {
		logar();
		Cliente c = new Cliente();
		// The details screen is opened with an id that none of the other tests use, and back is
		// pressed while its load is held. Once the load is released, the screen must be finishing
		// and no dialog may have been shown at all.
		c.setId("999999");
		segurarTarefas();
		ActivityClienteDetalhes det = Robolectric.buildActivity(ActivityClienteDetalhes.class, new Intent(app(), ActivityClienteDetalhes.class).putExtra("extra_obj_cliente", c)).setup().get();
		det.onBackPressed();
		soltarTarefas();
		assertTrue(det.isFinishing());
		assertNull(ultimoDialog());
	}

	@Test
	public void buscaDeClientesChegaAoVoltarDeOutraTela() throws Exception {
		ActivityMain main = abrirClientes();
		segurarTarefas();
		clicar(ultimoDialog().findViewById(R.id.dialog_buscar_clientes_listagem_check_buscar_todos));
		clicar(ultimoDialog().findViewById(R.id.dialog_buscar_clientes_listagem_btn_ok));
		MainTest.voltarAposTarefa(main, R.id.nav_alterar_senha, R.id.nav_clientes);
		assertEquals(10, ((RecyclerView) main.findViewById(R.id.rv_list_clientes)).getAdapter().getItemCount());
	}

	@Test
	public void atualizacaoDosClientesChegaAoVoltarDeOutraTela() throws Exception {
		ActivityMain main = abrirClientes();
		abrirDetalhes(main, "souza", "Ana Paula Souza");
		// ActivityMain is stopped while the details are open, and tasks are held before it
		// restarts, so the work started by the restart is what gets held. After the detour, the
		// list must still show only the client from the last search.
		controle.pause().stop();
		segurarTarefas();
		controle.restart().start().resume();
		MainTest.voltarAposTarefa(main, R.id.nav_alterar_senha, R.id.nav_clientes);
		assertEquals(Collections.singletonList("Ana Paula Souza"), linhas(main.findViewById(R.id.rv_list_clientes), R.id.item_cliente_txt_nome));
	}
}
