/*
 * Encrypts an HTTP request in place. The AES key is RSA-encrypted with the configured public key
 * and appended to the URL as the skey parameter. The body is then gzip-compressed, zero-padded,
 * AES-CBC encrypted with that key and Base64-encoded. The same request object is returned.
 */
package com.ak.torch.base.util;

import android.util.Base64;

import com.ak.base.crypto.RsaUtils;
import com.ak.torch.base.config.AdConfig;
import com.ak.base.http.HttpRequest;
import com.ak.base.io.GzipUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

/**
 * @Description: 请求数据加密
 */
public final class RequestEncryptor {

    /**
     * 加密HTTP请求，对AES秘钥进行RSA加密，使用公钥，放在URL中；对请求体使用AES加密，
     * 秘钥由上一步给出
     *
     * @param request 请求
     * @param key     加密秘钥
     */
    @SneakyThrows
    public static HttpRequest encryptRequest(HttpRequest request, byte[] key) {
        //URL中回传加密的seed
        String url = request.getUrl();
        // The parameter is joined with &, so the URL is expected to already have a query string.
        url += "&skey=";
        byte[] encryptedKey = RsaUtils.encrypt(RsaUtils.parsePublicKey(AdConfig.adPublicKey), key);
        // 注意，这里一定是按no-wrap格式
        String b64Key = Base64.encodeToString(encryptedKey, Base64.URL_SAFE | Base64.NO_WRAP);
        url += b64Key;
        request.setUrl(url);
        byte[] body = GzipUtils.compress(request.getBody());
        String iv = "7876348472611109";
        if (key != null && key.length != 0) {
            // 2. 生成密文
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();
            // 补零到块大小的整数倍
            int length = body.length;
            // NoPadding needs whole blocks, so the length rounds up to a multiple of the block
            // size: a 20-byte body with 16-byte blocks becomes 32 bytes, and the extra 12 bytes
            // stay zero.
            if (length % blockSize != 0) {
                length += blockSize - length % blockSize;
            }
            byte[] padded = new byte[length];
            System.arraycopy(body, 0, padded, 0, body.length);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv.getBytes()));
            request.setBody(Base64.encode(cipher.doFinal(padded), Base64.NO_WRAP));
            return request;
        }
        throw new NullPointerException("encrypt key is null!");
    }
}
