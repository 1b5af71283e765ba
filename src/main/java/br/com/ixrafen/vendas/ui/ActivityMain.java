/*
 * Main screen that shows one fragment at a time inside a navigation drawer. onCreate initializes
 * AppUtils and InternetUtils if needed, wires the toolbar, drawer and menu, and reattaches a task
 * kept across a configuration change. On a fresh start it shows either the sync screen or the main
 * menu. Menu items map to fragment classes by index through two parallel arrays, except three
 * items that the switch handles first. Each fragment registers itself through
 * atualizarFragmentAtual, after which corrigirBotoesToolbar checks the matching item and sets the
 * title.
 */
package br.com.ixrafen.vendas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.internetlayer.webservice.InternetUtils;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.Constants;

/**
 * Tela principal: hospeda os fragments do menu de navegação (Constants.ID_FRAG_*). Os fragments
 * buscam suas views por esta activity e entregam os resultados das tarefas pelo fragment atual.
 */
public class ActivityMain extends BaseActivityUI implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Item do menu de navegação de cada fragment, na ordem de ID_FRAG_1 a ID_FRAG_9.
	 */
	private static final int[] ITENS_NAVEGACAO = {R.id.nav_visao_geral, R.id.nav_novo_pedido, R.id.nav_clientes,
			R.id.nav_pedidos, R.id.nav_produtos, R.id.nav_cenario_vendas, R.id.nav_graficos, R.id.nav_sincronizar,
			R.id.nav_alterar_senha};
	/**
	 * Index i here matches index i of ITENS_NAVEGACAO, so both arrays must keep the same length
	 * and order; indexes 1 and 2 both hold FragClienteListagem.
	 */
	private static final Class<?>[] FRAGMENTS = {FragMenuPrincipal.class, FragClienteListagem.class,
			FragClienteListagem.class, FragPedidoListagem.class, FragProdutoListagem.class, FragCenarioVendas.class,
			FragGraficos.class, FragSincronizar.class, FragAlterarSenha.class};

	private Toolbar toolbar;
	private DrawerLayout drawer;
	private NavigationView navegacao;
	/**
	 * Set only by atualizarFragmentAtual, and null until the first fragment calls it.
	 */
	private Fragment fragmentAtual;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// O processo pode ser recriado direto nesta tela, sem passar pelo login
		if (!AppUtils.getInstance().isInicializado()) {
			AppUtils.getInstance().init(getApplicationContext());
		}
		if (!InternetUtils.getInstance().isInicializado()) {
			InternetUtils.getInstance().init(getApplicationContext());
		}
		// Views are found before the listeners are set, because the drawer toggle needs the
		// toolbar and the drawer; the retained task is reattached only after that.
		setContentView(R.layout.ui_main);
		encontrarViews();
		setListeners();
		recuperarInstancia();

		// Fragments retidos voltam sozinhos após rotação
		if (savedInstanceState == null) {
			// A true boolean extra under ID_FRAG_SINCRONIZAR opens the sync screen instead of the
			// main menu.
			if (getIntent().getBooleanExtra(Constants.ID_FRAG_SINCRONIZAR, false)) {
				setFragment(new FragSincronizar());
			} else {
				setFragment(new FragMenuPrincipal());
			}
		}
	}

	@Override
	protected void encontrarViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Must run before any getSupportActionBar call, such as those in corrigirBotoesToolbar and
		// corrigirTituloToolbar.
		setSupportActionBar(toolbar);
		drawer = (DrawerLayout) findViewById(R.id.ui_main_drawer);
		navegacao = (NavigationView) findViewById(R.id.ui_main_navegacao);
		AndroidUtils.getInstance().tratarTheme(this);
	}

	@Override
	protected void setListeners() {
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navegacao_abrir,
				R.string.navegacao_fechar);
		drawer.addDrawerListener(toggle);
		// Matches the drawer icon to the drawer's current open or closed state.
		toggle.syncState();
		navegacao.setNavigationItemSelectedListener(this);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The task is detached from this instance before it is retained, so it does not keep hold
		// of the activity being destroyed; recuperarInstancia attaches it to the new instance.
		if (getTarefaPendente() != null) {
			getTarefaPendente().setActivity(null);
		}
		return getTarefaPendente();
	}

	@Override
	protected void recuperarInstancia() {
		Object retida = getLastCustomNonConfigurationInstance();
		// Only a TarefaAssincrona is taken; null or any other object is ignored.
		if (retida instanceof TarefaAssincrona) {
			setTarefaPendente((TarefaAssincrona) retida);
			((TarefaAssincrona) retida).setActivity(this);
		}
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// The drawer closes for every item, including the ones that open another screen or log
		// out.
		drawer.closeDrawer(GravityCompat.START);
		switch (item.getItemId()) {
			case R.id.nav_usuario_detalhes:
				startActivity(new Intent(this, ActivityUsuarioDetalhes.class));
				// Returning false leaves the item unchecked, because these actions do not replace
				// the fragment.
				return false;
			case R.id.nav_sair:
				deslogar();
				return false;
			case R.id.nav_novo_pedido:
				Fragment fragment = new FragClienteListagem();
				Bundle bundle = new Bundle();
				// This flag tells the client list that it was opened to start an order, and
				// corrigirBotoesToolbar reads it back to pick nav_novo_pedido.
				bundle.putBoolean(Constants.EXTRA_KEY_ACAO_INCLUIR_PEDIDO, true);
				fragment.setArguments(bundle);
				setFragment(fragment);
				return true;
		}
		// Finds the item's index and creates the class at that index; for example, nav_produtos is
		// index 4 and gives FragProdutoListagem. newInstance needs a public no-argument
		// constructor, and if it throws, the error is logged and the current fragment stays.
		for (int i = 0; i < ITENS_NAVEGACAO.length; i++) {
			if (ITENS_NAVEGACAO[i] == item.getItemId()) {
				try {
					setFragment((Fragment) FRAGMENTS[i].newInstance());
				} catch (Exception ex) {
					AppUtils.getInstance().logw(ActivityMain.class.getName(), ex.getMessage());
				}
			}
		}
		// Returns true even for an id that is not in the array, which marks that item as checked.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first and only leaves the screen when the drawer is already
		// closed.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	public void setFragment(Fragment fragment) {
		// commit only schedules the replacement, so the new fragment is not yet in the container
		// when this returns; fragmentAtual catches up later through atualizarFragmentAtual.
		getSupportFragmentManager().beginTransaction().replace(R.id.ui_main_container, fragment).commit();
	}

	/**
	 * Chamado no onActivityCreated de cada fragment: guarda o fragment que está no container.
	 */
	public void atualizarFragmentAtual() {
		// Reads the container as it is now, so it must be called after the transaction has run, as
		// it is from onActivityCreated.
		fragmentAtual = getSupportFragmentManager().findFragmentById(R.id.ui_main_container);
	}

	public Fragment getFragmentAtual() {
		return fragmentAtual;
	}

	/**
	 * Marca no menu de navegação o item do fragment atual e usa o seu nome como título.
	 */
	public void corrigirBotoesToolbar() {
		// True only when the current fragment has arguments with the new-order flag set.
		boolean incluirPedido = fragmentAtual != null && fragmentAtual.getArguments() != null
				&& fragmentAtual.getArguments().getBoolean(Constants.EXTRA_KEY_ACAO_INCLUIR_PEDIDO);
		for (int i = 0; i < FRAGMENTS.length; i++) {
			// FragClienteListagem aberto para incluir pedido é o item 'Novo pedido'
			if (FRAGMENTS[i].isInstance(fragmentAtual) && (i != 1 || incluirPedido)) {
				MenuItem item = navegacao.getMenu().findItem(ITENS_NAVEGACAO[i]);
				item.setChecked(true);
				getSupportActionBar().setTitle(item.getTitle());
				break;
			}
		}
		// The subtitle is refreshed every time, even when no item matched.
		corrigirTituloToolbar();
	}

	/**
	 * Com 'Trabalhar offline' ligado, o subtítulo da toolbar avisa.
	 */
	public void corrigirTituloToolbar() {
		// Passing null clears the subtitle when working offline is turned off.
		getSupportActionBar().setSubtitle(AppUtils.getInstance().preferenciaTrabalharOffline(this)
				? getString(R.string.navegacao_trabalhando_offline) : null);
	}
}
