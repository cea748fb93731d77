/*
 * Runs a Bluetooth LE link to one device: it keeps Bluetooth on, scans for a device with a fixed
 * name, connects, subscribes to one notify characteristic and exchanges framed commands over it.
 * Send builds a 9-byte header plus payload; updateRecvData reassembles notifications, checks each
 * frame's checksum and passes it to handData, which fills CommData and reports results to the
 * IBleRW callback. CmdInfo records in mMapCmd are shared by these paths: Send marks a command
 * pending, handData clears it on reply, waitRecv polls it from worker threads, and runOvertime
 * resends or abandons stalled commands.
 */
package com.mimelor.itpms.comm;

import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.mimelor.itpms.ClientManager;
import com.mimelor.itpms.utils.ConvertUtils;
import com.mimelor.itpms.utils.L;
import com.mimelor.itpms.utils.PreferenceUtil;
import com.mimelor.itpms.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleRW {
    private static final String TAG = "BleRW";

    /**
     * Receiver of decoded results; handData and the timeout task call onGetValue only when it is
     * non-null, so results are dropped until setCallback has been called.
     */
    private IBleRW mIBleRw;

    /**
     * Compared as a lowercase string against each discovered characteristic's UUID in
     * setGattProfile; a matching characteristic becomes the target for writes and notifications.
     */
    private static final String UUID_KEY_DATA =
        "0000ffe1-0000-1000-8000-00805f9b34fb";
    /**
     * Address of the device being connected. Status events for any other address are ignored, and
     * every write, subscription and disconnect targets this value.
     */
    private String mMac;
    private UUID mService;
    private UUID mCharacter;

    /**
     * Scan and connect parameters handed to the Bluetooth client. They are static, so the growth
     * applied by reSearchDevice lasts for the life of the process and adds up across calls.
     */
    private static int mSearchBluetoothLeRetry = 3;
    private static int mSearchBluetoothLeDeviceTimeout = 5000;
    private static int mConnectRetry = 3;
    private static int mConnectTimeout = 5000;
    private static int mServiceDiscoverRetry = 3;
    private static int mServiceDiscoverTimeout = 10000;

    /**
     * Built eagerly when the class loads, so the constructor's listener registration and Handler
     * creation run the first time BleRW is touched, and ClientManager must already be able to
     * supply a client then.
     */
    private static BleRW mInstance = new BleRW();

    /**
     * mConnected mirrors the latest link status for mMac. mIsConnected is only ever set to true in
     * this class, after a serial check passes, and widens the reconnect budget in
     * connectDeviceIfNeeded. mIsVaildConnect gates every command helper and is cleared on each
     * disconnect.
     */
    public boolean mConnected = false;
    public boolean mIsConnected = false;
    public boolean mIsVaildConnect = false;
    /**
     * A single notification longer than this is dropped, and a frame whose declared length would
     * exceed it flushes the buffer, so a complete frame is at most 32 bytes: 7 header bytes, a
     * 2-byte command ID and at most 23 payload bytes.
     */
    private static final int RECV_BUF_SIZE = 32;
    /**
     * Default reply wait in SendRecvCmd and also the age after which runOvertime treats a
     * still-pending command as timed out.
     */
    private static final int RECV_OVERTIME = 5000;
    /**
     * Default minimum gap, in milliseconds, that SendRecvCmd keeps between lastRecvTime and a new
     * command.
     */
    private static final int DEFAULT_SEND_INTVALE = 50;
    /**
     * One CmdInfo per command ID, created by Send or handData. It is cleared whenever the link is
     * reset, and runOvertime scans it for pending commands.
     */
    private Map<Integer, CmdInfo> mMapCmd = new HashMap<Integer, CmdInfo>();
    /**
     * Bytes collected from notifications; mRecvBufLen counts the valid prefix, and consumed frames
     * are shifted out so the next header search starts at index 0.
     */
    private byte[] mRecvBuf = new byte[RECV_BUF_SIZE];
    private int mRecvBufLen = 0;
    /**
     * Incremented on each disconnect and compared against limits in connectDeviceIfNeeded; a
     * passing serial check, a rejected serial or reSearchDevice set it back to 0.
     */
    private int mReConnectCounter = 0;

    /**
     * Devices accepted during the current scan; onSearchCanceled connects to the one at index 0.
     */
    private List<SearchResult> mDevices;
    /**
     * Addresses rejected for the rest of the process: added on every disconnect and when a serial
     * number lacks the expected prefix, then skipped by onDeviceFounded in later scans. Nothing
     * here removes entries.
     */
    private List<String> mInvaildMac;

    /**
     * Per-command exchange state. Send sets sendTime and recvTime to the same value to mark the
     * command pending; a reply or a timeout zeroes both. recvLen holds the reply's length field
     * (command ID plus payload) and recvBuff its payload; sendTime 0 with recvLen 0 means the
     * command was rejected or given up. sendDataBuff keeps the payload for resends.
     */
    public class CmdInfo {
        long   sendTime = 0;
        long   recvTime = 0;
        byte[] sendDataBuff = null;
        byte[] recvBuff = new byte[RECV_BUF_SIZE];
        int    recvLen = 0;
        int    sendDataLen = 0;
        int    reSendCounter = 0;
    }

    public static BleRW getInstance() {
        return mInstance;
    }

    public void setCallback(IBleRW iblerw) {
        mIBleRw = iblerw;
    }

    // 搜索到的设备
    public List<SearchResult> getDevices() {
        return mDevices;
    }

    /**
     * Registers for adapter on/off changes, which is what starts the whole search and connect
     * cycle whenever Bluetooth becomes available.
     */
    BleRW() {
        mDevices = new ArrayList<SearchResult>();
        mInvaildMac = new ArrayList<String>();
        ClientManager.getClient().registerBluetoothStateListener(mBluetoothStateListener);
    }

    /**
     * Acts only while no link is up. Each call lengthens the scan timeout by 5 s and the connect
     * and service-discovery timeouts by 10 s, e.g. from 5000/5000/10000 ms to 10000/15000/20000 ms
     * on the first call, then closes Bluetooth; the state listener reopens it and starts a fresh
     * search once it reports open.
     */
    public void reSearchDevice() {
        if (mConnected == false) {
            L.i(TAG, "重新搜索设备...");
            mSearchBluetoothLeDeviceTimeout += 5000;
            mConnectTimeout += 10000;
            mServiceDiscoverTimeout += 10000;
            mDevices.clear();
            mMapCmd.clear();
            mReConnectCounter = 0;
            ClientManager.getClient().closeBluetooth();
        }
    }

    /**
     * With the adapter off it only asks for it to be opened, and the search then starts from the
     * state listener's open callback. Otherwise it builds a request chaining an LE scan with the
     * current timeout and retry count, a 3 s classic scan and a 2 s LE scan, with results going to
     * mSearchResponse.
     */
    public void searchDevice() {
        if (!ClientManager.getClient().isBluetoothOpened()) {
            ClientManager.getClient().openBluetooth();
        } else {
            SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(mSearchBluetoothLeDeviceTimeout,
                                         mSearchBluetoothLeRetry)
                .searchBluetoothClassicDevice(3000)
                .searchBluetoothLeDevice(2000)
                .build();

            L.i(TAG, "SearchBluetoothLeDeviceTimeout=" + mSearchBluetoothLeDeviceTimeout
                         + " SearchBluetoothLeRetry=" + mSearchBluetoothLeRetry);
            ClientManager.getClient().search(request, mSearchResponse);
        }
    }

    /**
     * Sets the target address and registers the status listener for it before connecting; the
     * no-argument overload reuses mMac, so it needs this form or a completed search to have set
     * the address first.
     */
    public void conneDevice(String macAddress) {
        mMac = macAddress;
        ClientManager.getClient().registerConnectStatusListener(mMac, mConnectStatusListener);
        conneDevice();
    }

    /**
     * Connects to mMac with the current retry and timeout values, which reSearchDevice may have
     * enlarged; the outcome arrives in mBleConnectResponse.
     */
    public void conneDevice() {
        BleConnectOptions options = new BleConnectOptions.Builder()
            .setConnectRetry(mConnectRetry)
            .setConnectTimeout(mConnectTimeout)
            .setServiceDiscoverRetry(mServiceDiscoverRetry)
            .setServiceDiscoverTimeout(mServiceDiscoverTimeout)
            .build();

        L.i(TAG, "ConnectRetry=" + mConnectRetry
                      + " ConnectTimeout=" + mConnectTimeout
                      + " ServiceDiscoverRetry=" + mServiceDiscoverRetry
                      + " mServiceDiscoverTimeout=" + mServiceDiscoverTimeout);
        ClientManager.getClient().connect(mMac, options, mBleConnectResponse);
    }

    /**
     * Does nothing while the link is up. Otherwise it drops all command state and then asks for
     * Bluetooth to be opened, posts a failure, or reconnects. After a device has passed the serial
     * check, reconnects continue until the counter exceeds 10; before that, counters 0 and 1
     * reconnect and 2 fails. For example, a fresh device that drops twice gets one reconnect and
     * then a failure event.
     */
    private void connectDeviceIfNeeded() {
        if (mConnected == false) {
            mMapCmd.clear();
            if (!ClientManager.getClient().isBluetoothOpened()) {
                ClientManager.getClient().openBluetooth();
            } else if (mIsConnected == true && mReConnectCounter > 10) {
                EventBus.getDefault().post(new CommEvent(CommDefine.MESSAGE_BLE_CONNECT, CommDefine.MESSAGE_BLE_CONNECT_FAILURE));
            } else if (mIsConnected == false && mReConnectCounter > 1) {
                EventBus.getDefault().post(new CommEvent(CommDefine.MESSAGE_BLE_CONNECT, CommDefine.MESSAGE_BLE_CONNECT_FAILURE));
            } else {
                L.i(TAG, String.format("正在连接设备: %s[%d]", mMac, mReConnectCounter));
                conneDevice();
            }
        }
    }

    private final BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            // Keeps Bluetooth on: a close is answered by another open request and each open starts
            // a search, so any closeBluetooth call in this class restarts the full cycle.
            if (openOrClosed) {
                BleRW.getInstance().searchDevice();
            } else {
                ClientManager.getClient().openBluetooth();
            }
        }
    };

    private final SearchResponse mSearchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            L.i(TAG, "onSearchStarted");
            mDevices.clear();
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            L.i(TAG, "onDeviceFounded " + device.getAddress());
            // Keeps only devices advertising a fixed name that are not already listed.
            if (!device.getName().equals("V-checker") ||
                mDevices.contains(device)) {
                return;
            }

            // Addresses recorded as rejected are skipped, so a device that disconnected or failed
            // the serial check is not chosen again.
            boolean isVaild = true;
            for (int i = 0; i < mInvaildMac.size(); i++) {
                if (mInvaildMac.get(i).equals(device.getAddress())) {
                    isVaild = false;
                    break;
                }
            }
            if (isVaild) {
                // The first acceptable device ends the scan early; connecting happens in
                // onSearchCanceled, not here.
                mDevices.add(device);
                ClientManager.getClient().stopSearch();
            }
        }

        @Override
        public void onSearchStopped() {
            L.i(TAG, "onSearchStopped");
            // A scan that ends without accepting any device reports a connect failure through the
            // event bus.
            if (mDevices.size() == 0) {
                EventBus.getDefault().post(new CommEvent(CommDefine.MESSAGE_BLE_CONNECT, CommDefine.MESSAGE_BLE_CONNECT_FAILURE));
            }
        }

        @Override
        public void onSearchCanceled() {
            L.i(TAG, "onSearchCanceled");
            // Registers the status listener for the first accepted device before connecting so
            // that its disconnects are tracked; with no device a failure event is posted instead.
            if (mDevices.size() > 0) {
                mMac = mDevices.get(0).getAddress();
                ClientManager.getClient().registerConnectStatusListener(mMac,
                                          mConnectStatusListener);
                connectDeviceIfNeeded();
            } else {
                EventBus.getDefault().post(new CommEvent(CommDefine.MESSAGE_BLE_CONNECT, CommDefine.MESSAGE_BLE_CONNECT_FAILURE));
            }
        }
    };

    private final BleConnectStatusListener mConnectStatusListener =
            new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            L.i(TAG, String.format("onConnectStatusChanged %d in %s",
                status, Thread.currentThread().getName()));
            // Events for other addresses are ignored. A disconnect bumps the reconnect counter,
            // posts a disconnect event, rejects the address for future scans and disables the
            // command helpers; in both cases connectDeviceIfNeeded then decides what to do, and it
            // does nothing on a connect event.
            if (mac.equals(mMac)) {
                // 16: 已连接
                mConnected = (status == 16);
                if (mConnected) {
                    L.i(TAG, mac + "连接成功！");
                } else {
                    L.i(TAG, mac + "连接断开");
                    mReConnectCounter++;
                    EventBus.getDefault().post(new CommEvent(CommDefine.MESSAGE_BLE_CONNECT, CommDefine.MESSAGE_BLE_CONNECT_DIS));
                    mInvaildMac.add(mac);
                    mIsVaildConnect = false;
                }
                connectDeviceIfNeeded();
            }
        }
    };

    private final BleConnectResponse mBleConnectResponse = new BleConnectResponse() {
        @Override
        public void onResponse(int code, BleGattProfile profile) {
            // Code 0 means connected with services discovered, and the profile is then searched
            // for the data characteristic; other codes are only logged here.
            if (code == 0) {
                setGattProfile(profile);
            } else {
                L.i(TAG, String.format("connect onResponse code:%d ", code));
            }
        }
    };

    /**
     * Checks every characteristic of every service for the data UUID. On a match it records the
     * service and characteristic, cancels any existing subscription and subscribes again, so
     * notifications feed updateRecvData. The break leaves only the inner loop, so later services
     * are still checked and a later match would replace the pair and subscribe again.
     */
    private void setGattProfile(BleGattProfile profile) {
        List<BleGattService> services = profile.getServices();
        for (BleGattService service : services) {
            L.i(TAG, "service.UUID = " + service.getUUID());
            List<BleGattCharacter> characters = service.getCharacters();
            for (BleGattCharacter character : characters) {
                L.i(TAG, "       character.UUID = " + character.getUuid());
                if (character.getUuid().toString().equals(UUID_KEY_DATA)) {
                    mService = service.getUUID();
                    mCharacter = character.getUuid();
                    ClientManager.getClient().unnotify(mMac, mService, mCharacter, mUnnotifyRsp);
                    ClientManager.getClient().notify(mMac, mService, mCharacter, mNotifyRsp);
                    break;
                }
            }
        }
    }

    /**
     * Write results are only logged; replies are tracked through CmdInfo and runOvertime instead
     * of here.
     */
    private final BleWriteResponse mWriteRsp = new BleWriteResponse() {
        @Override
        public void onResponse(int code) {
            if (code == 0) {
                L.i(TAG, "BleWriteResponse success");
            } else {
                L.i(TAG, "BleWriteResponse failed");
            }
        }
    };

    private final BleNotifyResponse mNotifyRsp = new BleNotifyResponse() {
        @Override
        public void onResponse(int code) {
            // A successful subscription (re)starts the timeout task after 3 s; removing it first
            // keeps a single scheduled copy. A failed subscription closes Bluetooth, which the
            // state listener turns into reopen and a new search.
            if (code == 0) {
                L.i(TAG, "onResponse success");
                handOvertime.removeCallbacks(runOvertime);
                handOvertime.postDelayed(runOvertime, 3000);
            } else {
                L.i(TAG, "onResponse failed");
                ClientManager.getClient().closeBluetooth();
            }
        }

        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            // Only notifications from the recorded service and characteristic reach the frame
            // parser.
            if (service.equals(mService) && character.equals(mCharacter)) {
                updateRecvData(value);
            }
        }
    };

    private final BleUnnotifyResponse mUnnotifyRsp = new BleUnnotifyResponse() {
        @Override
        public void onResponse(int code) {
            if (code == 0) {
                L.i(TAG, "BleUnnotifyResponse success");
            } else {
                L.i(TAG, "BleUnnotifyResponse failed");
            }
        }
    };

    /**
     * lastRecvTime is static and is the reference point for the pacing delay in SendRecvCmd;
     * lastSendTime spaces raw writes in Send at least 100 ms apart.
     */
    static long lastRecvTime = 0;
    public long lastSendTime = 0;

    // 更新接收数据
    public int updateRecvData(byte[] bufRecv) {
        // Appends one notification and extracts every complete frame. A received frame is 55 AA 81
        // 01, a checksum byte, a big-endian length N, then N bytes holding a 2-byte command ID and
        // N-2 payload bytes, so a frame spans N+7 bytes. Returns the buffered length while a frame
        // is incomplete, else 0. Notifications starting with "AT" and oversized ones are dropped
        // without touching buffered data.
        if (bufRecv == null) {
            return 0;
        }
        int realRecvLen = bufRecv.length;
        if (realRecvLen >= 2 && bufRecv[0] == 0x41 && bufRecv[1] == 0x54) {
            // "AT" 回应
            return 0;
        }

        if (realRecvLen > RECV_BUF_SIZE) {
            L.i(TAG, "recv data too long: " + realRecvLen);
            return 0;
        }

        // When the new chunk would not fit, the bytes already buffered are discarded rather than
        // the chunk, so a partial frame is lost and parsing restarts from this chunk.
        if (mRecvBufLen + realRecvLen > RECV_BUF_SIZE) {
            mRecvBufLen = 0;
        }

        System.arraycopy(bufRecv, 0, mRecvBuf, mRecvBufLen, realRecvLen);
        mRecvBufLen = mRecvBufLen + realRecvLen;
        L.i(TAG, "recvBuf = " + mRecvBufLen + " = "
                      + ConvertUtils.byte2HexStr(mRecvBuf, mRecvBufLen));

        // 最少8个字节
        if (mRecvBufLen >= 8) {
            // Searches for the header byte by byte. After a frame is consumed the leftover bytes
            // move to the front and i is set to -1 so the increment restarts the search at 0; any
            // bytes before the header are discarded with the frame.
            for (int i = 0; i + 6 < mRecvBufLen; i++) {
                if ((mRecvBuf[i + 0] & 0xFF) == 0x55 && (mRecvBuf[i + 1] & 0xFF) == 0xAA
                    && (mRecvBuf[i + 2] & 0xFF) == 0x81 && (mRecvBuf[i + 3] & 0xFF) == 0x01) {
                    int recvLen = (mRecvBuf[i + 5] & 0xFF) * 0x100 + (mRecvBuf[i + 6] & 0xFF);
                    int cmdID = (mRecvBuf[i + 7] & 0xFF) * 0x100 + (mRecvBuf[i + 8] & 0xFF);

                    // A declared length below 2 cannot hold a command ID and one above 25 could
                    // never fit the buffer, so both flush everything instead of waiting for bytes
                    // that cannot arrive.
                    if (recvLen < 2 || recvLen + 7 > RECV_BUF_SIZE) {
                        L.i(TAG, "invalid frame length: " + recvLen);
                        Arrays.fill(mRecvBuf, (byte) 0);
                        mRecvBufLen = 0;
                        return 0;
                    }

                    // Header found but frame incomplete: keep the bytes for the next notification.
                    // For example, with 10 bytes buffered and a header at 0 declaring N=5, 12
                    // bytes are needed, so 10 is returned.
                    if (mRecvBufLen < i + recvLen + 7) {
                        return mRecvBufLen;
                    }

                    byte[] tempBuf = new byte[recvLen];
                    System.arraycopy(mRecvBuf, i + 7, tempBuf, 0, recvLen);

                    // The checksum is computed from the command ID, N and the N-2 payload bytes
                    // and compared with header byte 4; frames that fail are logged and still
                    // removed from the buffer.
                    byte[] dataBuf = new byte[recvLen - 2];
                    System.arraycopy(tempBuf, 2, dataBuf, 0, recvLen - 2);
                    byte calCheck = Utils.calcCheckBit(cmdID, recvLen, dataBuf, recvLen - 2);
                    if ((calCheck & 0xFF) == (mRecvBuf[i + 4] & 0xFF)) {
                        handData(tempBuf, recvLen);
                    } else {
                        L.i(TAG, String.format("%X=%X  %X = %d = %s = %d",
                                  calCheck & 0xFF, mRecvBuf[i + 4] & 0xFF, cmdID,
                                  recvLen, ConvertUtils.byte2HexStr(dataBuf), recvLen - 2));
                    }

                    // 去掉帧及其前面的字节, 从头查找下一帧
                    mRecvBufLen = mRecvBufLen - i - recvLen - 7;
                    // Worked example: 15 bytes buffered with a header at index 1 and N=5 leave
                    // 15-1-5-7=2 bytes, which are copied to the front while the rest of the buffer
                    // is zeroed.
                    byte[] temp = new byte[mRecvBufLen];
                    System.arraycopy(mRecvBuf, i + recvLen + 7, temp, 0, mRecvBufLen);
                    Arrays.fill(mRecvBuf, (byte) 0);
                    System.arraycopy(temp, 0, mRecvBuf, 0, mRecvBufLen);
                    i = -1;
                }
            }
        }

        return 0;
    }

    /**
     * Overloads fill in the default 50 ms pacing interval and/or the default 5000 ms reply wait.
     */
    public int SendRecvCmd(int cmdID, byte[] bufData, byte[] bufRecvData) {
        return SendRecvCmd(cmdID, bufData, DEFAULT_SEND_INTVALE, bufRecvData, RECV_OVERTIME);
    }

    public int SendRecvCmd(int cmdID, byte[] bufData, byte[] bufRecvData, int overtime) {
        return SendRecvCmd(cmdID, bufData, DEFAULT_SEND_INTVALE, bufRecvData, overtime);
    }

    public int SendRecvCmd(int cmdID, byte[] bufData, int sendInterval, byte[] bufRecvData) {
        return SendRecvCmd(cmdID, bufData, sendInterval, bufRecvData, RECV_OVERTIME);
    }

    // 当命令ID=0时，表示 发送命令后，不需要接收数据
    public int SendRecvCmd(int cmdID, byte[] bufData, int sendInterval, byte[] bufRecvData, int overtime) {
        // Sleeps until sendInterval ms have passed since lastRecvTime, e.g. interval 50 with the
        // last receive 20 ms ago sleeps 30 ms. With cmdID 0 nothing is written and 0 is returned.
        // Otherwise it returns -1 if Send fails, waitRecv's result on a worker thread, or 0 on the
        // main thread without touching bufRecvData, so helpers that read a fresh buffer then see
        // zeros.
        long delay = sendInterval - (System.currentTimeMillis() - lastRecvTime);
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (cmdID != 0) {
            if (!Send(cmdID, bufData)) {
                return -1;
            }
            // 回应在主线程上分发, 只有在其他线程上才等待回应
            if (Looper.myLooper() != Looper.getMainLooper()) {
                return waitRecv(mMapCmd.get(cmdID), bufRecvData, overtime);
            }
        }

        return 0;
    }

    // 等待命令的回应, 返回帧长度(数据长度 + 9), 超时或无效命令返回 -1
    private int waitRecv(CmdInfo ci, byte[] bufRecvData, int overtime) {
        // Polls the command's CmdInfo every 10 ms under the lock handData also takes. sendTime 0
        // means the exchange ended: recvLen 0 (rejection or timeout) gives -1, otherwise recvLen-2
        // payload bytes are copied out and recvLen+7 returned, e.g. a 2-byte payload gives recvLen
        // 4 and a result of 11. An interrupt also gives -1.
        for (int waited = 0; waited < overtime; waited += 10) {
            synchronized (ci) {
                if (ci.sendTime == 0) {
                    if (ci.recvLen == 0) {
                        return -1;
                    }
                    System.arraycopy(ci.recvBuff, 0, bufRecvData, 0, ci.recvLen - 2);
                    return ci.recvLen + 7;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return -1;
            }
        }
        L.i(TAG, "等待回应超时");
        return -1;
    }

    /**
     * Payload-free form; runOvertime uses it to send 0x1106 when no command is recorded yet.
     */
    public boolean Send(int cmdID) {
        return Send(cmdID, new byte[0]);
    }

    /**
     * Marks the command pending (sendTime equal to recvTime, recvLen 0), builds the frame, keeps a
     * copy of the payload for runOvertime resends and writes it. The checksum covers the command
     * ID, N and the payload, the same inputs updateRecvData verifies on replies.
     */
    public boolean Send(int cmdID, byte[] bufData) {
        if (!mMapCmd.containsKey(cmdID)) {
            CmdInfo ci = new CmdInfo();
            mMapCmd.put(cmdID, ci);
        }

        mMapCmd.get(cmdID).sendTime = System.currentTimeMillis();
        mMapCmd.get(cmdID).recvTime = mMapCmd.get(cmdID).sendTime;
        mMapCmd.get(cmdID).recvLen = 0;

        // 开始发送数据
        int iCheck = Utils.calcCheckBit(cmdID, bufData.length + 2, bufData, bufData.length);
        int iSendLen = bufData.length + 9;

        // Outgoing header is 55 AA 01 81, checksum, N = payload+2 big-endian, then the command ID.
        // For example command 0x7001 with payload {03} gives N=3 and the bytes 55 AA 01 81 cs 00
        // 03 70 01 03.
        byte[] bufCmd = { 0x55, (byte) 0xAA, 0x01, (byte) 0x81,
                          (byte) iCheck,
                          (byte) ((iSendLen - 7) / 0x100),
                          (byte) ((iSendLen - 7) % 0x100),
                          (byte) (cmdID / 0x100),
                          (byte) (cmdID % 0x100) };

        byte[] send = new byte[iSendLen];
        System.arraycopy(bufCmd, 0, send, 0, 9);
        System.arraycopy(bufData, 0, send, 9, bufData.length);

        mMapCmd.get(cmdID).sendDataLen = bufData.length;
        mMapCmd.get(cmdID).sendDataBuff = new byte[bufData.length];
        System.arraycopy(bufData, 0, mMapCmd.get(cmdID).sendDataBuff, 0, bufData.length);

        L.i(TAG, "->" + ConvertUtils.bytes2HexString(send, bufData.length + 9));
        // Writes are spaced at least 100 ms from the previous one, e.g. a command 30 ms after the
        // last sleeps 70 ms. When the link is down nothing is written but the command stays
        // pending and true is returned, so the timeout task later treats it as unanswered.
        try {
            long delay = 100 - (System.currentTimeMillis() - lastSendTime);
            if (delay > 0) {
                L.i(TAG, "指令发送间隔过于频繁,等待: " + delay + " 秒");
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            lastSendTime = System.currentTimeMillis();
            if (mConnected) {
                ClientManager.getClient().write(mMac, mService, mCharacter, send, mWriteRsp);
            }
        } catch (Exception e) {
            L.e(TAG, "Exception during write", e);
            return false;
        }

        return true;
    }

    /**
     * Takes one frame body (command ID plus payload, len bytes), records the reply in that
     * command's CmdInfo under its lock, which releases any waitRecv caller, then decodes known IDs
     * into CommData and reports a string through mIBleRw. Replies for commands not sent from here
     * get a fresh CmdInfo that is stored anyway.
     */
    private void handData(byte[] bufData, int len) {
        int cmdID = (bufData[0] & 0xFF) * 0x100 + (bufData[1] & 0xFF);

        byte[] bufRealData = new byte[len - 2];
        System.arraycopy(bufData, 2, bufRealData, 0, len - 2);
        L.i(TAG, "handData ID=" + String.format("%X", cmdID) + "=" + len
                      + "=" + ConvertUtils.byte2HexStr(bufRealData));

        CmdInfo ci;
        String sRet = "";
        // The first two payload bytes name the rejected command; its CmdInfo is cleared with
        // recvLen 0 so waitRecv returns -1, and the callback receives that inner ID with "-1".
        if (cmdID == 0x7F00) {
            // 无效命令
            cmdID = (bufData[2] & 0xFF) * 0x100 + (bufData[3] & 0xFF);

            if (mMapCmd.containsKey(cmdID)) {
                ci = mMapCmd.get(cmdID);
            } else {
                ci = new CmdInfo();
                ci.sendTime = 0;
            }

            synchronized (ci) {
                ci.recvLen = 0;
                ci.sendTime = 0;
                ci.recvTime = 0;
            }

            sRet = "-1";
            mMapCmd.put(cmdID, ci);
        } else {
            if (mMapCmd.containsKey(cmdID)) {
                ci = mMapCmd.get(cmdID);
            } else {
                ci = new CmdInfo();
                ci.sendTime = 0;
            }

            synchronized (ci) {
                // recvLen keeps the whole body length, not the payload length; waitRecv subtracts
                // 2 when copying out. The payload is at most 23 bytes, inside recvBuff's 32.
                System.arraycopy(bufRealData, 0, ci.recvBuff, 0, len - 2);
                ci.recvLen = len;
                ci.sendTime = 0;
                ci.recvTime = 0;
            }

            mMapCmd.put(cmdID, ci);

            int iValue;
            int i;
            switch (cmdID) {
            case 0x1001:
                {
                    // PID
                    sRet = new String(bufRealData).trim();
                    CommData.getInstance().setPID(sRet);
                }
                break;

            case 0x1002:
                {
                    // SID
                    sRet = new String(bufRealData).trim();
                    CommData.getInstance().setSID(sRet);
                }
                break;

            case 0x1106:
                {
                    // SN
                    sRet = new String(bufRealData).trim();
                    L.i(TAG, "SN:" + sRet);
                    // A serial with the fixed prefix validates the device: the counter resets, an
                    // event is posted, commands are enabled, the PID is requested and the address
                    // saved. Otherwise the address is rejected, disconnected and all state
                    // cleared, and closing Bluetooth makes the state listener rescan while
                    // skipping it. A serial shorter than 4 characters throws from substring.
                    if (sRet.substring(0, 4).equals("T501")) {
                        mReConnectCounter = 0;
                        CommData.getInstance().setSN(sRet);
                        EventBus.getDefault().post(new CommEvent(1110, 0));
                        mIsConnected = true;
                        mIsVaildConnect = true;
                        getPID();       // 读取PID
                        PreferenceUtil.putString("DeviceMac", mMac);        // 保存最后一次连上的设备的地址
                    } else {
                        mInvaildMac.add(mMac);
                        for (i = 0; i < mDevices.size(); i++) {
                            if (mDevices.get(i).getAddress().equals(mMac)) {
                                mDevices.remove(i);
                                break;
                            }
                        }

                        ClientManager.getClient().disconnect(mMac);     // 断开连接
                        mMac = "";

                        mDevices.clear();
                        mMapCmd.clear();
                        mReConnectCounter = 0;
                        ClientManager.getClient().closeBluetooth();
                    }
                }
                break;

            // The device value is lowered by one before storing, e.g. a byte of 2 is stored as
            // "1".
            case 0x400A:
                {
                    // 查询导航数据显示模式
                    sRet = "" + ((bufRealData[0] & 0xFF) - 1);
                    CommData.getInstance().setSetInfoValue(CommDefine.SetType.ShowMode, sRet);
                }
                break;

            case 0x400C:
                {
                    // 查询车速最小有效值
                    iValue = (bufRealData[0] & 0xFF);
                    sRet = iValue + "";
                    CommData.getInstance().setSetInfoValue(CommDefine.SetType.MinVaildSpeed, sRet);
                }
                break;

            case 0x5002:
                {
                    // 获取报警参数对应的报警参数值
                    CommDefine.SetInfo ai = new CommDefine.SetInfo();
                    // Payload is a 2-byte alarm ID, a value type, a value length, then the value.
                    // Type 1 is a big-endian int, type 2 the same four bytes as float bits (40 A0
                    // 00 00 gives 5.0), type 3 a string of valueLen bytes. The value is stored
                    // under the alarm ID, and the callback receives that ID as text.
                    int id = (bufRealData[0] & 0xFF) * 0x100 +
                        (bufRealData[1] & 0xFF);
                    ai.valueType = bufRealData[2] & 0xFF;
                    int valueLen = bufRealData[3] & 0xFF;

                    switch (ai.valueType) {
                    case 1:
                        iValue = (bufRealData[4] & 0xFF) * 0x1000000 +
                            (bufRealData[5] & 0xFF) * 0x10000 +
                            (bufRealData[6] & 0xFF) * 0x100 +
                            (bufRealData[7] & 0xFF);
                        ai.value = String.valueOf(iValue);
                        break;

                    case 2:
                        iValue = (bufRealData[4] & 0xFF) * 0x1000000 +
                            (bufRealData[5] & 0xFF) * 0x10000 +
                            (bufRealData[6] & 0xFF) * 0x100 +
                            (bufRealData[7] & 0xFF);
                        ai.value = String.valueOf(Float.intBitsToFloat(iValue));
                        break;

                    case 3:
                        ai.value = new String(bufRealData, 4, valueLen);
                        break;
                    }

                    CommData.getInstance().setSetInfoValue(id, ai.value);
                    sRet = id + "";
                }
                break;

            case 0x7001:
                {
                    // 获取胎压数据 TPMS
                    CommDefine.TpmsInfo ti = new CommDefine.TpmsInfo();
                    // Sensor number, then pressure and temperature as big-endian float bits, then
                    // a status byte; e.g. pressure bytes 40 20 00 00 decode to 2.5. The callback
                    // gets "pressure,temp,status".
                    ti.id = bufRealData[0] & 0xFF;

                    iValue = (bufRealData[1] & 0xFF) * 0x1000000 +
                        (bufRealData[2] & 0xFF) * 0x10000 +
                        (bufRealData[3] & 0xFF) * 0x100 +
                        (bufRealData[4] & 0xFF);
                    ti.pressure = Float.intBitsToFloat(iValue);

                    iValue = (bufRealData[5] & 0xFF) * 0x1000000 +
                        (bufRealData[6] & 0xFF) * 0x10000 +
                        (bufRealData[7] & 0xFF) * 0x100 +
                        (bufRealData[8] & 0xFF);
                    ti.temp = Float.intBitsToFloat(iValue);

                    ti.status = bufRealData[9] & 0xFF;

                    CommData.getInstance().setTpmsInfo(ti);
                    sRet = ti.pressure + "," + ti.temp + "," + ti.status;
                }
                break;

            case 0x7003:
                {
                    sRet = "";
                }
                break;

            case 0x7005:
                {
                    // 查询 Gsensor 开机灵敏度
                    iValue = bufRealData[0] & 0xFF;
                    sRet = iValue + "";
                    CommData.getInstance().setSetInfoValue(CommDefine.SetType.Gsensor, sRet);
                }
                break;

            case 0x7007:
                {
                    // 无Gsensor情况下的关机时间
                    iValue = (bufRealData[0] & 0xFF) * 0x1000000 +
                        (bufRealData[1] & 0xFF) * 0x10000 +
                        (bufRealData[2] & 0xFF) * 0x100 +
                        (bufRealData[3] & 0xFF);
                    sRet = iValue + "";
                    CommData.getInstance().setSetInfoValue(CommDefine.SetType.GsensorShutdownTime, sRet);
                }
                break;

            case 0x700A:
                {
                    // 亮度级别值
                    iValue = (bufRealData[0] & 0xFF) * 0x100 + (bufRealData[1] & 0xFF);
                    // Two unsigned bytes combined are never negative, so this branch always runs.
                    // The high byte is the mode and the low byte the level: mode 0 stores "0",
                    // otherwise the level, e.g. 01 32 stores "50" while the callback gets the
                    // combined 306.
                    if (iValue >= 0) {
                        int mode = iValue / 0x100;
                        int value = iValue % 0x100;
                        if (mode == 0) {
                            CommData.getInstance().setSetInfoValue(CommDefine.SetType.Brightness, "0");
                        } else {
                            CommData.getInstance().setSetInfoValue(CommDefine.SetType.Brightness, "" + value);
                        }
                    }

                    sRet = iValue + "";
                }
                break;

            // The first byte is printed as a signed two-digit decimal and the next four as hex,
            // e.g. 01 A1 B2 C3 D4 gives "01A1B2C3D4".
            case 0x700C:
                {
                    // 读取传感器ID
                    sRet = String.format("%02d%02X%02X%02X%02X",
                            bufRealData[0],
                            bufRealData[1] & 0xFF,
                            bufRealData[2] & 0xFF,
                            bufRealData[3] & 0xFF,
                            bufRealData[4] & 0xFF);
                }
                break;

            case 0x700D:
                {
                    // 获取太阳能板电压
                    sRet = "" + ((bufRealData[0] & 0xFF) * 0x100 +
                                 (bufRealData[1] & 0xFF));
                }
                break;

            case 0x700E:
                {
                    // 获取电池电压
                    sRet = "" + ((bufRealData[0] & 0xFF) * 0x100 +
                                 (bufRealData[1] & 0xFF));
                }
                break;

            case 0x7010:
                {
                    // 接受TPMS传感器的时间
                    iValue = (bufRealData[0] & 0xFF) * 0x100 +
                        (bufRealData[1] & 0xFF);
                    sRet = iValue + "";
                    CommData.getInstance().setSetInfoValue(CommDefine.SetType.TPMSRecvTime, sRet);
                }
                break;

            case 0x7019:
                {
                    // 查询关机时间
                    sRet = "" + ((bufRealData[0] & 0xFF) * 0x1000000 +
                                 (bufRealData[1] & 0xFF) * 0x10000 +
                                 (bufRealData[2] & 0xFF) * 0x100 +
                                 (bufRealData[3] & 0xFF));
                }
                break;

            // High bytes are used signed, giving 16-bit signed axes. Each axis becomes a
            // 7-character field: positives get a plus sign and four digits (5 gives "X:+0005"),
            // zero gives "X:00000", and negatives get zeros inserted after the minus until long
            // enough, so -5 becomes "X:-0005" and bytes FF 9C (-100) become "X:-0100".
            case 0x701A:
                {
                    // 获取当前GSensor数据
                    int x = bufRealData[0] * 0x100 + (bufRealData[1] & 0xFF);
                    int y = bufRealData[2] * 0x100 + (bufRealData[3] & 0xFF);
                    int z = bufRealData[4] * 0x100 + (bufRealData[5] & 0xFF);
                    String sx;
                    String sy;
                    String sz;

                    if (x == 0 || y == 0 || z == 0) {
                        L.i(TAG, String.format("x y z %d,%d,%d", x, y, z));
                    }

                    sx = "X:00000";
                    if (x > 0) {
                        sx = String.format("X:+%04d", x);
                    }
                    if (x < 0) {
                        sx = String.format("X:%d", x);
                        while (sx.length() < 7) {
                            sx = sx.replace("-", "-0");
                        }
                    }

                    sy = "Y:00000";
                    if (y > 0) {
                        sy = String.format("Y:+%04d", y);
                    }
                    if (y < 0) {
                        sy = String.format("Y:%d", y);
                        while (sy.length() < 7) {
                            sy = sy.replace("-", "-0");
                        }
                    }

                    sz = "Z:00000";
                    if (z > 0) {
                        sz = String.format("Z:+%04d", z);
                    }
                    if (z < 0) {
                        sz = String.format("Z:%d", z);
                        while (sz.length() < 7) {
                            sz = sz.replace("-", "-0");
                        }
                    }

                    sRet = sx + " " + sy + " " + sz;
                }
                break;

            // Renders the status byte as eight binary digits, left-padded with zeros, e.g. 5 gives
            // "00000101".
            case 0x701B:
                {
                    // 查询设备状态值
                    sRet = Integer.toBinaryString(bufRealData[0] & 0xFF);
                    int addLen = 8 - sRet.length();
                    for (i = 0; i < addLen; i++) {
                        sRet = "0" + sRet;
                    }
                }
                break;

            case 0x701F:
                {
                    // 获取胎压单位
                    iValue = bufRealData[0];
                    // The byte is read signed, so 0x80 and above are negative and not stored; a
                    // stored unit of "2" is never replaced from a reply, though the callback still
                    // receives the raw value.
                    if (iValue >= 0 &&
                        CommData.getInstance().getSetInfoValue(CommDefine.SetType.TiePUnit).equals("2") == false) {
                        CommData.getInstance().setSetInfoValue(CommDefine.SetType.TiePUnit, String.valueOf(iValue));
                    }
                    sRet = iValue + "";
                }
                break;

            case 0x7021:
                {
                    // 胎温单位查询
                    iValue = bufRealData[0];
                    // Also read signed; only non-negative values are stored.
                    if (iValue >= 0) {
                        CommData.getInstance().setSetInfoValue(CommDefine.SetType.TieTUnit, String.valueOf(iValue));
                    }
                    sRet = iValue + "";
                }
                break;

            case 0x7025:
                {
                    // 查询系统关机模式
                    iValue = bufRealData[0];
                    // Stored even when the signed byte is negative, unlike the two unit replies
                    // above.
                    sRet = iValue + "";
                    CommData.getInstance().setSetInfoValue(CommDefine.SetType.ShutdownMode, sRet);
                }
                break;

            default:
                break;
            }
        }

        // Every reply reaches the callback, including unlisted IDs, which report an empty string.
        if (mIBleRw != null) {
            mIBleRw.onGetValue(cmdID, sRet);
        }
    }

    /**
     * Only logs; the recovery steps for a timed-out command live in runOvertime.
     */
    private void handOvertime(int cmdID) {
        L.i(TAG, "命令 =" + String.format("%X", cmdID) + "超时");
    }

    /**
     * Created on the constructing thread's looper, so the shared instance must first be touched on
     * a thread that has one.
     */
    Handler handOvertime = new Handler();
    /**
     * Reruns every 200 ms once a subscription succeeds. With no command recorded it sends 0x1106
     * while connected, which starts the serial check. Otherwise a pending command older than
     * RECV_OVERTIME is cleared and resent up to twice; the third timeout abandons it with "-2",
     * except 0x1106, which disconnects and stops the task. 0x7003 reports "-2" on its first
     * timeout, and each break ends that pass.
     */
    Runnable runOvertime = new Runnable() {
        @Override
        public void run() {
            handOvertime.removeCallbacks(runOvertime);

            if (mMapCmd.size() != 0) {
                for (Map.Entry<Integer, CmdInfo> ci : mMapCmd.entrySet()) {
                    if (ci.getValue().sendTime != 0 && ci.getValue().sendTime == ci.getValue().recvTime) {
                        if (System.currentTimeMillis() - ci.getValue().sendTime > RECV_OVERTIME) {
                            ci.getValue().recvTime = ci.getValue().sendTime = 0;
                            handOvertime(ci.getKey());
                            ci.getValue().reSendCounter++;

                            if (ci.getValue().reSendCounter > 2) {
                                if (ci.getKey() == 0x1106) {
                                    ClientManager.getClient().disconnect(mMac);
                                    return;
                                }

                                ci.getValue().recvLen = 0;
                                ci.getValue().recvTime = ci.getValue().sendTime = 0;

                                if (mIBleRw != null) {
                                    mIBleRw.onGetValue(ci.getKey(), "-2");
                                }
                                break;
                            }

                            if (ci.getKey() == 0x7003) {
                                if (mIBleRw != null) {
                                    mIBleRw.onGetValue(ci.getKey(), "-2");
                                }
                                break;
                            }

                            if (mConnected) {
                                Send(ci.getKey(), ci.getValue().sendDataBuff);
                            }
                        }
                    }
                }
            } else {
                if (mConnected) {
                    Send(0x1106);
                }
            }

            handOvertime.postDelayed(runOvertime, 10 * 20);
        }
    };

    /**
     * Each helper from here on sends one command and returns false, "", 0 or null at once until a
     * device passes the serial check. Here the wait is 1 s, and the decoded PID reaches CommData
     * through handData rather than through the return value.
     */
    public boolean getPID() {
        if (mIsVaildConnect == false) {
            return false;
        }

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x1001, new byte[0], bufRecvData, 1000) == -1) {
            return false;
        }
        return true;
    }

    public boolean getSID() {
        if (mIsVaildConnect == false) {
            return false;
        }

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x1002, new byte[0], bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    public boolean getSN() {
        if (mIsVaildConnect == false) {
            return false;
        }

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x1106, new byte[0], bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Combines the first two payload bytes as an unsigned big-endian number, e.g. 12 34 gives
     * "4660"; on the main thread no reply is awaited, so this reads the zeroed buffer and returns
     * "0".
     */
    public String getSolar() {
        if (mIsVaildConnect == false) {
            return "";
        }

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x700D, new byte[0], bufRecvData) == -1) {
            return "";
        }

        return "" + ((bufRecvData[0] & 0xFF) * 0x100 +
                     (bufRecvData[1] & 0xFF));
    }

    public String getBattery() {
        if (mIsVaildConnect == false) {
            return "";
        }

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x700E, new byte[0], bufRecvData) == -1) {
            return "";
        }

        return "" + ((bufRecvData[0] & 0xFF) * 0x100 +
                     (bufRecvData[1] & 0xFF));
    }

    /**
     * Four-byte big-endian value; a first byte of 0x80 or more overflows int and yields a negative
     * number in the string.
     */
    public String getShutdownTime() {
        // 查询关机时间
        if (mIsVaildConnect == false) {
            return "";
        }

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x7019, new byte[0], bufRecvData) == -1) {
            return "";
        }

        return "" + ((bufRecvData[0] & 0xFF) * 0x1000000 +
                     (bufRecvData[1] & 0xFF) * 0x10000 +
                     (bufRecvData[2] & 0xFF) * 0x100 +
                     (bufRecvData[3] & 0xFF));
    }

    /**
     * Same eight-digit binary rendering as the 0x701B branch of handData, applied to the copied
     * payload.
     */
    public String getDeviceState() {
        if (mIsVaildConnect == false) {
            return "";
        }

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x701B, new byte[0], bufRecvData) == -1) {
            return "";
        }

        String sRet = Integer.toBinaryString(bufRecvData[0] & 0xFF);
        int addLen = 8 - sRet.length();
        for (int i = 0; i < addLen; i++) {
            sRet = "0" + sRet;
        }
        return sRet;
    }

    /**
     * Same signed-axis formatting as the 0x701A branch of handData, applied to the copied payload.
     */
    public String getCurrGsensor() {
        if (mIsVaildConnect == false) {
            return "";
        }

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x701A, new byte[0], bufRecvData) == -1) {
            return "";
        }

        int x = bufRecvData[0] * 0x100 + (bufRecvData[1] & 0xFF);
        int y = bufRecvData[2] * 0x100 + (bufRecvData[3] & 0xFF);
        int z = bufRecvData[4] * 0x100 + (bufRecvData[5] & 0xFF);
        String sx;
        String sy;
        String sz;

        if (x == 0 || y == 0 || z == 0) {
            L.i(TAG, String.format("x y z %d,%d,%d", x, y, z));
        }

        sx = "X:00000";
        if (x > 0) {
            sx = String.format("X:+%04d", x);
        }
        if (x < 0) {
            sx = String.format("X:%d", x);
            while (sx.length() < 7) {
                sx = sx.replace("-", "-0");
            }
        }

        sy = "Y:00000";
        if (y > 0) {
            sy = String.format("Y:+%04d", y);
        }
        if (y < 0) {
            sy = String.format("Y:%d", y);
            while (sy.length() < 7) {
                sy = sy.replace("-", "-0");
            }
        }

        sz = "Z:00000";
        if (z > 0) {
            sz = String.format("Z:+%04d", z);
        }
        if (z < 0) {
            sz = String.format("Z:%d", z);
            while (sz.length() < 7) {
                sz = sz.replace("-", "-0");
            }
        }

        return sx + " " + sy + " " + sz;
    }

    public boolean reset() {
        // 重启设备
        if (mIsVaildConnect == false) {
            return false;
        }

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x3001, new byte[0], bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Sends payload {01} as 0x7003; runOvertime reports a lost reply for this command on its first
     * timeout instead of resending.
     */
    public boolean setSleep() {
        // 设置休眠
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]设置休眠");
        byte[] bufRecvData = new byte[255];
        byte[] bufData = { 0x01 };
        if (SendRecvCmd(0x7003, bufData, bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Splits speed into four big-endian bytes with division and remainder, e.g. 300 becomes 00 00
     * 01 2C; the reply wait is 1 s.
     */
    public boolean setHudSpeed(int speed) {
        // 发送当前车速
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]发送当前车速:" + speed);
        byte[] bufData = { (byte) (speed / 0x1000000), (byte) (speed % 0x1000000 / 0x10000),
                           (byte) (speed % 0x10000 / 0x100), (byte) (speed % 0x100)};
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x4008, bufData, bufRecvData, 1000) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Payload is the low 16 bits of type, then distance as four big-endian bytes, e.g. type 3 and
     * distance 1500 give 00 03 00 00 05 DC.
     */
    public boolean setHudTurn(int type, int distance) {
        // 导航机动点信息
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]" + "导航机动点信息:" + type + " " + distance);
        byte[] bufData = { (byte) (type % 0x10000 / 0x100), (byte) (type % 0x100),
                           (byte) (distance / 0x1000000), (byte) (distance % 0x1000000 / 0x10000),
                           (byte) (distance % 0x10000 / 0x100), (byte) (distance % 0x100)};
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x4001, bufData, bufRecvData, 1000) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Ten bytes: two for type, then four each for the speed limit and the distance, all big-endian
     * as in setHudTurn.
     */
    public boolean setHudDsa(int type, int limitedSpeed, int distance) {
        // 路面状况、测速摄像头等交通道路信息
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]" + "路面状况、测速摄像头等交通道路信息:" +
                      type + " " + limitedSpeed + " " + distance);
        byte[] bufData = { (byte) (type % 0x10000 / 0x100), (byte) (type % 0x100),
                           (byte) (limitedSpeed / 0x1000000), (byte) (limitedSpeed % 0x1000000 / 0x10000),
                           (byte) (limitedSpeed % 0x10000 / 0x100), (byte) (limitedSpeed % 0x100),
                           (byte) (distance / 0x1000000), (byte) (distance % 0x1000000 / 0x10000),
                           (byte) (distance % 0x10000 / 0x100), (byte) (distance % 0x100) };
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x4003, bufData, bufRecvData, 1000) == -1) {
            return false;
        }
        return true;
    }

    public boolean setHudAlarm(int alarmID, float value, int valueType) {
        // 报警项目对应的报警参数值的设置
        if (mIsVaildConnect == false) {
            return false;
        }

        // Worked example: 2 minutes becomes 120000.
        if (alarmID == CommDefine.SetType.FatigueDriving) {
            // 将分钟转换成毫秒
            value = 60 * value * 1000;
        }

        L.i(TAG, "[发送命令]报警项目对应的报警参数值的设置:" +
                      CommData.getInstance().getSetInfoName(alarmID) + " " + value);
        // Layout matches the 0x5002 reply: alarm ID, value type, length 4, four value bytes. Type
        // 2 sends the float's bits and any other type truncates to int, e.g. 2.7 as type 1 sends
        // 00 00 00 02 and as type 2 sends 40 2C CC CD.
        byte[] bufData = new byte[8];
        bufData[0] = (byte) (alarmID % 0x10000 / 0x100);    // ID
        bufData[1] = (byte) (alarmID % 0x100);
        bufData[2] = (byte) valueType;
        bufData[3] = 4;
        int iValue;
        if (valueType == 2) {
            iValue = Float.floatToIntBits(value);
        } else {
            iValue = (Float.valueOf(value)).intValue();
        }

        bufData[4] = (byte) (iValue / 0x1000000);
        bufData[5] = (byte) (iValue % 0x1000000 / 0x10000);
        bufData[6] = (byte) (iValue % 0x10000 / 0x100);
        bufData[7] = (byte) (iValue % 0x100);

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x5001, bufData, bufRecvData, 1000) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Sends the alarm ID as two bytes; the reply is decoded in the 0x5002 branch of handData.
     */
    public boolean getHudAlarm(int alarmID) {
        // 查询对应的报警参数值
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]查询对应的报警参数值 " +
                      CommData.getInstance().getSetInfoName(alarmID));
        byte[] bufRecvData = new byte[255];
        byte[] bufData = { (byte) (alarmID % 0x10000 / 0x100),
                           (byte) (alarmID % 0x100) };
        if (SendRecvCmd(0x5002, bufData, bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Sends the unit as one byte with a 1 s reply wait.
     */
    public boolean setTiePUnit(int unitid) {
        // 胎压单位设置
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]设置胎压单位:" + unitid);
        byte[] bufData = { (byte) unitid };
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x701E, bufData, bufRecvData, 1000) == -1) {
            return false;
        }
        return true;
    }

    /**
     * The result lands in CommData through the 0x701F branch, where a stored unit of "2" is kept.
     */
    public boolean getTiePUnit() {
        // 胎压单位查询
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]查询胎压数据的单位 (0:bar\t1:Psi\t2:Kpa)");
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x701F, new byte[0], bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Sends the unit as one byte with a 1 s reply wait.
     */
    public boolean setTieTUnit(int unitid) {
        // 胎温单位设置
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]设置胎温单位:" + unitid);
        byte[] bufData = { (byte) unitid };
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x7020, bufData, bufRecvData, 1000) == -1) {
            return false;
        }
        return true;
    }

    /**
     * The result is stored through the 0x7021 branch, which skips negative signed bytes.
     */
    public boolean getTieTUnit() {
        // 胎温单位查询
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]查询胎温数据的单位 (0:摄氏度\t1:华氏度\t)");

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x7021, new byte[0], bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Payload is the type byte then the value as two big-endian bytes; the log looks up the name
     * at type + 0x100.
     */
    public boolean setHudFuelConff(int type, int value) {
        // 设置油耗系数
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]设置油耗系数:" +
                      CommData.getInstance().getSetInfoName(type + 0x100) + " " + value);
        byte[] bufData = { (byte) type, (byte) (value / 0x100), (byte) (value % 0x100) };
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x301D, bufData, bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Reads the value from payload bytes 1 and 2, skipping byte 0; 0 is returned when disabled, on
     * failure or on the main thread.
     */
    public int getHudFuelConff(int type) {
        // 查询对应的油耗系数
        int value = 0;

        if (mIsVaildConnect == false) {
            return value;
        }

        L.i(TAG, "[发送命令]查询对应的油耗系数 " + CommData.getInstance().getSetInfoName(type + 0x100));
        byte[] bufRecvData = new byte[255];
        byte[] bufData = new byte[] { (byte) type };

        if (SendRecvCmd(0x301E, bufData, bufRecvData) != -1) {
            value = (bufRecvData[1] & 0xFF) * 0x100 +
                (bufRecvData[2] & 0xFF);
        }
        return value;
    }

    public boolean setHudSpeedConff(int value) {
        // 设置车速系数
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]设置车速系数:" + value);
        byte[] bufData = { (byte) (value / 0x100), (byte) (value % 0x100) };
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x3025, bufData, bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Unlike the fuel query, the value is taken from payload bytes 0 and 1.
     */
    public int getHudSpeedConff(int type) {
        // 查询对应的车速系数
        int value = 0;

        if (mIsVaildConnect == false) {
            return value;
        }

        L.i(TAG, "[发送命令]查询对应的车速系数 ");

        byte[] bufRecvData = new byte[255];
        byte[] bufData = new byte[] { (byte) type };

        if (SendRecvCmd(0x3026, bufData, bufRecvData) != -1) {
            value = (bufRecvData[0] & 0xFF) * 0x100 +
                (bufRecvData[1] & 0xFF);
        }
        return value;
    }

    /**
     * Sends the value as a single byte.
     */
    public boolean setHudShutdownType(int value) {
        // 设置系统关机方式
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]设置系统关机模式:" + value);

        byte[] bufData = new byte[] { (byte) value };
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x6001, bufData, bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Only the low 16 bits are sent, e.g. 600 becomes 02 58.
     */
    public boolean setHudShutdownTime(int value) {
        // 设置关机时间
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]设置系统关机时间:" + value);

        byte[] bufData = { (byte) (value / 0x100), (byte) (value % 0x100)};
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x6003, bufData, bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first payload byte unsigned; 0 also covers disabled, failed and main-thread
     * calls.
     */
    public int getHudShutdownType() {
        // 查询系统关机方式
        int value = 0;
        if (mIsVaildConnect == false) {
            return value;
        }

        L.i(TAG, "[发送命令]查询系统关机模式 ");

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x6004, new byte[0], bufRecvData) != -1) {
            value = bufRecvData[0] & 0xFF;
        }

        return value;
    }

    /**
     * Same decoding as getHudShutdownType but with command 0x7025, whose reply handData also
     * stores as the shutdown mode.
     */
    public int getShutdownMode() {
        int value = 0;
        if (mIsVaildConnect == false) {
            return value;
        }

        L.i(TAG, "[发送命令]查询系统关机模式 ");
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x7025, new byte[0], bufRecvData) != -1) {
            value = bufRecvData[0] & 0xFF;
        }

        return value;
    }

    /**
     * Returns true for any result other than -1, including the main-thread 0.
     */
    public boolean setShutdownMode(int value) {
        // 设置关机模式
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]设置系统关机模式 ");

        byte[] bufRecvData = new byte[255];
        byte[] bufData = new byte[] { (byte) value };
        if (SendRecvCmd(0x7024, bufData, bufRecvData) != -1) {
            return true;
        }

        return false;
    }

    /**
     * Sends the sensitivity as one byte.
     */
    public boolean setGsensor(int value) {
        // 设置 Gsensor 开机灵敏度
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]设置 Gsensor开机灵敏度:" + value);

        byte[] bufData = new byte[] { (byte) value };
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x7004, bufData, bufRecvData) == -1) {
            return false;
        }

        return true;
    }

    /**
     * The value is stored through the 0x7005 branch of handData.
     */
    public boolean getGsensor() {
        // 查询 Gsensor 开机灵敏度
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]查询 Gsensor开机灵敏度");

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x7005, new byte[0], bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Sends the time as four big-endian bytes.
     */
    public boolean setNoGsensorShutDownTime(int value) {
        // 设置无Gsensor的关机时间
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]设置没有 Gsensor情况下的关机时间:" + value);

        byte[] bufData = { (byte) (value / 0x1000000), (byte) (value % 0x1000000 / 0x10000),
                           (byte) (value % 0x10000 / 0x100), (byte) (value % 0x100) };
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x7006, bufData, bufRecvData) == -1) {
            return false;
        }

        return true;
    }

    /**
     * The reply is decoded as a four-byte value in the 0x7007 branch of handData.
     */
    public boolean getNoGsensorShutDownTime() {
        // 查询无Gsensor的关机时间
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]查询没有 Gsensor情况下的关机时间");

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x7007, new byte[0], bufRecvData) == -1) {
            return false;
        }

        return true;
    }

    /**
     * Only the low 16 bits are sent, big-endian.
     */
    public boolean setTpmsRecvTime(int value) {
        // 设置接受TPMS传感器的时间
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]设置接受TPMS传感器时间:" + value);

        byte[] bufData = { (byte) (value % 0x10000 / 0x100), (byte) (value % 0x100)};
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x700F, bufData, bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * The value is stored through the 0x7010 branch of handData.
     */
    public boolean getTpmsRecvTime() {
        // 查询接受TPMS传感器时间
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]查询接受TPMS传感器时间");

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x7010, new byte[0], bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * The device receives value as one byte, while the log shows value * 60.
     */
    public boolean setMinVaildSpeed(int value) {
        // 设置车速最小有效值
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]设置车速最小有效值:" + (value * 60));

        byte[] bufData = { (byte) value };
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x400B, bufData, bufRecvData) == -1) {
            return false;
        }

        return true;
    }

    /**
     * The value is stored through the 0x400C branch of handData.
     */
    public boolean getMinVaildSpeed() {
        // 查询车速最小有效值
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]查询车速最小有效值");

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x400C, new byte[0], bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Sends value unchanged, whereas the 0x400A branch of handData stores the device value minus
     * one.
     */
    public boolean setShowMode(int value) {
        // 设置导航数据显示模式
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]设置 导航优先显示数据:" + value);
        byte[] bufData = { (byte) value };
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x4009, bufData, bufRecvData) == -1) {
            return false;
        }

        return true;
    }

    /**
     * The reply is handled by the 0x400A branch of handData.
     */
    public boolean getShowMode() {
        // 查询导航数据显示模式
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]查询 导航优先显示数据");

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x400A, new byte[0], bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Mode byte then level byte, the same layout the 0x700A branch of handData decodes.
     */
    public boolean setBrightness(int model, int value) {
        // 设置背光模式
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]设置 背光模式:" + value);
        byte[] bufData = { (byte) model, (byte) value };
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x7009, bufData, bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * The reply is handled by the 0x700A branch of handData.
     */
    public boolean getBrightness() {
        // 查询背光模式
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]查询 背光模式");
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x700A, new byte[0], bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Sends the threshold as two big-endian bytes.
     */
    public boolean setHudBootVolt(int value) {
        // 设置系统开机的电压门槛值
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]设置 系统开机的电压门槛值（mV）:" + value);

        byte[] bufData = { (byte) (value / 0x100), (byte) (value % 0x100) };
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x6005, bufData, bufRecvData) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Combines payload bytes 0 and 1 unsigned; 0 also covers disabled, failed and main-thread
     * calls.
     */
    public int getHudBootVolt() {
        // 查询系统开机的电压门槛值
        int value = 0;
        if (mIsVaildConnect == false) {
            return value;
        }
        L.i(TAG, "[发送命令]查询 系统开机的电压门槛值（mV）");
        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x6006, new byte[0], bufRecvData) != -1) {
            value = (bufRecvData[0] & 0xFF) * 0x100 + (bufRecvData[1] & 0xFF);
        }
        return value;
    }

    /**
     * Decodes the same layout as the 0x7001 branch of handData and returns null when disabled or
     * on failure; on the main thread it returns an all-zero record, since the buffer was never
     * filled.
     */
    public CommDefine.TpmsInfo getHudTpms(int tpmsID) {
        // 查询轮胎传感器的信息（气压、温度、是否欠电等等）
        CommDefine.TpmsInfo ti = null;
        if (mIsVaildConnect == false) {
            return ti;
        }

        L.i(TAG, "[发送命令]查询 轮胎传感器的信息（气压、温度、是否欠电等等）:" + tpmsID);
        byte[] bufData = new byte[1];
        bufData[0] = (byte) tpmsID;

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x7001, bufData, bufRecvData) != -1) {
            ti = new CommDefine.TpmsInfo();
            ti.id = bufRecvData[0] & 0xFF;
            int iValue = (bufRecvData[1] & 0xFF) * 0x1000000 +
                (bufRecvData[2] & 0xFF) * 0x10000 +
                (bufRecvData[3] & 0xFF) * 0x100 +
                (bufRecvData[4] & 0xFF);
            ti.pressure = Float.intBitsToFloat(iValue);

            iValue = (bufRecvData[5] & 0xFF) * 0x1000000 +
                (bufRecvData[6] & 0xFF) * 0x10000 +
                (bufRecvData[7] & 0xFF) * 0x100 +
                (bufRecvData[8] & 0xFF);

            ti.temp = Float.intBitsToFloat(iValue);
            ti.status = bufRecvData[9] & 0xFF;
            return ti;
        }
        return ti;
    }

    /**
     * True only when the first payload byte is exactly 1.
     */
    public boolean getHudIsSupportTpms() {
        // 查询是否支持TPMS
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]查询 是否支持TPMS");

        byte[] bufRecvData = new byte[255];
        if (SendRecvCmd(0x7002, new byte[0], bufRecvData) != -1) {
            if (bufRecvData[0] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * sID needs at least eight hex digits, parsed pairwise into four bytes after the index, e.g.
     * "A1B2C3D4" sends index, A1, B2, C3, D4; shorter or non-hex input throws from substring or
     * parseInt.
     */
    public boolean setTpmsID(int index, String sID) {
        // 设置轮胎传感器的ID值
        if (mIsVaildConnect == false) {
            return false;
        }

        L.i(TAG, "[发送命令]设置 轮胎传感器的ID值" + index + "=" + sID);
        byte[] bufRecvData = new byte[255];
        byte[] bufData = { (byte) index,
                           (byte) Integer.parseInt(sID.substring(0, 2), 16),
                           (byte) Integer.parseInt(sID.substring(2, 4), 16),
                           (byte) Integer.parseInt(sID.substring(4, 6), 16),
                           (byte) Integer.parseInt(sID.substring(6, 8), 16)};
        if (SendRecvCmd(0x700B, bufData, bufRecvData) != -1) {
            return true;
        }
        return false;
    }

    /**
     * Formats payload bytes 1 to 4 as uppercase hex and leaves out byte 0, unlike the 0x700C
     * branch of handData, which prints byte 0 as a decimal prefix.
     */
    public String getTpmsID(int index) {
        // 查询轮胎传感器的ID号
        if (mIsVaildConnect == false) {
            return "";
        }

        L.i(TAG, "[发送命令]查询轮胎传感器[" + index + "]的ID值");
        byte[] bufRecvData = new byte[255];
        byte[] bufData = { (byte) index };

        if (SendRecvCmd(0x700C, bufData, bufRecvData) != -1) {
            return String.format("%02X%02X%02X%02X",
                    bufRecvData[1] & 0xFF,
                    bufRecvData[2] & 0xFF,
                    bufRecvData[3] & 0xFF,
                    bufRecvData[4] & 0xFF);
        }

        return "";
    }
}
