/*
 * The app's start under Robolectric (not a test: it asserts nothing and is kept out of the test
 * run; `mvn -Pstart test` runs it). A phone with Bluetooth on, the app's permissions granted, one
 * lamp stand-in in range and the firmware server stand-in offering the lamp's own version. The host
 * does the Android system's part, and this start taps as a user would where a screen waits for a
 * tap. It prints each screen it reaches and, on the lamp screen, what the lamp reports.
 */
package stubs;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.quamevio.dair.GuideActivity;
import com.quamevio.dair.MainActivity;
import com.quamevio.dair.R;
import com.quamevio.dair.data.AromaLampData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private Activity shown;

    @Test
    public void start() throws IOException {
        Host host = new Host();
        Lamp lamp = new Lamp("C0:FF:EE:00:00:01", "DAir-Lamp").switchOn();
        File folder = Files.createTempDirectory("firmware").toFile();
        FirmwareServer server = new FirmwareServer(folder).useAsProxy();
        server.publishVersion(lamp.getFirmware(), "");
        host.launch();
        for (int second = 0; second < 30 && !(host.top() instanceof MainActivity); second++) {
            print(host.top());
            if (host.top() instanceof GuideActivity) {
                ViewPager pager = host.top().findViewById(R.id.view_pager);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                host.top().findViewById(R.id.btn_goto).performClick();
            }
            host.run(500);
            host.skip(500);
        }
        print(host.top());
        for (int second = 0; second < 5 && host.top() instanceof MainActivity; second++) {
            host.run(1000);
            AromaLampData data = AromaLampData.getInstance();
            System.out.println("lamp " + lamp.address + " reports: light " + (data.getLampSwitch() ? "on" : "off")
                    + ", colour #" + Integer.toHexString(data.getRGB() & 0xffffff)
                    + ", aroma " + (data.getAromaSwitch() ? "on, " + data.getLeftTime() + " s left" : "off")
                    + ", water " + (data.getHaveWater() ? "yes" : "no")
                    + ", battery " + data.getBatteryLevel() + "%" + (data.getBatteryCharge() ? " charging" : "")
                    + ", firmware " + data.getFwversion());
        }
        host.shutdown();
        server.close();
    }

    private void print(Activity top) {
        if (top != shown) {
            shown = top;
            System.out.println("screen: " + (top == null ? "none" : top.getClass().getSimpleName()));
        }
    }
}
