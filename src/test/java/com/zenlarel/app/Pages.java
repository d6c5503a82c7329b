package com.zenlarel.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.smtt.sdk.WebView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

/** What the tests share: the app as the launcher starts it, the page behind an X5 view, and waiting on other threads. */
final class Pages {
    /** Launches MainActivity, leaving out the permission request it starts. */
    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    static ShadowWebView page(WebView x5) {
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    static String lastUrl(WebView x5) {
        return page(x5).getLastLoadedUrl();
    }

    /** Waits, without running the main looper, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the condition holds, as work from other threads arrives. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        });
    }

    /** Waits until another thread posts work to the main looper, then runs it. */
    static void runPosted() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        waitFor(() -> !main.isIdle());
        main.idle();
    }
}
