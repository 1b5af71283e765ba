/*
 * Robolectric tests for the signup screen as reached from the login screen. They cover accepting
 * the terms through their dialog, per-field validation and length limits, the alert when the
 * server rejects an email, and a correct outcome when the screen is recreated or its state saved
 * while the request is held. abrir and controlarSignup both start from a fresh ActivityLogin and
 * follow its signup link: the first returns the started activity, the second its
 * ActivityController for lifecycle steps. Outcomes are waited for with esperar and esperarAlerta
 * rather than read at once.
 */
package br.com.ixrafen.vendas.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.TesteBase;

import static br.com.ixrafen.vendas.ui.LoginTest.esperarAlerta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignupTest extends TesteBase {

	/**
	 * Goes through the login link so ActivitySignup is built from the intent the login screen
	 * sent, not from a hand-made one.
	 */
	private ActivitySignup abrir() {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		clicar(login.findViewById(R.id.ui_login_link_signup));
		return proxima(login, ActivitySignup.class);
	}

	private static void preencher(Activity a, String nome, String email, String celular, String senha, String confirmacao) {
		((EditText) a.findViewById(R.id.cadastro_nome)).setText(nome);
		((EditText) a.findViewById(R.id.cadastro_email)).setText(email);
		((EditText) a.findViewById(R.id.cadastro_celular)).setText(celular);
		((EditText) a.findViewById(R.id.cadastro_password)).setText(senha);
		((EditText) a.findViewById(R.id.cadastro_password_confirm)).setText(confirmacao);
	}

	/**
	 * TextView is the common type of the EditText fields and the terms CheckBox, so one helper
	 * reads both. Null means the field has no error, which the assertNull checks rely on.
	 */
	private static String erro(Activity a, int id) {
		CharSequence e = ((android.widget.TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/**
	 * A new char array holds only '\0' characters, which replace turns into c: repetir('n', 3)
	 * gives "nnn", and n = 0 gives an empty string.
	 */
	private static String repetir(char c, int n) {
		return new String(new char[n]).replace('\0', c);
	}

	@Test
	public void cadastroComTermosVoltaAoLoginComSucesso() {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		clicar(login.findViewById(R.id.ui_login_link_signup));
		// Peeking leaves the intent queued for proxima while keeping a copy, so the same request
		// can be answered later through receiveResult.
		Intent pedido = shadowOf(login).peekNextStartedActivityForResult().intent;
		ActivitySignup signup = proxima(login, ActivitySignup.class);

		clicar(signup.findViewById(R.id.cadastro_view_termos_de_uso));
		Dialog termos = ultimoDialog();
		clicar(termos.findViewById(R.id.dialog_termos_de_uso_btn_ok));
		assertTrue(((CheckBox) signup.findViewById(R.id.cadastro_checkBox_termos_de_uso)).isChecked());
		assertFalse(termos.isShowing());

		// The email is typed in mixed case but looked up in lower case below, so the test expects
		// the case to be folded before the address reaches the server.
		preencher(signup, "Nova Vendedora", "Nova@IXRAFEN.example", "11912345678", "novasenha1", "novasenha1");
		clicar(signup.findViewById(R.id.cadastro_btn_signup));
		esperar(() -> signup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
		assertNotNull(servidor.getUltimoLinkVerificacao("nova@ixrafen.example"));

		// Robolectric does not hand a finished activity's result back to its caller, so it is
		// delivered here by hand. Only then does the login screen show the success alert.
		shadowOf(login).receiveResult(pedido, Activity.RESULT_OK, null);
		assertEquals("Cadastro realizado com sucesso! \n\nAcesse seu e-mail para verificar sua conta", esperarAlerta(null));
	}

	@Test
	public void validacaoDoCadastro() {
		ActivitySignup a = abrir();
		clicar(a.findViewById(R.id.cadastro_btn_signup));
		assertEquals("pelo menos 3 caracteres", erro(a, R.id.cadastro_nome));
		assertEquals("digite um email válido", erro(a, R.id.cadastro_email));
		assertEquals("digite um celular válido", erro(a, R.id.cadastro_celular));
		assertEquals("pelo menos 8 caracteres", erro(a, R.id.cadastro_password));
		assertNull(erro(a, R.id.cadastro_password_confirm));
		assertEquals("Para finalizar o cadastro é necessário concordar com os Termos de Uso", erro(a, R.id.cadastro_checkBox_termos_de_uso));
		assertNull(ultimoDialog());

		// Each value is one past its limit: 201 name characters for 200, 75 + 6 = 81 email
		// characters for 80, 16 phone digits for 15 and 21 password characters for 20. "outra"
		// differs from the password.
		preencher(a, repetir('n', 201), repetir('e', 75) + "@x.com", repetir('9', 16), repetir('s', 21), "outra");
		clicar(a.findViewById(R.id.cadastro_btn_signup));
		assertEquals("o tamanho máximo é 200 caracteres", erro(a, R.id.cadastro_nome));
		assertEquals("o tamanho máximo é 80 caracteres", erro(a, R.id.cadastro_email));
		assertEquals("o tamanho máximo é 15 caracteres", erro(a, R.id.cadastro_celular));
		assertEquals("o tamanho máximo é 20 caracteres", erro(a, R.id.cadastro_password));
		assertEquals("as senhas não coincidem", erro(a, R.id.cadastro_password_confirm));

		// All fields are valid but the terms are unticked. The terms rule now shows an alert,
		// earlier field errors are gone, the screen stays open and nothing is sent.
		preencher(a, "Nova Vendedora", "nova@ixrafen.example", "11912345678", "novasenha1", "novasenha1");
		clicar(a.findViewById(R.id.cadastro_btn_signup));
		assertEquals("Para finalizar o cadastro é necessário concordar com os Termos de Uso", esperarAlerta(null));
		assertNull(erro(a, R.id.cadastro_nome));
		assertFalse(a.isFinishing());
		assertNull(servidor.getUltimoLinkVerificacao("nova@ixrafen.example"));
	}

	@Test
	public void emailJaCadastradoMostraErroDoServidor() {
		ActivitySignup a = abrir();
		// EMAIL comes from TesteBase and is expected to be registered already on the test server.
		// The checkbox is ticked directly, skipping the terms dialog.
		preencher(a, "Outro Vendedor", EMAIL, "11912345678", "novasenha1", "novasenha1");
		((CheckBox) a.findViewById(R.id.cadastro_checkBox_termos_de_uso)).setChecked(true);
		clicar(a.findViewById(R.id.cadastro_btn_signup));
		assertEquals("E-mail já cadastrado", esperarAlerta(null));
		assertFalse(a.isFinishing());
		assertTrue(a.findViewById(R.id.cadastro_btn_signup).isEnabled());
	}

	/**
	 * Builds the activity here from the intent the login link started, so the caller keeps the
	 * controller for saving state, recreating and destroying. getNextStartedActivity takes that
	 * intent off the queue.
	 */
	private static ActivityController<ActivitySignup> controlarSignup(ActivityLogin login, String email) {
		clicar(login.findViewById(R.id.ui_login_link_signup));
		ActivityController<ActivitySignup> c = Robolectric.buildActivity(ActivitySignup.class, shadowOf(login).getNextStartedActivity()).setup();
		preencher(c.get(), "Nova Vendedora", email, "11912345678", "novasenha1", "novasenha1");
		((CheckBox) c.get().findViewById(R.id.cadastro_checkBox_termos_de_uso)).setChecked(true);
		return c;
	}

	@Test
	public void cadastroRecriandoATelaVoltaComSucesso() throws Exception {
		ActivityController<ActivitySignup> c = controlarSignup(Robolectric.buildActivity(ActivityLogin.class).setup().get(), "nova@ixrafen.example");
		// Tasks are held before the click so the recreation happens while the request is still
		// pending. The result must then reach the recreated instance, which finishes with
		// RESULT_OK.
		segurarTarefas();
		clicar(c.get().findViewById(R.id.cadastro_btn_signup));
		ActivitySignup a = recriarDuranteTarefa(c);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void cadastroQueFalhouNaoReabreComProgresso() throws Exception {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		ActivityController<ActivitySignup> c = controlarSignup(login, EMAIL);
		segurarTarefas();
		clicar(c.get().findViewById(R.id.cadastro_btn_signup));
		// State is saved while the request is held. Only then is the failure let through, its
		// alert confirmed, and the screen left and destroyed.
		c.saveInstanceState(new Bundle());
		soltarTarefas();
		assertEquals("E-mail já cadastrado", esperarAlerta(null));
		((AlertDialog) ultimoDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		c.get().onBackPressed();
		c.pause().stop().destroy();

		// Reopening signup from the same login must not restore the failed request as in progress,
		// so the latest dialog must not be showing.
		clicar(login.findViewById(R.id.ui_login_link_signup));
		proxima(login, ActivitySignup.class);
		assertFalse(ultimoDialog().isShowing());
	}
}
