package com.calrovan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.calrovan.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (./start): runs the variant whose Robolectric config is on the class path from
 * its launcher activity, with the backend stand-in, prints each screen reached and saves a
 * screenshot of the last one. Not a test: surefire runs only *Test classes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(8089, System.getProperty("start.users", "stubs/backend/users.csv"));
        try {
            Phone phone = new Phone(System.getProperty("start.androidId", "wl-dm-1"), System.out);
            phone.launch();
            // The splash screen waits before it checks the device.
            phone.advance(2000);
            Activity last = phone.top();
            // The user opens the Contacts tab of the main screen, where there is one.
            TabLayout tabs = Phone.find(last.getWindow().getDecorView(), TabLayout.class);
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
                if ("Contacts".contentEquals(tabs.getTabAt(i).getText())) {
                    tabs.getTabAt(i).select();
                    phone.pump();
                }
            }
            phone.print(last);
            View screen = last.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            String file = "target/" + last.getPackageName() + "-screen.png";
            FileOutputStream png = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            png.close();
            System.out.println("screenshot " + file);
        } finally {
            server.stop();
        }
    }

}
