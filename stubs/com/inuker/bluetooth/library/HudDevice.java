// Stand-in for the HUD device ("V-checker"), written for this project: a plain peripheral that
// answers the app's frames from its own state. Reached only through BluetoothClient.
package com.inuker.bluetooth.library;

import com.mimelor.itpms.utils.Decrypt;
import com.mimelor.itpms.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HudDevice {
    public static final String NAME = "V-checker";
    public static final String ADDRESS = "C8:FD:19:4A:00:01";
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTER = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private static final int[] TYRES = { 0, 1, 16, 17 };
    // setting write -> {query, data length}
    private static final int[][] SETTINGS = {
        { 0x701E, 0x701F, 1 }, { 0x7020, 0x7021, 1 }, { 0x7004, 0x7005, 1 },
        { 0x7006, 0x7007, 4 }, { 0x700F, 0x7010, 2 }, { 0x400B, 0x400C, 1 },
        { 0x4009, 0x400A, 1 }, { 0x7009, 0x700A, 2 }, { 0x7024, 0x7025, 1 } };
    // writes that are only kept and acked (bootloader steps included)
    private static final int[] ACKED = { 0x3001, 0x7003, 0x4001, 0x4003, 0x4008, 0x301D, 0x3025,
        0x6001, 0x6003, 0x6005, 0x1008, 0x1F0E, 0x1F0D, 0x1F08, 0x1F12, 0x1F0F, 0x1F13, 0x1F0C };

    private static final HudDevice mInstance = new HudDevice();

    private boolean mPresent;
    private String mSn;
    private String mPid;
    private String mSid;
    private String mIapVersion;
    private String mMaker;
    private final Map<Integer, float[]> mTyres = new HashMap<Integer, float[]>();
    private final Map<Integer, byte[]> mSensorIds = new HashMap<Integer, byte[]>();
    private final Map<Integer, byte[]> mSettings = new HashMap<Integer, byte[]>();
    private final Map<Integer, byte[]> mAlarms = new HashMap<Integer, byte[]>();
    private int mShutdownTime;
    private int mStateBits;
    private int[] mGsensor;
    private int mBattery;
    private int mSolar;
    private byte[] mChallenge;
    private boolean mAuthenticated;
    private final Map<Integer, byte[]> mLastData = new HashMap<Integer, byte[]>();
    private final List<Integer> mCommands = new ArrayList<Integer>();
    private final List<byte[]> mBlocks = new ArrayList<byte[]>();

    private HudDevice() {
        reset();
    }

    public static HudDevice get() {
        return mInstance;
    }

    // Restores the defaults and forgets everything received.
    public synchronized void reset() {
        mPresent = true;
        mSn = "T50100012345";
        mPid = "T501 V2.50";
        mSid = "T501 V2.50";
        mIapVersion = "IAP V1.00";
        mMaker = "V-checker HUD";
        mTyres.clear();
        mSensorIds.clear();
        for (int i = 0; i < TYRES.length; i++) {
            mTyres.put(TYRES[i], new float[] { 2.3f, 25f, 0 });
            mSensorIds.put(TYRES[i], new byte[] { 0x10, 0x00, 0x00, (byte) (TYRES[i] + 1) });
        }
        mSettings.clear();
        mSettings.put(0x701E, new byte[] { 0 });                 // pressure unit: bar
        mSettings.put(0x7020, new byte[] { 0 });                 // temperature unit: °C
        mSettings.put(0x7004, new byte[] { 0x32 });              // G-sensor sensitivity 50
        mSettings.put(0x7006, new byte[] { 0, 0, 0, 0x78 });     // no-G-sensor shutdown 120
        mSettings.put(0x700F, new byte[] { 0x04, (byte) 0xB0 }); // TPMS receive time 1200
        mSettings.put(0x400B, new byte[] { 10 });                // minimum speed
        mSettings.put(0x4009, new byte[] { 1 });                 // show mode (app reads 0)
        mSettings.put(0x7009, new byte[] { 0, 3 });              // brightness: auto
        mSettings.put(0x7024, new byte[] { 0 });                 // work mode
        mAlarms.clear();
        setAlarm(8, 2, Float.floatToIntBits(3.4f));
        setAlarm(9, 2, Float.floatToIntBits(1.8f));
        setAlarm(10, 2, Float.floatToIntBits(80f));
        mShutdownTime = 300;
        mStateBits = 0x01;
        mGsensor = new int[] { 16, -240, 1040 };
        mBattery = 12600;
        mSolar = 5000;
        mChallenge = new byte[] { 0x12, 0x34, 0x56, 0x78 };
        mAuthenticated = false;
        mLastData.clear();
        mCommands.clear();
        mBlocks.clear();
    }

    // --- state a run or a test sets ---

    public synchronized void setPresent(boolean present) {
        mPresent = present;
    }

    public synchronized boolean isPresent() {
        return mPresent;
    }

    public synchronized void setSn(String sn) {
        mSn = sn;
    }

    public synchronized void setPid(String pid) {
        mPid = pid;
    }

    public synchronized void setSid(String sid) {
        mSid = sid;
    }

    public synchronized void setTyre(int index, float pressure, float temp, int status) {
        mTyres.put(index, new float[] { pressure, temp, status });
    }

    // id as 8 hex digits, e.g. "1A2B3C4D"
    public synchronized void setSensorId(int index, String hex) {
        mSensorIds.put(index, hexBytes(hex));
    }

    public synchronized String getSensorId(int index) {
        byte[] id = mSensorIds.get(index);
        return id == null ? null : String.format("%02X%02X%02X%02X",
            id[0] & 0xFF, id[1] & 0xFF, id[2] & 0xFF, id[3] & 0xFF);
    }

    // the data of a setting write (e.g. 0x7009 -> {mode, value}); read back by its query
    public synchronized void setSetting(int setCmd, byte[] data) {
        mSettings.put(setCmd, data.clone());
    }

    public synchronized byte[] getSetting(int setCmd) {
        byte[] data = mSettings.get(setCmd);
        return data == null ? null : data.clone();
    }

    // type 1: int, type 2: float bits (Float.floatToIntBits)
    public synchronized void setAlarm(int id, int type, int value) {
        mAlarms.put(id, new byte[] { (byte) type, 4, (byte) (value >> 24), (byte) (value >> 16),
            (byte) (value >> 8), (byte) value });
    }

    public synchronized void setDebug(int shutdownTime, int stateBits, int battery, int solar) {
        mShutdownTime = shutdownTime;
        mStateBits = stateBits;
        mBattery = battery;
        mSolar = solar;
    }

    public synchronized void setGsensor(int x, int y, int z) {
        mGsensor = new int[] { x, y, z };
    }

    public synchronized void setChallenge(byte[] challenge) {
        mChallenge = challenge.clone();
    }

    // --- what the app sent ---

    // data bytes of the last frame of that command, or null
    public synchronized byte[] lastData(int cmd) {
        byte[] data = mLastData.get(cmd);
        return data == null ? null : data.clone();
    }

    // every command received, in order
    public synchronized List<Integer> commands() {
        return new ArrayList<Integer>(mCommands);
    }

    // data of each 0x1F08 frame, in order: 4 address bytes, 2 length bytes, 256 bytes
    public synchronized List<byte[]> blocks() {
        return new ArrayList<byte[]>(mBlocks);
    }

    public synchronized boolean isAuthenticated() {
        return mAuthenticated;
    }

    // --- the link: one frame in, one reply frame out (null: frame ignored) ---

    synchronized byte[] receive(byte[] frame) {
        if (frame.length < 9 || (frame[0] & 0xFF) != 0x55 || (frame[1] & 0xFF) != 0xAA
            || (frame[2] & 0xFF) != 0x01 || (frame[3] & 0xFF) != 0x81) {
            return null;
        }
        int len = (frame[5] & 0xFF) * 0x100 + (frame[6] & 0xFF);
        int cmd = (frame[7] & 0xFF) * 0x100 + (frame[8] & 0xFF);
        if (len < 2 || frame.length < len + 7) {
            return null;
        }
        byte[] data = Arrays.copyOfRange(frame, 9, len + 7);
        if (Utils.calcCheckBit(cmd, len, data, data.length) != frame[4]) {
            return null;
        }
        mCommands.add(cmd);
        mLastData.put(cmd, data);
        byte[] reply = answer(cmd, data);
        if (reply == null) {
            return frame(0x7F00, new byte[] { (byte) (cmd >> 8), (byte) cmd });
        }
        return frame(cmd, reply);
    }

    // reply data for a command, or null for "invalid command"
    private byte[] answer(int cmd, byte[] data) {
        for (int[] s : SETTINGS) {
            if (cmd == s[0]) {
                if (data.length != s[2]) {
                    return null;
                }
                mSettings.put(cmd, data);
                return new byte[0];
            }
            if (cmd == s[1]) {
                return mSettings.get(s[0]).clone();
            }
        }
        switch (cmd) {
        case 0x1106:
            return mSn.getBytes();
        case 0x1001:
            return mPid.getBytes();
        case 0x1002:
            return mSid.getBytes();
        case 0x7001:
            float[] t = data.length == 1 ? mTyres.get(data[0] & 0xFF) : null;
            if (t == null) {
                return null;
            }
            byte[] p = int4(Float.floatToIntBits(t[0]));
            byte[] c = int4(Float.floatToIntBits(t[1]));
            return new byte[] { data[0], p[0], p[1], p[2], p[3], c[0], c[1], c[2], c[3],
                (byte) t[2] };
        case 0x700C:
            byte[] id = data.length == 1 ? mSensorIds.get(data[0] & 0xFF) : null;
            return id == null ? null : new byte[] { data[0], id[0], id[1], id[2], id[3] };
        case 0x700B:
            if (data.length != 5 || !mSensorIds.containsKey(data[0] & 0xFF)) {
                return null;
            }
            mSensorIds.put(data[0] & 0xFF, Arrays.copyOfRange(data, 1, 5));
            return new byte[0];
        case 0x5001:
            if (data.length != 8) {
                return null;
            }
            mAlarms.put((data[0] & 0xFF) * 0x100 + (data[1] & 0xFF), Arrays.copyOfRange(data, 2, 8));
            return new byte[0];
        case 0x5002:
            if (data.length != 2) {
                return null;
            }
            byte[] a = mAlarms.get((data[0] & 0xFF) * 0x100 + (data[1] & 0xFF));
            if (a == null) {
                a = new byte[] { 1, 4, 0, 0, 0, 0 };
            }
            return new byte[] { data[0], data[1], a[0], a[1], a[2], a[3], a[4], a[5] };
        case 0x7019:
            return int4(mShutdownTime);
        case 0x701B:
            return new byte[] { (byte) mStateBits };
        case 0x701A:
            // each axis a signed 16-bit value, high byte first
            return new byte[] { hi(mGsensor[0]), (byte) mGsensor[0], hi(mGsensor[1]),
                (byte) mGsensor[1], hi(mGsensor[2]), (byte) mGsensor[2] };
        case 0x700E:
            return new byte[] { (byte) (mBattery >> 8), (byte) mBattery };
        case 0x700D:
            return new byte[] { (byte) (mSolar >> 8), (byte) mSolar };
        case 0x1F02:
            return mIapVersion.getBytes();
        case 0x1F0A:
            return mMaker.getBytes();
        case 0x1F04:
            mAuthenticated = false;
            return mChallenge.clone();
        case 0x1F05:
            byte[] expected = new byte[4];
            Decrypt.Encrypt_4Byte_To_4Byte_Production(mChallenge, expected);
            mAuthenticated = Arrays.equals(expected, data);
            return mAuthenticated ? new byte[0] : null;
        case 0x1005:
            return new byte[] { 3 };
        default:
            break;
        }
        for (int acked : ACKED) {
            if (cmd == acked) {
                if (cmd == 0x1F08) {
                    mBlocks.add(data);
                }
                return new byte[0];
            }
        }
        return null;
    }

    private static byte[] frame(int cmd, byte[] data) {
        int len = data.length + 2;
        byte[] f = new byte[data.length + 9];
        f[0] = 0x55;
        f[1] = (byte) 0xAA;
        f[2] = (byte) 0x81;
        f[3] = 0x01;
        f[4] = Utils.calcCheckBit(cmd, len, data, data.length);
        f[5] = (byte) (len >> 8);
        f[6] = (byte) len;
        f[7] = (byte) (cmd >> 8);
        f[8] = (byte) cmd;
        System.arraycopy(data, 0, f, 9, data.length);
        return f;
    }

    private static byte[] int4(int v) {
        return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
    }

    private static byte hi(int v) {
        return (byte) (v >> 8);
    }

    private static byte[] hexBytes(String hex) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }
}
