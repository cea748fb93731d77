/*
 * Drives the app's frame receiver and sender with hand-built byte frames and the test HUD. frame()
 * and tyre() build replies in the HUD's layout, and feed() hands them to the receiver as single
 * notifications. Most tests record each callback as "hexcmd=value" in got, so one assertion checks
 * both the order and the content of the decoded answers. The tests cover check-byte and length
 * rejection, frames split across or packed into notifications, payload decoding, retry give-up,
 * the byte layout of setter writes and the blocking send-and-receive call.
 */
package com.mimelor.itpms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inuker.bluetooth.library.HudDevice;
import com.mimelor.itpms.comm.CommData;
import com.mimelor.itpms.comm.CommDefine;
import com.mimelor.itpms.utils.Utils;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FrameTest extends AppTestBase {
    /**
     * Holds callback results in arrival order; JUnit makes a fresh instance per test, so each test
     * starts with it empty.
     */
    private final List<String> got = new ArrayList<String>();

    /** A frame as the HUD sends it: 55 AA 81 01 check lenHi lenLo cmdHi cmdLo data. */
    private static byte[] frame(int cmd, byte[] data) {
        // The length field counts the two command bytes plus the data, so a 10-byte tyre record
        // gives 12.
        int len = data.length + 2;
        // Nine fixed bytes come before the data: four header bytes, the check byte, two length
        // bytes and two command bytes. A 10-byte record therefore makes a 19-byte frame.
        ByteBuffer f = ByteBuffer.allocate(data.length + 9);
        f.put(new byte[] { 0x55, (byte) 0xAA, (byte) 0x81, 0x01 });
        // The check byte comes from the app's own routine, so these frames pass the receiver
        // unless altered afterwards.
        f.put(Utils.calcCheckBit(cmd, len, data, data.length)).putShort((short) len).putShort((short) cmd);
        return f.put(data).array();
    }

    /**
     * The record holds the wheel id, pressure and temperature as big-endian floats, then a zero
     * byte that matches the status 0 expected below.
     */
    private static byte[] tyre(int id, float pressure, float temp) {
        return ByteBuffer.allocate(10).put((byte) id).putFloat(pressure).putFloat(temp).put((byte) 0).array();
    }

    private void feed(byte[] notification) {
        ble().updateRecvData(notification);
    }

    @Test
    public void receivedFramesAreCheckedAndAssembled() {
        ble().setCallback((cmd, value) -> got.add(Integer.toHexString(cmd) + "=" + value));
        byte[] good = frame(0x7001, tyre(16, 2.5f, 30f));
        byte[] badCheck = good.clone();
        // Index 4 is the check byte, so this leaves the header and length intact and tests only
        // check rejection.
        badCheck[4]++;
        feed(badCheck);
        assertTrue(got.isEmpty());
        // Status -1 after the rejected frame shows that nothing from it was stored.
        assertEquals(-1, CommData.getInstance().getTpmsMap().get(16).status);

        // The first 10 bytes are the 9-byte head plus one data byte; nothing may be reported until
        // the other 9 arrive.
        feed(Arrays.copyOfRange(good, 0, 10));
        assertTrue(got.isEmpty());
        feed(Arrays.copyOfRange(good, 10, good.length));
        assertEquals(Arrays.asList("7001=2.5,30.0,0"), got);
        CommDefine.TpmsInfo ti = CommData.getInstance().getTpmsMap().get(16);
        assertEquals(2.5f, ti.pressure, 0);
        assertEquals(30f, ti.temp, 0);
        assertEquals(0, ti.status);

        // the longest frame the 32-byte buffer holds is read whole
        feed(frame(0x1001, "T501 V2.60 ABCDEFGHIJKL".getBytes()));
        // The text is 23 bytes, so the frame is 23 + 9 = 32 bytes, exactly the buffer size.
        assertEquals("T501 V2.60 ABCDEFGHIJKL", CommData.getInstance().getPID());
    }

    @Test
    public void badLengthsResetTheBufferAndInvalidCommandAnswersReportMinusOne() {
        ble().setCallback((cmd, value) -> got.add(Integer.toHexString(cmd) + "=" + value));
        // The length field 0x0001 is too short to hold two command bytes. The receiver must drop
        // the frame, or the empty 0x7003 frame after it would not come out as "7003=".
        feed(new byte[] { 0x55, (byte) 0xAA, (byte) 0x81, 0x01, 0x74, 0x00, 0x01, 0x70, 0x03 });
        feed(frame(0x7003, new byte[0]));
        // One more character makes a 33-byte frame, one byte over the buffer. Only its first 12
        // bytes are fed, and the 0x701B frame after it must still be read.
        byte[] tooLong = frame(0x1001, "T501 V2.60 ABCDEFGHIJKLM".getBytes());
        feed(Arrays.copyOfRange(tooLong, 0, 12));
        // A single data byte of 5 is reported as eight binary digits.
        feed(frame(0x701B, new byte[] { 5 }));
        // An 0x7F00 answer that carries 0x70 0x0B is reported against 0x700B with the value -1.
        feed(frame(0x7F00, new byte[] { 0x70, 0x0B }));
        assertEquals(Arrays.asList("7003=", "701b=00000101", "700b=-1"), got);
    }

    @Test
    public void framesAfterStrayBytesAndTwoFramesInOneNotificationAreRead() {
        ble().setCallback((cmd, value) -> got.add(Integer.toHexString(cmd) + "=" + value));
        byte[] good = frame(0x7001, tyre(16, 2.5f, 30f));
        // Two stray bytes plus the 19-byte frame fill the 21 bytes exactly.
        feed(ByteBuffer.allocate(21).put(new byte[] { 0x13, 0x00 }).put(good).array());
        // the header arrives after stray bytes, the rest of the frame later
        feed(ByteBuffer.allocate(8).put(new byte[] { 1, 2, 3 }).put(good, 0, 5).array());
        feed(Arrays.copyOfRange(good, 5, good.length));
        // The empty frame is 9 bytes and the one-byte frame 10, so together they fill 19 bytes.
        feed(ByteBuffer.allocate(19).put(frame(0x7003, new byte[0])).put(frame(0x701B, new byte[] { 5 })).array());
        assertEquals(Arrays.asList("7001=2.5,30.0,0", "7001=2.5,30.0,0", "7003=", "701b=00000101"), got);
    }

    @Test
    public void alarmStringsAndGsensorAxesAreDecoded() {
        ble().setCallback((cmd, value) -> got.add(Integer.toHexString(cmd) + "=" + value));
        // a type 3 (string) alarm value of the given length, after id, type and length
        feed(frame(0x5002, new byte[] { 0, 0x0A, 3, 2, '8', '5', 0, 0 }));
        // The string is stored under id 0x000A, and the callback reports the id as decimal 10.
        assertEquals("85", CommData.getInstance().getSetInfo(0x000A).value);
        // Each axis is a signed big-endian 16-bit value: 0x00C8 is +200, 0xFFFD is -3 and 0x03E8
        // is +1000. Each is printed with a sign and four digits.
        feed(frame(0x701A, new byte[] { 0, (byte) 0xC8, (byte) 0xFF, (byte) 0xFD, 0x03, (byte) 0xE8 }));
        assertEquals(Arrays.asList("5002=10", "701a=X:+0200 Y:-0003 Z:+1000"), got);
    }

    @Test
    public void timeoutsAreStillCheckedAfterACommandGivesUpAndAfterTheSleepTimesOut() throws Exception {
        connect();
        ble().setCallback((cmd, value) -> got.add(Integer.toHexString(cmd) + "=" + value));
        // the HUD's replies no longer reach the app
        ClientManager.getClient().unnotify(HudDevice.ADDRESS, HudDevice.SERVICE, HudDevice.CHARACTER, code -> { });
        ble().Send(0x7001, new byte[] { 16 });
        waitReal(() -> Collections.frequency(hud().commands(), 0x7001) == 3, 12000);
        ble().setSleep();
        ble().Send(0x701B);
        // 0x7001 gives up after its third try, the sleep after its first; 0x701B is still resent
        waitReal(() -> Collections.frequency(hud().commands(), 0x701B) == 2, 8000);
        // -2 is the value reported for a command that gave up. 0x701B has no entry because it is
        // still being resent when the wait ends.
        assertEquals(Arrays.asList("7001=-2", "7003=-2"), got);
    }

    @Test
    public void settersWriteFramesTheHudAccepts() throws Exception {
        connect();
        assertTrue(ble().setTpmsID(1, "0A1B2C3D"));
        assertTrue(ble().setHudTurn(3, 70000));
        step(200);
        // the HUD takes only frames with a right header, length and check
        assertArrayEquals(new byte[] { 1, 0x0A, 0x1B, 0x2C, 0x3D }, sent(0x700B));
        assertEquals("0A1B2C3D", hud().getSensorId(1));
        // The turn code 3 takes two bytes and 70000 takes four, big-endian 0x00011170.
        assertArrayEquals(new byte[] { 0, 3, 0, 1, 0x11, 0x70 }, sent(0x4001));
    }

    @Test
    public void sendRecvCmdOffTheMainThreadWaitsForTheReply() throws Exception {
        hud().setTyre(16, 2.5f, 30f, 0);
        connect();
        // Arrays carry the worker's results back; join() after the wait makes its writes visible
        // to this thread.
        final int[] ret = new int[2];
        final byte[] buf = new byte[255];
        Thread t = new Thread(() -> {
            ret[0] = ble().SendRecvCmd(0x7001, new byte[] { 16 }, buf);
            ret[1] = ble().SendRecvCmd(0x7001, new byte[] { 5 }, new byte[255]);
        });
        t.start();
        waitFor(() -> !t.isAlive(), 20000);
        t.join();
        // 19 is the size of a full 0x7001 reply with a 10-byte record, while buf begins with the
        // record itself.
        assertEquals(19, ret[0]);
        assertArrayEquals(tyre(16, 2.5f, 30f), Arrays.copyOf(buf, 10));
        // The HUD was never given wheel 5, and the call returns -1 for it.
        assertEquals(-1, ret[1]);
    }
}
