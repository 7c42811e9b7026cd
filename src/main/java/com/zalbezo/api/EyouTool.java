/*
 * Wraps string encryption and decryption with AesCipher behind a singleton and turns any cipher
 * exception into an empty result.
 */
package com.zalbezo.api;

import com.zalbezo.gp.utils.AesCipher;

public class EyouTool {
    private static EyouTool instance = null;

    public static EyouTool getInstance() {
        if (instance == null) {
            synchronized (EyouTool.class) {
                if (instance == null) {
                    instance = new EyouTool();
                }
            }
        }
        return instance;
    }

    /**
     * A fresh AesCipher is built on every call. Any exception is printed and an empty string is
     * returned instead of being thrown.
     */
    public String Aes(String content) {
        try {
            return new AesCipher().encrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String Dec(String content) {
        try {
            return new AesCipher().decrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
