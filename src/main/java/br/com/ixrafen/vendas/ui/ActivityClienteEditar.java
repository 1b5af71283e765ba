/*
 * Screen for editing one client received through the launching intent. The form is filled from
 * that client, and the CEP and CPF/CNPJ fields get input watchers. On confirm the fields are
 * validated and copied back into the client. A background task then checks offline for another
 * client with the same CPF/CNPJ. If there is none and the user confirms, a second task saves the
 * client, online first and otherwise offline, and the screen closes with a reload result. The
 * running task is held in tarefa and detached from the activity across configuration changes. The
 * pending flag and the "id_ui_11" marker kept through AppUtils let the recreated instance reattach
 * it and restore the progress dialog.
 */
package br.com.ixrafen.vendas.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.bl.ClienteBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.CgcValidator;
import br.com.ixrafen.vendas.utils.Constants;
import br.com.ixrafen.vendas.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The flow runs validar, verificarCliente, notificarTerminoTarefaVerificarCliente,
 * confirmarAtualizarCliente, atualizarCliente and then notificarTerminoTarefaAtualizarCliente,
 * each step starting the next.
 */
public class ActivityClienteEditar extends BaseActivityUI implements View.OnClickListener {

	private EditText etCodigo;
	private Spinner spUf;
	private Spinner spTipoPessoa;
	private EditText etNomeCliente;
	private EditText etCgc;
	private EditText etLogradouro;
	private EditText etBairro;
	private EditText etCidade;
	private EditText etCep;
	private EditText etTelefone;
	private EditText etEmail;
	private EditText etSite;

	/**
	 * Built again on every encontrarViews call; tratarLoadings and the update flow show or dismiss
	 * it according to tarefaPendente.
	 */
	private static Dialog progressDialog;
	/**
	 * Written by AtualizarClienteTask to record which store accepted the save, and read when the
	 * result is reported to choose the message form.
	 */
	private ConstantsBL.ENUM_ORIGEM_DADOS origemDados;

	private Toolbar toolbar;
	private boolean obterCliente;
	private Cliente cliente;

	/**
	 * Both flags are reset and recomputed in each validar call; isCPF later picks the word CPF or
	 * CNPJ in the duplicate message.
	 */
	private boolean isCPF;
	private boolean isCNPJ;
	/**
	 * Input watchers from AndroidUtils.insert; cep stays on etCep, while cpf and cnpj are swapped
	 * on etCgc by the person-type spinner.
	 */
	private TextWatcher cep;
	private TextWatcher cpf;
	private TextWatcher cnpj;
	// task control
	private static final String KEY_TAREFA_PENDENTE = "key_tarefa_pendente";
	private FloatingActionButton fab_editar_cliente_done;
	/**
	 * Holds whichever task was started last, typed Object so either task kind can be handed over
	 * as the non-configuration instance.
	 */
	private Object tarefa;
	/**
	 * True only between starting the update task and handling its result; it is saved with the
	 * instance state and decides whether the progress dialog shows.
	 */
	private boolean tarefaPendente;
	private Object retained;
	private ClienteBL clienteBL;
	private String erroGenericoWebservice;
	private boolean clienteOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_cliente_editar);

		clienteBL = new ClienteBL(this);
		// Replaced right away by obterExtras with the client from the intent.
		cliente = new Cliente();
		tarefaPendente = false;
		// The client must be loaded and the views found before setListeners and popularDados,
		// which use both.
		obterExtras();
		encontrarViews();

		setListeners();
		// Runs after setListeners, so the CEP text set here already passes through its watcher,
		// and the spinner selection made here fires the listener that attaches the matching
		// CPF/CNPJ watcher.
		popularDados();
		// The marker exists only if onSaveInstanceState ran, meaning this is a recreated instance
		// whose pending flag and task must be restored.
		if (AppUtils.getInstance().bundleExisteDados("id_ui_11")) {
			recuperarInstancia();
		}
		// Called after the restore so the dialog matches the restored tarefaPendente.
		tratarLoadings();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_ui_cliente_editar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean acao;
		switch (item.getItemId()) {
		// The toolbar up arrow leads to the same leave-without-saving confirmation as the back
		// key.
		case android.R.id.home:
			tratarVoltar(true);
			acao = true;
			break;
		default:
			acao = super.onOptionsItemSelected(item);
			break;

		}
		return acao;
	}

	@Override
	protected void encontrarViews() {

		fab_editar_cliente_done = (FloatingActionButton) this.findViewById(R.id.fab_ui_cliente_editar_confirmar_alterar);
		etNomeCliente = (EditText) this.findViewById(R.id.et_card_clientes_editar_txt_nome);
		spTipoPessoa = (Spinner) this.findViewById(R.id.sp_card_clientes_editar_txt_tipo_pessoa);
		spUf = (Spinner) this.findViewById(R.id.sp_card_clientes_editar_ufs);
		etCgc = (EditText) this.findViewById(R.id.et_card_clientes_editar_txt_cgc);
		etCodigo = (EditText) this.findViewById(R.id.et_card_clientes_editar_txt_codigo);
		etLogradouro = (EditText) this.findViewById(R.id.et_card_clientes_editar_txt_logradouro);
		etBairro = (EditText) this.findViewById(R.id.et_card_clientes_editar_txt_bairro);
		etCidade = (EditText) this.findViewById(R.id.et_card_clientes_editar_txt_cidade);
		etCep = (EditText) this.findViewById(R.id.et_card_clientes_editar_txt_cep);
		etTelefone = (EditText) this.findViewById(R.id.et_card_clientes_editar_txt_telefone);
		etEmail = (EditText) this.findViewById(R.id.et_card_clientes_editar_txt_mail);
		etSite = (EditText) this.findViewById(R.id.et_card_clientes_editar_txt_site);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Safe to call here because the toolbar was just set as the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		AndroidUtils.getInstance().tratarTheme(this);

		progressDialog = new Dialog(this, R.style.AppCompatAlertDialogStyle);
		progressDialog.setContentView(R.layout.dialog_progress_default);
		TextView message = (TextView) progressDialog.findViewById(R.id.dialgo_progress_txt_mensagem_loading);
		progressDialog.setTitle(getString(R.string.loading));
		message.setText("Atualizando cliente ...");
		// Not cancelable, so the user cannot hide it while the update task runs; only the result
		// handler dismisses it.
		progressDialog.setCancelable(false);
	}

	@Override
	protected void setListeners() {
		fab_editar_cliente_done.setOnClickListener(this);
		cep = AndroidUtils.getInstance().insert("cep", etCep);
		etCep.addTextChangedListener(cep);

		// Both masks are built up front so the spinner listener can detach one and attach the
		// other; removing a watcher that is not attached does nothing.
		cpf = AndroidUtils.getInstance().insert("cpf", etCgc);
		cnpj = AndroidUtils.getInstance().insert("cnpj", etCgc);

		// SE PESSOA JURIDICA
		spTipoPessoa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Position 0 is legal person ("J") and gets the CNPJ mask; position 1 is natural
				// person ("F") and gets the CPF mask, matching popularDados and
				// atualizarObjetoCliente.
				if (position == 0) {
					etCgc.removeTextChangedListener(cpf);
					etCgc.addTextChangedListener(cnpj);
				}

				if (position == 1) {
					etCgc.removeTextChangedListener(cnpj);
					etCgc.addTextChangedListener(cpf);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the key's presence matters; onCreate tests for it to detect recreation.
		AppUtils.getInstance().bundlePut("id_ui_11", "nothing here");
		AppUtils.getInstance().bundlePut(KEY_TAREFA_PENDENTE, tarefaPendente);

	}

	/**
	 * Runs before a configuration change. The running update or check task is detached from this
	 * instance so it never calls back into a destroyed activity. recuperarInstancia reattaches it
	 * to the new instance.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		if (tarefa instanceof ActivityClienteEditar.AtualizarClienteTask
				&& !((ActivityClienteEditar.AtualizarClienteTask) tarefa).isCancelled()) {
			((ActivityClienteEditar.AtualizarClienteTask) tarefa).setActivity(null);
		}
		if (tarefa instanceof ActivityClienteEditar.VerificarClienteTask)
			((ActivityClienteEditar.VerificarClienteTask) tarefa).activity = null;

		return tarefa;
	}

	@Override
	protected void recuperarInstancia() {
		// The unboxing expects the key to be present, which holds because onSaveInstanceState
		// writes it together with the marker checked before this call.
		tarefaPendente = (Boolean) AppUtils.getInstance().bundleGet(KEY_TAREFA_PENDENTE);
		// Null when no task was running, and tarefa then stays null.
		retained = getLastCustomNonConfigurationInstance();
		if (retained instanceof ActivityClienteEditar.AtualizarClienteTask) {
			tarefa = (ActivityClienteEditar.AtualizarClienteTask) retained;
			((ActivityClienteEditar.AtualizarClienteTask) tarefa).setActivity(this);
		}
		if (retained instanceof ActivityClienteEditar.VerificarClienteTask) {
			tarefa = retained;
			((ActivityClienteEditar.VerificarClienteTask) tarefa).activity = this;
		}
	}

	private void tratarLoadings() {

		if (tarefaPendente) {
			progressDialog.show();
		} else
			progressDialog.dismiss();
	}

	private void popularDados() {

		etNomeCliente.setText(cliente.getNome());
		etCgc.setText(cliente.getCgc());
		etCodigo.setText(cliente.getCodigo());
		// Needs a non-null pessoa; "J" selects position 0 and any other value selects 1.
		spTipoPessoa.setSelection(cliente.getPessoa().equals("J") ? 0 : 1);

		etLogradouro.setText(cliente.getEndereco());
		etBairro.setText(cliente.getBairro());
		etCidade.setText(cliente.getCidade());
		etCep.setText(cliente.getCep());
		etTelefone.setText(cliente.getTelefone());
		etEmail.setText(cliente.getEmail());
		etSite.setText(cliente.getSite());

		// The UF is matched by exact text against ufs_array; with no match the spinner keeps its
		// default item.
		if (cliente.getUf() != null && cliente.getUf().trim().length() > 0) {
			String[] arrUf = getResources().getStringArray(R.array.ufs_array);
			for (int i = 0; i < arrUf.length; i++) {
				if (arrUf[i].equals(cliente.getUf())) {
					spUf.setSelection(i);
				}
			}
		}

	}

	private void atualizarObjetoCliente() {

		cliente.setNome(etNomeCliente.getText().toString());
		// CGC and CEP are stored without their masks; the other fields are stored as typed,
		// without the trim used in validar.
		cliente.setCgc(AndroidUtils.getInstance().unmask(etCgc.getText().toString()));
		cliente.setCodigo(etCodigo.getText().toString());
		cliente.setPessoa(spTipoPessoa.getSelectedItemPosition() == 0 ? "J" : "F");

		cliente.setEndereco(etLogradouro.getText().toString());
		cliente.setBairro(etBairro.getText().toString());
		cliente.setCidade(etCidade.getText().toString());
		cliente.setCep(AndroidUtils.getInstance().unmask(etCep.getText().toString()));
		cliente.setTelefone(etTelefone.getText().toString());
		cliente.setEmail(etEmail.getText().toString());
		cliente.setSite(etSite.getText().toString());
		cliente.setEditado(true); // seta registro como editado
		// When the placeholder item is selected the client's existing UF is kept unchanged.
		if (!spUf.getSelectedItem().toString().equals("Selecione"))
			cliente.setUf(spUf.getSelectedItem().toString());

	}

	private void obterExtras() {

		Intent intent = this.getIntent();
		// Expects the launching intent to carry a Cliente parcelable under this key; popularDados
		// reads it immediately afterwards.
		cliente = intent.getExtras().getParcelable("extra_obj_cliente");

	}

	@Override
	public void onBackPressed() {

		tratarVoltar(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.fab_ui_cliente_editar_confirmar_alterar:
			validar();
			break;
		}
	}

	private void validar() {
		// Keeps the topmost invalid field; every check after the name check sets it only while it
		// is still null, so focus goes to the first error in form order.
		View firstError = null;
		boolean valid = true;

		isCPF = false;
		isCNPJ = false;
		String nome = AndroidUtils.getInstance().unmask(etNomeCliente.getText().toString().trim());
		String cgc = AndroidUtils.getInstance().unmask(etCgc.getText().toString().trim());
		String codigo = etCodigo.getText().toString().trim();
		String endereco = etLogradouro.getText().toString().trim();
		String bairro = etBairro.getText().toString().trim();
		String cidade = etCidade.getText().toString().trim();
		String telefone = etTelefone.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		String site = etSite.getText().toString().trim();

		// Nome
		if (nome.isEmpty() | nome.length() < 3) {
			firstError = etNomeCliente;
			etNomeCliente.setError("pelo menos 3 caracteres");
			valid = false;
		} else if (nome.length() > 200) {
			firstError = etNomeCliente;
			etNomeCliente.setError("o tamanho máximo é 200 caracteres");
			valid = false;
		} else
			etNomeCliente.setError(null);

		// CGC

		if (cgc.isEmpty() || cgc.length() <= 0) {
			etCgc.setError("preencha o CPF/CNPJ");
			if (firstError == null)
				firstError = etCgc;
			valid = false;
		} else {
			etCgc.setError(null);
		}
		// Codigo
		if (codigo.length() > 20) {
			if (firstError == null)
				firstError = etCodigo;
			etCodigo.setError("o tamanho máximo é 20 caracteres");
			valid = false;
		} else
			etCodigo.setError(null);
		// Endereco
		if (endereco.length() > 255) {
			if (firstError == null)
				firstError = etLogradouro;
			etLogradouro.setError("o tamanho máximo é 255 caracteres");
			valid = false;
		} else
			etLogradouro.setError(null);
		// Bairro
		if (bairro.length() > 50) {
			if (firstError == null)
				firstError = etBairro;
			etBairro.setError("o tamanho máximo é 50 caracteres");
			valid = false;
		} else
			etBairro.setError(null);
		// Cidade
		if (cidade.length() > 100) {
			if (firstError == null)
				firstError = etCidade;
			etCidade.setError("o tamanho máximo é 100 caracteres");
			valid = false;
		} else
			etCidade.setError(null);
		// Telefone
		if (telefone.length() > 50) {
			if (firstError == null)
				firstError = etTelefone;
			etTelefone.setError("o tamanho máximo é 50 caracteres");
			valid = false;
		} else
			etTelefone.setError(null);
		// Email
		if (email.length() > 120) {
			if (firstError == null)
				firstError = etEmail;
			etEmail.setError("o tamanho máximo é 120 caracteres");
			valid = false;
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() && email.length() > 0) {
			if (firstError == null)
				firstError = etEmail;
			etEmail.setError("digite um email válido");
			valid = false;
		} else
			etEmail.setError(null);
		// Site
		if (site.length() > 60) {
			if (firstError == null)
				firstError = etSite;
			etSite.setError("o tamanho máximo é 60 caracteres");
			valid = false;
		} else
			etSite.setError(null);

		// Both validators run whatever the spinner says, and a number passing either one is
		// accepted.
		if (CgcValidator.isValidCPF(cgc))
			isCPF = true;
		if (CgcValidator.isValidCNPJ(cgc))
			isCNPJ = true;
		// This sets or clears etCgc's error again, so its result replaces the message from the
		// empty check above.
		if (!isCNPJ && !isCPF) {
			if (firstError == null)
				firstError = etCgc;
			valid = false;
			etCgc.setError("preencha um número válido");
		} else
			etCgc.setError(null);

		// A valid form only copies the fields into cliente and starts the duplicate check; the
		// save waits for that check and a confirmation.
		if (valid) {
			atualizarObjetoCliente();
			verificarCliente();
		} else if (firstError != null) {
			// Keeps the soft keyboard hidden and moves focus to the first invalid field.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			firstError.requestFocus();
		}

	}

	private void verificarCliente() {
		tarefa = new ActivityClienteEditar.VerificarClienteTask();
		((ActivityClienteEditar.VerificarClienteTask) tarefa).execute();
	}

	/**
	 * Checks offline whether another client already uses this CPF/CNPJ;
	 * notificarTerminoTarefaVerificarCliente reads 0 as free, 1 as duplicate and -1 as error.
	 */
	private class VerificarClienteTask extends AsyncTask<Void, Void, Integer> {

		private int retorno = 0;
		private Cliente mCliente;
		private String erroGenerico;
		/**
		 * Starts as the creating instance; it is set to null before a configuration change and to
		 * the new instance by recuperarInstancia.
		 */
		private ActivityClienteEditar activity = ActivityClienteEditar.this;
		private int tentativasNotificacao = 0;

		@Override
		protected void onPreExecute() {
			// Runs on the main thread and takes the client before the background work starts.
			mCliente = cliente;
			erroGenerico = "";
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				retorno = clienteBL.verificarCgcOFFLINE(mCliente);
			} catch (Exception ex) {
				erroGenerico = ex.getMessage();
				// Any exception becomes code -1, which the result handler reports with a generic
				// message.
				retorno = -1;
			}

			return retorno;
		}

		@Override
		protected void onPostExecute(final Integer retorno) {
			// Like AtualizarClienteTask.finishAsync. An instance recreated meanwhile takes over the
			// checked client and its CPF/CNPJ kind.
			if (activity != null) {
				activity.cliente = mCliente;
				activity.isCPF = isCPF;
				activity.notificarTerminoTarefaVerificarCliente(retorno);
			} else if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					public void run() {
						onPostExecute(retorno);
					}
				}, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO * 1000);
			}
		}

	}

	/**
	 * Saves the edited client; AplicacaoException messages are passed to the result handler so
	 * they can be shown to the user.
	 */
	private class AtualizarClienteTask extends AsyncTask<String, Void, Boolean> implements TarefaAssincrona {

		/**
		 * A one-element list, since the ClienteBL save methods take a list of clients.
		 */
		private List<Cliente> marrCliente;
		private String erro;
		private boolean sucesso;
		private BaseActivityUI activity;
		private int tentativasNotificacao = 0;

		public AtualizarClienteTask(ActivityClienteEditar activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			sucesso = false;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				marrCliente = new ArrayList<>();
				marrCliente.add(cliente);

				// Only clients that are not new are tried online; a new client, or an online call
				// returning false, falls through to the offline save.
				if (!ClienteBL.isRegistroNovo(cliente)) {
					sucesso = clienteBL.atualizarClientesONLINE(marrCliente, false);
				}
				if (!sucesso) {
					sucesso = clienteBL.atualizarClientesOFFLINE(marrCliente);
					if (sucesso)
						origemDados = ConstantsBL.ENUM_ORIGEM_DADOS.SQLITE;
				} else
					origemDados = ConstantsBL.ENUM_ORIGEM_DADOS.WEBSERVICE;

			} catch (AplicacaoException ex) {
				sucesso = false;
				erro = ex.getMessage();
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
		public void finishAsync(Boolean result) {
			if (activity != null)
				((ActivityClienteEditar) activity).notificarTerminoTarefaAtualizarCliente(result, erro);
			else if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
				final Boolean fResult = result;
				// The retry runs on the main thread, like onPostExecute.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					public void run() {
						finishAsync(fResult);
					}
				}, calendar.getTimeInMillis() - System.currentTimeMillis());
			}
		}
	}

	private void atualizarCliente() {
		// The flag is set before the dialog shows so a rotation during the save saves it and the
		// new instance shows the dialog again.
		tarefaPendente = true;
		// Disabled to stop a second submission; notificarTerminoTarefaAtualizarCliente turns it
		// back on.
		fab_editar_cliente_done.setEnabled(false);
		progressDialog.show();
		tarefa = new ActivityClienteEditar.AtualizarClienteTask(this);
		((ActivityClienteEditar.AtualizarClienteTask) tarefa).execute();
	}

	private void confirmarDeletarCliente() {
		new AlertDialog.Builder(this).setMessage("Apagar Cliente?")
				// if Yes is pressed
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						L.s(ActivityClienteEditar.this, "Em Desenvolvimento");
						dialog.dismiss();
					}
				}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				}).show();

	}

	private void confirmarAtualizarCliente() {
		new AlertDialog.Builder(this).setMessage("Atualizar Cliente?")
				// if Yes is pressed
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Only this OK button starts the save; Cancel leaves cliente edited in
						// memory but not stored.
						atualizarCliente();

					}
				}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				}).show();

	}

	private void limparBundle() {
		// Removing the marker keeps a later onCreate from treating a fresh start as a recreation.
		AppUtils.getInstance().removeFromBundle("id_ui_11");
	}

	/**
	 * Exit after a successful save; the extra tells the caller to reload its client list.
	 */
	private void tratarVoltar() {
		limparBundle();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("extra_acao_recarregar_lista_clientes", true);
		intent.putExtras(bundle);
		setResult(Constants.RESULT_CODE_RECARREGAR_DADOS, intent);
		finish();
	}

	/**
	 * Exit without saving, taken only after the user confirms; it sets the same result code
	 * without the reload extra.
	 */
	private void tratarVoltar(boolean confirm) {

		new AlertDialog.Builder(this).setMessage("Sair sem salvar?")
				// if Yes is pressed
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						limparBundle();
						Intent intent = new Intent();

						setResult(Constants.RESULT_CODE_RECARREGAR_DADOS, intent);
						finish();
					}
				}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	private void notificarTerminoTarefaAtualizarCliente(Boolean result, String erro) {
		// Resets the pending state first so the dialog and button are back to normal whatever the
		// outcome.
		tarefaPendente = false;
		fab_editar_cliente_done.setEnabled(true);
		progressDialog.dismiss();

		if (result) {
			// A save that went only to local storage uses the three-argument L.s form instead of
			// the plain one.
			if (origemDados == ConstantsBL.ENUM_ORIGEM_DADOS.WEBSERVICE)
				L.s(this, "Cliente alterado com sucesso");
			else
				L.s(this, "Cliente alterado com sucesso", true);

			tratarVoltar();
		} else {
			// Shows the AplicacaoException message if there is one, otherwise the generic
			// unknown-error text.
			if (erro != null && erro.trim().length() > 0) {
				AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(this, erro);
				builder.show();
			} else {
				AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(this,
						getString(R.string.erro_desconhecido_discreto));
				builder.show();
			}
		}
	}

	private void notificarTerminoTarefaVerificarCliente(int retorno) {

		// Code 0 means no conflict; the user is asked to confirm before the save starts.
		if (retorno == 0) {
			etCgc.setError(null);
			confirmarAtualizarCliente();
		}
		// The message names CPF or CNPJ from isCPF, which validar set on this instance or the task
		// copied over after a recreation.
		if (retorno == 1) {

			etCgc.setError("Já existe um cliente com esse número");
			AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(this,
					"Já existe um cliente com esse " + ((isCPF) ? "CPF" : "CNPJ"));
			builder.show();
		}
		// Codes other than 0, 1 and -1 get no feedback.
		if (retorno == -1)
			L.s(this, "Ocorreu um erro ao tentar validar os dados");
	}
}
