/*
 * Checks that AdRequest turns the ad server's encrypted answer into ads or error codes.
 * sendRequest builds a request the way the loader does, using StandInServer's RSA public key. It
 * then takes the encrypted skey from the URL and decrypts it with the matching private key file,
 * which yields the request's AES key. answer encrypts a JSON body with that key, as the server
 * does, and feeds it to parse. sendRequest must run first, because answer needs both the key and
 * the request.
 */
package com.ak.torch.plak.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ak.base.http.HttpRequest;
import com.ak.standin.StandInServer;
import com.ak.torch.base.b.ResponseData;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.c.Resource;
import com.ak.torch.base.c.SpaceConfig;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.shell.base.TorchAdSpace;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

    /**
     * These three fields are set by sendRequest; answer reads request and key.
     */
    private AdRequestBuilder builder;
    private AdRequest request;
    private byte[] key;

    /** Builds the request as the loader does and takes its AES key back from skey, as the server does. */
    private void sendRequest() throws Exception {
        // The SDK encrypts the request's AES key with this public key, which is why the private
        // key read below can recover it.
        AdConfig.adPublicKey = StandInServer.start().publicKeyBase64();
        SpaceConfig space = new SpaceConfig();
        space.setPlatformId(1);
        space.setPlatformSpaceId("1001");
        space.setChannelCode("9001");
        // Platform 1 with platform space 1001; the parsed ads later report 1001 as their space id.
        builder = new AdRequestBuilder(3).setAdSpace(new TorchAdSpace("ag1001")).setLoaderConfig(space);
        request = new AdRequest(builder);
        HttpRequest http = request.getConfig();
        // skey is taken as everything after the six-character "&skey=" marker, so it has to be the
        // last URL parameter.
        String skey = http.getUrl().substring(http.getUrl().indexOf("&skey=") + 6);

        File dir = new File(System.getProperty("standin.dir", "stubs/standin"));
        // The key file is Base64 text that may contain line breaks, hence the MIME decoder; the
        // decoded bytes are a PKCS#8 DER key.
        byte[] der = Base64.getMimeDecoder().decode(Files.readAllBytes(new File(dir, "rsa_private.b64").toPath()));
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        // skey is URL-encoded, URL-safe Base64 of an RSA block with PKCS#1 padding; undoing these
        // layers in reverse order yields the raw AES key bytes.
        key = rsa.doFinal(Base64.getUrlDecoder().decode(URLDecoder.decode(skey, "UTF-8")));
    }

    /** The answer as the ad server sends it: AES-CBC with the request's key, zero-padded to the block. */
    private ResponseData answer(String json, int padTo) throws Exception {
        byte[] plain = json.getBytes(StandardCharsets.UTF_8);
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec("7876348472611109".getBytes(StandardCharsets.US_ASCII)));
        // Zero-pads the JSON up to the next multiple of 16, as NoPadding needs whole blocks: 33
        // bytes become (33+15)/16*16 = 48.
        byte[] body = aes.doFinal(Arrays.copyOf(plain, (plain.length + 15) / 16 * 16));
        // padTo appends that many zero bytes after the ciphertext; 0 keeps the body block-aligned.
        return request.parse(Arrays.copyOf(body, body.length + padTo));
    }

    /**
     * A minimal ad: its id, action type 0, a process id, and a title built from the id.
     */
    private static JSONObject ad(String id) throws Exception {
        return new JSONObject().put("adid", id).put("action_type", 0).put("process_id", "0")
                .put("ad_info", new JSONObject().put("title", "title " + id));
    }

    @Test
    public void parseDecryptsAdsAndReportsErrors() throws Exception {
        sendRequest();

        // A good answer: one AdData per ad, in order, tied to this request.
        JSONObject good = new JSONObject().put("errno", 0).put("ads", new JSONArray().put(ad("a1")).put(ad("a2")));
        ResponseData ok = answer(good.toString(), 0);
        assertEquals(Resource.Status.IDLE, ok.result.status);
        assertEquals(0, ok.result.code);
        assertEquals(good.getJSONArray("ads").length(), ok.json.getJSONArray("ads").length());
        List<BaseAd> ads = ok.result.data;
        assertEquals(2, ads.size());
        for (int i = 0; i < ads.size(); i++) {
            BaseAd parsed = ads.get(i);
            String id = good.getJSONArray("ads").getJSONObject(i).getString("adid");
            // The parsed AdData reports the adid through getAppName.
            assertEquals(id, parsed.getAdData().getAppName());
            assertEquals("title " + id, parsed.getAdData().getMaterial().getTitle());
            // The meta index follows the ad's position in the array, and the request id comes from
            // the builder.
            assertEquals(i, parsed.getMeta().getIndex());
            assertEquals(builder.getRequestId(), parsed.getMeta().getReqId());
            assertEquals("1001", parsed.getMeta().getAdSpaceId());
        }

        // errno other than 0 is a request error carrying the errno.
        ResponseData refused = answer("{\"errno\":\"1103\",\"ads\":[]}", 0);
        // An error answer carries status LOADING, unlike the IDLE status of a good answer.
        assertEquals(Resource.Status.LOADING, refused.result.status);
        assertEquals(11000001, refused.result.code);
        assertTrue(refused.result.message.contains("1103"));
        assertNull(refused.result.data);

        // No ads is an empty answer.
        assertEquals(11000005, answer("{\"errno\":0,\"ads\":[]}", 0).result.code);

        // A body that is not a whole number of AES blocks cannot be decrypted.
        ResponseData broken = answer(good.toString(), 5);
        assertEquals(11000003, broken.result.code);
        assertNull(broken.json);
        assertNull(broken.result.data);
    }
}
