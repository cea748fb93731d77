/*
 * Checks that CommData's settings and PID come back after they are read again from storage. Every
 * setting in the set map is given a value that suits whether it has decimals. init is then run
 * again, and each value read back must equal the stored one exactly.
 */
package com.mimelor.itpms;

import static org.junit.Assert.assertEquals;

import com.mimelor.itpms.comm.CommData;
import com.mimelor.itpms.comm.CommDefine;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class CommDataTest extends AppTestBase {

    @Test
    public void everyStoredSettingSurvivesARestart() {
        CommData cd = CommData.getInstance();
        Map<Integer, Float> stored = new HashMap<Integer, Float>();
        for (Map.Entry<Integer, CommDefine.SetInfo> e : cd.getSetMap().entrySet()) {
            // Settings with decLen above 0 take decimals, and the rest take whole numbers.
            boolean decimal = e.getValue().decLen > 0;
            cd.setSetInfoValue(e.getKey(), decimal ? "2.5" : "7");
            stored.put(e.getKey(), decimal ? 2.5f : 7f);
        }
        // integer settings drop a fraction when stored
        cd.setSetInfoValue(0x0205, "33.9");
        // Replaces the 7 that the loop stored for this key, so the expectation changes with it.
        stored.put(0x0205, 33f);
        cd.setPID("T501 V2.40");
        // Reloads every setting from preferences into the same instance.
        cd.init(mApp);
        assertEquals("T501 V2.40", new CommData().getPID()); // a new process reads the stored PID
        for (Map.Entry<Integer, CommDefine.SetInfo> e : cd.getSetMap().entrySet()) {
            // The setting's name labels any failure, and a delta of 0 demands exact equality.
            assertEquals(e.getValue().name, stored.get(e.getKey()), Float.parseFloat(e.getValue().value), 0f);
        }
    }
}
