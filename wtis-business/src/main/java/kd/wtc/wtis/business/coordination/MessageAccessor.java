/*
 * Stores an incoming message in the coordination log and starts task creation asynchronously,
 * returning success before the task has run. It looks up the log row by the message's msgcenterbo
 * value and creates and saves one only if none exists. It then submits the row to
 * CoordinationHelper's thread pool. If anything fails before submission, the row, if loaded or
 * created, is marked failed with its cause and the error is rethrown as a KDBizException.
 */
package kd.wtc.wtis.business.coordination;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import kd.wtc.wtp.enums.coordination.TaskCreateStatusEnum;

/**
 * 将消息存储到协同日志表，并异步创建任务
 */
public class MessageAccessor {

    public HRMServiceResult accessExecute(DynamicObject messageDy) {
        Long msgCenterBoId = messageDy.getLong("msgcenterbo_id");
        // If msgcenterbo_id gives 0, the id is read from the msgcenterbo field instead.
        if(msgCenterBoId.equals(0L)) {
            msgCenterBoId = messageDy.getLong("msgcenterbo");
        }
        DynamicObject logDynamicObject = null;
        try {
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtis_coordinationlog");
            logDynamicObject = hrBaseServiceHelper.loadDynamicObject(new QFilter("msgcenterbo", "=", msgCenterBoId));
            // An existing log row for this msgcenterbo is reused unchanged, so a repeated message
            // adds no second row. Only a new row is copied from the message and saved as
            // TOBE_CREATE.
            if (logDynamicObject == null) {
                logDynamicObject = hrBaseServiceHelper.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(messageDy, logDynamicObject);
                logDynamicObject.set("taskcreatestatus", TaskCreateStatusEnum.TOBE_CREATE.getCode());
                hrBaseServiceHelper.saveOne(logDynamicObject);
            }

            // 启动线程池去创建任务
            DynamicObject finalLogDynamicObject = logDynamicObject;
            // createExecute runs on a pool thread after this method has returned, so its
            // exceptions are not caught by the handlers below.
            CoordinationHelper.THREAD_POOL.execute(() -> CoordinationHelper.getInstance().createExecute(finalLogDynamicObject, false));
            return HRMServiceResult.success();
        } catch (KDBizException ex) {
            // logDynamicObject is still null if the lookup itself threw, and saveExceptionLog then
            // skips logging.
            saveExceptionLog(logDynamicObject, ex);
            throw ex;
        } catch (Exception ex) {
            saveExceptionLog(logDynamicObject, ex);
            // Other exceptions are wrapped, so callers only see KDBizException.
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }
    }

    private void saveExceptionLog(DynamicObject logDynamicObject, Exception ex) {
        if (logDynamicObject != null) {
            logDynamicObject.set("taskcreatestatus", TaskCreateStatusEnum.FAIL.getCode());
            logDynamicObject.set("taskcreatefailcause", ex.getMessage());
            String failCause = logDynamicObject.getString("taskcreatefailcause");
            // The cause is cut to its first 500 characters; a 620-character message is stored as
            // characters 0 to 499.
            if (WTCStringUtils.isNotEmpty(failCause) && failCause.length() > 500){
                failCause = failCause.substring(0, 500);
                logDynamicObject.set("taskcreatefailcause", failCause);
            }
            CoordinationHelper.getInstance().saveLog(logDynamicObject);
        }
    }
}
