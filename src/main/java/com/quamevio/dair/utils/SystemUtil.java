/*
 * Static helpers for device and platform facts: SDK level checks, comparing the app's signatures
 * with a supplied one, emulator, tablet and build-field inspection, vibration, a status-bar tweak
 * done through reflection, and a delayed Bluetooth restart. isMIUIV6 caches its answer in two
 * static flags so the system property is read at most once per process, and setStatusBarDarkMode
 * changes window flags only after that check passes. restartBluetooth works on background threads
 * and checks MyApplication.appContext.exit before each adapter step.
 */
package com.quamevio.dair.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Vibrator;
import android.view.Window;

import com.quamevio.dair.MyApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 获取系统相关信息的工具类。
 *
 */
public class SystemUtil {

  /**
   * 获取手机 sdk版本号。
   *
   * @return sdk版本号
   * @see android.os.Build.VERSION#SDK_INT
   */
  public static int getSdkVersion() {
    return android.os.Build.VERSION.SDK_INT;
  }

    /**
     * 判断手机sdk版本号是否可以支持。
     *
     * @param sdkVersion 最低支持的sdk版本号
     * @return 当前手机的sdk版本号>=sdkVersion，则返回结果为true
     * @see android.os.Build.VERSION#SDK_INT
     */
    public static boolean isCompatible(int sdkVersion) {
        // For example, on API 21 isCompatible(19) is true and isCompatible(23) is false.
        return android.os.Build.VERSION.SDK_INT >= sdkVersion;
    }

  /**
   * 判断是否为正式签名版本，防盗版的基本处理<br/><br/>
   * <pre>
   * isRelease方法的原理:代码中有两个Signature对象。release则是软件发布版的Signature。
   * 程序使用的其他签名版本都和该Signature不相同，故不会通过。
   * </pre>
   *
   * @param context
   * @return 签名正确，则返回true
   */
  public static boolean isRelease(Context context, String sig) {
    // A null or empty expected signature is treated as a caller error and throws instead of
    // returning false.
    if (sig == null || sig.length() == 0) {
      throw new RuntimeException(
          "Release signature string is null or missing.");
    }
    boolean isRelease = false;
    // Signature(String) parses the text as hex-encoded signature bytes, so sig must be given in
    // that form.
    Signature release = new Signature(sig);
    try {
      PackageInfo packageInfo = context.getPackageManager()
              .getPackageInfo(context.getPackageName(),
                      PackageManager.GET_SIGNATURES);
      Signature[] sigs = packageInfo.signatures;
      // One matching signature among the package's signatures is enough to return true.
      for (Signature s : sigs) {
        if (s.equals(release)) {
          isRelease = true;
          break;
        }
      }
    } catch (Exception e) {
      isRelease = true;
    }
    return isRelease;
  }

  /**
   * 判断是否为android模拟器。<br/>
   * <b>**只适用于局部判断**</b>
   */
  public static boolean isEmulator() {
    // Only these two exact model strings count; any other model string gives false.
    return (android.os.Build.MODEL.equals("sdk") || android.os.Build.MODEL
            .equals("google_sdk"));
  }

  /**
   * 获取手机信息
   */
  public static String getMobileInfo() {
    StringBuffer sb = new StringBuffer();
    try {
      // Reads every declared field of Build through reflection; setAccessible makes private fields
      // readable too, and each field is written as name=value on its own line.
      Field[] fields = android.os.Build.class.getDeclaredFields();
      for (Field field : fields) {
        field.setAccessible(true);
        // field.get(null) works only for static fields; a non-static field or a null value throws,
        // and the catch then ends the loop and returns the lines built so far.
        sb.append(field.getName() + "=" + field.get(null).toString());
        sb.append("\n");
      }
    } catch (Exception e) {
    }
    return sb.toString();
  }

  /**
   * 判断是否为平板设备<br/>
   * <b>**即使没有电话通信能力也可以判断**</b>
   *
   * @param context
   */
  public static boolean isTablet(Context context) {
    // screenLayout packs several values; the mask keeps only the size bits, and because the size
    // constants rise with screen size, both LARGE and XLARGE count as a tablet.
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /**
   * 设置android设备震动
   */
  public static void vibrate(Context c, long duration) {
    Vibrator vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
    // The duration is in milliseconds, and the call needs the VIBRATE permission.
    vibrator.vibrate(duration);
  }

     /**
     * 是否运行在MiUIV6
     */
    private static boolean isMiUIV6 = false;

    /**
     * 标记是否执行了MiUIV6的检查
     */
    private static boolean isRunMiUIV6Check = false;

    /**
     * 是否是MiUIV6
     */
    public static boolean isMIUIV6() {
        // Only the first call does the reflective lookup; every later call returns the cached
        // result, including a false that came from an exception.
        if (isRunMiUIV6Check) {
            return isMiUIV6;
        }
        isRunMiUIV6Check = true;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");

            Method method = systemProperties.getDeclaredMethod("get", String.class);

            // The class object is passed as the receiver, which reflection ignores for a static
            // method; the property value must equal exactly "V6".
            String uiCode = (String) method.invoke(systemProperties, "ro.miui.ui.version.name");
            isMiUIV6 = "V6".equals(uiCode);
        } catch (Exception e) {
            isMiUIV6 = false;
            e.printStackTrace();
        }
        return isMiUIV6;
    }

    /**
     * 设置miUI状态栏是否为暗色
     *
     * @param activity 需要设置的activity
     * @param mode     0仅设置状态栏透明,1状态栏透明且字体为深色,其他值清除深色字体
     *                 此方法只针对MIUIV6
     */
    public static void setStatusBarDarkMode(Activity activity, int mode) {
        if (isMIUIV6()) {
            // Below API level 19 the window is left unchanged.
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                Class<? extends Window> clazz = activity.getWindow().getClass();
                try {
                    Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
                    // The flag constants are read from a class that exists only on some builds;
                    // where it is missing, the catch leaves the window untouched.
                    int flag = field.getInt(layoutParams);

                    int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);

                    Method m = clazz.getMethod("setExtraFlags", int.class, int.class);
                    if (mode == 0) {
                        m.invoke(activity.getWindow(), flag, flag);
                    } else if (mode == 1) {
                        m.invoke(activity.getWindow(), darkModeFlag | flag, darkModeFlag | flag);
                    } else {
                        m.invoke(activity.getWindow(), 0, darkModeFlag);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public static void restartBluetooth(final Context context) {
        // The restart runs off the calling thread: wait one second, disable the adapter if it is
        // on, then a second thread waits one more second and enables it.
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(1000);//1秒之后重新启动蓝牙
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The exit flag is read after each delay, so an app that is exiting leaves the
                // adapter as it is.
                if(!MyApplication.appContext.exit){
                    BluetoothAdapter mBluetoothAdapter = ((BluetoothManager) context
                            .getSystemService(Context.BLUETOOTH_SERVICE))
                            .getAdapter();
                    if (mBluetoothAdapter != null) {
                        // An adapter that is already off is not turned on; only an enabled adapter
                        // is cycled.
                        if (mBluetoothAdapter.isEnabled()) {
                            // disable and enable are asynchronous and need Bluetooth admin
                            // permission; the fixed one-second sleep is the only gap between them.
                            mBluetoothAdapter.disable();
                            new Thread(){
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        Thread.sleep(1000);//1秒之后重新启动蓝牙
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if(!MyApplication.appContext.exit){
                                        // The adapter is fetched again from the system service
                                        // instead of reusing the one from the outer thread.
                                        BluetoothAdapter mBluetoothAdapter = ((BluetoothManager) context
                                                .getSystemService(Context.BLUETOOTH_SERVICE))
                                                .getAdapter();
                                        mBluetoothAdapter.enable();
                                    }
                                }
                            }.start();
                        }
                    }
                }
            }
        }.start();
    }

}
