/*
 * A thin persistence facade over the wtis_coordinationlog entity. Every method forwards to one
 * shared static HRBaseServiceHelper, turning lists into arrays where the helper needs them.
 */
package kd.wtc.wtis.mservice.coordination;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtis.mservice.api.coordination.ICoordinationService;

public class CoordinationService implements ICoordinationService {
    private static final HRBaseServiceHelper HR_BASE_SERVICE_HELPER =
        new HRBaseServiceHelper("wtis_coordinationlog");

    @Override
    public void saveLog(DynamicObject logDynamicObject) {
        // A null log is skipped silently instead of being passed to saveOne.
        if (logDynamicObject != null) {
            HR_BASE_SERVICE_HELPER.saveOne(logDynamicObject);
        }
    }

    @Override
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return HR_BASE_SERVICE_HELPER.queryOriginalArray(selectFields, filters);
    }

    @Override
    public DynamicObject[] load(List<QFilter> filters) {
        // An empty filter list becomes an empty array.
        return HR_BASE_SERVICE_HELPER.loadDynamicObjectArray(filters.toArray(new QFilter[0]));
    }

    @Override
    public Object[] update(List<DynamicObject> data) {
        // The list is copied into an array before the update.
        return HR_BASE_SERVICE_HELPER.update(data.toArray(new DynamicObject[0]));
    }
}
