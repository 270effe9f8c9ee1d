/*
 * Checks the splash screen with no saved login: it shows version "1.0" and, after a delay on the
 * main looper, opens LoginActivity.
 */
package com.braledor.easy_net_seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braledor.easy_net_seller.Activities.LoginActivity;
import com.braledor.easy_net_seller.Activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The app starts from its launcher. */
public class StartTest extends AppTest {

    @Test
    public void splashShowsVersionThenOpensLoginWithoutSavedLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("1.0", text(splash, R.id.txt_version));
        // idleFor advances the clock of Robolectric's paused main looper. Nothing has started at
        // 1900 ms, and the login screen has started by 2100 ms, so the splash delay lies in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
