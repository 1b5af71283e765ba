/*
 * Turns JSON replies from the sales web service into Pacote results, reading each stream once with
 * android.util.JsonReader. Every public tratar method first points the shared reader at its stream
 * through configurarParser and then passes it to a ler method, so one instance should handle one
 * reply at a time. Each reply is a root object whose first member is named after an action; that
 * member's body holds a RETURN code, an optional ERROR text and the payload. List actions share
 * lerPacoteLista, which picks a per-entity reader by action name, while single-record and status
 * replies have their own readers.
 */
package br.com.ixrafen.vendas.internetlayer.parser;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Pair;

import br.com.ixrafen.vendas.model.AssociacaoTabelaProduto;
import br.com.ixrafen.vendas.model.Cenario;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.model.Comissao;
import br.com.ixrafen.vendas.model.CondicaoPagamento;
import br.com.ixrafen.vendas.model.Credencial;
import br.com.ixrafen.vendas.model.Filial;
import br.com.ixrafen.vendas.model.Grupo;
import br.com.ixrafen.vendas.model.HistoricoPedido;
import br.com.ixrafen.vendas.model.ItemPedido;
import br.com.ixrafen.vendas.model.Label;
import br.com.ixrafen.vendas.model.Notificacao;
import br.com.ixrafen.vendas.model.Pacote;
import br.com.ixrafen.vendas.model.ParametrosNegocio;
import br.com.ixrafen.vendas.model.Pedido;
import br.com.ixrafen.vendas.model.Positivacao;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.model.ProdutoDescritivo;
import br.com.ixrafen.vendas.model.TabelaPreco;
import br.com.ixrafen.vendas.model.Usuario;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds one piece of state, the JsonReader, which each tratar call replaces. Action names at the
 * root are matched after upper-casing, so "login" and "LOGIN" both match. Field names inside a
 * body are compared exactly, so a member named "return" would be skipped rather than read as the
 * status code. Results go into the Pacote's mensagem, except chart and scenario data, which go
 * into conteudo.
 */
public class ParserJSON {

    // TAGs

    private static final String TAG_CODIGO_RETORNO = "RETURN";
    /**
     * ERROR carries the server's error text, stored with setErro. A JSON null in this member makes
     * nextString throw IllegalStateException in every reader except lerDetalhesUsuario, which
     * skips nulls before matching any field.
     */
    private static final String TAG_ERRO = "ERROR";
    private static final String TAG_ERROR = "ERROR";

    // Login
    private static final String TAG_LOGIN_TOKEN = "TOKEN";
    /**
     * Login body keys read by lerLogin. The token and the branch code and description fill a
     * Credencial, and the synchronisation interval is read as a long. IS_ESQUECI_SENHA has no
     * branch there, so it is skipped with the other unknown members.
     */
    private static final String TAG_LOGIN_FILIAL_CODIGO = "FI_COD";
    private static final String TAG_LOGIN_FILIAL_DESCRICAO = "FI_DESC";
    private static final String TAG_LOGIN_IS_ESQUECI_SENHA = "IS_ESQUECI_SENHA";
    private static final String TAG_LOGIN_INTERVALO_SINCRONIZACAO = "INTERVALO_SINCRONIZACAO";
    private static final String TAG_ACAO_LOGIN = "LOGIN";

    // Esqueci senha
    private static final String TAG_ACAO_ESQUECI_SENHA = "ESQUECI_SENHA";

    //Cadastrar Usuário
    private static final String TAG_ACAO_CADASTRO = "CADASTRAR_USUARIO";
    /**
     * The MENSAGEM key serves several readers. lerAtivacao stores it as the Pacote message,
     * lerListaNotificacoes stores it on each Notificacao, and TAG_CENARIO_TEXTO holds the same
     * text for the scenario message.
     */
    private static final String TAG_MENSAGEM = "MENSAGEM";

    //Ativar Usuário
    private static final String TAG_ACAO_ATIVACAO = "ATIVARUSUARIO";

    //Reenviar Email e Verificação
    private static final String TAG_ACAO_ENVIAR_VERIFICACAO = "ENVIAR_EMAIL_VERIFICACAO";

    //Alteração de Senha
    private static final String TAG_ACAO_ALTERACAO_SENHA = "ALTERAR_SENHA";
    /**
     * Key whose value lerAlteracaoSenha passes through unchanged as the message string.
     */
    private static final String TAG_ALTERACAO_SENHA_CHANGE = "CHANGE";

    //Sincronizar Relógio
    private static final String TAG_ACAO_SINCRONIZAR_RELOGIO = "SINCRONIZAR_RELOGIO";

    //Obter Data e Hora
    private static final String TAG_ACAO_OBTER_DATAHORA = "OBTER_DATAHORA";
    /**
     * lerObterDataHora returns this date-time text exactly as received; no conversion to Date
     * happens there.
     */
    private static final String TAG_OBTER_DATAHORA_DATAHORA = "DATAHORA";

    // Imagens
    private static final String TAG_ACAO_LISTA_URL_IMAGENS = "LISTAR_IMAGENS_URL_TAMANHO";
    /**
     * URL is the one field lerCampoGenerico extracts for the GETIMAGEURL action.
     */
    private static final String TAG_IMAGEM_URL = "URL";
    /**
     * The same "ID" text also backs the notification, group, product, item, history and
     * order-insert id constants. Inside a nested ITENS array it therefore names the item's id, not
     * the order's.
     */
    private static final String TAG_ID = "ID";

    //Obter Usuário
    private static final String TAG_ACAO_OBTER_USUARIO = "OBTER_DADOS_CADASTRAIS";
    /**
     * User-profile keys. lerDetalhesUsuario matches NOME, CELULAR_1, EMAIL, MD5_USER and
     * DATA_CADASTRO. TAG_USUARIO_CELULAR and TAG_USUARIO_CELULAR_1 hold the same key.
     */
    private static final String TAG_USUARIO_MD5 = "MD5_USER";
    private static final String TAG_USUARIO_NOME = "NOME";
    private static final String TAG_USUARIO_EMAIL = "EMAIL";
    private static final String TAG_USUARIO_CELULAR = "CELULAR_1";
    private static final String TAG_USUARIO_CEP = "A3_CEP";
    private static final String TAG_USUARIO_BAIRRO = "A3_BAIRRO";
    private static final String TAG_USUARIO_CGC = "CPF";
    private static final String TAG_USUARIO_INSCRICAO_ESTADUAL = "A3_INSCR";
    private static final String TAG_USUARIO_INSCRICAO_MUNICIPAL = "A3_INSCRM";
    private static final String TAG_USUARIO_ENDERECO = "A3_END";
    private static final String TAG_USUARIO_ESTADO = "UF";
    private static final String TAG_USUARIO_CIDADE = "MUNICIPIO";
    private static final String TAG_USUARIO_SITE = "A3_HPAGE";
    private static final String TAG_USUARIO_CELULAR_1 = "CELULAR_1";
    private static final String TAG_USUARIO_DDD_1 = "DDD_1";
    private static final String TAG_USUARIO_TELEFONE = "A3_TELEX";
    private static final String TAG_USUARIO_FAX = "A3_FAX";
    private static final String TAG_USUARIO_CELULAR_2 = "CELULAR_2";
    private static final String TAG_USUARIO_DDD_2 = "DDD_2";
    private static final String TAG_USUARIO_DESDE = "DATA_CADASTRO";
    private static final String TAG_USUARIO_COMISSAO = "A3_COMIS";

    //Listar Notificações
    private static final String TAG_ACAO_LISTA_NOTIFICACOES = "LISTAR_NOTIFICACOES";
    /**
     * LISTA names the array inside the action body that lerPacoteLista passes to the entity list
     * reader. A null LISTA is skipped and no message is set.
     */
    private static final String TAG_LISTA = "LISTA";
    /**
     * Notification keys. DATA_HORA is parsed as a day-month-year hour-minute string, and MSG_LIDA
     * becomes true only for "SIM" in any letter case.
     */
    private static final String TAG_NOTIFICACAO_ID = "ID";
    private static final String TAG_NOTIFICACAO_TITULO = "TITULO";
    private static final String TAG_NOTIFICACAO_DATAHORA = "DATA_HORA";
    private static final String TAG_NOTIFICACAO_LIDA = "MSG_LIDA";
    private static final String TAG_NOTIFICACAO_MENSAGEM = "MENSAGEM";
    private static final String TAG_IS_WHATSAPP_1 = "IS_WHATSAPP_1";
    private static final String TAG_IS_WHATSAPP_2 = "IS_WHATSAPP_2";
    /**
     * Commission record keys for lerListaComissoes. Issue and due dates are day-month-year
     * strings, base and commission amounts are comma-decimal strings, and E3_COMIS stays as text.
     */
    private static final String TAG_COMISSAO_PEDIDO = "E3_PEDIDO";
    private static final String TAG_COMISSAO_DATA_EMISSAO = "E3_EMISSAO";
    private static final String TAG_COMISSAO_DATA_VENCIMENTO = "E3_VENCTO";
    private static final String TAG_COMISSAO_CLIENTE = "E3_CLIENTE";
    private static final String TAG_COMISSAO_LOJA = "E3_LOJA";
    private static final String TAG_COMISSAO_TIPO = "E3_TIPO";
    private static final String TAG_COMISSAO_PERCENTUAL = "E3_COMIS";
    private static final String TAG_COMISSAO_VALOR_BASE = "E3_BASE";
    private static final String TAG_COMISSAO_VALOR_COMISSAO = "E3_VLRCOMISS";
    private static final String TAG_ACAO_LISTA_COMISSOES = "LISTAR_COMISSOES";
    private static final String TAG_ACAO_OBTER_COMISSAO_PEDIDO = "OBTER_COMISSAO_PEDIDO";
    private static final String TAG_ACAO_OBTER_COMISSOES_POR_TABELA = "OBTER_COMISSOES_POR_TABELA";

    //Buscar Grupos
    private static final String TAG_ACAO_LISTA_GRUPOS = "BUSCAR_GRUPOS";
    /**
     * Group keys. lerListaGrupos stores ID and BM_DESC on each Grupo.
     */
    private static final String TAG_GRUPO_ID = "ID";
    private static final String TAG_GRUPO_CODIGO = "BM_COD";
    private static final String TAG_GRUPO_DESCRICAO = "BM_DESC";

    //Listar Filiais
    private static final String TAG_ACAO_LISTA_FILIAIS = "LISTAR_FILIAIS";
    /**
     * Branch keys used in list replies. They differ from the FI_COD and FI_DESC keys that the
     * login body uses for the same branch data.
     */
    private static final String TAG_FILIAL_DESCRICAO = "FI_DESCRICAO";
    private static final String TAG_FILIAL_CODIGO = "FI_CODIGO";

    //Listar Condições Pagamento
    private static final String TAG_ACAO_LISTA_CONDICOES_PAGAMENTOS = "LISTAR_CONDICOES";
    /**
     * Payment-condition keys. The installment field E4_COND is kept as a string, not split or
     * parsed.
     */
    private static final String TAG_CONDICAO_PAGAMENTO_CODIGO = "E4_CODIGO";
    private static final String TAG_CONDICAO_PAGAMENTO_PARCELAS = "E4_COND";
    private static final String TAG_CONDICAO_PAGAMENTO_DESCRICAO = "E4_DESCRI";

    //Listar Labels
    private static final String TAG_ACAO_LISTA_LABELS = "LISTAR_LABELS";
    /**
     * Label key and description, both kept as plain strings on each Label.
     */
    private static final String TAG_LABEL_CHAVE = "SBV_CHAVE";
    private static final String TAG_LABEL_DESCRICAO = "SBV_DESCRICAO";

    //Listar Tabelas de Preco
    private static final String TAG_ACAO_LISTA_TABELAS_PRECO = "LISTAR_TABELAS";
    /**
     * The complete price-table action is read by the same lerListaTabelasPreco as the plain one.
     * The discount limit and commission arrive as comma-decimal strings.
     */
    private static final String TAG_ACAO_LISTA_TABELAS_PRECO_COMPLETO = "LISTAR_TABELAS_COMPLETO";
    private static final String TAG_TABELA_PRECO_CODIGO = "DA0_CODIGO";
    private static final String TAG_TABELA_PRECO_DESCRICAO = "DA0_DESCRICAO";
    private static final String TAG_TABELA_PRECO_LIMITE_DESCONTO = "DA0_LIMITE";
    private static final String TAG_TABELA_PRECO_COMISSAO = "DA0_COMISSAO";
    private static final String TAG_TABELA_PRECO_ID_VENDEDOR = "DA0_VENDEDOR";

    //Listar Associação Tabela Produto
    private static final String TAG_ACAO_LISTA_ASSOCIACAO_TABELA_PRODUTO = "LISTAR_ASSOCIACAO_TABELA_PRODUTO";
    /**
     * Keys for table-to-product price links. DA1_PRCVEN is a comma-decimal string converted to
     * double.
     */
    private static final String TAG_ASSOCIACAO_TP_CODIGO_TABELA = "DA1_CODTAB";
    private static final String TAG_ASSOCIACAO_TP_PRECO = "DA1_PRCVEN";
    private static final String TAG_ASSOCIACAO_TP_CODIGO_PRODUTO = "DA1_CODPRO";
    private static final String TAG_ASSOCIACAO_TP_TIPO_OPERACAO = "DA1_TPOPER";

    //Listar Cenario
    private static final String TAG_CENARIO_NOME_CLIENTE = "A1_NOME";
    /**
     * TAG_CENARIO_NOME_CLIENTE has the same text as TAG_CLIENTE_NOME, which lerListaCenarios
     * compares against, so either constant matches A1_NOME. Latitude and longitude arrive as
     * dot-decimal strings.
     */
    private static final String TAG_CENARIO_COR_MARCADOR = "MAPS_COR";
    private static final String TAG_CENARIO_LATITUDE = "A1_LATITUDE";
    private static final String TAG_CENARIO_LONGITUDE = "A1_LONGITUDE";
    private static final String TAG_CENARIO_ID_CLIENTE = "ID";
    private static final String TAG_CENARIO_TEXTO = "MENSAGEM";
    private static final String TAG_ACAO_LISTA_CENARIOS = "OBTER_CENARIO";

    //Listar Clientes
    private static final String TAG_ACAO_LISTA_CLIENTES = "LISTAR_CLIENTES";
    /**
     * Client keys shared by lerListaClientes, lerDetalhesCliente and lerListaCenarios. First and
     * last purchase dates are parsed as year-month-day in the list and scenario readers, but as
     * day-month-year in lerDetalhesCliente.
     */
    private static final String TAG_CLIENTE_CODIGO = "A1_COD";
    private static final String TAG_CLIENTE_NOME = "A1_NOME";
    private static final String TAG_CLIENTE_NOME_FANTASIA = "A1_NREDUZ";
    private static final String TAG_CLIENTE_TIPO = "A1_TIPO";
    private static final String TAG_CLIENTE_PESSOA = "A1_PESSOA";
    private static final String TAG_CLIENTE_CGC = "A1_CPFCNPJ";
    private static final String TAG_CLIENTE_ENDERECO = "A1_END";
    private static final String TAG_CLIENTE_UF = "A1_UF";
    private static final String TAG_CLIENTE_CIDADE = "A1_MUN";
    private static final String TAG_CLIENTE_BAIRRO = "A1_BAIRRO";
    private static final String TAG_CLIENTE_CEP = "A1_CEP";
    private static final String TAG_CLIENTE_DDD = "A1_DDD";
    private static final String TAG_CLIENTE_TELEFONE = "A1_TEL";
    private static final String TAG_CLIENTE_FAX = "A1_FAX";
    private static final String TAG_CLIENTE_EMAIL = "A1_EMAIL";
    private static final String TAG_CLIENTE_SITE = "A1_HPAGE";
    private static final String TAG_CLIENTE_CONDICAO_CODIGO = "A1_COND";
    /**
     * E4_DESCRI is the same key as TAG_CONDICAO_PAGAMENTO_DESCRICAO. Both describe a payment
     * condition, one embedded in a client and one in the condition list.
     */
    private static final String TAG_CLIENTE_CONDICAO_DESCRICAO = "E4_DESCRI";
    private static final String TAG_CLIENTE_TABELA_CODIGO = "A1_TABELA";
    private static final String TAG_CLIENTE_TABELA_DESCRICAO = "TABPRECO";
    private static final String TAG_CLIENTE_LIMITE_COMPRA = "A1_LC";
    private static final String TAG_CLIENTE_RENOVACAO = "A1_VENCLC";
    private static final String TAG_CLIENTE_VALOR_ATRASO = "A1_ATR";
    private static final String TAG_CLIENTE_COMISSAO = "A1_COMIS";
    /**
     * The blocked and deleted flags arrive as numeric strings. The readers treat any non-zero
     * integer as true.
     */
    private static final String TAG_CLIENTE_IS_BLOQUEADO = "A1_BLOQUEADO";
    private static final String TAG_CLIENTE_IS_DELETADO = "A1_DELETADO";
    private static final String TAG_ACAO_ATUALIZAR_CLIENTES = "ATUALIZAR_CLIENTES";
    private static final String TAG_CLIENTE_PRIMEIRA_COMPRA = "A1_PRICOM";
    private static final String TAG_CLIENTE_ULTIMA_COMPRA = "A1_ULTCOM";
    private static final String TAG_CLIENTE_LOJA = "A1_LOJA";
    private static final String TAG_ACAO_BUSCA_CLIENTES = "BUSCAR_CLIENTES";
    private static final String TAG_ACAO_OBTER_CLIENTE = "OBTER_CLIENTE";
    private static final String TAG_ACAO_INCLUIR_CLIENTES = "CADASTRAR_CLIENTES";
    private static final String TAG_ACAO_SINCRONIZAR_CLIENTES = "SINCRONIZAR_CLIENTES";

    //Listar Produtos
    private static final String TAG_ACAO_OBTER_ESTOQUES_PRODUTOS = "LISTESTOQUESPRODUTOS";
    /**
     * Product keys. B1_PRCVEN is dot-decimal in lerListaProdutos but comma-decimal in
     * lerDetalhesProduto. B1_ESTOQUE is read with nextInt, which accepts a JSON number or a
     * numeric string.
     */
    private static final String TAG_PRODUTO_ID = "ID";
    private static final String TAG_PRODUTO_CODIGO = "B1_COD";
    private static final String TAG_PRODUTO_CODIGO_GRUPO = "B1_GRUPO";
    private static final String TAG_PRODUTO_NOME = "B1_NOME";
    private static final String TAG_PRODUTO_DESCRICAO = "B1_DESC";
    private static final String TAG_PRODUTO_UNIDADE = "B1_UM";
    private static final String TAG_PRODUTO_CODIGO_BARRAS = "B1_CODBAR";
    private static final String TAG_PRODUTO_ESTOQUE = "B1_ESTOQUE";
    private static final String TAG_PRODUTO_PRECO = "B1_PRCVEN";
    private static final String TAG_PRODUTO_URL = "B1_IMG_URL";
    private static final String TAG_PRODUTO_URL_MINIATURA = "B1_IMG_URL_THUMB";
    private static final String TAG_PRODUTO_IS_DELETADO = "B1_DELETADO";
    private static final String TAG_PRODUTO_IS_BLOQUEADO = "B1_BLOQUEADO";
    private static final String TAG_ACAO_LISTA_PRODUTOS = "LISTAR_PRODUTOS";
    private static final String TAG_ACAO_BUSCA_PRODUTOS = "BUSCAR_PRODUTOS";
    private static final String TAG_ACAO_OBTER_PRODUTO = "OBTER_PRODUTO";
    private static final String TAG_ACAO_INCLUIR_PRODUTO = "CADASTRAR_PRODUTO";
    private static final String TAG_ACAO_ATUALIZAR_PRODUTOS = "ATUALIZAR_PRODUTOS";
    private static final String TAG_ACAO_SINCRONIZAR_PRODUTOS = "SINCRONIZAR_PRODUTOS";

    //Buscar Cenario
    private static final String TAG_ACAO_BUSCAR_CENARIOS = "BUSCAR_CENARIOS";

    //Listar Produtos Descritivos
    private static final String TAG_PRODUTO_DESCRITIVO_CODIGO = "B4_COD";
    /**
     * Descriptive-product code and description. The list and search actions both map to
     * lerListaProdutoDescritivos.
     */
    private static final String TAG_PRODUTO_DESCRITIVO_DESCRICAO = "B4_DESC";
    private static final String TAG_ACAO_LISTA_PRODUTO_DESCRITIVOS = "LISTAR_PRODUTO_DESCRITIVOS";
    private static final String TAG_ACAO_BUSCAR_PRODUTO_DESCRITIVOS = "BUSCAR_PRODUTO_DESCRITIVOS";

    //Listar Pedidos
    private static final String TAG_ACAO_LISTA_PEDIDOS = "BUSCAR_PEDIDOS";
    /**
     * Order header keys for lerListaPedidos. C5_EMISSAO and C5_DT_ENTREGA arrive as year-month-day
     * and are stored as reformatted day-month-year text.
     */
    private static final String TAG_PEDIDO_ID_CLIENTE = "C5_ID_CLIENTE";
    private static final String TAG_PEDIDO_NUMERO = "C5_NUM";
    private static final String TAG_PEDIDO_STATUS = "C5_STATUS";
    private static final String TAG_PEDIDO_NOTA_FISCAL = "C5_NOTA";
    private static final String TAG_PEDIDO_CODIGO_CLIENTE = "C5_CODCLI";
    private static final String TAG_PEDIDO_NOME_CLIENTE = "C5_CLIENTE";
    private static final String TAG_PEDIDO_COMISSAO = "C5_COMIS1";
    private static final String TAG_PEDIDO_DATA = "C5_EMISSAO";
    private static final String TAG_PEDIDO_DATA_ENTREGA = "C5_DT_ENTREGA";
    private static final String TAG_PEDIDO_TOTAL_VALOR = "C5_TOTAL_VALOR";
    private static final String TAG_PEDIDO_OBSERVACAO = "C5_OBS";
    private static final String TAG_PEDIDO_IS_DELETADO = "C5_DELETADO";
    /**
     * Order item keys. Prices, discount and total are dot-decimal strings, and C6_QTDVEN must hold
     * an integer.
     */
    private static final String TAG_ITEM_PEDIDO_ID = "ID";
    private static final String TAG_ITEM_PEDIDO_NUMERO_PEDIDO = "C6_NUM";
    private static final String TAG_ITEM_PEDIDO_ID_PEDIDO = "C6_ID_PEDIDO";
    private static final String TAG_ITEM_PEDIDO_CODIGO = "C6_ITEM";
    private static final String TAG_ITEM_PEDIDO_ID_PRODUTO = "C6_ID_PRODUTO";
    private static final String TAG_ITEM_PEDIDO_CODIGO_PRODUTO = "C6_CODPRO";
    private static final String TAG_ITEM_PEDIDO_NOME_PRODUTO = "C6_DESCRICAO";
    private static final String TAG_ITEM_PEDIDO_UNIDADE = "C6_UM";
    private static final String TAG_ITEM_PEDIDO_QUANTIDADE = "C6_QTDVEN";
    private static final String TAG_ITEM_PEDIDO_DESCONTO = "C6_DESCONTO";
    private static final String TAG_ITEM_PEDIDO_PRECO_TABELA = "C6_PRCUNIT";
    private static final String TAG_ITEM_PEDIDO_PRECO_VENDA = "C6_PRCVEN";
    private static final String TAG_ITEM_PEDIDO_VALOR_TOTAL = "C6_VALOR";
    private static final String TAG_ITEM_PEDIDO_ESTOQUE = "C6_ESTOQUE";
    private static final String TAG_ITEM_PEDIDO_GRUPO = "C6_GRUPO";
    private static final String TAG_ITEM_PEDIDO_IS_DELETADO = "C6_DELETADO";
    private static final String TAG_ITEM_PEDIDO_URL = "C6_URL";
    private static final String TAG_ITEM_PEDIDO_URL_MINIATURA = "C6_URL_THUMB";
    /**
     * Order history keys. SEQUENCIAL must hold an integer, and DATA_HORA is kept as text without
     * parsing.
     */
    private static final String TAG_PEDIDO_HISTORICO_ID = "ID";
    private static final String TAG_PEDIDO_HISTORICO_ID_PEDIDO = "ID_PEDIDO";
    private static final String TAG_PEDIDO_HISTORICO_SEQUENCIAL = "SEQUENCIAL";
    private static final String TAG_PEDIDO_HISTORICO_STATUS = "STATUS";
    private static final String TAG_PEDIDO_HISTORICO_STATUS_DESCRICAO = "STATUS_DESC";
    private static final String TAG_PEDIDO_HISTORICO_DATA_HORA = "DATA_HORA";
    private static final String TAG_ACAO_LISTA_ITENS_PEDIDOS = "LISTAR_ITENS_PEDIDOS";
    private static final String TAG_ACAO_OBTER_PEDIDO = "OBTER_PEDIDO";
    private static final String TAG_ACAO_ATUALIZAR_PEDIDO = "ATUALIZAR_PEDIDO";

    //Obter Positivação
    private static final String TAG_POSITIVACAO_PERIODO = "PERIODOS";
    /**
     * Positivacao keys. The two MAIOR values are read as longs; periods, values and quantities
     * stay as raw strings.
     */
    private static final String TAG_POSITIVACAO_MAIOR_VALOR = "MAIORVALOR";
    private static final String TAG_POSITIVACAO_VALORES = "VALORES";
    private static final String TAG_POSITIVACAO_MAIOR_QUANTIDADE = "MAIORQTDE";
    private static final String TAG_POSITIVACAO_QUANTIDADES = "QTDES";
    private static final String TAG_ACAO_OBTER_POSITIVACAO = "OBTER_POSITIVACAO";

    //Incluir Pedido
    private static final String TAG_INCLUIR_PEDIDO_ID = "ID";
    /**
     * Keys of the order-insert reply. lerIncluirPedido joins their four values into one string
     * separated by '#'.
     */
    private static final String TAG_INCLUIR_PEDIDO_NUMERO = "C5_NUM";
    private static final String TAG_INCLUIR_PEDIDO_HISTORICOS = "HISTORICOS";
    private static final String TAG_INCLUIR_PEDIDO_ITENS = "ITENS";
    private static final String TAG_INCLUIR_PEDIDO_SEQWEB = "SEQ_WEB";
    private static final String TAG_ACAO_INCLUIR_PEDIDO = "CADASTRAR_PEDIDO";
    private static final String TAG_ACAO_EXISTE_PEDIDO = "ORDEREXIST";
    private static final String TAG_EXISTE_PEDIDO_EXISTE = "EXISTE";

    //Listar Itens do Pedido
    private static final String TAG_ITEM_PEDIDO_SEQ_WEB = "SEQ_WEB";

    //Detalhes Pedido
    private static final String TAG_PEDIDO_DETALHES_NUMERO = "C5_NUM";
    private static final String TAG_PEDIDO_DETALHES_DATA = "C5_EMISSAO";
    private static final String TAG_PEDIDO_DETALHES_CODIGO_CLIENTE = "C5_CLIENTE";
    private static final String TAG_PEDIDO_DETALHES_CODIGO_LOJA = "C5_LOJACLI";
    private static final String TAG_PEDIDO_DETALHES_NOME_CLIENTE = "C5_Q_NOMEC";
    private static final String TAG_PEDIDO_DETALHES_NOTA_FISCAL = "C5_NOTA";
    private static final String TAG_PEDIDO_DETALHES_LIBERADO = "C5_LIBEROK";
    private static final String TAG_PEDIDO_DETALHES_TABELA_CODIGO = "C5_TABELA";
    private static final String TAG_PEDIDO_DETALHES_TABELA_DESCRICAO = "TABELA";
    private static final String TAG_PEDIDO_DETALHES_CONDICAO_PAGAMENTO_CODIGO = "C5_CONDPAG";
    private static final String TAG_PEDIDO_DETALHES_CONDICAO_PAGAMENTO_DESCRICAO = "CONDPAG";
    private static final String TAG_PEDIDO_DETALHES_DESCONTO_GLOBAL = "C5_DESC1";
    private static final String TAG_PEDIDO_DETALHES_COMISSAO_VENDEDOR = "C5_COMIS1";
    private static final String TAG_PEDIDO_DETALHES_MENSAGEM = "C5_ZOBSERV";
    private static final String TAG_PEDIDO_DETALHES_CLIENTE = "CLIENTE";
    /**
     * Nested arrays inside each order object read by lerListaPedidos: HISTORICO holds status rows
     * and ITENS holds line items. Either one may be null.
     */
    private static final String TAG_PEDIDO_DETALHES_HISTORICO = "HISTORICO";
    private static final String TAG_PEDIDO_DETALHES_ITENS = "ITENS";
    private static final String TAG_ACAO_SINCRONIZAR_HISTORICOS_PEDIDOS = "SINCRONIZAR_HISTORICOS_PEDIDOS";
    private static final String TAG_ACAO_SINCRONIZAR_PEDIDOS = "SINCRONIZAR_PEDIDOS";
    private static final String TAG_ACAO_ATUALIZAR_HISTORICOS_PEDIDO = "ATUALIZAR_HISTORICOS_PEDIDO";
    private static final String TAG_PEDIDO_DETALHES_MENNOTA = "X";
    /**
     * Payment-method id, sent as a numeric string. A blank value leaves the order's payment method
     * unset.
     */
    private static final String TAG_PEDIDO_FORMA_PAGAMENTO_ID = "C5_ID_FORMPG";
    private static final String TAG_PEDIDO_PARCELAS = "C5_QTD_PARCELAS";
    private static final String TAG_PEDIDO_STATUS_DESCRICAO = "C5_STATUS_DESC";

    //Sincronizar Itens Pedidos
    private static final String TAG_ACAO_SINCRONIZAR_ITENS_PEDIDOS = "SINCRONIZAR_ITENS_PEDIDOS";

    //Quantidade de Registros no Banco Web
    private static final String TAG_ACAO_QUANTIDADE_REGISTROS = "CONTAR_REGISTROS";
    /**
     * Table names counted by CONTAR_REGISTROS. lerQuantidadeRegistrosWeb reads CLIENTE, PRODUTO,
     * PEDIDO, ITEM_PEDIDO and HISTORICO_PEDIDO into fixed slots 0 to 4 and skips the other names.
     */
    private static final String TAG_QUANTIDADE_REGISTROS_TABELA_CLIENTE = "CLIENTE";
    private static final String TAG_QUANTIDADE_REGISTROS_TABELA_GRUPO = "GRUPO";
    private static final String TAG_QUANTIDADE_REGISTROS_TABELA_PRODUTO = "PRODUTO";
    private static final String TAG_QUANTIDADE_REGISTROS_TABELA_PEDIDO = "PEDIDO";
    private static final String TAG_QUANTIDADE_REGISTROS_TABELA_ITEM_PEDIDO = "ITEM_PEDIDO";
    private static final String TAG_QUANTIDADE_REGISTROS_TABELA_HISTORICO_PEDIDO = "HISTORICO_PEDIDO";
    private static final String TAG_QUANTIDADE_REGISTROS_TABELA_FILIAL = "FILIAL";
    private static final String TAG_QUANTIDADE_REGISTROS_TABELA_TABELA_PRECO = "TABELA_PRECO";
    private static final String TAG_QUANTIDADE_REGISTROS_TABELA_CONDICAO_PAGAMENTO = "CONDICAO_PAGAMENTO";
    private static final String TAG_QUANTIDADE_REGISTROS_TABELA_ASSOCIACAO = "ASSOCIACAO";

    //Atualizar Precos
    private static final String TAG_ACAO_ATUALIZAR_PRECOS = "ATUALIZAR_PRECOS";

    //Obter Parâmetros de Negócio
    private static final String TAG_ACAO_OBTER_PARAMETROS_NEGOCIO = "PARAMETROS_NEGOCIO";
    /**
     * Business parameter keys. The four numeric ones are comma-decimal strings, and the
     * synchronisation schedule stays as text.
     */
    private static final String TAG_PARAMETROS_NEGOCIO_PARCELA_MINIMA = "PARC_MIN";
    private static final String TAG_PARAMETROS_NEGOCIO_COMISSAO_VENDEDOR = "COMISSAO";
    private static final String TAG_PARAMETROS_NEGOCIO_DESCONTO_MAXIMO = "DESC_MAX";
    private static final String TAG_PARAMETROS_NEGOCIO_INDICE_CORTE = "INDICE_CORTE";
    private static final String TAG_PARAMETROS_NEGOCIO_HORARIOS_SINCRONIZACAO = "HORARIOS_SINCRONIZACAO";

    //Obter URL Imagem
    private static final String TAG_ACAO_OBTER_IMAGEM_URL = "GETIMAGEURL";

    //Gráficos
    private static final String TAG_ACAO_GRAFICOS = "RELATORIOS";
    /**
     * Report sections read by lerGraficos. Each section is an object whose members are copied into
     * one flat map under fixed prefixed keys, such as PRODUTOS_GERAL.
     */
    private static final String TAG_GRAFICOS_PRODUTOS = "PRODUTOS";
    private static final String TAG_GRAFICOS_PRODUTOS_GERAL = "GERAL";
    private static final String TAG_GRAFICOS_PRODUTOS_MEU = "MEU";
    private static final String TAG_GRAFICOS_PEDIDOS = "PEDIDOS";
    /**
     * Single-letter member names inside PEDIDOS. lerGraficos maps them to PEDIDOS_A_FATURAR,
     * PEDIDOS_FATURADO and the other PEDIDOS_ keys.
     */
    private static final String TAG_GRAFICOS_PEDIDOS_A_FATURAR = "A";
    private static final String TAG_GRAFICOS_PEDIDOS_FATURADO = "F";
    private static final String TAG_GRAFICOS_PEDIDOS_EM_TRANSPORTE = "T";
    private static final String TAG_GRAFICOS_PEDIDOS_CANCELADO = "C";
    private static final String TAG_GRAFICOS_PEDIDOS_MERCADORIA_DEVOLVIDA = "D";
    private static final String TAG_GRAFICOS_PEDIDOS_ENTREGUE = "E";
    private static final String TAG_GRAFICOS_FATURAMENTO = "FATURAMENTO";
    /**
     * Members "1", "2" and "3" of FATURAMENTO. They are stored as FATURAMENTO_MES_ATUAL,
     * FATURAMENTO_MES_ANTERIOR and FATURAMENTO_MES_ANTIANTERIOR.
     */
    private static final String TAG_GRAFICOS_FATURAMENTO_MES_ATUAL = "1";
    private static final String TAG_GRAFICOS_FATURAMENTO_MES_ANTERIOR = "2";
    private static final String TAG_GRAFICOS_FATURAMENTO_MES_ANTIANTERIOR = "3";
    private static final String TAG_GRAFICOS_CLIENTES = "CLIENTES";
    private static final String TAG_GRAFICOS_VENDAS = "VENDAS";
    private static final String TAG_GRAFICOS_VENDAS_ATUAL = "ATUAL";
    private static final String TAG_GRAFICOS_VENDAS_ANTERIOR = "ANTERIOR";

    /**
     * Shared by every method. configurarParser replaces it, and each ler method consumes it from
     * the root object through to its end. Starting a second parse on the same instance before the
     * first finishes would swap the stream underneath it.
     */
    private JsonReader reader;

    /**
     * Wraps the stream in a UTF-8 decoder so accented text in names and addresses decodes as sent.
     * The stream is not closed here, so the caller still owns it.
     */
    protected void configurarParser(InputStream input) throws XmlPullParserException, IOException {
        reader = new JsonReader(new InputStreamReader(input, "UTF-8"));
    }

    //Login
    public Pacote tratarLogin(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a Pair of the Credencial and the sync interval, and either half may be
        // null.
        return lerLogin(reader);
    }

    //Gráficos
    public Pacote tratarGraficos(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // Chart values come back in the Pacote's conteudo as a map of strings; mensagem is left
        // unset.
        return lerGraficos(reader);
    }

    //Cadastro
    public Pacote tratarCadastro(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // Only the return code and error are kept for a registration reply; no message is set.
        return lerCadastro(reader);
    }

    //Sincronizar Relógio
    public Pacote tratarSincronizarRelogio(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // A clock-sync reply yields only a return code and error, and a null body leaves both
        // unset.
        return lerSincronizarRelogio(reader);
    }

    //Sincronizar Itens Pedidos
    public Pacote tratarSincronizarItensPedidos(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // Items to sync are read by the same reader as the item listing, so the message is a List
        // of ItemPedido.
        return lerPacoteLista(reader, TAG_ACAO_SINCRONIZAR_ITENS_PEDIDOS);
    }

    //Ativação
    public Pacote tratarAtivacao(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The activation reply's MENSAGEM text becomes the message; its ERROR member is not
        // stored.
        return lerAtivacao(reader);
    }

    //Listar Notificações
    public Pacote tratarListaNotificacoes(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a List of Notificacao, in the order the server sent them.
        return lerPacoteLista(reader, TAG_ACAO_LISTA_NOTIFICACOES);
    }

    //Listar Comissões
    public Pacote tratarListaComissoes(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a List of Comissao with parsed dates and amounts.
        return lerPacoteLista(reader, TAG_ACAO_LISTA_COMISSOES);
    }

    //Listar Cenários
    public Pacote tratarListaCenarios(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        return lerPacoteLista(reader, TAG_ACAO_LISTA_CENARIOS);
    }

    //Listar Clientes
    public Pacote tratarListaClientes(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a List of Cliente built by lerListaClientes.
        return lerPacoteLista(reader, TAG_ACAO_LISTA_CLIENTES);
    }

    //Atualizar Clientes
    public Pacote tratarAtualizarClientes(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // Client updates report only a status code and error text.
        return lerAtualizarClientes(reader);
    }

    //Atualizar Produtos
    public Pacote tratarAtualizarProdutos(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // Product updates report only a status code and error text.
        return lerAtualizarProdutos(reader);
    }

    //Incluir Clientes
    public Pacote tratarIncluirClientes(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // Client inserts report only a status code and error text.
        return lerIncluirClientes(reader);
    }

    //Incluir Produto
    public Pacote tratarIncluirProduto(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is the new product's ID as a string, when the reply includes one.
        return lerIncluirProduto(reader);
    }

    //Busca Clientes
    public Pacote tratarBuscaClientes(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // Client search shares the client list reader, so it also yields a List of Cliente.
        return lerPacoteLista(reader, TAG_ACAO_BUSCA_CLIENTES);
    }

    //Listar Pedidos
    public Pacote tratarListaPedidos(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a List of Pedido, each with any nested items and history attached.
        return lerPacoteLista(reader, TAG_ACAO_LISTA_PEDIDOS);
    }

    //Listar Itens Pedidos
    public Pacote tratarListaItensPedidos(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a List of ItemPedido, each carrying its own Produto.
        return lerPacoteLista(reader, TAG_ACAO_LISTA_ITENS_PEDIDOS);
    }

    //Listar Grupos
    public Pacote tratarListaGrupos(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a List of Grupo.
        return lerPacoteLista(reader, TAG_ACAO_LISTA_GRUPOS);
    }

    //Listar Condições Pagamentos
    public Pacote tratarListaCondicoesPagamentos(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a List of CondicaoPagamento.
        return lerPacoteLista(reader, TAG_ACAO_LISTA_CONDICOES_PAGAMENTOS);
    }

    //Obter Data Hora
    public Pacote tratarObterDataHora(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is the raw DATAHORA string, or null when it is absent.
        return lerObterDataHora(reader);
    }

    //Sincronizar Clientes
    public Pacote tratarSincronizarClientes(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // Client sync uses the same reader as the client listing and search.
        return lerPacoteLista(reader, TAG_ACAO_SINCRONIZAR_CLIENTES);
    }

    //Sincronizar Produtos
    public Pacote tratarSincronizarProdutos(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // Product sync uses the same reader as the product listing and search.
        return lerPacoteLista(reader, TAG_ACAO_SINCRONIZAR_PRODUTOS);
    }

    //Sincronizar Históricos Pedidos
    public Pacote tratarSincronizarHistoricosPedidos(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a List of HistoricoPedido read by lerListaHistoricosPedidos.
        return lerPacoteLista(reader, TAG_ACAO_SINCRONIZAR_HISTORICOS_PEDIDOS);
    }
    /**
     * Reads a history update under the ATUALIZAR_HISTORICOS_PEDIDO root name. It maps fields the
     * same way as the history sync call, but through lerListaAtualizarHistoricosPedido.
     */
    public Pacote tratarAtualizarHistoricosPedido(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        return lerPacoteLista(reader, TAG_ACAO_ATUALIZAR_HISTORICOS_PEDIDO);
    }
    //Listar Labels
    public Pacote tratarListaLabels(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a List of Label.
        return lerPacoteLista(reader, TAG_ACAO_LISTA_LABELS);
    }

    //Listar Tabelas de Preco
    public Pacote tratarListaTabelasPreco(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a List of TabelaPreco.
        return lerPacoteLista(reader, TAG_ACAO_LISTA_TABELAS_PRECO);
    }

    /**
     * Expects LISTAR_TABELAS_COMPLETO as the root name; the body is then read exactly like the
     * plain table list.
     */
    public Pacote tratarListaTabelasPrecoCompleto(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        return lerPacoteLista(reader, TAG_ACAO_LISTA_TABELAS_PRECO_COMPLETO);
    }

    //Listar Associação Tabela Produto
    public Pacote tratarListaAssociacaoTabelaProduto(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a List of AssociacaoTabelaProduto.
        return lerPacoteLista(reader, TAG_ACAO_LISTA_ASSOCIACAO_TABELA_PRODUTO);
    }

    //Listar Produtos Descritivos
    public Pacote tratarListaProdutoDescritivo(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a List of ProdutoDescritivo.
        return lerPacoteLista(reader, TAG_ACAO_LISTA_PRODUTO_DESCRITIVOS);
    }

    //Listar Produtos
    public Pacote tratarListaProdutos(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a List of Produto read with dot-decimal prices.
        return lerPacoteLista(reader, TAG_ACAO_LISTA_PRODUTOS);
    }

    //Listar Filiais
    public Pacote tratarListaFiliais(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a List of Filial.
        return lerPacoteLista(reader, TAG_ACAO_LISTA_FILIAIS);
    }

    //Busca Produtos
    public Pacote tratarBuscaProdutos(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // Product search shares lerListaProdutos, so the result matches a product listing.
        return lerPacoteLista(reader, TAG_ACAO_BUSCA_PRODUTOS);
    }

    //Buscar Cenários
    public Pacote tratarBuscarCenarios(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // Expects BUSCAR_CENARIOS at the root; the scenario list goes to conteudo.
        return lerPacoteLista(reader, TAG_ACAO_BUSCAR_CENARIOS);
    }

    //Busca Produtos Descritivos
    public Pacote tratarBuscaProdutoDescritivos(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The descriptive search uses the same reader and result type as the descriptive listing.
        return lerPacoteLista(reader, TAG_ACAO_BUSCAR_PRODUTO_DESCRITIVOS);
    }

    //Detalhes Cliente
    public Pacote tratarDetalhesCliente(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is one Cliente, or null when the action or its body is missing.
        return lerDetalhesCliente(reader);
    }

    //Detalhes Notificação
    public Pacote tratarDetalhesNotificacao(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // Reuses the list parser, so the reply must carry LISTAR_NOTIFICACOES at the root with a
        // LISTA array rather than a single object.
        Pacote pacote = lerPacoteLista(reader, TAG_ACAO_LISTA_NOTIFICACOES);
        if (pacote.getMensagem() != null){
            // This unwraps the first notification of the list and replaces the whole list with it.
            // A LISTA that is present but empty leaves the message null, the same as a LISTA that
            // is null or absent, which the check above passes through unchanged.
            Notificacao notificacao = ((List<Notificacao>)pacote.getMensagem()).isEmpty() ? null : ((List<Notificacao>)pacote.getMensagem()).get(0);
            pacote.setMensagem(notificacao);
        }
        return pacote;
    }

    //Detalhes Pedido
    public Pacote tratarDetalhesPedido(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // Order details reuse the order list parser under the BUSCAR_PEDIDOS root, so the message
        // is a List of Pedido, not a single Pedido.
        return lerPacoteLista(reader, TAG_ACAO_LISTA_PEDIDOS);
    }

    //Incluir Pedido
    public Pacote tratarIncluirPedido(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a single string joining id, number, histories and items with '#'.
        return lerIncluirPedido(reader);
    }

    //Sincronizar Pedido
    public Pacote tratarSincronizarPedidos(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // Order sync shares lerListaPedidos with the listing, so each synced order also arrives
        // flagged complete.
        return lerPacoteLista(reader, TAG_ACAO_SINCRONIZAR_PEDIDOS);
    }

    //Detalhes Usuário
    public Pacote tratarDetalhesUsuario(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a Usuario, or null when the root member has another name.
        return lerDetalhesUsuario(reader);
    }

    //Detalhes Produto
    public Pacote tratarDetalhesProduto(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a Produto, or null when the action or its body is missing.
        return lerDetalhesProduto(reader);
    }

    //Detalhes Posistivação
    public Pacote tratarDetalhesPositivacao(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a Positivacao, or null when the root member has another name.
        return lerDetalhesPositivacao(reader);
    }

    //Reenviar Verificacao
    public Pacote tratarReenviarVerificacao(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // A resend-verification reply yields only a return code and error.
        return lerReenviarVerificacao(reader);
    }

    //Alteração de Senha
    public Pacote tratarAlteracaoSenha(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is the CHANGE value as text.
        return lerAlteracaoSenha(reader);
    }

    //Esqueci Senha
    public Pacote tratarEsqueciSenha(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // A forgotten-password reply yields only a return code and error.
        return lerEsqueciSenha(reader);
    }

    //Quantidade de Registros no Banco Web
    public Pacote tratarQuantidadeRegistrosWeb(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a five-slot list of Long counts, where any slot may be null.
        return lerQuantidadeRegistrosWeb(reader);
    }

    //Atualizar Preços
    public Pacote tratarAtualizarPrecos(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // Prices arrive as a map from member name to Double; a non-numeric value makes nextDouble
        // throw.
        return lerHashGenerico(reader, TAG_ACAO_ATUALIZAR_PRECOS, Double.class);
    }

    //Obter Lista de URLs de Imagens
    public Pacote tratarListaUrlImagens(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is a List of Object holding the URL strings.
        return lerPacoteLista(reader, TAG_ACAO_LISTA_URL_IMAGENS);
    }

    //Obter Hash de Comissões por Tabelas
    public Pacote tratarObterHashComissoes(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // Commissions per table arrive as a map from member name to Float.
        return lerHashGenerico(reader, TAG_ACAO_OBTER_COMISSOES_POR_TABELA, Float.class);
    }

    //Obter Parâmetros de Negócio
    public Pacote tratarParametrosNegocio(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is always a ParametrosNegocio, even when the reply carried none of its
        // fields.
        return lerParametrosNegocio(reader);
    }

    //Obter URL Imagem
    public Pacote tratarImagemURL(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // The message is the URL string, or stays unset when that member is absent.
        return lerCampoGenerico(reader, TAG_ACAO_OBTER_IMAGEM_URL, TAG_IMAGEM_URL);
    }

    //Obter Hash Estoques de Produtos
    public Pacote tratarEstoquesProdutos(InputStream input) throws XmlPullParserException, IOException {
        configurarParser(input);
        // Stock levels arrive as a map from member name to Integer; fractional values throw.
        return lerHashGenerico(reader, TAG_ACAO_OBTER_ESTOQUES_PRODUTOS, Integer.class);
    }

    /**
     * Shared reader for every list-style reply. It checks that the root's first member is the
     * expected action, enters that body, records RETURN and ERROR, and routes LISTA to the entity
     * reader chosen by tag. Unknown members are consumed with skipValue, which also skips nested
     * arrays and objects, so extra server fields do not desynchronise the stream. A Pacote is
     * always returned; on a mismatch or a null body it carries nothing.
     */
    private Pacote lerPacoteLista(JsonReader reader, String tag) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();

        // The root must be a JSON object; a root array makes beginObject throw
        // IllegalStateException.
        reader.beginObject();
        // Only the first root member is examined. When its upper-cased name differs from tag, its
        // value is skipped, and the endObject at the end then requires that no second member
        // follows.
        if (!reader.hasNext() || !(reader.nextName().toUpperCase().equals(tag))){
            reader.skipValue();
        } else {
            // A null action body is consumed here, so the closing endObject finds the end of the
            // root.
            if (reader.peek().equals(JsonToken.NULL)) {
                reader.skipValue();
            } else {
                reader.beginObject();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    // nextInt also parses a numeric string, so both 0 and "0" give a return code
                    // of 0.
                    if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                        pacote.setCodigoRetorno(reader.nextInt());
                    } else if (tagAtual.equals(TAG_ERRO)) {
                        pacote.setErro(reader.nextString());
                    } else if (tagAtual.equals(TAG_LISTA)) {
                        // A null LISTA is skipped and setMensagem is never called. An empty array
                        // instead reaches a list reader and yields an empty list.
                        if (reader.peek().equals(JsonToken.NULL)) {
                            reader.skipValue();
                        } else {
                            // If tag matches no branch in this chain, the array stays unread and
                            // the next nextName call throws IllegalStateException. A new list
                            // action therefore needs its own branch here.
                            if (tag.equals(TAG_ACAO_LISTA_NOTIFICACOES)) {
                                pacote.setMensagem(lerListaNotificacoes(reader));
                            } else if (tag.equals(TAG_ACAO_BUSCA_PRODUTOS)) {
                                // Product search, listing and sync share one reader, so all three
                                // yield a List of Produto.
                                pacote.setMensagem(lerListaProdutos(reader));
                            } else if (tag.equals(TAG_ACAO_LISTA_PRODUTOS)) {
                                pacote.setMensagem(lerListaProdutos(reader));
                            } else if (tag.equals(TAG_ACAO_SINCRONIZAR_PRODUTOS)) {
                                pacote.setMensagem(lerListaProdutos(reader));
                            } else if (tag.equals(TAG_ACAO_LISTA_PEDIDOS) || tag.equals(TAG_ACAO_SINCRONIZAR_PEDIDOS)) {
                                // Listing and syncing orders share lerListaPedidos, which also
                                // reads the nested items and history of each order.
                                pacote.setMensagem(lerListaPedidos(reader));
                            } else if (tag.equals(TAG_ACAO_BUSCA_CLIENTES)) {
                                pacote.setMensagem(lerListaClientes(reader));
                            } else if (tag.equals(TAG_ACAO_LISTA_CLIENTES)) {
                                pacote.setMensagem(lerListaClientes(reader));
                            } else if (tag.equals(TAG_ACAO_SINCRONIZAR_CLIENTES)) {
                                pacote.setMensagem(lerListaClientes(reader));
                            } else if (tag.equals(TAG_ACAO_LISTA_ITENS_PEDIDOS) || tag.equals(TAG_ACAO_SINCRONIZAR_ITENS_PEDIDOS)) {
                                pacote.setMensagem(lerListaItensPedidos(reader));
                            } else if (tag.equals(TAG_ACAO_SINCRONIZAR_HISTORICOS_PEDIDOS)) {
                                pacote.setMensagem(lerListaHistoricosPedidos(reader));
                            } else if (tag.equals(TAG_ACAO_ATUALIZAR_HISTORICOS_PEDIDO)) {
                                pacote.setMensagem(lerListaAtualizarHistoricosPedido(reader));
                            } else if (tag.equals(TAG_ACAO_LISTA_GRUPOS)) {
                                pacote.setMensagem(lerListaGrupos(reader));
                            } else if (tag.equals(TAG_ACAO_LISTA_FILIAIS)) {
                                pacote.setMensagem(lerListaFiliais(reader));
                            } else if (tag.equals(TAG_ACAO_LISTA_CONDICOES_PAGAMENTOS)) {
                                pacote.setMensagem(lerListaCondicoesPagamentos(reader));
                            } else if (tag.equals(TAG_ACAO_LISTA_TABELAS_PRECO) || tag.equals(TAG_ACAO_LISTA_TABELAS_PRECO_COMPLETO)) {
                                // The plain and complete price-table actions both produce a List
                                // of TabelaPreco with the same fields.
                                pacote.setMensagem(lerListaTabelasPreco(reader));
                            } else if (tag.equals(TAG_ACAO_LISTA_LABELS)) {
                                pacote.setMensagem(lerListaLabels(reader));
                            } else if (tag.equals(TAG_ACAO_LISTA_URL_IMAGENS)) {
                                // Image URLs are a plain array of strings, read without building
                                // model objects.
                                pacote.setMensagem(lerListaGenerica(reader,String.class));
                            } else if (tag.equals(TAG_ACAO_BUSCAR_CENARIOS) || tag.equals(TAG_ACAO_LISTA_CENARIOS)) {
                                // Scenarios are stored with setConteudo, not setMensagem, so
                                // callers of tratarBuscarCenarios and tratarListaCenarios must
                                // read getConteudo. These are the only list actions here routed
                                // that way.
                                pacote.setConteudo(lerListaCenarios(reader));
                            } else if (tag.equals(TAG_ACAO_LISTA_COMISSOES)) {
                                pacote.setMensagem(lerListaComissoes(reader));
                            } else if (tag.equals(TAG_ACAO_LISTA_ASSOCIACAO_TABELA_PRODUTO)){
                                pacote.setMensagem(lerListaAssociacaoTabelaProduto(reader));
                            } else if (tag.equals(TAG_ACAO_LISTA_PRODUTO_DESCRITIVOS) || tag.equals(TAG_ACAO_BUSCAR_PRODUTO_DESCRITIVOS)){
                                pacote.setMensagem(lerListaProdutoDescritivos(reader));
                            }
                        }
                    } else {
                        reader.skipValue();
                    }
                }
                // Closes the action body after every member has been read or skipped.
                reader.endObject();
            }
        }
        // Closing the root requires the action to have been its only member.
        reader.endObject();

        return pacote;
    }
    /**
     * Parses the LOGIN reply into a Pair of Credencial and sync interval. The Credencial is
     * created only when the first root member is LOGIN, so a reply under any other name gives
     * Pair(null, null). The interval stays null unless INTERVALO_SINCRONIZACAO is present. Unlike
     * lerPacoteLista, the body is entered without a null check, so it must be an object.
     */
    private Pacote lerLogin(JsonReader reader) throws IOException{
        String tagAtual;
        Pacote pacote = new Pacote();
        Credencial credencial = null;
        Long intervaloSinc = null;

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_LOGIN)) {
            credencial = new Credencial();

            reader.beginObject();
            while (reader.hasNext()) {
                tagAtual = reader.nextName();
                if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                    pacote.setCodigoRetorno(reader.nextInt());
                } else if (tagAtual.equals(TAG_LOGIN_TOKEN)) {
                    credencial.setToken(reader.nextString());
                } else if (tagAtual.equals(TAG_LOGIN_FILIAL_CODIGO)) {
                    credencial.setCodigoFilial(reader.nextString());
                } else if (tagAtual.equals(TAG_LOGIN_FILIAL_DESCRICAO)) {
                    credencial.setDescricaoFilial(reader.nextString());
                } else if (tagAtual.equals(TAG_LOGIN_INTERVALO_SINCRONIZACAO)) {
                    // nextLong accepts 300 or "300" but throws NumberFormatException for a
                    // fractional value such as 1.5.
                    intervaloSinc = reader.nextLong();
                } else if (tagAtual.equals(TAG_ERRO)) {
                    pacote.setErro(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        // The Pair is built even when login fails, so the message itself is never null; callers
        // must test its first element instead.
        Pair<Credencial,Long> retorno = new Pair<>(credencial, intervaloSinc);
        pacote.setMensagem(retorno);
        return pacote;
    }
    /**
     * Flattens the RELATORIOS body into one HashMap of strings. Members of PRODUTOS, PEDIDOS,
     * FATURAMENTO and VENDAS are copied under prefixed keys; for example, PEDIDOS {"F": "12"}
     * becomes PEDIDOS_FATURADO=12. Unknown members inside those sections are read and dropped. The
     * map goes to conteudo and is empty, not null, when the action is missing or its body is null.
     */
    private Pacote lerGraficos (JsonReader reader) throws IOException{
        String tagAtual;
        Pacote pacote = new Pacote();
        HashMap<String, String> hashGraficos = new HashMap<>();
        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_GRAFICOS)) {
            if (reader.peek().equals(JsonToken.NULL)) {
                reader.skipValue();
            } else {
                reader.beginObject();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                        pacote.setCodigoRetorno(reader.nextInt());
                    } else if (tagAtual.equals(TAG_ERRO)) {
                        pacote.setErro(reader.nextString());
                    } else if (tagAtual.equals(TAG_GRAFICOS_PRODUTOS)) {
                        // Each section loop calls nextString for every member, so section values
                        // must be strings or numbers. A nested object or a null would throw
                        // IllegalStateException.
                        reader.beginObject();
                        while (reader.hasNext()){
                            String tipo = reader.nextName();
                            String valor = reader.nextString();
                            if (tipo.equals(TAG_GRAFICOS_PRODUTOS_GERAL)){
                                hashGraficos.put("PRODUTOS_GERAL", valor);
                            } else if (tipo.equals(TAG_GRAFICOS_PRODUTOS_MEU)){
                                hashGraficos.put("PRODUTOS_MEU", valor);
                            }
                        }
                        reader.endObject();
                    } else if (tagAtual.equals(TAG_GRAFICOS_PEDIDOS)) {
                        reader.beginObject();
                        while (reader.hasNext()){
                            String tipo = reader.nextName();
                            String valor = reader.nextString();
                            if (tipo.equals(TAG_GRAFICOS_PEDIDOS_A_FATURAR)){
                                hashGraficos.put("PEDIDOS_A_FATURAR", valor);
                            } else if (tipo.equals(TAG_GRAFICOS_PEDIDOS_FATURADO)){
                                hashGraficos.put("PEDIDOS_FATURADO", valor);
                            } else if (tipo.equals(TAG_GRAFICOS_PEDIDOS_EM_TRANSPORTE)){
                                hashGraficos.put("PEDIDOS_EM_TRANSPORTE", valor);
                            } else if (tipo.equals(TAG_GRAFICOS_PEDIDOS_MERCADORIA_DEVOLVIDA)){
                                hashGraficos.put("PEDIDOS_MERCADORIA_DEVOLVIDA", valor);
                            } else if (tipo.equals(TAG_GRAFICOS_PEDIDOS_CANCELADO)){
                                hashGraficos.put("PEDIDOS_CANCELADO", valor);
                            } else if (tipo.equals(TAG_GRAFICOS_PEDIDOS_ENTREGUE)){
                                hashGraficos.put("PEDIDOS_ENTREGUE", valor);
                            }
                        }
                        reader.endObject();
                    } else if (tagAtual.equals(TAG_GRAFICOS_FATURAMENTO)) {
                        reader.beginObject();
                        while (reader.hasNext()){
                            String tipo = reader.nextName();
                            String valor = reader.nextString();
                            if (tipo.equals(TAG_GRAFICOS_FATURAMENTO_MES_ATUAL)){
                                hashGraficos.put("FATURAMENTO_MES_ATUAL", valor);
                            } else if (tipo.equals(TAG_GRAFICOS_FATURAMENTO_MES_ANTERIOR)){
                                hashGraficos.put("FATURAMENTO_MES_ANTERIOR", valor);
                            } else if (tipo.equals(TAG_GRAFICOS_FATURAMENTO_MES_ANTIANTERIOR)){
                                hashGraficos.put("FATURAMENTO_MES_ANTIANTERIOR", valor);
                            }
                        }
                        reader.endObject();
                    } else if (tagAtual.equals(TAG_GRAFICOS_CLIENTES)) {
                        // In CLIENTES the member name is the quantity and its value is the
                        // potential, joined with '#'. For example, {"40": "120"} gives
                        // CLIENTES_POTENCIAL=40#120. Every pair writes the same key, so with
                        // several members only the last one survives.
                        reader.beginObject();
                        while (reader.hasNext()){
                            String quantidade = reader.nextName();
                            String potencial = reader.nextString();
                            hashGraficos.put("CLIENTES_POTENCIAL", quantidade + "#" + potencial);
                        }
                        reader.endObject();
                    } else if (tagAtual.equals(TAG_GRAFICOS_VENDAS)) {
                        reader.beginObject();
                        while (reader.hasNext()){
                            String tipo = reader.nextName();
                            String valor = reader.nextString();
                            if (tipo.equals(TAG_GRAFICOS_VENDAS_ATUAL)){
                                hashGraficos.put("VENDAS_ATUAL", valor);
                            } else if (tipo.equals(TAG_GRAFICOS_VENDAS_ANTERIOR)){
                                hashGraficos.put("VENDAS_ANTERIOR", valor);
                            }
                        }
                        reader.endObject();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        pacote.setConteudo(hashGraficos);
        return pacote;
    }
    /**
     * Reads the CADASTRAR_USUARIO reply for its return code and error only. Other body members are
     * skipped and no message is set.
     */
    private Pacote lerCadastro(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_CADASTRO)) {
            reader.beginObject();
            while (reader.hasNext()) {
                tagAtual = reader.nextName();
                if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                    pacote.setCodigoRetorno(reader.nextInt());
                } else if (tagAtual.equals(TAG_ERRO)) {
                    pacote.setErro(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        return pacote;
    }
    /**
     * Same status-only shape as lerCadastro, except that a null body is accepted and skipped,
     * leaving the code and error unset.
     */
    private Pacote lerSincronizarRelogio(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_SINCRONIZAR_RELOGIO)) {
            if (reader.peek().equals(JsonToken.NULL)) {
                reader.skipValue();
            } else {
                reader.beginObject();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                        pacote.setCodigoRetorno(reader.nextInt());
                    } else if (tagAtual.equals(TAG_ERRO)) {
                        pacote.setErro(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        return pacote;
    }
    /**
     * Extracts one string field, named by tag, from the body of action acao into the message; it
     * is used for GETIMAGEURL with URL. ERROR has no branch here and is skipped like any other
     * member, so a failure shows only through the return code.
     */
    private Pacote lerCampoGenerico(JsonReader reader, String acao, String tag) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(acao)) {
            reader.beginObject();
            while (reader.hasNext()) {
                tagAtual = reader.nextName();
                if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                    pacote.setCodigoRetorno(reader.nextInt());
                } else if (tagAtual.equals(tag)) {
                    pacote.setMensagem(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        return pacote;
    }
    /**
     * Reads the body of action tag, a flat object of name/value pairs, into a map whose values are
     * converted to type cl. The message is null when the action is missing or its body is null. It
     * is an empty map when the body is {}. Keys are the JSON member names as strings.
     */
    private Pacote lerHashGenerico(JsonReader reader, String tag, Class<?> cl) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();
        HashMap<Object, Object> hash = null;

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(tag)) {
            if (reader.peek().equals(JsonToken.NULL)) {
                reader.skipValue();
            } else {
                reader.beginObject();
                // The map is created only after confirming a non-null body, which is what keeps
                // the message null in the other cases.
                hash = new HashMap<>();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    // The type is checked again for each member. An unsupported cl skips every
                    // value and leaves the map empty.
                    if (cl.equals(Integer.class)){
                        // nextInt rejects a value such as 3.5 with NumberFormatException, so stock
                        // maps need whole numbers; 3 or "3" both work.
                        hash.put(tagAtual, reader.nextInt());
                    } else if (cl.equals(Double.class)){
                        hash.put(tagAtual, reader.nextDouble());
                    } else if (cl.equals(Float.class)){
                        // Floats are produced by printing the double and parsing that text: 2.5
                        // becomes "2.5" and then 2.5f.
                        hash.put(tagAtual, Float.parseFloat(((Double)reader.nextDouble()).toString()));
                    } else if (cl.equals(String.class)){
                        hash.put(tagAtual, reader.nextString());
                    } else if (cl.equals(Long.class)){
                        hash.put(tagAtual, reader.nextLong());
                    } else if (cl.equals(Boolean.class)){
                        hash.put(tagAtual, reader.nextBoolean());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();
        // Set after the root closes, so the message is assigned on every path, as null when
        // nothing was read.
        pacote.setMensagem(hash);

        return pacote;
    }
    /**
     * Reads a JSON array of scalars into a List of Object of the given type. There is no Float
     * branch here, unlike lerHashGenerico, so Float or any other unlisted type skips every element
     * and returns an empty list. The reader must sit at the array, which lerPacoteLista ensures by
     * skipping a null LISTA first.
     */
    private List<Object> lerListaGenerica(JsonReader reader, Class<?> cl) throws IOException {
        reader.beginArray();
        List<Object> lista = new ArrayList<>();
        while (reader.hasNext()) {
            if (cl.equals(Integer.class)){
                lista.add(reader.nextInt());
            } else if (cl.equals(Double.class)){
                lista.add(reader.nextDouble());
            } else if (cl.equals(String.class)){
                lista.add(reader.nextString());
            } else if (cl.equals(Long.class)){
                lista.add(reader.nextLong());
            } else if (cl.equals(Boolean.class)){
                lista.add(reader.nextBoolean());
            } else {
                reader.skipValue();
            }
        }
        reader.endArray();

        return lista;
    }
    /**
     * Reads the ATIVARUSUARIO reply. The MENSAGEM text becomes the message, and ERROR is skipped
     * instead of being stored.
     */
    private Pacote lerAtivacao(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_ATIVACAO)) {
            reader.beginObject();
            while (reader.hasNext()) {
                tagAtual = reader.nextName();
                if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                    pacote.setCodigoRetorno(reader.nextInt());
                } else if (tagAtual.equals(TAG_MENSAGEM)) {
                    pacote.setMensagem(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        return pacote;
    }
    /**
     * Reads the ALTERAR_SENHA reply, storing the CHANGE value as the message string and ERROR as
     * the error text.
     */
    private Pacote lerAlteracaoSenha(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_ALTERACAO_SENHA)) {
            reader.beginObject();
            while (reader.hasNext()) {
                tagAtual = reader.nextName();
                if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                    pacote.setCodigoRetorno(reader.nextInt());
                } else if (tagAtual.equals(TAG_ALTERACAO_SENHA_CHANGE)) {
                    pacote.setMensagem(reader.nextString());
                } else if (tagAtual.equals(TAG_ERRO)) {
                    pacote.setErro(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        return pacote;
    }
    /**
     * Keeps the date-time text in a local until the root is closed, then always sets it as the
     * message. The message is null when DATAHORA is absent or the action name differs.
     */
    private Pacote lerObterDataHora(JsonReader reader) throws IOException {
        String tagAtual, strDataHora = null;
        Pacote pacote = new Pacote();

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_OBTER_DATAHORA)) {
            reader.beginObject();
            while (reader.hasNext()) {
                tagAtual = reader.nextName();
                if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                    pacote.setCodigoRetorno(reader.nextInt());
                } else if (tagAtual.equals(TAG_OBTER_DATAHORA_DATAHORA)) {
                    strDataHora = reader.nextString();
                } else if (tagAtual.equals(TAG_ERRO)) {
                    pacote.setErro(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        pacote.setMensagem(strDataHora);
        return pacote;
    }
    /**
     * Reads the ESQUECI_SENHA reply for its status code and error text; no message is set, so
     * success is judged from the return code.
     */
    private Pacote lerEsqueciSenha(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_ESQUECI_SENHA)) {
            reader.beginObject();
            while (reader.hasNext()) {
                tagAtual = reader.nextName();
                if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                    pacote.setCodigoRetorno(reader.nextInt());
                } else if (tagAtual.equals(TAG_ERRO)) {
                    pacote.setErro(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        return pacote;
    }
    /**
     * Reads the ENVIAR_EMAIL_VERIFICACAO reply for its status code and error only; other members
     * are skipped.
     */
    private Pacote lerReenviarVerificacao(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_ENVIAR_VERIFICACAO)) {
            reader.beginObject();
            while (reader.hasNext()) {
                tagAtual = reader.nextName();
                if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                    pacote.setCodigoRetorno(reader.nextInt());
                } else if (tagAtual.equals(TAG_ERRO)) {
                    pacote.setErro(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        return pacote;
    }
    /**
     * Reads CONTAR_REGISTROS into a list of five Long counts in fixed order: client, product,
     * order, order item, order history. A count that is not sent stays null in its slot, so
     * callers must check each entry.
     */
    private Pacote lerQuantidadeRegistrosWeb(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();
        // Five slots, indexed 0 to 4. The branches below set each key's index, and they do not
        // follow the order in which the branches are written.
        Long[] arrQuantidade = new Long[5];

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_QUANTIDADE_REGISTROS)) {
            reader.beginObject();
            while (reader.hasNext()) {
                tagAtual = reader.nextName();
                if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                    pacote.setCodigoRetorno(reader.nextInt());
                } else if (tagAtual.equals(TAG_QUANTIDADE_REGISTROS_TABELA_CLIENTE)) {
                    // Counts go through nextString and Long.parseLong, so "1523" and 1523 both
                    // give 1523L, while "1.5" or an empty string throws NumberFormatException.
                    arrQuantidade[0] = Long.parseLong(reader.nextString());
                } else if (tagAtual.equals(TAG_QUANTIDADE_REGISTROS_TABELA_PEDIDO)) {
                    arrQuantidade[2] = Long.parseLong(reader.nextString());
                } else if (tagAtual.equals(TAG_QUANTIDADE_REGISTROS_TABELA_HISTORICO_PEDIDO)) {
                    arrQuantidade[4] = Long.parseLong(reader.nextString());
                } else if (tagAtual.equals(TAG_QUANTIDADE_REGISTROS_TABELA_ITEM_PEDIDO)) {
                    arrQuantidade[3] = Long.parseLong(reader.nextString());
                } else if (tagAtual.equals(TAG_QUANTIDADE_REGISTROS_TABELA_PRODUTO)) {
                    arrQuantidade[1] = Long.parseLong(reader.nextString());
                } else if (tagAtual.equals(TAG_ERRO)) {
                    pacote.setErro(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        // The Arrays.asList view is copied into an ArrayList, so the message is a resizable list
        // of the five slots, nulls included.
        pacote.setMensagem(new ArrayList<>(Arrays.asList(arrQuantidade)));
        return pacote;
    }
    /**
     * Reads PARAMETROS_NEGOCIO into one ParametrosNegocio. The object is created up front and
     * returned even when the action is missing, with only the fields present in the reply set.
     */
    private Pacote lerParametrosNegocio(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();
        ParametrosNegocio param = new ParametrosNegocio();

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_OBTER_PARAMETROS_NEGOCIO)) {
            reader.beginObject();
            while (reader.hasNext()) {
                tagAtual = reader.nextName();
                if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                    pacote.setCodigoRetorno(reader.nextInt());
                } else if (tagAtual.equals(TAG_PARAMETROS_NEGOCIO_PARCELA_MINIMA)) {
                    // Numbers use dots as thousands separators and a comma as the decimal mark.
                    // The dots are removed and the comma becomes a dot, so "1.250,75" becomes
                    // "1250.75" and then 1250.75f. An empty string throws NumberFormatException.
                    param.setParcelaMinima(Float.parseFloat(reader.nextString().replace(".", "").replace(",", ".")));
                } else if (tagAtual.equals(TAG_PARAMETROS_NEGOCIO_COMISSAO_VENDEDOR)) {
                    param.setComissaoVendedor(Float.parseFloat(reader.nextString().replace(".", "").replace(",", ".")));
                } else if (tagAtual.equals(TAG_PARAMETROS_NEGOCIO_DESCONTO_MAXIMO)) {
                    param.setDescontoMaximo(Float.parseFloat(reader.nextString().replace(".", "").replace(",", ".")));
                } else if (tagAtual.equals(TAG_PARAMETROS_NEGOCIO_INDICE_CORTE)) {
                    param.setIndiceCorte(Float.parseFloat(reader.nextString().replace(".", "").replace(",", ".")));
                } else if (tagAtual.equals(TAG_PARAMETROS_NEGOCIO_HORARIOS_SINCRONIZACAO)) {
                    param.setHorariosSincronizacao(reader.nextString());
                } else if (tagAtual.equals(TAG_ERRO)) {
                    pacote.setErro(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        pacote.setMensagem(param);
        return pacote;
    }
    /**
     * Reads OBTER_DADOS_CADASTRAIS into a Usuario. Null values are skipped before any field is
     * matched, so a null RETURN or ERROR is ignored too. The Usuario is null only when the first
     * root member has another name.
     */
    private Pacote lerDetalhesUsuario(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();
        Usuario usuario = null;

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_OBTER_USUARIO)) {
            usuario = new Usuario();
            reader.beginObject();
            while (reader.hasNext()) {
                tagAtual = reader.nextName();

                // This single peek guards every field, which is why this reader tolerates nulls
                // that make the other readers throw.
                if (reader.peek().equals(JsonToken.NULL)) {
                    reader.skipValue();
                } else {
                    if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                        pacote.setCodigoRetorno(reader.nextInt());
                    } else if (tagAtual.equals(TAG_ERRO)) {
                        pacote.setErro(reader.nextString());
                    } else if (tagAtual.equals(TAG_USUARIO_NOME)) {
                        usuario.setNome(reader.nextString());
                    } else if (tagAtual.equals(TAG_USUARIO_CELULAR_1)) {
                        usuario.setCelular(reader.nextString());
                    } else if (tagAtual.equals(TAG_USUARIO_EMAIL)) {
                        usuario.setEmail(reader.nextString());
                    } else if (tagAtual.equals(TAG_USUARIO_MD5)) {
                        usuario.setMd5(reader.nextString());
                    } else if (tagAtual.equals(TAG_USUARIO_DESDE)) {
                        // DATA_CADASTRO arrives as year-month-day. It is stored as day-month-year
                        // text after passing through a Date via ConverterUtils.
                        usuario.setDataInclusao(ConverterUtils.getInstance().dateToStringDDMMYYYY(ConverterUtils.getInstance().stringYYYYMMDDToDate(reader.nextString(), true)));
                    } else {
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        // A missing or null MD5_USER is replaced by the literal "infonull", so getMd5 is never
        // null for a Usuario returned here.
        if (usuario != null && usuario.getMd5() == null) {
            usuario.setMd5("infonull");
        }
        pacote.setMensagem(usuario);
        return pacote;
    }
    /**
     * Reads the LISTA array of commission records into one Comissao per object, in server order.
     * Every matched field is read with nextString, so a JSON null in any of them throws
     * IllegalStateException.
     */
    private List<Comissao> lerListaComissoes(JsonReader reader) throws IOException {
        String tagAtual;
        List<Comissao> arrComissao = new ArrayList<>();

        reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                Comissao comissao = new Comissao();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_COMISSAO_PEDIDO)) {
                        comissao.setCodigoPedido(reader.nextString());
                    } else if (tagAtual.equals(TAG_COMISSAO_DATA_EMISSAO)) {
                        // Issue and due dates are day-month-year strings, converted through
                        // ConverterUtils.
                        Date dataEmissao = ConverterUtils.getInstance().stringDDMMYYYYToDate(reader.nextString());
                        comissao.setDataEmissao(dataEmissao);
                    } else if (tagAtual.equals(TAG_COMISSAO_DATA_VENCIMENTO)) {
                        Date dataVencimento = ConverterUtils.getInstance().stringDDMMYYYYToDate(reader.nextString());
                        comissao.setDataVencimento(dataVencimento);
                    } else if (tagAtual.equals(TAG_COMISSAO_CLIENTE)) {
                        comissao.setCliente(reader.nextString());
                    } else if (tagAtual.equals(TAG_COMISSAO_LOJA)) {
                        comissao.setLoja(reader.nextString());
                    } else if (tagAtual.equals(TAG_COMISSAO_TIPO)) {
                        comissao.setTipo(reader.nextString());
                    } else if (tagAtual.equals(TAG_COMISSAO_PERCENTUAL)) {
                        // The percentage is kept as received text, while the base and commission
                        // amounts below are converted to double.
                        comissao.setComissao(reader.nextString());
                    } else if (tagAtual.equals(TAG_COMISSAO_VALOR_BASE)) {
                        // "1.234,56" loses its dot and has its comma swapped, giving 1234.56.
                        comissao.setValorBase(Double.parseDouble(reader.nextString().replace(".","").replace(",",".")));
                    } else if (tagAtual.equals(TAG_COMISSAO_VALOR_COMISSAO)) {
                        comissao.setValorComissao(Double.parseDouble(reader.nextString().replace(".","").replace(",",".")));
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                arrComissao.add(comissao);
            }
        reader.endArray();
        return arrComissao;
    }
    /**
     * Reads notification objects into a List of Notificacao. Each object gets a fresh Notificacao,
     * so fields never leak between entries.
     */
    private List<Notificacao> lerListaNotificacoes(JsonReader reader) throws IOException {
        String tagAtual;
        List<Notificacao> arrNotificacao = new ArrayList<>();

        reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                Notificacao notificacao = new Notificacao();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_NOTIFICACAO_ID)) {
                        notificacao.setId(reader.nextString());
                    } else if (tagAtual.equals(TAG_NOTIFICACAO_TITULO)) {
                        notificacao.setTitulo(reader.nextString());
                    } else if (tagAtual.equals(TAG_NOTIFICACAO_DATAHORA)) {
                        // The date-time is parsed as day-month-year hour-minute through
                        // ConverterUtils.
                        Date dataHora = ConverterUtils.getInstance().stringDDMMYYYYHHMMToDate(reader.nextString());
                        notificacao.setDataHora(dataHora);
                    } else if (tagAtual.equals(TAG_NOTIFICACAO_LIDA)) {
                        // "sim", "Sim" and "SIM" all give true; "NAO", "" or any other text gives
                        // false.
                        notificacao.setLida(reader.nextString().toUpperCase().equals("SIM"));
                    } else if (tagAtual.equals(TAG_NOTIFICACAO_MENSAGEM)) {
                        notificacao.setMensagem(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                arrNotificacao.add(notificacao);
            }
        reader.endArray();
        return arrNotificacao;
    }
    /**
     * Reads group objects and keeps ID and BM_DESC on each Grupo. Every other member is skipped.
     */
    private List<Grupo> lerListaGrupos(JsonReader reader) throws IOException {
        String tagAtual;
        List<Grupo> arrGrupo = new ArrayList<>();

        reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                Grupo grupo = new Grupo();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_GRUPO_ID)) {
                        grupo.setId(reader.nextString());
                    } else if (tagAtual.equals(TAG_GRUPO_DESCRICAO)) {
                        grupo.setDescricao(reader.nextString());
                    } else if (tagAtual.equals(TAG_GRUPO_DESCRICAO)) {
                        grupo.setDescricao(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                arrGrupo.add(grupo);
            }
        reader.endArray();
        return arrGrupo;
    }
    /**
     * Reads branch objects into Filial entries using FI_DESCRICAO and FI_CODIGO, in server order.
     */
    private List<Filial> lerListaFiliais(JsonReader reader) throws IOException {
        String tagAtual;
        List<Filial> arrFil = new ArrayList<>();

        reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                Filial filial = new Filial();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_FILIAL_DESCRICAO)) {
                        filial.setDescricao(reader.nextString());
                    } else if (tagAtual.equals(TAG_FILIAL_CODIGO)) {
                        filial.setCodigo(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                arrFil.add(filial);
            }
        reader.endArray();
        return arrFil;
    }
    /**
     * Reads payment conditions; code, installments and description are all stored as strings.
     */
    private List<CondicaoPagamento> lerListaCondicoesPagamentos(JsonReader reader) throws IOException {
        String tagAtual;
        List<CondicaoPagamento> arrCondicaoPagamento = new ArrayList<>();

        reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                CondicaoPagamento condicaoPagamento = new CondicaoPagamento();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_CONDICAO_PAGAMENTO_CODIGO)) {
                        condicaoPagamento.setCodigo(reader.nextString());
                    } else if (tagAtual.equals(TAG_CONDICAO_PAGAMENTO_PARCELAS)) {
                        // The installment text is stored unparsed, so any format the server sends
                        // passes through.
                        condicaoPagamento.setParcelas(reader.nextString());
                    } else if (tagAtual.equals(TAG_CONDICAO_PAGAMENTO_DESCRICAO)) {
                        condicaoPagamento.setDescricao(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                arrCondicaoPagamento.add(condicaoPagamento);
            }
        reader.endArray();
        return arrCondicaoPagamento;
    }
    /**
     * Reads label objects into Label entries, keeping key and description as sent.
     */
    private List<Label> lerListaLabels(JsonReader reader) throws IOException {
        String tagAtual;
        List<Label> arrLabel = new ArrayList<>();

        reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                Label label = new Label();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_LABEL_CHAVE)) {
                        label.setChave(reader.nextString());
                    } else if (tagAtual.equals(TAG_LABEL_DESCRICAO)) {
                        label.setDescricao(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                arrLabel.add(label);
            }
        reader.endArray();
        return arrLabel;
    }
    /**
     * Reads price tables, converting the discount limit to double and the commission to float from
     * comma-decimal text.
     */
    private List<TabelaPreco> lerListaTabelasPreco(JsonReader reader) throws IOException {
        String tagAtual;
        List<TabelaPreco> arrTabelaPreco = new ArrayList<>();

        reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                TabelaPreco tabelaPreco = new TabelaPreco();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_TABELA_PRECO_CODIGO)) {
                        tabelaPreco.setCodigo(reader.nextString());
                    } else if (tagAtual.equals(TAG_TABELA_PRECO_DESCRICAO)) {
                        tabelaPreco.setDescricao(reader.nextString());
                    } else if (tagAtual.equals(TAG_TABELA_PRECO_LIMITE_DESCONTO)) {
                        // "10,5" gives 10.5 for the discount limit, and "1.000,00" gives 1000.0.
                        tabelaPreco.setLimiteDesconto(Double.parseDouble(reader.nextString().replace(".","").replace(",",".")));
                    } else if (tagAtual.equals(TAG_TABELA_PRECO_COMISSAO)) {
                        // The commission uses the same dot-removal and comma swap but is parsed as
                        // a float.
                        tabelaPreco.setComissao(Float.parseFloat(reader.nextString().replace(".","").replace(",",".")));
                    } else if (tagAtual.equals(TAG_TABELA_PRECO_ID_VENDEDOR)) {
                        tabelaPreco.setIdVendedor(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                arrTabelaPreco.add(tabelaPreco);
            }
        reader.endArray();
        return arrTabelaPreco;
    }
    /**
     * Reads price links between a table and a product, with the price converted from comma-decimal
     * text.
     */
    private List<AssociacaoTabelaProduto> lerListaAssociacaoTabelaProduto(JsonReader reader) throws IOException {
        String tagAtual;
        List<AssociacaoTabelaProduto> arrAssociacao = new ArrayList<>();

        reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                AssociacaoTabelaProduto associacao = new AssociacaoTabelaProduto();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_ASSOCIACAO_TP_CODIGO_TABELA)) {
                        associacao.setCodigoTabela(reader.nextString());
                    } else if (tagAtual.equals(TAG_ASSOCIACAO_TP_PRECO)) {
                        // "25,90" gives 25.9 as the link price.
                        associacao.setPreco(Double.parseDouble(reader.nextString().replace(".","").replace(",",".")));
                    } else if (tagAtual.equals(TAG_ASSOCIACAO_TP_CODIGO_PRODUTO)) {
                        associacao.setCodigoProduto(reader.nextString());
                    } else if (tagAtual.equals(TAG_ASSOCIACAO_TP_TIPO_OPERACAO)) {
                        associacao.setTipoOperacao(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                arrAssociacao.add(associacao);
            }
        reader.endArray();
        return arrAssociacao;
    }
    /**
     * Reads scenario objects. Each Cenario gets its own Cliente up front, so the client fields
     * below can be set through getCliente without a null check.
     */
    private List<Cenario> lerListaCenarios(JsonReader reader) throws IOException {
        String tagAtual;
        List<Cenario> arrCenario = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            Cenario cenario = new Cenario();
            cenario.setCliente(new Cliente());
            while (reader.hasNext()) {
                tagAtual = reader.nextName();
                if (tagAtual.equals(TAG_CENARIO_LATITUDE)) {
                    // Coordinates are parsed as dot decimals, so "-23.5505" gives -23.5505; a
                    // comma decimal would throw NumberFormatException.
                    cenario.setLatitude(Double.parseDouble(reader.nextString()));
                } else if (tagAtual.equals(TAG_CENARIO_LONGITUDE)) {
                    cenario.setLongitude(Double.parseDouble(reader.nextString()));
                } else if (tagAtual.equals(TAG_CENARIO_COR_MARCADOR)) {
                    cenario.setCorMarcador(reader.nextString());
                } else if (tagAtual.equals(TAG_CENARIO_TEXTO)) {
                    cenario.setTexto(reader.nextString());
                } else if (tagAtual.equals(TAG_CLIENTE_NOME)) {
                    // ID in a scenario object is stored as the client's id, not as an id of the
                    // scenario.
                    cenario.getCliente().setNome(reader.nextString());
                } else if (tagAtual.equals(TAG_CENARIO_ID_CLIENTE)) {
                    cenario.getCliente().setId(reader.nextString());
                } else if (tagAtual.equals(TAG_CLIENTE_PRIMEIRA_COMPRA)) {
                    // Purchase dates here use the year-month-day parser, as in the client list.
                    cenario.getCliente().setPrimeiraCompra(ConverterUtils.getInstance().stringYYYYMMDDToDate(reader.nextString()));
                } else if (tagAtual.equals(TAG_CLIENTE_ULTIMA_COMPRA)) {
                    cenario.getCliente().setUltimaCompra(ConverterUtils.getInstance().stringYYYYMMDDToDate(reader.nextString()));
                } else if (tagAtual.equals(TAG_CLIENTE_IS_BLOQUEADO)) {
                    String temp = reader.nextString();
                    // The client counts as blocked only for a positive integer: "1" gives true,
                    // while "0" or "" gives false. A non-numeric value throws
                    // NumberFormatException.
                    cenario.getCliente().setBloqueado(temp != null && !temp.isEmpty() && Integer.parseInt(temp)>0);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            arrCenario.add(cenario);
        }
        reader.endArray();
        return arrCenario;
    }
    /**
     * Reads order items. Each ItemPedido starts with an empty Produto that collects the product
     * id, code, name, table price, stock, group and unit.
     */
    private List<ItemPedido> lerListaItensPedidos(JsonReader reader) throws IOException {
        String tagAtual;
        List<ItemPedido> arrItemPedido = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            ItemPedido itemPedido = new ItemPedido();
            itemPedido.setProduto(new Produto());
            while (reader.hasNext()) {
                tagAtual = reader.nextName();
                if (tagAtual.equals(TAG_ITEM_PEDIDO_CODIGO)) {
                    itemPedido.setCodigo(reader.nextString());
                } else if (tagAtual.equals(TAG_ITEM_PEDIDO_ID)) {
                    itemPedido.setId(reader.nextString());
                } else if (tagAtual.equals(TAG_ITEM_PEDIDO_ID_PRODUTO)) {
                    itemPedido.getProduto().setId(reader.nextString());
                } else if (tagAtual.equals(TAG_ITEM_PEDIDO_CODIGO_PRODUTO)) {
                    itemPedido.getProduto().setCodigo(reader.nextString());
                } else if (tagAtual.equals(TAG_ITEM_PEDIDO_DESCONTO)) {
                    // Discount, prices and total in items are dot decimals, so "12.5" gives 12.5.
                    itemPedido.setDesconto(Double.parseDouble(reader.nextString()));
                } else if (tagAtual.equals(TAG_ITEM_PEDIDO_NOME_PRODUTO)) {
                    itemPedido.getProduto().setNome(reader.nextString());
                } else if (tagAtual.equals(TAG_ITEM_PEDIDO_PRECO_TABELA)) {
                    itemPedido.getProduto().setPrecoTabela(Double.parseDouble(reader.nextString()));
                } else if (tagAtual.equals(TAG_ITEM_PEDIDO_ESTOQUE)) {
                    // Stock uses nextInt, which accepts 5, "5" or 5.0. The quantity below goes
                    // through Integer.parseInt, where "5.0" throws NumberFormatException.
                    itemPedido.getProduto().setEstoque(reader.nextInt());
                } else if (tagAtual.equals(TAG_ITEM_PEDIDO_GRUPO)) {
                    itemPedido.getProduto().setIdGrupo(reader.nextString());
                } else if (tagAtual.equals(TAG_ITEM_PEDIDO_PRECO_VENDA)) {
                    itemPedido.setPrecoVenda(Double.parseDouble(reader.nextString()));
                } else if (tagAtual.equals(TAG_ITEM_PEDIDO_QUANTIDADE)) {
                    itemPedido.setQuantidade(Integer.parseInt(reader.nextString()));
                } else if (tagAtual.equals(TAG_ITEM_PEDIDO_UNIDADE)) {
                    itemPedido.getProduto().setUnidade(reader.nextString());
                } else if (tagAtual.equals(TAG_ITEM_PEDIDO_VALOR_TOTAL)) {
                    itemPedido.setValorTotal(Double.parseDouble(reader.nextString()));
                } else if (tagAtual.equals(TAG_ITEM_PEDIDO_NUMERO_PEDIDO)) {
                    itemPedido.setNumeroPedido(reader.nextString());
                } else if (tagAtual.equals(TAG_ITEM_PEDIDO_ID_PEDIDO)) {
                    itemPedido.setIdPedido(reader.nextString());
                } else if (tagAtual.equals(TAG_ITEM_PEDIDO_IS_DELETADO)) {
                    // "1" or any other non-zero integer marks the item deleted, and "0" keeps it.
                    // Text that is not an integer throws NumberFormatException.
                    int temp = Integer.parseInt(reader.nextString());
                    itemPedido.setDeletado(temp != 0);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            arrItemPedido.add(itemPedido);
        }
        reader.endArray();
        return arrItemPedido;
    }
    /**
     * Reads status history rows with their order id and sequence number.
     * lerListaAtualizarHistoricosPedido repeats the same field mapping, so a new field must be
     * added to both.
     */
    private List<HistoricoPedido> lerListaHistoricosPedidos(JsonReader reader) throws IOException {
        String tagAtual;
        List<HistoricoPedido> arrHistoricoPedido = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            HistoricoPedido historico = new HistoricoPedido();
            while (reader.hasNext()) {
                tagAtual = reader.nextName();
                if (tagAtual.equals(TAG_PEDIDO_HISTORICO_ID)) {
                    historico.setId(reader.nextString());
                } else if (tagAtual.equals(TAG_PEDIDO_HISTORICO_ID_PEDIDO)) {
                    historico.setIdPedido(reader.nextString());
                } else if (tagAtual.equals(TAG_PEDIDO_HISTORICO_SEQUENCIAL)) {
                    // The sequence must be an integer string; "3" gives 3, and "" throws
                    // NumberFormatException.
                    historico.setSequencial(Integer.parseInt(reader.nextString()));
                } else if (tagAtual.equals(TAG_PEDIDO_HISTORICO_STATUS)) {
                    historico.setStatus(reader.nextString());
                } else if (tagAtual.equals(TAG_PEDIDO_HISTORICO_STATUS_DESCRICAO)) {
                    historico.setStatusDescricao(reader.nextString());
                } else if (tagAtual.equals(TAG_PEDIDO_HISTORICO_DATA_HORA)) {
                    historico.setDataHora(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            arrHistoricoPedido.add(historico);
        }
        reader.endArray();
        return arrHistoricoPedido;
    }

    /**
     * Parses the ATUALIZAR_HISTORICOS_PEDIDO list field by field, like lerListaHistoricosPedidos,
     * and returns the same List of HistoricoPedido type.
     */
    private List<HistoricoPedido> lerListaAtualizarHistoricosPedido(JsonReader reader) throws IOException {
        String tagAtual;
        List<HistoricoPedido> arrHistoricoPedido = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            HistoricoPedido historico = new HistoricoPedido();
            while (reader.hasNext()) {
                tagAtual = reader.nextName();
                if (tagAtual.equals(TAG_PEDIDO_HISTORICO_ID)) {
                    historico.setId(reader.nextString());
                } else if (tagAtual.equals(TAG_PEDIDO_HISTORICO_ID_PEDIDO)) {
                    historico.setIdPedido(reader.nextString());
                } else if (tagAtual.equals(TAG_PEDIDO_HISTORICO_SEQUENCIAL)) {
                    historico.setSequencial(Integer.parseInt(reader.nextString()));
                } else if (tagAtual.equals(TAG_PEDIDO_HISTORICO_STATUS)) {
                    historico.setStatus(reader.nextString());
                } else if (tagAtual.equals(TAG_PEDIDO_HISTORICO_STATUS_DESCRICAO)) {
                    historico.setStatusDescricao(reader.nextString());
                } else if (tagAtual.equals(TAG_PEDIDO_HISTORICO_DATA_HORA)) {
                    historico.setDataHora(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            arrHistoricoPedido.add(historico);
        }
        reader.endArray();
        return arrHistoricoPedido;
    }
    /**
     * Reads product objects for the listing, search and sync actions, including image URLs and the
     * blocked and deleted flags.
     */
    private List<Produto> lerListaProdutos(JsonReader reader) throws IOException {
        String tagAtual;
        List<Produto> arrProduto = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            Produto produto = new Produto();
            while (reader.hasNext()) {
                tagAtual = reader.nextName();
                if (tagAtual.equals(TAG_PRODUTO_ID)) {
                    produto.setId(reader.nextString());
                } else if (tagAtual.equals(TAG_PRODUTO_CODIGO)) {
                    produto.setCodigo(reader.nextString());
                } else if (tagAtual.equals(TAG_PRODUTO_NOME)) {
                    produto.setNome(reader.nextString());
                } else if (tagAtual.equals(TAG_PRODUTO_DESCRICAO)) {
                    produto.setDescricao(reader.nextString());
                } else if (tagAtual.equals(TAG_PRODUTO_UNIDADE)) {
                    produto.setUnidade(reader.nextString());
                } else if (tagAtual.equals(TAG_PRODUTO_PRECO)) {
                    // Unlike lerDetalhesProduto, the price here is parsed as a plain dot decimal,
                    // so "12.50" gives 12.5.
                    produto.setPrecoTabela(Double.parseDouble(reader.nextString()));
                } else if (tagAtual.equals(TAG_PRODUTO_CODIGO_GRUPO)) {
                    produto.setIdGrupo(reader.nextString());
                } else if (tagAtual.equals(TAG_PRODUTO_ESTOQUE)) {
                    // nextInt accepts a number or a numeric string for stock, but throws on a
                    // fractional value such as 2.5.
                    produto.setEstoque(reader.nextInt());
                } else if (tagAtual.equals(TAG_PRODUTO_URL)) {
                    produto.setUrl(reader.nextString());
                } else if (tagAtual.equals(TAG_PRODUTO_URL_MINIATURA)) {
                    produto.setUrlMiniatura(reader.nextString());
                } else if (tagAtual.equals(TAG_PRODUTO_IS_BLOQUEADO)) {
                    // The blocked and deleted flags are integer strings, where any non-zero value
                    // means true.
                    int temp = Integer.parseInt(reader.nextString());
                    produto.setBloqueado(temp != 0);
                } else if (tagAtual.equals(TAG_PRODUTO_IS_DELETADO)) {
                    int temp = Integer.parseInt(reader.nextString());
                    produto.setDeletado(temp != 0);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            arrProduto.add(produto);
        }
        reader.endArray();
        return arrProduto;
    }
    /**
     * Reads descriptive products into ProdutoDescritivo entries using the B4 code and description
     * keys.
     */
    private List<ProdutoDescritivo> lerListaProdutoDescritivos(JsonReader reader) throws IOException {
        String tagAtual;
        List<ProdutoDescritivo> arrProdutoDescritivo = new ArrayList<>();

        reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                ProdutoDescritivo produtoDescritivo = new ProdutoDescritivo();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_PRODUTO_DESCRITIVO_CODIGO)) {
                        produtoDescritivo.setCodigo(reader.nextString());
                    } else if (tagAtual.equals(TAG_PRODUTO_DESCRITIVO_DESCRICAO)) {
                        produtoDescritivo.setDescricao(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                arrProdutoDescritivo.add(produtoDescritivo);
            }
        reader.endArray();
        return arrProdutoDescritivo;
    }
    /**
     * Reads client records. Unlike lerDetalhesCliente, it also takes the id and the deleted flag
     * and parses purchase dates as year-month-day. The credit limit, renewal and arrears fields
     * are not read here.
     */
    private List<Cliente> lerListaClientes(JsonReader reader) throws IOException {
        String tagAtual;
        List<Cliente> arrCliente = new ArrayList<>();

        reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                Cliente cliente = new Cliente();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_CLIENTE_CODIGO)) {
                        cliente.setCodigo(reader.nextString());
                    } else if (tagAtual.equals(TAG_ID)) {
                        cliente.setId(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_NOME)) {
                        cliente.setNome(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_UF)) {
                        cliente.setUf(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_CIDADE)) {
                        cliente.setCidade(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_DDD)) {
                        cliente.setDdd(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_TELEFONE)) {
                        cliente.setTelefone(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_CGC)) {
                        cliente.setCgc(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_PRIMEIRA_COMPRA)) {
                        cliente.setPrimeiraCompra(ConverterUtils.getInstance().stringYYYYMMDDToDate(reader.nextString()));
                    } else if (tagAtual.equals(TAG_CLIENTE_ULTIMA_COMPRA)) {
                        cliente.setUltimaCompra(ConverterUtils.getInstance().stringYYYYMMDDToDate(reader.nextString()));
                    } else if (tagAtual.equals(TAG_CLIENTE_TIPO)) {
                        cliente.setTipo(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_ENDERECO)) {
                        cliente.setEndereco(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_CEP)) {
                        cliente.setCep(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_BAIRRO)) {
                        cliente.setBairro(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_NOME_FANTASIA)) {
                        cliente.setNomeFantasia(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_PESSOA)) {
                        cliente.setPessoa(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_FAX)) {
                        cliente.setFax(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_EMAIL)) {
                        cliente.setEmail(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_SITE)) {
                        cliente.setSite(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_COMISSAO)) {
                        // An empty commission string leaves the commission unset instead of
                        // throwing. "2.5" is parsed as 2.5f with a dot decimal.
                        String valor = reader.nextString();
                        if (valor != null && !valor.isEmpty()) {
                            cliente.setComissao(Float.parseFloat(valor));
                        }
                    } else if (tagAtual.equals(TAG_CLIENTE_IS_BLOQUEADO)) {
                        // Unlike the scenario reader, an empty flag string throws
                        // NumberFormatException here. Any non-zero integer means blocked.
                        int temp = Integer.parseInt(reader.nextString());
                        cliente.setBloqueado(temp != 0);
                    } else if (tagAtual.equals(TAG_CLIENTE_IS_DELETADO)) {
                        int temp = Integer.parseInt(reader.nextString());
                        cliente.setDeletado(temp != 0);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                arrCliente.add(cliente);
            }
        reader.endArray();
        return arrCliente;
    }
    /**
     * Reads orders with their client reference and, when present, their nested ITENS and HISTORICO
     * arrays. Each Pedido gets a Cliente before its fields are read, and every parsed order is
     * marked complete once its object closes.
     */
    private List<Pedido> lerListaPedidos(JsonReader reader) throws IOException {
        String tagAtual;
        List<Pedido> arrPedido = new ArrayList<>();

        reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                Pedido pedido = new Pedido();
                pedido.setCliente(new Cliente());
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_ID)) {
                        pedido.setId(reader.nextString());
                    } else if (tagAtual.equals(TAG_PEDIDO_NUMERO)) {
                        pedido.setNumero(reader.nextString());
                    } else if (tagAtual.equals(TAG_PEDIDO_STATUS)) {
                        pedido.setStatus(reader.nextString());
                    } else if (tagAtual.equals(TAG_PEDIDO_FORMA_PAGAMENTO_ID)) {
                        // The id is trimmed only for the emptiness test. "3" is parsed to 3 and
                        // passed to the order's getFormaPagamentoDesc, whose result becomes the
                        // payment method; "" or "  " leaves it unset.
                        String idFormaPagamento = reader.nextString();
                        if (idFormaPagamento.trim().length()>0) {
                            pedido.setFormaPagamento(pedido.getFormaPagamentoDesc(Integer.parseInt(idFormaPagamento)));
                        }
                    } else if (tagAtual.equals(TAG_PEDIDO_PARCELAS)) {
                        pedido.setParcela(reader.nextString());
                    } else if (tagAtual.equals(TAG_PEDIDO_CODIGO_CLIENTE)) {
                        pedido.getCliente().setCodigo(reader.nextString());
                    } else if (tagAtual.equals(TAG_PEDIDO_ID_CLIENTE)) {
                        pedido.getCliente().setId(reader.nextString());
                    } else if (tagAtual.equals(TAG_PEDIDO_TOTAL_VALOR)) {
                        pedido.setValorTotal(reader.nextString());
                    } else if (tagAtual.equals(TAG_PEDIDO_OBSERVACAO)) {
                        pedido.setObservacao(reader.nextString());
                    } else if (tagAtual.equals(TAG_PEDIDO_DATA)) {
                        // The emission date arrives as year-month-day and is stored as
                        // day-month-year text. The delivery date below uses the same conversion.
                        Date data = ConverterUtils.getInstance().stringYYYYMMDDToDate(reader.nextString(), true);
                        pedido.setEmissao(ConverterUtils.getInstance().dateToStringDDMMYYYY(data));
                    } else if (tagAtual.equals(TAG_PEDIDO_DATA_ENTREGA)) {
                        Date data = ConverterUtils.getInstance().stringYYYYMMDDToDate(reader.nextString(), true);
                        pedido.setEntrega(ConverterUtils.getInstance().dateToStringDDMMYYYY(data));
                    } else if (tagAtual.equals(TAG_PEDIDO_NOME_CLIENTE)) {
                        pedido.getCliente().setNome(reader.nextString());
                    } else if (tagAtual.equals(TAG_PEDIDO_IS_DELETADO)) {
                        int temp = Integer.parseInt(reader.nextString());
                        pedido.setDeletado(temp != 0);
                    } else if (tagAtual.equals(TAG_PEDIDO_DETALHES_ITENS)) {
                        // A null ITENS array is skipped and leaves the order's item list unset,
                        // rather than setting an empty list.
                        if (reader.peek().equals(JsonToken.NULL)) {
                            reader.skipValue();
                        } else {
                            List<ItemPedido> arrItemPedido = new ArrayList<>();
                            reader.beginArray();
                            while (reader.hasNext()) {
                                ItemPedido itemAtual = new ItemPedido();
                                itemAtual.setProduto(new Produto());
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    // The nested loop reuses tagAtual, which does no harm because
                                    // the outer loop assigns it again before comparing.
                                    tagAtual = reader.nextName();
                                    if (tagAtual.equals(TAG_ITEM_PEDIDO_CODIGO)) {
                                        itemAtual.setCodigo(reader.nextString());
                                    } else if (tagAtual.equals(TAG_ITEM_PEDIDO_ID)) {
                                        itemAtual.setId(reader.nextString());
                                    } else if (tagAtual.equals(TAG_ITEM_PEDIDO_ID_PRODUTO)) {
                                        itemAtual.getProduto().setId(reader.nextString());
                                    } else if (tagAtual.equals(TAG_ITEM_PEDIDO_CODIGO_PRODUTO)) {
                                        itemAtual.getProduto().setCodigo(reader.nextString());
                                    } else if (tagAtual.equals(TAG_ITEM_PEDIDO_DESCONTO)) {
                                        itemAtual.setDesconto(Double.parseDouble(reader.nextString()));
                                    } else if (tagAtual.equals(TAG_ITEM_PEDIDO_NOME_PRODUTO)) {
                                        itemAtual.getProduto().setNome(reader.nextString());
                                    } else if (tagAtual.equals(TAG_ITEM_PEDIDO_PRECO_TABELA)) {
                                        itemAtual.getProduto().setPrecoTabela(Double.parseDouble(reader.nextString()));
                                    } else if (tagAtual.equals(TAG_ITEM_PEDIDO_ESTOQUE)) {
                                        itemAtual.getProduto().setEstoque(reader.nextInt());
                                    } else if (tagAtual.equals(TAG_ITEM_PEDIDO_GRUPO)) {
                                        itemAtual.getProduto().setIdGrupo(reader.nextString());
                                    } else if (tagAtual.equals(TAG_ITEM_PEDIDO_PRECO_VENDA)) {
                                        itemAtual.setPrecoVenda(Double.parseDouble(reader.nextString()));
                                    } else if (tagAtual.equals(TAG_ITEM_PEDIDO_QUANTIDADE)) {
                                        itemAtual.setQuantidade(Integer.parseInt(reader.nextString()));
                                    } else if (tagAtual.equals(TAG_ITEM_PEDIDO_UNIDADE)) {
                                        itemAtual.getProduto().setUnidade(reader.nextString());
                                    } else if (tagAtual.equals(TAG_ITEM_PEDIDO_VALOR_TOTAL)) {
                                        itemAtual.setValorTotal(Double.parseDouble(reader.nextString()));
                                    } else if (tagAtual.equals(TAG_ITEM_PEDIDO_NUMERO_PEDIDO)) {
                                        itemAtual.setNumeroPedido(reader.nextString());
                                        // Each item takes its order id from the Pedido at the
                                        // moment C6_NUM is read. The order's ID member must
                                        // therefore come before ITENS in the object, and items
                                        // without C6_NUM get no order id.
                                        itemAtual.setIdPedido(pedido.getId());
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                                arrItemPedido.add(itemAtual);
                            }
                            reader.endArray();
                            pedido.setArrItemPedido(arrItemPedido);
                        }
                    } else if (tagAtual.equals(TAG_PEDIDO_DETALHES_HISTORICO)) {
                        if (reader.peek().equals(JsonToken.NULL)) {
                            reader.skipValue();
                        } else {
                            // History rows nested in an order do not read ID_PEDIDO. Instead they
                            // are tied to the order through setArrHistoricoPedido.
                            List<HistoricoPedido> arrHistoricoPedido = new ArrayList<>();
                            reader.beginArray();
                            while (reader.hasNext()) {
                                HistoricoPedido itemHistorico = new HistoricoPedido();
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    tagAtual = reader.nextName();
                                    if (tagAtual.equals(TAG_PEDIDO_HISTORICO_ID)) {
                                        itemHistorico.setId(reader.nextString());
                                    } else if (tagAtual.equals(TAG_PEDIDO_HISTORICO_STATUS)) {
                                        itemHistorico.setStatus(reader.nextString());
                                    } else if (tagAtual.equals(TAG_PEDIDO_HISTORICO_SEQUENCIAL)) {
                                        itemHistorico.setSequencial(Integer.parseInt(reader.nextString()));
                                    } else if (tagAtual.equals(TAG_PEDIDO_HISTORICO_STATUS_DESCRICAO)) {
                                        itemHistorico.setStatusDescricao(reader.nextString());
                                    } else if (tagAtual.equals(TAG_PEDIDO_HISTORICO_DATA_HORA)) {
                                        itemHistorico.setDataHora(reader.nextString());
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                                arrHistoricoPedido.add(itemHistorico);
                            }
                            reader.endArray();
                            pedido.setArrHistoricoPedido(arrHistoricoPedido);
                        }
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                // Every order from this reader is flagged complete, whether or not ITENS or
                // HISTORICO were present.
                pedido.setCompleto(true);
                arrPedido.add(pedido);
            }
        reader.endArray();
        return arrPedido;
    }
    /**
     * Reads OBTER_POSITIVACAO into one Positivacao. The Positivacao exists only when the first
     * root member has that name, and its body must then be an object.
     */
    private Pacote lerDetalhesPositivacao(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();
        Positivacao positivacao = null;

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_OBTER_POSITIVACAO)) {
            positivacao = new Positivacao();
            reader.beginObject();
            while (reader.hasNext()) {
                tagAtual = reader.nextName();
                if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                    pacote.setCodigoRetorno(reader.nextInt());
                } else if (tagAtual.equals(TAG_POSITIVACAO_MAIOR_VALOR)) {
                    // nextLong accepts 1500, "1500" or 1500.0, but throws NumberFormatException
                    // for 1500.5.
                    positivacao.setMaiorValor(reader.nextLong());
                } else if (tagAtual.equals(TAG_POSITIVACAO_MAIOR_QUANTIDADE)) {
                    positivacao.setMaiorQuantidade(reader.nextLong());
                } else if (tagAtual.equals(TAG_POSITIVACAO_PERIODO)) {
                    positivacao.setPeriodo(reader.nextString());
                } else if (tagAtual.equals(TAG_POSITIVACAO_QUANTIDADES)) {
                    positivacao.setQuantidade(reader.nextString());
                } else if (tagAtual.equals(TAG_POSITIVACAO_VALORES)) {
                    positivacao.setValor(reader.nextString());
                } else if (tagAtual.equals(TAG_ERRO)) {
                    pacote.setErro(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        pacote.setMensagem(positivacao);
        return pacote;
    }
    /**
     * Reads a LISTAR_NOTIFICACOES reply whose value is the array itself, with no RETURN and LISTA
     * wrapper, and folds every element into one Notificacao. Later elements overwrite fields set
     * by earlier ones, so with two elements the result holds the second one's values wherever it
     * has them. RETURN and ERROR are looked for inside the array elements.
     */
    private Pacote lerDetalhesNotificacao(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();
        Notificacao notificacao = null;

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_LISTA_NOTIFICACOES)) {
            if (reader.peek() != JsonToken.NULL) {
                // One Notificacao is created before the loop and shared by all elements. An empty
                // array yields a Notificacao with no fields set.
                notificacao = new Notificacao();
                reader.beginArray();
                while (reader.hasNext()) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        tagAtual = reader.nextName();
                        if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                            pacote.setCodigoRetorno(reader.nextInt());
                        } else if (tagAtual.equals(TAG_NOTIFICACAO_ID)) {
                            notificacao.setId(reader.nextString());
                        } else if (tagAtual.equals(TAG_NOTIFICACAO_TITULO)) {
                            notificacao.setTitulo(reader.nextString());
                        } else if (tagAtual.equals(TAG_NOTIFICACAO_DATAHORA)) {
                            Date dataHora = ConverterUtils.getInstance().stringDDMMYYYYHHMMToDate(reader.nextString());
                            notificacao.setDataHora(dataHora);
                        } else if (tagAtual.equals(TAG_NOTIFICACAO_LIDA)) {
                            notificacao.setLida(reader.nextString().toUpperCase().equals("SIM"));
                        } else if (tagAtual.equals(TAG_NOTIFICACAO_MENSAGEM)) {
                            notificacao.setMensagem(reader.nextString());
                        } else if (tagAtual.equals(TAG_ERRO)) {
                            pacote.setErro(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }
                reader.endArray();
            }
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        // The message is null when the action name differs or the array is null.
        pacote.setMensagem(notificacao);
        return pacote;
    }
    /**
     * Reads the CADASTRAR_CLIENTES reply for the return code and error; no message is set.
     */
    private Pacote lerIncluirClientes(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_INCLUIR_CLIENTES)) {
            if (reader.peek() != JsonToken.NULL) {
                reader.beginObject();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                        pacote.setCodigoRetorno(reader.nextInt());
                    } else if (tagAtual.equals(TAG_ERRO)) {
                        pacote.setErro(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        return pacote;
    }
    /**
     * Reads the CADASTRAR_PRODUTO reply, taking the return code, the error and the new product's
     * ID.
     */
    private Pacote lerIncluirProduto(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_INCLUIR_PRODUTO)) {
            if (reader.peek() != JsonToken.NULL) {
                reader.beginObject();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                        pacote.setCodigoRetorno(reader.nextInt());
                    } else if (tagAtual.equals(TAG_ID)) {
                        // The new product's ID is stored as the message string, so it stays unset
                        // when the reply omits it.
                        pacote.setMensagem(reader.nextString());
                    } else if (tagAtual.equals(TAG_ERRO)) {
                        pacote.setErro(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        return pacote;
    }
    /**
     * Reads the ATUALIZAR_CLIENTES reply for its status code and error text only.
     */
    private Pacote lerAtualizarClientes(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_ATUALIZAR_CLIENTES)) {
            if (reader.peek() != JsonToken.NULL) {
                reader.beginObject();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                        pacote.setCodigoRetorno(reader.nextInt());
                    } else if (tagAtual.equals(TAG_ERRO)) {
                        pacote.setErro(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        return pacote;
    }
    /**
     * Reads the ATUALIZAR_PRODUTOS reply for its status code and error text only.
     */
    private Pacote lerAtualizarProdutos(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_ATUALIZAR_PRODUTOS)) {
            if (reader.peek() != JsonToken.NULL) {
                reader.beginObject();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                        pacote.setCodigoRetorno(reader.nextInt());
                    } else if (tagAtual.equals(TAG_ERRO)) {
                        pacote.setErro(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        return pacote;
    }
    /**
     * Reads one client from OBTER_CLIENTE, including the credit limit, renewal and arrears as raw
     * text. The Cliente exists only when the action matches and its body is not null.
     */
    private Pacote lerDetalhesCliente(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();
        Cliente cliente = null;

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_OBTER_CLIENTE)) {
            if (reader.peek() != JsonToken.NULL) {
                cliente = new Cliente();
                reader.beginObject();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                        pacote.setCodigoRetorno(reader.nextInt());
                    } else if (tagAtual.equals(TAG_CLIENTE_CODIGO)) {
                        cliente.setCodigo(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_ENDERECO)) {
                        cliente.setEndereco(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_NOME)) {
                        cliente.setNome(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_UF)) {
                        cliente.setUf(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_CIDADE)) {
                        cliente.setCidade(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_CEP)) {
                        cliente.setCep(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_DDD)) {
                        cliente.setDdd(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_TELEFONE)) {
                        cliente.setTelefone(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_CGC)) {
                        cliente.setCgc(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_ULTIMA_COMPRA)) {
                        // Here purchase dates are parsed as day-month-year, unlike the list and
                        // scenario readers, which parse year-month-day.
                        Date data = ConverterUtils.getInstance().stringDDMMYYYYToDate(reader.nextString());
                        cliente.setUltimaCompra(data);
                    } else if (tagAtual.equals(TAG_CLIENTE_BAIRRO)) {
                        cliente.setBairro(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_NOME_FANTASIA)) {
                        cliente.setNomeFantasia(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_PESSOA)) {
                        cliente.setPessoa(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_FAX)) {
                        cliente.setFax(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_PRIMEIRA_COMPRA)) {
                        Date data = ConverterUtils.getInstance().stringDDMMYYYYToDate(reader.nextString());
                        cliente.setPrimeiraCompra(data);
                    } else if (tagAtual.equals(TAG_CLIENTE_EMAIL)) {
                        cliente.setEmail(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_SITE)) {
                        cliente.setSite(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_LIMITE_COMPRA)) {
                        // The limit, renewal and arrears values are stored as received strings,
                        // with no number or date conversion.
                        cliente.setLimite(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_RENOVACAO)) {
                        cliente.setRenovacao(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_VALOR_ATRASO)) {
                        cliente.setValorAtraso(reader.nextString());
                    } else if (tagAtual.equals(TAG_CLIENTE_IS_BLOQUEADO)) {
                        // A non-zero integer marks the client as blocked; an empty string throws
                        // NumberFormatException.
                        int temp = Integer.parseInt(reader.nextString());
                        cliente.setBloqueado(temp != 0);
                    } else if (tagAtual.equals(TAG_ERRO)) {
                        pacote.setErro(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        pacote.setMensagem(cliente);
        return pacote;
    }
    /**
     * Reads one product from OBTER_PRODUTO, including the barcode, which lerListaProdutos does not
     * take. The product is null when the action is missing or its body is null.
     */
    private Pacote lerDetalhesProduto(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();
        Produto produto = null;

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_OBTER_PRODUTO)) {
            if (reader.peek().equals(JsonToken.NULL)) {
                reader.skipValue();
            } else {
                produto = new Produto();
                reader.beginObject();
                while (reader.hasNext()) {
                    tagAtual = reader.nextName();
                    if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                        pacote.setCodigoRetorno(reader.nextInt());
                    } else if (tagAtual.equals(TAG_PRODUTO_CODIGO)) {
                        produto.setCodigo(reader.nextString());
                    } else if (tagAtual.equals(TAG_PRODUTO_NOME)) {
                        produto.setNome(reader.nextString());
                    } else if (tagAtual.equals(TAG_PRODUTO_DESCRICAO)) {
                        produto.setDescricao(reader.nextString());
                    } else if (tagAtual.equals(TAG_PRODUTO_PRECO)) {
                        // "1.299,90" becomes 1299.9 here, while lerListaProdutos reads the same
                        // key as a dot decimal.
                        produto.setPrecoTabela(Double.parseDouble(reader.nextString().replace(".","").replace(",",".")));
                    } else if (tagAtual.equals(TAG_PRODUTO_UNIDADE)) {
                        produto.setUnidade(reader.nextString());
                    } else if (tagAtual.equals(TAG_PRODUTO_CODIGO_GRUPO)) {
                        produto.setIdGrupo(reader.nextString());
                    } else if (tagAtual.equals(TAG_PRODUTO_CODIGO_BARRAS)) {
                        produto.setCodigoBarras(reader.nextString());
                    } else if (tagAtual.equals(TAG_PRODUTO_ESTOQUE)) {
                        produto.setEstoque(reader.nextInt());
                    } else if (tagAtual.equals(TAG_ERRO)) {
                        pacote.setErro(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        pacote.setMensagem(produto);
        return pacote;
    }
    /**
     * Reads the CADASTRAR_PEDIDO reply and joins the new order's id, number, histories and items
     * into one string separated by '#', which callers must split.
     */
    private Pacote lerIncluirPedido(JsonReader reader) throws IOException {
        String tagAtual;
        Pacote pacote = new Pacote();
        // Empty-string defaults keep the word "null" out of the joined text. With only ID 10 and
        // C5_NUM 000123 sent, the message is "10#000123##", and a reply under another action name
        // gives "###".
        String id = "";
        String numero = "";
        String historicos = "";
        String itens = "";

        reader.beginObject();
        if (reader.hasNext() && reader.nextName().toUpperCase().equals(TAG_ACAO_INCLUIR_PEDIDO)) {
            reader.beginObject();
            while (reader.hasNext()) {
                tagAtual = reader.nextName();
                if (tagAtual.equals(TAG_CODIGO_RETORNO)) {
                    pacote.setCodigoRetorno(reader.nextInt());
                } else if (tagAtual.equals(TAG_INCLUIR_PEDIDO_ID)) {
                    id = reader.nextString();
                } else if (tagAtual.equals(TAG_INCLUIR_PEDIDO_NUMERO)) {
                    numero = reader.nextString();
                } else if (tagAtual.equals(TAG_INCLUIR_PEDIDO_HISTORICOS)) {
                    // HISTORICOS and ITENS are read with nextString, so they must be strings or
                    // numbers; an array or object here throws IllegalStateException.
                    historicos = reader.nextString();
                } else if (tagAtual.equals(TAG_INCLUIR_PEDIDO_ITENS)) {
                    itens = reader.nextString();
                } else if (tagAtual.equals(TAG_ERRO)) {
                    pacote.setErro(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else if (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();

        pacote.setMensagem(id + "#" + numero + "#" + historicos + "#" + itens);
        return pacote;
    }
}
