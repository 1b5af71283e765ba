// Small working replacement of the company's sales web service, for runs and tests.
package stubs.ws;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves, on 127.0.0.1 only, POST /ws/client.apw (every action of the app) and GET /ws/verificar (the
 * link of the verification e-mail). What the real service sends by e-mail is printed to System.out.
 * The seed file is the system property vendas.ws.dados, by default stubs/ws/dados-iniciais.json
 * under the working directory. Point the app here with -Dvendas.ws.dominio=getUrlBase().
 */
public class ServidorVendas {
	private final Loja loja;
	private final HttpServer http;
	private final ExecutorService threads;

	/** args[0]: the port, 8089 if absent. */
	public static void main(String[] args) throws Exception {
		ServidorVendas s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("[ServidorVendas] atendendo em " + s.getUrlWebservice());
		Thread.currentThread().join();
	}

	/** Starts a server with the seed data loaded; port 0 takes any free port. */
	public static ServidorVendas iniciar(int porta) throws IOException {
		return new ServidorVendas(porta);
	}

	private ServidorVendas(int porta) throws IOException {
		loja = new Loja(Paths.get(System.getProperty("vendas.ws.dados", "stubs/ws/dados-iniciais.json")));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), porta), 0);
		loja.urlBase = getUrlBase();
		threads = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "ServidorVendas");
			t.setDaemon(true);
			return t;
		});
		http.createContext("/ws/client.apw", this::webservice);
		http.createContext("/ws/verificar", this::verificar);
		http.setExecutor(threads);
		http.start();
	}

	public int getPorta() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:<port>", the value for the app's domain. */
	public String getUrlBase() {
		return "http://127.0.0.1:" + getPorta();
	}

	public String getUrlWebservice() {
		return getUrlBase() + "/ws/client.apw";
	}

	public void parar() {
		http.stop(0);
		threads.shutdownNow();
	}

	/** Forgets accounts, sessions and records, and loads the seed data again. */
	public void recarregar() throws IOException {
		loja.carregar();
	}

	/** The last verification link "e-mailed" to this address, or null. */
	public String getUltimoLinkVerificacao(String email) {
		return loja.ultimoLink(email.trim().toLowerCase(java.util.Locale.ROOT));
	}

	/** The last password set by esqueci_senha for this address, or null. */
	public String getUltimaSenhaNova(String email) {
		return loja.ultimaSenha(email.trim().toLowerCase(java.util.Locale.ROOT));
	}

	private void webservice(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				responder(ex, 405, "text/plain; charset=utf-8", "Use POST");
				return;
			}
			ByteArrayOutputStream corpo = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) != -1; ) corpo.write(b, 0, n);
			String resposta;
			try {
				resposta = loja.atender(new String(corpo.toByteArray(), StandardCharsets.UTF_8));
			} catch (JsonParseException | IllegalStateException e) {
				responder(ex, 400, "text/plain; charset=utf-8", "Requisição inválida: " + e.getMessage());
				return;
			} catch (RuntimeException e) {
				e.printStackTrace();
				responder(ex, 500, "text/plain; charset=utf-8", "Erro interno: " + e);
				return;
			}
			responder(ex, 200, "application/json; charset=utf-8", resposta);
		} finally {
			ex.close();
		}
	}

	private void verificar(HttpExchange ex) throws IOException {
		try {
			String token = null, q = ex.getRequestURI().getRawQuery();
			if (q != null) for (String par : q.split("&")) if (par.startsWith("token=")) token = URLDecoder.decode(par.substring(6), "UTF-8");
			String email = loja.verificar(token);
			String texto = email == null ? "Link de verificação inválido." : "E-mail " + email.replace("&", "&amp;").replace("<", "&lt;")
					+ " verificado com sucesso. Já pode entrar no aplicativo.";
			responder(ex, email == null ? 404 : 200, "text/html; charset=utf-8",
					"<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Verificação de e-mail</title></head><body><p>" + texto + "</p></body></html>");
		} finally {
			ex.close();
		}
	}

	private static void responder(HttpExchange ex, int codigo, String tipo, String texto) throws IOException {
		byte[] b = texto.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
