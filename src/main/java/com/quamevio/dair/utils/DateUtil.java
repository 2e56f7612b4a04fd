/*
 * Formats a count of seconds as hours:minutes:seconds, padding minutes and seconds to two digits;
 * e.g. 3725 gives "1:02:05", with hours left unpadded.
 */
package com.quamevio.dair.utils;

public class DateUtil {
  public static String getHms(int duration) {
    int hour = duration / 3600;
    int minute = (duration % 3600) / 60;
    int second = duration % 60;

    return new StringBuffer().append(hour).append(":").append(addZeroPrefix(minute)).append(":").append(addZeroPrefix(second)).toString();
  }

  public static String addZeroPrefix(int num) {
    if (num < 10) {
      return "0" + num;
    }
    return num + "";
  }
}
