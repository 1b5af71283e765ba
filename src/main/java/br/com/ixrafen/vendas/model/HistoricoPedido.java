/*
 * Holds one entry of an order's status history, with accessors and Android Parcelable support,
 * plus a static helper that picks the entry with the highest sequence number from a list. Parcel
 * writes and reads use the same field order, and the edited flag travels as an int.
 */
package br.com.ixrafen.vendas.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HistoricoPedido implements Parcelable {

    private String id;
    private String idPedido;
    /**
     * Ordering number within an order's history; retornaUltimoSequencial picks the entry with the
     * largest one.
     */
    private int sequencial;
    private String status;
    private String statusDescricao;
    private String dataHora;
    private boolean isEditado;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSequencial() {
        return sequencial;
    }

    public void setSequencial(int sequencial) {
        this.sequencial = sequencial;
    }

    public boolean isEditado() {
        return isEditado;
    }

    public void setIsEditado(boolean editado) {
        isEditado = editado;
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel; CREATOR calls it.
     */
    public HistoricoPedido(Parcel in) {
        readFromParcel(in);
    }

    public String getIdPedido() {
        return idPedido;
    }

    public void setIdPedido(String idPedido) {
        this.idPedido = idPedido;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDescricao() {
        return statusDescricao;
    }

    public void setStatusDescricao(String statusDescricao) {
        this.statusDescricao = statusDescricao;
    }

    public String getDataHora() {
        return dataHora;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    /**
     * Leaves every field null, zero or false until the setters fill it.
     */
    public HistoricoPedido() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match readFromParcel exactly, since the Parcel is read back by
        // position.
        dest.writeString(this.id);
        dest.writeString(this.idPedido);
        dest.writeInt(this.sequencial);
        dest.writeString(this.status);
        dest.writeString(this.statusDescricao);
        dest.writeString(this.dataHora);
        // The boolean is written as 1 or 0; readFromParcel treats any nonzero int as true.
        dest.writeInt(this.isEditado ? 1 : 0);
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readString();
        this.idPedido = in.readString();
        this.sequencial = in.readInt();
        this.status = in.readString();
        this.statusDescricao = in.readString();
        this.dataHora = in.readString();
        this.isEditado = (in.readInt() != 0);
    }

    /**
     * Android looks up this static CREATOR field to rebuild HistoricoPedido objects from a Parcel.
     */
    public static final Creator<HistoricoPedido> CREATOR = new Creator<HistoricoPedido>() {
        @Override
        public HistoricoPedido createFromParcel(Parcel source) {
            return new HistoricoPedido(source);
        }

        @Override
        public HistoricoPedido[] newArray(int size) {
            return new HistoricoPedido[size];
        }
    };

    /**
     * Requires a non-empty list: with an empty one, sequenciais[0] throws
     * ArrayIndexOutOfBoundsException. Copies each entry's sequencial into an array, finds the
     * maximum, then returns a list entry holding that maximum.
     */
    public static HistoricoPedido retornaUltimoSequencial(List<HistoricoPedido> arrHistoricoPedido){

        // Always set by the last loop, because the maximum is taken from an entry of this same
        // list.
        HistoricoPedido historicoPedido = null;
        int[] sequenciais = new int[arrHistoricoPedido.size()];

        //populando array sequenciais
        for(HistoricoPedido y : arrHistoricoPedido){
            sequenciais[arrHistoricoPedido.indexOf(y)] = y.getSequencial();
        }

        // Linear maximum scan; example: sequenciais {2, 5, 3} gives 5.
        int largetst = sequenciais[0];
        for (int i = 1; i < sequenciais.length; i++)
        {
            if (sequenciais[i] > largetst)
                largetst = sequenciais[i];

        }

        // The loop has no break, so if two entries share the maximum, the later one in the list
        // wins.
        for(HistoricoPedido x : arrHistoricoPedido){
            if(x.getSequencial() == largetst){
                historicoPedido = x;
            }
        }

        return historicoPedido;

    }

}
