/*
 * Shows one client's details. The client id comes from the launching intent, and a background task
 * loads the full record, trying online first and then the local store, and writes it into the text
 * views. Taps on the cards open the dialer, an email chooser, a browser or a new-order screen.
 * Saved state goes into the AppUtils bundle under a marker key, and when that marker is present
 * onCreate restores the client and the flags instead of loading again. A running task is handed
 * across recreation through the retained non-configuration instance: it is detached from the old
 * activity and reattached in recuperarInstancia, and while detached it retries delivering its
 * result on the main thread. tarefaPendente and travarButtons drive the spinner and the order
 * button; obterDados sets them and notificarTerminoTarefaObterCliente clears them.
 */
package br.com.ixrafen.vendas.ui;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.bl.ClienteBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.Constants;
import br.com.ixrafen.vendas.utils.FormatUtils;

import java.util.Calendar;

public class ActivityClienteDetalhes extends BaseActivityUI implements View.OnClickListener {

    //CONSTANTES
    private static final String KEY_CLIENTE = "key_cliente_detalhes";
    /**
     * Keys for the AppUtils singleton's bundle, not the Android Bundle. onSaveInstanceState writes
     * them and recuperarInstancia reads them back.
     */
    private static final String KEY_TRAVAR_BUTTONS = "key_travar_buttons_cliente_detalhes";
    private static final String KEY_TAREFA_PENDENTE = "key_tarefa_pendente_cliente_detalhes_task_receber";

    //REFERENCIAS-VIEWS
    private TextView tvNomeCliente;
    private TextView tvTipoPessoa;
    private TextView tvCgc;
    private TextView tvCodigo;
    private TextView tvLogradouro;
    private TextView tvBairro;
    private TextView tvCidadeUf;
    private TextView tvCep;
    private TextView tvTelefone;
    private TextView tvEmail;
    private TextView tvSite;
    private LinearLayout viewEndereco;
    private LinearLayout viewTelefone;
    private LinearLayout viewEmail;
    private LinearLayout viewSite;
    private FloatingActionButton fab_incluir_pedido;
    private RelativeLayout viewRoot;
    private Toolbar toolbar;
    private ProgressBar progress;

    //BUSINESS
    private ClienteBL clienteBL;

    //OBJETOS
    private Cliente cliente;
    /**
     * Id taken from the intent's client extra. It is the only input ObterClienteTask reads.
     */
    private String idCliente;

    //UTILS
    private boolean clienteOk;
    private boolean obterCliente;
    //Flag de recarregar lista, vinda do resultado da edição do cliente
    private boolean recarregarListaClientes;
    //Pro async task não ficar sem view no lighfycycle
    private boolean tarefaPendente;
    //Travar buttons
    private boolean travarButtons;
    //Async
    private Object retained;
    /**
     * Holds the running or last ObterClienteTask, typed Object and checked with instanceof before
     * each use. onRetainCustomNonConfigurationInstance passes this to the next instance.
     */
    private Object tarefa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_cliente_detalhes);

        //intanciar obj de business
        clienteBL = new ClienteBL(this);

        //Primeira entrada nessa tela, recarregar lista de clientes false
        recarregarListaClientes = false;

        //Pro async task não ficar sem view no lighfycycle
        tarefaPendente = false;

        //Flag de travar os buttons, enquanto salva ou faz atualizações e não permitir que o usuário
        //fique clicando nos botoes
        travarButtons = false;

        //obter extras passados
        obterExtras();

        //instanciar views
        encontrarViews();

        //define listeners
        setListeners();

        //Verificar se Existe algo no bundle, existe? Recuperar e montar dados, se não existe, obter do web service
        if (AppUtils.getInstance().bundleExisteDados("id_ui_2"))
            recuperarInstancia();

        // While a task is pending the client is not requested again; the restored or reattached
        // task will deliver it, so only the spinner and button state are redrawn. Otherwise a null
        // client triggers a load, as on a first start because obterExtras clears it, and a
        // restored client is shown directly.
        if (!tarefaPendente) {
            if (cliente == null)
                obterDados();
            else
                popularDados();
        }else{
            //Verficar Async tarefa
            tratarLoadings();
            tratarTravarButtons();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the reload code from a child screen is handled; any other result is ignored. The
        // reload flag is copied when the extra is present, and the client is always fetched again.
        if (resultCode == Constants.RESULT_CODE_RECARREGAR_DADOS) {
            if (data.getExtras() != null)
                if (data.hasExtra("extra_acao_recarregar_lista_clientes"))
                    recarregarListaClientes = data.getExtras().getBoolean("extra_acao_recarregar_lista_clientes");
            obterDados();
        }
    }

    //MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ui_cliente_detalhes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = false;
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                // app or back icon
                tratarVoltar();
                retorno = true;
                break;
            case R.id.action_edit_cliente:
                editarCliente();
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }
        return retorno;
    }

    private boolean checkCliente() {
        return (cliente == null || cliente.getNome() == null || cliente.getCodigo() == null
                || cliente.getId() == null)
                ? false : true;
    }

    //ABSTRACT-IMPLEMENTS
    //Definir referencias das Views
    @Override
    protected void encontrarViews() {
        fab_incluir_pedido = (FloatingActionButton) findViewById(R.id.ui_cliente_detalhes_btn_incluir_pedido);
        tvNomeCliente = (TextView) findViewById(R.id.lv_card_clientes_txt_nome);
        tvTipoPessoa = (TextView) findViewById(R.id.lv_card_clientes_txt_pessoa);
        tvCgc = (TextView) findViewById(R.id.lv_card_clientes_txt_cgc);
        tvCodigo = (TextView) findViewById(R.id.lv_card_clientes_txt_codigo);
        tvLogradouro = (TextView) findViewById(R.id.lv_card_clientes_txt_logradouro);
        tvBairro = (TextView) findViewById(R.id.lv_card_clientes_txt_bairro);
        tvCidadeUf = (TextView) findViewById(R.id.lv_card_clientes_txt_cidadeuf);
        tvCep = (TextView) findViewById(R.id.lv_card_clientes_txt_cep);
        tvTelefone = (TextView) findViewById(R.id.lv_card_clientes_txt_telefone);
        tvEmail = (TextView) findViewById(R.id.lv_card_clientes_txt_mail);
        tvSite = (TextView) findViewById(R.id.lv_card_clientes_txt_site);
        viewRoot = (RelativeLayout) findViewById(R.id.card_cliente_detalhes_view_root);
        viewEndereco = (LinearLayout) findViewById(R.id.card_cliente_detalhes_view_endereco);
        viewTelefone = (LinearLayout) findViewById(R.id.card_cliente_detalhes_view_telefone);
        viewEmail = (LinearLayout) findViewById(R.id.card_cliente_detalhes_view_email);
        viewSite = (LinearLayout) findViewById(R.id.card_cliente_detalhes_view_site);
        progress = (ProgressBar) findViewById(R.id.ui_cliente_detalhes_progress);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after the setSupportActionBar call just
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AndroidUtils.getInstance().tratarTheme(this);
    }

    @Override
    protected void setListeners() {
        fab_incluir_pedido.setOnClickListener(this);
        viewEndereco.setOnClickListener(this);
        viewTelefone.setOnClickListener(this);
        viewEmail.setOnClickListener(this);
        viewSite.setOnClickListener(this);
    }

    /**
     * The spinner and the content are shown one at a time: while a task is pending, the whole
     * detail layout is hidden.
     */
    private void tratarLoadings() {
        if (tarefaPendente) {
            progress.setVisibility(View.VISIBLE);
            viewRoot.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.GONE);
            viewRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the order button is disabled here. editarCliente checks travarButtons itself, and the
     * card clicks are not gated by it.
     */
    private void tratarTravarButtons() {
        if (travarButtons) {
            fab_incluir_pedido.setEnabled(false);
        } else {
            fab_incluir_pedido.setEnabled(true);
        }
    }

    //INSTANCIA
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Bundle Utils
        AppUtils.getInstance().bundlePut("id_ui_2", "nothing here");
        AppUtils.getInstance().bundlePut(KEY_TAREFA_PENDENTE, tarefaPendente);
        AppUtils.getInstance().bundlePut(KEY_TRAVAR_BUTTONS, travarButtons);
        // The client is saved only once it has been loaded. A recreation during the first load
        // therefore restores a null client with tarefaPendente true and waits for the retained
        // task.
        if (cliente != null)
            AppUtils.getInstance().bundlePutParcelable(KEY_CLIENTE, cliente);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Detaching stops the old activity from receiving the result. finishAsync then keeps
        // retrying until the new instance reattaches the task in recuperarInstancia. The task is
        // returned even when it was cancelled.
        if (tarefa instanceof ObterClienteTask) {
            if ( ! ((ObterClienteTask) tarefa).isCancelled()  ) {
                ((ObterClienteTask) tarefa).setActivity(null);
            }
        }
        return tarefa;
    }

    @Override
    protected void recuperarInstancia() {
        tarefaPendente = (boolean) AppUtils.getInstance().bundleGet(KEY_TAREFA_PENDENTE);
        travarButtons = (boolean) AppUtils.getInstance().bundleGet(KEY_TRAVAR_BUTTONS);
        cliente = (Cliente) AppUtils.getInstance().bundleGetParcelable(KEY_CLIENTE);
        //RETAINED INSTANCE PARA AsyncTasks
        retained = getLastCustomNonConfigurationInstance();
        if (retained instanceof ObterClienteTask) {
            tarefa = (ObterClienteTask) retained;
            ((ObterClienteTask) tarefa).setActivity(this);
        }
    }

    /**
     * Only the marker is removed; the other keys stay but are ignored, because onCreate restores
     * only when the marker exists.
     */
    private void limparBundle() {
        AppUtils.getInstance().removeFromBundle("id_ui_2");
    }

    //BACK::BACK::BACK
    private void tratarVoltar() {
        // Removing the marker makes the next start of this screen fetch the client again instead
        // of restoring saved state. A load still running is cancelled, so it reports to no
        // finished screen.
        limparBundle();
        // cancel(false) lets doInBackground run to its end, but AsyncTask then calls onCancelled
        // instead of onPostExecute, so finishAsync is never reached.
        if (tarefa instanceof ObterClienteTask)
            ((ObterClienteTask) tarefa).cancel(false);
        if (recarregarListaClientes) {
            finish();
        } else {
            finish();
        }
    }

    //DATA
    private void popularDados() {
        //Nome
        tvNomeCliente.setText(cliente.getNome());
        //Pessoa
        tvTipoPessoa.setText((cliente.getPessoa().equals("J")) ? "Jurídica" : "Física");
        //Cgc
        tvCgc.setText(FormatUtils.formatarCgc(cliente.getCgc()));
        //Cidade Uf
        if ((cliente.getCidade() != null && cliente.getCidade().trim().length() > 0)
                && (cliente.getUf() != null && cliente.getUf().trim().length() > 0))
            tvCidadeUf.setText(cliente.getCidade() + " / " + cliente.getUf());
        else if ((cliente.getCidade() != null && cliente.getCidade().trim().length() > 0))
            tvCidadeUf.setText(cliente.getCidade());
        else if ((cliente.getUf() != null && cliente.getUf().trim().length() > 0))
            tvCidadeUf.setText(cliente.getUf());
        else
            tvCidadeUf.setText("-");
        //        Codigo
        if (cliente.getCodigo() != null && cliente.getCodigo().trim().length() > 0)
            tvCodigo.setText(cliente.getCodigo());
        else
            tvCodigo.setText("-");
        //Logradouro
        if (cliente.getEndereco() != null && cliente.getEndereco().trim().length() > 0)
            tvLogradouro.setText(cliente.getEndereco());
        else
            tvLogradouro.setText("-");
        //Bairro
        if (cliente.getBairro() != null && cliente.getBairro().trim().length() > 0)
            tvBairro.setText(cliente.getBairro());
        else
            tvBairro.setText("-");
        //Cep
        if (cliente.getCep() != null && cliente.getCep().trim().length() > 0)
            tvCep.setText(FormatUtils.formatarCep(cliente.getCep()));
        else
            tvCep.setText("-");
        //Telefone
        if (cliente.getTelefone() != null && cliente.getTelefone().trim().length() > 0)
            tvTelefone.setText((cliente.getTelefone()));
        else
            tvTelefone.setText("-");
        //Email
        if (cliente.getEmail() != null && cliente.getEmail().trim().length() > 0)
            tvEmail.setText((cliente.getEmail()));
        else
            tvEmail.setText("-");
        //Site
        if (cliente.getSite() != null && cliente.getSite().trim().length() > 0)
            tvSite.setText((cliente.getSite()));
        else
            tvSite.setText("-");

        // Registers this activity again as the click listener of the order button and the cards,
        // replacing the listeners set in onCreate with the same object.
        setListeners();
    }

    private void obterExtras() {
        Intent intent = getIntent();
        this.cliente = intent.getExtras().getParcelable("extra_obj_cliente");
        //idCliente
        this.idCliente = cliente.getId();
        // The intent's client supplies only the id. Clearing it makes onCreate load the full
        // record by id instead of showing the object passed in, unless saved state restores one.
        this.cliente = null;
        //obterCliente
        this.obterCliente = intent.getExtras().getBoolean("extra_ui_obter_cliente");
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; tratarVoltar then removes the marker and cancels the
        // task.
        super.onBackPressed();
        tratarVoltar();
    }

    //        INTERFACE_ONCLICK
    @Override
    public void onClick(View v) {
        // Site, email and phone act only when the trimmed value has more than one character, so a
        // site of "x" is ignored. The address card is registered but has no case here, so taps on
        // it fall to default.
        switch (v.getId()) {
            case R.id.ui_cliente_detalhes_btn_incluir_pedido:
                abrirCriarPedido();
                break;
            case R.id.card_cliente_detalhes_view_site:
                if (cliente.getSite() != null && cliente.getSite().trim().length() > 1)
                    abrirSite();
                break;
            case R.id.card_cliente_detalhes_view_email:
                //send email
                if (cliente.getEmail() != null && cliente.getEmail().trim().length() > 1)
                    abrirEMail();
                break;
            case R.id.card_cliente_detalhes_view_telefone:
                if (cliente.getTelefone() != null && cliente.getTelefone().trim().length() > 1)
                    abrirTelefone();
                break;
            default:
                break;
        }
    }



    private void abrirCriarPedido() {
        // Passes the client currently held by this screen, without fetching it again, to the order
        // screen together with the include flag. Cancel only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage("Novo Pedido?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(ActivityClienteDetalhes.this, ActivityPedidoIncluir.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("extra_obj_cliente", cliente);
                        bundle.putBoolean("extra_acao_incluir_pedido", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private void abrirTelefone() {
        final Intent intent = new Intent(Intent.ACTION_DIAL);
        // Dials the text shown in the view, which is the raw phone value popularDados wrote.
        // ACTION_DIAL opens the dialer with the number but does not place the call.
        intent.setData(Uri.parse("tel:" + tvTelefone.getText().toString()));
        startActivity(intent);
    }

    /// type: email neste caso
    private void abrirEMail() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        // EXTRA_EMAIL takes an array of recipient addresses. createChooser lets the user pick the
        // mail app each time.
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{tvEmail.getText().toString()});
        startActivity(Intent.createChooser(i, "Escolha seu Gerenciador de Email..."));
    }

    private void abrirSite() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + tvSite.getText().toString()));
        //Se o próprio app for o padrão para a URL, abrir no navegador
        ResolveInfo defaultResolution = getPackageManager().resolveActivity(i, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
        // When this app is itself the default handler for the address, the intent is pinned to
        // whatever activity handles a bare https URI, so the page opens outside the app.
        if (defaultResolution.activityInfo.packageName.equals(this.getPackageName())) {
            Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
            ResolveInfo browseResolution = getPackageManager().resolveActivity(browseIntent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
            i.setComponent(new ComponentName(browseResolution.activityInfo.applicationInfo.packageName, browseResolution.activityInfo.name));
        }
        startActivity(i);
    }

    //*****************************************************************************
    //*****************************************************************************
    //******************************* T A S K S ***********************************
    //*****************************************************************************
    //*****************************************************************************

    private void obterDados() {
        // The flags are set before the task starts, so a state save during loading records the
        // task as pending. Each call creates a new task and replaces the reference to any earlier
        // one.
        tarefaPendente = true;
        travarButtons = true;
        tratarLoadings();
        tratarTravarButtons();
        tarefa = new ObterClienteTask(this);
        ((ObterClienteTask) tarefa).execute();
    }

    /**
     * Runs on the main thread, either from onPostExecute or from a retried Handler post. On
     * success it stores and shows the client. A failure with a message shows that message. A
     * failure without one shows a generic text and keeps the order button disabled; this happens
     * when the client is absent both online and offline, or on an exception other than
     * AplicacaoException. Both error dialogs cannot be cancelled and leave the screen through
     * tratarVoltar.
     */
    private void notificarTerminoTarefaObterCliente(boolean result, Cliente mCliente, String erro) {
        tarefaPendente = false;
        travarButtons = false;
        tratarLoadings();
        tratarTravarButtons();
        if (result) {
            this.cliente = mCliente;
            popularDados();
        } else if (erro != null && erro.trim().length() > 0) {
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
            travarButtons = true;
            tratarTravarButtons();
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

    private void editarCliente() {
        // Ignored while a load is pending. On confirm it opens the editor for a result, and
        // onActivityResult reloads the client when the editor returns the reload code.
        if (!travarButtons) {
            new AlertDialog.Builder(this)
                    .setMessage("Editar Cliente?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(ActivityClienteDetalhes.this, ActivityClienteEditar.class);
                            intent.putExtra("extra_obj_cliente", cliente);
                            startActivityForResult(intent, Constants.CODIGO_REQUISICAO_PARA_ACTIVITY_FILHA);
                            limparBundle();
                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    /**
     * As an inner class, the task reaches idCliente and clienteBL through the instance that
     * created it. Results go through the separately settable activity field, which can be nulled
     * and reattached across recreation.
     */
    private class ObterClienteTask extends AsyncTask<String, Void, Boolean> implements TarefaAssincrona {

        private BaseActivityUI activity;
        private boolean sucesso;
        private String mIdCliente;
        private Cliente mCliente;
        private String erro;

        public ObterClienteTask(ActivityClienteDetalhes activity) {
            this.activity = activity;
        }

        /**
         * Counts delivery retries made while no activity is attached. It persists on the task, so
         * retries across several detach periods add up.
         */
        private int tentativasNotificacao = 0;

        @Override
        protected void onPreExecute() {
            this.sucesso = false;
            // The id is read on the main thread before the background work begins.
            this.mIdCliente = ActivityClienteDetalhes.this.idCliente;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            //obter cliente do web service, senão do banco local
            try {
                // The online lookup comes first. Only a null result falls back to the local store;
                // an exception does not. An AplicacaoException keeps its message for the dialog,
                // while any other exception fails with no message.
                mCliente = ActivityClienteDetalhes.this.clienteBL.obterClienteONLINE(mIdCliente);
                if (mCliente == null) {
                    mCliente = ActivityClienteDetalhes.this.clienteBL.obterClienteOFFLINE(mIdCliente);
                    if (mCliente != null)
                        sucesso = true;
                } else
                    sucesso = true;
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
        protected void onPostExecute(Boolean result) {
            finishAsync(result);
        }

        @Override
        public void finishAsync(Boolean result) {
            // With an activity attached, the result goes straight to it. Otherwise a retry is
            // scheduled. For example, with a limit of 3 the detached calls see counts 0, 1 and 2
            // and reschedule, and the fourth detached call does nothing, so the result is dropped.
            if (this.activity != null) {
                ((ActivityClienteDetalhes) this.activity).notificarTerminoTarefaObterCliente(result, this.mCliente, this.erro);
            } else if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
                //Sem activity: tentar notificar de novo em 5 segundos
                Calendar c = Calendar.getInstance();
                // The delay passed below is this target time minus now, which comes to about the
                // configured number of seconds in milliseconds.
                c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
                // Each retry is posted to the main thread.
                Handler t = new Handler(Looper.getMainLooper());
                t.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enters finishAsync, so each retry checks the activity again and
                        // counts against the same limit.
                        finishAsync(result);
                    }
                }, c.getTimeInMillis() - System.currentTimeMillis());
            }
        }
    }

}
