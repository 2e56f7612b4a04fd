/*
 * Updates a Bluetooth LE device's firmware over the OAD service held by the shared
 * BluetoothLeService instance. On creation it compares the first six characters of the device and
 * server version strings to decide whether to offer an upgrade. It then writes 0 and 1 to the
 * identify characteristic to ask for the device's image header. The notification reply picks the
 * opposite image type, which is loaded from the DairFolder file into mFileBuffer. A start click,
 * after a battery check, writes the file header to the identify characteristic and starts a Timer
 * that sends one 18-byte block every 20 ms. A disconnect counts as success only if every block was
 * sent; otherwise the app drops the connection and returns to scanning.
 */
package com.quamevio.dair;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevio.dair.data.AromaLampData;
import com.quamevio.dair.dialog.DialogCallBack;
import com.quamevio.dair.dialog.IDialog;
import com.quamevio.dair.service.BluetoothLeService;
import com.quamevio.dair.utils.Conversion;
import com.quamevio.dair.utils.LogUtil;
import com.quamevio.dair.utils.SystemUtil;
import com.quamevio.dair.utils.ToastUtil;
import com.quamevio.dair.view.RoundProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateActivity extends Activity implements View.OnClickListener {

    private TextView tv_start;
    private RoundProgressBar pb_progress;
    private ImageView iv_shengjiIcon;
    private TextView tv_banben;//版本对比
    private RelativeLayout rel_titleBar, rel_back;
    private TextView tv_far;
    private TextView tv_shengji_ing;
    // serviceとの接続
    private BluetoothLeService mLeService;
    // IntentFilter
    private IntentFilter mIntentFilter;
// 固件升级业务处理

    private static final int OAD_BLOCK_SIZE = 16;
    /**
     * Image lengths count 4-byte flash words, so one 16-byte block carries 4 words; a len of 4096
     * words gives 16384 bytes and 4096 / 4 = 1024 blocks.
     */
    private static final int HAL_FLASH_WORD_SIZE = 4;
    /**
     * Each block packet is a 2-byte block index, low byte first, followed by 16 image bytes.
     */
    private static final int OAD_BUFFER_SIZE = 2 + OAD_BLOCK_SIZE;
    /**
     * Offset of the 4-byte uid in the image file; the file's bytes 4-5 hold the version and 6-7
     * the length. It also sizes the 12-byte header that startProgramming writes.
     */
    private static final int OAD_IMG_HDR_SIZE = 8;
    private static final int PKT_INTERVAL = 20 ;//发送下一帧数据的间隔
    /**
     * Passed to waitIdle after each setup write so the next GATT operation starts only once the
     * previous one is done.
     */
    private static final int GATT_WRITE_TIMEOUT = 100;
    private static final String FW_FILE_A = "/AromaLamp_ImgA.bin";
    private static final String FW_FILE_B = "/AromaLamp_ImgB.bin";
    private static String TAG = "FwUpdateActivity";
    /**
     * 0x40000 bytes (256 KiB); loadFile fills this buffer in a single read, and blocks are copied
     * out of it by byte offset.
     */
    private static final int FILE_BUFFER_SIZE = 0x40000;
    // GATT services and characteristics
    private List<BluetoothGattCharacteristic> mCharListOad;
    private List<BluetoothGattCharacteristic> mCharListCc;
    private BluetoothGattService mOadService = null;
    private BluetoothGattService mConnControlService; // Connection control service
    private BluetoothGattCharacteristic mCharIdentify = null;
    private BluetoothGattCharacteristic mCharBlock = null;
    private BluetoothGattCharacteristic mCharConnReq = null;
    /**
     * Reused for each load, so any bytes past the end of a shorter file keep the contents of an
     * earlier load.
     */
    private final byte[] mFileBuffer = new byte[FILE_BUFFER_SIZE];
    /**
     * Reused for every block, since onBlockTimer refills all 18 bytes before each write.
     */
    private final byte[] mOadBuffer = new byte[OAD_BUFFER_SIZE];
    // Programming
    private ImgHdr mFileImgHdr = new ImgHdr();
    private ImgHdr mTargImgHdr = new ImgHdr();
    private Timer mTimer = null;
    /**
     * Progress counters that the timer thread writes and the UI thread and broadcast receiver
     * read.
     */
    private ProgInfo mProgInfo = new ProgInfo();
    private TimerTask mTimerTask = null;
    private boolean mServiceOk = false;
    /**
     * Set by startProgramming and onBlockTimer and cleared by stopProgramming; each timer tick
     * checks it before sending.
     */
    private boolean mProgramming = false;
    private int mEstDuration = 0;
    /**
     * Cleared by the disconnect broadcast; only the delayed check in stopProgramming reads it.
     */
    private boolean bConnected = true;

    private File mFileDir;
    private String serve_version;


    /**
     * Runs before onCreate, so the service must already have discovered the OAD and
     * connection-control services. The OAD service must have exactly two characteristics: index 0
     * is taken as identify and index 1 as block.
     */
    public UpdateActivity() {
        mLeService = BluetoothLeService.getInstance();
        // Initialize GATT service and characteristics
        mOadService = mLeService.getOadService();
        mConnControlService = mLeService.getConnControlService();
        mCharListOad = mOadService.getCharacteristics();
        mCharListCc = mConnControlService.getCharacteristics();
        int nServ = mCharListOad.size();
        mServiceOk = (nServ == 2);
        if (mServiceOk) {
            mCharIdentify = mCharListOad.get(0);
            mCharBlock = mCharListOad.get(1);
            mCharConnReq = mCharListCc.get(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        tv_start = (TextView) findViewById(R.id.tv_start);
        pb_progress = (RoundProgressBar) findViewById(R.id.pb_progress);
        iv_shengjiIcon = (ImageView) findViewById(R.id.iv_shengjiIcon);
        tv_banben = (TextView) findViewById(R.id.tv_banben);
        tv_far = (TextView) findViewById(R.id.tv_far);
        tv_shengji_ing = (TextView) findViewById(R.id.tv_shengji_ing);
        rel_titleBar = (RelativeLayout) findViewById(R.id.rel_titleBar);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_back.setOnClickListener(this);

        // Firmware images are expected under the app's internal files directory, in DairFolder.
        mFileDir = new File(getFilesDir().getAbsolutePath(), "DairFolder");

        serve_version = AromaLampData.getInstance().getServer_version();

        // Only the first six characters of each version are compared, as integers; device 100203
        // against server 100301 offers the upgrade. An empty server version shows the up-to-date
        // state instead.
        if (!TextUtils.isEmpty(serve_version) && Integer.valueOf(AromaLampData.getInstance().getFwversion().substring(0,6)) < Integer.valueOf(serve_version.substring(0,6))) {
            iv_shengjiIcon.setBackground(getResources().getDrawable(R.mipmap.icon_keshengji));
            tv_start.setVisibility(View.VISIBLE);
            tv_far.setVisibility(View.GONE);
            tv_banben.setVisibility(View.VISIBLE);
            tv_banben.setText("发现可升级的固件版本");
            tv_start.setOnClickListener(this);
        } else {
            rel_titleBar.setVisibility(View.VISIBLE);
            iv_shengjiIcon.setBackground(getResources().getDrawable(R.mipmap.icon_zuixin));
            tv_start.setVisibility(View.GONE);
            tv_banben.setVisibility(View.VISIBLE);
            tv_banben.setText("当前已是最新版本");
        }
        initIntentFilter();
        // The receiver is registered before the header request so the device's notification reply
        // is not missed.
        if (mServiceOk) {
            // Register the broadcast receiver
            registerReceiver(gattUpdateReceiver, mIntentFilter);
            getTargetImageInfo();
        } else {
            Toast.makeText(this, "OAD service initialisation failed", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling the task and timer stops the background thread from sending more blocks after
        // the screen is gone.
        if (mTimerTask != null)
            mTimerTask.cancel();
        if (mTimer != null)
            mTimer.cancel();
        mTimer = null;

        // The receiver is only registered when the OAD service was found
        if (mServiceOk)
            unregisterReceiver(gattUpdateReceiver);
    }

    /**
     * These are the three broadcasts the receiver handles: notifications, write results and
     * disconnection.
     */
    private void initIntentFilter() {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(BluetoothLeService.ACTION_DATA_NOTIFY);
        mIntentFilter.addAction(BluetoothLeService.ACTION_DATA_WRITE);
        mIntentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
    }

    /***************************************
     * 广播接收器
     ******************************************/
    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // A notification on the identify characteristic carries the device's running image
            // header: bytes 0-1 are the version and bytes 2-3 the length, both low byte first.
            if (BluetoothLeService.ACTION_DATA_NOTIFY.equals(action)) {
                // Notification
                byte[] value = intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA);
///////////////////////上行
                String uuidStr = intent.getStringExtra(BluetoothLeService.EXTRA_UUID);
                if (uuidStr.equals(mCharIdentify.getUuid().toString())) {
                    // value[0] is the low byte. If value[0] = 0x03 and value[1] = 0x00, the
                    // version is 3; its low bit is set, so the device runs image B and file A is
                    // loaded.
                    mTargImgHdr.ver = Conversion.buildUint16(value[1], value[0]);
                    mTargImgHdr.imgType = (mTargImgHdr.ver & 1) == 1 ? 'B' : 'A';
                    /*拼接固件目录 获取最新的升级固件*/
                    //选择固件并加载
                    if (mTargImgHdr.imgType == 'B') {
                        String file = mFileDir.getAbsolutePath() + FW_FILE_A;
                        // On a failed load the start button is hidden, so programming cannot start
                        // from an empty buffer.
                        if(TextUtils.isEmpty(file) || !loadFile(file)) {
                            ToastUtil.showToastLong(UpdateActivity.this, "读取本地固件文件失败，请返回重试");
                            tv_start.setVisibility(View.GONE);
                        }
                        LogUtil.writeDebug("pathfile", "file = >>>>" + mFileDir.getAbsolutePath() + FW_FILE_A);
                    } else {
                        String file = mFileDir.getAbsolutePath() + FW_FILE_B;
                        if(TextUtils.isEmpty(file) || !loadFile(file)) {
                            ToastUtil.showToastLong(UpdateActivity.this, "读取本地固件文件失败，请返回重试");
                            tv_start.setVisibility(View.GONE);
                        }
                        LogUtil.writeDebug("pathfile", "file = >>>>" + mFileDir.getAbsolutePath() + FW_FILE_B);
                    }
                    // Set after loadFile runs; loadFile's compatibility check reads only imgType,
                    // which is set above.
                    mTargImgHdr.len = Conversion.buildUint16(value[3], value[2]);//长度
                }
            } else if (BluetoothLeService.ACTION_DATA_WRITE.equals(action)) {
                // A missing status extra counts as success, so only an explicit failure status
                // shows the message.
                int status = intent.getIntExtra(BluetoothLeService.EXTRA_STATUS, BluetoothGatt.GATT_SUCCESS);
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Toast.makeText(context, "GATT error: status=" + status, Toast.LENGTH_SHORT).show();
                }
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                //更新界面
                bConnected = false;
                // Success is judged only by all blocks having been sent before the link dropped;
                // nBlocks > 0 rules out a disconnect before any programming started.
                if (mProgInfo.nBlocks > 0 && mProgInfo.iBlocks == mProgInfo.nBlocks) {
                    LogUtil.writeDebug("升级成功，机器正在重启！\n");
                    ToastUtil.showToastLong(UpdateActivity.this, "升级成功");
                    //保存升级后的固件版本号
                    AromaLampData.getInstance().setFwversion(serve_version);
                    Intent intent1 = new Intent(UpdateActivity.this, MainActivity.class);
                    startActivity(intent1);
                    UpdateActivity.this.finish();
                } else {
                    stopProgramming();
                    LogUtil.writeDebug("升级失败，蓝牙连接丢失！\n");
                    ToastUtil.showToastLong(UpdateActivity.this, "升级失败，蓝牙连接丢失！");
                    ///////////////////////退出到扫描界面
                    MyApplication.appContext.mConnected = false;
                    stopService(new Intent(UpdateActivity.this, BluetoothLeService.class));
                    ActivityTack.getInstanse().finishAll();
                    SystemUtil.restartBluetooth(getApplicationContext());
                    Intent intent1 = new Intent(UpdateActivity.this, ScanDeviceActivity.class);
                    intent1.putExtra(ScanDeviceActivity.EXTRA_STATE, ScanDeviceActivity.STATE_DISCONNECT);
                    startActivity(intent1);

                }
            }
        }
    };

    /**
     * Enables notifications on identify, then writes 0 and 1 to it, waiting for idle after each
     * step and stopping at the first failure; the header arrives later through gattUpdateReceiver.
     */
    private boolean getTargetImageInfo() {
        boolean success = true;
        success &= enableNotification(mCharIdentify, true);
        if (success) {
            success &= writeCharacteristic(mCharIdentify, (byte) 0);
        }
        if (success) {
            success &= writeCharacteristic(mCharIdentify, (byte) 1);
        }
        if (!success) {
            LogUtil.writeDebug("升级固件丢失    Failed to get target info");
        }
        return success;
    }

    /**
     * Returns false if either the notification request or the wait for idle fails.
     */
    private boolean enableNotification(BluetoothGattCharacteristic ch, boolean enable) {
        boolean success = true;
        success = mLeService.setCharacteristicNotification(ch, enable);
        if (success)
            success = mLeService.waitIdle(GATT_WRITE_TIMEOUT);
        return success;
    }

    /**
     * Writes a single byte, then waits for the GATT queue to go idle; false if either step fails.
     */
    private boolean writeCharacteristic(BluetoothGattCharacteristic ch, byte b) {
        boolean success = true;
        success = mLeService.writeCharacteristic(ch, b);
        if (success)
            success = mLeService.waitIdle(GATT_WRITE_TIMEOUT);
        return success;
    }

    /**
     * Cancelled timers cannot be rescheduled, so startProgramming creates a new Timer each time.
     * Clearing mProgramming makes any tick still running skip sending.
     */
    private void stopProgramming() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        mProgramming = false;
        // Both counters are 0 before any start, so stopping in that state also takes this branch.
        if (mProgInfo.iBlocks == mProgInfo.nBlocks) {
            LogUtil.writeDebug("系统正在校验数据！\n");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bConnected) {

                    } else {
                    }
                }
            }, 11000);
        } else {
            LogUtil.writeDebug("Programming cancelled\n");

        }
    }

///////////////////////下行
    //刷图
    private boolean loadFile(String filename) {

        // Load binary file
        File f = new File(filename);
        // try-with-resources closes the stream on every path, including the early returns.
        try (InputStream inputStream = new FileInputStream(f)) {
            // A download that failed leaves an empty file.
            if (inputStream.read(mFileBuffer, 0, mFileBuffer.length) <= 0) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }

        // Show file info
        mFileImgHdr.ver = Conversion.buildUint16(mFileBuffer[5], mFileBuffer[4]);
        mFileImgHdr.len = Conversion.buildUint16(mFileBuffer[7], mFileBuffer[6]);
        mFileImgHdr.imgType = (mFileImgHdr.ver & 1) == 1 ? 'B' : 'A';//设置获取一些必要的属性

        System.arraycopy(mFileBuffer, OAD_IMG_HDR_SIZE, mFileImgHdr.uid, 0, 4);

        // The file image must be of the other type than the target image
        boolean mImgVerOK = !mFileImgHdr.imgType.equals(mTargImgHdr.imgType);
        // Compute estimated duration
        mEstDuration = PKT_INTERVAL * mFileImgHdr.len * HAL_FLASH_WORD_SIZE / OAD_BLOCK_SIZE / 1000;
        // Show progress info
        displayStats();
        LogUtil.writeDebug("Image " + mFileImgHdr.imgType + " selected.\n");
        LogUtil.writeDebug(mImgVerOK ?
                "Ready to program device!\n" :
                "Incompatible image, select alternative!\n");
        return true;
    }

    private void displayStats() {
        // Time
        int sec = mProgInfo.iTimeElapsed / 1000;
        String str1 = String.format("Time: %d / %d sec", sec, mEstDuration);
        // Speed
        int bps = sec > 0 ? mProgInfo.iBytes / sec : 0;
        String str2 = String.format("    Bytes: %d (%d/sec)", mProgInfo.iBytes, bps);
        LogUtil.writeDebug(str1 + str2);
        return;
    }

    // Start OAD process
    private void startProgramming() {
        LogUtil.writeDebug("Programming started\\n");
        mProgramming = true;
        // Bytes 0-3 hold version and length, low byte first, and bytes 4-7 the uid; bytes 8-11
        // stay zero. This write is not followed by waitIdle.
        byte[] tmp = new byte[OAD_IMG_HDR_SIZE + 4];
        tmp[0] = Conversion.loUint16(mFileImgHdr.ver);
        tmp[1] = Conversion.hiUint16(mFileImgHdr.ver);
        tmp[2] = Conversion.loUint16(mFileImgHdr.len);
        tmp[3] = Conversion.hiUint16(mFileImgHdr.len);
        System.arraycopy(mFileImgHdr.uid, 0, tmp, 4, 4);
        mCharIdentify.setValue(tmp);
        mLeService.writeCharacteristic(mCharIdentify);
        // Initialize stats
        mProgInfo.reset();
        mTimer = null;
        mTimer = new Timer();
        mTimerTask = new ProgTimerTask();
        // The first tick runs immediately, then every 20 ms at a fixed rate on the Timer's own
        // thread.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, PKT_INTERVAL);
    }

    // Sends the next block on every tick while programming
    private class ProgTimerTask extends TimerTask {
        public void run() {
            // mTick counts every tick, so stats are posted to the UI thread every 20 ticks, that
            // is every 400 ms at the nominal rate.
            mProgInfo.mTick++;

            if (mProgramming) {
                onBlockTimer();

                if ((mProgInfo.mTick % 20) == 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            displayStats();
                        }
                    });
                }
            }
        }
    }

    // Packet timer handler
    private void onBlockTimer() {
        // Consider simply sending all blocks in this single main loop
        // and evaluating a firmware caching mechanism
        if (mProgInfo.iBlocks < mProgInfo.nBlocks) {
            mProgramming = true;
            // Prepare block
            mOadBuffer[0] = Conversion.loUint16(mProgInfo.iBlocks);
            mOadBuffer[1] = Conversion.hiUint16(mProgInfo.iBlocks);
            System.arraycopy(mFileBuffer, mProgInfo.iBytes, mOadBuffer, 2, OAD_BLOCK_SIZE);
            // Send block
            mCharBlock.setValue(mOadBuffer);
            // A failed write leaves the counters unchanged, so the same block is retried on the
            // next tick; programming stops only once the service has no GATT connection.
            boolean success = mLeService.writeCharacteristic(mCharBlock);
            if (success) {
                // 每一帧发送成功之后回调这里

                mProgInfo.iBlocks++;
                mProgInfo.iBytes += OAD_BLOCK_SIZE;
                // Update progress bar
                //更新界面进度
                pb_progress.setProgress(mProgInfo.iBlocks * 100 / mProgInfo.nBlocks);
                // The result is 100 only when the last block has been sent; message 0 then
                // switches the status text to the verifying message.
                if (mProgInfo.iBlocks * 100 / mProgInfo.nBlocks == 100){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    }
                }).start();
                }
                LogUtil.writeDebug("progress = >>>>" + mProgInfo.iBlocks * 100 / mProgInfo.nBlocks);
            } else {
                if (BluetoothLeService.getBtGatt() == null) {
                    mProgramming = false;
                }
            }
        } else {
            LogUtil.writeDebug("没有开始startProgress");
            mProgramming = false;
        }
        // Elapsed time grows by the nominal interval per tick, not by measured time.
        mProgInfo.iTimeElapsed += PKT_INTERVAL;
        // stopProgramming is posted to the UI thread because it touches the Timer this thread runs
        // on and creates a Handler.
        if (!mProgramming) {
            runOnUiThread(new Runnable() {
                public void run() {
                    displayStats();
                    stopProgramming();
                }
            });
        }
    }

    /**
     * nBlocks is a short, so an image can have at most 32767 blocks.
     */
    private class ProgInfo {
        int iBytes = 0;
        short iBlocks = 0;
        short nBlocks = 0;
        int iTimeElapsed = 0;
        int mTick = 0;

        void reset() {
            iBytes = 0;
            iBlocks = 0;
            iTimeElapsed = 0;
            mTick = 0;
            nBlocks = (short) (mFileImgHdr.len / HAL_FLASH_WORD_SIZE);
        }
    }

    private class ImgHdr {
        Character imgType;
        short ver;
        short len;
        byte[] uid = new byte[4];
    }

    /**
     * The start button toggles: a click during programming stops it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_back://返回
                finish();
                break;
            case R.id.tv_start:
                if (mProgramming) {
                    stopProgramming();
                } else {
                    LogUtil.writeDebug("充电状态 》》" + AromaLampData.getInstance().getBatteryCharge() +">>>>>>>电量 》》》" + AromaLampData.getInstance().getBatteryLevel());
                    // Starting is refused only when the device is not charging and below 30 %: 25
                    // % unplugged closes the screen, while 25 % on charge proceeds.
                    if (!(AromaLampData.getInstance().getBatteryCharge()) && (AromaLampData.getInstance().getBatteryLevel() < 30)) {
                        finish();
                        ToastUtil.showToastLong(UpdateActivity.this, "香薰机电量不足！\n 请确保机器有30%以上的电量或直接连接电源！");
                    } else {
                        rel_titleBar.setVisibility(View.GONE);
                        iv_shengjiIcon.setVisibility(View.INVISIBLE);
                        pb_progress.setVisibility(View.VISIBLE);
                        tv_banben.setVisibility(View.INVISIBLE);
                        tv_start.setVisibility(View.GONE);
                        tv_banben.setVisibility(View.GONE);
                        tv_shengji_ing.setVisibility(View.VISIBLE);
                        tv_shengji_ing.setText("香薰机固件升级中");
                        tv_far.setVisibility(View.VISIBLE);
                        tv_far.setText("手机请勿远离香薰机");
                        startProgramming();
                    }
                }
                break;
        }
    }

    //更新升级状态文字
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                tv_shengji_ing.setText("正在校验数据，请稍候...");
            } else {
                tv_shengji_ing.setText("香薰机固件升级中");
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Same six-character version test as onCreate; only when an upgrade is on offer does back
        // ask for confirmation, and confirming stops any programming and opens settings.
        if (!TextUtils.isEmpty(AromaLampData.getInstance().getServer_version()) && Integer.valueOf(AromaLampData.getInstance().getFwversion().substring(0,6)) < Integer.valueOf(AromaLampData.getInstance().getServer_version().substring(0,6))) {
            IDialog.getInstance().showChooseDialog(UpdateActivity.this, "", "您确定要取消升级吗？", "", "", new DialogCallBack() {
                @Override
                public void onClick(int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (mProgramming) {
                            stopProgramming();
                        }
                        Intent i = new Intent();
                        i.setClass(UpdateActivity.this,SettingActivity.class);
                        startActivity(i);
                        finish();
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }
}
