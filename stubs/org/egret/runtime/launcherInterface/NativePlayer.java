package org.egret.runtime.launcherInterface;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A stand-in for the game runtime, an engine that is not rebuilt here. NativePlayerBridge loads the
 * real one by name from files/egret-dex.jar; this one has only the members that the bridge calls,
 * keeps what they hand it and logs each call.
 */
public class NativePlayer {
    public HashMap<String, String> options;
    public final HashMap<String, INativePlayer.INativeInterface> interfaces = new HashMap<String, INativePlayer.INativeInterface>();
    public final ArrayList<String> calls = new ArrayList<String>();
    private FrameLayout frameLayout;

    public void initAndSetCurrent(Context context, HashMap<String, String> playerOptions) {
        log("initAndSetCurrent " + playerOptions);
        options = playerOptions;
        frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Color.rgb(0x20, 0x60, 0x30));
    }

    public void cleanGameCache() {
        log("cleanGameCache");
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public void setRuntimeInterface(String name, INativePlayer.INativeInterface callback) {
        log("setRuntimeInterface " + name);
        interfaces.put(name, callback);
    }

    public void callEgretInterface(String name, String parameters) {
        log("callEgretInterface " + name + " " + parameters);
    }

    public void pause() {
        log("pause");
    }

    public void resume() {
        log("resume");
    }

    public void setGameExiting(boolean exiting) {
        log("setGameExiting " + exiting);
    }

    /** The game's side: game code calls a native interface, and the runtime counts the call. */
    public void gameCallsInterface(String name, String parameters) {
        log("gameCallsInterface " + name + " " + parameters);
        interfaces.get(name).callback(parameters);
        interfaces.get("@interfaceCounter").callback(name);
    }

    private void log(String call) {
        calls.add(call);
        Log.i("NativePlayer", call);
    }
}
