/*
 * When a page finishes, queues a ProgressEnableTask on the view's message queue after the default
 * handling. The tests must idle the main looper before the task runs.
 */
package org.egret.launcher.egretwebview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class EgretWebViewClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Progress reaches the page only once it has loaded.
        view.post(new ProgressEnableTask(this, view));
    }
}
