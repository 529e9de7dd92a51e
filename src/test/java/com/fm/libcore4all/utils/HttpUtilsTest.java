/*
 * Runs an in-process HTTP server on a loopback port and checks the HTTP helpers against it.
 * startServer registers three handlers: fixed text, a 404 and a JSON echo. It stores the resulting
 * base URL in static state that every test reads, so the server starts once before all tests and
 * stops once after them. Further tests cover the HTTPS socket factory hook, probing for a free
 * port, the local address lookup and waiting for data on a stream.
 */
package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.TestCaller;
import com.fm.libcore4all.core.SSLModifyer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

class HttpUtilsTest {
    private static HttpServer server;
    private static String baseUrl;
    private final HttpUtils httpUtils = HttpUtils.getInstance();

    @BeforeAll
    static void startServer() throws IOException {
        TestCaller.init();
        // Port 0 lets the OS pick a free port, and the real port is read back after start to build
        // baseUrl. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/text", exchange -> reply(exchange, 200, "line1\nline2"));
        server.createContext("/missing", exchange -> reply(exchange, 404, "no"));
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String name = new JSONObject(body).getString("name");
            // The reply is assembled by hand from the name in the request body and the method the
            // server saw. This lets the test check both the payload and that a POST was sent.
            reply(exchange, 200, "{\"hello\":\"" + name + "\",\"method\":\"" + exchange.getRequestMethod() + "\"}");
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is the exact UTF-8 byte count and is always positive here, so the response
        // has a fixed length rather than chunked encoding.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    void getsTextAndBytes() throws Exception {
        StringBuilder text = new StringBuilder();
        // The core call appends each line plus a newline to the builder and returns the still-open
        // reader, which the caller must close. This is why the expected text ends in a newline the
        // server never sent.
        BufferedReader reader = httpUtils.doHttpUrlConnectionActionCore(baseUrl + "/text", text);
        reader.close();
        assertEquals("line1\nline2\n", text.toString());
        // The byte-returning helpers give the raw body, without the added trailing newline.
        assertArrayEquals("line1\nline2".getBytes(), httpUtils.doHttpUrlConnectionActionGet(TestCaller.LOGGER, baseUrl + "/text"));
        assertArrayEquals("line1\nline2".getBytes(), httpUtils.convertInputStreamURLToBytes(TestCaller.LOGGER, baseUrl + "/text"));
    }

    @Test
    void getOfMissingResourceGivesNothing() throws Exception {
        StringBuilder text = new StringBuilder();
        // A 404 yields a null reader and leaves the builder empty. The GET helper likewise returns
        // null instead of throwing.
        assertNull(httpUtils.doHttpUrlConnectionActionCore(baseUrl + "/missing", text));
        assertEquals("", text.toString());
        assertNull(httpUtils.doHttpUrlConnectionActionGet(TestCaller.LOGGER, baseUrl + "/missing"));
    }

    @Test
    void httpsConnectionGetsOwnSocketFactory() throws Exception {
        // Nothing is ever sent to port 1, because openConnection only builds the connection
        // object. Its default socket factory can therefore be compared before and after the call.
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1:1/").openConnection();
        Object defaultFactory = connection.getSSLSocketFactory();
        SSLModifyer.getInstance().modifyConnectionForSsl(connection);
        assertNotSame(defaultFactory, connection.getSSLSocketFactory());

        HttpURLConnection plain = (HttpURLConnection) new URL(baseUrl).openConnection();
        // A plain HTTP connection comes back as the very same object.
        assertSame(plain, SSLModifyer.getInstance().modifyConnectionForSsl(plain));
    }

    @Test
    void postsJsonAndReadsJsonReply() throws Throwable {
        JSONObject reply = httpUtils.sendPOST(TestCaller.LOGGER, "{\"name\":\"Ann\"}", baseUrl + "/echo", 5000);
        assertEquals("Ann", reply.getString("hello"));
        assertEquals("POST", reply.getString("method"));
        // A 404 on POST gives null. An unreachable port, in the next test, throws instead.
        assertNull(httpUtils.sendPOST(TestCaller.LOGGER, "{}", baseUrl + "/missing", 5000));
    }

    @Test
    void postToClosedPortThrows() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once gives a port that was just free and now
        // has no listener, so the POST meets a refused connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertThrows(Exception.class,
                () -> httpUtils.sendPOST(TestCaller.LOGGER, "{}", "http://127.0.0.1:" + port + "/", 2000));
    }

    @Test
    void findsFreePortAndAddress() throws Exception {
        try (ServerSocket busy = new ServerSocket(0)) {
            int busyPort = busy.getLocalPort();
            // While the socket stays bound busyPort is taken, so the result must be a later port
            // no higher than busyPort + 50. A range holding only the busy port gives -1, and so
            // does the call with 10, 20 and 30.
            int found = httpUtils.defineFirstFreePortAsSafe(TestCaller.LOGGER, busyPort, busyPort, busyPort + 50);
            assertTrue(found > busyPort && found <= busyPort + 50);
            assertEquals(-1, httpUtils.defineFirstFreePortAsSafe(TestCaller.LOGGER, busyPort, busyPort, busyPort));
            assertEquals(-1, httpUtils.defineFirstFreePortAsSafe(TestCaller.LOGGER, 10, 20, 30));
        }
        // The address must have the dotted four-number IPv4 form.
        assertTrue(httpUtils.getMyIPAddressAsSafe(TestCaller.LOGGER).matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
    }

    @Test
    void waitsForDataOnStream() throws Exception {
        long start = System.currentTimeMillis();
        // A stream with a byte already available must return in well under 500 ms.
        httpUtils.waitDataFromInputStreamAsSafe(TestCaller.LOGGER, new ByteArrayInputStream(new byte[]{1}));
        assertTrue(System.currentTimeMillis() - start < 500);

        start = System.currentTimeMillis();
        // An empty stream never has data, so the call must wait at least one second before giving
        // up.
        httpUtils.waitDataFromInputStreamAsSafe(TestCaller.LOGGER, InputStream.nullInputStream());
        assertTrue(System.currentTimeMillis() - start >= 1000);

        // The error count is taken first so earlier tests' errors do not matter. Run on the visual
        // thread, the wait must log exactly one new error.
        int errorsBefore = TestCaller.LOGGER.errors.size();
        assertNull(TestCaller.runOnVisualThread(
                () -> httpUtils.waitDataFromInputStreamAsSafe(TestCaller.LOGGER, InputStream.nullInputStream())));
        assertEquals(errorsBefore + 1, TestCaller.LOGGER.errors.size());
    }
}
