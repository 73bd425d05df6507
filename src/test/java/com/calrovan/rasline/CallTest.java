package com.calrovan.rasline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calrovan.CallJobs;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

/** The call jobs in the rasline variant, and its own: the screen woken for an incoming call. */
public class CallTest extends CallJobs {

    @Test
    public void incomingCallWakesTheScreenAndLetsItSleepAgain() {
        launch("wl-dm-1");
        peer("1001").getCallClient().callUser("1003");
        phone.pump();
        assertEquals("IncomingCallScreenActivity", screen());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
