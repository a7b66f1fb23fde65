/*
 * Checks HttpPostTask's result codes against a local HttpServer, and RsaEncryptor's hex, RSA block
 * and base64url helpers. post calls run() directly, so the callback has filled result before post
 * returns.
 */
package org.egret.launcher.versioncontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

public class VersionControllerTest {
    private static String post(String url) {
        String[] result = new String[1];
        new HttpPostTask(url, "data=x", (body, code) -> result[0] = code + " " + body).run();
        return result[0];
    }

    @Test
    public void httpPostTaskReportsTheStatusAsACode() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The status is the path's last three characters, so "/empty404" answers 404. Paths
            // starting with "/empty" send no body, with length -1.
            int status = Integer.parseInt(path.substring(path.length() - 3));
            byte[] answer = path.startsWith("/empty") ? new byte[0] : ("answer " + status).getBytes();
            exchange.sendResponseHeaders(status, answer.length > 0 ? answer.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        try {
            // Only 200 counts as posted and gives 0; 201 and error statuses give 1. A missing body
            // gives an empty result, not null.
            assertEquals("0 answer 200", post(base + "/200"));
            assertEquals("1 answer 201", post(base + "/201"));
            assertEquals("1 answer 500", post(base + "/500"));
            assertEquals("1 ", post(base + "/empty404"));
        } finally {
            server.stop(0);
        }
        // With the server stopped the connection fails, which gives code 2 and an empty result.
        assertEquals("2 ", post(base + "/200"));
    }

    @Test
    public void rsaEncryptorEncodesAndEncryptsInBlocks() throws Exception {
        assertArrayEquals(new byte[] {0x0a, (byte) 0xff}, RsaEncryptor.hexToBytes("0aff"));
        byte[] key = RsaEncryptor.hexToBytes(VersionController.statisticsKey);
        // 300 bytes come out as three 128-byte blocks, 384 bytes; empty input gives no blocks.
        assertEquals(384, RsaEncryptor.encryptWithPublicKey(new byte[300], key).length);
        assertEquals(0, RsaEncryptor.encryptWithPublicKey(new byte[0], key).length);
        // 0xfb 0xff splits into the 6-bit values 62, 63 and 60, the last padded with zero bits.
        // Standard base64 gives "+/8=", and base64url swaps + and / for - and _ while keeping the
        // padding.
        assertEquals("-_8=", RsaEncryptor.base64UrlEncode(new byte[] {(byte) 0xfb, (byte) 0xff}));
    }
}
