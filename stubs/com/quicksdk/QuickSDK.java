/*
 * Stand-in for the channel SDK com.quicksdk (sign-in, pay, exit), which is not part of this
 * project and no registry serves. It answers from what the app passes and from settings, and
 * calls the app back on the main thread.
 */
package com.quicksdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

/**
 * Keeps the notifiers the app sets. Whether the channel shows its own exit dialog is the setting
 * quicksdk.showExitDialog (default false).
 */
public class QuickSDK {
    static final String TAG = "QuickSDK";
    private static final QuickSDK INSTANCE = new QuickSDK();
    private InitNotifier initNotifier;
    private LoginNotifier loginNotifier;
    private LogoutNotifier logoutNotifier;
    private SwitchAccountNotifier switchAccountNotifier;
    private ExitNotifier exitNotifier;
    private PayNotifier payNotifier;

    public static QuickSDK getInstance() {
        return INSTANCE;
    }

    public void setIsLandScape(boolean landScape) {
        Log.i(TAG, "landscape " + landScape);
    }

    public boolean isShowExitDialog() {
        return Boolean.getBoolean("quicksdk.showExitDialog");
    }

    public QuickSDK setInitNotifier(InitNotifier initNotifier) {
        this.initNotifier = initNotifier;
        return this;
    }

    public QuickSDK setLoginNotifier(LoginNotifier loginNotifier) {
        this.loginNotifier = loginNotifier;
        return this;
    }

    public QuickSDK setLogoutNotifier(LogoutNotifier logoutNotifier) {
        this.logoutNotifier = logoutNotifier;
        return this;
    }

    public QuickSDK setSwitchAccountNotifier(SwitchAccountNotifier switchAccountNotifier) {
        this.switchAccountNotifier = switchAccountNotifier;
        return this;
    }

    public QuickSDK setExitNotifier(ExitNotifier exitNotifier) {
        this.exitNotifier = exitNotifier;
        return this;
    }

    public QuickSDK setPayNotifier(PayNotifier payNotifier) {
        this.payNotifier = payNotifier;
        return this;
    }

    InitNotifier getInitNotifier() {
        return initNotifier;
    }

    LoginNotifier getLoginNotifier() {
        return loginNotifier;
    }

    LogoutNotifier getLogoutNotifier() {
        return logoutNotifier;
    }

    /** The SDK's own menu starts a switch of account; this is how it reaches the app. */
    public SwitchAccountNotifier getSwitchAccountNotifier() {
        return switchAccountNotifier;
    }

    ExitNotifier getExitNotifier() {
        return exitNotifier;
    }

    PayNotifier getPayNotifier() {
        return payNotifier;
    }

    /** Runs an answer to the app on the main thread, after the current call returns. */
    static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
