/*
 * Drives MainActivity under Robolectric. It steers the channel SDK through quicksdk.* system
 * properties and the game page through EgretNativeAndroid.current().callFromPage. It then checks
 * toasts, dialogs, log lines under the tag QuickSDK and the engine's answers list. Most actions
 * post work to the paused main looper, so the helpers call idle after each step. reset clears the
 * properties and the shared LoginHelper state, because both outlive a single test.
 * loginCheckAsksTheGameServer also starts a local HTTPS GameServer and waits on real threads.
 */
package com.alnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;
import com.sun.net.httpserver.HttpsServer;

import gameserver.GameServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Order matters: storagePermission compares this, as a list, with what the activity requested.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void reset() {
        // System properties live for the whole JVM, so a value set by one test, such as
        // channelType 531, would otherwise leak into the next.
        for (String key : new String[] {"uid", "userName", "token", "channelType", "showExitDialog"}) {
            System.clearProperty("quicksdk." + key);
        }
        // LoginHelper is one shared instance, so its user and flag would also survive from one
        // test to the next.
        LoginHelper.instance().setOnlineUser(null);
        LoginHelper.instance().setLogin(false);
    }

    /**
     * When granted is false, nothing is granted before setup, which makes the activity show the
     * storage dialog instead of starting the game.
     */
    private void start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        // setup() takes a fresh activity through create, start and resume; calling start again
        // within a test replaces both controller and activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(0);
    }

    private static void idle(long millis) {
        // Advances the looper's clock by millis and runs every task that falls due, so a task
        // posted with a delay of up to millis has run when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Calls the page interface name with message and runs what that queued, then returns the
     * engine so callers can read its answers list.
     */
    private static EgretNativeAndroid page(String name, String message) {
        EgretNativeAndroid engine = EgretNativeAndroid.current();
        engine.callFromPage(name, message);
        idle(0);
        return engine;
    }

    private static List<String> sdkLog() {
        List<String> lines = new ArrayList<>();
        // Only lines under the tag QuickSDK, which the SDK classes here use to log every call they
        // receive.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QuickSDK")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static void click(int button) {
        // button is one of the DialogInterface.BUTTON_ constants; the click's queued work is run
        // before returning.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 s in all, for work done on other threads,
        // running the looper each time so that posted results land. On timeout it returns quietly
        // and leaves the caller's assertion to fail.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    private View overlay() {
        // The loading overlay is found as the parent of the progress bar R.id.bar.
        return (View) activity.findViewById(R.id.bar).getParent();
    }

    private void login(String uid) {
        // The SDK's login reads this property, so onLogin from the page signs in as uid.
        System.setProperty("quicksdk.uid", uid);
        page("onLogin", "");
    }

    @Test
    public void startShowsLoadingThenGame() throws Exception {
        start(true);
        View overlay = overlay();
        assertEquals(activity.getString(R.string.txt_loading), ((TextView) overlay.findViewById(R.id.textLoading)).getText().toString());
        SeekBar bar = overlay.findViewById(R.id.bar);
        int progress = bar.getProgress();
        // Sleeps in real time before running the looper; the progress must then differ from the
        // value read before.
        Thread.sleep(300);
        idle(0);
        assertTrue(bar.getProgress() != progress);

        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The engine's root layout must be content's first child and the overlay its second, so
        // that the overlay draws above the game.
        assertSame(EgretNativeAndroid.current().getRootFrameLayout(), content.getChildAt(0));
        assertSame(overlay, content.getChildAt(1));
        // The first log line under the tag Egret is the engine's initialize call, which must name
        // every page interface the activity registers.
        String initialize = ShadowLog.getLogsForTag("Egret").get(0).msg;
        for (String name : new String[] {"sendToNative", "onLogin", "onLogout", "onPay", "onGameStart", "onCreaterole", "onLevelUp"}) {
            assertTrue(name, initialize.startsWith("initialize ") && initialize.contains(name));
        }
    }

    @Test
    public void storagePermission() {
        start(false);
        assertEquals("存储权限不可用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // While the dialog waits, content holds a single view, so the game's layout has not been
        // added yet.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        // Robolectric does not answer a permission request by itself, so the result is fed in by
        // hand: 0 is PackageManager.PERMISSION_GRANTED, and -1 below is PERMISSION_DENIED.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[] {0, 0, 0});
        idle(0);
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
        assertSame(EgretNativeAndroid.current().getRootFrameLayout(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

        start(false);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        // Denied, and the system will not ask again: the settings dialog.
        start(false);
        // No rationale flag is set, so shouldShowRequestPermissionRationale is false and the
        // denial counts as final, which brings up the settings dialog.
        activity.onRequestPermissionsResult(321, PERMISSIONS, new int[] {-1, -1, -1});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(settings).getMessage().toString().startsWith("请在-应用设置-权限-中"));
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
        assertEquals("package:com.alnelio", opened.intent.getDataString());
        assertEquals(123, opened.requestCode);
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
        start(false);
        activity.onRequestPermissionsResult(321, PERMISSIONS, new int[] {-1, -1, -1});
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        // A plain denial.
        start(false);
        // With the rationale flag true, the same denial is a plain one and the activity finishes
        // without offering settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        activity.onRequestPermissionsResult(321, PERMISSIONS, new int[] {-1, -1, -1});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullScreenWhereThereIsANavigationBar() {
        // A value of 1 means hardware keys and so no navigation bar; 0 means the device has one.
        ShadowSystemProperties.override("qemu.hw.mainkeys", "1");
        assertFalse(MainActivity.checkDeviceHasNavigationBar(RuntimeEnvironment.getApplication()));
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        assertTrue(MainActivity.checkDeviceHasNavigationBar(RuntimeEnvironment.getApplication()));

        start(true);
        View decor = activity.getWindow().getDecorView();
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        controller.windowFocusChanged(true);
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
        // Clearing the flags and firing the visibility callback checks that the activity sets them
        // again.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);

        ShadowSystemProperties.override("qemu.hw.mainkeys", "1");
        start(true);
        controller.windowFocusChanged(true);
        // With no navigation bar, gaining focus sets none of the three flags.
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);
    }

    @Test
    public void sendToNativeIsEchoed() {
        start(true);
        // The page's sendToNative is answered on sendToJS with the message prefixed by "Native get
        // message: ".
        assertEquals(Arrays.asList("sendToJS Native get message: hi"), page("sendToNative", "hi").answers);
    }

    @Test
    public void login() throws Exception {
        start(true);
        // A token holding & and a uid holding a space check the encoding in the loginOk JSON: the
        // space becomes + and the & becomes %26, while getUID keeps the raw "u 1".
        System.setProperty("quicksdk.token", "t&1");
        login("u 1");
        assertEquals(View.GONE, overlay().getVisibility());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        List<String> answers = EgretNativeAndroid.current().answers;
        JSONObject json = new JSONObject(answers.get(0).substring("loginOk ".length()));
        assertEquals("android", json.getString("os"));
        assertEquals("u+1", json.getString("userid"));
        assertEquals("t%261", json.getString("token"));
        assertEquals(0, json.getInt("via"));
        assertEquals("quickxqc", json.getString("pid"));
        assertEquals("u 1", LoginHelper.instance().getOnlineUser().getUID());

        // Signing in as another user while one is already signed in answers loginChange first,
        // then a fresh loginOk.
        login("u2");
        assertEquals("loginChange loginChange", answers.get(1));
        assertTrue(answers.get(2).startsWith("loginOk ") && answers.get(2).contains("\"userid\":\"u2\""));

        // With no uid the SDK reports a cancel, which reaches the page as loginFailed and a toast.
        System.clearProperty("quicksdk.uid");
        page("onLogin", "");
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals("loginFailed loginFailed", answers.get(3));
    }

    @Test
    public void logoutReopensLoginExceptOnChannel531() {
        start(true);
        login("u1");
        // Logout answers loginChange and clears the user; within 200 ms login is reopened and,
        // because the uid property is still set, answers loginOk again.
        List<String> answers = page("onLogout", "").answers;
        assertEquals("loginChange loginChange", answers.get(1));
        assertNull(LoginHelper.instance().getOnlineUser());
        idle(200);
        assertEquals(3, answers.size());
        assertTrue(answers.get(2).startsWith("loginOk "));

        // On channel 531 logout does not reopen login: after 1000 ms only the loginChange answer
        // has been added (3 to 4 answers) and the flag stays false.
        System.setProperty("quicksdk.channelType", "531");
        page("onLogout", "");
        idle(1000);
        assertEquals(4, answers.size());
        assertFalse(LoginHelper.instance().isLogin());
    }

    @Test
    public void switchAccountReopensLogin() {
        start(true);
        login("u1");
        // Calls the notifier the activity registered, as the SDK's own menu would.
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("u2", "u2", ""));
        idle(0);
        List<String> answers = EgretNativeAndroid.current().answers;
        assertEquals("loginChange loginChange", answers.get(1));
        assertNull(LoginHelper.instance().getOnlineUser());
        idle(200);
        assertTrue(answers.get(2).startsWith("loginOk "));
    }

    @Test
    public void payHandsTheOrderToTheSdk() {
        start(true);
        // Keys are unquoted and amount is a string; the logged order must show amount 6.5 and a
        // count of 1.
        page("onPay", "{cpOrderNo:o1, subject:gem, amount:'6.50', goodsId:g1, extrasParams:x, serverId:s1, userServer:S1, userRoleName:r, userRoleId:r1, userLevel:3}");
        assertTrue(sdkLog().contains("pay {cpOrderID=o1, goodsName=gem, count=1, amount=6.5, goodsID=g1, extrasParams=x} role "
                + "{serverID=s1, serverName=S1, gameRoleName=r, gameRoleID=r1, gameUserLevel=3}"));

        // This order lacks extrasParams, and the log must still hold only one pay line, so an
        // order without it never reaches the SDK.
        page("onPay", "{cpOrderNo:o2, subject:gem, amount:'6.50', goodsId:g1, serverId:s1, userServer:S1, userRoleName:r, userRoleId:r1, userLevel:3}");
        assertEquals(1, sdkLog().stream().filter(line -> line.startsWith("pay ")).count());
    }

    @Test
    public void roleInfoReachesTheSdk() throws Exception {
        start(true);
        JSONObject role = new JSONObject();
        // Each value is the length of its key, so the logged role shows the mapping: serverID=8
        // comes from serverId, gameUserLevel=13 from userRoleLevel and gameBalance=15 from
        // userRoleBalance.
        for (String key : new String[] {"serverId", "serverName", "userRoleName", "userRoleId", "userRoleLevel", "vipLevel", "userRoleBalance", "partyName",
                "roleCreateTime", "partyId", "gameRoleGender", "gameRolePower", "partyRoleId", "partyRoleName", "professionId", "profession", "friendlist"}) {
            role.put(key, key.length());
        }
        page("onCreaterole", role.toString());
        page("onGameStart", role.toString());
        page("onLevelUp", role.toString());
        // Without friendlist, this fourth call must log no role line, which is why only three new=
        // entries are expected.
        role.remove("friendlist");
        page("onLevelUp", role.toString());
        List<String> roles = new ArrayList<>();
        for (String line : sdkLog()) {
            if (line.startsWith("role ")) {
                // Keeps the last word of each role line, its new= flag; onCreaterole gives true
                // and the other calls false.
                roles.add(line.substring(line.lastIndexOf(' ') + 1));
            }
        }
        assertEquals(Arrays.asList("new=true", "new=false", "new=false"), roles);
        assertTrue(sdkLog().contains("role {serverID=8, serverName=10, gameRoleName=12, gameRoleID=10, gameUserLevel=13, vipLevel=8, gameBalance=15, "
                + "partyName=9, roleCreateTime=14, partyId=7, gameRoleGender=14, gameRolePower=13, partyRoleId=11, partyRoleName=13, professionId=12, "
                + "profession=10, friendlist=10} new=true"));
    }

    @Test
    public void exit() {
        start(true);
        login("u1");
        activity.onBackPressed();
        // Back shows the game's own confirm dialog when the channel shows none; the negative
        // button keeps the game running.
        assertEquals("是否退出游戏?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals("exited", EgretNativeAndroid.current().getState());

        // When the channel shows its own exit dialog, back skips the game's dialog, and the
        // activity finishes once the posted answer runs.
        System.setProperty("quicksdk.showExitDialog", "true");
        start(true);
        login("u1");
        activity.onBackPressed();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheSdkAndEngine() {
        start(true);
        controller.pause();
        assertEquals("paused", EgretNativeAndroid.current().getState());
        // The SDK log checked below fixes the order of every lifecycle call, from the landscape
        // flag and init through onDestroy.
        controller.stop().restart().resume().newIntent(new android.content.Intent());
        assertEquals("running", EgretNativeAndroid.current().getState());
        activity.onActivityResult(123, 0, null);
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("landscape false", "onCreate", "init YOUR_QUICKSDK_APP_ID", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
                "onResume", "onNewIntent Intent {  }", "onActivityResult 123 0", "onPause", "onStop", "onDestroy"), sdkLog());
    }

    @Test
    public void loginCheckAsksTheGameServer() throws Exception {
        // Serves the check locally on port 9001 and accepts uid "u 1" with token t&1; the finally
        // block stops it so the port is free again.
        HttpsServer server = GameServer.start(9001, "u 1", "t&1");
        try {
            start(true);
            List<String> answers = EgretNativeAndroid.current().answers;
            LoginHelper.instance().setOnlineUser(new UserInfo("u 1", "u 1", "t&1"));
            // LoginCheck answers later, not within this call, so await polls until the answer
            // arrives.
            activity.LoginCheck(LoginHelper.instance().getOnlineUser());
            await(() -> answers.size() == 1);
            assertTrue(LoginHelper.instance().isLogin());
            assertTrue(answers.get(0).startsWith("loginOk "));

            // A wrong token makes the server refuse, so isLogin turns false and the page gets
            // loginFailed.
            LoginHelper.instance().setOnlineUser(new UserInfo("u 1", "u 1", "t2"));
            activity.LoginCheck(LoginHelper.instance().getOnlineUser());
            await(() -> answers.size() == 2);
            assertFalse(LoginHelper.instance().isLogin());
            assertEquals("loginFailed loginFailed", answers.get(1));

            // Checking a user who is no longer current shows 未登录 and sends nothing to the page;
            // the sleep gives any late answer time to arrive before the count is checked.
            UserInfo gone = LoginHelper.instance().getOnlineUser();
            LoginHelper.instance().setOnlineUser(null);
            activity.LoginCheck(gone);
            await(() -> "未登录".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("未登录", ShadowToast.getTextOfLatestToast());
            Thread.sleep(200);
            idle(0);
            assertEquals(2, answers.size());

            // A path the server does not handle gives a status other than 200, which
            // executeHttpGet turns into null.
            assertNull(LoginHelper.executeHttpGet("https://game.example:9001/other"));
        } finally {
            server.stop(0);
        }
    }
}
