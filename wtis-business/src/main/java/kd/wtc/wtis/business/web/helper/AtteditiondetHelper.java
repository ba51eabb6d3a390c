/*
 * Provides one shared helper bound to the wtis_payattdatainfo entity, from which pullAttRecord
 * loads detail records by version and attendance file; the nested holder class creates it when
 * getInstance is first called.
 */
package kd.wtc.wtis.business.web.helper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description: AtteditiondetHelper
 */
public class AtteditiondetHelper extends HRBaseServiceHelper {

    private static final Log logger = LogFactory.getLog(AtteditiondetHelper.class);

    public AtteditiondetHelper(String entityName) {
        super(entityName);
    }

    public static AtteditiondetHelper getInstance() {
        return Instance.ATTEDITIONDET;
    }

    @SuppressWarnings("PMD")
    private static class Instance {
        private static final AtteditiondetHelper ATTEDITIONDET = new AtteditiondetHelper("wtis_payattdatainfo");
    }
}
