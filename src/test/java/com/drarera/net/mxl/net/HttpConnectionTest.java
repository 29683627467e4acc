/*
 * Checks HttpConnection against a local server that replies with the request's method, query,
 * Content-Type and body, joined by single spaces. The POST test writes a form body through the
 * returned connection before reading the reply, and the GET test only reads.
 */
package com.drarera.net.mxl.net;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class HttpConnectionTest {

    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoing the request lets one string assert method, query, content type and body
        // together.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // Every test URL sits under /repository/, which the context registered at / also handles.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/repository/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Reads the stream to its end and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    @Test
    public void postSendsTheFormBodyToTheUrlWithItsParameters() throws Exception {
        byte[] body = "imei=MTIz&mac=".getBytes(StandardCharsets.UTF_8);
        // The second constructor argument is expected to become the query string, and the echo
        // shows it right after POST.
        HttpConnection connection = new HttpConnection(base, "news=v5_category&platform=android");
        // The body length is given when opening, and the test then writes exactly that many bytes.
        HttpURLConnection post = connection.openConnectionPost(body.length);
        try (OutputStream out = post.getOutputStream()) {
            out.write(body);
        }
        // The expected reply shows the POST carries the form-urlencoded content type.
        assertEquals("POST news=v5_category&platform=android application/x-www-form-urlencoded imei=MTIz&mac=",
                read(post.getInputStream()));
        connection.closeConnection();
    }

    @Test
    public void getUsesTheUrlGivenToTheConstructor() throws Exception {
        HttpConnection connection = new HttpConnection(base + "?device=license");
        // A GET sends no Content-Type, so the echo shows null, and the empty body leaves a
        // trailing space.
        assertEquals("GET device=license null ", read(connection.openConnection().getInputStream()));
        connection.closeConnection();
    }
}
