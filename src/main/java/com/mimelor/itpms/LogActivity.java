/*
 * Debug screen that shows the shared log text L.log, refreshed every second by runLog. Its buttons
 * save the log to a file, empty it, start a device search, pull tyre data from the HUD and open
 * the settings screen. runLog is first posted in onCreate and reposts itself, so it runs until
 * onDestroy removes it. The buttons act on the shared BleRW and CommData singletons and on L.log,
 * so their effects are not limited to this screen.
 */
package com.mimelor.itpms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mimelor.itpms.comm.BleRW;
import com.mimelor.itpms.comm.CommData;
import com.mimelor.itpms.comm.CommDefine;
import com.mimelor.itpms.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 本界面用于显示日志
 */
public class LogActivity extends Activity {
    private static final String TAG = "LogActivity";
    TextView tvLog=null;
    Button btnSave=null;
    Button btnClear=null;
    Button btnConnect=null;
    Button btnSend=null;
    Button btnSet=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        tvLog=findViewById(R.id.tvLog);
        btnSave=findViewById(R.id.btnSave);
        btnClear=findViewById(R.id.btnClear);
        btnConnect=findViewById(R.id.btnConnect);
        btnSend=findViewById(R.id.btnSend);
        btnSet=findViewById(R.id.btnSet);

        tvLog.setText("日志");
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Written to mimelor/log on external storage, named iTPMS_ plus a timestamp.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                File dir = new File(Environment.getExternalStorageDirectory(), "mimelor" + File.separator + "log");
                // If the folder cannot be made, the FileOutputStream below throws and the failure
                // toast is shown instead.
                dir.mkdirs();
                // The name has one-second resolution, so two saves in the same second open the
                // same file. FileOutputStream truncates it, leaving only the later log.
                File file = new File(dir, "iTPMS_" + sdf.format(new Date()) + ".txt");
                try (FileOutputStream fout = new FileOutputStream(file))
                {
                    // getBytes uses the platform default charset, and the try-with-resources
                    // closes the stream even when write throws.
                    fout.write(L.log.getBytes());
                    Toast.makeText(LogActivity.this, "写日志" + file.getAbsolutePath() + "完成", Toast.LENGTH_LONG).show();
                }
                catch (Exception e)
                {
                    Toast.makeText(LogActivity.this, "写日志失败", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the shared buffer is emptied; the view keeps the old text until runLog's
                // next tick, at most about a second later.
                L.log="";
            }
        });
        btnConnect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A search is started only while there is no valid connection.
                if (!BleRW.getInstance().mIsVaildConnect)
                {
                    BleRW.getInstance().searchDevice();
                }
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without a valid connection nothing happens. Otherwise each known tyre is re-read
                // from the HUD by its id, and a null reply leaves that tyre's stored data as it
                // was.
                if (BleRW.getInstance().mIsVaildConnect)
                {
                    Map<Integer, CommDefine.TpmsInfo> mapTpms = CommData.getInstance().getTpmsMap();
                    for(Map.Entry<Integer, CommDefine.TpmsInfo> e : mapTpms.entrySet())
                    {
                        CommDefine.TpmsInfo ti = BleRW.getInstance().getHudTpms(e.getValue().id);
                        if (ti != null)
                        {
                            CommData.getInstance().setTpmsInfo(ti);
                        }
                    }
                }
            }
        });
        btnSet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentSet=new Intent(LogActivity.this,SettingsActivity.class);
                startActivityForResult(intentSet, 0);
            }
        });

        handLog.postDelayed(runLog,1000);
    }

    Handler handLog=new Handler();
    Runnable runLog=new Runnable()
    {
        @Override
        public void run()
        {
            tvLog.setText(L.log);
            // Reposting at the end of each run makes this a one-second loop that lasts until
            // onDestroy.
            handLog.postDelayed(runLog,1000);
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Without this the loop would keep posting after the activity is gone and keep the
        // activity referenced through the runnable.
        handLog.removeCallbacks(runLog);
    }
}
