/*
 * Dispatches pay attendance data generation tasks from form views and handles what they return.
 * dispatchJob builds a WTCTaskRequestStd of category "wtis_payatt" and a WTCTaskForm titled with a
 * new plan number, then dispatches the task and shows its progress form. When a task id is in the
 * params, it first copies rule, period, org and description from that task. recalculation filters
 * attendance files by permission and calls dispatchJob with a task id. showFormMsg reads the close
 * callback data and opens the result form when the task has ended.
 */
package kd.wtc.wtis.business.web.schedule;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtis.business.web.attdataintegrate.AttDataGenerateHelper;
import kd.wtc.wtis.business.web.attdataintegrate.SeeAttDataHelper;
import kd.wtc.wtis.common.constants.SeeAttDataConstants;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;

/**
 * 公共定时任务工具
 *
 */
public class AttJobTaskHelper implements SeeAttDataConstants {

    private static final Log logger = LogFactory.getLog(AttJobTaskHelper.class);

    private AttJobTaskHelper() {
    }

    /**
     * Created once when the class loads; the private constructor makes this the only instance.
     */
    private static AttJobTaskHelper attJobTaskHelper = new AttJobTaskHelper();

    public static AttJobTaskHelper getInstance() {
        return attJobTaskHelper;
    }

    /**
     * 薪酬数据生成分派任务
     * @param params
     * @param plugin
     * @param view
     */
    public void dispatchJob(Map<String, Object> params, IFormPlugin plugin, IFormView view) {
        // 构造外部任务
        WTCTaskRequestStd request = new WTCTaskRequestStd();

        Long taskid = (Long) params.get("taskid");
        // A null or 0 task id means a new generation run; any other id means a rerun, which loads
        // the existing task to fill the rule, period, org and description params.
        if (taskid != null && taskid != 0) {
            DynamicObject taskDyn = SeeAttDataHelper.getInstance().getTaskDynByTaskId(taskid);
            params.put("attgenerateruleId", taskDyn.getLong("integrationrule.id"));
            params.put("attperiodId", taskDyn.getLong("attperiodentry.id"));
            params.put("orgid", taskDyn.getLong("org.id"));
            params.put("desc", IntegrationKDString.reCalDesc(taskDyn.getString("version")));
            // The request description is set only on a rerun.
            request.setDesc((String) params.get("desc"));
        }
        Date now = new Date();
        request.setStartDate(now);
        request.setEndDate(now);
        // Each dispatch gets a new id from IDService, and start and end date are both the dispatch
        // time.
        request.setTaskId(IDService.get().genLongId());
        request.setTrial(false);
        request.setSource(WTCSource.MANUAL.code);
        request.setCreatorId(RequestContext.get().getCurrUserId());
        request.setDetail(Collections.emptyList());
        request.setCategory("wtis_payatt");
        request.setAppId("wtis");
        request.setParams(params);


        // 弹出界面的关闭回调
        CloseCallBack closeCallBack = new CloseCallBack(plugin, "taskcloseback");
        // 构造进度界面
        WTCTaskForm taskForm = new WTCTaskForm();
        // 计划编号
        String taskVersion = getTaskVersion();
        // The plan number is put into the same params map given to setParams and also makes up the
        // progress caption.
        params.put("version", taskVersion);

        taskForm.setCaption(IntegrationKDString.processGenerateTask() + taskVersion);
        taskForm.setCloseCallBack(closeCallBack);
        taskForm.setCanBackground(true);
        taskForm.setCanStop(true);
        taskForm.setTaskRequest(request);
        // Clicks on the background task are handled by AttDataGenerateJobTaskClick.
        taskForm.setClickClassName(AttDataGenerateJobTaskClick.class.getName());
        logger.info("AttJobTaskHelper_dispatchJob_taskForm_{}", taskForm);
        // 派发任务并打开进度界面
        WTCDistributeTaskHelper.showProgress(view, closeCallBack, IntegrationKDString.processGenerateTask() + taskVersion, "wtis_payatt", taskForm);
    }

    /**
     * 获取任务计划编号
     *
     * @return
     */
    public static String getTaskVersion() {
        // Draws the next number from the code rule of "wtis_payatttask", passing a new empty
        // object of that entity.
        return CodeRuleServiceHelper.getNumber("wtis_payatttask", BusinessDataServiceHelper.newDynamicObject("wtis_payatttask"), null);
    }

    /**
     * 处理returnData中的 taskinfo参数，打开返回结果界面
     * @param returnData
     * @param view
     */
    public static JSONObject showFormMsg(Object returnData, IFormView view) {
        // Returns null on every path; the only effect is opening the result form.
        if (returnData == null) {
            return null;
        }

        // The result form opens only when returnData is a Map whose "taskinfo" is a non-blank JSON
        // string and the task it describes has ended.
        if (returnData instanceof Map) {
            Map<String, Object> result = (Map<String, Object>) returnData;
            String taskInfoStr = (String) result.get("taskinfo");
            if (StringUtils.isNotBlank(taskInfoStr)) {
                TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
                if (taskInfo.isTaskEnd()) {
                    // 任务完成后打开生成结果界面
                    String data = taskInfo.getData();
                    JSONObject resultJson = (JSONObject) JSONObject.parse(data);
                    FormShowParameter showParameter = new FormShowParameter();
                    showParameter.setFormId("wtis_generateproresult");
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                    showParameter.setCustomParam("result", resultJson);
                    view.showForm(showParameter);
                }
            }
        }
        return null;
    }

    /**
     * 根据filter重新计算选择的人员数据
     * @param taskId
     * @param view
     * @param plugin
     * @param qFilter
     */
    public void recalculation(Long taskId, IFormView view, IFormPlugin plugin, QFilter qFilter) {
        // Loads the attendance file rows of the task that match the filter; null or none shows an
        // error and dispatches nothing.
        DynamicObject[] attFiles = AttDataGenerateHelper.getAttFileIdByFilter(taskId, qFilter);
        if (null == attFiles || attFiles.length == 0) {
            view.showErrorNotification(IntegrationKDString.notPerError());
            return;
        }
        // 按权限过滤考勤档案
        List<Long> attFileIdList = Arrays.stream(attFiles).map(dyn -> dyn.getLong("attfileboid.id")).collect(Collectors.toList());
        // The permission check is by bo id; if no bo id passes, the same error is shown.
        List<Long> hasAuthBoIdList = AttDataGenerateHelper.checkPermission(attFileIdList);
        if (hasAuthBoIdList.isEmpty()) {
            view.showErrorNotification(IntegrationKDString.notPerError());
            return;
        }
        // The Long values returned by getLong are checked against the Long elements of this set.
        Set<Object> hasAuthBoIds = new HashSet<>(hasAuthBoIdList);

        // Filters by bo id but collects attfile.id; for example rows with bo ids 1, 2 and 3 where
        // only 1 and 3 pass give the attfile ids of those two rows.
        List<Long> attFileIds = Arrays.stream(attFiles).filter(dyn -> hasAuthBoIds.contains(dyn.getLong("attfileboid.id"))).map(dyn -> dyn.getLong("attfile.id")).collect(Collectors.toList());
        // 重新跑任务
        Map<String, Object> params = new HashMap<>(3);
        // A non-zero task id makes dispatchJob take its rerun branch.
        params.put("taskid", taskId);
        params.put("attDatas", attFileIds);
        params.put("opType", "rerun");
        dispatchJob(params, plugin, view);
    }

}
