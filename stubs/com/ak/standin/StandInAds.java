// Stands in for the answers of the ad server (E1), platform-config server (E2), cloud-switch server (E3) and app store (E7), built from stubs/standin/catalog.json.
package com.ak.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class StandInAds {

    static final class Answer {
        final int status;
        final byte[] body;
        final StandInServer.Request request;

        Answer(int status, byte[] body, StandInServer.Request request) {
            this.status = status;
            this.body = body;
            this.request = request;
        }
    }

    private static final byte[] IV = "7876348472611109".getBytes(StandardCharsets.US_ASCII);
    private static final String[] TRACKS = {"imp", "imp_slide", "clk", "ad_close", "dl_btn", "dl_begin", "dl_done", "ins",
            "act", "open", "dp_suc", "dp_fail", "v_start", "v_pause", "v_conti", "v_exit", "v_comp", "h5_start", "h5_act",
            "h5_suc", "h5_fail"};

    private final StandInServer server;
    private final JSONObject catalog;
    private final RSAPrivateCrtKey privateKey;
    final String publicKeyBase64;
    private final Map<String, byte[]> apks = new HashMap<>();
    private final AtomicInteger adSeq = new AtomicInteger();

    StandInAds(StandInServer server) throws Exception {
        this.server = server;
        catalog = new JSONObject(read("catalog.json"));
        byte[] der = Base64.getMimeDecoder().decode(read("rsa_private.b64"));
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        privateKey = (RSAPrivateCrtKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(der));
        publicKeyBase64 = Base64.getEncoder().encodeToString(rsa.generatePublic(
                new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent())).getEncoded());
        // One APK per package the catalog advertises: a zip with a placeholder manifest, fixed times so its md5 is stable.
        JSONObject spaces = catalog.getJSONObject("spaces");
        for (Iterator<String> it = spaces.keys(); it.hasNext(); ) {
            JSONArray creatives = spaces.getJSONObject(it.next()).getJSONArray("creatives");
            for (int i = 0; i < creatives.length(); i++) {
                String pkg = creatives.getJSONObject(i).optString("pkg");
                if (!pkg.isEmpty() && !apks.containsKey(pkg + ".apk")) {
                    apks.put(pkg + ".apk", zip(pkg));
                }
            }
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(server.dir, name).toPath()), StandardCharsets.UTF_8);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] zip(String pkg) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("AndroidManifest.xml");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("<manifest package=\"" + pkg + "\" android:versionCode=\"1\"/>\n").getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    byte[] apk(String name) {
        return apks.get(name);
    }

    /** E1: RSA-decrypts skey into the AES key, decrypts and un-gzips the body, answers encrypted with that key. */
    Answer answerAdRequest(StandInServer.Request raw, byte[] body) throws Exception {
        byte[] key;
        JSONObject req;
        try {
            String skey = raw.param("skey");
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] enc = Base64.getUrlDecoder().decode(skey);
            int block = (privateKey.getModulus().bitLength() + 7) / 8;
            ByteArrayOutputStream keyOut = new ByteArrayOutputStream();
            for (int i = 0; i < enc.length; i += block) {
                keyOut.write(rsa.doFinal(enc, i, Math.min(block, enc.length - i)));
            }
            key = keyOut.toByteArray();
            Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
            byte[] gz = aes.doFinal(Base64.getMimeDecoder().decode(body));
            // The gzip stream is followed by zero padding, which GZIPInputStream ignores.
            req = new JSONObject(new String(StandInServer.readAll(new GZIPInputStream(new ByteArrayInputStream(gz))),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new Answer(400, ("cannot decrypt: " + e).getBytes(StandardCharsets.UTF_8), raw);
        }
        StandInServer.Request decoded = new StandInServer.Request(raw.method, raw.host, raw.path, raw.query, raw.headers,
                req.toString());
        byte[] plain = buildAds(req).toString().getBytes(StandardCharsets.UTF_8);
        // Space padding to the AES block; AdRequest.parse trims it.
        byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
        Arrays.fill(padded, plain.length, padded.length, (byte) ' ');
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
        return new Answer(200, aes.doFinal(padded), decoded);
    }

    private JSONObject buildAds(JSONObject req) throws JSONException {
        JSONObject answer = new JSONObject();
        JSONArray ads = new JSONArray();
        JSONArray preload = new JSONArray();
        JSONArray polling = new JSONArray();
        Set<String> videos = new HashSet<>();
        JSONArray spaces = req.optJSONArray("spaces");
        int adType = req.optInt("adtype", 3);
        if (spaces == null || spaces.length() == 0 || (adType != 3 && adType != 7 && adType != 8)) {
            return answer.put("errno", "40000").put("msg", "bad request: no spaces or adtype " + adType).put("ads", ads);
        }
        for (int s = 0; s < spaces.length(); s++) {
            JSONObject space = spaces.getJSONObject(s);
            String spaceId = space.optString("adspaceid").replaceFirst("^ag", "");
            JSONObject entry = catalog.getJSONObject("spaces").optJSONObject(spaceId);
            if (entry == null) {
                return answer.put("errno", "40001").put("msg", "unknown adspaceid " + spaceId).put("ads", new JSONArray());
            }
            JSONArray creatives = entry.getJSONArray("creatives");
            JSONArray infoTypes = space.optJSONArray("adinfo_type");
            JSONObject size = space.optJSONArray("sizes") == null ? null : space.getJSONArray("sizes").optJSONObject(0);
            int adNum = Math.max(1, space.optInt("adnum", 1));
            // Cycle through the creatives of the kinds asked for; none of them means no fill.
            JSONArray fitting = new JSONArray();
            for (int i = 0; i < creatives.length(); i++) {
                if (infoTypes == null || infoTypes.length() == 0 || contains(infoTypes, infoType(creatives.getJSONObject(i)))) {
                    fitting.put(creatives.getJSONObject(i));
                }
            }
            for (int n = 0; n < adNum && fitting.length() > 0; n++) {
                JSONObject ad = buildAd(fitting.getJSONObject(n % fitting.length()), size);
                ads.put(ad);
                String video = ad.getJSONObject("ad_info").optString("video");
                if (!video.isEmpty() && videos.add(video)) {
                    preload.put(new JSONObject().put("url", video).put("md5", server.videoMd5));
                }
            }
            if (entry.has("polling")) {
                polling.put(new JSONObject(entry.getJSONObject("polling").toString()).put("spaceid", spaceId));
            }
        }
        return answer.put("errno", "0").put("ads", ads).put("preload_videos", preload).put("polling_conf", polling);
    }

    // TorchAdSpace.INFO_*: 1 single image, 2 linked image, 3 several images, 4 video.
    private static int infoType(JSONObject c) {
        return c.optBoolean("video") ? 4 : c.has("imgs") ? 3 : c.optBoolean("linked") ? 2 : 1;
    }

    private static boolean contains(JSONArray array, int value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    private JSONObject buildAd(JSONObject c, JSONObject size) throws JSONException {
        // A creative keeps its ad id (and landing URL) in every answer; n numbers the ads served, so tracking tells impressions apart.
        String adId = c.getString("id");
        int serial = adSeq.incrementAndGet();
        int w = size != null && size.optInt("w") > 0 ? size.optInt("w") : c.optInt("w", 640);
        int h = size != null && size.optInt("h") > 0 ? size.optInt("h") : c.optInt("h", 360);
        String color = c.optString("color", "3366cc");
        String img = "http://img.standin.example/img/";
        JSONObject info = new JSONObject().put("title", c.optString("title")).put("desc", c.optString("desc"))
                .put("btntext", c.optString("btntext")).put("w", w).put("h", h)
                .put("contentimg", img + w + "x" + h + "_" + color + ".png")
                .put("logo", img + "100x100_" + color + ".png").put("icon", img + "100x100_" + color + ".png");
        if (c.has("ext_text")) {
            info.put("ext_text", c.getString("ext_text"));
        }
        if (c.has("imgs")) {
            JSONArray imgs = new JSONArray();
            for (int i = 0; i < c.getJSONArray("imgs").length(); i++) {
                imgs.put(img + w + "x" + h + "_" + c.getJSONArray("imgs").getString(i) + ".png");
            }
            info.put("imgs", imgs);
        }
        if (c.optBoolean("linked")) {
            info.put("linkedimg", img + "720x1280_" + color + ".png");
        }
        JSONObject ad = new JSONObject().put("adid", adId).put("process_id", "0")
                .put("valid_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        if (c.optBoolean("video")) {
            info.put("video", "http://media.standin.example/video/clip.mp4").put("video_md5", server.videoMd5)
                    .put("duration", c.optInt("duration", 1));
            ad.put("detect", 1);
        }
        JSONObject action = new JSONObject().put("path", "http://www.standin.example/landing/" + adId + ".html");
        int actionType = 0;
        if (c.has("pkg")) {
            byte[] apk = apks.get(c.getString("pkg") + ".apk");
            actionType = 1;
            action.put("path", "http://dl.standin.example/apk/" + c.getString("pkg") + ".apk").put("app_pkg", c.getString("pkg"))
                    .put("app_name", c.optString("app_name")).put("app_md5", md5(apk)).put("app_size", apk.length).put("app_vc", 1);
            info.put("app_name", c.optString("app_name"));
        }
        if (c.has("deep_link")) {
            actionType = 2;
            ad.put("deep_link", c.getString("deep_link"));
        }
        // A creative may ask for another action type (122: the app detail page) and to be kept for reuse or in reserve.
        ad.put("action_type", c.optInt("action_type", actionType)).put("action", action).put("ad_info", info);
        for (String field : new String[]{"reusing", "isreserved"}) {
            if (c.has(field)) {
                ad.put(field, c.get(field));
            }
        }
        // Tracking URLs name the ad and the event and keep the SDK's macros, so a test sees both and the replacement.
        String tk = "http://track.standin.example/tk/" + adId + "/";
        String common = "?n=" + serial + "&ts=__EVENT_TIME_START__&net=__NET_STATE__&caller=__CALLER__&re=__RETRY_FLAG__";
        for (String event : TRACKS) {
            String extra = event.equals("clk") ? "&dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__&w=__WIDTH__&h=__HEIGHT__&ox=__OFFSET_X__&oy=__OFFSET_Y__"
                    : event.startsWith("v_") ? "&vt=__VIDEO_TIME__&bt=__BEGIN_TIME__&et=__END_TIME__&vtype=__TYPE__"
                    : event.startsWith("dp_") ? "&code=__DP_CODE__" : "";
            ad.put("tk_" + event, new JSONArray().put(tk + event + common + extra));
        }
        ad.put("tk_v_imp", new JSONArray().put(new JSONObject().put("t", 1).put("url", new JSONArray().put(tk + "v_imp" + common + "&t=1"))));
        return ad;
    }

    /** E2: the platform config for the agappkey sent, every space of the app on platform 1 unless the catalog lists others. */
    byte[] platformConfig(String body) throws JSONException {
        String appKey = new JSONObject(body).getJSONObject("data").optString("agappkey");
        JSONArray spaceIds = catalog.getJSONObject("apps").optJSONArray(appKey.replaceFirst("^ag", ""));
        JSONObject answer = new JSONObject();
        if (spaceIds == null) {
            return answer.put("code", 10001).put("message", "unknown agappkey " + appKey).toString().getBytes(StandardCharsets.UTF_8);
        }
        JSONObject spaces = new JSONObject();
        for (int i = 0; i < spaceIds.length(); i++) {
            String id = spaceIds.getString(i);
            JSONObject entry = catalog.getJSONObject("spaces").getJSONObject(id);
            JSONArray list = entry.optJSONArray("platforms");
            if (list == null) {
                list = new JSONArray().put(new JSONObject().put("pl_id", 1).put("pl_spaceid", id).put("priority", 1).put("proportion", 100));
            }
            spaces.put("ag" + id, new JSONObject().put("adcount", entry.optInt("adcount", 1))
                    .put("position", entry.optString("position", "0")).put("list", list));
        }
        JSONObject data = new JSONObject()
                .put("appkeys", new JSONArray().put(new JSONObject().put("pl_id", 1).put("appkey", appKey).put("channelId", "7")))
                .put("adspaces", new JSONArray().put(spaces));
        return answer.put("code", 10000).put("message", "ok").put("data", data).toString().getBytes(StandardCharsets.UTF_8);
    }

    /** E3: the switches file, answered to any request that carries the SDK's JSON. */
    byte[] cloudSwitches(String body) throws Exception {
        new JSONObject(body).getString("sdkcorev");
        return new JSONObject(read("switches.json")).toString().getBytes(StandardCharsets.UTF_8);
    }

    /** E6: width, height and colour of a splash template image, or null. */
    int[] template(String path) throws JSONException {
        JSONArray t = catalog.getJSONObject("splash_templates").optJSONArray(path.substring(1));
        return t == null ? null : new int[]{t.getInt(0), t.getInt(1), Integer.parseInt(t.getString(2), 16)};
    }

    /** E7: app detail for a package the catalog advertises. */
    byte[] appDetail(String pkg) throws JSONException {
        JSONObject spaces = catalog.getJSONObject("spaces");
        for (Iterator<String> it = spaces.keys(); it.hasNext(); ) {
            JSONArray creatives = spaces.getJSONObject(it.next()).getJSONArray("creatives");
            for (int i = 0; i < creatives.length(); i++) {
                JSONObject c = creatives.getJSONObject(i);
                if (c.optString("pkg").equals(pkg)) {
                    // The screenshots are the creative's "shots" colours, else one of its own colour.
                    JSONArray shots = c.optJSONArray("shots");
                    if (shots == null) {
                        shots = new JSONArray().put(c.optString("color", "3366cc"));
                    }
                    StringBuilder trumb = new StringBuilder();
                    for (int s = 0; s < shots.length(); s++) {
                        trumb.append(s == 0 ? "" : "|").append("http://img.standin.example/img/360x640_").append(shots.getString(s)).append(".png");
                    }
                    JSONObject app = new JSONObject().put("download_times", c.optString("downloads", "1000"))
                            .put("trumb", trumb.toString()).put("brief", c.optString("brief"));
                    return new JSONObject().put("errno", "0").put("total", "1").put("data", new JSONArray().put(app))
                            .toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        return new JSONObject().put("errno", "1").put("total", "0").put("data", new JSONArray()).toString()
                .getBytes(StandardCharsets.UTF_8);
    }
}
