/*
 * Reports whether the device has a connected network. It needs MyApplication.appContext, so the
 * Application must already be created.
 */
package com.quamevio.dair.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quamevio.dair.MyApplication;

public class NetworkUtil {

    /**
     * 是否有已连接的网络
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as unavailable.
        return info != null && info.isConnected();
    }
}
