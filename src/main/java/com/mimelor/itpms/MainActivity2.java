/*
 * Home screen whose layout sections are bound by Butter Knife. onCreate sets up the shared
 * preference and data singletons with this activity. Taps on the sections open the settings or
 * tyre pressure screens for a result. The tyre screen opens only while BleRW reports a valid
 * connection; otherwise a toast is shown and nothing starts.
 */
package com.mimelor.itpms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimelor.itpms.comm.BleRW;
import com.mimelor.itpms.comm.CommData;
import com.mimelor.itpms.utils.PreferenceUtil;

public class MainActivity2 extends Activity
{
    private static final String TAG = "MainActivity2";

    private static final int RESULT_EXIT_APP = 0;
    /**
     * Request codes for startActivityForResult: settings opens with
     * REQUEST_SYSTEM_BLUETOOTH_SETTINGS and the tyre screen with REQUEST_TPMS.
     */
    private static final int REQUEST_BLUETOOTH_SETTINGS = 1;
    private static final int REQUEST_TPMS = 2;
    private static final int REQUEST_SYSTEM_BLUETOOTH_SETTINGS = 3;

    @BindView(R.id.llConnect)
    LinearLayout llConnect;
    @BindView(R.id.tvConnect)
    TextView mtvConnect;
    @BindView(R.id.llGps)
    LinearLayout llGps;
    @BindView(R.id.llTpms)
    LinearLayout llTpms;
    @BindView(R.id.llSet)
    LinearLayout llSet;

    private String mCurrBleAddress;
    private int mCurrBleConnectState;

    private Handler mMainHandler = null;

    boolean mIsShowTPMS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // bind has to follow setContentView, because it looks up views in the layout that was just
        // set.
        ButterKnife.bind(this);

        // Both singletons get this context in onCreate, before any tap can open another screen.
        PreferenceUtil.getInstance();
        PreferenceUtil.init(this);
        //初始化数据
        CommData.getInstance();
        CommData.getInstance().init(this);
    }

    @OnClick({R.id.llSet, R.id.llTpms, R.id.llGps, R.id.llConnect})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.llSet:
            {
                Intent intentSet = new Intent(this, SettingsActivity.class);
                startActivityForResult(intentSet, REQUEST_SYSTEM_BLUETOOTH_SETTINGS);
            }
            break;

            case R.id.llTpms:
            {
                if(!BleRW.getInstance().mIsVaildConnect)
                {
                    Toast.makeText(this, getResources().getString(R.string.disconnect_tip), Toast.LENGTH_LONG).show();
                    return;
                }

                // Set only after the connection check passes, so a refused tap leaves it false.
                mIsShowTPMS = true;
                Intent intentTpms = new Intent(this, TpmsActivity.class);
                startActivityForResult(intentTpms, REQUEST_TPMS);
            }
            break;
        }
    }
}
