// Stand-in for the platform's SystemParamQueryUtil: app parameters from the bos_appparameter rows (app, key, value) in the
// store; null when unset, so callers take their defaults.
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SystemParamQueryUtil {

    public static Object getValueByAppNumAndKey(String appNumber, String key) {
        DynamicObject param = new HRBaseServiceHelper("bos_appparameter").queryOne("value",
                new QFilter[] {new QFilter("app", "=", appNumber), new QFilter("key", "=", key)});
        return param == null ? null : param.get("value");
    }

    public static String getPunchCardAttSecret() {
        Object secret = getValueByAppNumAndKey("wtbs", "punchcardattsecret");
        return secret == null ? null : secret.toString();
    }
}
