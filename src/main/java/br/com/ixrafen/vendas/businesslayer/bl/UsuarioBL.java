/*
 * Coordinates user account operations between the remote web service, the JSON parser and the
 * local user store. Each network method fetches a stream from InternetUtils and hands it to a
 * ParserJSON method that returns a Pacote. It then maps the Pacote return code either to success
 * or to a thrown exception, whose message comes from string resources or from the server, and
 * closes the stream in a finally block. A static Usuario shared by all instances caches the
 * logged-in user: getUsuarioAutenticado fills it from the stored credential's e-mail, while
 * deslogar and every new instance clear it. sincronizarRelogio and alterarSenha send the
 * credential that logar saves through AppUtils.
 */
package br.com.ixrafen.vendas.businesslayer.bl;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.exception.CredencialException;
import br.com.ixrafen.vendas.businesslayer.exception.DataHoraSyncException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.datalayer.dao.UsuarioDL;
import br.com.ixrafen.vendas.internetlayer.parser.ParserJSON;
import br.com.ixrafen.vendas.internetlayer.webservice.InternetUtils;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.model.Credencial;
import br.com.ixrafen.vendas.model.Pacote;
import br.com.ixrafen.vendas.model.Usuario;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class UsuarioBL {
	/**
	 * Used for string resources and for opening UsuarioDL; deslogar takes its own Context argument
	 * instead.
	 */
	private Context context;

	private final static String TAG_CLASS = UsuarioBL.class.getName();

	/**
	 * Static, so the cached user is shared by every UsuarioBL instance and outlives them; null
	 * means not loaded yet or logged out.
	 */
	private static Usuario usuario = null;

	public UsuarioBL(Context context) {
		super();
		this.context = context;
		// Constructing any instance drops the shared cache, so the next getUsuarioAutenticado
		// reloads the user from the database.
		usuario = null;
		
	} // End Function
	
	/**
	 * Lower-cases the e-mail so that the delete-then-insert in logar matches rows regardless of
	 * case; for example "AbC" becomes "abc", and null or empty input gives an empty string.
	 */
	public static String tratarEmailVendedor(String str){
		if(str!=null && !str.isEmpty()){
			return str.toLowerCase();
		}else{
			return "";
		}
	}

	/**
	 * Returns the array read by UsuarioDL, or null on any failure after logging it, so callers
	 * must handle null rather than an empty array.
	 */
	public String[] getEmailsAsArray() {
		String[] arr = null;
		UsuarioDL usuarioDL = null;
		try {
			usuarioDL = new UsuarioDL(context);
			usuarioDL.open();
			arr = usuarioDL.getEmailsAsArray();
		} catch (Exception e) {
			Log.e(TAG_CLASS, e.getMessage());
			arr = null;
		} finally {
			// The DAO is closed even when open or the query throws.
			if (usuarioDL != null)
				usuarioDL.close();
		} // End try-catch

		return arr;
	} // End Function

	/**
	 * Basicamente, le o usuario em cache. Se ele for null, vamos ler em
	 * preferences e pegar o e-mail la, e ir no DL ler o obj usuario completo
	 * para salvar no cache.
	 * 
	 */
	public Usuario getUsuarioAutenticado() {
		Usuario usuarioAutenticado = null;
		UsuarioDL usuarioDL = null;
		try {
			usuarioDL = new UsuarioDL(context);
			usuarioDL.open();

			// Only a call made while the cache is empty reaches the credential and the database;
			// later calls return the cached object without checking the credential again.
			if (usuario == null) {
				// Without a valid stored credential this returns null and leaves the cache empty;
				// the finally block still closes the DAO.
				if (!AppUtils.getInstance().existeCredencialValida(context)) {
					return usuarioAutenticado;
				}

				Credencial c = AppUtils.getInstance().getCredencial(context);

				if (c == null)
					return usuarioAutenticado;

				// Whatever the lookup returns is cached, so a null result leaves the cache empty
				// and the next call tries again.
				usuario = usuarioDL.getUsuarioPeloEmail(c.getEmail());
			} // End if

			usuarioAutenticado = usuario;
		} catch (Exception e) {
			// Any failure in the DAO or preferences yields null without changing the cache.
			usuarioAutenticado = null;
		} finally {
			if (usuarioDL != null)
				usuarioDL.close();
		} // End try-catch

		return usuarioAutenticado;
	} // End Function

	/**
	 * Logar no sistema.
	 * 
	 * @throws AplicacaoException quando o servidor recusa o login (ex: usuario
	 *         nao existe, senha incorreta) ou quando ha falha de comunicacao.
	 */
	public void logar(String email, String senha) throws AplicacaoException, CredencialException, DataHoraSyncException {
		InternetUtils internet = null;
		ParserJSON parser = null;
		Pair<Credencial, Long> retorno = null;
		InputStream in = null;
		Pacote pacoteObj = null;
		AppUtils au = null;
		UsuarioDL usuarioDL = null;
		// This local shadows the static cache, so logar writes the user to the database but does
		// not fill the cache; getUsuarioAutenticado loads it later from the saved credential.
		Usuario usuario = null;

		try {
			// Get our Usuario DL Ready.
			usuarioDL = new UsuarioDL(context);
			internet = InternetUtils.getInstance();
			au = AppUtils.getInstance();
			parser = new ParserJSON();

			// Tentar realizar o login
			try {
				in = internet.logar(email, senha);
			} catch (Exception e1) {
				// Any exception from the login request, not only I/O, is reported as an
				// unreachable web service.
				throw new AplicacaoException(context.getString(R.string.erro_webservice_inacessivel));
			}
			
			if (in == null) {
				throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
			}

			// Localizar o token de credencial
			pacoteObj = parser.tratarLogin(in);
			// The cast happens before the return code is checked; only the normal branch uses the
			// pair, whose first is the credential and second the value stored as the sync
			// schedule.
			retorno = (Pair<Credencial, Long>) pacoteObj.getMensagem();

			// Normal continues the login; ERRO reports the server text; ERRO_GENERICO appends the
			// code to that text, e.g. "msg,<code>"; any other code gives a generic message.
			if (pacoteObj.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {

				// Setar o horario de sincronizacao
				try {
					// Stores the server's sync schedule preference as a String before the
					// credential is saved, so a failure here aborts login without saving the
					// credential.
					au.preferenciaAtualizar(context, "pref_horarios_sincronizacao", retorno.second,
							String.class);
				} catch (Exception e) {
					throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
				} // End try-catch -

				// Salvar o token do usuario.
				retorno.first.setEmail(email);

				au.getCredencial(context);
				// The credential must be saved before the user-details request, because
				// obterUsuario receives it through getCredencial reading it back.
				au.salvarCredencial(retorno.first);

				// Tentar Pegar os dados do usuario recem logado
				try {
					// Closes the login stream before the variable is reused for the second
					// request, since the finally block only closes the stream assigned last.
					try { in.close(); } catch (IOException e) { }
					in = internet.obterUsuario(AppUtils.getInstance().getCredencial(context));
					if (in == null) {
						throw new AplicacaoException(
								context.getString(R.string.erro_webservice_ao_pegar_usuario_recem_logado));
					}

					pacoteObj = parser.tratarDetalhesUsuario(in);
					if (pacoteObj.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {
						usuario = (Usuario) pacoteObj.getMensagem();

						usuario.setEmail(tratarEmailVendedor(usuario.getEmail()));
						// Agora salvaremos este usuario na base de dados
						usuarioDL.open();
						// Deleting first replaces any earlier row for the same lower-cased e-mail
						// instead of adding a second one.
						usuarioDL.deletarPeloEmail(usuario.getEmail());
						usuarioDL.inserir(usuario);
					} else {
						throw new AplicacaoException(
								context.getString(R.string.erro_webservice_ao_pegar_usuario_recem_logado));
					} // End if

				} catch (Exception e) {
					// Every failure in the inner block, including its own AplicacaoExceptions and
					// database errors, becomes this single message; the credential saved above is
					// not removed.
					throw new AplicacaoException(context.getString(R.string.erro_webservice_ao_pegar_usuario_recem_logado));
				} // End try-catch

			} else if (pacoteObj.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
				throw new AplicacaoException(pacoteObj.getErro());
			} else if (pacoteObj.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {
				throw new AplicacaoException(pacoteObj.getErro() + "," + pacoteObj.getCodigoRetorno());
			} else {				
				throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
			} // End if
		} catch (IOException e) {
			// I/O and parse failures raised by the parser become resource messages for the user.
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		} catch (XmlPullParserException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		} finally {
			// The DAO is closed whether or not it was ever opened.
			if (usuarioDL != null)
				usuarioDL.close();

			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		} // End try-cathc
	} // End Function

	/**
	 * Registers a user on the server only; nothing is stored locally, and a normal return code
	 * means success with no further action.
	 */
	public void cadastrar(Usuario usuario) throws AplicacaoException, CredencialException, DataHoraSyncException {
		InputStream in = null;
		try {
			// Preparar tudo para o uso
			InternetUtils internet = InternetUtils.getInstance();
			ParserJSON parser = new ParserJSON();

			// Pegar dados
			try {
				in = internet.cadastrar(usuario);
			} catch (Exception e) {
				throw new AplicacaoException(context.getString(R.string.erro_webservice_inacessivel));
			}
			if (in == null) {
				
				throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
			}

			// Parcear o retorno
			Pacote pacoteObj = parser.tratarCadastro(in);
			// Only NORMAL and ERRO are told apart here; any other code, the generic error
			// included, becomes the unknown-error message.
			if (pacoteObj.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {

			} else if (pacoteObj.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
				throw new AplicacaoException(pacoteObj.getErro());
			} else {				
				throw new AplicacaoException(context.getString(R.string.erro_desconhecido));
			} // End if
		} catch (IOException e) {
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		} catch (XmlPullParserException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		} // End try-cathc
	} // End Function

	/*
	 * Sincroniza o relogio da aplicacao com o do servidor web.
	 */
	public void sincronizarRelogio() throws AplicacaoException, CredencialException, DataHoraSyncException {
		InputStream in = null;
		try {
			// Preparar tudo para o uso
			InternetUtils internet = InternetUtils.getInstance();
			ParserJSON parser = new ParserJSON();

			// Pegar dados
			try {
				in = internet.sincronizarRelogio(AppUtils.getInstance().getCredencial(context));
			} catch (Exception e) {
				// A failed request gets its own message saying that date and time still need
				// syncing.
				throw new AplicacaoException(context.getString(R.string.erro_webservice_inacessivel_falta_sincronizar_datahora));
			}
			if (in == null) {				
				throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
			}

			// Parcear o retorno
			Pacote pacoteObj = parser.tratarSincronizarRelogio(in);
			// Each code maps to a separate exception type so callers can react differently: ERRO
			// uses the token of the Credencial returned by the parser as its message,
			// ERRO_GENERICO becomes a CredencialException, and SINCRONIZAR_DATA_HORA becomes a
			// DataHoraSyncException.
			if (pacoteObj.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {

			} else if (pacoteObj.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {

				Credencial cre = (Credencial) pacoteObj.getMensagem();
				throw new AplicacaoException(cre.getToken());

			} else if (pacoteObj.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {

				throw new CredencialException(pacoteObj.getErro());

			} else if (pacoteObj.getCodigoRetorno() == Pacote.CODIGO_RETORNO_SINCRONIZAR_DATA_HORA) {

				throw new DataHoraSyncException(pacoteObj.getErro());

			} else {				
				throw new AplicacaoException(context.getString(R.string.erro_desconhecido));
			} // End if
		} catch (IOException e) {
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		} catch (XmlPullParserException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		} // End try-cathc
	} // End Function

	/**
	 * Changes the password on the server using the saved credential; a normal code means success,
	 * and nothing local is updated.
	 */
	public void alterarSenha(String senhaAtual, String senhaNova)
			throws AplicacaoException, CredencialException, DataHoraSyncException {
		InputStream in = null;
		try {
			// Preparar tudo para o uso
			InternetUtils internet = InternetUtils.getInstance();
			ParserJSON parser = new ParserJSON();

			// Pegar dados
			try {
				in = internet.alterarSenha(AppUtils.getInstance().getCredencial(context), senhaAtual, senhaNova);
			} catch (Exception e) {
				throw new AplicacaoException(context.getString(R.string.erro_webservice_inacessivel));
			}
			if (in == null) {				
				throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
			}

			// Parcear o retorno
			Pacote pacoteObj = parser.tratarAlteracaoSenha(in);
			if (pacoteObj.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {

			} else if (pacoteObj.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {

				// On ERRO the server text is replaced by a fixed wrong-current-password message.
				throw new AplicacaoException(context.getString(R.string.erro_senha_incorreta_alteracao));

			} else if (pacoteObj.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {

				throw new AplicacaoException(String.valueOf(pacoteObj.getErro()));

			} else {				
				throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
			} // End if
		} catch (IOException e) {
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		} catch (XmlPullParserException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		} // End try-cathc
	} // End Function

	/**
	 * Sends the e-mail to the server's forgotten-password request; as in cadastrar, only NORMAL
	 * and ERRO are told apart.
	 */
	public void esqueciSenha(String email) throws AplicacaoException, CredencialException, DataHoraSyncException {
		InputStream in = null;
		try {
			// Preparar tudo para o uso
			InternetUtils internet = InternetUtils.getInstance();
			ParserJSON parser = new ParserJSON();

			// Pegar dados
			try {
				in = internet.esqueciSenha(email);
			} catch (Exception e) {
				throw new AplicacaoException(context.getString(R.string.erro_webservice_inacessivel));
			}
			if (in == null) {
				
				throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
			}

			// Parcear o retorno
			Pacote pacoteObj = parser.tratarEsqueciSenha(in);
			if (pacoteObj.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {

			} else if (pacoteObj.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {

				throw new AplicacaoException(pacoteObj.getErro());

			} else {				
				throw new AplicacaoException(context.getString(R.string.erro_desconhecido));
			} // End if
		} catch (IOException e) {
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		} catch (XmlPullParserException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		} // End try-cathc
	} // End Function

	/**
	 * Sends the e-mail to the server's reenviarVerificacao request, with the same return-code
	 * handling as esqueciSenha.
	 */
	public void reenviarVerificacao(String email) throws AplicacaoException, CredencialException, DataHoraSyncException {
		InputStream in = null;
		try {
			// Preparar tudo para o uso
			InternetUtils internet = InternetUtils.getInstance();
			ParserJSON parser = new ParserJSON();

			// Pegar dados
			try {
				in = internet.reenviarVerificacao(email);
			} catch (Exception e) {
				throw new AplicacaoException(context.getString(R.string.erro_webservice_inacessivel));
			}
			if (in == null) {
				
				throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
			}

			// Parcear o retorno
			Pacote pacoteObj = parser.tratarReenviarVerificacao(in);
			if (pacoteObj.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {

			} else if (pacoteObj.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {

				throw new AplicacaoException(pacoteObj.getErro());

			} else {				
				throw new AplicacaoException(context.getString(R.string.erro_desconhecido));
			} // End if
		} catch (IOException e) {
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		} catch (XmlPullParserException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		} // End try-cathc
	} // End Function

	/**
	 * Remove as credenciais salvas em preferences.
	 * 
	 * @return true se as credenciais foram removidas, false em caso de erro
	 */
	public boolean deslogar(Context context) {
		// Initialize

		AppUtils au = null;
		// Works with the Context passed in, not the instance field.
		UsuarioDL usuarioDL = null;

		try {
			// Setup some stuff
			au = AppUtils.getInstance();
			usuarioDL = new UsuarioDL(context);

			// Remover credenciais de preferences
			au.getCredencial(context);
			// Clearing the stored credential and the static cache together means the next
			// getUsuarioAutenticado must look the credential up again instead of returning the old
			// user.
			au.limparCredencial(context);
			usuario = null;

		} catch (Exception e) {
			// If clearing fails, false is returned before the cache is reset, so the old user may
			// still be cached.
			return false;
		} finally {
			if (usuarioDL != null)
				usuarioDL.close();
		} // End try-catch

		return true;
	} // End Function

	/**
	 * Sends a test-encoding request with the saved credential, then submits one client, whose name
	 * is a single non-ASCII character, through ClienteBL; a failed request throws
	 * AplicacaoException, while errors from the submission are caught and not rethrown.
	 */
	public void testeencoding(String email) throws Exception {
		InputStream in = null;
		try {
			// Preparar tudo para o uso
			InternetUtils internet = InternetUtils.getInstance();
			AppUtils au = AppUtils.getInstance();

			// Pegar dados
			try {
				in = internet.testeEncoding(au.getCredencial(context), email);
			} catch (Exception e) {
				throw new AplicacaoException(context.getString(R.string.erro_webservice_inacessivel));
			}

			ClienteBL cBL = new ClienteBL(context);
			Cliente cliente = new Cliente();

			// TESTE COM UTF-8
			cliente.setNome("\u00e3");
			cliente.setPessoa("F");
			cliente.setCgc("11111111111");

			List<Cliente> arrClientes = new ArrayList<>();
			arrClientes.add(cliente);

			try {
				cBL.incluirClientesONLINE(arrClientes, false);
			} catch (Exception e) {
				e.getMessage();
			} // End try-catch
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					// Unlike the other methods, a failure while closing the stream here is logged
					// as a warning.
					AppUtils.getInstance().logw(TAG_CLASS, e.getMessage());
				}
		} // End try-cathc
	} // END FUNCTION -> testeencoding
} // End Class
