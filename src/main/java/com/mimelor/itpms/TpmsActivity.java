/*
 * Shows live pressure and temperature for four wheels by polling a BLE device on a background
 * thread and redrawing the screen on a timer. When BleRW reports a connection at creation,
 * onCreate loads the alarm limits, starts RefreshTask and posts runShow. RefreshTask's updateData
 * loop calls BleRW.getHudTpms for each entry in CommData's map, while runShow reads that map every
 * 500 ms, converts the values to the chosen units and blinks the panels that are past a limit. The
 * two loops share isFirstComm, which holds back alarm colouring until the first polling pass ends,
 * and isExitComm, which the back button, the back key and onDestroy set to end polling. The edit
 * buttons send a new sensor ID for one wheel and store it in preferences.
 */
package com.mimelor.itpms;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.mimelor.itpms.utils.DialogUtils;
import com.mimelor.itpms.utils.PreferenceUtil;
import com.mimelor.itpms.utils.VDialog;

import java.util.Map;

public class TpmsActivity extends Activity
{
    private static final String  TAG = "TpmsActivity";
    /**
     * Written on the UI thread and read by RefreshTask's worker loop; the loop checks it only
     * between updateData passes, so stopping can lag by one pass.
     */
    boolean isExitComm = false;
    /**
     * Stays true until updateData finishes one full pass; while true, polling waits 200 ms per
     * wheel instead of 1000, and runShow shows values without alarm colouring.
     */
    boolean isFirstComm = true;
    /**
     * Flipped after every runShow pass, so an alarmed panel alternates red and transparent every
     * 500 ms.
     */
    boolean showAlarm = false;//是否显示闪烁效果

    @BindView(R.id.llLF) LinearLayout mllLF;
    @BindView(R.id.tvLFPValue) TextView mtvLFPValue;
    @BindView(R.id.tvLFPUnit) TextView mtvLFPUnit;
    @BindView(R.id.tvLFTValue) TextView mtvLFTValue;
    @BindView(R.id.tvLFTUnit) TextView mtvLFTUnit;
    @BindView(R.id.btnEditLFID) Button mbtnEditLFID;

    @BindView(R.id.llRF) LinearLayout mllRF;
    @BindView(R.id.tvRFPValue) TextView mtvRFPValue;
    @BindView(R.id.tvRFPUnit) TextView mtvRFPUnit;
    @BindView(R.id.tvRFTValue) TextView mtvRFTValue;
    @BindView(R.id.tvRFTUnit) TextView mtvRFTUnit;
    @BindView(R.id.btnEditRFID) Button mbtnEditRFID;

    @BindView(R.id.llLR) LinearLayout mllLR;
    @BindView(R.id.tvLRPValue) TextView mtvLRPValue;
    @BindView(R.id.tvLRPUnit) TextView mtvLRPUnit;
    @BindView(R.id.tvLRTValue) TextView mtvLRTValue;
    @BindView(R.id.tvLRTUnit) TextView mtvLRTUnit;
    @BindView(R.id.btnEditLRID) Button mbtnEditLRID;

    @BindView(R.id.llRR) LinearLayout mllRR;
    @BindView(R.id.tvRRPValue) TextView mtvRRPValue;
    @BindView(R.id.tvRRPUnit) TextView mtvRRPUnit;
    @BindView(R.id.tvRRTValue) TextView mtvRRTValue;
    @BindView(R.id.tvRRTUnit) TextView mtvRRTUnit;
    @BindView(R.id.btnEditRRID) Button mbtnEditRRID;

    @BindView(R.id.ivBack) ImageView   mivBack;

    /**
     * The three limits are loaded only in onCreate and only when connected, otherwise they stay 0;
     * runShow scales copies of them into the display unit.
     */
    float mAlarmPH = 0; //压力报警高限
    float mAlarmPL = 0; //压力报警低限
    float mAlarmT = 0; //温度报警[°C]

    /**
     * Created on the main thread, so runShow runs on the UI thread and may touch the views.
     */
    Handler handShow = new Handler();
    Runnable runShow = new Runnable() { //异步刷新UI 并且重复
        @Override
        public void run()
        {
            // Removing any pending copy first keeps at most one runShow queued at a time.
            handShow.removeCallbacks(runShow);
            Map<Integer,CommDefine.TpmsInfo> mapTpms = CommData.getInstance().getTpmsMap();
            for(Map.Entry<Integer,CommDefine.TpmsInfo> e : mapTpms.entrySet()) {
                CommDefine.TpmsInfo ti = e.getValue();
                LinearLayout llBack = null;
                TextView tvP = null;
                TextView tvT = null;
                // Picks the wheel's panel by id; 0, 1, 16 and 17 are the same indexes OnBtnClick
                // sends to setTpmsID.
                switch (ti.id) {
                    case 0://左前轮
                        llBack = mllLF;
                        tvP = mtvLFPValue;
                        tvT = mtvLFTValue;
                        break;
                    case 1://右前轮
                        llBack = mllRF;
                        tvP = mtvRFPValue;
                        tvT = mtvRFTValue;
                        break;
                    case 16://左后轮
                        llBack = mllLR;
                        tvP = mtvLRPValue;
                        tvT = mtvLRTValue;
                        break;
                    case 17://右后轮
                        llBack = mllRR;
                        tvP = mtvRRPValue;
                        tvT = mtvRRTValue;
                        break;
                }
                // Status -1 or bit 0x08 set shows dashes and skips conversion and the alarm check,
                // leaving the panel background as it was.
                if(ti.status == -1 || (ti.status & 0x08) == 0x08) { //未学习 或 未获取到信号
                    tvP.setText("---");
                    tvT.setText("--");//0x2D
                    continue;
                }
                float pvalue = ti.pressure;
                float tvalue = ti.temp;
                // Local copies, so the unit scaling below never changes the stored limits.
                float alarmPH = mAlarmPH;
                float alarmPL = mAlarmPL;
                float alarmT = mAlarmT;

                //0-默认 1-Psi 2-Kpa
                int unitid = Integer.valueOf((CommData.getInstance().getSetInfo(CommDefine.SetType.TiePUnit)).value);
                // Clamping to zero also keeps the default-unit string at least "0.0", three
                // characters, so subSequence(0, 3) cannot run short.
                if (pvalue < 0) pvalue = 0;
                if (tvalue < 0) tvalue = 0;
                switch (unitid) {
                    case 0://压力单位：默认
                        // Keeps the first three characters, so 2.5 shows as "2.5" and 2.47 as
                        // "2.4"; the limits stay unscaled in this unit.
                        tvP.setText(String.valueOf(pvalue).subSequence(0, 3));
                        break;
                    case 1://压力单位：Psi
                        // Example: 2.5 × 14.503775 = 36.26, shown as 36; the limits get the same
                        // factor, so the alarm test compares like with like.
                        pvalue = pvalue * (float) 14.503775;//向下取整
                        tvP.setText(String.valueOf(Double.valueOf(Math.floor(Float.valueOf(
                                pvalue)))
                                .intValue()));
                        alarmPH = mAlarmPH * (float) 14.503775;
                        alarmPL = mAlarmPL * (float) 14.503775;
                        break;
                    case 2://压力单位：Kpa
                        // Example: 2.5 × 100 = 250; only the text is floored, and the alarm test
                        // below uses the unrounded product.
                        pvalue = pvalue * (float) 100.00;//向下取整
                        tvP.setText(String.valueOf(Double.valueOf(Math.floor(Float.valueOf(
                                pvalue)))
                                .intValue()));
                        alarmPH = mAlarmPH * (float) 100.00;
                        alarmPL = mAlarmPL * (float) 100.00;
                        break;
                }
                //温度  0-摄氏度 1-华氏度
                int tUnitid = Integer.valueOf((CommData.getInstance().getSetInfo(CommDefine.SetType.TieTUnit)).value);
                // Only 1 converts, any other value keeps Celsius. Example: 25 → 25 × 1.8 + 32 =
                // 77, and the limit is converted the same way.
                switch (tUnitid) {
                    case 1://温度单位：华氏度
                        tvalue = tvalue * (float) 1.8 + 32;
                        alarmT = mAlarmT * (float) 1.8 + 32;
                        break;
                }
                // Floored for display, so 77.9 shows as 77.
                tvT.setText("" + Double.valueOf(Math.floor(tvalue)).intValue());

                // Until the first polling pass ends, values are drawn but panel colours are left
                // alone.
                if(isFirstComm)
                    continue;

                // Alarm when pressure is outside [low, high] or temperature is above its limit,
                // all in the display unit.
                if((pvalue > alarmPH || pvalue < alarmPL) || tvalue > alarmT) {
                    if(showAlarm)
                        llBack.setBackgroundColor(getResources().getColor(R.color.red));
                    else
                        llBack.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
                else {
                    // A reading back within limits clears any red left by the blink.
                    llBack.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }//for
            // Toggled once per tick, not once per wheel, so all alarmed panels blink in step.
            showAlarm = !showAlarm;

            // The repost makes a 500 ms loop that only removeCallbacks in the back handlers or
            // onDestroy stops.
            handShow.postDelayed(runShow, 500); //如果不停止，则异步刷新，重复执行
        }//run()
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tpms);

        //找View 注入
        ButterKnife.bind(this);

        // Runs the same exit steps as the back key: stop the UI loop, flag RefreshTask to stop,
        // close.
        mivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handShow.removeCallbacks(runShow);
                isExitComm = true;
                finish();
            }
        });

        //检查是否已经 连接上BLE 已连接则开启后台线程
        if(!(BleRW.getInstance().mIsVaildConnect))//未连接
            Toast.makeText(this, "请先连接蓝牙设备.", Toast.LENGTH_LONG).show();
        else {
            isExitComm = false;
            // Limits are read before either loop starts, so runShow never compares against them
            // before they are set.
            mAlarmPH = Float.valueOf((CommData.getInstance().getSetInfo(CommDefine.SetType.TpmsPressureHigh)).value);
            mAlarmPL = Float.valueOf((CommData.getInstance().getSetInfo(CommDefine.SetType.TpmsPressureLow)).value);
            mAlarmT = Float.valueOf((CommData.getInstance().getSetInfo(CommDefine.SetType.TpmsTemperature)).value);
            // Polling runs on an AsyncTask thread because updateData sleeps between requests.
            RefreshTask refreshTask = new RefreshTask(this);
            refreshTask.execute();
            handShow.postDelayed(runShow, 500); //执行界面刷新，重复
        }

        //0-默认 1-Psi 2-Kpa
        int unitid = Integer.valueOf((CommData.getInstance().getSetInfo(CommDefine.SetType.TiePUnit).value));
        // Unit labels are set once here, even when not connected; the default case keeps the
        // layout's own labels.
        switch (unitid) {
            case 0://压力单位：默认
                break;
            case 1://压力单位：Psi
                mtvLFPUnit.setText("Psi");
                mtvRFPUnit.setText("Psi");
                mtvLRPUnit.setText("Psi");
                mtvRRPUnit.setText("Psi");
                break;
            case 2://压力单位：Kpa
                mtvLFPUnit.setText("Kpa");
                mtvRFPUnit.setText("Kpa");
                mtvLRPUnit.setText("Kpa");
                mtvRRPUnit.setText("Kpa");
                break;
        }

        //0-摄氏度 1-华氏度
        int tUnitid = Integer.valueOf((CommData.getInstance().getSetInfo(CommDefine.SetType.TieTUnit).value));
        switch (tUnitid) {
            case 0://温度单位：摄氏度 默认
                break;
            case 1://温度单位：华氏度
                mtvLFTUnit.setText("℉");
                mtvRFTUnit.setText("℉");
                mtvLRTUnit.setText("℉");
                mtvRRTUnit.setText("℉");
                break;
        }
    }

    @OnClick({R.id.btnEditLFID,R.id.btnEditRFID,R.id.btnEditLRID,R.id.btnEditRRID })
    public void OnBtnClick(final View v)
    {
        // The clicked view's id chooses both the dialog title and the preference key that holds
        // the wheel's last saved ID, which is empty if none was saved.
        final int id = v.getId();
        String title = "";
        String topDesc = "当前ID:";
        String bottomDesc = "更新ID:";
        String oldValue = "";
        String hint = "输入新ID值";
        switch(id) {
            case R.id.btnEditLFID:
                title = "编辑[左前轮]传感器ID";
                oldValue = PreferenceUtil.getString("LFID", "");
                break;
            case R.id.btnEditRFID:
                title = "编辑[右前轮]传感器ID";
                oldValue = PreferenceUtil.getString("RFID", "");
                break;
            case R.id.btnEditLRID:
                title = "编辑[左后轮]传感器ID";
                oldValue = PreferenceUtil.getString("LRID", "");
                break;
            case R.id.btnEditRRID:
                title = "编辑[右后轮]传感器ID";
                oldValue = PreferenceUtil.getString("RRID", "");
                break;
        }

        final VDialog dlg = DialogUtils.showEditStrDialog(v.getContext(), title, topDesc, bottomDesc,
                oldValue, hint, 8, 8);
        // Handled on dismiss: only a RESULT_OK close sends anything.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialogInterface) {
                if (dlg.getResult() == VDialog.RESULT_OK)//ok
                {//回调返回 此代码
                    // The connection is checked again because it may have dropped while the dialog
                    // was open; when disconnected, nothing is sent or saved.
                    if (!(BleRW.getInstance().mIsVaildConnect))//未连接
                        Toast.makeText(TpmsActivity.this, getResources().getString(R.string.disconnect_tip), Toast.LENGTH_LONG)
                                .show();
                    else {
                        // Same wheel indexes as runShow's switch.
                        int index = 0;
                        switch (id) {
                            case R.id.btnEditLFID://左前
                                index = 0;
                                break;
                            case R.id.btnEditRFID://右前
                                index = 1;
                                break;
                            case R.id.btnEditLRID://左后
                                index = 16;
                                break;
                            case R.id.btnEditRRID://右后
                                index = 17;
                                break;
                        }
                        // The ID is sent to the device before it is saved, so preferences keep the
                        // value last sent.
                        BleRW.getInstance().setTpmsID(index, dlg.getsValue());
                        switch (id) {
                            case R.id.btnEditLFID:
                                PreferenceUtil.putString("LFID", dlg.getsValue());
                                break;
                            case R.id.btnEditRFID:
                                PreferenceUtil.putString("RFID", dlg.getsValue());
                                break;
                            case R.id.btnEditLRID:
                                PreferenceUtil.putString("LRID", dlg.getsValue());
                                break;
                            case R.id.btnEditRRID:
                                PreferenceUtil.putString("RRID", dlg.getsValue());
                                break;
                        }
                    }
                }
            }
        });
        dlg.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back runs the exit steps and returns true to consume the event; other keys keep the
        // default handling.
        boolean bOk = true;
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handShow.removeCallbacks(runShow);
                isExitComm = true;
                finish();
                break;
            default:
                bOk = super.onKeyDown(keyCode, event);
                break;
        }
        return bOk;
    }

    /**
     * One polling pass, run on RefreshTask's thread: for each wheel in CommData's map, request its
     * data when connected, then sleep. Example: four wheels take about 0.8 s on the first pass and
     * 4 s on later passes.
     */
    public void updateData()
    {
        Map<Integer,CommDefine.TpmsInfo> mapTpms = CommData.getInstance().getTpmsMap();
        for(Map.Entry<Integer,CommDefine.TpmsInfo> e : mapTpms.entrySet()) {
            // The sleep happens even when disconnected, so the loop keeps its pace without
            // sending.
            if ((BleRW.getInstance().mIsVaildConnect))//已连接
                BleRW.getInstance().getHudTpms(e.getValue().id);

            try {
                if(isFirstComm)
                    Thread.sleep(200);
                else
                    Thread.sleep(1000);
            }
            catch(InterruptedException ex) {
                // An interrupt only prints the trace; the pass continues.
                ex.printStackTrace();
            }
        }
        // Cleared after the whole pass, so runShow starts alarm colouring only once every wheel
        // has had its turn.
        isFirstComm = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed other than by back: the UI loop and RefreshTask stop as back stops them.
        handShow.removeCallbacks(runShow);
        isExitComm = true;
    }

    /**
     * get 数据
     */
    class RefreshTask extends AsyncTask<Void, Integer, Integer> {
        private Context context;
        int             maxProgress = 100;

        RefreshTask(Context context) {
            this.context = context;
        }

        @Override protected void onPreExecute() {
        }

        /**
         * Repeats updateData passes on the worker thread until isExitComm is set, then returns 0,
         * which onPostExecute does not use.
         */
        @Override protected Integer doInBackground(Void... params) {
            while(!isExitComm) {
                TpmsActivity.this.updateData();
            }
            return 0;
        }

        @Override protected void onProgressUpdate(Integer... values) {
        }

        @Override protected void onPostExecute(Integer integer) {
        }
    }
}
