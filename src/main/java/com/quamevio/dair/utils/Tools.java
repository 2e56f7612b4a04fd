/*
 * Static helpers for QingJing ids and small UI chores: a click debouncer that keeps one shared
 * timestamp, decimal formatting, manifest meta-data lookup, reading a video resource's size and
 * length, and switch tables that map a QingJing id to its display name, colour or icon, or a
 * colour back to an id. The colour, icon and reverse tables cover the same eight ids, QINGJING_SUN
 * to QINGJING_HOT. QINGJING_JIANBIAN and QINGJING_ZIDINGYI have a name but no colour or icon.
 */
package com.quamevio.dair.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;

import com.quamevio.dair.R;
import com.quamevio.dair.data.Constants;

import java.text.DecimalFormat;

public class Tools {

	/**
	 * Time of the last click that was not judged fast. It starts at 0, so a first call returns
	 * false. All callers share it, which is why isFastClick is synchronized.
	 */
	private static long lastClickTime;

	/**
	 * 判断是否连续点击（300毫秒内）
	 * 
	 * @return true:连续点击， false:非连续点击
	 */
	public synchronized static boolean isFastClick() {
		// A fast click does not move lastClickTime, so the 300 ms window counts from the last
		// accepted click. Clicks at 1000, 1200 and 1350 ms give false, true and false, because
		// 1350 - 1000 = 350. A negative gap, from the clock moving back, counts as a new click.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 <= timeD && timeD <= 300)
			return true;
		else
			lastClickTime = time;
		return false;
	}

	public static String formatNumber(double number, int statNumber) {
		// With no decimals the value is cast, which truncates toward zero: 3.9 gives 3 and -3.9
		// gives -3.
		if (statNumber <= 0)
			return ((int) number) + "";
		// For statNumber 2 the pattern becomes #0.00, so 3.14159 formats as 3.14 and 5 as 5.00.
		// DecimalFormat rounds half-even by default and uses the default locale's symbols.
		StringBuilder formatStr = new StringBuilder("#0.");
		for (int i = 1; i <= statNumber; i++) {
			formatStr.append("0");
		}
		DecimalFormat df = new DecimalFormat(formatStr.toString());
		return df.format(number);
	}

	/**
	 * 获取情境名字
	 * 
	 * @param context
	 * @param type
	 * @return
	 */
	public static String getQingJingName(Context context, int type) {
		String name = null;
		// Case labels must be compile-time constants, so these Constants fields are constant ints.
		// An id with no case leaves name null, and the caller receives null.
		switch (type) {
		case Constants.QINGJING_JIANBIAN:
			name = context.getString(R.string.qingjing_jianbian_name);
			break;
		case Constants.QINGJING_ZIDINGYI:
			name = context.getString(R.string.qingjing_zidingyi_name);
			break;
		case Constants.QINGJING_SUN:
			name = context.getString(R.string.qingjing_sun_name);
			break;
		case Constants.QINGJING_SLEEP:
			name = context.getString(R.string.qingjing_sleep_name);
			break;
		case Constants.QINGJING_REDER:
			name = context.getString(R.string.qingjing_reder_name);
			break;
		case Constants.QINGJING_CLEAR:
			name = context.getString(R.string.qingjing_clear_name);
			break;
		case Constants.QINGJING_MOON:
			name = context.getString(R.string.qingjing_moon_name);
			break;
		case Constants.QINGJING_LOVE:
			name = context.getString(R.string.qingjing_love_name);
			break;
		case Constants.QINGJING_SEXY:
			name = context.getString(R.string.qingjing_sexy_name);
			break;
		case Constants.QINGJING_HOT:
			name = context.getString(R.string.qingjing_hot_name);
			break;
		}
		return name;
	}

	/**
	 * 获取配置文件meta-data值
	 * 
	 * @param context
	 * @param key
	 * meta-data的key
	 * @return
	 */
	public static String getMetaData(Context context, String key) {
		// Any failure inside the try ends in null, including a NameNotFoundException or an app
		// with no meta-data bundle. A key that is absent also gives null.
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Object value = appInfo.metaData.get(key);
			if (value != null) {
				// Values that are not strings, such as integers or booleans, come back through
				// toString.
				return value.toString();
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * 获取视频属性 0，宽度 1，高度 2，时间
	 * 
	 * @param context
	 * @param videoID
	 * @return
	 */
	public static int[] getVideoInfo(Context context, int videoID) {
		// The player is created only to read these values and is reset and released before
		// returning, so no player stays open after the call.
		MediaPlayer mp = MediaPlayer.create(context, videoID);
		int[] videoInfo = new int[] { mp.getVideoWidth(), mp.getVideoHeight(),
				mp.getDuration() };
		mp.reset();
		mp.release();
		return videoInfo;
	}

	/**
	 * 获取颜色
	 * 
	 * @param qingjingID
	 * @return
	 */
	public static int getColor(int qingjingID) {
		// 只处理2-9之间的情境
		int color = 0;
		// An id outside the eight cases returns 0. getQingJingByColor reverses this table for the
		// same eight ids.
		switch (qingjingID) {
		// 日出
		case Constants.QINGJING_SUN:
			color = Constants.QINGJING_SUN_COLOR;
			break;
		// 睡前
		case Constants.QINGJING_SLEEP:
			color = Constants.QINGJING_SLEEP_COLOR;
			break;
		// 阅读
		case Constants.QINGJING_REDER:
			color = Constants.QINGJING_REDER_COLOR;
			break;
		// 清新
		case Constants.QINGJING_CLEAR:
			color = Constants.QINGJING_CLEAR_COLOR;
			break;
		// 月色
		case Constants.QINGJING_MOON:
			color = Constants.QINGJING_MOON_COLOR;
			break;
		// 浪漫
		case Constants.QINGJING_LOVE:
			color = Constants.QINGJING_LOVE_COLOR;
			break;
		// 魅惑
		case Constants.QINGJING_SEXY:
			color = Constants.QINGJING_SEXY_COLOR;
			break;
		// 热情
		case Constants.QINGJING_HOT:
			color = Constants.QINGJING_HOT_COLOR;
			break;
		}
		return color;
	}

	/**
	 * 通过颜色获取情境
	 * 
	 * @param color
	 * 灯带颜色
	 * @return
	 */
	public static int getQingJingByColor(int color) {
		// 只识别2-9之间的情境，其他颜色返回1
		int qingjing = Constants.QINGJING_ZIDINGYI;
		// Duplicate case labels do not compile, so the eight colour constants are distinct and
		// each maps back to exactly one id. Every other colour keeps the QINGJING_ZIDINGYI
		// default.
		switch (color) {
		// 日出
		case Constants.QINGJING_SUN_COLOR:
			qingjing = Constants.QINGJING_SUN;
			break;
		// 睡前
		case Constants.QINGJING_SLEEP_COLOR:
			qingjing = Constants.QINGJING_SLEEP;
			break;
		// 阅读
		case Constants.QINGJING_REDER_COLOR:
			qingjing = Constants.QINGJING_REDER;
			break;
		// 清新
		case Constants.QINGJING_CLEAR_COLOR:
			qingjing = Constants.QINGJING_CLEAR;
			break;
		// 月色
		case Constants.QINGJING_MOON_COLOR:
			qingjing = Constants.QINGJING_MOON;
			break;
		// 浪漫
		case Constants.QINGJING_LOVE_COLOR:
			qingjing = Constants.QINGJING_LOVE;
			break;
		// 魅惑
		case Constants.QINGJING_SEXY_COLOR:
			qingjing = Constants.QINGJING_SEXY;
			break;
		// 热情
		case Constants.QINGJING_HOT_COLOR:
			qingjing = Constants.QINGJING_HOT;
			break;
		}
		return qingjing;
	}

	/**
	 * 通过情境获取背景图片资源
	 * 
	 * @param qingjingID
	 * 情境ID
	 * @return
	 */
	public static int getQingJingVideo(int qingjingID) {
		// 只处理2-9之间的情境
		int res = 0;
		// The values are R.mipmap icon ids. An id outside the eight cases returns 0, which is not
		// a valid resource id, so callers must check it before use.
		switch (qingjingID) {
		// 日出
		case Constants.QINGJING_SUN:
			res = R.mipmap.icon_sun;
			break;
		// 睡前
		case Constants.QINGJING_SLEEP:
			res = R.mipmap.icon_shuiqian;
			break;
		// 阅读
		case Constants.QINGJING_REDER:
			res = R.mipmap.icon_yuedu;
			break;
		// 清新
		case Constants.QINGJING_CLEAR:
			res = R.mipmap.icon_qingxin;
			break;
		// 月色
		case Constants.QINGJING_MOON:
			res = R.mipmap.icon_yuese;
			break;
		// 浪漫
		case Constants.QINGJING_LOVE:
			res = R.mipmap.icon_langman;
			break;
		// 魅惑
		case Constants.QINGJING_SEXY:
			res = R.mipmap.icon_meihuo;
			break;
		// 热情
		case Constants.QINGJING_HOT:
			res = R.mipmap.icon_hot;
			break;
		}
		return res;
	}

}
