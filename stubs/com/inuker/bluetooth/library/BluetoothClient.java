// Replacement written for this project of the outside library com.inuker.bluetooth.library
// (only the members the app calls). Bluetooth on/off goes to android.bluetooth.BluetoothAdapter;
// the one peripheral it can find and talk to is the HudDevice stand-in. Every result and
// notification is delivered on the main looper.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

// getDefaultAdapter / enable / disable are deprecated, but through them Robolectric does the on/off work
@SuppressWarnings("deprecation")
public class BluetoothClient {
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAILED = -1;
    private static final int STATUS_CONNECTED = 16;
    private static final int STATUS_DISCONNECTED = 32;
    // the advertising HUD shows up this long after an LE task starts
    private static final int FOUND_DELAY = 100;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BluetoothStateListener> mStateListeners =
        new ArrayList<BluetoothStateListener>();
    private final Map<String, List<BleConnectStatusListener>> mStatusListeners =
        new HashMap<String, List<BleConnectStatusListener>>();
    private final Set<String> mConnected = new HashSet<String>();
    // "mac service character" -> subscribers
    private final Map<String, List<BleNotifyResponse>> mNotifies =
        new HashMap<String, List<BleNotifyResponse>>();
    private Object mSearchToken;
    private SearchResponse mSearchResponse;

    public BluetoothClient(Context context) {
        mContext = context;
    }

    // --- adapter on / off ---

    public synchronized void registerBluetoothStateListener(BluetoothStateListener listener) {
        if (!mStateListeners.contains(listener)) {
            mStateListeners.add(listener);
        }
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void openBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled() && adapter.enable() && adapter.isEnabled()) {
            postState(true);
        }
    }

    public void closeBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        for (String mac : connectedMacs()) {
            disconnect(mac);
        }
        adapter.disable();
        postState(false);
    }

    private void postState(final boolean opened) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<BluetoothStateListener> listeners;
                synchronized (BluetoothClient.this) {
                    listeners = new ArrayList<BluetoothStateListener>(mStateListeners);
                }
                for (BluetoothStateListener listener : listeners) {
                    listener.onBluetoothStateChanged(opened);
                }
            }
        });
    }

    // --- search: the tasks run one after the other; one search at a time ---

    public void search(SearchRequest request, final SearchResponse response) {
        if (mSearchToken != null) {
            mHandler.removeCallbacksAndMessages(mSearchToken);
        }
        final Object token = new Object();
        mSearchToken = token;
        mSearchResponse = response;
        long start = SystemClock.uptimeMillis();
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                response.onSearchStarted();
            }
        }, token, start);
        long at = 0;
        // The library scans and reports each device it sees. This stub reports only the HUD, once
        // per LE task, at the smaller of 100 ms or the task's duration after that task starts, and
        // only while Bluetooth is on and the HUD is present. Classic tasks find nothing, and only
        // add their duration before onSearchStopped.
        for (SearchRequest.Task task : request.getTasks()) {
            if (task.le) {
                mHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        HudDevice hud = HudDevice.get();
                        if (mSearchToken == token && isBluetoothOpened() && hud.isPresent()) {
                            response.onDeviceFounded(new SearchResult(BluetoothAdapter
                                .getDefaultAdapter().getRemoteDevice(HudDevice.ADDRESS),
                                HudDevice.NAME));
                        }
                    }
                }, token, start + at + Math.min(FOUND_DELAY, task.duration));
            }
            at += task.duration;
        }
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (mSearchToken == token) {
                    mSearchToken = null;
                    mSearchResponse = null;
                    response.onSearchStopped();
                }
            }
        }, token, start + at);
    }

    public void stopSearch() {
        if (mSearchToken == null) {
            return;
        }
        mHandler.removeCallbacksAndMessages(mSearchToken);
        final SearchResponse response = mSearchResponse;
        mSearchToken = null;
        mSearchResponse = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                response.onSearchCanceled();
            }
        });
    }

    // --- connection ---

    public synchronized void registerConnectStatusListener(String mac,
                                                           BleConnectStatusListener listener) {
        List<BleConnectStatusListener> listeners = mStatusListeners.get(mac);
        if (listeners == null) {
            listeners = new ArrayList<BleConnectStatusListener>();
            mStatusListeners.put(mac, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void connect(final String mac, BleConnectOptions options,
                        final BleConnectResponse response) {
        // In this stub the options argument is never read, while the library uses the connect and
        // service-discovery retry counts and timeouts from BleConnectOptions. The profile handed
        // back is not discovered from a device: it is always the HUD's one service with its one
        // characteristic.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Here any address other than HudDevice.ADDRESS fails. This check is all a connect
                // attempt does; no radio link is opened.
                if (!isBluetoothOpened() || !isHud(mac) || !HudDevice.get().isPresent()) {
                    // a failed attempt closes the link: the MAC's listeners hear it first
                    close(mac);
                    tellStatus(mac, STATUS_DISCONNECTED);
                    response.onResponse(CODE_FAILED, null);
                    return;
                }
                boolean added;
                synchronized (BluetoothClient.this) {
                    added = mConnected.add(mac);
                }
                if (added) {
                    tellStatus(mac, STATUS_CONNECTED);
                }
                BleGattService service = new BleGattService(HudDevice.SERVICE,
                    Collections.singletonList(new BleGattCharacter(HudDevice.CHARACTER)));
                response.onResponse(CODE_SUCCESS,
                    new BleGattProfile(Collections.singletonList(service)));
            }
        });
    }

    public void disconnect(final String mac) {
        if (!close(mac)) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                tellStatus(mac, STATUS_DISCONNECTED);
            }
        });
    }

    // Drops the link and its subscriptions; false when it was not connected.
    private synchronized boolean close(String mac) {
        if (!mConnected.remove(mac)) {
            return false;
        }
        String prefix = mac + " ";
        for (String key : new ArrayList<String>(mNotifies.keySet())) {
            if (key.startsWith(prefix)) {
                mNotifies.remove(key);
            }
        }
        return true;
    }

    private void tellStatus(String mac, int status) {
        List<BleConnectStatusListener> listeners;
        synchronized (this) {
            List<BleConnectStatusListener> registered = mStatusListeners.get(mac);
            if (registered == null) {
                return;
            }
            listeners = new ArrayList<BleConnectStatusListener>(registered);
        }
        for (BleConnectStatusListener listener : listeners) {
            listener.onConnectStatusChanged(mac, status);
        }
    }

    // --- notify / write on the HUD's characteristic ---

    public void notify(String mac, UUID service, UUID character,
                       final BleNotifyResponse response) {
        final boolean ok;
        synchronized (this) {
            ok = mConnected.contains(mac) && isHudCharacter(service, character);
            if (ok) {
                String key = key(mac, service, character);
                List<BleNotifyResponse> subscribers = mNotifies.get(key);
                if (subscribers == null) {
                    subscribers = new ArrayList<BleNotifyResponse>();
                    mNotifies.put(key, subscribers);
                }
                if (!subscribers.contains(response)) {
                    subscribers.add(response);
                }
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(ok ? CODE_SUCCESS : CODE_FAILED);
            }
        });
    }

    public void unnotify(String mac, UUID service, UUID character,
                         final BleUnnotifyResponse response) {
        synchronized (this) {
            mNotifies.remove(key(mac, service, character));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(CODE_SUCCESS);
            }
        });
    }

    // May be called from any thread; the HUD answers each frame with one notification.
    public void write(final String mac, final UUID service, final UUID character, byte[] value,
                      final BleWriteResponse response) {
        boolean connected;
        synchronized (this) {
            connected = mConnected.contains(mac);
        }
        // In this stub the bytes are not sent over the air. When the link and characteristic are
        // the HUD's, HudDevice.receive answers them at once, on the caller's thread. The reply is
        // then posted as a notification to that characteristic's subscribers, and no reply means
        // no notification.
        HudDevice hud = HudDevice.get();
        final boolean ok = connected && hud.isPresent() && isHudCharacter(service, character);
        final byte[] reply = ok ? hud.receive(value.clone()) : null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    response.onResponse(ok ? CODE_SUCCESS : CODE_FAILED);
                }
                if (reply == null) {
                    return;
                }
                List<BleNotifyResponse> subscribers;
                synchronized (BluetoothClient.this) {
                    List<BleNotifyResponse> registered = mNotifies.get(key(mac, service, character));
                    if (registered == null) {
                        return;
                    }
                    subscribers = new ArrayList<BleNotifyResponse>(registered);
                }
                for (BleNotifyResponse subscriber : subscribers) {
                    subscriber.onNotify(service, character, reply.clone());
                }
            }
        });
        if (connected && !hud.isPresent()) {
            // the HUD went away: the link is lost
            disconnect(mac);
        }
    }

    private synchronized List<String> connectedMacs() {
        return new ArrayList<String>(mConnected);
    }

    private static boolean isHud(String mac) {
        return HudDevice.ADDRESS.equalsIgnoreCase(mac);
    }

    private static boolean isHudCharacter(UUID service, UUID character) {
        return HudDevice.SERVICE.equals(service) && HudDevice.CHARACTER.equals(character);
    }

    private static String key(String mac, UUID service, UUID character) {
        return mac + " " + service + " " + character;
    }
}
