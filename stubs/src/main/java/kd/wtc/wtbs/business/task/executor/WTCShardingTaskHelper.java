// Stand-in for the platform's WTCShardingTaskHelper: a shard reads whether a stop was asked for its sub-task and reports its
// progress and data; both live on the sub-task row in the store.
package kd.wtc.wtbs.business.task.executor;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskCategory;

public class WTCShardingTaskHelper {

    public static boolean isStop(long subTaskId) {
        DynamicObject subTask = WTCTaskCategory.loadSubTask(subTaskId);
        return subTask != null && subTask.getBoolean("isstop");
    }

    public static void reportProgress(long subTaskId, int percent, String base64Data) {
        DynamicObject subTask = WTCTaskCategory.loadSubTask(subTaskId);
        if (subTask == null) {
            return;
        }
        subTask.set("progress", percent);
        subTask.set("reportdata", base64Data);
        new HRBaseServiceHelper(subTask.getDataEntityType().getName()).updateOne(subTask);
    }
}
