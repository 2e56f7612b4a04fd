/*
 * Edits the user's remark name for the connected device. The remark is stored in SPEngine with the
 * device address as its key. The box starts with the saved remark, or with the device name when
 * none is saved. Save writes the trimmed text and closes the screen.
 */
package com.quamevio.dair;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quamevio.dair.data.SPEngine;
import com.quamevio.dair.view.TextTitleBar;

/**
 * 设置备注名称，按设备地址保存；保存空名称即清除备注
 */
public class RemarkActivity extends BaseActivity {

    private TextTitleBar titleBar;
    private EditText et_remark;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_remark);
        titleBar = $(R.id.titlebar);
        et_remark = $(R.id.et_remark);
    }

    @Override
    protected void initData() {
        // The key is MyApplication's current address, so the screen edits the remark of whichever
        // device is connected at that moment.
        String remark = SPEngine.getSPEngine().getValue(MyApplication.appContext.mDeviceAddress);
        et_remark.setText(TextUtils.isEmpty(remark) ? MyApplication.appContext.mDeviceName : remark);
    }

    @Override
    protected void bindEvent() {
        titleBar.setRightTextAndLis(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPEngine.getSPEngine().setKeyValue(MyApplication.appContext.mDeviceAddress,
                        et_remark.getText().toString().trim());
                finish();
            }
        });
    }
}
