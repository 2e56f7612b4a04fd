/*
 * Checks the firmware update flow. The server publishes a version and two images, the app
 * downloads both into its own files folder and offers the update in a dialog, and the update
 * screen then writes the image to the lamp. Each test first gets a fresh data folder, then calls
 * serve() to publish, connect() to link, and awaitUpdateOffer() or acceptUpdateOffer() to reach
 * the dialog or the update screen. The cases cover success, a link lost before start, a missing
 * image, low battery and a lamp that is already up to date.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.quamevio.dair.data.AromaLampData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class FirmwareUpdateTest extends AppTest {
    /**
     * Each image is 64 four-byte words, 256 bytes in all. Both the download wait and the expected
     * block count are derived from this value.
     */
    private static final int IMAGE_WORDS = 64;

    /** Kept for the whole run: xUtils makes its lock folder in the first data folder it sees. */
    private static Path dataFolders;

    /**
     * A phone's data path: xUtils names its download locks by a hash of the file's path, and the
     * long temporary paths of a run make the hashes of the two images' paths the same.
     */
    @Before
    public void shortDataPath() throws IOException {
        // Because the field is static, the folder is created once and reused by later tests; each
        // test only adds a new "run" folder inside it.
        if (dataFolders == null) {
            dataFolders = Files.createTempDirectory("dair");
        }
        // Points the context's package info at the new folder. Clearing mFilesDir makes the next
        // getFilesDir() build the files folder again under that folder, so no test sees another
        // test's downloads.
        Object loadedApk = ReflectionHelpers.getField(host.app.getBaseContext(), "mPackageInfo");
        ReflectionHelpers.setField(loadedApk, "mDataDirFile", Files.createTempDirectory(dataFolders, "run").toFile());
        ReflectionHelpers.setField(host.app.getBaseContext(), "mFilesDir", null);
    }

    /** The server's version file and images A and B of that version. */
    private void serve(String version) throws IOException {
        server.publishVersion(version, "新固件");
        Files.write(new File(firmwareFolder, "AromaLamp_ImgA.bin").toPath(), image(0x0012, version));
        Files.write(new File(firmwareFolder, "AromaLamp_ImgB.bin").toPath(), image(0x0013, version));
    }

    private static byte[] image(int imageVersion, String revision) {
        // Byte layout: bytes 4 and 5 hold imageVersion little-endian (0x0013 gives 0x13 then
        // 0x00), byte 6 holds the word count 64, bytes 8 to 11 hold the ASCII text BBBB, and bytes
        // 16 to 22 hold the first seven characters of revision. The revision must have at least
        // seven ASCII characters or arraycopy throws; "170201A" has exactly seven.
        byte[] image = new byte[IMAGE_WORDS * 4];
        image[4] = (byte) imageVersion;
        image[5] = (byte) (imageVersion >> 8);
        image[6] = (byte) IMAGE_WORDS;
        System.arraycopy("BBBB".getBytes(StandardCharsets.US_ASCII), 0, image, 8, 4);
        System.arraycopy(revision.getBytes(StandardCharsets.US_ASCII), 0, image, 16, 7);
        // Each filler byte is its position cast to a byte, so the values wrap past 127 (position
        // 128 holds -128).
        for (int i = 23; i < image.length; i++) {
            image[i] = (byte) i;
        }
        return image;
    }

    /** Images are kept in the app's own storage, where no other app can replace them. */
    private File downloaded(String name) {
        return new File(new File(host.app.getFilesDir(), "DairFolder"), name);
    }

    private Dialog awaitUpdateOffer() {
        // File.length() is 0 for a file that does not exist yet. This waits up to 10 s until a
        // dialog exists and both images are complete at 256 bytes.
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && downloaded("AromaLamp_ImgA.bin").length() == IMAGE_WORDS * 4
                && downloaded("AromaLamp_ImgB.bin").length() == IMAGE_WORDS * 4, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Takes the offered update: the update screen opens. */
    private void acceptUpdateOffer() {
        awaitUpdateOffer();
        // The right button accepts the offer.
        tapInDialog(R.id.btn_choose_right);
        host.top(UpdateActivity.class);
    }

    @Test
    public void aNewerVersionIsDownloadedOfferedAndWrittenBlockByBlock() throws IOException {
        serve("170201A");
        connect();
        acceptUpdateOffer();
        // The lamp reports 170101A, which is older than the served 170201A, so the screen shows
        // the newer-version text.
        assertEquals("发现可升级的固件版本", text(R.id.tv_banben));
        host.run(500);

        tap(R.id.tv_start);
        assertEquals("香薰机固件升级中", text(R.id.tv_shengji_ing));
        // 64 words in blocks of four words gives 16 blocks. After the last block, the test waits
        // for the result toast and checks that both the app's record and the lamp now hold
        // 170201A.
        host.runUntil(() -> lamp.getBlocksReceived() == IMAGE_WORDS / 4, 5000);
        host.runUntil(() -> "升级成功".equals(toast()), 3000);
        assertEquals("170201A", AromaLampData.getInstance().getFwversion());
        assertEquals("170201A", lamp.getFirmware());
    }

    @Test
    public void aLinkLostBeforeTheStartIsAFailureAndKeepsTheVersion() throws IOException {
        serve("170201A");
        connect();
        acceptUpdateOffer();
        host.run(500);

        // The link drops after the update screen opened but before start was tapped. The version
        // stays at the lamp's old 170101A, and the app returns to the scan screen.
        lamp.dropLink();
        host.follow();
        assertEquals("升级失败，蓝牙连接丢失！", toast());
        assertEquals("170101A", AromaLampData.getInstance().getFwversion());
        host.top(ScanDeviceActivity.class);
    }

    @Test
    public void anImageThatDidNotDownloadIsReportedAndCannotBeStarted() throws IOException {
        // Only the version is published and no image files are written, so the update screen
        // cannot read an image and hides its start button.
        server.publishVersion("170201A", "新固件");
        connect();
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        tapInDialog(R.id.btn_choose_right);
        host.top(UpdateActivity.class);
        host.run(500);
        assertEquals("读取本地固件文件失败，请返回重试", toast());
        assertFalse(shown(R.id.tv_start));
    }

    @Test
    public void settingsShowsTheRedPointAndALowBatteryRefusesToStart() throws IOException {
        serve("170201A");
        // Sets 20 % and not charging. The expected toast names a higher level, and no block may
        // reach the lamp.
        lamp.setBattery(20, false);
        connect();
        awaitUpdateOffer();
        // The left button declines the offer; the update is then reached from settings instead.
        tapInDialog(R.id.btn_choose_left);
        tap(R.id.iv_set);
        assertTrue(shown(R.id.red_point));

        tap(R.id.rl_update);
        host.top(UpdateActivity.class);
        host.run(500);
        tap(R.id.tv_start);
        assertEquals("香薰机电量不足！\n 请确保机器有30%以上的电量或直接连接电源！", toast());
        host.top(SettingActivity.class);
        assertEquals(0, lamp.getBlocksReceived());
    }

    @Test
    public void theSameVersionOnBothSidesIsTheLatest() throws IOException {
        // Server and lamp are both at 170101A. Once the server version has been read, settings
        // shows no red point and the update screen says the lamp has the latest version.
        serve("170101A");
        connect();
        host.runUntil(() -> AromaLampData.getInstance().getServer_version() != null, 5000);
        tap(R.id.iv_set);
        assertEquals(false, shown(R.id.red_point));
        tap(R.id.rl_update);
        assertEquals("当前已是最新版本", text(R.id.tv_banben));
    }

    @Test
    public void withoutAServerVersionBackLeavesTheUpdateScreen() {
        // There is no serve() call here, so no server version exists at all.
        openSettings();
        tap(R.id.rl_update);
        assertEquals("当前已是最新版本", text(R.id.tv_banben));
        host.top().onBackPressed();
        host.follow();
        host.top(SettingActivity.class);
    }
}
