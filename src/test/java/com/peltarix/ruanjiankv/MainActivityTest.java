/*
 * Checks the splash screen under Robolectric: it sets up its shared fields, opens HomeActivity
 * only once its ticks have run out, finishes, and starts nothing if it is destroyed first.
 */
package com.peltarix.ruanjiankv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.peltarix.ruanjiankv.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void splashOpensHomeAfterFiveTicksAndFinishes() throws InterruptedException {
        long start = System.currentTimeMillis();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The URL has to carry its #{ placeholder once the splash is up.
        assertTrue(MainActivity.lzy_url.contains("#{"));
        // MainActivity.sp must be the app's "sp" preferences, as the same instance.
        assertEquals(activity.getSharedPreferences("sp", Context.MODE_PRIVATE), MainActivity.sp);

        TestHost.await(activity::isFinishing);
        // Five one-second ticks mean at least 5000 ms of wall time before finishing.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Waits past another tick and then drains the looper, to show that no leftover tick starts
        // a second activity.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() throws InterruptedException {
        // setup then destroy straight away, so the ticks begin and the screen is already gone
        // before they run out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
