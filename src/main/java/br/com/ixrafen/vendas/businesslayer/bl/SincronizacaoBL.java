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
import br.com.ixrafen.vendas.datalayer.dao.PedidoDL;
import br.com.ixrafen.vendas.datalayer.dao.ProdutoDL;
import br.com.ixrafen.vendas.datalayer.dao.SincronizacaoDL;
import br.com.ixrafen.vendas.internetlayer.parser.ParserJSON;
import br.com.ixrafen.vendas.internetlayer.webservice.InternetUtils;
import br.com.ixrafen.vendas.model.Pacote;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Compares server and local record counts for sync and counts local changes still waiting to be
 * sent.
 */
public class SincronizacaoBL {
    private static final String TAG_CLASS = SincronizacaoBL.class.getName();
    private Context context;

    public SincronizacaoBL(Context context) {
        this.context = context;
    }

    /**
     * Asks the server for record counts since the last stored sync timestamp. Code 1 yields the
     * list. Codes 0 and -1 raise AplicacaoException with the server's text, not
     * CredencialException or DataHoraSyncException. A failed request maps to the "webservice
     * inaccessible" message.
     */
    public List<Long> obterQuantidadeRegistrosWebONLINE() throws AplicacaoException, CredencialException, DataHoraSyncException {
        InputStream inputStream = null;
        List<Long> arrQuantidadeRegistros;
        try {
            InternetUtils internetUtil = InternetUtils.getInstance();
            ParserJSON parser = new ParserJSON();
            String strDataHora = AppUtils.getInstance().preferenciaDataHoraServidorUltimaSincronizacao(this.context);
            try {
                inputStream = internetUtil.obterQuantidadeRegistrosWeb(AppUtils.getInstance().getCredencial(this.context), strDataHora);
            } catch (Exception e) {
                throw new AplicacaoException(this.context.getString(R.string.erro_webservice_inacessivel));
            }
            if (inputStream == null) {
                throw new AplicacaoException(this.context.getString(R.string.erro_webservice_retorno_vazio));
            }
            Pacote pacote = parser.tratarQuantidadeRegistrosWeb(inputStream);
            if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {
                try {
                    // Raw cast: elements are not checked to be Long until
                    // obterQuantidadeRegistrosNovos reads them.
                    arrQuantidadeRegistros = (List) pacote.getMensagem();
                } catch (Exception e) {
                    throw new AplicacaoException(this.context.getString(R.string.dados_malformatados));
                }
            } else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
                throw new AplicacaoException(pacote.getErro());
            } else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {
                throw new AplicacaoException(pacote.getErro());
            } else {
                throw new AplicacaoException(this.context.getString(R.string.erro_desconhecido_discreto));
            }
        } catch (IOException e) {
            throw new AplicacaoException(this.context.getString(R.string.dados_malformatados));
        } catch (XmlPullParserException e) {
            throw new AplicacaoException(this.context.getString(R.string.parser_erro));
        } catch (SQLException e) {
            throw new AplicacaoException(this.context.getString(R.string.parser_erro));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return arrQuantidadeRegistros;
    }

    /**
     * Fetches the server's current date-time as a string. Code 1 yields the value; 0 and -1 raise
     * the server's error text; other codes raise a generic message.
     */
    public String obterDataHoraServidorONLINE() throws AplicacaoException, CredencialException, DataHoraSyncException {
        InputStream inputStream = null;
        String dataHora;
        try {
            InternetUtils internetUtil = InternetUtils.getInstance();
            ParserJSON parser = new ParserJSON();
            try {
                inputStream = internetUtil.obterDataHoraServidor(AppUtils.getInstance().getCredencial(this.context));
            } catch (Exception e) {
                throw new AplicacaoException(this.context.getString(R.string.erro_webservice_inacessivel));
            }
            if (inputStream == null) {
                throw new AplicacaoException(this.context.getString(R.string.erro_webservice_retorno_vazio));
            }
            Pacote pacote = parser.tratarObterDataHora(inputStream);
            if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {
                try {
                    // A message that is not a String becomes the malformed-data error.
                    dataHora = (String) pacote.getMensagem();
                } catch (Exception e) {
                    throw new AplicacaoException(this.context.getString(R.string.dados_malformatados));
                }
            } else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
                throw new AplicacaoException(String.valueOf(pacote.getErro()));
            } else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {
                throw new AplicacaoException(String.valueOf(pacote.getErro()));
            } else {
                throw new AplicacaoException(this.context.getString(R.string.erro_desconhecido_discreto));
            }
        } catch (IOException e) {
            throw new AplicacaoException(this.context.getString(R.string.dados_malformatados));
        } catch (XmlPullParserException e) {
            throw new AplicacaoException(this.context.getString(R.string.parser_erro));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return dataHora;
    }

    /**
     * Local record counts for the current seller. Returns null on any Exception, including a
     * missing credential.
     */
    public long[] obterQuantidadeRegistrosLocal() {
        SincronizacaoDL sincronizacaoDL = null;
        try {
            sincronizacaoDL = new SincronizacaoDL(this.context);
            sincronizacaoDL.open();
            String emailVendedor = AppUtils.getInstance().getCredencial(this.context).getEmail();
            long[] arrQuantidadeRegistros = sincronizacaoDL.obterQuantidadeRegistros(emailVendedor);
            if (sincronizacaoDL == null) {
                return arrQuantidadeRegistros;
            }
            sincronizacaoDL.close();
            return arrQuantidadeRegistros;
        } catch (Exception e) {
            if (sincronizacaoDL == null) {
                return null;
            }
            sincronizacaoDL.close();
            return null;
        } catch (Throwable th) {
            if (sincronizacaoDL != null) {
                sincronizacaoDL.close();
            }
            throw th;
        }
    }

    /**
     * Per-category difference between server and local counts for the first five categories, e.g.
     * web 12 vs local 9 -> 3. Both arrays need at least five entries. Fewer entries, or a null
     * element, raise an exception here, and the method returns null.
     */
    public long[] obterQuantidadeRegistrosNovos(List<Long> arrQuantidadeRegistrosWeb) {
        SincronizacaoDL sincronizacaoDL = null;
        try {
            long[] arrQuantidadeRegistrosNovos = new long[ConstantsBL.SINCRONIZACAO_QUANTIDADE_ENTIDADES];
            sincronizacaoDL = new SincronizacaoDL(this.context);
            sincronizacaoDL.open();
            String emailVendedor = AppUtils.getInstance().getCredencial(this.context).getEmail();
            long[] arrQuantidadeRegistrosLocal = sincronizacaoDL.obterQuantidadeRegistros(emailVendedor);
            for (int i = 0; i < ConstantsBL.SINCRONIZACAO_QUANTIDADE_ENTIDADES; i++) {
                // The absolute value counts mismatches without direction: web 4 vs local 7 also
                // gives 3.
                arrQuantidadeRegistrosNovos[i] = Math.abs(arrQuantidadeRegistrosWeb.get(i).longValue() - arrQuantidadeRegistrosLocal[i]);
            }
            if (sincronizacaoDL == null) {
                return arrQuantidadeRegistrosNovos;
            }
            sincronizacaoDL.close();
            return arrQuantidadeRegistrosNovos;
        } catch (Exception e) {
            if (sincronizacaoDL == null) {
                return null;
            }
            sincronizacaoDL.close();
            return null;
        } catch (Throwable th) {
            if (sincronizacaoDL != null) {
                sincronizacaoDL.close();
            }
            throw th;
        }
    }

    /**
     * Sums records waiting to be sent for the current seller and segment. These are edited
     * clients, edited products, completed orders and pending historical orders. Returns 0 on any
     * Exception, so 0 cannot tell "nothing pending" from a failure.
     */
    public long quantidadeRegistrosPendentesEnvio() {
        long resultado = 0;
        ClienteDL clienteDL = null;
        ProdutoDL produtoDL = null;
        PedidoDL pedidoDL = null;
        try {
            int i;
            clienteDL = new ClienteDL(this.context);
            clienteDL.open();
            produtoDL = new ProdutoDL(this.context);
            produtoDL.open();
            pedidoDL = new PedidoDL(this.context);
            pedidoDL.open();
            String emailVendedor = AppUtils.getInstance().getCredencial(this.context).getEmail();
            // The segment is the first two characters of the filial code, e.g. "0123" -> "01".
            // GrupoBL uses the full code instead.
            String idSegmentacao = FilialBL.obterIdSegmentacao(AppUtils.getInstance().getCredencial(this.context).getCodigoFilial());
            long[] marrRegistros = new long[ConstantsBL.SINCRONIZACAO_QUANTIDADE_ENTIDADES];
            marrRegistros[ConstantsBL.SINCRONIZACAO_POSICAO_CLIENTE] = clienteDL.quantidadeRegistrosEditados(emailVendedor, idSegmentacao);
            marrRegistros[ConstantsBL.SINCRONIZACAO_POSICAO_PRODUTO] = produtoDL.quantidadeRegistrosEditados(emailVendedor, idSegmentacao);
            marrRegistros[ConstantsBL.SINCRONIZACAO_POSICAO_PEDIDO] = pedidoDL.quantidadeRegistrosCompletos(emailVendedor, idSegmentacao);
            marrRegistros[ConstantsBL.SINCRONIZACAO_POSICAO_HISTORICO_PEDIDO] = pedidoDL.quantidadeRegistrosHistoricosPendente(emailVendedor, idSegmentacao);
            int total = 0;
            for (i = 0; i < ConstantsBL.SINCRONIZACAO_QUANTIDADE_ENTIDADES; i++) {
                total = (int) (total + marrRegistros[i]);
            }
            resultado = total;
            if (clienteDL != null) {
                clienteDL.close();
            }
            if (produtoDL != null) {
                produtoDL.close();
            }
            if (pedidoDL != null) {
                pedidoDL.close();
            }
            return resultado;
        } catch (Exception e) {
            if (clienteDL != null) {
                clienteDL.close();
            }
            if (produtoDL != null) {
                produtoDL.close();
            }
            if (pedidoDL != null) {
                pedidoDL.close();
            }
            return 0;
        } catch (Throwable th) {
            if (clienteDL != null) {
                clienteDL.close();
            }
            if (produtoDL != null) {
                produtoDL.close();
            }
            if (pedidoDL != null) {
                pedidoDL.close();
            }
            throw th;
        }
    }
}
