/*
 * Shows one order in two view-pager tabs, details and products, and lets the user add a status
 * entry to its history. On a fresh start the order from the intent extra only supplies ids:
 * obterCliente runs ObterClienteTask, whose callback starts ObterPedidoTask, whose callback puts
 * the full order in pedido and calls setPager again. PlaceholderFragment is a static nested class,
 * so it reads and writes the outer class's static fields (pedido, the flags, converter and the
 * static activity reference) rather than instance state. Adding a status changes the order first,
 * then AtualizarStatusTask saves it, and a failed save undoes the change. Across recreation the
 * flags and order go into the AppUtils bundle under a marker key, and the running task is detached
 * and reattached through the non-configuration instance.
 */
package br.com.ixrafen.vendas.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.adapter.ItemPedidoAdapter;
import br.com.ixrafen.vendas.businesslayer.bl.ClienteBL;
import br.com.ixrafen.vendas.businesslayer.bl.PedidoBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.listener.ItemClickSupport;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.model.HistoricoPedido;
import br.com.ixrafen.vendas.model.ItemPedido;
import br.com.ixrafen.vendas.model.Pedido;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.Constants;
import br.com.ixrafen.vendas.utils.ConverterUtils;
import br.com.ixrafen.vendas.utils.L;

import java.util.Date;
import java.util.List;

/**
 * Most of the state is static so the static PlaceholderFragment and the async tasks can reach it;
 * a new onCreate resets it.
 */
public class ActivityPedidoDetalhes extends BaseActivityUI {

    /**
     * Holds the intent's order until terminoTaskObterPedido replaces it with the fetched one; the
     * tasks read only its id and its client's id.
     */
    private static Pedido pedido;
    /**
     * Only set when the offline client lookup succeeds. It is cleared when obterCliente starts a
     * load, so a failed lookup leaves it null.
     */
    private static Cliente cliente;

    /**
     * Built once in onCreate and handed to the pager by every setPager call.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    private PedidoBL pedidoBL;
    private ClienteBL clienteBL;

    private TabLayout tabLayout;

    /**
     * Static so the fragment can format the currency total and history dates.
     */
    private static ConverterUtils converter;
    private String erroGenericoWebservice;
    /**
     * True while AtualizarStatusTask runs; it is saved and restored so tratarLoadings can show the
     * progress dialog again after recreation.
     */
    private static boolean loadingEnviarHistorico;
    /**
     * Status code of the last entry added by inserirNovoStatus; onCreate resets it to empty.
     */
    private static String ultimoHistoricoSigla;
    /** The order's status before inserirNovoStatus, put back when the save fails. */
    private static String statusAnterior;
    /**
     * While true the share action does nothing; it is set during loading and status saves and
     * cleared once the order loads or a save finishes.
     */
    private static boolean buttonTravar;

    /**
     * Non-cancelable dialog built in encontrarViews; only tratarLoadings shows or dismisses it.
     */
    private static Dialog progressDialog;

    /**
     * tarefa always points at the most recently started task, which is what
     * onRetainCustomNonConfigurationInstance hands over; retained is what recuperarInstancia gets
     * back.
     */
    private Object retained, tarefa;
    /**
     * Kept current by the page listener so setPager reselects the same tab.
     */
    private int currentTab;

    /**
     * Keys in the AppUtils bundle written by PlaceholderFragment.onSaveInstanceState and read by
     * recuperarInstancia.
     */
    private static final String KEY_LOADING_ENVIAR_HISTORICO = "key_loading_enviar_historico";
    private static final String KEY_BUTTON_TRAVAR = "key_button_travar";
    private static final String KEY_DETALHES_PEDIDO = "detalhesPedido";
    private static final String KEY_PEDIDO = "key_pedido";

    /**
     * Set by PlaceholderFragment.onCreateView, not by the activity itself; the dialogs and
     * inserirNovoStatus go through it, so they rely on a fragment having been created.
     */
    private static ActivityPedidoDetalhes activity;

    /**
     * Changed only when the online fetch returns null and the order comes from local storage.
     */
    private ConstantsBL.ENUM_ORIGEM_DADOS origemDados;

    private String titleDetalhes;
    private String titleProdutos;

    /**
     * obterExtras must run before obterCliente because ObterClienteTask reads
     * pedido.getCliente().getId(); encontrarViews must run before setListeners because the
     * listener is added to mViewPager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_pedido_detalhes);

        // Overwritten a few lines later by obterExtras.
        pedido = new Pedido();

        pedidoBL = new PedidoBL(this);
        clienteBL = new ClienteBL(this);

        converter = ConverterUtils.getInstance();

        titleDetalhes = "Detalhes";
        titleProdutos = "Produtos";

        erroGenericoWebservice = "";
        ultimoHistoricoSigla = "";

        loadingEnviarHistorico = false;
        // The share action stays off until the order has loaded.
        buttonTravar = true;

        currentTab = Constants.TAB_DETALHES;

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Needs an Intent with an extras bundle holding "extra_ui_pedido"; getExtras() returns
        // null when there are none, and the call then throws.
        obterExtras();

        encontrarViews();
        setListeners();

        // The marker is written only by the fragment's onSaveInstanceState, so its presence means
        // this is a recreation and not a fresh open.
        if (AppUtils.getInstance().bundleExisteDados("id_ui_4")) {
            // Restoring first lets tratarLoadings use the restored flag and setPager use the
            // restored order.
            recuperarInstancia();
            tratarLoadings();
            setPager();
        } else {
            // The pager is set before loading, so both tabs show their progress bars while the
            // intent's order has no items.
            setPager();
            obterCliente();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, passing the application context.
        AppUtils.getInstance().init(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ui_pedido_detalhes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // op is true only for the home item; for all other items, share included, it takes the
        // superclass result.
        boolean op;
        switch (item.getItemId()) {
            case android.R.id.home:
                tratarVoltar();
                op = true;
                break;
            case R.id.action_compartilhar_pedido:
                confirmarCompartilharPedido();
            default:
                op = super.onOptionsItemSelected(item);
        }
        return op;
    }

    /**
     * Runs once in onCreate and again from terminoTaskObterPedido after the full order arrives;
     * any exception is only logged, leaving the pager as it was.
     */
    private void setPager() {
        try {
            mViewPager.setAdapter(mSectionsPagerAdapter);
            // The tab titles come from SectionsPagerAdapter.getPageTitle.
            tabLayout.setupWithViewPager(mViewPager);
            // Reselects the tab the user was on, which atividadeTab records.
            mViewPager.setCurrentItem(currentTab);
        }  catch (Exception ex) {
           L.m("Exception setPager() ActivityPedidoDetalhes " + ex.getMessage());
        }
    }

    /**
     * The progress dialog is built per instance but stored in a static field, so each recreation
     * replaces it before tratarLoadings runs.
     */
    @Override
    protected void encontrarViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to call here because setSupportActionBar has just set the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mViewPager = (ViewPager) findViewById(R.id.container);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        AndroidUtils.getInstance().tratarTheme(this);

        // The dialog text is fixed to the save message because status saves are its only use.
        progressDialog = new Dialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setContentView(R.layout.dialog_progress_default);

        TextView texto = (TextView) progressDialog.findViewById(R.id.dialgo_progress_txt_mensagem_loading);
        texto.setText("Salvando novo registro ...");

        progressDialog.setTitle(getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while AtualizarStatusTask runs.
        progressDialog.setCancelable(false);
    }

    @Override
    protected void setListeners() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the page selection matters; the other two callbacks are left empty.
                atividadeTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Called after a restore, when a save starts and when it ends, so the dialog always follows
     * loadingEnviarHistorico.
     */
    private void tratarLoadings() {
        if (loadingEnviarHistorico) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Running tasks are detached so they stop calling into the instance being destroyed. Their
     * finishAsync then retries until recuperarInstancia attaches the new instance.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Each check casts tarefa only if it is that task type; a cancelled task is handed over as
        // is without detaching.
        if (tarefa instanceof ObterClienteTask && !((ObterClienteTask) tarefa).isCancelled())
            ((ObterClienteTask) tarefa).setActivity(null);
        if (tarefa instanceof ObterPedidoTask && !((ObterPedidoTask) tarefa).isCancelled())
            ((ObterPedidoTask) tarefa).setActivity(null);
        if (tarefa instanceof AtualizarStatusTask && !((AtualizarStatusTask) tarefa).isCancelled())
            ((AtualizarStatusTask) tarefa).setActivity(null);
        return tarefa;
    }

    /**
     * Runs only when the marker exists, and the marker is written in the same call as both Boolean
     * keys, so the unboxing casts find values.
     */
    @Override
    protected void recuperarInstancia() {
        loadingEnviarHistorico = (Boolean) AppUtils.getInstance().bundleGet(KEY_LOADING_ENVIAR_HISTORICO);
        buttonTravar = (Boolean) AppUtils.getInstance().bundleGet(KEY_BUTTON_TRAVAR);
        // pedido is non-null here after obterExtras, so the saved order replaces the intent's
        // copy.
        if (pedido != null) {
            pedido = (Pedido) AppUtils.getInstance().bundleGetParcelable(KEY_PEDIDO);
        }

        // Returns what onRetainCustomNonConfigurationInstance returned before the recreation, or
        // null when nothing was retained.
        retained = this.getLastCustomNonConfigurationInstance();

        // tarefa holds one object, so at most one of these three checks matches; setActivity(this)
        // lets its finishAsync reach the new instance.
        if (retained instanceof ObterClienteTask) {
            tarefa = (ObterClienteTask) retained;
            ((ObterClienteTask) tarefa).setActivity(this);
        }
        if (retained instanceof ObterPedidoTask) {
            tarefa = (ObterPedidoTask) retained;
            ((ObterPedidoTask) tarefa).setActivity(this);
        }
        if (retained instanceof AtualizarStatusTask) {
            tarefa = (AtualizarStatusTask) retained;
            ((AtualizarStatusTask) tarefa).setActivity(this);
        }

    }

    /**
     * Only the two known tab indices update currentTab; any other position leaves it unchanged.
     */
    private void atividadeTab(int tab) {
        if (tab == Constants.TAB_DETALHES) {
            currentTab = Constants.TAB_DETALHES;
        }
        if (tab == Constants.TAB_PRODUTOS) {
            currentTab = Constants.TAB_PRODUTOS;
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; tratarVoltar then clears the marker so the next open takes
        // the fresh-load path.
        super.onBackPressed();
        tratarVoltar();
    }

    /**
     * Without this, the next onCreate would find the marker and restore stale state instead of
     * loading.
     */
    private void limparBundle() {
        AppUtils.getInstance().removeFromBundle("id_ui_4");
    }

    private void tratarVoltar() {
        limparBundle();
        finish();
    }

    private void obterExtras() {
        Intent intent = getIntent();
        pedido = ((Pedido) intent.getExtras().getParcelable("extra_ui_pedido"));
    }

    /**
     * Reached only from terminoTaskObterCliente, so the order fetch always follows the client
     * lookup.
     */
    private void obterPedido() {
        tarefa = new ObterPedidoTask(this);
        ((ObterPedidoTask) tarefa).execute();
    }

    private void obterCliente() {
        // Share stays locked until terminoTaskObterPedido succeeds.
        buttonTravar = true;
        // Cleared so a failed lookup does not leave the client of a previously shown order.
        cliente = null;

        tarefa = new ObterClienteTask(this);
        ((ObterClienteTask) tarefa).execute();
    }

    /**
     * Does nothing while buttonTravar is set; an order that PedidoBL.isRegistroNovo reports as new
     * goes to the sync prompt, any other is shared at once.
     */
    private void confirmarCompartilharPedido() {
        if (!buttonTravar) {
            if (PedidoBL.isRegistroNovo(pedido)) {
                confirmarFazerSincronizacao();
            } else {
                confirmarCompartilharPedidoOnline();
            }
        }
    }

    private void confirmarCompartilharPedidoOnline() {
        compartilharPedido();
    }

    private void confirmarFazerSincronizacao() {
        // Built on the static activity, which the fragment sets in onCreateView.
        final Dialog dialog = new Dialog(activity, R.style.AppCompatAlertDialogStyle);
        dialog.setContentView(R.layout.dialog_sincronizacao_necessaria);
        dialog.setTitle("Sincronizar");
        // Shown before the lookups; the content view is already set, so findViewById finds the
        // buttons.
        dialog.show();

        TextView tvOk = (TextView) dialog.findViewById(R.id.dialog_sync_necessaria_btn_ok);
        TextView tvCancelar = (TextView) dialog.findViewById(R.id.dialog_sync_necessaria_btn_cancelar);
        TextView tvMensagem = (TextView) dialog.findViewById(R.id.dialog_sync_mensagem);

        AndroidUtils.setRobotoMedium(activity, tvOk);
        AndroidUtils.setRobotoMedium(activity, tvCancelar);

        tvMensagem.setText(activity.getString(R.string.sincronizacao_pedido_offline));

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the sync screen finishes this activity, so dismissing the dialog first
                // keeps the window from outliving it.
                abrirSincronizacao();
                dialog.dismiss();
            }
        });

        tvCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void abrirSincronizacao() {
        Bundle bundle = new Bundle();
        // ActivityMain receives this boolean extra; the activity then finishes.
        bundle.putBoolean("id_frag_8", true);
        Intent intent = new Intent(activity, ActivityMain.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * The share intent comes from AndroidUtils.tratarCompartilharPedido and is wrapped in a system
     * chooser.
     */
    private void compartilharPedido() {
        startActivity(
                Intent.createChooser(
                        AndroidUtils.getInstance().tratarCompartilharPedido(pedido, activity),
                        "Compartilhe com seu cliente"));
    }

    /**
     * Both flags are set before the task starts, so the share action is locked and the dialog is
     * up for the whole save.
     */
    private void atualizarStatus() {
        buttonTravar = true;
        loadingEnviarHistorico = true;
        tratarLoadings();
        tarefa = new AtualizarStatusTask(this);
        ((AtualizarStatusTask) tarefa).execute();
    }

    /**
     * Not cancelable; OK is the only way out and it closes the screen through tratarVoltar.
     */
    private void notificarDadosInsuficientes() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.erro_title_gamefication))
                .setCancelable(false)
                .setMessage(getString(R.string.erro_sem_informações))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        tratarVoltar();
                    }
                })
                .show();
    }

    /**
     * Callback for ObterPedidoTask on the main thread: success with items redraws the tabs;
     * success with no items, or any failure, shows an alert that closes the screen.
     */
    public void terminoTaskObterPedido(Boolean result, Pedido mPedido, String erro) {
        if (result) {
            buttonTravar = false;
            // The fetched order replaces the intent's copy, so every later read of pedido,
            // including the fragments', sees it.
            pedido = mPedido;

            // A client found by the offline lookup replaces whatever client the fetched order
            // carries; without one the fetched order's own client is kept.
            if (cliente != null) {
                pedido.setCliente(cliente);
            }

            // An order with null or empty items counts as unusable even though the fetch
            // succeeded.
            if ((pedido.getArrItemPedido() != null) && (pedido.getArrItemPedido().size() != 0)) {
                setPager();
            } else {
                notificarDadosInsuficientes();
            }
        } else {
            // A non-blank error comes from an AplicacaoException or the generic message; a null
            // error means both fetches returned nothing.
            if (erro != null && erro.trim().length() > 0) {
                buttonTravar = true;

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.erro_title_gamefication))
                        .setCancelable(false)
                        .setMessage(erro)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                tratarVoltar();
                            }
                        })
                        .show();
            } else {
                // Both the offline and the online fetch returned null, so the generic
                // no-information text is shown.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.erro_title_gamefication))
                        .setCancelable(false)
                        .setMessage(getString(R.string.erro_sem_informações))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                tratarVoltar();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * A failed lookup leaves cliente null, and the order fetch starts either way, so a missing
     * client never stops the screen from loading.
     */
    public void terminoTaskObterCliente(Boolean result, Cliente mCliente) {
        if (result) {
            cliente = mCliente;
        }
        obterPedido();
    }

    /**
     * The flags are reset and the dialog dismissed before either outcome is handled. On failure
     * the last history entry is removed; that is the entry inserirNovoStatus appended before
     * starting this task. The status it set is put back as well.
     */
    public void terminoTaskAtualizarStatus(Boolean result, String erro) {
        loadingEnviarHistorico = false;
        buttonTravar = false;
        tratarLoadings();
        if (result) {
            L.s(this, "Registro salvo com sucesso");

            // Writes through the static TextViews of the last created details fragment, since the
            // activity holds no view references of its own.
            PlaceholderFragment.tvStatusPedido.setText(pedido.getDescricaoStatus());

            // The same rule as in popularDetalhes and abrirHistorico: a cancelled order, or a
            // status weight of 3 or more, can no longer be edited.
            if (pedido.getDescricaoStatus().equals(Pedido.STATUS_CANCELADO)
                    || pedido.getPesoStatus(pedido.getSiglaStatusAtual()) >= 3) {
                PlaceholderFragment.tvEditarStatus.setVisibility(View.GONE);
            }
        } else {
            pedido.getArrHistoricoPedido()
                    .remove(pedido.getArrHistoricoPedido().size()-1);
            pedido.setStatus(statusAnterior);

            AlertDialog.Builder builder;

            if ((erro != null) && ((erro.trim().length() > 0))) {
                builder = AndroidUtils.setSimpleAlertError(activity, erro);
            } else  {
                builder = AndroidUtils.setSimpleAlertError(activity, activity.getString(R.string.erro_desconhecido_discreto));
            }

            builder.show();
        }
    }

    /**
     * Reads the order's client from local storage; a null result or any exception, including a
     * missing client on the order, yields false.
     */
    private class ObterClienteTask extends AsyncTask<String, Void, Boolean> implements TarefaAssincrona {
        private boolean sucesso;
        private Cliente mCliente;
        /**
         * Counts redelivery attempts made while the task is detached.
         */
        private int tentativasNotificacao = 0;
        /**
         * Null between onRetainCustomNonConfigurationInstance and recuperarInstancia.
         */
        private BaseActivityUI activity;

        public ObterClienteTask(ActivityPedidoDetalhes activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            sucesso = false;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Runs on the background thread and reads the static pedido, which the main thread
                // only changes after this task finishes.
                mCliente = clienteBL.obterClienteOFFLINE(pedido.getCliente().getId());
                if (mCliente != null) {
                    sucesso = true;
                }
            } catch (Exception e) {
                sucesso = false;
            }
            return sucesso;
        }

        @Override
        public void setActivity(BaseActivityUI activity) {
            this.activity = activity;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            finishAsync(result);
        }

        @Override
        public void finishAsync(final Boolean result) {
            // Verifica se a Activity que começou esse AsyncTask ainda vive
            if (activity != null) {
                ((ActivityPedidoDetalhes) activity).terminoTaskObterCliente(result, mCliente);
            } else {
                // The postfix increment compares the old count, so with a limit of 3 the calls
                // seeing 0, 1 and 2 reschedule and the call seeing 3 drops the result.
                if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
                    // Tenta de novo após alguns segundos caso a Activity não exista
                    java.util.Calendar c = java.util.Calendar.getInstance();
                    // The delay is the retry time in seconds turned into milliseconds by
                    // subtracting now; for 2 seconds that is about 2000 ms.
                    c.add(java.util.Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
                    // Posted to the main looper so the callback runs on the UI thread, as
                    // onPostExecute would.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishAsync(result);
                        }
                    }, c.getTimeInMillis() - System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Saves the order's new status, first online and, when that returns false, to local storage;
     * either success counts.
     */
    private class AtualizarStatusTask extends AsyncTask<String, Void, Boolean> implements TarefaAssincrona {
        private boolean sucesso;
        /**
         * Set only by AplicacaoException; any other failure leaves it null and the callback shows
         * the generic error.
         */
        private String erro;
        private int tentativasNotificacao = 0;
        private BaseActivityUI activity;

        public AtualizarStatusTask(ActivityPedidoDetalhes activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            sucesso = false;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // A thrown exception skips the offline attempt and goes straight to the catch
                // blocks.
                if (!pedidoBL.atualizarStatusPedidoONLINE(pedido, false)) {
                    if (pedidoBL.atualizarStatusPedidoOFFLINE(pedido)) {
                        sucesso = true;
                    } else {
                        sucesso = false;
                    }
                } else {
                    sucesso = true;
                }
            } catch (AplicacaoException ex) {
                erro = ex.getMessage();
                sucesso = false;
            } catch (Exception e) {
                sucesso = false;
            }
            return sucesso;
        }

        @Override
        public void setActivity(BaseActivityUI activity) {
            this.activity = activity;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            finishAsync(result);
        }

        @Override
        public void finishAsync(final Boolean result) {
            // Verifica se a Activity que começou esse AsyncTask ainda vive
            if (activity != null) {
                ((ActivityPedidoDetalhes) activity).terminoTaskAtualizarStatus(result, erro);
            } else {
                // Same bounded retry as ObterClienteTask: limit plus one calls in all, then the
                // result is dropped and the flags stay set.
                if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
                    // Tenta de novo após alguns segundos caso a Activity não exista
                    java.util.Calendar c = java.util.Calendar.getInstance();
                    c.add(java.util.Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishAsync(result);
                        }
                    }, c.getTimeInMillis() - System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Fetches the full order by id, online first and from local storage when the online call
     * returns null.
     */
    private class ObterPedidoTask extends AsyncTask<String, Void, Boolean> implements TarefaAssincrona {
        private boolean sucesso;
        private String erro;
        private Pedido mPedido;
        private int tentativasNotificacao = 0;
        private BaseActivityUI activity;

        public ObterPedidoTask(ActivityPedidoDetalhes activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            sucesso = false;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Only a null result falls back to local storage; an exception from the online
                // call goes to the catch blocks with no offline attempt.
                mPedido = pedidoBL.obterPedidoONLINE(pedido.getId());
                if (mPedido == null) {
                    mPedido = pedidoBL.obterPedidoOFFLINE(pedido.getId());
                    origemDados = ConstantsBL.ENUM_ORIGEM_DADOS.SQLITE;
                }
                // When both fetches return null, success stays false and erro stays null, which
                // the callback turns into the no-information alert.
                if (mPedido != null) {
                    sucesso = true;
                }
            } catch (AplicacaoException ex) {
                sucesso = false;
                erro = ex.getMessage();
            } catch (Exception e) {
                sucesso = false;
                // Read through the outer instance: the task's activity field is null while the
                // task is detached.
                erro = ActivityPedidoDetalhes.this.getString(R.string.erro_desconhecido_discreto);
            }
            return sucesso;
        }

        @Override
        public void setActivity(BaseActivityUI activity) {
            this.activity = activity;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            finishAsync(result);
        }

        @Override
        public void finishAsync(final Boolean result) {
            // Verifica se a Activity que começou esse AsyncTask ainda vive
            if (activity != null) {
                ((ActivityPedidoDetalhes) activity).terminoTaskObterPedido(result, mPedido, erro);
            } else {
                // Same bounded retry as the other tasks; once the limit passes the screen never
                // leaves its loading state.
                if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
                    // Tenta de novo após alguns segundos caso a Activity não exista
                    java.util.Calendar c = java.util.Calendar.getInstance();
                    c.add(java.util.Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishAsync(result);
                        }
                    }, c.getTimeInMillis() - System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * One class serves both tabs; the tab number in its arguments picks which layout it inflates
     * and fills.
     */
    public static class PlaceholderFragment extends Fragment implements View.OnClickListener{
        private static final String KEY_TAB_NUMERO = "tab_numero";

        private View rootView;
        private LayoutInflater inflater;
        private ViewGroup container;
        private LinearLayoutManager mLinearLayoutManager;

        private List<ItemPedido> listItemPedido;
        private ItemPedidoAdapter itemPedidoAdapter;
        private ItemPedido itemPedido;

        private RecyclerView rvItensPedidos;
        private RelativeLayout card_pedido_detalhes;
        private TextView tvNumeroPedido, tvDataPedido, tvDataEntrega, tvFormaPagamento, tvParcelas, tvNomeCliente, tvTotalItens, tvTotalProdutos,
                tvObservacaoPedido, tvTotalPedido;
        /**
         * Static so terminoTaskAtualizarStatus can update the status line and hide the edit link;
         * they hold the views of the last details fragment inflated.
         */
        private static TextView tvStatusPedido, tvEditarStatus;
        private LinearLayout viewCliente, viewHistorico;
        private ProgressBar progressDetalhes, progressProdutos;
        private ImageView imgCliente, imgHistorico;

        public PlaceholderFragment() {
        }

        /**
         * The tab number goes in the arguments, which Android restores when it recreates the
         * fragment.
         */
        public static PlaceholderFragment newInstance(int tab_numero) {
            PlaceholderFragment fragment = new PlaceholderFragment();

            Bundle args = new Bundle();
            args.putInt(KEY_TAB_NUMERO, tab_numero);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
            // Sets the outer class's static activity, which the dialogs and inserirNovoStatus use
            // later.
            activity = (ActivityPedidoDetalhes) getActivity();
            itemPedido = new ItemPedido();
            this.inflater = inflater;
            this.container = container;

            // rootView stays null when the number matches neither tab constant.
            if (getArguments().getInt(KEY_TAB_NUMERO) == Constants.TAB_DETALHES) {
                encontrarViewsDetalhes();
                setListenersDetalhes();
                popularDetalhes();
            } else if (getArguments().getInt(KEY_TAB_NUMERO) == Constants.TAB_PRODUTOS) {
                encontrarViewsProdutos();
                popularProdutos();
            }



            return rootView;
        }

        /**
         * Writes to the AppUtils bundle, not to outState; both tab fragments write the same
         * values, so whichever saves last wins.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            // Only the key's presence matters to onCreate; the value is never read.
            AppUtils.getInstance().bundlePut("id_ui_4", "nothing here");
            AppUtils.getInstance().bundlePut(KEY_LOADING_ENVIAR_HISTORICO, loadingEnviarHistorico);
            AppUtils.getInstance().bundlePut(KEY_BUTTON_TRAVAR, buttonTravar);
            if (pedido != null) {
                AppUtils.getInstance().bundlePutParcelable(KEY_PEDIDO, pedido);
            }

        }

        private void encontrarViewsDetalhes() {
            // Not attached to the container, because the pager adds the returned view itself.
            rootView = inflater.inflate(R.layout.frag_pedido_detalhes, container, false);

            card_pedido_detalhes = (RelativeLayout) rootView.findViewById(R.id.card_pedido_detalhes_view_completa);

            viewCliente = (LinearLayout) rootView.findViewById(R.id.card_pedido_detalhes_view_cliente);
            viewHistorico = (LinearLayout) rootView.findViewById(R.id.card_pedido_detalhes_view_historico);

            progressDetalhes = (ProgressBar) rootView.findViewById(R.id.frag_pedido_detalhes_progress);

            tvNomeCliente = (TextView) rootView.findViewById(R.id.card_pedido_detalhes_txt_nome);
            tvNumeroPedido = (TextView) rootView.findViewById(R.id.card_pedido_detalhes_txt_numero);
            tvDataPedido = (TextView) rootView.findViewById(R.id.card_pedido_detalhes_txt_data);
            tvDataEntrega = (TextView) rootView.findViewById(R.id.card_pedido_detalhes_txt_entrega);
            tvFormaPagamento = (TextView) rootView.findViewById(R.id.card_pedido_detalhes_txt_forma_pagamento);
            tvParcelas = (TextView) rootView.findViewById(R.id.card_pedido_detalhes_txt_parcela);
            tvTotalItens = (TextView) rootView.findViewById(R.id.card_pedido_detalhes_txt_quantidade_itens);
            tvTotalProdutos = (TextView) rootView.findViewById(R.id.card_pedido_detalhes_txt_quantidade_produtos);
            tvStatusPedido = (TextView) rootView.findViewById(R.id.card_pedido_detalhes_txt_status);
            tvObservacaoPedido = (TextView) rootView.findViewById(R.id.card_pedido_detalhes_txt_observacao);
            tvTotalPedido = (TextView) rootView.findViewById(R.id.card_pedido_detalhes_txt_total_pedido);

            imgCliente = (ImageView) rootView.findViewById(R.id.card_pedido_detalhes_img_cliente);
            imgHistorico = (ImageView) rootView.findViewById(R.id.card_pedido_detalhes_img_historico);
            tvEditarStatus = (TextView) rootView.findViewById(R.id.card_pedido_detalhes_txt_editar_status);

            AndroidUtils.setRobotoMedium(activity, tvTotalPedido);
        }

        private void setListenersDetalhes() {
            viewCliente.setOnClickListener(this);
            viewHistorico.setOnClickListener(this);
        }

        /**
         * Content is shown only for an order with at least one item; before the fetch finishes the
         * intent's order usually has none, so the progress bar shows.
         */
        private void popularDetalhes() {
            if ((pedido != null) && (pedido.getArrItemPedido() != null) && (pedido.getArrItemPedido().size() > 0)) {
                progressDetalhes.setVisibility(View.GONE);
                card_pedido_detalhes.setVisibility(View.VISIBLE);

                tvNomeCliente.setText(pedido.getCliente().getNome());
                tvNumeroPedido.setText(pedido.getNumero());
                tvStatusPedido.setText(pedido.getDescricaoStatus());
                tvDataPedido.setText(pedido.getEmissao());
                tvParcelas.setText(pedido.getParcela());
                // Counts item lines; the next line shows the sum from quantificarItens, so two
                // lines with quantities 2 and 3 show 2 products and 5 items.
                tvTotalProdutos.setText("" + pedido.getArrItemPedido().size());
                tvTotalItens.setText(String.valueOf(pedido.quantificarItens()));

                // A blank or null note leaves the layout's own text in place.
                if (pedido.getObservacao() != null && pedido.getObservacao().trim().length() > 0) {
                    tvObservacaoPedido.setText(pedido.getObservacao());
                }

                if (pedido.getDescricaoStatus().equals(Pedido.STATUS_CANCELADO)
                        || pedido.getPesoStatus(pedido.getSiglaStatusAtual()) >= 3) {
                    tvEditarStatus.setVisibility(View.GONE);
                }

                if (pedido.getEntrega() != null && pedido.getEntrega().trim().length() > 0) {
                    tvDataEntrega.setText(pedido.getEntrega());
                } else {
                    tvDataEntrega.setText("-");
                }
                if (pedido.getFormaPagamento() != null && pedido.getFormaPagamento().trim().length() > 0) {
                    tvFormaPagamento.setText(pedido.getFormaPagamento());
                } else {
                    tvFormaPagamento.setText("-");
                }

                // The total is recalculated before being read, then parsed from its string form to
                // a double for currency formatting.
                pedido.calcularTotalPedido();
                tvTotalPedido.setText(converter.doubleToCurrency(Double.parseDouble(pedido.getValorTotal())));

                // Only the value "J" changes the client icon; anything else keeps the layout
                // default.
                if ((pedido.getCliente().getPessoa() != null) && (pedido.getCliente().getPessoa().equals("J"))) {
                    imgCliente.setImageResource(R.drawable.ic_location_city_black_36dp);
                }
            } else {
                progressDetalhes.setVisibility(View.VISIBLE);
                card_pedido_detalhes.setVisibility(View.GONE);
            }
        }

        private void encontrarViewsProdutos() {
            // Same inflate rule as the details tab.
            rootView = inflater.inflate(R.layout.frag_pedido_itens, container, false);

            rvItensPedidos = (RecyclerView) rootView.findViewById(R.id.rv_list_itens_pedido);
            progressProdutos = (ProgressBar) rootView.findViewById(R.id.frag_pedido_detalhes_progress_produtos);

            // The list size does not change after the adapter is set, so the fixed-size hint
            // holds.
            rvItensPedidos.setHasFixedSize(true);

            mLinearLayoutManager = new LinearLayoutManager(activity);
            mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvItensPedidos.setLayoutManager(mLinearLayoutManager);
        }

        private void setListenersProdutos() {
            ItemClickSupport.addTo(rvItensPedidos).
                    setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                        }
                    });
        }

        private void popularProdutos() {
            // The ternary is a non-null check on the item list, so this is the same condition as
            // popularDetalhes.
            if (((pedido != null) && (pedido.getArrItemPedido() == null
                    ? false
                    : true))
                    && (pedido.getArrItemPedido().size() > 0)) {
                progressProdutos.setVisibility(View.GONE);
                itemPedidoAdapter = new ItemPedidoAdapter(activity, pedido.getArrItemPedido());
                rvItensPedidos.setAdapter(itemPedidoAdapter);

                // The click listener is attached only once the adapter is in place.
                setListenersProdutos();
            } else {
                progressProdutos.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Only the client and history rows register this fragment as listener.
            switch (v.getId()) {
                case R.id.card_pedido_detalhes_view_cliente:
                    abrirDetalhesCliente();
                    break;
                case R.id.card_pedido_detalhes_view_historico:
                    abrirHistorico();
                    break;
            }
        }

        private void abrirDetalhesProduto(Produto produto) {
            Intent intent = new Intent(activity, ActivityProdutoDetalhes.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_produto", produto);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        private void abrirDetalhesCliente() {
            Intent intent = new Intent(activity, ActivityClienteDetalhes.class);
            // The whole client object goes along, with a flag asking the target screen to fetch
            // it.
            intent.putExtra("extra_obj_cliente", pedido.getCliente());
            intent.putExtra("extra_ui_obter_cliente", true);
            startActivity(intent);
        }

        /**
         * Lists the history sorted, one "description - date" per line; with no entries the text
         * stays "Sem registros".
         */
        private void abrirHistorico() {
            String historico = "Sem registros";
            int count = 0;
            if (pedido.getArrHistoricoPedido() != null && pedido.getArrHistoricoPedido().size() > 0) {
                pedido.ordenarHistorico();
                historico = "";
                for (HistoricoPedido h : pedido.getArrHistoricoPedido()) {
                    // Entries with a blank description or date are skipped but still counted.
                    if ((h.getStatusDescricao()!=null && h.getStatusDescricao().trim().length() > 0)
                            && (h.getDataHora()!= null && h.getDataHora().trim().length() > 0)) {
                        // O último registro não recebe quebra de linha
                        if (count == pedido.getArrHistoricoPedido().size() - 1) {
                            historico += h.getStatusDescricao() + " - " + converter.stringYYYYMMDDHHMMToStringDDMMYYYYasHHMM(h.getDataHora());
                        } else {
                            historico += h.getStatusDescricao() + " - " + converter.stringYYYYMMDDHHMMToStringDDMMYYYYasHHMM(h.getDataHora()) + "\n";
                        }
                    }
                    count++;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Histórico")
                    .setMessage(historico)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            // Same edit rule as popularDetalhes: no new entry for a cancelled order or a weight of
            // 3 or more.
            if (!(pedido.getDescricaoStatus().equals(Pedido.STATUS_CANCELADO))
                    && !(pedido.getPesoStatus(pedido.getSiglaStatusAtual()) >= 3)) {
                builder.setNegativeButton("Novo Registro", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        editarHistorico();
                        dialog.dismiss();
                    }
                });
            }
            builder.show();
        }

        /**
         * Offers the statuses from getArrayStatus; the first spinner item is a prompt and is never
         * accepted.
         */
        private void editarHistorico() {
            final Dialog dialog = new Dialog(activity, R.style.AppCompatAlertDialogStyle);
            dialog.setContentView(R.layout.dialog_historico_inserir);
            dialog.setTitle("Novo Registro");
            dialog.show();

            TextView tvOk = (TextView) dialog.findViewById(R.id.dialog_historico_btn_ok);
            TextView tvCancelar = (TextView) dialog.findViewById(R.id.dialog_historico_btn_cancelar);

            AndroidUtils.setRobotoMedium(activity, tvOk);
            AndroidUtils.setRobotoMedium(activity, tvCancelar);

            final Spinner spHistorico = (Spinner) dialog.findViewById(R.id.sp_parametro_historico);

            final List<String> arrStatus = pedido.getArrayStatus();

            ArrayAdapter<String> historicoAdapter = new ArrayAdapter<String>(activity,
                    android.R.layout.simple_spinner_item, arrStatus);

            historicoAdapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);

            spHistorico.setAdapter(historicoAdapter);

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String status = spHistorico.getSelectedItem().toString();
                    boolean ok = true;
                    // A status is accepted only if its weight is above the current one; equal or
                    // lower weights are refused with a message.
                    if (!status.equals(arrStatus.get(0))) {
                        String novoStatus = pedido.getSiglaStatus(status);
                        String statusAtual = pedido.getSiglaStatusAtual();
                        int pesoStatusNovo = pedido.getPesoStatus(novoStatus);
                        int pesoStatusAtual = pedido.getPesoStatus(statusAtual);

                        if (pesoStatusAtual == pesoStatusNovo) {
                            ok = false;
                            // For example, with a current weight of 2 and the code "C" chosen at
                            // that same weight, the transport message is shown instead of the
                            // duplicate one.
                            if (pesoStatusAtual == 2 && novoStatus.equals("C")) {
                                L.s(activity, "Não é permitido cancelar, mercadoria já está em transporte", true);
                            } else {
                                L.s(activity, "Esse status já foi inserido", true);
                            }
                        } else if (pesoStatusNovo < pesoStatusAtual) {
                            ok = false;
                            L.s(activity, "O status já passou por essa etapa", true);
                        }
                        if (ok) {
                            // The dialog closes only after an accepted status; refusals leave it
                            // open for another choice.
                            inserirNovoStatus(status);
                            dialog.dismiss();
                        }
                    } else {
                        L.s(activity, "Selecione um status");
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

        /**
         * The order and its history are changed before the task runs, so AtualizarStatusTask sends
         * the new status. On failure the history entry and the status are undone again.
         */
        private void inserirNovoStatus(String status) {
            ultimoHistoricoSigla = pedido.getSiglaStatus(status);
            // Must be read before setStatus below, or the rollback would restore the new status.
            statusAnterior = pedido.getSiglaStatusAtual();
            HistoricoPedido historicoPedido = new HistoricoPedido();

            // The id comes from PedidoBL.gerarIdHistoricoLocal, before the entry has been saved
            // anywhere.
            historicoPedido.setId(PedidoBL.gerarIdHistoricoLocal());
            historicoPedido.setIdPedido(pedido.getId());
            historicoPedido.setStatus(ultimoHistoricoSigla);
            historicoPedido.setStatusDescricao(status);
            historicoPedido.setDataHora(converter.dateToStringDDMMYYYYHHMMSS(new Date()));
            historicoPedido.setIsEditado(true);

            pedido.setStatus(pedido.getSiglaStatus(status));
            // Appended last so the rollback, which removes the final element, removes exactly this
            // entry.
            pedido.getArrHistoricoPedido().add(historicoPedido);

            // Goes through the static activity, since this static fragment holds no reference of
            // its own to the outer instance.
            activity.atualizarStatus();
        }
    }

    /**
     * Two pages; each position is passed to newInstance as the tab number.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case Constants.TAB_DETALHES:
                    return titleDetalhes;
                case Constants.TAB_PRODUTOS:
                    return titleProdutos;
            }
            // Positions other than the two tab constants get no title.
            return null;
        }
    }

}
