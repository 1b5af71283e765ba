/*
 * Parcelable holder for one customer map marker: a Cliente plus coordinates, marker colour and
 * text. It is written and read field by field so it can travel in Intents and Bundles.
 */
package br.com.ixrafen.vendas.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Customer marker on the sales map.
 */
public class Cenario implements Parcelable {
	/**
	 * May be null; writeParcelable and readParcelable carry a null through the Parcel as null.
	 */
	private Cliente cliente;
	private double latitude;
	private double longitude;
	private String corMarcador;
	private String texto;

	public Cenario() {
		super();
	}

	public Cenario(Parcel in) {
		super();
		readFromParcel(in);
	}

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCorMarcador() {
		return corMarcador;
	}

	public void setCorMarcador(String corMarcador) {
		this.corMarcador = corMarcador;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match readFromParcel exactly, because a Parcel carries no
		// field names; moving one write shifts every later read.
		dest.writeParcelable(cliente, flags);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(corMarcador);
		dest.writeString(texto);
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<Cenario> CREATOR = new Parcelable.Creator<Cenario>() {
		public Cenario createFromParcel(Parcel in) {
			return new Cenario(in);
		}

		public Cenario[] newArray(int size) {
			return new Cenario[size];
		}
	};

	private void readFromParcel(Parcel in) {
		// Cliente's class loader is passed so that the nested Parcelable's class can be resolved
		// while reading.
		cliente = in.readParcelable(Cliente.class.getClassLoader());
		latitude = in.readDouble();
		longitude = in.readDouble();
		corMarcador = in.readString();
		texto = in.readString();
	}
}
