/*
 * Hosts an Egret native game runtime in a single activity and connects it to the QuickSDK channel
 * SDK for init, login, payment, role reporting and exit. Startup begins in onCreate, which shows a
 * looping progress bar, checks the storage permission and then calls initSdk; only a successful
 * SDK init builds the game view in initGame. From then on the game's script drives the flow by
 * calling the external interfaces registered in setExternalInterfaces. SDK results come back
 * through message codes on the main-thread handler, which call loginOk, loginFailed or loginChange
 * in the script. The shared state is barValue, whose writes take the activity's monitor, and the
 * login status kept by LoginHelper.
 */
package com.alnelio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Static and set once in onCreate, then read on every focus change to decide whether immersive
     * mode is needed.
     */
    private static boolean hasNavigationBar = false;
    private EgretNativeAndroid nativeAndroid;
    private ProgressBar progressBar;
    private TextView textView;
    private AlertDialog dialog;

    /**
     * Shared by the animation thread, which writes it through doWork, and the main thread, which
     * reads it for message 1000; writes take the activity's monitor, and a value of 100 is the
     * signal that ends the loop.
     */
    private volatile int barValue;
    /**
     * Bound to the main looper so SDK callbacks and worker threads can post UI work; each message
     * code selects one action in handleMessage.
     */
    private Handler handler;
    private WindowManager.LayoutParams loading_Params;
    private View loading_view;

    /**
     * All three are requested together, but only the first entry's grant state is checked at
     * startup and after the request, so the other two do not gate SDK init.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    public MainActivity() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Codes: 1000 redraws the bar, 2000 reports a login to the script, 3000 a failed
                // or cancelled login, 4000 an account change or logout, and 5000 starts the game
                // runtime.
                switch (msg.what) {
                    case 1000:
                        progressBar.setProgress(barValue);
                        break;
                    case 2000: {
                        Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        JSONObject json = new JSONObject();
                        try {
                            // Reads the user that the login notifier stored before sending this
                            // code; uid and token are URL-encoded. If an exception stops the puts,
                            // the JSON built so far is still passed to loginOk.
                            UserInfo user = LoginHelper.instance().getOnlineUser();
                            json.put("os", "android");
                            json.put("userid", URLEncoder.encode(user.getUID(), "utf-8"));
                            json.put("via", Extend.getInstance().getChannelType());
                            json.put("pid", "quickxqc");
                            json.put("appid", "YOUR_QUICKSDK_APP_ID");
                            json.put("token", URLEncoder.encode(user.getToken(), "utf-8"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        nativeAndroid.callExternalInterface("loginOk", json.toString());
                    }
                    break;
                    case 3000:
                        Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        nativeAndroid.callExternalInterface("loginFailed", "loginFailed");
                        break;
                    case 4000:
                        Toast.makeText(MainActivity.this, "账号退出", Toast.LENGTH_SHORT).show();
                        nativeAndroid.callExternalInterface("loginChange", "loginChange");
                        break;
                    case 5000:
                        initGame();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is added, which initLoadingView does next through
        // addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        QuickSDK.getInstance().setIsLandScape(false);
        hasNavigationBar = checkDeviceHasNavigationBar(getApplicationContext());
        Log.i("hgsqj", String.valueOf(hasNavigationBar));
        initLoadingView();

        // The SDK's onCreate hook runs before init. On API 23 and up, init waits for the storage
        // grant; older versions grant at install time and go straight to initSdk.
        Sdk.getInstance().onCreate(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserRequestPermission();
            } else {
                initSdk();
            }
        } else {
            initSdk();
        }

    }

    private void initLoadingView() {
        loading_Params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        loading_Params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // Inflated without a parent and laid over the content; initGame adds this same view again
        // after it replaces the content.
        loading_view = LayoutInflater.from(this).inflate(R.layout.loading_view, null);
        addContentView(loading_view, loading_Params);
        progressBar = loading_view.findViewById(R.id.bar);
        textView = loading_view.findViewById(R.id.textLoading);
        textView.setText(R.string.txt_download);
        progressBar.setProgress(0);
        textView.setText(R.string.txt_loading);
        barValue = 0;

        // Every 50 ms this advances barValue one step and asks the main thread to redraw, because
        // only that thread may touch the ProgressBar.
        new Thread() {
            public void run() {
                super.run();
                // doWork wraps barValue from 99 back to 0, so this loop does not end by itself. It
                // stops only when barValue is set to 100 from outside, as onLogin and onDestroy do.
                while (barValue < 100) {
                    doWork();
                    handler.sendEmptyMessage(1000);
                }
            }
        }.start();

    }

    private void doWork() {
        // Takes the activity's monitor so the increment cannot interleave with onLogin or
        // onDestroy writing 100. The recheck inside the lock keeps that 100 from being bumped to
        // 101 and then reset to 0, which would restart the loop. Otherwise 99 becomes 100 and then
        // 0, so one sweep takes about 100 × 50 ms = 5 s before it starts over.
        synchronized (this) {
            if (barValue < 100) {
                barValue++;
                if (barValue >= 100) {
                    barValue = 0;
                }
            }
        }
        // The sleep runs outside the lock so onLogin and onDestroy are not blocked for up to 50
        // ms.
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void initGame() {
        // Runs on the main thread, reached from the SDK init callback or message 5000.
        // nativeAndroid stays null until this point, which is why onPause and onResume check it.
        nativeAndroid = new EgretNativeAndroid(this);
        // On failure it returns before any setup, leaving the loading view as the only content.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        // Interfaces are registered before initialize so they are in place when the loaded game
        // calls them.
        this.setExternalInterfaces();
        String url = "https://game.example:9002/datacenter/dcapi/client/quickxqc_noparameter.htm";
        if (!nativeAndroid.initialize(url)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // setContentView removes every view in the content area, including loading_view, so the
        // bar is added back on top of the game frame. It stays there until onLogin hides it.
        setContentView(nativeAndroid.getRootFrameLayout());
        addContentView(loading_view, loading_Params);
    }

    /**
     * The init callback is registered before init is called. Success continues to initGame;
     * failure only shows a toast and leaves the app on the loading view.
     */
    private void initSdk() {
        /*设置初始化接口回调*/
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                Toast.makeText(MainActivity.this, "初始化成功", Toast.LENGTH_LONG).show();
                initGame();
            }

            @Override
            public void onFailed(String message, String trace) {
                Toast.makeText(MainActivity.this, "初始化失败", Toast.LENGTH_LONG).show();
            }
        });
        Sdk.getInstance().init(this, "YOUR_QUICKSDK_APP_ID", "YOUR_QUICKSDK_CLIENT_KEY");

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system bars can return when focus is lost, so immersive mode is applied again each
        // time focus comes back.
        if (hasFocus && hasNavigationBar) {
            hideNavigationBar();
        }

    }

    /**
     * Explains the need first. Confirming starts the system request and cancelling finishes the
     * activity; setCancelable(false) stops back or an outside touch from dismissing it, so the
     * user must pick one of the two.
     */
    private void showDialogTipUserRequestPermission() {

        new AlertDialog.Builder(this)
                .setTitle("存储权限不可用")
                .setMessage("由于新倾城需要获取存储空间，为你存储个人信息；\n否则，您将无法正常使用新倾城")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        startRequestPermission();

                    }
                })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                finish();
                            }
                        }).setCancelable(false).show();

    }

    private void startRequestPermission() {
        // 321 is the request code that onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(this, permissions, 321);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, the write-storage grant, decides the outcome. A grant goes to
        // initSdk. A denial with no rationale to show means the system will not ask again, so the
        // user is offered app settings; a denial while a rationale can still be shown finishes the
        // activity.
        if (requestCode == 321) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    boolean showRequestPermission = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRequestPermission) {
                        dialog = new AlertDialog.Builder(this)
                                .setTitle("存储权限不可用")
                                .setMessage("请在-应用设置-权限-中，允许支付宝使用存储权限来保存用户数据")
                                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        goToAppSetting();
                                    }
                                })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).setCancelable(false).show();
                    } else {
                        this.finish();

                        Log.e(TAG, "111111111111111111");

                    }

                } else {
                    initSdk();
                }
            }

        }
    }

    /**
     * Opens this app's details page in system settings. initSdk is then called at once, without
     * waiting for that screen to return or checking the grant again.
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 123);

        initSdk();

    }

    private void hideNavigationBar() {
        final View decorView = getWindow().getDecorView();
        // The immersive flags need API 19; on older versions this method changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(flags);
            // Whenever the fullscreen bit reads 0 in a visibility change, the same flags are set
            // again so the bars hide.
            decorView.setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(flags);
                            }
                        }
                    });

        }
    }

    /**
     * Starts from the framework's config_showNavigationBar resource, or false if it does not
     * exist, then lets the qemu.hw.mainkeys system property override it: "1" means hardware keys
     * and so no bar, "0" forces a bar. SystemProperties is not public API, so it is reached by
     * reflection; any failure is ignored and the resource value stands.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }

        return hasNavigationBar;
    }

    /**
     * Each outcome is passed to handler as a message code, so the toast and the script call run on
     * the main thread.
     */
    LoginNotifier loginNotifier = new LoginNotifier() {
        @Override
        public void onSuccess(UserInfo userInfo) {

            if (userInfo != null) {
                Log.e("MainActivity",
                        "登陆成功\n\rUserID:  " + userInfo.getUID() + "\n\rUserName:  " + userInfo.getUserName());
                LoginHelper helper = LoginHelper.instance();
                if (helper != null) {
                    // A login with a different uid while one is active sends 4000 before 2000.
                    // Both go to the same handler, so the script sees loginChange before loginOk.
                    // The user is stored before 2000 is sent because that case reads it back from
                    // LoginHelper.
                    if (helper.isLogin() && !helper.getOnlineUser().getUID().equals(userInfo.getUID())) {
                        handler.sendEmptyMessage(4000);
                    }
                    helper.setOnlineUser(userInfo);
                }
                helper.setLogin(true);
                handler.sendEmptyMessage(2000);
            }

        }

        @Override
        public void onCancel() {
            Log.e("MainActivity",
                    "取消登陆");
            // Cancel and failure both map to 3000, so the script receives the same loginFailed
            // call for either.
            handler.sendEmptyMessage(3000);
        }

        @Override
        public void onFailed(String message, String trace) {
            Log.e("MainActivity",
                    "登陆失败:" + message);
            handler.sendEmptyMessage(3000);
        }
    };

    LogoutNotifier logoutNotifier = new LogoutNotifier() {

        @Override
        public void onSuccess() {
            Log.e("MainActivity",
                    "注销成功");

            // loginChange is sent only if a login was active; then the stored user and flag are
            // cleared.
            LoginHelper helper = LoginHelper.instance();
            if (helper != null) {
                if (helper.isLogin()) {
                    handler.sendEmptyMessage(4000);
                }
                helper.setOnlineUser(null);
                helper.setLogin(false);
                // For every channel type except 531, the login screen opens again 200 ms later
                // through LoginHelper's handler.
                if (Extend.getInstance().getChannelType() != 531) {
                    helper.getHandler(MainActivity.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("flgr", "logout in postAtTime");
                            User.getInstance().login(MainActivity.this);
                        }
                    }, 200);
                }
            }
        }

        @Override
        public void onFailed(String message, String trace) {
            Log.e("MainActivity",
                    "注销失败:" + message);
        }
    };
    SwitchAccountNotifier switchAccountNotifier = new SwitchAccountNotifier() {
        @Override
        public void onSuccess(UserInfo userInfo) {
            // 切换账号成功后,回调该方法
            LoginHelper helper = LoginHelper.instance();
            if (helper != null) {
                if (helper.isLogin()) {
                    handler.sendEmptyMessage(4000);
                }
                // The userInfo passed in is not stored here. Unlike logout, login reopens after
                // 200 ms for every channel type.
                helper.setOnlineUser(null);
                helper.setLogin(false);
                helper.getHandler(MainActivity.this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("flgr", "logout in postAtTime");
                        User.getInstance().login(MainActivity.this);
                    }
                }, 200);
            }

        }

        @Override
        public void onFailed(String message, String trace) {
            // 切换账号失败,回调该方法
            Log.e("MainActivity",
                    "切换账号失败:" + message);
        }

        @Override
        public void onCancel() {
            // 取消切换账号
            Log.e("MainActivity",
                    "取消切换账号");
        }
    };


    /**
     * Receives the result of Sdk.exit from onBackPressed. It is registered in onLogin together
     * with the other notifiers.
     */
    ExitNotifier exitNotifier = new ExitNotifier() {
        public void onSuccess() {
            // 退出成功
            MainActivity.this.finish();
            nativeAndroid.exitGame();
        }

        public void onFailed(String message, String trace) {
            // 退出失败
            Log.e("MainActivity", "退出失败：" + message);
        }
    };

    /**
     * Called by the script's onLogin interface. Writing 100 under the lock ends the progress loop,
     * and the bar is hidden. The notifiers are registered before login so its result reaches
     * loginNotifier.
     */
    private void onLogin() {
        synchronized (this) {
            barValue = 100;
        }
        if (loading_view != null) {
            loading_view.setVisibility(View.GONE);
        }
        QuickSDK.getInstance().setLoginNotifier(loginNotifier).setLogoutNotifier(logoutNotifier).setSwitchAccountNotifier(switchAccountNotifier).setExitNotifier(this.exitNotifier);
        User.getInstance().login(this);
    }

    /**
     * Only asks the SDK to log out; the state is cleared in logoutNotifier when the SDK reports
     * success.
     */
    private void onLogout() {
        User.getInstance().logout(this);
    }

    /**
     * Each getString throws JSONException when its key is missing, so an incomplete message stops
     * before pay is called, and the onPay callback prints the exception. The count is fixed at 1,
     * and the amount is parsed from a string, so "6.00" gives 6.0f. The role fields here read
     * userServer and userLevel, not the keys initRoleInfo reads.
     */
    private void onRecharge(JSONObject jsonObject) throws JSONException {
        String extrasParams = jsonObject.getString("extrasParams");
        /**
         * 支付信息填入后,就掉起支付接口
         *
         */
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(jsonObject.getString("cpOrderNo"));
        orderInfo.setGoodsName(jsonObject.getString("subject"));
        orderInfo.setCount(1);
        orderInfo.setAmount(Float.parseFloat(jsonObject.getString("amount")));
        orderInfo.setGoodsID(jsonObject.getString("goodsId"));
        orderInfo.setExtrasParams(extrasParams);
        GameRoleInfo roleInfo = new GameRoleInfo();
        roleInfo.setServerID(jsonObject.getString("serverId"));
        roleInfo.setServerName(jsonObject.getString("userServer"));
        roleInfo.setGameRoleName(jsonObject.getString("userRoleName"));
        roleInfo.setGameRoleID(jsonObject.getString("userRoleId"));
        roleInfo.setGameUserLevel(jsonObject.getString("userLevel"));

        // Replaced on each payment; the result is only logged and is not passed back to the
        // script.
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                // 支付成功
                Log.e("MainActivity",
                        "支付成功，" + "sdkOrderID:" + sdkOrderID + ",cpOrderID:" + cpOrderID);

            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                // 支付失败
                Log.e("MainActivity",
                        "支付失败:" + "pay failed," + "cpOrderID:" + cpOrderID + ",message:" + message);
            }

            @Override
            public void onCancel(String cpOrderID) {
                // 取消支付
                Log.e("MainActivity",
                        "支付取消，" + "cpOrderID:" + cpOrderID);
            }
        });
        Payment.getInstance().pay(this, orderInfo, roleInfo);
    }

    /**
     * All seventeen keys are required. The first missing one throws JSONException, and the role is
     * not sent.
     */
    private GameRoleInfo initRoleInfo(JSONObject jsonObject) throws JSONException {
        GameRoleInfo roleInfo = new GameRoleInfo();
        /**
         * 角色信息填入后,就把信息给渠道
         */
        roleInfo.setServerID(jsonObject.getString("serverId"));
        roleInfo.setServerName(jsonObject.getString("serverName"));
        roleInfo.setGameRoleName(jsonObject.getString("userRoleName"));
        roleInfo.setGameRoleID(jsonObject.getString("userRoleId"));
        roleInfo.setGameUserLevel(jsonObject.getString("userRoleLevel"));
        roleInfo.setVipLevel(jsonObject.getString("vipLevel"));
        roleInfo.setGameBalance(jsonObject.getString("userRoleBalance"));
        roleInfo.setPartyName(jsonObject.getString("partyName"));
        roleInfo.setRoleCreateTime(jsonObject.getString("roleCreateTime"));
        roleInfo.setPartyId(jsonObject.getString("partyId"));
        roleInfo.setGameRoleGender(jsonObject.getString("gameRoleGender"));
        roleInfo.setGameRolePower(jsonObject.getString("gameRolePower"));
        roleInfo.setPartyRoleId(jsonObject.getString("partyRoleId"));
        roleInfo.setPartyRoleName(jsonObject.getString("partyRoleName"));
        roleInfo.setProfessionId(jsonObject.getString("professionId"));
        roleInfo.setProfession(jsonObject.getString("profession"));
        roleInfo.setFriendlist(jsonObject.getString("friendlist"));
        return roleInfo;
    }

    /**
     * onCreaterole passes type 1, which sends true as the last argument; onGameStart and onLevelUp
     * pass 0, which sends false.
     */
    private void sendRoleInfo(JSONObject jsonObject, int type) throws JSONException {
        User.getInstance().setGameRoleInfo(this, initRoleInfo(jsonObject), type == 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle hook calls the framework first, then forwards to the SDK.
        Sdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // nativeAndroid is null until initGame runs after SDK init, hence the check.
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }

        Sdk.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }

        Sdk.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, "点击退出");
        // If the SDK reports that the channel shows its own exit dialog, exit is called directly
        // so only that dialog appears; otherwise this activity asks first. Either way the result
        // goes to Sdk.exit, whose outcome reaches exitNotifier.
        if (QuickSDK.getInstance().isShowExitDialog()) {
            Log.e(TAG, "调用渠道退出");
            Sdk.getInstance().exit(this);
        } else {
            Log.e(TAG, "没有渠道退出");
            new AlertDialog.Builder(this)
                    .setTitle("退出")
                    .setMessage("是否退出游戏?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Sdk.getInstance().exit(MainActivity.this);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    private void setExternalInterfaces() {
        // The names registered here are the calls the game's script can make; each callback
        // receives the script's string message.
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Echoes the message back through sendToJS with a prefix, so "hi" returns as
                // "Native get message: hi".
                String str = "Native get message: ";
                str += message;
                Log.d(TAG, str);
                nativeAndroid.callExternalInterface("sendToJS", str);
            }
        });
        nativeAndroid.setExternalInterface("onLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                onLogin();
            }
        });
        nativeAndroid.setExternalInterface("onLogout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("flgr", "onLogoutonLogoutonLogoutonLogoutonLogout");
                onLogout();
            }
        });
        nativeAndroid.setExternalInterface("onPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // onPay, onGameStart, onCreaterole and onLevelUp all parse the message as JSON;
                // here only JSONException is caught and printed.
                try {
                    onRecharge(JSONUtil.GetJSON(message));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        nativeAndroid.setExternalInterface("onGameStart", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    sendRoleInfo(JSONUtil.GetJSON(message), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        nativeAndroid.setExternalInterface("onCreaterole", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    sendRoleInfo(JSONUtil.GetJSON(message), 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        nativeAndroid.setExternalInterface("onLevelUp", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    sendRoleInfo(JSONUtil.GetJSON(message), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            // Writing 100 makes the progress thread leave its loop instead of running on after the
            // activity is destroyed.
            barValue = 100;
        }

        Sdk.getInstance().onDestroy(this);

    }


    /**
     * Checks the stored user's token against a server on a new thread, because network I/O is not
     * allowed on the main thread. Results go to handler as 2000 or 3000.
     */
    public void LoginCheck(final UserInfo user) {
        Log.e("flgr", "LoginCheck user:" + user.toString());
        new Thread() {

            @Override
            public void run() {
                super.run();
                LoginHelper helper = LoginHelper.instance();
                if (helper == null) {
                    Toast.makeText(MainActivity.this, "Error, helper为null", Toast.LENGTH_SHORT).show();
                } else {
                    // In debug mode the server check is skipped and the login is accepted.
                    if (helper.isDebug()) {
                        helper.setLogin(true);
                        handler.sendEmptyMessage(2000);
                    } else {
                        String url = null;
                        try {
                            String params = createLoginURL();
                            url = params == null ? null : "https://game.example:9001/openGame/getquickxqcUserLoginStatus.htm" + params;
                            Log.e("flgr", "LoginCheck url created");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // A null url, caused by no stored user or an encoding error, ends the
                        // thread with no message sent.
                        if (url != null) {
                            String result = LoginHelper.executeHttpGet(url);
                            Log.e("flgr", "LoginCheck result:" + result);
                            // Only a body of exactly "1", or "SUCCESS" in any letter case, counts
                            // as valid; null or any other text marks the user as logged out.
                            if (result != null && ((result.equals("1") || result.equalsIgnoreCase("SUCCESS")))) {
                                helper.setLogin(true);
                                handler.sendEmptyMessage(2000);
                            } else {
                                helper.setLogin(false);
                                handler.sendEmptyMessage(3000);
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Builds the query appended to the check URL, for example uid "a b" and token "x&y" give
     * "?uid=a+b&token=x%26y". Returns null when no user is stored.
     */
    private String createLoginURL() throws UnsupportedEncodingException {
        LoginHelper helper = LoginHelper.instance();
        String params = null;
        if (helper != null && helper.getOnlineUser() != null) {
            UserInfo user = helper.getOnlineUser();
            params = "?uid=" + URLEncoder.encode(user.getUID(), "utf-8") + "&token=" + URLEncoder.encode(user.getToken(), "utf-8");
        } else {
            // Called from LoginCheck's worker thread, which has no looper for a toast.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "未登录", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return params;
    }
}
