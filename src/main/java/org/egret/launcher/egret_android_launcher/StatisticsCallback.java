/*
 * Logs the statistics post's outcome under the launcher tag. The test polls the log for this line
 * to learn that the post has finished.
 */
package org.egret.launcher.egret_android_launcher;

import android.util.Log;

class StatisticsCallback implements NativeCallback {
    @Override
    public void onCallback(String result, int code) {
        // The code is HttpPostTask's: 0 posted, 1 refused by the server, 2 not reached.
        Log.i(NativeLauncher.logTag, "interface statistics: " + code + " " + result);
    }
}
