/*
 * Checks that RsaUtils parses a Base64 X.509 public key and encrypts a 16-byte key that the
 * matching private key recovers exactly under RSA/ECB/PKCS1Padding. It also checks that
 * unparseable input gives null.
 */
package com.ak.base.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class RsaUtilsTest {

    @Test
    public void encryptsAKeyThatThePrivateKeyDecrypts() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String encoded = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        RSAPublicKey key = RsaUtils.parsePublicKey(encoded);
        byte[] aesKey = "0123456789abcdef".getBytes("UTF-8");
        byte[] encrypted = RsaUtils.encrypt(key, aesKey);
        // A 1024-bit key always yields a 128-byte ciphertext, whatever the input length.
        assertEquals(128, encrypted.length);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertArrayEquals(aesKey, cipher.doFinal(encrypted));

        // Input that does not parse as a public key returns null instead of throwing.
        assertNull(RsaUtils.parsePublicKey("bm90IGEga2V5"));
    }
}
