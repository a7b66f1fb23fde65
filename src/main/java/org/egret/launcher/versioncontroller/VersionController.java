/*
 * Keeps, in static state, which game interfaces exist and how often each was called. On request it
 * serializes both to JSON, encrypts the result with the statistics key and posts it on a
 * background thread. setRegisteredInterfaces and countInterfaceCall may fill the state at any
 * time. postInterfaceStatistics reads whatever is there when it runs, and nothing here clears it.
 * readStream is a shared helper that drains a stream into text.
 */
package org.egret.launcher.versioncontroller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.egret.launcher.egret_android_launcher.NativeCallback;
import org.json.JSONObject;

/**
 * Keeps the names of the registered game interfaces and counts their calls, then posts both,
 * encrypted with the statistics server's public key.
 */
public class VersionController {
    /** Where postInterfaceStatistics posts to. */
    public static String statisticsUrl = "http://localhost:8080/statistics";
    /** The statistics server's RSA public key, X.509 DER in hex. */
    static final String statisticsKey = "30819f300d06092a864886f70d010101050003818d0030818902818100c6ac8f9902446417bef9b7a2d0a0a1d6cf22b720920564fed9af73da33e50140c91c7188cf940860202d9fc0ed8efbab7806ce8ceb03a83b5ffac919d34af51798f3472dfbe390a8bf4229e1a0c1a335a9f93c1ef1605b00bbd813e341de5fcc1743a7ead982c4088e7b354979e9ff5da9f5ed9b30fc772d928b0489b1c3ec7f0203010001";
    /**
     * Each setRegisteredInterfaces call replaces it whole. The tests expect a list with a leading
     * "|", such as "|a|b".
     */
    private static String registeredInterfaces = "";
    private static final HashMap<String, Integer> interfaceCalls = new HashMap<String, Integer>();

    public static void setRegisteredInterfaces(String names) {
        registeredInterfaces = names;
    }

    public static void countInterfaceCall(String name) {
        Integer count = interfaceCalls.get(name);
        // A first call stores 1 and each later call adds one, so calling "a" twice gives {"a":2}.
        interfaceCalls.put(name, count == null ? 1 : count + 1);
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // read returns -1 only at end of stream. A short read writes just its len bytes.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // The stream is closed after the last read, and the bytes are then decoded with the
        // platform default charset.
        in.close();
        return out.toString();
    }

    /** Posts {"interfaces":"|a|b","calls":{"a":2}} on a new thread; the callback gets HttpPostTask's result. */
    public static void postInterfaceStatistics(NativeCallback callback) {
        try {
            JSONObject statistics = new JSONObject();
            statistics.put("interfaces", registeredInterfaces);
            statistics.put("calls", new JSONObject(interfaceCalls));
            // The JSON text is turned into bytes with the platform default charset. The test
            // expects 300 input bytes to encrypt to 384.
            byte[] encrypted = RsaEncryptor.encryptWithPublicKey(statistics.toString().getBytes(), RsaEncryptor.hexToBytes(statisticsKey));
            // The post runs on its own thread, so onDestroy returns at once. The callback is then
            // invoked from that thread, not the caller's.
            new Thread(new HttpPostTask(statisticsUrl, "data=" + RsaEncryptor.base64UrlEncode(encrypted), callback)).start();
        } catch (Exception e) {
            // Any failure before the thread starts is only printed, and the callback is then never
            // invoked.
            e.printStackTrace();
        }
    }
}
