package com.quamevio.dair.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志输出的组件
 *
 */
public class LogUtil {
  /**
   * debug 是否打开输出
   */
  public static boolean allowD = true;
  /**
   * error 是否打开输出
   */
  public static boolean allowE = false;
  /**
   * 是否写入日志文件
   */
  public static boolean allowF = false;
  /**
   * info 是否打开输出
   */
  public static boolean allowI = false;
  /**
   * verbose 是否打开输出
   */
  public static boolean allowV = false;
  /**
   * warn 是否打开输出
   */
  public static boolean allowW = false;
  /**
   * 日志标签
   */
  private static final String TAG = "DAir";

  /**
   * @param message 消息内容
   * @see Log#v(String, String, Throwable)
   */
  public static void writeVerbose(final String message) {
    writeVerbose(message, null, TAG);
  }

  /**
   * @param message 消息内容
   * @param tag     日志标签
   * @see Log#v(String, String, Throwable)
   */
  public static void writeVerbose(final String message, final String tag) {
    writeVerbose(message, null, tag);
  }

  /**
   * @param message   消息内容
   * @param throwable 捕获到的异常
   * @see Log#v(String, String, Throwable)
   */
  public static void writeVerbose(final String message, final Throwable throwable) {
    writeVerbose(message, throwable, TAG);
  }

  /**
   * @param message   消息内容
   * @param throwable 捕获到的异常
   * @param tag       日志标签
   * @see Log#v(String, String, Throwable)
   */
  public static void writeVerbose(final String message, final Throwable throwable,
                                  final String tag) {
    if (allowV) {
      Log.v(tag, message, throwable);
    }
    // File output depends only on allowF, so with it on, every level is written to the file even
    // when that level's console output is off.
    if (allowF) {
      writeToFile(message, throwable);
    }
  }

  /**
   * @param message 消息内容
   * @see Log#d(String, String, Throwable)
   */
  public static void writeDebug(final String message) {
    writeDebug(message, null, TAG);
  }

  /**
   * @param message 消息内容
   * @param tag     日志标签
   * @see Log#d(String, String, Throwable)
   */
  public static void writeDebug(final String message, final String tag) {
    writeDebug(message, null, tag);
  }

  /**
   * @param message   消息内容
   * @param throwable 捕获到的异常
   * @see Log#d(String, String, Throwable)
   */
  public static void writeDebug(final String message, final Throwable throwable) {
    writeDebug(message, throwable, TAG);
  }

  /**
   * @param message   消息内容
   * @param throwable 捕获到的异常
   * @param tag       日志标签
   * @see Log#d(String, String, Throwable)
   */
  public static void writeDebug(final String message, final Throwable throwable, final String tag) {
    // allowD is the only console level on by default.
    if (allowD) {
      Log.d(tag, message, throwable);
    }
    if (allowF) {
      writeToFile(message, throwable);
    }
  }

  /**
   * @param message 消息内容
   * @see Log#i(String, String, Throwable)
   */
  public static void writeInfo(final String message) {
    writeInfo(message, null, TAG);
  }

  /**
   * @param message 消息内容
   * @param tag     日志标签
   * @see Log#i(String, String, Throwable)
   */
  public static void writeInfo(final String message, final String tag) {
    writeInfo(message, null, tag);
  }

  /**
   * @param message   消息内容
   * @param throwable 捕获到的异常
   * @see Log#i(String, String, Throwable)
   */
  public static void writeInfo(final String message, final Throwable throwable) {
    writeInfo(message, throwable, TAG);
  }

  /**
   * @param message   消息内容
   * @param throwable 捕获到的异常
   * @param tag       日志标签
   * @see Log#i(String, String, Throwable)
   */
  public static void writeInfo(final String message, final Throwable throwable, final String tag) {
    if (allowI) {
      Log.i(tag, message, throwable);
    }
    if (allowF) {
      writeToFile(message, throwable);
    }
  }

  /**
   * @param message 消息内容
   * @see Log#w(String, String, Throwable)
   */
  public static void writeWarn(final String message) {
    writeWarn(message, null, TAG);
  }

  /**
   * @param message 消息内容
   * @param tag     日志标签
   * @see Log#w(String, String, Throwable)
   */
  public static void writeWarn(final String message, final String tag) {
    writeWarn(message, null, tag);
  }

  /**
   * @param message   消息内容
   * @param throwable 捕获到的异常
   * @see Log#w(String, String, Throwable)
   */
  public static void writeWarn(final String message, final Throwable throwable) {
    writeWarn(message, throwable, TAG);
  }

  /**
   * @param message   消息内容
   * @param throwable 捕获到的异常
   * @param tag       日志标签
   * @see Log#w(String, String, Throwable)
   */
  public static void writeWarn(final String message, final Throwable throwable, final String tag) {
    if (allowW) {
      Log.w(tag, message, throwable);
    }
    if (allowF) {
      writeToFile(message, throwable);
    }
  }

  /**
   * @param message 消息内容
   * @see Log#w(String, String, Throwable)
   */
  public static void writeError(final String message) {
    writeError(message, null, TAG);
  }

  /**
   * @param message 消息内容
   * @param tag     日志标签
   * @see Log#w(String, String, Throwable)
   */
  public static void writeError(final String message, final String tag) {
    writeError(message, null, tag);
  }

  /**
   * @param message   消息内容
   * @param throwable 捕获到的异常
   * @see Log#w(String, String, Throwable)
   */
  public static void writeError(final String message, final Throwable throwable) {
    writeError(message, throwable, TAG);
  }

  /**
   * @param message   消息内容
   * @param throwable 捕获到的异常
   * @param tag       日志标签
   * @see Log#w(String, String, Throwable)
   */
  public static void writeError(final String message, final Throwable throwable, final String tag) {
    if (allowE) {
      // Error messages are sent at warn priority, gated by allowE.
      Log.w(tag, message, throwable);
    }
    if (allowF) {
      writeToFile(message, throwable);
    }
  }

  /**
   * The stack trace is appended straight after the message with no separator.
   */
  private static void writeToFile(String message, Throwable throwable) {
    if (throwable != null) {
      message += Log.getStackTraceString(throwable);
    }
    writeToFile(message);
  }

  private static void writeToFile(String message) {
    try {
      // When external storage is not mounted, the message is dropped. Every I/O exception below is
      // swallowed, so logging never throws to callers.
      if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        return;
      }

      // The mkdirs result is ignored; if it fails, opening the file throws and the catch below
      // drops the message.
      File parentFolder = new File(Environment.getExternalStorageDirectory() + "/AromaLamp/");
      if (!parentFolder.exists()) {
        parentFolder.mkdirs();
      }

      File file = new File(Environment.getExternalStorageDirectory() + "/AromaLamp/AromaLamp.log");
      if (!file.exists()) {
        file.createNewFile();
      }

      // Append mode keeps earlier entries across calls and runs.
      try (FileOutputStream fos = new FileOutputStream(file, true)) {
        Date nowDate = new Date(System.currentTimeMillis());
        // Each entry starts with a 22-character local-time prefix in this pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss] ");

        fos.write(dateFormat.format(nowDate).getBytes());
        // Bytes use the platform default charset.
        fos.write(message.getBytes());
        fos.write("\r\n".getBytes());
        fos.flush();
      }

    } catch (Exception e) {

    }
  }
}
