/*
 * Holds business settings (numeric limits and rates, a sync-schedule string and a string-keyed map
 * of commission values) and makes them Parcelable. The map is flattened into the Parcel as a count
 * followed by key/value pairs and rebuilt from them on read, so both methods depend on that exact
 * layout.
 */
package br.com.ixrafen.vendas.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ParametrosNegocio implements Parcelable {
    private float parcelaMinima;
    private float descontoMaximo;
    private float comissaoVendedor;
    private float indiceCorte;
    private String horariosSincronizacao;
    /**
     * May be null. After unparcelling it stays null when the written map was null or empty, so an
     * empty map comes back as null.
     */
    private HashMap<String, Float> hashComissoes;

    public ParametrosNegocio() {
    }

    public ParametrosNegocio(Parcel in) {
        readFromParcel(in);
    }

    public float getParcelaMinima() {
        return parcelaMinima;
    }

    public void setParcelaMinima(float parcelaMinima) {
        this.parcelaMinima = parcelaMinima;
    }

    public float getDescontoMaximo() {
        return descontoMaximo;
    }

    public void setDescontoMaximo(float descontoMaximo) {
        this.descontoMaximo = descontoMaximo;
    }

    public float getComissaoVendedor() {
        return comissaoVendedor;
    }

    public void setComissaoVendedor(float comissaoVendedor) {
        this.comissaoVendedor = comissaoVendedor;
    }

    public float getIndiceCorte() {
        return indiceCorte;
    }

    public void setIndiceCorte(float indiceCorte) {
        this.indiceCorte = indiceCorte;
    }

    public String getHorariosSincronizacao() {
        return horariosSincronizacao;
    }

    public void setHorariosSincronizacao(String horariosSincronizacao) {
        this.horariosSincronizacao = horariosSincronizacao;
    }

    /**
     * The map is stored by reference, not copied, so later changes made by the caller are seen
     * here.
     */
    public void setHashComissoes(HashMap<String, Float> hashComissoes) {
        this.hashComissoes = hashComissoes;
    }

    public HashMap<String, Float> getHashComissoes() {
        return this.hashComissoes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.parcelaMinima);
        dest.writeFloat(this.descontoMaximo);
        dest.writeFloat(this.comissaoVendedor);
        dest.writeFloat(this.indiceCorte);
        dest.writeString(this.horariosSincronizacao);
        int size = hashComissoes != null ? hashComissoes.size() : 0;
        // o tamanho e sempre gravado, pois readFromParcel sempre o le
        dest.writeInt(size);
        if (size > 0) {
            for (Map.Entry<String, Float> entry : hashComissoes.entrySet()) {
                dest.writeString(entry.getKey());
                // A null value here would be unboxed by writeFloat and throw NullPointerException.
                Float value = entry.getValue();
                dest.writeFloat(value);
            }
        }
    }

    private void readFromParcel(Parcel in) {
        this.parcelaMinima = in.readFloat();
        this.descontoMaximo = in.readFloat();
        this.comissaoVendedor = in.readFloat();
        this.indiceCorte = in.readFloat();
        this.horariosSincronizacao = in.readString();
        // A count of 0 leaves hashComissoes unset, which is null for an instance built by the
        // Parcel constructor.
        int size = in.readInt();
        if (size > 0) {
            this.hashComissoes = new HashMap<>();
            // Each pair is read key first, then value, matching the write loop; example: {"A"=1.5}
            // is stored as 1, "A", 1.5.
            for (int i = 0; i < size; i++) {
                String key = in.readString();
                Float value = in.readFloat();
                this.hashComissoes.put(key, value);
            }
        }
    }

    /**
     * Android looks up this static CREATOR field to rebuild ParametrosNegocio objects from a
     * Parcel.
     */
    public static final Creator<ParametrosNegocio> CREATOR = new Creator<ParametrosNegocio>() {
        @Override
        public ParametrosNegocio createFromParcel(Parcel source) {
            return new ParametrosNegocio(source);
        }

        @Override
        public ParametrosNegocio[] newArray(int size) {
            return new ParametrosNegocio[size];
        }
    };

}
