/*
 * Sends a form-encoded POST and reports the outcome through a NativeCallback. Code 0 comes with
 * the body on HTTP 200, code 1 with the response or error body on any other status, and code 2
 * with an empty string on an exception. All network I/O happens synchronously inside run, which
 * Android does not allow on the main thread.
 */
package org.egret.launcher.versioncontroller;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.egret.launcher.egret_android_launcher.NativeCallback;

final class HttpPostTask implements Runnable {
    final String url;
    final String body;
    final NativeCallback callback;
    HttpPostTask(String postUrl, String postBody, NativeCallback postCallback) {
        url = postUrl;
        body = postBody;
        callback = postCallback;
    }

    @Override
    public void run() {
        try {
            URL actionUrl = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection) actionUrl.openConnection();
            // Only the connect phase is bounded at 5000 ms; no read timeout is set here.
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", "" + this.body.length());
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(this.body.getBytes());
            os.close();
            // getResponseCode waits for the server's status line after the body has been written.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                String result = VersionController.readStream(is);
                callback.onCallback(result, 0);
            } else {
                // Error statuses carry their body in the error stream, which is null when it is empty.
                InputStream es = conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
                // A 3xx status reads the normal stream, since it is below 400.
                String errorResult = es == null ? "" : VersionController.readStream(es);
                callback.onCallback(errorResult, 1);
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            // Also reached when the callback itself throws, so a caller can get a second callback
            // with code 2.
            callback.onCallback("", 2);
        }
    }
}
