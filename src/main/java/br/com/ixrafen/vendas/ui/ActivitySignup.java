/*
 * Runs the signup screen: it validates the form, then hands the registration to a background
 * AsyncTask and closes with RESULT_OK once it succeeds. The form values are copied into the
 * usuario field, and the inner task reads that field off the main thread. The tarefaPendente flag
 * shows or hides the shared progress dialog. When the screen is recreated, the flag is saved
 * through AppUtils and the running task is handed over by onRetainCustomNonConfigurationInstance.
 * recuperarInstancia then reattaches the task. If the task finishes while no screen is attached,
 * it retries delivering the result a limited number of times.
 */
package br.com.ixrafen.vendas.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.bl.UsuarioBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.model.Usuario;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.L;

import java.util.Calendar;

public class ActivitySignup extends BaseActivityUI implements View.OnClickListener {

	// constantes
	private static final String TAG = "ActivitySignup";
	/**
	 * Key under which the pending-task flag is stored through AppUtils and read back in
	 * recuperarInstancia.
	 */
	private static final String KEY_TAREFA_PENDENTE_USUARIO_CADASTRAR = "key_tarefa_pendente_usuario_cadastrar";

	// dialogs
	private static Dialog progressDialog;

	// objetos
	private Usuario usuario;
	private UsuarioBL usuarioBL;

	// parametros
	private String nome;
	private String email;
	private String celular;
	private String password;
	private String passwordConfirm;
	/**
	 * Filled by validarFormulario. criarUsuario reads isWhatsApp, so validation must run before
	 * the user object is built.
	 */
	private Boolean isWhatsApp;
	private Boolean termosDeUso;

	// views
	private View viewFocus;
	private EditText nameText;
	private EditText emailText;
	private EditText telefoneCelularText;
	private EditText passwordText;
	private EditText passwordRepetirText;
	private CheckBox checkWhatsApp;
	private CheckBox checkTermosUso;
	private TextView viewTermosDeUso;
	private Button btnCadastrar;
	private Toolbar toolbar;

	// tarefas
	private boolean tarefaPendente;
	/**
	 * Running registration task. It outlives a recreation of the screen because
	 * onRetainCustomNonConfigurationInstance returns it.
	 */
	private CadastrarTask tarefa;
	/**
	 * Whatever getLastCustomNonConfigurationInstance handed back; it is used only if it is a
	 * CadastrarTask.
	 */
	private Object retained;


	// ##############################################################################
	// ######### L I F E   C Y C L E ################################################
	// ##############################################################################

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.ui_signup );

		// model
		usuarioBL = new UsuarioBL( this );
		usuario = new Usuario();

		// init
		tarefaPendente = false;

		// componentes padrao
		encontrarViews();
		setListeners();

		// restore
		if ( savedInstanceState != null && AppUtils.getInstance().bundleExisteDados( "id_ui_12" ) ) {
			// Restore runs only when this screen is recreated and onSaveInstanceState left the
			// "id_ui_12" marker. Only the marker's presence is checked, never its value.
			recuperarInstancia();
		}

		// loadings
		tratarLoadings();

	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.menu_ui_signup, menu );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean lRetorno;

		switch ( item.getItemId() ) {
			case android.R.id.home:
				tratarVoltar();
				lRetorno = true;
				break;
			default:
				lRetorno = super.onOptionsItemSelected( item );
				break;
		}
		return lRetorno;

	}


	// ##############################################################################
	// ######### I N I T I A L I Z A T I O N ########################################
	// ##############################################################################

	@Override
	protected void encontrarViews() {
		// views
		nameText = findViewById( R.id.cadastro_nome );
		emailText = findViewById( R.id.cadastro_email );
		telefoneCelularText = findViewById( R.id.cadastro_celular );
		passwordText = findViewById( R.id.cadastro_password );
		passwordRepetirText = findViewById( R.id.cadastro_password_confirm );
		btnCadastrar = findViewById( R.id.cadastro_btn_signup );
		checkWhatsApp = findViewById( R.id.cadastro_checkBox_is_whatsapp );
		checkTermosUso = findViewById( R.id.cadastro_checkBox_termos_de_uso );
		viewTermosDeUso = findViewById( R.id.cadastro_view_termos_de_uso );

		// toolbar
		toolbar = findViewById( R.id.toolbar );
		// The toolbar is installed as the action bar before getSupportActionBar is used to show
		// the up arrow.
		setSupportActionBar( toolbar );
		// exibir botao voltar
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		// tema
		AndroidUtils.getInstance().tratarTheme( this );

		// loading
		progressDialog = new Dialog( this, R.style.AppCompatAlertDialogStyle );
		progressDialog.setContentView( R.layout.dialog_progress_default );
		( ( TextView ) progressDialog.findViewById( R.id.dialgo_progress_txt_mensagem_loading ) ).setText( "Realizando cadastro ..." );
		progressDialog.setTitle( getString( R.string.loading ) );
		// Not cancelable, so the back key cannot hide it while the request runs; only
		// tratarLoadings or notificarTerminoTarefa dismiss it.
		progressDialog.setCancelable( false );
	}

	@Override
	protected void setListeners() {
		// Both views share onClick, which tells them apart by view id.
		btnCadastrar.setOnClickListener( this );
		viewTermosDeUso.setOnClickListener( this );
	}

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );

		AppUtils.getInstance().bundlePut( "id_ui_12", "nothing here" );
		// Saving the flag lets a recreated screen re-show the progress dialog through
		// tratarLoadings.
		AppUtils.getInstance().bundlePut( KEY_TAREFA_PENDENTE_USUARIO_CADASTRAR, tarefaPendente );
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		/*
		 * set the activity to null
		 */
		if ( tarefa instanceof CadastrarTask && ! tarefa.isCancelled() ) {
			( tarefa ).setActivity( null );
		}
		// Returns the task, or null if none was started. It is detached first so it never calls
		// back into the instance being destroyed; finishAsync then waits for a new instance.
		return tarefa;
	}

	@Override
	protected void recuperarInstancia() {
		// Unboxed into the primitive flag, so this relies on onSaveInstanceState having stored the
		// key.
		tarefaPendente = ( Boolean ) AppUtils.getInstance().bundleGet( KEY_TAREFA_PENDENTE_USUARIO_CADASTRAR );

		retained = getLastCustomNonConfigurationInstance();

		if ( retained instanceof CadastrarTask ) {
			tarefa = ( CadastrarTask ) retained;
			// Reattaching makes the task's result reach this new instance instead of the destroyed
			// one.
			tarefa.setActivity( this );
		}
	}

	private void limparBundle() {
		// Removes only the restore marker; the pending-flag key is left in place.
		AppUtils.getInstance().removeFromBundle( "id_ui_12" );
	}

	// ##############################################################################
	// ######### T R A T A M E N T O   E V E N T O S #################################
	// ##############################################################################

	private void tratarVoltar() {
		// Used both by the up button and after a successful signup, so the marker is cleared on
		// either exit.
		limparBundle();
		this.finish();
	}

	private void tratarLoadings() {
		// On a fresh start the flag is false, so the dialog is dismissed; after a recreation
		// mid-request it is shown again.
		if ( tarefaPendente ) {
			progressDialog.show();
		} else {
			progressDialog.dismiss();
		}
	}


	// ##############################################################################
	// ######### M É T O D O S ######################################################
	// ##############################################################################

	/**
	 * Inicia a tarefa assíncrona de cadastro do usuário
	 */
	private void cadastrarUsuario() {
		// The button stays disabled until cadastrouComSucesso or cadastroFalhou re-enables it,
		// which blocks a second submission. criarUsuario must run before execute because
		// doInBackground reads usuario.
		btnCadastrar.setEnabled( false );
		tarefaPendente = true;
		progressDialog.show();
		criarUsuario();
		tarefa = new CadastrarTask( this );
		tarefa.execute();
	}

	/**
	 * Valida campos e chama cadastro de usuário
	 */
	private void validarCadastro() {
		if ( ! validarFormulario() ) {
			// Returns the focus to the first invalid field found by validarFormulario.
			cadastroFalhou();
		} else {
			cadastrarUsuario();
		}
	}

	/**
	 * Obtém dados para cadastro do usuario
	 */
	private void criarUsuario() {
		usuario.setNome( nameText.getText().toString() );
		// Only the email is lowercased and trimmed, matching its validation. Name and password are
		// stored as typed, even though validation checked trimmed copies.
		usuario.setEmail( emailText.getText().toString().toLowerCase().trim() );
		usuario.setPassword( passwordText.getText().toString() );
		usuario.setCelular( telefoneCelularText.getText().toString().trim() );
		// Holds the checkbox state captured by the last validarFormulario call.
		usuario.setCelularIsWhatsApp( isWhatsApp );
	}

	/**
	 * Notifica ação sucesso do cadastro do usuário
	 */
	public void cadastrouComSucesso() {
		btnCadastrar.setEnabled( true );
		// Returns RESULT_OK with no data Intent; tratarVoltar then finishes the screen.
		setResult( RESULT_OK, null );
		tratarVoltar();
	}


	/**
	 * Notifica ação de erro do cadastro do usuário
	 */
	public void cadastroFalhou() {
		btnCadastrar.setEnabled( true );
		// viewFocus is null when only the terms checkbox failed, so nothing is focused in that
		// case. Otherwise the keyboard is hidden and the first bad field gets focus.
		if ( viewFocus != null ) {
			getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
			viewFocus.requestFocus();
		}
	}


	/**
	 * Validar dados digitados nos campos do formulário
	 *
	 * @return retorna TRUE caso os dados informados nos campos sejam válidos
	 */
	public boolean validarFormulario() {
		// Reset so the first failing field wins; each later check sets viewFocus only while it is
		// still null. Every check runs, so all invalid fields show their errors at once.
		viewFocus = null;
		boolean lRetorno = true;
		String nome = nameText.getText().toString().trim();
		String email = emailText.getText().toString().toLowerCase().trim();
		String password = passwordText.getText().toString().trim();
		String passwordConfirm = passwordRepetirText.getText().toString().trim();
		String celular = telefoneCelularText.getText().toString().trim();
		isWhatsApp = checkWhatsApp.isChecked();
		termosDeUso = checkTermosUso.isChecked();

		// validar nome
		if ( nome.isEmpty() || nome.length() < 3 ) {
			viewFocus = nameText;
			nameText.setError( "pelo menos 3 caracteres" );
			lRetorno = false;
		} else if ( nome.length() > 200 ) {
			viewFocus = nameText;
			nameText.setError( "o tamanho máximo é 200 caracteres" );
			lRetorno = false;
		} else {
			nameText.setError( null );
		}

		// validar email
		if ( ! android.util.Patterns.EMAIL_ADDRESS.matcher( email ).matches() ) {
			if ( viewFocus == null ) {
				viewFocus = emailText;
			}
			emailText.setError( "digite um email válido" );
			lRetorno = false;
		} else if ( email.length() > 80 ) {
			if ( viewFocus == null ) {
				viewFocus = emailText;
			}
			emailText.setError( "o tamanho máximo é 80 caracteres" );
			lRetorno = false;
		} else {
			emailText.setError( null );
		}

		// validar celular
		if ( celular.isEmpty() || ! android.util.Patterns.PHONE.matcher( celular ).matches() ) {
			if ( viewFocus == null ) {
				viewFocus = telefoneCelularText;
			}
			telefoneCelularText.setError( "digite um celular válido" );
			lRetorno = false;
		} else if ( celular.length() > 15 ) {
			if ( viewFocus == null ) {
				viewFocus = telefoneCelularText;
			}
			telefoneCelularText.setError( "o tamanho máximo é 15 caracteres" );
			lRetorno = false;
		} else {
			telefoneCelularText.setError( null );
		}

		// validar password
		if ( password.isEmpty() || password.length() < 8 ) {
			if ( viewFocus == null ) {
				viewFocus = passwordText;
			}
			passwordText.setError( "pelo menos 8 caracteres" );
			lRetorno = false;
		} else if ( password.length() > 20 ) {
			if ( viewFocus == null ) {
				viewFocus = passwordText;
			}
			passwordText.setError( "o tamanho máximo é 20 caracteres" );
			lRetorno = false;
		} else {
			passwordText.setError( null );
		}

		// validar password confirm
		if ( passwordConfirm.equals( password ) == false ) {
			if ( viewFocus == null ) {
				viewFocus = passwordRepetirText;
			}
			passwordRepetirText.setError( "as senhas não coincidem" );
			lRetorno = false;
		} else {
			passwordRepetirText.setError( null );
		}

		// validar concordância termos de uso
		if ( termosDeUso == false ) {
			checkTermosUso.setError( "Para finalizar o cadastro é necessário concordar com os Termos de Uso" );
			if(lRetorno){
				AlertDialog.Builder builder = AndroidUtils.setSimpleAlert( this, "Para finalizar o cadastro é necessário concordar com os Termos de Uso" );
				builder.show();
			}
			lRetorno = false;
		} else {
			checkTermosUso.setError( null );
		}
		return lRetorno;
	}


	// ##############################################################################
	// ######### I N T E R F A C E   ################################################
	// ##############################################################################

	@Override
	public void onClick( View v ) {
		// Views not handled below are ignored.
		int id = v.getId();

		switch ( id ) {
			case R.id.cadastro_view_termos_de_uso:
				abrirTermosUso();
				break;
			case R.id.cadastro_btn_signup:
				validarCadastro();
				break;
			default:
				break;
		}

	}


	// ##############################################################################
	// ######### F U N C O E S   ####################################################
	// ##############################################################################

	private void abrirTermosUso() {

		// A new dialog is built on each tap. OK ticks the terms checkbox, while Cancel leaves the
		// checkbox as it was.
		final Dialog dialog = new Dialog( this, R.style.AppCompatAlertDialogStyle );
		dialog.setContentView( R.layout.dialog_termos_de_uso );
		dialog.setTitle( "Termos de Uso" );
		dialog.show();
		TextView tvOk = dialog.findViewById( R.id.dialog_termos_de_uso_btn_ok );
		TextView tvCancelar = dialog.findViewById( R.id.dialog_termos_de_uso_btn_cancelar );
		WebView webView = dialog.findViewById( R.id.webview_termos_de_uso );
		webView.loadUrl( "http://www.termos-app.example/termo.html" );
		AndroidUtils.setRobotoMedium( this, tvOk );
		AndroidUtils.setRobotoMedium( this, tvCancelar );
		tvOk.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {

				checkTermosUso.setChecked( true );
				dialog.dismiss();
			}
		} );

		tvCancelar.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				dialog.dismiss();
			}
		} );
	}


	/**
	 * Realiza tratamento de resultado da tarefa assíncrona do cadastro
	 *
	 * @param result
	 */
	private void notificarTerminoTarefa( Boolean result, String erro ) {
		// The flag is cleared before the dialog is dismissed, so a later recreation will not show
		// the progress dialog again.
		tarefaPendente = false;
		progressDialog.dismiss();

		if ( result ) {
			cadastrouComSucesso();
		} else {
			// A non-blank error is rendered as HTML in an alert. A null or blank error falls back
			// to L.s with a generic text. Either way cadastroFalhou re-enables the button.
			if ( erro != null && erro.trim().length() > 0 ) {
				AlertDialog.Builder builder = new AlertDialog.Builder( this );
				builder.setMessage( Html.fromHtml( erro ) ).setPositiveButton( R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id ) {
						dialog.dismiss();
					}
				} ).show();
			} else {
				L.s( ActivitySignup.this, "Erro Desconhecido" );
			}
			cadastroFalhou();
		}
	}


	/**
	 * Classe com a tarefa assíncrona de efetuar o cadastro dos dados do usuário
	 */
	private class CadastrarTask extends AsyncTask<String, Void, Boolean> implements TarefaAssincrona {
		/**
		 * Set only for AplicacaoException. Any other exception leaves it null, which leads to the
		 * generic message.
		 */
		private String erro;
		private boolean sucesso;
		/**
		 * Counts the delayed retries made while no screen is attached.
		 */
		private int tentativasNotificacao = 0;
		/**
		 * Declared as BaseActivityUI but cast to ActivitySignup when the result is delivered.
		 */
		private BaseActivityUI activity;

		public CadastrarTask( ActivitySignup activity ) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// Starts each run as successful; only a caught exception turns it false.
			sucesso = true;
		}

		@Override
		protected Boolean doInBackground( String... params ) {
			try {
				// As an inner class, the task reads usuario and usuarioBL from the ActivitySignup
				// that created it, not from one attached later by setActivity.
				usuarioBL.cadastrar( usuario );
			} catch ( AplicacaoException ex ) {
				sucesso = false;
				erro = ex.getMessage();
			} catch ( Exception ex ) {
				sucesso = false;
			}
			return sucesso;
		}

		@Override
		public void setActivity( BaseActivityUI activity ) {
			this.activity = activity;
		}

		@Override
		protected void onPostExecute( final Boolean result ) {
			finishAsync( result );
		}

		@Override
		public void finishAsync( final Boolean result ) {
			// The post-increment compares the old count, so with a limit of 3 the values 0, 1 and
			// 2 pass and three retries are scheduled. After that the result is dropped.
			if ( activity != null ) {
				( ( ActivitySignup ) activity ).notificarTerminoTarefa( result, erro );
			} else if ( tentativasNotificacao ++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK ) {
				// tenta notificar novamente em 5 segundos, aguardando a activity ser recriada
				Calendar c = Calendar.getInstance();
				// The delay is a Calendar offset minus the current time, which gives roughly the
				// configured number of seconds in milliseconds. Posting to the main looper makes
				// the retry run on the UI thread.
				c.add( Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO );
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						finishAsync( result );
					}
				}, c.getTimeInMillis() - System.currentTimeMillis());
			}
		}

	}

}
