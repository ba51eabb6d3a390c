// Stand-in for the person app's service: the person of each user, from the "user" field of the hrpi_person rows in the store.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPIMServiceImpl {
    private static final HRPIMServiceImpl INSTANCE = new HRPIMServiceImpl();

    public static HRPIMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** {"success": true, "data": {userId: {"person": personId}}} for the users that have a person. */
    public Map<String, Object> queryPersonInfoByUserIds(List<Long> userIds) {
        Map<Long, Object> data = new HashMap<>();
        for (DynamicObject person : new HRBaseServiceHelper("hrpi_person").query("id,user.id",
                new QFilter[] {new QFilter("user", "in", userIds)})) {
            data.put(person.getLong("user.id"), Collections.singletonMap("person", person.getLong("id")));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
