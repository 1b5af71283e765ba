/*
 * Starts the app the way the launcher does, against the web service replica that TesteBase starts,
 * and prints the visible text of each screen instead of asserting anything. When both the email
 * and senha system properties are set, it types them into the login screen and presses the login
 * button. If the login screen stays open, it prints that screen again, followed by any alert
 * dialog that is showing. Otherwise it builds ActivityMain from the intent the login started and
 * prints it once its menu content is shown.
 */
package br.com.ixrafen.vendas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.ixrafen.vendas.ui.ActivityMain;

/**
 * Abre o app como o lançador faz, contra a réplica do web service, e imprime o que a tela mostra.
 * Com -Demail=... -Dsenha=... entra por essa tela e imprime também a tela seguinte.
 * mvn -q test -Dtest=IniciarApp -Dsurefire.failIfNoSpecifiedTests=false [-Demail=... -Dsenha=...]
 */
public class IniciarApp extends TesteBase {

	@Test
	public void iniciar() throws Exception {
		System.out.println("[IniciarApp] web service em " + servidor.getUrlWebservice()
				+ " (conta de exemplo: " + EMAIL + " / " + SENHA + ")");
		// Using the launcher intent makes the test follow whichever activity the manifest names as
		// the entry point, rather than a fixed class.
		Intent i = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Class<? extends Activity> classe = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
		Activity login = Robolectric.buildActivity(classe, i).setup().get();
		mostrar(login);

		String email = System.getProperty("email"), senha = System.getProperty("senha");
		// Without both properties, the run stops after printing the login screen.
		if (email == null || senha == null) {
			return;
		}
		((EditText) login.findViewById(R.id.ui_login_input_email)).setText(email);
		((EditText) login.findViewById(R.id.ui_login_input_password)).setText(senha);
		clicar(login.findViewById(R.id.ui_login_btn_login));
		// Login has answered once the screen finishes or shows a result: an open dialog, or an
		// error on either field.
		esperar(() -> login.isFinishing() || (ultimoDialog() != null && ultimoDialog().isShowing())
				|| ((TextView) login.findViewById(R.id.ui_login_input_email)).getError() != null
				|| ((TextView) login.findViewById(R.id.ui_login_input_password)).getError() != null);
		// A login screen that is not finishing means the login was refused; the output then shows
		// why.
		if (!login.isFinishing()) {
			mostrar(login);
			if (ultimoDialog() != null && ultimoDialog().isShowing()) {
				System.out.println("[alerta]");
				mostrar(ultimoDialog().getWindow().getDecorView());
			}
			return;
		}
		ActivityMain main = proxima(login, ActivityMain.class);
		// ActivityMain counts as loaded once either the no-orders view or the recent-orders view
		// is shown.
		esperar(() -> main.findViewById(R.id.card_menu_principal_view_sem_pedidos).isShown()
				|| main.findViewById(R.id.card_menu_principal_view_ultimos_pedidos).isShown());
		mostrar(main);
	}

	private static void mostrar(Activity a) {
		System.out.println("[" + a.getClass().getSimpleName() + "]");
		mostrar(a.getWindow().getDecorView());
	}

	private static void mostrar(View v) {
		// Views that are not shown, or that have no visible area on screen, print nothing, and
		// neither does any of their subtree.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field prints its hint in parentheses. A password field prints one bullet
			// per character, so "abc1" prints four bullets. A field error is appended after "  !
			// ".
			String texto = t.getText().length() == 0 ? (t.getHint() != null ? "(" + t.getHint() + ")" : "")
					: t.getTransformationMethod() instanceof PasswordTransformationMethod ? t.getText().toString().replaceAll(".", "•") : t.getText().toString();
			if (!texto.isEmpty()) {
				System.out.println("  " + texto + (t.getError() != null ? "  ! " + t.getError() : ""));
			}
		}
		if (v instanceof ViewGroup) {
			// Recurses depth-first in child order, so the printed lines follow the layout's order.
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				mostrar(((ViewGroup) v).getChildAt(k));
			}
		}
	}
}
