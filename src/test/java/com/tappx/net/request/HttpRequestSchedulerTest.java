/*
 * Starts a JDK HttpServer on a free loopback port before each test and stops it after. The server
 * answers every path with the same UTF-8 text, using status 503 for /busy and 200 for any other
 * path. get builds anonymous Request objects whose listeners both write into one AtomicReference,
 * and await pumps the Robolectric main looper until that reference is set. The test checks three
 * things: a success with the decoded text, a server error carrying its status code, and a parse
 * failure that returns the request's own error.
 */
package com.tappx.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests go through HttpRequestScheduler and Volley to a server on 127.0.0.1, and come back to their listeners. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestSchedulerTest {

    private HttpServer server;
    /**
     * JUnit creates a new instance per test, so each test gets its own scheduler.
     */
    private final RequestScheduler scheduler = new HttpRequestScheduler(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = "hello \u00e9".getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
            // The declared length is the byte count: "hello é" has 7 characters but 8 bytes in
            // UTF-8.
            exchange.sendResponseHeaders(path.equals("/busy") ? 503 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** A GET of path on the local server whose result is the text, or fail when given. */
    private Request get(String path, AtomicReference<Object> done, RequestError fail) {
        // The port is read from the started server because it was chosen at bind time.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // The same setter is given as both listeners, so success values and errors land in one
        // reference and the test tells them apart by type.
        return new Request(done::set, done::set) {
            protected RequestResult parseNetworkResponse(NetworkResponse response) {
                // A non-null fail makes parsing fail with that exact error object, whatever the
                // server sent.
                return fail != null ? RequestResult.failure(fail) : RequestResult.success(response.getText());
            }

            public String getUrl() {
                return url;
            }

            public byte[] getBody() {
                return null;
            }

            public Map getHeaders() {
                return newCaseInsensitiveHeaders();
            }

            public HttpMethod getMethod() {
                return HttpMethod.GET;
            }
        };
    }

    /** Runs the main looper, where Volley delivers, until the answer came or 10 s passed. */
    private static Object await(AtomicReference<Object> done) throws InterruptedException {
        // The answer is delivered on the main looper, so it is idled every 10 ms. After 10 s, null
        // is returned and the calling assertion fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (done.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.get();
    }

    @Test
    public void answersReachTheRequestsListeners() throws Exception {
        AtomicReference<Object> ok = new AtomicReference<>();
        scheduler.submit(get("/text", ok, null));
        // The é only matches if the response text was decoded with the UTF-8 charset from the
        // header.
        assertEquals("hello \u00e9", await(ok));

        AtomicReference<Object> busy = new AtomicReference<>();
        scheduler.submit(get("/busy", busy, null));
        RequestError error = (RequestError) await(busy);
        // The 503 response must arrive as a SERVER_ERROR carrying its status code.
        assertEquals(ErrorReason.SERVER_ERROR, error.reason);
        assertEquals(503, error.statusCode);

        // a response the request itself can't read: its own error comes back
        RequestError own = new RequestError(ErrorReason.PARSE_ERROR);
        AtomicReference<Object> failed = new AtomicReference<>();
        scheduler.submit(get("/text", failed, own));
        // assertSame requires the very instance the request returned, not an equal error.
        assertSame(own, await(failed));
    }
}
