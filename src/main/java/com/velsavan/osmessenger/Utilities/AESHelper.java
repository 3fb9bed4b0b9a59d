package com.velsavan.osmessenger.Utilities;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key and IV strings the caller passes, taken byte for byte (UTF-8),
 * so the key must be 16, 24 or 32 bytes and the IV 16 bytes. Cipher text is Base64 (NO_WRAP).
 * Nothing here throws: on any failure (bad key or IV length, wrong key, text that is no cipher
 * text, null) the error is logged and "" is returned, which callers show or store as empty text.
 */
public class AESHelper {
    private static final String TAG = AESHelper.class.getSimpleName();
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private String key;
    private String iv;

    public AESHelper(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    public String encryptAES(String plainText) {
        try {
            byte[] cipherBytes = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(UTF8));
            return Base64.encodeToString(cipherBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encryptAES: " + e);
            return "";
        }
    }

    public String decryptAES(String cipherText) {
        try {
            byte[] plainBytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
            return new String(plainBytes, UTF8);
        } catch (Exception e) {
            Log.e(TAG, "decryptAES: " + e);
            return "";
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(UTF8), "AES"), new IvParameterSpec(iv.getBytes(UTF8)));
        return cipher;
    }
}
