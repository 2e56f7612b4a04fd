/*
 * Runs the main control screen for a connected Bluetooth LE lamp that also has a timed aroma
 * function. It shows the state cached in AromaLampData, and turns taps, swipes and a preset grid
 * into command bytes that go to BluetoothLeService. Every write and every periodic read runs on
 * one single-thread executor, so they never overlap; read results come back as broadcasts to
 * GattUpdateReceiver, which calls updateStateUI. Screen layout is a state machine kept in
 * curStyle: values of 20 and up are animated transitions, which setStyle starts and which Handler
 * messages finish after a delay, and key and touch input is swallowed while one runs. A lost link
 * or an unanswered read starts a reconnect with a timeout; if that fails, the code closes every
 * activity and returns to the scan screen.
 */
package com.quamevio.dair;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dair.data.AromaLampData;
import com.quamevio.dair.data.BleDevUUID;
import com.quamevio.dair.data.Constants;
import com.quamevio.dair.data.SPEngine;
import com.quamevio.dair.dialog.DialogCallBack;
import com.quamevio.dair.dialog.IDialog;
import com.quamevio.dair.service.BluetoothLeService;
import com.quamevio.dair.utils.LogUtil;
import com.quamevio.dair.utils.SystemUtil;
import com.quamevio.dair.utils.ToastUtil;
import com.quamevio.dair.utils.Tools;
import com.quamevio.dair.utils.UIUtil;
import com.quamevio.dair.view.BatteryView;
import com.quamevio.dair.view.ColorView;
import com.quamevio.dair.view.MultiFunctionView;
import com.quamevio.dair.view.WatchView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * isRecreate is set in onCreate before super.onCreate runs, so initView, initData and bindEvent
 * all return early on a recreated instance if super.onCreate calls them.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	public static final boolean TEST = false;// 是否测试环境

	/**
	 * REFRESH_PERIOD is both the first delay and the repeat interval of the read timer, so the
	 * first read comes one second after startRefreshTimer.
	 */
	private static final long REFRESH_PERIOD = 1000;
	/**
	 * CONNECT_PERIOD limits two waits: how long the write thread polls checkGatt before it drops a
	 * command, and how long reConnecte waits before MSG_CONNECT_OUTTIME gives up.
	 */
	private static final long CONNECT_PERIOD = 6 * 1000;
	/**
	 * MSG_CHANGE_STYLE_ANIM plays the entering half of a transition for the style in arg1.
	 * MSG_CHANGE_STYLE then settles curStyle to that steady style through setStyle.
	 */
	private static final int MSG_CHANGE_STYLE_ANIM = 1;

	private static final int MSG_CHANGE_STYLE = 2;
	private static final int MSG_VIDEO_INIT = 3;
	private static final int MSG_VIDEO_PLAY = 4;
	private static final int MSG_RESEND_CMD = 5;
	private static final int MSG_READ_DATA_OUTTIME = 6;

	private static final long VIDEO_PERIOD = 1000;

	/**
	 * Transition timing is derived from this value. If normalAnimTime were 600, a transition would
	 * post MSG_CHANGE_STYLE_ANIM after 300 ms and MSG_CHANGE_STYLE 0.8 × 300 = 240 ms after that,
	 * so the steady style lands 540 ms after the tap.
	 */
	private final int HALF_ANIM_TIME = MyApplication.appContext.getResources()
			.getInteger(R.integer.normalAnimTime) / 2;

	/**
	 * This code must differ from the other MSG_ codes on the same Handler, because
	 * removeMessages(MSG_CONNECT_OUTTIME) in the receiver and in onDestroy must cancel only the
	 * reconnect timeout.
	 */
	private final int MSG_CONNECT_OUTTIME = 10;

	private ImageView iv_watter;
	private BatteryView battery_view;
	private ImageView iv_set;
	private ColorView color_view;

	RelativeLayout style_bg;
	RelativeLayout rl_style_none_container;
	private LinearLayout ll_style_show_lamp_main;

	RelativeLayout rl_state_bar;
	FrameLayout fl_root;
	private ImageView iv_open_lamp;
	private ImageView iv_open_aroma;
	private TextView tv_dengguang_queshui, tv_dengguang_time;
	private LinearLayout ll_style_show_queshui;
	private LinearLayout ll_style_adjust_time;
	private TextView tv_guandeng;
	/**
	 * Each array index matches the mQingjing value its button selects: updateStateUI and the lamp
	 * click listener disable the button whose index equals mQingjing.
	 */
	private ImageView iv_lampArr[];
	private WatchView watch_view;
	private Button btn_close_aroma;
	private ImageView iv_style_queshui;
	private LinearLayout ll_style_show_lamp_top;
	private LinearLayout ll_adjust_time_bottom;
	private LinearLayout ll_show_queshui_top;
	private LinearLayout ll_adjust_time_top;
	private MultiFunctionView multi_function_view;
	private View view_mengban;
	private TextView tv_qingjing_name;
	private ImageView video_view;
	private View text_mask;

	/**
	 * 是否提示用户手势操作
	 */
	private ImageView iv_gesture_tip;
	/**
	 * Every use of the tip views is guarded by iv_gesture_tip != null, so they are handled as
	 * possibly absent from the inflated layout.
	 */
	private TextView tv_gesture_tip;

	private TextView tv_adjust_time_desc;

	private Button btn_reopen_aroma;
	private BroadcastReceiver mGattUpdateReceiver;
	AromaLampData mLampData;
	/**
	 * mLampSwitch and mAromaSwitch hold the state the user asked for. updateUIAndReSendCMD
	 * compares them with the state the device reports in mLampData and resends commands until the
	 * two agree.
	 */
	private boolean mLampSwitch;

	private boolean mAromaSwitch;
	/**
	 * mReading is set around each readCharacteristic call on the executor thread.
	 */
	private boolean mReading;
	/**
	 * mWriting is true while the executor thread waits for the link, writes and reads back. While
	 * it is set, updateStateUI skips its refresh and the timer skips its read.
	 */
	private boolean mWriting;
	/**
	 * mQingjing is the selected grid index. The code treats 0 as automatic colour
	 * (QINGJING_JIANBIAN), 1 as the saved custom colour (QINGJING_ZIDINGYI), and anything above 1
	 * as a preset that has its own image and fixed colour.
	 */
	private int mQingjing;
	/**
	 * mBrightness is kept between 0.5 and 1 by the vertical swipe. It sets HSV saturation to 1.5 −
	 * b and value to b, and onPause saves it.
	 */
	private float mBrightness;
	private String mDeviceName;
	private String mDeviceAddress;
	Timer timer;
	String pkgName;
	MainActivity mThis;
	Handler mHandler;
	private long firstTime;
	/**
	 * canReSendCMD opens a reconciliation window. Each write sets it, MSG_RESEND_CMD clears it
	 * RESEND_CMD_PERIOD later, and a pass of updateUIAndReSendCMD that sends nothing also clears
	 * it.
	 */
	private boolean canReSendCMD;
	private boolean hasOnPause;

	/**
	 * While reConnecting or readOutTime is set, dispatchTouchEvent rejects new touches and shows a
	 * toast.
	 */
	private boolean reConnecting;
	private boolean readOutTime;
	/**
	 * hasProcessLowBattery makes the low-battery screen open only once for each low-battery
	 * episode. updateStateUI resets it when the battery is no longer low or starts charging.
	 */
	private boolean hasProcessLowBattery;
	/**
	 * lastSetColorTime throttles colour commands during a drag: a new colour is sent only if more
	 * than SET_COLOR_PERIOD (200 ms) has passed since the last one. Math.abs also lets a send
	 * through if the clock goes backwards.
	 */
	private long lastSetColorTime;
	private static final long SET_COLOR_PERIOD = 200;

	private TextView tv_tip1;
	private TextView tv_tip2;

	/**
	 * Single-thread executor. It queues user commands and timer reads in order, so a read never
	 * interleaves with a write to the same GATT connection.
	 */
	ExecutorService writeCMDPool;

	/**
	 * Values 1–7 are steady layouts, and values 20 and up are transitions. The checks curStyle >=
	 * 20 in updateStateUI and the dispatch methods depend on this split.
	 */
	private int curStyle;
	float downX;
	float downY;
	float lastX;
	float lastY;
	int touchSlop;
	/**
	 * Color_View颜色在Up和Move的时候才发送命令
	 */
	private int lastCMDColor;

	MyAnimationListener myAnimationListener;

	private Animation animAlphaEnter;
	private Animation animTranslucentEnter;
	private Animation animTranslucentExit;

	private Animation animTopIn;
	private Animation animTopOut;

	private Animation animBottomIn;
	private Animation animBottomOut;

	private Animation animBottomToCenter;
	private Animation animCenterToBottom;

	private Animation animCenterToTop;
	private Animation animEnlargeExit;

	private Animation animAlphaExit;
	/**
	 * curColor is the background colour now shown, and lastColor is where a colour fade starts.
	 * Zero counts as "no previous colour", so the first colour is applied at once without a fade.
	 */
	int curColor;
	/**
	 * Hue comes from the user or the device colour. Saturation and value are always recomputed
	 * from mBrightness before a colour is built from this array.
	 */
	float[] mHsv;
	int lastColor;

	/**
	 * RESEND_CMD_PERIOD also sets the MSG_VIDEO_PLAY delay in setQingJingStyle: 4000 / 4 = 1000
	 * ms.
	 */
	private static final long RESEND_CMD_PERIOD = 4 * 1000;
	/**
	 * Each timer read posts MSG_READ_DATA_OUTTIME with this delay. If no ACTION_DATA_READ
	 * broadcast removes it within 4 s, the link is treated as lost.
	 */
	private static final long READ_OUTTIME = 4 * 1000;

	/**
	 * preHideStyleBg is true while a MSG_VIDEO_PLAY is pending. It stops updateUIAndReSendCMD from
	 * queuing another hide on every refresh.
	 */
	private boolean preHideStyleBg = false;

	/**
	 * curUriQingJing records which mQingjing's image is loaded in video_view, so a refresh reloads
	 * the image only when the selection changes.
	 */
	private int curUriQingJing;

	private boolean isRecreate;

	/**
	 * readyAdjustColor is true during a custom-colour drag. It suppresses timer reads, the
	 * read-back after each write, and updateStateUI, so device echoes cannot overwrite the colour
	 * being dragged.
	 */
	private boolean readyAdjustColor;
	/**
	 * initVedio is set when initData has already loaded a preset image. If it stays false, the
	 * QINGJING_CLEAR image is loaded so video_view is never left empty.
	 */
	private boolean initVedio;

	/**
	 * With saved state, this is a recreation after process or configuration loss. Unless the app
	 * is exiting, the screen is not rebuilt: it reopens the scan screen in disconnect state with
	 * the address from the original intent, then finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			isRecreate = true;
			if (!MyApplication.appContext.exit) {
				Intent intent = new Intent(this, ScanDeviceActivity.class);
				mDeviceAddress = getIntent().getStringExtra(
						Constants.EXTRA_ADDRESS);
				intent.putExtra(ScanDeviceActivity.EXTRA_STATE, ScanDeviceActivity.STATE_DISCONNECT);
				intent.putExtra(Constants.EXTRA_ADDRESS, mDeviceAddress);
				startActivity(intent);
				finish();
			}
		} else {
			MobclickAgent.onEvent(this, Constants.EVENT_CONNECTED_DAIR);
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * The gesture layout is used until the tutorial step reaches 2: step 0 teaches horizontal
	 * swipes, and step 1 teaches vertical ones.
	 */
	@Override
	protected void initView() {

		if (isRecreate)
			return;

		if (SPEngine.getSPEngine().getGestureStep() < 2) {
			setContentView(R.layout.activity_main_gesture);
		} else {
			setContentView(R.layout.activity_main);
		}
		iv_watter = $(R.id.iv_watter);
		battery_view = $(R.id.battery_view);
		iv_set = $(R.id.iv_set);

		iv_open_lamp = $(R.id.iv_open_lamp);
		iv_open_aroma = $(R.id.iv_open_aroma);

		ImageView iv_lamp_jianbian = $(R.id.iv_lamp_jianbian);
		ImageView iv_lamp_zidingyi = $(R.id.iv_lamp_zidingyi);
		ImageView iv_lamp_sun = $(R.id.iv_lamp_sun);
		ImageView iv_lamp_sleep = $(R.id.iv_lamp_sleep);
		ImageView iv_lamp_reader = $(R.id.iv_lamp_reader);
		ImageView iv_lamp_clear = $(R.id.iv_lamp_clear);
		ImageView iv_lamp_moon = $(R.id.iv_lamp_moon);
		ImageView iv_lamp_love = $(R.id.iv_lamp_love);
		ImageView iv_lamp_sexy = $(R.id.iv_lamp_sexy);
		ImageView iv_lamp_hot = $(R.id.iv_lamp_hot);

		// This order must match resImgNormal, resImgQingJing and the mQingjing index values.
		iv_lampArr = new ImageView[10];
		iv_lampArr[0] = iv_lamp_jianbian;
		iv_lampArr[1] = iv_lamp_zidingyi;
		iv_lampArr[2] = iv_lamp_sun;
		iv_lampArr[3] = iv_lamp_sleep;
		iv_lampArr[4] = iv_lamp_reader;
		iv_lampArr[5] = iv_lamp_clear;
		iv_lampArr[6] = iv_lamp_moon;
		iv_lampArr[7] = iv_lamp_love;
		iv_lampArr[8] = iv_lamp_sexy;
		iv_lampArr[9] = iv_lamp_hot;

		rl_style_none_container = $(R.id.rl_style_none_container);
		ll_style_show_lamp_main = $(R.id.ll_style_show_lamp_main);
		color_view = $(R.id.color_view);
		style_bg = $(R.id.style_bg);

		rl_state_bar = $(R.id.rl_state_bar);

		tv_guandeng = $(R.id.tv_guandeng);
		ll_style_show_queshui = $(R.id.ll_style_show_queshui);

		tv_dengguang_queshui = $(R.id.tv_dengguang_queshui);
		tv_dengguang_time = $(R.id.tv_dengguang_time);
		ll_style_adjust_time = $(R.id.ll_style_adjust_time);
		watch_view = $(R.id.watch_view);

		btn_close_aroma = $(R.id.btn_close_aroma);
		ll_style_show_lamp_top = $(R.id.ll_style_show_lamp_top);
		ll_show_queshui_top = $(R.id.ll_show_queshui_top);
		iv_style_queshui = $(R.id.iv_style_queshui);

		ll_adjust_time_bottom = $(R.id.ll_adjust_time_bottom);
		ll_adjust_time_top = $(R.id.ll_adjust_time_top);
		multi_function_view = $(R.id.multi_function_view);
		view_mengban = $(R.id.view_mengban);
		tv_qingjing_name = $(R.id.tv_qingjing_name);
		video_view = $(R.id.video_view);

		text_mask = $(R.id.text_mask);

		iv_gesture_tip = $(R.id.iv_gesture_tip);
		tv_gesture_tip = $(R.id.tv_gesture_tip);

		tv_adjust_time_desc = $(R.id.tv_adjust_time_desc);

		btn_reopen_aroma = $(R.id.btn_reopen_aroma);

		tv_tip1 = $(R.id.tv_tip1);
		tv_tip2 = $(R.id.tv_tip2);

	}

	/**
	 * Order matters here. The Handler must exist before any message is sent, and the animations
	 * must be loaded before initStyle, because setStyle → setStyleBgColor can start animAlphaExit
	 * on text_mask.
	 */
	@Override
	protected void initData() {
		if (isRecreate)
			return;

		mThis = this;
		pkgName = getPackageName();
		UIUtil.getDisplayMetrics(this);

		MobclickAgent.setDebugMode(true);
		MobclickAgent.setScenarioType(mThis,
				MobclickAgent.EScenarioType.E_UM_NORMAL);

		writeCMDPool = Executors.newFixedThreadPool(1);

		// The Handler is bound to the looper of the thread running initData. The executor thread
		// posts MSG_RESEND_CMD and MSG_READ_DATA_OUTTIME here, so those state changes are handled
		// on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// arg1 carries the target style only for MSG_CHANGE_STYLE_ANIM and
				// MSG_CHANGE_STYLE. For the other codes it is 0 and ignored.
				int style = msg.arg1;
				LogUtil.writeDebug("msg.what:" + msg.what + ",style:" + style);

				switch (msg.what) {
				// This ends the reconciliation window. sendThreadCMD removes any pending copy
				// before it posts a new one, so the window is measured from the most recent write.
				case MSG_RESEND_CMD:
					canReSendCMD = false;
					break;
				// The reconnect did not produce ACTION_GATT_CONNECTED within CONNECT_PERIOD. The
				// code gives up: it stops the service, closes all tracked activities, restarts
				// Bluetooth, and opens the scan screen in disconnect state.
				case MSG_CONNECT_OUTTIME:
					LogUtil.writeDebug("重连失败");
					reConnecting = false;
					MyApplication.appContext.mConnected = false;
					stopService(new Intent(mThis, BluetoothLeService.class));

					ActivityTack.getInstanse().finishAll();
					SystemUtil.restartBluetooth(getApplicationContext());
					Intent intent = new Intent(mThis, ScanDeviceActivity.class);
					intent.putExtra(ScanDeviceActivity.EXTRA_STATE, ScanDeviceActivity.STATE_DISCONNECT);
					intent.putExtra(Constants.EXTRA_ADDRESS, mDeviceAddress);
					mThis.startActivity(intent);
					break;
				// Entering half of a transition. curStyle still holds the transition value (20 or
				// more) here, so input stays blocked until the delayed MSG_CHANGE_STYLE calls
				// setStyle with the steady style.
				case MSG_CHANGE_STYLE_ANIM:
					switch (style) {
					case STYLE_NONE:
						if (rl_style_none_container.getVisibility() != View.VISIBLE) {
							rl_style_none_container.setVisibility(View.VISIBLE);
						}
						rl_style_none_container
								.startAnimation(animTranslucentEnter);

						Message message2 = Message.obtain();
						message2.what = MSG_CHANGE_STYLE;
						message2.arg1 = style;
						mHandler.sendMessageDelayed(message2,
								(int) (0.8 * HALF_ANIM_TIME));
						break;
					case STYLE_SHOW_AROMA_TIME:
						if (ll_style_adjust_time.getVisibility() != View.VISIBLE) {
							ll_style_adjust_time
									.setVisibility(View.VISIBLE);
						}
						ll_style_adjust_time
								.startAnimation(animTranslucentEnter);

						Message message3 = Message.obtain();
						message3.what = MSG_CHANGE_STYLE;
						message3.arg1 = style;
						mHandler.sendMessageDelayed(message3,
								(int) (0.8 * HALF_ANIM_TIME));
						break;

					case STYLE_SHOW_QUESHUI:
						if (ll_style_show_queshui.getVisibility() != View.VISIBLE) {
							ll_style_show_queshui.setVisibility(View.VISIBLE);
						}
						ll_style_show_queshui
								.startAnimation(animTranslucentEnter);

						Message message4 = Message.obtain();
						message4.what = MSG_CHANGE_STYLE;
						message4.arg1 = style;
						mHandler.sendMessageDelayed(message4,
								(int) (0.8 * HALF_ANIM_TIME));
						break;
					// The top bar enters with a fade when coming from STYLE_NONE, and slides in
					// from the top when coming from the no-water or aroma-time views. For any
					// other curStyle, no MSG_CHANGE_STYLE is posted.
					case STYLE_SHOW_LAMP_MAIN:
						if (curStyle == STYLE_NONE_2_SHOW_LAMP_MAIN) {
							if (ll_style_show_lamp_main.getVisibility() != View.VISIBLE) {
								ll_style_show_lamp_main
										.setVisibility(View.VISIBLE);
							}

							if (ll_style_show_lamp_top.getVisibility() != View.VISIBLE) {
								ll_style_show_lamp_top.setVisibility(View.VISIBLE);
							}
							if (multi_function_view.getVisibility() != View.VISIBLE) {
								multi_function_view.setVisibility(View.VISIBLE);
							}

							ll_style_show_lamp_top.startAnimation(animAlphaEnter);
							multi_function_view
									.startAnimation(animTranslucentEnter);

							Message message5 = Message.obtain();
							message5.what = MSG_CHANGE_STYLE;
							message5.arg1 = style;
							mHandler.sendMessageDelayed(message5,
									(int) (0.8 * HALF_ANIM_TIME));

						} else if (curStyle == STYLE_SHOW_QUESHUI_2_SHOW_LAMP_MAIN
								|| curStyle == STYLE_SHOW_AROMA_TIME_2_SHOW_LAMP_MAIN) {
							if (ll_style_show_lamp_main.getVisibility() != View.VISIBLE) {
								ll_style_show_lamp_main
										.setVisibility(View.VISIBLE);
							}

							if (ll_style_show_lamp_top.getVisibility() != View.VISIBLE) {
								ll_style_show_lamp_top.setVisibility(View.VISIBLE);
							}
							if (multi_function_view.getVisibility() != View.VISIBLE) {
								multi_function_view.setVisibility(View.VISIBLE);
							}

							ll_style_show_lamp_top.startAnimation(animTopIn);
							multi_function_view
									.startAnimation(animTranslucentEnter);

							Message message6 = Message.obtain();
							message6.what = MSG_CHANGE_STYLE;
							message6.arg1 = style;
							mHandler.sendMessageDelayed(message6,
									(int) (0.8 * HALF_ANIM_TIME));
						}
						break;
					default:
						break;
					}

					break;
				case MSG_CHANGE_STYLE:
					setStyle(style);
					break;
				// Posted 2 s after initData. Automatic and custom modes (0 and 1) show the plain
				// background and overlay, while presets hide both so the loaded preset image
				// shows.
				case MSG_VIDEO_INIT:
					LogUtil.writeDebug("初始化视频完成");
					if (mQingjing <= 1) {
						style_bg.setVisibility(View.VISIBLE);
						view_mengban.setVisibility(View.VISIBLE);
					} else {
						style_bg.setVisibility(View.GONE);
						view_mengban.setVisibility(View.GONE);
					}
					break;
				// Hides the plain background and overlay so a newly selected preset image shows,
				// then clears preHideStyleBg so a later selection can queue this again.
				case MSG_VIDEO_PLAY:
					LogUtil.writeDebug("显示视频style_bg.getVisibility():"
							+ style_bg.getVisibility());
					if (style_bg.getVisibility() != View.GONE) {
						style_bg.setVisibility(View.GONE);
					}
					if (view_mengban.getVisibility() != View.GONE) {
						view_mengban.setVisibility(View.GONE);
					}
					preHideStyleBg = false;
					break;
				// A timer read got no reply within READ_OUTTIME. The code blocks touches, stops
				// reading and closes the GATT link. If the adapter is still on it reconnects;
				// otherwise it takes the same fallback as the reconnect timeout.
				case MSG_READ_DATA_OUTTIME:
					readOutTime = true;
					stopRefreshTimer();
					if (BluetoothLeService.getInstance() != null) {
						BluetoothLeService.getInstance().close();
					}

					BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
					if (bluetoothManager.getAdapter().isEnabled()) {
						reConnecte();
					} else {
						reConnecting = false;
						MyApplication.appContext.mConnected = false;
						stopService(new Intent(mThis,
								BluetoothLeService.class));

						ActivityTack.getInstanse().finishAll();
						SystemUtil.restartBluetooth(getApplicationContext());
						Intent intent2 = new Intent(mThis,
								ScanDeviceActivity.class);
						intent2.putExtra(ScanDeviceActivity.EXTRA_STATE, ScanDeviceActivity.STATE_DISCONNECT);
						intent2.putExtra(Constants.EXTRA_ADDRESS, mDeviceAddress);
						mThis.startActivity(intent2);
					}

					break;
				default:
					break;
				}
			}
		};

		// Starts from the cached device snapshot; the first read replaces it. The hue is taken
		// from the device colour, and saturation and value are replaced later from mBrightness.
		mLampData = AromaLampData.getInstance();
		mBrightness = SPEngine.getSPEngine().getBrightness();
		mHsv = new float[3];

		Color.colorToHSV(mLampData.getRGB(), mHsv);
		mLampSwitch = mLampData.getLampSwitch();
		mAromaSwitch = mLampData.getAromaSwitch();

		Intent intent = getIntent();
		mDeviceName = intent.getStringExtra(Constants.EXTRA_NAME);
		mDeviceAddress = intent.getStringExtra(Constants.EXTRA_ADDRESS);

		MyApplication.appContext.mDeviceAddress = mDeviceAddress;
		MyApplication.appContext.mDeviceName = mDeviceName;

		setNormalStyleImage();

		// The ten buttons are laid out five per row. The per-button width in dp is (screen px − 10
		// dp padding) / density / 5. Example: 480 px at density 1.5 gives (480 − 15) / 1.5 / 5 =
		// 62 dp, which is below 66, so every button is shrunk to 62 dp square. At 1080 px and
		// density 3 the result is 70 dp, so the layout default is kept.
		DisplayMetrics dm = UIUtil.getDisplayMetrics(this);
		LogUtil.writeDebug("density:" + dm.density + ",widthPixels:"
				+ dm.widthPixels);
		int padding = UIUtil.dp2px(this, 10);

		int eWidthDp = (int) ((dm.widthPixels - padding) / dm.density / 5);

		if (eWidthDp < imgDefaultDp) {

			int eWidthPx = UIUtil.dp2px(this, eWidthDp);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					eWidthPx, eWidthPx);
			for (ImageView imageView : iv_lampArr) {
				imageView.setLayoutParams(lp);
			}
		}

		// Once a drag moves farther than touchSlop on either axis, ColorTouchListener fixes the
		// drag's direction.
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration
				.get(this));

		// Initial values shown until the first updateStateUI replaces them from mLampData.
		multi_function_view.setStyle(3);

		watch_view.setSeconds(3789);

		animTopIn = AnimationUtils.loadAnimation(this, R.anim.top_in);
		animTopOut = AnimationUtils.loadAnimation(this, R.anim.top_out);

		animBottomIn = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		animBottomOut = AnimationUtils.loadAnimation(this, R.anim.bottom_out);

		animTranslucentEnter = AnimationUtils.loadAnimation(this,
				R.anim.translucent_enter);
		animTranslucentExit = AnimationUtils.loadAnimation(this,
				R.anim.translucent_exit);

		animBottomToCenter = AnimationUtils.loadAnimation(this,
				R.anim.bottom_to_center);

		animCenterToBottom = AnimationUtils.loadAnimation(this,
				R.anim.center_to_bottom);

		animCenterToTop = AnimationUtils.loadAnimation(this,
				R.anim.center_to_top);
		animEnlargeExit = AnimationUtils.loadAnimation(this,
				R.anim.translucent_enlarge_exit);

		animAlphaEnter = AnimationUtils.loadAnimation(this, R.anim.alpha_enter);
		animAlphaExit = AnimationUtils.loadAnimation(this, R.anim.alpha_exit);

		myAnimationListener = new MyAnimationListener();

		// 根据数据改变Style
		initStyle();
		// Reads the switch again after initStyle to choose the initial mQingjing.
		mLampSwitch = mLampData.getLampSwitch();
		/*
		 * 情景类型: 0 自动流光, 1 自定义, 大于1 预设情景
		 */
		if (mLampSwitch) {// 如果灯光关闭就不能查找
			// The lamp reports automatic colour, so the automatic entry is selected.
			if (mLampData.getAutoRGB()) {
				mQingjing = Constants.QINGJING_JIANBIAN;
			} else {
				// 取得灯的颜色找到匹配的情景
				int phoneColor = mLampData.getRGB();
				mQingjing = Tools.getQingJingByColor(phoneColor);

				// A device colour that matches a preset is still shown as custom if custom was the
				// last saved choice and its saved colour is exactly this value. Otherwise, a
				// custom colour equal to a preset colour would reopen as that preset.
				if (mQingjing > 1) {
					int colorSP = SPEngine.getSPEngine().getZdjcolor();
					if (SPEngine.getSPEngine().getQingjing() == Constants.QINGJING_ZIDINGYI
							&& colorSP == phoneColor) {
						mQingjing = Constants.QINGJING_ZIDINGYI;// 界面上显示自定义
					}
				}

				// For a preset, its image is loaded now and the overlay hidden. A non-matching
				// colour becomes the custom colour and is saved so the custom button restores it
				// later.
				if (mQingjing > 1) {
					// 是情景就响应情景动画
					int res = Tools.getQingJingVideo(mQingjing);
					video_view.setImageResource(res);
					curUriQingJing = mQingjing;
					initVedio = true;
					view_mengban.setVisibility(View.GONE);

				} else {// 自定义颜色
					mQingjing = Constants.QINGJING_ZIDINGYI;
					SPEngine.getSPEngine().setZdjcolor(phoneColor);
				}
			}

		}
		if (!initVedio) {
			int res = Tools.getQingJingVideo(Constants.QINGJING_CLEAR);
			video_view.setImageResource(res);
			curUriQingJing = Constants.QINGJING_CLEAR;
		}

		// The 2 s delay gives the image set above time to show before the background and overlay
		// are adjusted for mQingjing.
		mHandler.sendEmptyMessageDelayed(MSG_VIDEO_INIT, 2000);

		// The tip text follows the saved tutorial step: a horizontal hint at step 0, a vertical
		// hint at step 1, and none from step 2 on.
		if (iv_gesture_tip != null) {
			int gesture_step = SPEngine.getSPEngine().getGestureStep();
			if (gesture_step < 1) {
				iv_gesture_tip.setImageResource(R.drawable.gesture_horizontal);
				tv_gesture_tip.setText(getResources().getString(
						R.string.chang_color_h));
			} else if (gesture_step < 2) {
				iv_gesture_tip.setImageResource(R.drawable.gesture_vertical);
				tv_gesture_tip.setText(getResources().getString(
						R.string.chang_color_v));
			}
		}

	}

	@Override
	protected void bindEvent() {

		if (isRecreate)
			return;

		iv_open_lamp.setOnClickListener(this);
		iv_open_aroma.setOnClickListener(this);
		iv_set.setOnClickListener(this);
		btn_reopen_aroma.setOnClickListener(this);

		LampQingJingClickListener lampListener = new LampQingJingClickListener();

		for (int i = 0; i < iv_lampArr.length; i++) {
			iv_lampArr[i].setOnClickListener(lampListener);
		}

		multi_function_view.setOnClickListener(this);
		tv_guandeng.setOnClickListener(this);
		tv_dengguang_queshui.setOnClickListener(this);
		tv_dengguang_time.setOnClickListener(this);
		btn_close_aroma.setOnClickListener(this);

		// Starts the hue ring at the hue of the device's current colour.
		color_view.updateColorSelection(mHsv[0]);
		color_view.setOnColorChangedListener(new ColorView.OnColorChangedListener() {
			@Override
			public void onColorChanged(ColorView colorView, int color) {
				// Only the hue comes from the ring; brightness re-derives the rest. Example: with
				// b = 0.8, saturation = 0.7 and value = 0.8; at b = 0.5 the colour is fully
				// saturated at half value.
				Color.colorToHSV(color, mHsv);
				mHsv[1] = 1.5f - mBrightness;
				mHsv[2] = mBrightness;

				int newColor = Color.HSVToColor(mHsv);
				curColor = newColor;
				lastColor = newColor;
				setStyleBgColor(curColor);

				// Changes closer together than SET_COLOR_PERIOD only repaint the background.
				// lastCMDColor is updated only when a command is actually queued.
				long current = System.currentTimeMillis();
				if (Math.abs(current - lastSetColorTime) > SET_COLOR_PERIOD) {
					LogUtil.writeDebug("发送颜色命令 :" + Integer.toHexString(newColor));
					lastCMDColor = newColor;
					lastSetColorTime = current;

					SPEngine.getSPEngine().setZdjcolor(newColor);
					sendThreadCMD(mLampData.getRGBCMD(newColor));
				} else {
					LogUtil.writeDebug("颜色变化太快");
				}
			}
		});// end OnColorChangedListener

		ll_style_show_lamp_main.setOnTouchListener(new ColorTouchListener());

		// 设置雾化时间
		watch_view.setOnTimeChangedListener(new WatchView.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(WatchView view, int hour, int minute) {
				// Only the minute value is used; hour is ignored. Zero is rejected with a toast,
				// and no command is sent.
				if (minute > 0) {
					LogUtil.writeDebug("发送设置雾化时间:" + minute);
					sendThreadCMD(mLampData.getAromaTimerCMD(minute));

					watch_view.setSeconds(minute * 60);
					SPEngine.getSPEngine().setAromaMinute(minute);

					LogUtil.writeDebug("进行雾化时间统计:" + minute);
					Map<String, String> map = new HashMap<String, String>();
					map.put(Constants.KEY_MINUTE, Integer.toString(minute));

					MobclickAgent.onEventValue(mThis, Constants.EVENT_SETFOGTIME, map, minute);
				} else {
					ToastUtil.showToastShort(mThis, "雾化时间必须大于0");
				}
			}
		});

		// Lets watch_view write its own description into tv_adjust_time_desc.
		watch_view.setDescTextView(tv_adjust_time_desc);
	}

	/**
	 * Synchronized, and a no-op if style already equals curStyle. curStyle is assigned before any
	 * view changes, so the dispatch guards see a transition value (20 or more) at once. Steady
	 * styles set visibilities directly. Transition styles start exit animations and post
	 * MSG_CHANGE_STYLE_ANIM after HALF_ANIM_TIME to continue.
	 */
	private final synchronized void setStyle(int style) {
		if (curStyle == style) {
			return;
		}
		curStyle = style;

		// The gesture tip appears only while the tutorial is unfinished, custom colour is
		// selected, and the lamp panel or the pre-drag layout is showing.
		if (iv_gesture_tip != null) {
			if ((SPEngine.getSPEngine().getGestureStep() < 2 && mQingjing == Constants.QINGJING_ZIDINGYI)
					&& (curStyle == STYLE_SHOW_LAMP_MAIN || curStyle == STYLE_ADJUST_LAMP_PRE)) {
				iv_gesture_tip.setVisibility(View.VISIBLE);
				tv_gesture_tip.setVisibility(View.VISIBLE);
			} else {
				iv_gesture_tip.setVisibility(View.GONE);
				tv_gesture_tip.setVisibility(View.GONE);
			}
		}

		// Example chain: STYLE_NONE_2_SHOW_LAMP_MAIN animates the two big buttons, then
		// MSG_CHANGE_STYLE_ANIM (arg1 STYLE_SHOW_LAMP_MAIN) fades in the lamp panel, then
		// MSG_CHANGE_STYLE calls setStyle(STYLE_SHOW_LAMP_MAIN).
		switch (curStyle) {
		case STYLE_NONE:// main

			if (view_mengban.getVisibility() != View.GONE) {
				view_mengban.setVisibility(View.GONE);
			}

			if (rl_state_bar.getVisibility() != View.VISIBLE) {
				rl_state_bar.setVisibility(View.VISIBLE);
			}
			if (rl_style_none_container.getVisibility() != View.VISIBLE) {
				rl_style_none_container.setVisibility(View.VISIBLE);
			}

			if (ll_style_show_lamp_main.getVisibility() != View.INVISIBLE) {
				ll_style_show_lamp_main.setVisibility(View.INVISIBLE);
			}
			if (color_view.getVisibility() != View.INVISIBLE) {
				color_view.setVisibility(View.INVISIBLE);
			}

			if (ll_style_show_queshui.getVisibility() != View.INVISIBLE) {
				ll_style_show_queshui.setVisibility(View.INVISIBLE);
			}

			if (ll_style_adjust_time.getVisibility() != View.INVISIBLE) {
				ll_style_adjust_time.setVisibility(View.INVISIBLE);
			}

			setStyleBgColor(Constants.DEFAULT_BG_COLOR);
			style_bg.setVisibility(View.VISIBLE);

			break;
		// Presets (mQingjing > 1) show their image, so the overlay is hidden. Automatic and custom
		// modes keep it over the plain colour background.
		case STYLE_SHOW_LAMP_MAIN:// main

			if (mQingjing > 1) {
				if (view_mengban.getVisibility() != View.GONE) {
					view_mengban.setVisibility(View.GONE);
				}
			} else {
				view_mengban.setVisibility(View.VISIBLE);
			}

			rl_state_bar.setVisibility(View.VISIBLE);
			rl_style_none_container.setVisibility(View.INVISIBLE);

			ll_style_show_lamp_main.setVisibility(View.VISIBLE);
			LogUtil.writeDebug("444ll_style_show_lamp_top.setVisibility(View.VISIBLE)");
			ll_style_show_lamp_top.setVisibility(View.VISIBLE);
			multi_function_view.setVisibility(View.VISIBLE);

			color_view.setVisibility(View.INVISIBLE);
			ll_style_show_queshui.setVisibility(View.INVISIBLE);
			ll_style_adjust_time.setVisibility(View.INVISIBLE);

			if (!mAromaSwitch) {
				multi_function_view.setStyle(3);
			}

			break;
		// adjust time or watter
		case STYLE_SHOW_AROMA_TIME:
			// The overlay is shown only if the lamp is on with a plain colour background. With the
			// lamp off, the background is the default colour and needs no overlay.
			if (mQingjing <= 1 && mLampSwitch) {
				view_mengban.setVisibility(View.VISIBLE);
			} else {
				view_mengban.setVisibility(View.GONE);
			}

			if (rl_state_bar.getVisibility() != View.VISIBLE) {
				rl_state_bar.setVisibility(View.VISIBLE);
			}

			if (rl_style_none_container.getVisibility() != View.INVISIBLE) {
				rl_style_none_container.setVisibility(View.INVISIBLE);
			}

			if (ll_style_show_lamp_main.getVisibility() != View.INVISIBLE) {
				ll_style_show_lamp_main.setVisibility(View.INVISIBLE);
			}

			if (color_view.getVisibility() != View.INVISIBLE) {
				color_view.setVisibility(View.INVISIBLE);
			}

			if (ll_style_show_queshui.getVisibility() != View.INVISIBLE) {
				ll_style_show_queshui.setVisibility(View.INVISIBLE);
			}

			if (ll_style_adjust_time.getVisibility() != View.VISIBLE) {
				ll_style_adjust_time.setVisibility(View.VISIBLE);
			}

			break;

		// Entered on touch-down in custom mode: status bar, top bar and bottom view are hidden so
		// only the colour background remains during the drag.
		case STYLE_ADJUST_LAMP_PRE:
			if (view_mengban.getVisibility() != View.VISIBLE) {
				view_mengban.setVisibility(View.VISIBLE);
			}

			if (rl_state_bar.getVisibility() != View.INVISIBLE) {
				rl_state_bar.setVisibility(View.INVISIBLE);
			}

			if (rl_style_none_container.getVisibility() != View.INVISIBLE) {
				rl_style_none_container.setVisibility(View.INVISIBLE);
			}

			if (ll_style_show_lamp_top.getVisibility() != View.INVISIBLE) {
				ll_style_show_lamp_top.setVisibility(View.INVISIBLE);
			}

			if (multi_function_view.getVisibility() != View.INVISIBLE) {
				multi_function_view.setVisibility(View.INVISIBLE);
			}

			if (color_view.getVisibility() != View.INVISIBLE) {
				color_view.setVisibility(View.INVISIBLE);
			}

			if (ll_style_show_queshui.getVisibility() != View.INVISIBLE) {
				ll_style_show_queshui.setVisibility(View.INVISIBLE);
			}

			if (ll_style_adjust_time.getVisibility() != View.INVISIBLE) {
				ll_style_adjust_time.setVisibility(View.INVISIBLE);
			}

			break;
		case STYLE_SHOW_QUESHUI:
			if (mQingjing > 1) {
				view_mengban.setVisibility(View.GONE);
			} else {
				view_mengban.setVisibility(View.VISIBLE);
			}

			if (rl_state_bar.getVisibility() != View.VISIBLE) {
				rl_state_bar.setVisibility(View.VISIBLE);
			}

			if (rl_style_none_container.getVisibility() != View.INVISIBLE) {
				rl_style_none_container.setVisibility(View.INVISIBLE);
			}

			if (ll_style_show_lamp_main.getVisibility() != View.INVISIBLE) {
				ll_style_show_lamp_main.setVisibility(View.INVISIBLE);
			}

			if (color_view.getVisibility() != View.INVISIBLE) {
				color_view.setVisibility(View.INVISIBLE);
			}

			if (ll_style_show_queshui.getVisibility() != View.VISIBLE) {
				ll_style_show_queshui.setVisibility(View.VISIBLE);
			}

			if (ll_style_adjust_time.getVisibility() != View.INVISIBLE) {
				ll_style_adjust_time.setVisibility(View.INVISIBLE);
			}

			break;

		// Horizontal drag: the hue ring is shown over the background.
		case STYLE_ADJUST_HUE:
			if (view_mengban.getVisibility() != View.VISIBLE) {
				view_mengban.setVisibility(View.VISIBLE);
			}

			if (rl_state_bar.getVisibility() != View.INVISIBLE) {
				rl_state_bar.setVisibility(View.INVISIBLE);
			}

			if (rl_style_none_container.getVisibility() != View.INVISIBLE) {
				rl_style_none_container.setVisibility(View.INVISIBLE);
			}

			if (ll_style_show_lamp_main.getVisibility() != View.INVISIBLE) {
				ll_style_show_lamp_main.setVisibility(View.INVISIBLE);
			}

			color_view.setVisibility(View.VISIBLE);

			if (ll_style_show_queshui.getVisibility() != View.INVISIBLE) {
				ll_style_show_queshui.setVisibility(View.INVISIBLE);
			}

			if (ll_style_adjust_time.getVisibility() != View.INVISIBLE) {
				ll_style_adjust_time.setVisibility(View.INVISIBLE);
			}

			break;

		// Vertical drag: every panel is hidden, and only the background colour changes.
		case STYLE_ADJUST_BIRGHTNESS:
			if (view_mengban.getVisibility() != View.VISIBLE) {
				view_mengban.setVisibility(View.VISIBLE);
			}

			if (rl_state_bar.getVisibility() != View.INVISIBLE) {
				rl_state_bar.setVisibility(View.INVISIBLE);
			}

			if (rl_style_none_container.getVisibility() != View.INVISIBLE) {
				rl_style_none_container.setVisibility(View.INVISIBLE);
			}

			if (ll_style_show_lamp_main.getVisibility() != View.INVISIBLE) {
				ll_style_show_lamp_main.setVisibility(View.INVISIBLE);
			}

			if (color_view.getVisibility() != View.INVISIBLE) {
				color_view.setVisibility(View.INVISIBLE);
			}

			if (ll_style_show_queshui.getVisibility() != View.INVISIBLE) {
				ll_style_show_queshui.setVisibility(View.INVISIBLE);
			}

			if (ll_style_adjust_time.getVisibility() != View.INVISIBLE) {
				ll_style_adjust_time.setVisibility(View.INVISIBLE);
			}

			break;

		// Transition styles only start animations and schedule the next step. The handler case for
		// the target style must know which transition is in curStyle to pick the matching entry
		// animation.
		case STYLE_SHOW_LAMP_MAIN_2_NONE:
			ll_style_show_lamp_main.startAnimation(animTranslucentExit);

			Message message0 = Message.obtain();
			message0.what = MSG_CHANGE_STYLE_ANIM;
			message0.arg1 = STYLE_NONE;
			mHandler.sendMessageDelayed(message0, HALF_ANIM_TIME);
			break;

		case STYLE_SHOW_LAMP_MAIN_2_SHOW_AROMA_TIME:
			multi_function_view.startAnimation(animBottomToCenter);
			ll_style_show_lamp_top.startAnimation(animTopOut);

			Message message7 = Message.obtain();
			message7.what = MSG_CHANGE_STYLE_ANIM;
			message7.arg1 = STYLE_SHOW_AROMA_TIME;
			mHandler.sendMessageDelayed(message7, HALF_ANIM_TIME);

			break;
		case STYLE_SHOW_LAMP_MAIN_2_SHOW_QUESHUI:
			multi_function_view.startAnimation(animBottomToCenter);
			ll_style_show_lamp_top.startAnimation(animTopOut);

			Message message8 = Message.obtain();
			message8.what = MSG_CHANGE_STYLE_ANIM;
			message8.arg1 = STYLE_SHOW_QUESHUI;
			mHandler.sendMessageDelayed(message8, HALF_ANIM_TIME);

			break;

		case STYLE_NONE_2_SHOW_LAMP_MAIN:
			iv_open_aroma.startAnimation(animCenterToBottom);
			iv_open_lamp.startAnimation(animEnlargeExit);

			Message message9 = Message.obtain();
			message9.what = MSG_CHANGE_STYLE_ANIM;
			message9.arg1 = STYLE_SHOW_LAMP_MAIN;
			mHandler.sendMessageDelayed(message9, HALF_ANIM_TIME);

			break;
		case STYLE_NONE_2_SHOW_AROMA_TIME:
			iv_open_lamp.startAnimation(animCenterToTop);
			iv_open_aroma.startAnimation(animEnlargeExit);

			Message message10 = Message.obtain();
			message10.what = MSG_CHANGE_STYLE_ANIM;
			message10.arg1 = STYLE_SHOW_AROMA_TIME;
			mHandler.sendMessageDelayed(message10, HALF_ANIM_TIME);

			break;
		case STYLE_NONE_2_SHOW_QUESHUI:
			iv_open_lamp.startAnimation(animCenterToTop);
			iv_open_aroma.startAnimation(animEnlargeExit);

			Message message11 = Message.obtain();
			message11.what = MSG_CHANGE_STYLE_ANIM;
			message11.arg1 = STYLE_SHOW_QUESHUI;
			mHandler.sendMessageDelayed(message11, HALF_ANIM_TIME);
			break;

		case STYLE_SHOW_QUESHUI_2_SHOW_LAMP_MAIN:
			iv_style_queshui.startAnimation(animCenterToBottom);
			ll_show_queshui_top.startAnimation(animTranslucentExit);

			Message message12 = Message.obtain();
			message12.what = MSG_CHANGE_STYLE_ANIM;
			message12.arg1 = STYLE_SHOW_LAMP_MAIN;
			mHandler.sendMessageDelayed(message12, HALF_ANIM_TIME);
			break;

		case STYLE_SHOW_AROMA_TIME_2_SHOW_LAMP_MAIN:
			ll_adjust_time_bottom.startAnimation(animCenterToBottom);
			ll_adjust_time_top.startAnimation(animTranslucentExit);

			Message message13 = Message.obtain();
			message13.what = MSG_CHANGE_STYLE_ANIM;
			message13.arg1 = STYLE_SHOW_LAMP_MAIN;
			mHandler.sendMessageDelayed(message13, HALF_ANIM_TIME);
			break;
		case STYLE_SHOW_AROMA_TIME_2_NONE:
			ll_style_adjust_time.startAnimation(animTranslucentExit);

			Message message14 = Message.obtain();
			message14.what = MSG_CHANGE_STYLE_ANIM;
			message14.arg1 = STYLE_NONE;
			mHandler.sendMessageDelayed(message14, HALF_ANIM_TIME);
			break;

		default:
			break;
		}

	}

	/**
	 * curImageStyle caches which image set is applied (1 for preset images, 2 for normal ones), so
	 * frequent refreshes do not reassign all ten drawables. Its initial value of −1 makes the
	 * first call always apply.
	 */
	private void setQingJingStyleImage() {
		if (curImageStyle == 1)
			return;

		curImageStyle = 1;

		for (int i = 0; i < iv_lampArr.length; i++) {
			iv_lampArr[i].setImageResource(resImgQingJing[i]);
		}
	}

	private void setNormalStyleImage() {
		if (curImageStyle == 2)
			return;

		curImageStyle = 2;
		for (int i = 0; i < iv_lampArr.length; i++) {
			iv_lampArr[i].setImageResource(resImgNormal[i]);
		}

	}

	/**
	 * Each button pairs a style transition with a command. The command is sent only when mLampData
	 * reports a different device state, while mLampSwitch and mAromaSwitch record the user's
	 * intent for the resend logic.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Starting aroma: if the device reports it off, the switch command and then a timer
		// command with the saved minutes are both queued. If it is on but has no time left, only
		// the timer is resent.
		case R.id.btn_reopen_aroma:
			setStyle(STYLE_SHOW_AROMA_TIME);
			ll_style_show_queshui.startAnimation(animAlphaExit);
			ll_style_adjust_time.startAnimation(animAlphaEnter);

			mAromaSwitch = true;

			if (!mLampData.getAromaSwitch() || mLampData.getLeftTime() <= 0) {
				if (!mLampData.getAromaSwitch()) {
					LogUtil.writeDebug("发送开雾化命令");
					sendThreadCMD(mLampData.getAromaSwitchCMD());

					MobclickAgent.onEvent(mThis, Constants.EVENT_OPENFOG);
					// 发送雾化时间

					LogUtil.writeDebug("发送设置雾化时间命令");
					sendThreadCMD(mLampData.getAromaTimerCMD(SPEngine
							.getSPEngine().getAromaMinute()));

					watch_view.setSeconds(SPEngine.getSPEngine()
							.getAromaMinute() * 60);

				} else {
					LogUtil.writeDebug("发送设置雾化时间命令");
					sendThreadCMD(mLampData.getAromaTimerCMD(SPEngine
							.getSPEngine().getAromaMinute()));

				}

			}
			break;
		// 用来关雾化的
		case R.id.btn_close_aroma:
			// The same getAromaSwitchCMD bytes are sent here to close aroma as are sent elsewhere
			// to open it; the reported state decides when to send them.
			if (mLampData.getLampSwitch()) {
				setStyle(STYLE_SHOW_AROMA_TIME_2_SHOW_LAMP_MAIN);
			} else {
				setStyle(STYLE_SHOW_AROMA_TIME_2_NONE);
			}
			mAromaSwitch = false;

			if (mLampData.getAromaSwitch()) {
				LogUtil.writeDebug("发送关雾化命令");
				sendThreadCMD(mLampData.getAromaSwitchCMD());
				MobclickAgent.onEvent(mThis, Constants.EVENT_CLOSEFOG);
			}
			break;

		// Switching the lamp on picks the transition first, so the animation starts before the
		// command is queued.
		case R.id.iv_open_lamp:
			setStyle(STYLE_NONE_2_SHOW_LAMP_MAIN);
			mLampSwitch = true;
			LogUtil.writeDebug("mQingjing:" + mQingjing);
			if (!mLampData.getLampSwitch()) {
				LogUtil.writeDebug("发送开灯命令");
				sendThreadCMD(mLampData.getLampSwitchCMD());

				MobclickAgent.onEvent(this, Constants.EVENT_LIGHTON);

			}

			break;
		case R.id.iv_open_aroma:
			mAromaSwitch = true;
			setStyle(STYLE_NONE_2_SHOW_AROMA_TIME);

			if (!mLampData.getAromaSwitch() || mLampData.getLeftTime() <= 0) {
				if (!mLampData.getAromaSwitch()) {
					LogUtil.writeDebug("发送开雾化命令");
					sendThreadCMD(mLampData.getAromaSwitchCMD());

					MobclickAgent.onEvent(mThis, Constants.EVENT_OPENFOG);
					// 发送雾化时间

					LogUtil.writeDebug("发送设置雾化时间命令");
					sendThreadCMD(mLampData.getAromaTimerCMD(SPEngine
							.getSPEngine().getAromaMinute()));
					watch_view.setSeconds(SPEngine.getSPEngine()
							.getAromaMinute() * 60);

				} else {
					LogUtil.writeDebug("发送设置雾化时间命令");
					sendThreadCMD(mLampData.getAromaTimerCMD(SPEngine
							.getSPEngine().getAromaMinute()));

				}

			}
			break;

		case R.id.iv_set:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.multi_function_view:
			mAromaSwitch = true;
			setStyle(STYLE_SHOW_LAMP_MAIN_2_SHOW_AROMA_TIME);
			if (!mLampData.getAromaSwitch() || mLampData.getLeftTime() <= 0) {
				if (!mLampData.getAromaSwitch()) {
					LogUtil.writeDebug("发送开雾化命令");
					sendThreadCMD(mLampData.getAromaSwitchCMD());
					MobclickAgent.onEvent(mThis, Constants.EVENT_OPENFOG);

					// 发送雾化时间
					LogUtil.writeDebug("发送设置雾化时间命令");
					sendThreadCMD(mLampData.getAromaTimerCMD(SPEngine
							.getSPEngine().getAromaMinute()));

					watch_view.setSeconds(SPEngine.getSPEngine()
							.getAromaMinute() * 60);

				} else {
					LogUtil.writeDebug("发送设置雾化时间命令");
					sendThreadCMD(mLampData.getAromaTimerCMD(SPEngine
							.getSPEngine().getAromaMinute()));

				}
			}
			break;
		case R.id.tv_guandeng:
			if (mLampData.getAromaSwitch()) {
				setStyle(STYLE_SHOW_LAMP_MAIN_2_SHOW_AROMA_TIME);
			} else {
				setStyle(STYLE_SHOW_LAMP_MAIN_2_NONE);
			}

			LogUtil.writeDebug("发送关灯命令");
			// sendAppCMD refreshes the UI from the current data before it queues the write. The
			// background is then forced to the off look without waiting for the device to confirm.
			sendAppCMD(mLampData.getLampSwitchCMD());

			mLampSwitch = false;

			// **************设置背景和氛围效果*****************
			setStyleBgColor(Constants.DEFAULT_BG_COLOR);
			if (view_mengban.getVisibility() != View.GONE) {
				view_mengban.setVisibility(View.GONE);
			}

			if (style_bg.getVisibility() != View.VISIBLE) {
				style_bg.setVisibility(View.VISIBLE);
			}

			MobclickAgent.onEvent(this, Constants.EVENT_LIGHTOFF);
			break;
		// From the no-water or aroma-time views, these buttons switch the lamp on and move to the
		// lamp panel.
		case R.id.tv_dengguang_queshui:
			setStyle(STYLE_SHOW_QUESHUI_2_SHOW_LAMP_MAIN);
			mLampSwitch = true;
			if (!mLampData.getLampSwitch()) {

				LogUtil.writeDebug("发送开灯命令");
				sendThreadCMD(mLampData.getLampSwitchCMD());
				MobclickAgent.onEvent(this, Constants.EVENT_LIGHTON);
			}

			break;
		case R.id.tv_dengguang_time:
			setStyle(STYLE_SHOW_AROMA_TIME_2_SHOW_LAMP_MAIN);
			mLampSwitch = true;
			if (!mLampData.getLampSwitch()) {

				LogUtil.writeDebug("发送开灯命令");
				sendThreadCMD(mLampData.getLampSwitchCMD());
				MobclickAgent.onEvent(this, Constants.EVENT_LIGHTON);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Maps the device snapshot to a first steady style. Lamp on → lamp panel. Lamp off with aroma
	 * running and water → aroma time. Lamp off with aroma running and no water → no-water view.
	 * Anything else → STYLE_NONE.
	 */
	private void initStyle() {

		final boolean light = mLampData.getLampSwitch();
		final boolean aroma_open = mLampData.getAromaSwitch();

		// Aroma counts as off when no time is left: lamp off, aroma on, leftTime 0 still gives
		// STYLE_NONE.
		if (!light && (!aroma_open || mLampData.getLeftTime() <= 0)) {
			setStyle(STYLE_NONE);
			return;
		}

		if (light) {
			setStyle(STYLE_SHOW_LAMP_MAIN);
		} else {
			if (mLampData.getHaveWater())
				setStyle(STYLE_SHOW_AROMA_TIME);
			else
				setStyle(STYLE_SHOW_QUESHUI);
		}
	}

	/**
	 * Skips the refresh while a write is in progress, while a transition runs (curStyle >= 20),
	 * and during a colour drag. Inside the reconciliation window, local intent wins and mismatches
	 * are resent; outside it, the device state overwrites local state.
	 */
	private void updateStateUI() {

		if (mWriting) {
			LogUtil.writeDebug("正在写,暂不更新UI");
			return;
		}

		if (curStyle >= 20) {
			return;
		}
		if (readyAdjustColor) {
			return;
		}

		LogUtil.writeDebug("canReSendCMD:" + canReSendCMD + "mQingjing:"
				+ mQingjing);

		if (canReSendCMD) {
			updateUIAndReSendCMD();
		} else {
			updateUIFromData();
		}

		// **************低电处理******************
		if (mLampData.isLowBattery() && !mLampData.getBatteryCharge()) {
			// The low-battery screen opens only once until the battery recovers or charging
			// starts.
			if (!hasProcessLowBattery) {
				Intent intent = new Intent(this, LowBatteryActivity.class);
				startActivity(intent);

				hasProcessLowBattery = true;
			}
		} else {
			hasProcessLowBattery = false;
		}

		// **********************文字信息更新****************************
		if (mLampData.getHaveWater() == true) {

			// The countdown total is the aroma timer in minutes × 60. Example: a 30-minute timer
			// gives 1800 s, against which getLeftTime is drawn.
			if (mLampData.getAromaSwitch() && mLampData.getLeftTime() > 0) {
				multi_function_view.setStyle(2);

				int minute = mLampData.getAromaTimer();
				int totalSec = minute * 60;
				multi_function_view.setLeftAndTotalSeconds(
						mLampData.getLeftTime(), totalSec);
			} else {
				multi_function_view.setStyle(3);
			}
			iv_watter.setImageResource(R.drawable.icon_state_youshui);
		} else {
			iv_watter.setImageResource(R.drawable.icon_queshui);
			multi_function_view.setStyle(3);
		}

		// Disables only the button for the current selection, so it cannot be tapped again.
		for (int i = 0; i < iv_lampArr.length; i++) {
			iv_lampArr[i].setEnabled(mQingjing != i);
		}

		tv_qingjing_name.setText(getString(R.string.current_select)
				+ Tools.getQingJingName(this, mQingjing));

		int power = mLampData.getBatteryLevel();
		battery_view.setCurValue(power);
		battery_view.setCharging(mLampData.getBatteryCharge());
		watch_view.setSeconds(mLampData.getLeftTime());

		if (iv_gesture_tip != null) {
			if ((SPEngine.getSPEngine().getGestureStep() < 2 && mQingjing == Constants.QINGJING_ZIDINGYI)
					&& (curStyle == STYLE_SHOW_LAMP_MAIN || curStyle == STYLE_ADJUST_LAMP_PRE)) {
				iv_gesture_tip.setVisibility(View.VISIBLE);
				tv_gesture_tip.setVisibility(View.VISIBLE);
			} else {
				iv_gesture_tip.setVisibility(View.GONE);
				tv_gesture_tip.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * The device is the source of truth here. mLampSwitch, mQingjing and mAromaSwitch are
	 * overwritten from mLampData, and the current steady style is then corrected to match.
	 */
	private void updateUIFromData() {

		/* 设置开关界面 */
		mLampSwitch = mLampData.getLampSwitch();
		// In automatic mode each refresh fades the background from the previous device colour to
		// the new one over 500 ms; when there is no previous colour or no change, it is set
		// directly.
		if (mLampSwitch) {
			// UI设置的时候判断是否为自动
			if (mLampData.getAutoRGB()) {// 自动改变情景

				mQingjing = Constants.QINGJING_JIANBIAN;

				if (curColor != 0) {
					lastColor = curColor;
				}
				curColor = mLampData.getRGB();
				if (lastColor == 0 || lastColor == curColor) {
					setStyleBgColor(curColor);
				} else {

					ValueAnimator anim = ValueAnimator.ofObject(
							new ArgbEvaluator(), lastColor, curColor);
					anim.setDuration(500);
					anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator anim) {

							int newColor = (Integer) anim.getAnimatedValue();
							setStyleBgColor(newColor);
						}
					});
					LogUtil.writeDebug("颜色过渡动画");
					anim.start();

				}

				if (!mLampData.getAutoRGB()) {
					sendThreadCMD(mLampData.getAutoRGBCMD());
				}

				if (style_bg.getVisibility() != View.VISIBLE) {
					style_bg.setVisibility(View.VISIBLE);
				}
				setNormalStyleImage();

			} else {
				// Same preset-versus-custom matching as initData: a colour equal to both a preset
				// and the saved custom colour is shown as custom if custom was the last choice.
				int rgb = mLampData.getRGB();
				mQingjing = Tools.getQingJingByColor(rgb);

				if (mQingjing > 1) {
					int colorSP = SPEngine.getSPEngine().getZdjcolor();
					if (SPEngine.getSPEngine().getQingjing() == Constants.QINGJING_ZIDINGYI
							&& colorSP == rgb) {
						mQingjing = Constants.QINGJING_ZIDINGYI;// 界面上显示自定义
					}
				}

				/*
				 * 单改变灯光为情景的时候，先切换图片再改变情景
				 */

				if (mQingjing > 1) {
					// The preset image set is applied before the preset image changes, then the
					// plain background and overlay are hidden.
					setQingJingStyleImage();
					if (curUriQingJing != mQingjing) {
						int res = Tools.getQingJingVideo(mQingjing);
						if (video_view.getVisibility() != View.VISIBLE) {
							video_view.setVisibility(View.VISIBLE);
						}
						video_view.setImageResource(res);
						curUriQingJing = mQingjing;

					}
					/********************* 以下模式基于情景动画 *************************/
					if (style_bg.getVisibility() != View.GONE) {
						style_bg.setVisibility(View.GONE);
					}

					if (view_mengban.getVisibility() != View.GONE) {
						view_mengban.setVisibility(View.GONE);
					}
				} else {
					curColor = rgb;
					lastColor = rgb;
					setStyleBgColor(rgb);

					if (style_bg.getVisibility() != View.VISIBLE) {
						style_bg.setVisibility(View.VISIBLE);
					}

					if (view_mengban.getVisibility() != View.VISIBLE) {
						view_mengban.setVisibility(View.VISIBLE);
					}
					setNormalStyleImage();

				}
				/********************* 情景动画代码结束 *************************/
			}
		} else {// 灯光关闭

			setStyleBgColor(Constants.DEFAULT_BG_COLOR);
			style_bg.setVisibility(View.VISIBLE);
			view_mengban.setVisibility(View.GONE);
		}

		// 设置雾化界面
		mAromaSwitch = mLampData.getAromaSwitch();

		// 第一次重置雾化时间
		if (!MyApplication.appContext.hasResetAromaMinute) {
			// Once per application process, hasResetAromaMinute is checked. If aroma is off, a
			// 180-minute timer command is queued; if it is already running, it is left alone.
			if (mAromaSwitch) {
				LogUtil.writeDebug("已经是开启雾化，不需要重置");
			} else {
				LogUtil.writeDebug("没有开启雾化，需要重置");
				sendThreadCMD(mLampData.getAromaTimerCMD(180));
			}

			MyApplication.appContext.hasResetAromaMinute = true;
		}

		final boolean haveWater = mLampData.getHaveWater();
		// Each steady style is moved to whatever the device reports. Example: on
		// STYLE_SHOW_LAMP_MAIN with the lamp now off and aroma running, it goes to aroma time when
		// there is water, or to the no-water view when there is none.
		switch (curStyle) {
		case STYLE_NONE:
			if (mLampSwitch) {
				setStyle(STYLE_SHOW_LAMP_MAIN);
				break;
			}
			if (mAromaSwitch && mLampData.getLeftTime() > 0) {

				if (haveWater) {
					setStyle(STYLE_SHOW_AROMA_TIME);
				} else {
					setStyle(STYLE_SHOW_QUESHUI);
				}

			}
			break;
		case STYLE_SHOW_LAMP_MAIN:
			if (!mAromaSwitch || mLampData.getLeftTime() <= 0) {
				if (!mLampSwitch) {
					setStyle(STYLE_NONE);
					break;
				}
			}

			if (!mLampSwitch && mAromaSwitch && mLampData.getLeftTime() > 0) {
				if (haveWater) {
					setStyle(STYLE_SHOW_AROMA_TIME);
				} else {
					setStyle(STYLE_SHOW_QUESHUI);
				}

			}
			break;
		case STYLE_SHOW_AROMA_TIME:
			if (!mAromaSwitch || mLampData.getLeftTime() <= 0) {
				if (!mLampSwitch) {
					setStyle(STYLE_NONE);
					break;
				}

			}
			if (mAromaSwitch && mLampData.getLeftTime() > 0) {
				if (!haveWater) {
					setStyle(STYLE_SHOW_QUESHUI);
				}
			} else if (mLampSwitch) {
				setStyle(STYLE_SHOW_LAMP_MAIN);
			}
			break;
		case STYLE_SHOW_QUESHUI:
			if (haveWater) {
				if ((mAromaSwitch && mLampData.getLeftTime() > 0) || mLampSwitch) {
					break;
				} else {
					setStyle(STYLE_NONE);
				}
			} else {
				// Without water, an aroma switch still reported on is turned off by sending the
				// switch command.
				if (mLampData.getAromaSwitch()) {
					mAromaSwitch = false;
					LogUtil.writeDebug("发送关雾化命令");
					sendThreadCMD(mLampData.getAromaSwitchCMD());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * update界面的同时发现命令没发送成，则重发
	 * 
	 * 需要的条件 canReSendCMD
	 * 
	 * 重发的时候，mAromaSwtich和curStyle的状态互相修正产生一个新的值
	 */
	private void updateUIAndReSendCMD() {
		// Counts queued commands. Because each sendThreadCMD reopens the window, reconciliation
		// repeats on later refreshes until a pass finds nothing to send and clears canReSendCMD.
		int sendCMDCount = 0;
		// ******************** 灯光是否需要发送命令 **********************
		if (mLampSwitch) {
			// 如果灯打开着
			if (!mLampData.getLampSwitch()) {
				sendThreadCMD(mLampData.getLampSwitchCMD());
				sendCMDCount++;
				MobclickAgent.onEvent(this, Constants.EVENT_LIGHTON);
			}
			// RGB
			if (mQingjing == Constants.QINGJING_JIANBIAN) {
				if (curColor != 0) {
					lastColor = curColor;
				}
				curColor = mLampData.getRGB();
				if (lastColor == 0 || lastColor == curColor) {
					setStyleBgColor(curColor);
				} else {

					ValueAnimator anim = ValueAnimator.ofObject(
							new ArgbEvaluator(), lastColor, curColor);
					anim.setDuration(500);
					anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator anim) {

							int newColor = (Integer) anim.getAnimatedValue();
							setStyleBgColor(newColor);
						}
					});
					LogUtil.writeDebug("颜色过渡动画");
					anim.start();

				}

				if (!mLampData.getAutoRGB()) {
					sendThreadCMD(mLampData.getAutoRGBCMD());

					sendCMDCount++;
				}

				style_bg.setVisibility(View.VISIBLE);

				setNormalStyleImage();

			} else {
				if (mLampData.getAutoRGB()) {
					sendThreadCMD(mLampData.getAutoRGBCMD());
					sendCMDCount++;
				}

				// A device colour that matches a different preset is corrected to the selected
				// preset's colour. A device colour that matches no preset is not corrected here.
				int rgb = mLampData.getRGB();
				int qingjing = Tools.getQingJingByColor(rgb);
				// 判断情景是否正常
				if (qingjing > 1 && qingjing != mQingjing) {
					rgb = Tools.getColor(mQingjing);
					sendThreadCMD(mLampData.getRGBCMD(rgb));
					sendCMDCount++;

				}
				LogUtil.writeDebug("mQingjing:" + mQingjing
						+ ",style_bg.getVisibility():"
						+ style_bg.getVisibility() + ",preHideStyleBg"
						+ preHideStyleBg);

				if (mQingjing > 1) {
					setQingJingStyleImage();
					if (curUriQingJing != mQingjing) {
						int res = Tools.getQingJingVideo(mQingjing);
						video_view.setVisibility(View.VISIBLE);

						video_view.setImageResource(res);
						curUriQingJing = mQingjing;

						LogUtil.writeDebug("播放视频");

					}

					// Queues the background hide once, 100 ms later, and only while the background
					// is still visible.
					if (!preHideStyleBg
							&& style_bg.getVisibility() == View.VISIBLE) {
						mHandler.sendEmptyMessageDelayed(MSG_VIDEO_PLAY, 100);
						preHideStyleBg = true;
					}

				} else {

					curColor = rgb;
					lastColor = rgb;
					setStyleBgColor(rgb);
					style_bg.setVisibility(View.VISIBLE);

					setNormalStyleImage();
				}
			}

		} else {// 如果灯关闭着
			if (mLampData.getLampSwitch()) {

				sendThreadCMD(mLampData.getLampSwitchCMD());
				MobclickAgent.onEvent(this, Constants.EVENT_LIGHTOFF);

				sendCMDCount++;
			}
			setStyleBgColor(Constants.DEFAULT_BG_COLOR);
			view_mengban.setVisibility(View.GONE);
			style_bg.setVisibility(View.VISIBLE);
		}

		// 雾化是否需要发送命令
		if (mAromaSwitch) {
			if (!mLampData.getAromaSwitch()) {
				LogUtil.writeDebug("自动发送开雾化命令");
				sendThreadCMD(mLampData.getAromaSwitchCMD());

				MobclickAgent.onEvent(mThis, Constants.EVENT_OPENFOG);
				sendCMDCount++;
			}
		} else {
			if (mLampData.getAromaSwitch()) {
				sendThreadCMD(mLampData.getAromaSwitchCMD());
				MobclickAgent.onEvent(mThis, Constants.EVENT_CLOSEFOG);
				sendCMDCount++;
			}
		}

		// The current steady style overrides the switches. STYLE_NONE forces the lamp off, and
		// aroma off if more than 2 s remain. The lamp panel forces the lamp on. Aroma time forces
		// aroma on if more than 2 s remain.
		switch (curStyle) {

		case STYLE_NONE:
			mLampSwitch = false;
			if (mLampData.getLampSwitch()) {
				sendThreadCMD(mLampData.getLampSwitchCMD());
				MobclickAgent.onEvent(this, Constants.EVENT_LIGHTOFF);

				sendCMDCount++;
			}

			if (mLampData.getAromaSwitch() && mLampData.getLeftTime() > 2) {
				LogUtil.writeDebug("发送关雾化命令");
				sendThreadCMD(mLampData.getAromaSwitchCMD());
				MobclickAgent.onEvent(mThis, Constants.EVENT_CLOSEFOG);
				sendCMDCount++;
			}

			break;
		case STYLE_SHOW_LAMP_MAIN:
			mLampSwitch = true;
			if (!mLampData.getLampSwitch()) {
				sendThreadCMD(mLampData.getLampSwitchCMD());
				MobclickAgent.onEvent(this, Constants.EVENT_LIGHTON);

				sendCMDCount++;
			}
			break;
		case STYLE_SHOW_AROMA_TIME:
			mAromaSwitch = true;
			if (!mLampData.getAromaSwitch() && mLampData.getLeftTime() > 2) {
				LogUtil.writeDebug("自动重发开雾化命令");
				sendThreadCMD(mLampData.getAromaSwitchCMD());
				MobclickAgent.onEvent(mThis, Constants.EVENT_OPENFOG);
				sendCMDCount++;

			}
			break;

		default:
			break;
		}
		if (sendCMDCount == 0) {
			LogUtil.writeDebug("数据对上了，不需要再重发");
			canReSendCMD = false;
		}
	}

	/**
	 * The UI is refreshed first, from data that does not yet reflect this command; the command
	 * then joins the queue.
	 */
	private void sendAppCMD(byte[] cmd) {

		updateStateUI();
		sendThreadCMD(cmd);
	}

	/**
	 * If the service has no instance, it is started with the saved address and this command is
	 * dropped. Otherwise the command is written, followed by a read-back 15 ms later unless a drag
	 * is in progress, and the reconciliation window is reopened.
	 */
	private void sendThreadCMD(final byte[] cmd) {

		writeCMDPool.execute(new Runnable() {

			@Override
			public void run() {
				BluetoothLeService mBLE = BluetoothLeService.getInstance();
				if (mBLE != null) {
					mWriting = true;
					// This polls every 10 ms until checkGatt passes. Later commands and reads wait
					// behind it meanwhile, so a link not ready within CONNECT_PERIOD drops the
					// command.
					long waitEnd = System.currentTimeMillis() + CONNECT_PERIOD;
					while (true) {
						if (mBLE.checkGatt()) {
							break;
						} else if (System.currentTimeMillis() > waitEnd) {
							mWriting = false;
							return;
						} else {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					mBLE.sendAppCMD(cmd);

					// During a colour drag, reading the device is skipped, because an older colour
					// echoed back would fight the drag.
					if (!readyAdjustColor) {// 在调色状态下不读取
						try {
							Thread.sleep(15);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						BluetoothLeService mBLE_1 = BluetoothLeService
								.getInstance();

						if (mBLE_1 != null) {
							mReading = true;
							mBLE_1.readCharacteristic();
							mReading = false;
						}
					}

					mWriting = false;

					// 4s后若收不到响应状态无效
					canReSendCMD = true;
					// Removing first restarts the 4 s window from this write instead of the first
					// write of a burst.
					mHandler.removeMessages(MSG_RESEND_CMD);
					mHandler.sendEmptyMessageDelayed(MSG_RESEND_CMD,
							RESEND_CMD_PERIOD);
				} else {
					Intent gattServiceIntent = new Intent(mThis,
							BluetoothLeService.class);
					gattServiceIntent.putExtra(Constants.EXTRA_ADDRESS,
							mDeviceAddress);
					startService(gattServiceIntent);
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set before the isRecreate check, so it runs even on a recreated instance that is about
		// to leave.
		tv_guandeng.setText(getResources().getString(R.string.light_off));

		if (isRecreate)
			return;

		// Refreshes the address from the live service, so later reconnects target the device
		// actually connected.
		BluetoothLeService mBLE = BluetoothLeService.getInstance();

		if (mBLE != null) {
			mDeviceAddress = mBLE.getBluetoothDeviceAddress();
		}

		MobclickAgent.onResume(this);

		battery_view.setCharging(mLampData.getBatteryCharge());
		mBrightness = SPEngine.getSPEngine().getBrightness();

		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		// The screen stays only if the adapter is on and the app is connected or reconnecting;
		// otherwise it restarts Bluetooth and returns to the scan screen. The receiver is
		// registered once and kept until onDestroy.
		if ((bluetoothManager.getAdapter().isEnabled())
				&& (MyApplication.appContext.mConnected || reConnecting)) {
			if (mGattUpdateReceiver == null) {
				mGattUpdateReceiver = new GattUpdateReceiver();
				registerReceiver(mGattUpdateReceiver,
						makeGattUpdateIntentFilter());
			}

			if (hasOnPause) {
			}

			updateStateUI();
			startRefreshTimer();

		} else {
			SystemUtil.restartBluetooth(getApplicationContext());
			Intent intent = new Intent(this, ScanDeviceActivity.class);
			intent.putExtra(ScanDeviceActivity.EXTRA_STATE, ScanDeviceActivity.STATE_DISCONNECT);
			intent.putExtra(Constants.EXTRA_ADDRESS, mDeviceAddress);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		hasOnPause = true;

		// Brightness is saved here, so the next session restores the last drag level.
		SPEngine.getSPEngine().setBrightness(mBrightness);

		battery_view.setCharging(false);
		Activity actLowBattery = ActivityTack.getInstanse().getActivityByClass(
				LowBatteryActivity.class);
		LogUtil.writeDebug("onPause activity:" + actLowBattery);
		// Reads keep running in the background while the low-battery screen is open or the battery
		// is low, so the state stays current; otherwise polling stops until onResume.
		if (actLowBattery == null && !mLampData.isLowBattery()) {
			stopRefreshTimer();
		}
	}

	private void startRefreshTimer() {
		// Cancels any running timer first, so repeated calls never leave two timers polling.
		stopRefreshTimer();

		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				writeCMDPool.execute(new Runnable() {

					@Override
					public void run() {

						// Each tick queues its read on the write executor, so it waits behind
						// pending writes. The read is skipped during a drag, while the link is not
						// ready, or while a write is in progress.
						if (readyAdjustColor) {
							return;
						}

						BluetoothLeService mBLE = BluetoothLeService
								.getInstance();
						// Every read arms a 4 s timeout, and the next ACTION_DATA_READ broadcast
						// removes all pending copies.
						if (mBLE != null && mBLE.checkGatt() && !mWriting) {
							mReading = true;
							mHandler.sendEmptyMessageDelayed(
									MSG_READ_DATA_OUTTIME, READ_OUTTIME);

							LogUtil.writeDebug("开始读数据");
							mBLE.readCharacteristic();
							mReading = false;
						}
					}
				});

			}
		}, REFRESH_PERIOD, REFRESH_PERIOD);
	}

	private void stopRefreshTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Only connect, disconnect and data-read broadcasts are received.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothLeService.ACTION_DATA_READ);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		return intentFilter;
	}

	private void reConnecte() {
		if (reConnecting || isFinishing()) {
			return;
		}
		LogUtil.writeDebug("重新连接");
		reConnecting = true;
		Intent intent = new Intent(this, BluetoothLeService.class);
		intent.putExtra(Constants.EXTRA_ADDRESS, mDeviceAddress);
		startService(intent);

		mHandler.sendEmptyMessageDelayed(MSG_CONNECT_OUTTIME, CONNECT_PERIOD);

	}

	/**
	 * Connected cancels the reconnect timeout and resumes polling. Disconnected behaves like a
	 * read timeout. A data read clears the read timeout and, for the aroma state characteristic,
	 * runs the firmware check, the water check and a UI refresh.
	 */
	class GattUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
				LogUtil.writeDebug("重连成功");
				reConnecting = false;
				mHandler.removeMessages(MSG_CONNECT_OUTTIME);
				startRefreshTimer();

			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED
					.equals(action)) {
				stopRefreshTimer();

				BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
				if (bluetoothManager.getAdapter().isEnabled()) {
					reConnecte();
				} else {
					reConnecting = false;
					MyApplication.appContext.mConnected = false;
					stopService(new Intent(mThis, BluetoothLeService.class));

					ActivityTack.getInstanse().finishAll();
					SystemUtil.restartBluetooth(getApplicationContext());
					intent = new Intent(mThis, ScanDeviceActivity.class);
					intent.putExtra(ScanDeviceActivity.EXTRA_STATE, ScanDeviceActivity.STATE_DISCONNECT);
					intent.putExtra(Constants.EXTRA_ADDRESS, mDeviceAddress);
					mThis.startActivity(intent);
				}

			} else if (BluetoothLeService.ACTION_DATA_READ.equals(action)) {
				LogUtil.writeDebug("移除超时定时器");
				mHandler.removeMessages(MSG_READ_DATA_OUTTIME);
				readOutTime = false;
				// 数据接收后的处理
				String uuidStr = intent
						.getStringExtra(BluetoothLeService.EXTRA_UUID);
				// Only the aroma state characteristic triggers processing; reads of other UUIDs
				// just clear the timeout.
				if (BleDevUUID.UUID_AROMA_STATE
						.equals(UUID.fromString(uuidStr))) {
					initUpdate();
					// Outside a reconciliation window, a missing-water report turns aroma off and
					// opens the window, and an open aroma-time view crossfades to the no-water
					// view.
					if (!mLampData.getHaveWater() && !canReSendCMD) {
						// 数据接收完成后的check
						if (mLampData.getAromaSwitch()) {
							mAromaSwitch = false;
							LogUtil.writeDebug("ACTION_DATA_READ 发送关雾化命令");
							sendThreadCMD(mLampData.getAromaSwitchCMD());
							canReSendCMD = true;
						}

						if (curStyle == STYLE_SHOW_AROMA_TIME) {
							setStyle(STYLE_SHOW_QUESHUI);

							ll_style_adjust_time.startAnimation(animAlphaExit);
							ll_style_show_queshui.startAnimation(animAlphaEnter);
						}

					}

					// Refreshes only while resumed, or during reconciliation so that resends
					// continue.
					if (curLifeCycle == onResume || canReSendCMD) {
						updateStateUI();
					}
				}

			}
		}
	}

	@Override
	public void onBackPressed() {
		// ***************************** 双击处理 *******************************
		long secondTime = System.currentTimeMillis();
		// Two presses within 2 s exit. Example: a press at 0 ms shows the toast, one at 1500 ms
		// exits, and one at 2500 ms would only show the toast again.
		if (secondTime - firstTime > 2000) {
			ToastUtil.showToastShort(this,
					getResources().getString(R.string.click_next_exit));
			firstTime = secondTime;
		} else {
			MyApplication.appContext.exitApp(0);
		}
	}

	/**
	 * The tapped view is disabled at once so a double tap cannot queue two commands. After the
	 * switch, the selection is saved and every button except the selected one is re-enabled.
	 */
	class LampQingJingClickListener implements View.OnClickListener {

		@Override
		public synchronized void onClick(View v) {

			v.setEnabled(false);

			switch (v.getId()) {
			// Automatic mode shows the last hue with current brightness as a static background.
			// The auto command is queued only if the device is not already in automatic mode.
			case R.id.iv_lamp_jianbian:
				mQingjing = Constants.QINGJING_JIANBIAN;

				tv_qingjing_name.setText(getResources().getString(
						R.string.current_select)
						+ Tools.getQingJingName(MainActivity.this, mQingjing));

				view_mengban.setVisibility(View.VISIBLE);
				style_bg.setVisibility(View.VISIBLE);
				setStyleBgColor(Color.HSVToColor(mHsv));

				setNormalStyleImage();

				style_bg.setVisibility(View.VISIBLE);

				if (iv_gesture_tip != null) {
					iv_gesture_tip.setVisibility(View.GONE);
					tv_gesture_tip.setVisibility(View.GONE);
				}

				if (!mLampData.getAutoRGB()) {
					sendThreadCMD(mLampData.getAutoRGBCMD());
				}

				Map<String, String> map = new HashMap<String, String>();
				map.put("scene", Tools.getQingJingName(MainActivity.this,
						mQingjing));
				MobclickAgent.onEvent(mThis, Constants.EVENT_SELECTSCENE, map);
				break;

			// Restores the saved custom colour. If it equals DEFAULT_LIGHT_COLOR, its hue is kept
			// and saturation and value are re-derived from brightness before the colour is shown
			// and sent.
			case R.id.iv_lamp_zidingyi:
				mQingjing = Constants.QINGJING_ZIDINGYI;

				tv_qingjing_name.setText(getResources().getString(
						R.string.current_select)
						+ Tools.getQingJingName(MainActivity.this, mQingjing));

				view_mengban.setVisibility(View.VISIBLE);
				setNormalStyleImage();

				curColor = SPEngine.getSPEngine().getZdjcolor();
				Color.colorToHSV(curColor, mHsv);
				if (curColor == Constants.DEFAULT_LIGHT_COLOR) {
					mHsv[1] = 1.5f - mBrightness;
					mHsv[2] = mBrightness;
					curColor = Color.HSVToColor(mHsv);
				}
				style_bg.setVisibility(View.VISIBLE);
				setStyleBgColor(curColor);

				style_bg.setVisibility(View.VISIBLE);

				if (iv_gesture_tip != null) {
					if ((SPEngine.getSPEngine().getGestureStep() < 2 && mQingjing == Constants.QINGJING_ZIDINGYI)) {
						iv_gesture_tip.setVisibility(View.VISIBLE);
						tv_gesture_tip.setVisibility(View.VISIBLE);
					} else {
						iv_gesture_tip.setVisibility(View.GONE);
						tv_gesture_tip.setVisibility(View.GONE);
					}
				}

				LogUtil.writeDebug("设置自定义颜色:"
						+ Integer.toHexString(curColor));
				sendThreadCMD(mLampData.getRGBCMD(curColor));
				Map<String, String> map0 = new HashMap<String, String>();
				map0.put("scene", Tools.getQingJingName(MainActivity.this,
						mQingjing));
				MobclickAgent.onEvent(mThis, Constants.EVENT_SELECTSCENE, map0);
				break;
			case R.id.iv_lamp_sun:
				setQingJingStyle(Constants.QINGJING_SUN);
				break;
			case R.id.iv_lamp_sleep:
				setQingJingStyle(Constants.QINGJING_SLEEP);
				break;
			case R.id.iv_lamp_reader:
				setQingJingStyle(Constants.QINGJING_REDER);
				break;
			case R.id.iv_lamp_clear:
				setQingJingStyle(Constants.QINGJING_CLEAR);
				break;
			case R.id.iv_lamp_moon:
				setQingJingStyle(Constants.QINGJING_MOON);
				break;
			case R.id.iv_lamp_love:
				setQingJingStyle(Constants.QINGJING_LOVE);
				break;
			case R.id.iv_lamp_sexy:
				setQingJingStyle(Constants.QINGJING_SEXY);
				break;
			case R.id.iv_lamp_hot:
				setQingJingStyle(Constants.QINGJING_HOT);
				break;
			}

			SPEngine.getSPEngine().setQingjing(mQingjing);

			for (int i = 0; i < iv_lampArr.length; i++) {
				iv_lampArr[i].setEnabled(mQingjing != i);
			}
		}
	}

	/**
	 * Queues the fixed colour of the preset from Tools.getColor, loads its image, and if the plain
	 * background is showing, hides it 1000 ms later through MSG_VIDEO_PLAY.
	 */
	private void setQingJingStyle(int qingjing) {
		mQingjing = qingjing;

		setQingJingStyleImage();

		if (iv_gesture_tip != null) {
			iv_gesture_tip.setVisibility(View.GONE);
			tv_gesture_tip.setVisibility(View.GONE);
		}

		tv_qingjing_name.setText(getResources().getString(
				R.string.current_select)
				+ Tools.getQingJingName(MainActivity.this, mQingjing));

		SPEngine.getSPEngine().setQingjing(qingjing);
		LogUtil.writeDebug("设置情景颜色:"
				+ "0x" + Integer.toHexString(Tools.getColor(mQingjing)));
		sendThreadCMD(mLampData.getRGBCMD(Tools.getColor(mQingjing)));

		int res = Tools.getQingJingVideo(mQingjing);
		video_view.setVisibility(View.VISIBLE);
		video_view.setImageResource(res);

		curUriQingJing = mQingjing;

		if (style_bg.getVisibility() == View.VISIBLE) {
			mHandler.sendEmptyMessageDelayed(MSG_VIDEO_PLAY,
					RESEND_CMD_PERIOD / 4);

			preHideStyleBg = true;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("scene", Tools.getQingJingName(MainActivity.this, mQingjing));
		MobclickAgent.onEvent(mThis, Constants.EVENT_SELECTSCENE, map);

	}

	/**
	 * Handles drags on the lamp panel. A drag is acted on only if it began on the lamp panel in
	 * custom mode; the first movement past touchSlop fixes it as horizontal (hue) or vertical
	 * (brightness) for the rest of the gesture.
	 */
	class ColorTouchListener implements View.OnTouchListener {

		/**
		 * styleDown remembers the style at touch-down, because setStyle moves curStyle to
		 * STYLE_ADJUST_LAMP_PRE on the same event.
		 */
		private int styleDown;
		float downX;
		float downY;
		float lastX;
		float lastY;

		public ColorTouchListener() {
			// A 100 dp upward drag changes brightness by 1.0; since brightness spans 0.5–1, about
			// 50 dp covers the whole range.
			totalVertical = UIUtil.dp2px(MainActivity.this, 100);
		}

		/**
		 * 方向，0表示还未标明方向，1表示纵向滑动，2表示横向滑动
		 */
		byte direct;
		final byte VERTICAL = 1;
		final byte HORIZONTAL = 2;
		int totalVertical;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// Returning true on down is needed to get later move and up events. A drag that
				// does not qualify then returns false on each move.
				styleDown = curStyle;
				if (styleDown == STYLE_SHOW_LAMP_MAIN && mQingjing == Constants.QINGJING_ZIDINGYI) {
					// Stops reads before the layout changes, so no refresh lands mid-drag.
					// ACTION_UP or ACTION_CANCEL restarts the timer.
					readyAdjustColor = true;
					stopRefreshTimer();

					setStyle(STYLE_ADJUST_LAMP_PRE);
					ll_style_show_lamp_top.startAnimation(animTopOut);
					multi_function_view.startAnimation(animBottomOut);
				}

				direct = 0;

				downX = event.getX();
				downY = event.getY();

				lastX = downX;
				lastY = downY;

				return true;
			case MotionEvent.ACTION_MOVE:
				if (styleDown != STYLE_SHOW_LAMP_MAIN || mQingjing != Constants.QINGJING_ZIDINGYI) {
					return false;
				}

				float y = event.getY();
				float x = event.getX();

				if (direct == 0) {
					float subX = x - downX;

					float subY = y - downY;
					subX = Math.abs(subX);
					subY = Math.abs(subY);

					// Direction is chosen by the larger axis once either axis passes touchSlop.
					// Example: with a slop of 16 px, a move of (20, 5) locks horizontal; a move of
					// (10, 12) stays undecided.
					if (subX > touchSlop || subY > touchSlop) {
						if (subX > subY) {
							setStyle(STYLE_ADJUST_HUE);
							direct = HORIZONTAL;
						} else {
							setStyle(STYLE_ADJUST_BIRGHTNESS);
							direct = VERTICAL;
						}
					}
				}
				if (direct == HORIZONTAL) {
					if (iv_gesture_tip != null) {
						iv_gesture_tip.setVisibility(View.GONE);
						tv_gesture_tip.setVisibility(View.GONE);

						int gesture_step = SPEngine.getSPEngine()
								.getGestureStep();
						// The first horizontal drag advances the tutorial from step 0 to 1 and
						// swaps the tip to the vertical hint.
						if (gesture_step < 1) {
							SPEngine.getSPEngine().setGestureStep(1);

							iv_gesture_tip
									.setImageResource(R.drawable.gesture_vertical);

							tv_gesture_tip.setText(getResources().getString(
									R.string.chang_color_v));
						}
					}

					float changeX = x - lastX;

					// The panel width minus two slops equals one full hue turn. Example: width
					// 1000 px, slop 20 px → 960 px per 360°, so a 48 px move adds 18°. The result
					// wraps back into 0–360.
					float hue = 360.0f * changeX
							/ (ll_style_show_lamp_main.getWidth() - touchSlop
									* 2);
					mHsv[0] += hue;
					if (mHsv[0] > 360) {
						mHsv[0] = mHsv[0] - 360;
					} else if (mHsv[0] < 0) {
						mHsv[0] = mHsv[0] + 360;
					}
					color_view.updateColorSelection(mHsv[0]);
				}

				if (direct == VERTICAL) {
					if (iv_gesture_tip != null) {
						// A vertical drag finishes the tutorial (step 1 → 2) and hides the tip.
						if (SPEngine.getSPEngine().getGestureStep() == 1) {
							SPEngine.getSPEngine().setGestureStep(2);
						}
						iv_gesture_tip.setVisibility(View.GONE);
						tv_gesture_tip.setVisibility(View.GONE);
					}

					float changeY = y - lastY;
					// 向上滑动为正
					float changeper = -changeY / totalVertical;

					// Upward movement is positive. Example: with totalVertical at 300 px, a 30 px
					// move up adds 0.1 brightness, clamped at 1. Downward moves are clamped at
					// 0.5, not 0.
					int colorRGB = 0;

					if (changeper > 0 && mBrightness < 1) {
						mBrightness += changeper;
						if (mBrightness > 1) {
							mBrightness = 1;
						}

						// Saturation falls as brightness rises: b = 1 gives saturation 0.5, and b
						// = 0.5 gives full saturation.
						mHsv[1] = 1.5f - mBrightness;
						mHsv[2] = mBrightness;

						curColor = Color.HSVToColor(mHsv);
						lastColor = curColor;
						colorRGB = curColor;
						SPEngine.getSPEngine().setZdjcolor(curColor);
						setStyleBgColor(colorRGB);

						long current = System.currentTimeMillis();
						// Intermediate colours are throttled like the ring listener; the final
						// colour is caught on ACTION_UP through lastCMDColor.
						if (Math.abs(current - lastSetColorTime) > SET_COLOR_PERIOD) {
							LogUtil.writeDebug("发送颜色命令 :"
									+ Integer.toHexString(colorRGB));
							lastSetColorTime = current;

							SPEngine.getSPEngine().setZdjcolor(curColor);
							lastCMDColor = curColor;
							sendThreadCMD(mLampData.getRGBCMD(colorRGB));
						} else {
							LogUtil.writeDebug("颜色变化太快");
						}

					} else if (changeper < 0 && mBrightness > 0) {
						mBrightness += changeper;
						if (mBrightness < 0.5) {
							mBrightness = 0.5f;
						}

						mHsv[1] = 1.5f - mBrightness;
						mHsv[2] = mBrightness;
						curColor = Color.HSVToColor(mHsv);
						lastColor = curColor;

						colorRGB = curColor;
						SPEngine.getSPEngine().setZdjcolor(curColor);
						setStyleBgColor(colorRGB);

						long current = System.currentTimeMillis();
						if (Math.abs(current - lastSetColorTime) > SET_COLOR_PERIOD) {
							LogUtil.writeDebug("发送颜色命令 :"
									+ Integer.toHexString(colorRGB));
							lastSetColorTime = current;

							SPEngine.getSPEngine().setZdjcolor(curColor);
							lastCMDColor = curColor;

							sendThreadCMD(mLampData.getRGBCMD(colorRGB));
						} else {
							LogUtil.writeDebug("颜色变化太快");
						}

					}

				}

				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The drag flag is cleared before the layout and command changes, so the write
				// below reads the device back.
				readyAdjustColor = false;
				if (styleDown == STYLE_SHOW_LAMP_MAIN && mQingjing == Constants.QINGJING_ZIDINGYI) {

					setStyle(STYLE_SHOW_LAMP_MAIN);
					multi_function_view.startAnimation(animBottomIn);
					ll_style_show_lamp_top.startAnimation(animTopIn);
					rl_state_bar.startAnimation(animTopIn);

					// Sends the final colour only if the throttle skipped it. The analytics event
					// records it as hex R, G and B parts.
					if (lastCMDColor != curColor) {
						lastCMDColor = curColor;
						LogUtil.writeDebug("Up的时候发送命令");
						sendThreadCMD(mLampData.getRGBCMD(curColor));
						Map<String, String> map = new HashMap<String, String>();
						StringBuilder builder = new StringBuilder();
						builder.append("R:" + Integer.toHexString(Color.red(curColor)));
						builder.append(" G:" + Integer.toHexString(Color.green(curColor)));
						builder.append(" B:" + Integer.toHexString(Color.blue(curColor)));
						map.put(Constants.KEY_RGB, builder.toString());

						MobclickAgent.onEvent(mThis, Constants.EVENT_DIYCOLOR, map);
						LogUtil.writeDebug("统计自定义颜色:" + builder);

					}
				}

				// Restarts polling after every gesture, including ones that were not colour drags.
				startRefreshTimer();

				break;
			}

			// Returns false for move, up and cancel, so the view's own handling still runs.
			return false;
		}
	}

	/**
	 * 设置背景颜色，亮度 gray = R * 0.299 + G * 0.587 + B * 0.114 过高时显示文字遮罩
	 */
	private void setStyleBgColor(int rgb) {
		// Luma decides whether the text mask is needed. Example: yellow (255, 255, 0) gives 76.2 +
		// 149.7 = 225.9 > 200 → mask; pure red gives 76.2 → no mask.
		double y = Color.red(rgb) * 0.299 + Color.green(rgb) * 0.587
				+ Color.blue(rgb) * 0.114;
		LogUtil.writeDebug("setStyleBgColor 0x" + Integer.toHexString(rgb)
				+ ",y:" + y);
		// The mask is added only in automatic or custom mode, where the background is a plain
		// colour, but a dark colour removes it in any mode.
		if (y > 200) {
			if (mQingjing == Constants.QINGJING_JIANBIAN || mQingjing == Constants.QINGJING_ZIDINGYI) {
				if (text_mask.getVisibility() != View.VISIBLE) {
					text_mask.setVisibility(View.VISIBLE);
					text_mask.startAnimation(animAlphaEnter);
				}
			}
		} else {
			if (text_mask.getVisibility() != View.GONE) {
				text_mask.setVisibility(View.GONE);
				text_mask.startAnimation(animAlphaExit);
			}
		}

		style_bg.setBackgroundColor(rgb);
	}

	class MyAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the reconnect timeout stops it from closing activities after this one is gone.
		if (mHandler != null) {
			mHandler.removeMessages(MSG_CONNECT_OUTTIME);
		}

		if (mGattUpdateReceiver != null) {
			unregisterReceiver(mGattUpdateReceiver);
			mGattUpdateReceiver = null;
		}

		stopRefreshTimer();
		if (writeCMDPool != null) {
			// shutdown lets already queued tasks finish but accepts no new ones.
			writeCMDPool.shutdown();
		}
	}

	/**
	 * Key events are consumed while a transition runs, so back and other keys cannot interrupt a
	 * half-finished layout change.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (curStyle >= 20) {
			// 正在进行交互动画，不能响应KeyEvent
			LogUtil.writeDebug("正在进行交互动画，不能响应KeyEvent");
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * During a transition, every touch is consumed. While reconnecting or after a read timeout,
	 * only ACTION_DOWN is consumed, with a toast, so no new gesture can start.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (curStyle >= 20) {
			// 正在进行交互动画，不能响应MotionEvent
			LogUtil.writeDebug("正在进行交互动画，不能响应MotionEvent");
			return true;
		}

		if (reConnecting || readOutTime) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				ToastUtil.showToastShort(this,
						getString(R.string.isconnecting));
				return true;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The layout's button size in dp; initData shrinks the buttons only when the screen fits less
	 * than this.
	 */
	final int imgDefaultDp = 66;

	/**
	 * Both image arrays are indexed in the same order as iv_lampArr.
	 */
	private int[] resImgNormal = { R.drawable.normal_jianbian_selector,
			R.drawable.normal_zidingyi_selector, R.drawable.normal_sun_selector,
			R.drawable.normal_sleep_selector,
			R.drawable.normal_reader_selector, R.drawable.normal_clear_selector,
			R.drawable.normal_moon_selector, R.drawable.normal_love_selector,
			R.drawable.normal_sexy_selector, R.drawable.normal_hot_selector, };

	private int[] resImgQingJing = { R.drawable.qingjing_jianbian_selector,
			R.drawable.qingjing_zidingyi_selector,
			R.drawable.qingjing_sun_selector,
			R.drawable.qingjing_sleep_selector,
			R.drawable.qingjing_reader_selector,
			R.drawable.qingjing_clear_selector,
			R.drawable.qingjing_moon_selector, R.drawable.qingjing_love_selector,
			R.drawable.qingjing_sexy_selector, R.drawable.qingjing_hot_selector, };

	private int curImageStyle = -1;

	/**
	 * Steady styles are 1–7, and transitions start at 20; the >= 20 checks depend on keeping new
	 * transitions at 20 or above.
	 */
	final int STYLE_NONE = 1;

	final int STYLE_SHOW_LAMP_MAIN = 2;
	final int STYLE_SHOW_AROMA_TIME = 3;
	final int STYLE_SHOW_QUESHUI = 4;

	final int STYLE_ADJUST_LAMP_PRE = 5;
	final int STYLE_ADJUST_HUE = 6;
	final int STYLE_ADJUST_BIRGHTNESS = 7;

	final int STYLE_SHOW_LAMP_MAIN_2_NONE = 20;
	final int STYLE_SHOW_LAMP_MAIN_2_SHOW_AROMA_TIME = 22;
	final int STYLE_SHOW_LAMP_MAIN_2_SHOW_QUESHUI = 23;

	final int STYLE_NONE_2_SHOW_LAMP_MAIN = 24;
	final int STYLE_NONE_2_SHOW_AROMA_TIME = 25;
	final int STYLE_NONE_2_SHOW_QUESHUI = 26;

	final int STYLE_SHOW_AROMA_TIME_2_NONE = 27;
	final int STYLE_SHOW_AROMA_TIME_2_SHOW_LAMP_MAIN = 28;
	final int STYLE_SHOW_QUESHUI_2_SHOW_LAMP_MAIN = 29;

	/* ---------------------自动下载固件相关----------------------------- */
	private String AromaLamp_ImgA_Url = "http://firmware.example/AromaLamp_ImgA.bin";
	/**
	 * Firmware image sources used by isNeedUpDate when a newer version is found.
	 */
	private String AromaLamp_ImgB_Url = "http://firmware.example/AromaLamp_ImgB.bin";

	/**
	 * mFileDir is set by isNeedUpDate before it starts the downloads that write into it.
	 */
	private File mFileDir;

	/**
	 * Creates the target file if it is missing, then has xUtils save the response body to that
	 * path. The outcome is only logged. DownloadAroma_B does the same for the second image.
	 */
	private void DownloadAroma_A(String url, String fileName) {

		File file = new File(mFileDir, fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();// 若文件不存在创建一个新的文件
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		String productFileName = file.getAbsolutePath();// 获取文件名

		// 得到http
		RequestParams params = new RequestParams(url);
		// 设置下载文件保存地址
		params.setSaveFilePath(productFileName);
		// 使用get下载文件
		x.http().get(params, new Callback.CommonCallback<File>() {

			@Override
			public void onSuccess(File file) {
				LogUtil.writeDebug("下载固件A成功");
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.writeDebug("下载固件A失败");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
		});
	}

	private void DownloadAroma_B(String url, String fileName) {

		File file = new File(mFileDir, fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();// 若文件不存在创建一个新的文件
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		String productFileName = file.getAbsolutePath();// 获取文件名

		// 得到http
		RequestParams params = new RequestParams(url);
		// 设置下载文件保存地址
		params.setSaveFilePath(productFileName);
		// 使用get下载文件
		x.http().get(params, new Callback.CommonCallback<File>() {

			@Override
			public void onSuccess(File file) {
				LogUtil.writeDebug("下载固件B成功");
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.writeDebug("下载固件B失败");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
		});
	}

	/** 每次连接只检查一次 */
	private boolean hasCheckUpdate;

	// 版本更新
	private void initUpdate() {
		// Called on every aroma-state read. It waits until the device has reported a firmware
		// version, then checks once for the life of this activity.
		if (hasCheckUpdate || TextUtils.isEmpty(mLampData.getFwversion())) {
			return;
		}
		hasCheckUpdate = true;
		isNeedUpDate();
	}

	/**
	 * Makes sure the folder exists as a directory, fetches a JSON version file, and compares its
	 * version with the device's. If they differ, it downloads both firmware images and offers to
	 * open UpdateActivity.
	 */
	private void isNeedUpDate() {

		// 固件存放的文件夹
		mFileDir = new File(getFilesDir()
				.getAbsolutePath(), "DairFolder");
		if (!mFileDir.exists()) {
			mFileDir.mkdirs(); // 创建文件夹
		}
		// 判断是文件还是文件夹
		if (mFileDir.isFile()) {
			// A plain file at the folder path is replaced with a directory, so the downloads can
			// write into it.
			mFileDir.delete();
			mFileDir.mkdirs();
		}

		String url = "http://firmware.example/AromaLamp_Version.txt";

		RequestParams params = new RequestParams(url);

		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject j = new JSONObject(s);
					String ver = j.getString("version");
					String update_desc = j.getString("update_desc");
					// The server version is stored on the shared AromaLampData before the
					// comparison.
					AromaLampData.getInstance().setServer_version(ver);

					LogUtil.writeDebug("version = "
							+ AromaLampData.getInstance().getFwversion());

					// Version strings are read as six leading digits plus a seventh-character
					// type. Example: device 100105A vs server 100106A → 100105 < 100106, so an
					// update is offered; equal digits with types A and B also offer one.
					int fw_big_ver = Integer.valueOf(AromaLampData
							.getInstance().getFwversion().substring(0, 6));
					int ser_big_ver = Integer.valueOf(ver.substring(0, 6));
					String fw_type = AromaLampData.getInstance().getFwversion()
							.substring(6, 7);
					String ser_type = ver.substring(6, 7);
					// In the test below, && binds tighter than ||. It therefore means (device
					// version known and older digits) or (same digits and a different type).
					LogUtil.writeDebug("fw_type = " + fw_type + "/////////"
							+ "ser_typr = " + ser_type);

					// 版本不同时
					if (!TextUtils.isEmpty(AromaLampData.getInstance()
							.getFwversion())
							&& fw_big_ver < ser_big_ver
							|| (fw_big_ver == ser_big_ver && !fw_type
									.equals(ser_type))) {

						// 先进行启动线程下载固件
						new Thread(new Runnable() {
							@Override
							public void run() {
								DownloadAroma_A(AromaLamp_ImgA_Url,
										"AromaLamp_ImgA.bin");
								DownloadAroma_B(AromaLamp_ImgB_Url,
										"AromaLamp_ImgB.bin");
							}
						}).start();

						// The dialog opens while the downloads run; choosing upgrade opens
						// UpdateActivity, and the other button does nothing.
						IDialog.getInstance().showChooseDialog(
								MainActivity.this, "提示", update_desc, "暂不升级",
								"升级", new DialogCallBack() {

									@Override
									public void onClick(int buttonId) {
										if (buttonId == IDialog.YES) {
											Intent intent = new Intent();
											intent.setClass(MainActivity.this,
													UpdateActivity.class);
											startActivity(intent);
										}
									}

								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

}
