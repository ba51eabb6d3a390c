/*
 * Scheduled task that, whenever the scheduler runs it, fetches the YzjPunchCardSyncService bean
 * from the bean factory and has it pull punch-card records using the task's request map.
 */
package kd.wtc.wtis.business.schedule;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.wtc.wtbs.common.bean.WTCBeanFactoryDefault;
import kd.wtc.wtis.business.punchcarddata.sync.YzjPunchCardSyncService;

public class SyncYzjPunchCardTask extends AbstractTask {
    // 日志记录器
    private static final Log LOG = LogFactory.getLog(SyncYzjPunchCardTask.class);

    public void execute(RequestContext requestContext, Map<String, Object> taskReqMap) throws KDException {
        // 拉取云之家打卡记录
        YzjPunchCardSyncService yzjSyncService = (YzjPunchCardSyncService) new WTCBeanFactoryDefault().getBean(YzjPunchCardSyncService.class.getName());
        // The task's parameter map is passed on unchanged, and the request context is not used
        // here.
        yzjSyncService.pullPunchCard(taskReqMap);
    }
}
