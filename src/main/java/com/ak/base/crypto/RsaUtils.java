/*
 * Parses Base64 X.509 RSA public keys and encrypts byte arrays of any length with
 * RSA/ECB/PKCS1Padding. The input is split into chunks of the cipher's block size, each chunk is
 * encrypted with its own doFinal, and the ciphertext blocks are written back to back into one
 * array.
 */
package com.ak.base.crypto;

import android.support.annotation.Nullable;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 *  RSA工具
 */
public final class RsaUtils {

    /**
     * 根据字符串得到RSA公钥
     */
    @Nullable
    public static RSAPublicKey parsePublicKey(String string) {
        // Decoding runs before the try, so malformed Base64 propagates IllegalArgumentException,
        // while key-spec or algorithm errors return null.
        byte[] encoded = Base64.decode(string, Base64.DEFAULT);
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encoded);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            return (RSAPublicKey)factory.generatePublic(keySpec);
        } catch(Throwable t) {
            return null;
        }
    }

    public static byte[] encrypt(RSAPublicKey publicKey, byte[] input) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        // A null key is rejected explicitly before any cipher work.
        if (publicKey == null) {
            throw new NullPointerException("encrypt PublicKey is null!");
        }
        // 使用默认RSA
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        int splitLen = cipher.getBlockSize();
        int outSize = cipher.getOutputSize(input.length);
        // Chunk count is rounded up. With splitLen 117, outSize 128 and a 250-byte input: 250/117
        // = 2 with a remainder, so 3 chunks, giving a 384-byte buffer.
        int outLen = (input.length % splitLen == 0) ? (input.length / splitLen) : (input.length / splitLen + 1);
        outLen = outLen * outSize;
        byte[] byteOutput = new byte[outLen];
        // Continuing that example: i=0 leaves 250 bytes and i=1 leaves 133, both above 117, so
        // both encrypt full chunks; i=2 encrypts the last 16. An empty input skips the loop and
        // returns an empty array.
        for (int i = 0; input.length - i * splitLen > 0; i++) {
            if (input.length - i * splitLen > splitLen) {
                // 如果剩余待加密字节数大约最大加密字节数。
                cipher.doFinal(input, i * splitLen, splitLen, byteOutput, i * outSize);
            } else {
                cipher.doFinal(input, i * splitLen, input.length - i * splitLen, byteOutput, i * outSize);
            }
        }
        return byteOutput;
    }

}
