/*
 * Builds the AES key and IV once from two fixed UTF-8 strings and encrypts a string's UTF-8 bytes
 * with them. bytesToHex then turns the ciphertext into the text that is sent.
 */
package com.norvinor.app.Utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a password before it is sent: AES/CBC/PKCS5Padding with the key and IV the server
 * shares. The ciphertext travels as lower-case hex.
 */
public class AESCrypt {
    private static final String KEY = "N0rv1n0rL34rn1ng";
    private static final String IV = "n0rv1n0r1v3ct0r5";
    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public AESCrypt() {
        // Sixteen ASCII characters give sixteen bytes, so the key is AES-128; CBC also needs the
        // IV to be exactly 16 bytes.
        keySpec = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");
        ivSpec = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xff stops a negative byte from sign-extending, so byte -1 becomes "ff"
            // rather than "ffffffff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
