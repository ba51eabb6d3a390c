/*
 * Provides one shared helper bound to the wtis_payatttask entity, which pullAttRecord reads by
 * version; the nested holder class creates it when getInstance is first called.
 */
package kd.wtc.wtis.business.web.helper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description: 考勤数据生成
 */
public class AttdataGenerateHelper extends HRBaseServiceHelper {

    public AttdataGenerateHelper(String entityName) {
        super(entityName);
    }

    public static AttdataGenerateHelper getInstance() {
        return Instance.ATTDATATASKHELPER;
    }

    private static class Instance {
        private static final AttdataGenerateHelper ATTDATATASKHELPER = new AttdataGenerateHelper("wtis_payatttask");
    }
}
