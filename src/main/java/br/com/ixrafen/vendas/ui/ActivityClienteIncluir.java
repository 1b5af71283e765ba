/*
 * Runs a form that registers a new client. The form validates the typed fields, checks the
 * CPF/CNPJ for an existing client in a background task, asks for confirmation, and then inserts
 * the client in a second task. That insert tries the online path first, falls back to the local
 * store, and finally opens the client's detail screen. The activity and its tasks share the
 * cliente, tarefa, tarefaPendente, isCPF and origemDados fields. Across configuration changes,
 * onRetainCustomNonConfigurationInstance detaches the running task and recuperarInstancia
 * reattaches it, with the pending flag kept in the AppUtils bundle.
 */
package br.com.ixrafen.vendas.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.bl.ClienteBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.CgcValidator;
import br.com.ixrafen.vendas.utils.Constants;
import br.com.ixrafen.vendas.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class ActivityClienteIncluir extends BaseActivityUI implements View.OnClickListener {

    private Toolbar toolbar;
    private FloatingActionButton fab_incluir_cliente_done;

    private EditText etNomeCliente;
    private Spinner spTipoPessoa;
    private EditText etCgc;
    private EditText etCodigo;
    private EditText etLogradouro;
    private EditText etBairro;
    private EditText etCidade;
    private Spinner spUf;
    private EditText etCep;
    private EditText etTelefone;
    private EditText etEmail;
    private EditText etSite;

    private Cliente cliente;

    /**
     * Written by IncluirClienteTask on its background thread and read in
     * notificarTerminoTarefaIncluirCliente to pick which success toast to show.
     */
    private ConstantsBL.ENUM_ORIGEM_DADOS origemDados;

    private ClienteBL clienteBL;
    private TextWatcher cep;
    private TextWatcher cpf;
    private TextWatcher cnpj;
    /**
     * Holds whichever task ran last, either a VerificarClienteTask or an IncluirClienteTask, so
     * every use tests it with instanceof before casting.
     */
    private Object tarefa;
    private Object retained;
    /**
     * Static, but encontrarViews rebuilds it on every onCreate, so show and dismiss always act on
     * the dialog of the newest instance.
     */
    private static Dialog progressDialog;

    /**
     * True only from incluirCliente until notificarTerminoTarefaIncluirCliente. While true, back
     * presses are ignored and a recreated instance reopens the progress dialog.
     */
    private boolean tarefaPendente;
    private String erroGenericoWebservice;
    private boolean isCPF;
    private boolean isCNPJ;

    private static final String KEY_TAREFA_PENDENTE = "key_tarefa_pendente";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ui_cliente_incluir);

        clienteBL = new ClienteBL(this);
        cliente = new Cliente();
        tarefaPendente = false;

        obterExtras();
        encontrarViews();
        setListeners();

        // The marker is written only in onSaveInstanceState and removed by limparBundle before the
        // screen finishes, so restoration runs only after a save that was not followed by leaving
        // this screen.
        if(AppUtils.getInstance().bundleExisteDados("id_ui_10")) {
            recuperarInstancia();
        }

        // Runs after recuperarInstancia so that a restored tarefaPendente of true brings the
        // progress dialog back during an insert in progress.
        tratarLoadings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retorno = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The boolean argument is not read; the up button and the back key both lead to
                // the same "leave without saving" confirmation.
                tratarVoltar(true);
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }
        return retorno;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Only the presence of this key matters; its value is never read.
        AppUtils.getInstance().bundlePut("id_ui_10", "nothing here");
        // Needed because recuperarInstancia unboxes this value without a null check, so it must be
        // stored whenever the marker above is.
        AppUtils.getInstance().bundlePut(KEY_TAREFA_PENDENTE, tarefaPendente);
    }


    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Detaches the running insert or check task from this instance before a configuration
        // change, so it no longer points at the activity being destroyed. The task, or null, is
        // handed to the next instance through getLastCustomNonConfigurationInstance.
        if(tarefa instanceof IncluirClienteTask){
            // Only an insert task that has not been cancelled is detached; a cancelled one keeps
            // its reference.
            if(!(((IncluirClienteTask) tarefa).isCancelled())){
                ((IncluirClienteTask)tarefa).setActivity(null);
            }
        }
        if(tarefa instanceof VerificarClienteTask){
            ((VerificarClienteTask)tarefa).activity = null;
        }
        return tarefa;
    }

    @Override protected void recuperarInstancia() {

        // Relies on onSaveInstanceState having stored the flag together with the "id_ui_10"
        // marker.
        tarefaPendente = (Boolean) AppUtils.getInstance().bundleGet(KEY_TAREFA_PENDENTE);
        // This is null when no task was started before the change, and then tarefa stays null.
        retained = getLastCustomNonConfigurationInstance();

        // Points the retained task at this new instance, so its pending or delayed result is
        // delivered here instead of to the destroyed one.
        if(retained instanceof IncluirClienteTask){
            tarefa = ((IncluirClienteTask) retained);
            ((IncluirClienteTask)tarefa).setActivity(ActivityClienteIncluir.this);
        }
        if(retained instanceof VerificarClienteTask){
            tarefa = retained;
            ((VerificarClienteTask)tarefa).activity = ActivityClienteIncluir.this;
        }

    }

    @Override protected void encontrarViews() {

        fab_incluir_cliente_done = (FloatingActionButton) findViewById(R.id.fab_ui_cliente_incluir_confirmar);

        etNomeCliente = (EditText) findViewById(R.id.et_card_clientes_incluir_txt_nome);
        spTipoPessoa = (Spinner) findViewById(R.id.sp_card_clientes_incluir_txt_tipo_pessoa);
        etCgc = (EditText) findViewById(R.id.et_card_clientes_incluir_txt_cgc);
        etCodigo = (EditText) findViewById(R.id.et_card_clientes_incluir_txt_codigo);
        etLogradouro = (EditText) findViewById(R.id.et_card_clientes_incluir_txt_logradouro);
        etBairro = (EditText) findViewById(R.id.et_card_clientes_incluir_txt_bairro);
        etCidade = (EditText) findViewById(R.id.et_card_clientes_incluir_txt_cidade);
        spUf = (Spinner) findViewById(R.id.sp_card_clientes_incluir_ufs);
        etCep = (EditText) findViewById(R.id.et_card_clientes_incluir_txt_cep);
        etTelefone = (EditText) findViewById(R.id.et_card_clientes_incluir_txt_telefone);
        etEmail = (EditText) findViewById(R.id.et_card_clientes_incluir_txt_mail);
        etSite = (EditText) findViewById(R.id.et_card_clientes_incluir_txt_site);

        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show up button
        ActionBar ab = getSupportActionBar();
        // Safe to dereference because setSupportActionBar was given the toolbar just above.
        ab.setDisplayHomeAsUpEnabled(true);

        AndroidUtils.getInstance().tratarTheme(this);

        // Not cancelable, so the user cannot dismiss it while an insert is running; only
        // tratarLoadings and notificarTerminoTarefaIncluirCliente close it.
        progressDialog = new Dialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setContentView(R.layout.dialog_progress_default);
        ((TextView)progressDialog.findViewById(R.id.dialgo_progress_txt_mensagem_loading)).setText("Cadastrando cliente ...");
        progressDialog.setTitle(getString(R.string.loading));
        progressDialog.setCancelable(false);

    }

    @Override protected void setListeners() {
        fab_incluir_cliente_done.setOnClickListener(this);

        // The CEP field gets its input mask watcher once, for the life of the activity.
        cep = AndroidUtils.getInstance().insert("cep", etCep);

        etCep.addTextChangedListener(cep);

        // Both CPF and CNPJ watchers are created up front, but the spinner listener keeps only one
        // of them attached to the CGC field at a time.
        cpf = AndroidUtils.getInstance().insert("cpf", etCgc);
        cnpj = AndroidUtils.getInstance().insert("cnpj", etCgc);

        spTipoPessoa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {
                // Position 0 is the legal-entity type, matching criarObjetoCliente, which maps it
                // to "J". Removing a watcher that is not attached has no effect, so the first
                // selection simply adds the CNPJ mask.
                if(pos == 0){
                    etCgc.removeTextChangedListener(cpf);
                    etCgc.addTextChangedListener(cnpj);
                }

                if(pos == 1){
                    etCgc.removeTextChangedListener(cnpj);
                    etCgc.addTextChangedListener(cpf);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

    }

    private void popularDados() {
    }

    private void tratarLoadings(){
        if(tarefaPendente){
            progressDialog.show();
        }else{
            progressDialog.dismiss();
        }
    }

    private void criarObjetoCliente() {

        // Copies the raw text, so surrounding spaces that validar trimmed before checking are kept
        // here; only CGC and CEP are unmasked.
        cliente.setNome(etNomeCliente.getText().toString());
        cliente.setCgc(AndroidUtils.getInstance().unmask(etCgc.getText().toString()));
        cliente.setCodigo(etCodigo.getText().toString());
        // For example, position 1 produces pessoa "F"; any position other than 0 does the same.
        cliente.setPessoa(spTipoPessoa.getSelectedItemPosition() == 0 ? "J" : "F");
        cliente.setEndereco(etLogradouro.getText().toString());
        cliente.setBairro(etBairro.getText().toString());
        cliente.setCidade(etCidade.getText().toString());
        cliente.setCep(AndroidUtils.getInstance().unmask(etCep.getText().toString()));
        cliente.setTelefone(etTelefone.getText().toString());
        cliente.setEmail(etEmail.getText().toString());
        cliente.setSite(etSite.getText().toString());

        cliente.setEditado(true);

        // The "Selecione" placeholder leaves the UF untouched, so the UF is set only when a real
        // state is chosen.
        if(!spUf.getSelectedItem().toString().equals("Selecione"))
            cliente.setUf(spUf.getSelectedItem().toString());

    }

    private void obterExtras() {
        Intent intent = getIntent();

        if(intent.getExtras() != null){
        }
    }

    @Override
    public void onBackPressed() {
        // While an insert is pending the back key does nothing, which keeps the task's result from
        // reaching a finished screen.
        if(!tarefaPendente){
            tratarVoltar(true);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.fab_ui_cliente_incluir_confirmar:
                validar();
                break;
        }

    }


    /**
     * Checks every field so that all errors show at once, while viewErro remembers only the first
     * failing field in form order for focusing. For example, a 2-letter name and an email "x@"
     * both get errors, but focus goes to the name.
     */
    private void validar() {

        boolean validado = true;
        View viewErro = null;
        isCPF = false;
        isCNPJ = false;

        String nome          = AndroidUtils.getInstance().unmask(etNomeCliente.getText().toString().trim());
        String cgc          = AndroidUtils.getInstance().unmask(etCgc.getText().toString().trim());
        String codigo        = etCodigo.getText().toString().trim();
        String endereco      = etLogradouro.getText().toString().trim();
        String bairro        = etBairro.getText().toString().trim();
        String cidade        = etCidade.getText().toString().trim();
        String telefone      = etTelefone.getText().toString().trim();
        String email         = etEmail.getText().toString().trim();
        String site          = etSite.getText().toString().trim();


        // The length test alone already covers empty input; for example, "Jo" (2 characters) fails
        // and "Ana" passes.
        if (nome.isEmpty() || nome.length() < 3) {
            etNomeCliente.setError("pelo menos 3 caracteres");
            viewErro = etNomeCliente;
            validado = false;
        } else{
            if(nome.length() > 200){
                etNomeCliente.setError("o tamanho máximo é 200 caracteres");
                viewErro = etNomeCliente;
                validado = false;
            } else{
                etNomeCliente.setError(null);
            }
        }

        // The CPF/CNPJ check further down may replace this message for the same field.
        if (cgc.isEmpty() || cgc.length() <= 0) {
            etCgc.setError("preencha o CPF/CNPJ");
            if(viewErro == null)
                viewErro = etCgc;
            validado = false;
        } else{
            etCgc.setError(null);
        }

        if(codigo.length() > 20){
            etCodigo.setError("o tamanho máximo é 20 caracteres");
            if(viewErro == null)
                viewErro = etCodigo;
            validado = false;
        } else{
            etCodigo.setError(null);
        }

        if (endereco.length() > 255) {
            etLogradouro.setError("o tamanho máximo é 255 caracteres");
            if(viewErro == null)
                viewErro = etLogradouro;
            validado = false;
        } else{
            etLogradouro.setError(null);
        }

        if (bairro.length() > 50) {
            etBairro.setError("o tamanho máximo é 50 caracteres");
            if(viewErro == null)
                viewErro = etBairro;
            validado = false;
        } else{
            etBairro.setError(null);
        }

        if (cidade.length() > 100) {
            etCidade.setError("o tamanho máximo é 100 caracteres");
            if(viewErro == null)
                viewErro = etCidade;
            validado = false;
        } else{
            etCidade.setError(null);
        }

        if (telefone.length() > 50) {
            etTelefone.setError("o tamanho máximo é 50 caracteres");
            if(viewErro == null)
                viewErro = etTelefone;
            validado = false;
        } else{
            etTelefone.setError(null);
        }

        if (email.length() > 120) {
            etEmail.setError("o tamanho máximo é 120 caracteres");
            if(viewErro == null)
                viewErro = etEmail;
            validado = false;
        } else{
            // An empty email is accepted, because the pattern is only enforced when the field has
            // content.
            if(!Patterns.EMAIL_ADDRESS.matcher(email).matches() && email.length() > 0){
                etEmail.setError("digite um email válido");
                if(viewErro == null)
                    viewErro = etEmail;
                validado = false;
            } else{
                etEmail.setError(null);
            }
        }

        if (site.length() > 60) {
            etSite.setError("o tamanho máximo é 60 caracteres");
            if(viewErro == null)
                viewErro = etSite;
            validado = false;
        } else{
            etSite.setError(null);
        }

        // The number is tried against both validators, and either one accepting it is enough.
        // isCPF later chooses the wording of the duplicate-client message.
        if(CgcValidator.isValidCPF(cgc)){
            isCPF = true;
        }

        if(CgcValidator.isValidCNPJ(cgc)){
            isCNPJ = true;
        }

        if(isCNPJ || isCPF){
            etCgc.setError(null);
        } else {
            if(viewErro == null)
                viewErro = etCgc;
            validado = false;
            etCgc.setError("preencha um número válido");
        }

        // Only a fully valid form builds the client and starts the duplicate check; the insert
        // confirmation waits for that task's result.
        if(validado) {
            criarObjetoCliente();
            verificarCliente();
        } else{
            if(viewErro != null){
                // Hides the soft keyboard before moving focus to the first invalid field.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                viewErro.requestFocus();
            }
        }

    }

    private String gerarIdClienteLocal(){
        return ""+(Math.abs(new Random().nextLong()));
    }

    private void verificarCliente() {
        // Unlike incluirCliente, this leaves tarefaPendente false and shows no progress dialog, so
        // the button stays active during the check.
        tarefa = new VerificarClienteTask();
        ((VerificarClienteTask)tarefa).execute();
    }

    private void incluirCliente(){
        // Set before the task starts so that a save or back press during the insert already sees
        // it; disabling the button prevents a second concurrent insert.
        tarefaPendente = true;
        fab_incluir_cliente_done.setEnabled(false);
        progressDialog.show();
        tarefa = new IncluirClienteTask(this);
        ((IncluirClienteTask)tarefa).execute();
    }

    private void confirmarIncluirCliente(){
        // Reached only when the duplicate check returned 0; "Ok" starts the insert and "Cancelar"
        // leaves the form as it is.
        new AlertDialog.Builder(this)
                .setMessage("Inserir Cliente?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        incluirCliente();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private void limparBundle(){
        // Removing the marker ensures that the next launch of this screen does not restore a stale
        // state.
        AppUtils.getInstance().removeFromBundle("id_ui_10");
    }

    private void tratarVoltar(){

        limparBundle();

        Intent intent = new Intent();
        intent.putExtra("extra_acao_recarregar_lista_clientes", true);
        setResult(Constants.RESULT_CODE_RECARREGAR_DADOS, intent);
        finish();
    }

    private void irDetalhesCliente(){

        // The details screen receives the client returned by the insert; this screen clears its
        // marker and finishes, so back does not return to the form.
        Intent intent = new Intent(this, ActivityClienteDetalhes.class);

        intent.putExtra("extra_obj_cliente", cliente);
        intent.putExtra("extra_ui_obter_cliente", true);
        startActivity(intent);
        limparBundle();
        finish();

    }

    /**
     * Both buttons close only the dialog or the screen; no result is set for the caller on this
     * path.
     */
    private void tratarVoltar(boolean confirm){

        new AlertDialog.Builder(this)
                .setMessage("Sair sem salvar?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        limparBundle();
                        finish();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Result codes are read by notificarTerminoTarefaVerificarCliente: 0 continues to confirmation
     * and 1 reports a duplicate. This task sets -1 itself when the check throws.
     */
    private class VerificarClienteTask extends AsyncTask<Void, Void, Integer> {

        private Cliente mCliente;
        private String erroGenerico;
        private int retorno;
        /**
         * Starts as the creating instance; onRetainCustomNonConfigurationInstance clears it and
         * recuperarInstancia sets it to the new instance.
         */
        private ActivityClienteIncluir activity = ActivityClienteIncluir.this;
        private int tentativasNotificacao = 0;

        @Override
        protected void onPreExecute() {
            retorno = 0;
            // Taken on the UI thread before the background step, so the check and the later
            // hand-over use this same object.
            mCliente = cliente;
            erroGenerico = "";
        }

        @Override
        protected Integer doInBackground(Void... params) {

            try {
                retorno = clienteBL.verificarCgcOFFLINE(mCliente);
            }catch(Exception ex){
                // The message is kept in the task but not passed on; the activity shows only a
                // generic toast for -1.
                erroGenerico = ex.getMessage();
                retorno = -1;
            }

            return retorno;

        }

        @Override
        protected void onPostExecute(final Integer retorno) {
            // Like IncluirClienteTask.finishAsync. An instance recreated meanwhile takes over the
            // checked client and its CPF/CNPJ kind.
            if(activity != null){
                activity.cliente = mCliente;
                activity.isCPF = isCPF;
                activity.notificarTerminoTarefaVerificarCliente(retorno);
            } else if(tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK){
                // With N equal to QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK, there are at most N
                // reposts, each after TEMPO_RETENTAR_NOTIFICACAO_TERMINO seconds. If no instance
                // is attached by then, the result is dropped.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        onPostExecute(retorno);
                    }
                }, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO * 1000);
            }
        }
    }

    /**
     * Any code other than 0, 1 or -1 produces no reaction.
     */
    private void notificarTerminoTarefaVerificarCliente(int retorno){

        if(retorno == 0){

            etCgc.setError(null);
            confirmarIncluirCliente();
        }

        if(retorno == 1){
            etCgc.setError("Já existe um cliente com esse número");
            // isCPF false makes the message name a CNPJ, including when only the CNPJ validator
            // accepted the number.
            AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(ActivityClienteIncluir.this, "Já existe um cliente com esse " + (isCPF ? "CPF" : "CNPJ"));
            builder.show();
        }

        if(retorno == -1){
            L.s(this, "Ocorreu um erro ao tentar validar os dados");
        }

    }



    /**
     * Holds its screen through TarefaAssincrona.setActivity so that the retain/restore methods can
     * swap it across configuration changes.
     */
    private class IncluirClienteTask extends AsyncTask<String, Void, Boolean> implements TarefaAssincrona {

        private boolean sucesso;
        private List<Cliente> marrCliente;
        private List<Cliente> marrTemp;
        private BaseActivityUI activity;
        private String erro;
        private int tentativasNotificacao = 0;

        public IncluirClienteTask(ActivityClienteIncluir activity) {
            super();
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {

            sucesso = false;
        }

        @Override
        protected Boolean doInBackground(String... params) {


            try{

                // The business layer takes and returns lists, so the single client is wrapped
                // here, and the first returned element is the one passed back later.
                marrTemp = new ArrayList<Cliente>();
                marrTemp.add(cliente);
                marrCliente = clienteBL.incluirClientesONLINE(marrTemp, false);

                if(marrCliente == null){//se funcionar online, não irá inserir offline

                    marrCliente = clienteBL.incluirClientesOFFLINE(marrTemp);

                    if(marrCliente != null) {
                        sucesso = true;
                        // Reached only when the online call returned null and the local insert
                        // produced a list.
                        origemDados = ConstantsBL.ENUM_ORIGEM_DADOS.SQLITE;
                    }
                }else{
                    sucesso = true;
                    origemDados = ConstantsBL.ENUM_ORIGEM_DADOS.WEBSERVICE;
                }


            }catch (AplicacaoException ex){

                sucesso = false;
                erro = ex.getMessage();

            }catch(Exception ex){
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
            // Delivers the first inserted client, or null when no list came back.
            if (this.activity != null){
                ((ActivityClienteIncluir)this.activity).notificarTerminoTarefaIncluirCliente(result, marrCliente != null && marrCliente.get(0) != null ? marrCliente.get(0) : null, erro);
            } else{
                // no activity attached (e.g. during rotation): retry a few times after a delay
                if(tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK){
                    final Boolean r = result;
                    // The Calendar arithmetic yields a delay equal to
                    // TEMPO_RETENTAR_NOTIFICACAO_TERMINO seconds in milliseconds, the same delay
                    // VerificarClienteTask computes as seconds times 1000.
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
                    Handler timer = new Handler(Looper.getMainLooper());
                    timer.postDelayed(new Runnable() {
                        public void run() {

                            finishAsync(r);
                        }
                    }, c.getTimeInMillis() - System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Clears the pending state and restores the button and dialog before branching, so both
     * success and failure leave the form usable.
     */
    private void notificarTerminoTarefaIncluirCliente(Boolean result, Cliente mCliente, String erro){

        tarefaPendente = false;
        fab_incluir_cliente_done.setEnabled(true);
        progressDialog.dismiss();

        if(result){
            // The two toasts distinguish a save that reached the webservice from one stored only
            // locally.
            if(origemDados == ConstantsBL.ENUM_ORIGEM_DADOS.WEBSERVICE){
                L.s(this, "Cliente adicionado com sucesso");
            } else {
                L.s(this, "Cliente adicionado com sucesso", true);
            }
            // Replaces the form's client with the one the business layer returned before it is
            // handed to the details screen.
            cliente = mCliente;
            irDetalhesCliente();
        } else{//erro
            // A blank or missing message falls back to the generic error string resource.
            if(erro != null && erro.trim().length() > 0){
                AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(this, erro);
                builder.show();
            } else{
                AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(this, getString(R.string.erro_desconhecido_discreto));
                builder.show();
            }
        }



    }
}
