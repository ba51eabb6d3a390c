package kd.wtc.wtis.constants.punchcarddata;

/**
 * @Description 打卡同步定时器用到的常量值
 */
public interface PunchCardSynConstants {

    /**
     * 身份对象中的useropenid
     * 用于对照用户在外部系统中的key
     */
    String USER_OPENID = "useropenid";

    /**
     * 批量拉取云之家打卡数据个数上限
     */
    int BATCH_PULL_SIZE = 200;

    /**
     * http连接过程可容忍的最大时间
     */
    int BATCH_PULL_CONNECT_TIMEOUT = 60000;

    /**
     * http连接后读取流等待时间的最大时间
     */
    int BATCH_PULL_READ_TIMEOUT = 120000;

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
     * 打卡机名称字段固定名称
     */
    String KEY_SIGNSOURCENAME = "signsourcename";

    /**
     * 打卡地点字段固定名称
     */
    String KEY_PLACE = "place";

    /**
     * 状态字段固定名称
     */
    String KEY_STATUS = "status";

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

    /********** 打卡数据常量值状态************/

    /**
     * 暂未接收后置数据
     */
    String NOT_SYN = "0";

    /***************** 打卡数据统一配置 *******************/

    /**
     * 签到数据来源
     */
    String SIGNSOURCE = "signsource";

    /**
     * 云之家企业代码
     */
    String EID = "eid";

    /**
     * 云之家秘钥
     */
    String SECRET = "secret";

    /**
     * 云之家调取接口返回参数错误编码字段
     */
    String ERROR_CODE = "errorCode";

    /**
     * 云之家打卡记录id字段
     */
    String CLOCK_ID = "clockId";

    /**
     * 字符集UTF-8
     */
    String UTF_8 = "UTF-8";

    /**
     * 打卡设备字段名称
     */
    String KEY_EQUIPMENT = "equipment";

    /**
     * 打卡设备编号字段名称
     */
    String KEY_EQUIPNUMBER = "equipnumber";


    /**
     * 拉取开始时间字段
     */
    String START_DATE = "startDate";

    /**
     * 拉取结束时间字段
     */
    String END_DATE = "endDate";




}
