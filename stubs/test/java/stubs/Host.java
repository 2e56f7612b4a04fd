/*
 * Stand-in for the Android system's part of running the app under Robolectric, which records
 * startActivity, startActivityForResult, startService and stopService without carrying them out.
 * The host builds each activity and service the app starts, pauses the screen below a new one and
 * resumes it when the top one finishes, hands activity results back, destroys finished activities
 * and stopped services, broadcasts the adapter's state changes as the system would, and lets time
 * pass on the main looper at the pace of the real clock (the app's timers and threads use it).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class Host {
    private static final long STEP = 20;

    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final List<Screen> screens = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int adapterState;
    private int startId;

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        /** The screen that started this one for a result, else null. */
        final Screen parent;
        boolean resumed = true;

        Screen(ActivityController<? extends Activity> controller, Screen parent) {
            this.controller = controller;
            this.parent = parent;
        }
    }

    /** A phone with Bluetooth LE, the adapter on and the app's permissions granted. */
    public Host() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adapter).setEnabled(true);
        adapterState = adapter.getState();
    }

    /** Starts the manifest's launcher activity, as the launcher would. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent, null, -1);
    }

    /** The screen on top, or null once every screen has finished. */
    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("expected " + type.getSimpleName() + " on top, found " + top);
        }
        return (T) top;
    }

    public List<Activity> alive() {
        List<Activity> list = new ArrayList<>();
        for (Screen screen : screens) {
            list.add(screen.controller.get());
        }
        return list;
    }

    /** Ends the app's process: every screen and service is destroyed. */
    public void shutdown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            if (screen.resumed) {
                screen.controller.pause().stop();
            }
            screen.controller.destroy();
        }
        screens.clear();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    /** Lets millis pass on both the main looper and the real clock. */
    public void run(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            step();
        }
        follow();
    }

    /** Lets time pass until the condition holds; fails after timeoutMillis. */
    public void runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = SystemClock.uptimeMillis() + timeoutMillis;
        follow();
        while (!condition.getAsBoolean()) {
            if (SystemClock.uptimeMillis() >= end) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            step();
        }
    }

    /** Jumps the main looper ahead without waiting, for stretches where only its handlers run. */
    public void skip(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        follow();
    }

    private void step() {
        try {
            Thread.sleep(STEP);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
        follow();
    }

    /** Carries out what the app asked of the system since the last call. */
    public void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            if (adapter.getState() != adapterState) {
                adapterState = adapter.getState();
                app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_STATE, adapterState));
                changed = true;
            }
            if (!screens.isEmpty()) {
                List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
                ShadowActivity shadow = shadowOf(top());
                ShadowActivity.IntentForResult next;
                while ((next = shadow.getNextStartedActivityForResult()) != null) {
                    starts.add(0, next);
                }
                shadow.clearNextStartedActivities();
                for (ShadowActivity.IntentForResult start : starts) {
                    start(start.intent, screens.get(screens.size() - 1), start.requestCode);
                    changed = true;
                }
            }
            for (Screen screen : new ArrayList<>(screens)) {
                if (screen.controller.get().isFinishing()) {
                    finish(screen);
                    changed = true;
                }
            }
            Intent stopped;
            while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> service = services.remove(stopped.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
                changed = true;
            }
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                startService(started);
                changed = true;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        try {
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent, Screen parent, int requestCode) {
        Screen below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (below != null && below.resumed) {
            below.resumed = false;
            below.controller.pause().stop();
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        screens.add(new Screen(controller, requestCode >= 0 ? parent : null));
        controller.setup();
        return controller.get();
    }

    private void finish(Screen screen) {
        boolean wasTop = screen == screens.get(screens.size() - 1);
        Activity activity = screen.controller.get();
        screens.remove(screen);
        if (screen.resumed) {
            screen.controller.pause().stop();
        }
        screen.controller.destroy();
        if (screen.parent != null && screens.contains(screen.parent)) {
            ShadowActivity child = shadowOf(activity);
            shadowOf(screen.parent.controller.get()).receiveResult(
                    new Intent(activity, activity.getClass()), child.getResultCode(), child.getResultIntent());
        }
        if (wasTop && !screens.isEmpty()) {
            Screen top = screens.get(screens.size() - 1);
            if (!top.resumed && !top.controller.get().isFinishing()) {
                top.resumed = true;
                top.controller.restart().resume();
            }
        }
    }
}
