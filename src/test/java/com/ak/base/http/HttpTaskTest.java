/*
 * Runs HttpGetTask against a local JDK HttpServer with automatic redirects disabled on the
 * request. It checks that a relative Location is resolved and followed, and that a self-pointing
 * Location does not keep the task running. Callback events from both requests are recorded as
 * strings and compared as one ordered list.
 */
package com.ak.base.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Redirects that HttpTask follows itself, as the click report asks with disableRedirects. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    @Test
    public void followsARelativeLocationAndEndsARedirectLoop() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back through getAddress to
        // build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int code = 200;
            if (path.equals("/moved")) {
                // A relative Location, so following it means resolving "landed" against /moved to
                // reach /landed, whose handler answers 200 with its own path as the body.
                exchange.getResponseHeaders().add("Location", "landed");
                code = 302;
            } else if (path.equals("/loop")) {
                // An absolute Location back to /loop itself, so a client that always follows would
                // never stop.
                exchange.getResponseHeaders().add("Location", base + "/loop");
                code = 302;
            }
            byte[] body = path.getBytes();
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Callbacks run on the request thread while the test thread reads the list, hence a
            // concurrent list.
            List<String> heard = new CopyOnWriteArrayList<>();
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onRetry(HttpTask task) {
                }

                @Override
                public void onData(int statusCode, byte[] data) {
                    heard.add(statusCode + " " + new String(data));
                }

                @Override
                public void onComplete(HttpTask task, int statusCode) {
                    heard.add("complete " + statusCode);
                }

                @Override
                public void onFailure(HttpTask task, Throwable error, String message) {
                    heard.add("failure " + message);
                }
            };
            Thread requests = new Thread(() -> {
                new HttpGetTask(new HttpRequest(base + "/moved", (byte[]) null).disableRedirects()).setListener(callback).run();
                new HttpGetTask(new HttpRequest(base + "/loop", (byte[]) null).disableRedirects()).setListener(callback).run();
            });
            // A loop that never ends must not hold the test run.
            requests.setDaemon(true);
            requests.start();
            // The wait is bounded at 10 s; if the loop has not ended by then, the list is checked
            // anyway and the assertion fails.
            requests.join(10000);
            // Exactly these two events in this order: any onFailure, onRetry side effect or extra
            // callback would change the string.
            assertEquals("[200 /landed, complete 302]", heard.toString());
        } finally {
            server.stop(0);
        }
    }
}
