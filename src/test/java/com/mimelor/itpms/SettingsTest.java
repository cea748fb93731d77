/*
 * Exercises the settings screen against the test HUD. The tests cover reading every setting into
 * the screen, showing stored values with no link, ending the read chain on a failed reply, and
 * writing edited numbers, choices, unit conversions, a factory reset and a sensor swap.
 * openLinked() connects and waits for the first reads; typeValue() and choose() drive the number
 * and single-choice dialogs; alarm() builds the payload an alarm write should carry. Pressure
 * limits are kept in bar and temperature in °C, so the tests check converted figures in the fields
 * and raw values in CommData, preferences and frames.
 */
package com.mimelor.itpms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mimelor.itpms.comm.CommData;
import com.mimelor.itpms.utils.PreferenceUtil;
import com.mimelor.itpms.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;

public class SettingsTest extends AppTestBase {

    /** The data of an alarm write (0x5001) of a float value. */
    private static byte[] alarm(int id, float value) {
        // Two bytes of alarm id, type 2 and length 4, then the value as a big-endian float: eight
        // bytes in all.
        return ByteBuffer.allocate(8).put(new byte[] { 0, (byte) id, 2, 4 })
                .putFloat(value).array();
    }

    /** Connects, opens settings and waits for the read chain to fill the screen. */
    private SettingsActivity openLinked() throws Exception {
        connect();
        SettingsActivity s = start(SettingsActivity.class);
        // The loading dialog closes when the read chain ends.
        waitFor(() -> !s.mDlgLoading.isShowing(), 5000);
        return s;
    }

    /** Taps a value field, types into the number dialog and presses OK. */
    private Dialog typeValue(View field, String text) {
        click(field);
        // The latest dialog is the number dialog this tap just opened.
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.etValue)).setText(text);
        clickInDialog(R.id.btnOk);
        return dlg;
    }

    /** Taps a row, picks item i of its single-choice dialog and presses OK. */
    private void choose(View row, int i) {
        click(row);
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lvItems);
        // Clicking with the adapter's own view selects item i as a tap would.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        clickInDialog(R.id.btnOk);
    }

    private static String text(TextView tv) {
        return tv.getText().toString();
    }

    @Test
    public void settingsTileReadsTheHudIntoTheScreen() throws Exception {
        hud().setSid("T501 V2.48");
        hud().setSetting(0x701E, new byte[] { 1 });                    // psi
        // Alarm ids 8, 9 and 10 hold the high pressure, low pressure and high temperature limits
        // as float bits.
        hud().setAlarm(8, 2, Float.floatToIntBits(3.0f));
        hud().setAlarm(9, 2, Float.floatToIntBits(2.0f));
        hud().setAlarm(10, 2, Float.floatToIntBits(90f));
        hud().setSetting(0x7004, new byte[] { 40 });
        // 200 as a four-byte big-endian value.
        hud().setSetting(0x7006, new byte[] { 0, 0, 0, (byte) 200 });
        hud().setSetting(0x700F, new byte[] { 0x02, 0x58 });           // 600
        hud().setSetting(0x400B, new byte[] { 20 });
        hud().setSetting(0x4009, new byte[] { 2 });
        hud().setSetting(0x7009, new byte[] { 1, 2 });                 // level 2, as the app writes it
        MainActivity main = start(MainActivity.class);
        waitFor(() -> ble().mIsVaildConnect, 15000);
        step(500);
        click(main.llSet);
        SettingsActivity s = startNext(main, SettingsActivity.class);
        assertEquals(mApp.getString(R.string.tip_refresh_settings),
                text(s.mDlgLoading.findViewById(R.id.tipTextView)));
        waitFor(() -> !s.mDlgLoading.isShowing(), 5000);

        // With psi selected, 3.0 bar shows as 43.5 and 2.0 bar as 29.0, a factor of 14.5.
        assertEquals("43.5", text(s.metTieMax));
        assertEquals("29.0", text(s.metTieMin));
        assertEquals("Psi", text(s.tvTiePUnit));
        assertEquals("90", text(s.metTieTempMax));
        assertEquals("40", text(s.etGsensor));
        assertEquals("200", text(s.etGsensorTime));
        assertEquals("600", text(s.etTpmsRecvTime));
        assertEquals("20", text(s.etMinVaildSpeed));
        assertEquals("胎压优先显示", text(s.tvShowMode));
        assertEquals("2级", text(s.tvBrightness));
        String info = text(s.tvModelVersion);
        // The version text includes the string given to setSid along with the other two expected
        // strings.
        assertTrue(info, info.contains("T501 V2.50") && info.contains("T501 V2.48")
                && info.contains("T50100012345"));
        // 0x7025 is among the queries the read chain sends.
        assertTrue(hud().commands().contains(0x7025));
        // No toast means no read failed.
        assertNull(latestToast());
    }

    @Test
    public void settingsWithoutLinkShowStoredValues() throws Exception {
        CommData cd = CommData.getInstance();
        cd.setPID("T501 V2.40");
        // 523 is the pressure unit, where 2 selects kPa; 517 and 520 hold the G-sensor value and
        // the brightness checked below.
        cd.setSetInfoValue(523, "2");      // kPa
        cd.setSetInfoValue(8, "2.9");
        cd.setSetInfoValue(10, "95");
        cd.setSetInfoValue(517, "33");
        cd.setSetInfoValue(520, "4");
        hud().setPresent(false);
        MainActivity main = start(MainActivity.class);   // reloads CommData from storage
        click(main.llSet);
        SettingsActivity s = startNext(main, SettingsActivity.class);

        // With no link, no loading dialog is created and no query is sent.
        assertNull(s.mDlgLoading);
        // 2.9 bar shows as 290.0 kPa.
        assertEquals("290.0", text(s.metTieMax));
        assertEquals("Kpa", text(s.tvTieMaxUnit));
        assertEquals("95", text(s.metTieTempMax));
        assertEquals("33", text(s.etGsensor));
        assertEquals("4级", text(s.tvBrightness));
        assertTrue(text(s.tvModelVersion).contains("T501 V2.40"));
        assertTrue(hud().commands().isEmpty());
    }

    @Test
    public void failedReplyEndsTheReadChain() throws Exception {
        SettingsActivity s = openLinked();
        int sent = hud().commands().size();
        s.showLoading("");
        // the HUD answers the TPMS receive time query (0x7010) with "invalid command" (0x7F00)
        byte[] data = { 0x70, 0x10 };
        // Length 4 covers the command 0x7F00 plus the two data bytes that name 0x7010.
        ble().updateRecvData(new byte[] { 0x55, (byte) 0xAA, (byte) 0x81, 0x01,
                Utils.calcCheckBit(0x7F00, 4, data, 2), 0, 4, 0x7F, 0x00, 0x70, 0x10 });
        idle();
        assertEquals(mApp.getString(R.string.tip_refresh_set_failed), latestToast());
        assertFalse(s.mDlgLoading.isShowing());
        // a query that timed out (-2) ends it the same way
        ShadowToast.reset();
        // Calls the screen's listener directly with -2, the value reported for a timed-out query.
        s.mIBleRw.onGetValue(0x400C, "-2");
        idle();
        assertEquals(mApp.getString(R.string.tip_refresh_set_failed), latestToast());
        // Neither failure leads to another query, so the HUD's command count is unchanged.
        assertEquals(sent, hud().commands().size());
    }

    @Test
    public void editedValuesAreStoredAndSent() throws Exception {
        SettingsActivity s = openLinked();
        // Each row holds the field, the typed text, the command expected and its payload; 900 is
        // sent as 0x03 0x84 and 180 as four bytes.
        Object[][] rows = {
            { s.metTieMax, "2.8", 0x5001, alarm(8, 2.8f) },
            { s.metTieTempMax, "95", 0x5001, alarm(10, 95f) },
            { s.etGsensor, "45", 0x7004, new byte[] { 45 } },
            { s.etGsensorTime, "180", 0x7006, new byte[] { 0, 0, 0, (byte) 180 } },
            { s.etTpmsRecvTime, "900", 0x700F, new byte[] { 0x03, (byte) 0x84 } },
            { s.etMinVaildSpeed, "15", 0x400B, new byte[] { 15 } },
        };
        for (Object[] r : rows) {
            Dialog dlg = typeValue((View) r[0], (String) r[1]);
            assertFalse(dlg.isShowing());
            assertEquals(r[1], text((TextView) r[0]));
            // The typed text labels the assertion, so a failing row is easy to find.
            assertArrayEquals((String) r[1], (byte[]) r[3], sent((Integer) r[2]));
        }
        // Preferences hold the same values under fixed keys.
        assertEquals(2.8f, PreferenceUtil.getFloat("TpmsPressureHigh", 0f), 0.001f);
        assertEquals(45, PreferenceUtil.getInt("Gsensor", 0));
        assertEquals(900, PreferenceUtil.getInt("TPMSRecvTime", 0));
    }

    @Test
    public void numberDialogRefusesEmptyAndOutOfRangeAndTrimsDecimals() throws Exception {
        SettingsActivity s = openLinked();
        // The low pressure field holds 1.8 here, and every refused input leaves it at that value.
        Dialog dlg = typeValue(s.metTieMin, "");
        assertEquals(mApp.getString(R.string.tip_invaild_num), latestToast());
        EditText et = dlg.findViewById(R.id.etValue);
        et.setText(".");                     // a lone dot, which the decimal keys allow
        clickInDialog(R.id.btnOk);
        // A second toast shows that the lone dot was refused too.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(mApp.getString(R.string.tip_invaild_num), latestToast());
        et.setText("10.5");
        clickInDialog(R.id.btnOk);
        // The allowed range is 1.0 to 10.0 bar, and the toast appends the broken bound to its
        // message.
        assertEquals(mApp.getString(R.string.tip_invaild_num_max) + "10.0", latestToast());
        et.setText("0.5");
        clickInDialog(R.id.btnOk);
        assertEquals(mApp.getString(R.string.tip_invaild_num_min) + "1.0", latestToast());
        assertTrue(dlg.isShowing());
        assertEquals("1.8", text(s.metTieMin));
        // Refused input sends no alarm write.
        assertNull(sent(0x5001));
        et.setText("2.567");                 // one decimal allowed
        // The field cuts extra decimals instead of rounding: 2.567 becomes 2.5.
        assertEquals("2.5", et.getText().toString());
    }

    @Test
    public void psiAndFahrenheitLimitsAreScaledAndStoredBack() throws Exception {
        // Both units take choice 1: psi for pressure and °F for temperature.
        hud().setSetting(0x701E, new byte[] { 1 });
        hud().setSetting(0x7020, new byte[] { 1 });
        SettingsActivity s = openLinked();
        Dialog dlg = typeValue(s.metTieMax, "146");
        // The 10 bar limit shows as 145.0 psi, so 146 is refused.
        assertEquals(mApp.getString(R.string.tip_invaild_num_max) + "145.0", latestToast());
        ((EditText) dlg.findViewById(R.id.etValue)).setText("50");
        clickInDialog(R.id.btnOk);
        // 50 psi is stored and sent as 50 × 0.0689 = 3.445 bar.
        float bar = 50 * 0.0689f;
        assertEquals(bar, Float.parseFloat(CommData.getInstance().getSetInfo(8).value), 0.0001f);
        assertEquals(bar, PreferenceUtil.getFloat("TpmsPressureHigh", 0f), 0.0001f);
        assertArrayEquals(alarm(8, bar), sent(0x5001));
        assertEquals("50.0", text(s.metTieMax));

        dlg = typeValue(s.metTieTempMax, "213");
        // The 100 °C limit shows as 212 °F.
        assertEquals(mApp.getString(R.string.tip_invaild_num_max) + "212", latestToast());
        ((EditText) dlg.findViewById(R.id.etValue)).setText("185");
        clickInDialog(R.id.btnOk);
        assertEquals("185", text(s.metTieTempMax));
        // 185 °F is written as 85 °C, in the float after the four-byte alarm head.
        assertEquals(85f, ByteBuffer.wrap(sent(0x5001)).getFloat(4), 0.01f);
    }

    @Test
    public void choicesAreShownStoredAndSent() throws Exception {
        SettingsActivity s = openLinked();
        // Each row holds the row tapped, the item index, the label view, the expected text, the
        // setting id, the command and its payload.
        Object[][] rows = {
            { s.llShowMode, 1, s.tvShowMode, "胎压优先显示", 518, 0x4009, new byte[] { 2 } },
            { s.llBrightness, 3, s.tvBrightness, "3级", 520, 0x7009, new byte[] { 1, 3 } },
            { s.llBrightness, 0, s.tvBrightness, "自动", 520, 0x7009, new byte[] { 0, 3 } },
            { s.llTiePUnit, 2, s.tvTiePUnit, "Kpa", 523, 0x701E, new byte[] { 2 } },
            { s.llTieTUnit, 1, s.tvTieTUnit, "℉", 524, 0x7020, new byte[] { 1 } },
        };
        // The stored value is the item index, but the frames can differ: show mode item 1 is sent
        // as 2. Brightness sends a mode byte and a level byte, so auto chosen after level 3 sends
        // {0, 3}.
        for (Object[] r : rows) {
            choose((View) r[0], (Integer) r[1]);
            int id = (Integer) r[4];
            assertEquals(r[3], text((TextView) r[2]));
            assertEquals("" + r[1], CommData.getInstance().getSetInfo(id).value);
            assertEquals(r[1], PreferenceUtil.getInt(CommData.getInstance().getSetInfoName(id), -1));
            assertArrayEquals((byte[]) r[6], sent((Integer) r[5]));
        }
        // After the switch to kPa and °F, the default 3.4 bar limit shows as 340.0, and 80 °C
        // shows as 176.
        assertEquals("340.0", text(s.metTieMax));
        assertEquals("Kpa", text(s.tvTieMaxUnit));
        assertEquals("176", text(s.metTieTempMax));
    }

    @Test
    public void unitChoiceWithNoPidKnownIsKeptButNotSent() throws Exception {
        hud().setPid("");   // a module that reports no PID
        SettingsActivity s = openLinked();
        // Item 1 of the pressure unit list is psi.
        choose(s.llTiePUnit, 1);
        assertEquals("Psi", text(s.tvTiePUnit));
        assertEquals("1", CommData.getInstance().getSetInfo(523).value);
        // With no PID, the unit is kept in CommData but no 0x701E frame goes out.
        assertNull(sent(0x701E));
    }

    @Test
    public void factorySettingsResetTheHudAndClose() throws Exception {
        hud().setAlarm(8, 2, Float.floatToIntBits(3.0f));
        hud().setSetting(0x701E, new byte[] { 1 });
        SettingsActivity s = openLinked();
        click(s.mllFactorySet);
        clickInDialog(R.id.btnOk);
        // The reset puts back 3.4 bar and unit 0 in CommData and preferences, replacing the 3.0
        // bar and psi read from the HUD.
        assertEquals("3.4", CommData.getInstance().getSetInfo(8).value);
        assertEquals("0", CommData.getInstance().getSetInfo(523).value);
        assertEquals(3.4f, PreferenceUtil.getFloat("TpmsPressureHigh", 0f), 0f);
        assertEquals(0, PreferenceUtil.getInt("TiePUnit", -1));
        assertTrue(hud().commands().contains(0x3001));
        assertTrue(s.isFinishing());
        // The screen closes with RESULT_FIRST_USER after the HUD has received 0x3001.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(s).getResultCode());
    }

    @Test
    public void swapWritesBothIdsAndSwapsTheStoredOnes() throws Exception {
        String[] keys = { "LFID", "RFID", "LRID", "RRID" };
        int[] slots = { 0, 1, 16, 17 };
        // Preferences start equal to the HUD's IDs, so the swap can be checked in both places.
        for (int i = 0; i < 4; i++) {
            PreferenceUtil.putString(keys[i], hud().getSensorId(slots[i]));
        }
        String lf = hud().getSensorId(0);
        String rr = hud().getSensorId(17);
        SettingsActivity s = openLinked();
        choose(s.mllTieSwitch, 4);   // left front <-> right rear
        // Each of the two HUD slots is written with the other's ID.
        assertEquals(rr, hud().getSensorId(0));
        assertEquals(lf, hud().getSensorId(17));
        assertEquals(rr, PreferenceUtil.getString("LFID", ""));
        assertEquals(lf, PreferenceUtil.getString("RRID", ""));
        // The right front is not part of the swap and keeps its ID.
        assertEquals(hud().getSensorId(1), PreferenceUtil.getString("RFID", ""));
    }
}
