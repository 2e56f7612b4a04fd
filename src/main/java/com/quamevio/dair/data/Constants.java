/*
 * Groups the app's shared string keys, event names, scene numbers and colors as interface
 * constants, so any class can read them by name or by implementing the interface.
 */
package com.quamevio.dair.data;

/**
 * Shared keys, URLs and defaults. Intent extra names carry the com.quamevio.aromalamp prefix rather
 * than this package, so sender and receiver must both use these constants.
 */
public interface Constants {

    public static final String EXTRA_DEVICE_LIST = "com.quamevio.aromalamp.EXTRA_DEVICE_LIST";
    public static final String EXTRA_ADDRESS = "com.quamevio.aromalamp.EXTRA_ADDRESS";
    public static final String EXTRA_NAME = "com.quamevio.aromalamp.EXTRA_NAME";

    /**
     * Key and method names for event-bus payloads about Bluetooth state; the producer and the
     * consumer must use the same strings.
     */
    public static final String EVENT_BUS_DATA_BLUETOOTH_STATE = "bluetooth_state";

    public static final String EVENT_BUS_FUN_BLUETOOTH_STATE_CHANGE = "bluetooth_state_change";
    public static final String EVENT_BUS_FUN_ID = "fun_id";

    /**
     * Event names are sent as strings whose values differ from the constant names, such as
     * EVENT_SETFOGTIME being "FogTime", so match on the constant.
     */
    public static final String EVENT_SELECTSCENE = "SelectScene";//选择情景
    public static final String EVENT_LIGHTON = "LightOn";//臭氧灯
    public static final String EVENT_LIGHTOFF = "LightOff";//臭氧灯
    public static final String EVENT_OPENFOG = "OpenFog";//喷雾灯
    public static final String EVENT_CLOSEFOG = "CloseFog";//喷雾灯
    public static final String EVENT_SETFOGTIME = "FogTime";//定时
    public static final String EVENT_DIYCOLOR = "DiyColor";//自定义颜色
    public static final String EVENT_CONNECTED_DAIR = "ConnectDAir";//D'air连接上

    public static final String FEED_BACK_URL = "file:///android_asset/feedback.html";
    public static final String QEUSTION_URL = "file:///android_asset/list.html";
    public static final String domin = "http://api.example/service/aspf";

    public static final String ERROR_NONE = "0";

    /**
     * Codes for the language choice; language_CN includes a region part while the others are
     * language-only.
     */
    public static final String language_EN = "en";
    public static final String language_CN = "zh_CN";
    public static final String language_JA = "ja";
    public static final String language_TH = "th";

    //情景
    public static final int QINGJING_JIANBIAN = 0;
    /**
     * Scene numbers run from 0 to 9; JIANBIAN and ZIDINGYI have no fixed color below.
     */
    public static final int QINGJING_ZIDINGYI = 1;
    public static final int QINGJING_SUN = 2;
    public static final int QINGJING_SLEEP = 3;
    public static final int QINGJING_REDER = 4;
    public static final int QINGJING_CLEAR = 5;
    public static final int QINGJING_MOON = 6;
    public static final int QINGJING_LOVE = 7;
    public static final int QINGJING_SEXY = 8;
    public static final int QINGJING_HOT = 9;

    //情景对应颜色
    public static final int QINGJING_SUN_COLOR = 0xffff4e00;
    /**
     * Every scene color is ARGB with alpha 0xff, so each is fully opaque and usable directly as an
     * Android color int.
     */
    public static final int QINGJING_SLEEP_COLOR = 0xfffff225;
    public static final int QINGJING_REDER_COLOR = 0xffffffff;
    public static final int QINGJING_CLEAR_COLOR = 0xff05e66a;
    public static final int QINGJING_MOON_COLOR = 0xff0020e6;
    public static final int QINGJING_LOVE_COLOR = 0xffff4fa2;
    public static final int QINGJING_SEXY_COLOR = 0xff8d1dff;
    public static final int QINGJING_HOT_COLOR = 0xffff2525;

    //定时间间隔
    public static final String KEY_MINUTE = "minute";

    //RGB颜色
    public static final String KEY_RGB = "RGB";

    //自定义颜色默认色
    public static final int DEFAULT_LIGHT_COLOR = 0xfffa8186;
    public static final int DEFAULT_BG_COLOR = 0xff32313f;
    /**
     * 60 * 1000 = 60000, so a minute count such as SPEngine's default of 180 becomes 180 * 60000 =
     * 10800000 ms.
     */
    public static final int MINUTE_MILLIS = 60 * 1000;
}
