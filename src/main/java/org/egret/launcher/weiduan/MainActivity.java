/*
 * Sets up the launcher in onCreate. The layout goes in first so the container view exists, and the
 * launcher is stored where NativeActivity's lifecycle methods read it. Then the packaged loading
 * page and the entry script load in mode 0, without FPS.
 */
package org.egret.launcher.weiduan;

import android.os.Bundle;
import android.widget.FrameLayout;

import org.egret.launcher.egret_android_launcher.NativeActivity;
import org.egret.launcher.egret_android_launcher.NativeLauncher;

public class MainActivity extends NativeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        launcher = new NativeLauncher(this, (FrameLayout) findViewById(R.id.activity_main));
        launcher.loadGame("file:///android_asset/loading.html", "game/index.js", 0, false);
    }
}
