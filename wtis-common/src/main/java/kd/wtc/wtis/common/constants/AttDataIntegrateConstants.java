/*
 * Holds the string keys, field names and codes shared by attendance data generation and salary
 * integration: push parameters, task and detail fields, status codes, page ids and an extension
 * point id. One letter serves several groups, such as "A" for INTEGRATESTATU_A, SPECIAL_SET_A and
 * RUNNING. So a value must be compared with the constant of its own group, and two such constants
 * cannot both be case labels in one switch.
 */
package kd.wtc.wtis.common.constants;

/**
 * @Description 考勤数据生成与集成用到的常量值
 */
public interface AttDataIntegrateConstants {

    /**
     * 推送参数：任务id、任务版本号、存储日期异常的档案id串
     */
    String TASK_ID = "taskId";

    String TASK_VERSION = "taskVersion";

    String ATTFILE_ERR_IDSET_STR = "attFileErrIdSetStr";

    /**
     * 任务的生成状态字段
     */
    String GENSTATUS = "genstatus";

    /**
     * 任务明细：是否下推、集成异常信息
     */
    String INTEGR_DOWN = "integrdown";

    String INTEGR_EX_INFO = "integrexinfo";

    /**
     * 任务明细的生成状态
     */
    String GENSTATU_ONE = "1";

    String GENSTATU_TWO = "2";

    /**
     * 集成状态（IntegrStatusEnum 的编码）
     */
    String INTEGRATESTATU_ZERO = "0";

    String INTEGRATESTATU_ONE = "1";

    String INTEGRATESTATU_TWO = "2";

    String INTEGRATESTATU_THREE = "3";

    String INTEGRATESTATU_FOUR = "4";

    String INTEGRATESTATU_FIVE = "5";

    /**
     * 任务的集成执行状态：执行中、已完成
     */
    String INTEGRATESTATU_A = "A";

    String INTEGRATESTATU_C = "C";

    /**
     * 集成规则的特殊集
     */
    String SPECIAL_SET_A = "A";

    String SPECIAL_SET_C = "C";

    String SPECIAL_SET_D = "D";

    /**
     * 从任务读取的集成规则数据来源、是否汇总比对
     */
    String INTEGRATIONRULE_DATASOURCE = "integrationrule.datasource";

    /**
     * The dotted form reads a field of the rule that the task refers to through its
     * integrationrule field.
     */
    String IS_SUM_COMP = "integrationrule.issumcomp";

    /**
     * 任务的集成业务状态、最近推送时间字段
     */
    String INTEGRATEBUSSTATUS = "integratebusstatus";

    String LAST_PUSH_TIME = "lastpushtime";

    /**
     * 业务状态（与 WTCTaskBusinessStatusEnum 的标识一致）：执行中、成功、未执行、失败、部分成功
     */
    String RUNNING = "A";

    String SUCCESS = "B";

    String NOTEXECUTE = "C";

    String ERROR = "D";

    String HALF = "E";

    /**
     * 存储日期确认、推送范围确认页面标识
     */
    String PAGE_WTIS_STORAGE_CONFIRM = "wtis_storageconfirm";

    String PAGE_WTIS_PUSHCONFIRM = "wtis_pushconfirm";

    /**
     * 考勤数据扩展插件的扩展点标识
     */
    String ATT_DATA_EX = "kd.sdk.wtc.wtis.business.attdata.PayAttDataInfoExtPlugin";
}
