/*
 * Runs a debug screen for the device reached through BleRW. It shows two settings, a TPMS receive
 * time and a shutdown mode; each is edited in a dialog, stored in CommData and sent with BleRW. It
 * also lists five readings that can be polled. onCreate pairs each reading row with its value view
 * and label in commList, and a position in that list is the shared _index used by updateUI, the
 * Start button and the BleRW callback. While polling, each reply is shown and the same reading is
 * requested again, until _isExitComm turns true. Every shown reply is also prepended to an
 * in-memory log that can be saved to external storage or copied to the clipboard.
 */
package com.mimelor.itpms;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimelor.itpms.comm.BleRW;
import com.mimelor.itpms.comm.CommData;
import com.mimelor.itpms.comm.CommDefine;
import com.mimelor.itpms.comm.IBleRW;
import com.mimelor.itpms.utils.DialogUtils;
import com.mimelor.itpms.utils.VDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Describe: 调试Activity
 */
public class DebugActivity extends Activity {
    private static final String TAG = "DebugActivity";

    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.llSet)
    LinearLayout llSet;
    @BindView(R.id.ll_set_List)
    LinearLayout ll_set_List;
    @BindView(R.id.etTpmsRecvTime)
    EditText etTpmsRecvTime;
    @BindView(R.id.llMode)
    LinearLayout llMode;
    @BindView(R.id.tvMode)
    TextView tvMode;
    @BindView(R.id.llDebug)
    LinearLayout llDebug;
    @BindView(R.id.ll_debug_List)
    LinearLayout ll_debug_List;
    @BindView(R.id.llShutdownTime)
    LinearLayout llShutdownTime;
    @BindView(R.id.llDeviceState)
    LinearLayout llDeviceState;
    @BindView(R.id.llGsensor)
    LinearLayout llGsensor;
    @BindView(R.id.llBattery)
    LinearLayout llBattery;
    @BindView(R.id.llSolar)
    LinearLayout llSolar;
    @BindView(R.id.tvShutdownTime)
    TextView tvShutdownTime;
    @BindView(R.id.tvDeviceState)
    TextView tvDeviceState;
    @BindView(R.id.tvGsonser)
    TextView tvGsensor;
    @BindView(R.id.tvBattery)
    TextView tvBattery;
    @BindView(R.id.tvSolar)
    TextView tvSolar;
    @BindView(R.id.btnStart)
    Button btnStart;
    @BindView(R.id.btnSave)
    Button btnSave;
    @BindView(R.id.btnCopy)
    Button btnCopy;
    @BindView(R.id.tvLog)
    TextView tvLog;

    /**
     * Position in commList of the selected reading row. It starts at -1 so that updateUI(0) in
     * onCreate passes its change check and paints the row backgrounds.
     */
    int _index = -1;
    /**
     * True while polling is stopped. onGetValue re-requests a reading only while this is false.
     * Back, onDestroy, a row change and the device-state reply all set it back to true.
     */
    boolean _isExitComm = true;
    int delay = 1000;
    /**
     * Shutdown mode labels; the stored ShutdownMode value is read as an index into this list.
     */
    List<String> lsMode;
    /**
     * Log text with the newest entry first. It is never trimmed; only the on-screen copy is cut to
     * 512 characters.
     */
    StringBuffer sbLog = new StringBuffer();

    /**
     * Ties one reading row to the TextView that shows its latest value and to the label used in
     * the log.
     */
    class DebugCommData {
        LinearLayout ll;
        TextView tv;
        String name;
    }

    /**
     * The order of the adds in onCreate fixes the indices the switches use: 0 shutdown time, 1
     * device state, 2 G-sensor, 3 battery, 4 solar. Those switches in onGetValue and onllClick
     * must stay in step with it.
     */
    public List<DebugCommData> commList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        // Must run after setContentView and before any view field is touched, because it fills the
        // @BindView fields and attaches the @OnClick handler.
        ButterKnife.bind(this);

        lsMode = Arrays.asList(getResources().getStringArray(R.array.ShutdownMode));

        DebugCommData cd = new DebugCommData();
        cd.ll = llShutdownTime;
        cd.tv = tvShutdownTime;
        cd.name = getResources().getString(R.string.debug_shutdown_time);
        commList.add(cd);

        cd = new DebugCommData();
        cd.ll = llDeviceState;
        cd.tv = tvDeviceState;
        cd.name = getResources().getString(R.string.debug_deviec_state);
        commList.add(cd);

        cd = new DebugCommData();
        cd.ll = llGsensor;
        cd.tv = tvGsensor;
        cd.name = getResources().getString(R.string.debug_gesenser);
        commList.add(cd);

        cd = new DebugCommData();
        cd.ll = llBattery;
        cd.tv = tvBattery;
        cd.name = getResources().getString(R.string.debug_battery);
        commList.add(cd);

        cd = new DebugCommData();
        cd.ll = llSolar;
        cd.tv = tvSolar;
        cd.name = getResources().getString(R.string.debug_solar);
        commList.add(cd);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the stop flag first, so a reply that arrives while the activity finishes
                // does not send another request.
                _isExitComm = true;
                DebugActivity.this.setResult(Activity.RESULT_CANCELED);
                DebugActivity.this.finish();
            }
        });

        // From here on, BleRW replies arrive in mIBleRw.onGetValue, which reads _index to decide
        // what to do.
        BleRW.getInstance().setCallback(mIBleRw);

        /**
         * 设置列表和调试列表互斥，只显示其中一个
         */
        ll_set_List.setVisibility(View.GONE);
        // Both lists start hidden. Tapping either header row shows its own list and hides the
        // other, so at most one is visible.
        ll_debug_List.setVisibility(View.GONE);
        llSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_set_List.setVisibility(View.VISIBLE);
                ll_debug_List.setVisibility(View.GONE);
            }
        });
        llDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_set_List.setVisibility(View.GONE);
                ll_debug_List.setVisibility(View.VISIBLE);
            }
        });

        etTpmsRecvTime.setText(CommData.getInstance().getSetInfoValue(CommDefine.SetType.TPMSRecvTime));
        etTpmsRecvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every action that talks to the device first checks mIsVaildConnect and only
                // shows a toast when it is false.
                if (BleRW.getInstance().mIsVaildConnect == false) {
                    Toast.makeText(DebugActivity.this, getResources().getString(R.string.disconnect_tip), Toast.LENGTH_LONG).show();
                } else {
                    final CommDefine.SetInfo si = CommData.getInstance().getSetInfo(CommDefine.SetType.TPMSRecvTime);
                    if (si != null) {
                        // The current value is parsed as a float for the dialog, and the decimals,
                        // maximum and minimum come from the SetInfo. A stored value that is not
                        // numeric makes Float.valueOf throw here.
                        final VDialog dlg = DialogUtils.showEditNumDialog(v.getContext(), v.getResources().getString(R.string.tpms_recv_time_title),
                                Float.valueOf(CommData.getInstance().getSetInfoValue(CommDefine.SetType.TPMSRecvTime)).floatValue(),
                                si.decLen, si.maxValue, si.minValue);

                        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Cancelling or dismissing the dialog changes nothing; only an OK
                                // result is applied.
                                if (dlg.getResult() == VDialog.RESULT_OK) {
                                    float value = dlg.getfValue();
                                    // With no decimals the value is truncated toward zero before
                                    // it is stored: a dialog value of 12.7 becomes 12 and is
                                    // stored as "12". Otherwise "12.7" is stored.
                                    if (si.decLen == 0) {
                                        int temp = Float.valueOf(value).intValue();
                                        si.value = String.valueOf(temp);
                                    } else {
                                        si.value = String.valueOf(value);
                                    }
                                    CommData.getInstance().setSetInfo(CommDefine.SetType.TPMSRecvTime, si);
                                    etTpmsRecvTime.setText(CommData.getInstance().getSetInfoValue(CommDefine.SetType.TPMSRecvTime));
                                    // The device always receives the truncated integer, even when
                                    // decLen allows decimals.
                                    BleRW.getInstance().setTpmsRecvTime(Float.valueOf(value).intValue());
                                }
                            }
                        });
                        dlg.show();
                    }
                }
            }
        });

        // The stored mode string is parsed as an index, so "1" shows the second label. A value
        // outside the range of lsMode throws here.
        tvMode.setText(lsMode.get(Integer.valueOf(CommData.getInstance().getSetInfo(CommDefine.SetType.ShutdownMode).value)));
        llMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BleRW.getInstance().mIsVaildConnect == false) {
                    Toast.makeText(DebugActivity.this, getResources().getString(R.string.disconnect_tip), Toast.LENGTH_LONG).show();
                } else {
                    final CommDefine.SetInfo siMode = CommData.getInstance().getSetInfo(CommDefine.SetType.ShutdownMode);
                    final VDialog dlg = DialogUtils.showSingleChoice(DebugActivity.this, "工作模式"
                            , lsMode, Integer.valueOf(siMode.value));
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (dlg.getResult() == VDialog.RESULT_OK) {
                                tvMode.setText(lsMode.get(dlg.getSingleChoiceIndex()));
                                // The choice is stored as a decimal string so the parse at
                                // onCreate reads it back as the same index.
                                siMode.value = dlg.getSingleChoiceIndex() + "";
                                CommData.getInstance().setSetInfo(CommDefine.SetType.ShutdownMode, siMode);
                                BleRW.getInstance().setShutdownMode(dlg.getSingleChoiceIndex());
                            }
                        }
                    });
                    dlg.show();
                }
            }
        });

        // Selects the first reading row. _index is -1 before this call, so after it _index always
        // lies in 0..4.
        updateUI(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the re-request loop; onGetValue keeps checking this flag.
        _isExitComm = true;
    }

    IBleRW mIBleRw = new IBleRW() {
        @Override
        public void onGetValue(int id, String value) {
            // The id is logged in hex; an id of 26 prints as "1A".
            Log.i(TAG, "onGetValue = id=" + String.format("%X", id) + "=" + value);
            //工作状态回调 特殊处理
            if (_index == 1) {
                String strState = "";
                String ch = "0";
                for (int i = 0; i < value.length(); i++) {
                    ch = value.substring(i, i + 1);
                    switch (i) {
                        case 4:
                            if (ch.equals("1")) {
                                strState += " 正常工作";
                            } else {
                                strState += " 待机休眠";
                            }
                            break;

                        case 5:
                            if (ch.equals("1")) {
                                strState += " 生产状态";
                            } else {
                                strState += " 交货状态";
                            }
                            break;

                        case 6:
                            if (ch.equals("1")) {
                                strState += " 硬件:合法";
                            } else {
                                strState += " 硬件:不合法";
                            }
                            break;

                        case 7:
                            if (ch.equals("1")) {
                                strState += " 硬件:激活";
                            } else {
                                strState += " 硬件:未激活";
                            }
                            break;
                    }
                }
                // The raw value is logged first and then the decoded labels. Because the log is
                // newest-first, the labels appear above the raw line.
                updateValue(value);
                updateValue(strState);

                // Device state is one-shot: after one reply, polling is off and the button goes
                // back to start.
                _isExitComm = true;
                btnStart.setText("开始");
            } else if (_isExitComm == false) {
                // The other readings are re-requested as soon as each reply arrives, so the
                // polling rate is set by the device's reply time. Setting _isExitComm to true ends
                // the loop at the next reply.
                updateValue(value);
                switch (_index) {
                    case 0:
                        BleRW.getInstance().getShutdownTime();
                        break;
                    case 1:
                        BleRW.getInstance().getDeviceState();
                        break;
                    case 2:
                        BleRW.getInstance().getCurrGsensor();
                        break;
                    case 3:
                        BleRW.getInstance().getBattery();
                        break;
                    case 4:
                        BleRW.getInstance().getSolar();
                        break;
                }
            }
        }
    };

    /**
     * 配置点击事件
     */
    @OnClick({R.id.llShutdownTime, R.id.llDeviceState, R.id.llGsensor, R.id.llBattery, R.id.llSolar
            , R.id.btnStart, R.id.btnSave, R.id.btnCopy
    })
    public void onllClick(View v) {
        switch (v.getId()) {
            case R.id.llShutdownTime:
                updateUI(0);
                break;
            case R.id.llDeviceState:
                updateUI(1);
                break;
            case R.id.llGsensor:
                updateUI(2);
                break;
            case R.id.llBattery:
                updateUI(3);
                break;
            case R.id.llSolar:
                updateUI(4);
                break;
            case R.id.btnStart:
                if (BleRW.getInstance().mIsVaildConnect == false) {
                    Toast.makeText(this, getResources().getString(R.string.disconnect_tip), Toast.LENGTH_LONG).show();
                } else {
                    // The button toggles polling: the first press starts it and the next press
                    // stops it.
                    _isExitComm = (_isExitComm == true) ? false : true;

                    if (_isExitComm == false) {
                        // _index is valid here because updateUI(0) ran in onCreate.
                        updateValue("开始获取：" + commList.get(_index).name + "的数据。");
                        switch (_index) {
                            case 0:
                                BleRW.getInstance().getShutdownTime();
                                break;
                            case 1:
                                BleRW.getInstance().getDeviceState();
                                // The flag drops back to true right away for device state. The
                                // button still shows stop until the state reply resets it in
                                // onGetValue.
                                _isExitComm = true;
                                break;
                            case 2:
                                BleRW.getInstance().getCurrGsensor();
                                break;
                            case 3:
                                BleRW.getInstance().getBattery();
                                break;
                            case 4:
                                BleRW.getInstance().getSolar();
                                break;
                        }
                        btnStart.setText("停止");
                    } else {
                        btnStart.setText("开始");
                    }
                }
                break;
            case R.id.btnSave:
                // An empty log writes nothing and shows no toast.
                if (sbLog.length() != 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    // File goes to mimelor/log on external storage, named iTPMS_ plus a
                    // yyyyMMddHHmmss timestamp.
                    String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() +
                            File.separator + "mimelor" + File.separator + "log" +
                            File.separator + "iTPMS_" + sdf.format(new Date()) + ".txt";
                    // Creates mimelor/log when it does not exist yet, so the stream can open the
                    // file.
                    new File(fileName).getParentFile().mkdirs();
                    try {
                        writeFileSdcardFile(fileName, sbLog.toString());
                        Toast.makeText(this, "写日志" + fileName + "完成", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(this, "写日志失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.btnCopy:
                // The whole log is copied, not only the 512 characters shown in tvLog.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("log", sbLog.toString());
                cm.setPrimaryClip(mClipData);
                break;
        }
    }

    /**
     * Tapping the already selected row does nothing. Switching rows stops any running poll and
     * re-highlights the selected row with the focused drawable.
     */
    public void updateUI(int index) {
        if (_index != index) {
            _index = index;
            if (_isExitComm == false) {
                _isExitComm = true;
                btnStart.setText("开始");
            }
            for (int i = 0; i < commList.size(); i++) {
                if (i == _index) {
                    commList.get(i).ll.setBackground(getResources().getDrawable(R.drawable.selector_set_item_f));
                } else {
                    commList.get(i).ll.setBackground(getResources().getDrawable(R.drawable.selector_set_item));
                }
            }
        }
    }

    public void updateValue(String value) {
        // Values shorter than 10 characters go to the row's own text. Values starting with "X" are
        // shown there with spaces turned into line breaks, so "X12 Y3 Z4" shows as three lines;
        // when both tests hold, the second text wins. All other values appear only in the log,
        // which receives every value.
        if (value.length() < 10) {
            commList.get(_index).tv.setText(value);
        }
        if (value.startsWith("X")) {
            String temp = value.replace(" ", "\n");
            commList.get(_index).tv.setText(temp);
        }
        addLog(value);
    }

    public void addLog(String str) {
        // "hh" is the 12-hour clock, so 15:04:05 logs as "[03:04:05] " followed by the text and
        // CRLF.
        SimpleDateFormat sf = new SimpleDateFormat("hh:mm:ss");
        String strLog = "[" + sf.format(new Date()) + "] " + str + "\r\n";
        sbLog.insert(0, strLog);
        // Because new lines go in at the front, the first 512 characters are the newest entries;
        // older text is kept in sbLog but not shown.
        if (sbLog.length() > 512) {
            tvLog.setText(sbLog.subSequence(0, 512));
        } else {
            tvLog.setText(sbLog.toString());
        }
    }

    /**
     * 写文件
     */
    public void writeFileSdcardFile(String fileName, String write_str) throws IOException {
        // Writes the string's bytes in the platform default charset, replacing any existing file.
        // The stream is closed in finally, and any error is printed and rethrown to the caller.
        FileOutputStream fout = null;
        try {

            fout = new FileOutputStream(fileName);
            byte[] bytes = write_str.getBytes();

            fout.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (fout != null)
                fout.close();
        }
    }
}
