// Stand-in for the attendance app's AttFileKDString: texts shown about attendance files.
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

public class AttFileKDString {
    private static final String PROJECT = "wtc-wtp-common";

    public static String noFile() {
        return ResManager.loadKDString("未找到考勤档案。", "AttFileKDString_0", PROJECT);
    }

    public static String pleaseNotice() {
        return ResManager.loadKDString("请注意：", "AttFileKDString_1", PROJECT);
    }

    public static String rollbackAttPeriodLockCoordination(String periodName) {
        return ResManager.loadKDString("考勤期间{0}已锁定，撤回后请解锁并重新核算。", "AttFileKDString_2", PROJECT, periodName);
    }

    public static String discardAttPushCoordinationMsg(String periodName) {
        return ResManager.loadKDString("考勤期间{0}的考勤数据已推送薪资，废弃档案后请通知薪资处理。", "AttFileKDString_3", PROJECT, periodName);
    }
}
