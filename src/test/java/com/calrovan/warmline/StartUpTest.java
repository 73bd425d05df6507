/*
 * Launches the app through the inherited StartUpJobs setup, starts DataActivity directly, and
 * pumps the phone. It then checks that the screen is MainActivity and that the server saw exactly
 * two more /contacts requests.
 */
package com.calrovan.warmline;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.calrovan.StartUpJobs;
import com.calrovan.warmline.unused.DataActivity;

import org.junit.Test;

/** The start-up jobs in the warmline variant, and its own: DataActivity's contacts download. */
public class StartUpTest extends StartUpJobs {

    @Test
    public void dataActivityDownloadsTheContactsAndMovesOn() {
        launch("wl-dm-1");
        int before = server.requests("/contacts");
        phone.app.startActivity(new Intent(phone.app, DataActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.pump();
        assertEquals("MainActivity", screen());
        assertEquals(before + 2, server.requests("/contacts"));
    }
}
