/*
 * Handles a click on a scheduled push job. Once the job has ended, it clears the task and loads
 * the wtis_payatttask record whose id equals the job id. It then opens the push result dialog
 * modally on the main view. The "data" JSON it passes is what PushProcessResultPlugin reads.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.schedule.form.sample.MyTaskClick;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @ClassName: PushTaskClick
 * @Description: 推送任务点击
 */
public class PushTaskClick extends MyTaskClick {

    private static final String WTC_TASK_ID             = "wtcTaskId";

    @Override
    public void click(ClickEventArgs args) {
        TaskInfo taskInfo = queryTask();
        // While the task is still running the click does nothing.
        if (taskInfo.isTaskEnd()) {
            args.setClearTask(true);
            JobFormInfo jobFormInfo = getJobFormInfo();
            openPushResult(jobFormInfo);
        }
    }

    private void openPushResult(JobFormInfo jobFormInfo) {
        IFormView iFormView = getMainView();
        // The job id is parsed as the long id of the task record; a non-numeric id throws
        // NumberFormatException.
        String jobId = jobFormInfo.getJobInfo().getId();

        DynamicObject attDataGenerate = new HRBaseServiceHelper("wtis_payatttask").loadDynamicObject(
                new QFilter("id", "=", Long.parseLong(jobId)));
        if (attDataGenerate == null) {
            iFormView.showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "AttDataGenerateList_7", "wtc-wtis-fromplugin", new Object[0]));
            return;
        }
        // Keys and values match what the push result form reads: success and fail counts from
        // insuccessnum and infailnum, plus the version.
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);
        result.put("successAttfileBidSize", attDataGenerate.getInt("insuccessnum"));
        result.put("errorAttfileBidSize", attDataGenerate.getInt("infailnum"));
        result.put("version", attDataGenerate.getString("version"));

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtis_pushresult");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("data",  SerializationUtils.toJsonString(result));
        iFormView.showForm(formShowParameter);
    }

}
