// Stand-in for the HR base's message template callback service: receives a message row.
package kd.hr.hbp.business.service.message;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.mservice.HRMServiceResult;

public interface IHRMsgTplService {

    HRMServiceResult consumerSaveMsg(DynamicObject dynamicObject);
}
