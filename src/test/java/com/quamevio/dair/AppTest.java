package com.quamevio.dair;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.quamevio.dair.data.AromaLampData;
import com.quamevio.dair.data.SPEngine;
import com.quamevio.dair.dialog.IDialog;
import com.quamevio.dair.service.BluetoothLeService;
import com.quamevio.dair.utils.ToastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;
import stubs.FirmwareServer;
import stubs.Host;
import stubs.Lamp;

/**
 * Each test is a fresh run of the app: the host, one lamp (switched off until a test powers it),
 * and the firmware server with an empty folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    static final String NAME = "DAir-01";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected Host host;
    protected Lamp lamp;
    protected FirmwareServer server;
    protected File firmwareFolder;

    @Before
    public void freshRun() throws Exception {
        // A new process starts with the app's singletons empty.
        clear(AromaLampData.class, "instance");
        clear(ActivityTack.class, "instance");
        clear(IDialog.class, "dialog");
        clear(ToastUtil.class, "sToast");
        clear(BluetoothLeService.class, "mThis");
        clear(EventBus.class, "defaultInstance");
        set(SPEngine.class, "spEngine", loadedSPEngine());

        host = new Host();
        lamp = new Lamp(ADDRESS, NAME);
        firmwareFolder = temp.newFolder("firmware");
        server = new FirmwareServer(firmwareFolder).useAsProxy();
    }

    @After
    public void endRun() throws InterruptedException {
        host.shutdown();
        server.close();
        // A Bluetooth restart still under way belongs to this run, not the next one.
        boolean restarting = true;
        while (restarting) {
            restarting = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().startsWith("com.quamevio.dair.utils.SystemUtil")) {
                    thread.join();
                    restarting = true;
                }
            }
        }
    }

    /** The settings as a new process loads them from the preferences. */
    protected static SPEngine loadedSPEngine() throws Exception {
        Constructor<SPEngine> engine = SPEngine.class.getDeclaredConstructor();
        engine.setAccessible(true);
        return engine.newInstance();
    }

    private static void clear(Class<?> type, String field) throws Exception {
        set(type, field, null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** From the launcher to the lamp screen, with the guide already seen and the lamp in range. */
    protected MainActivity connect() {
        SPEngine.getSPEngine().setGuideVersion(1);
        lamp.switchOn();
        host.launch();
        host.run(1100);
        host.skip(10000);
        host.runUntil(() -> host.top() instanceof MainActivity, 5000);
        host.run(1500);
        return host.top(MainActivity.class);
    }

    protected SettingActivity openSettings() {
        connect().findViewById(R.id.iv_set).performClick();
        host.follow();
        return host.top(SettingActivity.class);
    }

    protected void tap(int id) {
        host.top().findViewById(id).performClick();
        host.follow();
    }

    protected boolean shown(int id) {
        return host.top().findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    protected String string(int id) {
        return host.top().getString(id);
    }

    /** The text of the latest toast; ToastUtil shows its text in the toast's view. */
    protected String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    protected void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        host.follow();
    }
}
