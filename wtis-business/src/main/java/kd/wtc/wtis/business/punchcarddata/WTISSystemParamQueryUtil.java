/*
 * Reads the wtis application parameters for the file-version policy, the number of daily syncs and
 * the push interval in minutes, and falls back to fixed defaults when a parameter has no value.
 */
package kd.wtc.wtis.business.punchcarddata;

import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

/**
 * 考勤系统参数--工具类
 */
public class WTISSystemParamQueryUtil {

    private static final String KEY_ARCHIVEPOLICY = "archivepolicy";
    private static final String KEY_MAXSYNTIME = "maxsyntime";
    private static final String KEY_PUSHLAPSE = "pushlapse";

    /**
     * 获得档案版本异常策略
     * @return defaultValue 3
     */
    public static int getArchivePolicy(){
        Object value = loadAppParameterFromCache(KEY_ARCHIVEPOLICY);
        if(value == null){
            return 3;
        }
        // This parameter is read as a String and parsed, so a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt((String)value);
    }

    /**
     * 获得每日同步次数
     * @return defaultValue 3
     */
    public static int getMaxSynTime(){
        Object value = loadAppParameterFromCache(KEY_MAXSYNTIME);
        if(value == null){
            return 3;
        }
        // Unlike archivepolicy, this value is cast directly, so it must be stored as an Integer.
        return (int)value;
    }

    /**
     * 获得定时推送间隔时间 分钟
     * @return defaultValue 45
     */
    public static int getPushLapse() {
        Object value = loadAppParameterFromCache(KEY_PUSHLAPSE);
        if(value == null){
            return 45;
        }
        return (int)value;
    }


    public static Object loadAppParameterFromCache(String key) {
        // Each getter goes through this method with the wtis application number and its own key.
        return SystemParamQueryUtil.getValueByAppNumAndKey("wtis", key);
    }
}
