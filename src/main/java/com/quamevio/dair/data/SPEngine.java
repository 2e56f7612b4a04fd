/*
 * Persists app settings in the private preferences file commondata and mirrors most of them in
 * fields, so getters avoid disk reads. The single instance is built when the class loads and reads
 * MyApplication.appContext, so that context must be set before first use. Each setter updates its
 * field and then writes through apply, which is asynchronous.
 */
package com.quamevio.dair.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamevio.dair.MyApplication;
import com.quamevio.dair.utils.LogUtil;

import java.util.Locale;

public class SPEngine {

	private static Context sContext;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private static SPEngine spEngine = new SPEngine();

	public static SPEngine getSPEngine() {
		return spEngine;
	}

	private SPEngine() {
		sContext = MyApplication.appContext;
		// Every setter shares one editor, and each put is applied at once, so no write waits on
		// another call.
		sharedPreferences = sContext.getSharedPreferences("commondata", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		loadInfo();
	}

	public void setKeyValue(String key, String value) {
		// A generic string store; for example, DeviceAdapter reads a saved device name under its
		// address, and getValue returns null for an absent key.
		editor.putString(key, value).apply();
	}

	public String getValue(String key) {
		return sharedPreferences.getString(key, null);
	}

	private float brightness;

	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
		editor.putFloat("brightness", brightness).apply();
	}

	private int qingjing;

	public int getQingjing() {
		return qingjing;
	}

	public void setQingjing(int qingjing) {
		this.qingjing = qingjing;
		editor.putInt("qingjing", qingjing).apply();
	}

	private int zdjcolor;

	public int getZdjcolor() {
		return zdjcolor;
	}

	public void setZdjcolor(int zdjcolor) {
		this.zdjcolor = zdjcolor;
		editor.putInt("zdjcolor", zdjcolor).apply();
	}

	private int aromaMinute;

	/** 获取定时，单位分钟 */
	public int getAromaMinute() {
		LogUtil.writeDebug("aromaMinute:" + aromaMinute);
		return aromaMinute;
	}

	/**
	 * 设置定时，单位分钟
	 */
	public void setAromaMinute(int aromaMinute) {
		this.aromaMinute = aromaMinute;
		editor.putInt("aromaMinute", aromaMinute).apply();
	}

	private int gestureStep;

	public int getGestureStep() {
		return gestureStep;
	}

	public void setGestureStep(int gestureStep) {
		// This value is not written to preferences, so it returns to 0 when the process restarts.
		this.gestureStep = gestureStep;
	}

	private int guideVersion;

	public int getGuideVersion() {
		return guideVersion;
	}

	public void setGuideVersion(int version) {
		this.guideVersion = version;
		editor.putInt("guideVersion", version).apply();
	}

	private String currentLanguage;

	public String getCurrentLanguage() {
		return currentLanguage;
	}

	public void setCurrentLanguage(String language) {
		this.currentLanguage = language;
		editor.putString("currentLanguage", language).apply();
	}

	private void loadInfo() {
		// First-run defaults are brightness 0.8, scene JIANBIAN, 180 minutes, DEFAULT_LIGHT_COLOR,
		// guide version 0 and the system locale's language code.
		brightness = sharedPreferences.getFloat("brightness", 0.8f);
		qingjing = sharedPreferences.getInt("qingjing", Constants.QINGJING_JIANBIAN);
		aromaMinute = sharedPreferences.getInt("aromaMinute", 180);
		zdjcolor = sharedPreferences.getInt("zdjcolor", Constants.DEFAULT_LIGHT_COLOR);
		guideVersion = sharedPreferences.getInt("guideVersion", 0);
		currentLanguage = sharedPreferences.getString("currentLanguage", Locale.getDefault().getLanguage());
	}

	public void reset() {
		// Restores four settings to the loadInfo defaults; guideVersion, currentLanguage,
		// gestureStep and the string entries keep their values.
		brightness = 0.8f;
		editor.putFloat("brightness", brightness).apply();
		qingjing = Constants.QINGJING_JIANBIAN;
		editor.putInt("qingjing", Constants.QINGJING_JIANBIAN).apply();
		aromaMinute = 180;
		editor.putInt("aromaMinute", 180).apply();
		zdjcolor = Constants.DEFAULT_LIGHT_COLOR;
		editor.putInt("zdjcolor", Constants.DEFAULT_LIGHT_COLOR).apply();
	}

}
