/*
 * Builds punch-card batch numbers from the current time to the millisecond plus a four-digit
 * random suffix.
 */
package kd.wtc.wtis.utils;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Date;

import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 打卡公共类
 *
 */
public class PunchCardUtil {
	public static final String DATE_FORMAT = "yyyyMMddHHmmssSSS";
	public static final DecimalFormat SUFFIX_FORMAT = new DecimalFormat("0000");
	/**
	 * 获取打卡批次号：当前时间加四位随机数
	 */
	public static synchronized String getBatchNumber() {
		// The method is synchronized because it uses the shared DecimalFormat, which is not
		// thread-safe. A random value of 42 is padded to "0042", so the suffix always has four
		// digits.
		return WTCDateUtils.date2Str(new Date(), DATE_FORMAT) + SUFFIX_FORMAT.format(new SecureRandom().nextInt(10000));
	}
}
