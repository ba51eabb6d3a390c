/*
 * Provides one shared helper bound to the wtbd_attitem entity, which getAttitemCount uses to count
 * items; the nested holder class creates it when getInstance is first called.
 */
package kd.wtc.wtis.business.web.helper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description: AttitemHelper
 */
public class AttitemHelper extends HRBaseServiceHelper {

    private static final Log logger = LogFactory.getLog(AttitemHelper.class);

    public AttitemHelper(String entityName) {
        super(entityName);
    }

    public static AttitemHelper getInstance() {
        return Instance.ATTITEM;
    }

    @SuppressWarnings("PMD")
    private static class Instance {
        private static final AttitemHelper ATTITEM = new AttitemHelper("wtbd_attitem");
    }
}
