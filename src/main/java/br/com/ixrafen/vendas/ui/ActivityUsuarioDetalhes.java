package br.com.ixrafen.vendas.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.bl.UsuarioBL;
import br.com.ixrafen.vendas.model.Usuario;
import br.com.ixrafen.vendas.utils.AndroidUtils;

/**
 * Read-only view of the authenticated user's data. There are no listeners and nothing to restore.
 */
public class ActivityUsuarioDetalhes extends BaseActivityUI {


	// ##############################################################################
	// ######### A T R I B U T O S ##################################################
	// ##############################################################################

	// objetos
	private Usuario usuario;
	private UsuarioBL usuarioBL;

	// views
	private TextView tvNome;
	private TextView tvEmail;
	private TextView tvCelular;
	private TextView tvDesde;
	private Toolbar toolbar;


	// ##############################################################################
	// ######### L I F E   C Y C L E ################################################
	// ##############################################################################

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.ui_usuario_detalhes);

		// obter modelo
		usuarioBL = new UsuarioBL( this );

		// componentes padrao
		encontrarViews();
		setListeners();

		/*
		 * obter dados
		 */

		obterDados();

		/*
		 * apresentar dados
		 */

		popularDados();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.menu_ui_usuario_detalhes, menu );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean lRetorno;

		switch ( item.getItemId() ) {
			case android.R.id.home:
				// Up only finishes the activity; no result is returned.
				finish();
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
		tvNome = (TextView) findViewById( R.id.ui_usuario_detalhes_txt_nome);
		tvEmail = (TextView) findViewById( R.id.ui_usuario_detalhes_txt_email);
		tvCelular = (TextView) findViewById( R.id.ui_usuario_detalhes_txt_celular);
		tvDesde = (TextView) findViewById( R.id.ui_usuario_detalhes_txt_usuario_desde);

		// toolbar
		toolbar = (Toolbar) findViewById( R.id.toolbar );
		setSupportActionBar(toolbar);
		// exibir botao voltar
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		// tema
		AndroidUtils.getInstance().tratarTheme( this );
	}

	/**
	 * No clickable views here. Both empty bodies exist only to satisfy the abstract base.
	 */
	@Override
	protected void setListeners() {
	}

	@Override
	protected void recuperarInstancia() {

	}

	// ##############################################################################
	// ######### M É T O D O S ######################################################
	// ##############################################################################

	private void obterDados() {
		// popularDados tolerates a null result by leaving the layout's texts untouched.
		usuario = usuarioBL.getUsuarioAutenticado();
	}

	private void popularDados() {
		if(usuario != null){
			tvNome.setText( usuario.getNome() );
			tvEmail.setText( usuario.getEmail() );
			tvCelular.setText( usuario.getCelular() );
			// The inclusion date is shown as returned, with no formatting here.
			tvDesde.setText( usuario.getDataInclusao() );
		}
	}


}
