// Stand-in for the HR permission helper: the permission fields of an attendance file that a task detail keeps.
package kd.wtc.wtbs.business.auth;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class HRAuthUtil {

    public static Map<String, Object> getAuthFieldByAttFileDyn(DynamicObject attFile) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("attfileboid", attFile.getLong("boid"));
        fields.put("attfile", attFile.getLong("id"));
        fields.put("attfilebase", attFile.getLong("id"));
        fields.put("attperson", attFile.getLong("attperson.id"));
        fields.put("org", attFile.getLong("org.id"));
        fields.put("affiliateadminorg", attFile.getLong("affiliateadminorg.id"));
        return fields;
    }
}
