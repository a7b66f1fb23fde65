/*
 * Receives a result text and an integer status code, as HttpPostTask delivers them.
 */
package org.egret.launcher.egret_android_launcher;

public interface NativeCallback {
    void onCallback(String result, int code);
}
