/*
 * Lets the user pick a Bluetooth device: a search starts BleRW's device search, a one-second poll
 * copies BleRW's found devices into the list adapter, and a tap ends the search and returns that
 * device's address as the result. The spinning animation on the search icon doubles as the poll's
 * run flag. scanLeDevice(true) starts the animation and posts the first poll, and
 * scanLeDevice(false) clears it so the next poll does not repost. Each time the screen comes
 * forward, onResume starts a search with a fresh adapter, and onPause stops it and empties the
 * list.
 */
package com.mimelor.itpms;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mimelor.itpms.comm.BleRW;
import com.mimelor.itpms.utils.L;

/**
 * Lists found BLE devices and returns the chosen device's address to the caller.
 */
public class DeviceListActivity extends Activity
{
    private String TAG=DeviceListActivity.class.getSimpleName();

    ListView mlvDevice=null;
    ImageView mivBack;
    ImageView mivSearch=null;

    /**
     * Created with the activity, so runCheck runs on the thread that built the activity and may
     * touch the adapter and the views.
     */
    Handler handCheck=new Handler();

    private DeviceListAdapter mDeviceListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_list);

        mivBack = (ImageView) findViewById(R.id.ivBack);

        mivBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                DeviceListActivity.this.finish();
            }
        });

        mivSearch = (ImageView)findViewById(R.id.ivSearch);
        mivSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)

            {
                // Emptying the list first means only devices found by the new search are shown;
                // notifyDataSetChanged redraws the empty list at once instead of at the next poll.
                mDeviceListAdapter.clear();
                mDeviceListAdapter.notifyDataSetChanged();
                scanLeDevice(true);
            }
        });

        mlvDevice = (ListView)findViewById(R.id.listView1);
        mDeviceListAdapter = new DeviceListAdapter(DeviceListActivity.this);
        mlvDevice.setAdapter(mDeviceListAdapter);
        mlvDevice.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mlvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)
            {
                BluetoothDevice device = mDeviceListAdapter.getDevice(position);
                if (device == null)
                    return;

                // When there is no valid connection, setHudTurn(1, 100) is called, which sends
                // nothing without a link. Either way the screen closes and returns the address.
                if (!BleRW.getInstance().mIsVaildConnect)
                {
                    BleRW.getInstance().setHudTurn(1, 100);
                }
                scanLeDevice(false);
                Intent intent = new Intent();
                intent.putExtra("BLUETOOTH_ADDRESS", device.getAddress());
                // The caller reads the address from the "BLUETOOTH_ADDRESS" extra.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }
    private void scanLeDevice(boolean enable)
    {
        BleRW.getInstance().searchDevice();
        // With enable true the first poll comes one second later, and polling goes on until the
        // animation is cleared.
        if (enable)
        {
            Animation searchAnimation = AnimationUtils.loadAnimation(this, R.anim.connecting);
            mivSearch.startAnimation(searchAnimation);
            handCheck.postDelayed(runCheck,1000*1);
        }
        else
        {
            mivSearch.clearAnimation();
        }
    }

    Runnable runCheck=new Runnable()
    {
        @Override
        public void run()
        {
            // Dropping any pending copy first keeps a single poll queued even when several
            // searches were started. For example, two taps on the search icon post two runs, but
            // the first to fire removes the other and requeues only one.
            handCheck.removeCallbacks(runCheck);
            // Shows the devices the search has found so far, and checks again every second while
            // the search icon turns.
            mDeviceListAdapter.addDevices(BleRW.getInstance().getDevices());
            mDeviceListAdapter.notifyDataSetChanged();
            // The loop reads the animation, not a flag, so clearing it in scanLeDevice(false) ends
            // the loop after at most one more run.
            if (mivSearch.getAnimation() != null)
            {
                handCheck.postDelayed(runCheck,1000*1);
            }
        }
    };

    @Override
    protected void onResume() {

        super.onResume();

        // A new adapter on every resume replaces the one made in onCreate; the click listeners
        // read the field, so they use this one.
        mDeviceListAdapter = new DeviceListAdapter(this);
        mlvDevice.setAdapter(mDeviceListAdapter);

        scanLeDevice(true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Clearing the icon animation here ends polling once any queued run has fired.
        scanLeDevice(false);
        mDeviceListAdapter.clear();
    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    private void addLog(String str)
    {
        L.i(TAG, str);
    }
}
