/*
 * Drives the app's start-up and connection flow under Robolectric. Each test starts an activity
 * through the AppTestBase helpers, moves the main looper and real time forward, then asserts on
 * dialogs, toasts, saved preferences and the commands the HUD received. The tests cover the splash
 * opening Bluetooth and handing over to MainActivity, copying of shipped packages, the failure and
 * retry dialogs, refusal of an unknown serial number, the SN language check, exit by a double back
 * that sends the sleep command, and the log toggle in settings. Shared state lives in singletons
 * and in files on storage, so several tests clear or set it before they act.
 */
package com.mimelor.itpms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.widget.TextView;

import com.inuker.bluetooth.library.HudDevice;
import com.mimelor.itpms.comm.CommData;
import com.mimelor.itpms.utils.ExitApplication;
import com.mimelor.itpms.utils.L;
import com.mimelor.itpms.utils.PreferenceUtil;
import com.mimelor.itpms.utils.UpgradH501;
import com.mimelor.itpms.utils.UpgradT501;
import com.mimelor.itpms.utils.VDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StartAndConnectTest extends AppTestBase {

    @Test
    public void splashOpensBluetoothThenMainConnectsToTheHud() throws Exception {
        // Bluetooth starts off, so the later isEnabled check proves the splash switched it on.
        BluetoothAdapter.getDefaultAdapter().disable();
        SplashActivity splash = start(SplashActivity.class);
        assertEquals(mApp.getString(R.string.version_upgrade_check),
                ((TextView) splash.findViewById(R.id.tvUpdateProress)).getText().toString());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // the splash stays at least 2 s of real time (it may take longer on a cold start)
        for (int t = 0; t < 2500 && shadowOf(splash).peekNextStartedActivity() == null; t += 100) {
            // Polls in 100 ms slices for at most 2.5 s and stops as soon as the splash has queued
            // its next activity.
            realTime(100);
        }
        // miStartTime is the splash's own start stamp, so this checks the wall-clock gap, not
        // looper time.
        assertTrue(System.currentTimeMillis() - splash.miStartTime >= 2000);
        // startNext builds MainActivity from the intent the splash queued; the splash itself must
        // already be finishing.
        MainActivity main = startNext(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        assertTrue(main.mDlgLoading.isShowing());
        assertEquals(mApp.getString(R.string.tip_connecting),
                ((TextView) main.mDlgLoading.findViewById(R.id.tipTextView)).getText().toString());

        // Waits up to 15 s for the link flag, then gives the UI half a second to show the result.
        waitFor(() -> ble().mIsVaildConnect, 15000);
        step(500);
        assertEquals(mApp.getString(R.string.main_connected), main.mtvConnect.getText().toString());
        // A successful link stores the device address under the "DeviceMac" key.
        assertEquals(HudDevice.ADDRESS, PreferenceUtil.getString("DeviceMac", ""));
        assertEquals("T50100012345", CommData.getInstance().getSN());
        assertFalse(main.mDlgLoading.isShowing());
        // the SN's language digit 0 passes under Chinese: no alert, main stays
        assertTrue(latestDialog() == main.mDlgLoading);
        assertFalse(main.isFinishing());
    }

    @Test
    public void backOnTheSplashKeepsTheMainScreenFromOpeningAndLeavesTheExitList() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        // The list is private, so reflection is the only way to see the splash register on create
        // and drop out on destroy.
        Field f = ExitApplication.class.getDeclaredField("list");
        f.setAccessible(true);
        List<?> list = (List<?>) f.get(ExitApplication.getInstance());
        assertTrue(list.contains(splash));
        splash.onBackPressed();
        destroy(splash);
        assertFalse(list.contains(splash));
        // This waits longer than the 2 s splash delay, so a missing start intent shows that back
        // cancelled the handover rather than that it had not happened yet.
        realTime(2500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void firstStartMakesThePackageFolderAndCopiesTheShippedPackages() throws Exception {
        byte[] pkg = { 1, 2, 3 };
        // The returned context resolves assets through an extra archive that holds a 3-byte
        // package under pkg/.
        Context ctx = withAsset("pkg/T501_MCU_V2.6.PKG", pkg);
        // each class takes the storage path when it is loaded
        String[] dirs = { UpgradH501.UPGRAD_PATH_SDCARD_DIR, UpgradT501.UPGRAD_PATH_SDCARD_DIR };
        // Pass 0 checks UpgradH501 and pass 1 checks UpgradT501, each against its own folder.
        for (int i = 0; i < 2; i++) {
            File dir = new File(dirs[i]);
            // Files go first because File.delete does not remove a folder that still has entries;
            // this forces checkUpgradFile to create the folder again.
            deleteFiles(dir);
            dir.delete();
            assertTrue(i == 0 ? new UpgradH501(ctx).checkUpgradFile() : new UpgradT501(ctx).checkUpgradFile());
            assertArrayEquals(pkg, Files.readAllBytes(new File(dir, "T501_MCU_V2.6.PKG").toPath()));
            // The folder paths are fixed per class load, so leftovers would reach later tests.
            deleteFiles(dir);
        }
    }

    @Test
    public void noHudFoundShowsFailureDialogAndRetryConnectsOnceTheHudIsBack() throws Exception {
        // With no HUD present the search cannot succeed, and the wait below allows up to 120 s for
        // it to give up.
        hud().setPresent(false);
        MainActivity main = start(MainActivity.class);
        waitFor(() -> latestDialog() != main.mDlgLoading, 120000);
        // The btnNo view tells the failure dialog apart from the loading dialog.
        assertTrue(latestDialog().findViewById(R.id.btnNo) != null && latestDialog().isShowing());
        assertFalse(ble().mIsVaildConnect);
        // The assertions on L.getEnableSaveLog() show it is off before the retry, on while the
        // retry runs and off again once linked.
        assertFalse(L.getEnableSaveLog());

        hud().setPresent(true);
        clickInDialog(R.id.btnNo);
        assertTrue(L.getEnableSaveLog());
        assertTrue(main.mDlgLoading.isShowing());
        waitFor(() -> ble().mIsVaildConnect, 30000);
        step(500);
        assertEquals(mApp.getString(R.string.main_connected), main.mtvConnect.getText().toString());
        assertEquals(HudDevice.ADDRESS, PreferenceUtil.getString("DeviceMac", ""));
        assertFalse(L.getEnableSaveLog());
        assertFalse(main.mDlgLoading.isShowing());
    }

    @Test
    public void backClosesTheConnectingDialogOnItsSecondPressEachTime() throws Exception {
        hud().setPresent(false);
        MainActivity main = start(MainActivity.class);
        // Two rounds, because each retry builds a new loading dialog, which is why mDlgLoading is
        // read again at the start of each round.
        for (int i = 0; i < 2; i++) {
            VDialog loading = main.mDlgLoading;
            // The first back press leaves the dialog up. The second one closes it and leaves
            // result 5.
            pressBack(loading);
            assertTrue(loading.isShowing());
            pressBack(loading);
            assertFalse(loading.isShowing());
            assertEquals(5, loading.getResult());
            // no link: the failure dialog, whose retry opens a new connecting dialog
            clickInDialog(R.id.btnNo);
        }
    }

    @Test
    public void hudWithForeignSnIsRefusedAndExitOnFailureDialogCloses() throws Exception {
        // This SN differs from the accepted "T50100012345" in its leading characters.
        hud().setSn("X12300012345");
        MainActivity main = start(MainActivity.class);
        // 0x1106 is the code whose reply carries the SN, the same code that onGetValue gets below.
        waitFor(() -> hud().commands().contains(0x1106), 15000);
        step(200);
        assertFalse(ble().mIsVaildConnect);
        // A refused HUD saves no address and leaves the SN empty, and the status text stays on
        // connecting.
        assertEquals("", PreferenceUtil.getString("DeviceMac", ""));
        assertEquals("", CommData.getInstance().getSN());
        assertEquals(mApp.getString(R.string.main_connecting), main.mtvConnect.getText().toString());

        waitFor(() -> latestDialog() != main.mDlgLoading, 120000);
        assertFalse(ble().mIsVaildConnect);
        // btnCancel on the failure dialog closes MainActivity.
        clickInDialog(R.id.btnCancel);
        assertTrue(main.isFinishing());
    }

    @Test
    public void savedHudSwitchedOffBringsTheFailureDialogAndExitCloses() throws Exception {
        PreferenceUtil.putString("DeviceMac", HudDevice.ADDRESS);
        BluetoothAdapter.getDefaultAdapter().enable();
        hud().setPresent(false);
        MainActivity main = start(MainActivity.class);
        assertTrue(main.mDlgLoading.isShowing());
        // With a saved address the failure dialog comes within 15 s, far below the 120 s that the
        // search case allows.
        waitFor(() -> latestDialog() != main.mDlgLoading, 15000);
        assertTrue(latestDialog().findViewById(R.id.btnCancel) != null && latestDialog().isShowing());
        // The empty command list shows that nothing reached the absent HUD.
        assertTrue(hud().commands().isEmpty());
        clickInDialog(R.id.btnCancel);
        assertTrue(main.isFinishing());
    }

    @Test
    public void snLanguageDigitNotForChineseShowsAlertAndOkCloses() throws Exception {
        // The character at index 5, which is 0 in the accepted SN, is 2 here.
        hud().setSn("T50102012345");
        MainActivity main = start(MainActivity.class);
        waitFor(() -> ble().mIsVaildConnect, 15000);
        step(200);
        assertEquals(mApp.getString(R.string.tip_invaild_lan),
                ((TextView) latestDialog().findViewById(R.id.tvText)).getText().toString());
        assertFalse(main.isFinishing());
        // a letter where the language digit stands is no Chinese language either
        VDialog first = latestDialog();
        // This feeds an SN reply straight into the read callback, with no round trip to the HUD.
        main.mIBleRw.onGetValue(0x1106, "T5010X012345");
        idle();
        // Each refused SN opens a new alert rather than reusing the first one.
        assertTrue(latestDialog() != first && latestDialog().isShowing());
        assertEquals(mApp.getString(R.string.tip_invaild_lan),
                ((TextView) latestDialog().findViewById(R.id.tvText)).getText().toString());
        clickInDialog(R.id.btnOk);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceWithinASecondPutsTheHudToSleepAndCloses() throws Exception {
        // a saved MAC is connected directly, without a search
        PreferenceUtil.putString("DeviceMac", HudDevice.ADDRESS);
        BluetoothAdapter.getDefaultAdapter().enable();
        MainActivity main = start(MainActivity.class);
        waitFor(() -> ble().mIsVaildConnect, 15000);
        step(500);
        // The empty device list shows that the saved address was used without a scan.
        assertTrue(ble().getDevices().isEmpty());

        back(main);
        assertEquals(mApp.getString(R.string.exit_tip), latestToast());
        // After 1.1 s the first press no longer counts, so the next press only shows the toast
        // again, which makes two toasts and no exit.
        realTime(1100);
        back(main);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        assertNull(sent(0x7003));
        // This press comes within a second of the previous one, so it closes the screen and sends
        // 0x7003 with the single byte 1.
        back(main);
        assertTrue(main.isFinishing());
        assertArrayEquals(new byte[] { 1 }, sent(0x7003));
    }

    @Test
    public void fiveQuickTapsOnVersionToggleLogRecording() throws Exception {
        // The folder is emptied so that readLogs sees only lines written by this test.
        File dir = new File(L.LOG_PATH_SDCARD_DIR);
        deleteFiles(dir);
        SettingsActivity settings = start(SettingsActivity.class);
        TextView version = settings.findViewById(R.id.tvVersion);
        // Four taps change nothing. The fifth tap switches recording on and shows the toast.
        for (int i = 0; i < 4; i++) {
            click(version);
        }
        assertFalse(L.getEnableSaveLog());
        click(version);
        assertEquals("开启记录日志功能", latestToast());
        L.i("T", "line-while-on");
        assertTrue(readLogs(dir).contains("T: line-while-on"));

        hud().setPresent(false);
        // While recording is on, MainActivity shows a reminder toast at start. The HUD is absent,
        // so no link forms.
        start(MainActivity.class);
        assertEquals("已开启记录日志功能", latestToast());

        // Waits over a second so the next five taps count as a fresh quick series.
        realTime(1100);
        for (int i = 0; i < 5; i++) {
            click(version);
        }
        assertEquals("关闭记录日志功能", latestToast());
        L.i("T", "line-while-off");
        assertFalse(readLogs(dir).contains("line-while-off"));
    }

    private static void back(MainActivity main) {
        // Calls onKeyDown directly with a down event only, skipping key dispatch.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * A dialog handles back only when the up event follows a tracked down event, so both are sent
     * and the looper is then drained.
     */
    private void pressBack(Dialog dlg) {
        dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The app's context with one more asset, as if the app shipped it. */
    private Context withAsset(String name, byte[] data) throws Exception {
        // The entry name starts with assets/, the layout AssetManager expects inside an added
        // archive.
        File zip = File.createTempFile("assets", ".zip");
        zip.deleteOnExit();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("assets/" + name));
        out.write(data);
        out.close();
        AssetManager am = AssetManager.class.newInstance();
        am.addAssetPath(zip.getPath());
        // The new Resources keep the app's display metrics and configuration and change only the
        // asset source.
        Resources res = new Resources(am, mApp.getResources().getDisplayMetrics(),
                mApp.getResources().getConfiguration());
        // Only getResources() is overridden; every other call goes to mApp.
        return new ContextWrapper(mApp) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    /**
     * Deletes only direct children; a missing folder gives null from listFiles and is skipped.
     */
    private static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * Concatenates every file in listing order, decoded as UTF-8; a missing folder gives an empty
     * string.
     */
    private static String readLogs(File dir) throws Exception {
        StringBuilder sb = new StringBuilder();
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            sb.append(new String(Files.readAllBytes(files[i].toPath()), "UTF-8"));
        }
        return sb.toString();
    }
}
