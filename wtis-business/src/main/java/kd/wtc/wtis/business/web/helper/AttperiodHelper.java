/*
 * Provides one shared helper bound to the wtp_attperiod entity, which getAttperiodCount uses to
 * count periods; the nested holder class creates it when getInstance is first called.
 */
package kd.wtc.wtis.business.web.helper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description: AttperiodHelper
 */
public class AttperiodHelper extends HRBaseServiceHelper {

    private static final Log logger = LogFactory.getLog(AttperiodHelper.class);

    public AttperiodHelper(String entityName) {
        super(entityName);
    }

    public static AttperiodHelper getInstance() {
        return Instance.ATTPERIOD;
    }

    @SuppressWarnings("PMD")
    private static class Instance {
        private static final AttperiodHelper ATTPERIOD = new AttperiodHelper("wtp_attperiod");
    }
}
