/*
 * Stand-in for the egret HTML5 game engine, which is not part of this project and no registry
 * serves: the engine's bridge between the game page and the app.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    /** What the app registers under a name, for the game page to call with a message. */
    interface INativeInterface {
        void callback(String message);
    }
}
