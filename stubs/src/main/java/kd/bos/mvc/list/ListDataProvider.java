// Stand-in for the platform's ListDataProvider: one page of a list's rows, read from the in-memory store by the list's
// entity, filters and order.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntityStore;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ListDataProvider {
    private String entityId;
    private QFilter[] filters = new QFilter[0];
    private String orderBy;

    public void setQuery(String entityId, List<QFilter> filters, String orderBy) {
        this.entityId = entityId;
        this.filters = filters.toArray(new QFilter[0]);
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        // Every matching row is loaded and then paged in memory by skip and limit; the platform
        // pages the query in the database.
        List<DynamicObject> rows = new ArrayList<>(Arrays.asList(new HRBaseServiceHelper(entityId).query(filters)));
        EntityStore.sort(rows, orderBy);
        DynamicObjectCollection page = new DynamicObjectCollection(
                rows.isEmpty() ? new DynamicObjectType(entityId) : rows.get(0).getDynamicObjectType(), null);
        rows.stream().skip(start).limit(limit).forEach(page::add);
        return page;
    }
}
