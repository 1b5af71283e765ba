/*
 * Drives the login screen: it checks the email and password fields, then runs one of three
 * background tasks through UsuarioBL (login, a forgotten-password request, or a resend of the
 * verification email) and shows the result in a dialog or toast. The running task is kept in
 * tarefa. Across a configuration change, onRetainCustomNonConfigurationInstance detaches it and
 * recuperarInstancia attaches it to the new instance, while idProgressoAtual goes into the bundle
 * so onCreate can disable the views and redraw the matching progress indicator. Each task reports
 * through finishAsync, which calls the matching termino method when an activity is attached and
 * otherwise retries later on the main looper. An already authenticated user is sent straight to
 * ActivityMain.
 */
package br.com.ixrafen.vendas.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.bl.UsuarioBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.internetlayer.webservice.InternetUtils;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.L;

import java.util.Calendar;

public class ActivityLogin extends BaseActivityUI implements View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult for the signup screen and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_SIGNUP = 0;
	/**
	 * Operation ids kept in idProgressoAtual while a task runs; a bundle without the key yields 0,
	 * which falls into the default branch of onCreate's switch and restores nothing.
	 */
	private static final int ID_PROGRESSO_LOGIN = 1;
	private static final int ID_PROGRESSO_ESQUECI_SENHA = 2;
	private static final int ID_PROGRESSO_REENVIAR_CONFIRMACAO = 3;
	private static final String KEY_PROGRESSO_ATUAL = "progresso_atual";

	/**
	 * Static, so the reference outlives a recreated activity; criarDialogProgress replaces it
	 * whenever the forgot-password or resend flow starts, and those flows' termino methods dismiss
	 * it.
	 */
	private static Dialog progressDialog;
	private String errorEmail, errorSenha, errorDesconhecido;

	private UsuarioBL usuarioBL;
	private EditText etEmail, etSenha;
	private TextView tvCriarConta, lnkEsqueceuSenha;
	private Button btnLogin;
	private ProgressBar progress;
	/**
	 * tarefa holds whichever task is running as Object, so every use checks its type with
	 * instanceof before casting; retained is what getLastCustomNonConfigurationInstance handed
	 * back.
	 */
	private Object tarefa, retained;

	/**
	 * Set before a task starts and written to the bundle only while a progress indicator is
	 * visible.
	 */
	private int idProgressoAtual;

	/**
	 * Filled by the OK button of the forgot-password dialog and passed as the only parameter of
	 * EsqueciSenhaTask.
	 */
	private String emailEsqueciSenha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_login);
		// Both utilities get the application context before UsuarioBL is created and before any
		// task can run.
		AppUtils.getInstance().init(getApplicationContext());
		InternetUtils.getInstance().init(getApplicationContext());
		// Runs before the views are looked up; it only points a retained task back at this
		// instance, so its finishAsync delivers here instead of retrying.
		recuperarInstancia();

		usuarioBL = new UsuarioBL(this);

		encontrarViews();
		setListeners();

		// When state was saved mid-operation, the matching prepar method disables the inputs and
		// shows the spinner or dialog again; the task itself was already reattached by
		// recuperarInstancia.
		if (savedInstanceState != null) {
			// Restaurando o estado das views conforme o progresso que estava
			// em andamento
			idProgressoAtual = savedInstanceState.getInt(KEY_PROGRESSO_ATUAL);
			switch (idProgressoAtual) {
				case ID_PROGRESSO_LOGIN:
					prepararLogin();
					break;
				case ID_PROGRESSO_ESQUECI_SENHA:
					prepararEsqueciSenha();
					break;
				case ID_PROGRESSO_REENVIAR_CONFIRMACAO:
					prepararReenviarVerificacao();
					break;
				default:
					break;
			}
		}

		// Runs after the state restore; an authenticated user leaves for ActivityMain and this
		// activity finishes.
		verificaUsuarioAutenticado();

		// Validation and the termino callbacks only run after onCreate returns, so these messages
		// are set before they are read.
		errorEmail = "Digite um e-mail válido";
		errorSenha = "pelo menos 8 caracteres";
		errorDesconhecido = getString(R.string.erro_desconhecido);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, since the launching intent can carry a data URI with an origem
		// query parameter.
		obterExtras();
	}

	private void verificaUsuarioAutenticado() {
		if (usuarioBL.getUsuarioAutenticado() != null) {
			irParaMenuPrincipal();
		}
	}

	private void irParaMenuPrincipal() {
		Intent i = new Intent(this, ActivityMain.class);
		// Extra for ActivityMain; finish removes the login screen so back does not return to it.
		i.putExtra("extra_acao_mostrar_menu_principal", true);
		startActivity(i);
		finish();
	}

	/**
	 * Login uses the inline ProgressBar, while the other two flows use a modal dialog.
	 */
	private void prepararLogin() {
		desativarViewsComuns();
		progress.setVisibility(View.VISIBLE);
	}

	private void prepararEsqueciSenha() {
		desativarViewsComuns();
		// A new dialog is built on each call, so after recreation the text again matches the flow
		// in progress.
		criarDialogProgress("Enviando senha...");
		progressDialog.show();
	}

	private void prepararReenviarVerificacao() {
		desativarViewsComuns();
		criarDialogProgress("Reenviando e-mail...");
		progressDialog.show();
	}

	/**
	 * Disabling the inputs, links and button prevents a second task from starting while one runs;
	 * ativarViews in each termino method enables them again.
	 */
	private void desativarViewsComuns() {
		desativarView(btnLogin);
		desativarView(lnkEsqueceuSenha);
		desativarView(tvCriarConta);
		desativarView(etEmail);
		desativarView(etSenha);
	}

	@Override
	protected void encontrarViews() {
		etEmail = (EditText) findViewById(R.id.ui_login_input_email);
		etSenha = (EditText) findViewById(R.id.ui_login_input_password);
		tvCriarConta = (TextView) findViewById(R.id.ui_login_link_signup);
		lnkEsqueceuSenha = (TextView) findViewById(R.id.ui_login_link_esqueceu_senha);
		btnLogin = (Button) findViewById(R.id.ui_login_btn_login);
		progress = (ProgressBar) findViewById(R.id.ui_login_progress);
		AndroidUtils.getInstance().tratarTheme(this);
	}

	@Override
	protected void setListeners() {
		btnLogin.setOnClickListener(this);
		tvCriarConta.setOnClickListener(this);
		lnkEsqueceuSenha.setOnClickListener(this);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {

		// A running, uncancelled task drops its activity reference so it does not call into the
		// instance being destroyed; its finishAsync then retries until the new instance calls
		// setActivity. The task is returned in every case and comes back through
		// getLastCustomNonConfigurationInstance.
		if (tarefa instanceof LoginTask && !((LoginTask) tarefa).isCancelled()) {
			// Desanexando a atividade da tarefa assíncrona
			((LoginTask) tarefa).setActivity(null);
		}

		if (tarefa instanceof EsqueciSenhaTask && !((EsqueciSenhaTask) tarefa).isCancelled()) {
			// Desanexando a atividade da tarefa assíncrona
			((EsqueciSenhaTask) tarefa).setActivity(null);
		}

		if (tarefa instanceof ReenviarVerificacaoTask && !((ReenviarVerificacaoTask) tarefa).isCancelled()) {
			// Desanexando a atividade da tarefa assíncrona
			((ReenviarVerificacaoTask) tarefa).setActivity(null);
		}

		return tarefa;
	}

	/**
	 * Recuperar task assíncrona que foi rotacionada
	 */
	@Override
	protected void recuperarInstancia() {
		// Recuperando a ultima task assíncrona retida
		retained = getLastCustomNonConfigurationInstance();

		// The three checks use distinct types, so at most one matches; a null or other object
		// leaves tarefa unchanged.
		if (retained instanceof LoginTask) {
			// Anexar a tarefa assíncrona à nova atividade
			tarefa = (LoginTask) retained;
			((LoginTask) tarefa).setActivity(this);
		}

		if (retained instanceof EsqueciSenhaTask) {
			// Anexar a tarefa assíncrona à nova atividade
			tarefa = (EsqueciSenhaTask) retained;
			((EsqueciSenhaTask) tarefa).setActivity(this);
		}

		if (retained instanceof ReenviarVerificacaoTask) {
			// Anexar a tarefa assíncrona à nova atividade
			tarefa = (ReenviarVerificacaoTask) retained;
			((ReenviarVerificacaoTask) tarefa).setActivity(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The key is saved only while the ProgressBar or the dialog is visible, so a task that
		// already finished is not shown again after recreation; both branches store the same
		// value.
		if (progress != null && progress.isShown()) {
			outState.putInt(KEY_PROGRESSO_ATUAL, idProgressoAtual);
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			outState.putInt(KEY_PROGRESSO_ATUAL, idProgressoAtual);
		}
		super.onSaveInstanceState(outState);
	}

	private void obterExtras() {
		// getIntent returns the same Intent on every resume, so the extra added below persists and
		// blocks the toast on later resumes.
		if (getIntent() != null && getIntent().getData() != null) {
			if (getIntent().getData().getQueryParameter("origem") != null && !getIntent().hasExtra("end")) {
				// O extra "end" marca o intent para que a mensagem seja
				// exibida apenas uma vez
				L.s(this, "E-mail validado com sucesso", true);
				getIntent().putExtra("end", "nothing here");
			}
		}
	}

	private void criarDialogProgress(String mensagem) {
		progressDialog = new Dialog(this, R.style.AppCompatAlertDialogStyle);
		progressDialog.setContentView(R.layout.dialog_progress_default);
		TextView message = (TextView) progressDialog.findViewById(R.id.dialgo_progress_txt_mensagem_loading);
		message.setText(mensagem);
		progressDialog.setTitle(getString(R.string.loading));
		// Not cancelable, so the user cannot close it while the task runs; only the termino
		// methods dismiss it.
		progressDialog.setCancelable(false);
	}

	/**
	 * Default validate form method
	 *
	 * @return boolean
	 */
	public boolean validarFormulario() {
		// Both validators run before the results are combined, so each field shows or clears its
		// own error; a short-circuit && in one expression would skip the password check when the
		// email is invalid.
		boolean emailValido = campoEmailValido();
		boolean senhaValido = campoSenhaValido();

		return emailValido && senhaValido;
	}

	private boolean campoEmailValido() {
		String email = etEmail.getText().toString();
		boolean valido = true;

		if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			etEmail.setError(errorEmail);
			valido = false;
		} else {
			etEmail.setError(null);
		}

		return valido;
	}

	private boolean campoSenhaValido() {
		String password = etSenha.getText().toString();
		boolean valido = true;

		// Only the length is checked: "1234567" fails and "12345678" passes.
		if (password.isEmpty() || password.length() < 8) {
			etSenha.setError(errorSenha);
			valido = false;
		} else {
			etSenha.setError(null);
		}

		return valido;
	}

	private void login() {
		// The id is set before prepararLogin so a state save during the run restores the login
		// spinner.
		idProgressoAtual = ID_PROGRESSO_LOGIN;
		prepararLogin();
		tarefa = new LoginTask(this);

		((LoginTask) tarefa).execute(etEmail.getText().toString().trim().toLowerCase(), etSenha.getText().toString()
				.trim());
	}

	private void esqueciSenha() {
		idProgressoAtual = ID_PROGRESSO_ESQUECI_SENHA;
		prepararEsqueciSenha();
		tarefa = new EsqueciSenhaTask(this);
		((EsqueciSenhaTask) tarefa).execute(emailEsqueciSenha);
	}

	/**
	 * Resends to the address in the main email field, the one just used for the login attempt.
	 */
	private void reenviarVerificacao() {
		idProgressoAtual = ID_PROGRESSO_REENVIAR_CONFIRMACAO;
		prepararReenviarVerificacao();
		tarefa = new ReenviarVerificacaoTask(this);
		((ReenviarVerificacaoTask) tarefa).execute(etEmail.getText().toString().trim().toLowerCase());
	}

	private void confirmarEsqueciSenha() {
		final Dialog dialog = new Dialog(this, R.style.AppCompatAlertDialogStyle);
		dialog.setContentView(R.layout.dialog_esqueci_senha);
		dialog.setTitle("Receber nova senha");
		dialog.show();
		final EditText tvEmail = (EditText) dialog.findViewById(R.id.dialog_esqueci_senha_input_email);
		TextView tvOk = (TextView) dialog.findViewById(R.id.dialog_esqueci_senha_btn_ok);
		TextView tvCancelar = (TextView) dialog.findViewById(R.id.dialog_esqueci_senha_btn_cancelar);

		AndroidUtils.setRobotoMedium(this, tvOk);
		AndroidUtils.setRobotoMedium(this, tvCancelar);

		// Cleared on each opening so a value from an earlier dialog is not reused.
		emailEsqueciSenha = "";

		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emailEsqueciSenha = tvEmail.getText().toString().toLowerCase().trim();
				// An empty or malformed address keeps the dialog open with an error; a valid one
				// starts the task and then closes the dialog.
				if (Patterns.EMAIL_ADDRESS.matcher(emailEsqueciSenha).matches()) {
					tvEmail.setError(null);
					esqueciSenha();
					dialog.dismiss();
				} else {
					tvEmail.setError("digite um e-mail válido");
				}
			}
		});

		tvCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void cadastrar() {
		Intent intent = new Intent(getApplicationContext(), ActivitySignup.class);
		startActivityForResult(intent, REQUEST_SIGNUP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful signup shows the verification alert; any other result code shows
		// nothing.
		if (requestCode == REQUEST_SIGNUP) {
			if (resultCode == RESULT_OK) {
				AlertDialog.Builder builder = AndroidUtils.setSimpleAlert(this,
						"Cadastro realizado com sucesso! \n\nAcesse seu e-mail para verificar sua conta");
				builder.show();
			}
		}
	}

	/**
	 * O método será executado assim que terminar a execução da thread LoginTask
	 *
	 * @param result indica se o login foi realizado com sucesso
	 * @param erro   contém a mensagem de erro da ultima comunicação
	 */
	public void terminoTaskLogin(Boolean result, String erro, String codigoRetorno) {
		// Views are enabled again and the spinner hidden before branching, so the form is usable
		// after a failure as well as a success.
		ativarViews();
		progress.setVisibility(View.GONE);

		verificarDeslogar();

		// Inicia o menu principal e fecha a atividade atual
		if (result) {
			irParaMenuPrincipal();
		} else if (erro == null || erro.trim().length() <= 0) {
			Toast.makeText(this, errorDesconhecido, Toast.LENGTH_LONG).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// codigoRetorno is "0" unless doInBackground split a "message,code" error; "-1" offers
			// to resend the verification email, and any other code shows the message rendered as
			// HTML.
			if (codigoRetorno.equals("-1")) {
				builder.setTitle(getString(R.string.erro_title_gamefication))
						.setMessage("E-mail ainda não verificado. Por favor, acesse seu e-mail para concluir a verificação. \n\nDeseja reenviar o e-mail de verificação?")
						.setPositiveButton(R.string.dialog_btn_reenviar, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Starts ReenviarVerificacaoTask with whatever is currently in the
								// email field.
								reenviarVerificacao();
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.dialog_btn_cancelar, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
			} else {
				builder.setTitle(getString(R.string.erro_title_gamefication)).setMessage(Html.fromHtml(erro))
						.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).show();
			}
		}
	}

	/**
	 * The progress dialog is dismissed first. Success, a failure without a message, and a failure
	 * with a message lead to an alert, the generic toast, and an HTML error dialog.
	 */
	public void terminoTaskEsqueciSenha(Boolean result, String erro) {
		ativarViews();
		progressDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (result) {
			builder.setMessage("E-mail enviado com sucesso!\n\nPor favor, verifique seu e-mail com as instruções para redefinir sua senha")
					.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).show();
		} else if (erro == null || erro.trim().length() <= 0) {
			Toast.makeText(this, errorDesconhecido, Toast.LENGTH_LONG).show();
		} else {
			builder.setTitle(getString(R.string.erro_title_gamefication)).setMessage(Html.fromHtml(erro))
					.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	public void terminoTaskReenviarVerificacao(Boolean result, String erro) {
		ativarViews();
		progressDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (result) {
			builder.setMessage("E-mail enviado com sucesso!\n\nPor favor, acesse seu e-mail para concluir a verificação")
					.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).show();
		} else if (erro == null || erro.trim().length() <= 0) {
			// The no-message case goes through L.s here instead of a Toast.
			L.s(this, errorDesconhecido);
		} else {
			builder.setTitle(getString(R.string.erro_title_gamefication)).setMessage(Html.fromHtml(erro))
					.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	/****************************** Listeners *********************************/

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ui_login_btn_login) {
			if (validarFormulario()) {
				login();
			}
		} else if (v.getId() == R.id.ui_login_link_signup) {
			cadastrar();
		} else if (v.getId() == R.id.ui_login_link_esqueceu_senha) {
			confirmarEsqueciSenha();
		}
	}

	/******************************** Task *********************************/
	private class LoginTask extends AsyncTask<String, Void, Boolean> implements TarefaAssincrona {
		/**
		 * Null while detached during a configuration change; finishAsync casts it to ActivityLogin
		 * to deliver the result.
		 */
		private BaseActivityUI activity;
		private String email, senha;
		private boolean sucesso;
		private String error;
		/**
		 * Replaced by the part after the comma when the error message has the "message,code" form.
		 */
		private String codigoRetorno = "0";
		/**
		 * Counts delivery attempts made while no activity is attached.
		 */
		private int tentativasNotificacao = 0;

		public LoginTask(ActivityLogin activity) {
			super();
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// Starts false and becomes true only after logar returns without throwing. A wrong
			// parameter count returns false with error null, which ends in the generic toast.
			sucesso = false;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Valida se os parametros foram fornecidos
				if (params != null && params.length == 2) {
					email = params[0];
					senha = params[1];
					usuarioBL.logar(email, senha);
					sucesso = true;
				}
			} catch (AplicacaoException ex) {
				error = ex.getMessage();
				// Mensagem no formato "erro,codigo" traz o código de retorno
				if (error.indexOf(',') >= 0 && !error.contains("Por favor")) {
					String[] erroArray = error.split(",");
					error = erroArray[0];
					codigoRetorno = erroArray[1];
				}
				sucesso = false;
			} catch (Exception e) {
				// error stays null here, so terminoTaskLogin shows the generic toast.
				sucesso = false;
			}

			return sucesso;
		}

		@Override
		public void setActivity(BaseActivityUI activity) {
			this.activity = activity;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// Runs on the main thread, so the termino method can touch views directly.
			finishAsync(result);
		}

		@Override
		public void finishAsync(final Boolean result) {
			// Delivers at once when attached. Otherwise the post-incremented counter allows
			// retries until it reaches QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK; once the limit
			// is reached the result is dropped.
			if (activity != null) {
				((ActivityLogin) activity).terminoTaskLogin(result, error, codigoRetorno);
			} else {
				if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
					// Preenchendo o calendario de execução
					Calendar c = Calendar.getInstance();
					// The delay is the calendar time minus now, about
					// TEMPO_RETENTAR_NOTIFICACAO_TERMINO seconds in milliseconds: 5 would give
					// about 5000 ms. The Handler uses the main looper, so the retry runs on the UI
					// thread like onPostExecute.
					c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);

					// Tentando notificar, após 5 segundos, a activity finalizou
					// a task
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

						@Override
						public void run() {
							finishAsync(result);
						}
					}, c.getTimeInMillis() - System.currentTimeMillis());
				}
			}
		}
	}

	private class EsqueciSenhaTask extends AsyncTask<String, Void, Boolean> implements TarefaAssincrona {
		private BaseActivityUI activity;
		private String mEmail;
		private boolean sucesso;
		private String error;
		private int tentativasNotificacao = 0;

		public EsqueciSenhaTask(ActivityLogin activity) {
			super();
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// Starts true and only an exception turns it false, so any call that returns normally
			// is reported as success.
			sucesso = true;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Valida se os parametros foram fornecidos
				if (params != null && params.length == 1) {
					mEmail = params[0];
					usuarioBL.esqueciSenha(mEmail);
				}
			} catch (AplicacaoException ex) {
				// The message is passed on whole, without the code split that LoginTask does.
				error = ex.getMessage();
				sucesso = false;
			} catch (Exception e) {
				sucesso = false;
			}

			return sucesso;
		}

		@Override
		public void setActivity(BaseActivityUI activity) {
			this.activity = activity;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			finishAsync(result);
		}

		@Override
		public void finishAsync(final Boolean result) {
			// Same attach-or-retry delivery as LoginTask.finishAsync, ending in
			// terminoTaskEsqueciSenha.
			if (activity != null) {
				((ActivityLogin) activity).terminoTaskEsqueciSenha(result, error);
			} else {
				if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
					// Preenchendo o calendario de execução
					Calendar c = Calendar.getInstance();
					c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);

					// Tentando notificar, após 5 segundos, a activity finalizou
					// a task
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

						@Override
						public void run() {
							finishAsync(result);
						}
					}, c.getTimeInMillis() - System.currentTimeMillis());
				}
			}
		}
	}

	private class ReenviarVerificacaoTask extends AsyncTask<String, Void, Boolean> implements TarefaAssincrona {
		/**
		 * Same structure as EsqueciSenhaTask, but it calls reenviarVerificacao and reports to
		 * terminoTaskReenviarVerificacao.
		 */
		private BaseActivityUI activity;
		private String mEmail;
		private boolean sucesso;
		private String error;
		private int tentativasNotificacao = 0;

		public ReenviarVerificacaoTask(ActivityLogin activity) {
			super();
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// As in EsqueciSenhaTask, the result stays true unless the business call throws.
			sucesso = true;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Valida se os parametros foram fornecidos
				if (params != null && params.length == 1) {
					mEmail = params[0];
					usuarioBL.reenviarVerificacao(mEmail);
				}
			} catch (AplicacaoException ex) {
				error = ex.getMessage();
				sucesso = false;
			} catch (Exception e) {
				sucesso = false;
			}

			return sucesso;
		}

		@Override
		public void setActivity(BaseActivityUI activity) {
			this.activity = activity;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			finishAsync(result);
		}

		@Override
		public void finishAsync(final Boolean result) {
			// While detached, the same bounded retries on the main looper apply before the result
			// is dropped.
			if (activity != null) {
				((ActivityLogin) activity).terminoTaskReenviarVerificacao(result, error);
			} else {
				if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
					// Preenchendo o calendario de execução
					Calendar c = Calendar.getInstance();
					c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);

					// Tentando notificar, após 5 segundos, a activity finalizou
					// a task
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

						@Override
						public void run() {
							finishAsync(result);
						}
					}, c.getTimeInMillis() - System.currentTimeMillis());
				}
			}
		}
	}
}
