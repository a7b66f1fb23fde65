/*
 * Declares the interface type that game-facing callbacks implement; a callback receives the game's
 * parameters as one string.
 */
package org.egret.runtime.launcherInterface;

/**
 * The launcher's side of the runtime contract. The runtime is loaded with the launcher's own class
 * loader as parent, so both sides share this type.
 */
public interface INativePlayer {
    public interface INativeInterface {
        void callback(String parameters);
    }
}
