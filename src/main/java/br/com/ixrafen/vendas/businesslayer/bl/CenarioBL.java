package br.com.ixrafen.vendas.businesslayer.bl;

import android.content.Context;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.internetlayer.parser.ParserJSON;
import br.com.ixrafen.vendas.internetlayer.webservice.InternetUtils;
import br.com.ixrafen.vendas.model.Cenario;
import br.com.ixrafen.vendas.model.Pacote;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class CenarioBL {
    private static final String TAG_CLASS = CenarioBL.class.getName();
    private Context context;

    public CenarioBL(Context context) {
        this.context = context;
    }

    /**
     * Fetches scenarios matching the query. Return code 1 yields the content as a list. Codes 0
     * and -1 raise the server's error text, and any other code raises a generic message. A failed
     * request maps to the "internet required" message, and an empty reply to the empty-return
     * message.
     */
    public List<Cenario> buscarONLINE(String query) throws AplicacaoException {
        InputStream inputStream = null;
        List<Cenario> list;
        try {
            InternetUtils internetUtil = InternetUtils.getInstance();
            ParserJSON parser = new ParserJSON();
            try {
                inputStream = internetUtil.buscarCenarios(AppUtils.getInstance().getCredencial(this.context), query);
            } catch (Exception e) {
                throw new AplicacaoException(this.context.getString(R.string.erro_internet_necessaria));
            }
            if (inputStream == null) {
                throw new AplicacaoException(this.context.getString(R.string.erro_webservice_retorno_vazio));
            }
            Pacote pacote = parser.tratarBuscarCenarios(inputStream);
            if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {
                try {
                    // Unchecked raw cast: content that is not a List becomes the malformed-data
                    // error, but element types are not checked here.
                    list = (List) pacote.getConteudo();
                } catch (Exception e) {
                    throw new AplicacaoException(this.context.getString(R.string.dados_malformatados));
                }
            } else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
                // String.valueOf makes a null error become the text "null" rather than a null
                // message.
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
            // The stream is closed on every exit; a failure to close is only logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AppUtils.getInstance().logw(TAG_CLASS, e.getMessage());
                }
            }
        }
        return list;
    }
}
