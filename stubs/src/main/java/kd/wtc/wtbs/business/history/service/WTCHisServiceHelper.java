// Stand-in for the platform's WTCHisServiceHelper: the earliest and latest end dates of the history model.
package kd.wtc.wtbs.business.history.service;

import java.util.Date;
import java.util.GregorianCalendar;

public class WTCHisServiceHelper {

    public static Date getMinEndDate() {
        return new GregorianCalendar(1900, 0, 1).getTime();
    }

    public static Date getMaxEndDate() {
        return new GregorianCalendar(2999, 11, 31).getTime();
    }
}
