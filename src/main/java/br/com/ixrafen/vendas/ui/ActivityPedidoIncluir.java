/*
 * Runs the screen where a sales order is built: a three-tab pager (details, lines already in the
 * order, product catalog) over static fields that the activity, its PlaceholderFragment pages and
 * its AsyncTasks all read and write. On first entry the order is read or created in local storage,
 * then the catalog is loaded, products already in the order are taken out of it, and only then are
 * the tabs built. Adding a catalog product turns it into an ItemPedido, and removing one does the
 * reverse. Leaving saves or deletes the local order, and finishing tries an online send with a
 * local fallback.
 */
package br.com.ixrafen.vendas.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.adapter.ProdutoIncluidoAdapter;
import br.com.ixrafen.vendas.adapter.ProdutoIncluirFastScrollerAdapter;
import br.com.ixrafen.vendas.businesslayer.bl.ClienteBL;
import br.com.ixrafen.vendas.businesslayer.bl.GrupoBL;
import br.com.ixrafen.vendas.businesslayer.bl.PedidoBL;
import br.com.ixrafen.vendas.businesslayer.bl.ProdutoBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.interfaces.RecyclerViewOnClickListenerHackProduto;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.model.HistoricoPedido;
import br.com.ixrafen.vendas.model.ItemPedido;
import br.com.ixrafen.vendas.model.Pedido;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.Constants;
import br.com.ixrafen.vendas.utils.ConverterUtils;
import br.com.ixrafen.vendas.utils.L;
import br.com.ixrafen.vendas.utils.RecyclerViewFastScroller;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The activity owns the load, save, discard and send tasks and their completion callbacks (the
 * terminoTask methods), and the fragment pages call back into it through the static activity
 * field.
 */
public class ActivityPedidoIncluir extends BaseActivityUI implements
		View.OnClickListener {

	/**
	 * Static so that static helpers such as setPager and prepararTodosProdutos can reach the pager
	 * and its adapter without an instance; onCreate replaces the adapter on each creation.
	 */
	private static SectionsPagerAdapter mSectionsPagerAdapter;
	private static ViewPager mViewPager;
	private Toolbar toolbar;
	/**
	 * The order being edited, shared with the pages and the tasks. ObterPedidoTask and the restore
	 * path replace the object, so a reference kept elsewhere can go stale.
	 */
	private static Pedido pedido;
	/**
	 * Client from the launch intent or the restored state; ObterClienteTask looks it up again by
	 * its id.
	 */
	private static Cliente cliente;
	/**
	 * Products that can still be added. After loading, setProdutosIncluidos takes out those
	 * already in the order, and adding, removing or clearing lines moves products between this
	 * list and arrItemPedido.
	 */
	private static List<Produto> arrCatalogo;
	/**
	 * Lines of the order. This same list is handed to ProdutoIncluidoAdapter and set back into
	 * pedido after each change.
	 */
	private static List<ItemPedido> arrItemPedido;
	private static TabLayout tabLayout;
	/**
	 * Page that setPager selects; prepararTodosProdutos and prepararProdutosFiltrados change it
	 * before rebuilding the pages.
	 */
	private static int currentTab;
	private String titleDetalhes;
	private static String titleProdutos;
	private static final String titleProdutosInicial = "Produtos";
	private String titleCatalogo;
	private PedidoBL pedidoBL;
	private GrupoBL grupoBL;
	private boolean novoPedido;
	private static String strFiltroProduto;
	/**
	 * Set by abrirCliente so the backup that follows keeps this screen open;
	 * terminoTaskBackupPedido resets it.
	 */
	private static boolean backupRotina;
	/**
	 * Set from the synchronisation prompt, so that when the backup ends terminoTaskBackupPedido
	 * opens synchronisation instead of closing.
	 */
	private static boolean irSincronizar;
	/**
	 * When false the catalog page shows only its search prompt instead of the list; limparProdutos
	 * sets it false, and a search or "show all" sets it true.
	 */
	private static boolean mostrarCatalogo;
	/**
	 * Passed to the catalog adapter; true after a search that found matches, false after "show
	 * all" or a clear.
	 */
	private static boolean filtrado;
	private static Dialog progressDialog;
	private static ProgressBar progressInicial;
	/**
	 * Set by tratarPedido and cleared in terminoTaskListasProdutos. While it or
	 * loadingEnviarPedido is set the menu actions refuse to run, and tratarLoadings shows the
	 * matching indicator.
	 */
	private static boolean loadingInicial;
	private static boolean reloadCliente;
	private static boolean loadingEnviarPedido;
	/**
	 * Holds whichever instance last created a page view, so dialogs, intents and static helpers
	 * that use it need a page to have been created.
	 */
	private static ActivityPedidoIncluir activity;
	/**
	 * Keys into the AppUtils store, written by PlaceholderFragment.onSaveInstanceState and read
	 * back by recuperarInstancia and recuperarInstanciaEspecifica.
	 */
	private static final String KEY_PEDIDO = "key_pedido";
	private static final String KEY_CLIENTE = "key_cliente";
	private static final String KEY_MOSTRAR_CATALOGO = "key_mostrar_catalogo";
	private static final String KEY_LISTA_CATALOGO = "key_lista_catalogo";
	private static final String KEY_LISTA_ITEM_PEDIDO = "key_lista_item_pedido";
	private static final String KEY_LOADING_ENVIAR_PEDIDO = "key_loading_enviar_pedido";
	private static final String KEY_LOADING_INICIAL = "key_loading_inicial";
	private static final String KEY_RELOAD_CLIENTE = "key_reload_cliente";

	/**
	 * Whatever getLastCustomNonConfigurationInstance returned; recuperarInstancia matches it
	 * against each task type.
	 */
	private Object retained;
	/**
	 * One handle for the task last started. Starting another task drops the handle to the earlier
	 * one, and only this one is handed over across a configuration change.
	 */
	private Object tarefa;
	private ProdutoBL produtoBL;
	private static ConverterUtils converter;
	private String errorGenerico;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_pedido_incluir);
		// Fresh containers come first; obterExtras and, on a restore, recuperarInstancia overwrite
		// them.
		arrItemPedido = new ArrayList<ItemPedido>();
		pedido = new Pedido();
		cliente = new Cliente();
		produtoBL = new ProdutoBL(this);
		pedidoBL = new PedidoBL(this);
		grupoBL = new GrupoBL(this);
		currentTab = Constants.TAB_DETALHES;
		titleDetalhes = "Detalhes";
		titleProdutos = "Produtos";
		titleCatalogo = "Catálogo";
		strFiltroProduto = "";
		novoPedido = false;
		backupRotina = false;
		irSincronizar = false;
		mostrarCatalogo = true;
		filtrado = false;
		loadingEnviarPedido = false;
		loadingInicial = false;
		reloadCliente = false;
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());
		// converter must be set before obterExtras, because criarPedido formats the issue date
		// with it.
		converter = ConverterUtils.getInstance();
		// Runs before the marker check, so on a restore the saved cliente and pedido overwrite the
		// intent's copies. It also sets novoPedido, which tratarPedido reads.
		obterExtras();
		this.encontrarViews();
		this.setListeners();
		// "id_ui_7" is written by the fragment's onSaveInstanceState and removed by limparBundle
		// when the screen is left, so its presence means the AppUtils store holds this screen's
		// state and the tabs can be built at once without reloading.
		if (AppUtils.getInstance().bundleExisteDados("id_ui_7")) {
			this.recuperarInstancia();
			this.tratarLoadings();
			setPager();
		} else {
			// Without saved state the tabs wait for the task chain started here; setPager runs in
			// terminoTaskListasProdutos.
			this.tratarPedido();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// reloadCliente is re-read from the store whenever one exists, since abrirCliente sets it
		// just before leaving for the client screen.
		if (AppUtils.getInstance().bundleExisteDados("id_ui_7")) {
			this.recuperarInstanciaEspecifica();
		}
		// The flag is cleared before the task starts, so a second resume does not fetch the client
		// again.
		if (reloadCliente) {
			reloadCliente = false;
			this.tratarReloadCliente();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ui_incluir_pedido, menu);
		MenuItem limparProdutos = menu
				.findItem(R.id.menu_ui_incluir_pedido_apagar_produtos);
		// Both item listeners return false so the normal menu handling continues, and both refuse
		// to act while the initial load or a send is running.
		limparProdutos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (!loadingInicial && !loadingEnviarPedido) {
					PlaceholderFragment.limparProdutos();
				} else {
					L.s(ActivityPedidoIncluir.this, "Aguarde o carregamento");
				}
				return false;
			}
		});
		MenuItem descartarPedido = menu
				.findItem(R.id.menu_ui_incluir_pedido_apagar_pedido);
		descartarPedido.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (!loadingInicial && !loadingEnviarPedido) {
					confirmarDescartarPedido();
				} else {
					L.s(ActivityPedidoIncluir.this, "Aguarde o carregamento");
				}
				return false;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno;
		switch (item.getItemId()) {
		// The Up arrow goes through the same save-or-discard prompt as the back key.
		case android.R.id.home:
			confirmarSair();
			retorno = true;
			break;
		default:
			retorno = super.onOptionsItemSelected(item);
			break;
		}
		return retorno;
	}

	@Override
	protected void encontrarViews() {
		mViewPager = (ViewPager) findViewById(R.id.container);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		AndroidUtils.getInstance().tratarTheme(this);
		// The send progress dialog is built once here and shown or hidden by tratarLoadings; it
		// cannot be cancelled, so the user waits for EnviarPedidoTask.
		progressDialog = new Dialog(this, R.style.AppCompatAlertDialogStyle);
		progressDialog.setContentView(R.layout.dialog_progress_default);
		TextView tvMensagem = (TextView) progressDialog
				.findViewById(R.id.dialgo_progress_txt_mensagem_loading);
		tvMensagem.setText("Finalizando seu pedido ...");
		progressDialog.setTitle(getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressInicial = (ProgressBar) findViewById(R.id.ui_pedido_incluir_progress);
	}

	/**
	 * Attaches the adapter and the tabs, then jumps to currentTab. Calling it again is how the
	 * screen rebuilds its pages after a search or a clear, and getPageTitle then reads the current
	 * titleProdutos.
	 */
	private static void setPager() {
		mViewPager.setAdapter(mSectionsPagerAdapter);
		tabLayout.setupWithViewPager(mViewPager);
		mViewPager.setCurrentItem(currentTab);
	}

	/**
	 * Starts the initial load: an existing order is re-read from local storage, and a new one is
	 * first inserted locally. Both callbacks continue with obterProdutos on success.
	 */
	private void tratarPedido() {
		loadingInicial = true;
		this.tratarLoadings();
		if (!novoPedido) {
			tarefa = new ObterPedidoTask(this);
			((ObterPedidoTask) tarefa).execute();
		} else {
			tarefa = new NovoPedidoTask(this);
			((NovoPedidoTask) tarefa).execute();
		}
	}

	/**
	 * Re-reads the client by the id of cliente; terminoTaskObterCliente puts it on the order and
	 * updates the name on the details page.
	 */
	private void tratarReloadCliente() {
		tarefa = new ObterClienteTask(this);
		((ObterClienteTask) tarefa).execute();
	}

	/**
	 * Mirrors the two loading flags onto the screen. It is called after each flag change and after
	 * a restore, so a send still running after rotation keeps its dialog.
	 */
	private void tratarLoadings() {
		if (loadingEnviarPedido) {
			progressDialog.show();
		} else {
			progressDialog.dismiss();
		}
		if (loadingInicial) {
			progressInicial.setVisibility(View.VISIBLE);
		} else {
			progressInicial.setVisibility(View.GONE);
		}
	}

	private void obterProdutos() {
		tarefa = new ListarProdutosTask(this);
		((ListarProdutosTask) tarefa).execute();
	}

	private void backupPedido() {
		tarefa = new BackupPedidoTask(this);
		((BackupPedidoTask) tarefa).execute();
	}

	private void descartarPedido() {
		tarefa = new DescartarPedidoTask(this);
		((DescartarPedidoTask) tarefa).execute();
	}

	/**
	 * Shows the offline message and sends only on "Ok". It builds the dialog with the static
	 * activity, so a page must have been created.
	 */
	private void confirmarUsoInternet() {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
				activity);
		builder.setMessage(activity.getString(R.string.trabalhando_offline))
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						enviarPedido();
					}
				}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * The send button stays disabled from here until terminoTaskEnviarPedido re-enables it, so the
	 * same order cannot be sent twice at once. fab_enviar_pedido comes from the details page,
	 * which must exist.
	 */
	private void enviarPedido() {
		loadingEnviarPedido = true;
		PlaceholderFragment.fab_enviar_pedido.setEnabled(false);
		this.tratarLoadings();
		tarefa = new EnviarPedidoTask(this);
		((EnviarPedidoTask) tarefa).execute();
	}

	@Override
	protected void setListeners() {
		// Only page selection is handled: atividadeTab refreshes the details counts and total when
		// that page is shown.
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				atividadeTab(position);
			}
		});
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Each task type is detached before the old instance goes away. Its finishAsync then
		// falls into the retry path until recuperarInstancia attaches the new instance.
		if (tarefa instanceof ListarProdutosTask) {
			if (!((ListarProdutosTask) tarefa).isCancelled())
				((ListarProdutosTask) tarefa).setActivity(null);
		}
		if (tarefa instanceof ObterPedidoTask) {
			if (!((ObterPedidoTask) tarefa).isCancelled())
				((ObterPedidoTask) tarefa).setActivity(null);
		}
		if (tarefa instanceof ObterClienteTask) {
			if (!((ObterClienteTask) tarefa).isCancelled())
				((ObterClienteTask) tarefa).setActivity(null);
		}
		if (tarefa instanceof NovoPedidoTask) {
			if (!((NovoPedidoTask) tarefa).isCancelled())
				((NovoPedidoTask) tarefa).setActivity(null);
		}
		if (tarefa instanceof DescartarPedidoTask) {
			if (!((DescartarPedidoTask) tarefa).isCancelled())
				((DescartarPedidoTask) tarefa).setActivity(null);
		}
		if (tarefa instanceof BackupPedidoTask) {
			if (!((BackupPedidoTask) tarefa).isCancelled())
				((BackupPedidoTask) tarefa).setActivity(null);
		}
		if (tarefa instanceof EnviarPedidoTask) {
			if (!((EnviarPedidoTask) tarefa).isCancelled())
				((EnviarPedidoTask) tarefa).setActivity(null);
		}
		// The handle goes out as the retained object whether or not a task of a known type was
		// detached above.
		return tarefa;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void recuperarInstancia() {
		// Lists, client, order and flags come back from the AppUtils store. The fragment's
		// onSaveInstanceState puts all three flags along with the marker, so the unboxing casts
		// have values to read.
		arrCatalogo = (List) AppUtils.getInstance().bundleGetParcelableArrayList(
				KEY_LISTA_CATALOGO);
		arrItemPedido = (List) AppUtils.getInstance().bundleGetParcelableArrayList(
				KEY_LISTA_ITEM_PEDIDO);
		cliente = (Cliente) AppUtils.getInstance().bundleGetParcelable(KEY_CLIENTE);
		pedido = (Pedido) AppUtils.getInstance().bundleGetParcelable(KEY_PEDIDO);
		mostrarCatalogo = (boolean) AppUtils.getInstance().bundleGet(
				KEY_MOSTRAR_CATALOGO);
		loadingEnviarPedido = (boolean) AppUtils.getInstance().bundleGet(
				KEY_LOADING_ENVIAR_PEDIDO);
		loadingInicial = (boolean) AppUtils.getInstance().bundleGet(
				KEY_LOADING_INICIAL);
		// Only the string is built here, because tabLayout is not yet wired to the pager; setPager
		// applies it through getPageTitle.
		setTitleTabProdutos(true);
		// The retained task, if any, gets this instance as its target, so a result still being
		// retried in finishAsync reaches the new screen.
		retained = getLastCustomNonConfigurationInstance();
		if (retained instanceof ListarProdutosTask) {
			tarefa = (ListarProdutosTask) retained;
			((ListarProdutosTask) tarefa).setActivity(this);
		}
		if (retained instanceof ObterPedidoTask) {
			tarefa = (ObterPedidoTask) retained;
			((ObterPedidoTask) tarefa).setActivity(this);
		}
		if (retained instanceof ObterClienteTask) {
			tarefa = (ObterClienteTask) retained;
			((ObterClienteTask) tarefa).setActivity(this);
		}
		if (retained instanceof NovoPedidoTask) {
			tarefa = (NovoPedidoTask) retained;
			((NovoPedidoTask) tarefa).setActivity(this);
		}
		if (retained instanceof DescartarPedidoTask) {
			tarefa = (DescartarPedidoTask) retained;
			((DescartarPedidoTask) tarefa).setActivity(this);
		}
		if (retained instanceof BackupPedidoTask) {
			tarefa = (BackupPedidoTask) retained;
			((BackupPedidoTask) tarefa).setActivity(this);
		}
		if (retained instanceof EnviarPedidoTask) {
			tarefa = (EnviarPedidoTask) retained;
			((EnviarPedidoTask) tarefa).setActivity(this);
		}
	}

	private void recuperarInstanciaEspecifica() {
		reloadCliente = (boolean) AppUtils.getInstance().bundleGet(
				KEY_RELOAD_CLIENTE);
	}

	/**
	 * getExtras() is used without a null check, so the intent must carry extras. With the
	 * new-order flag true a blank order is built here; otherwise an existing order is taken from
	 * "extra_ui_pedido" and re-read by id later. Without either extra, pedido stays the empty one
	 * from onCreate.
	 */
	private void obterExtras() {
		Intent mIntent = getIntent();
		cliente = mIntent.getExtras().getParcelable("extra_obj_cliente");
		if (mIntent.hasExtra("extra_acao_incluir_pedido")) {
			novoPedido = mIntent.getExtras().getBoolean(
					"extra_acao_incluir_pedido");
			if (novoPedido)
				this.criarPedido();
		} else if (mIntent.hasExtra("extra_ui_pedido")) {
			pedido = mIntent.getExtras().getParcelable("extra_ui_pedido");
		}
	}

	@Override
	public void onBackPressed() {
		// Back also goes through the save-or-discard prompt instead of closing at once.
		confirmarSair();
	}

	/**
	 * "Salvar" copies the form into pedido before the save writes it, once setPager has built
	 * this screen's tabs. With backupRotina and irSincronizar false, the save then closes the
	 * screen. "Descartar" asks again before deleting.
	 */
	private void confirmarSair() {
		new AlertDialog.Builder(this).setMessage("Salvar Pedido?")
				.setPositiveButton("Salvar",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (mViewPager.getAdapter() != null)
									PlaceholderFragment.atualizarDadosPedido();
								backupPedido();
							}
						})
				.setNegativeButton("Descartar",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								confirmarDescartarPedido();
							}
						}).show();
	}

	/**
	 * Second confirmation before deleting; the delete runs in DescartarPedidoTask, and its
	 * callback leaves the screen whatever the result.
	 */
	private void confirmarDescartarPedido() {
		new AlertDialog.Builder(this)
				.setMessage("Tem certeza que deseja descartar o pedido?")
				.setPositiveButton("Descartar",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								descartarPedido();
							}
						})
				.setNegativeButton("Cancelar",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Reset first, so that a later save does not open synchronisation again. The marker is cleared
	 * too, so a later entry here does not restore this order.
	 */
	private void abrirSincronizacao() {
		irSincronizar = false;
		limparBundle();
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("id_frag_8", true);
		Intent mIntent = new Intent(activity, ActivityMain.class);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
		finish();
	}

	/**
	 * Removing the marker makes the next onCreate load from storage instead of restoring this
	 * screen's saved state.
	 */
	private void limparBundle() {
		AppUtils.getInstance().removeFromBundle("id_ui_7");
	}

	/**
	 * Used after a save or a discard: clears the marker, then closes.
	 */
	private void tratarVoltar() {
		limparBundle();
		finish();
	}

	/**
	 * After a successful send, clears the marker and replaces this screen with the detail screen
	 * for pedido.
	 */
	private void irDetalhesPedido() {
		limparBundle();
		Intent mIntent = new Intent(this, ActivityPedidoDetalhes.class);
		mIntent.putExtra("extra_ui_pedido", pedido);
		startActivity(mIntent);
		finish();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * One class serves all three pages; the tab number in its arguments picks which layout and
	 * handlers onCreateView sets up. Most widgets and adapters are static, so each page creation
	 * overwrites them, and the activity and static helpers reach the latest views through them.
	 */
	public static class PlaceholderFragment extends Fragment implements
			View.OnClickListener, RecyclerViewOnClickListenerHackProduto {
		private static final String KEY_TAB_NUMERO = "tab_numero";
		private static ProdutoIncluirFastScrollerAdapter mProdutoFastScrollerAdapter;
		private static RecyclerView rvProduto, rvCatalogo;
		private static LinearLayout viewSelecioneCatalogo;
		private LinearLayout viewBuscarCatalogo, viewCliente, viewLimparEntrega;
		private FloatingActionButton fab_limpar_produtos,
				fab_buscar_produtos;
		private static EditText observacao, parcelas, descontoGlobal;
		private TextView numeroPedido;
		private EditText dataEntrega;
		private static ProdutoIncluidoAdapter produtoIncluidoAdapter;
		private static TextView quantidadeProdutos;
		private static TextView quantidadeItens;
		private static TextView totalPedido;
		private static Spinner spFormasPagamento;
		private TextView dataPedido;
		private static TextView nomeCliente;
		private ImageView imgCliente;
		private static FloatingActionButton fab_enviar_pedido;
		private RecyclerViewFastScroller fastScroller;
		/**
		 * Reset in each onCreateView; popularCatalogo uses it so setViewsToUse runs once per
		 * created view.
		 */
		private int adapterUses;
		private ViewGroup container;
		private View rootView;
		private LayoutInflater inflater;
		private DatePickerDialog datePicker;

		public PlaceholderFragment() {
		}

		/**
		 * The tab number goes into the arguments, which are kept when the system re-creates the
		 * fragment.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(KEY_TAB_NUMERO, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Sets the static activity that the static helpers, dialogs and adapters use.
			activity = (ActivityPedidoIncluir) getActivity();
			this.inflater = inflater;
			this.container = container;
			adapterUses = 0;
			// SectionsPagerAdapter passes the page position as this number, so each TAB_ constant
			// must equal its page position for a layout to be inflated into rootView.
			if (getArguments().getInt(KEY_TAB_NUMERO) == Constants.TAB_DETALHES) {
				this.encontrarViewsDetalhes();
				this.criarCalendario();
				this.setListenersDetalhes();
				this.popularDetalhes();
			}
			if (getArguments().getInt(KEY_TAB_NUMERO) == Constants.TAB_PRODUTOS) {
				this.encontrarViewsProdutos();
				this.setListenersProdutos();
				this.popularProdutos();
				this.setVisibilidadeProdutoAdapter();
			}
			if (getArguments().getInt(KEY_TAB_NUMERO) == Constants.TAB_CATALOGO) {
				this.encontrarViewsCatalogo();
				this.setListenersCatalogo();
				this.popularCatalogo();
			}
			return rootView;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			AppUtils.getInstance().bundlePut("id_ui_7", "nothing here");
			if (arrCatalogo != null)
				AppUtils.getInstance().bundlePutParcelableArrayList(
						KEY_LISTA_CATALOGO, (ArrayList<Produto>) arrCatalogo);
			if (arrItemPedido != null)
				AppUtils.getInstance()
						.bundlePutParcelableArrayList(KEY_LISTA_ITEM_PEDIDO,
								(ArrayList<ItemPedido>) arrItemPedido);
			if (cliente != null)
				AppUtils.getInstance().bundlePutParcelable(KEY_CLIENTE, cliente);
			if (pedido != null)
				AppUtils.getInstance().bundlePutParcelable(KEY_PEDIDO, pedido);
			AppUtils.getInstance().bundlePut(KEY_MOSTRAR_CATALOGO,
					mostrarCatalogo);
			AppUtils.getInstance().bundlePut(KEY_LOADING_ENVIAR_PEDIDO,
					loadingEnviarPedido);
			AppUtils.getInstance().bundlePut(KEY_LOADING_INICIAL,
					loadingInicial);
			AppUtils.getInstance().bundlePut(KEY_RELOAD_CLIENTE, reloadCliente);
		}

		/**
		 * Inflates the details layout; the static widgets found here are the ones that
		 * atualizarDetalhes, atualizarDadosPedido and terminoTaskObterCliente write to later.
		 */
		private void encontrarViewsDetalhes() {
			rootView = inflater.inflate(R.layout.frag_pedido_incluir_detalhes,
					container, false);
			viewCliente = (LinearLayout) rootView
					.findViewById(R.id.card_pedido_incluir_detalhes_view_cliente);
			viewLimparEntrega = (LinearLayout) rootView
					.findViewById(R.id.card_pedido_incluir_detalhes_view_limpar_entrega);
			nomeCliente = (TextView) rootView
					.findViewById(R.id.card_pedido_incluir_detalhes_txt_nome);
			dataPedido = (TextView) rootView
					.findViewById(R.id.card_pedido_incluir_detalhes_txt_data);
			dataEntrega = (EditText) rootView
					.findViewById(R.id.card_pedido_incluir_detalhes_et_entrega);
			numeroPedido = (TextView) rootView
					.findViewById(R.id.card_pedido_incluir_detalhes_txt_numero);
			imgCliente = (ImageView) rootView
					.findViewById(R.id.card_pedido_incluir_detalhes_img_cliente);
			fab_enviar_pedido = (FloatingActionButton) rootView
					.findViewById(R.id.fab_pedido_incluir_enviar_pedido);
			parcelas = (EditText) rootView
					.findViewById(R.id.card_pedido_incluir_detalhes_et_parcelas);
			spFormasPagamento = (Spinner) rootView
					.findViewById(R.id.card_pedido_incluir_detalhes_sp_forma_pagamento);
			quantidadeProdutos = (TextView) rootView
					.findViewById(R.id.card_pedido_incluir_detalhes_txt_quantidade_produtos);
			quantidadeItens = (TextView) rootView
					.findViewById(R.id.card_pedido_incluir_detalhes_txt_quantidade_itens);
			totalPedido = (TextView) rootView
					.findViewById(R.id.card_pedido_incluir_detalhes_txt_total_pedido);
			observacao = (EditText) rootView
					.findViewById(R.id.card_pedido_incluir_detalhes_et_observacao);
		}

		private void setListenersDetalhes() {
			viewCliente.setOnClickListener(this);
			viewLimparEntrega.setOnClickListener(this);
			fab_enviar_pedido.setOnClickListener(this);
			// Removing the key listener stops typing in the field; the touch listener opens the
			// picker and returns true, so the touch is consumed.
			dataEntrega.setKeyListener(null);
			dataEntrega.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					datePicker.show();
					return true;
				}
			});
		}

		/**
		 * Fills the details page from pedido: the line count, the item quantity from
		 * quantificarItens, and the total, which is recalculated first so it matches the current
		 * lines.
		 */
		private void popularDetalhes() {
			nomeCliente.setText(pedido.getCliente().getNome());
			dataPedido.setText(pedido.getEmissao());
			numeroPedido.setText(pedido.getNumero());
			parcelas.setText(pedido.getParcela());
			observacao.setText(pedido.getObservacao());
			quantidadeProdutos.setText(pedido.getArrItemPedido() != null ? String
					.valueOf(pedido.getArrItemPedido().size()) : "0");
			quantidadeItens.setText(String.valueOf(pedido.quantificarItens()));
			// A null delivery date shows an empty field and hides the clear action.
			if (pedido.getEntrega() != null) {
				dataEntrega.setText(pedido.getEntrega());
				viewLimparEntrega.setVisibility(View.VISIBLE);
			} else {
				dataEntrega.setText("");
				viewLimparEntrega.setVisibility(View.GONE);
			}
			popularFormasPagamento();
			pedido.calcularTotalPedido();
			// getValorTotal returns text that Double.parseDouble must be able to read before it is
			// formatted as currency.
			totalPedido.setText(converter.doubleToCurrency(Double
					.parseDouble(pedido.getValorTotal())));
			// "J" clients get the building icon; other clients keep the layout's image.
			if (pedido.getCliente().getPessoa() != null
					&& pedido.getCliente().getPessoa().equals("J")) {
				imgCliente.setImageResource(R.drawable.ic_location_city_black_36dp);
			}
		}

		/**
		 * Loads pedido's payment forms into the spinner and selects the stored form by its text. A
		 * null or blank form leaves the first entry selected, which atualizarDadosPedido reads
		 * back as no form.
		 */
		private void popularFormasPagamento() {
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_spinner_item,
					pedido.getArrayFormasDePagamento());
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spFormasPagamento.setAdapter(dataAdapter);
			if (pedido.getFormaPagamento() != null
					&& pedido.getFormaPagamento().trim().length() > 0) {
				for (String f : pedido.getArrayFormasDePagamento()) {
					if (f.equals(pedido.getFormaPagamento())) {
						spFormasPagamento.setSelection(pedido
								.getArrayFormasDePagamento().indexOf(f));
						break;
					}
				}

			}
		}

		private void encontrarViewsProdutos() {
			rootView = inflater.inflate(R.layout.frag_pedido_incluir_produtos,
					container, false);
			viewSelecioneCatalogo = (LinearLayout) rootView
					.findViewById(R.id.frag_pedido_incluir_produtos_view_selecione_catalogo);
			fab_limpar_produtos = (FloatingActionButton) rootView
					.findViewById(R.id.fab_incluir_pedido_limpar_produto);
			rvProduto = (RecyclerView) rootView
					.findViewById(R.id.rv_list_pedido_incluir_item_produtos);
			rvProduto.setLayoutManager(new LinearLayoutManager(activity));
		}

		private void setListenersProdutos() {
			fab_limpar_produtos.setOnClickListener(this);
			viewSelecioneCatalogo.setOnClickListener(this);
		}

		/**
		 * The adapter receives arrItemPedido itself, so lines added to or removed from that list
		 * show once the adapter is notified.
		 */
		private void popularProdutos() {
			produtoIncluidoAdapter = new ProdutoIncluidoAdapter(activity,
					pedido, arrItemPedido);
			rvProduto.setAdapter(produtoIncluidoAdapter);
			produtoIncluidoAdapter.setRecyclerViewOnClickListenerHack(this);
		}

		/**
		 * Shows the line list when the order has lines, and otherwise the prompt that leads to the
		 * catalog tab.
		 */
		private void setVisibilidadeProdutoAdapter() {
			if (pedido.getArrItemPedido() != null
					&& pedido.getArrItemPedido().size() > 0) {
				rvProduto.setVisibility(View.VISIBLE);
				viewSelecioneCatalogo.setVisibility(View.GONE);
			} else {
				viewSelecioneCatalogo.setVisibility(View.VISIBLE);
				rvProduto.setVisibility(View.GONE);
			}
		}

		private void encontrarViewsCatalogo() {
			rootView = inflater.inflate(R.layout.frag_pedido_incluir_catalogo,
					container, false);
			viewBuscarCatalogo = (LinearLayout) rootView
					.findViewById(R.id.frag_pedido_incluir_catalogo_view_selecione_produtos);
			fab_buscar_produtos = (FloatingActionButton) rootView
					.findViewById(R.id.fab_incluir_pedido_buscar_produto);
			fastScroller = (RecyclerViewFastScroller) rootView
					.findViewById(R.id.fastscroller_ui_pedido_incluir_catalogo_listagem);
			rvCatalogo = (RecyclerView) rootView
					.findViewById(R.id.rv_list_pedido_incluir_item_catalogo);
			rvCatalogo.setLayoutManager(new LinearLayoutManager(activity));
		}

		private void setListenersCatalogo() {
			fab_buscar_produtos.setOnClickListener(this);
			viewBuscarCatalogo.setOnClickListener(this);
		}

		private void popularCatalogo() {
			// The list is shown only when there are products and mostrarCatalogo is set; after a
			// clear the page shows the search prompt until a search or "show all".
			if (arrCatalogo != null && arrCatalogo.size() > 0 && mostrarCatalogo) {
				viewBuscarCatalogo.setVisibility(View.GONE);
				// Sorts the shared list in place by Produto's natural order, so arrCatalogo itself
				// is reordered.
				Collections.sort(arrCatalogo);
				mProdutoFastScrollerAdapter = new ProdutoIncluirFastScrollerAdapter(
						activity, arrCatalogo, false, false, filtrado);
				rvCatalogo.setAdapter(mProdutoFastScrollerAdapter);
				mProdutoFastScrollerAdapter
						.setRecyclerViewOnClickListenerHack(this);
				// Replaces the layout manager set in encontrarViewsCatalogo so that the fast
				// scroller is shown or hidden after each layout pass.
				rvCatalogo.setLayoutManager(new LinearLayoutManager(activity,
						LinearLayoutManager.VERTICAL, false) {
					@Override
					public void onLayoutChildren(
							RecyclerView.Recycler recycler,
							RecyclerView.State state) {
						super.onLayoutChildren(recycler, state);
						// With 40 products and positions 0 to 9 visible, itemsShown is 10 and the
						// scroller shows; with 8 products all visible it hides. NO_POSITION means
						// nothing was laid out, and later first positions leave it as it is.
						switch (findFirstVisibleItemPosition()) {
						case 0:
							int itemsShown = findLastVisibleItemPosition()
									- findFirstVisibleItemPosition() + 1;
							fastScroller
									.setVisibility(mProdutoFastScrollerAdapter
											.getItemCount() > itemsShown ? View.VISIBLE
											: View.GONE);
							break;
						case RecyclerView.NO_POSITION:
							fastScroller.setVisibility(View.GONE);
							break;
						default:
							break;
						}
					}
				});
				fastScroller.setRecyclerView(rvCatalogo);
				// The first call after onCreateView raises the count to 1 and sets the views;
				// later calls skip this.
				if (++adapterUses <= 1) {
					fastScroller.setViewsToUse(R.layout.rv_fast_scroller,
							R.id.fastscroller_bubble, R.id.fastscroller_handle);
				}
			} else {
				// The adapter still gets the current list, so adding and removing products through
				// mProdutoFastScrollerAdapter acts on it, even though it is not attached and the
				// list stays hidden.
				mProdutoFastScrollerAdapter = new ProdutoIncluirFastScrollerAdapter(
						activity, arrCatalogo, true, true, filtrado);
				viewBuscarCatalogo.setVisibility(View.VISIBLE);
				rvCatalogo.setVisibility(View.GONE);
			}
		}

		/**
		 * A new line gets the order's global discount rounded, the table price less that discount,
		 * and quantity and total of zero. validarPedido rejects it until price and quantity are both
		 * above zero.
		 * The code is the 1-based position, taken after the add, so the third line gets "3".
		 */
		private void quantificarProdutosIncluidos(Produto produto,
				int objPosition) {
			if (produto.isIncluido()) {
				ItemPedido ip = new ItemPedido();
				ip.setIdPedido(pedido.getId());
				ip.setNumeroPedido(pedido.getNumero());
				ip.setProduto(produto);
				ip.setPrecoVenda(converter.roundCurrency((1 - pedido.getDescontoGlobal() / 100) * produto.getPrecoTabela()));
				ip.setDesconto(converter.roundCurrency(pedido
						.getDescontoGlobal()));
				ip.setQuantidade(0);
				ip.setValorTotal(0.00);
				arrItemPedido.add(ip);
				ip.setCodigo(String.valueOf(arrItemPedido.indexOf(ip) + 1));
				produtoIncluidoAdapter.addListItem();
				mProdutoFastScrollerAdapter.removeListItem(produto, objPosition);
			}
			// Runs even when the product is not marked as included, so the order, tab title and
			// page visibility are resynced on each call.
			pedido.setArrItemPedido(arrItemPedido);
			setTitleTabProdutos(false);
			setVisibilidadeProdutoAdapter();
		}

		/**
		 * Renumbers the codes 1 to n in list order; after the second of three lines is removed,
		 * the old "3" becomes "2". Then the line list is redrawn.
		 */
		private void quantificarNumeroItens() {
			int index = 0;
			for (ItemPedido iP : arrItemPedido) {
				index++;
				iP.setCodigo(String.valueOf(index));
			}
			produtoIncluidoAdapter.notifyDataSetChanged();
		}

		private void buscarProduto() {
			final Dialog dialog = new Dialog(activity,
					R.style.AppCompatAlertDialogStyle);
			dialog.setContentView(R.layout.dialog_buscar_produtos_inclusao);
			dialog.setTitle("Buscar Produto");
			dialog.show();
			final EditText tvParametro = (EditText) dialog
					.findViewById(R.id.input_parametro_produto);
			TextView tvOk = (TextView) dialog
					.findViewById(R.id.dialog_buscar_produtos_inclusao_btn_ok);
			TextView tvCancelar = (TextView) dialog
					.findViewById(R.id.dialog_buscar_produtos_inclusao_btn_cancelar);
			final CheckBox checkBuscarTodos = (CheckBox) dialog
					.findViewById(R.id.dialog_buscar_produtos_inclusao_check_buscar_todos);
			AndroidUtils.setRobotoMedium(activity, tvOk);
			AndroidUtils.setRobotoMedium(activity, tvCancelar);
			// The previous search text is dropped each time the dialog opens.
			strFiltroProduto = "";
			checkBuscarTodos.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// "Search all" clears and disables the text box, so only the full list can be
					// chosen.
					if (checkBuscarTodos.isChecked()) {
						tvParametro.setText("");
						tvParametro.setEnabled(false);
					} else {
						tvParametro.setEnabled(true);
					}
				}
			});
			tvOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int ocorrenciasFiltros = 0;
					String param = tvParametro.getText().toString();
					// Show all: every product's filter mark is cleared, and the full catalog is
					// shown on the catalog tab.
					if (checkBuscarTodos.isChecked()) {
						for (Produto p : arrCatalogo) {
							p.setFiltrado(false);
						}
						prepararTodosProdutos(true, Constants.TAB_CATALOGO);
						dialog.dismiss();
					} else {
						// A text search needs at least three characters after trimming. Old marks
						// are cleared, then products whose name or code contains the text,
						// ignoring case, are marked: "FUS" marks a product named "Parafuso". With
						// no match a message is shown and the dialog stays open.
						if (param != null && param.trim().length() >= 3) {
							strFiltroProduto = param.trim();
							for (Produto p : arrCatalogo) {
								p.setFiltrado(false);
							}
							for (Produto p : arrCatalogo) {
								if (checkFiltrar(
										strFiltroProduto.toLowerCase(), p
												.getNome().toLowerCase())
										|| checkFiltrar(strFiltroProduto
												.toLowerCase(), p.getCodigo()
												.toLowerCase())) {
									p.setFiltrado(true);
									ocorrenciasFiltros++;
								}
							}
							if (ocorrenciasFiltros > 0) {
								prepararProdutosFiltrados();
								dialog.dismiss();
							} else {
								L.s(activity, "Não foram encontrados registros");
							}

						} else {
							L.s(activity, "Insira ao menos 3 caracteres");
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
		}

		/**
		 * Substring test: each start offset from 0 to the length difference is compared character
		 * by character, moving to the next offset at the first mismatch. "fus" in "parafuso" gives
		 * max 5 and matches at offset 4. A subString longer than mainString makes max negative, so
		 * the loop is skipped and the result is false.
		 */
		private boolean checkFiltrar(String subString, String mainString) {
			boolean foundme = false;
			int max = mainString.length() - subString.length();
			outer: for (int i = 0; i <= max; i++) {

				int n = subString.length();
				int j = i;
				int k = 0;

				while (n-- != 0) {
					if (mainString.charAt(j++) != subString.charAt(k++)) {
						continue outer;
					}
				}
				return true;
			}

			return foundme;
		}

		/**
		 * Sets the catalog to the full list (or, with false, to its search prompt) and the given
		 * tab, then rebuilds the pages through setPager so they read the new flags.
		 */
		@SuppressWarnings("deprecation")
		private static void prepararTodosProdutos(boolean exibirCatalogo,
				int tab) {
			currentTab = tab;
			mostrarCatalogo = exibirCatalogo;
			filtrado = false;
			setPager();
		}

		@SuppressWarnings("deprecation")
		private void prepararProdutosFiltrados() {
			currentTab = Constants.TAB_CATALOGO;
			mostrarCatalogo = true;
			filtrado = true;
			setPager();
		}

		/**
		 * The two flags make the backup that follows keep this screen open and make onResume
		 * re-read the client on return. The backup runs in a task while the client screen opens.
		 */
		private void abrirCliente() {
			reloadCliente = true;
			backupRotina = true;
			activity.backupPedido();
			Intent intent = new Intent(activity, ActivityClienteDetalhes.class);
			intent.putExtra("extra_obj_cliente", pedido.getCliente());
			intent.putExtra("extra_ui_obter_cliente", true);
			startActivity(intent);
		}

		/**
		 * The delivery date becomes null, not an empty string, which popularDetalhes treats as no
		 * date.
		 */
		private void limparDataEntrega() {
			pedido.setEntrega(null);
			dataEntrega.setText("");
			viewLimparEntrega.setVisibility(View.GONE);
		}

		/**
		 * The picker opens on today's date. The month from the picker and the month Calendar.set
		 * expects are both zero-based, so it is passed straight through, and the date is kept in
		 * pedido as text.
		 */
		private void criarCalendario() {
			final Calendar newCalendar = Calendar.getInstance();
			datePicker = new DatePickerDialog(activity,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							Calendar newDate = Calendar.getInstance();
							newDate.set(year, monthOfYear, dayOfMonth);
							pedido.setEntrega(converter.dateToStringDDMMYYYY(newDate.getTime()));
							dataEntrega.setText(pedido.getEntrega());
							viewLimparEntrega.setVisibility(View.VISIBLE);
						}

					}, newCalendar.get(Calendar.YEAR),
					newCalendar.get(Calendar.MONTH),
					newCalendar.get(Calendar.DAY_OF_MONTH));
		}

		/**
		 * objPosition is the line's row in the included list. The product, with its included mark
		 * cleared, goes back to the catalog adapter, then codes, visibility and the tab title are
		 * refreshed.
		 */
		private void removerUmProdutoIncluido(Produto produto, int objPosition) {
			produto.setIncluido(false);
			mProdutoFastScrollerAdapter.addListItem(produto);
			produtoIncluidoAdapter.removeListItem(objPosition);
			pedido.setArrItemPedido(arrItemPedido);
			quantificarNumeroItens();
			setVisibilidadeProdutoAdapter();
			setTitleTabProdutos(false);
			L.s(activity, "Item removido");
		}

		/**
		 * Static so the activity's menu can call it. On confirmation each line's product goes back
		 * into arrCatalogo, the lines are cleared, every catalog product loses its included and
		 * filter marks, and the pages are rebuilt on the products tab with the catalog list
		 * hidden.
		 */
		private static void limparProdutos() {
			if (arrItemPedido.size() > 0) {
				new AlertDialog.Builder(activity)
						.setMessage("Limpar produtos?")
						.setPositiveButton(R.string.dialog_btn_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// This must run before clear, because it reads the lines
										// to return their products.
										devolverItensRemovidos();
										arrItemPedido.clear();
										pedido.setArrItemPedido(arrItemPedido);
										for (Produto p : arrCatalogo) {
											p.setIncluido(false);
											p.setFiltrado(false);
										}
										setTitleTabProdutos(true);
										prepararTodosProdutos(false, Constants.TAB_PRODUTOS);
									}
								})
						.setNegativeButton(R.string.dialog_btn_cancelar,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								}).show();
			} else {
				L.s(activity, "Não há produtos");
			}
		}

		/**
		 * Appends, so returned products sit at the end until popularCatalogo sorts the list again.
		 */
		private static void devolverItensRemovidos() {
			for (ItemPedido iP : arrItemPedido) {
				arrCatalogo.add(iP.getProduto());
			}
		}

		/**
		 * Checks the lines in order and stops at the first bad one, switching to the products tab
		 * and naming its code; a line missing both price and quantity gets the combined message.
		 * The form is then copied into pedido whatever the result, and the length limits are
		 * checked, so several messages can appear. The final confirmation shows only when every
		 * check passes.
		 */
		private void validarPedido() {
			boolean valid = true;
			if (pedido.getArrItemPedido() == null
					|| pedido.getArrItemPedido().size() <= 0) {
				valid = false;
				mViewPager.setCurrentItem(Constants.TAB_PRODUTOS, true);
				L.s(activity, "Adicione ao menos um produto");
			} else {
				for (ItemPedido iP : pedido.getArrItemPedido()) {
					if (iP.getPrecoVenda() <= 0 && iP.getQuantidade() <= 0) {
						String item = iP.getCodigo();
						valid = false;
						mViewPager.setCurrentItem(Constants.TAB_PRODUTOS, true);
						L.s(activity, "Informe o valor de venda e quantidade do ITEM "
								+ item, true);
						break;
					} else if (iP.getQuantidade() <= 0) {
						String item = iP.getCodigo();
						valid = false;
						mViewPager.setCurrentItem(Constants.TAB_PRODUTOS, true);
						L.s(activity, "Informe a quantidade do ITEM " + item,
								true);
						break;
					} else if (iP.getPrecoVenda() <= 0) {
						String item = iP.getCodigo();
						valid = false;
						mViewPager.setCurrentItem(Constants.TAB_PRODUTOS, true);
						L.s(activity, "Informe o valor de venda do ITEM " + item,
								true);
						break;
					}
				}
			}
			atualizarDadosPedido();
			if (pedido.getObservacao().length() > 500) {
				valid = false;
				L.s(activity,
						"O tamanho máximo do campo Observação é 500 caracteres",
						true);
			}
			if (pedido.getParcela().length() > 1000) {
				valid = false;
				L.s(activity,
						"O tamanho máximo do campo Parcelas é 1000 caracteres",
						true);
			}
			if (valid) {
				new AlertDialog.Builder(activity)
						.setMessage("Finalizar Pedido?")
						.setPositiveButton(R.string.dialog_btn_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Final status and history are set before sending;
										// terminoTaskEnviarPedido undoes them if the send fails.
										criarDefinicoesFinaisPedido();
										activity.enviarPedido();
									}
								})
						.setNegativeButton(R.string.dialog_btn_cancelar,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								}).show();
			}
		}

		/**
		 * Static so confirmarSair can call it without a page instance, and it reads the static
		 * details widgets. A blank installments field is stored as "0", and spinner position 0 as
		 * an empty payment form.
		 */
		private static void atualizarDadosPedido() {
			pedido.setObservacao(observacao.getText().toString());
			pedido.setParcela(parcelas.getText().toString().trim().length() > 0 ? parcelas
					.getText().toString() : "0");
			pedido.setFormaPagamento((spFormasPagamento.getSelectedItemPosition() == 0 ? ""
					: spFormasPagamento.getSelectedItem().toString()));
			pedido.calcularTotalPedido();
		}

		/**
		 * Any existing history is replaced by one entry with a locally generated id, status "A",
		 * sequence 0, the current date and time, and the edited mark; the order's status also
		 * becomes "A".
		 */
		private static void criarDefinicoesFinaisPedido() {
			HistoricoPedido historicoPedido = new HistoricoPedido();
			historicoPedido.setId(PedidoBL.gerarIdHistoricoLocal());
			historicoPedido.setStatus("A");
			historicoPedido.setStatusDescricao(Pedido.STATUS_AFATURAR);
			historicoPedido.setIdPedido(pedido.getId());
			historicoPedido.setSequencial(0);
			historicoPedido.setDataHora(converter
					.dateToStringDDMMYYYYHHMMSS(new Date()));
			historicoPedido.setIsEditado(true);
			List<HistoricoPedido> arrHistoricoPedido = new ArrayList<HistoricoPedido>();
			arrHistoricoPedido.add(historicoPedido);
			pedido.setArrHistoricoPedido(arrHistoricoPedido);
			pedido.setStatus("A");
		}

		@Override
		public void onClick(View v) {
			// Clicks from all three pages arrive here, each page registering only its own views.
			int id = v.getId();
			switch (id) {
			case R.id.tv_pedido_incluir_catalogo_mostrar_todos:
				prepararTodosProdutos(true, Constants.TAB_CATALOGO);
				break;
			case R.id.frag_pedido_incluir_produtos_view_selecione_catalogo:
				mViewPager.setCurrentItem(Constants.TAB_CATALOGO, true);
				break;
			case R.id.frag_pedido_incluir_catalogo_view_selecione_produtos:
				this.buscarProduto();
				break;
			case R.id.card_pedido_incluir_detalhes_view_limpar_entrega:
				this.limparDataEntrega();
				break;
			case R.id.card_pedido_incluir_detalhes_view_entrega:
				datePicker.show();
				break;
			case R.id.card_pedido_incluir_detalhes_view_cliente:
				this.abrirCliente();
				break;
			case R.id.fab_pedido_incluir_enviar_pedido:
				this.validarPedido();
				break;
			case R.id.fab_incluir_pedido_limpar_produto:
				limparProdutos();
				break;
			case R.id.fab_incluir_pedido_buscar_produto:
				this.buscarProduto();
				break;
			default:
				break;
			}

		}

		/**
		 * Both adapters call this: the catalog row's add button includes the product, and the
		 * remove button in the line editor takes it out. position is the row in the adapter that
		 * fired.
		 */
		@Override
		public void onClickListenerHack(View view, int position, Produto produto) {
			if (view.getId() == R.id.rv_item_catalogo_produto_incluir_view_add_remove) {
				this.quantificarProdutosIncluidos(produto, position);
			}
			if (view.getId() == R.id.dialog_produto_incluido_editar_btn_remover) {
				this.removerUmProdutoIncluido(produto, position);
			}
		}
	}

	/**
	 * Three pages, each built by newInstance with its position as the tab number. Titles come from
	 * the activity's fields, so a changed titleProdutos shows once the tabs re-read titles, as in
	 * setPager.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return PlaceholderFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Any position outside the three tab constants gets a null title.
			String name = null;

			switch (position) {
			case Constants.TAB_DETALHES:
				name = titleDetalhes;
				break;
			case Constants.TAB_PRODUTOS:
				name = titleProdutos;
				break;
			case Constants.TAB_CATALOGO:
				name = titleCatalogo;
				break;
			}
			return name;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Three lines give "Produtos (3)", none gives "Produtos". With setStringOnly true only the
	 * field changes, for use before the tabs exist; with false the tab is also relabelled, which
	 * needs tabLayout wired to the pager.
	 */
	private static void setTitleTabProdutos(boolean setStringOnly) {
		titleProdutos = "";
		if (arrItemPedido != null && arrItemPedido.size() > 0) {
			titleProdutos = titleProdutosInicial + " ("
					+ String.valueOf(arrItemPedido.size()) + ")";
		} else {
			titleProdutos = titleProdutosInicial;
		}
		if (!setStringOnly)
			tabLayout.getTabAt(Constants.TAB_PRODUTOS).setText(titleProdutos);
	}

	/**
	 * Takes the order's lines as arrItemPedido and removes every catalog product whose id equals a
	 * line's product id. Scanning from the end keeps the unvisited indices valid after each
	 * removal.
	 */
	private void setProdutosIncluidos() {
		arrItemPedido = pedido.getArrItemPedido();
		for (ItemPedido ip : arrItemPedido) {
			for (int i = arrCatalogo.size() - 1; i >= 0; i--) {
				if (ip.getProduto().getId()
						.equals(arrCatalogo.get(i).getId())) {
					arrCatalogo.remove(arrCatalogo.get(i));
				}
			}
		}
		setTitleTabProdutos(true);
	}

	/**
	 * Defaults for a new order: status "N", number "-", installments "0", no global discount,
	 * today's issue date, marked edited and not complete.
	 */
	private void criarPedido() {
		pedido.setEditado(true);
		pedido.setCompleto(false);
		pedido.setStatus("N");
		pedido.setCliente(cliente);
		pedido.setEmissao(converter.dateToStringDDMMYYYY(new Date()));
		pedido.setNumero("-");
		pedido.setParcela("0");
		pedido.setDescontoGlobal(0.00);
	}

	/**
	 * Only the details page is refreshed on selection, since its counts and total depend on lines
	 * changed on the other pages.
	 */
	private void atividadeTab(int tab) {
		if (tab == Constants.TAB_DETALHES) {
			this.atualizarDetalhes();
		}
	}

	/**
	 * On "Ok" the order is saved locally with irSincronizar set, so terminoTaskBackupPedido goes
	 * on to synchronisation; "Cancelar" only closes the dialog.
	 */
	private void confirmarFazerSincronizacao(String message) {
		final Dialog dialog = new Dialog(activity,
				R.style.AppCompatAlertDialogStyle);
		dialog.setContentView(R.layout.dialog_sincronizacao_necessaria);
		dialog.setTitle("Sincronizar");
		dialog.show();
		TextView tvOk = (TextView) dialog
				.findViewById(R.id.dialog_sync_necessaria_btn_ok);
		TextView tvCancelar = (TextView) dialog
				.findViewById(R.id.dialog_sync_necessaria_btn_cancelar);
		TextView tvMensagem = (TextView) dialog
				.findViewById(R.id.dialog_sync_mensagem);
		AndroidUtils.setRobotoMedium(activity, tvOk);
		AndroidUtils.setRobotoMedium(activity, tvCancelar);
		tvMensagem.setText(message);
		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				irSincronizar = true;
				backupPedido();
				dialog.dismiss();
			}
		});
		tvCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same counts and total as popularDetalhes, written through the static views of the last
	 * details page created.
	 */
	private void atualizarDetalhes() {
		PlaceholderFragment.quantidadeProdutos
				.setText(pedido.getArrItemPedido() != null ? String
						.valueOf(pedido.getArrItemPedido().size()) : "0");
		PlaceholderFragment.quantidadeItens
				.setText(String.valueOf(pedido.quantificarItens()));
		pedido.calcularTotalPedido();
		PlaceholderFragment.totalPedido.setText(converter.doubleToCurrency(Double
				.parseDouble(pedido.getValorTotal())));
	}

	/**
	 * Reverts criarDefinicoesFinaisPedido, so after a failed send the order is a draft again with
	 * status "N" and no history.
	 */
	public void desfazerDefinicoesFinaisPedido() {
		pedido.setArrHistoricoPedido(null);
		pedido.setStatus("N");
	}

    /**
     * Ends the initial load chain. On success the catalog is kept, lines already in the order are
     * taken out of it, and the pages are built. On failure a non-blank error brings a dialog whose
     * "Ok" discards the order and leaves; for "-2" its text comes from erro_sem_produtos. A null
     * or blank error only hides the loading bar.
     */
    public void terminoTaskListasProdutos(Boolean result,
            List<Produto> marrCatalogo, String erro) {
		// The flag is cleared before tratarLoadings so the progress bar hides whatever the result.
		loadingInicial = false;
        String erroPadrao = "";
		this.tratarLoadings();
		if (result) {
			arrCatalogo = marrCatalogo;
            if (pedido.getArrItemPedido() != null
                    && pedido.getArrItemPedido().size() > 0) {
                setProdutosIncluidos();
            }
			setPager();
		} else {
			if (erro != null) {
                if (erro.trim().length() > 0) {
                    if (erro.equals("-2")) {
                        erroPadrao = getString(R.string.erro_sem_produtos);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.erro_title_gamefication))
                            .setMessage(erroPadrao)
                            .setPositiveButton(R.string.dialog_btn_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            descartarPedido();
                                        }
                                    }).show();
                }
            }
		}
	}

	/**
	 * The stored order replaces pedido before the catalog is loaded, so setProdutosIncluidos sees
	 * its saved lines. On failure the catalog is not loaded and the tabs are not built.
	 */
	public void terminoTaskObterPedido(Boolean result, Pedido mPedido) {
		if (result) {
			pedido = mPedido;
			obterProdutos();
		} else {
			L.s(this, "Ocorreu um erro ao tentar recuperar o pedido");
		}
	}

	/**
	 * On failure the order and the shown name stay as they were. The name goes to the static
	 * widget of the last details page.
	 */
	public void terminoTaskObterCliente(Boolean result, Cliente mCliente) {
		if (result) {
			pedido.setCliente(mCliente);
			PlaceholderFragment.nomeCliente.setText(mCliente.getNome());
		}
	}

	/**
	 * The new order is now in local storage, so the catalog can be loaded.
	 */
	public void terminoTaskNovoPedido(Boolean result) {
		if (result) {
			obterProdutos();
		} else {
			Toast toast = Toast.makeText(this,
					"Ocorreu um erro ao tentar criar o pedido",
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	public void terminoTaskDescartarPedido(Boolean result) {
		if (result) {
			L.s(this, "O pedido foi descartado");
		} else {
			L.s(this, "Ocorreu um erro ao tentar descartar o pedido");
		}
		this.tratarVoltar();
	}

	/**
	 * After a save, irSincronizar leads to synchronisation, backupRotina (set by abrirCliente) is
	 * only reset and the screen stays, and neither flag means the save came from the exit prompt,
	 * so the screen closes. A failed save shows a toast but follows the same path.
	 */
	public void terminoTaskBackupPedido(Boolean result) {
		if (!result) {
			Toast toast = Toast.makeText(this,
					"Ocorreu um erro ao tentar salvar o pedido",
					Toast.LENGTH_LONG);
			toast.show();
		}
		if (backupRotina || irSincronizar) {
			if (irSincronizar) {
				this.abrirSincronizacao();
			} else {
				backupRotina = false;
			}
		} else {
			this.tratarVoltar();
		}
	}

	/**
	 * The loading state is cleared and the button re-enabled first. Success, whether online or by
	 * the local fallback, opens the order details. On failure "-2", "-1c" and "-1p" become prompts
	 * to synchronise (client and products, client, products), any other message is shown as given,
	 * a blank one as a generic error, and the final definitions are then undone.
	 */
	public void terminoTaskEnviarPedido(boolean result,
			boolean finalizouOnline, String erro, Pedido mPedido) {
		loadingEnviarPedido = false;
		PlaceholderFragment.fab_enviar_pedido.setEnabled(true);
		this.tratarLoadings();
		if (result) {
			if (finalizouOnline) {
				L.s(activity, "Pedido finalizado com sucesso");
			} else {
				L.s(activity, "Pedido finalizado com sucesso");
			}
			this.irDetalhesPedido();
		} else {
			if (erro != null && erro.trim().length() > 0) {
				if (erro.equals("-2")) {
					this.confirmarFazerSincronizacao("O cliente vinculado a esse pedido e um ou mais produtos ainda não foram sincronizados. Por favor, faça uma sincronização primeiro, após tente finalizar seu pedido novamente.");
				} else if (erro.equals("-1c")) {
					this.confirmarFazerSincronizacao("O cliente vinculado a esse pedido ainda não foi sincronizado. Por favor, faça uma sincronização primeiro, após tente finalizar seu pedido novamente.");
				} else if (erro.equals("-1p")) {
					this.confirmarFazerSincronizacao("Um ou mais produtos vinculados a esse pedido ainda não foram sincronizados. Por favor, faça uma sincronização primeiro, após tente finalizar seu pedido novamente.");
				} else {
					android.support.v7.app.AlertDialog.Builder builder = AndroidUtils
							.setSimpleAlertError(activity, erro);
					builder.show();
				}
			} else {
				android.support.v7.app.AlertDialog.Builder builder = AndroidUtils
						.setSimpleAlertError(
								activity,
								activity.getString(R.string.erro_desconhecido_discreto));
				builder.show();
			}
			this.desfazerDefinicoesFinaisPedido();
		}
	}

	/**
	 * Loads the catalog online with empty filters, falling back to the local list when the online
	 * call returns null; success means either call returned a list. A failure without an
	 * AplicacaoException message is reported as "-2".
	 */
	private class ListarProdutosTask extends AsyncTask<String, Void, Boolean>
			implements TarefaAssincrona {
		private ActivityPedidoIncluir activity;
		private List<Produto> marrCatalogo;
		private int tentativasNotificacao = 0;
		private boolean sucesso;
		private String error;

		public ListarProdutosTask(ActivityPedidoIncluir activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			sucesso = false;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// An AplicacaoException thrown here skips the offline fallback, because both calls
				// share one try block.
				marrCatalogo = produtoBL.buscarProdutosONLINE("", "");
				if (marrCatalogo == null) {
					marrCatalogo = produtoBL.listarProdutosOFFLINE();
					if (marrCatalogo != null) {
						sucesso = true;
					}
				} else {
					sucesso = true;
				}
			} catch (AplicacaoException ex) {
				sucesso = false;
				error = ex.getMessage();
			} catch (Exception ex) {
				sucesso = false;
			}
			if (!sucesso && error == null) {
				error = "-2";
			}
			return sucesso;
		}

		/**
		 * The activity sets this to null before a configuration change and to the new instance
		 * after it; finishAsync checks the field each time it runs.
		 */
		public void setActivity(BaseActivityUI act) {
			activity = (ActivityPedidoIncluir) act;
		}

		protected void onPostExecute(final Boolean result) {
			finishAsync(result);
		}

		public void finishAsync(Boolean result) {
			if (activity != null) {
				activity.terminoTaskListasProdutos(result, marrCatalogo, error);
			} else {
				// While detached during a configuration change, the result is re-sent every 5
				// seconds. Counts 0, 1 and 2 reschedule, so there are at most three retries, the
				// last about 15 seconds after onPostExecute; after that the result is dropped. The
				// retry runs on the main thread.
				if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
					Handler timer = new Handler(Looper.getMainLooper());
					final Boolean resultVar = result;
					timer.postDelayed(new Runnable() {
						@Override
						public void run() {
							finishAsync(resultVar);
						}
					}, c.getTimeInMillis() - System.currentTimeMillis());
				}
			}
		}
	}

	/**
	 * Re-reads the order from local storage by pedido's id; a null result or any exception counts
	 * as failure.
	 */
	private class ObterPedidoTask extends AsyncTask<String, Void, Boolean>
			implements TarefaAssincrona {
		private ActivityPedidoIncluir activity;
		private Pedido mPedido;
		private int tentativasNotificacao = 0;
		private boolean sucesso;

		public ObterPedidoTask(ActivityPedidoIncluir activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			sucesso = false;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				mPedido = pedidoBL.obterPedidoOFFLINE(pedido.getId());
				if (mPedido != null) {
					sucesso = true;
				}
			} catch (Exception ex) {
				sucesso = false;
			}
			return sucesso;
		}

		public void setActivity(BaseActivityUI act) {
			activity = (ActivityPedidoIncluir) act;
		}

		protected void onPostExecute(final Boolean result) {
			finishAsync(result);
		}

		public void finishAsync(Boolean result) {
			if (activity != null) {
				activity.terminoTaskObterPedido(result, mPedido);
			} else {
				// While detached, the result is sent again after
				// TEMPO_RETENTAR_NOTIFICACAO_TERMINO seconds, for as long as the counter stays
				// below QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK; then it is dropped.
				if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
					Handler timer = new Handler(Looper.getMainLooper());
					final Boolean resultVar = result;
					timer.postDelayed(new Runnable() {
						@Override
						public void run() {
							finishAsync(resultVar);
						}
					}, c.getTimeInMillis() - System.currentTimeMillis());
				}
			}
		}
	}

	/**
	 * Reads the client from local storage by the id of cliente. ClienteBL is created in
	 * onPreExecute, on the main thread, before the background read.
	 */
	private class ObterClienteTask extends AsyncTask<String, Void, Boolean>
			implements TarefaAssincrona {
		private ActivityPedidoIncluir activity;
		private Cliente mCliente;
		private int tentativasNotificacao = 0;
		private ClienteBL clienteBL;
		private boolean sucesso;

		public ObterClienteTask(ActivityPedidoIncluir activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			sucesso = false;
			clienteBL = new ClienteBL(ActivityPedidoIncluir.this);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				mCliente = clienteBL.obterClienteOFFLINE(cliente.getId());
				if (mCliente != null) {
					sucesso = true;
				}
			} catch (Exception ex) {
				sucesso = false;
			}
			return sucesso;
		}

		public void setActivity(BaseActivityUI act) {
			activity = (ActivityPedidoIncluir) act;
		}

		protected void onPostExecute(final Boolean result) {
			finishAsync(result);
		}

		public void finishAsync(Boolean result) {
			if (activity != null) {
				activity.terminoTaskObterCliente(result, mCliente);

			} else {
				// Same delayed resend as in ListarProdutosTask while no activity is attached.
				if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
					Handler timer = new Handler(Looper.getMainLooper());
					final Boolean resultVar = result;
					timer.postDelayed(new Runnable() {
						@Override
						public void run() {
							finishAsync(resultVar);
						}
					}, c.getTimeInMillis() - System.currentTimeMillis());
				}
			}
		}
	}

	/**
	 * Inserts the order built by criarPedido into local storage; a false return or any exception
	 * is failure.
	 */
	private class NovoPedidoTask extends AsyncTask<String, Void, Boolean>
			implements TarefaAssincrona {
		private ActivityPedidoIncluir activity;
		private int tentativasNotificacao = 0;
		private boolean sucesso;

		public NovoPedidoTask(ActivityPedidoIncluir activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			sucesso = false;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if (pedidoBL.inserirPedidoOFFLINE(pedido)) {
					sucesso = true;
				} else {
					sucesso = false;
				}
			} catch (Exception ex) {
				sucesso = false;
			}
			return sucesso;
		}

		public void setActivity(BaseActivityUI act) {
			activity = (ActivityPedidoIncluir) act;
		}

		protected void onPostExecute(final Boolean result) {
			finishAsync(result);
		}

		public void finishAsync(Boolean result) {
			if (activity != null) {
				activity.terminoTaskNovoPedido(result);
			} else {
				// Same delayed resend as in ListarProdutosTask while no activity is attached.
				if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
					Handler timer = new Handler(Looper.getMainLooper());
					final Boolean resultVar = result;
					timer.postDelayed(new Runnable() {
						@Override
						public void run() {
							finishAsync(resultVar);
						}
					}, c.getTimeInMillis() - System.currentTimeMillis());
				}
			}
		}
	}

	/**
	 * Deletes the local order by pedido's id; a false return or any exception is failure.
	 */
	private class DescartarPedidoTask extends AsyncTask<String, Void, Boolean>
			implements TarefaAssincrona {
		private ActivityPedidoIncluir activity;
		private int tentativasNotificacao = 0;
		private boolean sucesso;

		public DescartarPedidoTask(ActivityPedidoIncluir activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			sucesso = false;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if (pedidoBL.deletarPedidoLocal(pedido.getId())) {
					sucesso = true;
				} else {
					sucesso = false;
				}
			} catch (Exception ex) {
				sucesso = false;
			}
			return sucesso;
		}

		public void setActivity(BaseActivityUI act) {
			activity = (ActivityPedidoIncluir) act;
		}

		protected void onPostExecute(final Boolean result) {
			finishAsync(result);
		}

		public void finishAsync(Boolean result) {
			if (activity != null) {
				activity.terminoTaskDescartarPedido(result);
			} else {
				// Same delayed resend as in ListarProdutosTask while no activity is attached.
				if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
					Handler timer = new Handler(Looper.getMainLooper());
					final Boolean resultVar = result;
					timer.postDelayed(new Runnable() {
						@Override
						public void run() {
							finishAsync(resultVar);
						}
					}, c.getTimeInMillis() - System.currentTimeMillis());
				}
			}
		}
	}

	/**
	 * Saves the current pedido locally with the flag false; EnviarPedidoTask passes true for its
	 * fallback save.
	 */
	private class BackupPedidoTask extends AsyncTask<String, Void, Boolean>
			implements TarefaAssincrona {
		private ActivityPedidoIncluir activity;
		private int tentativasNotificacao = 0;
		private boolean sucesso;

		public BackupPedidoTask(ActivityPedidoIncluir activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			sucesso = false;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if (pedidoBL.backupPedido(pedido, false)) {
					sucesso = true;
				} else {
					sucesso = false;
				}
			} catch (Exception ex) {
				sucesso = false;
			}
			return sucesso;
		}

		public void setActivity(BaseActivityUI act) {
			activity = (ActivityPedidoIncluir) act;
		}

		protected void onPostExecute(final Boolean result) {
			finishAsync(result);
		}

		public void finishAsync(Boolean result) {
			if (activity != null) {
				activity.terminoTaskBackupPedido(result);
			} else {
				// Same delayed resend as in ListarProdutosTask while no activity is attached.
				if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
					Handler timer = new Handler(Looper.getMainLooper());
					final Boolean resultVar = result;
					timer.postDelayed(new Runnable() {
						@Override
						public void run() {
							finishAsync(resultVar);
						}
					}, c.getTimeInMillis() - System.currentTimeMillis());
				}
			}
		}
	}

	/**
	 * Tries the online insert first. A null result or an AplicacaoException, whose message is kept
	 * in erro, falls back to a local save with the flag true, so a true result may mean the order
	 * was stored offline; finalizouOnline tells the cases apart. Any other exception is failure.
	 */
	private class EnviarPedidoTask extends AsyncTask<String, Void, Boolean>
			implements TarefaAssincrona {
		private ActivityPedidoIncluir activity;
		private int tentativasNotificacao = 0;
		private boolean sucesso, finalizouOnline;
		private Pedido mPedido;
		private String erro;

		public EnviarPedidoTask(ActivityPedidoIncluir activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			sucesso = false;
			finalizouOnline = false;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				try {
					mPedido = pedidoBL.inserirPedidoONLINE(pedido, false);
					if (mPedido != null) {
						finalizouOnline = true;
						sucesso = true;
					} else {
						sucesso = false;
					}
				} catch (AplicacaoException ex) {
					erro = ex.getMessage();
					sucesso = false;
				}
				// When the fallback save succeeds the result is true, and terminoTaskEnviarPedido
				// ignores the erro kept from the online attempt.
				if (sucesso == false) {
					sucesso = pedidoBL.backupPedido(pedido, true);
				}
			} catch (Exception ex) {
				sucesso = false;
			}
			return sucesso;
		}

		public void setActivity(BaseActivityUI act) {
			activity = (ActivityPedidoIncluir) act;
		}

		protected void onPostExecute(final Boolean result) {
			finishAsync(result);
		}

		public void finishAsync(Boolean result) {
			if (activity != null) {
				activity.terminoTaskEnviarPedido(result, finalizouOnline, erro,
						mPedido);
			} else {
				// Same delayed resend as in ListarProdutosTask while no activity is attached.
				if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
					Handler timer = new Handler(Looper.getMainLooper());
					final Boolean resultVar = result;
					timer.postDelayed(new Runnable() {
						@Override
						public void run() {
							finishAsync(resultVar);
						}
					}, c.getTimeInMillis() - System.currentTimeMillis());
				}
			}
		}
	}

}
