package cn.com.alvatec.www.alvatec_c;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock whose sleep waits in real time: Robolectric's own sleep only moves the clock on, so the
 * app's background loops (CoreService sleeps 50 ms a turn) would run the clock far ahead of real time
 * and fire every delayed message at once (e.g. the staff homes' 30 s online-count poll, dozens a second).
 */
@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
