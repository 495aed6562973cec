package dallenix.com;

// Test shadow: SystemClock.sleep really waits, so the screens' carousel threads do not spin under the
// paused looper; the rest of the paused clock is kept.

import android.os.SystemClock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(SystemClock.class)
public class RealSleep extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long ms) {
		// An interrupt ends the wait early. The interrupt status is lost, because Thread.sleep
		// clears it when it throws.
		try { Thread.sleep(ms); } catch (InterruptedException e) { }
	}
}
