package br.com.ixrafen.vendas.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class L {

    public L() {

    }

    public static void m(String message) {
        // All debug output goes under one fixed tag.
        Log.d("day2vendas", message);
    }

    public static void s(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * The flag is never read. This overload always shows the long toast.
     */
    public static void s(Context context, String message, Boolean longo) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
    
    
}
