/*
 * Builds the task form for attendance data generation and records the new task's header data.
 * genTaskForm takes either a HashMap of parameters, from which a new request with a fresh task id
 * is made, or an existing WTCTaskForm whose request is reused. It then collects attendance files,
 * by opType "addnew" through AttDataAddHelper or otherwise by id query, and passes them to
 * packageTaskForm. packageTaskForm fills the request detail and replaces its params, after which
 * the request is sharded into sub-task dispatch requests. Last, the wtis_payatttask row is updated
 * from the original parameters.
 */
package kd.wtc.wtis.business.web.attdataintegrate;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.id.IDService;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtis.common.constants.AttDataIntegrateConstants;

/**
 * 自定义任务扩展接口
 *
 */
public class AttDataTaskProcessService implements TaskFormProcessorService {

    /**
     * 发起任务实现前
     *
     * @param param 参数
     */
    @Override
    public void beforeGenTaskForm(Object param) {

    }

    /**
     * 获取任务表单
     *
     * @param param 参数
     * @return 任务表单实例
     */
    @SuppressWarnings("unchecked")
    @Override
    public WTCTaskForm genTaskForm(Object param) {
        Map<String, Object> params;
        WTCTaskRequestStd taskRequestSend;
        // Only a HashMap counts as fresh parameters; any other object, including other Map types,
        // is cast to WTCTaskForm.
        if (param instanceof HashMap) {
            params = (HashMap<String, Object>) param;
            taskRequestSend = packageTaskRequest(params);
        } else {
            WTCTaskForm taskFormReq = (WTCTaskForm) param;
            // The existing request is reused, and its params map is the one read below.
            params = (Map<String, Object>) taskFormReq.getTaskRequest().getParams();
            taskRequestSend = (WTCTaskRequestStd) taskFormReq.getTaskRequest();
        }
        String opType = (String) params.get("opType");
        List<Long> allPersonIds = new ArrayList<>();
        List<DynamicObject> attFileList;
        int allPersonNum;
        // For "addnew", AttDataAddHelper fills allPersonIds as a side effect, and the person count
        // is that list's size.
        if(HRStringUtils.equals(opType,"addnew")){
            List<Long> attFileIds = (List<Long>) params.get("personentity");
            attFileList = AttDataAddHelper.getAttDataAddFiles(params,attFileIds,allPersonIds);
            allPersonNum = allPersonIds.size();
        }else{
            // For other operations the attendance file ids come from "attDatas".
            List<Long> attFileIds = (List<Long>) params.get("attDatas");
            // 查询人员考勤档案信息
            AttFileQueryParam queryParam = new AttFileQueryParam(false);
            queryParam.setqFilter(new QFilter("id", "in", attFileIds));
            // Permission checks are turned off, attendance status is left unfiltered, and usable
            // and history statuses are limited to the listed codes.
            queryParam.setAuthCheck(Boolean.FALSE);
            queryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
            queryParam.setProperties(AttFileQueryParam.usuallyProperties + "," + "org");
            queryParam.setAttStatus(null);
            queryParam.setHisStatus(Sets.newHashSet("-3", "-2", "-1", "0", "1", "2"));
            attFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
            // Counts distinct persons rather than files. Example: three files that belong to two
            // persons give 2.
            allPersonNum = (int)attFileList.stream().map(dyn -> dyn.getLong("attperson.id")).distinct().count();
        }
        // 组装任务数据
        WTCTaskForm taskForm = packageTaskForm(attFileList, taskRequestSend);
        // 快照
        WTCTaskRequestStd taskRequestGen = (WTCTaskRequestStd) taskForm.getTaskRequest();
        // Sharding runs after packageTaskForm has set the detail list. The request is then put
        // back on the form together with the sub-task dispatch requests it produced.
        List<WTCTaskDispatchRequest> subTaskDispatchRequestList = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(taskRequestGen);
        taskForm.setTaskRequest(taskRequestGen);
        taskForm.setSubTaskDispatchRequestList(subTaskDispatchRequestList);
        // 更新任务周期 ,计算规则,修改"开始计算状态"为 ”计算中“
        long taskId = taskForm.getTaskRequest().getTaskId();
        // Uses the local params map, which still holds the caller's keys, while the request's own
        // params were replaced inside packageTaskForm.
        updateTaskBusinInfo(params, allPersonNum, taskId);
        return taskForm;
    }

    public void updateTaskBusinInfo(Map<String, Object> params, int allPersonNum, long taskId) {
        // Loads the task row by id, sets period, rule, org, status "A", integrate status A,
        // generation status RUNNING and the person total, then writes it with updateOne.
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("wtis_payatttask");
        DynamicObject dynamicObject = taskHelper.loadSingle(taskId);
        dynamicObject.set("attperiodentry", params.get("attperiodId"));
        dynamicObject.set("integrationrule", params.get("attgenerateruleId"));
        dynamicObject.set("status","A");
        dynamicObject.set("org",params.get("orgid"));
        dynamicObject.set("integratestatus",AttDataIntegrateConstants.INTEGRATESTATU_A);
        dynamicObject.set(AttDataIntegrateConstants.GENSTATUS, AttDataIntegrateConstants.RUNNING);
        dynamicObject.set("totalopnum", allPersonNum);
        taskHelper.updateOne(dynamicObject);
    }

    /**
     * 包装任务请求
     *
     * @param params 请求参数
     * @return 任务请求
     */
    private WTCTaskRequestStd packageTaskRequest(Map<String, Object> params) {
        // New manual, non-trial request: start and end are both the current time, the id comes
        // from the ID service, and the creator is the current user.
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        // 开始日期为当前日期
        request.setStartDate(new Date());
        request.setEndDate(new Date());
        request.setTaskId(IDService.get().genLongId());
        request.setTrial(false);
        request.setSource(WTCSource.MANUAL.code);
        request.setCreatorId(RequestContext.get().getCurrUserId());
        // The detail list starts empty and is filled by packageTaskForm.
        request.setDetail(Collections.emptyList());
        // 文件首次存在 emptyList,后续通过分片根据以上内容填充
        request.setCategory("wtis_payatt");
        request.setAppId("wtis");
        request.setParams(params);
        return request;
    }

    /**
     * 设置任务表单
     *
     * @param attFileList 考勤档案结果集
     * @param taskRequest 任务请求
     * @return 任务表单
     */
    private WTCTaskForm packageTaskForm(List<DynamicObject> attFileList, WTCTaskRequestStd taskRequest) {
        // closeCallBack, clickClassName and version are read here, before the params are replaced
        // further down.
        Map<String, Object> map = taskRequest.getParams();
        CloseCallBack closeCallBack = (CloseCallBack) map.get("closeCallBack");
        String clickClassName = (String) map.getOrDefault("clickClassName", "kd.wtc.wtis.business.web.schedule.AttDataGenerateJobTaskClick");
        // 根据授权计算结果组织人员信息
        Map<Long, Map<String, Object>> filePersonMap = new HashMap<>(attFileList.size());
        // Keyed by file boid, so files that share a boid collapse to the last one. Example: two
        // files with boid 5 give one detail entry.
        attFileList.forEach(file -> filePersonMap.put(file.getLong("boid"), HRAuthUtil.getAuthFieldByAttFileDyn(file)));
        List<Map<String, Object>> personInfoList = new ArrayList<>(filePersonMap.values());
        taskRequest.setVersion((String) map.get("version"));
        // After this the request params hold only name and orgid; all other caller keys are
        // dropped from the request.
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(6);
        paramMap.put("name", ResManager.loadKDString("考勤数据生成","AttDataTaskProcessService_0","wtc-wtis-business",new Object[0]));
        paramMap.put("orgid", map.get("orgid"));
        taskRequest.setParams(paramMap);
        taskRequest.setDetail(personInfoList);
        WTCTaskForm taskForm = new WTCTaskForm();
        taskForm.setCloseCallBack(closeCallBack);
        taskForm.setCaption(ResManager.loadKDString("考勤数据生成","AttDataTaskProcessService_0","wtc-wtis-business",new Object[0]));
        // The task cannot be stopped but can run in the background.
        taskForm.setCanStop(false);
        taskForm.setCanBackground(true);
        taskForm.setTaskRequest(taskRequest);
        taskForm.setClickClassName(clickClassName);
        return taskForm;
    }

    /**
     * 发起任务实现后
     *
     * @param param 参数
     */
    @Override
    public void afterGenTaskForm(Object param) {

    }
}
