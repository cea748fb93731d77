/*
 * Covers the sensor ID screen, its hex-only input fields and the start of sensor learning. WHEELS
 * and KEYS share an index, pairing HUD wheel slots 0, 1, 16 and 17 with the preference keys for
 * the left front, right front, left rear and right rear. The tests seed IDs on the test HUD or in
 * preferences, drive the screens by taps and dialog buttons, then compare the IDs on the HUD, in
 * preferences and in the fields.
 */
package com.mimelor.itpms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.mimelor.itpms.utils.DialogUtils;
import com.mimelor.itpms.utils.PreferenceUtil;
import com.mimelor.itpms.utils.VDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


public class SensorTest extends AppTestBase {
    private static final int[] WHEELS = { 0, 1, 16, 17 };
    private static final String[] KEYS = { "LFID", "RFID", "LRID", "RRID" };

    @Test
    public void sensorIdRowReadsWritesAndBacksUpTheIds() throws Exception {
        String[] ids = { "A1B2C3D4", "0000BEEF", "12345678", "CAFE0001" };
        for (int i = 0; i < 4; i++) {
            hud().setSensorId(WHEELS[i], ids[i]);
        }
        connect();
        SettingsActivity settings = start(SettingsActivity.class);
        // The settings screen reads from the HUD when it opens; its loading dialog must close
        // before the row is tapped.
        waitFor(() -> !settings.mDlgLoading.isShowing(), 10000);
        click(settings.findViewById(R.id.ll_tie_id));
        TpmsIdEditActivity screen = startNext(settings, TpmsIdEditActivity.class);
        EditText[] fields = { screen.etLFID, screen.etRFID, screen.etLRID, screen.etRRID };
        // The right rear field is waited for because it is the last of the four to fill.
        waitFor(() -> ids[3].equals(screen.etRRID.getText().toString()), 5000);
        for (int i = 0; i < 4; i++) {
            assertEquals(ids[i], fields[i].getText().toString());
            // Reading the IDs also stores each one under its key.
            assertEquals(ids[i], PreferenceUtil.getString(KEYS[i], ""));
        }
        assertFalse(screen.mDlgLoading.isShowing());

        click(screen.btnSave);
        assertEquals(mApp.getString(R.string.tie_set_back_ok), latestToast());

        screen.etLFID.setText("11223344");
        click(screen.btnLFID);
        clickInDialog(R.id.btnOk);
        // The first data byte is the wheel slot 0; the eight hex digits follow as four bytes.
        assertArrayEquals(new byte[] { 0, 0x11, 0x22, 0x33, 0x44 }, sent(0x700B));
        assertEquals("11223344", PreferenceUtil.getString("LFID", ""));
        // Writing one wheel leaves the other IDs on the HUD unchanged.
        assertEquals(ids[1], hud().getSensorId(1));

        String[] next = { "01020304", "05060708", "090A0B0C", "0D0E0F10" };
        for (int i = 0; i < 4; i++) {
            fields[i].setText(next[i]);
        }
        click(screen.btnSetAll);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // restore while the writes are still acknowledged: it only fills the fields
        click(screen.btnReset);
        assertEquals(mApp.getString(R.string.tie_set_restore_ok), latestToast());
        for (int i = 0; i < 4; i++) {
            // The HUD and the preferences hold the new IDs, while the fields show the IDs that
            // Save backed up earlier.
            assertEquals(next[i], hud().getSensorId(WHEELS[i]));
            assertEquals(next[i], PreferenceUtil.getString(KEYS[i], ""));
            assertEquals(ids[i], fields[i].getText().toString());
        }
    }

    @Test
    public void idFieldsAndIdDialogKeepOnlyEightHexDigits() {
        TpmsIdEditActivity screen = start(TpmsIdEditActivity.class);
        // A standalone ID dialog lets one loop check the same input rules on both kinds of field.
        VDialog dlg = DialogUtils.showEditStrDialog(screen, "", "", "", "", "", 8, 8);
        dlg.show();
        EditText dlgField = dlg.findViewById(R.id.etNewValue);
        for (EditText et : new EditText[] { screen.etLFID, dlgField }) {
            // 'x' is not a hex digit, so only "a1b2" is kept.
            type(et, "a1b2x");
            assertEquals("a1b2", et.getText().toString());
            // "c3d4" brings the text to eight digits; the 'e' after them is dropped even though it
            // is hex.
            type(et, "c3d4e");
            assertEquals("a1b2c3d4", et.getText().toString());
            // The stored text stays lower case; only the displayed transformation shows it upper
            // case.
            assertEquals("A1B2C3D4",
                    et.getTransformationMethod().getTransformation(et.getText(), et).toString());
        }
        dlgField.setText("a1b2");
        clickInDialog(R.id.btnOk);
        // Four digits are refused with the invalid-number toast, and the dialog stays open.
        assertEquals(mApp.getString(R.string.tip_invaild_num), latestToast());
        assertTrue(dlg.isShowing());
    }

    @Test
    public void learningRowStartsTheCountdownForThePickedWheel() throws Exception {
        PreferenceUtil.putString("LFID", "A1B2C3D4");
        SettingsActivity settings = start(SettingsActivity.class);
        click(settings.findViewById(R.id.ll_tie_study));
        clickInDialog(R.id.btnOk);
        StudyCodeActivity study = startNext(settings, StudyCodeActivity.class);
        // The stored left front ID shows before any wheel is picked, and the second step stays
        // hidden.
        assertEquals("A1B2C3D4", study.tvLF.getText().toString());
        assertEquals(View.GONE, study.llSecond.getVisibility());

        click(study.llLF);
        assertEquals(View.VISIBLE, study.llSecond.getVisibility());
        click(study.btnStart);
        clickInDialog(R.id.btnOk);
        try {
            assertEquals("正在学码［左前轮］,请稍后...", study.btnStart.getText().toString());
            realTime(1500);
            // 1.5 s later the countdown is still running: the loading dialog shows and the third
            // step is hidden.
            assertTrue(study.dlgLoad.isShowing());
            assertEquals(View.GONE, study.llThird.getVisibility());
        } finally {
            // The countdown takes 11 s of real time and nothing in the app stops it: end it
            // here so it frees AsyncTask's serial executor for later tests.
            study.isExitComm = true;
            waitForAsyncTasks();
        }
    }

    /**
     * Appends one character at a time, so each one meets the field's checks as a typed key would.
     */
    private static void type(EditText et, String keys) {
        for (char c : keys.toCharArray()) {
            et.append(String.valueOf(c));
        }
    }
}
