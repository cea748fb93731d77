/*
 * Checks that guidance from the navigation SDK reaches the HUD as frames, and that the maneuver
 * and camera code tables depend on the module version. The first test registers the navigation
 * app's launcher, picks that app from the main screen, then calls the SDK's guidance callback
 * directly and inspects the frames the test HUD received. step() and realTime() carry the test
 * across each of the app's timed steps. The second test switches the stored PID and reads the code
 * tables directly.
 */
package com.mimelor.itpms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.baidu.navisdk.hudsdk.BNRemoteMessage;
import com.baidu.navisdk.hudsdk.client.BNRemoteVistor;
import com.baidu.navisdk.hudsdk.client.HUDSDkEventCallback;
import com.mimelor.itpms.comm.CommData;
import com.mimelor.itpms.comm.CommDefine;

import org.junit.Test;

import java.util.Collections;

public class NavigationTest extends AppTestBase {

    /**
     * Counts the maneuver frames (0x4001) the HUD has received, so later checks can compare before
     * and after.
     */
    private int turnsSent() {
        return Collections.frequency(hud().commands(), 0x4001);
    }

    private static BNRemoteMessage.BNRGManeuver maneuver(String name, int distance) {
        // Only the name and the distance vary; the other constructor arguments stay fixed.
        return new BNRemoteMessage.BNRGManeuver(name, distance, "长安街", false, new int[0], 0);
    }

    @Test
    public void chosenNavigationAppFeedsGuidanceToTheHud() throws Exception {
        // Baidu Map is installed, so the app can launch it once authorised.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage("com.baidu.BaiduMap");
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.baidu.BaiduMap";
        ri.activityInfo.name = "com.baidu.BaiduMap.Main";
        // Registers a launcher activity for the package, so the app's lookup finds it under
        // Robolectric.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(launcher, ri);

        MainActivity main = start(MainActivity.class);
        waitFor(() -> ble().mIsVaildConnect, 15000);
        step(500);
        click(main.llGps);
        clickInDialog(R.id.llBaiduMap);
        step(500);
        // Half a second after the choice, no guidance callback is registered yet.
        assertNull(BNRemoteVistor.getInstance().getRGInfoEventCallback());
        step(600);   // init after 1 s, authorised at once
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", started.getComponent().getPackageName());
        step(1100);  // open 1 s after the authorisation
        assertTrue(BNRemoteVistor.getInstance().isConnect());

        HUDSDkEventCallback.OnRGInfoEventCallback nav = BNRemoteVistor.getInstance().getRGInfoEventCallback();
        nav.onCarInfo(new BNRemoteMessage.BNRGCarInfo(90, 60));
        idle();
        // Only the second car-info value, 60, appears in the frame, as a four-byte big-endian
        // number.
        assertArrayEquals(new byte[] { 0, 0, 0, 60 }, sent(0x4008));
        nav.onManeuver(maneuver("turn_left", 350));   // 7 in both tables
        idle();
        // Turn code 7 fills the first two bytes, and 350 = 0x015E fills the last four.
        assertArrayEquals(new byte[] { 0, 7, 0, 0, 0x01, 0x5E }, sent(0x4001));
        nav.onAssistant(new BNRemoteMessage.BNRGAssistant(CommDefine.AssistantType.SpeedCamera, 200, 80));
        idle();
        // Camera code 1 comes first, then the third constructor argument (80) and the second
        // (200), four bytes each.
        assertArrayEquals(new byte[] { 0, 1, 0, 0, 0, 80, 0, 0, 0, (byte) 200 }, sent(0x4003));

        // The last maneuver is resent with the car info only after 1500 ms without a new one.
        int turns = turnsSent();
        nav.onCarInfo(new BNRemoteMessage.BNRGCarInfo(90, 61));
        idle();
        // Within 1500 ms of the last maneuver, car info does not resend it.
        assertEquals(turns, turnsSent());
        // 1600 ms is just past the 1500 ms threshold.
        realTime(1600);
        nav.onCarInfo(new BNRemoteMessage.BNRGCarInfo(90, 62));
        idle();
        assertEquals(turns + 1, turnsSent());
        // The resent frame repeats the last maneuver unchanged.
        assertArrayEquals(new byte[] { 0, 7, 0, 0, 0x01, 0x5E }, sent(0x4001));

        // A closed connection is reopened 5 s later.
        BNRemoteVistor.getInstance().close(0, "server error");
        idle();
        assertFalse(BNRemoteVistor.getInstance().isConnect());
        // 5100 ms is just past the 5 s reopen delay.
        step(5100);
        assertTrue(BNRemoteVistor.getInstance().isConnect());

        // Nothing goes to the HUD while the tyre screen is open.
        click(main.llTpms);
        turns = turnsSent();
        nav.onManeuver(maneuver("turn_right", 80));
        idle();
        // With the tyre screen open, the maneuver count stays the same.
        assertEquals(turns, turnsSent());
    }

    @Test
    public void maneuverTableFollowsTheModuleVersionAndCamerasMapToHudCodes() {
        // A version above 2.25 selects the coded table, where branch maneuvers get values such as
        // 0x1001 and 0x4002.
        CommData.getInstance().setPID("T501 V2.50");    // newer firmware: coded table
        assertEquals(0x1001, CommDefine.ManeuverType.getManeuverType("turn_branch_center"));
        assertEquals(0x4002, CommDefine.ManeuverType.getManeuverType("turn_branch_right"));
        assertEquals(0x03, CommDefine.ManeuverType.getManeuverType("turn_right"));
        assertEquals(0x0A, CommDefine.ManeuverType.getManeuverType("turn_dest"));
        // turn_ring gives 0 under both versions.
        assertEquals(0, CommDefine.ManeuverType.getManeuverType("turn_ring"));
        CommData.getInstance().setPID("T501 V2.25");    // up to 2.25: the older map
        assertEquals(1, CommDefine.ManeuverType.getManeuverType("turn_branch_center"));
        assertEquals(2, CommDefine.ManeuverType.getManeuverType("turn_branch_right"));
        assertEquals(9, CommDefine.ManeuverType.getManeuverType("turn_back"));
        // turn_dest has a code only in the newer table; the older map gives 0.
        assertEquals(0, CommDefine.ManeuverType.getManeuverType("turn_dest"));
        assertEquals(0, CommDefine.ManeuverType.getManeuverType("turn_ring"));
        CommData.getInstance().setPID("");              // unknown module: the older map
        assertEquals(6, CommDefine.ManeuverType.getManeuverType("turn_left_front"));

        // Each camera type maps to a HUD code from 1 to 4; the tunnel type gives 0.
        assertEquals(1, CommDefine.AssistantType.getAssistantType(CommDefine.AssistantType.SpeedCamera));
        assertEquals(2, CommDefine.AssistantType.getAssistantType(CommDefine.AssistantType.IntervalCamera));
        assertEquals(3, CommDefine.AssistantType.getAssistantType(CommDefine.AssistantType.PeccanryCamera));
        assertEquals(4, CommDefine.AssistantType.getAssistantType(CommDefine.AssistantType.TrafficLightCamera));
        assertEquals(0, CommDefine.AssistantType.getAssistantType(CommDefine.AssistantType.Tunnel));
    }
}
