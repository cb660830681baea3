/*
 * AES helpers for strings: encrypt turns the value's default-charset bytes into
 * AES/ECB/PKCS5Padding ciphertext and returns it as Base64 text, and decrypt reverses both steps.
 * Both use the key's bytes directly as the AES key, so the key must encode to 16, 24 or 32 bytes.
 */
package com.jaltavik.nuntio;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Security2 {


    public static String encrypt(String value, String key) {
        byte[] raw = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");

            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            raw = cipher.doFinal(value.getBytes());
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        // Base64.DEFAULT wraps long output with line breaks, which decode accepts.
        return new String(Base64.encode(raw, Base64.DEFAULT));
    }

    public static String decrypt(String encrypted, String key) {
        byte[] original = null;
        try {


            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");


            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            original = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));

        } catch (Exception e) {
            System.out.println(e.toString());
        }

        return new String(original);
    }

}
