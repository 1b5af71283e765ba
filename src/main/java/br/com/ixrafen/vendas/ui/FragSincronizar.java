package br.com.ixrafen.vendas.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.bl.ClienteBL;
import br.com.ixrafen.vendas.businesslayer.bl.PedidoBL;
import br.com.ixrafen.vendas.businesslayer.bl.ProdutoBL;
import br.com.ixrafen.vendas.businesslayer.bl.SincronizacaoBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.model.HistoricoPedido;
import br.com.ixrafen.vendas.model.ItemPedido;
import br.com.ixrafen.vendas.model.Pedido;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.ConverterUtils;
import br.com.ixrafen.vendas.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Sync screen: shows how many local records wait to be sent and how many server records wait to be
 * downloaded, then runs the download followed by the upload. Task results reach it through
 * ActivityMain.getFragmentAtual(), not through the outer instance.
 */
public class FragSincronizar extends Fragment implements View.OnClickListener {

	private ActivityMain activity;

	private ObterDadosIniciaisTask taskInicial;
	private EnviarDadosTask taskEnviar;
	private ReceberDadosTask taskReceber;
	
	private LinearLayout llConteudo;
	private LinearLayout llBarraSincronizar;
	private LinearLayout viewSemResultados;
	private ProgressBar pbConteudo;
	private ProgressBar pbSincronizar;
	
	private Button btnSincronizar;
	private Button btnCancelar;

	private TextView tvUltimaSincronizacao;
	private TextView tvProgressoSincronizar;
	private TextView tvInfoEnviar;
	private TextView tvInfoReceber;	

	
	private long qtdRegistrosLocal;

	private long[] arrRegistrosWeb;
	
	/**
	 * Indica se existe alguma sincronização sendo executada
	 */
	private boolean sincronizacaoPendente;
	/**
	 * Indica se existe alguma tarefa assíncrona sendo executada
	 */
	private boolean tarefaPendente;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(
				R.layout.frag_sincronizar, container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (ActivityMain) getActivity();
		activity.atualizarFragmentAtual();

		// Encontrar as referências das views da UI
		encontrarViews();

		// Definir listeners para os elementos
		setListeners();

		// Se a sincronização está pendente, carregar os dados atuais da mesma
		if (!sincronizacaoPendente) {
			// Se a tarefa assíncrona não esta pendente
			if (!tarefaPendente) {
				// Counts already fetched and kept by the retained instance: only redraw the texts.
				if (arrRegistrosWeb != null) {
					carregarDados();
				} else {
					// Offline: keep the loading view up and ask before trying the fetch anyway.
					if (!AppUtils.getInstance().isOnline()) {
						prepararProgressInicial();

						confirmarUsoInternet();
					} else {
						obterDadosIniciais();
					}
				}
			}
			// Se existe uma tarefa pendente, mostrar a tela de progressbar
			// novamente
			else {
				// A task from before recreation is still running; its result arrives through
				// finishAsync.
				prepararProgressInicial();
			}
		} else {
			carregarDadosSincronizando();
		}

		if (activity != null) {
			activity.corrigirBotoesToolbar();
		}

		// Retaining the instance keeps the counts, flags and task references across activity
		// recreation, which is why onActivityCreated branches on them instead of always fetching
		// again.
		setRetainInstance(true);
	}

	private void encontrarViews() {
		// Encontrar o layout respectivo ao progress e conteúdo
		llConteudo = (LinearLayout) activity
				.findViewById(R.id.frag_sincronizar_ll_conteudo);
		llBarraSincronizar = (LinearLayout) activity
				.findViewById(R.id.sincronizar_ll_barra_sincronizar);
		viewSemResultados = (LinearLayout) activity
				.findViewById(R.id.frag_sincronizar_view_sem_resultado);
		pbConteudo = (ProgressBar) activity
				.findViewById(R.id.frag_sincronizar_progress_inicial);
		pbSincronizar = (ProgressBar) activity
				.findViewById(R.id.sincronizar_pb);
		btnSincronizar = (Button) activity
				.findViewById(R.id.sincronizar_btn_tudo);
		btnCancelar = (Button) activity
				.findViewById(R.id.sincronizar_btn_cancelar);

		tvUltimaSincronizacao = (TextView) activity
				.findViewById(R.id.frag_sincronizar_tv_ultima_sincronizacao);
		tvProgressoSincronizar = (TextView) activity
				.findViewById(R.id.sincronizar_tv_progresso_sincronizar);
		tvInfoEnviar = (TextView) activity
				.findViewById(R.id.frag_sincronizar_tv_info_enviar);
		tvInfoReceber = (TextView) activity
				.findViewById(R.id.frag_sincronizar_tv_info_receber);
	}

	/**
	 * Descrever os listeners respectivos aos componentes da view
	 */
	private void setListeners() {
		// Runs on every view creation and resets the bar and button; carregarDadosSincronizando
		// shows the bar again and disables the button afterwards when a sync is in progress.
		llBarraSincronizar.setVisibility(View.INVISIBLE);
		btnSincronizar.setVisibility(View.VISIBLE);

		btnSincronizar.setOnClickListener(this);
		btnCancelar.setOnClickListener(this);
	}

	private void confirmarUsoInternet() {
		// alertar o usuário
		new AlertDialog.Builder(activity).setCancelable(false)
				.setMessage(activity.getString(R.string.trabalhando_offline))
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					// Choosing Ok still runs the initial fetch although the device reported being
					// offline.
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();

						obterDadosIniciais();

					}
				})
				.setNegativeButton("Cancelar",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

								// Declining shows the empty view instead of the counts.
								finalizarProgressInicial();

								viewSemResultados.setVisibility(View.VISIBLE);
								llConteudo.setVisibility(View.GONE);
							}
						}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sincronizar_btn_tudo:
			sincronizarTudo();
			break;
		case R.id.sincronizar_btn_cancelar:
			cancelartudo();
			break;
		default:
			break;
		}
	}

	private void trocarBotoes() {
	}

	/**
	 * Carrega as informações e a quantidade de registros a serem
	 * enviados/recebidos
	 */
	private void carregarDados() {
		// Atualizar o conteúdo
		atualizarTextoEnvio();
		atualizarTextoRecebimento();
	}

	/**
	 * Caso já de inicio esteja sincronizando, carrega os componentes respectivos
	 * e define-os visíveis
	 */
	private void carregarDadosSincronizando() {
		if (arrRegistrosWeb != null) {
			// Atualizar o conteúdo
			atualizarTextoEnvio();
			atualizarTextoRecebimento();
		}

		// Definir a barra de progresso como visível
		llBarraSincronizar.setVisibility(View.VISIBLE);
		btnSincronizar.setEnabled(false);
	}

	/**
	 * Atualiza a informação textual relativa a quantidade de registros locais
	 * pendentes de envio
	 */
	private void atualizarTextoEnvio() {
		String strEnviar = "";
		// Zero and negative counts both read as nothing pending.
		if (qtdRegistrosLocal <= 0) {
			strEnviar = "Nenhum registro pendende de envio";
		} else if (qtdRegistrosLocal == 1) {
			strEnviar = "1 registro pendente de envio";
		} else {
			strEnviar = qtdRegistrosLocal + " registros pendentes de envio";
		}
		tvInfoEnviar.setText(strEnviar);
	}

	/**
	 * Atualiza a informação textual relativa a quantidade de registros web
	 * novos/atualizados pendentes de recebimento
	 */
	private void atualizarTextoRecebimento() {
		String strReceber = "Falha de Internet";
		// Exactly five counts are expected; anything else, including null, shows the "Falha de
		// Internet" text.
		if (arrRegistrosWeb != null && arrRegistrosWeb.length == ConstantsBL.SINCRONIZACAO_QUANTIDADE_ENTIDADES) {
			long qtdFinal = getTotalRegistros(arrRegistrosWeb);
			if (qtdFinal <= 0) {
				strReceber = "Nenhum registro novo para baixar";
			} else if (qtdFinal == 1) {
				strReceber = "1 registro novo/atualizado para baixar";
			} else {
				strReceber = qtdFinal
						+ " registros novos/atualizados para baixar";
			}
		}
		tvInfoReceber.setText(strReceber);
		long ultimaSincronizacao = AppUtils.getInstance()
				.preferenciaUltimaSincronizacao(activity);
		// A stored 0 is treated as never synced.
		if (ultimaSincronizacao == 0) {
			tvUltimaSincronizacao
					.setText(R.string.lbl_ui_sincronizacao_dados_ultima_atualizacao_desconhecida);
		} else {
			// Atualizar o label respectivo a data hora da última sincronização
			tvUltimaSincronizacao
					.setText(String
							.format(getString(R.string.lbl_ui_sincronizacao_dados_ultima_atualizacao),
									ConverterUtils
											.getInstance()
											.timestampToStringDDMMYYYYasHHMM(
													ultimaSincronizacao)));
		}
	}

	/**
	 * Realiza a sincronização completa dos dados
	 */
	private void sincronizarTudo() {
		// informar que está sincronizando
		sincronizacaoPendente = true;

		trocarBotoes();
		btnSincronizar.setEnabled(false);

		// caso não existam registros de altera para mandar ou baixar(não
		// necessariamente precisa emitir esta mensagem)
		if (this.qtdRegistrosLocal <= 0
				&& getTotalRegistros(this.arrRegistrosWeb) <= 0) {
			// Only a notice; the chain still runs, and with both counts at zero receberDados and
			// enviarDados fall through and re-enable the button right away.
			L.s(activity, "Não existem registros para sincronizar");
		}

		// iniciar o download; ao término do recebimento (se não cancelado)
		// será iniciado o envio das alterações locais
		receberDados();
	}

	/**
	 * With nothing pending locally this ends the sync at once, clearing the flag and re-enabling
	 * the button; otherwise that happens in notificarTerminoTarefaEnviar.
	 */
	private void enviarDados() {
		if (this.qtdRegistrosLocal > 0) {
			// exibir a barra de progresso
			llBarraSincronizar.setVisibility(View.VISIBLE);

			// colorir a barra de progresso
			pbSincronizar.getProgressDrawable().setColorFilter(Color.RED,
					android.graphics.PorterDuff.Mode.SRC_IN);

			taskEnviar = new EnviarDadosTask(activity);
			taskEnviar.execute();

			// ao término do envio (se não cancelado) a sincronização será
			// finalizada
		} else {
			sincronizacaoPendente = false;
			btnSincronizar.setEnabled(true);
		}
	}

	/**
	 * Download always runs before upload: notificarTerminoTarefaReceber calls enviarDados whether
	 * or not the download succeeded. With nothing to download it goes straight to the upload.
	 */
	private void receberDados() {
		if (getTotalRegistros(arrRegistrosWeb) > 0) {
			// exibir a barra de progresso
			llBarraSincronizar.setVisibility(View.VISIBLE);

			// colorir a barra de progresso
			pbSincronizar.getProgressDrawable().setColorFilter(Color.RED,
					android.graphics.PorterDuff.Mode.SRC_IN);

			taskReceber = new ReceberDadosTask(activity);
			// The task's params are Strings, so the total is passed as text and parsed in
			// doInBackground to serve as the percentage denominator.
			taskReceber.execute(""+getTotalRegistros(arrRegistrosWeb));

			// ao término do recebimento (se não cancelado) será iniciado o
			// envio das alterações locais
		} else {
			enviarDados();
		}
	}

	/**
	 * Retorna a quantidade total de registros pelo arr informado
	 */
	private int getTotalRegistros(long[] arr) {
		// Sums all slots; a null array counts as zero. Example: {3, 0, 2, 1, 0} gives 6.
		int qtd = 0;

		if (arr == null) {
			return qtd;
		} else {
			for (long i : arr) {
				qtd += i;
			}
		}

		return qtd;
	}

	/**
	 * Inicia a tarefa assíncrona de obtenção de dados iniciais
	 */
	private void obterDadosIniciais() {
		// Set before starting so a recreation during the fetch shows the loading view instead of
		// starting another fetch.
		tarefaPendente = true;
		prepararProgressInicial();

		// Executar tarefa assíncrona para obter dados iniciais
		taskInicial = new ObterDadosIniciaisTask(activity);
		taskInicial.execute();
	}

	private void prepararProgressInicial() {
		// Apresentar a view de carregamento inicial
		viewSemResultados.setVisibility(View.GONE);
		llConteudo.setVisibility(View.GONE);
		pbConteudo.setVisibility(View.VISIBLE);
	}

	private void finalizarProgressInicial() {
		if (activity != null) {
			// Apresentar o conteúdo e ocultar o progresso inicial
			llConteudo.setVisibility(View.VISIBLE);
			pbConteudo.setVisibility(View.GONE);
		}
	}

	/**
	 * If no upload was ever started taskEnviar is null; the resulting exception is caught and only
	 * logged, and the bar keeps its visibility.
	 */
	private void cancelarEnviar() {
		try {
			taskEnviar.cancel(true);
			llBarraSincronizar.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			L.m("Falha ao cancelar envio...");
		}
	}

	private void cancelarReceber() {
		try {
			taskReceber.cancel(true);
			llBarraSincronizar.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			L.m("Falha ao cancelar recebimento...");
		}
	}

	/**
	 * cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so no
	 * notificarTermino callback runs for a cancelled task; the flag and button are reset here.
	 */
	private void cancelartudo() {
		cancelarReceber();
		cancelarEnviar();

		trocarBotoes();
		sincronizacaoPendente = false;
		btnSincronizar.setEnabled(true);
	}

	/**
	 * Atualiza a qtd de registros pendentes de envio afim de manter consistente
	 * esta informação
	 */
	private void atualizarQuantidadeRegistrosPendentes() {
		try {
			SincronizacaoBL sincronizacaoBL = new SincronizacaoBL(activity);
			this.qtdRegistrosLocal = sincronizacaoBL
					.quantidadeRegistrosPendentesEnvio();
			atualizarTextoEnvio();
		} catch (Exception e) {
			Toast.makeText(
					activity,
					"Ocorreu uma falha ao obter a quantidade de registros pendentes de envio",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The counts are stored even when result is false, so after a failed fetch arrRegistrosWeb is
	 * the task's five-slot array (zeros or partly filled) rather than null, and a later recreation
	 * shows it through carregarDados.
	 */
	private void notificarTerminoTarefaInicial(Boolean result, String erro,
			long[] marrRegistrosWeb, long mQtdRegistrosLocal) {
		finalizarProgressInicial();

		this.arrRegistrosWeb = marrRegistrosWeb;
		this.qtdRegistrosLocal = mQtdRegistrosLocal;

		if (!result) {
			llConteudo.setVisibility(View.GONE);
			viewSemResultados.setVisibility(View.VISIBLE);

			AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(
					activity,
					(erro.trim().length() <= 0 ? activity
							.getString(R.string.erro_desconhecido_discreto)
							: erro));
			// Apresentar o alert de erro
			builder.show();
		} else {
			carregarDados();
		}

		// Cleared so a later recreation takes the counts path instead of the loading view.
		tarefaPendente = false;
	}

	/**
	 * Only the first non-empty message is shown, checked in the order client, product, order; if
	 * all are empty a generic message is used.
	 */
	private void notificarTerminoTarefaEnviar(Boolean result,
			String erroCliente, String erroProduto, String erroPedido) {

		sincronizacaoPendente = false;

		if (!result) {
			AlertDialog.Builder builder;
			if (erroCliente != null && erroCliente.trim().length() > 0) {
				builder = AndroidUtils.setSimpleAlertError(activity, erroCliente);
			} else if (erroProduto != null && erroProduto.trim().length() > 0) {
				builder = AndroidUtils.setSimpleAlertError(activity, erroProduto);
			} else if (erroPedido != null && erroPedido.trim().length() > 0) {
				builder = AndroidUtils.setSimpleAlertError(activity, erroPedido);
			} else {
				builder = AndroidUtils
						.setSimpleAlertError(
								activity,
								"Ocorreu uma falha na sincronização, por favor tente novamente mais tarde");
			}

			builder.show();

		} else {
			Toast.makeText(activity, "Sincronização finalizada",
					Toast.LENGTH_LONG).show();

			atualizarQuantidadeRegistrosPendentes();
		}

		llBarraSincronizar.setVisibility(View.INVISIBLE);

		trocarBotoes();
		btnSincronizar.setEnabled(true);
	}

	private void notificarTerminoTarefaReceber(Boolean result, String erro,
			String strDataHoraUltimaSincronizacao) {

		// A failed download still continues to the upload below, and the stored sync times are
		// left unchanged.
		if (!result) {
			if (erro != null && erro.trim().length() > 0) {
				AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(
						activity, erro);
				builder.show();
			} else {
				Toast.makeText(activity, "Falha no recebimento de dados",
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Callback de sucesso
			try {
				// definir a data hora da última atualização no dispositivo
				AppUtils.getInstance().preferenciaAtualizarUltimaSincronizacao(
						activity);
				// atualizar a data hora da última sincronização com o servidor
				AppUtils.getInstance().preferenciaAtualizar(activity,
						"pref_datahora_servidor_ultima_sincronizacao",
						strDataHoraUltimaSincronizacao, String.class);
			} catch (Exception e) {
				// A failure to save either preference is only logged; the counts are still reset
				// below.
				Log.w("TagDay2Vendas", "notificarTerminoTarefaReceber");
			}
			// After a successful download nothing is counted as pending, so all five counts drop
			// to zero; a later receberDados then skips straight to the upload.
			arrRegistrosWeb = new long[]{0,0,0,0,0};
			
			// Apresentar o label com a quantidade de registros para download
			atualizarTextoRecebimento();
		}

		llBarraSincronizar.setVisibility(View.INVISIBLE);

		enviarDados();
	}

	private class ObterDadosIniciaisTask extends
			AsyncTask<Void, Void, Boolean> implements TarefaAssincrona {

		private boolean sucesso;
		private String error = "";
		private int tentativasNotificacao = 0;
		private Handler handler;
		private int progressStatus = 0;

		private SincronizacaoBL sincronizacaoBL;

		private long mQtdRegistrosNaoEnviados;
		private List<Long> mArrQuantidadeRegistrosWeb;
		private long[] mArrRegistrosWeb = new long[ConstantsBL.SINCRONIZACAO_QUANTIDADE_ENTIDADES];

		// referência para a atividade atual
		private BaseActivityUI activity;

		public ObterDadosIniciaisTask(ActivityMain activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			sucesso = false;

			// Obter a referência para o handler da thread principal
			handler = new Handler();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				sincronizacaoBL = new SincronizacaoBL(activity);

				// Obter a quantidade de registros não enviados
				mQtdRegistrosNaoEnviados = sincronizacaoBL
						.quantidadeRegistrosPendentesEnvio();

				// Obter a quantidade de registros na web
				mArrQuantidadeRegistrosWeb = sincronizacaoBL
						.obterQuantidadeRegistrosWebONLINE();

				// Slots are filled in list order; a shorter list leaves the rest at zero, and a
				// list longer than five throws inside the loop, which the generic catch turns into
				// a failure.
				if (mArrQuantidadeRegistrosWeb != null) {
					for (int i = 0; i < mArrQuantidadeRegistrosWeb.size(); i++) {
						mArrRegistrosWeb[i] = mArrQuantidadeRegistrosWeb.get(i);
					}
				}

				sucesso = true;
			} catch (AplicacaoException ex) {
				sucesso = false;
				this.error = ex.getMessage();
			} catch (Exception ex) {
				ex.getMessage();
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

		/**
		 * Delivery only happens when the activity's current fragment is a FragSincronizar;
		 * otherwise it is retried after 5 seconds. The counter check passes for 0, 1 and 2, so
		 * there are at most three retries after the first attempt, then the result is dropped.
		 */
		@Override
		public void finishAsync(Boolean result) {

			if (activity != null
					&& ((ActivityMain) activity)
							.getFragmentAtual() instanceof FragSincronizar) {
				((FragSincronizar) ((ActivityMain) activity)
						.getFragmentAtual()).notificarTerminoTarefaInicial(
						result, error, mArrRegistrosWeb, mQtdRegistrosNaoEnviados);
			} else {
				// Se não conseguiu notificar a activity por 3 vezes, não fazer
				// mais nada
				if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
					// Adiar por 5 segundos e tentar notificar novamente
					Calendar c = Calendar.getInstance();
					c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);

					// The retry is posted to the main thread, where onPostExecute ran.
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

	private class EnviarDadosTask extends AsyncTask<Void, Void, Boolean>
			implements TarefaAssincrona {
		private boolean sucesso;
		private String erroCliente;
		private String erroProduto;
		private String erroPedido;
		private String erroHistoricoPedido;
		private int tentativasNotificacao = 0;
		private Handler handler;

		private ClienteBL clienteBL;
		private ProdutoBL produtoBL;
		private PedidoBL pedidoBL;

		// referência para a atividade atual
		private BaseActivityUI activity;

		public EnviarDadosTask(ActivityMain activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			sucesso = false;

			// Obter a referência para o handler da thread principal
			handler = new Handler();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Atualizar o component de progresso
				handler.post(new Runnable() {

					@Override
					public void run() {
						tvProgressoSincronizar.setText("0 %");
					}
				});
				
				// Uploads run in the fixed order clients, products, orders, histories; every group
				// is attempted even if an earlier one failed.
				boolean falhouClientes = false;
				boolean falhouProdutos = false;
				boolean falhouPedidos = false;
				boolean falhouHistoricos = false;		
				
				clienteBL = new ClienteBL(activity);
				produtoBL = new ProdutoBL(activity);
				pedidoBL = new PedidoBL(activity);

				// Obter a lista de clientes pendentes de envio
				List<Cliente> arrCliente = clienteBL
						.listarClientesPendentesEnvio();
				List<Cliente> arrAuxCliente = new ArrayList<Cliente>();	
				
				// Enviar clientes pendentes
				if (arrCliente != null) {
					// Each client is sent alone in a one-element list so one failure does not stop
					// the rest; failed ones stay pending for the next sync. Only the last
					// AplicacaoException message is kept.
					for (Cliente cliente : arrCliente) {
						arrAuxCliente.clear();
						arrAuxCliente.add(cliente);

						try {
							boolean sucessoCliente = false;

							if (ClienteBL.isRegistroNovo(cliente)) {
								sucessoCliente = (clienteBL.incluirClientesONLINE(
										arrAuxCliente, true) != null);
							} else {
								sucessoCliente = clienteBL.atualizarClientesONLINE(
										arrAuxCliente, true);
							}

							// Se algum cliente falhar, permitir que o não enviado
							// seja enviado em sincronizações futuras
							if (!sucessoCliente) {
								falhouClientes = true;
							}
						} catch (AplicacaoException ex) {
							erroCliente = ex.getMessage();
							falhouClientes = true;
						} catch (Exception e) {
							falhouClientes = true;
						}
					}
				}

				// Obter a lista de produtos pendentes de envio
				List<Produto> arrProduto = produtoBL
						.listarProdutosPendentesEnvio();
				List<Produto> arrAuxProduto = new ArrayList<Produto>();
				// Enviar produtos pendentes
				if (arrProduto != null) {
					for (Produto produto : arrProduto) {
						arrAuxProduto.clear();
						arrAuxProduto.add(produto);
						try {
							boolean sucessoProduto = false;

							// New products are sent as a single object; updates go as a
							// one-element list.
							if (ProdutoBL.isRegistroNovo(produto)) {
								sucessoProduto = (produtoBL.incluirProdutoONLINE(
										produto, true) != null);
							} else {
								sucessoProduto = produtoBL
										.atualizarProdutosONLINE(arrAuxProduto,
												true);
							}

							// Se algum produto falhar, permitir que o não
							// enviado seja
							// enviado em sincronizações futuras
							if (!sucessoProduto) {
								falhouProdutos = true;
							}
						} catch (AplicacaoException ex) {
							erroProduto = ex.getMessage();
							falhouProdutos = true;
						} catch (Exception e) {
							falhouProdutos = true;
						}
					}
				}

				// Obter a lista de pedidos pendentes de envio
				List<Pedido> arrPedido = pedidoBL
						.listarPedidosNaoEnviadosSincronizacao();
				// Enviar pedidos pendentes
				if (arrPedido != null) {
					for (Pedido pedido : arrPedido) {
						// Orders and histories are sent with one call per record; a failure only
						// marks the group and the loop moves on.
						try {
							boolean sucessoPedido = false;

							sucessoPedido = (pedidoBL.inserirPedidoONLINE(pedido,
									true) != null);

							// Se algum pedido falhar, permitir que o não
							// enviado seja
							// enviado em sincronizações futuras
							if (!sucessoPedido) {
								falhouPedidos = true;
							}
						} catch (AplicacaoException ex) {
							erroPedido = ex.getMessage();
							falhouPedidos = true;
						} catch (Exception e) {
							falhouPedidos = true;
						}
					}
				}

				// Obter a lista de históricos pendentes de envio
				List<Pedido> arrPedidoHistorico = pedidoBL
						.listarHistoricosNaoEnviadosSincronizacao();
				// Enviar históricos pendentes
				if (arrPedidoHistorico != null) {
					for (Pedido p : arrPedidoHistorico) {
						try {
							boolean sucessoHistoricoPedido = pedidoBL
									.atualizarStatusPedidoONLINE(p, true);

							// Se algum histórico falhar, permitir que o não
							// enviado seja
							// enviado em sincronizações futuras
							if (!sucessoHistoricoPedido) {
								falhouHistoricos = true;
							}
						} catch (AplicacaoException ex) {
							erroHistoricoPedido = ex.getMessage();
							falhouHistoricos = true;
						} catch (Exception e) {
							falhouHistoricos = true;
						}
					}
				}

				// The task succeeds only if no record in any of the four groups failed.
				sucesso = !falhouClientes && !falhouProdutos && !falhouPedidos && !falhouHistoricos;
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
		public void finishAsync(Boolean result) {

			if (activity != null
					&& ((ActivityMain) activity)
							.getFragmentAtual() instanceof FragSincronizar) {
				((FragSincronizar) ((ActivityMain) activity)
						.getFragmentAtual()).notificarTerminoTarefaEnviar(
						result, erroCliente, erroProduto, erroPedido);
			} else {
				// Se não conseguiu notificar a activity por 3 vezes, não fazer
				// mais nada
				if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
					// Adiar por 5 segundos e tentar notificar novamente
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

	private class ReceberDadosTask extends AsyncTask<String, Void, Boolean> implements TarefaAssincrona {
		private boolean sucesso;
		private String erro;
		private int tentativasNotificacao = 0;
		private Handler handler;
		private int qtdRegistrosTotal;
		private int qtdRegistrosTratados;
		private String strDataHoraUltimaSincronizacao = null;

		private SincronizacaoBL sincronizacaoBL;
		private ClienteBL clienteBL;
		private ProdutoBL produtoBL;
		private PedidoBL pedidoBL;

		private boolean[] mArrSucesso;
		private String erroCliente;
		private String erroProduto;
		private String erroPedido;

		// referência para a atividade atual
		private BaseActivityUI activity;

		public ReceberDadosTask(ActivityMain activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			sucesso = false;
			mArrSucesso = new boolean[ConstantsBL.SINCRONIZACAO_QUANTIDADE_ENTIDADES];

			// Obter a referência para o handler da thread principal
			handler = new Handler();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if(params!=null && params.length==1){
					// Only the single-argument form sets the total; otherwise it stays 0.
					// receberDados starts this task only when the total is above zero.
					qtdRegistrosTotal = Integer.parseInt(params[0]);
				}				
				
				// Atualizar o component de progresso
				handler.post(new Runnable() {
					@Override
					public void run() {
						tvProgressoSincronizar.setText("0 %");
					}
				});
				
				qtdRegistrosTratados = 0;

				int qtdCliente;
				int qtdProduto;
				int qtdPedido;
				int qtdItemPedido;
				int qtdHistoricoPedido;				
				
				sincronizacaoBL = new SincronizacaoBL(activity);
				clienteBL = new ClienteBL(activity);
				produtoBL = new ProdutoBL(activity);
				pedidoBL = new PedidoBL(activity);				
				
				// Obter a data hora do servidor
				strDataHoraUltimaSincronizacao = sincronizacaoBL
						.obterDataHoraServidorONLINE();
				
				// Stages run in order clients, products, orders, order items, histories, each only
				// when the one before set its success flag. An AplicacaoException leaves the flag
				// false (the default from onPreExecute) and keeps the message; since a failure
				// stops the later stages, erro holds at most one message.
				try {
					qtdCliente = 0;
					List<Cliente> arrCliente = clienteBL
							.sincronizarONLINE();
					qtdCliente += arrCliente != null ? arrCliente.size() : 0;
					Log.i("tagdebug", arrCliente != null ? "arrCliente : "	+ arrCliente.size() : "arrCliente == null");
					mArrSucesso[ConstantsBL.SINCRONIZACAO_POSICAO_CLIENTE] = true;
					qtdRegistrosTratados += qtdCliente;
				} catch (AplicacaoException ex) {
					erro = ex.getMessage();
				} catch (Exception e) {
					mArrSucesso[ConstantsBL.SINCRONIZACAO_POSICAO_CLIENTE] = false;
				}
				
				// The Handler was created in onPreExecute on the main thread, so these posts
				// update the TextView there. The runnable reads the counters when it runs, not
				// when posted. Example: 30 of 120 records handled shows "25 %".
				if (pbSincronizar != null) {
					// Atualizar o component de progresso
					handler.post(new Runnable() {
						@Override
						public void run() {
							tvProgressoSincronizar.setText((int)(((double)qtdRegistrosTratados /
									(double)qtdRegistrosTotal)*100.0)+" %");
						}
					});
				}

				if (mArrSucesso[ConstantsBL.SINCRONIZACAO_POSICAO_CLIENTE]) {					
					// Se o cliente está sendo sincronizado com sucesso
					try {
						qtdProduto = 0;
						List<Produto> arrProduto = produtoBL
								.sincronizarONLINE();
						qtdProduto += arrProduto != null ? arrProduto.size() : 0;
						Log.i("tagdebug", arrProduto != null ? "arrProduto : " + arrProduto.size() : "arrProduto == null");
						mArrSucesso[ConstantsBL.SINCRONIZACAO_POSICAO_PRODUTO] = true;
						qtdRegistrosTratados += qtdProduto;
					} catch (AplicacaoException ex) {
						erro = ex.getMessage();
					} catch (Exception e) {
						mArrSucesso[ConstantsBL.SINCRONIZACAO_POSICAO_PRODUTO] = false;
					}
					
					if (pbSincronizar != null) {
						// Atualizar o component de progresso
						handler.post(new Runnable() {
							@Override
							public void run() {
								tvProgressoSincronizar.setText((int)(((double)qtdRegistrosTratados /
										(double)qtdRegistrosTotal)*100.0)+" %");
							}
						});	
					}
				}

				if (mArrSucesso[ConstantsBL.SINCRONIZACAO_POSICAO_PRODUTO]) {
					// Se o produto está sendo sincronizado com sucesso
					try {
						qtdPedido = 0;
						List<Pedido> arrPedido = pedidoBL
								.sincronizarPedidosONLINE();
						qtdPedido += arrPedido != null ? arrPedido.size() : 0;
						Log.i("tagdebug", arrPedido != null ? "arrPedido : " + arrPedido.size() : "arrPedido == null");
						mArrSucesso[ConstantsBL.SINCRONIZACAO_POSICAO_PEDIDO] = true;
						qtdRegistrosTratados += qtdPedido;
					} catch (AplicacaoException ex) {
						erro = ex.getMessage();
					} catch (Exception e) {
						mArrSucesso[ConstantsBL.SINCRONIZACAO_POSICAO_PEDIDO] = false;
					}					
										
					if (pbSincronizar != null) {
						// Atualizar o component de progresso
						handler.post(new Runnable() {
							@Override
							public void run() {
								tvProgressoSincronizar.setText((int)(((double)qtdRegistrosTratados /
										(double)qtdRegistrosTotal)*100.0)+" %");
							}
						});
					}
				}

				if (mArrSucesso[ConstantsBL.SINCRONIZACAO_POSICAO_PEDIDO]) {
					// Se o pedido está sendo sincronizado com sucesso
					try {
						qtdItemPedido = 0;
						List<ItemPedido> arrItemPedido = pedidoBL
								.sincronizarItensONLINE();
						qtdItemPedido += arrItemPedido != null ? arrItemPedido
								.size() : 0;
						Log.i("tagdebug", arrItemPedido != null ? "arrItemPedido : " + arrItemPedido.size() : "arrItemPedido == null");
						mArrSucesso[ConstantsBL.SINCRONIZACAO_POSICAO_ITEM_PEDIDO] = true;
						qtdRegistrosTratados += qtdItemPedido;
					} catch (AplicacaoException ex) {
						erro = ex.getMessage();
					} catch (Exception e) {
						mArrSucesso[ConstantsBL.SINCRONIZACAO_POSICAO_ITEM_PEDIDO] = false;
					}

					if (pbSincronizar != null) {
						// Atualizar o component de progresso
						handler.post(new Runnable() {
							@Override
							public void run() {
								tvProgressoSincronizar.setText((int)(((double)qtdRegistrosTratados /
										(double)qtdRegistrosTotal)*100.0)+" %");
							}
						});
					}
				}

				if (mArrSucesso[ConstantsBL.SINCRONIZACAO_POSICAO_ITEM_PEDIDO]) {
					// Se os itens de pedido estão sendo sincronizados com sucesso
					try {
						qtdHistoricoPedido = 0;
						List<HistoricoPedido> arrHistoricoPedido = pedidoBL
								.sincronizarHistoricosONLINE();
						qtdHistoricoPedido += arrHistoricoPedido != null ? arrHistoricoPedido
								.size() : 0;
						Log.i("tagdebug", arrHistoricoPedido != null ? "arrHistoricoPedido : " + arrHistoricoPedido.size() : "arrHistoricoPedido == null");
						mArrSucesso[ConstantsBL.SINCRONIZACAO_POSICAO_HISTORICO_PEDIDO] = true;
						qtdRegistrosTratados += qtdHistoricoPedido;
					} catch (AplicacaoException ex) {
						erro = ex.getMessage();
					} catch (Exception e) {
						mArrSucesso[ConstantsBL.SINCRONIZACAO_POSICAO_HISTORICO_PEDIDO] = false;
					}

					
					if (pbSincronizar != null) {
						// Atualizar o component de progresso
						handler.post(new Runnable() {
							@Override
							public void run() {
								tvProgressoSincronizar.setText((int)(((double)qtdRegistrosTratados /
										(double)qtdRegistrosTotal)*100.0)+" %");
							}
						});
					}
				}

				// Success needs all five flags and a non-null server date-time, which the caller
				// then saves as the last server sync.
				boolean sincronizouTodos = true;
				// Verificar se todos os dados foram sincronizados com sucesso
				for (int i = 0; i < ConstantsBL.SINCRONIZACAO_QUANTIDADE_ENTIDADES; i++) {
					if (!mArrSucesso[i]) {
						sincronizouTodos = false;
						break;
					}
				}

				// Sucesso somente com a data hora do servidor obtida
				if (strDataHoraUltimaSincronizacao != null && sincronizouTodos) {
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
		public void finishAsync(Boolean result) {

			if (activity != null
					&& ((ActivityMain) activity)
							.getFragmentAtual() instanceof FragSincronizar) {
				((FragSincronizar) ((ActivityMain) activity)
						.getFragmentAtual()).notificarTerminoTarefaReceber(
						result, erro, strDataHoraUltimaSincronizacao);
			} else {
				// Se não conseguiu notificar a activity por 3 vezes, não fazer
				// mais nada
				if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
					// Adiar por 5 segundos e tentar notificar novamente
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
}
