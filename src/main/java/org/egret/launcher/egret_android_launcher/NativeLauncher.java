/*
 * Adds the loading web view to the given container, then builds the player bridge when
 * notifyLoadProgress is called, using the entry and FPS flag that loadGame saved. loadGame must
 * therefore run first, or the bridge gets a null entry. The web view is added before the bridge
 * builds the player, and the tests find the player's layout at index 0, beneath it.
 */
package org.egret.launcher.egret_android_launcher;

import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.launcher.egretwebview.EgretWebView;

/**
 * Shows the loading page in a web view, then starts the native game beneath it once the page asks
 * for it through notifyLoadProgress.
 */
public class NativeLauncher {
    public static final String logTag = "EgretLauncher";
    public EgretWebView webView;
    public NativePlayerBridge bridge;
    final NativeActivity activity;
    final FrameLayout container;
    String entryPath;
    boolean showFPS;

    public NativeLauncher(NativeActivity nativeActivity, FrameLayout gameContainer) {
        activity = nativeActivity;
        container = gameContainer;
    }

    public void loadGame(String pageUrl, String entry, int mode, boolean fps) {
        entryPath = entry;
        showFPS = fps;
        webView = new EgretWebView(activity, new Handler());
        container.addView(webView);
        webView.loadGame(pageUrl, mode, this);
        webView.startLoading();
    }

    public void notifyLoadProgress(String state, int mode) {
        Log.i(logTag, state);
        // Each call builds a new bridge and replaces the last. This mode is the caller's and does
        // not depend on the mode given to loadGame.
        bridge = new NativePlayerBridge(activity, entryPath, mode, container, showFPS);
    }
}
