/*
 * Shows a sorted, fast-scrollable list of products and lets the user filter it through a search
 * dialog. Loading goes obterProdutos → ListarProdutosTask, which tries the webservice first and
 * falls back to SQLite. The task hands its result back through the activity's current fragment to
 * notificarTerminoTarefaListarProdutos, which stores arrProduto and calls popularLista. Returning
 * from the product details screen sets a flag that onStart consumes, running AtualizarProdutosTask
 * to reload from local SQLite with the same strFiltro. setRetainInstance keeps arrProduto,
 * strFiltro and the flags across activity recreation, so onActivityCreated can repopulate the list
 * or show progress instead of loading again.
 */
package br.com.ixrafen.vendas.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.adapter.ProdutoFastScrollerAdapter;
import br.com.ixrafen.vendas.businesslayer.bl.ProdutoBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.listener.ItemClickSupport;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.Constants;
import br.com.ixrafen.vendas.utils.L;
import br.com.ixrafen.vendas.utils.RecyclerViewFastScroller;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class FragProdutoListagem extends Fragment implements View.OnClickListener {

	private ActivityMain activity;
	private ProdutoBL produtoBL;
	/**
	 * Set on the background thread by ListarProdutosTask to WEBSERVICE or SQLITE, depending on
	 * which source produced a non-null list.
	 */
	private ConstantsBL.ENUM_ORIGEM_DADOS origemDados;
	private Produto produto;
	/**
	 * Null means no load has completed or the last load failed. popularLista turns null into an
	 * empty list and sorts this list in place, so its order always matches the adapter's rows.
	 */
	private List<Produto> arrProduto;
	private RecyclerView rvProdutos;
	private RecyclerViewFastScroller fastScroller;
	private ProgressBar progress;
	private FloatingActionButton fabBuscar;
	private LinearLayout viewBuscarProduto;
	private LinearLayout viewNenhumProduto;

	/**
	 * Reset to empty each time the search dialog opens. It is set only to trimmed input of at
	 * least 3 characters; empty means list everything. Both tasks read it on their background
	 * threads.
	 */
	private String strFiltro;
	/**
	 * Stays true until the search dialog is dismissed in any way; after that, recreating the view
	 * no longer opens the dialog automatically.
	 */
	private boolean iniciarDialog = true;
	/**
	 * True from obterProdutos until notificarTerminoTarefaListarProdutos finishes, so a view
	 * recreated mid-load shows progress instead of starting another load.
	 */
	private boolean tarefaPendente;
	/**
	 * Set just before opening the details screen and consumed once in onStart.
	 */
	private boolean prepararAtualizarLista;		

	private static final String KEY_LISTA_PRODUTO = "key_lista_produtos";
	
	/**
	 * Counts the adapters popularLista has built since the last onActivityCreated; it gates the
	 * one-time fast scroller view setup.
	 */
	private int adapterUses;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A restart after returning from details reloads from SQLite. The flag is cleared so
		// ordinary restarts do not reload.
		if (prepararAtualizarLista){
			atualizarProdutos();
		}
		prepararAtualizarLista = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.frag_produto_listagem,
				container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (ActivityMain) getActivity();
		((ActivityMain) getActivity()).atualizarFragmentAtual();

		produtoBL = new ProdutoBL(activity);
		produto = new Produto();

		// Reset because the view hierarchy is new, so the fast scroller's views must be set again
		// on the next popularLista.
		adapterUses = 0;
		
		prepararAtualizarLista = false;
		
		obterExtras();
		encontrarViews();
		setListeners();

		// With no task running, three cases follow: retained data is redisplayed; offline, data
		// loads immediately with the current filter; online and never dismissed, the search dialog
		// opens. Online after a dismissal with no data, nothing is loaded.
		if (!tarefaPendente) {
			if (arrProduto != null) {
				// Já temos os dados, então apenas populamos a lista
				popularLista();
			} else {
				if (!AppUtils.getInstance().isOnline()) {
					// Sem conexão, carregamos os produtos diretamente
					obterProdutos();
					}
					else if (iniciarDialog){
						buscarProduto();
					}
				
			}
		} else {
			// A task is still running, so only the progress state is shown. Its result arrives
			// through the activity's current fragment, which will be this new instance.
			prepararListagem();
		}
		
		// Corrigindo os botões da toolbar
		if (activity != null) {
			((ActivityMain) getActivity()).corrigirBotoesToolbar();
		}

		// Retaining the instance is what keeps arrProduto, strFiltro and tarefaPendente alive
		// across configuration changes.
		setRetainInstance(true);
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	    // Only this result code triggers a full reload through the webservice-first task; other
	    // results are ignored.
	    if (resultCode == Constants.RESULT_CODE_RECARREGAR_DADOS){
	    	obterProdutos();
	    }
	    
	}
	
	private void recuperarInstancia() {
	}

	private void encontrarViews() {

		// Views are looked up on the activity rather than the inflated root, so this must run
		// after the fragment's view is attached and before setListeners or any visibility change.
		progress = ((ProgressBar) activity
				.findViewById(R.id.frag_produto_listagem_progress));

		fabBuscar = ((FloatingActionButton) activity
				.findViewById(R.id.fab_buscar_produtos));

		viewBuscarProduto = (LinearLayout) activity
				.findViewById(R.id.frag_produto_listagem_view_buscar_produto);

		viewNenhumProduto = (LinearLayout) activity
				.findViewById(R.id.frag_produto_listagem_view_nenhum_produto);

				
		rvProdutos = (RecyclerView) activity.findViewById(R.id.rv_list_produtos);
		// Temporary layout manager; popularLista replaces it with one that also controls the fast
		// scroller.
		rvProdutos.setLayoutManager(new LinearLayoutManager(activity));
		
		fastScroller = (RecyclerViewFastScroller) activity.findViewById(R.id.fastscroller);
		
	}

	private void setListeners() {

		fabBuscar.setOnClickListener(this);
		viewBuscarProduto.setOnClickListener(this);
		viewNenhumProduto.setOnClickListener(this);
				
		ItemClickSupport.addTo(rvProdutos).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {

			@Override
			public void onItemClicked(RecyclerView recyclerView, int position, View v) {
							
				Intent intent = new Intent(activity, ActivityProdutoDetalhes.class);
				Bundle bundle = new Bundle();
				// The position indexes arrProduto directly. This is valid because the adapter
				// received this same list after sorting.
				bundle.putParcelable("extra_produto", arrProduto.get(position));
				intent.putExtras(bundle);
	            // The flag must be set before startActivity so that onStart, on return, refreshes
	            // the list.
	            prepararAtualizarLista = true;
				startActivity(intent);
				
			}
	    });

	}

	private void popularLista() {

		if (arrProduto == null) {
			arrProduto = new ArrayList<Produto>();
		}

		if (arrProduto.size() == 0) {			
			mostrarViewNenhumProduto();
		} else {
		
			finalizarListagem();
			// Sorts by Produto's natural ordering, in place, before the adapter is built.
			Collections.sort(arrProduto);
						
			final ProdutoFastScrollerAdapter mProdutoFastScrollerAdapter = new ProdutoFastScrollerAdapter(activity, arrProduto, false, false);
			
			rvProdutos.setAdapter(mProdutoFastScrollerAdapter);
			// After every layout pass, the fast scroller is shown only when it is needed. For
			// example, with 30 items and rows 0–9 visible, itemsShown is 10 and 30 > 10, so it is
			// visible; with 8 items and rows 0–7 visible, 8 > 8 is false, so it is gone. With no
			// laid-out rows it is hidden, and when the list is scrolled away from the top its
			// visibility is left unchanged.
			rvProdutos.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false){
			    @Override
			    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
			        super.onLayoutChildren(recycler, state);
			        int firstVisibleItemPosition = findFirstVisibleItemPosition();
			        switch (firstVisibleItemPosition){
			            case 0:
			                int lastVisibleItemPosition = findLastVisibleItemPosition();
			                int itemsShown = lastVisibleItemPosition - firstVisibleItemPosition + 1;            
			                fastScroller.setVisibility(mProdutoFastScrollerAdapter.getItemCount() > itemsShown ? View.VISIBLE : View.GONE);        
			                break;
			                // RecyclerView.NO_POSITION is -1
			            case RecyclerView.NO_POSITION:
			                fastScrollerAlterarVisibilidade(true);
			                break;
			        }    
			    }    
			});			
			
			fastScroller.setRecyclerView(rvProdutos);
			
			// As views do fast scroller são definidas apenas no primeiro uso do adapter
			adapterUses++;			
			// True only for the first adapter after onActivityCreated.
			if (adapterUses <= 1){
				fastScroller.setViewsToUse(R.layout.rv_fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);	
			}						
		}

	}

	/**
	 * Passing true hides the scroller and false shows it.
	 */
	private void fastScrollerAlterarVisibilidade(boolean gone) {		
		if (gone){
			fastScroller.setVisibility(View.GONE);
		} else{
			fastScroller.setVisibility(View.VISIBLE);
		}
	}
	
	private void obterExtras() {

		Bundle extras = getArguments();

	}

	/**
	 * Se estivermos online, devem ser buscados os dados do webservice. <br>
	 * De outra forma, utilizamos o sqlite local.
	 */
	@SuppressWarnings("unchecked")
	private void obterProdutos() {

		// Set before the task starts so a view recreated during the load takes the progress branch
		// in onActivityCreated.
		tarefaPendente = true;

		prepararListagem();
		
		ListarProdutosTask myTask = new ListarProdutosTask(activity);
		myTask.execute();
		// Registers the running task with the activity.
		activity.setTarefaPendente(myTask);

	}

	/**
	 * Busca produtos apenas no banco de dados local.
	 */
	@SuppressWarnings("unchecked")
	private void atualizarProdutos()  {
		
		// Unlike obterProdutos, this neither shows progress nor sets tarefaPendente, so the
		// current list stays visible while it reloads.
		AtualizarProdutosTask myTask = new AtualizarProdutosTask(activity);
		myTask.execute();
		activity.setTarefaPendente(myTask);

	}
	
	private void prepararListagem(){
				
		progress.setVisibility(View.VISIBLE);
		viewBuscarProduto.setVisibility(View.GONE);
		viewNenhumProduto.setVisibility(View.GONE);
		rvProdutos.setVisibility(View.GONE);
		fastScrollerAlterarVisibilidade(true);
					
	}
	
	private void finalizarListagem(){
		
		rvProdutos.setVisibility(View.VISIBLE);
		fastScrollerAlterarVisibilidade(false);
		progress.setVisibility(View.GONE);
		
		viewBuscarProduto.setVisibility(View.GONE);
		viewNenhumProduto.setVisibility(View.GONE);
				
	}

	private void mostrarViewNenhumProduto(){
		
		viewNenhumProduto.setVisibility(View.VISIBLE);
		viewBuscarProduto.setVisibility(View.GONE);
		rvProdutos.setVisibility(View.GONE);
		fastScrollerAlterarVisibilidade(true);
		
	}
	
	private void buscarProduto() {

		final Dialog dialog = new Dialog(activity, R.style.AppCompatAlertDialogStyle);

		dialog.setContentView(R.layout.dialog_buscar_produtos_listagem);
		dialog.setTitle("Buscar Produto");
								
		dialog.show();

		final EditText tvParametro = (EditText) dialog
				.findViewById(R.id.dialog_buscar_produtos_listagem_input_query);
		TextView tvOk = (TextView) dialog
				.findViewById(R.id.dialog_buscar_produtos_listagem_btn_ok);
		TextView tvCancelar = (TextView) dialog
				.findViewById(R.id.dialog_buscar_produtos_listagem_btn_cancelar);

		final CheckBox checkBuscarTodos = (CheckBox) dialog.findViewById(R.id.dialog_buscar_produtos_listagem_check_buscar_todos);
		
		
		AndroidUtils.setRobotoMedium(activity, tvOk);
		AndroidUtils.setRobotoMedium(activity, tvCancelar);

		// Cleared before the user confirms, so cancelling leaves an empty filter and a later
		// refresh from details lists every product.
		strFiltro = "";
		
		// Checking the box clears and locks the text field, so the query cannot mix a filter with
		// "list all".
		checkBuscarTodos.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				if (checkBuscarTodos.isChecked()){
					tvParametro.setText("");
					tvParametro.setEnabled(false);
				}
				else{
					tvParametro.setEnabled(true);
				}
			}
		});
		
		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String param = tvParametro.getText().toString();

				// With the box checked, strFiltro stays empty and all products load. Otherwise,
				// input such as "  ab " trims to 2 characters and is rejected with a message,
				// while "abc" is accepted.
				if (checkBuscarTodos.isChecked()){
					obterProdutos();
					dialog.dismiss();	
				}else{
					if (param == null || param.trim().length() < 3) {
						L.s(activity, "Insira ao menos 3 caracteres");
					} else {
						strFiltro = param.trim();
						obterProdutos();
						dialog.dismiss();
					}
				}

			}
		});

		tvCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Fires for OK, cancel and back alike, which is what stops the dialog from reopening
		// automatically.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				iniciarDialog = false;

			}
		});

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		// All three clickable views open the same search dialog.
		switch (id) {
		case R.id.fab_buscar_produtos:
			buscarProduto();
			break;

		case R.id.frag_produto_listagem_view_buscar_produto:
			buscarProduto();
			break;

		case R.id.frag_produto_listagem_view_nenhum_produto:
			buscarProduto();
			break;

		default:
			break;
		}
	}
	
	private class ListarProdutosTask extends AsyncTask<Void, Void, Boolean> implements
		TarefaAssincrona {

		private List<Produto> marrProduto;	
		private String error;
		private boolean sucesso;
		/**
		 * Counts how many delayed redelivery attempts this task has made after failing to find the
		 * list fragment.
		 */
		private int tentativasNotificacao = 0;
		
		private BaseActivityUI activity;
		
		public ListarProdutosTask(ActivityMain activity){
			this.activity = activity; 
		}
		
		@Override
		protected void onPreExecute() {
			sucesso = false;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			try {
				
				// An empty strFiltro is passed when listing all products. A null result is taken
				// as the webservice being unavailable, and the local database is queried instead.
				marrProduto  = produtoBL.buscarProdutosONLINE(strFiltro,"");
					
				if (marrProduto == null) {
					
					if (strFiltro != null && strFiltro.trim().length() > 0) {
						marrProduto = produtoBL.buscarProdutosPorFiltroOFFLINE(strFiltro);
					} else {
						marrProduto = produtoBL.listarProdutosOFFLINE();
					}
					
					// Success requires a non-null list. An empty list still counts as success and
					// leads to the no-products view.
					if (marrProduto != null) {
						sucesso = true;
						origemDados = ConstantsBL.ENUM_ORIGEM_DADOS.SQLITE;
					}
					
				} else {
					sucesso = true;
					origemDados = ConstantsBL.ENUM_ORIGEM_DADOS.WEBSERVICE;
				}

			} catch (AplicacaoException ex) {
			
				// Business errors keep their own message for the alert, while any other exception
				// gets a generic string resource.
				sucesso = false;
				error = ex.getMessage();
			
			} catch (Exception e) {		
				
				sucesso = false;
				error = activity.getString(R.string.erro_desconhecido_discreto);
			
			}
			
			return sucesso;
			
		}

		@Override
		public void setActivity(BaseActivityUI activity) {
		
			this.activity = activity;
		
		}

		@Override
		public void onPostExecute(Boolean result) {
			finishAsync(result);
		}
		
		@Override
		public void finishAsync(final Boolean result) {
		
			// The result goes to whatever FragProdutoListagem the activity currently reports, not
			// necessarily the instance that started the task. If there is none, the check is
			// retried later. The post-increment means a limit of N allows exactly N retries, after
			// which the result is dropped.
			if (activity != null 
					&& (((ActivityMain) activity).getFragmentAtual() instanceof FragProdutoListagem)){
				
				((FragProdutoListagem) ((ActivityMain) activity).getFragmentAtual()).notificarTerminoTarefaListarProdutos(result, error, marrProduto, activity);
							
			}else{
				
				// Tentando novamente após 5 segundos caso activity tenha sido destruída
				if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK){
				
					Calendar c = Calendar.getInstance(); 
					c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);

					// Each retry is posted to the main thread five seconds ahead of now.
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
	
	private void notificarTerminoTarefaListarProdutos(Boolean result, String erro, List<Produto> marrProduto, Activity atividade) {
		
		this.activity = (ActivityMain) atividade;
		
		// Stored before finalizarListagem. On failure it is nulled, so popularLista replaces it
		// with an empty list and shows the no-products view.
		arrProduto = marrProduto;
		
		finalizarListagem();
		
		if (result == false) {
			
			arrProduto = null;
			
			// The alert appears only for a non-blank message, so a failure without one just shows
			// the empty view.
			if (erro != null && erro.trim().length() > 0) {
				AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(activity, erro);																
				builder.show();
			}
			
		} 
		
		popularLista();
		
		// Cleared last, after the views reflect the result.
		tarefaPendente = false;

	}
	
	/**
	 * Reloads from SQLite only, honouring the current strFiltro. error is never assigned, and any
	 * exception simply yields false.
	 */
	private class AtualizarProdutosTask extends AsyncTask<Void, Void, Boolean> implements
		TarefaAssincrona {

		private List<Produto> marrProduto;	
		private String error;
		private boolean sucesso;
		private int tentativasNotificacao = 0;
		
		private BaseActivityUI activity;
		
		public AtualizarProdutosTask(ActivityMain activity){
			this.activity = activity; 
		}
		
		@Override
		protected void onPreExecute() {
			sucesso = false;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			try {
				
				if (strFiltro != null && strFiltro.trim().length() > 0) {
					marrProduto = produtoBL.buscarProdutosPorFiltroOFFLINE(strFiltro);
				} else {
					marrProduto = produtoBL.listarProdutosOFFLINE();
				}
									
				if (marrProduto != null) {
					sucesso = true;
				}
								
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
		public void onPostExecute(Boolean result) {
			finishAsync(result);
		}
		
		@Override
		public void finishAsync(final Boolean result) {
		
			// Same routing and bounded retry as ListarProdutosTask, ending in
			// notificarTerminoTarefaAtualizarProdutos.
			if (activity != null 
					&& (((ActivityMain) activity).getFragmentAtual() instanceof FragProdutoListagem)){
				
				((FragProdutoListagem) ((ActivityMain) activity).getFragmentAtual()).notificarTerminoTarefaAtualizarProdutos(result, error, marrProduto, activity);
							
			}else{
				
				// Tentando novamente após 5 segundos caso activity tenha sido destruída
				if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK){
				
					Calendar c = Calendar.getInstance(); 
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

	}
	
	/**
	 * On failure nothing changes, so the previously displayed list stays. On success the list is
	 * replaced and redrawn, including the empty view if no rows came back.
	 */
	private void notificarTerminoTarefaAtualizarProdutos(Boolean result, String erro, List<Produto> marrProduto, Activity atividade) {
		
		this.activity = (ActivityMain) atividade;
				
		if (result == true) {			
			arrProduto = marrProduto;
			popularLista();
		} 
		
	}

}
