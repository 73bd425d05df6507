/*
 * Runs every StartUpJobs scenario in the rasline variant and adds one: after boot, an alarm that
 * repeats every 3000 ms brings the call client back.
 */
package com.calrovan.rasline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.calrovan.StartUpJobs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** The start-up jobs in the rasline variant, and its own: the repeating start of SinchService. */
public class StartUpTest extends StartUpJobs {

    @Test
    public void bootSchedulesARepeatingStartOfTheCallClient() {
        launch("wl-dm-1");
        phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        phone.pump();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE));
        // The next scheduled alarm after boot must be the repeating one, and its interval must be
        // 3000 ms.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(3000, alarm.getIntervalMs());
        // The client is removed before the alarm fires, so the call rings only if the alarm
        // started a new client.
        processDied();
        alarms.fireAlarm(alarm);
        phone.pump();
        assertReachable("1003");
    }
}
