/*
 * A manual harness that runs outside the normal suite. It builds MainActivity once and grants
 * whatever permissions the first dialog asks for. It then replays the page's calls line by line,
 * and after each step runs only the main-thread work queued for the next 300 ms. toasts and
 * dialogs count what has already been printed, so report prints only new items and can be called
 * after every task.
 */
package com.alnelio;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Starts the app under Robolectric, its host here (see README): allows the storage prompt, then
 * plays the game page from the file named by -Dpage, one call a line (interface name, a space, the
 * message), printing the app's toasts, dialog titles and log lines, and its answers to the page.
 * Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private int toasts;
    private int dialogs;

    @Test
    public void run() throws Exception {
        // Sends all Android log output to stdout, which is how the app's log lines get printed.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        report();
        // Any dialog shown at startup is taken to be the storage prompt; its positive button
        // starts the permission request.
        if (dialogs > 0) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            System.out.println("> allowed " + Arrays.toString(request.requestedPermissions));
            // Robolectric neither grants permissions nor answers the request by itself, so every
            // requested permission is granted and the callback gets PERMISSION_GRANTED for each.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            settle();
        }
        // Throws NullPointerException when -Dpage is not set, because Paths.get rejects null.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("page")), StandardCharsets.UTF_8)) {
            if (line.isEmpty()) {
                continue;
            }
            // With no engine, no page call can be delivered; this is the case when the game never
            // started, for instance when permissions stayed denied.
            if (EgretNativeAndroid.current() == null) {
                System.out.println("> the game did not start");
                return;
            }
            // Splits at the first space only, so the message may contain spaces; a line with no
            // space calls the interface with an empty message.
            String[] call = line.split(" ", 2);
            EgretNativeAndroid.current().callFromPage(call[0], call.length > 1 ? call[1] : "");
            settle();
        }
    }

    /** Runs what the app has queued for the next 300 ms, one task at a time, printing as it goes. */
    private void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // end is fixed before the loop, so tasks that keep posting more tasks stop being run once
        // they fall more than 300 ms ahead, and a repeating timer cannot loop forever.
        long end = SystemClock.uptimeMillis() + 300;
        while (true) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            // A next time of zero means nothing is queued.
            if (next == 0 || next > end) {
                break;
            }
            looper.runOneTask();
            report();
        }
    }

    private void report() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("> toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (ShadowDialog.getShownDialogs().size() > dialogs) {
            dialogs = ShadowDialog.getShownDialogs().size();
            // Prints the title of the latest alert dialog, taken to be the one that raised the
            // count.
            System.out.println("> dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
    }
}
