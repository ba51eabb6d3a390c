/*
 * Holds the identifier of a scheduled task as a shared constant.
 */
package kd.wtc.wtis.common.task;

public interface PayTaskPushConstants {

    /**
     * 工资引入&反馈服务定时任务号
     */
    String SCHEDULE_ID = "3O5SCV/9L+SZ";
}
