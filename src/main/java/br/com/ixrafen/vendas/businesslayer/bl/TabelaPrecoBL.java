package br.com.ixrafen.vendas.businesslayer.bl;

import android.content.Context;
import android.database.SQLException;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.exception.CredencialException;
import br.com.ixrafen.vendas.businesslayer.exception.DataHoraSyncException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.datalayer.dao.TabelaPrecoDL;
import br.com.ixrafen.vendas.internetlayer.parser.ParserJSON;
import br.com.ixrafen.vendas.internetlayer.webservice.InternetUtils;
import br.com.ixrafen.vendas.model.Credencial;
import br.com.ixrafen.vendas.model.Filial;
import br.com.ixrafen.vendas.model.Pacote;
import br.com.ixrafen.vendas.model.TabelaPreco;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Classe de controle referente aos dados de tabelas de preço.
 */
public class TabelaPrecoBL {

    /**
     * TAG da classe
     */
    private final static String TAG_CLASS = TabelaPrecoBL.class.getName();
    /**
     * Armazena o contexto de aplicação
     */
    private Context context;

    /**
     * Construtor base
     *
     * @param context contexto de aplicação
     */
    public TabelaPrecoBL(Context context) {
        this.context = context;
    }

    /**
     * Lista as tabelas de preço web através dos dados recebidos do webservice.
     *
     * @param isSincronizacao Indicador de que a chamada faz parte da sincronização.
     *                        Sendo TRUE, a filial informada é utilizada como está.
     * @param filial          Filial das tabelas de preço; sendo null fora da sincronização,
     *                        utiliza a filial atual da credencial.
     * @return Listagem de tabelas de preço obtidas via webservice.
     * @throws AplicacaoException    Exceção de erro/informação específica de aplicação
     * @throws CredencialException   Credenciais inválidas.
     * @throws DataHoraSyncException Data/hora da solicitação difere da atual.
     */
    public List<TabelaPreco> listarTabelasPrecoONLINE(boolean isSincronizacao,
                                                      Filial filial)
            throws AplicacaoException, CredencialException, DataHoraSyncException {

        //Variáveis de resposta do webservice
        InputStream conStream = null;
        boolean conStreamAberto = false;

        //Acessos a banco de dados
        TabelaPrecoDL tabelaPrecoDL = null;
        Credencial credencial;

        //Armazena a lista de tabelas de preço resultante
        List<TabelaPreco> arrTabelaPreco;

        try {

            // During synchronization the given filial is used as is, so callers must pass one
            // there; its code is read below to pick the segmentation for the save.
            if (!isSincronizacao && filial == null) {
                //Obtém os dados da filial atual
                credencial = AppUtils.getInstance().getCredencial(context);
                filial = new Filial();
                filial.setCodigo(credencial.getCodigoFilial());
                filial.setDescricao(credencial.getDescricaoFilial());
            }

            InternetUtils.getInstance();

            //Executa o parser para tratar o retorno e o JSON
            ParserJSON jsonParser = new ParserJSON();

            // Sem fluxo de dados aberto não há retorno a tratar
            if (!conStreamAberto) {
                throw new AplicacaoException(context.getString(R.string.erro_webservice_retorno_vazio));
            }

            // Array de tabelas de preço do webservice
            Pacote pacote = jsonParser.tratarListaTabelasPreco(conStream);

            //Trata o pacote de objetos de retorno
            if (pacote.getCodigoRetorno() != Pacote.CODIGO_RETORNO_NORMAL) { // retorno não igual a obrigatoriamente 1 significa algum outro tipo

                if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) { // Operação não executada no webservice

                    throw new AplicacaoException(((Credencial) pacote.getMensagem()).getToken());

                } else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) { // Credenciais inválidas

                    throw new CredencialException(pacote.getErro());

                } else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_SINCRONIZAR_DATA_HORA) { // Data/hora da solicitação difere da atual

                    throw new DataHoraSyncException(pacote.getErro());

                } else { // Se o código for diferente de 0 ou -1 ou -2, não existe tratativa, sendo um erro desconhecido
                    throw new AplicacaoException(context.getString(R.string.erro_desconhecido));
                }

            } else {
                //Operação realizada no webservice
                try {

                    // The cast only checks that the message is a List. A non-list message throws
                    // here and is reported as malformed data; wrong element types would only fail
                    // later, on access.
                    arrTabelaPreco = (List<TabelaPreco>) pacote.getMensagem();

                } catch (Exception ex) {
                    throw new AplicacaoException(context.getString(R.string.dados_malformatados));
                }

                //Se a lista não estiver em branco, apaga a lista do banco de dados e insere a nova lista
                if (arrTabelaPreco != null && arrTabelaPreco.size() > 0) {

                    //Utiliza o acesso a dados para salvar
                    tabelaPrecoDL = new TabelaPrecoDL(context);
                    // Only reached with a non-empty list, so a null or empty reply keeps the
                    // stored tables instead of wiping them. The list is still returned as
                    // received.
                    tabelaPrecoDL.open();

                    //Insere a lista nova
                    tabelaPrecoDL.deletarTodosInserirLista(arrTabelaPreco, FilialBL
                            .obterIdSegmentacao(filial.getCodigo()));
                }
            }

        } catch (IOException ex) {

            // Read failures while parsing the reply are reported as malformed data.
            throw new AplicacaoException(context.getString(R.string.dados_malformatados));

        } catch (XmlPullParserException ex) {
            throw new AplicacaoException(context.getString(R.string.parser_erro));

        } catch (SQLException ex) {

            throw new AplicacaoException(context.getString(R.string.parser_erro));

        } finally {
            //Fecha o acesso ao banco de dados
            if (tabelaPrecoDL != null) {
                // Runs on success and on every exception. If open() itself throws, the DL is
                // already assigned, so close() is still called.
                tabelaPrecoDL.close();
            }

            //Fecha o acesso ao conStream
            if (conStreamAberto) {
                try {
                    // Close errors are ignored so they cannot replace the returned list or the
                    // exception already being thrown.
                    conStream.close();
                } catch (IOException ex) {
                }
            }
        }

        return arrTabelaPreco;
    }

    /**
     * Lista as tabelas de preço armazenadas no banco de dados local.
     *
     * @return lista de objetos do tipo TabelaPreco armazenado no banco de dados,
     * de acordo com a filial logada; será <code>null</code> em uma exceção.
     */
    public List<TabelaPreco> listarTabelaPrecosOFFLINE() {
        // Null is the failure signal here. Any exception, including a failed credential lookup,
        // ends in null rather than an error.
        List<TabelaPreco> arrTabelaPreco = null;

        //Acesso ao banco de dados
        TabelaPrecoDL tabelaPrecoDL = null;

        try {
            //Opera na base de dados
            tabelaPrecoDL = new TabelaPrecoDL(context);
            // Opened before the credential lookup, so the finally block must close it even when
            // that lookup fails.
            tabelaPrecoDL.open();

            //Obtém os dados da filial atual
            Credencial credencial = AppUtils.getInstance().getCredencial(context);

            //Obtém a lista do banco de dados
            String idSegmentacao = FilialBL.obterIdSegmentacao(credencial.getCodigoFilial());
            // Filters by the segmentation of the logged filial's code. This is the same mapping
            // used when the online list is saved, so each filial reads back only what was stored
            // for it.
            arrTabelaPreco = tabelaPrecoDL.listar(idSegmentacao);

        } catch (Exception ex) {
            arrTabelaPreco = null;

        } finally {
            //Fecha o acesso ao banco de dados
            if (tabelaPrecoDL != null) {
                tabelaPrecoDL.close();
            }
        }

        return arrTabelaPreco;
    }

    /**
     * Obtém o registro de tabela de preço armazenado localmente através do código
     * informado.
     *
     * @param codigo Código identificador da tabela de preço.
     * @return objeto do tipo TabelaPreco; será <code>null</code> em uma exceção.
     */
    public TabelaPreco obterTabelaPrecoOFFLINE(String codigo) {
        // Stays null when the lookup fails with any exception.
        TabelaPreco tabelaPreco = null;

        //Acesso ao banco de dados
        TabelaPrecoDL tabelaPrecoDL = null;

        try {
            //Opera na base de dados
            tabelaPrecoDL = new TabelaPrecoDL(context);
            tabelaPrecoDL.open();

            //Obtém os dados da filial atual
            Credencial credencial = AppUtils.getInstance().getCredencial(context);

            // Obtém o registro do banco de dados
            String idSegmentacao = FilialBL.obterIdSegmentacao(credencial.getCodigoFilial());
            // Uses the same filter as the listing: a code that exists only under another filial's
            // segmentation is not found here.
            tabelaPreco = tabelaPrecoDL.obter(codigo, idSegmentacao);

        } catch (Exception ex) {
            tabelaPreco = null;

        } finally {
            //Fecha o acesso ao banco de dados
            if (tabelaPrecoDL != null) {
                tabelaPrecoDL.close();
            }
        }

        return tabelaPreco;
    }
}
