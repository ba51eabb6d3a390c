// Stand-in for the platform's WTCServiceHelper: calls a service by name through DispatchServiceHelper.
package kd.wtc.wtbs.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

public class WTCServiceHelper {

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        return DispatchServiceHelper.invokeBizService(cloud, app, service, method, args);
    }
}
