// Stand-in, written for this project, of the navigation SDK's client and the navigation app
// behind it. The SDK's key authorisation is a sign-in service; this stand-in just lets the code
// run: init always authorises and open always connects.
package com.baidu.navisdk.hudsdk.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Connection to the navigation app. Connection events are posted to the main looper, so they
 * arrive off the caller's stack as they would from a service. Guidance (maneuvers, car info,
 * cameras) is fed by a run or a test through {@link #getRGInfoEventCallback()}.
 */
public class BNRemoteVistor {
    private static final BNRemoteVistor INSTANCE = new BNRemoteVistor();

    private volatile HUDSDkEventCallback.OnRGInfoEventCallback mRGInfoEventCallback;
    private volatile HUDSDkEventCallback.OnConnectCallback mConnectCallback;
    private volatile boolean mConnected;

    private BNRemoteVistor() {
    }

    public static BNRemoteVistor getInstance() {
        return INSTANCE;
    }

    /** Keeps both callbacks, then reports onStartLBSAuth and onEndLBSAuth(0, "success"). */
    public void init(Context context, String pkg, String version,
            HUDSDkEventCallback.OnRGInfoEventCallback rgInfoEventCallback,
            HUDSDkEventCallback.OnConnectCallback connectCallback) {
        mRGInfoEventCallback = rgInfoEventCallback;
        mConnectCallback = connectCallback;
        mConnected = false;
        post(new ConnectEvent() {
            @Override
            void deliver(HUDSDkEventCallback.OnConnectCallback callback) {
                callback.onStartLBSAuth();
            }
        });
        post(new ConnectEvent() {
            @Override
            void deliver(HUDSDkEventCallback.OnConnectCallback callback) {
                callback.onEndLBSAuth(0, "success");
            }
        });
    }

    /** Connects and reports onConnected. Does nothing before init or while connected. */
    public void open() {
        if (mConnectCallback == null || mConnected) {
            return;
        }
        mConnected = true;
        post(new ConnectEvent() {
            @Override
            void deliver(HUDSDkEventCallback.OnConnectCallback callback) {
                callback.onConnected();
            }
        });
    }

    /** Disconnects and reports onClose(code, reason). */
    public void close(final int code, final String reason) {
        mConnected = false;
        post(new ConnectEvent() {
            @Override
            void deliver(HUDSDkEventCallback.OnConnectCallback callback) {
                callback.onClose(code, reason);
            }
        });
    }

    public boolean isConnect() {
        return mConnected;
    }

    /** Drops both callbacks and the connection; events still queued are not delivered. */
    public void unInit() {
        mRGInfoEventCallback = null;
        mConnectCallback = null;
        mConnected = false;
    }

    public HUDSDkEventCallback.OnRGInfoEventCallback getRGInfoEventCallback() {
        return mRGInfoEventCallback;
    }

    public HUDSDkEventCallback.OnConnectCallback getConnectCallback() {
        return mConnectCallback;
    }

    private abstract static class ConnectEvent {
        abstract void deliver(HUDSDkEventCallback.OnConnectCallback callback);
    }

    // The callback is read when the event runs, so nothing reaches a caller after unInit.
    private void post(final ConnectEvent event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HUDSDkEventCallback.OnConnectCallback callback = mConnectCallback;
                if (callback != null) {
                    event.deliver(callback);
                }
            }
        });
    }
}
