/*
 * When run, loads the stored script, such as a javascript: URL, into an EgretWebView. This lets
 * the load be posted to the view's thread.
 */
package org.egret.launcher.egretwebview;

class ProgressScriptTask implements Runnable {
    final EgretWebView view;
    final String script;
    ProgressScriptTask(EgretWebView webView, String js) {
        view = webView;
        script = js;
    }

    @Override
    public void run() {
        view.loadUrl(script);
    }
}
