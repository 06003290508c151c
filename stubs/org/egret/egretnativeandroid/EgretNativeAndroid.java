/*
 * Stand-in for the egret HTML5 game engine, which is not part of this project and no registry
 * serves. No page is loaded and nothing is drawn: its view is a plain FrameLayout. It keeps the
 * interfaces the app registers, lets the page's part be played (callFromPage), and keeps and logs
 * each answer the app sends to the page.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "Egret";
    private static EgretNativeAndroid current;
    public final Config config = new Config();
    /** Each answer sent to the page, as its name, a space and its value. */
    public final List<String> answers = new ArrayList<>();
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final FrameLayout rootFrameLayout;
    private String state = "created";

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
        current = this;
    }

    /** The engine the app made last, as the page sees it. */
    public static EgretNativeAndroid current() {
        return current;
    }

    public boolean checkGlEsVersion() {
        // Always true in this stub, whereas the engine's own check reports whether the device
        // supports the OpenGL ES version the engine needs, so the app's branch for an unsupported
        // device is never taken here.
        return true;
    }

    public boolean initialize(String url) {
        Log.i(TAG, "initialize " + url + " with " + interfaces.keySet());
        state = "running";
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** The page calls the interface the app registered under name. */
    public void callFromPage(String name, String message) {
        Log.i(TAG, "page calls " + name + " " + message);
        interfaces.get(name).callback(message);
    }

    public void callExternalInterface(String name, String value) {
        Log.i(TAG, "to page: " + name + " " + value);
        answers.add(name + " " + value);
    }

    public void pause() {
        setState("paused");
    }

    public void resume() {
        setState("running");
    }

    public void exitGame() {
        setState("exited");
    }

    public String getState() {
        return state;
    }

    private void setState(String state) {
        Log.i(TAG, state);
        this.state = state;
    }

    /** The engine's settings; the stand-in only keeps them. */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }
}
