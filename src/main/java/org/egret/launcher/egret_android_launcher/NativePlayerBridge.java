/*
 * Loads a player class from a dex jar in the app's files directory and drives the player instance
 * through reflection, so the launcher has no compile-time link to it. The constructor posts a
 * PlayerInitTask to the UI thread, which fills playerClass, player and frameLayout and then calls
 * registerRuntimeInterfaces. Until that task finishes, the forwarding methods find playerClass
 * null. Interfaces registered through the static registerInterface are shared by every bridge and
 * handed to the player in one batch.
 */
package org.egret.launcher.egret_android_launcher;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.egret.launcher.versioncontroller.VersionController;
import org.egret.runtime.launcherInterface.INativePlayer;

public class NativePlayerBridge {
    final String logTag = NativeLauncher.logTag;
    /**
     * Set only by PlayerInitTask; stays null if loading or instantiation fails.
     */
    Object player = null;
    Class<?> playerClass = null;
    Context context;
    FrameLayout frameLayout = null;

    /**
     * Static, so registrations made before any bridge exists reach every player created later.
     */
    private static HashMap<String, INativePlayer.INativeInterface> nativeInterfaces = new HashMap<String, INativePlayer.INativeInterface>();
    /**
     * Names without "@", each prefixed by "|": registering "a" then "b" gives "|a|b".
     */
    private static String interfaceNames = "";

    public NativePlayerBridge(Context mainActivity, String entryPath, int runtimeMode, FrameLayout container, boolean showFPS) {
        context = mainActivity;
        // The context must be a NativeActivity, since the init task is posted through its
        // runOnUiThread.
        PlayerInitTask playerInitTask = new PlayerInitTask(this, entryPath, showFPS, runtimeMode, container);
        ((NativeActivity) context).runOnUiThread(playerInitTask);
    }

    public static void registerInterface(String name, INativePlayer.INativeInterface nativeCallback) {
        // A duplicate name keeps the first callback and only logs a warning.
        if (nativeInterfaces.containsKey(name)) {
            Log.w(NativeLauncher.logTag, name + " already exists.");
        } else {
            nativeInterfaces.put(name, nativeCallback);
            // Names containing "@" are reserved for internal callbacks and stay out of the
            // reported list.
            if (!name.contains("@")) {
                interfaceNames = interfaceNames + "|" + name;
            }
        }
    }
    public void callInterface(String functionName, String parameters) {
        if (playerClass != null) {
            try {
                // The method is looked up on every call; a missing method or an exception inside
                // the player is printed and not rethrown.
                Method callEgret = playerClass.getMethod("callEgretInterface", String.class, String.class);
                callEgret.invoke(player, functionName, parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pausePlayer() {
        try {
            // Without a loaded class the lookup fails inside the try and is only printed.
            Method pause = playerClass.getMethod("pause");
            pause.invoke(player);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumePlayer() {
        if (playerClass != null) {
            try {
                Method resume = playerClass.getMethod("resume");
                resume.invoke(player);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setExiting(boolean exitState) {
        try {
            Method setGameExiting = playerClass.getMethod("setGameExiting", boolean.class);
            setGameExiting.invoke(player, exitState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void registerRuntimeInterfaces() {
        // With no registered interfaces, neither the counter callback nor VersionController is
        // touched.
        if (player == null || nativeInterfaces.isEmpty()) {
            return;
        }
        // Adds the counting callback under a reserved "@" key, so it is passed to the player with
        // the others; put replaces it on later calls.
        nativeInterfaces.put("@interfaceCounter", new RuntimeCallback(this));
        try {
            Method setRuntimeInterface = playerClass.getMethod("setRuntimeInterface", String.class, INativePlayer.INativeInterface.class);
            Iterator<Map.Entry<String, INativePlayer.INativeInterface>> entries = nativeInterfaces.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, INativePlayer.INativeInterface> entry = entries.next();
                // If any registration throws, the loop stops and VersionController is not updated.
                setRuntimeInterface.invoke(player, entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        VersionController.setRegisteredInterfaces(interfaceNames);
    }

    Class<?> loadPlayerClass(String playerJarName) {
        File frameworkFile;
        DexClassLoader classLoader;
        Class<?> nativePlayerClass = null;
        String workspaceDir = context.getFilesDir().getAbsolutePath();
        String frameworkPath = workspaceDir + "/" + playerJarName;
        frameworkFile = new File(frameworkPath);
        // Marks the jar executable for all users, not only the owner.
        frameworkFile.setExecutable(true, false);
        try {
            // The optimized dex goes beside the jar, native libraries come from files/lib/, and
            // the launcher's own class loader is the parent so shared interface types resolve to
            // the same classes.
            classLoader = new DexClassLoader(frameworkPath, frameworkFile.getParent(), workspaceDir + "/lib/", this.getClass().getClassLoader());
            nativePlayerClass = classLoader.loadClass("org.egret.runtime.launcherInterface.NativePlayer");
        } catch (Exception e) {
            Log.e(logTag, "need dex format jar");
            e.printStackTrace();
        }
        // Null when the jar is missing or not in dex format; callers must handle that.
        return nativePlayerClass;
    }
}
