package com.mimelor.itpms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mimelor.itpms.utils.VDialog;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class DebugTest extends AppTestBase {

    @Test
    public void passwordOpensDebugWhichPollsTheChosenItemIntoTheLog() throws Exception {
        // Connects first, so settings can load the device's values and close its loading dialog.
        connect();
        SettingsActivity settings = start(SettingsActivity.class);
        // Taps count only after the loading dialog has closed.
        waitFor(() -> !settings.mDlgLoading.isShowing(), 10000);
        // Five quick taps open the password dialog, while four do not, as the last test shows.
        tapVersion(settings, 5);
        typePassword("150413");
        // Fails unless the debug screen is the next activity that settings started.
        DebugActivity debug = startNext(settings, DebugActivity.class);

        // The third value is what the battery field must show.
        hud().setDebug(300, 0x01, 12345, 5000);
        click(debug.llBattery);
        // each reply asks again at once, so the looper is run one task at a time while polling
        debug.btnStart.performClick();
        // Fails if the value has not appeared within 100 looper tasks.
        runUntil(() -> "12345".equals(debug.tvBattery.getText().toString()));
        // The button reads 停止 while polling.
        assertEquals("停止", debug.btnStart.getText().toString());
        // A new value during polling must replace the shown one, which proves the polling repeats.
        hud().setDebug(300, 0x01, 11800, 5000);
        runUntil(() -> "11800".equals(debug.tvBattery.getText().toString()));

        debug.btnStart.performClick();
        assertEquals("开始", debug.btnStart.getText().toString());
        // Counts the 0x700E frames sent while polling.
        long polls = count(0x700E);
        assertTrue(polls >= 2);
        runTasks(20);
        // Twenty more tasks after stopping must send no further poll.
        assertEquals(polls, count(0x700E));
        // The log lists the newest line first, so the latest value ends the first line and the
        // start message ends the last.
        String[] log = debug.tvLog.getText().toString().split("\r\n");
        assertTrue(log[0], log[0].endsWith("] 11800"));
        assertTrue(log[log.length - 1].endsWith("] 开始获取：电池电压的数据。"));
    }

    @Test
    public void gsensorAndDeviceStateAreDecodedAndTheLogIsSavedAndCopied() throws Exception {
        connect();
        DebugActivity debug = start(DebugActivity.class);
        // The three values are the X, Y and Z readings the screen should show.
        hud().setGsensor(25, -3, 1000);
        click(debug.llGsensor);
        debug.btnStart.performClick();
        runUntil(() -> debug.tvGsensor.getText().length() > 0);
        // Each axis is shown with its sign and padded to four digits.
        assertEquals("X:+0025\nY:-0003\nZ:+1000", debug.tvGsensor.getText().toString());
        debug.btnStart.performClick();
        // Stops polling and lets pending replies drain.
        runTasks(20);

        // the device state (high bit set) is read once and decoded from its low four bits
        hud().setDebug(300, 0x8D, 12600, 5000);
        click(debug.llDeviceState);
        debug.btnStart.performClick();
        runTasks(20);
        // The raw state byte is shown as eight binary digits, 0x8D being 10001101.
        assertEquals("10001101", debug.tvDeviceState.getText().toString());
        // A one-time read leaves the button on 开始 without a second click.
        assertEquals("开始", debug.btnStart.getText().toString());
        String newest = debug.tvLog.getText().toString().split("\r\n")[0];
        assertTrue(newest, newest.endsWith(" 正常工作 生产状态 硬件:不合法 硬件:激活"));
        // Exactly one state request is sent.
        assertEquals(1, count(0x701B));

        // fresh storage: the save makes mimelor/log
        File dir = new File(Environment.getExternalStorageDirectory(), "mimelor/log");
        // Empties and removes the log folder, so the save must create it.
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        dir.delete();
        assertFalse(dir.exists());
        click(debug.btnSave);
        String toast = latestToast();
        // The toast frames the written file's path between 写日志 and 完成.
        assertTrue(toast, toast.startsWith("写日志") && toast.endsWith("完成"));
        // Cuts off the 3-character prefix and the 2-character suffix to get the path.
        File file = new File(toast.substring(3, toast.length() - 2));
        assertEquals(dir.getAbsolutePath(), file.getParentFile().getAbsolutePath());
        String log = debug.sbLog.toString();
        // The saved file must hold exactly the screen's log text.
        assertEquals(log, new String(Files.readAllBytes(file.toPath())));

        click(debug.btnCopy);
        ClipboardManager cm = mApp.getSystemService(ClipboardManager.class);
        assertEquals(log, cm.getPrimaryClip().getItemAt(0).getText().toString());

        // a file where the folder belongs: nothing is written, and the toast says so
        file.delete();
        dir.delete();
        // A plain file with the folder's name makes creating the folder fail.
        Files.write(dir.toPath(), new byte[0]);
        click(debug.btnSave);
        assertEquals("写日志失败", latestToast());
        dir.delete();
    }

    @Test
    public void tpmsReceiveTimeAndWorkModeReachTheHud() throws Exception {
        connect();
        DebugActivity debug = start(DebugActivity.class);
        // Clicking the field opens an input dialog.
        click(debug.etTpmsRecvTime);
        ((EditText) latestDialog().findViewById(R.id.etValue)).setText("600");
        clickInDialog(R.id.btnOk);
        assertEquals("600", debug.etTpmsRecvTime.getText().toString());
        // 600 is sent as two bytes, high byte first: 0x0258.
        assertArrayEquals(new byte[] { 0x02, 0x58 }, sent(0x700F));

        click(debug.llMode);
        ListView lv = latestDialog().findViewById(R.id.lvItems);
        // Picks the second mode in the list.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        clickInDialog(R.id.btnOk);
        assertEquals("常开模式（不关机）", debug.tvMode.getText().toString());
        // The chosen mode's index, 1, is sent as a single byte.
        assertArrayEquals(new byte[] { 1 }, sent(0x7024));
    }

    @Test
    public void tapsCountOnlyWhenQuickAndWrongPasswordOpensNothing() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class);
        // Four quick taps are not enough to open the password dialog.
        tapVersion(settings, 4);
        assertFalse(passwordDialogShown());
        // A pause over a second of real time resets the tap count.
        realTime(1100);
        // after a pause the count starts again: four more quick taps are not enough
        tapVersion(settings, 4);
        assertFalse(passwordDialogShown());
        // This fifth tap completes a quick run of five and opens the dialog.
        tapVersion(settings, 1);
        // A wrong password shows an error toast and starts no activity.
        typePassword("150414");
        assertEquals(mApp.getString(R.string.debug_tip_pwd_err), latestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    private void tapVersion(SettingsActivity settings, int taps) {
        View row = settings.findViewById(R.id.llModelVersion);
        for (int i = 0; i < taps; i++) {
            click(row);
            // 100 ms of real time between taps keeps them within the quick window.
            realTime(100);
        }
    }

    private boolean passwordDialogShown() {
        VDialog dlg = latestDialog();
        // An input field in the showing dialog marks it as the password dialog.
        return dlg != null && dlg.isShowing() && dlg.findViewById(R.id.etValue) != null;
    }

    private void typePassword(String pwd) {
        assertTrue(passwordDialogShown());
        ((EditText) latestDialog().findViewById(R.id.etValue)).setText(pwd);
        clickInDialog(R.id.btnOk);
    }

    private long count(int cmd) {
        return hud().commands().stream().filter(c -> c == cmd).count();
    }

    /**
     * Runs a fixed number of tasks, so a poll that keeps rescheduling itself cannot stall the
     * test.
     */
    private void runTasks(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private void runUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            // Fails after 100 tasks without the condition holding.
            assertTrue("condition not met", i < 100);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
