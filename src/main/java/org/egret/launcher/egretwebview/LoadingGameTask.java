/*
 * Tells the view's launcher that the game is loading, passing the view's mode; launcher is null
 * unless loadGame ran first.
 */
package org.egret.launcher.egretwebview;

class LoadingGameTask implements Runnable {
    final EgretWebView view;
    LoadingGameTask(EgretWebView webView) {
        view = webView;
    }
    
    @Override
    public void run() {
        view.launcher.notifyLoadProgress("loadingGame", view.gameMode);
    }
}
