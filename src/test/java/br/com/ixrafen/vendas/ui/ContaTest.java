/*
 * Robolectric tests of the account screens reached from the main activity: changing the password,
 * viewing the user details and logging out. Each test opens the main activity through the base
 * class and drives the views by id. It then checks field errors, alert messages, the started
 * activity or the stored credential. alterarSenha fills the three password fields and clicks
 * before it returns, so callers assert on the result straight after calling it.
 */
package br.com.ixrafen.vendas.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.TesteBase;
import br.com.ixrafen.vendas.businesslayer.bl.UsuarioBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;

import static br.com.ixrafen.vendas.ui.LoginTest.esperarAlerta;
import static br.com.ixrafen.vendas.ui.MainTest.navegar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ContaTest extends TesteBase {

	/**
	 * Waits until the password fragment is current before filling the fields, because the ids are
	 * looked up on the activity and need that fragment's views in place. The click sends the
	 * change, and the returned fragment is whatever is current after it.
	 */
	private static FragAlterarSenha alterarSenha(ActivityMain main, String atual, String nova, String repetir) {
		navegar(main, R.id.nav_alterar_senha);
		esperar(() -> main.getFragmentAtual() instanceof FragAlterarSenha);
		((EditText) main.findViewById(R.id.alterar_input_password_atual)).setText(atual);
		((EditText) main.findViewById(R.id.alterar_input_password_novo)).setText(nova);
		((EditText) main.findViewById(R.id.alterar_input_password_repetir)).setText(repetir);
		clicar(main.findViewById(R.id.alterar_btn_alterar_senha));
		return (FragAlterarSenha) main.getFragmentAtual();
	}

	/**
	 * Returns the error text set on the EditText with that id, or null when the field has none, so
	 * tests can use plain string comparison or assertNull.
	 */
	private static String erro(ActivityMain main, int id) {
		CharSequence e = ((EditText) main.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	@Test
	public void alterarSenhaEEntrarComANova() throws Exception {
		ActivityMain main = abrirMain();
		alterarSenha(main, SENHA, "novasenha99", "novasenha99");
		// With null, any showing AlertDialog satisfies the wait. The empty current-password field
		// afterwards shows the form is cleared on success.
		assertEquals("Senha alterada com sucesso!", esperarAlerta(null));
		assertEquals("", texto(main, R.id.alterar_input_password_atual));
		// The new password must log in through UsuarioBL without throwing, and the old one must
		// raise AplicacaoException carrying the server's message.
		new UsuarioBL(app()).logar(EMAIL, "novasenha99");
		try {
			new UsuarioBL(app()).logar(EMAIL, SENHA);
			fail("a senha antiga ainda entra");
		} catch (AplicacaoException e) {
			assertEquals("E-mail ou senha inválidos", e.getMessage());
		}
	}

	@Test
	public void alterarSenhaValidaEMostraSenhaIncorreta() throws Exception {
		ActivityMain main = abrirMain();
		// Three bad inputs at once: a short current password, a seven-character new one and a
		// repeat that differs. All three field errors must show and no dialog may open, so local
		// validation stops the request.
		alterarSenha(main, "curta", "1234567", "outra");
		assertEquals("senha inválida", erro(main, R.id.alterar_input_password_atual));
		assertEquals("pelo menos 8 caracteres", erro(main, R.id.alterar_input_password_novo));
		assertEquals("as senhas novas não coincidem", erro(main, R.id.alterar_input_password_repetir));
		assertNull(ultimoDialog());

		// A well-formed but wrong current password passes local checks, so its field error clears
		// and the failure arrives as an alert. The original password must still log in afterwards.
		alterarSenha(main, "senhaerrada", "novasenha99", "novasenha99");
		assertNull(erro(main, R.id.alterar_input_password_atual));
		assertEquals(app().getString(R.string.erro_senha_incorreta_alteracao), esperarAlerta(null));
		new UsuarioBL(app()).logar(EMAIL, SENHA);
	}

	@Test
	public void alterarSenhaTrabalhandoOfflinePerguntaEAltera() throws Exception {
		ActivityMain main = abrirMain();
		((Switch) main.findViewById(R.id.switch_trabalhar_offline)).setChecked(true);
		alterarSenha(main, SENHA, "novasenha99", "novasenha99");
		assertEquals(app().getString(R.string.trabalhando_offline), esperarAlerta(null));
		Dialog pergunta = ultimoDialog();
		((AlertDialog) pergunta).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Senha alterada com sucesso!", esperarAlerta(pergunta));
	}

	@Test
	public void detalhesDoUsuarioVemDoSQLite() throws Exception {
		ActivityMain main = abrirMain();
		navegar(main, R.id.nav_usuario_detalhes);
		ActivityUsuarioDetalhes d = proxima(main, ActivityUsuarioDetalhes.class);
		assertEquals("Carlos Vendedor", texto(d, R.id.ui_usuario_detalhes_txt_nome));
		assertEquals(EMAIL, texto(d, R.id.ui_usuario_detalhes_txt_email));
		assertEquals("11987654321", texto(d, R.id.ui_usuario_detalhes_txt_celular));
		// Expected date is computed from today in dd/MM/yyyy, so the assertion does not depend on
		// the day the test runs.
		assertEquals(LocalDate.now().minusDays(400).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
				texto(d, R.id.ui_usuario_detalhes_txt_usuario_desde));
	}

	@Test
	public void sairVoltaAoLoginSemCredencial() throws Exception {
		ActivityMain main = abrirMain();
		navegar(main, R.id.nav_sair);
		// Logging out must start the login activity with exactly NEW_TASK | CLEAR_TASK and leave
		// no valid credential. As a result, building the login activity from that intent must not
		// finish it, unlike a saved login in LoginTest.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), i.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
		assertFalse(AppUtils.getInstance().existeCredencialValida(app()));
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, i).setup().get();
		assertFalse(login.isFinishing());
	}

	@Test
	public void alterarSenhaTerminaEmOutraTelaEMostraAoVoltar() throws Exception {
		ActivityMain main = abrirMain();
		// segurarTarefas is called before the change, and voltarAposTarefa gets the overview item
		// and the password item. On return, the success alert must still appear and the change
		// button must be enabled again.
		segurarTarefas();
		alterarSenha(main, SENHA, "novasenha99", "novasenha99");
		MainTest.voltarAposTarefa(main, R.id.nav_visao_geral, R.id.nav_alterar_senha);
		assertEquals("Senha alterada com sucesso!", esperarAlerta(null));
		assertTrue(main.findViewById(R.id.alterar_btn_alterar_senha).isEnabled());
	}
}
