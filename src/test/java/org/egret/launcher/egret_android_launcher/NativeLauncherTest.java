/*
 * Drives MainActivity through Robolectric and checks what reaches the NativePlayer that the bridge
 * creates. The checks cover the options and cache cleaning chosen at start, the lifecycle and
 * interface calls, and the progress script once the page has loaded. They also cover the encrypted
 * statistics that StatisticsServer receives on destroy. Each test builds a fresh activity, but
 * registerInterface, the call counts and statisticsUrl are static.
 */
package org.egret.launcher.egret_android_launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.egret.launcher.versioncontroller.VersionController;
import org.egret.launcher.weiduan.MainActivity;
import org.egret.launcher.weiduan.R;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.egret.runtime.launcherInterface.NativePlayer;
import org.egret.statistics.StatisticsServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeLauncherTest {
    static final String page = "file:///android_asset/loading.html";
    /**
     * This is what reportProgress("50%", 1) is expected to load: a javascript: URL that calls the
     * page's egretMiniAppLoadingProgress, when it is defined, with the state quoted and the mode
     * as a number.
     */
    static final String script = "javascript:window.egretMiniAppLoadingProgress&&window.egretMiniAppLoadingProgress(\"50%\",1)";

    private static NativePlayer player(NativePlayerBridge bridge) {
        // The cast exposes the options and the call log that the player records.
        return (NativePlayer) bridge.player;
    }

    @Test
    public void startPutsThePlayerBeneathTheLoadingPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout container = activity.findViewById(R.id.activity_main);
        NativePlayer player = player(activity.launcher.bridge);
        // A FrameLayout draws index 0 first, so the web view at index 1 covers the game while it
        // loads.
        assertSame(player.getFrameLayout(), container.getChildAt(0));
        assertSame(activity.launcher.webView, container.getChildAt(1));
        assertEquals(page, shadowOf(activity.launcher.webView).getLastLoadedUrl());
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        assertEquals("game/index.js", player.options.get("Entry"));
        // SearchPath is the entry's folder with its trailing slash: "game/index.js" gives "game/".
        assertEquals("game/", player.options.get("SearchPath"));
        assertEquals(String.valueOf(dm.widthPixels), player.options.get("egret.runtime.screenWidth"));
        assertEquals(String.valueOf(dm.heightPixels), player.options.get("egret.runtime.screenHeight"));
        // fps was false in MainActivity, so the key is absent rather than "false". Mode 0 leaves
        // the cache alone.
        assertFalse(player.options.containsKey("egret.showFPS"));
        assertFalse(player.calls.contains("cleanGameCache"));
    }

    @Test
    public void modeOneCleansTheGameCacheAndShowFPSIsPassedOn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bridge is built directly to try mode 1 with fps true. An entry with no folder should
        // give an empty SearchPath.
        NativePlayerBridge bridge = new NativePlayerBridge(activity, "index.js", 1, new FrameLayout(activity), true);
        assertTrue(player(bridge).calls.contains("cleanGameCache"));
        assertEquals("true", player(bridge).options.get("egret.showFPS"));
        assertEquals("", player(bridge).options.get("SearchPath"));
    }

    @Test
    public void lifecycleReachesThePlayer() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        NativePlayer player = player(controller.get().launcher.bridge);
        // setup() has already resumed the activity, so only the calls after this index are
        // compared.
        int before = player.calls.size();
        controller.pause().resume().pause().stop().destroy();
        // stop adds no call. destroy adds only setGameExiting, because the statistics post does
        // not touch the player.
        assertEquals(Arrays.asList("pause", "resume", "pause", "setGameExiting true"), player.calls.subList(before, player.calls.size()));
    }

    @Test
    public void callInterfaceReachesTheGame() {
        NativeLauncher launcher = Robolectric.buildActivity(MainActivity.class).setup().get().launcher;
        launcher.bridge.callInterface("f", "p");
        assertTrue(player(launcher.bridge).calls.contains("callEgretInterface f p"));
    }

    @Test
    public void progressReachesThePageOnlyOnceItHasFinishedLoading() {
        NativeLauncher launcher = Robolectric.buildActivity(MainActivity.class).setup().get().launcher;
        launcher.webView.reportProgress("50%", 1);
        // Before the page has finished loading, the report loads nothing new.
        assertEquals(page, shadowOf(launcher.webView).getLastLoadedUrl());
        shadowOf(launcher.webView).getWebViewClient().onPageFinished(launcher.webView, page);
        // onPageFinished only posts its task, and idling the main looper runs it before the second
        // report.
        shadowOf(Looper.getMainLooper()).idle();
        launcher.webView.reportProgress("50%", 1);
        assertEquals(script, shadowOf(launcher.webView).getLastLoadedUrl());
    }

    @Test
    public void theLoadingPageIsPackaged() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("loading.html")) {
            // The function that the progress script calls must be defined by the packaged page.
            assertTrue(VersionController.readStream(in).contains("window.egretMiniAppLoadingProgress = function"));
        }
    }

    @Test
    public void interfacesAreRegisteredCountedAndPostedWhenTheAppFinishes() throws Exception {
        // These are registered before the activity exists, so the bridge passes them to the player
        // it creates. Registering "a" twice checks that the first callback stays, and "x@y" tries
        // a name containing "@".
        INativePlayer.INativeInterface first = parameters -> { };
        NativePlayerBridge.registerInterface("a", first);
        NativePlayerBridge.registerInterface("b", parameters -> { });
        NativePlayerBridge.registerInterface("a", parameters -> { });
        NativePlayerBridge.registerInterface("x@y", parameters -> { });
        // Port 0 lets the system pick a free port, and statisticsUrl is then pointed at it.
        HttpServer server = StatisticsServer.start(0);
        VersionController.statisticsUrl = "http://localhost:" + server.getAddress().getPort() + "/statistics";
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            NativePlayer player = player(controller.get().launcher.bridge);
            // Besides the distinct names, the bridge registers "@interfaceCounter", which
            // gameCallsInterface calls with each interface's name.
            assertEquals(new HashSet<>(Arrays.asList("a", "b", "x@y", "@interfaceCounter")), player.interfaces.keySet());
            assertSame(first, player.interfaces.get("a"));
            player.gameCallsInterface("a", "1");
            player.gameCallsInterface("a", "2");
            player.gameCallsInterface("x@y", "3");
            controller.pause().stop().destroy();
            // Names containing "@" are left out of the list, and the call to "x@y" is left out of
            // the counts, so only "a" appears, with two calls. The queue holds the decrypted JSON.
            assertEquals("{\"interfaces\":\"|a|b\",\"calls\":{\"a\":2}}", StatisticsServer.received.poll(10, TimeUnit.SECONDS));
            String answer = "interface statistics: 0 statistics received";
            // The callback runs on the post's thread, so the log is polled up to 100 times at 50
            // ms, about five seconds. Code 0 means posted, and "statistics received" is the
            // server's body.
            for (int i = 0; i < 100 && ShadowLog.getLogsForTag(NativeLauncher.logTag).stream().noneMatch(log -> answer.equals(log.msg)); i++) {
                Thread.sleep(50);
            }
            assertTrue(ShadowLog.getLogsForTag(NativeLauncher.logTag).stream().anyMatch(log -> answer.equals(log.msg)));
        } finally {
            // Stopping the server in finally keeps a failed assertion from leaving the port bound.
            server.stop(0);
        }
    }
}
