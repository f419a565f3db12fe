package cn.com.alvatec.www.alvatec_c;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Host part: the app's worker threads pace themselves with SystemClock.sleep, which Robolectric turns into
 * an instant jump of its clock; here they sleep for real, and AppDriver keeps the clock in step with real time.
 */
@Implements(SystemClock.class)
public class RealSleepClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
