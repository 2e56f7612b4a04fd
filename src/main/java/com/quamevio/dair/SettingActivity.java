/*
 * Settings screen for the connected device. initData shows a red mark when the firmware is older
 * than the server's. onResume refreshes the remark label, which is stored in SPEngine under the
 * device address. onClick either runs an action in place (disconnect, reset, rate the app) or
 * builds an Intent that the shared launch step at its end starts. Firmware version state in
 * AromaLampData links three things: the update mark, the update entry and the disconnect flow.
 */
package com.quamevio.dair;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dair.data.AromaLampData;
import com.quamevio.dair.data.Constants;
import com.quamevio.dair.data.SPEngine;
import com.quamevio.dair.dialog.DialogCallBack;
import com.quamevio.dair.dialog.IDialog;
import com.quamevio.dair.service.BluetoothLeService;
import com.quamevio.dair.utils.NetworkUtil;
import com.quamevio.dair.utils.SystemUtil;
import com.quamevio.dair.utils.ToastUtil;

import java.util.List;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_disconnect_bluetooth, tv_reset, tv_wenti, tv_feedback,
            tv_pingjia, tv_about, tv_remark, tv_updatae;
    private TextView tv_language;
    private RelativeLayout rl_remark,rl_update;
    private View red_point;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_setting);
        tv_disconnect_bluetooth = $(R.id.tv_disconnect_bluetooth);
        tv_reset = $(R.id.tv_reset);
        tv_wenti = $(R.id.tv_wenti);
        tv_feedback = $(R.id.tv_feedback);
        tv_pingjia = $(R.id.tv_pingjia);
        tv_about = $(R.id.tv_about);

        rl_remark = $(R.id.rl_remark);
        // The remark text view is looked up inside its row.
        tv_remark = (TextView) rl_remark.findViewById(R.id.tv_remark);

        tv_updatae = $(R.id.tv_updatae);
        rl_update = $(R.id.rl_update);
        red_point = $(R.id.red_point);

        tv_language = $(R.id.tv_language);
    }

    @Override
    protected void initData() {
        String fwversion = AromaLampData.getInstance().getFwversion();
        String server_version = AromaLampData.getInstance().getServer_version();
        // 固件版本低于服务器版本时显示红点
        if (!TextUtils.isEmpty(AromaLampData.getInstance().getFwversion()) && !TextUtils.isEmpty(server_version)) {
            // Only the first six characters are compared, as integers, so both strings need at
            // least six leading digits. For example, a firmware "100203" against a server "100300"
            // gives 100203 < 100300, and the red mark shows. If either version is empty, the mark
            // keeps its layout default.
            int mcurversion = Integer.valueOf(fwversion.substring(0, 6));
            if (mcurversion < Integer.valueOf(server_version.substring(0, 6))) {
                red_point.setVisibility(View.VISIBLE);
            } else {
                red_point.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindEvent() {
        tv_disconnect_bluetooth.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_wenti.setOnClickListener(this);
        tv_feedback.setOnClickListener(this);
        tv_pingjia.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        rl_remark.setOnClickListener(this);
        rl_update.setOnClickListener(this);

        // The language screen is opened and this one finished, so returning from it does not land
        // on the settings screen in the old language.
        tv_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, LanguageActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored remark for the current device address takes precedence, with the device name as
        // fallback. This runs on every resume, so a name changed in RemarkActivity shows up on
        // return.
        String remark = SPEngine.getSPEngine().getValue(MyApplication.appContext.mDeviceAddress);
        if (TextUtils.isEmpty(remark)) {
            tv_remark.setText(MyApplication.appContext.mDeviceName);
        } else {
            tv_remark.setText(remark);
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_disconnect_bluetooth:// 断开连接
                IDialog.getInstance().showChooseDialog(this, "", getString(R.string.sure_break_connect), new DialogCallBack() {
                    @Override
                    public void onClick(int position) {
                        // Only the confirm button acts. The firmware version is cleared so the
                        // update entry and red mark stay inactive until a new version is read. The
                        // service is closed and stopped, Bluetooth is restarted, and the scan
                        // screen opens in STATE_DISCONNECT.
                        if (position == DialogInterface.BUTTON_POSITIVE) {
                            MyApplication.appContext.mConnected = false;
                            BluetoothLeService instance = BluetoothLeService.getInstance();
                            if (instance != null) {
                                if (!TextUtils.isEmpty(AromaLampData.getInstance().getFwversion())) {
                                    AromaLampData.getInstance().setFwversion(null);
                                }
                                BluetoothLeService.getInstance().close();
                                stopService(new Intent(SettingActivity.this, BluetoothLeService.class));
                                //主动连接的时候蓝牙关闭一下再重连
                                SystemUtil.restartBluetooth(getApplicationContext());
                                Intent intent2 = new Intent(SettingActivity.this, ScanDeviceActivity.class);
                                intent2.putExtra(ScanDeviceActivity.EXTRA_STATE, ScanDeviceActivity.STATE_DISCONNECT);
                                startActivity(intent2);
                            }
                            // Runs on confirm even when no service instance exists.
                            ActivityTack.getInstanse().finishAll();
                        }
                    }
                });
                break;
            case R.id.tv_reset:// 恢复出厂设置
                SPEngine.getSPEngine().reset();
                ToastUtil.showToastShort(this, getString(R.string.reset_success));
                break;
            case R.id.tv_wenti:// 常见问题
                intent = new Intent(SettingActivity.this, WebActivity.class);
                intent.putExtra(WebActivity.EXTRA_TITLE, getString(R.string.question));
                // The page is chosen from the stored language: English and Japanese have their own
                // pages, and any other value gets the default page.
                String lang = SPEngine.getSPEngine().getCurrentLanguage();
                if (Constants.language_EN.equals(lang)) {
                    intent.setData(Uri.parse("http://help.example/xxj/en/list.html"));
                } else if (Constants.language_JA.equals(lang)) {
                    intent.setData(Uri.parse("http://help.example/xxj/ja/list.html"));
                } else {
                    intent.setData(Uri.parse("http://device.example/index.php/Web/qlist"));
                }
                break;
            case R.id.tv_feedback:// 意见反馈
                intent = new Intent(SettingActivity.this, WebActivity.class);
                intent.putExtra(WebActivity.EXTRA_TITLE, getString(R.string.feedback));
                String lang2 = SPEngine.getSPEngine().getCurrentLanguage();
                if (Constants.language_EN.equals(lang2)) {
                    intent.setData(Uri.parse("http://help.example/xxj/en/feedback.html"));
                } else if (Constants.language_JA.equals(lang2)) {
                    intent.setData(Uri.parse("http://help.example/xxj/ja/feedback.html"));
                } else {
                    intent.setData(Uri.parse("http://device.example/index.php/Web/opinion"));
                }
                break;
            case R.id.tv_pingjia://跳转到应用市场
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                    // The market link is opened only if some installed app can handle it;
                    // otherwise a notice is shown, and any exception is ignored.
                    List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent2, PackageManager.GET_INTENT_FILTERS);
                    if (apps != null && apps.size() > 0) {
                        startActivity(intent2);
                    } else {
                        ToastUtil.showToastShort(this, getString(R.string.no_market));
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.tv_about:// 关于
                intent = new Intent(SettingActivity.this, AboutActivity.class);
                break;
            case R.id.rl_remark:// 设置备注名称
                intent = new Intent(SettingActivity.this, RemarkActivity.class);
                break;
            case R.id.rl_update:// 固件升级
                //连上了且有网络才可以升级
                String fwversion = AromaLampData.getInstance().getFwversion();
                // The update entry opens only when a firmware version has been read and the
                // network is up; otherwise intent stays null and the click does nothing.
                if (!TextUtils.isEmpty(fwversion) && NetworkUtil.isNetworkAvailable()) {
                    intent = new Intent(SettingActivity.this, UpdateActivity.class);
                }
                break;
        }
        // Launch step shared by the cases that only build an Intent; the disconnect, reset and
        // rate cases leave intent null and handle themselves.
        if (intent != null) {
            startActivity(intent);
        }
    }
}
