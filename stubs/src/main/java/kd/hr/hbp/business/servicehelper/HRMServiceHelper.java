// Stand-in for the HR base's HRMServiceHelper: calls another app's service by name through DispatchServiceHelper.
package kd.hr.hbp.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

public class HRMServiceHelper {

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        return DispatchServiceHelper.invokeBizService(cloud, app, service, method, args);
    }
}
