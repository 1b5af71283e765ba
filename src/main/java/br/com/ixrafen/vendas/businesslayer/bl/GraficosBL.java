package br.com.ixrafen.vendas.businesslayer.bl;

import android.content.Context;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.internetlayer.parser.ParserJSON;
import br.com.ixrafen.vendas.internetlayer.webservice.InternetUtils;
import br.com.ixrafen.vendas.model.Pacote;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class GraficosBL {
    private static final String TAG_CLASS = GraficosBL.class.getName();
    private Context context = null;

    public GraficosBL(Context context) {
        this.context = context;
    }

    /**
     * Fetches chart data as a string map. Return code 1 yields the content; 0 and -1 raise the
     * server's error text; other codes raise a generic message. A failed request maps to "internet
     * required", and an empty reply to the empty-return message.
     */
    public HashMap<String, String> obterDadosONLINE() throws AplicacaoException {
        InputStream stream = null;
        HashMap<String, String> hashGraficos;
        try {
            InternetUtils internetUtil = InternetUtils.getInstance();
            ParserJSON parser = new ParserJSON();
            try {
                stream = internetUtil.obterDadosGraficos(AppUtils.getInstance().getCredencial(this.context));
            } catch (Exception e) {
                throw new AplicacaoException(this.context.getString(R.string.erro_internet_necessaria));
            }
            if (stream == null) {
                throw new AplicacaoException(this.context.getString(R.string.erro_webservice_retorno_vazio));
            }
            Pacote pacote = parser.tratarGraficos(stream);
            if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {
                try {
                    // Raw cast: content that is not a HashMap becomes the malformed-data error.
                    // Keys and values are not checked to be strings.
                    hashGraficos = (HashMap) pacote.getConteudo();
                } catch (Exception e) {
                    throw new AplicacaoException(this.context.getString(R.string.dados_malformatados));
                }
            } else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
                // String.valueOf turns a null error into the text "null".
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
            // The stream is closed on every exit; close failures are only logged.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    AppUtils.getInstance().logw(TAG_CLASS, e.getMessage());
                }
            }
        }
        return hashGraficos;
    }
}
