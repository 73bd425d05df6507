package com.calrovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovan.warmline.helper.GlobalState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the phone for the app under Robolectric, for the tests and the start command: the device's
 * Android ID and network, services run as started, GCM pushes delivered, started activities
 * followed on a back stack. It decides nothing for the app.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final PrintStream out;
    private ActivityController<? extends Activity> resumed;
    private int startId;

    public Phone(String androidId, PrintStream out) {
        this.out = out;
        // Each test is a new app process: the process-wide client starts out empty.
        GlobalState.sinchClient = null;
        // So do the local broadcasts: earlier tests' screens keep no receivers here.
        resetLocalBroadcasts();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // GCM holds the permission that GcmBroadcastReceiver asks of its senders.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        setOnline(true);
    }

    public Phone(String androidId) {
        this(androidId, null);
    }

    /** LocalBroadcastManager keeps one instance, with its receivers, per process. */
    private static void resetLocalBroadcasts() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the active network and sends the sticky CONNECTIVITY_ACTION, as a phone does. */
    public void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(online ? info : null);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !online));
        pump();
    }

    /** Taps the launcher icon. */
    public Activity launch() {
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        pump();
        return top();
    }

    /** Delivers a GCM push as GCM does: the RECEIVE broadcast with title and message. */
    public void push(String title, String message) {
        arrive(title, message);
        pump();
    }

    /** A push's broadcast, before the app has handled it: pushes that arrive together. */
    public void arrive(String title, String message) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtra("title", title).putExtra("message", message),
                "com.google.android.c2dm.permission.SEND");
    }

    /** Turns the screen off (the shown activity pauses) or on again (it resumes). */
    public void screen(boolean on) {
        if (on) {
            resumed.resume();
        } else {
            resumed.pause();
        }
        pump();
    }

    /** Turns the phone: a configuration change creates the shown activity again. */
    public void rotate() {
        resumed.recreate();
        pump();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the clock run for the given time, then pumps. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        pump();
    }

    /**
     * Runs the main looper, started services and started activities until nothing has happened for
     * a while, so that answers from the backend on Volley's threads arrive. Longer delays (the
     * splash screen, a ring timeout) need advance().
     */
    public void pump() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 400) {
            boolean busy = false;
            if (!looper.isIdle()) {
                looper.idle();
                busy = true;
            }
            busy |= runStartedServices();
            busy |= followActivities();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // The phone's clock runs on meanwhile, so short delays (network signalling) pass.
                Duration next = looper.getNextScheduledTaskTime();
                looper.idleFor(Duration.ofMillis(20));
                if (!next.isZero() && next.toMillis() <= SystemClock.uptimeMillis()) {
                    quietSince = System.currentTimeMillis();
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean runStartedServices() {
        boolean any = false;
        // Intents started together reach one IntentService instance, which works through them.
        Map<String, IntentService> intentServices = new HashMap<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            any = true;
            Class type = load(intent.getComponent());
            if (IntentService.class.isAssignableFrom(type)) {
                IntentService service = intentServices.get(type.getName());
                if (service == null) {
                    service = (IntentService) Robolectric.buildIntentService(type, intent).create().get();
                    intentServices.put(type.getName(), service);
                }
                ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
                continue;
            }
            ServiceController controller = services.get(type.getName());
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type.getName(), controller);
                // Later binds reach the started service, as on a phone.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                        new Intent().setComponent(intent.getComponent()), intent.getComponent(),
                        ((Service) controller.get()).onBind(intent));
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        return any;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean followActivities() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                if (controller == resumed) {
                    leave();
                }
                controller.destroy();
                stack.remove(i);
                any = true;
            }
        }
        // Robolectric hands out the most recent start first; the phone stacks them in start order.
        List<Intent> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(0, next);
        }
        for (Intent intent : started) {
            any = true;
            ComponentName component = intent.getComponent() != null
                    ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
            if (resumed != null) {
                leave();
            }
            resumed = Robolectric.buildActivity((Class) load(component), intent).setup();
            stack.add(resumed);
        }
        if (resumed == null && !stack.isEmpty()) {
            // Back to the screen below.
            resumed = stack.get(stack.size() - 1);
            resumed.restart().resume();
            any = true;
        }
        return any;
    }

    private void leave() {
        print(resumed.get());
        resumed.pause().stop();
        resumed = null;
    }

    private Class<?> load(ComponentName component) {
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first view of this type in the tree, or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts that the screen shows. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public void print(Activity activity) {
        if (out != null && activity != null) {
            out.println("screen " + activity.getClass().getName() + ": " + texts(activity.getWindow().getDecorView()));
        }
    }
}
