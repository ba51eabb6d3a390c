// Stand-in for the platform's OrgServiceHelper: sub-orgs read down the "parent" field of the bos_org rows in the store.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OrgServiceHelper {

    /**
     * Ignores viewNumber, while the platform walks the named org view's tree.
     */
    public static List<Long> getAllSubordinateOrgs(String viewNumber, List<Long> orgIds, boolean includeSelf) {
        DynamicObject[] orgs = new HRBaseServiceHelper("bos_org").query("id,parent.id", new QFilter[0]);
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
        if (!includeSelf) {
            orgIds.forEach(found::remove);
        }
        return new ArrayList<>(found);
    }
}
