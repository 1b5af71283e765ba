/*
 * Shows one product's details on a screen, loading the product in a background task and offering a
 * menu action to edit it. The product id comes from the launching intent, and the task
 * (ObterProdutoTask) tries the online lookup first and falls back to the offline one, then calls
 * back into the activity to show the data or an error dialog. Screen state is kept in the shared
 * AppUtils bundle under the "id_ui_1" marker key, not in the saved-instance Bundle. A running task
 * is handed across recreation through the non-configuration instance and re-attached to the new
 * activity.
 */
package br.com.ixrafen.vendas.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.bl.ProdutoBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.Constants;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import java.util.Calendar;

/**
 * The boolean flags tarefaPendente and travarButtons are both set together when a load starts and
 * both cleared when it ends, and they are persisted across recreation so the new instance resumes
 * the same state.
 */
public class ActivityProdutoDetalhes extends BaseActivityUI {
	private ImageView imgProduto;
	private TextView tvNome;
	private TextView tvCodigo;
	private TextView tvGrupo;
	private TextView tvUnidade;
	private TextView tvValor;
	private TextView tvDescricao;
	private ProgressBar progress;
	private RelativeLayout viewRoot;

	private ProdutoBL produtoBL;
	private Produto produto;

	private String idProduto;

	private boolean travarButtons;
	private boolean recarregarListaProdutos;

	private Toolbar toolbar;

	private static final String KEY_TRAVAR_BUTTONS = "key_travar_buttons_produto_detalhes";
	private static final String KEY_PRODUTO = "key_produto_detalhes";
	private static final String KEY_TAREFA_PENDENTE = "key_tarefa_pendente_produto_detalhes_task_receber";

	private Object tarefa;
	private boolean tarefaPendente;
	private Object retained;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_produto_detalhes);
		produtoBL = new ProdutoBL(this);
		recarregarListaProdutos = false;
		tarefaPendente = false;
		travarButtons = false;
		encontrarViews();
		setListeners();
		obterExtras();

		// The marker exists only if onSaveInstanceState ran and tratarVoltar has not removed it
		// since, so a fresh launch skips the restore.
		if (AppUtils.getInstance().bundleExisteDados("id_ui_1")) {
			recuperarInstancia();
		}
		// Restored, complete product data is shown without a new fetch; with a task still pending,
		// only the loading view is shown, and the re-attached task delivers the result later.
		if (!tarefaPendente) {
			if (!checkProduto()) {
				obterDados();
			} else {
				popularDados();
			}
		} else {
            tratarLoadings();
        }
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ui_produto_detalhes, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			tratarVoltar();
			handled = true;
			break;
		case R.id.action_edit_produto:
			editarProduto();
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void encontrarViews() {
		tvNome = (TextView) findViewById(R.id.card_produto_detalhes_txt_nome);
		tvCodigo = (TextView) findViewById(R.id.card_produto_detalhes_txt_codigo);
		tvGrupo = (TextView) findViewById(R.id.card_produto_detalhes_txt_grupo);
		tvUnidade = (TextView) findViewById(R.id.card_produto_detalhes_txt_unidade);
		tvValor = (TextView) findViewById(R.id.card_produto_detalhes_txt_valor);
			tvDescricao = (TextView) findViewById(R.id.card_produto_detalhes_txt_descricao);
		imgProduto = (ImageView) findViewById(R.id.card_produto_detalhes_img);
		progress = (ProgressBar) findViewById(R.id.ui_produto_detalhes_progress);
		viewRoot = (RelativeLayout) findViewById(R.id.card_produto_detalhes_view_root);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		AndroidUtils.getInstance().tratarTheme(this);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
		// Any other result code is ignored; with this code the product is fetched again, since the
		// child screen may have changed it.
		if (resultCode == Constants.RESULT_CODE_RECARREGAR_DADOS) {
			if (data.getExtras() != null) {
				if (data.hasExtra("extra_acao_recarregar_lista_produtos")) {
					recarregarListaProdutos = data.getExtras().getBoolean(
							"extra_acao_recarregar_lista_produtos");
				}
			}
			obterDados();
		}
	}

	@Override
	protected void setListeners() {
	}

	/**
	 * Used to decide whether restored data is complete enough to display, so a partly filled
	 * product triggers a reload instead.
	 */
	private boolean checkProduto() {
		return (produto != null && produto.getNome() != null
				&& produto.getCodigo() != null && produto.getId() != null);
	}

	/**
	 * The progress bar and the content root are always in opposite visibility states, chosen only
	 * from tarefaPendente.
	 */
	private void tratarLoadings() {
		if (tarefaPendente) {
			progress.setVisibility(View.VISIBLE);
			viewRoot.setVisibility(View.GONE);
		} else {
			progress.setVisibility(View.GONE);
			viewRoot.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the presence of this key matters; onCreate and limparBundle use it as the marker
		// that saved state exists.
		AppUtils.getInstance().bundlePut("id_ui_1", "nothing here");
		AppUtils.getInstance().bundlePut(KEY_TAREFA_PENDENTE, tarefaPendente);
		AppUtils.getInstance().bundlePut(KEY_TRAVAR_BUTTONS, travarButtons);
		// With no product loaded yet, nothing is stored under KEY_PRODUTO, so the restore reads
		// back whatever that key returns.
		if (produto != null){
			AppUtils.getInstance().bundlePutParcelable(KEY_PRODUTO, produto);
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Detaching keeps the task from calling into the activity being destroyed; finishAsync
		// then waits until a new instance re-attaches it. The task is returned even when cancelled
		// or null.
		if (tarefa instanceof ObterProdutoTask
				&& !((ObterProdutoTask) tarefa).isCancelled()) {
			((ObterProdutoTask) tarefa).setActivity(null);
		}
		return tarefa;
	}

	@Override
	protected void recuperarInstancia() {
		// The Boolean casts depend on onSaveInstanceState having stored both flags, which it
		// always does together with the "id_ui_1" marker checked before this call.
		tarefaPendente = (Boolean) AppUtils.getInstance().bundleGet(KEY_TAREFA_PENDENTE);
		travarButtons = (Boolean) AppUtils.getInstance().bundleGet(KEY_TRAVAR_BUTTONS);
		produto = (Produto) AppUtils.getInstance().bundleGetParcelable(KEY_PRODUTO);
		retained = getLastCustomNonConfigurationInstance();
		if (retained instanceof ObterProdutoTask) {
			tarefa = (ObterProdutoTask) retained;
			((ObterProdutoTask) tarefa).setActivity(this);
		}
	}

	/**
	 * Only the id is kept from the passed product; produto is cleared so the first display always
	 * comes from a fresh load, not from the caller's copy.
	 */
	private void obterExtras() {
		final Intent intent = getIntent();
		if (intent.getExtras() != null) {
			produto = (Produto) intent.getExtras().getParcelable(
                    "extra_produto");
			idProduto = produto.getId();
			produto = null;
		}
	}

	/**
	 * Requires produto to be non-null; blank or whitespace-only text fields show "-" instead, for
	 * example a code of "  " displays as "-".
	 */
	private void popularDados() {
		if (produto.getNome() != null && produto.getNome().trim().length() > 0) {
			tvNome.setText(produto.getNome());
		} else {
			tvNome.setText("-");
		}
		if (produto.getCodigo() != null
				&& produto.getCodigo().trim().length() > 0) {
			tvCodigo.setText(produto.getCodigo());
		} else {
			tvCodigo.setText("-");
		}
		if (produto.getUnidade() != null
				&& produto.getUnidade().trim().length() > 0) {
			tvUnidade.setText(produto.getUnidade());
		} else {
			tvUnidade.setText("-");
		}
		tvValor.setText(ConverterUtils.getInstance().doubleToCurrency(
				produto.getPrecoTabela()));


        if (produto.getDescricao() != null && produto.getDescricao().trim().length() > 0) {
            tvDescricao.setText(produto.getDescricao());
        } else {
            tvDescricao.setText("Sem Descrição");
        }
	}

	/**
	 * Removing the marker stops a later launch of this screen from restoring this instance's stale
	 * state.
	 */
	private void limparBundle() {
		AppUtils.getInstance().removeFromBundle("id_ui_1");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		tratarVoltar();
	}

	private void tratarVoltar() {
		limparBundle();
		// A load still running is cancelled, so it reports to no finished screen.
		if (tarefa instanceof ObterProdutoTask) {
			((ObterProdutoTask) tarefa).cancel(false);
		}
		finish();
	}

	/**
	 * Ignored while a load is running or after a failure with no error message, because
	 * travarButtons is then true.
	 */
	private void editarProduto() {
		if (!travarButtons) {
			new AlertDialog.Builder(this)
					.setMessage("Editar Produto?")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(
									ActivityProdutoDetalhes.this,
									ActivityProdutoEditar.class);
							Bundle bundle = new Bundle();
							// The current product is passed under the same extra key this screen
							// reads, so the editor receives the full loaded object.
							bundle.putParcelable(
                                    "extra_produto",
									produto);
							intent.putExtras(bundle);
							startActivityForResult(intent, Constants.CODIGO_REQUISICAO_PARA_ACTIVITY_FILHA);
						}
					})
					.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).show();
		}
	}

	/**
	 * Flags are set and the loading view shown before the task starts, so a rotation during the
	 * load saves tarefaPendente as true.
	 */
	private void obterDados() {
		tarefaPendente = true;
		travarButtons = true;
		tratarLoadings();
		tarefa = new ObterProdutoTask(this);
		((ObterProdutoTask)tarefa).execute();
	}

	/**
	 * Runs on the main thread from the task's finishAsync; it clears the loading state before
	 * showing either the data or a dialog.
	 */
	private void notificarTerminoTarefaObterProduto(boolean result, Produto mProduto, String erro) {
		tarefaPendente = false;
		travarButtons = false;
		tratarLoadings();
		if (result){
			produto = mProduto;
			popularDados();
		}else{
			if (erro != null && erro.trim().length() > 0){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.erro_title_gamefication)).setCancelable(false).setMessage(erro).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						tratarVoltar();
					}
				}).show();
			}else{
				// Re-locks editing because produto was never replaced and may not hold valid data;
				// both dialogs are non-cancelable and their button leaves the screen.
				travarButtons = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.erro_title_gamefication)).setCancelable(false).setMessage(getString(R.string.erro_sem_informações)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						tratarVoltar();
					}
				}).show();
			}
		}
	}

	/**
	 * The activity field is the only path for delivering the result; it is null between detach and
	 * re-attach.
	 */
	private class ObterProdutoTask extends AsyncTask<String, Void, Boolean> implements TarefaAssincrona{
		private String erro;
		private String mIdProduto;
		private Produto mProduto;
		private boolean sucesso;

		private int tentativasNotificacao = 0;
		private BaseActivityUI activity;

		public ObterProdutoTask(ActivityProdutoDetalhes activity) {
			super();
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			sucesso = false;
			// The id is copied on the main thread before the background work starts, so
			// doInBackground does not read the activity field.
			mIdProduto = idProduto;
		}

		@Override
		protected Boolean doInBackground(final String... params) {
			try {
				// The offline lookup is tried only when the online one returns null; an exception
				// from the online call skips the offline fallback and goes to the catch blocks.
				mProduto = produtoBL.obterProdutoONLINE(mIdProduto);
				if (mProduto == null){
					mProduto = produtoBL.obterProdutoOFFLINE(mIdProduto);
					if (mProduto != null){
						sucesso = true;
					}
				}else{
					sucesso = true;
				}
			}  catch (final AplicacaoException ex) {
				// The business exception's message becomes the dialog text; any other exception
				// gets a generic resource string instead.
				erro = ex.getMessage();
				sucesso = false;
			} catch (final Exception e) {
				sucesso = false;
				erro = ActivityProdutoDetalhes.this.getString(R.string.erro_desconhecido_discreto);
			}
			return sucesso;
		}

		@Override
		public void setActivity(BaseActivityUI activity){
			this.activity = activity;
		}
		@Override protected void onPostExecute(Boolean result) {
			finishAsync(result);
		};

		@Override
		public void finishAsync(final Boolean result) {
			if (activity != null) {
				((ActivityProdutoDetalhes)activity).notificarTerminoTarefaObterProduto(result, mProduto, erro);
			} else {
				// Activity detached (e.g. during rotation): retry delivery in 5 seconds, up to 3 times
				if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK){
					Calendar c = Calendar.getInstance();
					c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
					// The delay is the calendar time moved ahead by the retry constant in seconds,
					// minus now, giving roughly that many seconds in milliseconds.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							finishAsync(result);
						}
					}, c.getTimeInMillis() - System.currentTimeMillis());
				}
			}
		}
	};
}
