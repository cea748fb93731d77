/*
 * Main screen of an app that drives a Bluetooth LE head-up display and feeds it turn-by-turn data
 * from a navigation service. On creation it picks a layout by language and requests permissions.
 * It then starts a BLE connection through BleRW, to the stored MAC or by searching, and shows a
 * loading dialog until a CommEvent from EventBus reports the outcome. When the user picks a
 * navigation app, runHudInit and runHudOpen initialise and open BNRemoteVistor, and onClose and
 * onEndLBSAuth schedule retries. Guidance callbacks then push turn, speed and road-alert data to
 * the HUD unless mIsShowTPMS says the tyre-pressure screen is open. A one-second checker replays
 * the last turn while the car stands still and ends the process after an hour stopped.
 */
package com.mimelor.itpms;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.navisdk.hudsdk.BNRemoteMessage;
import com.baidu.navisdk.hudsdk.client.BNRemoteVistor;
import com.baidu.navisdk.hudsdk.client.HUDSDkEventCallback;
import com.mimelor.itpms.comm.BleRW;
import com.mimelor.itpms.comm.CommData;
import com.mimelor.itpms.comm.CommDefine;
import com.mimelor.itpms.comm.CommEvent;
import com.mimelor.itpms.comm.IBleRW;
import com.mimelor.itpms.utils.DialogUtils;
import com.mimelor.itpms.utils.ExitApplication;
import com.mimelor.itpms.utils.L;
import com.mimelor.itpms.utils.MemoryUtils;
import com.mimelor.itpms.utils.NetworkUtil;
import com.mimelor.itpms.utils.PermissionUtils;
import com.mimelor.itpms.utils.PreferenceUtil;
import com.mimelor.itpms.utils.Utils;
import com.mimelor.itpms.utils.VDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_BLUETOOTH_SETTINGS = 1;
    private static final int REQUEST_TPMS = 2;
    private static final int REQUEST_SETTINGS = 3;
    public static final int RESULT_SETTINGS_EXIT_APP = 1;
    /**
     * Shares the value 3 with REQUEST_SETTINGS, so a result from SettingsActivity is handled by
     * this code's case in onActivityResult.
     */
    private static final int REQUEST_SYSTEM_BLUETOOTH_SETTINGS = 3;
    private static final String TAG = "MainActivity";
    private static final String UUID_KEY_DATA = "0000ffe1-0000-1000-8000-00805f9b34fb";
    /**
     * Image on external storage that onCreate loads as the main layout background; if
     * Utils.fileToDrawable returns null, the layout keeps its own background.
     */
    public static String BACK_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ihud" + File.separator + "main.png";

    @BindView(R.id.llTpms)
    LinearLayout llTpms;
    @BindView(R.id.llSet)
    LinearLayout llSet;
    @BindView(R.id.llConnect)
    LinearLayout llConnect;
    @BindView(R.id.llGps)
    LinearLayout llGps;

    @BindView(R.id.tvConnect)
    TextView mtvConnect;
    /**
     * Guards showConnectFaildDlg so only one failure dialog is open at a time; cleared again when
     * that dialog is dismissed.
     */
    boolean mIsShowFailDlg;
    /**
     * True while TpmsActivity is in front; every path that writes navigation data to the HUD
     * checks it and skips the write, and onActivityResult clears it.
     */
    boolean mIsShowTPMS = false;
    private Handler mMainHandler = null;
    /**
     * Package of the navigation app chosen in the GPS dialog, launched by onEndLBSAuth; it stays
     * empty until the user picks entry 0 or 1.
     */
    private String mNaviPkg = "";
    /**
     * Last maneuver whose name mapped to a nonzero turn id, with the time of the latest onManeuver
     * call; both are used to replay the turn when maneuver events stop arriving.
     */
    BNRemoteMessage.BNRGManeuver lastBNRGManeuver = null;
    long lastBNRGManeuverTime = 0;

    /**
     * Only logs which request code was granted; codes other than 5, 6 and 7 fall through the
     * switch and nothing happens.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {

        @Override
        public void onPermissionGranted(int requestCode) {

            switch (requestCode) {
                case 5:
                    L.i(TAG, "Result Permission Grant CODE_ACCESS_FINE_LOCATION");
                    break;
                case 6:
                    L.i(TAG, "Result Permission Grant CODE_ACCESS_COARSE_LOCATION");
                    break;
                case 7:
                    L.i(TAG, "Result Permission Grant CODE_READ_EXTERNAL_STORAGE");
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A language ending in "en" selects the English layout; every other language, Chinese
        // included, gets the default layout.
        Locale locale = getResources().getConfiguration().locale;
        if(locale.getLanguage().endsWith("en")){
            setContentView(R.layout.activity_main_en);
        }else {
            setContentView(R.layout.activity_main);
        }
        ButterKnife.bind(this);
        PreferenceUtil.init(this);
        if(L.getEnableSaveLog()){
            Toast.makeText(this, "已开启记录日志功能", Toast.LENGTH_LONG).show();
        }
        LinearLayout llMain = (LinearLayout) findViewById(R.id.ll_main);
        Drawable background = Utils.fileToDrawable(BACK_FILE_PATH, this);
        if (background != null) {
            llMain.setBackground(background);
        }
        // The request is made only if at least one of the three permissions is missing; the answer
        // comes back through onRequestPermissionsResult and mPermissionGrant.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            PermissionUtils.requestMultiPermissions(this, mPermissionGrant);
        }

        // Handler on the main looper; the navigation callbacks post their UI and timer work
        // through it.
        mMainHandler = new Handler(getMainLooper());

        // Registration is needed for onEventMainThread to receive CommEvent posts; onDestroy
        // unregisters before the process exits.
        EventBus.getDefault().register(this);

        PreferenceUtil.getInstance();
        PreferenceUtil.init(this);
        CommData.getInstance();
        CommData.getInstance().init(this);

        // Both flags start false on every creation, so no failure dialog or tyre screen is assumed
        // open.
        mIsShowFailDlg = false;
        mIsShowTPMS = false;
        // The loading dialog stays up until a connect-success event hides it, or until the user
        // dismisses it and showLoading's listener reacts.
        showLoading(getResources().getString(R.string.tip_connecting));
        BleRW.getInstance().setCallback(mIBleRw);
        // An empty stored MAC means no device is remembered, so a search is started; otherwise the
        // stored device is connected directly. showConnectFaildDlg clears the key, so the next
        // start after a failure searches again.
        String macAddress = PreferenceUtil.getString("DeviceMac", "");
        if (macAddress.equals("")) {
            BleRW.getInstance().searchDevice();
        } else {
            BleRW.getInstance().conneDevice(macAddress);
        }
    }


    /**
     * Hands the result to PermissionUtils, which reports granted codes through mPermissionGrant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Shows the connection-failure dialog and decides what to do from the button result once it is
     * dismissed.
     */
    private void showConnectFaildDlg() {
        // The remembered device is forgotten first, so later connection attempts fall back to
        // searching.
        PreferenceUtil.putString("DeviceMac", "");
        if (!mIsShowFailDlg) {
            mIsShowFailDlg = true;
            VDialog dlg = DialogUtils.showConnFial(this);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Results 0 and 3 retry unless a valid connection has appeared meanwhile.
                    // Result 2 leaves everything as it is, and any other result finishes the
                    // activity.
                    switch (dlg.getResult()) {
                        case 0:
                        case 3:
                            if (BleRW.getInstance().mIsVaildConnect) {
                                hideLoading();
                            } else {
                                // Log saving is turned on for the retry and turned off again in
                                // the connect-success branch of onEventMainThread.
                                L.enableSaveLog(true);
                                showLoading(getResources().getString(R.string.tip_connecting));
                                BleRW.getInstance().reSearchDevice();
                            }
                            break;
                        case 2:
                            break;
                        default:
                            finish();
                            break;
                    }
                    // Cleared after any result, so the next failure can show the dialog again.
                    mIsShowFailDlg = false;
                }
            });
            dlg.show();
        }
    }

    /**
     * EventBus calls this on the main thread for each CommEvent posted while the activity is
     * registered; the Message inside carries the event type in what and the connection outcome in
     * arg1.
     */
    public void onEventMainThread(CommEvent event) {
        Message msg = event.getMsg();
        switch (msg.what) {
            case CommDefine.MESSAGE_APP_EXIT:
                finish();
                break;
            case CommDefine.MESSAGE_BLE_CONNECT: {
                switch (msg.arg1) {
                    // On success the label changes, the loading dialog hides, and log saving
                    // started by a retry is switched off.
                    case CommDefine.MESSAGE_BLE_CONNECT_SUCCESS: {
                        Log.i(TAG, "连接设备成功");
                        mtvConnect.setText(getResources().getString(R.string.main_connected));
                        hideLoading();
                        L.enableSaveLog(false);
                    }
                    break;
                    case CommDefine.MESSAGE_BLE_CONNECT_FAILURE: {
                        Log.i(TAG, "连接设备失败");
                        showConnectFaildDlg();
                    }
                    break;
                    // On disconnect the loading dialog returns, but not while the failure dialog
                    // is open, so the two dialogs do not stack.
                    case CommDefine.MESSAGE_BLE_CONNECT_DIS: {
                        Log.i(TAG, "连接设备断开");
                        if (!mIsShowFailDlg) {
                            showLoading(getResources().getString(R.string.tip_connecting));
                        }
                        mtvConnect.setText(getResources().getString(R.string.main_connecting));
                    }
                    break;
                }
            }
            break;
        }
    }

    // 设备返回的数据：检查序列号中的语言标识
    IBleRW mIBleRw = new IBleRW() {

        // Called by BleRW with a command id and its text value; the id is logged in hex and only
        // two ids have cases, so other ids are only logged.
        @Override
        public void onGetValue(int cmdID, String value) {
            Log.i(TAG, "onGetValue = id=" + String.format("%X", cmdID) + "=" + value);
            switch (cmdID) {
                case 28675: {
                }
                break;
                // The value is treated as the device serial, and its language digit must agree
                // with the system language. Example: a serial whose sixth character is "1" passes
                // on a Chinese system and fails on an English one; a non-digit there gives -1,
                // which passes only on English.
                case 4358: {
                    String strSN = value;
                    Log.i(TAG, "SN = " + strSN);
                    if (strSN.length() > 5) {
                        boolean isVaild = false;
                        // The sixth character of the serial, at index 5, is the language digit; any
                        // other character counts as -1, a language other than Chinese. The length
                        // check above guarantees that index exists.
                        int iLan = Character.isDigit(strSN.charAt(5)) ? Integer.valueOf(strSN.substring(5, 6)) : -1;
                        Locale locale = getResources().getConfiguration().locale;
                        String language = locale.getLanguage();
                        L.i(TAG, "检查系统语言[" + language + "]:设备语言[" + iLan + "]");
                        // The language is upper-cased before the suffix test, so "en" and "zh"
                        // both match. A system language that is neither leaves isVaild false and
                        // always shows the dialog.
                        if (language.toUpperCase().endsWith("EN")) {
                            if (iLan != 0 && iLan != 1) {
                                isVaild = true;
                            }
                        } else if (language.toUpperCase().endsWith("ZH")) {
                            if (iLan == 0 || iLan == 1) {
                                isVaild = true;
                            }
                        }
                        // On a mismatch the dialog's results 0, 2 and 3 finish the activity; any
                        // other result lets the app continue.
                        if (!isVaild) {
                            VDialog dlg = DialogUtils.showAlartOk(MainActivity.this, getResources().getString(R.string.dlg_tip_title), getResources().getString(R.string.tip_invaild_lan));
                            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    switch (dlg.getResult()) {
                                        case 0:
                                        case 2:
                                        case 3:
                                            finish();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            dlg.show();
                        }
                    } else {
                        // A serial of five characters or fewer has no language digit. It gets the
                        // same dialog with the serial appended, and the same results close the
                        // activity.
                        VDialog dlg = DialogUtils.showAlartOk(MainActivity.this, getResources().getString(R.string.dlg_tip_title), getResources().getString(R.string.tip_invaild_lan) + "[" + strSN + "]");
                        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                switch (dlg.getResult()) {
                                    case 0:
                                    case 2:
                                    case 3:
                                        finish();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        dlg.show();
                    }

                }
                break;

            }
        }
    };


    /**
     * Back is routed to exit() and the base handling is skipped, so exit() alone decides whether
     * the activity finishes; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Time of the last back press that showed the exit toast; zero before the first press.
     */
    long exitTime = 0;

    private void exit() {
        // Two back presses within one second are needed to leave. Example: a press at t=5000 ms
        // with exitTime 0 differs by 5000, shows the toast and stores 5000; a press at 5600
        // differs by 600 and finishes.
        if ((System.currentTimeMillis() - exitTime) > 1000) {
            exitTime = System.currentTimeMillis();
            Toast.makeText(this, getResources().getString(R.string.exit_tip), Toast.LENGTH_SHORT).show();
        } else {
            // The device is put to sleep only while the connection is valid, and before finish()
            // tears the activity down.
            if (BleRW.getInstance().mIsVaildConnect) {
                BleRW.getInstance().setSleep();
            }
            finish();
        }
    }


    /**
     * Teardown runs in this order: Bluetooth, then the navigation link, then EventBus, then the
     * process exit, so each step runs before ExitApplication ends the process.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Bluetooth is closed only when SplashActivity.bleIsInitOpen is false.
        if(!SplashActivity.bleIsInitOpen){
            ClientManager.getClient().closeBluetooth();
        }
        // close() is called only on a live connection, but unInit runs either way.
        if (BNRemoteVistor.getInstance().isConnect()) {
            BNRemoteVistor.getInstance().close(400, "User Exit");
        }
        BNRemoteVistor.getInstance().unInit();

        EventBus.getDefault().unregister(this);
        ExitApplication.getInstance().exitProcess();
    }

    private void addLog(String message) {
        L.i(TAG, message);

    }


    /**
     * Static flag that gates runCheckerCarState: onConnected and a successful onEndLBSAuth set it,
     * and onClose clears it.
     */
    static Boolean isCheckCarState = false;
    /**
     * Set when the app turns on, or asks the user about, mobile data in onClose and onEndLBSAuth.
     */
    static boolean mChangedNetStatus = false;

    /**
     * Time the car was first seen at speed zero, or zero while it is moving; currCarSpeed is the
     * last speed from onCarInfo.
     */
    long stopCarTime = 0;
    long currCarSpeed = 0;
    Handler handCheckerCarState = new Handler();

    /**
     * Runs once per second on handCheckerCarState while the navigation link is up. It measures how
     * long the car has stood still and resends the last turn to the HUD meanwhile.
     */
    Runnable runCheckerCarState = new Runnable() {
        @Override
        public void run() {
            // While checking is off, the runnable only reschedules itself and keeps polling the
            // flag every second.
            if (!isCheckCarState) {
                handCheckerCarState.postDelayed(runCheckerCarState, 1000);
            } else {
                // Removing pending copies before the repost at the end keeps at most one instance
                // queued.
                handCheckerCarState.removeCallbacks(runCheckerCarState);
                // The first stationary tick only records the start time; later ticks measure from
                // it. Any nonzero speed resets the timer.
                if (currCarSpeed == 0) {
                    if (stopCarTime == 0) {
                        stopCarTime = System.currentTimeMillis();
                    } else {
                        double sec = (System.currentTimeMillis() - stopCarTime) / (double) 1000;
                        Log.i(TAG, String.format("stopCarTime = %f", sec));
                        // After more than 3600 seconds stopped the navigation link is closed and
                        // the process killed. Example: zero speed first seen at t0, and a tick at
                        // t0 + 3601 s gives sec = 3601 > 3600.
                        if (sec > 60 * 60) {
                            if (BNRemoteVistor.getInstance().isConnect()) {
                                BNRemoteVistor.getInstance().close(400, "User Exit");
                            }
                            BNRemoteVistor.getInstance().unInit();
                            // 结束当前进程
                            MemoryUtils.killProcess(android.os.Process.myPid());
                            ExitApplication.getInstance().exitProcess();
                        } else {
                            // While stopped for under an hour, the last stored turn is replayed so
                            // the HUD keeps showing it; isStragiht overrides the mapped id with 1,
                            // as in onManeuver.
                            if (lastBNRGManeuver != null) {
                                int turnid = CommDefine.ManeuverType.getManeuverType(lastBNRGManeuver.getManeuverName());
                                if (lastBNRGManeuver.getIsStragiht()) {
                                    turnid = 1;
                                }
                                int distanc = lastBNRGManeuver.getManeuverDistance();
                                if (!mIsShowTPMS) {
                                    if (BleRW.getInstance().mIsVaildConnect) {
                                        BleRW.getInstance().setHudTurn(turnid, distanc);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    stopCarTime = 0;
                }
                // Reached in both the stationary and the moving branch, so the check keeps running
                // once enabled.
                handCheckerCarState.postDelayed(runCheckerCarState, 1000);
            }
        }
    };

    /**
     * Loading dialog reused by showLoading and hideLoading; null until first shown, and reset to
     * null after a failed-connection dismissal.
     */
    VDialog mDlgLoading = null;
    Handler handHudInit = new Handler();
    /**
     * Fully restarts the navigation client: any live connection is closed and the client
     * uninitialised before init is called again with this app's package, version and both callback
     * objects.
     */
    Runnable runHudInit = new Runnable() {
        @Override
        public void run() {
            // Drops queued copies so a restart scheduled twice runs only once.
            handHudInit.removeCallbacks(runHudInit);
            //调用百度服务 用户退出
            if (BNRemoteVistor.getInstance().isConnect()) {
                BNRemoteVistor.getInstance().close(400, "User Exit");
            }
            BNRemoteVistor.getInstance().unInit();
            L.i(TAG, "初始化百度导航服务");
            BNRemoteVistor.getInstance().init(getApplicationContext(), getPackageName(), getAppVersionName(MainActivity.this, getPackageName()), mRGEventCallback, mConnectCallback);
        }
    };

    Handler handHudOpen = new Handler();
    /**
     * Opens the navigation connection and retries every 5 seconds; the chain stops on the first
     * tick that finds isConnect() true.
     */
    Runnable runHudOpen = new Runnable() {
        @Override
        public void run() {
            handHudOpen.removeCallbacks(runHudOpen);
            if (!BNRemoteVistor.getInstance().isConnect()) {
                L.i(TAG, "连接百度导航服务");
                BNRemoteVistor.getInstance().open();
                handHudOpen.postDelayed(runHudOpen, 5 * 1000);
            }
        }
    };

    /**
     * Connection-state callbacks from the navigation SDK; each posts its work to mMainHandler so
     * the flags and timers are changed on the main thread.
     */
    private HUDSDkEventCallback.OnConnectCallback mConnectCallback = new HUDSDkEventCallback.OnConnectCallback() {
        @Override
        public void onReConnected() {
            L.i(TAG, "reConnect to server success");
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    L.i(TAG, "重新连接到百度导航");
                }
            });
        }

        @Override
        public void onConnected() {
            L.i(TAG, "connect to server success");
            // A successful connection enables standstill checking and restarts the one-second
            // checker from a clean queue.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    L.i(TAG, "成功连接到百度导航");
                    isCheckCarState = true;
                    handCheckerCarState.removeCallbacks(runCheckerCarState);
                    handCheckerCarState.postDelayed(runCheckerCarState, 1000);
                }
            });
        }

        // Disconnection stops standstill checking and schedules a reconnect whose delay and kind
        // depend on the reason text.
        @Override
        public void onClose(int code, String message) {
            L.i(TAG, "MainActivity.................onClose()  disconnect, reason = " + message);
            final String reason = message;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    L.i(TAG, "连接断开, " + reason);
                    isCheckCarState = false;
                    // If neither navigation app package is running, only a plain reopen is
                    // scheduled in 5 seconds.
                    if (!Utils.isRunning(MainActivity.this, "com.baidu.BaiduMap") && !Utils.isRunning(MainActivity.this, "com.baidu.navi")) {
                        handHudOpen.removeCallbacks(runHudOpen);
                        handHudOpen.postDelayed(runHudOpen, 5 * 1000);
                    } else {
                        // An auth failure switches mobile data on if it is off and schedules a
                        // full re-init in 5 seconds. "Not finished" reopens after 1 second, and
                        // every other reason reopens after 5 seconds.
                        if (reason.equals("lbs auth FAILED")) {
                            if (!NetworkUtil.getMobileDataState(MainActivity.this, null)) {
                                mChangedNetStatus = true;
                                NetworkUtil.setMobileData(MainActivity.this, true);
                            }
                            handHudInit.removeCallbacks(runHudInit);
                            handHudInit.postDelayed(runHudInit, 5 * 1000);
                        } else if (reason.equals("lbs auth is not finished")) {
                            handHudOpen.removeCallbacks(runHudOpen);
                            handHudOpen.postDelayed(runHudOpen, 1 * 1000);
                        } else if (reason.equals("server is not open")) {
                            handHudOpen.removeCallbacks(runHudOpen);
                            handHudOpen.postDelayed(runHudOpen, 5 * 1000);
                        } else if (reason.equals("server error")) {
                            handHudOpen.removeCallbacks(runHudOpen);
                            handHudOpen.postDelayed(runHudOpen, 5 * 1000);
                        } else {
                            handHudOpen.removeCallbacks(runHudOpen);
                            handHudOpen.postDelayed(runHudOpen, 5 * 1000);
                        }
                    }
                }
            });

        }

        @Override
        public void onAuth(final BNRemoteMessage.BNRGAuthSuccess authSuccess) {
            if (authSuccess != null) {
                L.i(TAG, "auth success, serverVer = " + authSuccess.getServerVersion());
                final String serverVer = authSuccess.getServerVersion();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        L.i(TAG, "认证成功， 服务器版本: " + serverVer);
                    }
                });
            }
        }

        // End of the location-service auth: code 0 launches the chosen navigation app, opens the
        // connection after 1 second and enables standstill checking.
        @Override
        public void onEndLBSAuth(int code, String message) {
            L.i(TAG, "结束认证: " + code + " , " + message);
            if (code == 0) {
                Utils.doStartApplicationWithPackageName(MainActivity.this, mNaviPkg);
                handHudOpen.removeCallbacks(runHudOpen);
                handHudOpen.postDelayed(runHudOpen, 1 * 1000);
                isCheckCarState = true;
            } else {
                // On a failed auth the dialog appears only when mobile data is off and no network
                // is connected; with any network present, nothing further is done here.
                if (!NetworkUtil.getMobileDataState(MainActivity.this, null) && !NetworkUtil.isConnected(MainActivity.this)) {
                    mChangedNetStatus = true;
                    VDialog dlgTip = DialogUtils.showAlart(MainActivity.this, getResources().getString(R.string.dlg_tip_title), "为了实现[胎压监测]、[导航]双屏同步显示的功能，需要开启移动数据，否则该功能无法正常工作。\n[是]：打开移动数据，开启[胎压]+[导航]功能\n[否]：关闭移动数据，开启[导航]功能", "否", "是");
                    dlgTip.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Confirming opens the wireless settings screen and schedules a full
                            // re-init in 5 seconds; declining launches the navigation app and
                            // opens after 1 second.
                            if (dlgTip.getResult() == VDialog.RESULT_OK) {
                                Intent intent;
                                // On SDK levels above 10 the public settings action is used; older
                                // levels address the settings component directly.
                                if (Build.VERSION.SDK_INT > 10) {
                                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                } else {
                                    intent = new Intent();
                                    ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                                    intent.setComponent(comp);
                                    intent.setAction("android.intent.action.VIEW");
                                }
                                startActivity(intent);
                                handHudInit.removeCallbacks(runHudInit);
                                handHudInit.postDelayed(runHudInit, 5 * 1000);
                            } else {
                                Utils.doStartApplicationWithPackageName(MainActivity.this, mNaviPkg);
                                handHudOpen.removeCallbacks(runHudOpen);
                                handHudOpen.postDelayed(runHudOpen, 1 * 1000);
                            }
                        }
                    });
                    dlgTip.show();
                }
            }
        }

        @Override
        public void onStartLBSAuth() {
            L.i(TAG, "开始认证");
        }
    };


    /**
     * ButterKnife binds these four layouts to this handler.
     */
    @OnClick({R.id.llSet, R.id.llGps, R.id.llTpms, R.id.llConnect})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llSet://设置
                Intent intentSet = new Intent(this, SettingsActivity.class);
                startActivityForResult(intentSet, REQUEST_SETTINGS);
                break;
            case R.id.llGps:
                // Choices 0 and 1 record which navigation app to launch and schedule a client
                // re-init after 1 second; choice 2 and other results do nothing.
                VDialog dlgItem = showItem(this);
                dlgItem.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dlgItem.getResult() == VDialog.RESULT_OK) {
                            switch (dlgItem.getSingleChoiceIndex()) {
                                case 0:
                                    L.i(TAG, "开启地图导航监听.");
                                    handHudInit.removeCallbacks(runHudInit);
                                    handHudInit.postDelayed(runHudInit, 1 * 1000);
                                    mNaviPkg = "com.baidu.BaiduMap";
                                    break;
                                case 1:
                                    L.i(TAG, "开启百度导航监听.");
                                    handHudInit.removeCallbacks(runHudInit);
                                    handHudInit.postDelayed(runHudInit, 1 * 1000);
                                    mNaviPkg = "com.baidu.navi";
                                    break;
                                case 2:
                                    break;
                                default:
                                    break;
                            }

                        }
                    }
                });
                dlgItem.show();
                break;
            case R.id.llConnect:
                // A search starts only while no valid connection exists; otherwise the tap is
                // ignored.
                if (!BleRW.getInstance().mIsVaildConnect)
                    BleRW.getInstance().searchDevice();
                break;
            case R.id.llTpms://胎压
                // The tyre-pressure screen opens only with a valid connection. Setting mIsShowTPMS
                // first stops navigation writes to the HUD until onActivityResult clears it.
                if (BleRW.getInstance().mIsVaildConnect) {
                    mIsShowTPMS = true;
                    Intent intentTpms = new Intent(this, TpmsActivity.class);
                    startActivityForResult(intentTpms, REQUEST_TPMS);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.disconnect_tip), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds, but does not show, the choice dialog. Each of the three rows sets its index (0, 1 or
     * 2) and result 0 and then dismisses, while back sets result 1, so the caller reads the choice
     * from the dismiss listener.
     */
    public static VDialog showItem(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.grid_item_gps_choice, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        final VDialog alartDialog = new VDialog(context, R.style.edit_dialog_style);
        alartDialog.setCancelable(false);
        alartDialog.setCanceledOnTouchOutside(false);
        alartDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Returning false still lets the dialog see the key after the result has been set.
        alartDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alartDialog.setResult(1);
                    alartDialog.dismiss();
                }
                return false;
            }
        });

        LinearLayout llBaiduMap = (LinearLayout) v.findViewById(R.id.llBaiduMap);
        LinearLayout llBaiduNavi = (LinearLayout) v.findViewById(R.id.llBaiduNavi);
        LinearLayout llAmapMap = (LinearLayout) v.findViewById(R.id.llAmapMap);
        llBaiduMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alartDialog.setSingleChoiceIndex(0);
                alartDialog.setResult(0);
                alartDialog.dismiss();
            }
        });
        llBaiduNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alartDialog.setSingleChoiceIndex(1);
                alartDialog.setResult(0);
                alartDialog.dismiss();
            }
        });
        llAmapMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alartDialog.setSingleChoiceIndex(2);
                alartDialog.setResult(0);
                alartDialog.dismiss();
            }
        });
        return alartDialog;
    }

    /**
     * Re-attaches mIBleRw after the Bluetooth screens, so BleRW calls back into this activity
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Returning from the tyre screen re-enables HUD navigation output.
            case REQUEST_TPMS://胎压
                mIsShowTPMS = false;
                break;
            case REQUEST_BLUETOOTH_SETTINGS://蓝牙设备
                BleRW.getInstance().setCallback(mIBleRw);
                break;
            // Also reached from SettingsActivity, whose code is the same value;
            // RESULT_SETTINGS_EXIT_APP from either screen finishes the activity.
            case REQUEST_SYSTEM_BLUETOOTH_SETTINGS:
                if (resultCode == RESULT_SETTINGS_EXIT_APP) {
                    finish();
                }
                BleRW.getInstance().setCallback(mIBleRw);
                break;
        }
    }

    /**
     * Shows the loading dialog with the given text, creating it on first use and otherwise
     * updating the text view in the existing dialog.
     */
    public void showLoading(String strText) {
        if (mDlgLoading == null) {
            mDlgLoading = DialogUtils.showLoadingDialog(this, strText);
        } else {
            TextView tv = (TextView) mDlgLoading.findViewById(R.id.tipTextView);
            if (tv != null) {
                tv.setText(strText);
            }
        }

        // The listener is replaced on each call. A RESULT_EXIT dismissal without a valid
        // connection opens the failure dialog and drops the reference, so the next call builds a
        // fresh dialog.
        mDlgLoading.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDlgLoading.getResult() == VDialog.RESULT_EXIT) {
                    if (!BleRW.getInstance().mIsVaildConnect) {
                        showConnectFaildDlg();
                        mDlgLoading = null;
                    }
                }
            }
        });
        mDlgLoading.show();
    }

    /**
     * hide() keeps the dialog for reuse and, unlike dismiss(), does not fire the dismiss listener
     * set in showLoading.
     */
    public void hideLoading() {
        if (mDlgLoading != null) {
            mDlgLoading.hide();
        }
    }


    //获取应用版本名
    private String getAppVersionName(Context context, String packageName) {
        // Returns the version name of the given package, or "" when it is null or empty or when
        // the lookup throws.
        String versionName = "";
        try {
            // ---get the package info---
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * Route-guidance callbacks; only onAssistant, onCarInfo and onManeuver write to the HUD, and
     * the others log.
     */
    private HUDSDkEventCallback.OnRGInfoEventCallback mRGEventCallback = new HUDSDkEventCallback.OnRGInfoEventCallback() {

        @Override
        public void onNaviStart(BNRemoteMessage.BNRGNaviStart naviStart) {
            L.i(TAG, "onNaviStart...........");
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    L.i(TAG, "导航开始");
                }
            });
        }

        @Override
        public void onRoutePlanYawing(BNRemoteMessage.BNRGRPYawing yawing) {
            L.i(TAG, "onRoutePlanYawing............");
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    L.i(TAG, "偏航中...");
                }
            });
        }

        @Override
        public void onRoutePlanYawComplete(BNRemoteMessage.BNRGRPYawComplete yawComplete) {
            L.i(TAG, "onRoutePlanYawComplete............");
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    L.i(TAG, "偏航算路完成");
                }
            });
        }

        @Override
        public void onRemainInfo(BNRemoteMessage.BNRGRemainInfo remainInfo) {
            // 剩余距离
            L.i(TAG, "onRemainInfo.............distance = " + remainInfo.getRemainDistance() + ", time = " + remainInfo.getRemainTime() + "");
            calculateTotalRemainDistString(remainInfo.getRemainDistance());
            calculateArriveTime(remainInfo.getRemainTime());
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });

        }

        // Maps a road alert to a HUD alert id and sends it with the speed limit and distance. The
        // Chinese label in the switch is used only in the log line.
        @Override
        public void onAssistant(BNRemoteMessage.BNRGAssistant assistant) {
            L.i(TAG, "onAssistant......distance = " + assistant.getAssistantDistance() + ", type = " + assistant.getAssistantType());
            // The label starts with the merge text and changes only when the distance is positive,
            // so an alert at distance zero or below is logged with that default.
            String assistantTypeS = "合流";
            if (assistant.getAssistantDistance() > 0) {
                switch (assistant.getAssistantType()) {
                    case CommDefine.AssistantType.Joint:
                        assistantTypeS = "合流";
                        break;
                    case CommDefine.AssistantType.Tunnel:
                        assistantTypeS = "隧道";
                        break;
                    case CommDefine.AssistantType.Bridge:
                        assistantTypeS = "桥梁";
                        break;
                    case CommDefine.AssistantType.Railway:
                        assistantTypeS = "铁路";
                        break;
                    case CommDefine.AssistantType.BlindBend:
                        assistantTypeS = "急转弯";
                        break;
                    case CommDefine.AssistantType.BlindSlope:
                        assistantTypeS = "陡坡";
                        break;
                    case CommDefine.AssistantType.Rockfall:
                        assistantTypeS = "落石";
                        break;
                    case CommDefine.AssistantType.Accident:
                        assistantTypeS = "事故多发区";
                        break;
                    case CommDefine.AssistantType.SpeedCamera:
                        assistantTypeS = "测速摄像";
                        break;
                    case CommDefine.AssistantType.TrafficLightCamera:
                        assistantTypeS = "交通信号灯摄像";
                        break;
                    case CommDefine.AssistantType.PeccanryCamera:
                        assistantTypeS = "违章摄像";
                        break;
                    case CommDefine.AssistantType.IntervalCamera:
                        assistantTypeS = "区间测速";
                        break;
                    case CommDefine.AssistantType.Children:
                        assistantTypeS = "注意儿童";
                        break;
                    case CommDefine.AssistantType.Uneven:
                        assistantTypeS = "路面不平";
                        break;
                    case CommDefine.AssistantType.Narrow:
                        assistantTypeS = "道路变窄";
                        break;
                    case CommDefine.AssistantType.Viliage:
                        assistantTypeS = "前面村庄";
                        break;
                    case CommDefine.AssistantType.Slip:
                        assistantTypeS = "路面易滑";
                        break;
                    case CommDefine.AssistantType.OverTakeForbidden:
                        assistantTypeS = "禁止超车";
                        break;
                    case CommDefine.AssistantType.Honk:
                        assistantTypeS = "请鸣喇叭";
                        break;
                    default:
                        break;
                }
            }
            addLog("onRoadCameraChanged: 辅助诱导类型 = " + assistantTypeS + " ,限速的值 = " + assistant.getAssistantLimitedSpeed());
            // The id sent to the HUD comes from CommDefine's mapping, not from the label above,
            // and is sent whatever the distance is.
            int dsaID = CommDefine.AssistantType.getAssistantType(assistant.getAssistantType());
            int limitedSpeed = assistant.getAssistantLimitedSpeed();
            int distance = assistant.getAssistantDistance();
            if (BleRW.getInstance().mIsVaildConnect && !mIsShowTPMS) {
                BleRW.getInstance().setHudDsa(dsaID, limitedSpeed, distance);
            }
        }

        // Stores the speed for the standstill checker, forwards it to the HUD, and replays the
        // last turn when maneuver events have gone quiet.
        @Override
        public void onCarInfo(BNRemoteMessage.BNRGCarInfo carInfo) {
            L.i(TAG, "onCarInfo............当前方向 = " + carInfo.getCarAngle() + ", 当前车速 = " + carInfo.getCurSpeed() + "");
            currCarSpeed = carInfo.getCurSpeed();
            if (!mIsShowTPMS) {
                BleRW.getInstance().setHudSpeed(carInfo.getCurSpeed());
                // Replays only when more than 1500 ms have passed since the last onManeuver.
                // Example: a maneuver at t=10000 ms and car info at 11600 gives 1600 > 1500, so
                // the stored turn is resent.
                if (System.currentTimeMillis() - lastBNRGManeuverTime > 1500) {
                    if (lastBNRGManeuver != null) {
                        int turnid = CommDefine.ManeuverType.getManeuverType(lastBNRGManeuver.getManeuverName());
                        if (lastBNRGManeuver.getIsStragiht()) {
                            turnid = 1;
                        }
                        addLog("onCarInfo[onManeuver]: 当前机动点 = " + lastBNRGManeuver.getManeuverName() + " ,距离 = " + lastBNRGManeuver.getManeuverDistance() + " ,下一个路口 = " + lastBNRGManeuver.getNextRoadName());
                        int distanc = lastBNRGManeuver.getManeuverDistance();
                        BleRW.getInstance().setHudTurn(turnid, distanc);
                    }
                }
            }
        }

        // Sends each maneuver to the HUD and keeps the ones with a known turn shape for later
        // replay.
        @Override
        public void onManeuver(BNRemoteMessage.BNRGManeuver maneuver) {
            addLog("onManeuver: 当前机动点 = " + maneuver.getManeuverName() + " ,距离 = " + maneuver.getManeuverDistance() + " ,下一个路口 = " + maneuver.getNextRoadName());

            int turnid = CommDefine.ManeuverType.getManeuverType(maneuver.getManeuverName());
            // A name mapping to id 0 still updates the timestamp below but does not replace the
            // stored maneuver, so replays keep showing the last recognised turn.
            if (turnid != 0) {
                lastBNRGManeuver = maneuver;
            }
            // The straight flag forces id 1 after the storage check, so a straight maneuver is
            // stored only if its name also maps to a nonzero id.
            if (maneuver.getIsStragiht()) {
                turnid = 1;
            }
            int distanc = maneuver.getManeuverDistance();
            if (!mIsShowTPMS && BleRW.getInstance().mIsVaildConnect) {
                BleRW.getInstance().setHudTurn(turnid, distanc);
            }
            // Stamped on every maneuver event, which holds off the replay in onCarInfo for the
            // next 1500 ms.
            lastBNRGManeuverTime = System.currentTimeMillis();
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onGPSNormal(BNRemoteMessage.BNRGGPSNormal gpsNormal) {
            L.i(TAG, "onGPSNormal....");
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    L.i(TAG, "GPS信号正常");
                }
            });
        }

        @Override
        public void onGPSLost(BNRemoteMessage.BNRGGPSLost gpsLost) {
            L.i(TAG, "onGPSLost....");
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    L.i(TAG, "GPS信号丢失");
                }
            });
        }

        @Override
        public void onCruiseStart(BNRemoteMessage.BNRGCruiseStart cruiseStart) {
            L.i(TAG, "cruise start");
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    L.i(TAG, "开启电子狗");
                }
            });
        }

        @Override
        public void onCruiseEnd(BNRemoteMessage.BNRGCruiseEnd cruiseEnd) {
            L.i(TAG, "cruise end");
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    L.i(TAG, "关闭电子狗");
                }
            });

        }

        @Override
        public void onNaviEnd(BNRemoteMessage.BNRGNaviEnd naviEnd) {
            L.i(TAG, "onNaviEnd...........");
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    L.i(TAG, "导航结束");
                }
            });
        }

        @Override
        public void onEnlargeRoad(BNRemoteMessage.BNEnlargeRoad enlargeRoad) {

        }

        @Override
        public void onNearByCamera(BNRemoteMessage.BNRGNearByCameraInfo nearByCamera) {

        }

        @Override
        public void onCurrentRoad(BNRemoteMessage.BNRGCurrentRoad currentRoad) {
            L.i(TAG, "onCurrentRoad...........curRoadName = " + currentRoad.getCurrentRoadName());
            final String curRoadName = currentRoad.getCurrentRoadName();
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    L.i(TAG, "当前道路: " + curRoadName);
                }
            });


        }

        @Override
        public void onServiceArea(BNRemoteMessage.BNRGServiceArea serviceArea) {
            L.i(TAG, "onServiceArea............name = " + serviceArea.getServiceAreaName() + ", distance = " + serviceArea.getServiceAreaDistance());
            // The tip text is the formatted distance, then a space and the service area name.
            final String serviceAreaTips = getFormatAfterMeters(serviceArea.getServiceAreaDistance()) + " " + serviceArea.getServiceAreaName();
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    L.i(TAG, serviceAreaTips);
                }
            });

        }

        @Override
        public void onNextRoad(BNRemoteMessage.BNRGNextRoad nextRoad) {
            L.i(TAG, "onNextRoad...........nextRoadName = " + nextRoad.getNextRoadName());
        }

        @Override
        public void onCurShapeIndexUpdate(BNRemoteMessage.BNRGCurShapeIndexUpdate shapeIndexUpdate) {

        }

        @Override
        public void onDestInfo(BNRemoteMessage.BNRGDestInfo destInfo) {

        }

        @Override
        public void onCarTunelInfo(BNRemoteMessage.BNRGCarTunelInfo carTunelInfo) {

        }

        @Override
        public void onCarFreeStatus(BNRemoteMessage.BNRGCarFreeStatus carFreeStatus) {

        }

        @Override
        public void onRouteInfo(BNRemoteMessage.BNRGRouteInfo routeInfo) {

        }
    };


    /**
     * Formats a distance in metres with Chinese units into the buffer, then places it in the
     * "after … meters" resource string.
     */
    private String getFormatAfterMeters(final int nextRemainDist) {
        final StringBuffer distance = new StringBuffer();
        StringUtils.formatDistance(nextRemainDist, StringUtils.UnitLangEnum.ZH, distance);
        return getResources().getString(R.string.nsdk_string_rg_sg_after_meters, distance);
    }

    /**
     * Returns the remaining distance formatted in Chinese units.
     */
    private String calculateTotalRemainDistString(final int nDist) {
        StringBuffer builder = new StringBuffer();
        StringUtils.formatDistance(nDist, StringUtils.UnitLangEnum.ZH, builder);
        return builder.toString();
    }


    /**
     * Builds the arrival text from the current time plus remainTime seconds, choosing among
     * same-day, early-hours, tomorrow, day-after and N-days wording.
     */
    private String calculateArriveTime(final int remainTime) {
        long arriveTime = System.currentTimeMillis();
        Date curDate = new Date(arriveTime);
        arriveTime = arriveTime + remainTime * 1000;
        Date arriveDate = new Date(arriveTime);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String arriveTimeS = sdf.format(arriveDate);
        // 到达时间
        GregorianCalendar curCal = new GregorianCalendar();
        curCal.setTime(curDate);
        GregorianCalendar arriveCal = new GregorianCalendar();
        arriveCal.setTime(arriveDate);
        // Same day of month gives the clock time, with the early-hours wording when the arrival
        // hour is 0.
        if (curCal.get(Calendar.DATE) == arriveCal.get(Calendar.DATE)) {
            if (arriveCal.get(Calendar.HOUR_OF_DAY) == 0) {
                arriveTimeS = String.format(this.getString(R.string.nsdk_string_rg_arrive_time_at_wee), arriveTimeS);
            } else {
                arriveTimeS = String.format(this.getString(R.string.nsdk_string_rg_arrive_time), arriveTimeS);
            }
        } else {
            // Different day: example, now 22:30 with 7200 s left arrives at 00:30 next day. The
            // interval is 1 and the hour 0 is under 4, so the early-hours wording is used.
            int interval = getIntervalDays(curDate, arriveDate);
            if (interval == 1) { //明天
                if (arriveCal.get(Calendar.HOUR_OF_DAY) >= 0 && arriveCal.get(Calendar.HOUR_OF_DAY) < 4) {
                    arriveTimeS = String.format(this.getString(R.string.nsdk_string_rg_arrive_time), this.getString(R.string.nsdk_string_rg_wee_hours));
                } else {
                    arriveTimeS = String.format(this.getString(R.string.nsdk_string_rg_arrive_time), this.getString(R.string.nsdk_string_rg_tomorrow));
                }
            } else if (interval == 2) {
                arriveTimeS = String.format(this.getString(R.string.nsdk_string_rg_arrive_time), this.getString(R.string.nsdk_string_rg_the_day_after_tomorrow));
            } else if (interval > 2) {
                arriveTimeS = String.format(this.getString(R.string.nsdk_string_rg_arrive_time_after_day), "" + interval);
            } else {
                // An interval below 1 falls back to the plain clock-time text.
                arriveTimeS = String.format(this.getString(R.string.nsdk_string_rg_arrive_time), arriveTimeS);
            }
        }
        return arriveTimeS;
    }

    /**
     * Counts calendar days from fDate to oDate; a null argument gives 0.
     */
    private static int getIntervalDays(Date fDate, Date oDate) {
        if (null == fDate || null == oDate) {
            return 0;
        }

        // The raw difference is kept as a fallback if formatting or parsing below throws.
        long intervalMilli = oDate.getTime() - fDate.getTime();
        //还原到自然日再计算相差天数
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Round-tripping through "yyyy-MM-dd" cuts both dates to local midnight. Example:
            // 23:50 to 00:10 next day is 20 minutes raw but one full day after truncation.
            Date newFDate = sdf.parse(sdf.format(fDate));
            Date newODate = sdf.parse(sdf.format(oDate));
            intervalMilli = newODate.getTime() - newFDate.getTime();
        } catch (Exception e) {
        }
        // Integer division by 86,400,000 ms drops any partial day left in the difference.
        return (int) (intervalMilli / (24 * 60 * 60 * 1000));
    }

}
