/*
 * Holds one commission record (order and client identifiers, seller and store, type, base and
 * commission amounts, and issue and due dates) with accessors and Android Parcelable support.
 * writeToParcel and readFromParcel must handle the fields in the same order, because a Parcel is
 * read back by position, not by name. Dates travel as Serializable objects and the amounts as
 * doubles.
 */
package br.com.ixrafen.vendas.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Comissao implements Parcelable {

    private String codigoPedido;
    private Date dataEmissao;
    private String cliente;
    private String comissao;
    private double valorBase;
    private Date dataVencimento;
    private double valorComissao;
    private String emailVendedor;
    private String loja;
    private String tipo;

    /**
     * Leaves every field null or zero until the setters fill it.
     */
    public Comissao() {
    }

    public String getCodigoPedido() {
        return codigoPedido;
    }

    public void setCodigoPedido(String codigoPedido) {
        this.codigoPedido = codigoPedido;
    }

    public Date getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(Date dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getComissao() {
        return comissao;
    }

    public void setComissao(String comissao) {
        this.comissao = comissao;
    }

    public double getValorBase() {
        return valorBase;
    }

    public void setValorBase(double valorBase) {
        this.valorBase = valorBase;
    }

    public Date getDataVencimento() {
        return dataVencimento;
    }

    public void setDataVencimento(Date dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public double getValorComissao() {
        return valorComissao;
    }

    public void setValorComissao(double valorComissao) {
        this.valorComissao = valorComissao;
    }

    public String getEmailVendedor() {
        return emailVendedor;
    }

    public void setEmailVendedor(String emailVendedor) {
        this.emailVendedor = emailVendedor;
    }

    public String getLoja() {
        return loja;
    }

    public void setLoja(String loja) {
        this.loja = loja;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo){
        this.tipo = tipo;
    }

    /**
     * Returns the type, or "OUTROS" when it is null, empty or only whitespace; "  " yields
     * "OUTROS", while " X " is returned untrimmed.
     */
    public String tratarTipo(){
        return (tipo != null && !tipo.trim().equals("")) ? tipo : "OUTROS";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match readFromParcel exactly; a new field has to go in at the same
        // position in both.
        dest.writeString(this.codigoPedido);
        dest.writeString(this.cliente);
        dest.writeString(this.comissao);
        dest.writeString(this.emailVendedor);
        dest.writeString(this.loja);
        dest.writeString(this.tipo);
        dest.writeDouble(this.valorBase);
        dest.writeDouble(this.valorComissao);
        // Dates are written as Serializable objects, and readSerializable hands them back,
        // including null.
        dest.writeSerializable(this.dataVencimento);
        dest.writeSerializable(this.dataEmissao);
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel; CREATOR calls it.
     */
    public Comissao(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        this.codigoPedido = in.readString();
        this.cliente = in.readString();
        this.comissao = in.readString();
        this.emailVendedor = in.readString();
        this.loja = in.readString();
        this.tipo = in.readString();
        this.valorBase = in.readDouble();
        this.valorComissao = in.readDouble();
        // The cast is needed because readSerializable returns Serializable.
        this.dataVencimento = (Date) in.readSerializable();
        this.dataEmissao = (Date) in.readSerializable();
    }

    /**
     * Android looks up this static CREATOR field to rebuild Comissao objects from a Parcel.
     */
    public static final Parcelable.Creator<Comissao> CREATOR = new Parcelable.Creator<Comissao>() {
        @Override
        public Comissao createFromParcel(Parcel source) {
            return new Comissao(source);
        }

        @Override
        public Comissao[] newArray(int size) {
            return  new Comissao[size];
        }
    };

}
