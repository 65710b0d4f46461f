/*
 * Runs HttpPostCoreJava and NetworkPostCore against a local JDK HttpServer that echoes each
 * request's Content-Type and body, so each assertion shows both the header a client sends and the
 * bytes it posts. A fresh server on a free port starts before each test and stops after it. The
 * failure test stops it early so that nothing listens on the port.
 */
package com.ralreno.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostCoreTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base reads the bound port back once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers "<content type>|<body>"; /missing answers 404
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads the body byte by byte to end of stream, so the echo holds every byte the
            // client sent.
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
            // The echo is built as UTF-8, and the declared length below is the byte count, not the
            // character count.
            byte[] out = (exchange.getRequestHeaders().getFirst("Content-Type") + "|" + body.toString("UTF-8"))
                    .getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            // Only the path /missing answers 404; every other path answers 200 with the echo.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsReturnTheAnswersBody() throws Exception {
        // The form client's echo shows the form content type with a UTF-8 charset, and the
        // non-ASCII character comes back unchanged.
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8|action=a&requestJson={\"车\":1}",
                new HttpPostCoreJava().sendPost(base + "/vehicle/httpServer",
                        "action=a&requestJson={\"车\":1}".getBytes("UTF-8"), 5000, true));
        // NetworkPostCore sends a JSON content type; its overload without a timeout gives the same
        // echo.
        assertEquals("application/json; charset=UTF-8|{\"id\":\"7\"}",
                new NetworkPostCore().sendPost(base + "/api", "{\"id\":\"7\"}".getBytes("UTF-8"), 5000, true, true));
        assertEquals("application/json; charset=UTF-8|{}",
                new NetworkPostCore().sendPost(base + "/api", "{}".getBytes("UTF-8"), false));
    }

    @Test
    public void failuresGiveNull() throws Exception {
        // A 404 answer gives null, not the error body.
        assertNull(new NetworkPostCore().sendPost(base + "/missing", "{}".getBytes(), 5000, true, false));
        server.stop(0); // nothing listens on the port any more
        assertNull(new HttpPostCoreJava().sendPost(base + "/vehicle/httpServer", "x".getBytes(), 2000, true));
        assertNull(new NetworkPostCore().sendPost(base + "/api", "{}".getBytes(), true));
    }
}
