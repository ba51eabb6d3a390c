// Stand-in for the attendance app's QTLineDetailDBService: the store access of quota line details (wtte_qtlinedetail).
package kd.wtc.wtp.business.cumulate.trading;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QTLineDetailDBService {
    public static final HRBaseServiceHelper lineDetailDao = new HRBaseServiceHelper("wtte_qtlinedetail");
}
