/*
 * Holds quantity, value and period series as delimited text and keeps parsed lists beside them:
 * setQuantidade and setValor split on commas into Integer lists, setPeriodo splits on '|'. Only
 * the raw strings and the two maxima travel through the parcel, and readFromParcel goes through
 * the setters so the lists are rebuilt on arrival.
 */
package br.com.ixrafen.vendas.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Positivacao implements Parcelable {
	private String quantidade;
	private String valor;
	private String periodo;
	private long maiorQuantidade;
	private long maiorValor;
	private List<Number> arrQuantidade;
	private List<Number> arrValor;
	private List<String> arrPeriodo;

	/**
	 * The lists must exist before readFromParcel, because the setters it calls clear and refill
	 * them.
	 */
	public Positivacao(Parcel in) {
		super();

		arrQuantidade = new ArrayList<Number>();
		arrValor = new ArrayList<Number>();
		readFromParcel(in);
	}

	public Positivacao() {
		super();

		arrQuantidade = new ArrayList<Number>();
		arrValor = new ArrayList<Number>();
	}

	public long getMaiorValor() {
		return maiorValor;
	}

	public void setMaiorValor(long maiorValor) {
		this.maiorValor = maiorValor;
	}

	public long getMaiorQuantidade() {
		return maiorQuantidade;
	}

	public void setMaiorQuantidade(long maiorQuantidade) {
		this.maiorQuantidade = maiorQuantidade;
	}

	public String getPeriodo() {
		return periodo;
	}

	public void setPeriodo(String periodo) {
		this.periodo = periodo;
		createArrPeriodo();
	}

	public String getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(String quantidade) {
		this.quantidade = quantidade;
		createArrQuantidade();
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
		createArrValor();
	}

	public List<Number> getArrQuantidade() {
		return arrQuantidade;
	}

	public List<Number> getArrValor() {
		return arrValor;
	}

	public List<String> getArrPeriodo() {
		return arrPeriodo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(maiorValor);
		dest.writeLong(maiorQuantidade);
		dest.writeString(periodo);
		dest.writeString(quantidade);
		dest.writeString(valor);
	}

	public static final Parcelable.Creator<Positivacao> CREATOR = new Parcelable.Creator<Positivacao>() {
		public Positivacao createFromParcel(Parcel in) {
			return new Positivacao(in);
		}

		public Positivacao[] newArray(int size) {
			return new Positivacao[size];
		}
	};

	/**
	 * Reads in write order; a null or empty quantity or value string throws while parsing.
	 */
	private void readFromParcel(Parcel in) {
		maiorValor = in.readLong();
		maiorQuantidade = in.readLong();
		setPeriodo(in.readString());
		setQuantidade(in.readString());
		setValor(in.readString());
	}

	/**
	 * "3,5,2" gives [3, 5, 2]. Each piece goes to Integer.parseInt untrimmed, so " 5" or "2.5"
	 * throws NumberFormatException; split drops trailing empties, so "3,5," gives [3, 5].
	 */
	private void createArrQuantidade() {
		String[] arr = quantidade.split(",");

		arrQuantidade.clear();
		for (String str : arr) {
			arrQuantidade.add(Integer.parseInt(str));
		}
	}

	/**
	 * Values must be whole numbers, so "10.50" throws NumberFormatException.
	 */
	private void createArrValor() {
		String[] arr = valor.split(",");

		arrValor.clear();
		for (String str : arr) {
			arrValor.add(Integer.parseInt(str));
		}
	}

	/**
	 * "a|b" gives [a, b]; the pipe is escaped because split takes a regex. The list is fixed-size,
	 * so add or remove on it throws UnsupportedOperationException.
	 */
	private void createArrPeriodo() {
		arrPeriodo = Arrays.asList(periodo.split("\\|"));
	}

}
