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
     * Shows the long toast when the flag is true, and the short one otherwise.
     */
    public static void s(Context context, String message, Boolean longo) {
        Toast.makeText(context, message, longo ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
    
    
}
