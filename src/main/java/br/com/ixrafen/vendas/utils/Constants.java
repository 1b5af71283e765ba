package br.com.ixrafen.vendas.utils;

/**
 * Interface fields are implicitly public static final. Changing a string value breaks lookups of
 * anything already stored or passed under the old value.
 */
public interface Constants {

    /* Referente os fragments */
    String ID_FRAG_VISAO_GERAL = "id_frag_1";
    /**
     * Identifiers used to tell fragments apart; each must stay unique.
     */
    String ID_FRAG_NOVO_PEDIDO = "id_frag_2";
    String ID_FRAG_CLIENTE_LISTAGEM = "id_frag_3";
    String ID_FRAG_PEDIDO_LISTAGEM = "id_frag_4";
    String ID_FRAG_PRODUTO_LISTAGEM = "id_frag_5";

    String ID_FRAG_CENARIO_VENDAS = "id_frag_6";
    String ID_FRAG_GRAFICOS = "id_frag_7";
    String ID_FRAG_SINCRONIZAR = "id_frag_8";
    String ID_FRAG_ALTERAR_SENHA = "id_frag_9";

    /* Referente as activities de usuário */
    String ID_UI_PRODUTO_LISTAGEM = "id_ui_0";
    String ID_UI_PRODUTO_DETALHES = "id_ui_1";
    String ID_UI_CLIENTE_DETALHES = "id_ui_2";
    String ID_UI_PEDIDO_LISTAGEM = "id_ui_3";
    String ID_UI_PEDIDO_DETALHES = "id_ui_4";

    /* Referente as activities de usuário filhas de outras activities de usuário */
    String ID_UI_PEDIDO_INCLUIR_CATALOGO_LISTAGEM = "id_ui_6";
    String ID_UI_PEDIDO_INCLUIR = "id_ui_7";
    String ID_UI_PRODUTO_INCLUIR = "id_ui_8";
    String ID_UI_PRODUTO_EDITAR = "id_ui_9";
    String ID_UI_CLIENTE_INCLUIR = "id_ui_10";
    String ID_UI_CLIENTE_EDITAR = "id_ui_11";
    String ID_UI_USUARIO_CADASTRAR = "id_ui_12";

    String ID_UI_CATALOGO_LISTAGEM = "id_ui_6";
    String ID_UI_VISAO_GERAL = "id_ui_13";

    String EXTRA_KEY_ID_CLIENTE = "extra_id_cliente";
    String EXTRA_KEY_CLIENTE = "extra_obj_cliente";
    String EXTRA_KEY_GRUPO = "extra_grupo";
    String EXTRA_KEY_GRUPO_ARRAY = "extra_grupo_array";
    String EXTRA_KEY_UI_OBTER_CLIENTE_DETALHES = "extra_ui_obter_cliente";
    String EXTRA_KEY_UI_PEDIDO = "extra_ui_pedido";
    String EXTRA_KEY_UI_CLIENTE_DETALHES = "extra_ui_cliente_detalhes";

    String EXTRA_KEY_PRODUTO = "extra_produto";

    String EXTRA_KEY_ACAO_RECARREGAR_LISTA_CLIENTES = "extra_acao_recarregar_lista_clientes";
    String EXTRA_KEY_ACAO_RECARREGAR_LISTA_PRODUTOS = "extra_acao_recarregar_lista_produtos";
    String EXTRA_KEY_ACAO_INCLUIR_PEDIDO = "extra_acao_incluir_pedido";

    String EXTRA_KEY_ACAO_MOSTRAR_MENU_PRINCIPAL = "extra_acao_mostrar_menu_principal";

    /**
     * Request and result codes are matched in the result callbacks, so values must not collide
     * within the same callback.
     */
    int REQUEST_CODE_PERMISSAO_ACCESS_FINE_LOCATION = 1006;
    int REQUEST_CODE_PERMISSAO_ACCESS_COARSE_LOCATION = 1005;

    int REQUEST_CODE_PERMISSAO_MAPA = 1;
    int CODIGO_REQUISICAO_PARA_ACTIVITY_FILHA = 1001;
    int CODIGO_REQUISICAO_PARA_RECARREGAR_ACTIVITY_PARENT = 1002;
    int RESULT_CODE_RECARREGAR_DADOS = 1003;

    /**
     * Stored preference keys: renaming one leaves the old saved value unreachable and readers fall
     * back to defaults.
     */
    String PREFERENCE_NAME_APP_PORTAL = "pref_app_portal";
    String PREFERENCE_KEY_CODIGO_FILIAL = "pref_key_cod_filial";
    String PREFERENCE_KEY_DESCRICAO_FILIAL = "pref_key_desc_filial";
    String PREFERENCE_KEY_EMAIL = "pref_key_email";
    String PREFERENCE_KEY_TOKEN = "pref_key_token";
    String PREFERENCE_KEY_DESCONTO_MAXIMO  = "pref_desconto_maximo";
	String PREFERENCE_KEY_PARCELA_MINIMA = "pref_parcela_minima";
	String PREFERENCE_KEY_INDICE_CORTE = "pref_indice_corte";	
	
	String PREFERENCE_KEY_TIMESTAMP_ULTIMA_SINCRONIZACAO = "pref_timestamp_ultima_sincronizacao";
	String PREFERENCE_KEY_DATAHORA_SERVIDOR_ULTIMA_SINCRONIZACAO = "pref_datahora_servidor_ultima_sincronizacao";
	String PREFERENCE_KEY_HORARIOS_SINCRONIZACAO = "pref_horarios_sincronizacao";

    String PREFERENCE_KEY_IS_APP_BLOQUEADA = "pref_is_app_bloqueada";
    String PREFERENCE_KEY_MOTIVO_BLOQUEIO = "pref_motivo_bloqueio";

    String PREFERENCE_KEY_TIMESTAMP_ULTIMA_NOTIFICACAO = "pref_timestamp_ultima_notificacao";

    /**
     * Define a lat e lng do maps quando uma atividade solicita a tela de mapas
     */
    String PREFERENCE_KEY_CENTRALIZAR_MAPA = "pref_centralizar_mapa";

    /**
     * Define a listagem dupla de produtos.
     */
    String PREFERENCE_KEY_LISTAGEM_DUPLA = "pref_listagem_dupla";

    /**
     * Define se o app deve baixar ou não as imagens que ainda não estejam armazenadas na cache.
     */
    String PREFERENCE_KEY_BAIXAR_IMAGENS = "pref_baixar_imagens";

    /**
     * Define a opção "mostrar alerta offline" animado.
     */
    String PREFERENCE_KEY_ANIMAR_ALERTA_OFFLINE = "pref_animar_alerta_offline";

    /**
     * Define se o app deve, em alguns momentos, exibir um alerta dizendo que o app está em modo
     * offline ou não.
     */
    String PREFERENCE_KEY_EXIBIR_DIALOG_OFFLINE = "pref_exibir_dialog_offline";

    /**
     * Listed among the stored preference keys, so its string must stay stable for the same reason.
     */
    String PREFERENCE_KEY_TAMANHO_CACHE_IMAGENS = "pref_tamanho_cache_imagens";

    /**
     * Difere da preferência {@link #PREFERENCE_KEY_EXIBIR_DIALOG_OFFLINE}: define se o app
     * trabalha exclusivamente em modo offline.
     */
    String PREFERENCE_KEY_TRABALHAR_OFFLINE = "pref_trabalhar_offline";

    String PREFERENCE_KEY_INCLUIR_ITEM_SOMENTE_COD_BARRAS = "pref_incluir_item_somente_cod_barras";

    /**
     * Zoom default do Maps
     */
    int MAPS_DEFAULT_ZOOM = 15;

    /**
     * Tempo mínimo (em miliseg.) atualização localização no mapa.
     */
    long MAPS_MIN_TIME = 1000 * 60;

    /**
     * Distância mínima (em metros) entre uma atualização e outra da localização do device no mapa.
     */
    float MAPS_MIN_DISTANCE = 20;

    /**
     * Tab Detalhes do Pedido
     */
    int TAB_DETALHES = 0;

    /**
     * Tab Produtos do Pedido
     */
    int TAB_PRODUTOS = 1;

    /**
     * Tab Catalogo do Pedido
     */
    int TAB_CATALOGO = 2;
}
