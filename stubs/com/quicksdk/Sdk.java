/*
 * Stand-in for the channel SDK com.quicksdk (sign-in, pay, exit), which is not part of this
 * project and no registry serves. It answers from what the app passes and from settings, and
 * calls the app back on the main thread.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.quicksdk.notifier.ExitNotifier;

/** Init and exit always succeed; the lifecycle calls are logged. */
public class Sdk {
    private static final Sdk INSTANCE = new Sdk();

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String productCode, String productKey) {
        Log.i(QuickSDK.TAG, "init " + productCode);
        QuickSDK.answer(() -> QuickSDK.getInstance().getInitNotifier().onSuccess());
    }

    public void exit(Activity activity) {
        Log.i(QuickSDK.TAG, "exit");
        ExitNotifier notifier = QuickSDK.getInstance().getExitNotifier();
        if (notifier != null) {
            QuickSDK.answer(notifier::onSuccess);
        }
    }

    public void onCreate(Activity activity) {
        Log.i(QuickSDK.TAG, "onCreate");
    }

    public void onStart(Activity activity) {
        Log.i(QuickSDK.TAG, "onStart");
    }

    public void onRestart(Activity activity) {
        Log.i(QuickSDK.TAG, "onRestart");
    }

    public void onPause(Activity activity) {
        Log.i(QuickSDK.TAG, "onPause");
    }

    public void onResume(Activity activity) {
        Log.i(QuickSDK.TAG, "onResume");
    }

    public void onStop(Activity activity) {
        Log.i(QuickSDK.TAG, "onStop");
    }

    public void onDestroy(Activity activity) {
        Log.i(QuickSDK.TAG, "onDestroy");
    }

    public void onNewIntent(Intent intent) {
        Log.i(QuickSDK.TAG, "onNewIntent " + intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(QuickSDK.TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
