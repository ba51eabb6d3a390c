// Stand-in for the platform's WTCDynamicObjectUtils: the id held by a base-data field of a row (0 when empty).
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {

    public static long getBaseDataId(DynamicObject row, String field) {
        return row == null ? 0L : row.getLong(field + ".id");
    }
}
