/*
 * Forwards resume and pause to the player bridge after the platform's own handling, and on destroy
 * marks the player exiting, then starts the statistics post, both before the platform's handling.
 * launcher is set by a subclass in onCreate, and the bridge must exist before these run; the tests
 * expect it once the activity is set up.
 */
package org.egret.launcher.egret_android_launcher;

import android.app.Activity;

import org.egret.launcher.versioncontroller.VersionController;

/**
 * The activity that hosts the launcher. It hands its lifecycle on to the player, and posts the
 * interface statistics when it is destroyed.
 */
public class NativeActivity extends Activity {
    protected NativeLauncher launcher;

    @Override
    protected void onResume() {
        super.onResume();
        launcher.bridge.resumePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        launcher.bridge.pausePlayer();
    }

    @Override
    protected void onDestroy() {
        launcher.bridge.setExiting(true);
        VersionController.postInterfaceStatistics(new StatisticsCallback());
        super.onDestroy();
    }
}
