// Stand-in for the platform's WTCTaskServiceHelper: reads a sharded task's details and its business outcome from the store.
package kd.wtc.wtbs.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskCategory;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public class WTCTaskServiceHelper {

    public static List<WTCCalTaskDetailEntity> batchLoadTaskDetailByTaskIdAndSubTaskId(String category, long mainTaskId,
            long subTaskId, QFilter filter) {
        QFilter detailFilter = new QFilter("taskid", "=", mainTaskId).and(new QFilter("subtaskid", "=", subTaskId));
        if (filter != null) {
            detailFilter.and(filter);
        }
        List<WTCCalTaskDetailEntity> details = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper(WTCTaskCategory.of(category).detail).query("id,attfileboid", detailFilter.toArray())) {
            details.add(new WTCCalTaskDetailEntity(row.getLong("id"), row.getLong("attfileboid.id")));
        }
        return details;
    }

    /**
     * Running while the task runs; after it, from its details' states: all succeeded gives SUCCESS, none run gives
     * NOTEXECUTE, failures without a success ERROR, a mix HALF. A task asked to stop or all failed is ERROR.
     */
    public static WTCTaskBusinessStatusEnum getWTCTaskBusinessStatusEnumByTaskId(String category, Long taskId) {
        WTCTaskCategory taskCategory = WTCTaskCategory.of(category);
        DynamicObject task = new HRBaseServiceHelper(taskCategory.main).queryOne("taskstatus", new QFilter("id", "=", taskId));
        String taskStatus = task == null ? null : task.getString("taskstatus");
        if (WTCTaskStatus.RUNNING.getCode().equals(taskStatus) || WTCTaskStatus.TERMINATING.getCode().equals(taskStatus)) {
            return WTCTaskBusinessStatusEnum.RUNNING;
        }
        boolean stopped = new HRBaseServiceHelper(taskCategory.subTask).query("isstop", new QFilter[] {
                new QFilter("taskid", "=", taskId), new QFilter("isstop", "=", Boolean.TRUE)}).length > 0;
        if (stopped || WTCTaskStatus.TERMINATED.getCode().equals(taskStatus) || WTCTaskStatus.ALL_ERROR.getCode().equals(taskStatus)) {
            return WTCTaskBusinessStatusEnum.ERROR;
        }
        int success = 0;
        int fail = 0;
        DynamicObject[] details = new HRBaseServiceHelper(taskCategory.detail).query("taskdetailstate",
                new QFilter[] {new QFilter("taskid", "=", taskId)});
        for (DynamicObject detail : details) {
            String state = detail.getString("taskdetailstate");
            if (WTCTaskDetailStatus.SUCCESS.getCode().equals(state)) {
                success++;
            } else if (WTCTaskDetailStatus.FAIL.getCode().equals(state)) {
                fail++;
            }
        }
        if (details.length > 0 && success == details.length) {
            return WTCTaskBusinessStatusEnum.SUCCESS;
        }
        if (success == 0) {
            return fail == 0 ? WTCTaskBusinessStatusEnum.NOTEXECUTE : WTCTaskBusinessStatusEnum.ERROR;
        }
        return WTCTaskBusinessStatusEnum.HALF;
    }
}
