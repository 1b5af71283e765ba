/*
 * Holds a sales order with its items, client, payment data and status history, and moves it
 * between Android components as a Parcelable. Status is kept as a one-letter sigla. setStatus
 * turns a full description into its sigla, while getDescricaoStatus, its static overload and
 * getPesoStatus map siglas back to text or to a rank. Item work runs over arrItemPedido:
 * prepararItens numbers the items, quantificarItens adds up quantities and calcularTotalPedido
 * recalculates each item before summing into valorTotal. Sorting orders goes through compareTo,
 * which parses emissao on every comparison.
 */
package br.com.ixrafen.vendas.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ixrafen.vendas.utils.ConverterUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Pedido implements Parcelable, Comparable<Pedido> {
	private String id;
	/**
	 * Items of the order, possibly null; the item helpers below check for null before walking it,
	 * and its order decides the codes prepararItens assigns.
	 */
	private List<ItemPedido> arrItemPedido;
	private String numero;
	/**
	 * Order total as text; calcularTotalPedido overwrites it with String.valueOf of a double, such
	 * as "15.0".
	 */
	private String valorTotal;
	private String emailVendedor;
	private String formaPagamentoValor;
	private String formaPagamentoDescricao;
	private String mensagem;
	private String idSegmentacao;
	private String notaFiscal;
	/**
	 * Normally a one-letter sigla such as "F" when set through setStatus with a known description;
	 * an unknown description is stored as "Não Existe", and a value of one character or less is
	 * stored as given.
	 */
	private String status;
	private String observacao;
	private String parcela;
	private String formaPagamento;
	private boolean isEditado;
	private boolean isCompleto;
	private boolean isDeletado;
	/**
	 * Nullable; writeToParcel sends null as 0.0, so an unparcelled copy holds 0.0 rather than
	 * null.
	 */
	private Double descontoGlobal;
	private Cliente cliente;
	private String emissao;
	private String entrega;
	/**
	 * Status history, reordered in place of the field by ordenarHistorico, which needs it
	 * non-null.
	 */
	private List<HistoricoPedido> arrHistoricoPedido;
	private Float comissao;

	/**
	 * Payment descriptions; each has a matching ID_PAGAMENTO_* number below, converted both ways
	 * by getFormaPagamentoDesc and getFormaPagamentoId.
	 */
	public static String PAGAMENTO_BOLETO = "Boleto";
	public static String PAGAMENTO_DEBIDO = "Cartão Débito";
	public static String PAGAMENTO_CREDITO = "Cartão Crédito";
	public static String PAGAMENTO_CHEQUE = "Cheque";
	public static String PAGAMENTO_DINHEIRO = "Dinheiro";
	public static int ID_PAGAMENTO_BOLETO = 1;
	public static int ID_PAGAMENTO_DEBIDO = 2;
	public static int ID_PAGAMENTO_CREDITO = 3;
	public static int ID_PAGAMENTO_CHEQUE = 4;
	public static int ID_PAGAMENTO_DINHEIRO = 5;
	/**
	 * Full status descriptions shown to the user; setStatus and getSiglaStatus turn them into the
	 * one-letter siglas below.
	 */
	public static String STATUS_AFATURAR = "A faturar";
	public static String STATUS_FATURADO = "Faturado";
	public static String STATUS_EM_TRANSPORTE = "Em transporte";
	public static String STATUS_ENTREGUE = "Entregue";
	public static String STATUS_MERCADORIA_DEVOLVIDA = "Mercadoria devolvida";
	public static String STATUS_CANCELADO = "Cancelado";
	/**
	 * Pairs with the sigla "N" (SIGLA_STATUS_NAOENVIADO) in the three mapping methods.
	 */
	public static String STATUS_NAOFINALIZADO = "Não finalizado";

	public static final String SIGLA_STATUS_NAOENVIADO = "N";
	public static final String SIGLA_STATUS_AFATURAR = "A";
	public static final String SIGLA_STATUS_FATURADO = "F";
	public static final String SIGLA_STATUS_EM_TRANSPORTE = "T";
	public static final String SIGLA_STATUS_ENTREGUE = "E";
	public static final String SIGLA_STATUS_MERCADORIA_DEVOLVIDA = "D";
	public static final String SIGLA_STATUS_CANCELADO = "C";

	public Pedido() {
		super();
	}

	/**
	 * Used by CREATOR; restores only the fields writeToParcel sends, so the item list, history,
	 * parcela, formaPagamento and comissao stay null.
	 */
	public Pedido(Parcel in) {
		super();
		readFromParcel(in);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<ItemPedido> getArrItemPedido() {
		return arrItemPedido;
	}

	public void setArrItemPedido(List<ItemPedido> arrItemPedido) {
		this.arrItemPedido = arrItemPedido;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(String valorTotal) {
		this.valorTotal = valorTotal;
	}

	public String getEmailVendedor() {
		return emailVendedor;
	}

	public void setEmailVendedor(String emailVendedor) {
		this.emailVendedor = emailVendedor;
	}

	public String getEmissao() {
		return emissao;
	}

	public void setEmissao(String emissao) {
		this.emissao = emissao;
	}

	public String getEntrega() {
		return entrega;
	}

	public void setEntrega(String entrega) {
		this.entrega = entrega;
	}

	public String getFormaPagamentoValor() {
		return formaPagamentoValor;
	}

	public void setFormaPagamentoValor(String formaPagamentoValor) {
		this.formaPagamentoValor = formaPagamentoValor;
	}

	public String getFormaPagamentoDescricao() {
		return formaPagamentoDescricao;
	}

	public void setFormaPagamentoDescricao(String formaPagamentoDescricao) {
		this.formaPagamentoDescricao = formaPagamentoDescricao;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getIdSegmentacao() {
		return idSegmentacao;
	}

	public void setIdSegmentacao(String idSegmentacao) {
		this.idSegmentacao = idSegmentacao;
	}

	public String getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(String notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	public Float getComissao() {
		return comissao;
	}

	public void setComissao(Float comissao) {
		this.comissao = comissao;
	}

	public Double getDescontoGlobal() {
		return descontoGlobal;
	}

	public void setDescontoGlobal(Double descontoGlobal) {
		this.descontoGlobal = descontoGlobal;
	}

	/**
	 * Accepts either a sigla or a description: a trimmed length above 1 means a description,
	 * converted by getSiglaStatus, so "Faturado" becomes "F" while "F" is kept. A null argument
	 * throws NullPointerException at trim().
	 */
	public void setStatus(String status) {
		this.status = status.trim().length() > 1 ? getSiglaStatus(status) : status;
	}

	public boolean isCompleto() {
		return isCompleto;
	}

	public void setCompleto(boolean isCompleto) {
		this.isCompleto = isCompleto;
	}

	public boolean isEditado() {
		return isEditado;
	}

	public void setEditado(boolean isEditado) {
		this.isEditado = isEditado;
	}

	public List<HistoricoPedido> getArrHistoricoPedido() {
		return arrHistoricoPedido;
	}

	public void setArrHistoricoPedido(List<HistoricoPedido> arrHistoricoPedido) {
		this.arrHistoricoPedido = arrHistoricoPedido;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getParcela() {
		return parcela;
	}

	public void setParcela(String parcela) {
		this.parcela = parcela;
	}

	public String getFormaPagamento() {
		return formaPagamento;
	}

	public void setFormaPagamento(String formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	public boolean isDeletado() {
		return isDeletado;
	}

	public void setDeletado(boolean value) {
		isDeletado = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match readFromParcel field for field; adding or moving one write without
	 * the matching read shifts every later value. Booleans go as 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(numero);
		dest.writeString(emailVendedor);
		dest.writeString(formaPagamentoValor);
		dest.writeString(formaPagamentoDescricao);
		dest.writeString(mensagem);
		dest.writeString(notaFiscal);
		dest.writeString(status);
		dest.writeString(idSegmentacao);
		dest.writeString(valorTotal);
		dest.writeString(observacao);
		dest.writeInt(isCompleto ? 1 : 0);
		dest.writeInt(isEditado ? 1 : 0);
		dest.writeInt(isDeletado ? 1 : 0);
		dest.writeDouble(descontoGlobal == null ? 0.0 : descontoGlobal);
		dest.writeString(emissao);
		dest.writeString(entrega);
		// cliente is written with the caller's flags and read back with Cliente's class loader.
		dest.writeParcelable(cliente, flags);
	}

	public static final Parcelable.Creator<Pedido> CREATOR = new Parcelable.Creator<Pedido>() {
		public Pedido createFromParcel(Parcel in) {
			return new Pedido(in);
		}

		public Pedido[] newArray(int size) {
			return new Pedido[size];
		}
	};

	/**
	 * Reads in the exact order writeToParcel writes; the boolean tests (> 0 and != 0) both accept
	 * the 1 written for true and the 0 for false.
	 */
	private void readFromParcel(Parcel in) {

		id = in.readString();
		numero = in.readString();
		emailVendedor = in.readString();
		formaPagamentoValor = in.readString();
		formaPagamentoDescricao = in.readString();
		mensagem = in.readString();
		notaFiscal = in.readString();
		status = in.readString();
		idSegmentacao = in.readString();
		valorTotal = in.readString();
		observacao = in.readString();
		isCompleto = in.readInt() > 0;
		isEditado = in.readInt() > 0;
		isDeletado = in.readInt() != 0;
		descontoGlobal = in.readDouble();
		emissao = in.readString();
		entrega = in.readString();
		cliente = in.readParcelable(Cliente.class.getClassLoader());
	}

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	/**
	 * Gives each item a code from its list position: index 0 gets "001", index 9 gets "010". Past
	 * 999 the code grows to four digits, since %03d only sets a minimum width. A null list leaves
	 * the items untouched.
	 */
	public void prepararItens() {
		if (arrItemPedido != null) {
			for (int i = 0; i < arrItemPedido.size(); i++) {
				arrItemPedido.get(i).setCodigo(String.format("%03d", i + 1));
			}
		}
	}

	/**
	 * Sums getQuantidade over every item; a null or empty list gives 0.
	 */
	public int quantificarItens() {
		int qtd = 0;
		if (arrItemPedido != null && arrItemPedido.size() != 0) {
			Iterator<ItemPedido> i = arrItemPedido.iterator();
			while (i.hasNext()) {
				ItemPedido iP = i.next();
				qtd += iP.getQuantidade();
			}
		} else {
			qtd = 0;
		}
		return qtd;
	}

	/**
	 * Recalculates each item before reading its total, so item totals are refreshed first. With
	 * items at 10.5 and 4.5, valorTotal becomes "15.0"; a null or empty list gives "0.0".
	 */
	public void calcularTotalPedido() {
		double total = 0;
		if (arrItemPedido != null) {
			for (int i = 0; i < arrItemPedido.size(); i++) {
				arrItemPedido.get(i).calcularValorTotal();
				total += arrItemPedido.get(i).getValorTotal();
			}
		}
		valorTotal = String.valueOf(total);
	}

	/**
	 * Builds a new list for a status picker: index 0 is a prompt, followed by the six descriptions
	 * from STATUS_AFATURAR to STATUS_CANCELADO, without STATUS_NAOFINALIZADO. A chosen description
	 * can go straight to setStatus, while the prompt would be stored as "Não Existe".
	 */
	public List<String> getArrayStatus() {
		List<String> arrayStatus = new ArrayList<String>();
		arrayStatus.add("Selecine o Status");
		arrayStatus.add(STATUS_AFATURAR);
		arrayStatus.add(STATUS_FATURADO);
		arrayStatus.add(STATUS_EM_TRANSPORTE);
		arrayStatus.add(STATUS_ENTREGUE);
		arrayStatus.add(STATUS_MERCADORIA_DEVOLVIDA);
		arrayStatus.add(STATUS_CANCELADO);
		return arrayStatus;
	}

	/**
	 * Builds a new list for a payment picker with a prompt at index 0. Positions do not line up
	 * with the ID constants (index 2 is credit, ID 2 is debit), so convert the chosen text with
	 * getFormaPagamentoId rather than using its position.
	 */
	public List<String> getArrayFormasDePagamento() {
		List<String> arrayFormPag = new ArrayList<String>();
		arrayFormPag.add("Selecione");
		arrayFormPag.add(PAGAMENTO_BOLETO);
		arrayFormPag.add(PAGAMENTO_CREDITO);
		arrayFormPag.add(PAGAMENTO_DEBIDO);
		arrayFormPag.add(PAGAMENTO_CHEQUE);
		arrayFormPag.add(PAGAMENTO_DINHEIRO);

		return arrayFormPag;
	}

	/**
	 * Any id outside 1 to 5 returns "Inválido".
	 */
	public String getFormaPagamentoDesc(int id) {
		return (id == ID_PAGAMENTO_BOLETO ? PAGAMENTO_BOLETO : id == ID_PAGAMENTO_DEBIDO ? PAGAMENTO_DEBIDO : id == ID_PAGAMENTO_CREDITO ? PAGAMENTO_CREDITO : id == ID_PAGAMENTO_CHEQUE ? PAGAMENTO_CHEQUE :
				id == ID_PAGAMENTO_DINHEIRO ? PAGAMENTO_DINHEIRO : "Inválido");
	}

	/**
	 * Exact, case-sensitive match against the five descriptions; anything else, including the
	 * picker prompt, gives 0, and a null argument throws NullPointerException.
	 */
	public int getFormaPagamentoId(String formPag) {
		return (formPag.equals(PAGAMENTO_BOLETO) ? ID_PAGAMENTO_BOLETO : formPag.equals(PAGAMENTO_DEBIDO) ? ID_PAGAMENTO_DEBIDO : formPag.equals(PAGAMENTO_CREDITO) ? ID_PAGAMENTO_CREDITO : formPag.equals(PAGAMENTO_CHEQUE) ? ID_PAGAMENTO_CHEQUE :
				formPag.equals(PAGAMENTO_DINHEIRO) ? ID_PAGAMENTO_DINHEIRO : 0);
	}

	/**
	 * Maps the current sigla back to its description, e.g. "C" to "Cancelado" and "N" to "Não
	 * finalizado"; an unknown value is returned unchanged. Needs status to be non-null.
	 */
	public String getDescricaoStatus() {
		return (status.equals(SIGLA_STATUS_AFATURAR) ? STATUS_AFATURAR : status.equals(SIGLA_STATUS_FATURADO) ? STATUS_FATURADO : status.equals(SIGLA_STATUS_EM_TRANSPORTE) ? STATUS_EM_TRANSPORTE : status.equals(SIGLA_STATUS_ENTREGUE) ? STATUS_ENTREGUE :
				status.equals(SIGLA_STATUS_MERCADORIA_DEVOLVIDA) ? STATUS_MERCADORIA_DEVOLVIDA : status.equals(SIGLA_STATUS_CANCELADO) ? STATUS_CANCELADO : status.equals(SIGLA_STATUS_NAOENVIADO) ? STATUS_NAOFINALIZADO
				: status);
	}

	/**
	 * Ranks the sigla passed in, not the current status: A is 0, F is 1, T and C share 2, E and D
	 * share 3, and anything else, including N, is -1.
	 */
	public int getPesoStatus(String s) {
		int peso = -1;

		if (s.equals(SIGLA_STATUS_AFATURAR))
			peso = 0;
		else if (s.equals(SIGLA_STATUS_FATURADO))
			peso = 1;
		else if (s.equals(SIGLA_STATUS_EM_TRANSPORTE) || s.equals(SIGLA_STATUS_CANCELADO))
			peso = 2;
		else if (s.equals(SIGLA_STATUS_ENTREGUE) || s.equals(SIGLA_STATUS_MERCADORIA_DEVOLVIDA))
			peso = 3;

		return peso;
	}

	/**
	 * Inverse of getDescricaoStatus for descriptions; the match is exact, so a description with
	 * extra spaces or other casing yields "Não Existe".
	 */
	public String getSiglaStatus(String status) {
		return (status.equals(STATUS_AFATURAR) ? SIGLA_STATUS_AFATURAR : status.equals(STATUS_FATURADO) ? SIGLA_STATUS_FATURADO : status.equals(STATUS_EM_TRANSPORTE) ? SIGLA_STATUS_EM_TRANSPORTE : status.equals(STATUS_ENTREGUE) ? SIGLA_STATUS_ENTREGUE :
				status.equals(STATUS_MERCADORIA_DEVOLVIDA) ? SIGLA_STATUS_MERCADORIA_DEVOLVIDA : status.equals(STATUS_CANCELADO) ? SIGLA_STATUS_CANCELADO : status.equals(STATUS_NAOFINALIZADO) ? SIGLA_STATUS_NAOENVIADO
				: "Não Existe");
	}

	public String getSiglaStatusAtual() {
		return status;
	}

	/**
	 * Same mapping as the instance getDescricaoStatus but for any sigla, also returning unknown
	 * input unchanged; a null sigla throws NullPointerException.
	 */
	public static String getDescricaoStatus(String sigla) {
		String returnDesc = sigla;
		if (sigla.equals(SIGLA_STATUS_AFATURAR))
			returnDesc = STATUS_AFATURAR;
		else if (sigla.equals(SIGLA_STATUS_FATURADO))
			returnDesc = STATUS_FATURADO;
		else if (sigla.equals(SIGLA_STATUS_EM_TRANSPORTE))
			returnDesc = STATUS_EM_TRANSPORTE;
		else if (sigla.equals(SIGLA_STATUS_ENTREGUE))
			returnDesc = STATUS_ENTREGUE;
		else if (sigla.equals(SIGLA_STATUS_MERCADORIA_DEVOLVIDA))
			returnDesc = STATUS_MERCADORIA_DEVOLVIDA;
		else if (sigla.equals(SIGLA_STATUS_CANCELADO))
			returnDesc = STATUS_CANCELADO;
		else if (sigla.equals(SIGLA_STATUS_NAOENVIADO))
			returnDesc = STATUS_NAOFINALIZADO;

		return returnDesc;
	}

	/**
	 * Orders by parsed emission date, so sorting puts earlier emissao first; both dates are parsed
	 * again for each comparison.
	 */
	@Override
	public int compareTo(Pedido p) {
		return this.getDateEmissao().compareTo(p.getDateEmissao());
	}

	/**
	 * Parses emissao through ConverterUtils on every call; nothing is cached, so a later
	 * setEmissao is picked up.
	 */
	public Date getDateEmissao() {
		return ConverterUtils.getInstance().stringDDMMYYYYToDate(emissao);
	}

	// Reordena o histórico em ordem crescente de sequencial.
	public void ordenarHistorico() {
		// First collects each entry's sequencial into an array slot given by its list position,
		// then sorts that array ascending.
		Integer[] sequenciais = new Integer[arrHistoricoPedido.size()];
		Iterator<HistoricoPedido> i = arrHistoricoPedido.iterator();

		while (i.hasNext()) {
			HistoricoPedido y = i.next();
			sequenciais[arrHistoricoPedido.indexOf(y)] = y.getSequencial();
		}

		Arrays.sort(sequenciais, new Comparator<Integer>() {
			@Override
			public int compare(final Integer x, final Integer y) {
				return x - y;
			}
		});

		// Rebuilds the list by repeated passes: each pass appends, in list order, every entry
		// matching the next sorted value. Example: sequenciais 3,1,2 sort to 1,2,3; pass one takes
		// 1 then 2, pass two takes 3.
		List<HistoricoPedido> arrTemp = new ArrayList<>();
		int count = 0;
		while (arrTemp.size() < arrHistoricoPedido.size()) {
			i = arrHistoricoPedido.iterator();
			while (i.hasNext()) {
				HistoricoPedido hp = i.next();
				// The size test comes first so count never indexes past the array once all entries
				// are placed.
				if (arrTemp.size() < arrHistoricoPedido.size() && hp.getSequencial() == sequenciais[count].intValue()) {
					arrTemp.add(hp);
					count++;
				}
			}
		}

		// Replaces the field with a new list, so other holders of the old list keep the previous
		// order. An empty history yields an empty list.
		arrHistoricoPedido = arrTemp;
	}
}
