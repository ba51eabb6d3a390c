package kd.wtc.wtis.common.constants;

/**
 * @Description 新增考勤数据生成任务页面用到的常量值
 */
public interface AttDataAddConstants {
}
