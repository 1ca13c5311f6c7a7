/*
 * Drives DownloadManager against a hand-written socket server to check that a paused download
 * resumes from its partial file with a Range request. The server stalls a plain request halfway
 * until a latch is released, which lets the test pause while exactly half the body is on disk; a
 * later Range request gets the rest as 206. Download events reach the test through an Observer
 * registered under a tag, and waitFor polls them while idling the Robolectric main looper so that
 * posted messages are delivered.
 */
package com.ak.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ak.base.context.AppContext;
import com.ak.base.observer.Event;
import com.ak.base.observer.Observable;
import com.ak.base.observer.Observer;
import com.ak.download.model.DownloadTaskInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * Range header of each request in arrival order, stored as "null" when absent; the last entry
     * shows how the resumed request started.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    /**
     * Holds back the second half of a plain response until the test counts down, so the pause
     * happens at a known byte count.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    /**
     * Serves body; a request without Range gets half of it, then the rest once the test releases
     * it; a Range request gets the rest at once as 206.
     */
    private int startServer(final byte[] body) throws Exception {
        // Port 0 for a free port, a backlog of 5, and bound to loopback only.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            // Serves one connection at a time until stopServer closes the socket; accept then
            // throws, the exception is swallowed, and the isClosed check ends the loop.
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                    String range = null;
                    // Headers end at the first empty line, and only the Range value is kept, taken
                    // after the 6-character "range:" prefix.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        if (line.toLowerCase().startsWith("range:")) {
                            range = line.substring(6).trim();
                        }
                    }
                    ranges.add(String.valueOf(range));
                    OutputStream out = socket.getOutputStream();
                    if (range == null) {
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length
                                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                        out.write(body, 0, body.length / 2);
                        out.flush();
                        // Waits at most 10 s and then sends the rest regardless; if the client has
                        // already dropped the connection, the write throws and the catch below
                        // ignores it.
                        release.await(10, TimeUnit.SECONDS);
                        out.write(body, body.length / 2, body.length - body.length / 2);
                    } else {
                        // Reads the start offset from "bytes=N-": "bytes=25000-" gives from 25000,
                        // a Content-Length of 25000 and a Content-Range of bytes
                        // 25000-49999/50000.
                        int from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
                        out.write(("HTTP/1.1 206 Partial Content\r\nContent-Length: " + (body.length - from)
                                + "\r\nContent-Range: bytes " + from + "-" + (body.length - 1) + "/" + body.length
                                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                        out.write(body, from, body.length - from);
                    }
                    out.flush();
                } catch (Exception ignored) {
                }
            }
        });
        // Daemon, so a thread blocked in accept cannot keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    /**
     * Polls for up to 10 s for an event with the given what and an arg1 of at least minArg, idling
     * the main looper on each pass so queued messages reach the observer; on timeout it throws an
     * AssertionError with the event count.
     */
    private static DownloadMessage waitFor(List<DownloadMessage> messages, int what, int minArg) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (DownloadMessage message : messages) {
                if (message.what == what && message.arg1 >= minArg) {
                    return message;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no download event " + what + " in " + messages.size() + " events");
    }

    @Test
    public void brokenDownloadResumesFromItsPartialFile() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        // The same tag string is used here, in addTags and in enqueue.
        DownloadConfig.init(null, "test-downloads");
        byte[] body = new byte[50000];
        // Varying bytes, so the final comparison checks content and order and not only the length.
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        int port = startServer(body);
        String dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "apk").getAbsolutePath() + File.separator;

        final List<DownloadMessage> messages = new CopyOnWriteArrayList<>();
        DownloadManager manager = DownloadManager.getInstance();
        manager.addTags(new Observer() {
            @Override
            public void onEvent(Observable observable, Event event) {
                messages.add((DownloadMessage) event.data);
            }

            @Override
            public boolean isActive() {
                return false;
            }
        }, "test-downloads");

        DownloadTaskInfo info = manager.enqueue("http://127.0.0.1:" + port + "/files/app.apk", "mark", dir, "",
                "com.example.app", "App", "test-downloads", "key-1", null, null);
        // Waits for event 5 with an arg1 of at least 50 before pausing, while the server is still
        // holding back the second half.
        waitFor(messages, 5, 50);
        assertTrue(manager.pause(info));
        // Event 3 is awaited after pause and before the server is released, so the partial file is
        // measured once the task has stopped.
        waitFor(messages, 3, 0);
        release.countDown();
        File partial = new File(dir + "app.apk" + DownloadConfig.TEMP_FILE_SUFFIX);
        // The partial file holds exactly the first half, 25000 of 50000 bytes, even though the
        // server then sends the rest on the old connection.
        assertEquals(body.length / 2, partial.length());
        assertEquals(2, manager.getTaskByKey("key-1").getStatus());

        // Cleared so the waits below see only events from the resumed run.
        messages.clear();
        assertTrue(manager.resume(manager.getTaskByKey("key-1")));
        waitFor(messages, 4, 0);
        DownloadMessage done = waitFor(messages, 6, 0);
        // The last request asked for bytes=25000-, so the resume continued from the partial length
        // instead of starting over.
        assertEquals("bytes=" + body.length / 2 + "-", ranges.get(ranges.size() - 1));
        File file = new File(done.info.getFilePath() + done.info.getFileName());
        // The whole file equals the body, so the appended second half lines up with the first.
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals(3, manager.getTaskByKey("key-1").getStatus());
    }
}
