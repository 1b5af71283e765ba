package br.com.ixrafen.vendas.ui;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.TesteBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends TesteBase {

	private ActivityLogin preencher(String email, String senha) {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) login.findViewById(R.id.ui_login_input_email)).setText(email);
		((EditText) login.findViewById(R.id.ui_login_input_password)).setText(senha);
		clicar(login.findViewById(R.id.ui_login_btn_login));
		return login;
	}

	@Test
	public void loginValidoAbreMenuPrincipal() {
		final ActivityLogin login = preencher(EMAIL, SENHA);
		esperar(() -> login.isFinishing());
		ActivityMain main = proxima(login, ActivityMain.class);
		esperar(() -> main.getFragmentAtual() instanceof FragMenuPrincipal);
	}

	@Test
	public void validacaoDoFormulario() {
		ActivityLogin login = preencher("nao-e-email", "curta");
		assertEquals("Digite um e-mail válido", ((EditText) login.findViewById(R.id.ui_login_input_email)).getError().toString());
		assertEquals("pelo menos 8 caracteres", ((EditText) login.findViewById(R.id.ui_login_input_password)).getError().toString());
		assertTrue(login.findViewById(R.id.ui_login_btn_login).isEnabled());
	}
}
