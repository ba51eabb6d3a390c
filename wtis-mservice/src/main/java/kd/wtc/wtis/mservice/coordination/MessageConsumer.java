/*
 * Consumes saved message-template entities by passing each one to the MessageAccessor bean and
 * returning its result unchanged.
 */
package kd.wtc.wtis.mservice.coordination;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.message.IHRMsgTplService;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtis.business.coordination.MessageAccessor;

public class MessageConsumer implements IHRMsgTplService {

    @Override
    public HRMServiceResult consumerSaveMsg(DynamicObject dynamicObject) {

        // The bean is looked up from the application context on every call.
        MessageAccessor messageAccessor = WTCAppContextHelper.getBean(MessageAccessor.class);
        return messageAccessor.accessExecute(dynamicObject);
    }
}
