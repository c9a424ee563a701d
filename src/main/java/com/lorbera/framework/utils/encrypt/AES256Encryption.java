package com.lorbera.framework.utils.encrypt;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the login password for the server: Base64 (no wrap) of AES/ECB/PKCS5Padding with the
 * 32-byte KEY; the server decrypts with the same key.
 */
public class AES256Encryption {
    public static final String KEY = "sxSmartCampusAes256KeyForLogin32";

    public static String appEncrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
