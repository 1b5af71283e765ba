/*
 * Shows the user's orders in a RecyclerView and lets them search, open or keep editing an order.
 * After the activity is created it reuses a retained list, loads at once when offline, or opens
 * the search dialog, whose filter goes into strFiltro. ListarPedidosTask tries the online source
 * and then the offline store, and AtualizarPedidosTask re-reads the offline store after an order
 * screen closes. Each task is registered with ActivityMain and, when done, calls back whichever
 * FragPedidoListagem the activity reports as current. The callbacks and the views share arrPedido,
 * tarefaPendente and strFiltro.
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
import br.com.ixrafen.vendas.adapter.PedidoAdapter;
import br.com.ixrafen.vendas.businesslayer.bl.PedidoBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.listener.ItemClickSupport;
import br.com.ixrafen.vendas.model.Pedido;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragPedidoListagem extends Fragment implements View.OnClickListener
{
	private ActivityMain activity;
	private PedidoBL pedidoBL;
	private List<Pedido> arrPedido;
	/**
	 * Written from ListarPedidosTask's background thread: SQLITE when the offline fallback
	 * supplied the list, WEBSERVICE when the online query did.
	 */
	private ConstantsBL.ENUM_ORIGEM_DADOS origemDados;

	// UI COMPONENTS
	private RecyclerView rvPedidos;
	private ProgressBar progress;
	private LinearLayout viewBuscarPedido, viewNenhumPedido;
	private FloatingActionButton fab_buscar_pedidos;

	// RECYCLER
	private PedidoAdapter pedidoAdapter;
	private LinearLayoutManager mLinearLayoutManager;
	private static final String KEY_LISTA_PEDIDO = "listaPedido";

	/**
	 * Cleared by the dismiss listener on any dismissal of the search dialog, so a recreated screen
	 * does not open the dialog again.
	 */
	private boolean iniciarDialog = true;
	private String strFiltro;
	/**
	 * Set when an order screen is launched, so that onStart re-reads the list once the user comes
	 * back.
	 */
	private boolean prepararAtualizarLista;
	/**
	 * True from the start of a listing task until its callback runs; a retained instance recreated
	 * in between shows the progress bar instead of starting new work.
	 */
	private boolean tarefaPendente;

	public FragPedidoListagem()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// onActivityCreated runs before onStart and clears this flag, so a freshly created view is
		// not refreshed twice.
		if(prepararAtualizarLista){
			atualizarPedidos();
		}
		prepararAtualizarLista=false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.frag_pedido_listagem, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// ActivityMain is assumed; the cast fails under any other host activity.
		this.activity = (ActivityMain) getActivity();
		((ActivityMain)getActivity()).atualizarFragmentAtual();
		pedidoBL = new PedidoBL(activity);
		this.prepararAtualizarLista = false;

		obterExtras();

		encontrarViews();

		setListeners();

		// Caso não haja tarefa pendente
		if (!tarefaPendente)
		{
			// A retained list means the instance survived recreation, so it is only redrawn and
			// not fetched again.
			if (arrPedido != null)
			{
				popularLista();
			} else if (!AppUtils.getInstance().isOnline())
			{
				// When offline the fetch starts with no dialog and with whatever strFiltro
				// currently holds.
				obterPedidos();
			} else if (iniciarDialog)
			{
				buscarPedido();
			}
		} else
		{
			prepararListagem();
		}
		if (getActivity() != null)
		{
			((ActivityMain) getActivity()).corrigirBotoesToolbar();
		}

		// Keeps the fields (list, flags, filter) across configuration changes; the checks above
		// depend on them surviving.
		setRetainInstance(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Looks views up through the activity, so the fragment's layout must already be attached; this
	 * must run before setListeners, which uses these fields.
	 */
	public void encontrarViews()
	{
		progress = (ProgressBar) activity.findViewById(R.id.frag_pedido_listagem_progress);
		fab_buscar_pedidos = (FloatingActionButton) activity.findViewById(R.id.fab_buscar_pedidos);
		viewBuscarPedido = (LinearLayout) activity.findViewById(R.id.frag_pedido_listagem_view_buscar_pedido);
		viewNenhumPedido = (LinearLayout) activity.findViewById(R.id.frag_pedido_listagem_view_nenhum_pedido);
		rvPedidos = (RecyclerView) activity.findViewById(R.id.rv_list_pedidos);
		rvPedidos.setHasFixedSize(true);
		mLinearLayoutManager = new LinearLayoutManager(activity);
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rvPedidos.setLayoutManager(mLinearLayoutManager);

	}

	public void setListeners()
	{
		viewBuscarPedido.setOnClickListener(this);
		viewNenhumPedido.setOnClickListener(this);
		fab_buscar_pedidos.setOnClickListener(this);
		ItemClickSupport.addTo(rvPedidos).setOnItemClickListener(new ItemClickSupport.OnItemClickListener()
		{
			@Override
			public void onItemClicked(RecyclerView recyclerView, int position, View v)
			{
				Intent intent;
				// An order that was edited but is not complete reopens in the inclusion screen so
				// editing can continue; every other order opens in the details screen.
				if(arrPedido.get(position).isEditado() && !arrPedido.get(position).isCompleto()){
					intent = new Intent(activity,ActivityPedidoIncluir.class);
				}else{
					intent = new Intent(activity, ActivityPedidoDetalhes.class);
				}
				prepararAtualizarLista = true;
				// putExtra with an object needs Pedido to be Parcelable or Serializable.
				intent.putExtra("extra_ui_pedido", arrPedido.get(position));
				startActivity(intent);
			}
		});
	}

	public void tratarVoltar()
	{

	}

	public void recuperarInstancia()
	{

	}

	private void prepararListagem()
	{
		progress.setVisibility(View.VISIBLE);
		viewBuscarPedido.setVisibility(View.GONE);
		viewNenhumPedido.setVisibility(View.GONE);
		rvPedidos.setVisibility(View.GONE);
	}

	private void finalizarListagem()
	{
		rvPedidos.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		viewBuscarPedido.setVisibility(View.GONE);
		viewNenhumPedido.setVisibility(View.GONE);
	}

	private void mostrarViewNenhumPedido()
	{
		viewNenhumPedido.setVisibility(View.VISIBLE);
		viewBuscarPedido.setVisibility(View.GONE);
		rvPedidos.setVisibility(View.GONE);
	}

	/**
	 * A null list is replaced by an empty one, and an empty list shows the "no orders" view.
	 * Otherwise a new adapter is built over the current list and attached.
	 */
	public void popularLista()
	{
		if (arrPedido == null)
		{
			arrPedido = new ArrayList<>();
		}
		if (arrPedido.size() == 0)
		{
			mostrarViewNenhumPedido();
		} else
		{
			finalizarListagem();
			if (pedidoAdapter == null)
			{
				pedidoAdapter = new PedidoAdapter(activity, arrPedido);
			} else
			{
				pedidoAdapter = new PedidoAdapter(activity, arrPedido);
				pedidoAdapter.notifyDataSetChanged();
			}
			rvPedidos.setAdapter(pedidoAdapter);
		}
	}

	public void obterExtras()
	{
		getArguments();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.fab_buscar_pedidos:
				buscarPedido();
				break;
			case R.id.frag_pedido_listagem_view_buscar_pedido:
				buscarPedido();
				break;
			case R.id.frag_pedido_listagem_view_nenhum_pedido:
				buscarPedido();
				break;
		}
	}

	/**
	 * The flag and the progress view are set before execute, so a recreation during the fetch
	 * shows progress. The task is also handed to the activity, which can re-point it with
	 * setActivity.
	 */
	public void obterPedidos()
	{
		tarefaPendente = true;
		prepararListagem();
		ListarPedidosTask mTask = new ListarPedidosTask(activity);
		mTask.execute();

		activity.setTarefaPendente(mTask);
	}

	/**
	 * Refreshes silently: no progress view and no tarefaPendente, and it reuses the last
	 * strFiltro.
	 */
	public void atualizarPedidos(){
		AtualizarPedidosTask mTask = new AtualizarPedidosTask(activity);
		mTask.execute();
		activity.setTarefaPendente(mTask);
	}

	public void obterPendentes()
	{
		// Lists unsent orders; the task ignores the search filter.
		tarefaPendente = true;
		ListarPedidosPendentesTask mTask = new ListarPedidosPendentesTask(activity);
		mTask.execute();
		activity.setTarefaPendente(mTask);
	}

	public void buscarPedido()
	{
		final Dialog dialog = new Dialog(activity, R.style.AppCompatAlertDialogStyle);
		dialog.setContentView(R.layout.dialog_buscar_pedidos_listagem);
		dialog.setTitle("Buscar Pedido");
		dialog.show();

		final EditText tvParametro = (EditText) dialog.findViewById(R.id.input_parametro_pedido);
		TextView tvOk = (TextView) dialog.findViewById(R.id.dialog_buscar_pedidos_listagem_btn_ok);
		TextView tvCancelar = (TextView) dialog.findViewById(R.id.dialog_buscar_pedidos_listagem_btn_cancelar);
		final CheckBox checkBuscarTodos = (CheckBox) dialog.findViewById(R.id.dialog_buscar_pedidos_listagem_check_buscar_todos);

		AndroidUtils.setRobotoMedium(activity, tvOk);
		AndroidUtils.setRobotoMedium(activity, tvCancelar);

		// Reset when the dialog opens, so "search all" or a later confirm starts from an empty
		// filter.
		strFiltro = "";

		checkBuscarTodos.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// "Search all" clears and locks the text field, because a typed value would not be
				// used.
				if (checkBuscarTodos.isChecked())
				{
					tvParametro.setText("");
					tvParametro.setEnabled(false);
				} else
				{
					tvParametro.setEnabled(true);
				}
			}
		});

		tvOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String param = tvParametro.getText().toString();
				if (checkBuscarTodos.isChecked())
				{
					obterPedidos();
					dialog.dismiss();
				} else
				{
					// The filter must have at least 3 characters after trimming. For example, " ab
					// " trims to "ab" and is rejected with a toast, while "abc" is accepted and
					// stored trimmed.
					if (param == null || param.trim().length() < 3)
					{
						L.s(activity,"Insira ao menos 3 caracteres");
					} else
					{
						strFiltro = param.trim();
						obterPedidos();
						dialog.dismiss();
					}

				}
			}
		});

		tvCancelar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				iniciarDialog = false;
			}
		});
	}

	// TAREFAS ASYNC
	private class ListarPedidosTask extends AsyncTask<Void, Void, Boolean> implements TarefaAssincrona
	{
		private BaseActivityUI activity;
		private boolean sucesso;
		private String error;
		private List<Pedido> marrPedido;
		private String filtro;
		private int tentativasNotificacao = 0;

		public ListarPedidosTask(ActivityMain activity)
		{
			this.activity = activity;
		}

		@Override
		protected void onPreExecute()
		{
			sucesso = false;
			// Copies the filter on the UI thread, so a later change to strFiltro does not affect a
			// run already in progress.
			filtro = strFiltro;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{

				// Buscar os dados Online
				marrPedido = pedidoBL.buscarPedidosONLINE(filtro);

				// Recuperar offline
				if (marrPedido == null)
				{
					marrPedido = pedidoBL.buscarPedidosOFFLINE(filtro);
					if (marrPedido != null)
					{
						sucesso = true;
						origemDados = ConstantsBL.ENUM_ORIGEM_DADOS.SQLITE;
					}
				} else
				{
					sucesso = true;
					origemDados = ConstantsBL.ENUM_ORIGEM_DADOS.WEBSERVICE;
				}

			} catch (AplicacaoException ex) {
				sucesso = false;
				error = ex.getMessage();
			}
			catch (Exception e)
			{
				sucesso = false;
				error = activity.getString(R.string.erro_desconhecido_discreto);
			}
			return sucesso;
		}

		@Override
		public void setActivity(BaseActivityUI activity)
		{
			this.activity = activity;
		}

		@Override
		public void onPostExecute(Boolean result)
		{
			finishAsync(result);
		}

		@Override
		public void finishAsync(final Boolean result)
		{
			// Delivers to the fragment the activity currently reports, not to the outer instance,
			// because the activity may have been recreated while the task ran.
			if (activity != null && ((ActivityMain) activity).getFragmentAtual() instanceof FragPedidoListagem)
			{
				((FragPedidoListagem) ((ActivityMain) activity).getFragmentAtual()).notificarTerminoTarefaListarPedidos(result, error, marrPedido, activity);
			} else if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK)
			{
				Calendar c = Calendar.getInstance();
				// The delay is now plus TEMPO_RETENTAR_NOTIFICACAO_TERMINO seconds minus the
				// current time, about that many seconds in milliseconds. It runs on the main
				// looper so the UI is touched only on the main thread.
				c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						finishAsync(result);
					}
				}, c.getTimeInMillis() - System.currentTimeMillis());
			}
		}
	}

	private void notificarTerminoTarefaListarPedidos(Boolean result, String erro, List<Pedido> marrPedido, Activity atividade)
	{
		// Rebinds to the activity passed by the task, because the previous reference may belong to
		// a destroyed activity.
		activity = (ActivityMain) atividade;
		arrPedido = marrPedido;
		finalizarListagem();
		if (!result)
		{
			// On failure the list is dropped, so popularLista below shows the empty "no orders"
			// view. An alert appears only when the message is not blank.
			arrPedido = null;
			if (erro != null && erro.trim().length() > 0)
			{
				final android.support.v7.app.AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(activity, erro);
				builder.show();
			}
		}
		popularLista();
		tarefaPendente = false;
	}

	private class AtualizarPedidosTask extends AsyncTask<Void, Void, Boolean> implements TarefaAssincrona
	{
		private BaseActivityUI activity;
		private boolean sucesso;
		private String error;
		private List<Pedido> marrPedido;
		private String filtro;
		private int tentativasNotificacao = 0;

		public AtualizarPedidosTask(ActivityMain activity)
		{
			this.activity = activity;
		}

		@Override
		protected void onPreExecute()
		{
			sucesso = false;
			filtro = strFiltro;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{

					// Reads only the offline store. Any exception simply yields false, and error
					// is never set.
					marrPedido = pedidoBL.buscarPedidosOFFLINE(filtro);
					if (marrPedido != null)
					{
						sucesso = true;
					}

			} catch (Exception e)
			{
				sucesso = false;
			}
			return sucesso;
		}

		@Override
		public void setActivity(BaseActivityUI activity)
		{
			this.activity = activity;
		}

		@Override
		public void onPostExecute(Boolean result)
		{
			finishAsync(result);
		}

		@Override
		public void finishAsync(final Boolean result)
		{
			if (activity != null && ((ActivityMain) activity).getFragmentAtual() instanceof FragPedidoListagem)
			{
				((FragPedidoListagem) ((ActivityMain) activity).getFragmentAtual()).notificarTerminoTarefaAtualizarPedidos(result, error, marrPedido, activity);
			} else if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK)
			{
				Calendar c = Calendar.getInstance();
				c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						finishAsync(result);
					}
				}, c.getTimeInMillis() - System.currentTimeMillis());
			}
		}
	}

	private void notificarTerminoTarefaAtualizarPedidos(Boolean result, String erro, List<Pedido> marrPedido, Activity atividade)
	{
		activity = (ActivityMain) atividade;
		// On failure the list on screen is left as it was.
		if(result){
			arrPedido = marrPedido;
			popularLista();
		}
	}
	private class ListarPedidosPendentesTask extends AsyncTask<Void, Void, Boolean> implements TarefaAssincrona
	{
		private BaseActivityUI activity;
		private boolean sucesso;
		private String error;
		private List<Pedido> marrPedido;
		private String filtro;
		private int tentativasNotificacao = 0;

		public ListarPedidosPendentesTask(ActivityMain activity)
		{
			this.activity = activity;
		}

		@Override
		protected void onPreExecute()
		{
			sucesso = false;
			filtro = strFiltro;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{

				// The filter copied in onPreExecute is not passed; null is sent instead.
				marrPedido = pedidoBL.listarPedidosNaoEnviados(null);
				if (marrPedido != null)
				{
					sucesso = true;
				}

			} catch (Exception e)
			{
				sucesso = false;
			}
			return sucesso;
		}

		@Override
		public void setActivity(BaseActivityUI activity)
		{
			this.activity = activity;
		}

		@Override
		public void onPostExecute(Boolean result)
		{
			finishAsync(result);
		}

		@Override
		public void finishAsync(final Boolean result)
		{
			if (activity != null && ((ActivityMain) activity).getFragmentAtual() instanceof FragPedidoListagem)
			{
				((FragPedidoListagem) ((ActivityMain) activity).getFragmentAtual()).notificarTerminoTarefaPendentes(result, error, marrPedido, activity);
			} else if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK)
			{
				Calendar c = Calendar.getInstance();
				c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						finishAsync(result);
					}
				}, c.getTimeInMillis() - System.currentTimeMillis());
			}
		}
	}

	private void notificarTerminoTarefaPendentes(Boolean result, String erro, List<Pedido> marrPedido, Activity atividade)
	{
		tarefaPendente = false;
		activity = (ActivityMain) atividade;
		// arrPedido is replaced even when the task fails.
		arrPedido = marrPedido;
		if (result)
		{
			if (arrPedido == null)
			{
				arrPedido = new ArrayList<>();
			}
			// The views change only when at least one order comes back; an empty or failed result
			// leaves the current views as they are.
			if (arrPedido.size() > 0)
			{
				finalizarListagem();
				if (pedidoAdapter == null)
				{
					pedidoAdapter = new PedidoAdapter(activity, arrPedido);
				} else
				{
					pedidoAdapter = new PedidoAdapter(activity, arrPedido);
					pedidoAdapter.notifyDataSetChanged();
				}
				rvPedidos.setAdapter(pedidoAdapter);
			}
		}
	}
}
