// Stand-in for the HR base's HRDateTimeUtils: the current time and minute arithmetic, handed on to commons-lang3.
package kd.hr.hbp.common.util;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class HRDateTimeUtils {

    public static Date getNowDateTime() {
        return new Date();
    }

    public static Date addMinute(Date date, int minutes) {
        return DateUtils.addMinutes(date, minutes);
    }
}
