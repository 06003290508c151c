/*
 * Stand-in for the channel SDK com.quicksdk (sign-in, pay, exit), which is not part of this
 * project and no registry serves. It answers from what the app passes and from settings, and
 * calls the app back on the main thread.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

/**
 * Login answers with the account named by the settings quicksdk.uid, quicksdk.userName and
 * quicksdk.token; with no uid set, the user closed the login screen.
 */
public class User {
    private static final User INSTANCE = new User();

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        String uid = System.getProperty("quicksdk.uid");
        Log.i(QuickSDK.TAG, "login " + uid);
        if (uid == null) {
            QuickSDK.answer(() -> QuickSDK.getInstance().getLoginNotifier().onCancel());
            return;
        }
        UserInfo user = new UserInfo(uid, System.getProperty("quicksdk.userName", uid), System.getProperty("quicksdk.token", ""));
        QuickSDK.answer(() -> QuickSDK.getInstance().getLoginNotifier().onSuccess(user));
    }

    public void logout(Activity activity) {
        Log.i(QuickSDK.TAG, "logout");
        QuickSDK.answer(() -> QuickSDK.getInstance().getLogoutNotifier().onSuccess());
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        Log.i(QuickSDK.TAG, "role " + roleInfo + " new=" + isCreateRole);
    }
}
