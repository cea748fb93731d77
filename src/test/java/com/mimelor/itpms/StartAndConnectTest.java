package com.mimelor.itpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.inuker.bluetooth.library.HudDevice;
import com.mimelor.itpms.utils.PreferenceUtil;

import org.junit.Test;

public class StartAndConnectTest extends AppTestBase {

    @Test
    public void splashOpensMainWhichConnectsToTheHud() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        assertEquals(mApp.getString(R.string.version_upgrade_check),
                ((TextView) splash.findViewById(R.id.tvUpdateProress)).getText().toString());
        realTime(2100);
        MainActivity main = startNext(splash, MainActivity.class);

        waitFor(() -> ble().mIsVaildConnect, 15000);
        step(500);
        assertEquals(mApp.getString(R.string.main_connected), main.mtvConnect.getText().toString());
        assertEquals(HudDevice.ADDRESS, PreferenceUtil.getString("DeviceMac", ""));
        assertTrue(main.mDlgLoading == null || !main.mDlgLoading.isShowing());
    }
}
