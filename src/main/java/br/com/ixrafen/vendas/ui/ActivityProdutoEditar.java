/*
 * Lets the user edit a product received as the "extra_produto" parcelable and save it. A FAB click
 * runs validar, which checks the fields, copies them into produto and starts VerificarProdutoTask
 * to check the code offline. A result of 0 opens a confirmation dialog, and Ok starts
 * AtualizarProdutoTask, which tries an online update and falls back to an offline save. Across
 * recreation, tarefaPendente and a marker are kept in the AppUtils bundle. The running task is
 * handed over through onRetainCustomNonConfigurationInstance, with its activity reference cleared
 * and then set again in recuperarInstancia.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.bl.GrupoBL;
import br.com.ixrafen.vendas.businesslayer.bl.ProdutoBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.listener.MonetarioTextWatcherGenerico;
import br.com.ixrafen.vendas.model.Grupo;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.Constants;
import br.com.ixrafen.vendas.utils.ConverterUtils;
import br.com.ixrafen.vendas.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ActivityProdutoEditar extends BaseActivityUI implements View.OnClickListener {
    /**
     * Key under which tarefaPendente is stored in the AppUtils bundle, so a recreated instance
     * knows whether to show the progress dialog again.
     */
    private static final String KEY_TAREFA_PENDENTE_PRODUTO_EDITAR = "key_tarefa_pendente";


    /**
     * Static, so it is shared by every instance; encontrarViews replaces it on each onCreate, so
     * it always points at the dialog of the newest instance.
     */
    private static Dialog progressDialog;
    /**
     * Starts as an empty Produto and is replaced by the intent extra. atualizarObjeto edits it in
     * place, and both tasks read it.
     */
    private Produto produto;
    private List<Grupo> arrGrupo;
    /**
     * True from atualizarProduto until notificarTerminoTarefaAtualizarProduto; tratarLoadings
     * reads it after recreation to decide whether the progress dialog is shown.
     */
    private boolean tarefaPendente;
    /**
     * Written by AtualizarProdutoTask on its background thread and read when the update finishes,
     * to choose which success message is shown.
     */
    private ConstantsBL.ENUM_ORIGEM_DADOS origemDados;
    private Toolbar toolbar;

    /**
     * Holds whichever update or check task was started last; it is typed Object because the two
     * task classes share no common type here.
     */
    private Object tarefa;
    private Object retained;

    private GrupoBL grupoBL;
    private ProdutoBL produtoBL;

    private LinearLayout viewImagem;
    private ImageView imgProduto;
    private EditText etCodigo;
    private EditText etNome;
    private EditText etUnidade;
    private EditText etDescricao;
    private EditText etValor;

    private TextView tvButtonAlterarImg;

    private FloatingActionButton fab_editar_produto_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_produto_editar);
        produto = new Produto();
        produtoBL = new ProdutoBL(this);
        tarefaPendente = false;
        encontrarViews();
        setListeners();
        obterExtras();
        popularDados();

        // The marker is present only when onSaveInstanceState ran and limparBundle has not removed
        // it since, meaning this is a recreation rather than a fresh start.
        if (AppUtils.getInstance().bundleExisteDados("id_ui_9")) {
            recuperarInstancia();
        }
        tratarLoadings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ui_produto_editar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow goes through the same "leave without saving" confirmation as the
                // back key.
                tratarVoltar(true);
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }
        return retorno;
    }

    @Override
    protected void encontrarViews() {
        fab_editar_produto_done = (FloatingActionButton) findViewById(R.id.fab_ui_produto_editar_confirmar_alterar);

        etNome = (EditText) findViewById(R.id.et_card_produto_editar_txt_nome);
        etCodigo = (EditText) findViewById(R.id.et_card_produto_editar_txt_codigo);
        etUnidade = (EditText) findViewById(R.id.et_card_produto_editar_txt_unidade);
        etValor = (EditText) findViewById(R.id.et_card_produto_editar_txt_valor);
        etDescricao = (EditText) findViewById(R.id.et_card_produto_editar_txt_descricao);

        imgProduto = (ImageView) findViewById(R.id.card_produto_editar_img);
        tvButtonAlterarImg = (TextView) findViewById(R.id.card_produto_editar_tvbutton_alterar_imagem);
        viewImagem = (LinearLayout) findViewById(R.id.card_produto_editar_view_imagem);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTypeFace();

        AndroidUtils.getInstance().tratarTheme(this);
        // The dialog is not cancelable, so the user cannot close it while an update runs; only
        // notificarTerminoTarefaAtualizarProduto or tratarLoadings dismiss it.
        progressDialog = new Dialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setContentView(R.layout.dialog_progress_default);
        ((TextView) progressDialog.findViewById(R.id.dialgo_progress_txt_mensagem_loading)).setText("Atualizando produto ...");
        progressDialog.setTitle(getString(R.string.loading));
        progressDialog.setCancelable(false);
    }

    private void setTypeFace() {
        AndroidUtils.setRobotoMedium(this, tvButtonAlterarImg);
    }

    @Override
    protected void setListeners() {
        fab_editar_produto_done.setOnClickListener(this);
        viewImagem.setOnClickListener(this);
        // The watcher formats the text as currency while the user types; tratarValor and
        // tratarReplace strip that formatting back to digits.
        etValor.addTextChangedListener(new MonetarioTextWatcherGenerico(etValor));
    }

    private void popularDados() {
        // Copies produto into the fields. Without intent extras this is the empty Produto created
        // in onCreate.
        etNome.setText(produto.getNome());
        etCodigo.setText(produto.getCodigo());
        etUnidade.setText(produto.getUnidade());
        etValor.setText(ConverterUtils.getInstance().doubleToCurrency(produto.getPrecoTabela()));
        etDescricao.setText(produto.getDescricao());
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values go to the AppUtils singleton, not to outState; the marker string is only
        // tested for presence, never for its content.
        AppUtils.getInstance().bundlePut("id_ui_9", "nothing here");
        AppUtils.getInstance().bundlePut(KEY_TAREFA_PENDENTE_PRODUTO_EDITAR, tarefaPendente);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The task's link to this instance is cleared before it is destroyed, so a finishing task
        // retries its notification instead of calling a dead activity.
        if (tarefa instanceof AtualizarProdutoTask && !((AtualizarProdutoTask) tarefa).isCancelled())
            ((AtualizarProdutoTask) tarefa).setActivity(null);
        if (tarefa instanceof VerificarProdutoTask)
            ((VerificarProdutoTask) tarefa).activity = null;
        return tarefa;
    }

    @Override
    protected void recuperarInstancia() {
        // Restores the flag written in onSaveInstanceState; the task object itself comes from the
        // non-configuration instance on the next line.
        tarefaPendente = (Boolean) AppUtils.getInstance().bundleGet(KEY_TAREFA_PENDENTE_PRODUTO_EDITAR);
        retained = getLastCustomNonConfigurationInstance();
        // The retained object is used only when it is an update or check task; anything else is
        // ignored.
        if (retained instanceof AtualizarProdutoTask) {
            tarefa = (AtualizarProdutoTask) retained;
            ((AtualizarProdutoTask) tarefa).setActivity(this);
        }
        if (retained instanceof VerificarProdutoTask) {
            tarefa = retained;
            ((VerificarProdutoTask) tarefa).activity = this;
        }
    }

    /**
     * Sorts arrGrupo in place by Grupo's natural order and collects the descriptions, or uses the
     * single entry "Sem grupos" when the list is null or empty.
     */
    private void popularGrupos() {
        List<String> listGrupos = new ArrayList<String>();
        int index = 0;
        if (arrGrupo != null && arrGrupo.size() > 0) {
            Collections.sort(arrGrupo);
            for (Grupo g : arrGrupo) {
                listGrupos.add(g.getDescricao());
                if (g.getDescricao().equals("GRUPO 001")) {

                }
                index++;
            }
        } else
            listGrupos.add("Sem grupos");
        ArrayAdapter<String> adapter = null;
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, listGrupos);
        adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Copies the fields untrimmed, although validar checked trimmed copies. The unit is
     * upper-cased, and the product is flagged as edited.
     */
    private void atualizarObjeto() {
        produto.setNome(etNome.getText().toString());
        produto.setCodigo(etCodigo.getText().toString());
        produto.setDescricao(etDescricao.getText().toString());
        produto.setUnidade(etUnidade.getText().toString().toUpperCase());
        produto.setPrecoTabela(tratarValor());
        produto.setEditado(true);
    }

    /**
     * Strips the currency formatting and reads the result as cents: "R$ 1.234,56" becomes
     * "123456", giving 1234.56. An empty result gives 0.
     */
    private double tratarValor() {
        String valor = tratarReplace(etValor.getText().toString());
        return valor.trim().length() > 0 ? Double.parseDouble(valor) / 100 : 0;
    }

    private String tratarReplace(String s) {
        // "[R$]" is a character class, so it removes every R and $ on its own. The later
        // replacements remove commas, dots and plain spaces, leaving only the digits.
        return s.replaceAll("[R$]", "").replaceAll("[R]", "").replaceAll("[$]", "").replaceAll("[,]", "").replaceAll("[.]", "").replaceAll("[ ]", "");
    }

    private void obterExtras() {
        Intent intent = getIntent();
        // Replaces the default product only when the intent carries extras; the value read is
        // whatever was stored under "extra_produto".
        if (intent.getExtras() != null)
            produto = (Produto) intent.getExtras().getParcelable("extra_produto");
    }

    /**
     * Keeps the dialog consistent with tarefaPendente after onCreate: it is shown while an update
     * was still running before recreation and hidden otherwise.
     */
    private void tratarLoadings() {
        if (tarefaPendente) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key always asks for confirmation, even when nothing was changed.
        tratarVoltar(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.card_produto_editar_view_imagem:
                // The image area shows only a short "in development" message.
                L.s(this, "Em Desenvolvimento");
                break;
            case R.id.fab_ui_produto_editar_confirmar_alterar:
                validar();
                break;
        }
    }

    /**
     * Checks every field rather than stopping at the first error. Each field's error is set or
     * cleared, and the first invalid field, in screen order (name, code, value, unit,
     * description), receives focus.
     */
    private void validar() {
        View view = null;
        boolean valid = true;
        String nome = etNome.getText().toString().trim();
        String codigo = etCodigo.getText().toString().trim();
        String valor = etValor.getText().toString().trim();
        String unidade = etUnidade.getText().toString().trim();
        String descricao = etDescricao.getText().toString().trim();

        // An empty name is caught by the same branch as a short one; valid names are 3 to 100
        // characters after trimming.
        if (nome.isEmpty() || nome.length() < 3) {
            view = etNome;
            etNome.setError("pelo menos 3 caracteres");
            valid = false;
        } else {
            if (nome.length() > 100) {
                view = etNome;
                etNome.setError("o tamanho máximo é 100 caracteres");
                valid = false;
            } else {
                etNome.setError(null);
            }
        }
        // The code must be 3 to 20 characters after trimming.
        if (codigo.isEmpty() || codigo.length() < 3) {
            if (view == null) view = etCodigo;
            etCodigo.setError("pelo menos 3 caracteres");
            valid = false;
        } else {
            if (codigo.length() > 20) {
                if (view == null) view = etCodigo;
                etCodigo.setError("o tamanho máximo é 20 caracteres");
                valid = false;
            } else {
                etCodigo.setError(null);
            }
        }
        // A value such as "R$ " that strips to nothing counts as empty; a zero value passes here
        // and is rejected later by validarValor.
        if (valor.isEmpty() || tratarReplace(valor).length() <= 0) {
            if (view == null) view = etValor;
            etValor.setError("preencha o valor");
            valid = false;
        } else {
            etValor.setError(null);
        }
        // The unit and the description have only upper limits, so they may be left empty.
        if (unidade.length() > 5) {
            if (view == null) view = etUnidade;
            etUnidade.setError("o tamanho máximo é 5 caracteres");
            valid = false;
        } else {
            etUnidade.setError(null);
        }
        if (descricao.length() > 2000) {
            if (view == null) view = etDescricao;
            etDescricao.setError("o tamanho máximo é 2000 caracteres");
            valid = false;
        } else {
            etDescricao.setError(null);
        }

        if (valid) {
            // atualizarObjeto must run before validarValor, because that check reads the price
            // from produto rather than from the field.
            atualizarObjeto();
            if (validarValor()) {
                verificarProduto();
            }
        } else {
            if (view != null) {
                // Hides the soft keyboard while focus moves to the first invalid field.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                view.requestFocus();
            }
        }
    }

    /**
     * Rejects a price of zero or less: "R$ 0,00" strips to "000", which passes validar, but it
     * parses to 0.0 and fails here.
     */
    private boolean validarValor() {
        boolean valida = true;
        if (produto.getPrecoTabela() > 0) {
            etValor.setError(null);
        } else {
            valida = false;
            etValor.setError("preencha um valor acima de 0,00");
        }
        return valida;
    }

    private void verificarProduto() {
        // Storing the task in tarefa lets it be handed to a recreated instance if the screen
        // rotates during the check.
        tarefa = new VerificarProdutoTask();
        ((VerificarProdutoTask) tarefa).execute();
    }

    /**
     * Asks for confirmation, but Ok only shows the "in development" message and closes the dialog.
     */
    private void deletarProduto() {
        new AlertDialog.Builder(this)
                .setMessage("Remover Produto?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        L.s(ActivityProdutoEditar.this, "Em Desenvolvimento");
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Reached only after the code check returns 0; Ok starts the update, and Cancelar leaves the
     * form as it is.
     */
    private void confirmarAtualizar() {
        new AlertDialog.Builder(this)
                .setMessage("Atualizar Produto?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        atualizarProduto();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private void obterGrupos() {
        // The loaded groups reach the screen only through arrGrupo and
        // notificarTerminoTarefaGrupos.
        ObterGruposTask mTask = new ObterGruposTask();
        mTask.execute();
    }

    /**
     * Marks the update as pending and disables the FAB so the update cannot be sent twice;
     * notificarTerminoTarefaAtualizarProduto undoes all three steps.
     */
    private void atualizarProduto() {
        tarefaPendente = true;
        fab_editar_produto_done.setEnabled(false);
        progressDialog.show();
        tarefa = new AtualizarProdutoTask(this);
        ((AtualizarProdutoTask) tarefa).execute();
    }

    private void limparBundle() {
        // Removes the recreation marker so a later onCreate does not try to restore state that
        // belongs to this screen.
        AppUtils.getInstance().removeFromBundle("id_ui_9");
    }

    /**
     * Used after a successful save: it returns RESULT_CODE_RECARREGAR_DADOS with a true
     * "extra_acao_recarregar_lista_produtos" flag so the caller reloads its product list.
     */
    private void tratarVoltar() {
        limparBundle();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_acao_recarregar_lista_produtos", true);
        intent.putExtras(bundle);
        setResult(Constants.RESULT_CODE_RECARREGAR_DADOS, intent);
        finish();
    }

    /**
     * On Ok, clears the marker and finishes with result code 1002 and an empty intent, discarding
     * the edits; Cancelar keeps the user on the form.
     */
    private void tratarVoltar(boolean confirmar) {
        new AlertDialog.Builder(this)
                .setMessage("Sair sem salvar?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        limparBundle();
                        Intent intent = new Intent();
                        setResult(1002, intent);
                        finish();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Saves produto in the background and reports the outcome through finishAsync. The activity
     * reference can be detached and reattached across recreation.
     */
    private class AtualizarProdutoTask extends AsyncTask<String, Void, Boolean> implements TarefaAssincrona {
        private boolean sucesso;
        private BaseActivityUI activity;
        private List<Produto> marrProduto;
        private String erro;
        /**
         * Counts retries made while no activity is attached, so they stop once the configured
         * limit is reached.
         */
        private int tentativasNotificacao = 0;

        public AtualizarProdutoTask(ActivityProdutoEditar activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            sucesso = false;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                marrProduto = new ArrayList<>();
                marrProduto.add(produto);
                // Only existing records are sent online; a new record, or an online update that
                // returns false, falls through to the offline save below.
                if (!ProdutoBL.isRegistroNovo(produto)) {
                    sucesso = produtoBL.atualizarProdutosONLINE(marrProduto, false);
                }
                if (!sucesso) {
                    sucesso = produtoBL.atualizarProdutosOFFLINE(marrProduto);
                    if (sucesso)
                        origemDados = ConstantsBL.ENUM_ORIGEM_DADOS.SQLITE;
                } else {
                    origemDados = ConstantsBL.ENUM_ORIGEM_DADOS.WEBSERVICE;
                }
            } catch (AplicacaoException ex) {
                sucesso = false;
                erro = ex.getMessage();
            } catch (Exception ex) {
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
            if (activity != null) {
                ((ActivityProdutoEditar) activity).notificarTerminoTarefaAtualizarProduto(result, erro);
            } else {
                // activity is being recreated: retry the notification up to 3 times, 5 seconds apart
                if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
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
        }
    }

    /**
     * Clears the pending state in all cases. On success it shows a message whose variant depends
     * on the data origin and returns to the caller; on failure it shows an alert with the task's
     * error, or a generic one.
     */
    private void notificarTerminoTarefaAtualizarProduto(Boolean result, String erro) {
        tarefaPendente = false;
        fab_editar_produto_done.setEnabled(true);
        progressDialog.dismiss();
        if (result) {
            if (origemDados == ConstantsBL.ENUM_ORIGEM_DADOS.WEBSERVICE)
                L.s(this, "Produto atualizado com sucesso");
            else
                L.s(this, "Produto atualizado com sucesso",true);
            tratarVoltar();
        } else {
            if (erro != null && erro.trim().length() > 0) {
                AlertDialog.Builder alertBuilder = AndroidUtils.setSimpleAlertError(this, erro);
                alertBuilder.show();
            } else {
                AlertDialog.Builder alertBuilder = AndroidUtils.setSimpleAlertError(this, getString(R.string.erro_desconhecido_discreto));
                alertBuilder.show();
            }
        }
    }

    /**
     * Checks the product code offline. Its activity field starts as the instance that created the
     * task, and rotation hands it over like the update task.
     */
    private class VerificarProdutoTask extends AsyncTask<Void, Void, Integer> {
        private Produto mProduto;
        private int retorno;
        private String erroGenerico;
        private ActivityProdutoEditar activity = ActivityProdutoEditar.this;
        private int tentativasNotificacao = 0;

        @Override
        protected void onPreExecute() {
            retorno = 0;
            // Takes the product as it stood when the check started; onPostExecute gives this same
            // object to the activity that receives the result.
            mProduto = produto;
            erroGenerico = "";
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // The return code is passed on as-is; an exception becomes -1 and keeps its
                // message in erroGenerico.
                retorno = produtoBL.verificarCodigoOFFLINE(mProduto);
            } catch (Exception ex) {
                erroGenerico = ex.getMessage();
                retorno = -1;
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(final Integer retorno) {
            // Like AtualizarProdutoTask.finishAsync. An instance recreated meanwhile takes over the
            // checked product.
            if (activity != null) {
                activity.produto = mProduto;
                activity.notificarTerminoTarefaVerificarProduto(retorno);
            } else if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(retorno);
                    }
                }, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO * 1000);
            }
        }
    }

    /**
     * 0 means the code is free and opens the save confirmation; 1 marks the code as a duplicate;
     * -1 reports a failed check. Any other value changes nothing.
     */
    private void notificarTerminoTarefaVerificarProduto(int retorno) {
        if (retorno == 0) {
            etCodigo.setError(null);
            confirmarAtualizar();
        }
        if (retorno == 1) {
            etCodigo.setError("Já existe um produto com esse código");
            AlertDialog.Builder alertBuilder = AndroidUtils.setSimpleAlertError(this, "Já existe um produto com esse código");
            alertBuilder.show();
        }
        if (retorno == -1) {
            L.s(this, "Ocorreu um erro ao tentar validar os dados");
        }
    }

    /**
     * Loads the groups offline in the background and writes them to the activity's arrGrupo only
     * when the returned list is not null.
     */
    private class ObterGruposTask extends AsyncTask<Void, Void, Boolean> {
        private boolean sucesso;
        private List<Grupo> marrGrupo;

        @Override
        protected void onPreExecute() {
            sucesso = false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                marrGrupo = grupoBL.listarGruposOFFLINE();
                if (marrGrupo == null) {
                    sucesso = false;
                } else {
                    // arrGrupo is assigned on the background thread, before onPostExecute runs on
                    // the main thread.
                    arrGrupo = marrGrupo;
                    sucesso = true;
                }
            } catch (Exception ex) {
                sucesso = false;
            }
            return sucesso;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            notificarTerminoTarefaGrupos(result);
        }
    }

    /**
     * Refills the text fields from produto through popularDados whether or not the groups loaded,
     * so text typed since the last fill is replaced.
     */
    private void notificarTerminoTarefaGrupos(boolean sucesso) {
        popularDados();
    }

}
