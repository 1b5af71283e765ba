/*
 * Gathers the application's fixed values: feature and logging switches, database and encoding
 * names, synchronization positions, record-id prefixes, chart keys, retry counts and preference
 * defaults. As interface fields they are implicitly public, static and final, and AppUtils reads
 * several of them as preference defaults and for remote-action matching.
 */
package br.com.ixrafen.vendas.businesslayer.utils;

/**
 * Interface para armazenar todas as constantes da aplicação não ligadas à comunicação com a camada gráfica
 */
public interface ConstantsBL {

	public enum ENUM_ORIGEM_DADOS{WEBSERVICE, SQLITE, NULL}
	
	/**
	 * These switches, like the primitive and String values below, are compile-time constants
	 * copied into each class that uses them, so changing one requires recompiling those classes.
	 */
	public static final boolean FUNCAO_IMAGEM_PRODUTO = true;

	public static final boolean SEGMENTAR_ENTIDADES_POR_FILIAL = false;

	public static final boolean LOG_ENABLED = false;

	public static final boolean DEBUG_OFFLINE_ENABLED = false;

	public static final boolean FUNCAO_OFFLINE = true;

	public static final boolean FUNCAO_DAY2_VENDAS = true;

	public static final String NOME_SQLITE_BD = "day2giroappportal.db";
	
	public static final String ENCONDING_WEBSERVICE = "UTF-8";
	
	public static final String SPINNER_SELECIONE = "<SELECIONE>";
	
	public static final String TAG_LOG_DEBUG = "TagDay2Vendas";

	public static final String PREFIX_APP_ORIGEM = "PVANDROID";
	
	public static final int INTERVALO_ENTRE_BACKUPS_PEDIDO = 6 * 1000;
	
	public static final String SCHEMA_ZXING = "com.day2.giro.appportal.SCAN";

	/**
	 * Positions 0 to 4 are five distinct values, matching SINCRONIZACAO_QUANTIDADE_ENTIDADES, so
	 * adding a position breaks that match unless the count changes too.
	 */
	public static final int SINCRONIZACAO_POSICAO_CLIENTE = 0;

	public static final int SINCRONIZACAO_POSICAO_PRODUTO = 1;

	public static final int SINCRONIZACAO_POSICAO_PEDIDO = 2;

	public static final int SINCRONIZACAO_POSICAO_ITEM_PEDIDO = 3;

	public static final int SINCRONIZACAO_POSICAO_HISTORICO_PEDIDO = 4;

	/**
	 * The remaining positions all share 100, which lies outside the 0 to 4 range that
	 * SINCRONIZACAO_QUANTIDADE_ENTIDADES counts.
	 */
	public static final int SINCRONIZACAO_POSICAO_TABELA_PRECO = 100;

	public static final int SINCRONIZACAO_POSICAO_CONDICAO_PAGAMENTO  = 100;

	public static final int SINCRONIZACAO_POSICAO_GRUPO  = 100;

	public static final int SINCRONIZACAO_POSICAO_FILIAL = 100;

	public static final int SINCRONIZACAO_POSICAO_ASSOCIACAO = 100;

	public static final int SINCRONIZACAO_POSICAO_PARAMETROS = 100;

	public static final int SINCRONIZACAO_QUANTIDADE_ENTIDADES  = 5;

	/**
	 * Ends with the id query parameter name, so an identifier appended to it becomes that
	 * parameter's value.
	 */
	public static final String LINK_COMPARTILHAR_PEDIDO = "http://vendas.example/app/vendas/pedido?id=";

	/**
	 * AppUtils.isAcaoRemota checks an incoming message by exact equality against this and
	 * ACAO_REMOTA_DELETAR_REGISTROS_GERAL; a null or empty message never matches.
	 */
	public static final String ACAO_REMOTA_DELETAR_REGISTROS_USUARIO = "+_)(*&?%-#@!";

	public static final String ACAO_REMOTA_DELETAR_REGISTROS_GERAL = "!@#-%?&*()_+";

	/**
	 * Kept as a String because it is the default for a string preference; AppUtils.init passes it
	 * through Integer.parseInt to size the MemoryCache, so it must stay a valid integer.
	 */
	public static final String DEFAULT_TAMANHO_CACHE_IMAGENS = "5";
	
	public static final String PREFIXO_ID_REGISTRO_CLIENTE = "CL";

	public static final String PREFIXO_ID_REGISTRO_PRODUTO = "PR";

	public static final String PREFIXO_ID_REGISTRO_PEDIDO = "PE";

	public static final String PREFIXO_ID_REGISTRO_HISTORICO = "HI";

	public static final String DAY2_VENDAS_LOJA_PADRAO = "888";

	public static final String TAG_HASH_GRAFICOS_PEDIDOS_A_FATURAR = "PEDIDOS_A_FATURAR";
	public static final String TAG_HASH_GRAFICOS_PEDIDOS_CANCELADO = "PEDIDOS_CANCELADO";
	public static final String TAG_HASH_GRAFICOS_PEDIDOS_EM_TRANSPORTE = "PEDIDOS_EM_TRANSPORTE";
	public static final String TAG_HASH_GRAFICOS_PEDIDOS_ENTREGUE = "PEDIDOS_ENTREGUE";
	public static final String TAG_HASH_GRAFICOS_PEDIDOS_FATURADO = "PEDIDOS_FATURADO";
	public static final String TAG_HASH_GRAFICOS_PEDIDOS_MERCADORIA_DEVOLVIDA = "PEDIDOS_MERCADORIA_DEVOLVIDA";

	public static final String TAG_HASH_GRAFICOS_FATURAMENTO_MES_ANTIANTERIOR = "FATURAMENTO_MES_ANTIANTERIOR";
	public static final String TAG_HASH_GRAFICOS_FATURAMENTO_MES_ANTERIOR = "FATURAMENTO_MES_ANTERIOR";
	public static final String TAG_HASH_GRAFICOS_FATURAMENTO_MES_ATUAL = "FATURAMENTO_MES_ATUAL";
	public static final String TAG_HASH_GRAFICOS_VENDAS_ANTERIOR = "VENDAS_ANTERIOR";
	public static final String TAG_HASH_GRAFICOS_VENDAS_ATUAL = "VENDAS_ATUAL";
	public static final String TAG_HASH_GRAFICOS_PRODUTOS_MEU = "PRODUTOS_MEU";
	public static final String TAG_HASH_GRAFICOS_PRODUTOS_GERAL = "PRODUTOS_GERAL";
	public static final String TAG_HASH_GRAFICOS_CLIENTES_POTENCIAL = "CLIENTES_POTENCIAL";
	
	public static final int QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK = 3;

	public static final int TEMPO_RETENTAR_NOTIFICACAO_TERMINO = 5;

	public static final String LINK_TERMOS_DE_USO = "http://www.vendas.example/vendas/termo.html";
	
	/**
	 * Returned by AppUtils.preferenciaListagemDupla when pref_listagem_dupla has not been stored.
	 */
	public static final boolean DEFAULT_PREFERENCIA_LISTAGEM_DUPLA = true;
	
}
