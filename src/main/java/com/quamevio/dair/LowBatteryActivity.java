/*
 * Shows the low-battery notice. The close button only finishes this screen, which reveals the
 * screen below it.
 */
package com.quamevio.dair;

import android.view.View;

/**
 * 香薰机电量过低提示
 */
public class LowBatteryActivity extends BaseActivity {

    private View btn_close;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_low_battery);
        // The close control is looked up as a plain View because it only needs a click listener.
        btn_close = $(R.id.btn_close);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindEvent() {
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
