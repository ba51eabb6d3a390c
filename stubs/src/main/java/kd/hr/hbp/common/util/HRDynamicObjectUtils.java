// Stand-in for the HR base's HRDynamicObjectUtils: copies the values of one row into another, except its id.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityStore;

public class HRDynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        for (String key : EntityStore.keys(source)) {
            if (!"id".equals(key)) {
                target.set(key, source.get(key));
            }
        }
    }
}
