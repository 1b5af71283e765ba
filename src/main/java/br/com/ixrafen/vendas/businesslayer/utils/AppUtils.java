package br.com.ixrafen.vendas.businesslayer.utils;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import br.com.ixrafen.vendas.components.MemoryCache;
import br.com.ixrafen.vendas.model.Credencial;
import br.com.ixrafen.vendas.model.Filial;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.L;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

/**
 * Responsável por conter funções e dados globais da aplicação
 */
public class AppUtils {

	private static AppUtils instance;
	private Credencial credencial;
	private Context context;
	private String email, token, codFilial, descFilial;
	private static final String TAG_CLASS = AppUtils.class.getName();
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private Logger logger;
	private Bitmap semImagem;
	private MemoryCache cache;
	private boolean marcadoParaDeslogar = false;
	private Bundle bundle;
	private Filial filial;

	private AppUtils() {
	}

	/**
	 * Lazily created single instance. Call init(Context) before any method that relies on the
	 * stored context, logger or bundle.
	 */
	public static AppUtils getInstance() {
		if (instance == null) {
			instance = new AppUtils();
		}
		return instance;
	}
	
	/**
	 * Each call replaces the stored context and starts a new empty Filial, Bundle and image cache
	 * (sized by the cache preference, in MB), so any earlier bundle data is dropped.
	 */
	public void init(Context context){
		this.context = context;
		this.logger = Logger.getInstance();
		this.filial = new Filial();
		this.bundle = new Bundle();
		this.cache = new MemoryCache(Integer.parseInt(preferenciaTamanhoCacheImagens(context)));
	}
	
	/**
	 * True once init has stored a non-null context.
	 */
	public boolean isInicializado(){
		return this.context != null;
	}
	
	public Context getContext(){
		return this.context;
	}
	
	/**
	 * For example, appTag "App" with AppUtils.class gives
	 * "App-br.com.ixrafen.vendas.businesslayer.utils.AppUtils".
	 */
	public String getLogTag(String appTag, Class<?> classe){
		String tag = appTag + "-" + classe.getName();
		return tag;
	}
	
	/**
	 * Configura a ActionBar de uma determinada Activity de acordo com o título de uma tela
	 * @param context - Contexto atual do aplicativo
	 * @param tituloTela - Resource ID da String que armazena o título de referência de uma tela do app
	 * @param exibirSubtitulo - Flag para indicar se o subtítulo deve ser exibido
	 */
	public void configurarActionbar(Context context, int tituloTela, boolean exibirSubtitulo) {
		// The context must be an Activity, or this cast throws ClassCastException.
		ActionBar actionbar = ((Activity) context).getActionBar();
		actionbar.setTitle(tituloTela);
		// Each getCredencial call reads the preferences again. The subtitle looks like "Filial 01
		// - Centro" and is set only when a valid credential has a branch code.
		if (exibirSubtitulo && this.getCredencial(context) != null
				&& this.getCredencial(context).getCodigoFilial() != null) {
			actionbar.setSubtitle("Filial "
					+ this.getCredencial(context).getCodigoFilial() + " - "
					+ this.getCredencial(context).getDescricaoFilial());
		}
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE);
	}

	/**
	 * Carrega as credenciais do usuário armazenadas no aparelho
	 * @param context - Contexto atual do app
	 * @return {@link Credencial}
	 */
	public Credencial getCredencial(Context context) {
		// Reads the stored values first. A null result means token or email was empty, and
		// credencialValida has then cleared all four stored keys.
		this.recuperarCredencial(context);
		Credencial credencial;
		if (this.credencialValida()) {
			this.credencial = new Credencial();
			this.credencial.setToken(token);
			this.credencial.setEmail(email);
			this.credencial.setCodigoFilial(codFilial);
			this.credencial.setDescricaoFilial(descFilial);
			credencial = this.credencial;
		} else {
			credencial = null;
		}
		return credencial;
	}

	/**
	 * Salva as credenciais do usuário nos valores compartilhados do aparelho
	 * @param credencial - Credencial que será armazenada
	 */
	public void salvarCredencial(Credencial credencial) {
		// Uses the settings loaded by the last recuperarCredencial or limparCredencial call, so
		// one of them must have run first.
		editor = settings.edit();
		editor.putString("pref_key_token", credencial.getToken());
		editor.putString("pref_key_email", credencial.getEmail());
		editor.putString("pref_key_cod_filial",
				credencial.getCodigoFilial());
		editor.putString("pref_key_desc_filial",
				credencial.getDescricaoFilial());
		// commit writes synchronously, so the values are stored once this returns.
		editor.commit();
	}
	
	/**
	 * Verifica se existe uma credencial válida e não nula compartilhadas no aparelho
	 * @param context - Contexto atual do app
	 * @return true caso exista, false do contrário.
	 */
	public boolean existeCredencialValida(Context context){
		// Side effect: an invalid credential wipes all four stored keys.
		this.recuperarCredencial(context);
		return this.credencialValida();
	}
	
	/**
	 * Obtem as credenciais armazenadas nos valores compartilhados do aparelho
	 * @param context - Contexto atual do app
	 */
	private void recuperarCredencial(Context context) {
		settings = getPreference(context);
		// A missing key reads as "", which credencialValida treats as absent.
		token = settings.getString("pref_key_token", "");
		email = settings.getString("pref_key_email", "");
		codFilial = settings.getString("pref_key_cod_filial", "");
		descFilial = settings.getString("pref_key_desc_filial", "");
	}

	/**
	 * Valida as credenciais do usuário recuperadas nos valores compartilhados do aparelho
	 * @return true caso sejam válidas, false do contrário
	 */
	private boolean credencialValida() {
		// Only token and email decide validity; the branch code and description may be empty. On
		// failure all four keys are reset to "" so later reads agree.
		if (token == null || email == null || token.equals("")
				|| email.equals("")) {
			editor = settings.edit();
			editor.putString("pref_key_token", "");
			editor.putString("pref_key_email", "");
			editor.putString("pref_key_cod_filial", "");
			editor.putString("pref_key_desc_filial", "");
			editor.commit();
			return false;
		}
		return true;
	}

	/**
	 * Remove as credenciais do usuário armazenadas na memória do dispositivo
	 * @param context - Contexto atual do app
	 */
	public void limparCredencial(Context context){
		settings = getPreference(context);
		editor = settings.edit();
		editor.putString("pref_key_token", "");
		editor.putString("pref_key_email", "");
		editor.putString("pref_key_cod_filial", "");
		editor.putString("pref_key_desc_filial", "");
		editor.commit();
	}
	
	/**
	 * Obtem uma instância com as preferências armazenadas na aplicação
	 * @param context - Contexto atual do app
	 * @return {@link SharedPreferences}
	 */
	public SharedPreferences getPreference(Context context){
		// A null argument falls back to the context from init. If that is also null, the call
		// below throws NullPointerException; the L.m calls only log.
		if (context == null){
			L.m("context do param é null");
			if (this.context == null)
				L.m("this.context é null");
			context = this.context;
		}
		// Every preference in this class lives in the one private file "pref_app_portal".
		return context.getSharedPreferences("pref_app_portal", Context.MODE_PRIVATE);
	}


	/**
	 * Verifica se a animação do alerta offline é permitida
	 * @param context - Contexto atual do aplicativo
	 * @return true se a animação é permitida, false do contrário
	 */
	public boolean preferenciaPermitirAnimacaoAlertaOffline(Context context) {
		return getPreference(context).getBoolean("pref_animar_alerta_offline", true);
	}

	/**
	 * Verifica se a listagem dupla de Clientes e Produtos está ativada
	 * @param context - Contexto atual do aplicativo
	 * @return true se esta opção está ativa, false do contrário
	 */
	public boolean preferenciaListagemDupla(Context context) {
		return getPreference(context).getBoolean("pref_listagem_dupla", ConstantsBL.DEFAULT_PREFERENCIA_LISTAGEM_DUPLA);
	}

	/**
	 * Verifica se a opção de exibir dialog de novos registros offline é permitida
	 * @param context - Contexto atual do aplicativo
	 * @return true se esta opção é permitida, false do contrário
	 */
	public boolean preferenciaExibirDialogOffline(Context context) {
		return getPreference(context).getBoolean("pref_exibir_dialog_offline", false);
	}
	
	/**
	 * Verifica a preferência de centralizar o mapa
	 * @param context - Contexto atual do aplicativo
	 * @return true se esta opção for ativada pelo usuário
	 */
	public boolean preferenciaCentralizarMapa(Context context){
		return getPreference(context).getBoolean("pref_centralizar_mapa", true);
	}
	
	
	/**
	 * Verifica a preferência de baixar imagens
	 * @param context - Contexto atual do aplicativo
	 * @return true se esta opção estiver ativa
	 */
	public boolean preferenciaBaixarImagens(Context context){
		return getPreference(context).getBoolean("pref_baixar_imagens", true);
	}
	
	
	/**
	 * Verifica a preferência de incluir itens somente por código de barras
	 * @param context - Contexto do aplicativo
	 * @return true se esta opção estiver ativa
	 */
	public boolean preferenciaIncluirItemSomenteCodBarras(Context context){
		return getPreference(context).getBoolean("pref_incluir_item_somente_cod_barras", false);
	}

	/**
	 * Verifica se a preferência de trabalhar offline está ativa
	 * @param context - Contexto atual do aplicativo
	 * @return true se a preferência está ativa
	 */
	public boolean preferenciaTrabalharOffline(Context context){
		return getPreference(context).getBoolean("pref_trabalhar_offline", false);
	}

	/**
	 * Obtem o timestamp da última sincronização realizada no aplicativo
	 * @param context - Contexto atual do aplicativo
	 * @return Timestamp em formato {@link Long}
	 */
	public Long preferenciaUltimaSincronizacao(Context context){
		String emailVendedor = "";
		Credencial credencial = this.getCredencial(context);
		if (credencial != null){
			emailVendedor = credencial.getEmail();
		}
		SharedPreferences settings = getPreference(context);
		return settings.getLong("pref_timestamp_ultima_sincronizacao_" + emailVendedor, 0);
	}

	/**
	 * Obtem o timestamp da última notificação realizada no aplicativo
	 * @param context - Contexto atual do aplicativo
	 * @return Timestamp em formato {@link Long}
	 */
	public Long preferenciaUltimaNotificacao(Context context){
		return getPreference(context).getLong("pref_timestamp_ultima_notificacao", 0);
	}

	/**
	 * Obtém o intervalo de horários de sincronização salvos nas preferências do aplicativo
	 * @param context - Contexto atual do aplicativo
	 * @return {@link String} - Intervalo de horários de sincronização
	 */
	public String preferenciaHorariosSincronizacao(Context context){
		return getPreference(context).getString("pref_horarios_sincronizacao", "");
	}

	/**
	 * Verifica se o aplicativo está bloqueado
	 * @param context - Contexto atual do aplicativo
	 * @return true se o aplicativo estiver bloqueado, false do contrário
	 */
	public boolean preferenciaAplicativoBloqueado(Context context){
		return getPreference(context).getBoolean("pref_is_app_bloqueada", false);
	}

	public String preferenciaMotivoBloqueio(Context context){
		return getPreference(context).getString("pref_motivo_bloqueio", "");
	}
	
	public String preferenciaTamanhoCacheImagens(Context context){
		return getPreference(context).getString("pref_tamanho_cache_imagens", ConstantsBL.DEFAULT_TAMANHO_CACHE_IMAGENS);
	}
	
	/**
	 * Atualiza o valor de uma preferência do aplicativo
	 * @param context - Contexto do aplicativo
	 * @param key - Chave de acesso para uma entrada das preferências do aplicativo
	 * @param value - Valor que será atualizado na preferência do aplicativo
	 * @throws Exception
	 */
	public void preferenciaAtualizar(Context context, String key, Object value, Class<?> classe) throws Exception{
		// A null value is ignored, so this method never removes a key.
		if (value != null){
			SharedPreferences settings = getPreference(context);
			AndroidUtils.getInstance().updatePreferenceKey(settings, key, value, classe);
		}		
	}
	
	/**
	 * Uses the context from init, not a parameter.
	 */
	public boolean jaRealizouSincronizacao(String prefSincronizacao){
		return getPreference(context).getBoolean(prefSincronizacao, false);
	}

	/**
	 * Bloqueia a aplicação, setando as chaves de bloqueio no SharedPreferences do aplicativo
	 * @param motivo - Motivo do bloqueio da aplicação
	 * @throws Exception
	 */
	public void bloquearAplicacao(String motivo) throws Exception{
		// Uses the context from init. The flag and the reason are written as two separate updates.
		preferenciaAtualizar(this.context, "pref_is_app_bloqueada", true, Boolean.class);
		preferenciaAtualizar(this.context, "pref_motivo_bloqueio", motivo, String.class);
	}

	/**
	 * Desbloqueia a aplicação, resetando as chaves de bloqueio no SharedPreferenes do aplicativo
	 * @throws Exception
	 */
	public void desbloquearAplicacao() throws Exception{
		preferenciaAtualizar(this.context, "pref_is_app_bloqueada", false, Boolean.class);
		preferenciaAtualizar(this.context, "pref_motivo_bloqueio", "", String.class);
	}

	/**
	 * Obtém o animador do alerta offline
	 * @param context - Contexto atual da aplicação
	 * @param view - View que será alvo da animação
	 * @return {@link ObjectAnimator} sem configuração
	 */
	public ObjectAnimator animarAlertaOffline(Context context, View view){
		ObjectAnimator animator = new ObjectAnimator();
		return animator;
	}

	/**
	 * Color animation of 800 ms, played once forward and once reversed (repeat count 1 with
	 * REVERSE), so 1600 ms ending on the start color. The caller sets the target and values.
	 */
	public ObjectAnimator animarPrecoVenda(Context context, View view){
		ObjectAnimator animator = new ObjectAnimator();
		animator.setDuration(800L);
		animator.setEvaluator(new ArgbEvaluator());
		animator.setRepeatCount(1);
		animator.setRepeatMode(ObjectAnimator.REVERSE);
		return animator;
	}

	/**
	 * Verifica se uma hash value é uma ação remota para deletar registros no aplicativo
	 * @param msg - Chave a ser avaliada se é uma ação remota do aplicativo
	 * @return true se a chave é uma Hash para uma ação remota
	 */
	public boolean isAcaoRemota(String msg) {
		// Null or empty is never a remote action. Otherwise the message must equal one of the two
		// ConstantsBL values exactly.
		return msg == null || msg.equals("") ? false : msg.equals(ConstantsBL.ACAO_REMOTA_DELETAR_REGISTROS_GERAL)
				|| msg.equals(ConstantsBL.ACAO_REMOTA_DELETAR_REGISTROS_USUARIO);
	}

	public Bitmap obterBitmapSemImagem() {
		return this.semImagem;
	}

	/*********************** Gerenciador de cache ********************/
	
	public boolean cacheExisteImagem(String codigo, String prefixo){
		// The cache key is prefix then code, e.g. prefixo "PR" and codigo "123" give "PR123". All
		// cache methods build keys the same way.
		return this.cache.existsBitmap(prefixo + codigo);
	}
	
	public Bitmap cacheObterImagem(String codigo, String prefixo) {
		return this.cache.getBitmap(prefixo + codigo);
	}
	
	public Bitmap cacheRemoverImagem(String codigo, String prefixo){
		return this.cache.removeBitmap(prefixo + codigo);
	}
	
	public void cacheAdicionarImagem(Bitmap bitmap, String codigo, String prefixo) {		
		this.cache.addBitmapToMemoryCache(prefixo + codigo, bitmap);
	}
	
	public void limparCACHE(boolean gc){
		this.cache.cleanCache(gc);
	}
	
	public double cargaPercentualCACHE(){
		return this.cache.loadPercent();
	}
	
	/**
	 * Landscape fills the height and wraps the width. Portrait does the reverse, so the dialog
	 * always fills the screen's shorter side.
	 */
	public void configurarLayoutParametersDialogImagem(WindowManager.LayoutParams lp, boolean isTelaLandscape){
		if (isTelaLandscape){
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;	
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		}
		else{
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;	
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
	}
	
	/**
	 * Método para marcar a aplicação de ser deslogada
	 */
	public void marcarParaDeslogar(){
		// Held only in memory on the singleton, so it does not survive the process.
		this.marcadoParaDeslogar = true;
	}
	
	/**
	 * Método responsável por exibir se a aplicação está marcada para ser deslogada
	 * @return true se a aplicação está marcada para ser deslogada
	 */
	public boolean isMarcadoParaDeslogar(){
		return this.marcadoParaDeslogar;
	}
	
	public void confirmarDeslogado(){
		this.marcadoParaDeslogar = false;
	}
	
	/*********** Bundle utils ***********/
	
	public void clearBundleData(){
		// The bundle stays null until init runs; these helpers then do nothing.
		if (this.bundle != null){
			this.bundle.clear();
		}
	}
	
	public boolean bundleExisteDados(String idUI){
		return this.bundle != null ? this.bundle.containsKey(idUI) : false;
	}
	
	public void removeFromBundle(String key){
		if (this.bundle != null){
			this.bundle.remove(key);
		}
	}
	
	public void bundlePutParcelableArrayList(String key, ArrayList<? extends Parcelable> data){
		if (this.bundle != null){
			this.bundle.putParcelableArrayList(key, data);
		}
	}
	
	public void bundlePutParcelable(String key, Parcelable data){
		this.bundle.putParcelable(key, data);
	}
	
	public Serializable bundleGetSerializable(String key){
		return this.bundle.getSerializable(key);
	}
	
	public void bundlePutSerializable(String key, Serializable data){
		this.bundle.putSerializable(key, data);
	}
	
	
	/**
	 * Mapeia o objeto data para um tipo de dado primitivo e insere no bundle
	 * @param key - Chave de entrada
	 * @param data - {@link Object} a ser mapeado para um tipo primitivo
	 */
	public void bundlePut(String key, Object data){
		// Only Boolean, String, Integer and Double are stored. Null and any other type (Long, for
		// example) are silently ignored.
		if (this.bundle != null){
			if (data instanceof Boolean){
				this.bundle.putBoolean(key, (Boolean) data);
			} else if (data instanceof String){
				this.bundle.putString(key, (String) data);
			} else if (data instanceof Integer){
				this.bundle.putInt(key, (Integer) data);
			} else if (data instanceof Double){
				this.bundle.putDouble(key, (Double) data);
			}
		}
	}
	
	public Object bundleGet(String key){
		return this.bundle.get(key);
	}
	
	public Parcelable bundleGetParcelable(String key){
		return this.bundle.getParcelable(key);
	}
	
	public Object bundleGetParcelableArrayList(String key){
		return this.bundle.getParcelableArrayList(key);
	}
	
	public boolean isOnline() {
		boolean online = false;				
		// With the offline preference on, this always returns false. Any exception while querying
		// connectivity also yields false.
		if (!this.preferenciaTrabalharOffline(context)){
			try{
				ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		        online = networkInfo != null && networkInfo.isConnected();
			} catch(Exception ex){ 		
			}
		}			
        return online;
    }
	
	public void logw(String tag, String mensagem){
		this.logger.logw(tag, mensagem);
	}
	
	public void preferenciaAtualizarUltimaSincronizacao(Context context) throws Exception{		
		Credencial credencial = this.getCredencial(context);
		if (credencial != null){
			String emailVendedor = credencial.getEmail();
			// Stores the current time in ms under the same per-email key that
			// preferenciaUltimaSincronizacao reads. With no valid credential nothing is written.
			preferenciaAtualizar(context, "pref_timestamp_ultima_sincronizacao_" + emailVendedor, Calendar.getInstance().getTimeInMillis(), Long.class);
		}
	}
	
	public void resetarPreferenciasUltimaSincronizacao(Context context){
		SharedPreferences settings = getPreference(context);
		// Resets the timestamp of every seller to 0, including the key with an empty email suffix.
		Map<String, ?> mapa = settings.getAll();
		if (mapa != null){
			try {				
				Iterator<String> iterator = mapa.keySet().iterator();
				// The first failing update ends the loop and is only logged, so later keys keep
				// their values.
				while (iterator.hasNext()){
					String key = iterator.next();
					if (key.startsWith("pref_timestamp_ultima_sincronizacao")){
						preferenciaAtualizar(context, key, 0L, Long.class);
					}
				}
			} catch (Exception ex) {
				//erro ao atualizar chaves de sincronizacao do usuario
				Log.w(TAG_CLASS, ex.getMessage());
			}
		}
	}
	
	public String preferenciaDataHoraServidorUltimaSincronizacao(Context context){
		// Returns "" when no server date-time has been stored.
		return getPreference(context).getString("pref_datahora_servidor_ultima_sincronizacao", "");
	}
}
