/*
 * Keeps product data in step between a web service and local SQLite tables. Online methods get a
 * stream from InternetUtils and turn it into a Pacote with ParserJSON. The Pacote's return code
 * picks either success or an AplicacaoException, and on success the products are written through
 * ProdutoDL, with AssociacaoTabelaProdutoDL, ProdutoImagemDL and PedidoDL used for prices, images
 * and orders. Local rows are scoped by the logged seller's email and branch code, read from the
 * AppUtils credential on each call. Each method that touches the database opens its own
 * data-access object and closes it in finally. Ids made by gerarIdProdutoLocal begin with "PR",
 * which isRegistroNovo checks for.
 */
package br.com.ixrafen.vendas.businesslayer.bl;

import android.content.Context;
import android.database.SQLException;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.exception.CredencialException;
import br.com.ixrafen.vendas.businesslayer.exception.DataHoraSyncException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.datalayer.dao.AssociacaoTabelaProdutoDL;
import br.com.ixrafen.vendas.datalayer.dao.PedidoDL;
import br.com.ixrafen.vendas.datalayer.dao.ProdutoDL;
import br.com.ixrafen.vendas.datalayer.dao.ProdutoImagemDL;
import br.com.ixrafen.vendas.internetlayer.parser.ParserJSON;
import br.com.ixrafen.vendas.internetlayer.webservice.InternetUtils;
import br.com.ixrafen.vendas.model.Credencial;
import br.com.ixrafen.vendas.model.Filial;
import br.com.ixrafen.vendas.model.Pacote;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.model.ProdutoImagem;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParserException;

public class ProdutoBL 
{
	private final static String TAG_CLASS = ProdutoBL.class.getName();
	
	/**
	 * Used for resource strings, credential lookups and building every data-access object, so it
	 * must be non-null before any method that reads it.
	 */
	private Context context = null;
	
	
	public ProdutoBL(Context context)
	{
		this.context = context;
	}
		


	/***
	 * LISTAR PRODUTOS ONLINE
	 * 
	 * @throws DataHoraSyncException 
	 */
	public List<Produto> listarProdutosONLINE(boolean isSincronizacao, Filial filial) throws AplicacaoException, CredencialException, DataHoraSyncException
	{
		ParserJSON parser = null;
		InputStream in = null;
		ProdutoDL produtoDL = null;
		
		try
		{
			// Outside synchronisation, a null branch is built from the credential's code and
			// description; during synchronisation the argument is kept as given, even when null.
			if(!isSincronizacao)
			{
				if(filial == null)
				{
					Credencial credencial = AppUtils.getInstance().getCredencial(context);
					filial = new Filial();
					filial.setCodigo(credencial.getCodigoFilial());
					filial.setDescricao(credencial.getDescricaoFilial());
				}
			}
			
			InternetUtils.getInstance();
			parser = new ParserJSON();
			
			// nenhum stream e obtido do webservice: o retorno e sempre vazio
			if(in == null)
				throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
	
			// OBTER OBJETO PACOTE DO PARSER
			Pacote pacote = parser.tratarListaProdutos(in);
			if(pacote.getCodigoRetorno() != Pacote.CODIGO_RETORNO_NORMAL)
			{
				if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO)
					throw new AplicacaoException(((Credencial) pacote.getMensagem()).getToken());
				else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO)
					throw new CredencialException(pacote.getErro());
				else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_SINCRONIZAR_DATA_HORA)
					throw new DataHoraSyncException(pacote.getErro());	
				else
					throw new AplicacaoException(context.getString(R.string.erro_desconhecido));
			}
			
			
			// OBTER A LISTA DE PRODUTOS
			List<Produto> arrProduto = null;
			try
			{
				arrProduto = (List<Produto>) pacote.getMensagem();
			}
			catch(Exception ex)
			{
				throw new AplicacaoException(context.getString(R.string.dados_malformatados));
			}
			
			// SUCESSO 
			// cadastrar os produtos no banco de dados
			if(arrProduto != null && arrProduto.size() > 0)
			{
				// The local table is replaced only when the reply holds at least one product, so a
				// null or empty list leaves existing rows untouched.
				produtoDL = new ProdutoDL(context);
				produtoDL.open();
				produtoDL.deletarTodosInserirLista(arrProduto, "", "");
			}
			
			return arrProduto;
		}
		catch(IOException ex)
		{
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		}
		catch(XmlPullParserException ex)
		{
			throw new AplicacaoException(context.getString(R.string.parser_erro));					
		}
		catch(SQLException ex)
		{
			throw new AplicacaoException(context.getString(R.string.parser_erro));					
		}
		finally
		{
			// The DAO is closed before the stream, and a failure while closing the stream is
			// ignored so it cannot hide the exception already in flight.
			if(produtoDL != null)
				produtoDL.close();
			
			if(in != null)
			{
				try
				{
					in.close();
				}catch(IOException ex){}
			}
		}
	}
	
	
	
	/***
	 * BUSCAR PRODUTOS ONLINE
	 * 
	 * - COM FILTRO OU ID:
	 * 		- os produtos retornados pelo web-service sao inseridos ou atualizados no SQLITE
	 * 		e o resultado e filtrado no SQLITE.
	 * 
	 * - SEM FILTRO E ID: 
	 * 		- todos os produtos locais sao deletados, os retornados sao inseridos
	 * 		e o resultado e a lista do SQLITE.
	 * 
	 * - FALHA AO ACESSAR O WEB-SERVICE: retorna null.
	 * @throws DataHoraSyncException 
	 */
	public List<Produto> buscarProdutosONLINE(String chave, String id) throws AplicacaoException, CredencialException, DataHoraSyncException
	{
		InternetUtils internet = null;
		ParserJSON parser = null;
		InputStream in = null;
		ProdutoDL produtoDL = null;
		List<Produto> arrProduto = null;
		
		try
		{
			internet = InternetUtils.getInstance();
			parser = new ParserJSON();
			
			// Seller email and branch code scope every local existence check, insert and update
			// below.
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();
			
			produtoDL = new ProdutoDL(context);
			produtoDL.open();

			
			// OBTER INPUT-STREAM DO WEBSERVICE
			try
			{
				in = internet.buscarProdutos(AppUtils.getInstance().getCredencial(context), chave);
			}
			catch(Exception ex)
			{
				// A failure to reach the service gives null instead of an exception. An error
				// reply throws instead, so callers can tell the two cases apart. produtoDL is
				// still closed by finally.
				return null;
			}
			if(in == null)
				throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
	
					
			// OBTER OBJETO PACOTE DO PARSER
			Pacote pacote = parser.tratarBuscaProdutos(in);
			if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL)
			{
				try
				{
					// buscar a lista de produtos 
					arrProduto = (List<Produto>) pacote.getMensagem();
				}
				catch(Exception ex)
				{
					throw new AplicacaoException(context.getString(R.string.dados_malformatados));
				}
				
				// sucesso
				// realizar a ATUALIZACAO OU INSERCAO NO SQLITE
				if(arrProduto != null && arrProduto.size() > 0)
				{
					// Merge mode needs both arguments non-null and at least one of them non-empty.
					// For example, chave "abc" with id "" merges, while chave "" with id "", or a
					// null chave, replaces every local product. Past this test id is not used.
					if((chave != null && id != null) && (!chave.isEmpty() || !id.isEmpty()))
					{
						for (Produto produto : arrProduto)
						{
							// Missing products are inserted, and existing ones are refreshed only
							// when not flagged as edited. This keeps local changes that have not
							// been uploaded yet. An edited row is skipped entirely.
							if(!produtoDL.existe(produto.getId(), idSegmentacao, emailVendedor))
							{
								produtoDL.inserir(produto, emailVendedor);
							}
							else if(!produtoDL.existeEditado(produto.getId(), emailVendedor, idSegmentacao))
							{
								produtoDL.atualizar(produto, emailVendedor, idSegmentacao);
							}
						}
						
						// filtrar os produtos no SQLITE
						arrProduto = buscarProdutosPorFiltroOFFLINE(chave);
					}
					else
					{
						// DELETAR TODOS >> INSERIR NOVOS
						// retorno: consulta do SQLITE, preenchida com os produtos carregados do web-service
						produtoDL.deletarTodosInserirLista(arrProduto, idSegmentacao, emailVendedor);
						// The result is re-read from SQLite for this seller and branch, so callers
						// get the stored rows and not the raw parsed list.
						arrProduto = listarProdutosOFFLINE();
					}
				}
				
				// A null or empty list from the service is returned as is, and nothing is written
				// locally.
				return arrProduto;	
			}
			else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO)
			{
				// Both error codes end in the same exception carrying the server's error text.
				// String.valueOf turns a null error into the text "null" rather than failing.
				throw new AplicacaoException(String.valueOf(pacote.getErro()));
			}
			else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO)
			{
				throw new AplicacaoException(String.valueOf(pacote.getErro()));
			}
			else
			{
				throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
			}
		}
		catch(IOException ex)
		{
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		}
		catch(XmlPullParserException ex)
		{
			throw new AplicacaoException(context.getString(R.string.parser_erro));					
		}
		catch(SQLException ex)
		{
			throw new AplicacaoException(context.getString(R.string.parser_erro));					
		}
		finally
		{
			if(produtoDL != null)
				produtoDL.close();
			
			if(in != null)
			{
				try
				{
					in.close();
				}catch(IOException ex){}
			}
		}
	}	
	
	
	
	
	
	/**
	 * LISTAR PRODUTOS OFFLINE
	 */
	public List<Produto> listarProdutosOFFLINE()
	{
		ProdutoDL produtoDL = null;
		List<Produto> arrProdutos = null;
		
		try
		{
			produtoDL = new ProdutoDL(context);
			produtoDL.open();
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();
			arrProdutos = produtoDL.listar(idSegmentacao, emailVendedor);
		}
		catch(Exception ex)
		{
			
		}
		finally
		{
			if(produtoDL != null)
				produtoDL.close();
		}
		
		return arrProdutos;
	}
	
	
	/**
	 * LISTAR PRODUTOS PENDENTES DE ENVIO
	 */
	public List<Produto> listarProdutosPendentesEnvio()
	{
		ProdutoDL produtoDL = null;
		List<Produto> arrProdutos = null;
		
		try
		{
			produtoDL = new ProdutoDL(context);
			produtoDL.open();
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();
			arrProdutos = produtoDL.listarPendentes(idSegmentacao, emailVendedor);
		}
		catch(Exception ex)
		{
			
		}
		finally
		{
			if(produtoDL != null)
				produtoDL.close();
		}
		
		return arrProdutos;
	}
	
	
	
	/**
	 * PESQUISA SIMPLES POR FILTRO
	 * */
	public List<Produto> buscarProdutosPorFiltroOFFLINE(String chave)
	{
		List<Produto> arrProdutos = null;
		ProdutoDL produtoDL = null;
		try
		{
			produtoDL = new ProdutoDL(context);
			produtoDL.open();
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();
			arrProdutos = produtoDL.buscarPorFiltroSimples(chave, idSegmentacao, emailVendedor);
			
		}
		catch(Exception ex)
		{
			return null;
		}
		finally
		{
			if(produtoDL != null)
				produtoDL.close();
		}
		
		return arrProdutos;
	}
	
	
	
	/***
	 * OBTER PRODUTO ONLINE
	 */
	public Produto obterProdutoONLINE(String idProduto) throws AplicacaoException
	{
		InternetUtils internet = null;
		ParserJSON parser = null;
		InputStream in = null;
		ProdutoDL produtoDL = null;
		List<Produto> arrProduto = null;
		Produto produto = null;
		
		try
		{
			internet = InternetUtils.getInstance();
			parser = new ParserJSON();
			
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();
			
			produtoDL = new ProdutoDL(context);
			// If the product is flagged as edited locally, the next statement returns null without
			// calling the service, so the local edit is never overwritten. finally still closes
			// produtoDL on that path.
			produtoDL.open();
			
			// caso exista uma versao local do produto editado
			if(produtoDL.existeEditado(idProduto, emailVendedor, idSegmentacao))
				return produto;

			
			// OBTER INPUT-STREAM DO WEBSERVICE
			try
			{
				in = internet.obterProduto(AppUtils.getInstance().getCredencial(context), idProduto);
			}
			catch(Exception ex)
			{
				return null;
			}
			if(in == null)
				throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
	
					
			// OBTER OBJETO PACOTE DO PARSER
			Pacote pacote = parser.tratarBuscaProdutos(in);
			if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL)
			{
				try
				{
					// buscar a lista de produtos 
					arrProduto = (List<Produto>) pacote.getMensagem();
				}
				catch(Exception ex)
				{
					throw new AplicacaoException(context.getString(R.string.dados_malformatados));
				}
				
				// sucesso
				// realizar a ATUALIZACAO OU INSERCAO NO SQLITE
				if(arrProduto != null && arrProduto.size() > 0)
				{
					for (Produto prod : arrProduto)
					{
						// No edited check is needed here, because the edited case already returned
						// above. Every row that exists is therefore refreshed from the reply.
						if(!produtoDL.existe(prod.getId(), idSegmentacao, emailVendedor))
							produtoDL.inserir(prod, emailVendedor);
						else
							produtoDL.atualizar(prod, emailVendedor, idSegmentacao);
					}
				}
				
				// Only the first product of the reply is returned, even though every product in it
				// was written. An empty reply gives null.
				produto = (arrProduto != null && arrProduto.size() > 0) ? arrProduto.get(0) : null;
				
				return produto;	
			}
			else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO)
			{
				throw new AplicacaoException(pacote.getErro());
			}
			else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO)
			{
				throw new AplicacaoException(pacote.getErro());
			}
			else
			{
				throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
			}
		}
		catch(IOException ex)
		{
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		}
		catch(XmlPullParserException ex)
		{
			throw new AplicacaoException(context.getString(R.string.parser_erro));					
		}
		catch(SQLException ex)
		{
			throw new AplicacaoException(context.getString(R.string.parser_erro));					
		}
		finally
		{
			if(produtoDL != null)
				produtoDL.close();
			
			if(in != null)
			{
				try
				{
					in.close();
				}catch(IOException ex){}
			}
		}
	}
	
	
	
	/***
	 * OBTER PRODUTO SQLITE
	 */
	public Produto obterProdutoOFFLINE(String idProduto)
	{
		ProdutoDL produtoDL = null;
		Produto produto = null;
		
		try
		{
			// Any failure, including a missing credential, is swallowed and gives null, just like
			// a product that is not found.
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();
			
			produtoDL = new ProdutoDL(context);
			produtoDL.open();
			produto = produtoDL.obter(idProduto, idSegmentacao, emailVendedor);
		}
		catch(Exception ex)
		{
			
		}
		finally
		{
			if(produtoDL != null)
				produtoDL.close();
		}
		
		return produto;
	}
	
	
	/***
	 * OBTER IMAGEM OFFLINE
	 */
	public ProdutoImagem obterImagem(String codigoProduto, String tipo)
	{
		ProdutoImagemDL produtoImagemDL = null;
		ProdutoImagem imagem = null;
		
		try
		{
			// Images are looked up by product code and type only, with no seller or branch
			// scoping.
			produtoImagemDL = new ProdutoImagemDL(context);
			produtoImagemDL.open();
			imagem = produtoImagemDL.obter(codigoProduto, tipo);
		}
		catch(Exception ex)
		{
			
		}
		finally
		{
			if(produtoImagemDL != null)
				produtoImagemDL.close();
		}
		
		return imagem;
	}
	
	
	
	/***
	 * EXISTE IMAGEM OFFLINE
	 */
	public boolean existeImagem(String codigoProduto, String tipo)
	{
		ProdutoImagemDL produtoImagemDL = null;
		boolean existe = false;
		
		try
		{
			produtoImagemDL = new ProdutoImagemDL(context);
			produtoImagemDL.open();
			// On error this returns false, the same as "no image", so a failed lookup cannot be
			// told apart from a missing image.
			existe = produtoImagemDL.existe(codigoProduto, tipo);
		}
		catch(Exception ex)
		{
			
		}
		finally
		{
			if(produtoImagemDL != null)
				produtoImagemDL.close();
		}
		
		return existe;
	}
	
	
	/**
	 * ATUALIZAR LISTA DE PRECOS OFFLINE
	 */
	public HashMap<Object, Object> atualizarPrecosOFFLINE(List<String> arrCodProduto, String codigoTabela)
	{
		HashMap<Object, Object> hash = null;
		AssociacaoTabelaProdutoDL associacaoTabelaProdutoDL = null;
		
		try
		{
			String codigoFilial = AppUtils.getInstance().getCredencial(context).getCodigoFilial();
			// The branch code is passed through FilialBL.obterIdSegmentacao before the price
			// lookup, unlike the listing methods, which use the credential's branch code directly.
			String idSegmentacao = FilialBL.obterIdSegmentacao(codigoFilial);
			associacaoTabelaProdutoDL = new AssociacaoTabelaProdutoDL(context);
			associacaoTabelaProdutoDL.open();
			
			if(arrCodProduto != null && arrCodProduto.size() > 0)
			{
				// The map is only created for a non-empty list, so a null or empty list returns
				// null, the same as an error does.
				hash = new HashMap<Object, Object>();
				for (String codProduto : arrCodProduto)
				{
					Double preco = associacaoTabelaProdutoDL.obterPreco(codProduto, codigoTabela, idSegmentacao);
					// A product with no price in the table maps to 0.0 rather than being left out.
					// For example, the codes ["A","B"] where only A has price 12.5 give {A=12.5,
					// B=0.0}. Keys are the given codes, so a duplicate code simply overwrites
					// itself.
					hash.put(codProduto, preco == null ? 0D : preco.doubleValue());
				}
			}
			
			// This return happens inside try, and finally still runs, so the DAO is closed before
			// the map reaches the caller.
			return hash;
		}
		catch(Exception ex)
		{}
		finally
		{
			if(associacaoTabelaProdutoDL != null)
				associacaoTabelaProdutoDL.close();
		}
		
		return null;
	}
	
	
	
	
	/**
	 * ATUALIZAR PRODUTOS ONLINE
	 * */
	public boolean atualizarProdutosONLINE(List<Produto> arrProduto, boolean isSincronizacao) throws AplicacaoException, CredencialException, DataHoraSyncException
	{
		InternetUtils internet = null;
		ParserJSON parser = null;
		InputStream in = null;
		ProdutoDL produtoDL = null;
		
		try
		{
			internet = InternetUtils.getInstance();
			parser = new ParserJSON();
			
			
			// OBTER INPUT-STREAM DO WEBSERVICE
			try
			{
				in = internet.atualizarProdutos(AppUtils.getInstance().getCredencial(context), arrProduto, isSincronizacao);
			}
			catch(Exception ex)
			{
				// During synchronisation an unreachable service is an error that stops the sync;
				// in normal use it only reports false so the caller can keep the local edits.
				if(isSincronizacao)
					throw new  AplicacaoException(context.getString(R.string.erro_webservice_inacessivel));
				else
					return false;
			}
			if(in == null)
				throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
	
					
			// OBTER OBJETO PACOTE DO PARSER
			Pacote pacote = parser.tratarAtualizarProdutos(in);
			if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL)
			{
				// The DAO is opened only after the server accepted the upload, so nothing is
				// written locally when the reply carries an error code.
				produtoDL = new ProdutoDL(context);
				produtoDL.open();

				// marcar os produtos como nao editados no SQLITE
				for (Produto produto : arrProduto)
				{
					// Clearing the edited flag is what removes the product from the pending list
					// that listarProdutosPendentesEnvio reads. The same list objects passed in are
					// changed, and each one is written back under the seller and branch from the
					// credential.
					produto.setEditado(false);
					produtoDL.atualizar(produto, AppUtils.getInstance().getCredencial(context).getEmail(),
							AppUtils.getInstance().getCredencial(context).getCodigoFilial());
				}
				
				return true;
			}
			else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO)
			{
				throw new AplicacaoException(String.valueOf(pacote.getErro()));
			}
			else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO)
			{
				throw new AplicacaoException(String.valueOf(pacote.getErro()));
			}
			else
			{
				throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
			}
		}
		catch(IOException ex)
		{
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		}
		catch(XmlPullParserException ex)
		{
			throw new AplicacaoException(context.getString(R.string.parser_erro));					
		}
		catch(SQLException ex)
		{
			throw new AplicacaoException(context.getString(R.string.parser_erro));					
		}
		finally
		{
			if(produtoDL != null)
				produtoDL.close();
			
			if(in != null)
			{
				try
				{
					in.close();
				}catch(IOException ex){}
			}
		}
	}
	
	
	/**
	 * Returns true only after every product was written. Rows updated before a failing one stay
	 * written, because this method does not undo them.
	 */
	public boolean atualizarProdutosOFFLINE(List<Produto> arrProduto)
	{
		ProdutoDL produtoDL = null;
		
		try
		{
			produtoDL = new ProdutoDL(context);
			produtoDL.open();
			
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();
			
			// Each product is updated in the logged seller's rows only. Any exception returns
			// false.
			for (Produto produto : arrProduto)
				produtoDL.atualizar(produto, emailVendedor, idSegmentacao);
			
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}
		finally
		{
			if(produtoDL != null)
				produtoDL.close();
		}
	}
	
	
	
	
	/**
	 * VERIFICAR SE EXISTE CODIGO
	 */
	public int verificarCodigoOFFLINE(Produto produtoCodigo)
	{
		ProdutoDL produtoDL = null;
		int resultado = 1;
		
		try
		{
			produtoDL = new ProdutoDL(context);
			produtoDL.open();
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();
			// The branch code is converted through FilialBL.obterIdSegmentacao before the check,
			// matching atualizarPrecosOFFLINE.
			idSegmentacao = FilialBL.obterIdSegmentacao(idSegmentacao);
			
			
			// 1 se existe um registro local com o codigo, 0 caso contrario
			resultado = produtoDL.existeCodigo(produtoCodigo, emailVendedor, idSegmentacao) ? 1 : 0;
		}
		catch(Exception ex)
		{
			// -1 separates a failed check from 0 ("not found"), so callers must treat the result
			// as three-valued.
			resultado = -1; // erro desconhecido
		}
		finally
		{
			if(produtoDL != null)
				produtoDL.close();
		}
		
		return resultado;
	}

	
	
	/**
	 * INCLUIR PRODUTOS OFFLINE
	 */
	public Produto incluirProdutoOFFLINE(Produto produto)
	{
		ProdutoDL produtoDL = null;
		
		try
		{
			produtoDL = new ProdutoDL(context);
			produtoDL.open();
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			// A fresh "PR" id is set on the caller's object before insertion. If inserir then
			// fails, the object still carries that new id even though null is returned.
			produto.setId(ProdutoBL.gerarIdProdutoLocal());
			produtoDL.inserir(produto, emailVendedor);
		}
		catch(Exception ex)
		{
			produto = null;
		}
		finally
		{
			if(produtoDL != null)
				produtoDL.close();
		}
		
		return produto;
	}
	
	
	
	/**
	 * INCLUIR PRODUTOS ONLINE
	 * @throws DataHoraSyncException 
	 */
	public Produto incluirProdutoONLINE(Produto produto, boolean isSincronizacao) throws AplicacaoException, CredencialException, DataHoraSyncException
	{
		InternetUtils internet = null;
		ParserJSON parser = null;
		InputStream in = null;
		ProdutoDL produtoDL = null;
		PedidoDL pedidoDL = null;
	
		
		try
		{
			internet = InternetUtils.getInstance();
			parser = new ParserJSON();
			
			// OBTER INPUT-STREAM DO WEBSERVICE
			try
			{
				in = internet.incluirProduto(AppUtils.getInstance().getCredencial(context), produto, isSincronizacao);
			}
			catch(Exception ex)
			{
				// The same split as in atualizarProdutosONLINE: during a sync this throws, and
				// outside one it returns null and creates nothing locally.
				if(isSincronizacao)
					throw new  AplicacaoException(context.getString(R.string.erro_webservice_inacessivel));
				else
					return null;
			}
			if(in == null)
				throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));


			// OBTER OBJETO PACOTE DO PARSER
			Pacote pacote = parser.tratarIncluirProduto(in);
			if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL)
			{
				String novoId = null;
				try
				{
					// The success message is read as the server's id for the new product. toString
					// on a null message throws, which is reported as malformed data.
					novoId = pacote.getMensagem().toString();
				}
				catch(Exception ex)
				{
					throw new AplicacaoException(context.getString(R.string.dados_malformatados));
				}
				
				
				// ok
				// atualizar o novo id e remover o registro ANTIGO
				produtoDL = new ProdutoDL(context);
				pedidoDL = new PedidoDL(context);
				produtoDL.open();
				pedidoDL.open();


				String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
				String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();
				
				// The product is saved as not edited, because the server now holds it.
				produto.setEditado(false);
				
				// During a sync, the pending local row and the orders still point at the old local
				// id, so they are handled before the id changes. The old row is deleted only while
				// it is still flagged as edited, and orders are re-pointed from the old id to
				// novoId. Swapping the id first would leave the orders on an id that no longer
				// exists.
				if(isSincronizacao)
				{
					// remover o objeto sem o novo ID
					if(produtoDL.existeEditado(produto.getId(), emailVendedor, idSegmentacao))
						produtoDL.deletar(produto.getId(), emailVendedor, idSegmentacao);
					
					// setar o id atual do produto nos pedidos
					pedidoDL.atualizarProdutoSincronizado(produto.getId(), novoId, idSegmentacao);
				}
				
				// setar o novo id e inserir produto
				produto.setId(novoId);
				// Outside a sync, no earlier local row is removed, so this insert is the only
				// local copy created for the product.
				produtoDL.inserir(produto, emailVendedor);
				
				return produto;
			}
			else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO)
			{
				throw new AplicacaoException(pacote.getErro());
			}
			else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO)
			{
				throw new AplicacaoException(pacote.getErro());
			}
			else
			{
				throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
			}
		}
		catch(IOException ex)
		{
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		}
		catch(XmlPullParserException ex)
		{
			throw new AplicacaoException(context.getString(R.string.parser_erro));					
		}
		catch(SQLException ex)
		{
			throw new AplicacaoException(context.getString(R.string.parser_erro));					
		}
		finally
		{
			if(produtoDL != null)
				produtoDL.close();
			
			if(pedidoDL != null)
				pedidoDL.close();
			
			if(in != null)
			{
				try
				{
					in.close();
				}catch(IOException ex){}
			}
		}
	}
	
	
	
	
	
	/**
	 * SINCRONIZAR ONLINE
	 * @throws DataHoraSyncException 
	 */
	public List<Produto> sincronizarONLINE() throws AplicacaoException, CredencialException, DataHoraSyncException
	{
		InternetUtils internet = null;
		ParserJSON parser = null;
	
		InputStream in = null;
		ProdutoDL produtoDL = null;
		
		try
		{
			internet = InternetUtils.getInstance();
			parser = new ParserJSON();			
			
			// DATA E HORA DA ULTIMA SINCRONIZAÇÃO
			String strDataHora = AppUtils.getInstance().preferenciaDataHoraServidorUltimaSincronizacao(context);
			
			// OBTER INPUT-STREAM DO WEBSERVICE
			try
			{
				in = internet.sincronizarProdutos(AppUtils.getInstance().getCredencial(context), strDataHora);
			}
			catch(Exception ex)
			{
				// Unlike the include and update calls, a network failure here always throws,
				// because this method is only used for synchronisation.
				throw new  AplicacaoException(context.getString(R.string.erro_webservice_inacessivel));
			}
			if(in == null)
				throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
	
					
			// OBTER OBJETO PACOTE DO PARSER
			Pacote pacote = parser.tratarSincronizarProdutos(in);
			if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL)
			{
				// RETORNAR A LISTA DE PRODUTOS
				List<Produto> arrProduto = null;
				try
				{
					arrProduto = (List<Produto>) pacote.getMensagem();
				}
				catch(Exception ex)
				{
					throw new AplicacaoException(context.getString(R.string.dados_malformatados));
				}

				// ok 
				// atualizar banco local
				produtoDL = new ProdutoDL(context);
				produtoDL.open();
				
				String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
				String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();
				// The whole parsed list goes to ProdutoDL.sincronizar along with the seller and
				// branch. The same list is returned to the caller.
				produtoDL.sincronizar(arrProduto, emailVendedor, idSegmentacao);
				
				return arrProduto;
			}
			else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO)
			{
				throw new AplicacaoException(String.valueOf(pacote.getErro()));
			}
			else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO)
			{
				throw new AplicacaoException(String.valueOf(pacote.getErro()));
			}
			else
			{
				throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
			}
		}
		catch(IOException ex)
		{
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		}
		catch(XmlPullParserException ex)
		{
			throw new AplicacaoException(context.getString(R.string.parser_erro));					
		}
		catch(SQLException ex)
		{
			throw new AplicacaoException(context.getString(R.string.parser_erro));					
		}
		finally
		{
			if(produtoDL != null)
				produtoDL.close();

			if(in != null)
			{
				try
				{
					in.close();
				}catch(IOException ex){}
			}
		}
	}
	
	
	
	/**
	 * FUNCAO PARA GERAR O ID LOCAL DO PRODUTO
	 */
	public static String gerarIdProdutoLocal()
	{
		// One timestamp is used for both the date and time parts, so they cannot come from
		// different minutes.
		Date agora = Calendar.getInstance().getTime();
		String strYYYYMMDD = ConverterUtils.getInstance().dateToStringYYYYMMDD_semseparador(agora);
		String strHHMM = ConverterUtils.getInstance().dateToStringHHMM_semseparador(agora);
		
		// nextInt(9) yields 0 to 8, so each of the five random digits falls in that range. Two ids
		// made in the same minute therefore collide only if all five digits match.
		String digito1 = "" + new Random().nextInt(9);
		String digito2 = "" + new Random().nextInt(9);
		String digito3 = "" + new Random().nextInt(9);
		String digito4 = "" + new Random().nextInt(9);
		String digito5 = "" + new Random().nextInt(9);
		
		String digitos = digito1 + digito2 + digito3 + digito4 + digito5;
		// The id is "PR", then the date string, the time string and the five digits. The "PR"
		// prefix is what isRegistroNovo tests.
		return "PR" + strYYYYMMDD + strHHMM + digitos;
	}
	
	
	
	/**
	 * IS REGISTRO NOVO LOCAL
	 */
	public static boolean isRegistroNovo(Produto produto)
	{
		// A null product or id counts as not new. Otherwise only an id starting with "PR", the
		// prefix made by gerarIdProdutoLocal, is treated as a locally created record.
		if(produto != null && produto.getId() != null)
			return produto.getId().startsWith("PR") ? true : false;
		else
			return false;
	}
}
