package com.calrovan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Start-up jobs: the splash device check, login, the main screen by level. */
public abstract class StartUpJobs extends AppTest {

    @Test
    public void registeredDeviceReachesTheMainScreen() {
        launch("wl-dm-1");
        assertEquals("MainActivity", screen());
    }
}
