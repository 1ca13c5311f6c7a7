/*
 * Generates a random 128-bit AES key through the JCA KeyGenerator and returns its encoded bytes.
 */
package com.ak.base.crypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class AesKeys {

    /**
     * 生成AES密钥
     */
    public static byte[] generateAesKey() {
        // If AES is unavailable this empty array is returned.
        byte[] secretKey = new byte[0];
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(128);
            SecretKey key = keyGen.generateKey();
            secretKey = key.getEncoded();
        } catch (NoSuchAlgorithmException e) {}
        return secretKey;
    }
}
