/*
 * Lifecycle callback for the main task that generates attendance data. When the task boots it
 * moves the business task to RUNNING. When the task ends it records the final status and rolls
 * back the generated data if the task stopped or wholly failed. It then reads the task row from
 * wtis_payatttask and returns a result map for the front end, writing counts and statuses back to
 * that same row.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtis.business.web.attdataintegrate.AttDataGenerateHelper;
import kd.wtc.wtis.common.constants.AttDataIntegrateConstants;

/**
 * 生成考勤数据任务 状态回调
 */
public class AttDataTaskStatusCallBack implements MainTaskLifeCycleCallBack {

    private static final Log LOG = LogFactory.getLog(AttDataTaskStatusCallBack.class);

    @Override
    public void onMainTaskBootSuccess(MainTask mainTask) {
        // 回调 转为运行中
        WTCTaskStateTransfer.transferToSpecialState(mainTask.getBizTaskId(),
            WTCTaskStatus.RUNNING, mainTask.getCategory());
    }

    @Override
    public Map<String, Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus,
                                             List<String> shardingReportDataList) {
        // The final status is written before any rollback or summary, so the business status read
        // later in packageDealRes is queried after this transfer.
        WTCTaskStateTransfer.transferToSpecialState(bizTaskId, wtcTaskStatus, category);
        // Only TERMINATING, TERMINATED and ALL_ERROR roll data back; any other end status keeps
        // the generated data.
        if (WTCTaskStatus.TERMINATING == wtcTaskStatus || WTCTaskStatus.TERMINATED == wtcTaskStatus
                || WTCTaskStatus.ALL_ERROR == wtcTaskStatus) {
            // 回滚
            AttDataGenerateHelper.rollBackDataByNumber(bizTaskId);
        }
        // 获取消息返回给前台展示数据
        return packageDealRes(bizTaskId, bizTaskId, category);
    }

    /**
     * onMainTaskEnd passes bizTaskId as both ids, so the wtis_payatttask row is loaded by the same
     * id the task service is later queried with.
     */
    public HashMap<String, Object> packageDealRes(Long mainTaskId, Long bizTaskId, String category) {

        HashMap<String, Object> result = new HashMap<>(16);

        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtis_payatttask");
        DynamicObject mainTaskData = helper.loadSingle(mainTaskId);

        int successNum = mainTaskData.getInt("succeedattperson");
        int failNum = mainTaskData.getInt("failedattperson");
        int noExcuteNum = mainTaskData.getInt("notrunattperson");

        // numberCount is fixed at 1 because a single task row is reported, and numberList carries
        // that row's version value.
        result.put("numberCount", 1);
        result.put("numberList", mainTaskData.get("version"));
        result.put("taskid",mainTaskData.get("id"));
        result.put("attgenerateruleId", mainTaskData.get("integrationrule.id"));
        result.put("successCount", successNum);
        result.put("failCount", failNum);
        result.put("nCount", noExcuteNum);

        // allinexnum takes the success count, and the integration business status is set to
        // NOTEXECUTE whatever the task outcome was.
        mainTaskData.set("allinexnum", successNum);
        WTCTaskBusinessStatusEnum wtcTaskBusinessStatusEnum = WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(
            category, bizTaskId);
        mainTaskData.set(AttDataIntegrateConstants.GENSTATUS, wtcTaskBusinessStatusEnum.getSign());
        mainTaskData.set(AttDataIntegrateConstants.INTEGRATEBUSSTATUS, AttDataIntegrateConstants.NOTEXECUTE);
        helper.updateOne(mainTaskData);
        return result;
    }
}
