package com.galbevel.tracemusic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galbevel.tracemusic.core.ActivityTracker;
import com.galbevel.tracemusic.core.TraceMusicManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/**
 * Waits for work that the app hands to background threads and then back to the main looper, and
 * gives each test its own manager and activity tracker.
 */
public class TestSupport {

    /**
     * Drops the manager and activity tracker of an earlier test (stopping their threads) and points
     * the saved environment at the given server, so the next getInstance() builds them anew on this
     * test's application.
     */
    public static TraceMusicManager newManager(String baseUrl) throws Exception {
        TraceMusicManager oldManager = (TraceMusicManager) take(TraceMusicManager.class);
        if (oldManager != null) {
            oldManager.closeMusicCache();
        }
        ActivityTracker oldTracker = (ActivityTracker) take(ActivityTracker.class);
        if (oldTracker != null) {
            Field scheduler = ActivityTracker.class.getDeclaredField("scheduler");
            scheduler.setAccessible(true);
            ((ExecutorService) scheduler.get(oldTracker)).shutdownNow();
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("userprefs", Context.MODE_PRIVATE).edit()
                .putString("env", baseUrl).commit();
        return TraceMusicManager.getInstance();
    }

    private static Object take(Class<?> singleton) throws Exception {
        Field field = singleton.getDeclaredField("instance");
        field.setAccessible(true);
        Object instance = field.get(null);
        field.set(null, null);
        return instance;
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 seconds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("condition not met in time");
    }
}
