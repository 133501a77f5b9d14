/*
 * Static helpers shared by Robolectric tests. waitFor polls a condition while draining the main
 * looper, text flattens the text of a view tree, and resetSingletons clears static instances
 * through reflection.
 */
package com.baidu.launcher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Waiting for background work, and singletons made again for this test's application. */
public final class BackgroundTestSupport {

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked first and then the loop sleeps 20 ms a round, for up to 10 s. A
        // condition that is already true returns at once, without any idling.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            // Idling delivers the main-thread posts that background work sends back, which the
            // condition often waits on.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    /** The texts of v's text views, one a line. */
    public static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        // Views that are neither a TextView nor a group add nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Drops the "instance" of each singleton class, which an earlier test made on its own application. */
    public static void resetSingletons(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // The receiver is null because the field is static. A class without an "instance"
            // field throws NoSuchFieldException.
            f.set(null, null);
        }
    }
}
