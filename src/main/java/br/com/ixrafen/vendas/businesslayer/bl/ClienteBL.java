/*
 * Keeps client records in step between a remote web service and a local database, with every row
 * scoped to the logged-in seller's email and a segment id taken from the credentials. ONLINE
 * methods send or fetch clients through InternetUtils, parse the reply with ParserJSON into a
 * Pacote, branch on its return code, and then write the result locally through ClienteDL, also
 * re-pointing orders through PedidoDL. OFFLINE methods touch only the local database and turn any
 * failure into null, false or -1 instead of throwing. Each method opens its own DAOs and closes
 * them in a finally block, so calls share no open connection. Clients created on the device get
 * ids starting with "CL", which a successful online inclusion swaps for server ids.
 */
package br.com.ixrafen.vendas.businesslayer.bl;

import android.content.Context;
import android.database.SQLException;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.exception.CredencialException;
import br.com.ixrafen.vendas.businesslayer.exception.DataHoraSyncException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.datalayer.dao.ClienteDL;
import br.com.ixrafen.vendas.datalayer.dao.PedidoDL;
import br.com.ixrafen.vendas.internetlayer.parser.ParserJSON;
import br.com.ixrafen.vendas.internetlayer.webservice.InternetUtils;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.model.Pacote;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParserException;

public class ClienteBL {
    private static final String TAG_CLASS = ClienteBL.class.getName();

    /**
     * Held for the object's lifetime and used for three things: opening the DAOs, reading the
     * seller credentials through AppUtils, and resolving the localized error texts.
     */
    private Context context;
	
	public ClienteBL(Context context){
		this.context = context;
	}

    /**
     * Joins the two codes with an underscore, so ("15", "3") gives "15_3".
     */
    public String getIdCliente(String codigoCliente, String codigoLoja) {
        return codigoCliente + "_" + codigoLoja;
    }

    /**
     * Keeps the text before the first underscore, so "15_3" gives "15".
     */
    public String getCodigoCliente(String idCliente) {
        return idCliente.split("_")[0];
    }

    /**
     * Ignores its argument and always answers "888".
     */
    public String getCodigoLoja(String idCliente) {
        return "888";
    }

    /**
     * Gives every client a fresh local id, overwriting any id it already had, and inserts it for
     * the current seller. It returns the same list, now carrying those ids, or null on any
     * failure.
     */
    public List<Cliente> incluirClientesOFFLINE(List<Cliente> arrCliente) {
		ClienteDL clienteDL = null;
		try {
			clienteDL = new ClienteDL(context);
			clienteDL.open();

            // The seller email is read once, before the loop, and each insert uses it to tie the
            // row to that seller.
            String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
			for (Cliente cliente : arrCliente) {
				// Aqui eu colo ID local no cliente
                cliente.setId(gerarIdClienteLocal());

                // A client with no code, or only blanks, takes its CGC as its code.
                if (cliente.getCodigo() == null || cliente.getCodigo().trim().length() == 0) {
                    cliente.setCodigo(cliente.getCgc());
                }

				clienteDL.inserir(cliente, emailVendedor);
				// Aqui eu devolvo o ID local! ^^
			}
		}
		catch (Exception ex) {
			// Any failure, whether in credentials, DAO or insert, replaces the result with null.
			// The clients handled before the failure keep the ids already set on them.
			arrCliente = null;
		} finally {
			if (clienteDL != null) clienteDL.close();
		}
		return arrCliente;
	}

    /**
     * Sends new clients to the server, then stores them locally under the ids the server assigned
     * and moves their orders over to those ids. isSincronizacao controls how a failed network call
     * is reported. The returned list holds the same objects, changed in place.
     */
    public List<Cliente> incluirClientesONLINE(List<Cliente> arrCliente, boolean isSincronizacao) throws AplicacaoException, CredencialException, DataHoraSyncException {
        ClienteDL clienteDL = null;
        PedidoDL pedidoDL = null;
        InputStream in = null;

        for (Cliente c : arrCliente) {
            // Because && binds tighter than ||, a null id is always replaced with a new local id,
            // while an empty id is replaced only outside synchronization.
            if (c.getId() == null || c.getId().trim().length() == 0 && !isSincronizacao) {
                c.setId(gerarIdClienteLocal());
            }

            if (c.getCodigo() == null || c.getCodigo().trim().length() == 0) {
                c.setCodigo(c.getCgc());
            }
        }
		try {
			InternetUtils internet = InternetUtils.getInstance();
            ParserJSON parser = new ParserJSON();

			try {
                in = internet.incluirClientes(AppUtils.getInstance().getCredencial(context), arrCliente, isSincronizacao);
			} catch (Exception ex) {
				// An unreachable service is an error during synchronization. Otherwise the method
				// returns null so the caller can fall back to offline storage.
				if (isSincronizacao) {
					throw new AplicacaoException(context.getString(R.string.erro_webservice_inacessivel));
				} else {
					return null;
				}
			}

			// Nothing below runs without a stream, so an empty reply never reaches the parser.
			if (in == null) throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));

			Pacote pacote = parser.tratarIncluirClientes(in);
			// The DAOs are created only after a normal return code, so a rejected request leaves
			// the local database untouched.
			if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {

                HashMap<String, String> hashIdAntigoNovo;
				try {
					// On success the reply's error field carries pairs of CGC and new id,
					// separated by ';' and ','. For example, "123,900;456,901" maps the current id
					// of the client whose CGC is 123 to "900".
					String mensagem = pacote.getErro();
                    String[] mensagemArray = mensagem.split(";");

                    hashIdAntigoNovo = new HashMap<>();

                    for (String s : mensagemArray) {
                        String[] clienteSplited = s.split(",");

                        for (Cliente c : arrCliente) {
                            if (c.getCgc().equals(clienteSplited[0])) {
                                // A client with a null id is keyed under a fixed placeholder text.
                                // Several clients sharing a CGC would all map to the same new id.
                                hashIdAntigoNovo.put(c.getId() != null ? c.getId() : "nao incluido anteriormente", clienteSplited[1]);
                            }
                        }
                    }
				}
				catch (Exception ex) {
					// Any problem reading the pairs, such as a null message or a pair without a
					// comma, is reported as malformed data.
					throw new AplicacaoException(context.getString(R.string.dados_malformatados));
				}

                clienteDL = new ClienteDL(context);
                pedidoDL = new PedidoDL(context);

                clienteDL.open();
                pedidoDL.open();

                String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
                // In the ONLINE methods the segment id is the branch code exactly as the
                // credentials hold it, with no conversion through FilialBL.
                String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();

				for (Cliente cliente : arrCliente) {
                    // The record is marked as not edited, because the server now holds this
                    // version.
                    cliente.setEditado(false);

                    // An edited local copy under the old id is removed first, so the insert below
                    // does not leave two rows for the same client.
                    if (clienteDL.existeEditado(cliente.getId(), emailVendedor, idSegmentacao)) clienteDL.deletar(cliente.getId(), emailVendedor, idSegmentacao);

                    // This must run before the id is replaced on the next line, because it needs
                    // both the old local id and the new server id to move the orders.
                    pedidoDL.atualizarClienteSincronizado(cliente.getId(), hashIdAntigoNovo.get(cliente.getId()), emailVendedor, idSegmentacao);

                    // HashMap.get gives null for a client whose CGC was not in the reply, so that
                    // client is stored with a null id.
                    cliente.setId(hashIdAntigoNovo.get(cliente.getId()));

                    clienteDL.inserir(cliente, emailVendedor);
				}
			} else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
				// Both server error codes pass the server's own text on to the caller.
				throw new AplicacaoException(pacote.getErro());
			} else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {
				throw new AplicacaoException(pacote.getErro());
			} else {
				throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
			}
		}
		catch (IOException ex) {
			// Stream errors are reported as malformed data. Parser and SQL errors are both
			// reported with the parser error text.
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		} catch (XmlPullParserException ex) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		} catch (SQLException ex) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		} finally {
			// Each resource is closed only if it was created, so an early return or throw never
			// calls close on null.
			if (clienteDL != null) clienteDL.close();
			if (pedidoDL != null) pedidoDL.close();
			if (in != null) try { in.close(); } catch (IOException ex) { }
		}
        return arrCliente;
	}
	
	/**
	 * Sends edited clients to the server and, on success, rewrites them locally as not edited and
	 * updates their orders. It returns true on success and false only when the network call fails
	 * outside synchronization. Every other failure throws AplicacaoException.
	 */
	public boolean atualizarClientesONLINE(List<Cliente> arrCliente, boolean isSincronizacao) throws AplicacaoException, CredencialException, DataHoraSyncException {
		ClienteDL clienteDL = null;
        PedidoDL pedidoDL = null;

        InputStream in = null;

        for (Cliente c : arrCliente) {
            // Blank codes default to the CGC before sending, so the server and the local row get
            // the same code.
            if (c.getCodigo() == null || c.getCodigo().trim().length() == 0) {
                c.setCodigo(c.getCgc());
            }
        }

		try {
			InternetUtils internet = InternetUtils.getInstance();
            ParserJSON parser = new ParserJSON();

			try {
                in = internet.atualizarClientes(AppUtils.getInstance().getCredencial(context), arrCliente, isSincronizacao);
			} catch (Exception ex) {
                if (isSincronizacao) {
                    throw new AplicacaoException(context.getString(R.string.erro_webservice_inacessivel));
                } else {
                    return false;
                }
			}

			if (in == null) throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));

			Pacote pacote = parser.tratarAtualizarClientes(in);
			if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {
				// This inner try/finally closes the DAOs. The outer finally closes only the
				// stream.
				try {
					clienteDL = new ClienteDL(context);
                    pedidoDL = new PedidoDL(context);

					clienteDL.open();
                    pedidoDL.open();

                    String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
                    String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();

					for (Cliente cliente : arrCliente) {
                        cliente.setEditado(false);

                        // The synchronization flag is passed on to the DAO, so how the row is
                        // updated can depend on the calling context.
                        clienteDL.atualizar(cliente, isSincronizacao, emailVendedor, idSegmentacao);

                        // This overload receives the whole Client object, unlike the id-based call
                        // used during inclusion.
                        pedidoDL.atualizarClienteSincronizado(cliente, emailVendedor, idSegmentacao);
					}
				} finally {
					if (clienteDL != null) clienteDL.close();
                    if (pedidoDL != null) pedidoDL.close();
				}
			} else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
				throw new AplicacaoException(pacote.getErro());
			} else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {
				throw new AplicacaoException(pacote.getErro());
			} else {
				throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
			}
		}
		catch(IOException ex){
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		}
		catch(XmlPullParserException ex){
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		}
		catch(SQLException ex){
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		}
		finally{
			if(in != null) try { in.close(); } catch(IOException ex) { }
		}
		return true;
	}

    /**
     * Writes client changes locally without contacting the server, passing false as the
     * synchronization flag. It leaves each editado flag exactly as the caller set it.
     */
    public boolean atualizarClientesOFFLINE(List<Cliente> arrCliente) {
        ClienteDL clienteDL = null;
        PedidoDL pedidoDL = null;

        for (Cliente c : arrCliente) {
            if (c.getCodigo() == null || c.getCodigo().trim().length() == 0) {
                c.setCodigo(c.getCgc());
            }
        }

        try {
            clienteDL = new ClienteDL(context);
            pedidoDL = new PedidoDL(context);

            clienteDL.open();
            pedidoDL.open();

            String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
            String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();

            for (Cliente cliente : arrCliente) {
                clienteDL.atualizar(cliente, false, emailVendedor, idSegmentacao);

                pedidoDL.atualizarClienteSincronizado(cliente, emailVendedor, idSegmentacao);
            }

            return true;
        } catch (Exception ex) {
            // Any exception, including a credentials failure, becomes false. The DAOs are still
            // closed by the finally block.
            return false;
        } finally {
            if (clienteDL != null) clienteDL.close();
            if (pedidoDL != null) pedidoDL.close();
        }
    }

	/**
	 * Fetches clients from the server, which may be filtered, merges them into the local table,
	 * and then returns the local query for the same filter. The result reflects the database, not
	 * just the reply.
	 */
	public List<Cliente> buscarClientesONLINE(String filtro) throws AplicacaoException, CredencialException, DataHoraSyncException {
		ClienteDL dl = null;
		InputStream in = null;
		try {
			InternetUtils internet = InternetUtils.getInstance();
            ParserJSON parser = new ParserJSON();

            String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
            String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();

            try {
                in = internet.buscarClientes(AppUtils.getInstance().getCredencial(context), filtro);
            } catch (Exception ex) {
                // A network failure returns null whatever the filter is, and nothing local
                // changes.
                return null;
            }

            if (in == null) {
                throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
            }

            Pacote pacote = parser.tratarBuscaClientes(in);
            if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {
                dl = new ClienteDL(context);
                dl.open();

                List<Cliente> arrCliente;
                try {
                    // The cast is checked only against List, so a message of any other type is
                    // reported as malformed data.
                    arrCliente = (List<Cliente>) pacote.getMensagem();
                } catch (Exception ex) {
                    throw new AplicacaoException(context.getString(R.string.dados_malformatados));
                }

                // An empty or missing list skips the merge, even without a filter, so the local
                // list is not wiped.
                if (arrCliente != null && arrCliente.size() > 0) {
                    // With no filter the server reply replaces the seller's whole local list. With
                    // a filter each client is updated if it exists locally (unless edited there) and
                    // inserted otherwise.
                    if (filtro == null || filtro.isEmpty()) {
                        dl.deletarTodosInserirLista(arrCliente, emailVendedor, idSegmentacao);
                    } else {
                        for (Cliente cliente : arrCliente) {
                            if (dl.existe(cliente, emailVendedor, idSegmentacao)) {
                                // Clients edited locally keep their local version until they have
                                // been sent.
                                if (!dl.existeEditado(cliente.getId(), emailVendedor, idSegmentacao)) dl.atualizar(cliente, false, emailVendedor, idSegmentacao);
                            } else {
                                dl.inserir(cliente, emailVendedor);
                            }
                        }
                    }
                }

                // Reading back through the OFFLINE method means the result uses that method's
                // segment id, derived through FilialBL.
                return buscarClientesOFFLINE(filtro, null);


            } else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
                // String.valueOf turns a null error into the text "null" rather than a null
                // message.
                throw new AplicacaoException(String.valueOf(pacote.getErro()));
            } else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {
                throw new AplicacaoException(String.valueOf(pacote.getErro()));
            } else {
                throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
            }
		}
		catch (IOException ex) {
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		}
		catch (XmlPullParserException ex) {
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		} catch (SQLException ex) {
            throw new AplicacaoException(context.getString(R.string.parser_erro));
        } finally {
			if (dl != null) dl.close();
			if (in != null) try { in.close(); } catch (IOException ex) { }
		}
	}

	/**
	 * Refreshes one client from the server unless it has local edits, saving whatever the reply
	 * contains, and returns the first client received. It returns null when the client is edited
	 * locally, when the network call fails, or when the reply is empty.
	 */
	public Cliente obterClienteONLINE(String id) throws AplicacaoException {
		ClienteDL clienteDL = null;
		InputStream in = null;
		try {
			InternetUtils internet = InternetUtils.getInstance();
			ParserJSON parser = new ParserJSON();

            String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
            String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();

            clienteDL = new ClienteDL(context);
            clienteDL.open();

            // An edited local record is never overwritten. In that case the method skips the
            // request and falls through to return null.
            if (!clienteDL.existeEditado(id, emailVendedor, idSegmentacao)) {
                try {
                    in = internet.obterCliente(AppUtils.getInstance().getCredencial(context), id);
                } catch (Exception ex) {
                    return null;
                }

                if (in == null) {
                    throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
                }

                Pacote pacote = parser.tratarBuscaClientes(in);
                if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {

                    List<Cliente> arrCliente;
                    try {
                        arrCliente = (List<Cliente>) pacote.getMensagem();
                    } catch (Exception ex) {
                        throw new AplicacaoException(context.getString(R.string.dados_malformatados));
                    }

                    if (arrCliente != null && arrCliente.size() > 0) {
                        for (Cliente clienteRecebido : arrCliente) {
                            // Only the requested id was checked for local edits, so every received
                            // client is updated or inserted without a further check.
                            if (clienteDL.existe(clienteRecebido, emailVendedor, idSegmentacao)) {
                                clienteDL.atualizar(clienteRecebido, false, emailVendedor, idSegmentacao);
                            } else {
                                clienteDL.inserir(clienteRecebido, emailVendedor);
                            }
                        }
                    }

                    // Only the first received client is returned, even when the reply held more.
                    return (arrCliente != null && arrCliente.size() > 0) ? arrCliente.get(0) : null;
                } else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
                    throw new AplicacaoException(pacote.getErro());
                } else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {
                    throw new AplicacaoException(pacote.getErro());
                } else {
                    throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
                }
            }
		}
		catch(IOException ex){
			throw new AplicacaoException(context.getString(R.string.dados_malformatados));
		}
		catch(XmlPullParserException ex){
			throw new AplicacaoException(context.getString(R.string.parser_erro));
		}
        catch (SQLException ex) {
            throw new AplicacaoException(context.getString(R.string.parser_erro));
        }
        finally{
            if(clienteDL != null) clienteDL.close();
            if(in != null) try { in.close(); } catch(IOException ex) { }
        }
        return null;
	}

	/**
	 * Reads one client from the local table for the current seller, returning null if it is
	 * missing or on any error.
	 */
	public Cliente obterClienteOFFLINE(String idCliente) {
		ClienteDL clienteDL = null;
        Cliente cliente = null;
		try {
			clienteDL = new ClienteDL(context);
			clienteDL.open();

			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
            // OFFLINE reads derive the segment id through FilialBL, unlike the ONLINE writes,
            // which use the raw branch code.
            String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());

			cliente = clienteDL.obter(idCliente, emailVendedor, idSegmentacao);
		} catch (Exception ex) {
			cliente = null;
		} finally {
            if (clienteDL != null) clienteDL.close();
        }
        return cliente;
	}

	/**
	 * Counts the current seller's local clients. -1 signals a failure, so a real count of 0 stays
	 * distinguishable.
	 */
	public long quantidadeClientes() {
		ClienteDL clienteDL = null;
        long quantidadeClientes = -1;
		try {
			clienteDL = new ClienteDL(context);
			clienteDL.open();

            String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
            String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());

			quantidadeClientes = clienteDL.quantidadeClientes(emailVendedor, idSegmentacao);
		} catch (Exception ex) {
			quantidadeClientes = -1;
        } finally {
            if (clienteDL != null) clienteDL.close();
        }
        return quantidadeClientes;
	}

    /**
     * Lists local clients matching the filter, with null meaning no filter. The second parameter
     * is not read by the body.
     */
    public List<Cliente> buscarClientesOFFLINE(String strFiltro, String id) {
        List<Cliente> list = null;
        ClienteDL clienteDL = null;
        try {
            clienteDL = new ClienteDL(context);
            clienteDL.open();

            String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
            String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());

            // If listar throws, list keeps its initial null, and that null is what the method
            // returns.
            list = clienteDL.listar((strFiltro == null) ? null : strFiltro, emailVendedor, idSegmentacao);
        } catch (Exception ex) {
            // Em caso de erro devolve o que ja foi carregado
        } finally {
            if (clienteDL != null) clienteDL.close();
        }
        return list;
    }

	/**
	 * Answers 1 when a client with this client's CGC already exists locally, 0 when none does, and
	 * -1 when the check itself fails.
	 */
	public int verificarCgcOFFLINE(Cliente cliente) {
		ClienteDL clienteDL = null;
		int resultado = 1;
		try {
			clienteDL = new ClienteDL(context);
			clienteDL.open();

			String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
            String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());
			if (!clienteDL.existeCGC(cliente, emailVendedor, idSegmentacao)) {
				resultado = 0;
			}
		} catch (Exception ex) {
			resultado = -1;
		} finally {
            if (clienteDL != null) clienteDL.close();
        }
        return resultado;
	}

    /**
     * Collects the clients that still carry local edits, ready to be sent. It returns null on any
     * failure, and an empty list when nothing is pending.
     */
    public List<Cliente> listarClientesPendentesEnvio() {
        List<Cliente> list;
        ClienteDL clienteDL = null;
        try {
            clienteDL = new ClienteDL(context);
            clienteDL.open();

            String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
            String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(context).getCodigoFilial());

            list = clienteDL.listar(null, emailVendedor, idSegmentacao);

            if (list != null) {
                int tamanho = list.size();
                // The loop walks backwards so each remove shifts only entries already visited. For
                // a list of size 3 it checks indexes 2, 1 and 0, with no skips.
                for (int i = tamanho - 1; i >= 0; i--) {
                    if (!list.get(i).isEditado()) {
                        list.remove(i);
                    } else {
                        // Each kept entry is replaced with the record clienteDL.obter returns for
                        // its id.
                        list.set(i, clienteDL.obter(list.get(i).getId(), emailVendedor, idSegmentacao));
                    }
                }
            }
        } catch (Exception ex) {
            list = null;
        } finally {
            if (clienteDL != null) clienteDL.close();
        }
        return list;
    }

    /**
     * Downloads the client changes since the last server sync time stored in preferences and hands
     * them all to ClienteDL.sincronizar. It returns the received list.
     */
    public List<Cliente> sincronizarONLINE() throws AplicacaoException, CredencialException, DataHoraSyncException {
        ClienteDL clienteDL = null;
        InputStream in = null;

        List<Cliente> arrCliente;
        try {
            InternetUtils internet = InternetUtils.getInstance();
            ParserJSON parser = new ParserJSON();

            String strDataHora = AppUtils.getInstance().preferenciaDataHoraServidorUltimaSincronizacao(context);
            try {
                in = internet.sincronizarClientes(AppUtils.getInstance().getCredencial(context), strDataHora);
            } catch (Exception ex) {
                // Unlike inclusion and update, this method has no offline fallback, so a network
                // failure always throws.
                throw new AplicacaoException(context.getString(R.string.erro_webservice_inacessivel));
            }

            if (in == null) throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));

            Pacote pacote = parser.tratarSincronizarClientes(in);

            if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {
                try {
                    arrCliente = (List<Cliente>) pacote.getMensagem();
                } catch (Exception ex) {
                    throw new AplicacaoException(context.getString(R.string.dados_malformatados));
                }

                clienteDL = new ClienteDL(context);
                clienteDL.open();

                String emailVendedor = AppUtils.getInstance().getCredencial(context).getEmail();
                String idSegmentacao = AppUtils.getInstance().getCredencial(context).getCodigoFilial();

                // The whole list goes to the DAO in one call, and the DAO decides how each client
                // is applied.
                clienteDL.sincronizar(arrCliente, emailVendedor, idSegmentacao);

            } else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
                throw new AplicacaoException(String.valueOf(pacote.getErro()));
            } else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {
                throw new AplicacaoException(String.valueOf(pacote.getErro()));
            } else {
                throw new AplicacaoException(context.getString(R.string.erro_desconhecido_discreto));
            }
        } catch (IOException ex) {
            throw new AplicacaoException(context.getString(R.string.dados_malformatados));
        } catch (XmlPullParserException ex) {
            throw new AplicacaoException(context.getString(R.string.parser_erro));
        } catch (SQLException ex) {
            throw new AplicacaoException(context.getString(R.string.parser_erro));
        } finally {
            if (clienteDL != null) clienteDL.close();
            if (in != null) try { in.close(); } catch (IOException ex) { }
        }
        // The compiler accepts this return because every branch that leaves arrCliente unassigned
        // throws first.
        return arrCliente;
    }

    /**
     * Builds a local id from "CL", the date and hour-minute text from ConverterUtils, and five
     * random digits. Two ids created in the same minute differ only in those digits, which allow
     * 9^5 = 59049 combinations.
     */
    public static String gerarIdClienteLocal() {
        Date agora = Calendar.getInstance().getTime();
        String strYYYYMMDD = ConverterUtils.getInstance().dateToStringYYYYMMDD_semseparador(agora);
        String strHHMM = ConverterUtils.getInstance().dateToStringHHMM_semseparador(agora);
        // nextInt(9) yields 0 to 8, so the digit 9 never appears.
        String digito1 = "" + new Random().nextInt(9);
        String digito2 = "" + new Random().nextInt(9);
        String digito3 = "" + new Random().nextInt(9);
        String digito4 = "" + new Random().nextInt(9);
        String digito5 = "" + new Random().nextInt(9);

        String digitos = digito1 + digito2 + digito3 + digito4 + digito5;
        return "CL" + strYYYYMMDD + strHHMM + digitos;
    }

    /**
     * Returns the decimal text of the absolute value of a random long.
     */
    public static String gerarCodigoClienteLocal() {
        return "" + Math.abs(new Random().nextLong());
    }

    /**
     * A "CL" id marks a client created on this device and not yet given a server id. A null client
     * or a null id counts as not new.
     */
    public static boolean isRegistroNovo(Cliente cliente) {
        return (cliente != null && cliente.getId() != null) ? cliente.getId().startsWith("CL") : false;
    }

}
