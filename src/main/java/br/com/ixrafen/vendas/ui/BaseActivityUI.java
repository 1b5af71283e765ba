package br.com.ixrafen.vendas.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.bl.UsuarioBL;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base screen providing Up handling, the forced-logout flow, and lists of views disabled or hidden
 * so they can be restored together.
 */
public abstract class BaseActivityUI extends AppCompatActivity {


	/**
	 * Pilha c/ views inativadas por esta activity
	 */
	private List<View> arrViewInativas;

	/**
	 * Pilha c/ views escondidas por esta activity
	 */
	private List<View> arrViewInvisiveis;

  /**
	 * Tarefa chamada atualmente pela activity
	 */
	private TarefaAssincrona tarefa;


	@Override
	protected void onCreate( @Nullable Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// The lists are created here, so subclasses must call super.onCreate before desativarView
		// or esconderView.
		arrViewInativas = new ArrayList<>();
		arrViewInvisiveis = new ArrayList<>();
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean lRetorno;

		switch ( item.getItemId() ) {
			case android.R.id.home:
				finish();
				lRetorno = true;
				break;
			default:
				lRetorno = super.onOptionsItemSelected( item );
				break;
		}
		return lRetorno;

	}

	/**
	 * Exibe aviso de sessão expirada, faz logout e redireciona para a tela de login, quando marcado para deslogar
	 */
	protected void verificarDeslogar(){
		if ( AppUtils.getInstance().isMarcadoParaDeslogar() ) {
			// exibir aviso sessão expirada
			alertarDeslogar();
		}

	}

	/**
	 * Inativa botão/view
	 * @param v
	 */
	protected void desativarView(View v){
		if(v != null){
			v.setEnabled( false );
			// Null is ignored and duplicates are allowed. ativarViews re-enables every entry, then
			// empties the list.
			arrViewInativas.add( v );
		}
	}

	/**
	 * Esconde botão/view
	 * @param v
	 * @param hide TRUE para View.GONE, FALSE para View.INVISIBLE
	 */
	protected void esconderView(View v, boolean hide){
		if(v != null){
			if(hide){
				v.setVisibility( View.GONE );
			}else{
				v.setVisibility( View.INVISIBLE );
			}
			// exibirViews sets VISIBLE whether the view was GONE or INVISIBLE.
			arrViewInvisiveis.add( v );
		}
	}

	/**
	 * Ativa botões/views inativadas pela activity
	 */
	protected void ativarViews(){
		for ( View v : arrViewInativas ) {
			v.setEnabled( true );
		}
		arrViewInativas.clear();
	}

	/**
	 * Mostra botões/views escondidas pela activity
	 */
	protected void exibirViews(){
		for ( View v : arrViewInvisiveis ) {
			v.setVisibility( View.VISIBLE );
		}
		arrViewInvisiveis.clear();
	}

	/**
	 * Exibir aviso Sessão expirada
	 */
	private void alertarDeslogar() {
		// exibir aviso
		AlertDialog.Builder builder = AndroidUtils.setSimpleAlert( this, getString( R.string.erro_sessao_invalida ));
		builder.setTitle( R.string.dialog_titulo_sessao_invalida );
		// Logout runs on dismiss, so it happens however the alert is closed.
		builder.setOnDismissListener( new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss( DialogInterface dialogInterface ) {
				deslogar();
			}
		} );
		builder.show();
	}

	protected void deslogar(){
		// excluir dados user
		UsuarioBL usuarioBL = new UsuarioBL( this );
		usuarioBL.deslogar( this );
		AppUtils.getInstance().confirmarDeslogado();

		// redirecionar para tela login
		Intent intent = new Intent( getApplicationContext(), ActivityLogin.class );
		// NEW_TASK with CLEAR_TASK removes every activity in the task, this one included, so Back
		// can't return to a logged-in screen.
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
		startActivity( intent );
	}

	/**
	 * The task is only stored here; this class never reads it.
	 */
	protected void setTarefaPendente(TarefaAssincrona tarefa){
		this.tarefa = tarefa;
	}
	protected TarefaAssincrona getTarefaPendente(){
		return this.tarefa;
	}

	protected abstract void encontrarViews();
	protected abstract void setListeners();
	protected abstract void recuperarInstancia();

}
