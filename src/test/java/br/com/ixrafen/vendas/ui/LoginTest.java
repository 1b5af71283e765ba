/*
 * Robolectric tests of the login activity. They cover form validation, server errors, an
 * unverified e-mail with resend, a forgotten password, a saved login that skips the form, logout,
 * and results arriving while the activity is recreated. preencher builds a fresh login activity,
 * fills it and clicks login. esperarAlerta, also used by other test classes, waits for a newer
 * showing AlertDialog and returns its message. Links and new passwords are read back from
 * servidor, so each flow is finished the way a user would finish it.
 */
package br.com.ixrafen.vendas.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.TesteBase;
import br.com.ixrafen.vendas.businesslayer.bl.UsuarioBL;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.internetlayer.parser.ParserJSON;
import br.com.ixrafen.vendas.model.Usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends TesteBase {

	/**
	 * Returns the activity right after the click, so callers either wait on it (finishing, an
	 * alert) or check field errors set at once.
	 */
	private ActivityLogin preencher(String email, String senha) {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) login.findViewById(R.id.ui_login_input_email)).setText(email);
		((EditText) login.findViewById(R.id.ui_login_input_password)).setText(senha);
		clicar(login.findViewById(R.id.ui_login_btn_login));
		return login;
	}

	/** Espera o próximo AlertDialog aberto depois de 'anterior' e devolve sua mensagem. */
	static String esperarAlerta(Dialog anterior) {
		// Passing the dialog already on screen makes the wait skip it, so an answer's alert is not
		// taken for the question itself. With null, any showing AlertDialog satisfies the wait.
		esperar(() -> ultimoDialog() != anterior && ultimoDialog() instanceof AlertDialog && ultimoDialog().isShowing());
		return ((TextView) ultimoDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * A good login must finish the login activity and start ActivityMain, which must land on the
	 * main menu fragment.
	 */
	private void entrarCom(String senha) {
		final ActivityLogin login = preencher(EMAIL, senha);
		esperar(() -> login.isFinishing());
		ActivityMain main = proxima(login, ActivityMain.class);
		esperar(() -> main.getFragmentAtual() instanceof FragMenuPrincipal);
	}

	/**
	 * Registers through UsuarioBL without opening the verification link, so logging in with these
	 * credentials is refused as unverified.
	 */
	private static Usuario cadastrarSemVerificar() throws Exception {
		Usuario u = new Usuario();
		u.setNome("Nova Vendedora");
		u.setEmail("nova@ixrafen.example");
		u.setPassword("novasenha1");
		u.setCelular("11912345678");
		u.setCelularIsWhatsApp(false);
		new UsuarioBL(app()).cadastrar(u);
		return u;
	}

	/**
	 * Logs in as the unverified user, accepts the resend offer with the positive button, and waits
	 * for a success alert newer than that question.
	 */
	private ActivityLogin reenviar(Usuario u) {
		ActivityLogin login = preencher(u.getEmail(), "novasenha1");
		assertTrue(esperarAlerta(null).startsWith("E-mail ainda não verificado"));
		Dialog pergunta = ultimoDialog();
		((AlertDialog) pergunta).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(esperarAlerta(pergunta).startsWith("E-mail enviado com sucesso!"));
		return login;
	}

	@Test
	public void loginValidoAbreMenuPrincipal() {
		entrarCom(SENHA);
	}

	@Test
	public void validacaoDoFormulario() {
		// Both fields are invalid, so errors show without any request and the button stays
		// enabled.
		ActivityLogin login = preencher("nao-e-email", "curta");
		assertEquals("Digite um e-mail válido", ((EditText) login.findViewById(R.id.ui_login_input_email)).getError().toString());
		assertEquals("pelo menos 8 caracteres", ((EditText) login.findViewById(R.id.ui_login_input_password)).getError().toString());
		assertTrue(login.findViewById(R.id.ui_login_btn_login).isEnabled());
	}

	@Test
	public void senhaErradaMostraTextoDoServidor() {
		// A wrong password reaches the server: its text is shown as sent, the activity stays open
		// and the button is usable again.
		ActivityLogin login = preencher(EMAIL, "senhaerrada");
		assertEquals("E-mail ou senha inválidos", esperarAlerta(null));
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.ui_login_btn_login).isEnabled());
	}

	@Test
	public void emailNaoVerificadoOfereceReenvio() throws Exception {
		Usuario u = cadastrarSemVerificar();
		// The link recorded before resending must exist and differ from the one after it, so the
		// resend produced a new link.
		String primeiroLink = servidor.getUltimoLinkVerificacao(u.getEmail());
		ActivityLogin login = reenviar(u);
		assertNotNull(primeiroLink);
		String link = servidor.getUltimoLinkVerificacao(u.getEmail());
		assertNotEquals(primeiroLink, link);
		assertFalse(login.isFinishing());

		// Opening the newest link must answer HTTP 200, after which the same credentials log in
		// and reach ActivityMain.
		assertEquals(200, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());
		final ActivityLogin outro = preencher(u.getEmail(), "novasenha1");
		esperar(() -> outro.isFinishing());
		proxima(outro, ActivityMain.class);
	}

	@Test
	public void reenvioComTrabalharOfflineLigadoDeOutraSessao() throws Exception {
		// With the offline preference already on from another session, the resend must still
		// succeed.
		AppUtils.getInstance().preferenciaAtualizar(app(), "pref_trabalhar_offline", true, Boolean.class);
		reenviar(cadastrarSemVerificar());
	}

	@Test
	public void loginSalvoPulaFormulario() throws Exception {
		// With a saved login, the login activity finishes during setup and opens the main menu
		// without showing the form.
		logar();
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		assertTrue(login.isFinishing());
		ActivityMain main = proxima(login, ActivityMain.class);
		esperar(() -> main.getFragmentAtual() instanceof FragMenuPrincipal);
	}

	@Test
	public void esqueciSenhaEnviaNovaSenhaQueEntra() {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		clicar(login.findViewById(R.id.ui_login_link_esqueceu_senha));
		Dialog d = ultimoDialog();
		EditText email = d.findViewById(R.id.dialog_esqueci_senha_input_email);
		// A value without @ is rejected on the field, and the dialog stays open.
		email.setText("sem-arroba");
		clicar(d.findViewById(R.id.dialog_esqueci_senha_btn_ok));
		assertEquals("digite um e-mail válido", email.getError().toString());
		assertTrue(d.isShowing());

		// The padded, upper-case address must still match the account. The new password the server
		// generated for it must then log in.
		email.setText(" " + EMAIL.toUpperCase() + " ");
		clicar(d.findViewById(R.id.dialog_esqueci_senha_btn_ok));
		assertTrue(esperarAlerta(null).startsWith("E-mail enviado com sucesso!"));
		String nova = servidor.getUltimaSenhaNova(EMAIL);
		assertNotNull(nova);
		entrarCom(nova);
	}

	@Test
	public void esqueciSenhaDeEmailDesconhecidoMostraErro() {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		clicar(login.findViewById(R.id.ui_login_link_esqueceu_senha));
		Dialog d = ultimoDialog();
		((EditText) d.findViewById(R.id.dialog_esqueci_senha_input_email)).setText("ninguem@ixrafen.example");
		clicar(d.findViewById(R.id.dialog_esqueci_senha_btn_ok));
		// Waits for an alert newer than the forgot dialog. The server's not-found message shows
		// and the login button stays enabled.
		assertEquals("E-mail não encontrado", esperarAlerta(d));
		assertTrue(login.findViewById(R.id.ui_login_btn_login).isEnabled());
	}

	@Test
	public void sairEsqueceOUsuarioAutenticado() throws Exception {
		logar();
		UsuarioBL usuarioBL = new UsuarioBL(app());
		// deslogar must return true and leave no authenticated user.
		assertNotNull(usuarioBL.getUsuarioAutenticado());
		assertTrue(usuarioBL.deslogar(app()));
		assertNull(usuarioBL.getUsuarioAutenticado());
	}

	/**
	 * Keeps the controller, not just the activity, so recriarDuranteTarefa can recreate the
	 * screen. The fields are filled but nothing is clicked.
	 */
	private static ActivityController<ActivityLogin> controlarLogin(String email, String senha) {
		ActivityController<ActivityLogin> c = Robolectric.buildActivity(ActivityLogin.class).setup();
		((EditText) c.get().findViewById(R.id.ui_login_input_email)).setText(email);
		((EditText) c.get().findViewById(R.id.ui_login_input_password)).setText(senha);
		return c;
	}

	@Test
	public void loginRecriandoATelaMostraErro() throws Exception {
		ActivityController<ActivityLogin> c = controlarLogin(EMAIL, "senhaerrada");
		// Tasks are held before the click and the activity is then recreated. The server's error
		// alert and the enabled button must reach the instance that recriarDuranteTarefa returns.
		segurarTarefas();
		clicar(c.get().findViewById(R.id.ui_login_btn_login));
		ActivityLogin login = recriarDuranteTarefa(c);
		assertEquals("E-mail ou senha inválidos", esperarAlerta(null));
		assertTrue(login.findViewById(R.id.ui_login_btn_login).isEnabled());
	}

	@Test
	public void esqueciSenhaRecriandoATela() throws Exception {
		ActivityController<ActivityLogin> c = controlarLogin("", "");
		clicar(c.get().findViewById(R.id.ui_login_link_esqueceu_senha));
		Dialog d = ultimoDialog();
		((EditText) d.findViewById(R.id.dialog_esqueci_senha_input_email)).setText(EMAIL);
		// Tasks are held before the forgot dialog's OK click, so the send is still pending when
		// the screen is recreated.
		segurarTarefas();
		clicar(d.findViewById(R.id.dialog_esqueci_senha_btn_ok));
		ActivityLogin login = recriarDuranteTarefa(c);
		assertTrue(esperarAlerta(null).startsWith("E-mail enviado com sucesso!"));
		assertTrue(login.findViewById(R.id.ui_login_btn_login).isEnabled());
	}

	@Test
	public void reenvioRecriandoATela() throws Exception {
		Usuario u = cadastrarSemVerificar();
		ActivityController<ActivityLogin> c = controlarLogin(u.getEmail(), "novasenha1");
		clicar(c.get().findViewById(R.id.ui_login_btn_login));
		assertTrue(esperarAlerta(null).startsWith("E-mail ainda não verificado"));
		Dialog pergunta = ultimoDialog();
		// Tasks are held before the resend is accepted. After recreation, the success alert must
		// be newer than the question and the button enabled.
		segurarTarefas();
		clicar(((AlertDialog) pergunta).getButton(DialogInterface.BUTTON_POSITIVE));
		ActivityLogin login = recriarDuranteTarefa(c);
		assertTrue(esperarAlerta(pergunta).startsWith("E-mail enviado com sucesso!"));
		assertTrue(login.findViewById(R.id.ui_login_btn_login).isEnabled());
	}

	@Test
	public void respostaDeOutraAcaoNoLogin() throws Exception {
		// The body holds only an ERRO object with RETURN 0. tratarLogin must still give a message
		// that is a Pair whose first element is null.
		String json = "{\"ERRO\":{\"RETURN\":0,\"ERROR\":\"Serviço em manutenção\"}}";
		assertNull(((Pair<?, ?>) new ParserJSON().tratarLogin(new ByteArrayInputStream(json.getBytes("UTF-8"))).getMensagem()).first);
	}
}
