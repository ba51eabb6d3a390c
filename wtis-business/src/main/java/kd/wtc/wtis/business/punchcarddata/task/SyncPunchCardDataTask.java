/*
 * Scheduled job that runs PunchCardDataService's dealWithTask and then removes the punch-card rows
 * that PunchCardDataHelper returns as waiting for deletion. The cleanup runs after the sync and
 * catches every exception, so a failed delete is only logged. An exception from dealWithTask ends
 * the run before any cleanup.
 */
package kd.wtc.wtis.business.punchcarddata.task;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.wtc.wtis.business.punchcarddata.PunchCardDataHelper;
import kd.wtc.wtis.business.punchcarddata.PunchCardDataService;

/**
 * 处理考勤打卡记录同步任务
 */
public class SyncPunchCardDataTask extends AbstractTask {
    /**
     * Logs under the PunchCardDataService logger rather than this class.
     */
    private static final Log LOG = LogFactory.getLog(PunchCardDataService.class);

    /**
     * 业务执行方法
     *
     * @param requestContext
     * @param map
     * @throws KDException
     */
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        PunchCardDataService punchCardDataService = PunchCardDataService.getInstance();
        punchCardDataService.dealWithTask();
        deleteData();
    }

    /**
     * 清理待删除的打卡数据
     */
    private void deleteData() {
        try {
            DynamicObject[] deleteData = PunchCardDataHelper.getDeleteData();
            // A null or empty result means there is nothing to delete, and nothing is logged.
            if (null != deleteData && deleteData.length > 0) {
                List<Long> ids = Arrays.asList(deleteData).stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
                PunchCardDataHelper.deleteByPkIds(ids);
                // The count of deleted rows is logged at warn level.
                LOG.warn("SyncPunchCardDataTask_delete_cardDate_size_{}", ids.size());
            }
        } catch (Exception e) {
            LOG.warn("SyncPunchCardDataTask_delete_cardDate_error_", e);
        }
    }


}
