package kd.wtc.wtis.constants.punchcarddata;

/**
 * @Description 打卡数据/Excel导入 常量
 */
public interface PunchCardDataConstants {

    /**
     * 时区选择元数据视图
     */
    String PAGE_INTE_TIMEZONE = "inte_timezone";

    /**
     * 打卡数据bos元数据视图标识
     */
    String PAGE_PUNCHCARDDATA = "wtis_punchcarddata";

    /**
     * 卡号字段固定名称
     */
    String KEY_CARD = "card";

    /**
     * 打卡日期字段固定名称
     */
    String KEY_PUNCHCARDDATE = "punchcarddate";

    /**
     * 打卡时间字段固定名称
     */
    String KEY_PUNCHCARDTIME = "punchcardtime";

    /**
     * 时区字段固定名称
     */
    String KEY_TIMEZONE = "timezone";

    /**
     * 打卡标签字段固定名称
     */
    String KEY_ACCESSTAG = "accesstag";

    /**
     * 打卡机名称字段固定名称
     */
    String KEY_SIGNSOURCENAME = "signsourcename";

    /**
     * 打卡地点字段固定名称
     */
    String KEY_PLACE = "place";

    /**
     * 打卡设备字段固定名称
     */
    String KEY_EQUIPMENT = "equipment";

    /**
     * 设备编号字段固定名称
     */
    String KEY_EQUIPNUMBER = "equipnumber";

    /**
     * 状态字段固定名称
     */
    String KEY_STATUS = "status";

    /**
     * 事由字段固定名称
     */
    String KEY_REASON = "reason";

    /**
     * 记录数量字段
     */
    String KEY_TIMES = "times";

    /**
     * 用户身份信息字段，用于关联身份
     */
    String KEY_DATAID = "dataid";

    /**
     * 批次号字段
     */
    String KEY_BATCHNUMBER = "batchnumber";

    /**
     * 预置业务字段1
     */
    String KEY_PRESETBIZ1 = "presetbiz1";

    /**
     * 预置业务字段2
     */
    String KEY_PRESETBIZ2 = "presetbiz2";


    /********** 打卡数据常量值状态************/
    /**
     * 暂未接收后置数据
     */
    String NOT_SYN = "0";

    /**
     * 导入失败
     */
    String FAIL_SYN = "1";

    /**
     * 已接收后置数据
     */
    String SUCCESS_SYN = "2";

    /**
     * 打卡数据导入大小配置Key
     */
    String PUNCH_CARD_RECORD_SIZE = "PUNCH_CARD_RECORD_SIZE";
    /**
     * 默认打卡数据导入大小
     */
    Integer PUNCH_CARD_RECORD_DEFAULT_SIZE = 1000;
}
