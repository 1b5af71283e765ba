/*
 * Manages sales orders on Android. It fetches orders from a web service, turns the JSON reply into
 * a Pacote result, and mirrors the orders into local storage through PedidoDL; it also creates,
 * lists, counts and deletes orders kept only on the device. The online methods share one shape:
 * call InternetUtils, reject a null stream, parse with ParserJSON, branch on the Pacote return
 * code, then open a PedidoDL, write to it and close it in finally. Orders and histories created on
 * the device get ids starting with "PE" or "HI", and isRegistroNovo and isRegistroNovoHistorico
 * use these prefixes to tell records not yet sent from server records. Local queries are scoped by
 * the logged-in seller's e-mail and by a segment id derived from the credential's branch code. The
 * offline methods swallow exceptions and report failure as null, false or zero.
 */
package br.com.ixrafen.vendas.businesslayer.bl;

import android.content.Context;
import android.database.SQLException;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.exception.CredencialException;
import br.com.ixrafen.vendas.businesslayer.exception.DataHoraSyncException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.datalayer.dao.ClienteDL;
import br.com.ixrafen.vendas.datalayer.dao.FilialDL;
import br.com.ixrafen.vendas.datalayer.dao.PedidoDL;
import br.com.ixrafen.vendas.datalayer.dao.ProdutoDL;
import br.com.ixrafen.vendas.internetlayer.parser.ParserJSON;
import br.com.ixrafen.vendas.internetlayer.webservice.InternetUtils;
import br.com.ixrafen.vendas.model.Filial;
import br.com.ixrafen.vendas.model.HistoricoPedido;
import br.com.ixrafen.vendas.model.ItemPedido;
import br.com.ixrafen.vendas.model.Pacote;
import br.com.ixrafen.vendas.model.Pedido;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Each instance wraps one Context, which it uses for string resources, credential lookups and
 * opening DAOs; the only state shared between instances is the static lastBackup.
 */
public class PedidoBL {

	private static final String TAG_CLASS = PedidoBL.class.getName();
	
	private Context context;
	/**
	 * Time in milliseconds of the last backup that backupPedidoOld accepted, shared by every
	 * instance; 0 means no backup has happened yet in this process.
	 */
	private static long lastBackup = 0;
	
	//----------------------------------------------
	public PedidoBL(Context context) {
		this.context = context;
	}

	//----------------------------------------------
	public String getIdPedidoLocal() {
		// Returns the absolute value of a random long as a decimal string. Unlike
		// gerarIdPedidoLocal it carries no "PE" prefix, so isRegistroNovo returns false for these
		// ids.
		return "" + Math.abs(new Random().nextLong());
	}

	//----------------------------------------------
	public List<Pedido> buscarPedidosONLINE(String filtro) throws AplicacaoException, CredencialException, DataHoraSyncException {
		PedidoDL pedidoDL = null;
		List<Pedido> arrPedido = null;
		List<Pedido> arrUnificado = null;
		InputStream in = null;
	
		try	{
            InternetUtils internet = InternetUtils.getInstance();
            
            ParserJSON parser = new ParserJSON();
            Pacote pacote = null;

            // Any exception from the request, including an unreachable server, ends the method
            // with null rather than an error.
            try {
                in = internet.buscarPedidos(AppUtils.getInstance().getCredencial(context), filtro, null);               
            }
            catch(Exception e)	{ return arrUnificado; }
            
            // A null stream means the service answered with nothing to parse, which is reported
            // differently from a network failure.
            if(in == null) {
            	throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
            }
            
            pacote = parser.tratarListaPedidos(in);
            
            // Only the normal return code yields data. Both error codes surface the server's own
            // error text, and any other code gets a generic message.
            if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {
            	try	{
            		// Because of erasure, the cast only checks that the message is a List; a
            		// payload of another type ends up in the catch as malformed data.
            		arrPedido = (List<Pedido>) pacote.getMensagem();
            	}
            	catch(Exception e) {
            		throw new AplicacaoException(context.getString(R.string.dados_malformatados));
            	}
            }
            else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {
                throw new AplicacaoException(String.valueOf(pacote.getErro()));
            }
            else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
                throw new AplicacaoException(String.valueOf(pacote.getErro()));
            }
            else {
                throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
            }

			// The database is touched only when the server returned at least one order. For an
			// empty download the local listing and status refresh are skipped, and arrPedido stays
			// empty.
			if(arrPedido != null && arrPedido.size() > 0) {
				pedidoDL = new PedidoDL(context);
				pedidoDL.open();
				
				//recupera email do vendedor logado
				String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();

				//recupera segmentacao de pedidos
                String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());

				//insere os pedidos que ainda não estão salvos no aplicativo
				if(filtro != null && !filtro.isEmpty()) {

					// With a filter, the download is a partial search result, so only orders
					// missing locally are inserted and existing rows are left untouched. Without a
					// filter, the else branch replaces the whole stored set with the download.
					for (Pedido pedido : arrPedido) {
						if (!pedidoDL.existePedido(pedido.getId(), idSegmentacao)) {
							pedidoDL.inserir(pedido, emailVendedor, idSegmentacao);
						}
					}
				}
				else {

					//sincroniza padrao os pedidos baixados
					pedidoDL.deletarTodosInserirLista(arrPedido, emailVendedor, idSegmentacao);
				}

				// Re-reads from local storage so the returned orders carry locally stored fields.
				// The same filter is applied again on the local side.
				arrPedido = pedidoDL.listar(filtro, emailVendedor, idSegmentacao);

				//atualiza o status e o historico de cada pedido
				try {

					for (Pedido p : arrPedido) {
						List<HistoricoPedido> arrTemp = pedidoDL.obterHistoricosPedido(p.getId(), idSegmentacao);

						// The status is corrected only when there are at least two history
						// entries; with zero or one entry the stored status is kept.
						if (arrTemp != null && arrTemp.size() > 1) {
							HistoricoPedido historicoPedido = HistoricoPedido.retornaUltimoSequencial(arrTemp);
							p.setStatus(historicoPedido.getStatus());

							pedidoDL.atualizarStatusPedido(p.getId(), historicoPedido.getStatus(), emailVendedor, idSegmentacao);
						}
					}
				}
				catch(Exception exe) {
					// A failure while refreshing statuses is ignored, and the list is still sorted
					// and returned with whatever statuses were already set.
					exe.getMessage();
				}

				//ordenacao da lista de pedido
				Collections.sort(arrPedido, Collections.<Pedido> reverseOrder());
			}

			// Starts the result with local orders not yet sent. This call opens its own PedidoDL
			// while the one above is still open, and it returns null on failure.
			arrUnificado = listarPedidosNaoEnviados(filtro);

			if(arrUnificado != null && arrPedido != null) {
                for (Pedido p : arrPedido) {
                    // Only completed orders from the download are appended after the unsent ones,
                    // so incomplete downloaded orders are left out of the result.
                    if (p.isCompleto()) arrUnificado.add(p);
                }

            }
			// If the unsent-order lookup failed, the result falls back to the downloaded list
			// alone, which may itself be null.
			if(arrUnificado == null) {
				arrUnificado = arrPedido;
			}

		}
		catch (IOException e) {
			// The three checked exceptions are turned into AplicacaoException with user-facing
			// messages; runtime exceptions pass through unchanged.
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		} catch (SQLException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		}
		finally	{
			// Runs on every exit path, including the early return on a network error; a failure to
			// close the stream is ignored.
			if(pedidoDL != null) {pedidoDL.close();}
            if(in != null) {try {in.close();} catch(IOException e) {}}
		}

		return arrUnificado;
	}

	//----------------------------------------------
	public List<Pedido> buscarPedidosOFFLINE(String strFiltro)	{
		PedidoDL pedidoDL = null;
		List<Pedido> arrPedido = null;
		List<Pedido> arrUnificado = null;
	
		try	{
			pedidoDL = new PedidoDL(context);
			pedidoDL.open();
			
			//recupera email do vendedor logado
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			
			//recupera segmentacao de pedidos
			String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());
			
			//recupera os pedidos que já estão salvos no aplicativo
			try {
				// If the local listing fails, arrPedido stays null and the result holds only the
				// unsent orders.
				arrPedido = pedidoDL.listar(strFiltro, emailVendedor, idSegmentacao);
			}
			catch(Exception exe) {
				exe.getMessage();
			}
			
			arrUnificado = listarPedidosNaoEnviados(strFiltro);

			//ordenacao da lista de pedido
			if(arrPedido != null) {
				// Sorts with Collections.reverseOrder, so the order comes from Pedido's natural
				// ordering, reversed.
				Collections.sort(arrPedido, Collections.<Pedido> reverseOrder());
			}
			if(arrUnificado != null && arrPedido != null && arrPedido != null) {
                for (Pedido p : arrPedido) {
                	//coloca somente os completos
                    if (p.isCompleto()) arrUnificado.add(p);
                }
			}
			if(arrUnificado == null) {
				arrUnificado = arrPedido;
			}
		}
		catch (Exception e) {
			// A failure here, such as a missing credential, discards any partial result and
			// returns null.
			arrUnificado = null;
		}
		finally	{
			if(pedidoDL != null) {
				pedidoDL.close();
			}
		}
	
		return arrUnificado;
	}
	
	//----------------------------------------------
	public List<Pedido> listarPedidosNaoEnviados(String filtro) {
		PedidoDL pedidoDL = null;
		List<Pedido> list = null;
	
		// A filter made only of whitespace is passed on as null, the same as calling with no
		// filter.
		if(filtro != null && (filtro.trim().length() == 0)) {
			filtro = null;
		}
		
		try	{
			pedidoDL = new PedidoDL(context);
			pedidoDL.open();
			
			//recupera email do vendedor logado
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			
			//recupera segmentacao de pedidos
			String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());
	
			list = pedidoDL.listarPedidosNaoEnviados(filtro, emailVendedor, idSegmentacao);
		}
		catch (Exception e)	{}
		finally	{
			if(pedidoDL != null) {
				pedidoDL.close();
			}
		}
	
		// Stays null when opening the DAO, reading the credential or the query throws, because the
		// exception is swallowed.
		return list;
	}
	
	//----------------------------------------------
	public List<Pedido> listarPedidosPendentes() {
		PedidoDL pedidoDL = null;
		FilialDL filialDL = null;
		List<Pedido> arrPedido = null;
	
		try	{
			pedidoDL = new PedidoDL(context);
			filialDL = new FilialDL(context);
			pedidoDL.open();
			filialDL.open();
			
			//recupera email do vendedor logado
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			
			List<Filial> arrFilial = filialDL.listar();
			if(arrFilial != null && arrFilial.size() > 0) {
				// The result list is created only when at least one branch exists; with no
				// branches the method returns null rather than an empty list.
				arrPedido = new ArrayList<Pedido>();
				
				for(Filial filial : arrFilial) {
					String idSegmentacao = FilialBL.obterIdSegmentacao(filial.getCodigo());
					// Uses a null filter and the five-argument listar overload with both flags set
					// to true; each branch's results are appended in branch order.
					List<Pedido> arrPedidoTemp = pedidoDL.listar(null, emailVendedor, idSegmentacao, true, true);
					
					if(arrPedidoTemp != null) {
						arrPedido.addAll(arrPedidoTemp);
					}
				}
			}
		}
		catch (Exception e)	{
			// Any failure in any branch discards orders already gathered from other branches.
			arrPedido = null;
		}
		finally	{
			if(pedidoDL != null) {
				pedidoDL.close();
			}
			if(filialDL != null) {
				filialDL.close();
			}
		}
	
		return arrPedido;
	}
	
	//----------------------------------------------
	public Pedido obterPedidoONLINE(String id) throws AplicacaoException, CredencialException, DataHoraSyncException {
		PedidoDL pedidoDL = null;
		Pedido pedido = null;
		InputStream in = null;
	
		try	{
			InternetUtils internet = InternetUtils.getInstance();
	        ParserJSON parser = new ParserJSON();
	        Pacote pacote = null;
	        
			String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();

			//se for um registro novo, não consulta o servidor
			if(isRegistroNovo(id)) {
				// Ids created on the device ("PE" prefix) do not exist on the server yet, so the
				// lookup is skipped and null is returned.
				return pedido;
			}

	        // A request failure returns null, the same as a local id; an empty reply throws
	        // instead.
	        try {
	            in = internet.obterPedido(AppUtils.getInstance().getCredencial(context), id);
	        }
	        catch(Exception e)	{ return pedido; }
	        
	        if(in == null) {
	        	throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
	        }
	        
	        pacote = parser.tratarDetalhesPedido(in);
			
			if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {
				pedido = new Pedido();	     
				List<Pedido> arrPedido = null;
				
				try	{
					arrPedido = (List<Pedido>) pacote.getMensagem();
					// Takes only the first order of the reply. An empty list throws
					// IndexOutOfBoundsException, which the catch reports as malformed data.
					pedido = arrPedido.get(0);
				}
				catch(Exception e) {
					throw new AplicacaoException(context.getString(R.string.dados_malformatados));
				}
				
				if(pedido != null) {
					pedidoDL = new PedidoDL(context);
					
					//salva o pedido detalhado no aparelho
					pedidoDL.open();
	                // Saves the detailed order with the completion flag set to true before
	                // histories are examined.
	                pedidoDL.atualizarPedido(pedido, true);
	                
	                // Checks every order in the reply, not only the first, and updates the stored
	                // status from the last sequential history when there are two or more entries.
	                for(Pedido p : arrPedido) {
	      				List<HistoricoPedido> arrTemp = pedidoDL.obterHistoricosPedido(p.getId(), idSegmentacao);
	      				
	      				if(arrTemp.size() > 1) {
	      					HistoricoPedido historicoPedido = HistoricoPedido.retornaUltimoSequencial(arrTemp);
	      					p.setStatus(historicoPedido.getStatus());

	      					pedidoDL.atualizarStatusPedido(p.getId(), historicoPedido.getStatus(), emailVendedor, idSegmentacao);
	      				}	      				
	      			}
				}

				// Re-reads the order locally so its items carry full Produto records from
				// ProdutoDL. This returns null if the local read fails.
				pedido = obterPedidoOFFLINE(pedido.getId());
			}
			else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {
				throw new AplicacaoException(pacote.getErro());
			}
			else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
				throw new AplicacaoException(pacote.getErro());
			}
			else {
				throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
			}
		}
		catch (IOException e) {
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		} catch (SQLException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		}
		finally	{
			if(pedidoDL != null) {pedidoDL.close();}
            if(in != null) {try {in.close();} catch(IOException e) {}}
		}
	
		return pedido;
	}
	
	//----------------------------------------------
	public Pedido inserirPedidoONLINE(Pedido pedido, boolean isSincronizacao) throws AplicacaoException, CredencialException, DataHoraSyncException {
		Pedido p = null;
		PedidoDL pedidoDL = null;
		InputStream in = null;
	
		try	{

			//VERIFICA SE O PEDIDO TEM DADOS NOVOS (CLIENTE/PRODUTO). SE TIVER, PRECISA SINCRONIZAR ESSES DADOS ANTES
			boolean sincronizarCliente = false;
			boolean sincronizarProduto = false;
			
			// A client or product created on the device has no server id yet, so the order cannot
			// reference it until that record is synchronized.
			if(ClienteBL.isRegistroNovo(pedido.getCliente())) {
				sincronizarCliente = true;
			}
			
			// One local-only product is enough to block the send, so the scan stops at the first
			// one.
			for(ItemPedido ip : pedido.getArrItemPedido()) {
				if(ProdutoBL.isRegistroNovo(ip.getProduto())) {
					sincronizarProduto = true;
					break;
				}
			}
			
			// Outside sync the order just stays local (null return); during sync this is raised as
			// an error so the sync run reports it.
			if(sincronizarCliente || sincronizarProduto) {
				if(isSincronizacao) {
					throw new AplicacaoException("Ocorreu um problema ao sincronizar um pedido, por favor tente novamente mais tarde");
				}
				
				return p;
			}
			 
			InternetUtils internet = InternetUtils.getInstance();
	        ParserJSON parser = new ParserJSON();
	        Pacote pacote = null;
	        
			try {
	        	in = internet.incluirPedido(AppUtils.getInstance().getCredencial(context), pedido, isSincronizacao);
	        }
			catch(Exception e) {
				// During sync an unreachable server is an error; from the normal flow it returns
				// null and the order remains stored locally.
				if(isSincronizacao) {
					throw new AplicacaoException(context.getString(R.string.erro_webservice_inacessivel));
				}
				else {
					return p;
				}
			}
	        
	        if(in == null) {
	        	throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
	        }
			
			pacote = parser.tratarIncluirPedido(in);

	        String arrayString = null;
			if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {
				try {
					arrayString = (String) pacote.getMensagem();
				}
				catch(Exception e) {
					throw new AplicacaoException(context.getString(R.string.dados_malformatados));
				}
				
				if(arrayString != null && !arrayString.isEmpty()) {
					// The reply is four "#"-separated parts: new id, order number, histories and
					// items. Histories are ";"-separated "id,sequencial,status,dataHora" and items
					// are ";"-separated "productId,itemId". For "900#77#H1,0,A,T#P10,I5" the order
					// gets id 900 and number 77, one history with sequential 0 is built, and the
					// item whose product id is P10 gets id I5.
					String[] parts = arrayString.split("#");
					
					String novoId = parts[0];
					pedido.setNumero(parts[1]);

					//--------------------------------------------------
					//sincronização dos historicos do pedido
					String dadosHistorico = parts[2];
					// String.split never returns null, so this block always runs. A reply with
					// fewer parts or a non-numeric sequential raises a runtime exception that the
					// catch clauses below do not convert.
					String[] arrHistoricos = dadosHistorico.split(";");
					
					if(arrHistoricos != null) {

						List<HistoricoPedido> arrHistoricoTemp = new ArrayList<HistoricoPedido>();
						
						for(String dado : arrHistoricos) {
							String[] arrTemp = dado.split(",");
							
							HistoricoPedido h = new HistoricoPedido();
							h.setId(arrTemp[0]);
							h.setSequencial(Integer.parseInt(arrTemp[1]));
							h.setStatus(arrTemp[2]);
							// Each history's description is derived locally from its status code
							// through Pedido.getDescricaoStatus.
							h.setStatusDescricao(Pedido.getDescricaoStatus(arrTemp[2]));
							h.setDataHora(arrTemp[3]);

							arrHistoricoTemp.add(h);
						}
						
						pedido.setArrHistoricoPedido(arrHistoricoTemp);
					}
					//--------------------------------------------------
					
					//--------------------------------------------------
					//sincronização dos itens pedido (item a item)
					String dadosItens = parts[3];
					
					String[] arrItens = dadosItens.split(";");
					if(arrItens != null) {
						for(String dado : arrItens) {
							String[] arrTemp = dado.split(",");
							
							for(ItemPedido item : pedido.getArrItemPedido()) {								
								// Items are matched by product id and the search stops at the
								// first match, so two items with the same product would both
								// resolve to the first one.
								if(item.getProduto().getId().equals(arrTemp[0])) {
									item.setId(arrTemp[1]);
									break;
								}
							}
						}
					}
					//--------------------------------------------------
					
					//--------------------------------------------------
					//sincronizacao do pedido
					pedido.setEditado(false);
					// Marks the order as synchronized and complete before it is written, so the
					// stored row reflects the server's state.
					pedido.setCompleto(true);
					
					pedidoDL = new PedidoDL(context);
					pedidoDL.open();

					//tenta atualizar o pedido sincronizado ate 3 vezes
					boolean atualizou = false;
					int intRetry = 0;
					// Tries the local update up to 3 times; for example, false, false, true stops
					// after the third call with atualizou true.
					do {
						atualizou = pedidoDL.atualizarPedidoSincronizado(pedido, novoId);
						intRetry++;
					}
					while((!atualizou) && (intRetry < 3));
					
					// The error includes the raw server reply, so the order's server id and number
					// are not lost if the local row could not be updated.
					if(!atualizou) throw new AplicacaoException(String.format(context.getString(R.string.alerta_falha_atualizar_pedido_sincronizado), arrayString));
					
					// The in-memory id switches to the server id only after the local update
					// succeeded; until then it keeps the "PE" id used to find the row.
					pedido.setId(novoId);
					p = pedido;
					//--------------------------------------------------
				}
			}
			else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {
				throw new AplicacaoException(pacote.getErro());
			}
			else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
                throw new AplicacaoException(pacote.getErro());
			}
			else {
				throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
			}
		}
		catch (IOException e) {
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		} catch (SQLException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		}
		finally	{
            if(in != null) {try {in.close();} catch(IOException e) {}}
			if(pedidoDL != null) {
				pedidoDL.close();
			}
		}
	
		return p;
	}
	
	//----------------------------------------------
	public boolean atualizarStatusPedidoONLINE(Pedido pedido, boolean isSincronizacao) throws AplicacaoException, CredencialException, DataHoraSyncException {
		boolean valido = false;
		InputStream in = null;
		PedidoDL pedidoDL = null;
	
		try	{
			InternetUtils internet = InternetUtils.getInstance();
	        ParserJSON parser = new ParserJSON();
	        Pacote pacote = null;
             
			String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			
			pedidoDL = new PedidoDL(context);
			pedidoDL.open();			
						
			//identifica o proximo sequencial a ser utilizado para a lista de historicos
			int intRetry = 0;
			List<HistoricoPedido> arrHistoricoEditado = new ArrayList<HistoricoPedido>();
			
			try {
				//se for um registro novo, não consulta o servidor
				if(isRegistroNovo(pedido)) {
					return false;
				}
				
				if(isSincronizacao) {
					// During sync the whole history list is sent as it is.
					arrHistoricoEditado = pedido.getArrHistoricoPedido();
				}
				else {
					//fora da sincronizacao, envia apenas os historicos editados

					long quantidadeRegistros = pedidoDL.quantidadeRegistroHistoricoPedido(pedido.getId(), idSegmentacao);
					
					// The newest history entry gets a sequential equal to the number of stored
					// history rows; with 3 stored rows it becomes 3. Only entries flagged as
					// edited are then sent.
					int lastIndex = pedido.getArrHistoricoPedido().size() - 1;
					pedido.getArrHistoricoPedido().get(lastIndex).setSequencial((int) quantidadeRegistros);
					
					for(HistoricoPedido hp : pedido.getArrHistoricoPedido()) {
						if(hp.isEditado()) {
							arrHistoricoEditado.add(hp);
						}
					}
				}
			}
			catch(Exception exe) {
				// Any failure while preparing, such as an empty history list making lastIndex -1,
				// quietly returns false.
				return valido;
			}
			
			try {
	        	in = internet.atualizarPedidoStatus(AppUtils.getInstance().getCredencial(context), pedido, arrHistoricoEditado, isSincronizacao);
	        }
			catch(Exception e) { return valido; }

	        if(in == null) {
	        	throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
	        }

			pacote = parser.tratarAtualizarHistoricosPedido(in);
			
			if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {
				List<HistoricoPedido> arrTempHistoricoPedido = null;
				
				try {
					arrTempHistoricoPedido = (List<HistoricoPedido>) pacote.getMensagem();
				}
				catch(Exception e) {
					throw new AplicacaoException(context.getString(R.string.dados_malformatados));
				}
				
				// A normal reply with no history list counts as a failed update rather than an
				// error.
				if(arrTempHistoricoPedido == null) {
					return valido;
				}
				
				intRetry = 0;        			
				pedido.setArrHistoricoPedido(arrTempHistoricoPedido);
				
				//sincroniza os historicos e atualiza os status do registro
				boolean atualizou = false;
				do {
					// Replaces all local histories of the order with the server's list, making up
					// to 3 attempts just like the order update in inserirPedidoONLINE.
					atualizou = pedidoDL.deletarTodosInserirListaHistorico(pedido.getId(), arrTempHistoricoPedido, idSegmentacao);
					intRetry++;
				}
				while((!atualizou) && (intRetry < 3));
				
				if(!atualizou) throw new AplicacaoException("Ocorreu um problema ao salvar as informações, por favor tente novamente mais tarde");						
				
				//atualiza o status no aparelho
				pedidoDL.atualizarStatusPedido(pedido.getId(), 
																							arrTempHistoricoPedido.get(arrTempHistoricoPedido.size() - 1).getStatus(), 
																							emailVendedor, 
																							idSegmentacao);
				valido = true;
			}
			else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {
				throw new AplicacaoException(pacote.getErro());
			}
			else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
                throw new AplicacaoException(pacote.getErro());
			}
			else {
				throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
			}
		}
		catch (IOException e)					{
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		}
		catch (org.xmlpull.v1.XmlPullParserException e)	{
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		}
		catch (SQLException e) 							{
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		}
		finally	{
            if(in != null) {try {in.close();} catch(IOException e) {}}
			if(pedidoDL != null) {
				pedidoDL.close();
			}
		}
	
		return valido;
	}
	
	//----------------------------------------------
	public boolean inserirPedidoOFFLINE(Pedido pedido) {
		PedidoDL pedidoDL = null;
		boolean valido = false;
		
		try	{
			pedidoDL = new PedidoDL(context);
			pedidoDL.open();
			
			//recupera segmentacao de pedidos
			String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());
			
			//recupera email do vendedor logado
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			
			// The id is overwritten even if the order already had one, so calling this twice on
			// the same object inserts two rows with different ids.
			pedido.setId(PedidoBL.gerarIdPedidoLocal());

			pedidoDL.inserir(pedido, emailVendedor, idSegmentacao);
			valido = true;
		}
		catch (Exception e)	{}	
		finally	{
			if(pedidoDL != null) {
				pedidoDL.close();
			}
		}
	
		return valido;
	}
	
	//----------------------------------------------
	public List<Pedido> listarPedidosNaoEnviadosSincronizacao() {
		PedidoDL pedidoDL = null;
		ClienteDL clienteDL = null;
		ProdutoDL produtoDL = null;
		List<Pedido> arrPedido = null;
	
		try	{
			pedidoDL = new PedidoDL(context);
			clienteDL = new ClienteDL(context);
			produtoDL = new ProdutoDL(context);
			clienteDL.open();
			pedidoDL.open();
			produtoDL.open();
			
			//recupera segmentacao de pedidos
			String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());
			
			//recupera email do vendedor logado
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			
			arrPedido = pedidoDL.listarPedidosPendentesDeEnvio(emailVendedor, idSegmentacao);
			
			if(arrPedido != null) {
				for(Pedido p : arrPedido) {

					//recupera o cliente do servidor local
					p.setCliente(clienteDL.obter(p.getCliente().getId(), emailVendedor, idSegmentacao));
					
					Pedido pTemp = pedidoDL.obterPedido(p.getId(), idSegmentacao, emailVendedor);
					
					// The item list is taken from a separate full read of the order.
					if(pTemp.getArrItemPedido() != null) {
						p.setArrItemPedido(pTemp.getArrItemPedido());
						
						//recupera os produtos do servidor local
						for(ItemPedido ip : p.getArrItemPedido()) {
							Produto produto = produtoDL.obter(ip.getProduto().getId(), idSegmentacao, emailVendedor);
							// If a product is not found locally, the item keeps the product it
							// already had.
							if(produto != null) {
								ip.setProduto(produto);
							}
						}
						// The total is recalculated after products are replaced, so it reflects
						// the locally stored product data.
						p.calcularTotalPedido();
					}		
					
					// Histories are loaded so that they can be sent together with the order.
					p.setArrHistoricoPedido(pedidoDL.obterHistoricosPedido(p.getId(), idSegmentacao));
				}
			}
		}
		catch (Exception e)	{
			arrPedido = null;
		}
		finally	{
			if(pedidoDL != null) {
				pedidoDL.close();
			}
			if(produtoDL != null) {
				produtoDL.close();
			}
			if(clienteDL != null) {
				clienteDL.close();
			}
		}
	
		return arrPedido;
	}
	
	//----------------------------------------------
	public List<Pedido> listarHistoricosNaoEnviadosSincronizacao()	{
		PedidoDL pedidoDL = null;
		List<Pedido> arrPedido = null;		
		
		try	{
			pedidoDL = new PedidoDL(context);
			pedidoDL.open();
			
			//recupera segmentacao de pedidos
			String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());
			
			//recupera email do vendedor logado
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			
			arrPedido = pedidoDL.listarHistoricosPendentesEnvio(emailVendedor, idSegmentacao);
		}
		catch (Exception e)	{}
		finally	{
			if(pedidoDL != null) {
				pedidoDL.close();
			}
		}
	
		return arrPedido;
	}
	
	//----------------------------------------------
	public Pedido obterPedidoOFFLINE(String id)	{
		PedidoDL pedidoDL = null;
		ProdutoDL produtoDL = null;
		Pedido p = null;
	
		try	{
			pedidoDL = new PedidoDL(context);
			pedidoDL.open();
			
			//recupera segmentacao de pedidos
			String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());
			
			//recupera email do vendedor logado
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			
			p = pedidoDL.obterPedido(id, idSegmentacao, emailVendedor);
						
			if(p != null) {
				// ProdutoDL is opened only when there are items, which is why finally checks it
				// for null separately.
				if(p.getArrItemPedido() != null && p.getArrItemPedido().size() > 0) {
					produtoDL = new ProdutoDL(context);
					produtoDL.open();
					
					for(ItemPedido iP : p.getArrItemPedido()) {
						Produto produto = produtoDL.obter(iP.getProduto().getId(), idSegmentacao, emailVendedor);
						if(produto != null) {
							iP.setProduto(produto);
						}
					}						
				}
			}
		}
		catch (Exception e)					{
			// Any failure while enriching items discards the whole order and returns null, not a
			// partially filled one.
			p = null;
		}
		finally	{
			if(pedidoDL != null) {
				pedidoDL.close();
			}
			if(produtoDL != null) {
				produtoDL.close();
			}
		}
		
		return p;
	}
	
	//----------------------------------------------
	public Pedido obterPedidoPendente(String id, String idSegmentacao)	{
		PedidoDL pedidoDL = null;
		Pedido p = null;
		
		//recupera email do vendedor logado
		String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
		
		// The credential lookup above sits outside this try, so a failure there reaches the caller
		// instead of returning null.
		try	{
			pedidoDL = new PedidoDL(context);
			pedidoDL.open();
			p = pedidoDL.obterPedido(id, idSegmentacao, emailVendedor);
		}
		catch (Exception e)					{}
		finally	{
			if(pedidoDL != null) {
				pedidoDL.close();
			}
		}
		
		return p;
	}
	
	//----------------------------------------------
	public boolean deletarPedidoLocal(String id) {
		PedidoDL pedidoDL = null;
		boolean valido = false;
		
		try	{
			pedidoDL = new PedidoDL(context);
			pedidoDL.open();
			
			//recupera email do vendedor logado
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			
			//recupera segmentacao de pedidos
			String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());
			
			pedidoDL.deletarPedidoLocal(id, emailVendedor, idSegmentacao);
			valido = true;
		}
		catch (Exception e)	{}
		finally	{
			if(pedidoDL != null) {
				pedidoDL.close();
			}
		}
	
		return valido;
	}
	
	//----------------------------------------------
	public long quantidadePedidosPendentes(boolean isCompleto) {
		PedidoDL pedidoDL = null;
		long len = 0;
	
		try	{
			pedidoDL = new PedidoDL(context);
			pedidoDL.open();
			
			//recupera email do vendedor logado
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			
			len = pedidoDL.quantidadePedidosPorStatus("inserir status aqui", emailVendedor, isCompleto);
		}
		catch (Exception e)	{}
		finally	{
			if(pedidoDL != null) {
				pedidoDL.close();
			}
		}
	
		return len;
	}
	
	//----------------------------------------------
	public long quantidadePedidosPendentes() {
		PedidoDL pedidoDL = null;
		long len = 0;
	
		try	{
			pedidoDL = new PedidoDL(context);
			pedidoDL.open();
			
			//recupera email do vendedor logado
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			
			//recupera segmentacao de pedidos
			String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());
			
			len = pedidoDL.quantidadePedidosPendentes(emailVendedor, idSegmentacao);
		}
		catch (Exception e)	{}
		finally	{
			if(pedidoDL != null) {
				pedidoDL.close();
			}
		}
	
		return len;
	}

    //----------------------------------------------
    public void backupPedidoOld(Pedido pedido, boolean isCompleto) {
        PedidoDL pedidoDL = null;
        try	{

            if((lastBackup == 0) || ((System.currentTimeMillis() - lastBackup) >= ConstantsBL.INTERVALO_ENTRE_BACKUPS_PEDIDO) || (isCompleto)) {
                // The timestamp is stored before the work starts, so a failing attempt still
                // delays the next one, and every instance shares this delay.
                lastBackup = System.currentTimeMillis();

                pedidoDL = new PedidoDL(context);
                pedidoDL.open();

                //recupera email do vendedor logado
                String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();

                //recupera segmentacao do pedido
                String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());

                pedido.setCompleto(isCompleto);
            }
        }
        catch (Exception e) {
        }
        finally	{
            if(pedidoDL != null) {
                pedidoDL.close();
            }
        }
    }

    //----------------------------------------------
    public boolean backupPedido(Pedido pedido, boolean isCompleto) {
        PedidoDL pedidoDL = null;
        boolean atualizou = false;
        try	{
            pedidoDL = new PedidoDL(context);
            pedidoDL.open();

            //recupera segmentacao do pedido
            String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());

            //recupera email do vendedor logado
            String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();

            atualizou = pedidoDL.atualizarPedido(pedido, isCompleto);

        }
        catch (Exception e) {
        }
        finally	{
            if(pedidoDL != null) {
                pedidoDL.close();
            }
        }

        return atualizou;
    }

    //----------------------------------------------
    public boolean atualizarStatusPedidoOFFLINE(Pedido pedido) {
		PedidoDL pedidoDL = null;
		boolean valido = false;
	
		try	{
			pedidoDL = new PedidoDL(context);
			pedidoDL.open();
			
			//recupera segmentacao de pedidos
			String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());
				
			//recupera email do vendedor logado
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			
			//retorna a quantidade de historicos do pedido
			long quantidadeRegistros = pedidoDL.quantidadeRegistroHistoricoPedido(pedido.getId(), idSegmentacao);
			
			//atualiza o ultimo status
			HistoricoPedido historicoPedido = pedido.getArrHistoricoPedido().get(pedido.getArrHistoricoPedido().size() - 1);
			historicoPedido.setSequencial((int) quantidadeRegistros);
			// Only the last entry of the list is inserted; earlier entries are assumed to be
			// stored already.
			pedidoDL.inserirNovoStatusPedido(pedido.getId(), historicoPedido);
			
			valido = true;
		}
		catch (Exception e)	{}
		finally	{
			if(pedidoDL != null) {
				pedidoDL.close();
			}
		}
	
		return valido;
	}
	
	//----------------------------------------------
	public int qtdItensSincronizados(HashMap<String, List<ItemPedido>> hashItemPedido) {
		int qtd = 0;

		if(hashItemPedido != null && hashItemPedido.size() != 0) {
			Iterator<String> it = hashItemPedido.keySet().iterator();
			while(it.hasNext()) {
				List<ItemPedido> arrItemPedido = hashItemPedido.get(it.next());
				qtd += (arrItemPedido != null ? arrItemPedido.size() : 0);
			}
		}
		
		return qtd;
	}

	//----------------------------------------------
	//SINCRONIZACAO
	//----------------------------------------------
	public List<Pedido> sincronizarPedidosONLINE() throws AplicacaoException, CredencialException, DataHoraSyncException {
		List<Pedido> arrPedido = null;
		PedidoDL pedidoDL = null;
		InputStream in = null;
	
		try	{
			InternetUtils internet = InternetUtils.getInstance();
	        ParserJSON parser = new ParserJSON();
	        Pacote pacote = null;
	        
	        //recuperando a dataHoraSyncServidor a ser utilizada
	    	String strDataHora = AppUtils.getInstance().preferenciaDataHoraServidorUltimaSincronizacao(context);
			
	        // During sync a request failure is an error, so the whole sync run can report it.
	        try {
	        	in = internet.sincronizarPedidos(AppUtils.getInstance().getCredencial(context), strDataHora);
	        }
	        catch(Exception e) {
	        	throw new AplicacaoException(context.getString(R.string.erro_webservice_inacessivel));
	        }

	        if(in == null) {
	        	throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
	        }
			
			pacote = parser.tratarSincronizarPedidos(in);
			
            if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {
            	try	{
            		arrPedido = (List<Pedido>) pacote.getMensagem();
            	}
            	catch(Exception e) {
            		throw new AplicacaoException(context.getString(R.string.dados_malformatados));
            	}
            }
            else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {
                throw new AplicacaoException(String.valueOf(pacote.getErro()));
            }
            else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
                throw new AplicacaoException(String.valueOf(pacote.getErro()));
            }
            else {
                throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
            }
	
			pedidoDL = new PedidoDL(context);
			pedidoDL.open();

			//recupera email do vendedor logado
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			
			//recupera segmentacao de pedidos
			String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();
			
			// The parsed list is passed on as it is; a null message reaches the DAO as null.
			pedidoDL.sincronizarPedidos(arrPedido, emailVendedor, idSegmentacao);
		}
		catch (IOException e) {
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		} catch (SQLException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		}
		finally	{
			if(pedidoDL != null) {pedidoDL.close();}
            if(in != null) {try {in.close();} catch(IOException e) {}}
		}
	
		return arrPedido;
	}
	
	//----------------------------------------------
	public List<ItemPedido> sincronizarItensONLINE() throws AplicacaoException, CredencialException, DataHoraSyncException {
		List<ItemPedido> arrItemPedido = null;
		PedidoDL pedidoDL = null;
		InputStream in = null;
	
		try	{
			InternetUtils internet = InternetUtils.getInstance();
	        ParserJSON parser = new ParserJSON();
	        Pacote pacote = null;
	        
	        //recuperando a dataHoraSyncServidor a ser utilizada
	    	String strDataHora = AppUtils.getInstance().preferenciaDataHoraServidorUltimaSincronizacao(context);
	        
	        try {
	        	in = internet.sincronizarItensPedidos(AppUtils.getInstance().getCredencial(context), strDataHora);
	        }
	        catch(Exception e) {
	        	throw new AplicacaoException(context.getString(R.string.erro_webservice_inacessivel));
	        }

	        if(in == null) {
	        	throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
	        }
			
			pacote = parser.tratarSincronizarItensPedidos(in);
			
            if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {
            	try	{
            		arrItemPedido = (List<ItemPedido>) pacote.getMensagem();
            	}
            	catch(Exception e) {
            		throw new AplicacaoException(context.getString(R.string.dados_malformatados));
            	}
            }
            else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {
                throw new AplicacaoException(String.valueOf(pacote.getErro()));
            }
            else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
                throw new AplicacaoException(String.valueOf(pacote.getErro()));
            }
            else {
                throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
            }
	
			pedidoDL = new PedidoDL(context);
			pedidoDL.open();

			//recupera email do vendedor logado
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			
			//recupera segmentacao de pedidos
			String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();
			
			pedidoDL.sincronizarItensPedidos(arrItemPedido, idSegmentacao);
		}
		catch (IOException e) {
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		} catch (SQLException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		}
		finally	{
			if(pedidoDL != null) {pedidoDL.close();}
            if(in != null) {try {in.close();} catch(IOException e) {}}
		}
	
		return arrItemPedido;
	}
	
	//----------------------------------------------
	public List<HistoricoPedido> sincronizarHistoricosONLINE() throws AplicacaoException, CredencialException, DataHoraSyncException {
		List<HistoricoPedido> arrHistoricoPedido = null;
		PedidoDL pedidoDL = null;
		InputStream in = null;
	
		try	{
			InternetUtils internet = InternetUtils.getInstance();
	        ParserJSON parser = new ParserJSON();
	        Pacote pacote = null;
	        
	        //recuperando a dataHoraSyncServidor a ser utilizada
	    	String strDataHora = AppUtils.getInstance().preferenciaDataHoraServidorUltimaSincronizacao(context);
	        
	        try {
	        	in = internet.sincronizarHistoricosPedidos(AppUtils.getInstance().getCredencial(context), strDataHora);
	        }
	        catch(Exception e) {
	        	throw new AplicacaoException(context.getString(R.string.erro_webservice_inacessivel));
	        }

	        if(in == null) {
	        	throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
	        }
			
			pacote = parser.tratarSincronizarHistoricosPedidos(in);
			
            if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {
            	try	{
            		arrHistoricoPedido = (List<HistoricoPedido>) pacote.getMensagem();
            	}
            	catch(Exception e) {
            		throw new AplicacaoException(context.getString(R.string.dados_malformatados));
            	}
            }
            else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {
                throw new AplicacaoException(String.valueOf(pacote.getErro()));
            }
            else if(pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
                throw new AplicacaoException(String.valueOf(pacote.getErro()));
            }
            else {
                throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
            }
	
			pedidoDL = new PedidoDL(context);
			pedidoDL.open();

			//recupera email do vendedor logado
			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			
			//recupera segmentacao de pedidos
			String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();	
			
			pedidoDL.sincronizarHistoricosPedidos(arrHistoricoPedido, idSegmentacao);
		}
		catch (IOException e) {
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		} catch (SQLException e) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		}
		finally	{
			if(pedidoDL != null) {pedidoDL.close();}
            if(in != null) {try {in.close();} catch(IOException e) {}}
		}
	
		return arrHistoricoPedido;
	}
	
	//--------------------------------------------------
	//generate
	//--------------------------------------------------
	public static String gerarIdPedidoLocal() {
		Date agora = Calendar.getInstance().getTime();
		
		String strYYYYMMDD = ConverterUtils.getInstance().dateToStringYYYYMMDD_semseparador(agora);
		String strHHMM = ConverterUtils.getInstance().dateToStringHHMM_semseparador(agora);

		// A new Random is created for each digit; each digit is taken on its own.
		String digito1 = new Random().nextInt(9) + "";
		String digito2 = new Random().nextInt(9) + "";
		String digito3 = new Random().nextInt(9) + "";
		String digito4 = new Random().nextInt(9) + "";
		String digito5 = new Random().nextInt(9) + "";
		String digitos = digito1 + digito2 + digito3 + digito4 + digito5;

		// - saida: PEYYYYMMDDHHMMDIGITOS
		return "PE" + strYYYYMMDD + strHHMM + digitos;
	}
	
	//--------------------------------------------------
	public static String gerarIdHistoricoLocal() {
		Date agora = Calendar.getInstance().getTime();
		
		String strYYYYMMDD = ConverterUtils.getInstance().dateToStringYYYYMMDD_semseparador(agora);
		String strHHMM = ConverterUtils.getInstance().dateToStringHHMM_semseparador(agora);

		String digito1 = new Random().nextInt(9) + "";
		String digito2 = new Random().nextInt(9) + "";
		String digito3 = new Random().nextInt(9) + "";
		String digito4 = new Random().nextInt(9) + "";
		String digito5 = new Random().nextInt(9) + "";
		String digitos = digito1 + digito2 + digito3 + digito4 + digito5;

		// - saida: HIYYYYMMDDHHMMDIGITOS
		return "HI" + strYYYYMMDD + strHHMM + digitos;
	}
	
	//--------------------------------------------------
	public static boolean isRegistroNovoHistorico(HistoricoPedido historicoPedido) {
		// A null entry or null id counts as not local; otherwise only ids that
		// gerarIdHistoricoLocal's "HI" prefix would produce count as new.
		if(historicoPedido == null || historicoPedido.getId() == null) return false;
		return historicoPedido.getId().startsWith("HI");
	}
	
	//--------------------------------------------------
	public static boolean isRegistroNovo(Pedido pedido) {
		// A null order or id gives false; only the "PE" prefix from gerarIdPedidoLocal marks an
		// order as created locally.
		if(pedido == null || pedido.getId() == null) return false;		
		return pedido.getId().startsWith("PE");
	}
	
	//--------------------------------------------------
	public static boolean isRegistroNovo(String id) {
		// String version of the same check; for example, "PE2024..." is local, while a plain
		// numeric server id is not.
		if(id == null) return false;
		return id.startsWith("PE");
	}
}
