package com.mimelor.itpms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.baidu.navisdk.hudsdk.client.BNRemoteVistor;
import com.inuker.bluetooth.library.HudDevice;
import com.mimelor.itpms.comm.BleRW;
import com.mimelor.itpms.comm.CommData;
import com.mimelor.itpms.utils.L;
import com.mimelor.itpms.utils.PreferenceUtil;
import com.mimelor.itpms.utils.VDialog;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared set-up of the app's tests: a fresh HUD stand-in, Bluetooth client and BleRW link for
 * each test, the app's preferences and data, and helpers to step the main looper, connect to the
 * HUD and work the app's dialogs. Tests run with a Chinese system language, as the app's users do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public abstract class AppTestBase {
    protected Application mApp;
    private final List<ActivityController<?>> mControllers = new ArrayList<ActivityController<?>>();

    @Before
    public void setUpApp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        HudDevice.get().reset();
        BNRemoteVistor.getInstance().unInit();
        setStatic(ClientManager.class, "mClient", null);
        Constructor<BleRW> newBleRW = BleRW.class.getDeclaredConstructor();
        newBleRW.setAccessible(true);
        setStatic(BleRW.class, "mInstance", newBleRW.newInstance());
        PreferenceUtil.init(mApp);
        CommData.getInstance().init(mApp);
        for (String name : new String[] { "mPID", "mSID", "mSN" }) {
            Field f = CommData.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(CommData.getInstance(), "");
        }
        L.log = "";
    }

    @After
    public void tearDownApp() {
        // MainActivity.onDestroy ends the process, so activities are not destroyed: their EventBus
        // registrations are dropped instead.
        for (ActivityController<?> c : mControllers) {
            if (EventBus.getDefault().isRegistered(c.get())) {
                EventBus.getDefault().unregister(c.get());
            }
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected HudDevice hud() {
        return HudDevice.get();
    }

    protected BleRW ble() {
        return BleRW.getInstance();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(mApp, cls));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        mControllers.add(c);
        idle();
        return c.get();
    }

    /** Pauses, stops and destroys the activity, as Android does on a rotation or when it ends it. */
    protected void destroy(Activity activity) {
        for (ActivityController<?> c : mControllers) {
            if (c.get() == activity) {
                c.pause().stop().destroy();
            }
        }
        idle();
    }

    /** Starts the activity that {@code from} started last, as Android would. */
    protected <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + next);
        }
        return start(cls, next);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock on, a little real time passing with it for background tasks.
     * The app's own code reads the real clock (System.currentTimeMillis): use {@link #realTime}
     * where it measures time.
     */
    protected void step(long ms) {
        sleep(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets ms pass on both the real clock and the main looper's. */
    protected void realTime(long ms) {
        for (long t = 0; t < ms; t += 50) {
            sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets real time pass with the looper's until the condition holds; fails after {@code maxMs}. */
    protected void waitReal(Callable<Boolean> condition, long maxMs) throws Exception {
        waitUntil(condition, maxMs, true);
    }

    /**
     * Waits until the app's background AsyncTasks have ended: they run one at a time, so a task
     * left running would hold up every later one.
     */
    protected void waitForAsyncTasks() throws Exception {
        AtomicBoolean free = new AtomicBoolean();
        AsyncTask.execute(() -> free.set(true));
        waitReal(free::get, 8000);
    }

    /** Steps the main looper until the condition holds; fails after {@code maxMs} of its time. */
    protected void waitFor(Callable<Boolean> condition, long maxMs) throws Exception {
        waitUntil(condition, maxMs, false);
    }

    private void waitUntil(Callable<Boolean> condition, long maxMs, boolean real) throws Exception {
        for (long t = 0; !condition.call(); t += 50) {
            if (t > maxMs) {
                throw new AssertionError("condition not met in " + maxMs + " ms");
            }
            if (real) {
                realTime(50);
            } else {
                step(50);
            }
        }
    }

    /** Connects the BleRW link to the HUD stand-in as the app's connect does, and waits for a valid link. */
    protected void connect() throws Exception {
        ble().searchDevice();
        waitFor(() -> ble().mIsVaildConnect, 15000);
        step(500);
    }

    protected VDialog latestDialog() {
        Dialog dlg = ShadowDialog.getLatestDialog();
        return dlg instanceof VDialog ? (VDialog) dlg : null;
    }

    /** Clicks the view with this id in the latest dialog. */
    protected void clickInDialog(int id) {
        View v = ShadowDialog.getLatestDialog().findViewById(id);
        v.performClick();
        idle();
    }

    protected void click(View v) {
        v.performClick();
        idle();
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The data of the last frame the app wrote with this command, as the HUD received it. */
    protected byte[] sent(int cmd) {
        return hud().lastData(cmd);
    }
}
