// Stand-in for the platform's BusinessDataServiceHelper: new rows and paged loads over the same in-memory store.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
    }

    public static DynamicObject[] load(String entityName, String select, QFilter[] filters, String orderBy,
            int pageIndex, int pageSize) {
        DynamicObject[] rows = new HRBaseServiceHelper(entityName).query(select, filters, orderBy);
        int from = Math.min(rows.length, Math.max(0, pageIndex) * pageSize);
        return Arrays.copyOfRange(rows, from, Math.min(rows.length, from + pageSize));
    }
}
