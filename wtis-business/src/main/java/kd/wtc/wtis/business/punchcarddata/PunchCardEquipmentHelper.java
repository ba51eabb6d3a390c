/*
 * Loads enabled punch-card devices from wtpm_punchcardequip by device code and returns them keyed
 * by that code, for the sync service to look up each record's device.
 */
package kd.wtc.wtis.business.punchcarddata;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * 打卡设备helper
 *
 */
public class PunchCardEquipmentHelper {

    private static final String PAGE_WTPM_PUNCHCARDEQUIPMENT = "wtpm_punchcardequip";
    /**
     * One static helper for the device entity, shared by every call and thread.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper(PAGE_WTPM_PUNCHCARDEQUIPMENT);

    public static PunchCardEquipmentHelper getInstance() {
        return WTCAppContextHelper.getBean(PunchCardEquipmentHelper.class);
    }

    public static Map<String, DynamicObject> getEquipmentList(Set<String> equipNumberSet) {
        QFilter qFilter = new QFilter("number", "in", equipNumberSet);
        QFilter enable = new QFilter("enable", "=", "1");
        DynamicObject[] dys = HELPER.loadDynamicObjectArray(new QFilter[] {qFilter, enable});
        // Returns an empty map instead of null, so callers can look up codes directly.
        if (dys == null || dys.length == 0) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        Map<String, DynamicObject> map = Maps.newHashMapWithExpectedSize(dys.length);
        for (DynamicObject dy : dys) {
            // Codes missing from the result, whether unknown or disabled, make get return null for
            // that record.
            map.put(dy.getString("number"), dy);
        }
        return map;
    }

}
