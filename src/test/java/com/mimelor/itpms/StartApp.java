/*
 * Runs the launch path on its own runner, outside AppTestBase, with native graphics and the zh-rCN
 * locale. It moves real time and the main looper together until the splash hands over and the link
 * comes up or a limit runs out, then prints the visible texts and renders the decor view to a
 * file.
 */
package com.mimelor.itpms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimelor.itpms.comm.BleRW;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its host would: SplashActivity from the launcher, through the splash into
 * MainActivity, which connects to the HUD stand-in. Prints the main screen and writes
 * target/screens/main.png. Run it with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class StartApp {

    @Test
    public void start() throws Exception {
        // A MAIN/LAUNCHER intent, as a launcher sends it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("splash: " + ((TextView) splash.findViewById(R.id.tvUpdateProress)).getText());
        Intent next = null;
        // This loop has no upper bound and ends only once the splash has started an activity.
        while (next == null) {
            step(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Waits at most 300 × 100 ms = 30 s and goes on whether or not the link came up.
        for (int i = 0; i < 300 && !BleRW.getInstance().mIsVaildConnect; i++) {
            step(100);
        }
        step(500);
        System.out.println("main screen:");
        print(main.getWindow().getDecorView());

        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw() paint
        // real pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new File("target/screens").mkdirs();
        FileOutputStream out = new FileOutputStream("target/screens/main.png");
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen written to target/screens/main.png");
    }

    // Real time passes where the app sleeps; the main looper's clock moves with it.
    private static void step(long ms) throws InterruptedException {
        // Sleeping and then idling the looper by the same amount keeps wall-clock and looper time
        // in step.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void print(View v) {
        // An invisible view hides its whole subtree, so the walk stops there.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Prints non-empty TextView texts depth-first, in child order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
