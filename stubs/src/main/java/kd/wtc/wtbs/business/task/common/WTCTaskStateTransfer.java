// Stand-in for the platform's WTCTaskStateTransfer: moves a main task or a sub-task to a state in the store; a sub-task's
// counts are summed into its main task.
package kd.wtc.wtbs.business.task.common;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;

public class WTCTaskStateTransfer {

    private static final String[] COUNTS = {"succeedattperson", "failedattperson", "succeedattfile", "failedattfile"};

    public static void transferToSpecialState(Long bizTaskId, WTCTaskStatus status, String category) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(WTCTaskCategory.of(category).main);
        DynamicObject task = helper.loadDynamicObject(new QFilter("id", "=", bizTaskId));
        if (task == null) {
            return;
        }
        Date now = new Date();
        task.set("taskstatus", status.getCode());
        task.set("modifytime", now);
        if (status == WTCTaskStatus.ALL_FINISHED || status == WTCTaskStatus.ALL_ERROR || status == WTCTaskStatus.TERMINATED) {
            Date start = task.getDate("starttime");
            task.set("endtime", now);
            task.set("timecost", start == null ? 0L : now.getTime() - start.getTime());
        }
        helper.updateOne(task);
    }

    public static boolean transferToSpecialStateSub(long subTaskId, long mainTaskId, WTCCalSubTaskEntity subTask, String category) {
        WTCTaskCategory taskCategory = WTCTaskCategory.of(category);
        HRBaseServiceHelper subHelper = new HRBaseServiceHelper(taskCategory.subTask);
        DynamicObject sub = subHelper.loadDynamicObject(new QFilter("id", "=", subTaskId).and(new QFilter("taskid", "=", mainTaskId)));
        if (sub == null) {
            return false;
        }
        sub.set("subtaskstatus", subTask.getSubTaskStatus() == null ? null : subTask.getSubTaskStatus().getCode());
        sub.set("starttime", subTask.getStartDate());
        sub.set("endtime", subTask.getEndDate());
        sub.set("refreshtime", subTask.getRefreshTime());
        sub.set("runattperson", subTask.getRunAttPerson());
        sub.set("succeedattperson", subTask.getSucceedAttPerson());
        sub.set("failedattperson", subTask.getFailedAttPerson());
        sub.set("notrunattperson", subTask.getNotRunAttPerson());
        sub.set("runattfile", subTask.getRunAttFile());
        sub.set("succeedattfile", subTask.getSucceedAttFile());
        sub.set("failedattfile", subTask.getFailedAttFile());
        sub.set("notrunattfile", subTask.getNotRunAttFile());
        subHelper.updateOne(sub);

        HRBaseServiceHelper mainHelper = new HRBaseServiceHelper(taskCategory.main);
        DynamicObject main = mainHelper.loadDynamicObject(new QFilter("id", "=", mainTaskId));
        if (main != null) {
            int[] sums = new int[COUNTS.length];
            for (DynamicObject row : subHelper.query(String.join(",", COUNTS), new QFilter[] {new QFilter("taskid", "=", mainTaskId)})) {
                for (int i = 0; i < COUNTS.length; i++) {
                    sums[i] += row.getInt(COUNTS[i]);
                }
            }
            for (int i = 0; i < COUNTS.length; i++) {
                main.set(COUNTS[i], sums[i]);
            }
            main.set("runattperson", sums[0] + sums[1]);
            main.set("notrunattperson", main.getInt("totalattperson") - sums[0] - sums[1]);
            main.set("runattfile", sums[2] + sums[3]);
            main.set("notrunattfile", main.getInt("totalattfile") - sums[2] - sums[3]);
            main.set("modifytime", new Date());
            mainHelper.updateOne(main);
        }
        return true;
    }
}
