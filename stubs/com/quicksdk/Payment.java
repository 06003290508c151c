/*
 * Stand-in for the channel SDK com.quicksdk (sign-in, pay, exit), which is not part of this
 * project and no registry serves. It answers from what the app passes and from settings, and
 * calls the app back on the main thread.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/** Logs the order and role it gets, and always answers unpaid. */
public class Payment {
    private static final Payment INSTANCE = new Payment();

    public static Payment getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        Log.i(QuickSDK.TAG, "pay " + orderInfo + " role " + roleInfo);
        QuickSDK.answer(() -> QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), "unpaid", ""));
    }
}
