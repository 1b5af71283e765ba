package br.com.ixrafen.vendas.businesslayer.bl;

import android.content.Context;
import android.database.SQLException;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.exception.CredencialException;
import br.com.ixrafen.vendas.businesslayer.exception.DataHoraSyncException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.datalayer.dao.GrupoDL;
import br.com.ixrafen.vendas.internetlayer.parser.ParserJSON;
import br.com.ixrafen.vendas.internetlayer.webservice.InternetUtils;
import br.com.ixrafen.vendas.model.Credencial;
import br.com.ixrafen.vendas.model.Grupo;
import br.com.ixrafen.vendas.model.Pacote;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class GrupoBL {
    private static final String TAG_CLASS = GrupoBL.class.getName();
    private Context context;

    public GrupoBL(Context context) {
        this.context = context;
    }

    /**
     * Fetches groups by filtro and id. Both must be non-null because they are dereferenced after
     * the fetch. Only an unfiltered call, with both empty, that returns a non-empty list replaces
     * the local table. A failed request returns null rather than throwing, so callers must handle
     * both null and exceptions.
     */
    public List<Grupo> buscarGruposONLINE(String filtro, String id) throws AplicacaoException, CredencialException, DataHoraSyncException {
        InputStream inputStream = null;
        GrupoDL grupoDL = null;
        List<Grupo> arrGrupo;
        try {
            InternetUtils internetUtil = InternetUtils.getInstance();
            ParserJSON parser = new ParserJSON();
            try {
                inputStream = internetUtil.buscarGrupos(AppUtils.getInstance().getCredencial(this.context), filtro, id);
            } catch (Exception e) {
                // falha ao acessar o webservice: nenhum grupo retornado
                return null;
            }
            if (inputStream == null) {
                throw new AplicacaoException(this.context.getString(R.string.erro_webservice_retorno_vazio));
            }
            Pacote pacote = parser.tratarListaGrupos(inputStream);
            if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_NORMAL) {
                try {
                    // Unlike the other fetches, the list is read from getMensagem, not
                    // getConteudo.
                    arrGrupo = (List) pacote.getMensagem();
                } catch (Exception e) {
                    throw new AplicacaoException(this.context.getString(R.string.dados_malformatados));
                }
            } else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO) {
                // On code 0 the message must be a Credencial, and its token becomes the exception
                // text. Any other type throws ClassCastException, which is not caught here.
                throw new AplicacaoException(((Credencial) pacote.getMensagem()).getToken());
            } else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_ERRO_GENERICO) {
                // Code -1 maps to CredencialException and -2 to DataHoraSyncException, so callers
                // can tell them apart from AplicacaoException.
                throw new CredencialException(pacote.getErro());
            } else if (pacote.getCodigoRetorno() == Pacote.CODIGO_RETORNO_SINCRONIZAR_DATA_HORA) {
                throw new DataHoraSyncException(pacote.getErro());
            } else {
                throw new AplicacaoException(this.context.getString(R.string.erro_desconhecido));
            }
            // Filtered or empty results skip the cache refresh, so an empty server reply never
            // wipes the stored groups.
            if (!filtro.isEmpty() || !id.isEmpty() || arrGrupo == null || arrGrupo.size() <= 0) {
                return arrGrupo;
            }
            grupoDL = new GrupoDL(this.context);
            grupoDL.open();
            // Rows are scoped by email and the full filial code, not FilialBL.obterIdSegmentacao.
            // listarGruposOFFLINE reads with the same pair, so the two must stay in step.
            String emailVendedor = AppUtils.getInstance().getCredencial(this.context).getEmail();
            String idSegmentacao = AppUtils.getInstance().getCredencial(this.context).getCodigoFilial();
            grupoDL.deletarTodosInserirLista(arrGrupo, emailVendedor, idSegmentacao);
        } catch (IOException e) {
            throw new AplicacaoException(this.context.getString(R.string.dados_malformatados));
        } catch (XmlPullParserException e) {
            throw new AplicacaoException(this.context.getString(R.string.parser_erro));
        } catch (SQLException e) {
            throw new AplicacaoException(this.context.getString(R.string.parser_erro));
        } finally {
            // Runs on every exit, including the early returns. Stream close errors are ignored.
            if (grupoDL != null) {
                grupoDL.close();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return arrGrupo;
    }

    /**
     * Reads cached groups for the current seller and filial. Returns null on any Exception,
     * including a missing credential.
     */
    public List<Grupo> listarGruposOFFLINE() {
        GrupoDL grupoDL = null;
        try {
            grupoDL = new GrupoDL(this.context);
            grupoDL.open();
            String emailVendedor = AppUtils.getInstance().getCredencial(this.context).getEmail();
            String idSegmentacao = AppUtils.getInstance().getCredencial(this.context).getCodigoFilial();
            List<Grupo> arrGrupo = grupoDL.listar(idSegmentacao, emailVendedor);
            if (grupoDL == null) {
                return arrGrupo;
            }
            grupoDL.close();
            return arrGrupo;
        } catch (Exception e) {
            if (grupoDL == null) {
                return null;
            }
            grupoDL.close();
            return null;
        } catch (Throwable th) {
            if (grupoDL != null) {
                grupoDL.close();
            }
            throw th;
        }
    }
}
