/*
 * Shows a dashboard of sales cards and charts built from one string map that GraficosBL fetches
 * online in a background task. onActivityCreated chooses among three paths: reuse a map kept
 * across recreation, ask whether to go on without internet, or start the fetch. A pending-task
 * flag makes a recreated screen show the loading state instead of fetching again. When the task
 * ends, its result goes to the fragment the activity reports as current, which stores the map and
 * fills the sales, product, orders pie, clients and billing bar cards, each parsing its own
 * "#"-separated format from a fixed key.
 */
package br.com.ixrafen.vendas.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.bl.GraficosBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.utils.AndroidUtils;
import br.com.ixrafen.vendas.utils.ConverterUtils;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the pie chart's selection listener and as the click listener of the best-selling product
 * card.
 */
public class FragGraficos extends Fragment implements OnChartValueSelectedListener, View.OnClickListener {

    /**
     * Key under which the loaded map is kept in the AppUtils store across orientation changes.
     */
    private static final String KEY_HASH_GRAFICOS = "extra_key_hash_graficos";

    private PieChart mPieChart;
    private BarChart mBarChart;

    private LinearLayout llVendas;
    private LinearLayout llProdutos;
    private LinearLayout llClientes;

    private LinearLayout viewCardProduto;
    private RelativeLayout viewCardRoot;
    private LinearLayout viewSemDados;

    /**
     * COMPONENTES CARD VENDAS
     */
    private TextView tv30Dias;
    private TextView tv30DiasLb;
    private TextView tv30diasCaption;

    /**
     * COMPONENTES CARD PRODUTOS
     */
    private TextView tvProdutoMaisVendido;
    private TextView tvProdutoMaisVendidoDetalhes;
    private TextView tvVendedorProduto;

    /**
     * COMPONENTES CARD CLIENTES
     */
    private TextView tvClienteInativo;
    private TextView tvClienteInativoLb;
    private TextView tvPotencialVenda;
    private TextView tvPotencialVendaLb;

    /**
     * COMPONENTES GERAIS
     */
    private ProgressBar progress;

    private ActivityMain activity;

    /**
     * True from obterDados until terminoTaskDados; because the instance is retained, it tells a
     * recreated screen that a task is still running.
     */
    private boolean tarefaPendente;
    /**
     * Data returned by GraficosBL, keyed by card name; null until a load finishes and null again
     * after a failed load.
     */
    private HashMap<String, String> hashGraficos;

    /**
     * Carries only the id of the best-selling product, passed to the details screen on click.
     */
    private Produto produto;

    /**
     * Set by finalizarDadosSemSucesso once a load ends without data.
     */
    private boolean semDados;

    private int count = 0;

    /**
     * PROGRESS BAR POPULAGEM CADA CARD
     */
    private ProgressBar progressVendas;
    private ProgressBar progressProdutos;
    private ProgressBar progressClientes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_graficos, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers this fragment as the activity's current one, which finishAsync relies on to
        // deliver the task result.
        this.activity = (ActivityMain) getActivity();
        activity.atualizarFragmentAtual();

        this.produto = new Produto();

        // Views are looked up here and not in onCreateView because encontrarViews searches the
        // activity, so the layout must already be attached.
        encontrarViews();
        setTypeFaces();

        setPieChart();
        setBarChart();

        /**
         * CASO OCORRA UMA MUDANÇA DE ORIENTAÇÃO UTILIZE OS DADOS INSERIDOS ANTERIORMENTE OU
         * OS RECUPERE PARA UTILIZA-LOS NOVAMENTE.
         */
        if (AppUtils.getInstance().bundleExisteDados("id_frag_7")) {
            // Restores only the map; tarefaPendente and the other fields survive through
            // setRetainInstance.
            recuperarInstancia();
        }

        // No task running: show cached data, or fetch, asking first when offline.
        if (!tarefaPendente) {
            // A map restored or retained from a previous load is shown without a new request.
            if (hashGraficos != null) {
                popularDados();
            } else {
                // Offline, the user confirms before obterDados is still attempted.
                if (AppUtils.getInstance().isOnline() == false) {
                    confirmarUsoInternet();
                } else {
                    if (AppUtils.getInstance().isOnline()) {
                        obterDados();
                    } else {
                        if (semDados) {
                            finalizarDadosSemSucesso();
                        }
                    }
                }
            }
        } else {
            // A retained task is still loading, so only the loading state is shown; the task's
            // terminoTaskDados call fills the cards later.
            prepararDados();
        }

        if (activity != null) {
            activity.corrigirBotoesToolbar();
        }

        /**
         * MANTÉM A INSTÂNCIA DA FRAGMENT DURANTE A RECRIAÇÃO DA ACTIVITY.
         */
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores a marker, not the framework bundle, so onActivityCreated can tell through
        // bundleExisteDados that saved data may exist.
        AppUtils.getInstance().bundlePut("id_frag_7", "aaa");

        // The map is stored only once a load has produced one.
        if (hashGraficos != null) {
            AppUtils.getInstance().bundlePutSerializable(KEY_HASH_GRAFICOS, hashGraficos);
        }
    }

    /**
     * MÉTODO RESPONSÁVEL POR RECUPERAR OS DADOS CASO HAJA UMA MUDANÇA DE ORIENTAÇÃO DOS RECURSOS
     * DE TELA.
     */
    private void recuperarInstancia() {
        // Returns whatever the AppUtils store holds under the key; the cast assumes it was written
        // by onSaveInstanceState.
        hashGraficos = (HashMap<String, String>) AppUtils.getInstance().bundleGetSerializable(KEY_HASH_GRAFICOS);
    }

    /**
     * MÉTODO RESPONSÁVEL POR ENCONTRAR E INSTANCIAR AS VIEWS USADAS NESSA FRAGMENT.
     */
    private void encontrarViews() {
        // findViewById on the activity returns null if the layout is not attached yet, so this
        // must run after onCreateView.
        this.mPieChart = (PieChart) activity.findViewById(R.id.chart1);
        this.mBarChart = (BarChart) activity.findViewById(R.id.chart2);

        this.llVendas = (LinearLayout) activity.findViewById(R.id.frag_graficos_ll_dados_vendas);
        this.llProdutos = (LinearLayout) activity.findViewById(R.id.frag_graficos_ll_dados_produtos);
        this.llClientes = (LinearLayout) activity.findViewById(R.id.frag_graficos_ll_dados_clientes);

        this.progress = (ProgressBar) activity.findViewById(R.id.frag_graficos_progress);

        /**
         * CARD VENDA
         */
        this.tv30Dias = (TextView) activity.findViewById(R.id.frag_graficos_txt_30_dias);
        this.tv30DiasLb = (TextView) activity.findViewById(R.id.frag_graficos_lbl_30_dias);
        this.tv30diasCaption = (TextView) activity.findViewById(R.id.frag_graficos_txt_30_dias_caption);

        /**
         * CARD PRODUTO
         */
        this.tvProdutoMaisVendido = (TextView) activity.findViewById(R.id.frag_graficos_txt_produto);
        this.tvProdutoMaisVendidoDetalhes = (TextView) activity.findViewById(R.id.frag_graficos_txt_produto_detalhes);
        this.tvVendedorProduto = (TextView) activity.findViewById(R.id.frag_graficos_txt_vendedor_produto);

        /**
         * CARD CLIENTE
         */
        this.tvClienteInativo = (TextView) activity.findViewById(R.id.frag_graficos_txt_clientes_inativos);
        this.tvClienteInativoLb = (TextView) activity.findViewById(R.id.frag_graficos_lbl_clientes_inativos);
        this.tvPotencialVenda = (TextView) activity.findViewById(R.id.frag_graficos_txt_potencial_vendas);
        this.tvPotencialVendaLb = (TextView) activity.findViewById(R.id.frag_graficos_lbl_potencial_vendas);

        /**
         * CAMPO VIEWS RESPONSÁVEIS PELO CARREGAMENTO E EXIBIÇÃO DE DADOS
         */
        this.viewCardProduto = (LinearLayout) activity.findViewById(R.id.frag_graficos_view_produtos);
        this.viewSemDados = (LinearLayout) activity.findViewById(R.id.frag_graficos_view_sem_resultado);
        this.viewCardRoot = (RelativeLayout) activity.findViewById(R.id.card_graficos_view_root);
    }

    /**
     * MÉTODO RESPONSÁVEL POR APLICAR TRATAR A TYPEFACE RESPONSÁVEL POR APLICAR A TIPOGRAFIA CORRETA
     * PARA A FONTE.
     */
    private void setTypeFaces() {
        /**
         * APLICA A TYPEFACE AO DATA - TEXTO INFERIOR DOS CARDS
         */
        AndroidUtils.setRobotoMedium(activity, tv30Dias);
        AndroidUtils.setRobotoMedium(activity, tv30DiasLb);
        AndroidUtils.setRobotoMedium(activity, tvProdutoMaisVendido);

        AndroidUtils.setRobotoMedium(activity, tvClienteInativo);
        AndroidUtils.setRobotoMedium(activity, tvClienteInativoLb);

        AndroidUtils.setRobotoMedium(activity, tvPotencialVenda);
        AndroidUtils.setRobotoMedium(activity, tvPotencialVendaLb);
    }

    /**
     * MÉTODO RESPONSÁVEL POR ALERTAR AO USUÁRIO SOBRE A NÃO EXISTÊNCIA DE INTERNET PARA A ATUALIZAÇÃO
     * DOS GRÁFICOS
     */
    private void confirmarUsoInternet() {
        // Cards stay hidden while the dialog waits for an answer.
        viewCardRoot.setVisibility(View.GONE);
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(activity.getString(R.string.trabalhando_offline))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // "Ok" goes ahead with the online fetch even without a detected
                        // connection.
                        obterDados();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // "Cancelar" shows the no-data view and starts no task.
                        finalizarDadosSemSucesso();
                    }
                })
                .show();
    }

    /**
     * POPULA TODOS OS CARDS A PARTIR DOS DADOS OBTIDOS.
     */
    private void popularDados() {
        popularCardVendas();
        popularCardProdutos();
        popularCardPedidos();
        popularCardClientes();
        popularCardFaturamento();
    }

    private void popularCardVendas() {
        // Both values are plain numeric strings; each card below reads only its own keys, so a
        // missing key affects only that card.
        String strAtual = hashGraficos.get("VENDAS_ATUAL");
        String strAnterior = hashGraficos.get("VENDAS_ANTERIOR");

        /**
         * VERIFICA SE EXISTEM DADOS
         */

        tv30Dias.setText(ConverterUtils.getInstance().doubleToCurrency(0.0));
        tv30diasCaption.setText("Sem dados");

        // Defaults of zero currency and "Sem dados" stay when a value is missing, empty, or when
        // both values are zero.
        if (strAtual != null && !strAtual.isEmpty()) {
            if (strAnterior != null && !strAnterior.isEmpty()) {
                double vendasAtual = Double.parseDouble(strAtual);
                double vendasAnterior = Double.parseDouble(strAnterior);

                // Growth is computed only when both months have sales, avoiding a division by
                // zero.
                if (vendasAtual > 0.0 && vendasAnterior > 0.0) {
                    tv30Dias.setText(ConverterUtils.getInstance().doubleToCurrency(vendasAtual));

                    // Example: atual 1500 and anterior 1000 give (1.5 - 1) * 100 = 50, so "50%
                    // acima"; atual 750 gives -25, shown as "25% abaixo".
                    double crescimento = ((vendasAtual / vendasAnterior) - 1) * 100;
                    // The int cast drops the fraction toward zero, so -9.7 becomes -9.
                    int crescimentoFinal = (int) crescimento;

                    if (crescimentoFinal >= 0) {
                        tv30diasCaption.setText(crescimentoFinal + "% acima da média do mês anterior");
                    } else {
                        crescimentoFinal *= -1;
                        tv30diasCaption.setText(crescimentoFinal + "% abaixo da média do mês anterior");
                    }
                } else {
                    // Current sales with no previous month show the value without a percentage.
                    if ((vendasAtual > 0.0) && (vendasAnterior == 0.0)) {
                        tv30Dias.setText(ConverterUtils.getInstance().doubleToCurrency(vendasAtual));
                        tv30diasCaption.setText("Sem dados do mês anterior");
                    } else {
                        // Previous sales but none now keep the zero value with a specific caption.
                        if ((vendasAnterior > 0.0) && (vendasAtual == 0.0)) {
                            tv30diasCaption.setText("Sem dados do mês atual");
                        }
                    }
                }
            }
        }
    }

    private void popularCardPedidos() {
        List<String> arrPieData = new ArrayList<>();

        String dado = hashGraficos.get("PEDIDOS_A_FATURAR");
        if (dado != null) {
            // Each slice is stored as "label#count" for setPieData; missing keys leave that status
            // out.
            arrPieData.add("A Faturar#" + dado);
        }

        String dado1 = hashGraficos.get("PEDIDOS_FATURADO");
        if (dado1 != null) {
            arrPieData.add("Faturado#" + dado1);
        }

        String dado2 = hashGraficos.get("PEDIDOS_EM_TRANSPORTE");
        if (dado2 != null) {
            arrPieData.add("Em Transporte#" + dado2);
        }

        String dado3 = hashGraficos.get("PEDIDOS_ENTREGUE");
        if (dado3 != null) {
            arrPieData.add("Entregue#" + dado3);
        }

        String dado4 = hashGraficos.get("PEDIDOS_MERCADORIA_DEVOLVIDA");
        if (dado4 != null) {
            arrPieData.add("Devolvido#" + dado4);
        }

        String dado5 = hashGraficos.get("PEDIDOS_CANCELADO");
        if (dado5 != null) {
            arrPieData.add("Cancelado#" + dado5);
        }

        // Slice order is the order added here, which also decides each slice's color in
        // setPieData.
        setPieData(arrPieData);
    }

    private void popularCardFaturamento() {
        List<String> arrValores = new ArrayList<>();
        String dado = hashGraficos.get("FATURAMENTO_MES_ATUAL");
        if (dado != null) {
            // Inserting at index 0 reverses the reading order, so the list ends oldest first:
            // antianterior, anterior, atual.
            arrValores.add(0, dado);
        }

        String dado1 = hashGraficos.get("FATURAMENTO_MES_ANTERIOR");
        if (dado1 != null) {
            arrValores.add(0, dado1);
        }

        String dado2 = hashGraficos.get("FATURAMENTO_MES_ANTIANTERIOR");
        if (dado2 != null) {
            arrValores.add(0, dado2);
        }

        // Each value must have at least three "#"-separated parts, read by setBarData.
        setBarData(arrValores);
    }

    private void popularCardProdutos() {
        /**
         * GERAL
         */
        String dadoGeral = hashGraficos.get("PRODUTOS_GERAL");
        if (dadoGeral != null) {
            // Expects at least four parts: id, then quantity in the third field and description in
            // the fourth.
            String[] arrTemp = dadoGeral.split("#");
            String id = arrTemp[0];
            String s = arrTemp[1];
            int quantidade = Integer.parseInt(arrTemp[2]);
            String descricao = arrTemp[3];

            tvProdutoMaisVendido.setText(descricao);
            // Quantity 1 reads "1 vendido", 3 reads "3 vendidos".
            tvProdutoMaisVendidoDetalhes.setText(quantidade + " vendido" + (quantidade > 1 ? "s" : ""));

            // The card becomes clickable only when the product id is not blank.
            if (id != null && id.trim().length() > 0) {
                produto.setId(id);
                viewCardProduto.setOnClickListener(this);
            }
        } else {
            tvProdutoMaisVendido.setText("Sem dados");
            tvProdutoMaisVendidoDetalhes.setText("");
        }
    }

    private void popularCardClientes() {
        String dado = hashGraficos.get("CLIENTES_POTENCIAL");

        // Zeros stay shown unless the value is present and non-empty.
        tvClienteInativo.setText("0");
        tvPotencialVenda.setText("0");

        if (dado != null && !dado.isEmpty()) {
            // Expects "count#potential"; the count is an int and the potential a double shown as
            // currency.
            String[] arrTemp = dado.split("#");

            int qtdInativos = Integer.parseInt(arrTemp[0]);
            double potencial = Double.parseDouble(arrTemp[1]);

            tvClienteInativo.setText("" + qtdInativos);
            tvPotencialVenda.setText(ConverterUtils.getInstance().doubleToCurrency(potencial));
        }
    }

    /**
     * MÉTODO RESPONSÁVEL POR CARREGAR OS DADOS PRIMÁRIOS UTILIZADOS NESSA FRAGMENT E CRIAR
     * UMA INTANCIA DE TASK PARA CARREGAR OS DADOS DA INTERNET.
     */
    private void obterDados() {
        // The flag is set before the task starts so a recreation during the load shows the loading
        // state instead of fetching twice.
        tarefaPendente = true;
        prepararDados();

        // The constructor argument is not stored; the task reads the enclosing fragment's activity
        // field.
        DadosGraficosTask myTask = new DadosGraficosTask(activity);
        myTask.execute();

        // Hands the running task to the activity, which holds it under setTarefaPendente.
        activity.setTarefaPendente(myTask);
    }

    /**
     * METODOS PARA TRABALHAR COM A PIECHART
     */
    private void setPieChart() {
        // Slices are drawn as percentages of the total count, while entries keep the raw counts.
        mPieChart.setUsePercentValues(true);
        mPieChart.setDescription("Selecione um status");

        mPieChart.setExtraOffsets(5, 10, 5, 5);

        mPieChart.setDragDecelerationFrictionCoef(0.95f);
        mPieChart.setDrawHoleEnabled(false);
        mPieChart.setHoleColorTransparent(true);
        mPieChart.setTransparentCircleColor(Color.WHITE);
        mPieChart.setTransparentCircleAlpha(110);
        mPieChart.setHoleRadius(58f);
        mPieChart.setTransparentCircleRadius(61f);

        mPieChart.setDrawCenterText(true);

        mPieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mPieChart.setRotationEnabled(true);
        mPieChart.setHighlightPerTapEnabled(true);

        mPieChart.setOnChartValueSelectedListener(this);

        // Plays a 1400 ms vertical entry animation.
        mPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = mPieChart.getLegend();

        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
    }

    private void setBarChart() {
        mBarChart.setDescription("");

        mBarChart.setDrawBarShadow(false);
        mBarChart.setDrawValueAboveBar(true);
        // Value labels are drawn only while fewer than 60 values are visible.
        mBarChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        mBarChart.setPinchZoom(false);

        mBarChart.setDrawGridBackground(false);

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);

        YAxis rightAxis = mBarChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = mBarChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        if (e != null) {
            // The entry holds the raw order count, so the description shows that count and not the
            // percentage on the slice.
            mPieChart.setDescription(e == null ? "Ocorreu uma falha" : "Pedidos: " + (int) e.getVal());
        }
    }

    @Override
    public void onNothingSelected() {
        Log.i("PieChart", "nothing selected");
    }

    private void setPieData(List<String> arrDados) {
        ArrayList<Entry> yVals1 = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();

        int tamanho = arrDados.size();
        for (int i = 0; i < tamanho; i++) {
            // Each item is "status#count", as built by popularCardPedidos; the count must parse as
            // an int.
            String[] arrTemp = arrDados.get(i).split("#");
            String status = arrTemp[0];
            int quantidade = Integer.parseInt(arrTemp[1]);

            // The x index is the list position, matching the label added to xVals at the same
            // index.
            yVals1.add(new Entry(quantidade, i));
            xVals.add(status);
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);

        // one color per order status
        ArrayList<Integer> colors = new ArrayList<>();

        // Six colors applied by slice position: the first slice gets the first color, the second
        // the second, and so on.
        colors.add(Color.rgb(255, 213, 79));

        colors.add(Color.rgb(121, 134, 203));

        colors.add(Color.rgb(144, 164, 174));

        colors.add(Color.rgb(129, 199, 132));

        colors.add(Color.rgb(240, 98, 146));

        colors.add(Color.rgb(229, 115, 115));

        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        // Works with setUsePercentValues so slice labels read as percentages.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(12f);
        data.setValueTextColor(Color.WHITE);

        // With no statuses the chart shows this text instead of the "Carregando..." set by
        // prepararDados.
        if (tamanho == 0) {
            mPieChart.setNoDataText("Sem dados para exibição");
        }

        mPieChart.setData(data);

        // undo all highlights
        mPieChart.highlightValues(null);

        // Redraws the pie after new data and cleared highlights.
        mPieChart.invalidate();
    }

    private void setBarData(List<String> arrValores) {
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        String label;
        float valor2;

        int tamanho = arrValores.size();
        for (int i = 0; i < tamanho; i++) {
            // Bar label comes from the first field and the bar height from the third, which must
            // parse as a float.
            String[] arrTemp = arrValores.get(i).split("#");
            label = arrTemp[0];
            Float.parseFloat(arrTemp[1]);
            // Bars keep list order, oldest month first, as built by popularCardFaturamento.
            valor2 = Float.parseFloat(arrTemp[2]);

            xVals.add(label);
            yVals1.add(new BarEntry(valor2, i));
        }

        BarDataSet set1;

        set1 = new BarDataSet(yVals1, "Valores");
        set1.setBarSpacePercent(35f);

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);

        mBarChart.setData(data);

        // Replaces the "Carregando..." text when no month has data.
        if (tamanho == 0) {
            mBarChart.setNoDataText("Sem dados para exibição");
        }

        mBarChart.invalidate();
    }

    private void terminoTaskDados(Boolean result, String erro, HashMap<String, String> mhashGraficos) {
        // On failure the task passes a null map, so a later recreation will not reuse old data.
        this.hashGraficos = mhashGraficos;
        // Clearing the flag lets a later onActivityCreated start a fresh load.
        this.tarefaPendente = false;
        activity.verificarDeslogar();

        // Cards are made visible before being filled; the fill methods read keys from the map.
        if (result) {
            finalizarDados();
            popularDados();
        } else {
            finalizarDadosSemSucesso();

            // A message from AplicacaoException is shown as is; other failures leave it null and
            // get the generic text.
            if (erro != null && erro.trim().length() > 0) {
                AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(activity, erro);
                builder.show();
            } else {
                AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(activity, activity.getString(R.string.erro_desconhecido_discreto));
                builder.show();
            }
        }
    }

    /**
     * EXIBE O PROGRESSO GERAL E OCULTA OS CARDS DURANTE O PROCESSO DE CARGA.
     */
    private void prepararDados() {
        // Hides cards and the no-data view while loading; finalizarDados or
        // finalizarDadosSemSucesso ends this state.
        progress.setVisibility(View.VISIBLE);
        viewCardRoot.setVisibility(View.GONE);
        viewSemDados.setVisibility(View.GONE);

        llVendas.setVisibility(View.GONE);
        llProdutos.setVisibility(View.GONE);
        llClientes.setVisibility(View.GONE);

        /**
         * DEFINE A INSCRIÇÃO NAS TELAS DOS GRÁFICOS
         */
        mPieChart.setNoDataText("Carregando...");
        mBarChart.setNoDataText("Carregando...");
    }

    private void finalizarDados() {
        // Success path: hides progress and the no-data view and shows all cards.
        progress.setVisibility(View.GONE);
        viewSemDados.setVisibility(View.GONE);
        viewCardRoot.setVisibility(View.VISIBLE);

        llVendas.setVisibility(View.VISIBLE);
        llProdutos.setVisibility(View.VISIBLE);
        llClientes.setVisibility(View.VISIBLE);
    }

    private void finalizarDadosSemSucesso() {
        // Failure or cancel path: hides the cards and shows only the no-data view.
        semDados = true;
        progress.setVisibility(View.GONE);
        viewCardRoot.setVisibility(View.GONE);
        viewSemDados.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        /**
         * TRATA O CLIQUE NOS DADOS APRESENTADOS DA VIEW PRODUTOS (ÚNICO EVENTO CLICK) DA FRAGMENT
         */
        if (v.getId() == R.id.frag_graficos_view_produtos) {
            // Opens the product details with the product holding only the id set by
            // popularCardProdutos.
            Intent intent = new Intent(activity, ActivityProdutoDetalhes.class);

            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_produto", produto);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    /**
     * Fetches the map on a background thread and reports back through finishAsync, which may retry
     * when no FragGraficos is current.
     */
    private class DadosGraficosTask extends AsyncTask<Void, Void, Boolean> implements TarefaAssincrona {

        private GraficosBL graficoBL;
        private boolean sucesso;
        private String error;

        /**
         * Stays null when the fetch throws, and is passed on that way to terminoTaskDados.
         */
        private HashMap<String, String> hashGraficos;

        /**
         * Counts delivery retries for finishAsync.
         */
        private int tentativasNotificacao = 0;

        public DadosGraficosTask(ActivityMain activity) {
        }

        @Override
        protected void onPreExecute() {
            // Built on the UI thread before doInBackground runs.
            graficoBL = new GraficosBL(activity);
            sucesso = false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Any exception marks failure; only AplicacaoException keeps its message for the
                // dialog.
                hashGraficos = graficoBL.obterDadosONLINE();
                sucesso = true;
            } catch (AplicacaoException ex) {
                sucesso = false;
                // This message becomes the error text shown by terminoTaskDados.
                error = ex.getMessage();
            } catch (Exception e) {
                // No message is kept, so the generic error text is used.
                sucesso = false;
            }
            return sucesso;
        }

        @Override
        public void setActivity(BaseActivityUI activity) {
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Runs on the main thread, so terminoTaskDados can touch views.
            finishAsync(result);
        }

        /**
         * Delivers to whatever FragGraficos the activity reports as current, which after
         * recreation may be a different instance from the one that started the task.
         */
        @Override
        public void finishAsync(final Boolean result) {
            if (activity != null &&
                    (activity.getFragmentAtual() instanceof FragGraficos)) {
                ((FragGraficos) activity.getFragmentAtual()).terminoTaskDados(result, error, hashGraficos);
            } else {
                // fragment not visible yet: retry a few times after a short delay
                if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
                    // The delay is now plus TEMPO_RETENTAR_NOTIFICACAO_TERMINO seconds minus now,
                    // about that many seconds in milliseconds.
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);

                    // Post-increment compares the old count, so a limit of 3 gives three retries;
                    // after them the result is dropped.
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
