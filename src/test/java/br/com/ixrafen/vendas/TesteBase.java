package br.com.ixrafen.vendas;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import br.com.ixrafen.vendas.businesslayer.bl.UsuarioBL;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.internetlayer.webservice.InternetUtils;
import br.com.ixrafen.vendas.ui.ActivityMain;
import stubs.ws.ServidorVendas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base dos testes: o app fala com a réplica do web service (stubs/ws) nesta máquina, apontada pela
 * propriedade vendas.ws.dominio antes que InternetUtils seja carregada.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {
	public static final String EMAIL = "vendedor@ixrafen.example";
	public static final String SENHA = "senha1234";
	protected static ServidorVendas servidor;

	@Before
	public void prepararApp() throws Exception {
		if (servidor == null) {
			servidor = ServidorVendas.iniciar(0);
			System.setProperty("vendas.ws.dominio", servidor.getUrlBase());
		}
		servidor.recarregar();
		AppUtils.getInstance().init(app());
		InternetUtils.getInstance().init(app());
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Roda a fila principal até a condição valer (as tarefas do app rodam em AsyncTask). */
	public static void esperar(Callable<Boolean> condicao) {
		long fim = System.currentTimeMillis() + 30000;
		try {
			while (!condicao.call()) {
				if (System.currentTimeMillis() > fim) {
					fail("tempo esgotado");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Login pelo BL do app, como faz a tela de login. */
	protected static void logar() throws Exception {
		new UsuarioBL(app()).logar(EMAIL, SENHA);
	}

	/** ActivityMain como o login a abre. */
	protected static ActivityMain abrirMain() throws Exception {
		logar();
		Intent i = new Intent(app(), ActivityMain.class).putExtra("extra_acao_mostrar_menu_principal", true);
		return Robolectric.buildActivity(ActivityMain.class, i).setup().get();
	}

	/** Constrói a próxima activity que a tela pediu com startActivity. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T proxima(Activity origem, Class<T> classe) {
		Intent i = shadowOf(origem).getNextStartedActivity();
		if (i == null || !classe.getName().equals(i.getComponent().getClassName())) {
			fail("esperava " + classe.getSimpleName() + ", veio " + i);
		}
		return Robolectric.buildActivity(classe, i).setup().get();
	}

	private static final List<Runnable> fila = new ArrayList<>();

	/** As próximas AsyncTasks do app esperam numa fila até soltarTarefas. */
	protected static void segurarTarefas() {
		fila.clear();
		ShadowPausedAsyncTask.overrideExecutor(fila::add);
	}

	/** Roda as tarefas seguradas (numa thread de fundo) e entrega os resultados na fila principal. */
	protected static void soltarTarefas() throws InterruptedException {
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable r : new ArrayList<>(fila)) {
			Thread t = new Thread(r);
			t.start();
			t.join();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Rotação no meio da tarefa segurada: a tela a solta, ela termina sem tela, a tela recriada a
	 * retoma e a nova tentativa de entrega (5 s depois) roda.
	 */
	protected static <T extends Activity> T recriarDuranteTarefa(ActivityController<T> controle) throws InterruptedException {
		((FragmentActivity) controle.get()).onRetainCustomNonConfigurationInstance();
		soltarTarefas();
		controle.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		return controle.get();
	}

	protected static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void clicar(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static android.app.Dialog ultimoDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
