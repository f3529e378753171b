/*
 * Decrypts Base64 ciphertext with AES, using a 16-byte key cut or padded from the passphrase; any
 * failure propagates as an exception.
 */
package com.galnonia.justriddles.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

    public static String decrypt(String passphrase, String encryptedValues) throws Exception {
        final byte[] passphraseBytes = passphrase.getBytes("UTF-8");

        // Ensure 16-byte key size for AES-128
        byte[] keyBytes = new byte[16];
        // Example: a 20-byte passphrase keeps its first 16 bytes, while a 10-byte one is followed
        // by 6 zero bytes.
        System.arraycopy(passphraseBytes, 0, keyBytes, 0, Math.min(passphraseBytes.length, 16));

        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        byte[] encryptedBytes = Base64.decode(encryptedValues.getBytes(), Base64.DEFAULT);

        byte[] originalBytes = cipher.doFinal(encryptedBytes);

        return new String(originalBytes);
    }
}
