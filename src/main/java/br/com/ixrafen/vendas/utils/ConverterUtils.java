package br.com.ixrafen.vendas.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.Log;
import android.util.TypedValue;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Classe utilitária para conversões de tipos de dados e algumas operações pré-definidas
 *
 */
public class ConverterUtils {

    private DecimalFormat decimalFormat;
    private DecimalFormat decimalFormatParaEditText;
    private DecimalFormat decimalFormatItemEsquerda;
    private static ConverterUtils instance;
    private final static String TAG_CLASS = ConverterUtils.class.getName();

    /**
     * Created on the first call and reused afterwards, so the cached formatters below are shared
     * by every caller.
     */
    public static ConverterUtils getInstance() {
        if (instance == null) {
            instance = new ConverterUtils();
        }
        return instance;
    }

    private ConverterUtils() {

    }

    /**
     * Converte Date para String ("HHmm")
     *
     * @param data
     * @return
     */
    public String dateToStringHHMM_semseparador(Date data) {
        // A null date gives an empty string instead of throwing. A new SimpleDateFormat is built
        // on every call because that class is not thread-safe.
        return data == null ? "" : new SimpleDateFormat("HHmm", Locale.US).format(data);
    }

    /**
     * Converte Date para String ("dd/MM/yyyy HH:mm")
     *
     * @param data
     * @return
     */
    public String dateToStringDDMMYYYYHHMM(Date data) {
        return data == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(data);
    }

    /**
     * Converte Date para String ("dd/MM/yyyy 'às' HH:mm")
     *
     * @param data
     * @return
     */
    public String dateToStringDDMMYYYYasHHMM(Date data) {
        return data == null ? "" : new SimpleDateFormat("dd/MM/yyyy 'às' HH:mm", Locale.US).format(data);
    }

    /**
     * Converte Date para String ("yyyy-MM-dd HH:mm:ss")
     *
     * @param data
     * @return
     */
    public String dateToStringDDMMYYYYHHMMSS(Date data) {
        return data == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data);
    }

    /**
     * Converte String ("yyyy-MM-dd HH:mm:ss") para String ("dd/MM/yyyy 'às' HH:mm")
     *
     * @param date
     * @return
     */
    public String stringYYYYMMDDHHMMToStringDDMMYYYYasHHMM(String date) {

        String OLD_FORMAT = "yyyy-MM-dd HH:mm:ss";
        String NEW_FORMAT = "dd/MM/yyyy 'às' HH:mm";

        SimpleDateFormat sdf1 = new SimpleDateFormat(OLD_FORMAT);
        SimpleDateFormat sdf2 = new SimpleDateFormat(NEW_FORMAT, Locale.US);

        String newDate;
        try {
            // Text that does not match the old pattern gives an empty string. The exception is
            // only printed.
            newDate = sdf2.format(sdf1.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            newDate = "";
        }

        return newDate;
    }

    /**
     * Converte Date para String ("dd/MM/yyyy")
     *
     * @param data
     * @return
     */
    public String dateToStringDDMMYYYY(Date data) {
        return data == null ? "" : new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(data);
    }

    /**
     * Converte Date para String ("yyyyMMdd")
     *
     * @param data
     * @return
     */
    public String dateToStringYYYYMMDD_semseparador(Date data) {
        return data == null ? "" : new SimpleDateFormat("yyyyMMdd", Locale.US).format(data);
    }

    /**
     * Converte Date para String ("yyyy-MM-dd")
     *
     * @param data
     * @return
     */
    public String dateToStringYYYYMMDD_comseparador(Date data) {
        return data == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(data);
    }

    /**
     * Converte Date para String ("HH:mm")
     *
     * @param data
     * @return
     */
    public String dateToStringHHMM(Date data) {
        return data == null ? "" : new SimpleDateFormat("HH:mm", Locale.US).format(data);
    }


    /**
     * Converte String ("dd/MM/yyyy HH:mm") para Date
     *
     * @param data
     * @return
     */
    @SuppressLint("SimpleDateFormat")
	public Date stringDDMMYYYYHHMMToDate(String data) {
        // Returns null when the text does not match the pattern. Every exception is swallowed,
        // including the one a null argument causes.
        Date date = null;
        try {
            date = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).parse(data);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Converte String ("dd-MM-yyyy HH:mm") para Date
     *
     * @param data
     * @return
     */
    @SuppressLint("SimpleDateFormat")
	public Date stringDDMMYYYYHHMMToDate(String data, boolean otherPattern) {
        // The flag is never read. It only gives this overload a different signature from the one
        // above.
        Date date = null;
        try {
            date = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).parse(data);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Converte String ("dd/MM/yyyy") para Date
     *
     * @param data
     * @return
     */
    @SuppressLint("SimpleDateFormat")
	public Date stringDDMMYYYYToDate(String data) {
        Date date = null;
        try {
            date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(data);
        } catch (Exception e) {

        }
        return date;
    }

    /**
     * Converte String ("YYYYMMDD' ou 'YYYY/MM/DD") para Date
     *
     * @param data
     * @return
     */
    @SuppressLint("SimpleDateFormat")
	public Date stringYYYYMMDDToDate(String data) {
        Date date = null;
        try {
            String pattern = "yyyyMMdd";
            // Any slash selects the slashed pattern. Otherwise the text must be eight plain digits
            // in year, month, day order.
            if (data.contains("/")) {
                pattern = "yyyy/MM/dd";
            }
            date = new SimpleDateFormat(pattern, Locale.US).parse(data);

        } catch (Exception e) {

        }
        return date;
    }

    /**
     * Converte String ("YYYYMMDD' ou 'YYYY-MM-DD") para Date
     *
     * @param data
     * @return
     */
    @SuppressLint("SimpleDateFormat")
	public Date stringYYYYMMDDToDate(String data, boolean otherPattern) {
        Date date = null;
        try {
            String pattern = "yyyyMMdd";
            // Any dash selects the dashed pattern. Otherwise the text is read as eight plain
            // digits.
            if (data.contains("-")) {
                pattern = "yyyy-MM-dd";
            }
            date = new SimpleDateFormat(pattern, Locale.US).parse(data);

        } catch (Exception e) {

        }
        return date;
    }

    /**
     * Converte String ("YYYYDDMM') para Date
     *
     * @param data
     * @return
     */
    @SuppressLint("SimpleDateFormat")
	public Date stringYYYYDDMMToDate(String data, boolean otherPattern) {
        Date date = null;
        try {
            String pattern = "yyyyddMM";
            if (data.contains("-")) {
                pattern = "yyyy-dd-MM";
            }
            date = new SimpleDateFormat(pattern, Locale.US).parse(data);

        } catch (Exception e) {

        }
        return date;
    }

    /**
     * Converte timestamp para String ("dd/MM/yyyy 'às' HH:mm")
     *
     * @param timestamp
     * @return
     */
    public String timestampToStringDDMMYYYYasHHMM(long timestamp) {
        String formatted = "";
        try {
            // The locale does not change the instant. The result is shown in the device's default
            // time zone.
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(timestamp);
            formatted = dateToStringDDMMYYYYasHHMM(cal.getTime());
        } catch (Exception e) {
        }
        return formatted;
    }

    /**
     * Converte timestamp para String ("HH:mm")
     *
     * @param timestamp
     * @return
     */
    public String timestampToStringHHMM(long timestamp) {
        String formatted = "";
        try {
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(timestamp);
            formatted = dateToStringHHMM(cal.getTime());
        } catch (Exception e) {
        }
        return formatted;
    }

    /**
     * Formata um double para currency
     *
     * @param valor
     * @return
     */
    public String doubleToCurrency(double valor) {
        // Built once and kept in the field. Symbols come from the default locale, so 1234.5 gives
        // "R$ 1,234.50" under US settings and "R$ 1.234,50" under Brazilian ones.
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("R$ ###,###,##0.00");
        }
        return decimalFormat.format(valor);
    }

    /**
     * Formata um double para currency
     *
     * @param valor
     * @return
     */
    public String doubleToCurrencyParaEditText(double valor) {
        if (decimalFormatParaEditText == null) {
            // No grouping, always two decimals: 1234.5 gives "1234.50". The decimal separator
            // still follows the default locale.
            decimalFormatParaEditText = new DecimalFormat("0.00");
        }
        return decimalFormatParaEditText.format(valor);
    }

    /**
     * Formata um double e retorna apenas a parte inteira, sem o
     * separador decimal e as casas decimais
     *
     * @param valor
     * @return
     */
    public String doubleToCurrencyItemDuploEsquerda(double valor) {
        if (decimalFormatItemEsquerda == null) {
            decimalFormatItemEsquerda = new DecimalFormat("###,###,##0.00");
        }
        String valorFormatado = decimalFormatItemEsquerda.format(valor);
        // Cutting the last three characters drops the separator and both decimals: 1234.567
        // formats as "1,234.57" and returns "1,234". Rounding happens first, so 0.999 returns "1".
        return valorFormatado.substring(0, valorFormatado.length() - 3);
    }

    /**
     * Retorna as duas casas decimais de um double, no formato '%02d'
     *
     * @param valor
     * @return
     */
    public String doubleToCurrencyItemDuploDireita(double valor) {
        // 12.34 becomes 1234, and 1234 % 100 gives "34"; 12.05 gives "05". A negative value keeps
        // its sign: -12.34 gives "-34".
        return String.format("%02d", Math.round(valor * 100.00) % 100);
    }

    /**
     * Junta duas arrays Strings em uma
     *
     * @param a
     * @param b
     */
    public String[] mergeArrays(String[] a, String[] b) {
        int aLen = a.length;
        int bLen = b.length;
        // Elements of a come first, then those of b. A null array throws.
        String[] c = new String[aLen + bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;

    }

    /**
     * Converte a array de bytes em um bitmap
     *
     * @param imagem
     * @return bitmap
     */
    public Bitmap byteArrayToBitmap(byte[] imagem, boolean usarTransparencia) {
        Bitmap bitmap = null;
        try {
            Options options = new Options();
            if (usarTransparencia) {
                // ARGB_8888 keeps alpha at 4 bytes per pixel. RGB_565 drops alpha and uses 2 bytes
                // per pixel.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            } else {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            // Data that cannot be decoded yields null, and so does a null array, because the
            // exception it causes is caught.
            bitmap = BitmapFactory.decodeByteArray(imagem, 0, imagem.length, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG_CLASS, "Erro ao criar Bitmap. Pouca memória disponível.");
        } catch (Exception e) {

        }

        return bitmap;
    }

    /**
     * Arredonda currency para o valor REAL
     *
     * @param valor
     * @return
     */
    public double roundCurrency(double valor) {
        // Rounds half up to cents: 10.456 becomes 1045.6, then 1046, then 10.46.
        return Math.round(valor * 100.00) / 100.00;
    }

    public float pixel2dp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public float dp2pixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

}
