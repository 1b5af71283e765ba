/*
 * Collects device, app and display facts and provides small UI helpers for the sales app, through
 * a lazily created shared object plus a few static methods. getDeviceInfo builds one sectioned
 * text report. It calls the identity getters, then the private build, display, OpenGL ES, feature
 * and sensor collectors in that order, and each collector returns its own newline-separated block.
 * The preference helpers read and write SharedPreferences values, choosing the typed call by the
 * class passed in. The mask helpers form a chain: getPattern picks a format string, and insert
 * returns a TextWatcher that strips punctuation with unmask and reapplies that format on each
 * edit.
 */
package br.com.ixrafen.vendas.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.bl.UsuarioBL;
import br.com.ixrafen.vendas.model.Pedido;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class AndroidUtils {

    /**
     * Holds the single shared object; it stays null until the first getInstance call creates it.
     */
    private static AndroidUtils instance = null;

    private AndroidUtils() { }

    public static AndroidUtils getInstance() {
        // Created on the first call only; later calls return the same object.
        if (instance == null) {
            instance = new AndroidUtils();
        }
        return instance;
    }

    /**
     * Requer a permissão: android.permission.READ_PHONE_STATE
     */
    public String getDeviceID(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This text is what callers get when the permission is missing, because the
        // SecurityException below is swallowed and the variable keeps this default.
        String deviceID = "ERROR -> android.permission.READ_PHONE_STATE missing";
        try {
            deviceID = telephonyManager.getDeviceId();
        } catch(SecurityException e) {}
        return deviceID;
    }

    public String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAppVersionName(Context context) {
        // "0" is returned when the package lookup throws.
        String versionName = "0";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch(Exception e) {}

        return versionName;
    }

    public int getAppVersionCode(Context context) {
        // Integer.MIN_VALUE marks a failed lookup, so callers can tell it apart from a real
        // version code.
        int versionCode = Integer.MIN_VALUE;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch(Exception e) {}

        return versionCode;
    }

    public String getAppPackage(Context context) {
        return context.getApplicationInfo().packageName;
    }

    public String getAppName(Context context) {
        PackageManager lPackageManager = context.getPackageManager();
        ApplicationInfo lApplicationInfo = null;
        try {
            lApplicationInfo = lPackageManager.getApplicationInfo(context.getApplicationInfo().packageName,0);
        } catch(final PackageManager.NameNotFoundException e) {}
        // getApplicationLabel returns a CharSequence, hence the cast; a failed lookup leaves
        // lApplicationInfo null and yields "Unknown".
        return (String)(lApplicationInfo != null ? lPackageManager.getApplicationLabel(lApplicationInfo) : "Unknown");
    }

    /**
     * classe selects the typed put call, and obj must be an instance of that class or the cast
     * throws ClassCastException. A null obj for Integer, Float, Long or Boolean throws
     * NullPointerException on unboxing. Any other class writes nothing, but commit still runs.
     */
    public void updatePreferenceKey(SharedPreferences settings, String key, Object obj, Class<?> classe) throws Exception {
        SharedPreferences.Editor editor = settings.edit();
        if (classe.equals(Integer.class)) {
            editor.putInt(key, (Integer) obj);
        } else if (classe.equals(String.class)) {
            editor.putString(key, (String) obj);
        } else if (classe.equals(Float.class)) {
            editor.putFloat(key, (Float) obj);
        } else if (classe.equals(Long.class)) {
            editor.putLong(key, (Long) obj);
        } else if (classe.equals(Boolean.class)) {
            editor.putBoolean(key, (Boolean) obj);
        }
        // commit writes synchronously before returning; its boolean result is ignored.
        editor.commit();
    }

    /**
     * Uses the same class dispatch as updatePreferenceKey, so defaultValue must match classe. Any
     * class outside the five handled ones returns null without reading the key.
     */
    public Object getPreferenceKey(SharedPreferences settings, String key, Class<?> classe, Object defaultValue) throws Exception {
        return classe.equals(Integer.class) ? settings.getInt(key, (Integer) defaultValue) :
                classe.equals(String.class) ? settings.getString(key, (String) defaultValue) :
                        classe.equals(Float.class) ? settings.getFloat(key, (Float) defaultValue) :
                                classe.equals(Long.class) ? settings.getLong(key, (Long) defaultValue) : classe.equals(Boolean.class) ? settings.getBoolean(key, (Boolean) defaultValue) : null;
    }

    public int getMaxMemoryHeap() {
        // maxMemory is in bytes, so dividing by 1024 gives kilobytes; for example, 268435456 bytes
        // becomes 262144.
        return (int) (Runtime.getRuntime().maxMemory() / 1024L);
    }

    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isBitmapLandscape(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // Square bitmaps count as landscape; for example, 100x100 returns true.
        return width >= height;
    }

	/**
	 * The context must be an Activity for the display section to fill in. Otherwise getDisplayInfo
	 * catches the ClassCastException and that section holds a single "Error: ..." line, while the
	 * other sections are still produced.
	 */
	public String getDeviceInfo(Context context) {

		StringBuffer sb = new StringBuffer();
		
		/* Dados principais */
        sb.append("Android ID: " + getAndroidID(context) + "\n");
        // Shows the missing-permission message text when READ_PHONE_STATE is not granted.
        sb.append("Device ID: " + getDeviceID(context) + "\n");
        sb.append("App Name: " + getAppName(context) + "\n");
        sb.append("Package: " + getAppPackage(context) + "\n");
        sb.append("Version Code: " + getAppVersionCode(context) + "\n");
        sb.append("Version Name: " + getAppVersionName(context) + "\n");
        sb.append("\n\n");
        
        /* Build */
        sb.append("\t\tBuild\n");
        sb.append(getBuildInfo());
        sb.append("\n\n");
  
        /* Display */
        sb.append("\t\tDisplay\n");
        sb.append(getDisplayInfo(context));
        sb.append("\n\n");
        
        /* Open GL ES */
        sb.append("\t\tOpen GL ES\n");
        sb.append("Open GL ES 2.0: " + checkGL20Support(context));
        sb.append("\n\n");

        /* Features do dispositivo */
        sb.append("\t\tFeatures\n");
        sb.append(getFeaturesInfo(context));
        sb.append("\n\n");

        /* Sensores do dispositivo */
        sb.append("\t\tSensors\n");
        sb.append(getSensorsInfo(context));

        return sb.toString();
    }
	
    /**
     * Reads the static android.os.Build fields and writes one "name: value" line per field.
     */
    private String getBuildInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("android.os.Build.BOARD: " + android.os.Build.BOARD + "\n");
        sb.append("android.os.Build.BOOTLOADER: " + android.os.Build.BOOTLOADER + "\n");
        sb.append("android.os.Build.BRAND: " + android.os.Build.BRAND + "\n");
        sb.append("android.os.Build.CPU_ABI: " + android.os.Build.CPU_ABI + "\n");
        sb.append("android.os.Build.CPU_ABI2: " + android.os.Build.CPU_ABI2 + "\n");
        sb.append("android.os.Build.DEVICE: " + android.os.Build.DEVICE + "\n");
        sb.append("android.os.Build.DISPLAY: " + android.os.Build.DISPLAY + "\n");
        sb.append("android.os.Build.FINGERPRINT: " + android.os.Build.FINGERPRINT + "\n");
        sb.append("android.os.Build.HARDWARE: " + android.os.Build.HARDWARE + "\n");
        sb.append("android.os.Build.HOST: " + android.os.Build.HOST + "\n");
        sb.append("android.os.Build.ID: " + android.os.Build.ID + "\n");
        sb.append("android.os.Build.MANUFACTURER: " + android.os.Build.MANUFACTURER + "\n");
        sb.append("android.os.Build.MODEL: " + android.os.Build.MODEL + "\n");
        sb.append("android.os.Build.PRODUCT: " + android.os.Build.PRODUCT + "\n");
        sb.append("android.os.Build.RADIO: " + android.os.Build.RADIO + "\n");
        sb.append("android.os.Build.SERIAL: " + android.os.Build.SERIAL + "\n");
        sb.append("android.os.Build.TAGS: " + android.os.Build.TAGS + "\n");
        sb.append("android.os.Build.TIME: " + android.os.Build.TIME + "\n");
        sb.append("android.os.Build.TYPE: " + android.os.Build.TYPE + "\n");
        sb.append("android.os.Build.UNKNOWN: " + android.os.Build.UNKNOWN + "\n");
        sb.append("android.os.Build.USER: " + android.os.Build.USER + "\n");
        sb.append("android.os.Build.VERSION.CODENAME: " + android.os.Build.VERSION.CODENAME + "\n");
        sb.append("android.os.Build.VERSION.INCREMENTAL: " + android.os.Build.VERSION.INCREMENTAL + "\n");
        sb.append("android.os.Build.VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE + "\n");
        sb.append("android.os.Build.VERSION.SDK_INT: " + android.os.Build.VERSION.SDK_INT + "\n");

        return sb.toString();
    }

    private String getFeaturesInfo(Context context) {
        StringBuffer sb = new StringBuffer();

        List<String> arrFeature = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        FeatureInfo[] featuresList = packageManager.getSystemAvailableFeatures();
        for (FeatureInfo f : featuresList) {
            // the OpenGL ES version entry has no name
            if (f.name != null) {
                arrFeature.add(f.name + "\n");
            }
        }
        // Sorting makes the report order independent of the order in which PackageManager returns
        // features. The trailing "\n" does not move a name ahead of a longer name it prefixes,
        // because '\n' sorts before printable characters.
        Collections.sort(arrFeature);
        for (String s : arrFeature) {
            sb.append(s);
        }

        return sb.toString();
    }
    
    private String getSensorsInfo(Context context) {
        StringBuffer sb = new StringBuffer();

        SensorManager sensorManager =(SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ALL asks for every sensor on the device; each one gets a name line followed by
        // tab-indented properties.
        List<Sensor> arrSensor = sensorManager.getSensorList(Sensor.TYPE_ALL);      
        for (Sensor s : arrSensor) {
            sb.append(s.getName() + "\n");
            sb.append("\tVendor: " + s.getVendor() + "\n");
            // Types missing from getSensorTypeValue print an empty value.
            sb.append("\tType: " + getSensorTypeValue(s.getType()) + "\n");
            sb.append("\tVersion: " + s.getVersion() + "\n");
            sb.append("\tMin. Delay: " + s.getMinDelay() + "\n");
            sb.append("\tResolution: " + s.getResolution() + "\n");
            sb.append("\tPower: " + s.getPower() + "\n");
            sb.append("\tMax. Range: " + s.getMaximumRange() + "\n");
        }

        return sb.toString();
    }
    
    private String getSensorTypeValue(int type) {
        // Remains empty for any type not listed in the switch below.
        String value = "";
        switch (type) {
            case Sensor.TYPE_ACCELEROMETER:
                value = "Accelerometer";
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                value = "Ambient Temperature";
                break;
            case Sensor.TYPE_GRAVITY:
                value = "Gravity";
                break;
            case Sensor.TYPE_GYROSCOPE:
                value = "Gyroscope";
                break;
            case Sensor.TYPE_LIGHT:
                value = "Light";
                break;
            case Sensor.TYPE_LINEAR_ACCELERATION:
                value = "Linear Acceleration";
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                value = "Magnetic Field";
                break;
            case Sensor.TYPE_ORIENTATION:
                value = "Orientation";
                break;
            case Sensor.TYPE_PRESSURE:
                value = "Pressure";
                break;
            case Sensor.TYPE_PROXIMITY:
                value = "Proximity";
                break;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                value = "Relative Humidity";
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                value = "Rotation Vector";
                break;
            case Sensor.TYPE_TEMPERATURE:
                value = "Temperature";
                break;
        }
        return value;
    }

    /**
     * The whole body runs inside one try block. Any exception discards the partial text and
     * returns only an "Error: ..." line.
     */
    private String getDisplayInfo(Context context) {
        StringBuffer sb = new StringBuffer();
        
        String result = "";
	    try {
            // These metrics come from the Activity's window and feed density and physical size.
            // The pixel size below comes from the WindowManager system service instead.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm); 
	    	
	        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();
	        
	        Point size = new Point();	        
	        display.getSize(size);
	        int width = size.x;
	        int height = size.y;
	        sb.append("Size: " + width + "x" + height + "\n");

            sb.append("Refresh Rate: " + display.getRefreshRate() + "\n");

	        // Reports the configuration's size bucket, not pixels.
	        sb.append("Logical Size: " + getScreenLayout(context) + "\n");
	        sb.append("Physical Size: " + getScreenInches(dm) + "\n");
            sb.append("Density: " + dm.density + "\n");
            sb.append("Density DPI: " + dm.densityDpi + "\n");            
            sb.append("Pixels Per Inch: X: " + dm.xdpi + "; Y: " + dm.ydpi + "\n");
            
            result = sb.toString();
        } catch(Exception e) {
        	result = "Error: " + e.getMessage() + "\n";
        }
        
        return result;
    } 
    
    private double getScreenInches(DisplayMetrics dm) {
        // Pixels divided by dots per inch gives inches on each axis, and the diagonal follows from
        // Pythagoras. For example, 1080/420 and 1920/420 give about 2.571 and 4.571, and sqrt(6.61
        // + 20.90) ≈ 5.245.
        double x = Math.pow(dm.widthPixels / dm.xdpi,2);
        double y = Math.pow(dm.heightPixels / dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        // Rounds to one decimal: 5.245 * 10 = 52.45, which rounds to 52, giving 5.2.
        return Math.round(screenInches * 10.0) / 10.0;
    }
    
    private String getScreenLayout(Context context) {
        String result = "";
        // The mask keeps only the size bits of screenLayout, so other layout flags packed in the
        // same int do not affect the switch; an unmatched value leaves the result empty.
        int x = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch(x) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                result = "XLARGE";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                result = "LARGE"; 
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
               	result = "NORMAL";
               	break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
               	result = "SMALL";
               	break;
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
               	result = "UNDEFINED";
               	break;
               
        }
        return result;
    } 
          
    /**
     * Initializes the default EGL display and asks for configs with at least 4 bits each of red,
     * green and blue that are renderable with OpenGL ES 2. It returns true when at least one
     * config matches.
     */
    private boolean checkGL20Support(Context context) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        // The ES2 renderable bit is declared locally and passed as the EGL_RENDERABLE_TYPE value.
        int EGL_OPENGL_ES2_BIT = 4;
        int[] configAttribs =
        {
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[10];
        int[] num_config = new int[1];
        // Fills at most 10 configs; num_config[0] receives the number of matches, which is all the
        // result needs.
        egl.eglChooseConfig(display, configAttribs, configs, 10, num_config);
        // The display is terminated before returning; the match count is already copied into
        // num_config.
        egl.eglTerminate(display);
        return (num_config[0] > 0); 
    } 
    
    /**
     * Returns the default display size in pixels, the same figure as the "Size" line of the device
     * report.
     */
    public Point getDisplayDimension(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        return size;
    }

    public void tratarTheme(Activity activity) {
        // Get a reference to your theme's "colorPrimaryDark" using this:
        TypedValue typedValueColorPrimaryDark = new TypedValue();
        // The true argument resolves references, so data ends up holding the color value itself.
        activity.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValueColorPrimaryDark, true);
        final int colorPrimaryDark = typedValueColorPrimaryDark.data;

        // Change the status bar color
        // Note: according to documentation this only works on API 21 or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(colorPrimaryDark);
        }
    }

    public static void setRobotoMedium(Context ctx, TextView textView) {
        Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "Roboto-Medium.ttf");
        textView.setTypeface(tf);
    }

    /**
     * Returns the builder without showing it, so the caller must call show(). The title comes from
     * a string resource, and "Ok" only dismisses the dialog.
     */
    public static AlertDialog.Builder setSimpleAlertError(Context ctx, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(ctx.getString(R.string.erro_title_gamefication)).setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        return builder;
    }

    /**
     * Same as setSimpleAlertError but without a title; the caller must still show the dialog.
     */
    public static AlertDialog.Builder setSimpleAlert(Context ctx, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        return builder;
    }

    /**
     * Removes . - / ( ) and % one character class at a time; for example, "123.456.789-01" becomes
     * "12345678901".
     */
    public String unmask(String s) {
        return s.replaceAll("[.]", "").replaceAll("[-]", "")
                .replaceAll("[/]", "").replaceAll("[(]", "")
                .replaceAll("[)]", "").replaceAll("[%]", "");
    }

    /**
     * '#' marks a digit slot, and every other character is a literal separator. An unknown tipo
     * yields an empty mask, with which insert writes back empty text.
     */
    public String getPattern(String tipo) {
        return (tipo.equals("cpf")) ? "###.###.###-##"
                : (tipo.equals("cnpj")) ? "##.###.###/####-##"
                : (tipo.equals("cep")) ? "#####-###" : "";
    }

    /**
     * The returned watcher does not attach itself, so the caller must add it to ediTxt.
     */
    public TextWatcher insert(final String tipo, final EditText ediTxt) {

        final String mask = this.getPattern(tipo);

        return new TextWatcher() {
            // setText inside onTextChanged fires onTextChanged again. This flag makes that nested
            // call only record the unmasked text in old and return.
            boolean isUpdating;
            // Unmasked text after the last formatting; comparing its length with the new text
            // tells typing from deleting.
            String old = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = unmask(s.toString());
                String mascara = "";
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }
                int i = 0;
                for (char m : mask.toCharArray()) {
                    // Literals are inserted only when the text grew. With mask "###.###.###-##",
                    // old "12" and new "123" give "123." because the dot is added before the
                    // missing fourth digit stops the loop. When the text shrank, a digit takes the
                    // literal's slot instead: cep "12345-678" with its last character deleted
                    // becomes "1234567".
                    if (m != '#' && str.length() > old.length()) {
                        mascara += m;
                        continue;
                    }
                    // charAt throws once the digits run out, and the catch ends the loop. Input is
                    // therefore formatted only as far as it goes, and digits beyond the mask's
                    // length are dropped because the loop ends with the mask.
                    try {
                        mascara += str.charAt(i);
                    } catch (Exception e) {
                        break;
                    }
                    i++;
                }
                // Must be set before setText so the nested callback is ignored; the cursor is then
                // moved to the end of the formatted text.
                isUpdating = true;
                ediTxt.setText(mascara);
                ediTxt.setSelection(mascara.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    public boolean isValidEmailAddress(String email) {
        Pattern p = Pattern.compile(".+@.+\\.[a-zA-Z]+");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public Intent tratarCompartilharPedido(Pedido pedido, Context ctx) {
        // The id parameter joins the authenticated user's getMd5 value and the order id with ":".
        // This builds a new UsuarioBL on each call and needs an authenticated user to exist.
        String link = "http://pedidos.example/app/vendas/pedido.view?id=" + new UsuarioBL(ctx).getUsuarioAutenticado().getMd5() + ":" + pedido.getId();
        // A plain-text ACTION_SEND intent; the caller decides how to launch it.
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Detalhes do seu pedido");
        share.putExtra(Intent.EXTRA_TITLE, "Pedido n." + pedido.getId());
        // Greets the customer by name, so the order must have a client.
        share.putExtra(Intent.EXTRA_TEXT, pedido.getCliente().getNome() + ", confira o status do seu pedido:\n\n" + link);
        return share;
    }

}
