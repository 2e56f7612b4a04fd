/*
 * Lifecycle base for the app's screens: onCreate registers the activity with ActivityTack and then
 * calls the subclass hooks initView, initData and bindEvent in that fixed order. onDestroy removes
 * it again and dismisses any progress dialog. Each main lifecycle callback records its stage in
 * curLifeCycle and logs it. Touch dispatch can drop rapid ACTION_DOWN events, onStart reapplies
 * the saved language to the resources, and the show and dismiss helpers share one progress dialog
 * reference.
 */
package com.quamevio.dair;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.quamevio.dair.data.SPEngine;
import com.quamevio.dair.dialog.IDialog;
import com.quamevio.dair.utils.LogUtil;
import com.quamevio.dair.utils.Tools;

import java.util.HashMap;
import java.util.Locale;

/**
 * BaseActivity 中实现抽象函数，父类中调用
 */
public abstract class BaseActivity extends Activity {
    /**
     * onCreate
     */
    public static final int onCreate = 1;
    /**
     * onStart
     */
    public static final int onStart = 2;
    /**
     * onResume
     */
    public static final int onResume = 3;
    /**
     * onPause
     */
    public static final int onPause = 4;
    /**
     * onStop
     */
    public static final int onStop = 5;
    /**
     * onDestroy
     */
    public static final int onDestroy = 6;
    /**
     * 当前Activity生命周期
     */
    protected int curLifeCycle;
    /**
     * Defaults to false, so dispatchTouchEvent filters fast repeated presses; setting it true lets
     * every ACTION_DOWN through.
     */
    protected boolean enableFastClick;
    /**
     * 稍候Dialog
     */
    private Dialog progressDialog = null;

    /**
     * 简化代替findviewbyid
     *
     * @param paramInt id
     * @param <T>      类型
     * @return view
     */
    protected <T> T $(int paramInt) {
        // Unchecked cast: the caller's target type decides T, so a wrong type only fails with
        // ClassCastException where the caller assigns the result.
        return (T) findViewById(paramInt);
    }

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 绑定事件
     */
    protected abstract void bindEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the hooks run, so code in initView, initData or bindEvent sees onCreate (1).
        curLifeCycle = onCreate;
        // 添加到ActivityTack管理
        ActivityTack.getInstanse().addActivity(this);
        LogUtil.writeVerbose("onCreate:" + this);
        // Order matters: initView must call setContentView and look up views, because initData and
        // bindEvent use those views; a subclass's own code after super.onCreate runs only after
        // all three hooks.
        initView();
        initData();
        bindEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        curLifeCycle = onStart;
        LogUtil.writeVerbose("onStart:" + this);
        // Called on every start, so coming back from a screen where the language was changed
        // reapplies the stored locale.
        changeAppLanguage();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // onRestart and onNewIntent only log; curLifeCycle keeps its previous value.
        LogUtil.writeVerbose("onRestart:" + this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        curLifeCycle = onResume;
        LogUtil.writeVerbose("onResume:" + this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.writeVerbose("onNewIntent:" + this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        curLifeCycle = onPause;
        LogUtil.writeVerbose("onPause:" + this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        curLifeCycle = onStop;
        LogUtil.writeVerbose("onStop:" + this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        curLifeCycle = onDestroy;

        ActivityTack.getInstanse().removeActivity(this);
        // Closes any dialog still shown for this activity so it is not left attached after
        // destroy.
        dismissProgressDialog();
        LogUtil.writeVerbose("onDestroy:" + this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is filtered; move and up events always reach super. Returning true
        // consumes the press, so no view sees the start of that gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!enableFastClick) {
                if (Tools.isFastClick()) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 显示稍候对话框
     */
    public void showProgressDialog(String message) {
        // A dialog that is still showing is reused, so a second call does not stack dialogs and
        // its message is ignored.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = IDialog.getInstance().showProgressDialog(this, message);
        }
    }

    /**
     * 显示稍候对话框，并设置是否可取消
     */
    public void showProgressDialog(String message, boolean cancelable) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = IDialog.getInstance().showProgressDialog(this, message);
            // Cancelable is applied only when a new dialog is created here; an already showing one
            // keeps its setting.
            progressDialog.setCancelable(cancelable);
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The reference is cleared even when the dialog was already hidden, so the next show
            // call builds a fresh one.
            progressDialog = null;
        }
    }

    public void changeAppLanguage() {
        String language = SPEngine.getSPEngine().getCurrentLanguage();
        Log.i("changeAppLanguage", "language == " + language);
        // A null or empty stored language leaves the current configuration untouched.
        if (!TextUtils.isEmpty(language)) {
            Locale locale = new Locale(language);
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            // Overwrites the locale on this activity's Resources configuration, so later string
            // lookups through these resources use the stored language.
            conf.locale = locale;
            resources.updateConfiguration(conf, dm);
        }
    }

    /**
     * EventBus 接收发送过来的消息
     *
     * @param param 消息
     */
    public void onEventMainThread(HashMap<String, String> param) {
        if (param != null) {
            // Only a map whose "language" entry equals "change" triggers a reload; other keys are
            // ignored.
            if ("change".equals(param.get("language"))) {
                changeAppLanguage();
            }
        }
    }
}
