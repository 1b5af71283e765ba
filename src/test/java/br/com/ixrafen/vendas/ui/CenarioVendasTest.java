/*
 * Tests for the sales-scenario map inside ActivityMain, run against the web service replica. They
 * cover the client markers and their colours, the answer to the location permission request, the
 * client search dialog that moves the camera, and a click on the map that opens the client's
 * details. abrirMapa is the shared setup and must run first, because it fills main and
 * mapaFragment for the other helpers. The remaining tests check that map data which finishes while
 * another screen is open still reaches the map, and that the JSON parser reads a scenario list.
 */
package br.com.ixrafen.vendas.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.TesteBase;
import br.com.ixrafen.vendas.internetlayer.parser.ParserJSON;
import br.com.ixrafen.vendas.model.Cenario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CenarioVendasTest extends TesteBase {
	/**
	 * Permissions the screen must request, in this order. responderPermissao gives the same answer
	 * for both.
	 */
	private static final String[] LOCALIZACAO = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

	private ActivityMain main;
	private SupportMapFragment mapaFragment;

	private GoogleMap abrirMapa() throws Exception {
		main = abrirMain();
		MainTest.navegar(main, R.id.nav_cenario_vendas);
		shadowOf(Looper.getMainLooper()).idle();
		// Navigation changes fragments asynchronously, so the map fragment is looked up only after
		// FragCenarioVendas is current.
		esperar(() -> main.getFragmentAtual() instanceof FragCenarioVendas);
		mapaFragment = (SupportMapFragment) main.getFragmentAtual().getChildFragmentManager().findFragmentById(R.id.ui_cenario_vendas_f_mapa);
		// A one-element array lets the lambda hand the map back out.
		GoogleMap[] mapa = {null};
		mapaFragment.getMapAsync(m -> mapa[0] = m);
		// The map is ready once getMapAsync has delivered it and the screen has shown the "Mapa
		// atualizado" toast.
		esperar(() -> mapa[0] != null && "Mapa atualizado".equals(ShadowToast.getTextOfLatestToast()));
		return mapa[0];
	}

	private void responderPermissao(int resultado) {
		ShadowActivity.PermissionsRequest pedido = shadowOf(main).getLastRequestedPermission();
		assertArrayEquals(LOCALIZACAO, pedido.requestedPermissions);
		// Calls ActivityMain's callback directly with the request code the screen used, instead of
		// going through a system dialog.
		main.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{resultado, resultado});
	}

	private void buscar(String nome) {
		clicar(main.findViewById(R.id.fab_buscar));
		((EditText) ultimoDialog().findViewById(R.id.dialog_buscar_clientes_cenario_vendas_input_nome_cliente)).setText(nome);
		clicar(ultimoDialog().findViewById(R.id.dialog_buscar_clientes_cenario_vendas_btn_ok));
	}

	@Test
	public void mapaMostraClientesEAbreDetalhes() throws Exception {
		GoogleMap mapa = abrirMapa();
		Map<String, Float> cores = new HashMap<>();
		for (Marker m : mapa.getMarkers()) {
			// Keyed by marker title; a repeated title keeps the last hue.
			cores.put(m.getTitle(), m.getIcon().getHue());
		}
		Map<String, Float> esperado = new HashMap<>();
		esperado.put("Mercado Central Ltda", 120f);
		esperado.put("Papelaria Estrela Ltda", 30f);
		esperado.put("Escola Aprender Mais", 240f);
		esperado.put("Escritório Contábil Silva", 30f);
		esperado.put("Colégio Santa Clara", 60f);
		esperado.put("Gráfica Nova Era Ltda", 0f);
		// Map equality requires exactly these six titles with these hues, so an extra marker, a
		// missing one or a changed hue fails.
		assertEquals(esperado, cores);

		// My-location stays off until the permission answer arrives, and a grant turns it on.
		assertFalse(mapa.isMyLocationEnabled());
		responderPermissao(PackageManager.PERMISSION_GRANTED);
		assertTrue(mapa.isMyLocationEnabled());

		// A search matching one client must centre the camera on that client's coordinates.
		buscar("mercado");
		assertEquals(-22.9056, mapa.getCameraPosition().target.latitude, 1e-6);
		assertEquals(-47.0608, mapa.getCameraPosition().target.longitude, 1e-6);
		// A click on the first child view of the map fragment must start ActivityClienteDetalhes
		// for the client that was just found.
		clicar(((FrameLayout) mapaFragment.getView()).getChildAt(0));
		ActivityClienteDetalhes detalhes = proxima(main, ActivityClienteDetalhes.class);
		esperar(() -> "Mercado Central Ltda".equals(texto(detalhes, R.id.lv_card_clientes_txt_nome)));
	}

	@Test
	public void permissaoNegadaEBuscasSemClienteUnico() throws Exception {
		GoogleMap mapa = abrirMapa();
		responderPermissao(PackageManager.PERMISSION_DENIED);
		assertFalse(mapa.isMyLocationEnabled());

		// "ab" has fewer than three letters, "ltda" matches several clients and "Farmácia" matches
		// none. After these searches the camera latitude is still 0, so none of them moved it.
		buscar("ab");
		assertEquals("Insira ao menos 3 caracteres", ShadowToast.getTextOfLatestToast());
		buscar("ltda");
		assertEquals("Mais de um cliente encontrado. Refine sua busca.", ShadowToast.getTextOfLatestToast());
		buscar("Farmácia");
		assertEquals("Nenhum cliente encontrado no mapa.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, mapa.getCameraPosition().target.latitude, 0);
	}

	@Test
	public void mapaRecebeOsClientesAoVoltarDeOutraTela() throws Exception {
		main = abrirMain();
		// Background tasks are held before the map is opened. MainTest.voltarAposTarefa is then
		// called with the change-password and map menu items. The toast shows that the held result
		// still reached the map after the detour.
		segurarTarefas();
		MainTest.navegar(main, R.id.nav_cenario_vendas);
		MainTest.voltarAposTarefa(main, R.id.nav_alterar_senha, R.id.nav_cenario_vendas);
		assertEquals("Mapa atualizado", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listaDeCenariosLida() throws Exception {
		// A one-entry OBTER_CENARIO payload; the client's name must come from A1_NOME.
		String json = "{\"OBTER_CENARIO\":{\"RETURN\":1,\"LISTA\":[{\"ID\":\"000001\",\"A1_NOME\":\"Mercado Central Ltda\",\"A1_LATITUDE\":\"-22.9056\",\"A1_LONGITUDE\":\"-47.0608\"}]}}";
		List<Cenario> lista = (List<Cenario>) new ParserJSON().tratarListaCenarios(new ByteArrayInputStream(json.getBytes("UTF-8"))).getConteudo();
		assertEquals("Mercado Central Ltda", lista.get(0).getCliente().getNome());
	}
}
