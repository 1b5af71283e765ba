/*
 * Builds JSON requests for the sales backend and posts them over OkHttp, returning the raw
 * response body for callers to parse. Each request method that contacts the server follows the
 * same order: it clears the shared postParameters map and adds the common app and device fields.
 * It then sets the WS action, and usually the TOKEN, at the top level, and puts call-specific
 * values into a nested map under PARAMS. getJsonObjectFromMap turns that map into a JSONObject,
 * serialising lists of Cliente, Produto, ItemPedido and HistoricoPedido through the set*Obj
 * helpers. conectarWebservice refuses calls not flagged online-only while the offline preference
 * is on, and otherwise returns the body stream of a 200 response or null. The singleton holds one
 * postParameters map, so requests must run one at a time, and init must supply a Context before
 * any call that checks the offline preference.
 */
package br.com.ixrafen.vendas.internetlayer.webservice;

import android.content.Context;

import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.model.Credencial;
import br.com.ixrafen.vendas.model.HistoricoPedido;
import br.com.ixrafen.vendas.model.ItemPedido;
import br.com.ixrafen.vendas.model.Pedido;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.model.Usuario;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single instance obtained through getInstance; all request state lives in its fields, so every
 * caller shares the same parameter map.
 */
public class InternetUtils{

    private static final String TAG_CLASS = InternetUtils.class.getName();
    /**
     * 60 * 1000 = 60000 milliseconds, applied separately to connect and to read, so a slow server
     * can hold a call for up to about two minutes in total.
     */
    private static final int HTTP_TIMEOUT = 60 * 1000;
    /**
     * The system property vendas.ws.dominio points the app at another server (the replacement in stubs/).
     */
    private static final String DOMINIO_PRODUCAO = System.getProperty("vendas.ws.dominio", "https://pedidos-api.example");

    /**
     * Every request goes to this single endpoint as a POST; the server tells calls apart only by
     * the WS value in the JSON body.
     */
    private static final String URL_WEBSERVICE = DOMINIO_PRODUCAO+"/ws/client.apw";
    /**
     * Sent as the body type of every request so the server reads the payload as UTF-8 JSON.
     */
    private static final MediaType MIME_JSON = MediaType.parse("application/json; charset=utf-8");

    private static final Exception exDebugOffline = new Exception("Debug Offline");
    private static final Exception exTrabalharOffline = new Exception("Configuração 'Trabalhar Offline' habilitada");

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static InternetUtils instance;
    /**
     * Set by init and read only by conectarWebservice to check the offline preference; it stays
     * null until init is called.
     */
    private Context context;

    /**
     * Key of the nested object that holds call-specific values, kept apart from the top-level
     * fields such as WS, TOKEN and the app identification.
     */
    private static final String KEY_POST_PARAMS = "PARAMS";
    /**
     * Action names placed under the WS key; each public request method picks exactly one of them.
     */
    private static final String WEBSERVICE_PARVALUE_BUSCAR_CLIENTES = "buscar_clientes";
    private static final String WEBSERVICE_PARVALUE_BUSCAR_PRODUTOS = "buscar_produtos";
    private static final String WEBSERVICE_PARVALUE_BUSCAR_GRUPOS = "buscar_grupos";
    private static final String WEBSERVICE_PARVALUE_OBTER_DATAHORA = "obter_datahora";
    private static final String WEBSERVICE_PARVALUE_FAZER_LOGIN = "login";
    private static final String WEBSERVICE_PARVALUE_FAZER_CADASTRO = "cadastrar_usuario";
    private static final String WEBSERVICE_PARVALUE_ALTERAR_SENHA = "alterar_senha";
    private static final String WEBSERVICE_PARVALUE_CONTAR_REGISTROS_WEB = "contar_registros";
    private static final String WEBSERVICE_PARVALUE_ESQUECI_SENHA = "esqueci_senha";
    private static final String WEBSERVICE_PARVALUE_BUSCAR_CENARIOS = "buscar_cenarios";
    private static final String WEBSERVICE_PARVALUE_GRAFICOS = "relatorios";
    private static final String WEBSERVICE_PARVALUE_LISTAR_PEDIDOS = "buscar_pedidos";
    private static final String WEBSERVICE_PARVALUE_ATUALIZAR_CLIENTE = "atualizar_clientes";
    private static final String WEBSERVICE_PARVALUE_CADASTRAR_CLIENTE = "cadastrar_clientes";
    private static final String WEBSERVICE_PARVALUE_ATUALIZAR_PRODUTO = "atualizar_produtos";
    private static final String WEBSERVICE_PARVALUE_CADASTRAR_PRODUTO = "cadastrar_produto";
    private static final String WEBSERVICE_PARVALUE_OBTER_DADOS_CADASTRAIS = "obter_dados_cadastrais";
    private static final String WEBSERVICE_PARVALUE_CADASTRAR_PEDIDO = "cadastrar_pedido";
    private static final String WEBSERVICE_PARVALUE_ATUALIZAR_PEDIDO_STATUS = "atualizar_historicos_pedido";
    private static final String WEBSERVICE_PARVALUE_SINCRONIZAR_CLIENTES = "sincronizar_clientes";
    private static final String WEBSERVICE_PARVALUE_SINCRONIZAR_PEDIDOS = "sincronizar_pedidos";
    private static final String WEBSERVICE_PARVALUE_SINCRONIZAR_ITENS_PEDIDOS = "sincronizar_itens_pedidos";
    private static final String WEBSERVICE_PARVALUE_SINCRONIZAR_HISTORICOS_PEDIDOS = "sincronizar_historicos_pedidos";
    private static final String WEBSERVICE_PARVALUE_SINCRONIZAR_PRODUTOS = "sincronizar_produtos";
    /**
     * Field names used in the request JSON, some at the top level and some inside the PARAMS
     * object, depending on which adicionarParametro variant adds them.
     */
    private static final String WEBSERVICE_PARNAME_QUERY = "QUERY";
    private static final String WEBSERVICE_PARNAME_DATA_UPDATE = "DATA_UPDATE";
    private static final String WEBSERVICE_PARNAME_PAGINACAO_INICIO = "PG_INICIO";
    private static final String WEBSERVICE_PARNAME_PAGINACAO_TAMANHO = "PG_TAMANHO";
    private static final String WEBSERVICE_PARNAME_PAGINACAO_HABILITADA = "PG_HABILITADO";
    private static final String WEBSERVICE_PARNAME_ACAO = "WS";
    private static final String WEBSERVICE_PARNAME_APPID = "APPID";
    private static final String WEBSERVICE_PARNAME_APP_VERSION_CODE = "APP_VERSION_CODE";
    private static final String WEBSERVICE_PARNAME_APP_VERSION_NAME = "APP_VERSION_NAME";
    private static final String WEBSERVICE_PARNAME_ANDROID_ID = "ANDROID_ID";
    private static final String WEBSERVICE_PARNAME_TOKEN = "TOKEN";
    private static final String WEBSERVICE_PARNAME_EMAIL = "EMAIL";
    private static final String WEBSERVICE_PARNAME_NOME = "NOME";
    private static final String WEBSERVICE_PARNAME_CPF = "CPF";
    private static final String WEBSERVICE_PARNAME_DDD_1 = "DDD_1";
    private static final String WEBSERVICE_PARNAME_CELULAR_1 = "CELULAR_1";
    private static final String WEBSERVICE_PARNAME_IS_WHATSAPP_1 = "IS_WHATSAPP_1";
    private static final String WEBSERVICE_PARNAME_DDD_2 = "DDD_2";
    private static final String WEBSERVICE_PARNAME_CELULAR_2 = "CELULAR_2";
    private static final String WEBSERVICE_PARNAME_IS_WHATSAPP_2 = "IS_WHATSAPP_2";
    private static final String WEBSERVICE_PARNAME_SENHA = "PASSWD";
    private static final String WEBSERVICE_PARNAME_SENHA_NOVA = "PASSWD2";
    private static final String WEBSERVICE_PARNAME_ID = "ID";
    private static final String WEBSERVICE_PARNAME_UF = "UF";
    private static final String WEBSERVICE_PARNAME_MUNICIPIO = "MUNICIPIO";
    private static final String WEBSERVICE_PARNAME_ARRAY = "ARRAYLIST";
    private static final String WEBSERVICE_PARNAME_ARRAY_ITENS = "ARRAYLIST_ITENS";
    private static final String WEBSERVICE_PARNAME_ARRAY_HISTORICOS = "ARRAYLIST_HISTORICOS";
    private static final String WEBSERVICE_PARVALUE_PORTALID = "1";

    /**
     * JSON keys for client records, used by setClienteJobj when a client list is serialised.
     */
    private final String KEY_CLIENTE_COD = "A1_COD";
    private final String KEY_CLIENTE_NOME = "A1_NOME";
    private final String KEY_CLIENTE_PESSOA = "A1_PESSOA";
    private final String KEY_CLIENTE_NOME_REDUZ = "A1_NREDUZ";
    private final String KEY_CLIENTE_END = "A1_END";
    private final String KEY_CLIENTE_BAIRRO = "A1_BAIRRO";
    private final String KEY_CLIENTE_CEP = "A1_CEP";
    private final String KEY_CLIENTE_MUNCIPIO = "A1_MUN";
    private final String KEY_CLIENTE_UF = "A1_UF";
    private final String KEY_CLIENTE_DDD = "A1_DDD";
    private final String KEY_CLIENTE_TEL = "A1_TEL";
    private final String KEY_CLIENTE_WHATSAPP = "A1_WHATSAPP";
    private final String KEY_CLIENTE_CONTATO = "A1_CONTATO";
    private final String KEY_CLIENTE_CPF_CNPJ = "A1_CPFCNPJ";
    private final String KEY_CLIENTE_INSCR = "A1_INSCR";
    private final String KEY_CLIENTE_INSCRM = "A1_INSCRM";
    private final String KEY_CLIENTE_EMAIL = "A1_EMAIL";
    private final String KEY_CLIENTE_HPAGE = "A1_HPAGE";
    private final String KEY_CLIENTE_COND = "A1_COND";
    private final String KEY_CLIENTE_BLOQUEADO = "A1_BLOQUEADO";
    private final String KEY_CLIENTE_DELETADO = "A1_DELETADO";

    /**
     * Keys sent inside PARAMS by incluirPedido for the order header.
     */
    private final String KEY_PEDIDO_COD_CLIENTE = "C5_CODCLI";
    private final String KEY_PEDIDO_NOME_CLIENTE = "C5_CLIENTE";
    private final String KEY_PEDIDO_ID_CLIENTE = "C5_ID_CLIENTE";
    private final String KEY_PEDIDO_PEDIDO_CLIENTE = "C5_PEDCLI";
    private final String KEY_PEDIDO_OBSERVACAO = "C5_OBS";
    private final String KEY_PEDIDO_PARCELAS = "C5_QTD_PARCELAS";
    private final String KEY_PEDIDO_ENTREGA = "C5_DT_ENTREGA";
    private final String KEY_PEDIDO_DESCONTO = "C5_DESCONTO";
    private final String KEY_PEDIDO_TOTAL = "C5_TOTAL_VALOR";
    private final String KEY_PEDIDO_FORMA_PAG = "C5_FORMPG";
    private final String KEY_PEDIDO_FORMA_PAG_ID = "C5_ID_FORMPG";

    /**
     * Keys written by setItemPedidoObj for each order item in the ARRAYLIST_ITENS array.
     */
    private final String KEY_ITEM_PEDIDO_ITEM = "C6_ITEM";
    private final String KEY_ITEM_PEDIDO_DESCRICAO = "C6_DESCRICAO";
    private final String KEY_ITEM_PEDIDO_CODIGO_PRODUTO = "C6_CODPRO";
    private final String KEY_ITEM_PEDIDO_ID_PRODUTO = "C6_ID_PRODUTO";
    private final String KEY_ITEM_PEDIDO_UNIDADE = "C6_UM";
    private final String KEY_ITEM_PEDIDO_QTD_VENDA = "C6_QTDVEN";
    private final String KEY_ITEM_PEDIDO_PRC_UNIT = "C6_PRCUNIT";
    private final String KEY_ITEM_PEDIDO_PRC_VENDA = "C6_PRCVEN";
    private final String KEY_ITEM_PEDIDO_DESCONTO = "C6_DESCONTO";
    private final String KEY_ITEM_PEDIDO_TOTAL = "C6_VALOR";
    private final String KEY_ITEM_PEDIDO_NOME_GRUPO = "C6_GRUPO";
    private final String KEY_ITEM_PEDIDO_ID_GRUPO = "C6_ID_GRUPO";

    /**
     * Keys for order status history entries; ID_PEDIDO is also used by atualizarPedidoStatus as a
     * plain PARAMS field.
     */
    private final String KEY_HISTORICO_PEDIDO_ID_PEDIDO = "ID_PEDIDO";
    private final String KEY_HISTORICO_PEDIDO_SIGLA = "HP_STATUS";
    private final String KEY_HISTORICO_PEDIDO_SEQUENCIAL = "HP_SEQUENCIAL";

    /**
     * Product keys, used both as plain PARAMS fields by incluirProduto and inside each array
     * element by setProdutoObj.
     */
    private final String KEY_PRODUTO_COD = "B1_COD";
    private final String KEY_PRODUTO_NOME = "B1_NOME";
    private final String KEY_PRODUTO_DESCRICAO = "B1_DESC";
    private final String KEY_PRODUTO_UNIDADE_MEDIDA = "B1_UM";
    private final String KEY_PRODUTO_GRUPO = "B1_GRUPO";
    private final String KEY_PRODUTO_PRECO_TABELA = "B1_PRCVEN";
    private final String KEY_PRODUTO_ESTOQUE = "B1_ESTOQUE";
    private final String KEY_PRODUTO_PESO = "B1_PESO";
    private final String KEY_PRODUTO_COD_BAR = "B1_CODBAR";


    private InternetUtils()
    {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static InternetUtils getInstance()
    {
        if(instance == null)
        {
            instance = new InternetUtils();
        }
        return instance;
    }

    /**
     * Must run before any request whose online-only flag is false, because conectarWebservice
     * passes this context to the offline-preference check.
     */
    public void init(Context context)
    {
        this.context = context;
    }

    /**
     * True once init has been given a non-null context.
     */
    public boolean isInicializado()
    {
        return context != null;
    }


    /*---------- Webservice ----------*/

    public InputStream logar(String email, String senha) throws Exception
    {
        // Login sends no TOKEN; the body is the common fields plus WS=login, with EMAIL and PASSWD
        // nested under PARAMS, for example
        // {"WS":"login","APPID":"PVANDROID",...,"PARAMS":{"EMAIL":e,"PASSWD":s}}.
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_FAZER_LOGIN);
        adicionarParametroSecundario(WEBSERVICE_PARNAME_EMAIL,email);
        adicionarParametroSecundario(WEBSERVICE_PARNAME_SENHA,senha);
        // Passing true marks the call online-only, so it is attempted even while the offline
        // preference is on.
        return conectarWebservice(getJsonObjectFromMap(postParameters),true);
    }

    public InputStream cadastrar(Usuario usuario) throws Exception {
        // Registration also runs without a token; every user field goes under PARAMS.
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_FAZER_CADASTRO);
        adicionarParametroSecundario(WEBSERVICE_PARNAME_NOME, usuario.getNome());
        adicionarParametroSecundario(WEBSERVICE_PARNAME_EMAIL, usuario.getEmail());
        adicionarParametroSecundario(WEBSERVICE_PARNAME_SENHA, usuario.getPassword());

        adicionarParametroSecundario(WEBSERVICE_PARNAME_CELULAR_1, usuario.getCelular());
        // The boolean is sent as the string "1" or "0", since the PARAMS map holds strings.
        adicionarParametroSecundario(WEBSERVICE_PARNAME_IS_WHATSAPP_1, usuario.getCelularIsWhatsApp()?"1":"0");

        return conectarWebservice(getJsonObjectFromMap(postParameters), true);
    }

    public InputStream testeEncoding(Credencial credencial, String email) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        // The action name is written inline rather than taken from a constant, and the TOKEN is
        // added after the PARAMS entry; order does not matter because both go into a map keyed by
        // name.
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,"teste_encoding");
        adicionarParametroSecundario(WEBSERVICE_PARNAME_EMAIL,email);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN,getCodigoFilialToken(credencial));
        // Goes through conectarTesteEncoding, which posts the same kind of request but never
        // checks the offline preference.
        return conectarTesteEncoding(getJsonObjectFromMap(postParameters),true);
    }


    public InputStream sincronizarRelogio(Credencial credencial) throws Exception
    {
        return null;
    }

    /**
     * Both passwords travel inside PARAMS as PASSWD and PASSWD2, with the token identifying the
     * user at the top level.
     */
    public InputStream alterarSenha(Credencial credencial , String senhaAtual, String senhaNova) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_ALTERAR_SENHA);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN,getCodigoFilialToken(credencial));
        adicionarParametroSecundario(WEBSERVICE_PARNAME_SENHA,senhaAtual);
        adicionarParametroSecundario(WEBSERVICE_PARNAME_SENHA_NOVA,senhaNova);
        return conectarWebservice(getJsonObjectFromMap(postParameters),true);
    }

    public InputStream obterQuantidadeRegistrosWeb(Credencial credencial, String strDataHora) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_CONTAR_REGISTROS_WEB);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN,getCodigoFilialToken(credencial));
        // With a null date the server gets no DATA_UPDATE at all, as opposed to an empty one.
        if(strDataHora != null)
        {
            adicionarParametroSecundario(WEBSERVICE_PARNAME_DATA_UPDATE, strDataHora);
        }

        return conectarWebservice(getJsonObjectFromMap(postParameters),true);
    }

    /**
     * Like login, this works without a token and only needs the e-mail.
     */
    public InputStream esqueciSenha(String email) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_ESQUECI_SENHA);
        adicionarParametroSecundario(WEBSERVICE_PARNAME_EMAIL,email);
        return conectarWebservice(getJsonObjectFromMap(postParameters),true);
    }

    public InputStream reenviarVerificacao(String email) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        // The action name is a literal; the request shape matches esqueciSenha.
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,"enviar_email_verificacao");
        adicionarParametroSecundario(WEBSERVICE_PARNAME_EMAIL,email);
        return conectarWebservice(getJsonObjectFromMap(postParameters),true);
    }

    public InputStream listarNotificacoes(Credencial credencial) throws Exception
    {
        return null;
    }

    public InputStream listarComissoes(Credencial credencial, String codigoMes) throws Exception
    {
        return null;
    }

    /**
     * The client list is stored under ARRAYLIST, where getJsonObjectFromMap turns each Cliente
     * into an object through setClienteJobj.
     */
    public InputStream atualizarClientes(Credencial credencial, List<Cliente> arrCliente, boolean isSincronizacao) throws Exception {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_ATUALIZAR_CLIENTE);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN,getCodigoFilialToken(credencial));
        adicionarParametroSecundario(WEBSERVICE_PARNAME_ARRAY,arrCliente);

        // isSincronizacao doubles as the online-only flag: true sends even when the user chose to
        // work offline, false makes conectarWebservice throw the offline exception in that case.
        return conectarWebservice(getJsonObjectFromMap(postParameters),isSincronizacao);
    }

    /**
     * Each Produto in the list is serialised through setProdutoObj under the ARRAYLIST key.
     */
    public InputStream atualizarProdutos(Credencial credencial, List<Produto> arrProduto, boolean isSincronizacao) throws Exception {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_ATUALIZAR_PRODUTO);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN,getCodigoFilialToken(credencial));
        adicionarParametroSecundario(WEBSERVICE_PARNAME_ARRAY,arrProduto);

        return conectarWebservice(getJsonObjectFromMap(postParameters),isSincronizacao);
    }

    /**
     * Same request shape as atualizarClientes; only the WS action differs.
     */
    public InputStream incluirClientes(Credencial credencial, List<Cliente> arrCliente, boolean isSincronizacao) throws Exception {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_CADASTRAR_CLIENTE);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN,getCodigoFilialToken(credencial));
        adicionarParametroSecundario(WEBSERVICE_PARNAME_ARRAY,arrCliente);

        return conectarWebservice(getJsonObjectFromMap(postParameters),isSincronizacao);
    }

    /**
     * A single product is sent as flat PARAMS fields, not as an array element, so the B1_* keys
     * sit directly inside PARAMS.
     */
    public InputStream incluirProduto(Credencial credencial, Produto produto, boolean isSincronizacao) throws Exception {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_CADASTRAR_PRODUTO);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN,getCodigoFilialToken(credencial));
        adicionarParametroSecundario(KEY_PRODUTO_NOME,produto.getNome());
        adicionarParametroSecundario(KEY_PRODUTO_COD,produto.getCodigo());
        adicionarParametroSecundario(KEY_PRODUTO_DESCRICAO,produto.getDescricao());
        adicionarParametroSecundario(KEY_PRODUTO_UNIDADE_MEDIDA,produto.getUnidade());
        // The table price is turned into its String form because PARAMS values are cast to String
        // during JSON building; setProdutoObj, by contrast, puts the raw value.
        adicionarParametroSecundario(KEY_PRODUTO_PRECO_TABELA,String.valueOf(produto.getPrecoTabela()));

        return conectarWebservice(getJsonObjectFromMap(postParameters),isSincronizacao);
    }

    public InputStream buscarCenarios(Credencial credencial, String query) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_BUSCAR_CENARIOS);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN, getCodigoFilialToken(credencial));
        // The query counts only after trimming and must be longer than 3 characters: "abc" or "
        // abc  " are dropped, "abcd" is sent as given.
        if(query != null && query.trim().length() > 3)
        {
            // Unlike the other searches, the query goes to the top level, not inside PARAMS.
            adicionarParametroBase(WEBSERVICE_PARNAME_QUERY, query);
        }

        return conectarWebservice(getJsonObjectFromMap(postParameters), true);
    }

    public InputStream buscarClientes(Credencial credencial, String filtro) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_BUSCAR_CLIENTES);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN, getCodigoFilialToken(credencial));
        // The check does not trim, so a filter of only spaces is still sent.
        if(filtro != null && filtro.length() > 0)
        {
            adicionarParametroSecundario(WEBSERVICE_PARNAME_QUERY, filtro);
        }


        // Searches pass false, so they fail with the offline exception whenever the offline
        // preference is enabled.
        return conectarWebservice(getJsonObjectFromMap(postParameters), false);
    }

    public InputStream obterCliente(Credencial credencial, String id) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_BUSCAR_CLIENTES);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN, getCodigoFilialToken(credencial));
        // Reuses the client search action; an ID inside PARAMS narrows it to one client, and a
        // null id sends the plain search.
        if(id != null)
        {
            adicionarParametroSecundario(WEBSERVICE_PARNAME_ID, id);
        }

        return conectarWebservice(getJsonObjectFromMap(postParameters), false);
    }

    /**
     * Both a text filter and an id may be sent together; each is added only when present, the
     * filter only when non-empty.
     */
    public InputStream buscarPedidos(Credencial credencial, String filtro, String id) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_LISTAR_PEDIDOS);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN, getCodigoFilialToken(credencial));
        if(filtro != null && filtro.length() > 0)
        {
            adicionarParametroSecundario(WEBSERVICE_PARNAME_QUERY, filtro);
        }
        if(id != null)
        {
            adicionarParametroSecundario(WEBSERVICE_PARNAME_ID, id);
        }

        return conectarWebservice(getJsonObjectFromMap(postParameters), false);
    }

    public InputStream buscarGrupos(Credencial credencial, String filtro,  String id) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_BUSCAR_GRUPOS);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN, getCodigoFilialToken(credencial));
        // Here both the filter and the id are skipped when empty, not just when null.
        if(filtro != null && filtro.length() > 0) adicionarParametroSecundario(WEBSERVICE_PARNAME_QUERY, filtro);
        if(id != null && id.length() > 0) adicionarParametroSecundario(WEBSERVICE_PARNAME_ID, id);

        return conectarWebservice(getJsonObjectFromMap(postParameters), false);
    }

    /**
     * Online-only, so it runs even in offline mode; the body carries only the common fields, WS
     * and TOKEN.
     */
    public InputStream obterDataHoraServidor(Credencial credencial) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_OBTER_DATAHORA);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN, getCodigoFilialToken(credencial));

        return conectarWebservice(getJsonObjectFromMap(postParameters), true);
    }


    public InputStream buscarProdutos(Credencial credencial, String filtro) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_BUSCAR_PRODUTOS);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN, getCodigoFilialToken(credencial));

        // Emptiness is tested on the trimmed text, but the untrimmed filter is what gets sent, so
        // " ab " goes out with its spaces.
        if(filtro != null && filtro.trim().length() > 0)
        {
            adicionarParametroSecundario(WEBSERVICE_PARNAME_QUERY, filtro);
        }

        return conectarWebservice(getJsonObjectFromMap(postParameters), false);
    }

    /**
     * Fetches the account data tied to the token; no PARAMS object is created because no secondary
     * value is added.
     */
    public InputStream obterUsuario(Credencial credencial) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_OBTER_DADOS_CADASTRAIS);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN, getCodigoFilialToken(credencial));

        return conectarWebservice(getJsonObjectFromMap(postParameters), true);
    }

    public InputStream obterNotificacao(Credencial credencial, String idNotificacao) throws Exception
    {
        return null;
    }

    /**
     * Online-only request with no PARAMS; the server decides the report content from the token
     * alone.
     */
    public InputStream obterDadosGraficos(Credencial credencial) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_GRAFICOS);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN, getCodigoFilialToken(credencial));

        return conectarWebservice(getJsonObjectFromMap(postParameters), true);
    }

    public InputStream obterProduto(Credencial credencial, String id) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_BUSCAR_PRODUTOS);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN, getCodigoFilialToken(credencial));
        // The id is always added, even when null; JSONObject drops a key whose value is null, so a
        // null id gives a request with no ID field.
        adicionarParametroSecundario(WEBSERVICE_PARNAME_ID, id);

        return conectarWebservice(getJsonObjectFromMap(postParameters), false);
    }

    /**
     * Same action as buscarPedidos, with the id always put into PARAMS.
     */
    public InputStream obterPedido(Credencial credencial, String id) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_LISTAR_PEDIDOS);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN, getCodigoFilialToken(credencial));
        adicionarParametroSecundario(WEBSERVICE_PARNAME_ID, id);

        return conectarWebservice(getJsonObjectFromMap(postParameters), false);
    }

    /**
     * Builds the order header as flat PARAMS fields and the items and status history as arrays,
     * all in one request.
     */
    public InputStream incluirPedido(Credencial credencial, Pedido pedido, boolean isSincronizacao) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_CADASTRAR_PEDIDO);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN, getCodigoFilialToken(credencial));
        // Requires pedido.getCliente() to be non-null; the client id, code and name are all read
        // from it.
        adicionarParametroSecundario(KEY_PEDIDO_ID_CLIENTE, pedido.getCliente().getId());
        adicionarParametroSecundario(KEY_PEDIDO_COD_CLIENTE, pedido.getCliente().getCodigo());
        adicionarParametroSecundario(KEY_PEDIDO_NOME_CLIENTE, pedido.getCliente().getNome());
        adicionarParametroSecundario(KEY_PEDIDO_OBSERVACAO, pedido.getObservacao());
        adicionarParametroSecundario(KEY_PEDIDO_PARCELAS, pedido.getParcela());
        // Discount and total are numbers converted to their String form, for example 12.5 becomes
        // "12.5".
        adicionarParametroSecundario(KEY_PEDIDO_DESCONTO, String.valueOf(pedido.getDescontoGlobal()));
        adicionarParametroSecundario(KEY_PEDIDO_TOTAL, String.valueOf(pedido.getValorTotal()));
        // The delivery date is parsed from the order's stored text and reformatted by
        // ConverterUtils before it is sent.
        adicionarParametroSecundario(KEY_PEDIDO_ENTREGA, ConverterUtils.getInstance().dateToStringYYYYMMDD_comseparador(ConverterUtils.getInstance().stringDDMMYYYYToDate(pedido.getEntrega())));
        adicionarParametroSecundario(KEY_PEDIDO_FORMA_PAG, pedido.getFormaPagamento());
        // The payment id is looked up from the payment name and sent as text.
        adicionarParametroSecundario(KEY_PEDIDO_FORMA_PAG_ID, String.valueOf(pedido.getFormaPagamentoId(pedido.getFormaPagamento())));
        // Both lists must be non-null: getJsonObjectFromMap iterates them with for-each, which
        // throws NullPointerException on a null list.
        adicionarParametroSecundario(WEBSERVICE_PARNAME_ARRAY_ITENS, pedido.getArrItemPedido());
        adicionarParametroSecundario(WEBSERVICE_PARNAME_ARRAY_HISTORICOS, pedido.getArrHistoricoPedido());

        return conectarWebservice(getJsonObjectFromMap(postParameters), isSincronizacao);
    }

    /**
     * Sends the order id plus a list of history entries; each entry also carries its own ID_PEDIDO
     * through setHistoricoPedidoObj.
     */
    public InputStream atualizarPedidoStatus(Credencial credencial, Pedido pedido, List<HistoricoPedido> arrHistoricoPedido, boolean isSincronizacao) throws Exception
    {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_ATUALIZAR_PEDIDO_STATUS);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN, getCodigoFilialToken(credencial));
        // The plain order id field and the array share the PARAMS object; the array goes under the
        // generic ARRAYLIST key, not ARRAYLIST_HISTORICOS.
        adicionarParametroSecundario(KEY_HISTORICO_PEDIDO_ID_PEDIDO, pedido.getId());
        adicionarParametroSecundario(WEBSERVICE_PARNAME_ARRAY, arrHistoricoPedido);

        return conectarWebservice(getJsonObjectFromMap(postParameters), isSincronizacao);
    }

    /**
     * The five synchronisation methods differ only in the WS action; each is online-only and sends
     * DATA_UPDATE only when a date is given.
     */
    public InputStream sincronizarClientes(Credencial credencial, String strDataHora) throws Exception {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_SINCRONIZAR_CLIENTES);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN,getCodigoFilialToken(credencial));
        // A null date leaves DATA_UPDATE out, so the server receives no cut-off date.
        if(strDataHora != null) adicionarParametroSecundario(WEBSERVICE_PARNAME_DATA_UPDATE,strDataHora);

        return conectarWebservice(getJsonObjectFromMap(postParameters), true);
    }

    /**
     * Same pattern as sincronizarClientes, for products.
     */
    public InputStream sincronizarProdutos(Credencial credencial, String strDataHora) throws Exception {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_SINCRONIZAR_PRODUTOS);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN,getCodigoFilialToken(credencial));
        if(strDataHora != null) adicionarParametroSecundario(WEBSERVICE_PARNAME_DATA_UPDATE,strDataHora);

        return conectarWebservice(getJsonObjectFromMap(postParameters), true);
    }

    /**
     * Same pattern, for order headers.
     */
    public InputStream sincronizarPedidos(Credencial credencial, String strDataHora) throws Exception {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_SINCRONIZAR_PEDIDOS);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN,getCodigoFilialToken(credencial));
        if(strDataHora != null) adicionarParametroSecundario(WEBSERVICE_PARNAME_DATA_UPDATE,strDataHora);

        return conectarWebservice(getJsonObjectFromMap(postParameters), true);
    }

    /**
     * Same pattern, for order items.
     */
    public InputStream sincronizarItensPedidos(Credencial credencial, String strDataHora) throws Exception {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_SINCRONIZAR_ITENS_PEDIDOS);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN,getCodigoFilialToken(credencial));
        if(strDataHora != null) adicionarParametroSecundario(WEBSERVICE_PARNAME_DATA_UPDATE,strDataHora);

        return conectarWebservice(getJsonObjectFromMap(postParameters), true);
    }

    /**
     * Same pattern, for order status history.
     */
    public InputStream sincronizarHistoricosPedidos(Credencial credencial, String strDataHora) throws Exception {
        postParameters.clear();
        criarParametrosComuns();
        adicionarParametroBase(WEBSERVICE_PARNAME_ACAO,WEBSERVICE_PARVALUE_SINCRONIZAR_HISTORICOS_PEDIDOS);
        adicionarParametroBase(WEBSERVICE_PARNAME_TOKEN,getCodigoFilialToken(credencial));
        if(strDataHora != null) adicionarParametroSecundario(WEBSERVICE_PARNAME_DATA_UPDATE,strDataHora);

        return conectarWebservice(getJsonObjectFromMap(postParameters), true);
    }

    //Conectar
    private InputStream conectarWebservice(JSONObject json, boolean isExclusivoOnline) throws Exception
    {
        // Calls that are not online-only are refused when the user chose to work offline
        if(!isExclusivoOnline && AppUtils.getInstance().preferenciaTrabalharOffline(context))
        {
            // This is thrown before the try block, so it is not logged, and it is always the same
            // shared Exception object.
            throw exTrabalharOffline;
        }

        try
        {
            // Network and protocol errors from conectar land in the catch below.
            Response response = conectar(json);
            // Only status 200 yields a stream; any other status and a null json both give null, so
            // callers must check for null before reading.
            return response != null && response.code() == 200 ? response.body().byteStream() : null;
        }
        catch (Exception ex)
        {
            // Logs only the message and then rethrows, so the caller still receives the original
            // exception type.
            AppUtils.getInstance().logw(TAG_CLASS, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Builds a fresh OkHttpClient per request with the shared timeouts and posts the JSON
     * synchronously, blocking the calling thread until the response or a timeout.
     */
    private Response conectar(JSONObject json) throws Exception
    {
        OkHttpClient client;
        // A null json skips the network entirely, which conectarWebservice reports as a null
        // stream.
        if(json == null) return null;
        client = new OkHttpClient();
        client.setConnectTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS);
        client.setReadTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS);

        // The whole JSONObject is sent as its compact string form with the JSON media type.
        RequestBody body = RequestBody.create(MIME_JSON, json.toString());
        Request request = new Request.Builder()
                .url(URL_WEBSERVICE)
                .post(body)
                .build();
        // execute returns for any HTTP status; only I/O failures or timeouts throw here.
        Response response = client.newCall(request).execute();
        return response;
    }

    /**
     * Adds the app identification to the top level of every request: a fixed app id, the version
     * code and name, and the Android device id.
     */
    private void criarParametrosComuns()
    {
        adicionarParametroBase(WEBSERVICE_PARNAME_APPID, "PVANDROID");
        // The version code is turned into a String by concatenation with "", since base parameters
        // are typed as String; these lookups use AppUtils' context, not the one given to init.
        adicionarParametroBase(WEBSERVICE_PARNAME_APP_VERSION_CODE,  AndroidUtils.getInstance().getAppVersionCode(AppUtils.getInstance().getContext())+"");
        adicionarParametroBase(WEBSERVICE_PARNAME_APP_VERSION_NAME, AndroidUtils.getInstance().getAppVersionName(AppUtils.getInstance().getContext()));
        adicionarParametroBase(WEBSERVICE_PARNAME_ANDROID_ID, AndroidUtils.getInstance().getAndroidID(AppUtils.getInstance().getContext()));
    }

    /**
     * The token travels at the top level under TOKEN; a null credencial throws
     * NullPointerException here, before any network call.
     */
    public String getCodigoFilialToken(Credencial credencial)
    {
        return credencial.getToken();
    }


    //AUXILIARES
    public String convertStreamToString(InputStream is)
    {
        // Decodes with the platform default charset, as no charset is given to InputStreamReader.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try
        {
            // readLine removes the line ending, so "\r\n" and "\n" endings are both accepted.
            while ((line = reader.readLine()) != null)
            {
                // A newline is appended after every line, so "a\r\nb" becomes "a\nb\n", and an
                // empty stream gives "".
                sb.append(line + "\n");
            }
        }
        catch (IOException e)
        {
            // A read failure is only printed; the text read so far is still returned.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // The stream is closed in every case, so callers must not reuse it after this
                // call.
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Returns whatever was read, which may be partial if reading failed.
        return sb.toString();
    }

    private String getTimestamp()
    {
        return Math.round(System.currentTimeMillis() / 1000) + "";
    }


    /**
     * Holds the request under construction; top-level entries are Strings, except PARAMS, which
     * maps to a nested map of Strings and Lists.
     */
    private Map<String, Object> postParameters = new HashMap<String, Object>();

    /**
     * Adds or replaces a top-level field; adding the same key twice keeps the last value.
     */
    private void adicionarParametroBase(String key, String valor)
    {
        postParameters.put(key, valor);
    }

    private void adicionarParametroSecundario(String key, String valor)
    {
        // The nested PARAMS map is created lazily by whichever overload runs first after clear(),
        // so requests without secondary values carry no PARAMS object.
        if(!postParameters.containsKey(KEY_POST_PARAMS))
        {
            HashMap<String, String> postParametersSecundarios = new HashMap<String, String>();
            postParameters.put(KEY_POST_PARAMS, postParametersSecundarios);
        }
        // The unchecked cast works even when the map was created by the List overload, because
        // generics are erased at runtime.
        HashMap<String, String> postParametersSecundarios = (HashMap<String, String>)postParameters.get(KEY_POST_PARAMS);
        postParametersSecundarios.put(key,valor);
    }


    /**
     * Lists are stored as-is and only serialised later by getJsonObjectFromMap, which recognises
     * them by their key, not by their type.
     */
    private void adicionarParametroSecundario(String key, List<?> marrObjects)
    {
        if(!postParameters.containsKey(KEY_POST_PARAMS))
        {
            HashMap<String, Object> postParametersSecundarios = new HashMap<String, Object>();
            postParameters.put(KEY_POST_PARAMS, postParametersSecundarios);
        }
        // Shares the same nested map as the String overload, so String and List values coexist
        // under PARAMS.
        HashMap<String, Object> postParametersSecundarios = (HashMap<String, Object>)postParameters.get(KEY_POST_PARAMS);
        postParametersSecundarios.put(key,marrObjects);
    }


    /**
     * Walks the parameter map and copies top-level entries directly; the PARAMS entry becomes a
     * nested JSONObject in which the three array keys are turned into JSONArrays and every other
     * value is cast to String.
     */
    private JSONObject getJsonObjectFromMap(Map params) throws JSONException
    {
        //all the passed parameters from Map
        Iterator iter = params.entrySet().iterator();
        // HashMap iteration order is unspecified, so the key order in the resulting JSON text can
        // vary between runs.
        JSONObject holder = new JSONObject();
        while(iter.hasNext())
        {
            Map.Entry pairs = (Map.Entry)iter.next();
            String key = (String)pairs.getKey();
            // Only PARAMS is expanded; any other top-level value is put as the object it is.
            if(key.equals(KEY_POST_PARAMS))
            {
                Map m = (Map)pairs.getValue();
                JSONObject data = new JSONObject();
                Iterator iter2 = m.entrySet().iterator();
                while(iter2.hasNext())
                {
                    Map.Entry pairs2 = (Map.Entry)iter2.next();
                    // Values are recognised as lists only by these three key names; a list stored
                    // under any other key would fail the String cast below with
                    // ClassCastException.
                    if(pairs2.getKey().equals(WEBSERVICE_PARNAME_ARRAY) || pairs2.getKey().equals(WEBSERVICE_PARNAME_ARRAY_ITENS) || pairs2.getKey().equals(WEBSERVICE_PARNAME_ARRAY_HISTORICOS) )
                    {
                        JSONArray mJSONArray = new JSONArray();
                        List<Object> marrObject = (List<Object>)pairs2.getValue();
                        // Each element becomes its own JSONObject; the array keeps the list's
                        // order, and an empty list becomes [].
                        for(Object obj : marrObject)
                        {
                            JSONObject j = new JSONObject();
                            tratarObject(j, obj);
                            mJSONArray.put(j);
                        }
                        data.put((String)pairs2.getKey(),mJSONArray);
                    }
                    else{
                        // Non-array PARAMS values must be Strings; a null value leaves the key out
                        // of the JSON.
                        data.put((String)pairs2.getKey(),(String)pairs2.getValue());
                    }
                }
                holder.put(key, data);
            }
            else{
                // Top-level values go in unchanged; a null value removes the key, as with PARAMS
                // entries.
                holder.put(key, pairs.getValue());
            }
        }
        return holder;
    }

    /**
     * Fills j according to the runtime type of obj, running each check independently; an object of
     * any other type leaves j empty, so it is sent as {}.
     */
    private void tratarObject(JSONObject j, Object obj) throws JSONException
    {

        // A subclass of more than one listed type would receive every matching set of fields,
        // because the checks do not use else.
        if(obj instanceof Cliente)
        {
            setClienteJobj(j, (Cliente)obj);
        }

        if(obj instanceof ItemPedido)
        {
            setItemPedidoObj(j, (ItemPedido)obj);
        }

        if(obj instanceof HistoricoPedido)
        {
            setHistoricoPedidoObj(j, (HistoricoPedido)obj);
        }

        if(obj instanceof Produto)
        {
            setProdutoObj(j, (Produto)obj);
        }

    }

    /**
     * Writes the local id and the identification, address and contact fields; the other
     * KEY_CLIENTE_* constants are not written here.
     */
    private void setClienteJobj(JSONObject j, Cliente cliente) throws JSONException
    {
        // The local id goes under the generic ID key so the server can match the record.
        j.put(WEBSERVICE_PARNAME_ID, cliente.getId());

        j.put(KEY_CLIENTE_COD, cliente.getCodigo());
        j.put(KEY_CLIENTE_NOME, cliente.getNome());
        j.put(KEY_CLIENTE_PESSOA, cliente.getPessoa());
        j.put(KEY_CLIENTE_CPF_CNPJ, cliente.getCgc());

        j.put(KEY_CLIENTE_END, cliente.getEndereco());
        j.put(KEY_CLIENTE_BAIRRO, cliente.getBairro());
        j.put(KEY_CLIENTE_MUNCIPIO, cliente.getCidade());
        j.put(KEY_CLIENTE_UF, cliente.getUf());
        j.put(KEY_CLIENTE_CEP, cliente.getCep());

        j.put(KEY_CLIENTE_TEL, cliente.getTelefone());
        j.put(KEY_CLIENTE_EMAIL, cliente.getEmail());
        j.put(KEY_CLIENTE_HPAGE, cliente.getSite());

    }

    /**
     * Most fields come from the linked Produto, so itemPedido.getProduto() must be non-null.
     */
    private void setItemPedidoObj(JSONObject j, ItemPedido itemPedido) throws JSONException
    {
        j.put(KEY_ITEM_PEDIDO_ITEM,itemPedido.getCodigo());
        j.put(KEY_ITEM_PEDIDO_DESCRICAO,itemPedido.getProduto().getNome());
        j.put(KEY_ITEM_PEDIDO_CODIGO_PRODUTO,itemPedido.getProduto().getCodigo());
        j.put(KEY_ITEM_PEDIDO_ID_PRODUTO, itemPedido.getProduto().getId());
        j.put(KEY_ITEM_PEDIDO_PRC_UNIT,itemPedido.getProduto().getPrecoTabela());
        j.put(KEY_ITEM_PEDIDO_UNIDADE, itemPedido.getProduto().getUnidade());
        j.put(KEY_ITEM_PEDIDO_QTD_VENDA, itemPedido.getQuantidade());
        j.put(KEY_ITEM_PEDIDO_PRC_VENDA, itemPedido.getPrecoVenda());
        j.put(KEY_ITEM_PEDIDO_DESCONTO, itemPedido.getDesconto());
        j.put(KEY_ITEM_PEDIDO_TOTAL, itemPedido.getValorTotal());
        // Both group keys receive the product's group id, and a null id is sent as the string "0".
        j.put(KEY_ITEM_PEDIDO_NOME_GRUPO, itemPedido.getProduto().getIdGrupo()==null?"0":itemPedido.getProduto().getIdGrupo());
        j.put(KEY_ITEM_PEDIDO_ID_GRUPO, itemPedido.getProduto().getIdGrupo()==null?"0":itemPedido.getProduto().getIdGrupo());

    }

    /**
     * Each history entry sends its order id, status and sequence number, in the same key names
     * atualizarPedidoStatus uses.
     */
    private void setHistoricoPedidoObj(JSONObject j, HistoricoPedido historicoPedido) throws JSONException
    {
        j.put(KEY_HISTORICO_PEDIDO_ID_PEDIDO,historicoPedido.getIdPedido());
        j.put(KEY_HISTORICO_PEDIDO_SIGLA, historicoPedido.getStatus());
        j.put(KEY_HISTORICO_PEDIDO_SEQUENCIAL,historicoPedido.getSequencial());
    }

    /**
     * Array form of a product, used by atualizarProdutos; the price is put as its raw value, not
     * converted to String.
     */
    private void setProdutoObj(JSONObject j, Produto produto) throws JSONException
    {

        // The local id lets the server tell which product each array element refers to.
        j.put(WEBSERVICE_PARNAME_ID, produto.getId());

        j.put(KEY_PRODUTO_COD, produto.getCodigo());
        j.put(KEY_PRODUTO_NOME, produto.getNome());
        j.put(KEY_PRODUTO_DESCRICAO, produto.getDescricao());
        j.put(KEY_PRODUTO_UNIDADE_MEDIDA, produto.getUnidade());
        j.put(KEY_PRODUTO_PRECO_TABELA, produto.getPrecoTabela());

    }


    /**
     * Same result handling as conectarWebservice but with no offline check; the isExclusivoOnline
     * argument is not read.
     */
    private InputStream conectarTesteEncoding(JSONObject json, boolean isExclusivoOnline) throws Exception
    {

        try
        {
            // Calls the one-argument overload below, which builds and posts the request.
            Response response = conectarTesteEncoding(json);
            return response != null && response.code() == 200 ? response.body().byteStream() : null;
        }
        catch (Exception ex)
        {
            AppUtils.getInstance().logw(TAG_CLASS, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Identical to conectar: a new client with the shared timeouts, the JSON posted to the same
     * endpoint, and null returned when json is null.
     */
    private Response conectarTesteEncoding(JSONObject json) throws Exception
    {
        OkHttpClient client;
        if(json == null) return null;
        client = new OkHttpClient();
        client.setConnectTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS);
        client.setReadTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS);

        RequestBody body = RequestBody.create(MIME_JSON, json.toString());
        Request request = new Request.Builder()
                .url(URL_WEBSERVICE)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        return response;
    }

}
