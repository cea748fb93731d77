/*
 * Shows and edits the settings of a Bluetooth-linked tyre-sensor and display module: wheel sensor
 * positions, alarm limits, pressure and temperature units, display mode, brightness and system
 * values. When opened with a live link, it shows a loading dialog and refreshData asks BleRW for
 * the PID. Each reply that reaches mIBleRw's onGetValue then requests the next value, until reply
 * 28682 redraws the screen; meanwhile runRefresh ticks every second and gives up after 30 s. The
 * values live in the shared CommData singleton, which fills the views and receives every edit.
 * Edits go through VDialog pop-ups whose dismiss listeners update CommData, send the value through
 * BleRW and redraw.
 */
package com.mimelor.itpms;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mimelor.itpms.comm.BleRW;
import com.mimelor.itpms.comm.CommData;
import com.mimelor.itpms.comm.CommDefine;
import com.mimelor.itpms.comm.IBleRW;
import com.mimelor.itpms.utils.DialogUtils;
import com.mimelor.itpms.utils.L;
import com.mimelor.itpms.utils.PreferenceUtil;
import com.mimelor.itpms.utils.UpgradT501;
import com.mimelor.itpms.utils.Utils;
import com.mimelor.itpms.utils.VDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SettingsActivity extends Activity {

    private static final String TAG = "SettingsActivity";

    @BindView(R.id.llHudSet)
    LinearLayout llHudSet;

    @BindView(R.id.llModelVersion)
    LinearLayout llModelVersion;

    @BindView(R.id.tvModelVersion)
    TextView tvModelVersion;

    @BindView(R.id.ll_show_mode)
    LinearLayout llShowMode;

    @BindView(R.id.tvShowMode)
    TextView tvShowMode;

    @BindView(R.id.ll_brightness)
    LinearLayout llBrightness;

    @BindView(R.id.tvBrightness)
    TextView tvBrightness;

    @BindView(R.id.ll_factory_set)
    LinearLayout mllFactorySet;

    @BindView(R.id.ll_tie_id)
    LinearLayout mllTieId;

    @BindView(R.id.ll_tie_study)
    LinearLayout mllTieStudy;

    @BindView(R.id.ll_tie_switch)
    LinearLayout mllTieSwitch;

    @BindView(R.id.ll_tie_p_unit)
    LinearLayout llTiePUnit;

    @BindView(R.id.tvTiePUnit)
    TextView tvTiePUnit;

    @BindView(R.id.ll_tie_t_unit)
    LinearLayout llTieTUnit;

    @BindView(R.id.tvTieTUnit)
    TextView tvTieTUnit;

    @BindView(R.id.llTieSet)
    LinearLayout mllTieSet;

    @BindView(R.id.ll_tie_set_List)
    LinearLayout mllTieList;

    @BindView(R.id.ll_alarm_set_List)
    LinearLayout mllAlarmList;

    @BindView(R.id.ll_system_set_list)
    LinearLayout mllSystemSetList;

    @BindView(R.id.llAlarmSet)
    LinearLayout mllAlarm;

    @BindView(R.id.llSystemSet)
    LinearLayout mllSystemSet;

    @BindView(R.id.llUnitSet)
    LinearLayout llUnitSet;

    @BindView(R.id.tvVersion)
    TextView mtvVersion;

    @BindView(R.id.tvCheckUpdate)
    TextView mtvCheckUpdate;

    @BindView(R.id.tvCheckModelUpdate)
    TextView mtvMCheckUpdate;

    @BindView(R.id.etTieMaxValue)
    EditText metTieMax;
    @BindView(R.id.tvTieMaxUnit)
    TextView tvTieMaxUnit;

    @BindView(R.id.etTieMinValue)
    EditText metTieMin;
    @BindView(R.id.tvTieMinUnit)
    TextView tvTieMinUnit;

    @BindView(R.id.etTieTempMaxValue)
    EditText metTieTempMax;
    @BindView(R.id.tvTieTempMaxUnit)
    TextView tvTieTempMaxUnit;

    @BindView(R.id.etVoltMaxValue)
    EditText metVoltMax;
    @BindView(R.id.etVoltMinValue)
    EditText metVoltMin;
    @BindView(R.id.etCoolantValue)
    EditText metCoolant;
    @BindView(R.id.etOverSpeedValue)
    EditText metOverSpeed;
    @BindView(R.id.etFatigueDrivingValue)
    EditText metFatigueDriving;
    @BindView(R.id.etGsensor)
    EditText etGsensor;
    @BindView(R.id.etGsensorTime)
    EditText etGsensorTime;
    @BindView(R.id.etTpmsRecvTime)
    EditText etTpmsRecvTime;
    @BindView(R.id.etMinVaildSpeed)
    EditText etMinVaildSpeed;

    @BindView(R.id.ivBack)
    ImageView mivBack;

    /**
     * Shared by the app-version label and the module-version row, so rapid taps on either view add
     * to the same count and reset the same timer.
     */
    long clickTime = 0;
    int clickCount = 0;

    private Handler mMainHandler = null;

    /**
     * Module identity as last shown. onCreate loads it from preferences, and each time refreshData
     * redraws it is replaced with CommData's values; the two unit handlers read PID to decide
     * whether to send a new unit to the module.
     */
    String PID = "";
    String SID = "";
    String SN = "";

    /**
     * Set from CommData when reply 4098 arrives during a refresh chain. version stays 0 until then
     * and chooses the branch taken at reply 28677.
     */
    String pid = "";
    float version = 0.0f;

    /** The firmware version in a "T501 V<number>" PID; an empty PID gives 0. */
    private static float pidVersion(String pid) {
        return pid.isEmpty() ? 0 : Float.valueOf(pid.replace("T501 V", ""));
    }

    /**
     * Receives every reply BleRW delivers while this activity is its callback; onCreate registers
     * it, onActivityResult registers it again and onDestroy clears it.
     */
    IBleRW mIBleRw = new IBleRW() {
        @Override
        public void onGetValue(int id, String value) {
            Log.i(TAG, "onGetValue = id=" + String.format("%X", id) + "=" + value);
            // A dropped link or a reply value of "-1" or "-2" ends the whole refresh. It shows the
            // failure toast, hides the loading dialog and cancels the watchdog, and requests no
            // further read.
            if(BleRW.getInstance().mIsVaildConnect == false || value.equals("-1") || value.equals("-2"))
            {
                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.tip_refresh_set_failed), Toast.LENGTH_LONG).show();
                hideLoading();
                handRefresh.removeCallbacks(runRefresh);
                return;
            }
            // each reply triggers the next read in the refresh chain
            switch (id) {
                case 4097:
                    BleRW.getInstance().getSID();
                    break;
                case 4098:
                    pid = CommData.getInstance().getPID();
                    // The version is parsed from the PID after stripping "T501 V", e.g. "T501
                    // V2.40" gives 2.40, so the pressure unit is read next. An empty PID counts
                    // as version 0; a PID in any other form throws NumberFormatException. Exactly
                    // 2.35 parses to 2.35f, which is not greater than 2.35f, so it takes the older
                    // branch.
                    version = pidVersion(pid);
                    if(version > 2.35f)
                        BleRW.getInstance().getTiePUnit();
                    else
                        BleRW.getInstance().getHudAlarm(CommDefine.SetType.TpmsPressureHigh);
                    break;
                // Replies 16394 and 16396 form a short chain of their own: the first asks for
                // brightness, the second for show mode.
                case 16394:
                    BleRW.getInstance().getBrightness();
                    break;
                case 16396:
                    BleRW.getInstance().getShowMode();
                    break;
                case 20482:
                    // The reply value carries the alarm id just read. The three TPMS alarms are
                    // read in the order high pressure, low pressure, temperature, followed by the
                    // G-sensor; any other id requests nothing further. A non-numeric value throws
                    // NumberFormatException here.
                    int alarmId = Integer.valueOf(value);
                    if(alarmId == CommDefine.SetType.TpmsPressureHigh)
                        BleRW.getInstance().getHudAlarm(CommDefine.SetType.TpmsPressureLow);
                    else if(alarmId == CommDefine.SetType.TpmsPressureLow)
                        BleRW.getInstance().getHudAlarm(CommDefine.SetType.TpmsTemperature);
                    else if(alarmId == CommDefine.SetType.TpmsTemperature)
                        BleRW.getInstance().getGsensor();
                    break;
                case 28677:
                    // Above version 2.45 the shutdown mode is read first, and reply 28709 then
                    // asks for the no-G-sensor shutdown time; modules at or below it ask for that
                    // time directly. The version compared is the one parsed at reply 4098 in the
                    // same chain.
                    if (version > 2.45f)
                        BleRW.getInstance().getShutdownMode();
                    else
                        BleRW.getInstance().getNoGsensorShutDownTime();
                    break;
                case 28679:
                    BleRW.getInstance().getTpmsRecvTime();
                    break;
                case 28682:
                    // 28682 ends the chain. The watchdog is cancelled first, then
                    // refreshData(false) fills every view from CommData and hides the loading
                    // dialog.
                    handRefresh.removeCallbacks(runRefresh);
                    refreshData(false);
                    break;
                case 28688:
                    BleRW.getInstance().getMinVaildSpeed();
                    break;
                // 28703 leads to the temperature-unit read, and 28705 to the same pressure-high
                // alarm read that older modules start from at reply 4098, so both paths then run
                // through the alarm sequence.
                case 28703:
                    BleRW.getInstance().getTieTUnit();
                    break;
                case 28705:
                    BleRW.getInstance().getHudAlarm(CommDefine.SetType.TpmsPressureHigh);
                    break;
                case 28709:
                    BleRW.getInstance().getNoGsensorShutDownTime();
                    break;
            }
        }
    };

    /**
     * Set when a refresh chain starts; runRefresh measures its 30 s limit from this time.
     */
    long startRefreshTime = 0;

    Handler handRefresh = new Handler();
    /**
     * Watchdog for the refresh chain; it reads nothing itself. It reschedules itself every second
     * until more than 30000 ms have passed since startRefreshTime, then shows the failure toast
     * and hides the loading dialog without rescheduling. Apart from that limit, only
     * removeCallbacks elsewhere stops it.
     */
    Runnable runRefresh = new Runnable() {
        @Override
        public void run() {
            // Removing any pending copy first keeps at most one queued run, even if refreshData
            // posts it again while one is waiting.
            handRefresh.removeCallbacks(runRefresh);
            if (System.currentTimeMillis() - startRefreshTime > 30000) {
                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.tip_refresh_set_failed), Toast.LENGTH_LONG).show();
                hideLoading();
            } else {
                handRefresh.postDelayed(runRefresh, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Detaching the BleRW callback and cancelling the watchdog keep later replies and timer
        // ticks from touching views of a finished activity.
        if (mDlgLoading != null)
            mDlgLoading.dismiss();
        BleRW.getInstance().setCallback(null);
        mIBleRw = null;
        handRefresh.removeCallbacks(runRefresh);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ButterKnife.bind(this);

        // Any language code ending in "en" hides the HUD settings section.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("en")) {
            llHudSet.setVisibility(View.GONE);
        }

        // These preference values only cover the time before refreshData, which overwrites all
        // three with CommData's values.
        PID = PreferenceUtil.getString("PID", "");
        SID = PreferenceUtil.getString("SID", "");
        SN = PreferenceUtil.getString("SN", "");

        // The option lists must be loaded before refreshData runs at the end of onCreate, because
        // it indexes them with the stored setting values.
        lsShowMode = Arrays.asList(getResources().getStringArray(R.array.ShowMode));
        lsBrightness = Arrays.asList(getResources().getStringArray(R.array.Brightness));
        lsTiePUnit = Arrays.asList(getResources().getStringArray(R.array.TiePUnit));
        lsTieTUnit = Arrays.asList(getResources().getStringArray(R.array.TieTUnit));
        lsTieSwitch = Arrays.asList(getResources().getStringArray(R.array.TieSwitch));

        mtvVersion.setText("iTpms V" + Utils.getVersionName(this));
        mtvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1 s of the previous one count up, and a slower tap resets the count
                // to 0. The count passes 3 on the fifth rapid tap, which toggles log saving.
                // toggleSaveLog returns the new state.
                if (System.currentTimeMillis() - clickTime < 1000) {
                    clickCount++;
                } else {
                    clickCount = 0;
                }
                clickTime = System.currentTimeMillis();
                if (clickCount > 3) {
                    clickCount = 0;
                    boolean ret = L.toggleSaveLog();
                    if (ret)
                        Toast.makeText(SettingsActivity.this, "开启记录日志功能", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(SettingsActivity.this, "关闭记录日志功能", Toast.LENGTH_LONG).show();
                }
            }
        });

        mtvCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mtvMCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!BleRW.getInstance().mIsVaildConnect) {
                    Toast.makeText(SettingsActivity.this, getString(R.string.disconnect_tip), Toast.LENGTH_LONG).show();
                    return;
                }

                // An empty PID becomes "0" so the update check always gets a string. The "T501 V"
                // prefix is stripped before the check, so "T501 V2.40" is compared as "2.40".
                String sPID = CommData.getInstance().getPID();
                if(sPID.equals(""))
                    sPID = "0";
                Log.i(TAG, "当前版本:" + sPID);
                List<String> listUpdateFile = UpgradT501.getInstance().isUpdateMcu(sPID.replace("T501 V", ""));
                // isUpdateMcu returns an empty list when nothing newer exists. Otherwise this code
                // reads three entries: the new version at index 0, the package file at 1 and the
                // binary file at 2. It passes them, with the current PID, to UpgradActivity.
                if (listUpdateFile.size() == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.version_upgrade_no_new), Toast.LENGTH_LONG).show();
                } else {
                    Log.i(TAG, "检测到更高的硬件升级包。" + listUpdateFile.get(1));
                    Intent intentUpgrad = new Intent(SettingsActivity.this, UpgradActivity.class);
                    intentUpgrad.putExtra("curr_ver", sPID);
                    intentUpgrad.putExtra("new_ver", listUpdateFile.get(0));
                    intentUpgrad.putExtra("new_pkg_file", listUpdateFile.get(1));
                    intentUpgrad.putExtra("new_bin_file", listUpdateFile.get(2));
                    startActivity(intentUpgrad);
                }
            }
        });

        mllTieSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this header can close its own list, and opening it closes the alarm and
                // system lists. Tapping an alarm or system header that is already open does
                // nothing.
                if (mllTieList.getVisibility() == View.VISIBLE) {
                    mllTieList.setVisibility(View.GONE);
                } else {
                    mllTieList.setVisibility(View.VISIBLE);
                    mllAlarmList.setVisibility(View.GONE);
                    mllSystemSetList.setVisibility(View.GONE);
                }
            }
        });

        mllAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mllAlarmList.getVisibility() != View.VISIBLE) {
                    mllAlarmList.setVisibility(View.VISIBLE);
                    mllTieList.setVisibility(View.GONE);
                    mllSystemSetList.setVisibility(View.GONE);
                }
            }
        });

        mllSystemSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mllSystemSetList.getVisibility() != View.VISIBLE) {
                    mllSystemSetList.setVisibility(View.VISIBLE);
                    mllAlarmList.setVisibility(View.GONE);
                    mllTieList.setVisibility(View.GONE);
                }
            }
        });

        mllFactorySet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!BleRW.getInstance().mIsVaildConnect) {
                    Toast.makeText(SettingsActivity.this, getString(R.string.disconnect_tip), Toast.LENGTH_LONG).show();
                    return;
                }

                // Nothing is reset until the confirmation dialog is dismissed with OK.
                VDialog dlg = DialogUtils.showAlart(SettingsActivity.this,
                        getResources().getString(R.string.factory_settings_title),
                        getResources().getString(R.string.factory_settings_tip));
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dlg.getResult() == VDialog.RESULT_OK) {
                            // The defaults go into CommData before BleRW.reset() is called. The
                            // pressures match the bar values used elsewhere, and both unit
                            // settings return to index 0. The caller then receives
                            // RESULT_FIRST_USER and the activity closes.
                            CommData.getInstance().setSetInfoValue(CommDefine.SetType.TpmsPressureHigh, "3.4");
                            CommData.getInstance().setSetInfoValue(CommDefine.SetType.TpmsPressureLow, "1.8");
                            CommData.getInstance().setSetInfoValue(CommDefine.SetType.TpmsTemperature, "85");
                            CommData.getInstance().setSetInfoValue(CommDefine.SetType.ShutdownMode, "0");
                            CommData.getInstance().setSetInfoValue(CommDefine.SetType.ShutdownTime, "30");
                            CommData.getInstance().setSetInfoValue(CommDefine.SetType.BootVolt, "1.7");
                            CommData.getInstance().setSetInfoValue(CommDefine.SetType.TiePUnit, "0");
                            CommData.getInstance().setSetInfoValue(CommDefine.SetType.TieTUnit, "0");
                            BleRW.getInstance().reset();
                            setResult(Activity.RESULT_FIRST_USER);
                            finish();
                        }
                    }
                });
                dlg.show();
            }
        });

        mllTieSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!BleRW.getInstance().mIsVaildConnect) {
                    Toast.makeText(SettingsActivity.this, getString(R.string.disconnect_tip), Toast.LENGTH_LONG).show();
                    return;
                }

                // -1 preselects nothing; the choice index picks which pair of wheel positions to
                // exchange.
                VDialog dlg = DialogUtils.showSingleChoice(SettingsActivity.this, getResources().getString(R.string.tpms_tie_switch_title), lsTieSwitch, -1);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dlg.getResult() == VDialog.RESULT_OK) {
                            // The link is checked again on dismissal because it may have dropped
                            // while the dialog was open.
                            if (!BleRW.getInstance().mIsVaildConnect) {
                                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.disconnect_tip), Toast.LENGTH_LONG).show();
                                return;
                            }
                            String temp;
                            // Each choice writes two stored sensor ids crosswise into their
                            // positions (0 left front, 1 right front, 16 left rear, 17 right rear,
                            // as the labels show). The two preference entries are swapped only
                            // when both setTpmsID calls return true. If the first write succeeds
                            // and the second fails, the preferences stay as they were.
                            switch (dlg.getSingleChoiceIndex()) {
                                case 0: { // 换左右前轮
                                    // Example: with LFID "A" and RFID "B", position 0 gets "B" and
                                    // position 1 gets "A"; afterwards LFID holds "B" and RFID
                                    // holds "A".
                                    if(BleRW.getInstance().setTpmsID(0, PreferenceUtil.getString("RFID", ""))) {                // 左前
                                        if(BleRW.getInstance().setTpmsID(1, PreferenceUtil.getString("LFID", ""))) {            // 右前
                                            temp = PreferenceUtil.getString("LFID", "");
                                            PreferenceUtil.putString("LFID", PreferenceUtil.getString("RFID", ""));
                                            PreferenceUtil.putString("RFID", temp);
                                        }
                                    }
                                } break;
                                case 1: { // 换左右后轮
                                    if(BleRW.getInstance().setTpmsID(16, PreferenceUtil.getString("RRID", ""))){ // 左后
                                        if(BleRW.getInstance().setTpmsID(17, PreferenceUtil.getString("LRID", ""))){ // 右后
                                            temp = PreferenceUtil.getString("LRID", "");
                                            PreferenceUtil.putString("LRID", PreferenceUtil.getString("RRID", ""));
                                            PreferenceUtil.putString("RRID", temp);
                                        }
                                    }
                                } break;

                                case 2: // 换前后左轮
                                {
                                    if(BleRW.getInstance().setTpmsID(0, PreferenceUtil.getString("LRID", ""))) {             // 左前
                                        if(BleRW.getInstance().setTpmsID(16, PreferenceUtil.getString("LFID", ""))) {             // 左后
                                            temp = PreferenceUtil.getString("LFID", "");
                                            PreferenceUtil.putString("LFID", PreferenceUtil.getString("LRID", ""));
                                            PreferenceUtil.putString("LRID", temp);
                                        }
                                    }
                                } break;

                                case 3: { // 换前后右轮
                                    if(BleRW.getInstance().setTpmsID(1, PreferenceUtil.getString("RRID", ""))){ //右前 换 右后
                                        if(BleRW.getInstance().setTpmsID(17, PreferenceUtil.getString("RFID", ""))){ //右后 换 右前
                                            temp = PreferenceUtil.getString("RFID", "");
                                            PreferenceUtil.putString("RFID", PreferenceUtil.getString("RRID", ""));
                                            PreferenceUtil.putString("RRID", temp);
                                        }
                                    }
                                } break;

                                // The diagonal swaps follow the same pattern: position 0 takes
                                // RRID and position 17 takes LFID, then those two preference
                                // entries trade values.
                                case 4: { // 左前轮换右后轮
                                    if(BleRW.getInstance().setTpmsID(0, PreferenceUtil.getString("RRID", ""))){ //左前 换 右后
                                        if(BleRW.getInstance().setTpmsID(17, PreferenceUtil.getString("LFID", ""))){ //右后 换 左前
                                            temp = PreferenceUtil.getString("LFID", "");
                                            PreferenceUtil.putString("LFID", PreferenceUtil.getString("RRID", ""));
                                            PreferenceUtil.putString("RRID", temp);
                                        }
                                    }
                                } break;

                                case 5:{ // 右前轮换左后轮
                                    if(BleRW.getInstance().setTpmsID(1, PreferenceUtil.getString("LRID", ""))){ //右前 换 左后
                                        if(BleRW.getInstance().setTpmsID(16, PreferenceUtil.getString("RFID", ""))){ //左后 换 右前
                                            temp = PreferenceUtil.getString("RFID", "");
                                            PreferenceUtil.putString("RFID", PreferenceUtil.getString("LRID", ""));
                                            PreferenceUtil.putString("LRID", temp);
                                        }
                                    }
                                } break;
                            }
                        }
                    }
                });
                dlg.show();
            }
        });

        mllTieId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!BleRW.getInstance().mIsVaildConnect) {
                    Toast.makeText(SettingsActivity.this, getString(R.string.disconnect_tip), Toast.LENGTH_LONG).show();
                    return;
                }
                // Request code 1. Whatever the result, onActivityResult registers mIBleRw again as
                // BleRW's callback.
                startActivityForResult(new Intent(SettingsActivity.this, TpmsIdEditActivity.class), 1);
            }
        });

        mllTieStudy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other rows, this one opens its dialog without checking the link.
                VDialog dlg = DialogUtils.showAlart(SettingsActivity.this, getResources().getString(R.string.title_activity_study), getResources().getString(R.string.study_tip_0));
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dlg.getResult() == VDialog.RESULT_OK) {
                            startActivity(new Intent(SettingsActivity.this, StudyCodeActivity.class));
                        }
                    }
                });
                dlg.show();
            }
        });

        llShowMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!BleRW.getInstance().mIsVaildConnect) {
                    Toast.makeText(SettingsActivity.this, getString(R.string.disconnect_tip), Toast.LENGTH_LONG).show();
                    return;
                }

                // The stored value is a list index and preselects the current choice;
                // Integer.valueOf throws if the stored text is not numeric.
                CommDefine.SetInfo siShowMode = CommData.getInstance().getSetInfo(CommDefine.SetType.ShowMode);
                VDialog dlg = DialogUtils.showSingleChoice(SettingsActivity.this,
                        getResources().getString(R.string.show_mode_title),
                        lsShowMode,
                        Integer.valueOf(siShowMode.value));
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Only an OK dismissal changes anything: the label, then CommData, then
                        // the module are updated in that order.
                        if (dlg.getResult() == VDialog.RESULT_OK) {
                            tvShowMode.setText(lsShowMode.get(dlg.getSingleChoiceIndex()));
                            siShowMode.value = "" + dlg.getSingleChoiceIndex();
                            CommData.getInstance().setSetInfo(CommDefine.SetType.ShowMode, siShowMode);
                            // The module receives the index plus one while CommData keeps the
                            // plain index: choosing the first entry stores "0" and sends 1.
                            BleRW.getInstance().setShowMode(dlg.getSingleChoiceIndex() + 1);
                        }
                    }
                });
                dlg.show();
            }
        });

        llBrightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!BleRW.getInstance().mIsVaildConnect) {
                    Toast.makeText(SettingsActivity.this, getString(R.string.disconnect_tip), Toast.LENGTH_LONG).show();
                    return;
                }

                CommDefine.SetInfo siBrightness = CommData.getInstance().getSetInfo(CommDefine.SetType.Brightness);
                VDialog dlg = DialogUtils.showSingleChoice(SettingsActivity.this,
                        getResources().getString(R.string.brightness_title),
                        lsBrightness,
                        Integer.valueOf(siBrightness.value));
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dlg.getResult() == VDialog.RESULT_OK) {
                            tvBrightness.setText(lsBrightness.get(dlg.getSingleChoiceIndex()));
                            siBrightness.value = "" + dlg.getSingleChoiceIndex();
                            CommData.getInstance().setSetInfo(CommDefine.SetType.Brightness, siBrightness);
                            // The first entry sends mode 0 with level 3; any other index i sends
                            // mode 1 with level i, so index 2 gives setBrightness(1, 2). CommData
                            // stores the index in both cases.
                            if (dlg.getSingleChoiceIndex() == 0)
                                BleRW.getInstance().setBrightness(0, 3);
                            else
                                BleRW.getInstance().setBrightness(1, dlg.getSingleChoiceIndex());
                        }
                    }
                });
                dlg.show();
            }
        });

        llTiePUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!BleRW.getInstance().mIsVaildConnect) {
                    Toast.makeText(SettingsActivity.this, getString(R.string.disconnect_tip), Toast.LENGTH_LONG).show();
                    return;
                }

                // The stored pressure-unit index preselects the dialog and, after OK, indexes
                // lsTiePUnit for every unit label.
                CommDefine.SetInfo siTiePUnit = CommData.getInstance().getSetInfo(CommDefine.SetType.TiePUnit);
                VDialog dlg = DialogUtils.showSingleChoice(SettingsActivity.this,
                        getResources().getString(R.string.tie_p_unit_title),
                        lsTiePUnit,
                        Integer.valueOf(siTiePUnit.value));
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dlg.getResult() == VDialog.RESULT_OK) {
                            // The new unit index is stored in CommData before the threshold texts
                            // are read back below, so those reads already see the new unit.
                            tvTiePUnit.setText(lsTiePUnit.get(dlg.getSingleChoiceIndex()));
                            siTiePUnit.value = "" + dlg.getSingleChoiceIndex();
                            CommData.getInstance().setSetInfo(CommDefine.SetType.TiePUnit, siTiePUnit);
                            // The threshold texts are refilled from CommData, which shows the
                            // stored bar values in the new unit.
                            metTieMax.setText(CommData.getInstance().getSetInfoValue(CommDefine.SetType.TpmsPressureHigh));
                            tvTieMaxUnit.setText(lsTiePUnit.get(dlg.getSingleChoiceIndex()));
                            metTieMin.setText(CommData.getInstance().getSetInfoValue(CommDefine.SetType.TpmsPressureLow));
                            tvTieMinUnit.setText(lsTiePUnit.get(dlg.getSingleChoiceIndex()));

                            // Uses the PID field. Until a non-connected refresh or the end of the
                            // refresh chain sets it from CommData, that field holds the value
                            // loaded from preferences. An empty PID counts as version 0; any other
                            // non-"T501 V<number>" PID throws NumberFormatException here.
                            float ver = pidVersion(PID);
                            if(ver > 2.35f) {
                                BleRW.getInstance().setTiePUnit(dlg.getSingleChoiceIndex());
                            }
                        }
                    }
                });
                dlg.show();
            }
        });

        llTieTUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!BleRW.getInstance().mIsVaildConnect) {
                    Toast.makeText(SettingsActivity.this, getString(R.string.disconnect_tip), Toast.LENGTH_LONG).show();
                    return;
                }

                // The stored temperature-unit index preselects the dialog, as with the pressure
                // unit.
                CommDefine.SetInfo siTieTUnit = CommData.getInstance().getSetInfo(CommDefine.SetType.TieTUnit);
                VDialog dlg = DialogUtils.showSingleChoice(SettingsActivity.this,
                        getResources().getString(R.string.tie_t_unit_title),
                        lsTieTUnit,
                        Integer.valueOf(siTieTUnit.value));
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dlg.getResult() == VDialog.RESULT_OK) {
                            // As with pressure, the unit index is stored first and the temperature
                            // limit is then read back from CommData.
                            tvTieTUnit.setText(lsTieTUnit.get(dlg.getSingleChoiceIndex()));
                            siTieTUnit.value = "" + dlg.getSingleChoiceIndex();
                            CommData.getInstance().setSetInfo(CommDefine.SetType.TieTUnit, siTieTUnit);
                            // The limit is parsed as a float and truncated for display, so "85.0"
                            // shows as 85 and "85.9" also as 85.
                            metTieTempMax.setText("" + Float.valueOf(CommData.getInstance().getSetInfoValue(CommDefine.SetType.TpmsTemperature)).intValue());
                            tvTieTempMaxUnit.setText(lsTieTUnit.get(dlg.getSingleChoiceIndex()));

                            // The module is told the new temperature unit only above PID version
                            // 2.35, gated the same way as the pressure unit.
                            float ver = pidVersion(PID);
                            if(ver > 2.35f) {
                                BleRW.getInstance().setTieTUnit(dlg.getSingleChoiceIndex());
                            }
                        }
                    }
                });
                dlg.show();
            }
        });

        llModelVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same counter as the app-version label, so the fifth rapid tap counted
                // across both views opens the debug prompt here.
                if (System.currentTimeMillis() - clickTime < 1000) {
                    clickCount++;
                } else {
                    clickCount = 0;
                }
                clickTime = System.currentTimeMillis();
                if (clickCount > 3) {
                    clickCount = 0;
                    VDialog dlg = DialogUtils.showEditPwdDialog(SettingsActivity.this, getResources().getString(R.string.title_activity_debug), getResources().getString(R.string.debug_tip), 6);
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Only an OK dismissal with the matching code opens DebugActivity; a
                            // wrong code shows an error toast, and a cancel does nothing.
                            if (dlg.getResult() == VDialog.RESULT_OK) {
                                if (dlg.getsValue().equals("150413")) {
                                    Log.i(TAG, "debug password accepted");
                                    Intent intent = new Intent(SettingsActivity.this, DebugActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.debug_tip_pwd_err), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                    dlg.show();
                }

            }
        });

        mivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each field listed here shares one listener, which branches on the clicked view's id.
        metTieMax.setOnClickListener(editTextClick);
        metTieMin.setOnClickListener(editTextClick);
        metTieTempMax.setOnClickListener(editTextClick);
        etGsensor.setOnClickListener(editTextClick);
        etGsensorTime.setOnClickListener(editTextClick);
        etTpmsRecvTime.setOnClickListener(editTextClick);
        etMinVaildSpeed.setOnClickListener(editTextClick);

        // With a live link, the loading dialog covers the read chain; without one, the views are
        // filled at once from CommData.
        if (BleRW.getInstance().mIsVaildConnect) {
            showLoading(getResources().getString(R.string.tip_refresh_settings));
            refreshData(true);
        } else {
            refreshData(false);
        }

        // Registered on every open, whether or not a link is present.
        BleRW.getInstance().setCallback(mIBleRw);
    }

    /**
     * The setting being edited. It is kept in fields because the dismiss listener reads it after
     * the dialog closes, and each click on an edit field replaces it.
     */
    CommDefine.SetInfo si = null;
    int siID = 0;
    View.OnClickListener editTextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!BleRW.getInstance().mIsVaildConnect) {
                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.disconnect_tip), Toast.LENGTH_LONG).show();
                return;
            }
            String strTitle = "";
            // A view id not listed leaves strTitle empty, which ends the click below; siID then
            // keeps its earlier value.
            switch (v.getId()) {
                case R.id.etTpmsRecvTime:
                    siID = CommDefine.SetType.TPMSRecvTime;
                    strTitle = v.getResources().getString(R.string.tpms_recv_time_title);
                    break;
                case R.id.etCoolantValue:
                    siID = CommDefine.SetType.Coolant;
                    strTitle = v.getResources().getString(R.string.alarm_coolant_title);
                    break;
                case R.id.etOverSpeedValue:
                    siID = CommDefine.SetType.Overspeed;
                    strTitle = v.getResources().getString(R.string.alarm_overspeed_title);
                    break;
                case R.id.etFatigueDrivingValue:
                    siID = CommDefine.SetType.FatigueDriving;
                    strTitle = v.getResources().getString(R.string.alarm_fatigue_driving_title);
                    break;
                case R.id.etVoltMinValue:
                    siID = CommDefine.SetType.VoltLow;
                    strTitle = v.getResources().getString(R.string.alarm_volt_min_title);
                    break;
                case R.id.etVoltMaxValue:
                    siID = CommDefine.SetType.VoltHigh;
                    strTitle = v.getResources().getString(R.string.alarm_volt_max_title);
                    break;
                case R.id.etTieMaxValue:
                    siID = CommDefine.SetType.TpmsPressureHigh;
                    strTitle = v.getResources().getString(R.string.alarm_tie_max_title);
                    break;
                case R.id.etTieMinValue:
                    siID = CommDefine.SetType.TpmsPressureLow;
                    strTitle = v.getResources().getString(R.string.alarm_tie_min_title);
                    break;
                case R.id.etTieTempMaxValue:
                    siID = CommDefine.SetType.TpmsTemperature;
                    strTitle = v.getResources().getString(R.string.alarm_tie_temp_max_title);
                    break;
                case R.id.etGsensor:
                    siID = CommDefine.SetType.Gsensor;
                    strTitle = v.getResources().getString(R.string.gsensor_title);
                    break;
                case R.id.etGsensorTime:
                    siID = CommDefine.SetType.GsensorShutdownTime;
                    strTitle = v.getResources().getString(R.string.shutdown_time_title);
                    break;
                case R.id.etMinVaildSpeed:
                    siID = CommDefine.SetType.MinVaildSpeed;
                    strTitle = v.getResources().getString(R.string.min_vaild_speed_title);
                    break;
            }
            // A null SetInfo, like an unmatched view, ends the click without a dialog.
            si = CommData.getInstance().getSetInfo(siID);
            if (strTitle.equals("") || si == null)
                return;

            // Limits are kept in bar and degrees Celsius and converted only to set the dialog's
            // range; unit index 0 leaves them as they are. Example: a 4.0 bar limit becomes
            // 58.0151 in psi or 400 in kPa, and an 85 degree limit becomes 185 in Fahrenheit.
            float maxValue = si.maxValue;
            float minValue = si.minValue;
            if (siID == CommDefine.SetType.TpmsPressureLow
                    || siID == CommDefine.SetType.TpmsPressureHigh) {
                int unitid = Integer.valueOf(CommData.getInstance().getSetInfo(CommDefine.SetType.TiePUnit).value);
                switch (unitid) {
                    case 1: // PSi
                        maxValue = maxValue * 14.503775f;
                        minValue = minValue * 14.503775f;
                        break;
                    case 2: // kPa
                        maxValue = maxValue * 100.0f;
                        minValue = minValue * 100.0f;
                        break;
                }
            }
            if(siID == CommDefine.SetType.TpmsTemperature) {
                int unitid = Integer.valueOf(CommData.getInstance().getSetInfo(CommDefine.SetType.TieTUnit).value);
                switch (unitid) {
                    case 1: // ℉华氏度
                        maxValue = maxValue * 1.8f + 32;
                        minValue = minValue * 1.8f + 32;
                        break;
                }
            }

            // The starting value is CommData's text for the setting parsed as a float, so a
            // non-numeric stored text throws NumberFormatException here.
            VDialog dlg = DialogUtils.showEditNumDialog(v.getContext(), strTitle, Float.valueOf(CommData.getInstance().getSetInfoValue(siID)), si.decLen, maxValue, minValue);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dlg.getResult() == VDialog.RESULT_OK) {
                        float value = dlg.getfValue();
                        // The entered value is converted back to bar before it is stored or sent:
                        // 36 psi × 0.0689 = 2.4804, and 240 kPa / 100 = 2.4.
                        if (siID == CommDefine.SetType.TpmsPressureHigh
                                || siID == CommDefine.SetType.TpmsPressureLow) {
                            int unitid = Integer.valueOf(CommData.getInstance().getSetInfo(CommDefine.SetType.TiePUnit).value);
                            switch (unitid) {
                                case 1: // PSi
                                    value = value * 0.0689f;
                                    break;
                                case 2: // Kpa
                                    value = value / 100.0f;
                                    break;
                            }
                        }
                        // Fahrenheit goes back to Celsius: 185 gives (185 − 32) / 1.8 = 85.
                        if(siID == CommDefine.SetType.TpmsTemperature) {
                            int unitid = Integer.valueOf(CommData.getInstance().getSetInfo(CommDefine.SetType.TieTUnit).value);
                            switch (unitid) {
                                case 1: // ℉
                                    value = (value - 32) / 1.8f;
                                    break;
                            }
                        }

                        // With decLen 0 the stored text is truncated to a whole number, so 29.9 is
                        // stored as "29"; otherwise the float's own string is stored, such as
                        // "2.4804". The untruncated value is what the group 0 call below sends.
                        if(si.decLen == 0)
                            si.value = String.valueOf(Float.valueOf(value).intValue());
                        else
                            si.value = String.valueOf(value);
                        CommData.getInstance().setSetInfo(siID, si);

                        // the id's high byte selects the command group, the low byte the item
                        int iType = siID / 256;
                        // Example: siID 515 gives group 2, item 3, which calls setHudShutdownTime.
                        // Group 0 sends the float to setHudAlarm with si.valueType, and any group
                        // or item not listed sends nothing.
                        int iID = siID % 256;
                        switch (iType) {
                            case 0:
                                // Group 0 is the only path that passes the converted float itself;
                                // every other call below truncates it to an int first.
                                BleRW.getInstance().setHudAlarm(iID, value, si.valueType);
                                break;
                            case 1:
                                BleRW.getInstance().setHudFuelConff(iID, Float.valueOf(value).intValue());
                                break;
                            case 2:
                                switch (iID) {
                                    case 1:
                                        BleRW.getInstance().setHudSpeedConff(Float.valueOf(value).intValue());
                                        break;
                                    case 3:
                                        BleRW.getInstance().setHudShutdownTime(Float.valueOf(value).intValue());
                                        break;
                                    case 4:
                                        // The boot voltage is sent multiplied by 1000 and
                                        // truncated, so 1.7 becomes 1700.
                                        BleRW.getInstance().setHudBootVolt(Float.valueOf(value * 1000).intValue());
                                        break;
                                    case 5:
                                        BleRW.getInstance().setGsensor(Float.valueOf(value).intValue());
                                        break;
                                    case 7:
                                        BleRW.getInstance().setNoGsensorShutDownTime(Float.valueOf(value).intValue());
                                        break;
                                    case 9:
                                        BleRW.getInstance().setTpmsRecvTime(Float.valueOf(value).intValue());
                                        break;
                                    case 10:
                                        BleRW.getInstance().setMinVaildSpeed(Float.valueOf(value).intValue());
                                        break;
                                }
                                break;
                        }
                        // Redraws every field from CommData straight away, without waiting for a
                        // module reply.
                        refreshData(false);
                    }
                }
            });
            dlg.show();
        }
    };

    /**
     * With reRefresh and a live link, only the chain's first read is sent and the watchdog is
     * armed; the views are filled later, when reply 28682 calls this again with false. In every
     * other case, including reRefresh with no link, the views are filled immediately.
     */
    public void refreshData(boolean reRefresh) {
        if (reRefresh && BleRW.getInstance().mIsVaildConnect) {
            BleRW.getInstance().getPID();
            startRefreshTime = System.currentTimeMillis();
            handRefresh.postDelayed(runRefresh, 1000);
        } else {
            metTieMax.setText(CommData.getInstance().getSetInfoValue(CommDefine.SetType.TpmsPressureHigh));
            // Unit settings hold list indexes. An index outside the option list throws
            // IndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
            tvTieMaxUnit.setText(lsTiePUnit.get(Integer.valueOf(CommData.getInstance().getSetInfo(CommDefine.SetType.TiePUnit).value)));
            metTieMin.setText(CommData.getInstance().getSetInfoValue(CommDefine.SetType.TpmsPressureLow));
            tvTieMinUnit.setText(lsTiePUnit.get(Integer.valueOf(CommData.getInstance().getSetInfo(CommDefine.SetType.TiePUnit).value)));
            tvTiePUnit.setText(lsTiePUnit.get(Integer.valueOf(CommData.getInstance().getSetInfo(CommDefine.SetType.TiePUnit).value)));

            // Temperature is shown as a truncated whole number, the same way as in the unit
            // handler.
            metTieTempMax.setText("" + Float.valueOf(CommData.getInstance().getSetInfoValue(CommDefine.SetType.TpmsTemperature)).intValue());
            tvTieTempMaxUnit.setText(lsTieTUnit.get(Integer.valueOf(CommData.getInstance().getSetInfo(CommDefine.SetType.TieTUnit).value)));
            tvTieTUnit.setText(lsTieTUnit.get(Integer.valueOf(CommData.getInstance().getSetInfo(CommDefine.SetType.TieTUnit).value)));

            etGsensor.setText(CommData.getInstance().getSetInfoValue(CommDefine.SetType.Gsensor));
            etGsensorTime.setText(CommData.getInstance().getSetInfoValue(CommDefine.SetType.GsensorShutdownTime));
            etTpmsRecvTime.setText(CommData.getInstance().getSetInfoValue(CommDefine.SetType.TPMSRecvTime));
            etMinVaildSpeed.setText(CommData.getInstance().getSetInfoValue(CommDefine.SetType.MinVaildSpeed));

            CommDefine.SetInfo siShowMode = CommData.getInstance().getSetInfo(CommDefine.SetType.ShowMode);
            tvShowMode.setText(lsShowMode.get(Integer.valueOf(siShowMode.value)));
            CommDefine.SetInfo siBrightness = CommData.getInstance().getSetInfo(CommDefine.SetType.Brightness);
            tvBrightness.setText(lsBrightness.get(Integer.valueOf(siBrightness.value)));

            // The three identity fields are replaced with CommData's values. The module info then
            // shows each as a label and value on its own line.
            SN = CommData.getInstance().getSN();
            PID = CommData.getInstance().getPID();
            SID = CommData.getInstance().getSID();
            tvModelVersion.setText(
                    String.format("%s：%s\n%s：%s\n%s：%s",
                            getResources().getString(R.string.module_info_pid), PID,
                            getResources().getString(R.string.module_info_sid), SID,
                            getResources().getString(R.string.module_info_sn), SN));
            // Hiding the loading dialog here ends the visible refresh on both the direct path and
            // the end of the read chain.
            hideLoading();
        }
    }

    Dialog mDlgLoading = null;

    /**
     * The dialog is created once and reused; later calls only change its tipTextView text, and
     * only when that view exists.
     */
    public void showLoading(String strText) {
        if (mDlgLoading == null) {
            mDlgLoading = DialogUtils.showLoadingDialog(this, strText);
        }else {
            TextView tv = (TextView) mDlgLoading.findViewById(R.id.tipTextView);
            if(tv != null)
                tv.setText(strText);
        }
        mDlgLoading.show();
    }

    public void hideLoading() {
        // hide keeps the dialog so showLoading can reuse it; it is dismissed only in onDestroy.
        if (mDlgLoading != null)
            mDlgLoading.hide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request code and result, making this activity's listener BleRW's callback
        // again.
        BleRW.getInstance().setCallback(mIBleRw);
    }


    /**
     * Option texts loaded in onCreate. Stored settings are indexes into these lists, and the
     * choice dialogs return indexes into them.
     */
    List<String> lsShowMode;
    List<String> lsBrightness;
    List<String> lsTiePUnit;
    List<String> lsTieTUnit;
    List<String> lsTieSwitch;
}
