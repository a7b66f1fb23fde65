/*
 * Turns on progress reporting for a web view, after which reportProgress starts injecting updates.
 */
package org.egret.launcher.egretwebview;

import android.webkit.WebView;

class ProgressEnableTask implements Runnable {
    final EgretWebViewClient client;
    final WebView webView;
    ProgressEnableTask(EgretWebViewClient viewClient, WebView view) {
        client = viewClient;
        webView = view;
    }

    @Override
    public void run() {
        // The view must be an EgretWebView or this cast throws.
        EgretWebView egretWebView = (EgretWebView)webView;
        egretWebView.enableProgress();
    }
}
