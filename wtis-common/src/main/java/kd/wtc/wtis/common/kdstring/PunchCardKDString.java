/*
 * Builds the localized punch-card messages used elsewhere in the module. Each static method calls
 * ResManager.loadKDString with a Chinese default text, a resource key of the form
 * PunchCardKDString_n and the project name "wtc-wtis-common". Methods that take arguments pass
 * them in to fill the {0} and {1} placeholders. The class holds no state.
 */
package kd.wtc.wtis.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * @description 打卡资源类文件
 */
public class PunchCardKDString {

    /**
     * The private constructor keeps this static-only holder from being instantiated.
     */
    private PunchCardKDString(){}

    public static String getUrlTips(String url){
        // The second argument is the resource key and the third is the project that owns it. Keep
        // both unchanged so existing translations still resolve; the url argument fills {0}.
        return ResManager.loadKDString("调用云之家接口：{0}异常。", "PunchCardKDString_1", "wtc-wtis-common", url);
    }

    /**
     * Placeholders are positional: {0} receives the URL and {1} the error message, so the argument
     * order must match the template.
     */
    public static String postRequestTips(String url, String errMsg){
        return ResManager.loadKDString("调用云之家接口：{0}异常：{1}", "PunchCardKDString_2", "wtc-wtis-common", url, errMsg);
    }

    public static String pullPunchCardTips(String url){
        // This message reports that the call succeeded but its response could not be used.
        // getUrlTips covers the call itself failing.
        return ResManager.loadKDString("调用云之家接口：{0}返回结果异常。", "PunchCardKDString_3", "wtc-wtis-common", url);
    }

    public static String yzjTips(){
        return ResManager.loadKDString("云之家", "PunchCardKDString_4", "wtc-wtis-common");
    }
    public static String yzjDefaultTips(){
        return ResManager.loadKDString("默认云之家打卡", "PunchCardKDString_5", "wtc-wtis-common");
    }

    public static String dateErrTips(){
        return ResManager.loadKDString("日期范围信息填写不完整。", "PunchCardKDString_6", "wtc-wtis-common");
    }

    public static String dateFormatErrTips(){
        return ResManager.loadKDString("日期范围格式填写错误。", "PunchCardKDString_7", "wtc-wtis-common");
    }

    public static String dateRangeErrTips(){
        return ResManager.loadKDString("开始日期不能晚于结束日期。", "PunchCardKDString_8", "wtc-wtis-common");
    }

    public static String dateRangeMaxErrTips(int dateRangeMax){
        // dateRangeMax is inserted into {0} as the limit in days. This method only formats the
        // message and does not check any range itself.
        return ResManager.loadKDString("日期范围超过最大限制：{0}天。", "PunchCardKDString_9", "wtc-wtis-common", dateRangeMax);
    }

    public static String getEidErrTips(){
        return ResManager.loadKDString("获取云之家EID失败。", "PunchCardKDString_10", "wtc-wtis-common");
    }

    public static String getAttSecretErrTips(){
        return ResManager.loadKDString("获取云之家签到数据密钥失败。", "PunchCardKDString_11", "wtc-wtis-common");
    }

    public static String accessTokenUrlErrTips(String url){
        // The url argument is shown after the text so the failing address appears in the message.
        return ResManager.loadKDString("获取云之家URL失败，URL：{0}", "PunchCardKDString_12", "wtc-wtis-common", url);
    }

    public static String getUrlPrefixErrTips(){
        return ResManager.loadKDString("获取云之家域名失败。", "PunchCardKDString_13", "wtc-wtis-common");
    }

}
