/*
 * Callback the bridge registers under "@interfaceCounter"; it forwards each interface name the
 * player reports to VersionController for counting.
 */
package org.egret.launcher.egret_android_launcher;

import org.egret.launcher.versioncontroller.VersionController;
import org.egret.runtime.launcherInterface.INativePlayer;

class RuntimeCallback implements INativePlayer.INativeInterface {
    final NativePlayerBridge bridge;
    RuntimeCallback(NativePlayerBridge playerBridge) {
        bridge = playerBridge;
    }

    @Override
    public void callback(final String parameters) {
        // Reserved "@" names are not counted.
        if (!parameters.contains("@")) {
            VersionController.countInterfaceCall(parameters);
        }
    }
}
