// Stand-in for the HR base's base-data original-status upgrade: in each base-data entity of the app (bos_entityobject
// rows with that bizappid), rows with no original status get their current status as it; answers its log.
package kd.hr.hbp.business.service.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BaseDataOriStatusUpgradeService {

    public String upgrade(String dbKey, long appId) {
        StringBuilder log = new StringBuilder();
        DynamicObject[] entities = new HRBaseServiceHelper("bos_entityobject")
                .query("number", new QFilter[] {new QFilter("bizappid", "=", appId)});
        for (DynamicObject entity : entities) {
            String number = entity.getString("number");
            HRBaseServiceHelper helper = new HRBaseServiceHelper(number);
            DynamicObject[] rows = helper.loadDynamicObjectArray(new QFilter[] {new QFilter("oristatus", "=", null)});
            for (DynamicObject row : rows) {
                row.set("oristatus", row.getString("status"));
            }
            helper.save(rows);
            log.append(number).append(": ").append(rows.length).append(" rows\n");
        }
        return log.toString();
    }
}
