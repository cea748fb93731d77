/*
 * Tests the tyre screen: MainActivity's tile opens it only once linked, values follow the unit
 * settings held in CommData, alarmed wheels flash red, and a new sensor ID entered in a dialog is
 * sent and saved. The screen polls through a RefreshTask, so each test closes it through the back
 * control or by destroying it, and then waits for async tasks so none leaks into the next test.
 */
package com.mimelor.itpms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;

import com.mimelor.itpms.comm.CommData;
import com.mimelor.itpms.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;


public class TpmsTest extends AppTestBase {
    private TpmsActivity mTpms;

    /** Stops the screen's RefreshTask and waits until it has left AsyncTask's serial executor. */
    @After
    public void pressBack() throws Exception {
        if (mTpms != null) {
            click(mTpms.mivBack);
            assertTrue(mTpms.isFinishing());
            waitForAsyncTasks();
        }
    }

    @Test
    public void tyreTileShowsTheTyresAndWritesANewSensorId() throws Exception {
        hud().setTyre(0, 2.5f, 30f, 0);
        hud().setTyre(17, 2.6f, 28f, 0x08);
        MainActivity main = start(MainActivity.class);
        // Drains every intent queued at start so that the later null check sees only what the tile
        // tap causes.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission requests at start
        }
        // Before the link, a tap on the tile only shows a toast and starts nothing.
        click(main.llTpms);
        assertEquals(mApp.getString(R.string.disconnect_tip), latestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        waitFor(() -> ble().mIsVaildConnect, 15000);
        click(main.llTpms);
        TpmsActivity tpms = mTpms = startNext(main, TpmsActivity.class);
        // Waits in real time because the screen's values arrive through its polling task.
        waitReal(() -> tpms.mtvLFPValue.getText().toString().equals("2.5")
                && tpms.mtvRFPValue.getText().toString().equals("2.3"), 8000);
        assertEquals("30", tpms.mtvLFTValue.getText().toString());
        assertEquals("2.3", tpms.mtvLRPValue.getText().toString());
        assertEquals("25", tpms.mtvLRTValue.getText().toString());
        // RR shows placeholder dashes instead of numbers.
        assertEquals("---", tpms.mtvRRPValue.getText().toString());
        assertEquals("--", tpms.mtvRRTValue.getText().toString());

        click(tpms.mbtnEditLFID);
        EditText et = latestDialog().findViewById(R.id.etNewValue);
        et.append("A1B2C3D4");
        clickInDialog(R.id.btnOk);
        // The 0x700B payload is wheel index 0 followed by the four bytes parsed from the hex text
        // A1B2C3D4.
        assertArrayEquals(new byte[] { 0, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4 },
                sent(0x700B));
        assertEquals("A1B2C3D4", hud().getSensorId(0));
        assertEquals("A1B2C3D4", PreferenceUtil.getString("LFID", ""));
    }

    @Test
    public void valuesFollowTheUnitsAndAlarmedWheelsFlashRed() throws Exception {
        CommData.getInstance().setSetInfoValue(523, "1"); // psi
        CommData.getInstance().setSetInfoValue(524, "1"); // °F
        hud().setTyre(0, 2.5f, 90f, 0);    // over temperature
        hud().setTyre(1, 2.45f, 30.5f, 0); // in range
        hud().setTyre(16, 3.6f, 25f, 0);   // above the high limit
        hud().setTyre(17, 1.5f, 25f, 0);   // below the low limit
        connect();
        TpmsActivity tpms = mTpms = start(TpmsActivity.class);
        assertEquals("Psi", tpms.mtvRFPUnit.getText().toString());
        assertEquals("℉", tpms.mtvRFTUnit.getText().toString());
        int red = mApp.getColor(R.color.red);
        // Waits until the first alarm colour appears before it checks the values.
        waitReal(() -> colour(tpms.mllLR) == red, 8000);
        assertEquals("35", tpms.mtvRFPValue.getText().toString()); // 35.53 psi floored
        assertEquals("86", tpms.mtvRFTValue.getText().toString()); // 86.9 °F floored
        // 90 °C × 9/5 + 32 = 194 °F.
        assertEquals("194", tpms.mtvLFTValue.getText().toString());

        View[] alarmed = { tpms.mllLF, tpms.mllLR, tpms.mllRR };
        boolean[] seenRed = new boolean[alarmed.length];
        // Flashing alternates the colours, so over two samples 500 ms apart each alarmed tile must
        // show red at least once, while RF must stay transparent in both.
        for (int pass = 0; pass < 2; pass++) {
            step(500);
            for (int i = 0; i < alarmed.length; i++) {
                seenRed[i] |= colour(alarmed[i]) == red;
            }
            assertEquals(mApp.getColor(R.color.transparent), colour(tpms.mllRF));
        }
        assertArrayEquals(new boolean[] { true, true, true }, seenRed);

        CommData.getInstance().setSetInfoValue(523, "2"); // kPa
        step(500);
        // Switched to kPa, 2.45 bar × 100 = 245.
        assertEquals("245", tpms.mtvRFPValue.getText().toString());
        assertEquals(mApp.getColor(R.color.transparent), colour(tpms.mllRF));
    }

    @Test
    public void closingTheScreenOtherThanByBackStopsThePolling() throws Exception {
        connect();
        TpmsActivity tpms = start(TpmsActivity.class);
        destroy(tpms);   // as a rotation does
        // Destroying the screen must remove the pending runShow callback from handShow.
        assertFalse(tpms.handShow.hasCallbacks(tpms.runShow));
        waitForAsyncTasks();
    }

    private static int colour(View v) {
        // Gives -1 for any background that is not a ColorDrawable.
        Drawable d = v.getBackground();
        return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : -1;
    }
}
