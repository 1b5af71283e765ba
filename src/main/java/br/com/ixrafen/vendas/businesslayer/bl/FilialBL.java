package br.com.ixrafen.vendas.businesslayer.bl;

import android.content.Context;

import br.com.ixrafen.vendas.datalayer.dao.FilialDL;
import br.com.ixrafen.vendas.model.Filial;

import java.util.List;

public class FilialBL {
    private static final String TAG_CLASS = FilialBL.class.getName();
    private Context context;

    public FilialBL(Context context) {
        this.context = context;
    }

    /**
     * Returns the first two characters, e.g. "0123" -> "01". Null or empty gives "", and a
     * one-character value throws StringIndexOutOfBoundsException.
     */
    public static String obterIdSegmentacao(String valor) {
        return (valor == null || valor.isEmpty()) ? "" : valor.substring(0, 2);
    }

    /**
     * Always false, whatever class is passed.
     */
    public static boolean isClasseDLSegmentada(Class<?> DLClass) {
        return false;
    }

    /**
     * Returns null when opening or listing fails. The DAO is closed on every path.
     */
    public List<Filial> listarFilialsOFFLINE() {
        FilialDL filialDL = null;
        try {
            filialDL = new FilialDL(this.context);
            filialDL.open();
            List<Filial> arrFilial = filialDL.listar();
            if (filialDL == null) {
                return arrFilial;
            }
            filialDL.close();
            return arrFilial;
        } catch (Exception e) {
            if (filialDL == null) {
                return null;
            }
            filialDL.close();
            return null;
        } catch (Throwable th) {
            if (filialDL != null) {
                filialDL.close();
            }
            throw th;
        }
    }
}
