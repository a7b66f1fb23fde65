package org.egret.launcher.egret_android_launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.egret.launcher.versioncontroller.VersionController;
import org.egret.launcher.weiduan.MainActivity;
import org.egret.launcher.weiduan.R;
import org.egret.runtime.launcherInterface.NativePlayer;
import org.egret.statistics.StatisticsServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start on this machine, which has no device: Robolectric plays the device, this class
 * plays the user and the game, and the statistics server stand-in listens at VersionController's
 * setting. Not a test; the README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        HttpServer server = StatisticsServer.start(new URL(VersionController.statisticsUrl).getPort());
        NativePlayerBridge.registerInterface("sendToNative", parameters -> System.out.println("the app got sendToNative(" + parameters + ")"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        NativeLauncher launcher = controller.get().launcher;
        FrameLayout container = controller.get().findViewById(R.id.activity_main);
        for (int i = 0; i < container.getChildCount(); i++) {
            System.out.println("container view " + i + ": " + container.getChildAt(i));
        }
        NativePlayer player = (NativePlayer) launcher.bridge.player;
        System.out.println("the player got " + player.options);
        // Robolectric's WebView only records the loaded URL, so the finished-page callback is
        // fired by hand here.
        shadowOf(launcher.webView).getWebViewClient().onPageFinished(launcher.webView, shadowOf(launcher.webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        launcher.webView.reportProgress("100%", 1);
        System.out.println("the page ran " + shadowOf(launcher.webView).getLastLoadedUrl());
        player.gameCallsInterface("sendToNative", "hello");
        launcher.bridge.callInterface("onNativeMessage", "hi");
        controller.pause().resume().pause().stop().destroy();
        // poll returns null after ten seconds without throwing, so the run still ends when no post
        // arrives.
        StatisticsServer.received.poll(10, TimeUnit.SECONDS);
        server.stop(1);
    }
}
