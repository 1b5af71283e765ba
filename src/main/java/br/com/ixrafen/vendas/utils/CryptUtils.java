/*
 * Lazily created singleton that turns a string into its MD5 digest written as lowercase
 * hexadecimal; if the MD5 algorithm is unavailable the result is an empty string.
 */
package br.com.ixrafen.vendas.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Classe utilitária para hashes
 *
 */
public class CryptUtils {

    private static CryptUtils instance;

    public static CryptUtils getInstance() {
        if (instance == null) {
            instance = new CryptUtils();
        }
        return instance;
    }

    private CryptUtils() {

    }

    /**
     * Gera o hash MD5 de uma string, em hexadecimal
     *
     * @param text
     * @return
     */
    public String md5(String text) {
        String out = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, so the digest of non-ASCII text depends on that
            // charset; a null text throws NullPointerException.
            messageDigest.update(text.getBytes());
            byte[] messageDigestMD5 = messageDigest.digest();
            StringBuilder stringBuffer = new StringBuilder();
            for (byte bytes : messageDigestMD5) {
                // Masking with 0xFF maps the signed byte to 0..255, so byte -1 gives "ff" rather
                // than "ffffffff".
                String hexString = Integer.toHexString(bytes & 0xFF);
                // Pads one-digit values, e.g. 0x0a gives "a" then "0a", keeping the 16 MD5 bytes
                // at 32 characters.
                while (hexString.length() < 2) {
                    hexString = "0" + hexString;
                }
                stringBuffer.append(hexString);
            }
            out = stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return out;
    }

}
