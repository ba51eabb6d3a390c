package kd.wtc.wtis.common.constants;

/**
 * @Description 查看考勤数据页面用到的常量值
 */
public interface SeeAttDataConstants {
}
