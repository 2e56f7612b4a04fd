/*
 * Keeps the last status packet from the device as a short array, decodes fields from fixed indexes
 * and builds 6-byte command packets. Toggle commands read the stored state and request its
 * opposite, so they reflect whatever updateRcvData last accepted. One shared instance is created
 * on the first getInstance call.
 */
package com.quamevio.dair.data;

public class AromaLampData {
	
	private static final int CMD_LEN = 6;
	private static final int RCV_LEN = 20;
	private static AromaLampData instance = null;
	
	public static AromaLampData getInstance() {
		if (null == instance) {
			instance = new AromaLampData();
		}
		return instance;
	}

	private String fwversion;
	private String server_version;

	public String getFwversion() {
		return fwversion;
	}

	public void setFwversion(String fwversion) {
		this.fwversion = fwversion;
	}

	public String getServer_version() {
		return server_version;
	}

	public void setServer_version(String server_version) {
		this.server_version = server_version;
	}
	
	private AromaLampData() {
		// Starts as 20 zeros, so before any packet every flag reads false and every number reads
		// 0.
		mRcvState = new short [RCV_LEN];
	}
	
	public void updateRcvData(short [] data) {
		// Packets longer than 20 values, or shorter than the 12 the getters read, are ignored and
		// the previous state is kept. The array is copied, so later changes by the caller do not
		// reach it.
		if (data.length > RCV_LEN || data.length < 12) return;
		mRcvState = data.clone();
	}

	short [] mRcvState;
	public int getRGB() {
		int alpha = 0xff000000;
		// Indexes 0, 1 and 2 are red, green and blue; for example 255, 128, 0 gives 0xff8000,
		// which is OR'd with opaque alpha to give 0xffff8000.
		return alpha | (mRcvState[0] * 0x10000 + mRcvState[1] * 0x100 + mRcvState[2]);
	}
	
	public boolean getLampSwitch() {
		return mRcvState[3] > 0 ? true : false;
	}
	
	public boolean getAutoRGB() {
		return mRcvState[4] > 0 ? true : false;
	}
	
	public boolean getAromaSwitch() {
		return mRcvState[5] > 0 ? true : false;
	}
	
	public int getLeftTime() {
		// Little-endian: index 6 is the low byte, so 44 and 1 give 44 + 256 = 300.
		return mRcvState[6] + mRcvState[7] * 256;
	}
	
	public int getAromaTimer() {
		return mRcvState[8];
	}
	
	public boolean getHaveWater() {
		return mRcvState[9] > 0 ? true : false;
	}
	
	public boolean getBatteryCharge() {
		// The charge flag sits at index 11 and the battery level at index 10; isLowBattery treats
		// a level below 5 as low.
		return mRcvState[11] > 0 ? true : false;
	}
	
	public int getBatteryLevel() {
		return mRcvState[10];
	}
	
	public boolean isLowBattery() {
		return mRcvState[10] < 5 ? true : false;
	}

	private static final int CMD_LAMP_SWITCH = 0x01;
	private static final int CMD_LAMP_RGB = 0x02;
	private static final int CMD_AUTO_RGB = 0x03;
	private static final int CMD_AROMA_SWITCH = 0x04;
	private static final int CMD_AROMA_TIMER = 0x05;
	private static final int CMD_SHUT_DOWN = 0x06;

	public byte [] getLampSwitchCMD() {
		byte [] val = new byte[CMD_LEN];
		val[0] = CMD_LAMP_SWITCH;
		// Sends 0 when the switch is reported on and 1 when it is off, inverting the stored state;
		// bytes 2 to 5 are padding.
		val[1] = (mRcvState[3] > 0) ? (byte) 0 : (byte) 1;
		val[2] = (byte)0;
		val[3] = (byte)0;
		val[4] = (byte)0;
		val[5] = (byte)0;
		return val;
	}
	
	public byte [] getRGBCMD(int rgb) {
		byte [] val = new byte[CMD_LEN];
		val[0] = CMD_LAMP_RGB;
		// Alpha is dropped, so 0xffff8000 splits into 0xff, 0x80 and 0x00.
		val[1] = (byte)((rgb >> 16) & 0xff);
		val[2] = (byte)((rgb >> 8) & 0xff);
		val[3] = (byte)(rgb & 0xff);
		val[4] = 0;
		val[5] = 0;	
		return val;
	}
	
	public byte [] getAutoRGBCMD() {
		byte [] val = new byte[CMD_LEN];
		val[0] = CMD_AUTO_RGB;
		val[1] = (mRcvState[4] > 0) ? (byte) 0 : (byte) 1;
		val[2] = 0;
		val[3] = 0;
		val[4] = 0;
		val[5] = 0;	
		return val;
	}
	
	public byte [] getAromaSwitchCMD() {
		byte [] val = new byte[CMD_LEN];
		val[0] = CMD_AROMA_SWITCH;
		val[1] = (mRcvState[5] > 0) ? (byte) 0 : (byte) 1;
		val[2] = 0;
		val[3] = 0;
		val[4] = 0;
		val[5] = 0;	
		return val;
	}
	
	public byte [] getAromaTimerCMD(int second) {
		byte [] val = new byte[CMD_LEN];
		val[0] = CMD_AROMA_TIMER;
		// Only the low 8 bits survive the cast, so 300 is sent as 44.
		val[1] = (byte)second;
		val[2] = 0;
		val[3] = 0;
		val[4] = 0;
		val[5] = 0;	
		return val;
	}
	
	public byte [] getShutDownCMD() {
		byte []val = new byte[CMD_LEN];
		val[0] = CMD_SHUT_DOWN;
		val[1] = 0;
		val[2] = 0;
		val[3] = 0;
		val[4] = 0;
		val[5] = 0;
		return val;
	}

}
