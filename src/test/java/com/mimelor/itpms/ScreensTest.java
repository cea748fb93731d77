/*
 * Walks the log screen, the device list and the second main screen with the test HUD. Each test
 * taps widgets, then checks what the screen shows, which activity it opens, what result it returns
 * and what it leaves behind after it is destroyed.
 */
package com.mimelor.itpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.inuker.bluetooth.library.HudDevice;
import com.mimelor.itpms.comm.CommData;
import com.mimelor.itpms.utils.L;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ScreensTest extends AppTestBase {

    @Test
    public void logScreenConnectsShowsPollsSavesClearsAndOpensSettings() throws Exception {
        LogActivity log = start(LogActivity.class);
        click(log.btnConnect);
        waitFor(() -> ble().mIsVaildConnect, 15000);
        // Gives the log view time to show the scan line.
        step(1000);
        assertTrue(log.tvLog.getText().toString().contains("onDeviceFounded " + HudDevice.ADDRESS));

        hud().setTyre(16, 2.9f, 31f, 0);
        long before = hud().commands().stream().filter(c -> c == 0x7001).count();
        click(log.btnSend);
        // One tap is expected to send exactly four 0x7001 queries.
        assertEquals(before + 4, hud().commands().stream().filter(c -> c == 0x7001).count());
        assertEquals(2.9f, CommData.getInstance().getTpmsMap().get(16).pressure, 0.001f);

        click(log.btnSave);
        String toast = latestToast();
        assertTrue(toast, toast.startsWith("写日志") && toast.endsWith("完成"));
        // The toast is a three-character prefix, then the path, then a two-character suffix, so
        // substring(3, length - 2) leaves just the path.
        File file = new File(toast.substring(3, toast.length() - 2));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "mimelor/log").getAbsolutePath(),
                file.getParentFile().getAbsolutePath());
        String saved = new String(Files.readAllBytes(file.toPath()));
        // The check is startsWith, not equals, because the in-memory log can grow after the file
        // is written.
        assertTrue(saved.contains("onDeviceFounded") && L.log.startsWith(saved));

        click(log.btnClear);
        step(1000);
        assertEquals(L.log, log.tvLog.getText().toString());
        // After clearing, the view matches the current log, which no longer holds the old scan
        // line.
        assertFalse(L.log.contains("onDeviceFounded"));

        click(log.btnSet);
        startNext(log, SettingsActivity.class);

        destroy(log);
        // No runLog callback stays posted after destroy, so the refresh loop does not outlive the
        // screen.
        assertFalse(log.handLog.hasCallbacks(log.runLog));
    }

    @Test
    public void deviceListShowsTheFoundHudAndReturnsItsAddress() throws Exception {
        // no link yet: the list is where the device to connect is picked
        DeviceListActivity list = start(DeviceListActivity.class);
        step(1000);
        ListView lv = list.mlvDevice;
        assertEquals(1, lv.getAdapter().getCount());
        TextView row = (TextView) lv.getAdapter().getView(0, null, lv);
        assertEquals(HudDevice.NAME + "\n" + HudDevice.ADDRESS, row.getText().toString());

        lv.performItemClick(row, 0, 0);
        idle();
        assertTrue(list.isFinishing());
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(list).getResultCode());
        assertEquals(HudDevice.ADDRESS, shadowOf(list).getResultIntent().getStringExtra("BLUETOOTH_ADDRESS"));
    }

    @Test
    public void secondMainScreenOpensSettingsAndTyresOnlyWhenLinked() throws Exception {
        MainActivity2 main = start(MainActivity2.class);
        click(main.llTpms);
        assertEquals(mApp.getString(R.string.disconnect_tip), latestToast());
        // Without a link, the tyre tile shows a toast and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        click(main.llSet);
        startNext(main, SettingsActivity.class);

        connect();
        hud().setTyre(0, 2.6f, 31f, 0);
        click(main.llTpms);
        TpmsActivity tpms = startNext(main, TpmsActivity.class);
        // Wheel 0 is the left front, so the 2.6 set on the HUD must appear in the left front
        // pressure field.
        waitFor(() -> "2.6".equals(tpms.mtvLFPValue.getText().toString()), 10000);
        click(tpms.mivBack);
        // RefreshTask ends after its current pass; later AsyncTasks wait for it
        waitForAsyncTasks();
    }
}
