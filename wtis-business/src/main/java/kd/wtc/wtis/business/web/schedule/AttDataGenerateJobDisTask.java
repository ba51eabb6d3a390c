/*
 * Runs one shard of a pay attendance data generation task: it loads the shard's task details, main
 * task and sub task records, builds attendance data grouped by attendance file, turns it into
 * detail records and saves them along with the sub task's end state. A WTCCalSubTaskEntity made at
 * the start carries the sub task's status and dates, and both the success path and the failure
 * path use it. On success, AttDataGenerateHelper saves the details and the sub task. On any
 * exception, every task detail of the shard is marked failed, all counts are set to failed,
 * progress is reported and the exception is thrown again.
 */
package kd.wtc.wtis.business.web.schedule;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtis.business.attdata.BeforeSavePayAttDataInfoEvent;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.executor.WTCShardingTaskHelper;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskDesc;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtis.business.attdata.impl.AttDataGenServiceImpl;
import kd.wtc.wtis.business.attdata.service.IAttDataGenService;
import kd.wtc.wtis.business.web.attdataintegrate.AttDataGenerateHelper;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;
import kd.wtc.wtis.common.model.AttFileGroupDto;

/**
 * 分片任务实现类
 *
 */
public class AttDataGenerateJobDisTask extends WTCShardingAbleTask {

    private static final Log logger = LogFactory.getLog(AttDataGenerateJobDisTask.class);
    /**
     * Reads the main task records by id.
     */
    private static HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("wtis_payatttask");
    /**
     * Reads the shard (sub task) records by id.
     */
    private static HRBaseServiceHelper subTaskHelper = new HRBaseServiceHelper("wtis_payattsubtask");

    @Override
    public void execute(RequestContext requestContext, final WTCTaskParam taskParams) {

        // Becomes the sub task start date; the end date is taken only after generation finishes.
        Date startDate = new Date();
        long mainTaskId = taskParams.getMainTaskId();
        long taskId = taskParams.getTaskId();
        // The cast unboxes into a long, so "orgid" must be present in the task params or this line
        // throws NullPointerException.
        long orgId = (Long) taskParams.getParam("orgid");

        // 分片BoId的任务详情Map，<attfileboid,taskdetailid>
        List<WTCCalTaskDetailEntity> taskDetails = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId("wtis_payatt",  mainTaskId, taskId, null);
        // Groups the details by attendance file bo id and keeps the id of the first detail in each
        // group; for example details (id 11, bo 5) and (id 12, bo 5) give {5=11}.
        Map<Long, Long> attFileBoId2DetailId = taskDetails.stream().collect(Collectors.groupingBy(WTCCalTaskDetailEntity::getAttFileBoId, Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0).getId())));
        // Keeps one entry per task detail in load order, so a bo id shared by two details appears
        // twice here.
        List<Long> attFileIdList = taskDetails.stream().map(WTCCalTaskDetailEntity::getAttFileBoId).collect(Collectors.toList());

        // 主任务单据体
        DynamicObject mainTaskDyn = taskHelper.loadSingle(mainTaskId);
        // 分片任务单据
        DynamicObject subTaskDyn = subTaskHelper.loadSingle(taskId);
        // Starts as FINISHED with only ids and start date; end and refresh dates are added on
        // success, or failure counts on error.
        WTCCalSubTaskEntity subTask = getWtcCalSubTaskEntity(startDate, mainTaskId, taskId);

        // Holds only the main task id; it is serialized to Base64 and reported with progress on
        // both the success and failure paths.
        HashMap<String, Object> result = new HashMap<>(5);
        result.put("mainTaskId", mainTaskId);

        // The main task's version string tags the logs, the trace descriptor and the before-save
        // event.
        String version = mainTaskDyn.getString("version");
        logger.info("AttDataGenerate number : {} attFileIds : {}", version, attFileIdList);
        // 添加详细日志
        // 使用分片任务的主任务id,序号，执行人信息, 创建请求span
        TaskDesc taskDesc = new TaskDesc("wtis_payatt", version, mainTaskId, taskId, 0L, taskParams.getShardingIndex(), requestContext.getCurrUserId());
        // The three resources close in reverse order (initSpan, rootSpan, then the tracer) as the
        // try body ends, before the catch block runs.
        try (TaskTracer taskTracer = TaskTracer.makeTracer(taskDesc); Span rootSpan = TaskTracer.newRootSpan(); Span initSpan = TaskTracer.newSpan(IntegrationKDString.spanAttDataGen())) {
            initSpan.info(IntegrationKDString.spanPersonNum(), attFileIdList.size());
            initSpan.info(IntegrationKDString.spanMainTask(), mainTaskId);
            initSpan.info(IntegrationKDString.spanSubTask(), taskId);


            // 生成薪酬集成数据 >>>>>
            logger.info("AttDataGenerate number begin : {}", version);

            // 考勤期间
            String attPeriodName = mainTaskDyn.getString("attperiodentry.name");

            // 数据集成规则
            DynamicObject rule = mainTaskDyn.getDynamicObject("integrationrule");
            // Built before generation and passed into generateAttDetailDataNew together with the
            // integration rule and attendance period.
            BeforeSavePayAttDataInfoEvent event = new BeforeSavePayAttDataInfoEvent(version, mainTaskId, taskId, rule, mainTaskDyn.getDynamicObject("attperiodentry"));

            // Checked once, before any attendance data is loaded.
            if (WTCShardingTaskHelper.isStop(taskParams.getTaskId())) {
                stop();
            }
            logger.info("AttDataGenerate getAttDataForPay number begin : {}", version);
            // 获取按考勤档案分组的考勤数据
            IAttDataGenService attDataGenService = new AttDataGenServiceImpl(mainTaskDyn, attFileIdList);
            // The service is given the main task and the bo id list, and it returns the attendance
            // data grouped per attendance file.
            List<AttFileGroupDto> attFileGroups = attDataGenService.getAttDataList();
            logger.info("AttDataGenerate getAttDataForPay number end : {}", version);
            // attFileBoId2DetailId lets each generated record find the id of its task detail.
            List<DynamicObject> detailDyns = AttDataGenerateHelper.generateAttDetailDataNew(mainTaskDyn, attFileGroups, event, attFileBoId2DetailId, taskId, orgId, attPeriodName);
            logger.info("AttDataGenerate updateAttDataStatus Success");

            // 更新所有单据
            Date endDate = new Date();
            // End date and refresh time share one timestamp.
            subTask.setEndDate(endDate);
            subTask.setRefreshTime(endDate);
            // Saves the generated detail records and the sub task record, using the values held in
            // the entity.
            AttDataGenerateHelper.updateAllAttDataGenerates(detailDyns, subTaskDyn, subTask);
            logger.info("AttDataGenerate updateAllAttDataGenerates Success");
            //结果封装
            WTCShardingTaskHelper.reportProgress(taskParams.getTaskId(), 100,
                    WTCSerializationUtils.serializeToBase64(result));
            logger.info("AttDataGenerate Success Number : {}", version);
        } catch (Exception e) {
            // Marks the whole shard failed first, then reports 100% so the scheduler sees the
            // shard as finished, then throws the exception again to the caller.
            updateSubTaskError(subTaskDyn, e.getMessage(), subTask);
            WTCShardingTaskHelper.reportProgress(taskParams.getTaskId(), 100,
                    WTCSerializationUtils.serializeToBase64(result));
            logger.warn("AttDataGenerate Fail Numbers : {} ,{}", version, e);
            throw e;
        }
    }

    /**
     * Loads every task detail whose subtaskid equals this shard's id and marks each one failed,
     * with generstatus "0", the FAIL state and the exception message as exinfo. It then sets every
     * person and file count of the shard to failed, saves the details and moves the sub task to
     * its end state.
     */
    private void updateSubTaskError(DynamicObject subTaskDyn, String errorMessage, WTCCalSubTaskEntity subTask) {
        HRBaseServiceHelper taskDetailHelper = new HRBaseServiceHelper("wtis_payatttaskdetail");
        long subTaskId = subTaskDyn.getLong("id");
        DynamicObject[] taskDetails = taskDetailHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("subtaskid", "=", subTaskId)});

        //获取分片任务中所有人员+考勤档案
        Set<Long> personIds = Sets.newHashSetWithExpectedSize(taskDetails.length);
        Set<Long> attFileBoIds = Sets.newHashSetWithExpectedSize(taskDetails.length);

        for (DynamicObject taskDetail : taskDetails) {
            taskDetail.set("generstatus", "0");
            taskDetail.set("taskdetailstate", WTCTaskDetailStatus.FAIL.getCode());
            taskDetail.set("exinfo", errorMessage);

            personIds.add(taskDetail.getLong("attperson.id"));
            attFileBoIds.add(taskDetail.getLong("attfileboid.id"));
        }

        // 分片任务总人数
        int allGenExNum = subTaskDyn.getInt("totalattperson");
        // All persons count as run and failed; for example totalattperson 40 gives run 40,
        // succeeded 0, failed 40, not run 0.
        subTaskDyn.set("runattperson", allGenExNum);
        subTaskDyn.set("succeedattperson", 0);
        subTaskDyn.set("failedattperson", allGenExNum);
        subTaskDyn.set("notrunattperson", 0);
        subTask.setSucceedAttPerson(0);
        subTask.setFailedAttPerson(allGenExNum);
        subTask.setRunAttPerson(allGenExNum);
        subTask.setNotRunAttPerson(0);

        // 分片任务总档案数
        int attFileNum = subTaskDyn.getInt("totalattfile");
        // File counts follow the same rule but are set only on the entity, using totalattfile.
        subTask.setSucceedAttFile(0);
        subTask.setFailedAttFile(attFileNum);
        subTask.setRunAttFile(attFileNum);
        subTask.setNotRunAttFile(0);

        // 更新分片任务详情
        taskDetailHelper.update(taskDetails);
        // 更新状态
        WTCTaskStateTransfer.transferToSpecialStateSub(subTask.getId(), subTask.getTaskId(), subTask, "wtis_payatt");
    }

    /**
     * Builds the entity with the shard id as its id, the main task id as its task id, FINISHED
     * status and the given start date.
     */
    private WTCCalSubTaskEntity getWtcCalSubTaskEntity(Date startDate, long mainTaskId, long taskId) {
        WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
        subTask.setId(taskId);
        subTask.setTaskId(mainTaskId);
        subTask.setSubTaskStatus(WTCSubTaskStatus.FINISHED);
        subTask.setStartDate(startDate);
        return subTask;
    }

    /**
     * Returns an empty list, so the sharding base class gets no detail rows from this task.
     */
    @Override
    protected List<Object> doGetShardingDetailList(long mainTaskId, long subTaskId, String category) {
        // 不返回分片明细数据
        return new ArrayList<>(16);
    }
}
