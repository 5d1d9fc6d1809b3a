/*
 * Turns a string into Base64 text and back. encodeString draws a fresh 16-byte IV on every call,
 * so the same text and key give different output each time. decodeString splits that IV off the
 * front of the decoded bytes before it decrypts the rest.
 */
package com.ralrizo.babydaybook.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC with the key taken as the SHA-256 of the key string. The random IV is stored in
 * front of the cipher text and the whole is Base64 encoded.
 */
public class AES256Cipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * One AES block; a CBC IV must be exactly this long.
     */
    private static final int IV_LENGTH = 16;

    public static String encodeString(String text, String key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));

        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        // NO_WRAP keeps the output on one line, and decodeString decodes with the same flag.
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * Throws when the data was not encoded with this key.
     */
    public static String decodeString(String data, String key) throws Exception {
        byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
        // An IV with nothing after it cannot hold even the one padded block that PKCS5 always
        // adds.
        if (bytes.length <= IV_LENGTH) {
            throw new IllegalArgumentException("Data too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(key), new IvParameterSpec(bytes, 0, IV_LENGTH));
        return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), "UTF-8");
    }

    private static SecretKeySpec getKey(String key) throws Exception {
        // A SHA-256 digest is always 32 bytes, so any key string yields an AES-256 key.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES");
    }
}
