package com.calrovan;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calrovan.backend.BackendServer;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Base of the job tests, which run in each variant (a subclass in each package picks the variant's
 * Robolectric config): the backend stand-in on the port that helper.URLs names, the phone, and the
 * app started as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected Phone phone;

    @Before
    public void startServer() {
        server = BackendServer.start(8089, "stubs/backend/users.csv");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the app on a device with this Android ID and lets the splash delay pass. */
    protected Activity launch(String androidId) {
        phone = new Phone(androidId);
        phone.launch();
        phone.advance(2000);
        return phone.top();
    }

    /** The variant's class of this simple name, e.g. "MainActivity". */
    protected Class<?> variant(String simpleName) throws ClassNotFoundException {
        return Class.forName(phone.app.getPackageName() + "." + simpleName);
    }

    protected String screen() {
        return phone.top().getClass().getSimpleName();
    }

    protected <T extends View> T view(int id) {
        return phone.top().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        phone.pump();
    }

    /** The texts that the screen shows. */
    protected List<String> texts() {
        return Phone.texts(phone.top().getWindow().getDecorView());
    }

    /** Selects the tab of this title. */
    protected void tab(String title) {
        TabLayout tabs = Phone.find(phone.top().getWindow().getDecorView(), TabLayout.class);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        phone.pump();
    }

    /** The shown list row with this text. */
    protected View row(String text) {
        View row = row(phone.top().getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("no row " + text + " in " + texts());
        }
        return row;
    }

    protected void tapRow(String text) {
        row(text).performClick();
        phone.pump();
    }

    private static View row(View view, String text) {
        if (view.getParent() instanceof RecyclerView && view.isShown() && Phone.texts(view).contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Another phone in the same Sinch cloud: a started client of this user. */
    protected SinchClient peer(String userId) {
        SinchClient client = Sinch.getSinchClientBuilder().context(phone.app).userId(userId)
                .applicationKey("peer").applicationSecret("peer").environmentHost("peer").build();
        client.setSupportCalling(true);
        client.setSupportMessaging(true);
        client.start();
        phone.pump();
        return client;
    }
}
