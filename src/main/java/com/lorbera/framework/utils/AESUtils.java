package com.lorbera.framework.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts what the server sends encrypted (the IM password): Base64 of AES/ECB/PKCS5Padding
 * with the 16-byte KEY; the server uses the same key.
 */
public class AESUtils {
    public static final String KEY = "sxSmartCampus16k";

    public static String decrypt(String cipherText) {
        if (cipherText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            TLog.i("AESUtils", "decrypt failed: " + e);
            return null;
        }
    }
}
