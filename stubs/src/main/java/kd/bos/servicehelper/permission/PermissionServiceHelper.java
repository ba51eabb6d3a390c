// Stand-in for the platform's PermissionServiceHelper: users held in bos_user may operate; a data rule matches rows the entity holds.
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PermissionServiceHelper {

    /**
     * Ignores the app, entity and permission item, while the platform checks that item.
     */
    public static boolean checkPermission(Long userId, String appId, String entityNumber, String permItemId) {
        return new HRBaseServiceHelper("bos_user").query("id", new QFilter[] {new QFilter("id", "=", userId)}).length > 0;
    }

    public static boolean matchDataRule(Long userId, String appId, String entityNumber, String permItemId, QFilter[] filters) {
        return new HRBaseServiceHelper(entityNumber).query("id", filters).length > 0;
    }
}
