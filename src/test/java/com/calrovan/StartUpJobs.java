/*
 * Holds the start-up scenarios shared by the variant test classes, which subclass it so that each
 * scenario runs against that variant's app. Each test drives a Phone through the launch, tab,
 * click and push helpers inherited from AppTest. It then checks the top screen's name, visible
 * texts, toasts or dialogs, and the request counts and outbox kept by the BackendServer on port
 * 8089. Tests that stop that server start a new one from the same users file before they finish.
 * processDied and assertReachable are protected so that variant subclasses can reuse them.
 */
package com.calrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;

import com.calrovan.backend.BackendServer;
import com.calrovan.warmline.R;
import com.calrovan.warmline.helper.GlobalState;
import com.calrovan.warmline.models.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Start-up jobs: the splash device check, login, the main screen by level, the contacts list, the
 * first-run notify, the connectivity label, boot and the Reload and Start pushes.
 */
public abstract class StartUpJobs extends AppTest {

    @Test
    public void registeredMentorReachesTheMainScreenWithCallsChatsContactsTabs() {
        // The mentor and LHF tests differ only in device id, so the tab set depends on which user
        // the backend reports for that id.
        launch("wl-dm-1");
        assertEquals("MainActivity", screen());
        assertEquals(Arrays.asList("Calls", "Chats", "Contacts"), tabs());
    }

    @Test
    public void registeredLhfReachesTheMainScreenWithCallChatTabs() {
        launch("wl-lhf-1");
        assertEquals("MainActivity", screen());
        assertEquals(Arrays.asList("Call", "Chat"), tabs());
    }

    @Test
    public void unknownDeviceIsSentToLogin() {
        // An unknown id costs exactly one /device request and goes straight to login, with no
        // retry.
        launch("new-phone");
        assertEquals("LoginActivity", screen());
        assertEquals(1, server.requests("/device"));
    }

    @Test
    public void offlineSplashShowsNetworkErrorWithoutAskingTheBackend() {
        // The Phone is built by hand instead of through launch because it has to be offline before
        // the app starts.
        phone = new Phone("wl-dm-1");
        phone.setOnline(false);
        phone.launch();
        phone.advance(2000);
        assertEquals("SplashScreenActivity", screen());
        assertTrue(dialogTexts().contains("Network Error"));
        // Zero requests shows that the network check runs before the device check, not after it
        // fails.
        assertEquals(0, server.requests("/device"));
    }

    @Test
    public void unreachableBackendAtTheSplashOffersARetry() {
        // With the server down the device check cannot connect, which produces the slow-connection
        // dialog rather than the offline one.
        server.stop();
        launch("wl-dm-1");
        assertTrue(dialogTexts().contains("Slow internet connection. Please try again."));
        // The server is back before the button is pressed, so the retry it triggers can reach the
        // main screen.
        server = BackendServer.start(8089, "stubs/backend/users.csv");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        phone.pump();
        assertEquals("MainActivity", screen());
    }

    @Test
    public void loginOnAnUnknownDeviceReachesTheMainScreenAndBindsTheDevice() throws Exception {
        launch("new-phone");
        logIn("9800000005", "lhf5pass");
        assertEquals("MainActivity", screen());
        assertEquals(Arrays.asList("Call", "Chat"), tabs());
        // A Scanner with the \A delimiter returns the whole response as one token; the body must
        // now bind new-phone to identifier 1005.
        String check = new Scanner(new URL("http://localhost:8089/device?android_id=new-phone").openStream()).useDelimiter("\\A").next();
        assertTrue(check, check.contains("\"status\":\"true\"") && check.contains("\"identifier\":\"1005\""));
    }

    @Test
    public void loginIsRefusedOnAnEmptyFieldOrAWrongPassword() {
        launch("new-phone");
        // An empty password is caught on the device: the field gets an error and no /login request
        // is made.
        logIn("9800000005", "");
        assertNotNull(this.<EditText>view(R.id.loginPasswordET).getError());
        assertEquals(0, server.requests("/login"));
        // A wrong password is sent once, answered with a toast, and leaves the user on the login
        // screen.
        logIn("9800000005", "lhf1pass");
        assertEquals(1, server.requests("/login"));
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertEquals("LoginActivity", screen());
    }

    @Test
    public void mentorSeesTheDistrictsLhfsAndATapOpensTheContact() {
        launch("wl-dm-1");
        tab("Contacts");
        // contacts() reads the list's texts in row order, a name then a level for each row; a
        // mentor gets only LHF rows.
        assertEquals(Arrays.asList("Asha Verma", "LHF", "Ravi Kumar", "LHF", "Kiran Shah", "LHF"), contacts());
        row("Ravi Kumar").performClick();
        phone.pump();
        assertEquals("ContactsDetailsActivity", screen());
        // The tapped row's user reaches the details screen as the Serializable KEY_USER extra, and
        // its identifier must match that row.
        assertEquals("1002", ((User) phone.top().getIntent().getSerializableExtra("KEY_USER")).getIdentifier());
    }

    @Test
    public void superMentorSeesEveryoneOfTheDistrict() {
        launch("wl-sm-1");
        tab("Contacts");
        // Unlike the mentor, the super mentor also sees the District Mentor row, in the same list
        // order.
        assertEquals(Arrays.asList("Asha Verma", "LHF", "Ravi Kumar", "LHF", "Meena Das", "District Mentor",
                "Kiran Shah", "LHF"), contacts());
    }

    @Test
    public void firstStartNotifiesTheDistrictOnceOnly() {
        launch("wl-dm-1");
        // The first start sends one push whose title carries this user's identifier, 1003, the
        // same one assertReachable uses for wl-dm-1.
        assertEquals("1003 Reload", server.outbox().get(0).get("title"));
        // A second launch on the same Phone must not notify again: the reload count and the outbox
        // both stay at one.
        phone.launch();
        phone.advance(2000);
        assertEquals("MainActivity", screen());
        assertEquals(1, server.requests("/gcm/reload"));
        assertEquals(1, server.outbox().size());
    }

    @Test
    public void offlineShowsTheConnectivityLabelAndRefusesCalls() {
        launch("wl-lhf-1");
        // The label is fetched while online, so the visibility checks show that the screen reacts
        // to a connectivity change without a relaunch.
        View label = view(R.id.lhfConnectivityTextView);
        phone.setOnline(false);
        assertEquals(View.VISIBLE, label.getVisibility());
        // An offline call attempt is refused with a dialog instead of being placed.
        click(R.id.callLL);
        assertTrue(dialogTexts().contains(
                "Couldn't place call. Make sure phone has internet connection and try again."));
        phone.setOnline(true);
        // Back online, the label becomes GONE, not merely INVISIBLE.
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void bootStartsTheCallClientOfTheStoredUser() {
        launch("wl-dm-1");
        // The old client is removed first, so the reachability check can pass only if the boot
        // broadcast starts a new client.
        processDied();
        phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        phone.pump();
        assertReachable("1003");
    }

    @Test
    public void reloadPushDownloadsTheContactsAgain() {
        launch("wl-dm-1");
        tab("Contacts");
        tab("Calls");
        tab("Contacts");
        // The count is taken after the tab round trip, so it includes only requests caused by the
        // push.
        int before = server.requests("/contacts");
        phone.push("1004 Reload", "");
        // ReloadService for the stored contacts, and the open list for itself.
        assertEquals(before + 2, server.requests("/contacts"));
        assertEquals(Arrays.asList("Asha Verma", "LHF", "Ravi Kumar", "LHF", "Kiran Shah", "LHF"), contacts());
        // Handling the push must leave no wake lock held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void reloadPushAfterTheLhfScreenTurned() {
        launch("wl-lhf-1");
        // The screen is recreated here, so the push must still reach the recreated chat list to
        // add two requests.
        phone.rotate();
        int before = server.requests("/contacts");
        phone.push("1004 Reload", "");
        // ReloadService, and the chat list of the turned screen.
        assertEquals(before + 2, server.requests("/contacts"));
    }

    @Test
    public void serverErrorAtTheSplashShowsItsDialog() throws IOException {
        server.stop();
        // On the same port, this server answers every path with status 500 and, with length -1, no
        // body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        failing.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        failing.start();
        try {
            launch("wl-dm-1");
        } finally {
            // The server is stopped in finally so that the port is freed even if launch throws,
            // letting the backend bind 8089 again.
            failing.stop(0);
        }
        // The server-error dialog must show both its message and its Retry and Exit buttons.
        assertTrue(dialogTexts().containsAll(Arrays.asList("Server error. Please try again.", "Retry", "Exit")));
        server = BackendServer.start(8089, "stubs/backend/users.csv");
    }

    @Test
    public void splashLeftBeforeItsDelayShowsNothing() {
        phone = new Phone("wl-dm-1");
        // The phone is offline, so a check that ran after the delay would show a dialog; none
        // appears because the splash was left early.
        phone.setOnline(false);
        phone.launch();
        phone.top().onBackPressed();
        phone.advance(2000);
        assertNull(ShadowDialog.getLatestDialog());
        // No screen remains on top, because back press closed the splash before its delay ran out.
        assertNull(phone.top());
    }

    @Test
    public void startPushOpensTheClosedApp() {
        phone = new Phone("wl-dm-1");
        // The phone was never launched, so the Start push itself must open the splash screen.
        phone.push("1003 Start", "");
        assertEquals("SplashScreenActivity", screen());
    }

    /** The process is gone (as after a reboot): its call client no longer answers. */
    protected void processDied() {
        // Terminating the client and also clearing the static field leaves no client in
        // GlobalState, so a later call rings only if something starts a new one.
        GlobalState.sinchClient.terminate();
        GlobalState.sinchClient = null;
    }

    /** A peer's call to this user rings the app. */
    protected void assertReachable(String userId) {
        // peer("1001") acts as a second user who calls this one; pump lets the incoming call reach
        // the app.
        peer("1001").getCallClient().callUser(userId);
        phone.pump();
        assertEquals("IncomingCallScreenActivity", screen());
    }

    private void logIn(String mobile, String password) {
        this.<EditText>view(R.id.loginMobileET).setText(mobile);
        this.<EditText>view(R.id.loginPasswordET).setText(password);
        click(R.id.loginButton);
    }

    private List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts; a dismissed one yields an empty list, so
        // stale texts never satisfy a contains check.
        return dialog != null && dialog.isShowing() ? Phone.texts(dialog.getWindow().getDecorView()) : new ArrayList<String>();
    }

    private List<String> contacts() {
        return Phone.texts(view(R.id.contactsFragmentRV));
    }

    private List<String> tabs() {
        TabLayout tabs = tabLayout();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab without text into "null" instead of throwing.
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    private TabLayout tabLayout() {
        // Phone.find can return null, as Start checks, but tabs() does not check, so it needs a
        // top screen that has a TabLayout.
        return Phone.find(phone.top().getWindow().getDecorView(), TabLayout.class);
    }
}
