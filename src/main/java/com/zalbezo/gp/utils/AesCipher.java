package com.zalbezo.gp.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the SDK's key, text in UTF-8 and cipher text in Base64. The Eyou server
 * decrypts what the SDK sends with the same key (pay callback, IM and web pay secrets).
 */
public class AesCipher {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "eyzcEufMrjAnq49t".getBytes(UTF8);
    private static final byte[] IV = "eyouSdkAesIv16by".getBytes(UTF8);

    private Cipher cipher(int mode) throws Exception {
        // A fresh Cipher per call, since a Cipher carries state between init and doFinal and is
        // not thread-safe.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV must be exactly 16 bytes for AES/CBC, or init throws.
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    public String encrypt(String text) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF8));
        // NO_WRAP yields one line with no newlines.
        return android.util.Base64.encodeToString(out, android.util.Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        // Invalid Base64 throws IllegalArgumentException, and a wrong key or bad padding throws on
        // doFinal.
        byte[] in = android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), UTF8);
    }
}
