package com.quamevio.dair.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;

import com.quamevio.dair.R;

import java.text.DecimalFormat;

public class Tools {

	private static long lastClickTime;

	/**
	 * 判断是否连续点击（300毫秒内）
	 * 
	 * @return true:连续点击， false:非连续点击
	 */
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A negative gap, after the clock moves back, counts as a new click and resets the
		// baseline.
		if (0 <= timeD && timeD <= 300)
			return true;
		else
			lastClickTime = time;
		return false;
	}

	/**
	 * If statNumber <= 0 the int cast truncates toward zero, so -2.7 gives "-2". Otherwise it
	 * gives exactly statNumber decimals: 2 builds "#0.00" and 3.14159 becomes "3.14", rounded by
	 * DecimalFormat's default half-even mode with the default locale's separator.
	 */
	public static String formatNumber(double number, int statNumber) {
		if (statNumber <= 0)
			return ((int) number) + "";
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
		// Any type outside 0-9 returns null.
		String name = null;
		switch (type) {
		case 0:
			name = context.getString(R.string.qingjing_jianbian_name);
			break;
		case 1:
			name = context.getString(R.string.qingjing_zidingyi_name);
			break;
		case 2:
			name = context.getString(R.string.qingjing_sun_name);
			break;
		case 3:
			name = context.getString(R.string.qingjing_sleep_name);
			break;
		case 4:
			name = context.getString(R.string.qingjing_reder_name);
			break;
		case 5:
			name = context.getString(R.string.qingjing_clear_name);
			break;
		case 6:
			name = context.getString(R.string.qingjing_moon_name);
			break;
		case 7:
			name = context.getString(R.string.qingjing_love_name);
			break;
		case 8:
			name = context.getString(R.string.qingjing_sexy_name);
			break;
		case 9:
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
		// Any failure, including a missing package entry or a null metaData bundle, ends in null.
		// A missing key returns null too.
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Object value = appInfo.metaData.get(key);
			if (value != null) {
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
		MediaPlayer mp = MediaPlayer.create(context, videoID);
		// Order is width, height, duration in ms. The player is released before returning, so only
		// these numbers remain.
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
		// These values must stay identical to the cases in getQingJingByColor, which maps them
		// back. Ids outside 2-9 return 0.
		switch (qingjingID) {
		// 日出
		case 2:
			color = -45568;
			break;
		// 睡前
		case 3:
			color = -3547;
			break;
		// 阅读
		case 4:
			color = -1;
			break;
		// 清新
		case 5:
			color = -16390550;
			break;
		// 月色
		case 6:
			color = -16768794;
			break;
		// 浪漫
		case 7:
			color = -45150;
			break;
		// 魅惑
		case 8:
			color = -7528961;
			break;
		// 热情
		case 9:
			color = -56027;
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
		int qingjing = 1;
		// Only exact matches count. Any other color, including 0 from getColor, maps to 1.
		switch (color) {
		// 日出
		case -45568:
			qingjing = 2;
			break;
		// 睡前
		case -3547:
			qingjing = 3;
			break;
		// 阅读
		case -1:
			qingjing = 4;
			break;
		// 清新
		case -16390550:
			qingjing = 5;
			break;
		// 月色
		case -16768794:
			qingjing = 6;
			break;
		// 浪漫
		case -45150:
			qingjing = 7;
			break;
		// 魅惑
		case -7528961:
			qingjing = 8;
			break;
		// 热情
		case -56027:
			qingjing = 9;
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
		// Ids outside 2-9 return 0.
		switch (qingjingID) {
		// 日出
		case 2:
			res = R.mipmap.icon_sun;
			break;
		// 睡前
		case 3:
			res = R.mipmap.icon_shuiqian;
			break;
		// 阅读
		case 4:
			res = R.mipmap.icon_yuedu;
			break;
		// 清新
		case 5:
			res = R.mipmap.icon_qingxin;
			break;
		// 月色
		case 6:
			res = R.mipmap.icon_yuese;
			break;
		// 浪漫
		case 7:
			res = R.mipmap.icon_langman;
			break;
		// 魅惑
		case 8:
			res = R.mipmap.icon_meihuo;
			break;
		// 热情
		case 9:
			res = R.mipmap.icon_hot;
			break;
		}
		return res;
	}

}
