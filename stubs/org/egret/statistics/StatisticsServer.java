package org.egret.statistics;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;

/**
 * A stand-in for the statistics server, which can't be had here: on this machine's loopback it takes
 * the form field data that VersionController posts, undoes the base64url, decrypts it in 128-byte
 * blocks with the private key that matches the launcher's public key, prints the JSON and answers 200.
 */
public class StatisticsServer {
    static final String privateKey = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgTFGtXRFTphe6oSBUQNfhi5ngZrwqbTOgtelmUm/gegv1ih7LWVlPbetT+QQBVqCL/O2O46v0zByympE3x3M/iRXqWD4MhN19xg++NYnF3QWwJrikF4wdp4TgBgVxD41IEtGc2liEgOp+vRxkBHvag8MKtq/04b8k3aQFd9XVKEWCjaj+h/QwYOOORXcWA9ukPQlaNTrtMX22f3CsJj96K8DR6LfdoqALRxF9NOavy8cRLRplSc3gGVzpEN95UKW/keIjWFjLqrHYN6nk+MZqJDhEtPODDIncnAC6jGCu803DTt26tpR9AuvvNHCTYhPEEbGoQg7vzUvlnEiS6gwcv7TBDZj4cAvtlChucKtCSRHJRSBovI/ssQF/5oVncRJ7kAN/fVfMHBjPBg8J/Iat0zqSEfZMJIKYOTp9BSPP5D3WpM7KgZKSyIIkv+pbFoPWmZMDPT4winqkXuni9UgycA1R1Nn9zEN8cZtCyWxpu8NAIw4I/o3XMJ7ubU2NFCj45ka++neyKnnMd4jUlo09D3LVP7SjCs+APwpLk8kSntqzUdqlmj0BLSGcN2W/lEZCJpwTDAKGTiOBFDLGWnjj4Y82FkTzf10XmfTaei1NuOWlXQW/xUYtDWUehMqrZSDJpshh+dmcCqjGDcK5jtMsr180D3fBzHAYjTes3/5Fjlz3mrazc+OVxtPI1cBhs+Q3QrS7GhBH3lPpMOeG2fw+qLN/UuoFlyTBaJVw4PiGB5olZdq7YDLn7+1lXH1Jk9XxQLCmalg736d1+H0hAghdp1SDsvrSjwT6HNDv==";
    /** Each JSON text received, in order. */
    public static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/statistics", exchange -> {
            try {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String json = decrypt(Base64.getUrlDecoder().decode(form.substring(form.indexOf("data=") + 5)));
                System.out.println("statistics server received: " + json);
                received.add(json);
                byte[] answer = "statistics received".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Closing before any response headers drops the connection, so the poster gets no
                // status code.
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static String decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each 128-byte slice goes through its own doFinal as one RSA block, and the plaintexts
        // are joined in order.
        for (int i = 0; i < data.length; i += 128) {
            out.write(cipher.doFinal(data, i, Math.min(128, data.length - i)));
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
