/*
 * WebView that loads a game page and passes launcher events into it. Progress reporting starts
 * disabled, and reportProgress drops every update until enableProgress runs. startLoading and
 * reportProgress post their work through the context's runOnUiThread, so the context must be a
 * NativeActivity.
 */
package org.egret.launcher.egretwebview;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.egret.launcher.egret_android_launcher.NativeActivity;
import org.egret.launcher.egret_android_launcher.NativeLauncher;

public class EgretWebView extends WebView {
    private Context context;
    private EgretWebChromeClient chromeClient;
    private EgretWebViewClient viewClient;
    private boolean loaded = false;
    private boolean progressReady = false;
    private Handler handler;
    NativeLauncher launcher;
    int gameMode;
    public EgretWebView(Context context, Handler h) {
        super(context);
        initSettings(context);
        handler = h;
    }

    private void initSettings(Context context) {
        this.context = context;
        chromeClient = new EgretWebChromeClient();
        viewClient = new EgretWebViewClient();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        setLayoutParams(layoutParams);
        WebSettings webSettings = getSettings();
        // JavaScript is required for the progress calls injected by reportProgress.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Lets pages loaded from file URLs read other local files.
        webSettings.setAllowFileAccessFromFileURLs(true);
        setWebChromeClient(chromeClient);
        setWebViewClient(viewClient);
    }

    public void loadGame(String url, int mode, NativeLauncher nl) {
        // launcher and gameMode are stored after loadUrl; LoadingGameTask reads both, so
        // startLoading must come after loadGame.
        loadUrl(url);
        launcher = nl;
        gameMode = mode;
    }

    public void startLoading() {
        loaded = true;
        LoadingGameTask task = new LoadingGameTask(this);
        ((NativeActivity) context).runOnUiThread(task);
    }

    public void enableProgress() {
        progressReady = true;
    }

    public void reportProgress(String text, int progressType) {
        if (!progressReady)
            return;
        // For text "50%" and type 1 this builds window.egretMiniAppLoadingProgress("50%",1), which
        // runs only if the page defines that function; text goes between double quotes as is.
        final String loadJs = "javascript:window.egretMiniAppLoadingProgress&&window.egretMiniAppLoadingProgress(\""+text+"\","+progressType+")";
        ProgressScriptTask updateProgress = new ProgressScriptTask(this, loadJs);
        ((NativeActivity) context).runOnUiThread(updateProgress);
    }
}
