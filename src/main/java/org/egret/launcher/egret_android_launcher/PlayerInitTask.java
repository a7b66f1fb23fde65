/*
 * Runs on the UI thread to create the player. It loads the class through the bridge and
 * instantiates it, then passes screen size, entry and search path as options. It optionally clears
 * the game cache, registers interfaces and adds the player's view to the container. Any failure is
 * printed and leaves the later steps undone.
 */
package org.egret.launcher.egret_android_launcher;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.HashMap;

class PlayerInitTask implements Runnable {
    final NativePlayerBridge bridge;
    final String entryPath;
    final boolean showFPS;
    final int runtimeMode;
    final FrameLayout container;
    PlayerInitTask(NativePlayerBridge playerBridge, String entry, boolean fps, int mode, FrameLayout parent) {
        bridge = playerBridge;
        entryPath = entry;
        showFPS = fps;
        runtimeMode = mode;
        container = parent;
    }
    
    @Override
    public void run() {
        String searchPath = entryPath;
        // The search path is the entry up to and including its last slash: "game/index.js" gives
        // "game/"; with no slash lastIndexOf is -1 and the path is empty.
        int slashIndex = searchPath.lastIndexOf("/");
        searchPath = searchPath.substring(0, slashIndex + 1);
        Class<?> nativePlayerClass = bridge.loadPlayerClass("egret-dex.jar");
        // Stored before instantiation, so a failed newInstance still leaves playerClass set.
        bridge.playerClass = nativePlayerClass;
        try {
            // A null class from loadPlayerClass throws here and is caught below.
            bridge.player = nativePlayerClass.newInstance();
            DisplayMetrics dm = bridge.context.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            HashMap<String, String> options = new HashMap<String, String>();
            options.put("egret.runtime.screenWidth", String.valueOf(screenWidth));
            options.put("egret.runtime.screenHeight", String.valueOf(screenHeight));
            options.put("Entry", entryPath);
            options.put("SearchPath", searchPath);
            // The FPS key is only added when requested.
            if (showFPS)
                options.put("egret.showFPS", "true");
            Method method = nativePlayerClass.getMethod("initAndSetCurrent", Context.class, HashMap.class);
            method.invoke(bridge.player, bridge.context, options);
            // Mode 1 clears the cache right after init and before the view is fetched.
            if (runtimeMode == 1) {
                Method clean = nativePlayerClass.getMethod("cleanGameCache");
                clean.invoke(bridge.player);
            }
            Method getFrameLayout = nativePlayerClass.getMethod("getFrameLayout");
            Object frameLayoutObj = getFrameLayout.invoke(bridge.player);
            // Needs bridge.player, which was set above.
            bridge.registerRuntimeInterfaces();
            bridge.frameLayout = (FrameLayout) frameLayoutObj;
            // Index 0 puts the player view below the container's other children.
            container.addView(bridge.frameLayout, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
