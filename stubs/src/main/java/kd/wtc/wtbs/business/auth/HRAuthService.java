// Stand-in for the HR permission service: a user may see every stored record, so a data rule excludes nothing, and the
// user's org is the first org (bos_org) in the store.
package kd.wtc.wtbs.business.auth;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRAuthService {
    private static final HRAuthService INSTANCE = new HRAuthService();

    public static HRAuthService getInstance() {
        return INSTANCE;
    }

    public QFilter getDataRule(long userId, String appId, String entityNumber, String propKey, String permItemId,
            Map<String, Object> params) {
        return new QFilter(propKey, "not in", Collections.emptyList());
    }

    public long getUserHasPerOrgId(String formId, String appId) {
        DynamicObject[] orgs = new HRBaseServiceHelper("bos_org").query("id", new QFilter[0], "id", 1);
        return orgs.length == 0 ? 0L : orgs[0].getLong("id");
    }
}
