/*
 * Shows the customer list inside ActivityMain and lets the user search customers through a dialog,
 * then opens either the customer details or a new order for the tapped customer. onActivityCreated
 * chooses between redrawing a list kept by the retained instance, starting a load at once, or
 * opening the search dialog. The dialog stores the filter in strFiltro and calls obterClientes,
 * which shows the progress bar and runs ListarClientesTask; that task tries the online query first
 * and falls back to local data. Each task hands its result to whichever FragClienteListagem the
 * activity reports as current, and popularLista then sorts and binds the list. After returning
 * from the details screen, onStart runs AtualizarListaClientesTask to reread local data with the
 * same filter.
 */
package br.com.ixrafen.vendas.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.adapter.ClienteFastScrollerAdapter;
import br.com.ixrafen.vendas.businesslayer.bl.ClienteBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.listener.ItemClickSupport;
import br.com.ixrafen.vendas.model.Cliente;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.Constants;
import br.com.ixrafen.vendas.utils.L;
import br.com.ixrafen.vendas.utils.RecyclerViewFastScroller;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Implements View.OnClickListener so the search FAB and both empty-state views share one handler,
 * and each of them opens the search dialog.
 */
public class FragClienteListagem extends Fragment implements View.OnClickListener {

    private static final String KEY_LISTA_CLIENTE = "key_lista_clientes";
    private RecyclerView rvClientes;
    private RecyclerViewFastScroller fastScroller;
    private ClienteBL clienteBL;
    private ActivityMain activity;
    private Cliente cliente;
    private ProgressBar progress;
    private LinearLayout viewBuscarCliente;
    private LinearLayout viewNenhumCliente;
    private FloatingActionButton fabBuscar;
    /**
     * True from the moment obterClientes starts until notificarTerminoTarefaListarClientes
     * finishes; because the instance is retained, onActivityCreated uses it to keep the progress
     * bar showing instead of starting a second query.
     */
    private boolean tarefaPendente;
    /**
     * Current list; null means nothing has been loaded yet or the last listing failed, which makes
     * onActivityCreated load or prompt again.
     */
    private List<Cliente> arrCliente;
    /**
     * Written by ListarClientesTask on its background thread to record whether the last successful
     * listing came from the web service or from SQLite.
     */
    private ConstantsBL.ENUM_ORIGEM_DADOS origemDados;
    private boolean isIncluirPedido;
    /**
     * Starts true so the first creation while online opens the search dialog; any dismissal sets
     * it false, so a recreated view does not reopen the dialog.
     */
    private boolean iniciarDialog = true;
    /**
     * Search text shared with both tasks; buscarCliente resets it to an empty string, which is
     * what "search all" sends.
     */
    private String strFiltro;
    private LinearLayout viewSelecioneCliente;
    private TextView tvSelecioneCliente;
    private TextView tvBuscarCliente;
    /**
     * Counts popularLista calls that bind a non-empty list; only the first one configures the fast
     * scroller views.
     */
    private int adapterUses;
    /**
     * Set when the details screen is opened; onStart consumes it to refresh the list once on
     * return.
     */
    private boolean prepararAtualizarLista;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared afterwards, so later starts (for example after the app returns from
        // the background) do not query again.
        if (prepararAtualizarLista) {
            atualizarClientes();
        }
        prepararAtualizarLista = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_cliente_listagem, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be ActivityMain; any other activity makes this cast throw
        // ClassCastException.
        activity = (ActivityMain) getActivity();
        ((ActivityMain) getActivity()).atualizarFragmentAtual();
        clienteBL = new ClienteBL(activity);
        cliente = new Cliente();
        // Reset because encontrarViews looks up a fresh fast scroller in the new activity, and
        // that scroller still needs its views configured.
        adapterUses = 0;
        prepararAtualizarLista = false;
        obterExtras();
        encontrarViews();
        setListeners();

        if (isIncluirPedido) {
            tratarParaInclusaoPedido();
        }

        // Cases: task still running, so only show progress and let finishAsync deliver the result;
        // list kept from before, so redraw it; no list and offline, so load at once; no list,
        // online and dialog not yet dismissed, so ask for a filter.
        if (!tarefaPendente) {
            if (arrCliente != null) {
                popularLista();
            } else {
                if (!AppUtils.getInstance().isOnline()) {
                    obterClientes();
                } else if (iniciarDialog) {
                    buscarCliente();
                }
            }
        } else {
            prepararListagem();
        }
        if (activity != null) {
            ((ActivityMain) getActivity()).corrigirBotoesToolbar();
        }
        // Keeps the fields across configuration changes, which the branches above depend on to
        // skip a new query.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads with the current strFiltro when the started activity reports that data changed.
        if (resultCode == Constants.RESULT_CODE_RECARREGAR_DADOS) {
            obterClientes();
        }
    }

    private void recuperarInstancia() {
    }

    private void encontrarViews() {
        // Views are found through the activity rather than a fragment root; this works because the
        // fragment's view is already attached when onActivityCreated runs.
        progress = (ProgressBar) activity.findViewById(R.id.frag_cliente_listagem_progress);
        fabBuscar = (FloatingActionButton) activity.findViewById(R.id.fab_buscar_clientes);
        viewBuscarCliente = (LinearLayout) activity.findViewById(R.id.frag_cliente_listagem_view_buscar_cliente);
        viewNenhumCliente = (LinearLayout) activity.findViewById(R.id.frag_cliente_listagem_view_nenhum_cliente);
        viewSelecioneCliente = (LinearLayout) activity.findViewById(R.id.frag_cliente_listagem_view_selecione_pedido);
        tvSelecioneCliente = (TextView) activity.findViewById(R.id.frag_cliente_listagem_txt_selecione_pedido);
        tvBuscarCliente = (TextView) activity.findViewById(R.id.frag_cliente_listagem_txt_buscar_cliente);
        rvClientes = (RecyclerView) activity.findViewById(R.id.rv_list_clientes);
        // Gives the list a layout manager before any adapter exists; popularLista replaces it with
        // one that also controls the fast scroller.
        rvClientes.setLayoutManager(new LinearLayoutManager(activity));
        fastScroller = (RecyclerViewFastScroller) activity.findViewById(R.id.fastscroller);
    }

    private void setListeners() {
        fabBuscar.setOnClickListener(this);
        viewBuscarCliente.setOnClickListener(this);
        viewNenhumCliente.setOnClickListener(this);
        ItemClickSupport.addTo(rvClientes).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                Bundle bundle = new Bundle();
                // The position indexes arrCliente directly; this matches the rows because
                // popularLista sorts that same list in place before handing it to the adapter.
                bundle.putParcelable("extra_obj_cliente", arrCliente.get(position));
                Intent intent;
                if (isIncluirPedido) {
                    intent = new Intent(activity, ActivityPedidoIncluir.class);
                    bundle.putBoolean("extra_acao_incluir_pedido", true);
                } else {
                    // Only the details path requests a refresh on return; choosing a customer for
                    // a new order does not.
                    prepararAtualizarLista = true;
                    intent = new Intent(activity, ActivityClienteDetalhes.class);
                }
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
    }

    private void tratarParaInclusaoPedido() {
        viewSelecioneCliente.setVisibility(View.VISIBLE);
        AndroidUtils.setRobotoMedium(activity, tvSelecioneCliente);
    }

    private void popularLista() {
        if (arrCliente == null) {
            arrCliente = new ArrayList<Cliente>();
        }

        // An empty list shows the no-customer view, which is itself clickable to search again.
        if (arrCliente.size() == 0) {
            mostrarViewNenhumCliente();

        } else {
            finalizarListagem();

            // Sorts in place using Cliente's natural ordering, before the adapter is built, so the
            // adapter and the click handler see the same order.
            Collections.sort(arrCliente);

            final ClienteFastScrollerAdapter mClienteFastScrollerAdapter = new ClienteFastScrollerAdapter(activity, arrCliente);
            rvClientes.setAdapter(mClienteFastScrollerAdapter);
            // After each layout pass this decides whether the fast scroller is needed. Example: 50
            // items with positions 0 to 9 visible gives a visible count of 10, and 50 > 10 shows
            // it; 8 items with positions 0 to 7 visible gives 8 > 8, which is false, so it is
            // hidden. When the first visible position is above 0, visibility is left unchanged,
            // and NO_POSITION (no children) hides it.
            rvClientes.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    super.onLayoutChildren(recycler, state);
                    int firstVisibleItemPosition = findFirstVisibleItemPosition();
                    switch (firstVisibleItemPosition) {
                        case 0:
                            int lastVisibleItemPosition = findLastVisibleItemPosition();
                            int visibleItemCount = lastVisibleItemPosition - firstVisibleItemPosition +
                                    1;
                            fastScroller.setVisibility(mClienteFastScrollerAdapter.getItemCount() >
                                    visibleItemCount ? View.VISIBLE : View.GONE);
                            break;
                        case RecyclerView.NO_POSITION:
                            fastScrollerAlterarVisibilidade(true);
                            break;
                    }
                }
            });
            fastScroller.setRecyclerView(rvClientes);

            // Views do fast scroller só são configuradas no primeiro uso do adapter
            if (++adapterUses <= 1) {
                fastScroller.setViewsToUse(R.layout.rv_fast_scroller,
                        R.id.fastscroller_bubble,
                        R.id.fastscroller_handle);
            }

        }

    }

    /**
     * Passing true hides the scroller and false shows it.
     */
    private void fastScrollerAlterarVisibilidade(boolean gone) {
        if (gone) {
            fastScroller.setVisibility(View.GONE);
        } else {
            fastScroller.setVisibility(View.VISIBLE);
        }
    }


    private void obterExtras() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            // A missing key yields false, so the fragment defaults to plain browsing.
            isIncluirPedido = bundle
                    .getBoolean("extra_acao_incluir_pedido");
        }

    }

    /**
     * tarefaPendente is set before the task starts so that a recreation during the query keeps the
     * progress view; the task is also handed to the activity through setTarefaPendente.
     */
    private void obterClientes() {
        tarefaPendente = true;

        prepararListagem();
        ListarClientesTask myTask = new ListarClientesTask(activity);
        myTask.execute();
        activity.setTarefaPendente(myTask);
    }

    /**
     * Unlike obterClientes, this neither sets tarefaPendente nor shows progress, so the current
     * list stays visible until the local query returns.
     */
    private void atualizarClientes() {
        AtualizarListaClientesTask myTask = new AtualizarListaClientesTask(activity);
        myTask.execute();
        activity.setTarefaPendente(myTask);
    }

    private void prepararListagem() {
        progress.setVisibility(View.VISIBLE);
        viewBuscarCliente.setVisibility(View.GONE);
        viewNenhumCliente.setVisibility(View.GONE);
        rvClientes.setVisibility(View.GONE);
        fastScrollerAlterarVisibilidade(true);
    }

    private void finalizarListagem() {
        rvClientes.setVisibility(View.VISIBLE);
        fastScrollerAlterarVisibilidade(false);
        progress.setVisibility(View.GONE);
        viewBuscarCliente.setVisibility(View.GONE);
        viewNenhumCliente.setVisibility(View.GONE);
    }

    private void mostrarViewNenhumCliente() {
        viewNenhumCliente.setVisibility(View.VISIBLE);
        viewBuscarCliente.setVisibility(View.GONE);
        rvClientes.setVisibility(View.GONE);
        fastScrollerAlterarVisibilidade(true);
    }

    private void buscarCliente() {
        final Dialog dialog = new Dialog(activity, R.style.AppCompatAlertDialogStyle);
        dialog.setContentView(R.layout.dialog_buscar_clientes_listagem);
        dialog.setTitle("Buscar Cliente");
        dialog.show();

        final EditText tvParametro = (EditText) dialog.findViewById(R.id.input_parametro_cliente);
        TextView tvOk = (TextView) dialog.findViewById(R.id.dialog_buscar_clientes_listagem_btn_ok);
        TextView tvCancelar = (TextView) dialog.findViewById(R.id.dialog_buscar_clientes_listagem_btn_cancelar);
        final CheckBox checkBuscarTodos = (CheckBox) dialog.findViewById(R.id.dialog_buscar_clientes_listagem_check_buscar_todos);
        AndroidUtils.setRobotoMedium(activity, tvOk);
        AndroidUtils.setRobotoMedium(activity, tvCancelar);
        // Cleared on every dialog open so that the "search all" path sends an empty filter instead
        // of an old one.
        strFiltro = "";

        checkBuscarTodos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking "search all" clears and disables the text field; unchecking only
                // re-enables it.
                if (checkBuscarTodos.isChecked()) {
                    tvParametro.setText("");
                    tvParametro.setEnabled(false);
                } else {
                    tvParametro.setEnabled(true);
                }
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String param = tvParametro.getText().toString();
                if (checkBuscarTodos.isChecked()) {
                    obterClientes();
                    dialog.dismiss();
                } else if (param == null || param.trim().length() < 3) {
                    L.s(activity, "Insira ao menos 3 caracteres");
                } else {
                    strFiltro = param.trim();
                    obterClientes();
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

        // Runs for OK, Cancel and the back key alike, so any way of closing the dialog stops it
        // from reopening automatically.
        dialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                iniciarDialog = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.fab_buscar_clientes:
                buscarCliente();
                break;
            case R.id.frag_cliente_listagem_view_buscar_cliente:
                buscarCliente();
                break;
            case R.id.frag_cliente_listagem_view_nenhum_cliente:
                buscarCliente();
                break;
        }
    }

    private void notificarTerminoTarefaListarClientes(Boolean result,
                                                      String erro, List<Cliente> marrCliente,
                                                      Activity atividade) {

        // Takes the activity held by the task, which may be a newer instance than the one this
        // fragment saw when the task started.
        activity = (ActivityMain) atividade;
        this.arrCliente = marrCliente;
        // Shows the list area first; popularLista below may still switch to the no-customer view.
        finalizarListagem();

        // On failure the list is dropped, so popularLista turns the null into an empty list and
        // shows the no-customer view; an error dialog appears only when the message is non-blank.
        if (!result) {
            arrCliente = null;
            if (erro != null && erro.trim().length() > 0) {
                AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(activity,
                        erro);
                builder.show();
            }
        }

        popularLista();

        // Cleared last, so a recreation that happens before this point still treats the listing as
        // running.
        tarefaPendente = false;
    }

    private void notificarTerminoTarefaAtualizarClientes(Boolean result,
                                                         String erro, List<Cliente> marrCliente,
                                                         Activity atividade) {

        activity = (ActivityMain) atividade;

        // On failure the previous list stays on screen with no message.
        if (result) {
            arrCliente = marrCliente;
            popularLista();
        }
    }

    /**
     * Refreshes the list from local data only, with the current strFiltro, and reports through
     * notificarTerminoTarefaAtualizarClientes.
     */
    private class AtualizarListaClientesTask extends AsyncTask<Void, Void, Boolean> implements TarefaAssincrona {

        private BaseActivityUI activity;
        private String error;
        private boolean sucesso;
        private List<Cliente> marrCliente;
        /**
         * Counts delivery retries made while the activity is missing or shows another fragment.
         */
        private int tentativasNotificacao = 0;

        public AtualizarListaClientesTask(ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            sucesso = false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A null result or any exception counts as failure and sets no error message.
                marrCliente = clienteBL.buscarClientesOFFLINE(strFiltro, null);

                if (marrCliente != null) {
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
        public void onPostExecute(Boolean result) {
            finishAsync(result);
        }

        @Override
        public void finishAsync(final Boolean result) {
            // Delivers to the activity's current FragClienteListagem rather than the enclosing
            // instance, so a recreated fragment still gets the result. If delivery is not
            // possible, it retries up to QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK times, and
            // after that the result is dropped.
            if (activity != null && ((ActivityMain) activity).getFragmentAtual() instanceof FragClienteListagem) {
                ((FragClienteListagem) ((ActivityMain) activity).getFragmentAtual()).notificarTerminoTarefaAtualizarClientes(result, error, marrCliente, activity);
            } else {
                // Tenta notificar novamente em 5 segundos, no máximo 3 vezes
                if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
                    // The delay is the current time plus TEMPO_RETENTAR_NOTIFICACAO_TERMINO
                    // seconds, minus now, which gives that many seconds in milliseconds.
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
                    // Posted to the main looper so the retry, and the UI update it triggers, run
                    // on the UI thread.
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
     * Full listing used by obterClientes: the online query first, then local data as a fallback,
     * with error messages kept for the user.
     */
    private class ListarClientesTask extends AsyncTask<Void, Void, Boolean> implements TarefaAssincrona {

        private BaseActivityUI activity;
        private String error;
        private boolean sucesso;
        private List<Cliente> marrCliente;
        private int tentativasNotificacao = 0;

        public ListarClientesTask(ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            sucesso = false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A null online result falls back to the local query; origemDados records which
                // source succeeded, and a null result from both leaves sucesso false with no error
                // text.
                marrCliente = clienteBL.buscarClientesONLINE(strFiltro);

                if (marrCliente == null) {
                    marrCliente = clienteBL.buscarClientesOFFLINE(strFiltro, null);

                    if (marrCliente != null) {
                        sucesso = true;
                        origemDados = ConstantsBL.ENUM_ORIGEM_DADOS.SQLITE;
                    }
                } else {
                    sucesso = true;
                    origemDados = ConstantsBL.ENUM_ORIGEM_DADOS.WEBSERVICE;
                }

            } catch (AplicacaoException ex) {
                sucesso = false;
                // Messages from AplicacaoException are shown to the user as they are; any other
                // exception maps to a generic string resource.
                error = ex.getMessage();
            } catch (Exception e) {
                sucesso = false;
                error = activity.getString(R.string.erro_desconhecido_discreto);
            }

            return sucesso;
        }

        @Override
        public void setActivity(BaseActivityUI activity) {
            this.activity = activity;
        }

        @Override
        public void onPostExecute(Boolean result) {
            finishAsync(result);
        }

        @Override
        public void finishAsync(final Boolean result) {
            // Same delivery and retry rules as AtualizarListaClientesTask, except that it calls
            // notificarTerminoTarefaListarClientes, which also clears tarefaPendente.
            if (activity != null && ((ActivityMain) activity).getFragmentAtual() instanceof FragClienteListagem) {
                ((FragClienteListagem) ((ActivityMain) activity).getFragmentAtual()).notificarTerminoTarefaListarClientes(result, error, marrCliente, activity);
            } else {
                // Tenta notificar novamente em 5 segundos, no máximo 3 vezes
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
}
