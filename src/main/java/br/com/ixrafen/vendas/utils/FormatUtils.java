/*
 * Static text helpers for padding, capitalizing, stripping accents, building colored HTML spans
 * and masking Brazilian CPF, CNPJ and CEP numbers. formatarCgc and formatarCep keep only the
 * digits, choose a mask by digit count and hand off to formatar, which walks the pattern returned
 * by getPadrao. Null input or a wrong digit count yields "---".
 */
package br.com.ixrafen.vendas.utils;

import android.text.Html;
import android.text.Spanned;

import java.text.Normalizer;

public class FormatUtils {

    public static enum ENUM_MASCARA{
        CPF, CNPJ, CEP
    }

    private static final String MASCARA_CPF = "###.###.###-##";
    private static final String MASCARA_CNPJ = "##.###.###/####-##";
    private static final String MASCARA_CEP = "#####-###";

    public static String padRight(String s, int n) {
        // Builds a spec such as "%1$-5s", so padRight("ab", 5) gives "ab   "; longer strings are
        // not cut.
        return String.format("%1$-" + n + "s", s);
    }

    public static String padLeft(String s, int n) {
        // Right-justifies, so padLeft("ab", 5) gives "   ab".
        return String.format("%1$" + n + "s", s);
    }

    public static String capitalizeFirst(String str) {
        String cap = str;
        if (str != null && str.length() != 0) {
            cap = str.substring(0, 1).toUpperCase() + str.substring(1, str.length());
        }
        return cap;
    }

    public static String removeAcentos(String str) {
        if (str == null) {
            return null;
        }
        // NFD splits each accented letter into base letter plus combining mark and the regex drops
        // every non-ASCII character, so "ação" becomes "acao"; any other non-ASCII character is
        // dropped too.
        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    public static Spanned getColoredSpanned(String text, int color) {
        // The color is written as its decimal int value inside the font tag.
        String input = "<font color='" + color +"'>" + text + "</font>";
        Spanned spannedStrinf = Html.fromHtml(input);
        return spannedStrinf;
    }

    public static String tratarCompararLista(String s) {
        // Gives a null-safe key for accent- and case-insensitive comparison.
        return s != null ? removeAcentos(s).toLowerCase() : null;
    }

    public static String formatarCgc(String cgc) {
        String ret = null;
        if (cgc == null) {
            ret = "---";
        } else {
            String soDigito = cgc.trim().replaceAll("[^0-9]", "");
            int tamanho = soDigito.length();
            // An 11-digit value gets the CPF mask, e.g. "12345678909" becomes "123.456.789-09"; 14
            // digits get the CNPJ mask.
            if (tamanho == 11) {
                ret = formatar(ENUM_MASCARA.CPF, soDigito);
            } else if (tamanho == 14) {
                ret = formatar(ENUM_MASCARA.CNPJ, soDigito);
            } else {
                ret = "---";
            }
        }
        return ret;
    }

    public static String formatarCep(String cep) {
        String ret = null;
        if (cep == null) {
            ret = "---";
        } else {
            String soDigito = cep.trim().replaceAll("[^0-9]", "");
            int tamanho = soDigito.length();
            if (tamanho == 8) {
                ret = formatar(ENUM_MASCARA.CEP, soDigito);
            } else {
                ret = "---";
            }
        }
        return ret;
    }

    private static String formatar(ENUM_MASCARA mascara, String valor) {
        String ret = "";
        if (valor == null) {
            ret = "---";
        } else {
            String soDigito = valor.trim().replaceAll("[^0-9]", "");
            int tamanho = soDigito.length();
            int indexSoDigito = 0;
            char[] arrPadrao = FormatUtils.getPadrao(mascara).toCharArray();
            for (char simbolo : arrPadrao) {
                // Once the digits run out, the remaining mask characters, separators included, are
                // skipped; e.g. CEP "01310100" fills "#####-###" as "01310-100".
                if (indexSoDigito < tamanho) {
                    if (simbolo == '#') {
                        ret += soDigito.charAt(indexSoDigito++);
                    } else {
                        ret += simbolo;
                    }
                }
            }
        }
        return ret;
    }

    private static String getPadrao(ENUM_MASCARA mascara) {
        String ret = "";
        // A null mask yields an empty pattern, so formatar returns "".
        if (mascara == null) {

        } else if (mascara == ENUM_MASCARA.CPF) {
            ret = MASCARA_CPF;
        } else if (mascara == ENUM_MASCARA.CNPJ) {
            ret = MASCARA_CNPJ;
        } else if (mascara == ENUM_MASCARA.CEP) {
            ret = MASCARA_CEP;
        }
        return ret;
    }

}
