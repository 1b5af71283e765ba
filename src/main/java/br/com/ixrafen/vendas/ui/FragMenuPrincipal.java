/*
 * Implements the app's main-menu dashboard. It shows the last sync time, the client count, the
 * pending-order count and up to three recent orders, and routes taps to the create, detail, share
 * and sync screens. Widgets are looked up on the host ActivityMain, not on the fragment's own root
 * view. Every click and the offline switch are dispatched back to this class by view id. On each
 * resume, three AsyncTasks run in a chain: the clients count, then the pending count, then the
 * order list. Each task's onPostExecute starts the next one, and the last fills the shared
 * arrPedido list that the click handlers index by slot.
 */
package br.com.ixrafen.vendas.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.bl.ClienteBL;
import br.com.ixrafen.vendas.businesslayer.bl.PedidoBL;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.model.Pedido;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.Constants;
import br.com.ixrafen.vendas.utils.ConverterUtils;
import br.com.ixrafen.vendas.utils.L;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the click listener and the checked-change listener for all its widgets;
 * onClick and onCheckedChanged tell them apart by view id.
 */
public class FragMenuPrincipal extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Bundle key shared by onSaveInstanceState, which writes the order list, and
     * recuperarInstancia, which reads it back.
     */
    private static final String KEY_LISTA_PEDIDO = "listaPedido";
    private LinearLayout item1_share;
    private LinearLayout item2_share;
    private LinearLayout item3_share;
    private LinearLayout item1_edit;
    private LinearLayout item2_edit;
    private LinearLayout item3_edit;
    private LinearLayout viewNenhumPedido;
    private LinearLayout viewUltimosPedidos;
    private LinearLayout viewSincronizar;
    private LinearLayout viewTrabalharOffline;

    private RelativeLayout viewItem1;
    private RelativeLayout viewItem2;
    private RelativeLayout viewItem3;

    private TextView item1_numero;
    private TextView item2_numero;
    private TextView item3_numero;

    private TextView item1_nome;
    private TextView item2_nome;
    private TextView item3_nome;

    private TextView item1_data;
    private TextView item2_data;
    private TextView item3_data;

    private TextView item1_valor;
    private TextView item2_valor;
    private TextView item3_valor;

    private TextView tv_button_ver_mais;

    private FloatingActionMenu fab_menu;
    private FloatingActionButton fab_add_pedido;
    private FloatingActionButton fab_add_cliente;
    private FloatingActionButton fab_add_produto;
    private TextView item1_status;
    private TextView item2_status;
    private TextView item3_status;
    private TextView quantidadePendentes;
    private TextView quantidadeNotificacoes;
    /**
     * Host activity, cast once in onActivityCreated. Every findViewById, fragment swap and
     * startActivity in this class goes through it, so it must be set before encontrarViews runs.
     */
    private ActivityMain activity;
    private Handler handler;
    private PedidoBL pedidoBL;
    private ClienteBL clienteBL;
    /**
     * Holds the last fragment built for navigation by abrirCriarPedido or abrirListaPedidos before
     * it is passed to activity.setFragment.
     */
    private Fragment fragment;
    private TextView tvUltimaSincronizacao;
    private TextView quantidadeClientesCarteira;
    private TextView lbSync;


    private Switch swOffline;
    /**
     * Orders behind the three slots: slot 1 is index 0, slot 2 index 1, slot 3 index 2.
     * ListarPedidosTask replaces this list from its background thread only when the query returns
     * non-null.
     */
    private List<Pedido> arrPedido;


    private ConstantsBL.ENUM_ORIGEM_DADOS origemDados;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_menu_principal, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the host is any other activity. The calls below
        // depend on their order: views must be found before setListeners and
        // exibirConfiguracaoOFFLINE dereference them.
        activity = (ActivityMain) getActivity();
        activity.atualizarFragmentAtual();
        pedidoBL = new PedidoBL(activity);
        clienteBL = new ClienteBL(activity);
        obterExtras();
        encontrarViews();
        setListeners();
        // Runs after setListeners, so the listener is already attached. If the stored value
        // differs from the switch's current state, onCheckedChanged fires and
        // tratarCheckboxOffline writes the preference and refreshes the toolbar title.
        exibirConfiguracaoOFFLINE();
        if (activity != null)
            activity.corrigirBotoesToolbar();
        // Keeps this fragment instance and its fields across a host configuration change.
        // onActivityCreated still runs again for the new activity, so activity and all view fields
        // are looked up afresh.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs synchronously on the UI thread before the background chain starts, so the sync
        // label is set even if the later tasks fail.
        setUltimaSincronizacao();
        // clientes, then pendentes, then pedidos are loaded one after the other
        obterClientes();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves nothing when no list has been loaded yet. The cast requires the list to be an
        // ArrayList at runtime, so a different List implementation would throw ClassCastException
        // here.
        if (arrPedido != null)
            outState.putParcelableArrayList(KEY_LISTA_PEDIDO, (ArrayList<? extends Parcelable>) arrPedido);
    }

    /**
     * Looks up ids in the activity's whole view hierarchy, so the fragment's layout must already
     * be attached; onActivityCreated guarantees that. Ids must also be unique across the activity.
     */
    public void encontrarViews() {
        fab_menu = (FloatingActionMenu) activity.findViewById(R.id.fab_menu_principal);
        fab_add_pedido = (FloatingActionButton) activity.findViewById(R.id.fab_add_pedido);
        fab_add_cliente = (FloatingActionButton) activity.findViewById(R.id.fab_add_cliente);
        fab_add_produto = (FloatingActionButton) activity.findViewById(R.id.fab_add_produto);
        swOffline = (Switch) activity.findViewById(R.id.switch_trabalhar_offline);
        viewNenhumPedido = (LinearLayout) activity.findViewById(R.id.card_menu_principal_view_sem_pedidos);
        viewUltimosPedidos = (LinearLayout) activity.findViewById(R.id.card_menu_principal_view_ultimos_pedidos);
        viewTrabalharOffline = (LinearLayout) activity.findViewById(R.id.card_menu_principal_view_trabalhar_offline);
        viewSincronizar = (LinearLayout) activity.findViewById(R.id.card_menu_principal_view_sincronizar);
        viewItem1 = (RelativeLayout) activity.findViewById(R.id.card_menu_principal_item_pedido_1);
        viewItem2 = (RelativeLayout) activity.findViewById(R.id.card_menu_principal_item_pedido_2);
        viewItem3 = (RelativeLayout) activity.findViewById(R.id.card_menu_principal_item_pedido_3);

        tv_button_ver_mais = (TextView) activity.findViewById(R.id.card_menu_principal_txtbutton_ver_mais);
        quantidadePendentes = (TextView) activity.findViewById(R.id.card_menu_principal_txt_pedidos_pendentes);
        tvUltimaSincronizacao = (TextView) activity.findViewById(R.id.card_menu_principal_txt_hora_data_sincronizacao);
        quantidadeClientesCarteira = (TextView) activity.findViewById(R.id.card_menu_principal_txt_clientes_carteira);
        lbSync = (TextView) activity.findViewById(R.id.card_menu_principal_lbl_sync);
        // setTypeFace uses tv_button_ver_mais, so it must stay after that field is assigned above.
        encontrarViewsItens();
        setTypeFace();
    }

    /**
     * Finds the same seven widgets for each of the three slots. The id names mix txt_ and text_
     * prefixes between slots, so they must be copied exactly as the layout defines them.
     */
    public void encontrarViewsItens() {
        item1_nome = (TextView) activity.findViewById(R.id.item_pedido_menu_principal_1_txt_nome);
        item1_numero = (TextView) activity.findViewById(R.id.item_pedido_menu_principal_1_txt_numero);
        item1_data = (TextView) activity.findViewById(R.id.item_pedido_menu_principal_1_txt_data);
        item1_valor = (TextView) activity.findViewById(R.id.item_pedido_menu_principal_1_txt_valor);
        item1_status = (TextView) activity.findViewById(R.id.item_pedido_menu_principal_1_text_status);
        item1_edit = (LinearLayout) activity.findViewById(R.id.item_pedido_menu_principal_1_view_edit);
        item1_share = (LinearLayout) activity.findViewById(R.id.item_pedido_menu_principal_1_view_share);

        item2_nome = (TextView) activity.findViewById(R.id.item_pedido_menu_principal_2_txt_nome);
        item2_numero = (TextView) activity.findViewById(R.id.item_pedido_menu_principal_2_txt_numero);
        item2_data = (TextView) activity.findViewById(R.id.item_pedido_menu_principal_2_txt_data);
        item2_valor = (TextView) activity.findViewById(R.id.item_pedido_menu_principal_2_txt_valor);
        item2_status = (TextView) activity.findViewById(R.id.item_pedido_menu_principal_2_txt_status);
        item2_edit = (LinearLayout) activity.findViewById(R.id.item_pedido_menu_principal_2_view_edit);
        item2_share = (LinearLayout) activity.findViewById(R.id.item_pedido_menu_principal_2_view_share);

        item3_nome = (TextView) activity.findViewById(R.id.item_pedido_menu_principal_3_txt_nome);
        item3_numero = (TextView) activity.findViewById(R.id.item_pedido_menu_principal_3_txt_numero);
        item3_data = (TextView) activity.findViewById(R.id.item_pedido_menu_principal_3_txt_data);
        item3_valor = (TextView) activity.findViewById(R.id.item_pedido_menu_principal_3_text_valor);
        item3_status = (TextView) activity.findViewById(R.id.item_pedido_menu_principal_3_text_status);
        item3_edit = (LinearLayout) activity.findViewById(R.id.item_pedido_menu_principal_3_view_edit);
        item3_share = (LinearLayout) activity.findViewById(R.id.item_pedido_menu_principal_3_view_share);
    }

    public void setTypeFace() {
        AndroidUtils.setRobotoMedium(activity, tv_button_ver_mais);
    }

    /**
     * The slot containers, their share views, the three FABs, "ver mais" and the sync card all
     * route to onClick. The offline switch alone uses the checked-change callback.
     */
    public void setListeners() {
        fab_add_pedido.setOnClickListener(this);
        fab_add_cliente.setOnClickListener(this);
        fab_add_produto.setOnClickListener(this);
        tv_button_ver_mais.setOnClickListener(this);
        viewSincronizar.setOnClickListener(this);

        viewItem1.setOnClickListener(this);
        viewItem2.setOnClickListener(this);
        viewItem3.setOnClickListener(this);

        item1_share.setOnClickListener(this);
        item2_share.setOnClickListener(this);
        item3_share.setOnClickListener(this);

        swOffline.setOnCheckedChangeListener(this);
    }

    /**
     * Expects a non-null bundle. The slots are filled only when a list was saved under
     * KEY_LISTA_PEDIDO; otherwise arrPedido is left null.
     */
    public void recuperarInstancia(Bundle savedInstanceState) {
        arrPedido = savedInstanceState.getParcelableArrayList(KEY_LISTA_PEDIDO);
        if (arrPedido != null) {
            popularListaPedidos();
        }
    }

    public void obterExtras() {
        getArguments();
    }

    /**
     * A stored timestamp of 0 means no sync has been recorded and shows "Sem dados". Any other
     * value is formatted by ConverterUtils.
     */
    private void setUltimaSincronizacao() {
        long timestamp = AppUtils.getInstance().preferenciaUltimaSincronizacao(activity);
        if (timestamp == 0) {
            tvUltimaSincronizacao.setText("Sem dados");
        } else {
            tvUltimaSincronizacao.setText(ConverterUtils.getInstance().timestampToStringDDMMYYYYasHHMM(timestamp));
        }
    }

    /**
     * Turns null into an empty list. An empty list forces the "no orders" card. Otherwise
     * tratarListaPedidos sets which slots are visible and returns the size, and the branches fill
     * slots from the front. For example, size 1 fills slot 1, size 2 fills slots 1–2, and size 7
     * fills slots 1–3 with indices 0–2 while the rest are not shown.
     */
    private void popularListaPedidos() {
        if (arrPedido == null)
            arrPedido = new ArrayList<>();
        if (arrPedido.size() == 0) {
            viewUltimosPedidos.setVisibility(View.GONE);
            viewNenhumPedido.setVisibility(View.VISIBLE);
        } else {
            // qtd is always at least 1 here, because the empty case was handled above. For qtd =
            // 2, i goes 0 then 1; for qtd ≥ 3, i goes 0, 1, 2.
            int qtd = tratarListaPedidos();
            int i = 0;
            if (qtd < 3) {
                if (qtd == 2) {
                    i = 0;
                    item1_numero.setText(arrPedido.get(i).getNumero());
                    item1_nome.setText(arrPedido.get(i).getCliente().getNome());
                    // The total is stored as a string and parsed with Double.parseDouble before
                    // currency formatting. A null total shows "-", while a non-numeric string
                    // throws NumberFormatException, which this method does not catch.
                    item1_valor.setText(arrPedido.get(i).getValorTotal() != null ? ConverterUtils.getInstance().doubleToCurrency(Double.parseDouble(arrPedido.get(i).getValorTotal())) : "-");
                    item1_status.setText(arrPedido.get(i).getDescricaoStatus());
                    item1_data.setText(arrPedido.get(i).getEmissao());
                    // Uses the same edited-but-not-complete test that abrirDetalhesPedido applies
                    // to open the editor instead of the detail screen. In this branch only the
                    // edit view is toggled; the share view stays as tratarListaPedidos left it.
                    if (arrPedido.get(i).isEditado() && !arrPedido.get(i).isCompleto()) {
                        item1_edit.setVisibility(View.VISIBLE);
                    } else {
                        item1_edit.setVisibility(View.GONE);
                    }
                    i += 1;
                    item2_numero.setText(arrPedido.get(i).getNumero());
                    item2_nome.setText(arrPedido.get(i).getCliente().getNome());
                    item2_valor.setText(arrPedido.get(i).getValorTotal() != null ? ConverterUtils.getInstance().doubleToCurrency(Double.parseDouble(arrPedido.get(i).getValorTotal())) : "-");
                    item2_status.setText(arrPedido.get(i).getDescricaoStatus());
                    item2_data.setText(arrPedido.get(i).getEmissao());
                    if (arrPedido.get(i).isEditado() && !arrPedido.get(i).isCompleto()) {
                        item2_edit.setVisibility(View.VISIBLE);
                    } else {
                        item2_edit.setVisibility(View.GONE);
                    }
                } else {
                    item1_numero.setText(arrPedido.get(i).getNumero());
                    item1_nome.setText(arrPedido.get(i).getCliente().getNome());
                    item1_valor.setText(arrPedido.get(i).getValorTotal() != null ? ConverterUtils.getInstance().doubleToCurrency(Double.parseDouble(arrPedido.get(i).getValorTotal())) : "-");
                    item1_status.setText(arrPedido.get(i).getDescricaoStatus());
                    item1_data.setText(arrPedido.get(i).getEmissao());
                    if (arrPedido.get(i).isEditado() && !arrPedido.get(i).isCompleto()) {
                        item1_edit.setVisibility(View.VISIBLE);
                    } else {
                        item1_edit.setVisibility(View.GONE);
                    }
                }
            } else {
                item1_numero.setText(arrPedido.get(i).getNumero());
                item1_nome.setText(arrPedido.get(i).getCliente().getNome());
                item1_valor.setText(arrPedido.get(i).getValorTotal() != null ? ConverterUtils.getInstance().doubleToCurrency(Double.parseDouble(arrPedido.get(i).getValorTotal())) : "-");
                item1_status.setText(arrPedido.get(i).getDescricaoStatus());
                item1_data.setText(arrPedido.get(i).getEmissao());
                // With three or more orders, edit and share are made mutually exclusive per slot:
                // an editable order hides its share view, and any other order hides its edit view.
                if (arrPedido.get(i).isEditado() && !arrPedido.get(i).isCompleto()) {
                    item1_edit.setVisibility(View.VISIBLE);
                    item1_share.setVisibility(View.GONE);

                } else {
                    item1_share.setVisibility(View.VISIBLE);
                    item1_edit.setVisibility(View.GONE);
                }
                i += 1;
                item2_numero.setText(arrPedido.get(i).getNumero());
                item2_nome.setText(arrPedido.get(i).getCliente().getNome());
                item2_valor.setText(arrPedido.get(i).getValorTotal() != null ? ConverterUtils.getInstance().doubleToCurrency(Double.parseDouble(arrPedido.get(i).getValorTotal())) : "-");
                item2_status.setText(arrPedido.get(i).getDescricaoStatus());
                item2_data.setText(arrPedido.get(i).getEmissao());
                if (arrPedido.get(i).isEditado() && !arrPedido.get(i).isCompleto()) {
                    item2_edit.setVisibility(View.VISIBLE);
                    item2_share.setVisibility(View.GONE);
                } else {
                    item2_share.setVisibility(View.VISIBLE);
                    item2_edit.setVisibility(View.GONE);
                }
                i += 1;
                item3_numero.setText(arrPedido.get(i).getNumero());
                item3_nome.setText(arrPedido.get(i).getCliente().getNome());
                item3_valor.setText(arrPedido.get(i).getValorTotal() != null ? ConverterUtils.getInstance().doubleToCurrency(Double.parseDouble(arrPedido.get(i).getValorTotal())) : "-");
                item3_status.setText(arrPedido.get(i).getDescricaoStatus());
                item3_data.setText(arrPedido.get(i).getEmissao());
                if (arrPedido.get(i).isEditado() && !arrPedido.get(i).isCompleto()) {
                    item3_edit.setVisibility(View.VISIBLE);
                    item3_share.setVisibility(View.GONE);
                } else {
                    item3_share.setVisibility(View.VISIBLE);
                    item3_edit.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the slots, their share views and "ver mais" again, then hides slot 3 and "ver mais"
     * below 3 orders, and slot 2 below 2. It returns the list size unchanged.
     */
    private int tratarListaPedidos() {
        // Everything is made visible again first because the list can change size between resumes.
        // Without this reset, slots hidden for a short list would stay hidden after the list
        // grows.
        viewItem2.setVisibility(View.VISIBLE);
        viewItem3.setVisibility(View.VISIBLE);
        tv_button_ver_mais.setVisibility(View.VISIBLE);
        item1_share.setVisibility(View.VISIBLE);
        item2_share.setVisibility(View.VISIBLE);
        item3_share.setVisibility(View.VISIBLE);
        if (arrPedido.size() < 3) {
            viewItem3.setVisibility(View.GONE);
            tv_button_ver_mais.setVisibility(View.GONE);
            if (arrPedido.size() < 2)
                viewItem2.setVisibility(View.GONE);
        }
        return arrPedido.size();
    }

    /**
     * A new task is built on every call because an AsyncTask instance can be executed only once.
     */
    private void obterPedidos() {
        ListarPedidosTask mListarPedidosTask = new ListarPedidosTask();
        mListarPedidosTask.execute();
    }

    private void obterClientes() {
        ObterQuantidadeClientes mTask = new ObterQuantidadeClientes();
        mTask.execute();
    }

    private void obterPendentes() {
        ObterQuantidadePendentes task = new ObterQuantidadePendentes();
        task.execute();
    }

    @Override
    public void onClick(View v) {
        // Ids without a case here, such as the slot edit views, have no click action.
        switch (v.getId()) {
            case R.id.card_menu_principal_view_sincronizar:
                abrirSincronizar();
                break;
            // Slot positions index arrPedido directly. A slot is clickable only while visible, and
            // tratarListaPedidos shows it only when the list has that many entries.
            case R.id.card_menu_principal_item_pedido_1:
                abrirDetalhesPedido(0);
                break;
            case R.id.item_pedido_menu_principal_1_view_share:
                confirmarCompartilharPedido(0);
                break;
            case R.id.card_menu_principal_item_pedido_2:
                abrirDetalhesPedido(1);
                break;
            case R.id.item_pedido_menu_principal_2_view_share:
                confirmarCompartilharPedido(1);
                break;
            case R.id.card_menu_principal_item_pedido_3:
                abrirDetalhesPedido(2);
                break;
            case R.id.item_pedido_menu_principal_3_view_share:
                confirmarCompartilharPedido(2);
                break;
            case R.id.card_menu_principal_txtbutton_ver_mais:
                abrirListaPedidos();
                break;
            // Each FAB first collapses the floating menu with animation and then navigates.
            case R.id.fab_add_produto:
                fab_menu.close(true);
                abrirCriarProduto();
                break;
            case R.id.fab_add_cliente:
                fab_menu.close(true);
                abrirCriarCliente();
                break;
            case R.id.fab_add_pedido:
                fab_menu.close(true);
                abrirCriarPedido();
                break;
        }
    }

    /**
     * Orders that are edited but not complete open ActivityPedidoIncluir; all others open
     * ActivityPedidoDetalhes. Either way the Pedido travels as the "extra_ui_pedido" extra.
     */
    private void abrirDetalhesPedido(int position) {
        Intent intent;
        if (arrPedido.get(position).isEditado() && !arrPedido.get(position).isCompleto()) {
            intent = new Intent(activity, ActivityPedidoIncluir.class);
        } else {
            intent = new Intent(activity, ActivityPedidoDetalhes.class);
        }
        intent.putExtra("extra_ui_pedido", arrPedido.get(position));
        startActivity(intent);
    }

    /**
     * Orders that PedidoBL.isRegistroNovo reports as new are not shared; the user is offered the
     * sync screen instead.
     */
    private void confirmarCompartilharPedido(int position) {
        if (PedidoBL.isRegistroNovo(arrPedido.get(position))) {
            confirmarFazerSincronizacao();
        } else {
            compartilharPedido(position);
        }
    }

    /**
     * The buttons are looked up on the dialog after setContentView. Ok opens the sync fragment and
     * then dismisses; Cancelar only dismisses.
     */
    private void confirmarFazerSincronizacao() {
        final Dialog dialog = new Dialog(activity, R.style.AppCompatAlertDialogStyle);
        dialog.setContentView(R.layout.dialog_sincronizacao_necessaria);
        dialog.setTitle("Sincronizar");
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
                abrirSincronizar();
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

    /**
     * AndroidUtils builds the share intent from the order, and a system chooser with the given
     * title wraps it.
     */
    private void compartilharPedido(int position) {
        activity.startActivity(Intent.createChooser(AndroidUtils.getInstance().tratarCompartilharPedido(arrPedido.get(position), activity), "Compartilhe com seu cliente"));
    }

    /**
     * Starts order creation on the client listing, passing extra_acao_incluir_pedido = true in its
     * arguments.
     */
    private void abrirCriarPedido() {
        fragment = new FragClienteListagem();
        Bundle bundleIncluir = new Bundle();
        bundleIncluir.putBoolean("extra_acao_incluir_pedido", true);
        fragment.setArguments(bundleIncluir);
        activity.setFragment(fragment);
    }

    /**
     * Asks for confirmation first. Ok swaps in FragPedidoListagem; Cancelar cancels the dialog
     * without navigating.
     */
    private void abrirListaPedidos() {
        new AlertDialog.Builder(activity).setMessage("Ver todos os pedidos?").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                fragment = new FragPedidoListagem();
                activity.setFragment(fragment);
            }
        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }

    private void abrirSincronizar() {
        activity.setFragment(new FragSincronizar());
    }

    private void abrirCriarProduto() {
        Intent intent = new Intent(activity, ActivityProdutoIncluir.class);
        startActivity(intent);
    }

    /**
     * Started for a result with Constants.CODIGO_REQUISICAO_PARA_ACTIVITY_FILHA, unlike product
     * creation, which uses plain startActivity.
     */
    private void abrirCriarCliente() {
        Intent intent = new Intent(activity, ActivityClienteIncluir.class);
        startActivityForResult(intent, Constants.CODIGO_REQUISICAO_PARA_ACTIVITY_FILHA);
    }

    /**
     * Picks the card from the task result, then popularListaPedidos runs. That method overrides
     * the choice only for an empty list, so a successful but empty query still ends on the "no
     * orders" card. After a failure, a list from an earlier load may be filled into slots while
     * its card stays hidden.
     */
    private void notificarTerminoTarefaListarPedidos(boolean resultado) {
        if (resultado) {
            viewNenhumPedido.setVisibility(View.GONE);
            viewUltimosPedidos.setVisibility(View.VISIBLE);
        } else {
            viewNenhumPedido.setVisibility(View.VISIBLE);
            viewUltimosPedidos.setVisibility(View.GONE);
        }
        popularListaPedidos();
    }

    /**
     * The count is written only on success, but obterPendentes runs either way, so one failed
     * count does not stop the rest of the chain.
     */
    private void notificarTerminoTarefaObterClientes(boolean resultado, long qtdClientes) {
        if (resultado) {
            quantidadeClientesCarteira.setText(String.valueOf(qtdClientes));
        }
        obterPendentes();
    }

    /**
     * Same rule as for clients: the label changes only on success, and the order list is loaded
     * regardless.
     */
    private void notificarTerminoTarefaObterPendentes(boolean resultado, long qtdPendentes) {
        if (resultado) {
            quantidadePendentes.setText(String.valueOf(qtdPendentes));
        }
        obterPedidos();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_trabalhar_offline:
                tratarCheckboxOffline(isChecked);
                break;
        }
    }

    /**
     * A failure to save the preference is only logged through L.m, and the toolbar title is
     * refreshed in both cases.
     */
    private void tratarCheckboxOffline(boolean isChecked) {
        try {
            AppUtils.getInstance().preferenciaAtualizar(activity, "pref_trabalhar_offline", isChecked, Boolean.class);
        } catch (Exception ex) {
            L.m(ex.getMessage());
        }
        activity.corrigirTituloToolbar();
    }

    /**
     * Same sync dialog as confirmarFazerSincronizacao, but without setting a message. Ok replaces
     * the screen with a new FragSincronizar directly.
     */
    private void alertaSincronizar() {
        final Dialog dialog = new Dialog(activity, R.style.AppCompatAlertDialogStyle);
        dialog.setContentView(R.layout.dialog_sincronizacao_necessaria);
        dialog.setTitle("Sincronizar");
        dialog.show();

        TextView tvOk = (TextView) dialog.findViewById(R.id.dialog_sync_necessaria_btn_ok);
        TextView tvCancelar = (TextView) dialog.findViewById(R.id.dialog_sync_necessaria_btn_cancelar);
        AndroidUtils.setRobotoMedium(activity, tvOk);
        AndroidUtils.setRobotoMedium(activity, tvCancelar);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setFragment(new FragSincronizar());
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

    /**
     * Counts clients off the UI thread. The field starts at -1, and any negative count is reported
     * as failure; onPostExecute runs on the UI thread and moves the chain on.
     */
    private class ObterQuantidadeClientes extends AsyncTask<Void, Void, Boolean> {
        private long qtdClientes = -1;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            qtdClientes = clienteBL.quantidadeClientes();
            return qtdClientes >= 0;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            notificarTerminoTarefaObterClientes(result, qtdClientes);
        }
    }

    /**
     * Mirrors the client-count task for pending orders, with the same -1 start and the same
     * negative-means-failure rule.
     */
    private class ObterQuantidadePendentes extends AsyncTask<Void, Void, Boolean> {
        private long qtdPendentes = -1;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            qtdPendentes = pedidoBL.quantidadePedidosPendentes();
            return qtdPendentes >= 0;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            notificarTerminoTarefaObterPendentes(result, qtdPendentes);
        }
    }

    /**
     * Loads the order list for the slots and hides both order cards while the query runs.
     */
    private class ListarPedidosTask extends AsyncTask<Void, Void, Boolean> {
        private List<Pedido> marrPedido;
        private boolean sucesso;

        @Override
        protected void onPreExecute() {
            sucesso = false;
            viewNenhumPedido.setVisibility(View.GONE);
            viewUltimosPedidos.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A null result counts as failure and leaves arrPedido as it was. A non-null result
            // replaces it before onPostExecute reads it on the UI thread.
            marrPedido = pedidoBL.buscarPedidosOFFLINE("");

            if (marrPedido != null) {
                arrPedido = marrPedido;
                sucesso = true;
            } else {
                sucesso = false;
            }
            return sucesso;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            notificarTerminoTarefaListarPedidos(result);
        }
    }

    /**
     * Sets the switch from the stored offline preference; it is called once per onActivityCreated.
     */
    private void exibirConfiguracaoOFFLINE() {
        swOffline.setChecked(AppUtils.getInstance().preferenciaTrabalharOffline(activity));
    }
}
