/*
 * Start screen that registers itself with ExitApplication, switches Bluetooth on if it was off,
 * and keeps the screen lit with a wake lock. It also shows an optional logo image from external
 * storage and checks for an upgrade file. It then starts runLoad, which polls each second until at
 * least two seconds have passed since miStartTime, then opens MainActivity and finishes.
 */
package com.mimelor.itpms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimelor.itpms.utils.ExitApplication;
import com.mimelor.itpms.utils.L;
import com.mimelor.itpms.utils.UpgradH501;
import com.mimelor.itpms.utils.Utils;

import java.io.File;

public class SplashActivity extends Activity
{
    public static final String TAG="SplashActivity";

    //背景图片路径
    public static String BACK_FILE_PATH= Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"iobd_tpms"+File.separator+"Logo.png";

    public static PowerManager.WakeLock mWakeLock =null;
    public static PowerManager mPm =null;
    /**
     * Records whether Bluetooth was already on at launch, before this screen turned it on; being
     * public and static, it outlives this screen.
     */
    public static boolean bleIsInitOpen=false;

    TextView tvUpdateProcess=null;
    TextView tvVersion=null;

    File mDownloadFile=null;

    long miStartTime=0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        ExitApplication.getInstance().addActivity(this);

        tvUpdateProcess=(TextView)findViewById(R.id.tvUpdateProress);
        tvUpdateProcess.setText(getResources().getString(R.string.version_upgrade_check));

        // The PowerManager is fetched once and kept in a static field, which WakeLockAcquire needs
        // to be non-null.
        if(mPm ==null)
        {
            mPm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        }

        bleIsInitOpen=ClientManager.getClient().isBluetoothOpened();
        if(!bleIsInitOpen)
        {
            ClientManager.getClient().openBluetooth();
        }

        WakeLockAcquire();

        //显示背景图片
        LinearLayout ll = (LinearLayout)findViewById(R.id.ll_splash_main);
        Drawable d= Utils.fileToDrawable(BACK_FILE_PATH,this);
        // With a null drawable the layout keeps its own background.
        if(d!=null)
            ll.setBackground(d);

        // Taken before the upgrade check, so time spent in checkUpgradFile counts toward the
        // two-second minimum.
        miStartTime=System.currentTimeMillis();

        //检查升级文件
        UpgradH501 upgradH501=new UpgradH501(this);
        upgradH501.checkUpgradFile();

        fCheckUpdate();
    }

    public static void WakeLockRelease()
    {
        if (mWakeLock != null)
        {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
    /**
     * Releasing first keeps at most one lock in the static field. The lock is not tied to this
     * activity and stays held until WakeLockRelease is called.
     */
    public static void WakeLockAcquire() {
        WakeLockRelease();
        mWakeLock = mPm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
        mWakeLock.acquire();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ExitApplication.getInstance().removeActivity(this);
        // A splash left before the check ran does not open the main screen.
        handlerLoad.removeCallbacks(runLoad);
    }

    void LoadMain()
    {
        //进入加载流程
        handlerLoad.postDelayed(runLoad,1000);
    }

    /**
     * 检测更新
     */
    void fCheckUpdate()
    {
        L.i(TAG,"检测更新...");

        LoadMain();
    }

    /**
     * 跳转主界面线程
     */
    Handler handlerLoad=new Handler();
    Runnable runLoad=new Runnable()
    {
        @Override
        public void run()
        {
            // Removing pending copies first keeps only one run queued.
            handlerLoad.removeCallbacks(runLoad);

            // Example: if setup took 300 ms, the first run comes at about 1300 ms and reposts, and
            // the second run at about 2300 ms opens the main screen. If checkUpgradFile took 1500
            // ms, the first run at about 2500 ms opens it directly.
            if (System.currentTimeMillis()-miStartTime<2000)
            {
                handlerLoad.postDelayed(runLoad,1000);
            }
            else
            {
                Intent intentMain=new Intent(SplashActivity.this,MainActivity.class);
                startActivity(intentMain);
                finish();
            }
        }
    };
}
