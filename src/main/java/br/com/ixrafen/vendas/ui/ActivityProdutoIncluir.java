/*
 * Registers a new product: it reads the form fields, checks them locally, runs a background check
 * that the product code is free, asks the user to confirm, and then runs a background insert that
 * tries the online path before the local one. On success it opens the product details screen with
 * the saved product and finishes. The path is validar, criarObjetoProduto, validarValor,
 * VerificarProdutoTask, confirmarIncluirProduto, IncluirProdutoTask,
 * notificarTerminoTarefaIncluirProduto and then irDetalhesProduto. Across recreation, the pending
 * flag is kept in the AppUtils singleton bundle and the running task is handed over as the
 * non-configuration instance. While it is handed over, the task's activity reference is cleared
 * and its result delivery is retried until a new instance reattaches.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.bl.GrupoBL;
import br.com.ixrafen.vendas.businesslayer.bl.ProdutoBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.listener.MonetarioTextWatcherGenerico;
import br.com.ixrafen.vendas.model.Grupo;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.Constants;
import br.com.ixrafen.vendas.utils.ConverterUtils;
import br.com.ixrafen.vendas.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ActivityProdutoIncluir extends BaseActivityUI implements View.OnClickListener{
	private Produto produto;
	private List<Grupo> arrGrupo; 
	/**
	 * Static, so it is shared by every instance and rebuilt in each encontrarViews call. It is
	 * shown while an insert is pending and dismissed by tratarLoadings or
	 * notificarTerminoTarefaIncluirProduto.
	 */
	private static Dialog progressDialog;
	
	private Toolbar toolbar;
	private EditText etNome;
	private EditText etCodigo;
	private EditText etUnidade;
	private EditText etEstoque;
	private EditText etValor;
	private EditText etDescricao;
	private TextView tvButtonAlterarImg;
	private ImageView imgProduto;
	private LinearLayout viewImagem;
	private FloatingActionButton fab_incluir_produto_done;

	private GrupoBL grupoBL;
	private ProdutoBL produtoBL;

	/**
	 * Key under which tarefaPendente is saved in the AppUtils bundle. The separate "id_ui_8" entry
	 * marks that this screen has saved state at all.
	 */
	private static final String KEY_TAREFA_PENDENTE_PRODUTO_INCLUIR = "key_tarefa_pendente";
	
	/**
	 * Whatever getLastCustomNonConfigurationInstance returned. It is assigned to tarefa only when
	 * it is one of the two task types.
	 */
	private Object retained;
	private boolean tarefaPendente;
	/**
	 * Holds the running VerificarProdutoTask or IncluirProdutoTask, so its type is Object. It is
	 * returned from onRetainCustomNonConfigurationInstance so the task survives recreation.
	 */
	private Object tarefa;
	/**
	 * Written by IncluirProdutoTask on the background thread and read on success to pick the toast
	 * form.
	 */
	private ConstantsBL.ENUM_ORIGEM_DADOS origemDados;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_produto_incluir);
		// A fresh Produto for each creation; popularDados reads its stock and price to fill the
		// form.
		produto = new Produto();
		produtoBL = new ProdutoBL(this);
		tarefaPendente = false;
		obterExtras();

		// The views must be found before setListeners and popularDados touch them.
		encontrarViews();
		setListeners();
		
		popularDados();
		
		// State is restored only when onSaveInstanceState left the marker, and restoring must come
		// before tratarLoadings, because the restored flag decides whether the dialog shows.
		if(AppUtils.getInstance().bundleExisteDados("id_ui_8")){
			recuperarInstancia();
		}
		
		tratarLoadings();

	}
	@Override
	protected void encontrarViews() {
		fab_incluir_produto_done = (FloatingActionButton) findViewById(R.id.fab_ui_produto_incluir_confirmar_incluir);
		
		etNome = (EditText) findViewById(R.id.et_card_produto_incluir_txt_nome);
		etCodigo = (EditText) findViewById(R.id.et_card_produto_incluir_txt_codigo);
		etUnidade = (EditText) findViewById(R.id.et_card_produto_incluir_txt_unidade);
		etEstoque = (EditText) findViewById(R.id.et_card_produto_incluir_txt_estoque);
		etValor = (EditText) findViewById(R.id.et_card_produto_incluir_txt_valor);
		etDescricao = (EditText) findViewById(R.id.et_card_produto_incluir_txt_descricao);
		
		imgProduto = (ImageView) findViewById(R.id.card_produto_incluir_img);
		tvButtonAlterarImg = (TextView) findViewById(R.id.card_produto_incluir_tvbutton_alterar_imagem);
		viewImagem = (LinearLayout) findViewById(R.id.card_produto_incluir_view_imagem);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		// getSupportActionBar only returns the toolbar after setSupportActionBar has run on the
		// line above.
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		AndroidUtils.getInstance().tratarTheme(this);
		setTypeFace();
		
		// Criando a ProgressBar
		progressDialog= new Dialog(this,R.style.AppCompatAlertDialogStyle);
		progressDialog.setContentView(R.layout.dialog_progress_default);
		((TextView) progressDialog.findViewById(R.id.dialgo_progress_txt_mensagem_loading)).setText("Cadastrando produto ...");
		progressDialog.setTitle(getString(R.string.loading));
		// Not cancelable, so the user cannot close it while the insert runs.
		progressDialog.setCancelable(false);
	}
	
	@Override
	protected void setListeners() {
		fab_incluir_produto_done.setOnClickListener(this);
		viewImagem.setOnClickListener(this);
		// The watcher formats the value field as currency, and tratarValor strips that formatting
		// again before parsing.
		etValor.addTextChangedListener(new MonetarioTextWatcherGenerico(etValor));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar Up arrow goes through the same exit confirmation as the back button.
				tratarVoltar(true);
				retorno = true;
				break;
			default:
				retorno = super.onOptionsItemSelected(item);
				break;
		}

		return retorno;
	}
	
	/**
	 * ------------------------------------------
	 * INÍCIO
	 * ROTINAS DE MANUTENÇÃO DA INSTÂNCIA DA UI
	 * ------------------------------------------
	 */

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the presence of this entry is checked, by bundleExisteDados; its value is never
        // read.
        AppUtils.getInstance().bundlePut("id_ui_8", "nothing here");
        AppUtils.getInstance().bundlePut(KEY_TAREFA_PENDENTE_PRODUTO_INCLUIR, tarefaPendente);
    }

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
        // Clears the task's activity reference so the retained task does not deliver to the
        // instance being destroyed; while it is null the task retries delivery.
        if (tarefa instanceof IncluirProdutoTask  && !((IncluirProdutoTask) tarefa).isCancelled()){
            ((IncluirProdutoTask) tarefa).setActivity(null);
        }
        if (tarefa instanceof VerificarProdutoTask){
            ((VerificarProdutoTask) tarefa).activity = null;
        }
		// Null when no task was started; otherwise the next instance receives it through
		// getLastCustomNonConfigurationInstance.
		return tarefa;
	}
	
	@Override
	protected void recuperarInstancia() {
		tarefaPendente = (boolean) AppUtils.getInstance().bundleGet(KEY_TAREFA_PENDENTE_PRODUTO_INCLUIR);
        retained = getLastCustomNonConfigurationInstance();
        // Reattaches the restored task to this instance so its pending result is delivered here.
        if (retained instanceof IncluirProdutoTask){
        	tarefa = (IncluirProdutoTask)retained;
            ((IncluirProdutoTask) tarefa).setActivity(this);
        }
        if (retained instanceof VerificarProdutoTask){
        	tarefa = retained;
            ((VerificarProdutoTask) tarefa).activity = this;
        }
	}
	
	private void tratarLoadings(){
		if(tarefaPendente){
			progressDialog.show();
		}else{
			progressDialog.dismiss();
		}
	}
	
	/**
	 * ------------------------------------------
	 * FIM
	 * ROTINAS DE MANUTENÇÃO DA INSTÂNCIA DA UI
	 * ------------------------------------------
	 */
	
	private void setTypeFace(){
		AndroidUtils.setRobotoMedium(this,tvButtonAlterarImg);
	}
	
	private void popularGrupos(){
		List<String> listGrupos = new ArrayList<String>();
		
		Collections.sort(arrGrupo);
		
		if(arrGrupo!=null && arrGrupo.size()>0){
			for (Grupo g : arrGrupo) {
				listGrupos.add(g.getDescricao());
			}
		}else{
			listGrupos.add("Sem grupos");
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				this,
				android.R.layout.simple_spinner_item,
				listGrupos);
		
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	}
	
	private void popularDados(){
		// Fills stock and value only when either is zero; with stock 0 and price 0 the fields show
		// "0" and the currency text for zero.
		if(produto.getPrecoTabela()==0 || produto.getEstoque()==0){
			etEstoque.setText(String.valueOf(produto.getEstoque()));
			etValor.setText(ConverterUtils.getInstance().doubleToCurrency(produto.getPrecoTabela()));
		}
	}

	private void criarObjetoProduto(){
		// Marks the product as being included.
		produto.setEditado(true); //Está incluindo
		produto.setNome(etNome.getText().toString());
		produto.setCodigo(etCodigo.getText().toString());
		produto.setUnidade(etUnidade.getText().toString().toUpperCase());
		// An empty stock field becomes 0; otherwise the text is parsed as an int.
		produto.setEstoque((etEstoque.getText().toString().isEmpty())?0:Integer.parseInt(etEstoque.getText().toString()));
		produto.setDescricao(etDescricao.getText().toString());
		double valorProduto = tratarValor();
		produto.setPrecoTabela(valorProduto);
	}
	
	/**
	 * Reads the value digits as cents: "R$ 12,34" becomes "1234" and then 12.34, and "1.234,56"
	 * becomes 1234.56. Text that is empty after stripping gives 0.
	 */
	private double tratarValor(){
		String valor = etValor.getText().toString();
		valor = tratarReplace(valor);
		return (valor.trim().length()>0)?(Double.parseDouble(valor)/100):0d;
	}
	
	private String tratarReplace(String s){
		// Each pattern is a character class, so every R, $, comma, dot and space is removed,
		// leaving the digits the currency watcher produced.
		return s.replaceAll("[R$]", "").replaceAll("[R]", "").replaceAll("[$]", "").replaceAll("[,]", "").replaceAll("[.]", "").replaceAll("[ ]", "");
	}
	
	private void obterExtras(){
		Intent intent = getIntent();
		if(intent.getExtras()!=null){
		}
	}
	
	@Override
	public void onBackPressed() {
		tratarVoltar(true);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.fab_ui_produto_incluir_confirmar_incluir:
			validar();
			break;

		case R.id.card_produto_incluir_view_imagem:
			L.s(this, "Em Desenvolvimento");
			break;
		}
	}
	
	/**
	 * Checks the trimmed fields in form order: name 3 to 100 chars, code 3 to 20, value not empty
	 * after stripping, unit at most 5 and description at most 2000. Each field gets its error set
	 * or cleared, and the first failing field is remembered for focus.
	 */
	private void validar(){
		boolean valid = true;
		View view = null;
		String nome = etNome.getText().toString().trim();
		String codigo = etCodigo.getText().toString().trim();
		String valor = etValor.getText().toString().trim();
		String unidade = etUnidade.getText().toString().trim();
		String descricao = etDescricao.getText().toString().trim();
		
		if(nome.isEmpty() || nome.length() < 3){
			view = etNome;
	    	etNome.setError("pelo menos 3 caracteres");
	        valid = false;
		} else{
			if(nome.length() > 100){
				view = etNome;
		    	etNome.setError("o tamanho máximo é 100 caracteres");
		        valid = false;
			}else{
				etNome.setError(null);
			}
		}
		
		if(codigo.isEmpty() || codigo.length() < 3){
			if(view == null){
				view = etCodigo;
			}
	    	etCodigo.setError("pelo menos 3 caracteres");
	        valid = false;
		} else{
			if(codigo.length() > 20){
				if(view == null){
					view = etCodigo;
				}
				etCodigo.setError("o tamanho máximo é 20 caracteres");
		        valid = false;
			}else{
				etCodigo.setError(null);
			}
		}
		
		// A field holding only "R$ " is non-empty but strips to nothing, so it fails here.
		if(valor.isEmpty() || tratarReplace(valor).length() <= 0){
			if(view == null){
				view = etValor;
			}
	    	etValor.setError("preencha o valor");
	        valid = false;
		} else{
			etValor.setError(null);
		}
		
		if(unidade.length() > 5){
			if(view == null){
				view = etUnidade;
			}
	    	etUnidade.setError("o tamanho máximo é 5 caracteres");
	        valid = false;
		} else{
			etUnidade.setError(null);
		}
		
		if(descricao.length() > 2000){
			if(view == null){
				view = etDescricao;
			}
	    	etDescricao.setError("o tamanho máximo é 2000 caracteres");
	        valid = false;
		} else{
			etDescricao.setError(null);
		}
		
		// "R$ 0,00" passes the text checks but parses to 0.0, so validarValor stops the flow
		// before the code check runs.
		if(valid){
			criarObjetoProduto();
			if(validarValor()){
				verificarProduto();				
			}
		}else{
			if (view != null) {
				 // Hides the keyboard before focusing the first invalid field.
				 this.getWindow().setSoftInputMode(
	                        WindowManager
	                                .LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	            view.requestFocus();
			}
		}
		
	
	}
	
	private boolean validarValor(){
		double valor = produto.getPrecoTabela();
		boolean valido = false;
		if(valor > 0){
			etValor.setError(null);
			valido = true;
		} else{
			etValor.setError("preencha um valor acima de 0,00");
		}
		return valido;
	}
	
	private String gerarIdProdutoLocal(){
		return String.valueOf(Math.abs(new Random().nextLong()));
	}

	private void verificarProduto(){
		// Stored in tarefa so a configuration change while checking keeps the task.
		tarefa = new VerificarProdutoTask();
		((VerificarProdutoTask)tarefa).execute();
	}
	
	/**
	 * Only the Ok button moves on to the insert; Cancelar just closes the dialog.
	 */
	private void confirmarIncluirProduto(){
		new AlertDialog.Builder(this).setMessage("Incluir Produto?")

			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					incluirProduto();
				}
			})
			.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			})
			.show();
	}
	
	private void incluirProduto(){
		// The flag is set before tratarLoadings so the dialog shows, and the button is disabled so
		// a second tap cannot start another insert.
		tarefaPendente = true;
		fab_incluir_produto_done.setEnabled(false);
		tratarLoadings();
		tarefa = new IncluirProdutoTask(this);
		((IncluirProdutoTask)tarefa).execute();
	}
	
	private void obterGrupos(){
		ObterGruposTask mTask = new ObterGruposTask();
		mTask.execute();
	}
	
	private void limparBundle(){
		AppUtils.getInstance().removeFromBundle("id_ui_8");
	}
	
	/**
	 * Finishes with RESULT_CODE_RECARREGAR_DADOS and an extra asking the caller to reload its
	 * product list.
	 */
	private void tratarVoltar(){
		limparBundle();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("extra_acao_recarregar_lista_produtos", true);
		intent.putExtras(bundle);
		setResult(Constants.RESULT_CODE_RECARREGAR_DADOS, intent);
		finish();
	}
	
	/**
	 * Passes the product returned by the insert as a Parcelable, then clears the marker and
	 * finishes so back does not return to the filled form.
	 */
	private void irDetalhesProduto(){
		Intent intent = new Intent(this,ActivityProdutoDetalhes.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_produto", produto);
		intent.putExtras(bundle);
		startActivity(intent);
		limparBundle();
		finish();
	}
	
	private void tratarVoltar(boolean confirm){
		// On Ok, it clears the saved-state marker and finishes without setting a result.
		new AlertDialog.Builder(this).setMessage("Sair sem salvar?")

			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					limparBundle();
					finish();
				}
			})
			.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			})
			.show();
	}
	

	/**
	 * ------------------------------------------
	 * INÍCIO
	 * CALLBACK
	 * TAREFAS ASSÍNCRONAS
	 * ------------------------------------------
	 */	

	/**
	 * Tarefa para verificar codigo do produto
	 */
	private class VerificarProdutoTask extends AsyncTask<Void, Void, Integer>{
		/**
		 * Holds the status code from verificarCodigoOFFLINE, or -1 when that call throws.
		 */
		private int retorno;
		private String erroGenerico;
		private Produto mProduto;
		/**
		 * Starts as the creating instance; it is cleared on retain and set again in
		 * recuperarInstancia.
		 */
		private ActivityProdutoIncluir activity = ActivityProdutoIncluir.this;
		private int tentativasNotificacao = 0;
		
		@Override
		protected void onPreExecute() {
			retorno = 0;
			// Takes the product built by criarObjetoProduto, so the check sees the values
			// validated on the main thread.
			mProduto = produto;
			erroGenerico = "";
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try{
				retorno = produtoBL.verificarCodigoOFFLINE(mProduto);
			}catch(Exception ex){
				erroGenerico = ex.getMessage();
				retorno = -1;
			}
			return retorno;
		}
		@Override
		protected void onPostExecute(final Integer retorno) {
			// Like IncluirProdutoTask.finishAsync. An instance recreated meanwhile takes over the
			// checked product.
			if (activity != null) {
				activity.produto = mProduto;
				activity.notificarTerminoTarefaVerificarProduto(retorno);
			} else if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						onPostExecute(retorno);
					}
				}, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO * 1000);
			}
		}
	}
	
	/**
	 * 0 clears the code error and asks for confirmation, 1 flags the code field and shows an
	 * alert, and -1 shows a toast; any other value does nothing.
	 */
	private void notificarTerminoTarefaVerificarProduto(int retorno) {	
		if(retorno==0){ //0 -- SUCESSO --> APTO PARA INCLUIR
			etCodigo.setError(null);
			confirmarIncluirProduto();
		}
		if(retorno==1){ //1 -- códido já existe
			etCodigo.setError("Já existe um produto com esse código");
        	AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(this,"Já existe um produto com esse código");
    		builder.show();
		}
		if(retorno==-1){ //-1 -- em erro
			L.s(this, "Ocorreu um erro ao tentar validar os dados");
		}
	}
	
	/**
	 * Tarefa para obter grupos de produtos
	 */
	private class ObterGruposTask extends AsyncTask<Void, Void, Boolean>{
		/**
		 * Loads product groups from the local store in the background and assigns arrGrupo only
		 * when the list is not null.
		 */
		private boolean sucesso;
		private List<Grupo> marrGrupo;
		
		@Override
		protected void onPreExecute() {
			this.sucesso = false;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				marrGrupo = grupoBL.listarGruposOFFLINE(); //usar sempre offline nesse caso
				if (marrGrupo == null) {
					sucesso = false;
				}else{
					arrGrupo = marrGrupo;
					sucesso = true;
				}
			}catch(Exception ex){
				sucesso = false;
			}
			return sucesso;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			notificarTerminoTarefaGrupos(result);
		}
	}
	
	private void notificarTerminoTarefaGrupos(boolean result) {	
	}

	/**
	 * Through the TarefaAssincrona interface, setActivity detaches and reattaches the task across
	 * recreation.
	 */
	private class IncluirProdutoTask extends AsyncTask<String, Void, Boolean> implements TarefaAssincrona{
		private int tentativasNotificacao = 0;
		private BaseActivityUI activity;
		private Produto mProduto;
		private boolean sucesso;
		private String erro;

		public IncluirProdutoTask(ActivityProdutoIncluir activity) {
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			sucesso = false;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Tries the online insert first and falls back to the local insert only when the
			// online call returns null. origemDados records which path succeeded, for the success
			// message.
			try{
				mProduto = produtoBL.incluirProdutoONLINE(produto, false);
				if(mProduto==null){
					mProduto = produtoBL.incluirProdutoOFFLINE(produto);
					if (mProduto == null) {
						sucesso = false;
					}else{
						sucesso = true;
						origemDados = ConstantsBL.ENUM_ORIGEM_DADOS.SQLITE;
					}
				}else{
					sucesso = true;
					origemDados = ConstantsBL.ENUM_ORIGEM_DADOS.WEBSERVICE;
				}
			}catch(AplicacaoException ex){
				sucesso = false;
				erro = ex.getMessage();
			}catch(Exception ex){
				sucesso = false;
			}
			return sucesso;
		}
		
        @Override
        public void setActivity(BaseActivityUI activity) {
        	this.activity = activity;
        }
		
		@Override
		protected void onPostExecute(Boolean result) {
			finishAsync(result);
		}

        @Override
        public void finishAsync(Boolean result) {
			// Delivers to the attached instance; while detached, it retries like
			// VerificarProdutoTask.
			if (activity != null) {
				((ActivityProdutoIncluir) activity).notificarTerminoTarefaIncluirProduto(result, mProduto, erro);
				
            } else if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
                Calendar c = Calendar.getInstance();
                // The delay is TEMPO_RETENTAR_NOTIFICACAO_TERMINO seconds, found as that time from
                // now minus the current millis; for 2 that is about 2000 ms.
                c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finishAsync(result);
                    }
                }, c.getTimeInMillis() - System.currentTimeMillis());
            }
        }
	}

	/**
	 * Clears the pending flag, enables the button again and dismisses the dialog first, so the
	 * form is usable again after a failure.
	 */
	private void notificarTerminoTarefaIncluirProduto(Boolean result,Produto mProduto,String erro) {	
		tarefaPendente = false;
		fab_incluir_produto_done.setEnabled(true);
		progressDialog.dismiss();
		if(result){
			if(origemDados==ConstantsBL.ENUM_ORIGEM_DADOS.WEBSERVICE){
				L.s(this, "Produto incluído com sucesso");
			}else{
				// The extra true argument gives the toast its other form when the product was
				// saved only through the local path.
				L.s(this, "Produto incluído com sucesso",true);
			}
			// Replaces the form's product with the one returned by the insert before opening the
			// details screen.
			this.produto = mProduto;
			irDetalhesProduto();
		}else{
			if(erro!=null && erro.trim().length()>0){
	        	AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(this, erro);
	    		builder.show();
			}else{
	        	AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(this, getString(R.string.erro_desconhecido_discreto));
	    		builder.show();
			}
		}
	}

	/**
	 * ------------------------------------------
	 * FIM
	 * CALLBACK
	 * TAREFAS ASSÍNCRONAS
	 * ------------------------------------------
	 */	
}
