// Stands in for the SDK's servers (ad, platform config, cloud switch, tracking, app store) and for the hosts of the ads' images, videos, APKs and landing pages.
package com.ak.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** One request as it arrived; body is the decrypted JSON for E1, else the body as text. */
    public static final class Request {
        public final String method, host, path, query, body;
        public final Map<String, List<String>> headers;

        Request(String method, String host, String path, String query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query == null ? "" : query;
            this.headers = Collections.unmodifiableMap(headers);
            this.body = body;
        }

        /** A query parameter's raw value, or null. */
        public String param(String name) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return pair.substring(eq + 1);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query.isEmpty() ? "" : "?" + query) + (body == null ? "" : " " + body);
        }
    }

    private static final Pattern IMG = Pattern.compile("/img/(\\d+)x(\\d+)_([0-9a-fA-F]{6})\\.png");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static StandInServer running;

    final File dir = new File(System.getProperty("standin.dir", "stubs/standin"));
    final int httpPort = Integer.getInteger("standin.httpPort", 18080);
    final int httpsPort = Integer.getInteger("standin.httpsPort", 443);
    final byte[] video;
    final String videoMd5;
    private final StandInAds ads;
    private final List<Request> requests = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    private HttpsServer https;
    private volatile long adDelayMillis;

    private StandInServer() throws Exception {
        video = Files.readAllBytes(new File(dir, "assets/video.mp4").toPath());
        videoMd5 = StandInAds.md5(video);
        ads = new StandInAds(this);
    }

    /** Starts the server once per JVM and returns it; later calls return the same one. */
    public static synchronized StandInServer start() {
        if (running == null) {
            try {
                StandInServer server = new StandInServer();
                server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", server.httpPort), 50);
                server.http.createContext("/", server::handle);
                server.http.setExecutor(server.executor);
                server.http.start();
                if (server.httpsPort > 0) {
                    server.startHttps();
                }
                running = server;
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server failed to start", e);
            }
        }
        return running;
    }

    private void startHttps() throws Exception {
        char[] password = System.getProperty("standin.keystorePassword", "standin").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "tls-server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(executor);
        https.start();
    }

    public synchronized void stop() {
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
        synchronized (StandInServer.class) {
            running = null;
        }
    }

    /** The stand-in's RSA public key as Base64 of X.509 DER, the form RsaUtils.parsePublicKey takes. */
    public String publicKeyBase64() {
        return ads.publicKeyBase64;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clear() {
        synchronized (requests) {
            requests.clear();
        }
    }

    /** The first recorded request (already arrived or arriving within the timeout) that matches, or null. */
    public Request awaitRequest(Predicate<Request> filter, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (requests) {
            while (true) {
                for (Request r : requests) {
                    if (filter.test(r)) {
                        return r;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                requests.wait(left);
            }
        }
    }

    /** Delay before each ad answer (E1), for timeout tests. */
    public void setAdDelayMillis(long millis) {
        adDelayMillis = millis;
    }

    private void record(Request r) {
        synchronized (requests) {
            requests.add(r);
            requests.notifyAll();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Through a proxy the request line carries the absolute URL; the server keeps it as is.
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            }
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            String query = uri.getRawQuery();
            byte[] body = readBody(ex);
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            headers.putAll(ex.getRequestHeaders());
            Request r = new Request(ex.getRequestMethod(), host, path, query, headers, new String(body, StandardCharsets.UTF_8));
            if (host.endsWith("adserver.example") && path.equals("/adsdk")) {
                StandInAds.Answer answer = ads.answerAdRequest(r, body);
                record(answer.request);
                if (adDelayMillis > 0) {
                    Thread.sleep(adDelayMillis);
                }
                send(ex, answer.status, "application/octet-stream", answer.body);
                return;
            }
            record(r);
            Matcher img = IMG.matcher(path);
            if (host.equals("api-ext.example") && path.equals("/external/app/info")) {
                send(ex, 200, "application/json", ads.platformConfig(r.body));
            } else if (host.equals("sdkcloud.example")) {
                send(ex, 200, "application/json", ads.cloudSwitches(r.body));
            } else if (host.equals("track.example") && (path.equals("/aggregate") || path.equals("/videotrace"))) {
                send(ex, 200, "application/json", "{\"errno\":0}".getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("img.example") && ads.template(path) != null) {
                int[] t = ads.template(path);
                send(ex, 200, "image/png", png(t[0], t[1], t[2]));
            } else if (path.equals("/Iservice/GetAppDetail")) {
                send(ex, 200, "application/json", ads.appDetail(r.param("pname")));
            } else if (img.matches()) {
                send(ex, 200, "image/png", png(Integer.parseInt(img.group(1)), Integer.parseInt(img.group(2)),
                        Integer.parseInt(img.group(3), 16)));
            } else if (path.equals("/video/clip.mp4")) {
                sendRange(ex, "video/mp4", video, null);
            } else if (path.startsWith("/apk/") && ads.apk(path.substring(5)) != null) {
                sendRange(ex, "application/vnd.android.package-archive", ads.apk(path.substring(5)), path.substring(5));
            } else if (path.startsWith("/landing/") && path.endsWith(".html")) {
                String adId = path.substring(9, path.length() - 5);
                String page = new String(Files.readAllBytes(new File(dir, "landing.html").toPath()), StandardCharsets.UTF_8);
                send(ex, 200, "text/html; charset=utf-8", page.replace("{{adid}}", adId).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/tk/")) {
                send(ex, 200, "text/plain", new byte[0]);
            } else {
                send(ex, 404, "text/plain", ("no stand-in for " + host + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return readAll(in);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, body.length == 0 || head ? -1 : body.length);
        if (body.length > 0 && !head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // The downloader resumes with "Range: bytes=<n>-", so a range gets a 206 with its part.
    private static void sendRange(HttpExchange ex, String type, byte[] data, String fileName) throws IOException {
        if (fileName != null) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + fileName);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        // Only a single range of the form bytes=<from>-<to> is served in part here. A suffix range
        // such as bytes=-500, or a list such as bytes=0-9,20-29, doesn't match RANGE and gets the
        // whole body with 200. A server that supports those forms would answer bytes=-500 with 206
        // and the last 500 bytes.
        if (m == null || !m.matches()) {
            send(ex, 200, type, data);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
        if (from >= data.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(data, from, part, 0, part.length);
        send(ex, 206, type, part);
    }

    // A plain solid-colour PNG (RGB, 8 bit), written by hand so nothing outside java.util.zip is needed.
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(row);
            }
        }
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start();
        String d = server.dir.getPath();
        System.out.println("stand-in: http on 127.0.0.1:" + server.httpPort + ", https on 127.0.0.1:" + server.httpsPort);
        System.out.println("JVM settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.httpPort
                + " -Djdk.net.hosts.file=" + d + "/hosts -Djavax.net.ssl.trustStore=" + d + "/tls-trust.p12"
                + " -Djavax.net.ssl.trustStorePassword=standin -Djavax.net.ssl.trustStoreType=PKCS12");
        System.out.println("ad-request RSA public key: " + server.publicKeyBase64());
        Thread.currentThread().join();
    }
}
