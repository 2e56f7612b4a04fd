/*
 * Shows the app's name and version. initView inflates the layout and finds the two text views, and
 * initData fills them, so initData needs initView to have run first.
 */
package com.quamevio.dair;

import android.widget.TextView;

import com.quamevio.dair.utils.ApplicationUtil;

/**
 * 关于界面：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

    private TextView tv_app_name, tv_version;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about);
        tv_app_name = $(R.id.tv_app_name);
        tv_version = $(R.id.tv_version);
    }

    @Override
    protected void initData() {
        tv_app_name.setText(ApplicationUtil.getAppName(this));
        // The version name is passed as the format argument of the R.string.version template, so
        // the words around the number follow the current language.
        tv_version.setText(getString(R.string.version, ApplicationUtil.getAppVersionName(this)));
    }

    @Override
    protected void bindEvent() {
    }
}
