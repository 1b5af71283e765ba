/*
 * Shows sales scenarios as colored map markers, each linked to its client, and opens that client's
 * details when a marker's info window is tapped. When the activity is created, the fragment starts
 * the map right away, or first asks the user if the device is offline. Once the map is ready, it
 * sets up location permissions and updates, then either fetches the scenario list with a
 * background task or redraws a list kept from before. The list is stored in arrCenario, saved to
 * AppUtils bundle storage on save-instance and read back when the saved flag is present. A search
 * dialog filters markers by client name, while location updates keep a blue marker on the user's
 * position.
 */
package br.com.ixrafen.vendas.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.adapter.CustomInfoWindowAdapter;
import br.com.ixrafen.vendas.businesslayer.bl.CenarioBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.model.Cenario;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.Constants;
import br.com.ixrafen.vendas.utils.GoogleMapsUtils;
import br.com.ixrafen.vendas.utils.L;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class FragCenarioVendas extends Fragment implements OnMapReadyCallback,
		GoogleMap.OnInfoWindowClickListener, LocationListener, View.OnClickListener {
	/**
	 * Tag passed to the AppUtils warning logs in this class.
	 */
	private static final String TAG_CLASS = FragCenarioVendas.class.getName();
	/**
	 * Key under which arrCenario is saved in onSaveInstanceState and read back by
	 * recuperarInstancia.
	 */
	private static final String KEY_LISTA_CENARIO = "extra_key_lista_cenarios";

	/**
	 * Static, so the inflated layout is shared by every instance of this fragment and reused when
	 * a new inflate fails.
	 */
	private static View view;
	private ActivityMain activity;
	private SupportMapFragment mapFragment;
	private GoogleMap map;
	private FloatingActionButton fabBuscar;
	private LinearLayout llLegenda, viewSemResultados;
	private ProgressBar llCarregando;

	private LocationManager locationManager;
	/**
	 * Null until the first onLocationChanged; that null is what makes the first fix also center
	 * the camera.
	 */
	private Location melhorLocalizacaoAtual;

	/**
	 * Null means nothing has been fetched, so onMapReady starts a fetch; otherwise it only redraws
	 * the markers from this list.
	 */
	private List<Cenario> arrCenario;
	/**
	 * Trimmed search text of at least 3 characters, set by the dialog's OK button; reset to null
	 * on every OK press before validation.
	 */
	private String strFiltro;

	private Marker marcadorMinhaLocalizacao;
	/**
	 * Marker-to-client map built by popularMapa and read by info-window clicks and by the name
	 * search; it is only created when there is at least one scenario to draw.
	 */
	private Hashtable<Marker, Cliente> hashMarcadorCliente;

	/**
	 * Throttles the GPS-off hint: with GPS off, the first onMapReady sees 0 and shows it, the next
	 * sees 1 and resets to 0, so the hint appears on alternate calls.
	 */
	private int count = 0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The shared view may still be attached to an earlier container and must be detached
		// before it is returned again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		try {
			// If inflation throws InflateException, the catch keeps the static view from the
			// earlier call and returns that.
			view = inflater.inflate(R.layout.frag_cenario_vendas, container, false);
		} catch (InflateException e) {
			// mantém a view já inflada anteriormente
		}
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The host must be ActivityMain; atualizarFragmentAtual lets the background task later
		// find this fragment through getFragmentAtual.
		this.activity = (ActivityMain) getActivity();
		activity.atualizarFragmentAtual();

		obterExtras();
		encontrarViews();
		setListeners();

		// When offline, starting the map waits for the user's choice in confirmarUsoInternet.
		if (!AppUtils.getInstance().isOnline())
			confirmarUsoInternet(savedInstanceState);
		else
			iniciarMapa(savedInstanceState);

		// The spinner starts hidden and is shown again by prepararBuscar when a fetch begins.
		llLegenda.setVisibility(View.GONE);
		llCarregando.setVisibility(View.GONE);

		// The key is written in onSaveInstanceState, so finding it means an earlier instance may
		// have saved a list to restore.
		if (AppUtils.getInstance().bundleExisteDados("id_frag_6"))
			recuperarInstancia();

		if (activity != null)
			activity.corrigirBotoesToolbar();

		// Keeping the instance keeps fields such as arrCenario across configuration changes.
		setRetainInstance(true);
	}


	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the GPS and network updates requested in onMapReady or onRequestPermissionsResult;
		// locationManager stays null if the map never became ready.
		if (locationManager != null)
			locationManager.removeUpdates(this);
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The flag that onActivityCreated checks before calling recuperarInstancia.
		AppUtils.getInstance().bundlePut("id_frag_6", "nothing here");
		if (arrCenario != null)
			AppUtils.getInstance().bundlePutParcelableArrayList(KEY_LISTA_CENARIO, (ArrayList) arrCenario);
	}


	// region ---}{--- Inicializações ---}{---

	private void obterExtras() {
		getArguments();
	}


	private void encontrarViews() {
		// The map is a child fragment, so it is found through the child fragment manager; the
		// other views are looked up in the activity's layout.
		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.ui_cenario_vendas_f_mapa);
		llLegenda = (LinearLayout) activity.findViewById(R.id.ui_cenario_vendas_ll_legenda_conteudo);
		viewSemResultados = (LinearLayout) activity.findViewById(R.id.frag_cenario_vendas_view_sem_resultado);
		llCarregando = (ProgressBar) activity.findViewById(R.id.ui_cenario_vendas_pb_carregando);
		fabBuscar = (FloatingActionButton) activity.findViewById(R.id.fab_buscar);
	}


	private void setListeners() {
		// Tapping the legend hides it through onClick.
		llLegenda.setOnClickListener(this);

		fabBuscar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exibirDialogBusca();
			}
		});
	}


	private void recuperarInstancia() {
		// Restores the list saved in onSaveInstanceState; with it set, onMapReady redraws the
		// markers instead of fetching.
		arrCenario = (List) AppUtils.getInstance().bundleGetParcelableArrayList(KEY_LISTA_CENARIO);
	}

	// endregion


	// region ---}{--- Ações de Toque/Botões ---}{---

	@Override
	public void onClick(View v) {
		// Only the legend is routed here; the search button has its own listener.
		int id = v.getId();
		switch (id) {
			case R.id.ui_cenario_vendas_ll_legenda_conteudo:
				esconderLegenda();
				break;
		}
	}


	private void tratarLegenda() {
		// Toggles between VISIBLE and GONE; a legend that is INVISIBLE is left as it is.
		if (llLegenda.getVisibility() == View.GONE)
			llLegenda.setVisibility(View.VISIBLE);
		else if (llLegenda.getVisibility() == View.VISIBLE)
			llLegenda.setVisibility(View.GONE);
	}


	private void esconderLegenda() {
		llLegenda.setVisibility(View.GONE);
	}

	// endregion


	// region ---}{--- Configurações do Mapa ---}{---

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;

		// A null map gets an error toast and skips all setup, so no data is fetched and no
		// location updates start.
		if (map == null) {
			Toast.makeText(activity, getString(R.string.erro_ao_iniciar_mapa), Toast.LENGTH_SHORT).show();
			AppUtils.getInstance().logw(TAG_CLASS, "initMap() - map == null");
		} else {
			// Não exibe o círculo da minha localização até haver permissão
			map.setMyLocationEnabled(false);

			// Esconde o botão 'Minha localização' padrão até haver permissão
			map.getUiSettings().setMyLocationButtonEnabled(false);

			// Removendo o Map Toolbar
			map.getUiSettings().setMapToolbarEnabled(false);

			// SetInfoWindowAdapter: Personalizar a forma como os cards (InfoWindows) são exibidos
			map.setInfoWindowAdapter(new CustomInfoWindowAdapter(activity.getLayoutInflater()));

			// OnInfoWindowClick: Ação tomada assim que o usuário clica no InfoWindow
			map.setOnInfoWindowClickListener(this);

			// Instanciando o LocationManager, que é o serviço do Android que controla as requisições de localização
			Log.i("testedebug", "passou aqui...");
			locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

			// Short-circuit: with GPS on, count is not incremented and the else branch resets it
			// to 0.
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && count++ < 1)
				L.s(activity, "Ative seu GPS para ver\nsua posição no mapa");
			else
				count = 0;

			int permissao_ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
			int permissao_ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
			// Both coarse and fine permission must be granted; if either is missing, both are
			// requested and location features wait for onRequestPermissionsResult.
			boolean faltaPermissao = permissao_ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED
					|| permissao_ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED;

			if (faltaPermissao) {
				// Requesting through the fragment sends the answer to this fragment's
				// onRequestPermissionsResult with the same request code.
				requestPermissions(new String[] {
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION
				}, Constants.REQUEST_CODE_PERMISSAO_MAPA);
			} else {
				map.setMyLocationEnabled(true);
				map.getUiSettings().setMyLocationButtonEnabled(true);

				// Both providers feed onLocationChanged, which keeps the better fix; MAPS_MIN_TIME
				// and MAPS_MIN_DISTANCE limit how often updates arrive.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Constants.MAPS_MIN_TIME, Constants.MAPS_MIN_DISTANCE, this);
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, Constants.MAPS_MIN_TIME, Constants.MAPS_MIN_DISTANCE, this);
			}

			// Data loading does not depend on the permission result; markers are drawn even
			// without location access.
			if (arrCenario == null)
				obterDados();
			else
				popularMapa(false);
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case Constants.REQUEST_CODE_PERMISSAO_MAPA: {
				// O pedido de permissão é cancelado se a matriz de resultados está vazia
				// Somente o caso de PERMISSÃO CONCEDIDA é tratado
				boolean deuPermissoes = grantResults.length > 0;
				// Any denied entry clears the flag, so {GRANTED, DENIED} turns on nothing, and an
				// empty array starts out false.
				for (int i = 0, tamanho = grantResults.length; i < tamanho; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						deuPermissoes = false;
						break;
					}
				}

				// Same setup as the granted branch of onMapReady.
				if (deuPermissoes) {
					map.setMyLocationEnabled(true);
					map.getUiSettings().setMyLocationButtonEnabled(true);

					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Constants.MAPS_MIN_TIME, Constants.MAPS_MIN_DISTANCE, this);
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, Constants.MAPS_MIN_TIME, Constants.MAPS_MIN_DISTANCE, this);
				}
				break;
			}
		}
	}


	@Override
	public void onInfoWindowClick(Marker marker) {
		try {
			// Finds the tapped marker by comparing hash codes over every key; a match opens
			// ActivityClienteDetalhes with the client and a true flag. When there is no map (no
			// scenarios were drawn), the null map throws and the exception is logged.
			Iterator<Marker> iterator = hashMarcadorCliente.keySet().iterator();
			while (iterator.hasNext()) {
				Marker m = iterator.next();

				if (m.hashCode() == marker.hashCode()) {
					Cliente cliente = hashMarcadorCliente.get(m);
					Intent intent = new Intent(activity, ActivityClienteDetalhes.class);
					intent.putExtra("extra_obj_cliente", cliente);
					intent.putExtra("extra_ui_obter_cliente", true);
					startActivity(intent);
				}
			}
		} catch (Exception ex) {
			AppUtils.getInstance().logw(TAG_CLASS, ex.getMessage());
		}
	}

	// endregion


	// region ---}{--- Obter os dados ---}{---

	private void confirmarUsoInternet(final Bundle savedInstanceState) {
		// Not cancelable, so the user must choose: OK starts the map without a connection, and
		// Cancel leaves the map unstarted and shows the no-results view.
		new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setMessage(activity.getString(R.string.trabalhando_offline))
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						iniciarMapa(savedInstanceState);
					}
				})
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						viewSemResultados.setVisibility(View.VISIBLE);
					}
				}).show();
	}


	private void obterDados() {
		// The UI is put into its loading state before the task starts.
		prepararBuscar();

		BuscarMarcadoresTask myTask = new BuscarMarcadoresTask(activity);
		myTask.execute();

		activity.setTarefaPendente(myTask);
	}


	private void prepararBuscar() {
		// The search button stays disabled until finalizarBuscar calls ativarViews.
		llCarregando.setVisibility(View.VISIBLE);
		viewSemResultados.setVisibility(View.GONE);
		activity.desativarView(fabBuscar);
	}


	private void finalizarBuscar() {
		llCarregando.setVisibility(View.GONE);
		activity.ativarViews();
	}

	// endregion


	// region ---}{--- Dialog de Busca ---}{---

	private void exibirDialogBusca() {
		// The dialog is shown before its content views are looked up.
		final Dialog dialog = new Dialog(activity, R.style.AppCompatAlertDialogStyle);
		dialog.setContentView(R.layout.dialog_buscar_clientes_cenario_vendas);
		dialog.setTitle("Buscar Cliente");
		dialog.show();

		final EditText parametro = (EditText) dialog.findViewById(R.id.dialog_buscar_clientes_cenario_vendas_input_nome_cliente);
		TextView tvOk = (TextView) dialog.findViewById(R.id.dialog_buscar_clientes_cenario_vendas_btn_ok);
		TextView tvCancelar = (TextView) dialog.findViewById(R.id.dialog_buscar_clientes_cenario_vendas_btn_cancelar);

		AndroidUtils.setRobotoMedium(activity, tvOk);
		AndroidUtils.setRobotoMedium(activity, tvCancelar);

		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String param = parametro.getText().toString();
				strFiltro = null;

				// Length is checked after trimming, so "  ab  " is rejected and " abc " is
				// searched as "abc".
				if (param.isEmpty() || param.trim().length() < 3) {
					Toast.makeText(activity, "Insira ao menos 3 caracteres", Toast.LENGTH_LONG).show();
				} else {
					strFiltro = param.trim();

					// A rejected entry leaves the dialog open; it closes only after a search runs.
					buscarClientes();
					dialog.dismiss();
				}
			}
		});

		tvCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}


	private void buscarClientes() {
		boolean encontrou = false;
		int qtd = 0;
		LatLng latlngUltimo = null;

		// With no scenarios the search does nothing and shows no message.
		if (arrCenario != null && arrCenario.size() > 0) {
			Iterator<Marker> iterator = hashMarcadorCliente.keySet().iterator();
			while (iterator.hasNext()) {
				Marker m = iterator.next();
				Cliente c = hashMarcadorCliente.get(m);

				// A filter containing a hyphen hides every info window and counts no match, so it
				// ends with the "not found" toast.
				if (strFiltro.contains("-")) {
					String[] cnpjs = strFiltro.split("-");
					m.hideInfoWindow();
				} else {
					// Case-insensitive substring match on the client name, so "sil" matches
					// "Silva"; the map shows one info window at a time, so the last match's window
					// stays open.
					if (c.getNome().toLowerCase().contains(strFiltro.toLowerCase())) {
						m.showInfoWindow();
						encontrou = true;
						qtd++;
						latlngUltimo = m.getPosition();
					} else {
						m.hideInfoWindow();
					}
				}
			}

			// Exactly one match moves the camera there; several matches only ask the user to
			// refine the search.
			if (encontrou) {
				if (qtd > 1)
					Toast.makeText(activity, "Mais de um cliente encontrado. Refine sua busca.", Toast.LENGTH_LONG).show();
				else
					centralizarMapa(latlngUltimo);
			} else {
				Toast.makeText(activity, "Nenhum cliente encontrado no mapa.", Toast.LENGTH_LONG).show();
			}
		}
	}

	// endregion


	// region ---}{--- Tarefas Assíncronas ---}{---

	private class BuscarMarcadoresTask extends AsyncTask<Void, Void, Boolean> implements TarefaAssincrona {
		/**
		 * Fetches the scenarios off the UI thread and hands them back to the current fragment in
		 * finishAsync.
		 */
		private List<Cenario> marrCenario;
		private boolean sucesso;
		private CenarioBL cenarioBL;
		private String error;
		private int tentativasNotificacao = 0;

		public BuscarMarcadoresTask(ActivityMain activity) {

		}

		@Override
		protected void onPreExecute() {
			// CenarioBL is built on the UI thread from the enclosing fragment's activity field.
			cenarioBL = new CenarioBL(activity);
			sucesso = false;
		}


		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// An AplicacaoException keeps its message for the alert; any other exception
				// leaves error null, which leads to the generic message. On failure marrCenario
				// stays null.
				marrCenario = cenarioBL.buscarONLINE("");
				sucesso = true;
			} catch (AplicacaoException ex) {
				sucesso = false;
				error = ex.getMessage();
			} catch (Exception e) {
				sucesso = false;
			}
			return sucesso;
		}


		@Override
		public void setActivity(BaseActivityUI activity) {
		}


		@Override
		public void onPostExecute(Boolean result) {
			finishAsync(result);
		}


		@Override
		public void finishAsync(Boolean result) {
			try {
				// The result goes to whichever FragCenarioVendas the activity reports as current,
				// which may be a recreated instance rather than the one that started the task.
				if (activity != null && activity.getFragmentAtual() instanceof FragCenarioVendas) {
					FragCenarioVendas fragment = (FragCenarioVendas) activity.getFragmentAtual();
					fragment.terminoTaskBuscar(result, error, marrCenario);
				} else {
					// Tenta notificar novamente em 5 segundos, no máximo 3 vezes
					if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
						// The delay is now plus TEMPO_RETENTAR_NOTIFICACAO_TERMINO seconds minus
						// the current time, which is about that many seconds in milliseconds. Once
						// the attempts run out, the result is dropped.
						Calendar c = Calendar.getInstance();
						c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								finishAsync(result);
							}
						}, c.getTimeInMillis() - System.currentTimeMillis());
					}
				}
			} catch (Exception ex) {
				ex.getMessage();
			}
		}
	}


	private void terminoTaskBuscar(Boolean result, String erro, List<Cenario> marrCenario) {
		// Stored even on failure, where it is null, so a later onMapReady fetches again.
		arrCenario = marrCenario;
		finalizarBuscar();

		if (result) {
			popularMapa(true);
		} else {
			// A blank error message falls back to the generic error string.
			if (erro != null && erro.trim().length() > 0) {
				AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(activity, erro);
				builder.show();
			} else {
				AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(activity, activity.getString(R.string.erro_desconhecido_discreto));
				builder.show();
			}
		}
	}

	// endregion


	// region ---}{--- Adicionando os marcadores ---}{---

	private void popularMapa(boolean atualizado) {
		// A null or empty list shows a "no geolocation" toast and leaves hashMarcadorCliente
		// unchanged.
		if (arrCenario != null && arrCenario.size() > 0) {
			hashMarcadorCliente = new Hashtable<>();
			for (Cenario cenario : arrCenario) {
				Cliente cliente = cenario.getCliente();

				// The marker hue comes from GoogleMapsUtils, based on the scenario's color value.
				MarkerOptions markerOptions = new MarkerOptions()
						.position(new LatLng(cenario.getLatitude(), cenario.getLongitude()))
						.title(cliente.getNome())
						.snippet(cenario.getTexto())
						.icon(BitmapDescriptorFactory.defaultMarker(GoogleMapsUtils.getMarkerColorConstant(cenario.getCorMarcador())));

				Marker marker = map.addMarker(markerOptions);
				hashMarcadorCliente.put(marker, cenario.getCliente());
			}

			// The toast appears only after a fresh fetch, not when a restored list is redrawn.
			if (atualizado)
				Toast.makeText(activity, "Mapa atualizado", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(activity, "Nenhuma geolocalização encontrada", Toast.LENGTH_LONG).show();
		}
	}


	private String tratarMensagemMarcador(String textoOriginal, float markerColorConstant) {
		String novaMensagem;

		// Red text must contain a hyphen: the first two parts go on separate lines with bold
		// labels. For example, "Última Compra X-Potencial de Compra Y" becomes "<b>Última
		// Compra</b> X<br /><b>Potencial de Compra</b> Y". Text without a hyphen throws on index
		// 1.
		if (markerColorConstant == BitmapDescriptorFactory.HUE_RED) {
			String ultimaCompra = textoOriginal.split("-")[0];
			String valorCompra = textoOriginal.split("-")[1];
			novaMensagem = ultimaCompra + "<br />" + valorCompra;
			novaMensagem = novaMensagem.replace("Última Compra", "<b>Última Compra</b>");
			novaMensagem = novaMensagem.replace("Potencial de Compra", "<b>Potencial de Compra</b>");
		} else if (markerColorConstant == BitmapDescriptorFactory.HUE_ORANGE) {
			// Orange text only gets its late-amount label in bold red; any other hue returns the
			// text unchanged.
			novaMensagem = textoOriginal.replace("Valor em Atraso", "<font color='red'><b>Valor em Atraso</b></font>");
		} else {
			novaMensagem = textoOriginal;
		}

		return novaMensagem;
	}

	// endregion


	// region ---}{--- "Minha Localização" e "Centralizar" ---}{


	private void iniciarMapa(Bundle savedInstanceState) {
		// The map arrives later in onMapReady, where the rest of the setup happens.
		mapFragment.getMapAsync(this);
	}


	private void atualizarMinhaLocalizacao() {
		try {
			// The first fix adds an azure marker and later fixes move it; a failure such as a null
			// map is only logged.
			if (marcadorMinhaLocalizacao == null) {
				marcadorMinhaLocalizacao = map.addMarker(new MarkerOptions()
						.position(new LatLng(melhorLocalizacaoAtual.getLatitude(), melhorLocalizacaoAtual.getLongitude()))
						.title(getString(R.string.maps_minha_localizacao))
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
			} else {
				marcadorMinhaLocalizacao.setPosition(new LatLng(melhorLocalizacaoAtual.getLatitude(), melhorLocalizacaoAtual.getLongitude()));
			}
		} catch (Exception ex) {
			AppUtils.getInstance().logw(TAG_CLASS, ex.getMessage());
		}
	}


	private void centralizarMapa() {
		// Called only on the first fix, so the camera jumps to the user once and does not follow
		// later fixes.
		if (melhorLocalizacaoAtual != null) {
			LatLng latLng = new LatLng(melhorLocalizacaoAtual.getLatitude(), melhorLocalizacaoAtual.getLongitude());
			CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(Constants.MAPS_DEFAULT_ZOOM).build();
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		} else {
			AppUtils.getInstance().logw(TAG_CLASS, "centerMap() with null location");
		}
	}


	private void centralizarMapa(LatLng latlng) {
		CameraPosition cameraPosition = new CameraPosition.Builder().target(latlng).zoom(Constants.MAPS_DEFAULT_ZOOM).build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}


	@Override
	public void onLocationChanged(Location location) {
		// Only the first fix centers the camera; later fixes replace the current one only when
		// isBetterLocation accepts them.
		if (melhorLocalizacaoAtual == null) {
			melhorLocalizacaoAtual = location;
			atualizarMinhaLocalizacao();
			centralizarMapa();
		} else if (GoogleMapsUtils.isBetterLocation(location, melhorLocalizacaoAtual)) {
			melhorLocalizacaoAtual = location;
			atualizarMinhaLocalizacao();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	// endregion

}
