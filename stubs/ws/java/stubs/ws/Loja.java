// Small working replacement of the company's sales web service, for runs and tests.
package stubs.ws;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * The accounts, each account's records and the answer to every action of /ws/client.apw, computed
 * from them. Records are kept in the shape the app reads (A1_*, B1_*, C5_*, ...); the key _ALT holds
 * the tick of the last change, which the sync actions compare with DATA_UPDATE.
 */
final class Loja {
	private static final DateTimeFormatter DIA = DateTimeFormatter.BASIC_ISO_DATE;
	private static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter MARCA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	private static final String[] MESES = {"Jan", "Fev", "Mar", "Abr", "Mai", "Jun", "Jul", "Ago", "Set", "Out", "Nov", "Dez"};
	private static final String[] FORMAS = {"", "Boleto", "Cartão Débito", "Cartão Crédito", "Cheque", "Dinheiro"};
	private static final String STATUS = "AFTEDC";
	private static final String[] STATUS_DESC = {"A faturar", "Faturado", "Em transporte", "Entregue", "Mercadoria devolvida", "Cancelado"};
	private static final String[] CAMPOS_CLIENTE = {"A1_COD", "A1_NOME", "A1_PESSOA", "A1_CPFCNPJ", "A1_END", "A1_BAIRRO", "A1_MUN", "A1_UF",
			"A1_CEP", "A1_TEL", "A1_EMAIL", "A1_HPAGE"};
	private static final String[] CAMPOS_PRODUTO = {"B1_COD", "B1_NOME", "B1_DESC", "B1_UM"};
	private static final String[] CAMPOS_PEDIDO = {"C5_ID_CLIENTE", "C5_CODCLI", "C5_CLIENTE", "C5_OBS", "C5_QTD_PARCELAS", "C5_DESCONTO", "C5_FORMPG"};
	private static final String[] CAMPOS_ITEM = {"C6_ITEM", "C6_ID_PRODUTO", "C6_CODPRO", "C6_DESCRICAO", "C6_UM", "C6_GRUPO"};
	private static final String[] VALORES_ITEM = {"C6_PRCUNIT", "C6_PRCVEN", "C6_DESCONTO", "C6_VALOR"};
	/** Days without a purchase after which a client counts as inactive in the charts. */
	private static final int DIAS_INATIVO = 60;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** One salesperson: how they log in and the records the app sees. */
	private static final class Conta {
		String email, senha, nome, celular, dataCadastro;
		boolean verificado;
		int ultimoNumero;
		final Map<String, JsonObject> clientes = new LinkedHashMap<>(), produtos = new LinkedHashMap<>(), grupos = new LinkedHashMap<>(),
				pedidos = new LinkedHashMap<>(), itens = new LinkedHashMap<>(), historicos = new LinkedHashMap<>();
		/** Device ids (CL…, PE…) already received, with the id the server gave them: a repeated POST gets the same answer. */
		final Map<String, String> locais = new HashMap<>();
	}

	private final Path arquivo;
	String urlBase = "";
	private final Map<String, Conta> contas = new HashMap<>();
	private final Map<String, String> sessoes = new HashMap<>(), verificacoes = new HashMap<>();
	private final Map<String, String> ultimoLink = new HashMap<>(), ultimaSenha = new HashMap<>();
	private final SecureRandom aleatorio = new SecureRandom();
	private JsonObject filial;
	private long proximoId, relogio;

	Loja(Path arquivo) throws IOException {
		this.arquivo = arquivo;
		carregar();
	}

	synchronized String ultimoLink(String email) {
		return ultimoLink.get(email);
	}

	synchronized String ultimaSenha(String email) {
		return ultimaSenha.get(email);
	}

	/** Forgets everything and loads the seed file again. Seed dates are days before today. */
	synchronized void carregar() throws IOException {
		JsonObject d = JsonParser.parseString(new String(Files.readAllBytes(arquivo), StandardCharsets.UTF_8)).getAsJsonObject();
		contas.clear();
		sessoes.clear();
		verificacoes.clear();
		ultimoLink.clear();
		ultimaSenha.clear();
		proximoId = 1000;
		filial = d.getAsJsonObject("filial");
		JsonObject jc = d.getAsJsonObject("conta");
		Conta c = new Conta();
		c.email = s(jc, "email");
		c.senha = s(jc, "senha");
		c.nome = s(jc, "nome");
		c.celular = s(jc, "celular");
		c.dataCadastro = LocalDate.now().minusDays(jc.get("cadastroDiasAtras").getAsLong()).format(DIA);
		c.verificado = true;
		contas.put(c.email, c);
		semear(d, "grupos", c.grupos);
		semear(d, "clientes", c.clientes);
		semear(d, "produtos", c.produtos);
		for (JsonElement t : d.getAsJsonArray("tabelasPreco")) {
			if (!s(jc, "tabelaPreco").equals(s(t.getAsJsonObject(), "codigo"))) continue;
			for (JsonObject p : c.produtos.values()) p.addProperty("B1_PRCVEN", dec(t.getAsJsonObject().getAsJsonObject("precos").get(s(p, "ID")).getAsDouble()));
		}
		List<JsonObject> semente = new ArrayList<>();
		for (JsonElement e : d.getAsJsonArray("pedidos")) semente.add(e.getAsJsonObject());
		semente.sort(Comparator.comparingInt((JsonObject o) -> -o.get("diasAtras").getAsInt()));
		LocalDateTime agora = LocalDateTime.now();
		for (JsonObject sp : semente) {
			JsonObject cli = c.clientes.get(s(sp, "cliente")), cab = new JsonObject();
			LocalDate em = agora.toLocalDate().minusDays(sp.get("diasAtras").getAsLong());
			int forma = sp.get("formaPg").getAsInt();
			cab.addProperty("C5_ID_CLIENTE", s(cli, "ID"));
			cab.addProperty("C5_CODCLI", s(cli, "A1_COD"));
			cab.addProperty("C5_CLIENTE", s(cli, "A1_NOME"));
			cab.addProperty("C5_OBS", v(s(sp, "obs")));
			cab.addProperty("C5_QTD_PARCELAS", s(sp, "parcelas"));
			cab.addProperty("C5_DESCONTO", "0.0");
			cab.addProperty("C5_DT_ENTREGA", em.plusDays(7).format(DIA));
			cab.addProperty("C5_FORMPG", FORMAS[forma]);
			cab.addProperty("C5_ID_FORMPG", String.valueOf(forma));
			List<JsonObject> itens = new ArrayList<>();
			for (JsonElement ie : sp.getAsJsonArray("itens")) {
				JsonObject si = ie.getAsJsonObject(), pr = c.produtos.get(s(si, "produto")), i = new JsonObject();
				double unit = num(s(pr, "B1_PRCVEN"), 0), desc = num(s(si, "desconto"), 0), venda = Math.round(unit * (100 - desc)) / 100.0;
				int q = si.get("qtd").getAsInt();
				i.addProperty("C6_ITEM", String.format("%03d", itens.size() + 1));
				i.addProperty("C6_ID_PRODUTO", s(pr, "ID"));
				i.addProperty("C6_CODPRO", s(pr, "B1_COD"));
				i.addProperty("C6_DESCRICAO", s(pr, "B1_NOME"));
				i.addProperty("C6_UM", s(pr, "B1_UM"));
				i.addProperty("C6_GRUPO", pr.has("B1_GRUPO") ? s(pr, "B1_GRUPO") : "0");
				i.addProperty("C6_QTDVEN", String.valueOf(q));
				i.addProperty("C6_PRCUNIT", dec(unit));
				i.addProperty("C6_PRCVEN", dec(venda));
				i.addProperty("C6_DESCONTO", dec(desc));
				i.addProperty("C6_VALOR", dec(venda * q));
				itens.add(i);
			}
			List<String[]> hist = new ArrayList<>();
			String st = s(sp, "status");
			for (int k = 0; k < st.length(); k++) {
				LocalDateTime t = em.atTime(9 + k, 0).plusDays(k);
				hist.add(new String[]{st.substring(k, k + 1), (t.isAfter(agora) ? agora : t).format(DATA_HORA)});
			}
			gravarPedido(c, cab, itens, hist, em);
		}
	}

	private void semear(JsonObject d, String nome, Map<String, JsonObject> destino) {
		for (JsonElement e : d.getAsJsonArray(nome)) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			proximoId = Math.max(proximoId, Long.parseLong(s(o, "ID")) + 1);
			marcar(o);
			destino.put(s(o, "ID"), o);
		}
	}

	/** Marks the account of the link's token as verified; null for an unknown token. */
	synchronized String verificar(String token) {
		Conta c = token == null ? null : contas.get(verificacoes.get(token));
		if (c != null) c.verificado = true;
		return c == null ? null : c.email;
	}

	/** Answers one request body of /ws/client.apw: {"<WS upper case>":{...}}. */
	synchronized String atender(String corpo) {
		JsonObject req = JsonParser.parseString(corpo).getAsJsonObject();
		String ws = v(s(req, "WS")).toLowerCase(Locale.ROOT);
		JsonObject p = req.has("PARAMS") && req.get("PARAMS").isJsonObject() ? req.getAsJsonObject("PARAMS") : new JsonObject();
		Conta c = contas.get(sessoes.get(v(s(req, "TOKEN"))));
		JsonObject r;
		switch (ws) {
			case "login": r = login(p); break;
			case "cadastrar_usuario": r = cadastrarUsuario(p); break;
			case "esqueci_senha": r = esqueciSenha(p); break;
			case "enviar_email_verificacao": r = reenviarVerificacao(p); break;
			default: r = c == null ? erro(-1, "Sessão inválida ou expirada. Entre novamente no aplicativo.") : acao(ws, c, req, p);
		}
		JsonObject resposta = new JsonObject();
		resposta.add(ws.toUpperCase(Locale.ROOT), r);
		return GSON.toJson(resposta);
	}

	private JsonObject acao(String ws, Conta c, JsonObject req, JsonObject p) {
		long desde = marca(s(p, "DATA_UPDATE"));
		JsonObject r;
		switch (ws) {
			case "obter_dados_cadastrais":
				r = ok();
				r.addProperty("NOME", c.nome);
				r.addProperty("CELULAR_1", v(c.celular));
				r.addProperty("EMAIL", c.email);
				r.addProperty("MD5_USER", md5(c.email));
				r.addProperty("DATA_CADASTRO", c.dataCadastro);
				return r;
			case "alterar_senha":
				if (!c.senha.equals(s(p, "PASSWD"))) return erro(0, "Senha atual incorreta");
				if (v(s(p, "PASSWD2")).length() < 8) return erro(-1, "A nova senha deve ter ao menos 8 caracteres");
				c.senha = s(p, "PASSWD2");
				r = ok();
				r.addProperty("CHANGE", "1");
				return r;
			case "obter_datahora":
				r = ok();
				r.addProperty("DATAHORA", LocalDateTime.ofInstant(Instant.ofEpochMilli(tique()), ZoneId.systemDefault()).format(MARCA));
				return r;
			case "contar_registros":
				r = ok();
				r.addProperty("CLIENTE", String.valueOf(alterados(c.clientes, desde).size()));
				r.addProperty("PRODUTO", String.valueOf(alterados(c.produtos, desde).size()));
				r.addProperty("PEDIDO", String.valueOf(alterados(c.pedidos, desde).size()));
				r.addProperty("ITEM_PEDIDO", String.valueOf(alterados(c.itens, desde).size()));
				r.addProperty("HISTORICO_PEDIDO", String.valueOf(alterados(c.historicos, desde).size()));
				return r;
			case "sincronizar_clientes": return lista(alterados(c.clientes, desde), o -> cliente(c, o));
			case "sincronizar_produtos": return lista(alterados(c.produtos, desde), o -> produto(c, o));
			case "sincronizar_pedidos": return lista(alterados(c.pedidos, desde), o -> pedido(c, o, false));
			case "sincronizar_itens_pedidos": return lista(alterados(c.itens, desde), o -> item(c, o));
			case "sincronizar_historicos_pedidos": return lista(alterados(c.historicos, desde), Loja::limpo);
			case "buscar_clientes": return lista(filtrar(c, c.clientes, p, "A1_NOME", "A1_CPFCNPJ", "A1_MUN"), o -> cliente(c, o));
			case "buscar_produtos": return lista(filtrar(c, c.produtos, p, "B1_NOME", "B1_COD"), o -> produto(c, o));
			case "buscar_grupos": return lista(filtrar(c, c.grupos, p, "BM_DESC"), Loja::limpo);
			case "buscar_pedidos":
				List<JsonObject> l = filtrar(c, c.pedidos, p, "C5_NUM", "C5_CLIENTE");
				if (p.has("ID") && l.isEmpty()) return erro(0, "Pedido não encontrado");
				Collections.reverse(l);
				return lista(l, o -> pedido(c, o, true));
			case "cadastrar_clientes": return cadastrarClientes(c, p);
			case "atualizar_clientes": return atualizar(c, c.clientes, p, CAMPOS_CLIENTE, "Cliente");
			case "cadastrar_produto": return cadastrarProduto(c, p);
			case "atualizar_produtos": return atualizar(c, c.produtos, p, CAMPOS_PRODUTO, "Produto");
			case "cadastrar_pedido": return cadastrarPedido(c, p);
			case "atualizar_historicos_pedido": return atualizarHistoricos(c, p);
			case "buscar_cenarios": return cenarios(c, v(s(req, "QUERY")).trim().toLowerCase(Locale.ROOT));
			case "relatorios": return relatorios(c);
			case "teste_encoding": return ok();
			default: return erro(0, "Ação desconhecida: " + ws);
		}
	}

	/*---------- Accounts ----------*/

	private JsonObject login(JsonObject p) {
		Conta c = contas.get(email(p));
		if (c == null || !c.senha.equals(s(p, "PASSWD"))) return erro(0, "E-mail ou senha inválidos");
		if (!c.verificado) return erro(-1, "E-mail não verificado");
		String token = hex(16);
		sessoes.put(token, c.email);
		JsonObject r = ok();
		r.addProperty("TOKEN", token);
		r.addProperty("FI_COD", s(filial, "FI_COD"));
		r.addProperty("FI_DESC", s(filial, "FI_DESC"));
		return r;
	}

	private JsonObject cadastrarUsuario(JsonObject p) {
		String email = email(p), senha = s(p, "PASSWD"), nome = v(s(p, "NOME")).trim();
		if (email.isEmpty() || nome.isEmpty() || senha == null || senha.length() < 8) return erro(0, "Informe nome, e-mail e uma senha de ao menos 8 caracteres");
		if (contas.containsKey(email)) return erro(0, "E-mail já cadastrado");
		Conta c = new Conta();
		c.email = email;
		c.senha = senha;
		c.nome = nome;
		c.celular = s(p, "CELULAR_1");
		c.dataCadastro = LocalDate.now().format(DIA);
		contas.put(email, c);
		enviarVerificacao(c);
		return ok();
	}

	private JsonObject reenviarVerificacao(JsonObject p) {
		Conta c = contas.get(email(p));
		if (c == null) return erro(0, "E-mail não encontrado");
		if (c.verificado) return erro(0, "Este e-mail já foi verificado");
		enviarVerificacao(c);
		return ok();
	}

	private void enviarVerificacao(Conta c) {
		String token = hex(16), link = urlBase + "/ws/verificar?token=" + token + "&origem=email";
		verificacoes.put(token, c.email);
		ultimoLink.put(c.email, link);
		System.out.println("[ServidorVendas] e-mail de verificação para " + c.email + ": " + link);
	}

	private JsonObject esqueciSenha(JsonObject p) {
		Conta c = contas.get(email(p));
		if (c == null) return erro(0, "E-mail não encontrado");
		c.senha = hex(5);
		ultimaSenha.put(c.email, c.senha);
		System.out.println("[ServidorVendas] e-mail de nova senha para " + c.email + ": " + c.senha);
		return ok();
	}

	/*---------- Records ----------*/

	private JsonObject cadastrarClientes(Conta c, JsonObject p) {
		JsonArray arr = arr(p, "ARRAYLIST");
		for (JsonElement e : arr) {
			String cgc = v(s(e.getAsJsonObject(), "A1_CPFCNPJ"));
			if (c.locais.containsKey(v(s(e.getAsJsonObject(), "ID")))) continue;
			for (JsonObject o : c.clientes.values())
				if (!cgc.isEmpty() && cgc.equals(s(o, "A1_CPFCNPJ"))) return erro(0, "CPF/CNPJ " + cgc + " já cadastrado para o cliente " + s(o, "A1_NOME"));
		}
		if (arr.size() == 0) return erro(0, "Nenhum cliente recebido");
		StringBuilder mapa = new StringBuilder();
		for (JsonElement e : arr) {
			JsonObject x = e.getAsJsonObject();
			String local = s(x, "ID"), id = local == null ? null : c.locais.get(local);
			if (id == null) {
				JsonObject o = new JsonObject();
				o.addProperty("ID", id = novoId());
				copiar(x, o, CAMPOS_CLIENTE);
				marcar(o);
				c.clientes.put(id, o);
				if (local != null) c.locais.put(local, id);
			}
			mapa.append(mapa.length() > 0 ? ";" : "").append(v(s(x, "A1_CPFCNPJ"))).append(',').append(id);
		}
		JsonObject r = ok();
		r.addProperty("ERROR", mapa.toString());
		return r;
	}

	/** atualizar_clientes / atualizar_produtos: keys absent from the request stay as they are. */
	private JsonObject atualizar(Conta c, Map<String, JsonObject> m, JsonObject p, String[] campos, String nome) {
		JsonArray arr = arr(p, "ARRAYLIST");
		for (JsonElement e : arr)
			if (achar(c, m, v(s(e.getAsJsonObject(), "ID"))) == null) return erro(0, nome + " não encontrado: " + s(e.getAsJsonObject(), "ID"));
		for (JsonElement e : arr) {
			JsonObject x = e.getAsJsonObject(), o = achar(c, m, s(x, "ID"));
			copiar(x, o, campos);
			if (x.has("B1_PRCVEN")) o.addProperty("B1_PRCVEN", dec(num(s(x, "B1_PRCVEN"), 0)));
			marcar(o);
		}
		return ok();
	}

	private JsonObject cadastrarProduto(Conta c, JsonObject p) {
		double preco = num(s(p, "B1_PRCVEN"), Double.NaN);
		if (v(s(p, "B1_NOME")).trim().isEmpty() || Double.isNaN(preco)) return erro(0, "Informe nome e preço do produto");
		String id = null;
		for (JsonObject o : c.produtos.values()) {
			if (!v(s(p, "B1_COD")).equals(s(o, "B1_COD"))) continue;
			if (!v(s(p, "B1_NOME")).equals(s(o, "B1_NOME"))) return erro(0, "Já existe um produto com o código " + s(o, "B1_COD"));
			id = s(o, "ID");
		}
		if (id == null) {
			JsonObject o = new JsonObject();
			o.addProperty("ID", id = novoId());
			copiar(p, o, CAMPOS_PRODUTO);
			o.addProperty("B1_PRCVEN", dec(preco));
			o.addProperty("B1_ESTOQUE", 0);
			marcar(o);
			c.produtos.put(id, o);
		}
		JsonObject r = ok();
		r.addProperty("ID", id);
		return r;
	}

	private JsonObject cadastrarPedido(Conta c, JsonObject p) {
		List<JsonObject> hs = porSequencial(arr(p, "ARRAYLIST_HISTORICOS"));
		JsonArray its = arr(p, "ARRAYLIST_ITENS");
		String local = hs.isEmpty() ? null : s(hs.get(0), "ID_PEDIDO"), id = local == null ? null : c.locais.get(local);
		if (id == null) {
			if (its.size() == 0) return erro(0, "O pedido não tem itens");
			JsonObject cab = new JsonObject();
			copiar(p, cab, CAMPOS_PEDIDO);
			if (c.locais.containsKey(v(s(p, "C5_ID_CLIENTE")))) cab.addProperty("C5_ID_CLIENTE", c.locais.get(s(p, "C5_ID_CLIENTE")));
			cab.addProperty("C5_DT_ENTREGA", v(s(p, "C5_DT_ENTREGA")).replace("-", ""));
			String forma = v(s(p, "C5_ID_FORMPG"));
			cab.addProperty("C5_ID_FORMPG", "0".equals(forma) ? "" : forma);
			double total = num(s(p, "C5_TOTAL_VALOR"), Double.NaN);
			if (!Double.isNaN(total)) cab.addProperty("C5_TOTAL_VALOR", dec(total));
			List<JsonObject> itens = new ArrayList<>();
			for (JsonElement e : its) {
				JsonObject x = e.getAsJsonObject(), i = new JsonObject();
				copiar(x, i, CAMPOS_ITEM);
				i.addProperty("C6_QTDVEN", String.valueOf(Math.round(num(s(x, "C6_QTDVEN"), 0))));
				for (String k : VALORES_ITEM) i.addProperty(k, dec(num(s(x, k), 0)));
				itens.add(i);
			}
			List<String[]> hist = new ArrayList<>();
			String agora = LocalDateTime.now().format(DATA_HORA);
			for (JsonObject x : hs) if (statusValido(s(x, "HP_STATUS"))) hist.add(new String[]{s(x, "HP_STATUS"), agora});
			if (hist.isEmpty()) hist.add(new String[]{"A", agora});
			id = gravarPedido(c, cab, itens, hist, LocalDate.now());
			if (local != null) c.locais.put(local, id);
		}
		StringBuilder h = new StringBuilder(), i = new StringBuilder();
		for (JsonObject x : historico(c, id))
			h.append(h.length() > 0 ? ";" : "").append(s(x, "ID")).append(',').append(s(x, "SEQUENCIAL")).append(',').append(s(x, "STATUS")).append(',').append(s(x, "DATA_HORA"));
		for (JsonObject x : itensDe(c, id)) i.append(i.length() > 0 ? ";" : "").append(v(s(x, "C6_ID_PRODUTO"))).append(',').append(s(x, "ID"));
		JsonObject r = ok();
		r.addProperty("ID", id);
		r.addProperty("C5_NUM", s(c.pedidos.get(id), "C5_NUM"));
		r.addProperty("HISTORICOS", h.toString());
		r.addProperty("ITENS", i.toString());
		return r;
	}

	/** Stores an order with its items and history (status, date-time) pairs; the new id. */
	private String gravarPedido(Conta c, JsonObject cab, List<JsonObject> itens, List<String[]> hist, LocalDate emissao) {
		String id = novoId(), numero = String.format("%06d", ++c.ultimoNumero);
		JsonObject o = new JsonObject();
		o.addProperty("ID", id);
		o.addProperty("C5_NUM", numero);
		o.addProperty("C5_EMISSAO", emissao.format(DIA));
		for (Map.Entry<String, JsonElement> e : cab.entrySet()) o.add(e.getKey(), e.getValue());
		double soma = 0;
		for (JsonObject x : itens) {
			JsonObject i = new JsonObject();
			i.addProperty("ID", novoId());
			i.addProperty("C6_ID_PEDIDO", id);
			i.addProperty("C6_NUM", numero);
			for (Map.Entry<String, JsonElement> e : x.entrySet()) i.add(e.getKey(), e.getValue());
			marcar(i);
			c.itens.put(s(i, "ID"), i);
			soma += num(s(i, "C6_VALOR"), 0);
		}
		if (!o.has("C5_TOTAL_VALOR")) o.addProperty("C5_TOTAL_VALOR", dec(soma));
		for (int k = 0; k < hist.size(); k++) novoHistorico(c, id, k, hist.get(k)[0], hist.get(k)[1]);
		marcar(o);
		c.pedidos.put(id, o);
		JsonObject cli = c.clientes.get(s(o, "C5_ID_CLIENTE"));
		if (cli != null) marcar(cli); // its first/last purchase dates come from the orders
		return id;
	}

	private void novoHistorico(Conta c, String pedido, int sequencial, String status, String dataHora) {
		JsonObject h = new JsonObject();
		h.addProperty("ID", novoId());
		h.addProperty("ID_PEDIDO", pedido);
		h.addProperty("SEQUENCIAL", String.valueOf(sequencial));
		h.addProperty("STATUS", status);
		h.addProperty("STATUS_DESC", STATUS_DESC[STATUS.indexOf(status)]);
		h.addProperty("DATA_HORA", dataHora);
		marcar(h);
		c.historicos.put(s(h, "ID"), h);
	}

	private JsonObject atualizarHistoricos(Conta c, JsonObject p) {
		JsonObject o = achar(c, c.pedidos, v(s(p, "ID_PEDIDO")));
		if (o == null) return erro(0, "Pedido não encontrado");
		List<JsonObject> novos = porSequencial(arr(p, "ARRAYLIST"));
		for (JsonObject x : novos) if (!statusValido(s(x, "HP_STATUS"))) return erro(0, "Status inválido: " + s(x, "HP_STATUS"));
		String id = s(o, "ID"), agora = LocalDateTime.now().format(DATA_HORA);
		for (JsonObject x : novos) {
			List<JsonObject> h = historico(c, id);
			boolean repetido = false;
			for (JsonObject y : h) repetido |= v(s(x, "HP_SEQUENCIAL")).equals(s(y, "SEQUENCIAL")) && s(x, "HP_STATUS").equals(s(y, "STATUS"));
			if (!repetido) novoHistorico(c, id, Integer.parseInt(s(h.get(h.size() - 1), "SEQUENCIAL")) + 1, s(x, "HP_STATUS"), agora);
		}
		marcar(o);
		return lista(historico(c, id), Loja::limpo);
	}

	/*---------- Replies built from the store ----------*/

	private JsonObject cliente(Conta c, JsonObject o) {
		JsonObject r = limpo(o);
		String[] d = datasCompra(c, o);
		put(r, "A1_PRICOM", d[0]);
		put(r, "A1_ULTCOM", d[1]);
		r.addProperty("A1_BLOQUEADO", "0");
		r.addProperty("A1_DELETADO", "0");
		return r;
	}

	private JsonObject produto(Conta c, JsonObject o) {
		JsonObject r = limpo(o);
		r.addProperty("B1_BLOQUEADO", "0");
		r.addProperty("B1_DELETADO", "0");
		return r;
	}

	private JsonObject item(Conta c, JsonObject o) {
		JsonObject r = limpo(o), pr = c.produtos.get(s(o, "C6_ID_PRODUTO"));
		if (pr != null) r.addProperty("C6_ESTOQUE", pr.get("B1_ESTOQUE").getAsInt());
		r.addProperty("C6_DELETADO", "0");
		return r;
	}

	/** ID comes first, before ITENS, as lerListaPedidos needs. */
	private JsonObject pedido(Conta c, JsonObject o, boolean completo) {
		JsonObject r = limpo(o);
		r.addProperty("C5_STATUS", status(c, o));
		r.addProperty("C5_DELETADO", "0");
		if (completo) {
			JsonArray itens = new JsonArray(), hist = new JsonArray();
			for (JsonObject i : itensDe(c, s(o, "ID"))) itens.add(item(c, i));
			for (JsonObject h : historico(c, s(o, "ID"))) hist.add(limpo(h));
			r.add("ITENS", itens);
			r.add("HISTORICO", hist);
		}
		return r;
	}

	/** Clients with coordinates; the marker colour tells how long ago they last bought. */
	private JsonObject cenarios(Conta c, String q) {
		JsonArray l = new JsonArray();
		for (JsonObject o : c.clientes.values()) {
			if (v(s(o, "A1_LATITUDE")).isEmpty() || v(s(o, "A1_LONGITUDE")).isEmpty() || !v(s(o, "A1_NOME")).toLowerCase(Locale.ROOT).contains(q)) continue;
			String[] d = datasCompra(c, o);
			long dias = d[1] == null ? -1 : ChronoUnit.DAYS.between(LocalDate.parse(d[1], DIA), LocalDate.now());
			JsonObject r = new JsonObject();
			for (String k : new String[]{"ID", "A1_NOME", "A1_LATITUDE", "A1_LONGITUDE"}) r.addProperty(k, s(o, k));
			r.addProperty("MAPS_COR", dias < 0 ? "HUE_BLUE" : dias <= 30 ? "HUE_GREEN" : dias <= 60 ? "HUE_YELLOW" : dias <= 90 ? "HUE_ORANGE" : "HUE_RED");
			r.addProperty("MENSAGEM", dias < 0 ? "Nenhuma compra registrada"
					: "Última compra: " + LocalDate.parse(d[1], DIA).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
			put(r, "A1_PRICOM", d[0]);
			put(r, "A1_ULTCOM", d[1]);
			r.addProperty("A1_BLOQUEADO", "0");
			l.add(r);
		}
		JsonObject r = ok();
		r.add("LISTA", l);
		return r;
	}

	/**
	 * Chart figures from the account's orders; cancelled (C) and returned (D) orders count only in
	 * PEDIDOS. VENDAS: totals of the last 30 days and of the 30 before. PEDIDOS: orders of the last 90
	 * days by status. FATURAMENTO: "month#orders#total" of this month and the two before. PRODUTOS:
	 * "id#code#quantity#name" of the most sold product in the last 90 days (GERAL) and 30 days (MEU).
	 * CLIENTES: {"<clients without a purchase in 60 days>":"<sum of their average order>"}.
	 */
	private JsonObject relatorios(Conta c) {
		LocalDate hoje = LocalDate.now();
		double[] vendas = new double[2], fat = new double[3];
		int[] pedidosMes = new int[3];
		Map<String, Integer> porStatus = new LinkedHashMap<>(), geral = new HashMap<>(), meu = new HashMap<>();
		Map<String, String[]> nomes = new HashMap<>();
		for (char st : STATUS.toCharArray()) porStatus.put(String.valueOf(st), 0);
		for (JsonObject o : c.pedidos.values()) {
			LocalDate em = LocalDate.parse(s(o, "C5_EMISSAO"), DIA);
			long dias = ChronoUnit.DAYS.between(em, hoje);
			String st = status(c, o);
			if (dias < 90) porStatus.merge(st, 1, Integer::sum);
			if (!vendido(st)) continue;
			double total = num(s(o, "C5_TOTAL_VALOR"), 0);
			if (dias < 30) vendas[0] += total;
			else if (dias < 60) vendas[1] += total;
			int m = (hoje.getYear() - em.getYear()) * 12 + hoje.getMonthValue() - em.getMonthValue();
			if (m >= 0 && m < 3) {
				fat[m] += total;
				pedidosMes[m]++;
			}
			for (JsonObject i : itensDe(c, s(o, "ID"))) {
				String pid = v(s(i, "C6_ID_PRODUTO")), nome = v(s(i, "C6_DESCRICAO")).replace('#', ' ');
				int q = (int) num(s(i, "C6_QTDVEN"), 0);
				nomes.put(pid, new String[]{v(s(i, "C6_CODPRO")).replace('#', ' '), nome.trim().isEmpty() ? "Produto " + pid : nome});
				if (dias < 90) geral.merge(pid, q, Integer::sum);
				if (dias < 30) meu.merge(pid, q, Integer::sum);
			}
		}
		int inativos = 0;
		double potencial = 0;
		for (JsonObject cli : c.clientes.values()) {
			String ult = datasCompra(c, cli)[1];
			if (ult != null && ChronoUnit.DAYS.between(LocalDate.parse(ult, DIA), hoje) < DIAS_INATIVO) continue;
			inativos++;
			double soma = 0;
			int n = 0;
			for (JsonObject o : c.pedidos.values())
				if (s(cli, "ID").equals(s(o, "C5_ID_CLIENTE")) && vendido(status(c, o))) {
					soma += num(s(o, "C5_TOTAL_VALOR"), 0);
					n++;
				}
			if (n > 0) potencial += soma / n;
		}
		JsonObject r = ok(), g = new JsonObject();
		if (!geral.isEmpty()) {
			g.addProperty("GERAL", maisVendido(geral, nomes));
			if (!meu.isEmpty()) g.addProperty("MEU", maisVendido(meu, nomes));
			r.add("PRODUTOS", g);
		}
		g = new JsonObject();
		for (Map.Entry<String, Integer> e : porStatus.entrySet()) g.addProperty(e.getKey(), String.valueOf(e.getValue()));
		r.add("PEDIDOS", g);
		g = new JsonObject();
		for (int m = 0; m < 3; m++) g.addProperty(String.valueOf(m + 1), MESES[hoje.minusMonths(m).getMonthValue() - 1] + "#" + pedidosMes[m] + "#" + dec(fat[m]));
		r.add("FATURAMENTO", g);
		g = new JsonObject();
		g.addProperty(String.valueOf(inativos), dec(potencial));
		r.add("CLIENTES", g);
		g = new JsonObject();
		g.addProperty("ATUAL", dec(vendas[0]));
		g.addProperty("ANTERIOR", dec(vendas[1]));
		r.add("VENDAS", g);
		return r;
	}

	private static String maisVendido(Map<String, Integer> qtd, Map<String, String[]> nomes) {
		String melhor = null;
		for (Map.Entry<String, Integer> e : qtd.entrySet()) {
			int q = e.getValue(), m = melhor == null ? -1 : qtd.get(melhor);
			if (q > m || q == m && e.getKey().compareTo(melhor) < 0) melhor = e.getKey();
		}
		return melhor + "#" + nomes.get(melhor)[0] + "#" + qtd.get(melhor) + "#" + nomes.get(melhor)[1];
	}

	/*---------- Helpers ----------*/

	/** First and last purchase (yyyyMMdd) of a client: the seeded ones, widened by its orders. */
	private String[] datasCompra(Conta c, JsonObject cli) {
		String[] d = {s(cli, "A1_PRICOM"), s(cli, "A1_ULTCOM")};
		for (JsonObject o : c.pedidos.values()) {
			if (!s(cli, "ID").equals(s(o, "C5_ID_CLIENTE")) || !vendido(status(c, o))) continue;
			String em = s(o, "C5_EMISSAO");
			if (d[0] == null || em.compareTo(d[0]) < 0) d[0] = em;
			if (d[1] == null || em.compareTo(d[1]) > 0) d[1] = em;
		}
		return d;
	}

	private static boolean vendido(String status) {
		return !"C".equals(status) && !"D".equals(status);
	}

	private static boolean statusValido(String st) {
		return st != null && st.length() == 1 && STATUS.contains(st);
	}

	private String status(Conta c, JsonObject pedido) {
		List<JsonObject> h = historico(c, s(pedido, "ID"));
		return s(h.get(h.size() - 1), "STATUS");
	}

	private List<JsonObject> historico(Conta c, String pedido) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject h : c.historicos.values()) if (pedido.equals(s(h, "ID_PEDIDO"))) r.add(h);
		r.sort(Comparator.comparingInt((JsonObject h) -> Integer.parseInt(s(h, "SEQUENCIAL"))));
		return r;
	}

	private List<JsonObject> itensDe(Conta c, String pedido) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject i : c.itens.values()) if (pedido.equals(s(i, "C6_ID_PEDIDO"))) r.add(i);
		return r;
	}

	private static List<JsonObject> porSequencial(JsonArray arr) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonElement e : arr) r.add(e.getAsJsonObject());
		r.sort(Comparator.comparingDouble((JsonObject h) -> num(s(h, "HP_SEQUENCIAL"), 0)));
		return r;
	}

	/** By PARAMS.ID (zero or one record), else the records whose fields hold PARAMS.QUERY, sorted by the first field. */
	private List<JsonObject> filtrar(Conta c, Map<String, JsonObject> m, JsonObject p, String... campos) {
		List<JsonObject> r = new ArrayList<>();
		if (p.has("ID")) {
			JsonObject o = achar(c, m, v(s(p, "ID")));
			if (o != null) r.add(o);
			return r;
		}
		String q = v(s(p, "QUERY")).trim().toLowerCase(Locale.ROOT);
		for (JsonObject o : m.values())
			for (String k : campos)
				if (v(s(o, k)).toLowerCase(Locale.ROOT).contains(q)) {
					r.add(o);
					break;
				}
		r.sort(Comparator.comparing((JsonObject o) -> v(s(o, campos[0])).toLowerCase(Locale.ROOT)));
		return r;
	}

	/** A record by its server id, or by the device id it was sent with. */
	private static JsonObject achar(Conta c, Map<String, JsonObject> m, String id) {
		JsonObject o = m.get(id);
		return o != null || !c.locais.containsKey(id) ? o : m.get(c.locais.get(id));
	}

	private List<JsonObject> alterados(Map<String, JsonObject> m, long desde) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject o : m.values()) if (o.get("_ALT").getAsLong() > desde) r.add(o);
		return r;
	}

	/** DATA_UPDATE back to a tick; "" (or anything unreadable) means from the start. */
	private static long marca(String dataHora) {
		try {
			return LocalDateTime.parse(dataHora, MARCA).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** Strictly increasing milliseconds: a change after obter_datahora always gets a later tick. */
	private long tique() {
		return relogio = Math.max(relogio + 1, System.currentTimeMillis());
	}

	private void marcar(JsonObject o) {
		o.addProperty("_ALT", tique());
	}

	private String novoId() {
		return String.valueOf(proximoId++);
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		aleatorio.nextBytes(b);
		return String.format("%0" + 2 * bytes + "x", new BigInteger(1, b));
	}

	private static String md5(String texto) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JsonObject lista(List<JsonObject> l, Function<JsonObject, JsonObject> saida) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) a.add(saida.apply(o));
		JsonObject r = ok();
		r.add("LISTA", a);
		return r;
	}

	/** A copy without the store's own keys (_ALT). */
	private static JsonObject limpo(JsonObject o) {
		JsonObject r = new JsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().startsWith("_")) r.add(e.getKey(), e.getValue());
		return r;
	}

	private static void copiar(JsonObject de, JsonObject para, String[] campos) {
		for (String k : campos) put(para, k, s(de, k));
	}

	private static void put(JsonObject o, String k, String valor) {
		if (valor != null) o.addProperty(k, valor);
	}

	private static JsonArray arr(JsonObject o, String k) {
		return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
	}

	private static String email(JsonObject p) {
		return v(s(p, "EMAIL")).trim().toLowerCase(Locale.ROOT);
	}

	private static JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("RETURN", 1);
		return r;
	}

	private static JsonObject erro(int codigo, String texto) {
		JsonObject r = new JsonObject();
		r.addProperty("RETURN", codigo);
		r.addProperty("ERROR", texto);
		return r;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String v(String texto) {
		return texto == null ? "" : texto;
	}

	private static double num(String texto, double padrao) {
		try {
			return texto == null ? padrao : Double.parseDouble(texto.trim());
		} catch (NumberFormatException e) {
			return padrao;
		}
	}

	private static String dec(double valor) {
		return String.format(Locale.US, "%.2f", valor);
	}
}
