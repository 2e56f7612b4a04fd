/*
 * Help screen shown when scanning finds nothing. Its scan button returns RESULT_OK, which
 * ScanDeviceActivity takes as a request to scan again. Its cancel button closes with no result
 * set, so the platform reports RESULT_CANCELED and no scan follows. Its feedback button opens the
 * feedback page in WebActivity and leaves this screen open.
 */
package com.quamevio.dair;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quamevio.dair.data.Constants;

/**
 * 搜索设备帮助界面
 */
public class ScanHelpActivity extends BaseActivity implements View.OnClickListener {

    Button btn_scan, btn_feedback;
    ImageView iv_cancel;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_scan_help);
        btn_scan = $(R.id.btn_scan);
        btn_feedback = $(R.id.btn_feedback);
        iv_cancel = $(R.id.iv_cancel);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindEvent() {
        btn_scan.setOnClickListener(this);
        btn_feedback.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Views are compared by reference, because the listener is only attached to these three
        // fields in bindEvent.
        if (v == btn_scan) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (v == btn_feedback) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra(WebActivity.EXTRA_TITLE, "意见反馈");
            Uri data = Uri.parse(Constants.FEED_BACK_URL);
            intent.setData(data);
            startActivity(intent);
        } else if (v == iv_cancel) {
            finish();
        }
    }

}
