// Stand-in for the admin-org app's service: the sub-orgs of admin orgs, read down the "parent" field of the
// haos_adminorghr rows in the store.
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HAOSMServiceImpl {
    private static final HAOSMServiceImpl INSTANCE = new HAOSMServiceImpl();

    public static HAOSMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The given orgs and every org below them, as {"orgId": id} (callers count a leaf org as its own sub-org range). */
    public List<Map<String, Object>> batchGetAllSubOrg(List<Long> orgIds, Date date) {
        DynamicObject[] orgs = new HRBaseServiceHelper("haos_adminorghr").query("id,parent.id", new QFilter[0]);
        Set<Long> found = new LinkedHashSet<>(orgIds);
        boolean grown = true;
        while (grown) {
            grown = false;
            for (DynamicObject org : orgs) {
                if (found.contains(org.getLong("parent.id")) && found.add(org.getLong("id"))) {
                    grown = true;
                }
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        found.forEach(id -> result.add(Collections.singletonMap("orgId", id)));
        return result;
    }
}
