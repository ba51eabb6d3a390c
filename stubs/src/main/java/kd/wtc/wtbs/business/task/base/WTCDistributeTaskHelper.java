// Stand-in for the platform's WTCDistributeTaskHelper: runs a sharded task in this process, at once: the category's
// processor builds the task form (its sharding stores the main task, sub-tasks and details), the lifecycle callback is told
// of the start, the executor runs each shard, the callback is told of the end; showProgress runs this as a schedule job so
// its result reaches the close callback.
package kd.wtc.wtbs.business.task.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.common.WTCTaskCategory;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.executor.WTCShardingTaskHelper;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class WTCDistributeTaskHelper {

    private static final Log LOG = LogFactory.getLog(WTCDistributeTaskHelper.class);
    private static final Set<Long> RUNNING = ConcurrentHashMap.newKeySet();
    private static final Map<String, Object[]> PENDING = new ConcurrentHashMap<>();

    /** Stores the main task, its sub-tasks (one per shard of details) and details; the request keeps no details. */
    public static List<WTCTaskDispatchRequest> shardingSaveAndSlimReqStd(WTCTaskRequestStd request) {
        WTCTaskCategory category = WTCTaskCategory.of(request.getCategory());
        List<Map<String, Object>> details = request.getDetail() == null ? Collections.emptyList() : request.getDetail();
        int shardSize = Math.max(1, WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtbs.task.sharding.size", 500));
        long mainTaskId = request.getTaskId();
        Date now = new Date();

        DynamicObject main = new HRBaseServiceHelper(category.main).generateEmptyDynamicObject();
        main.set("id", mainTaskId);
        main.set("taskid", mainTaskId);
        main.set("number", request.getVersion() == null ? String.valueOf(mainTaskId) : request.getVersion());
        main.set("version", request.getVersion());
        main.set("category", category.name);
        main.set("desc", request.getDesc());
        main.set("taskstatus", WTCTaskStatus.RUNNING.getCode());
        main.set("creator", request.getCreatorId());
        main.set("createtime", now);
        main.set("modifytime", now);
        main.set("starttime", now);
        main.set("totalattperson", persons(details));
        main.set("totalattfile", details.size());

        HRBaseServiceHelper subHelper = new HRBaseServiceHelper(category.subTask);
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper(category.detail);
        List<DynamicObject> subTasks = new ArrayList<>();
        List<DynamicObject> detailRows = new ArrayList<>();
        List<WTCTaskDispatchRequest> dispatches = new ArrayList<>();
        Map<String, Object> params = request.getParams() == null ? new HashMap<>() : new HashMap<>(request.getParams());
        for (int from = 0, index = 0; from < details.size(); from += shardSize, index++) {
            List<Map<String, Object>> shard = details.subList(from, Math.min(details.size(), from + shardSize));
            DynamicObject subTask = subHelper.generateEmptyDynamicObject();
            long subTaskId = IDService.get().genLongId();
            subTask.set("id", subTaskId);
            subTask.set("taskid", mainTaskId);
            subTask.set("shardingindex", index);
            subTask.set("isstop", Boolean.FALSE);
            subTask.set("progress", 0);
            subTask.set("totalattperson", persons(shard));
            subTask.set("totalattfile", shard.size());
            subTasks.add(subTask);
            for (Map<String, Object> item : shard) {
                DynamicObject detail = detailHelper.generateEmptyDynamicObject();
                item.forEach(detail::set);
                detail.set("id", IDService.get().genLongId());
                detail.set("taskid", mainTaskId);
                detail.set("subtaskid", subTaskId);
                detailRows.add(detail);
            }
            dispatches.add(new WTCTaskDispatchRequest(mainTaskId, subTaskId, index, params));
        }
        new HRBaseServiceHelper(category.main).saveOne(main);
        subHelper.save(subTasks.toArray(new DynamicObject[0]));
        detailHelper.save(detailRows.toArray(new DynamicObject[0]));
        request.setDetail(Collections.emptyList());
        return dispatches;
    }

    private static int persons(List<Map<String, Object>> details) {
        Set<Object> persons = new HashSet<>();
        details.forEach(detail -> persons.add(detail.get("attperson")));
        return persons.size();
    }

    /** Runs the task as a schedule job of the view: its result becomes the job's custom data, handed to closeCallBack. */
    public static void showProgress(IFormView view, CloseCallBack closeCallBack, String caption, String category, WTCTaskForm taskForm) {
        WTCTaskRequestStd request = taskForm.getTaskRequest();
        String key = String.valueOf(request.getTaskId());
        PENDING.put(key, new Object[] {category, taskForm});
        Map<String, Object> params = new HashMap<>();
        params.put("wtcTaskKey", key);
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId(request.getAppId());
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setName(caption);
        jobInfo.setId(key);
        jobInfo.setTaskClassname(ProgressJob.class.getName());
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setParams(params);
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCaption(caption);
        jobFormInfo.setClickClassName(taskForm.getClickClassName());
        jobFormInfo.setCanBackground(taskForm.isCanBackground());
        jobFormInfo.setCloseCallBack(closeCallBack);
        JobForm.dispatch(jobFormInfo, view);
    }

    /** Runs one task per request (a params map for the category's processor), one after the other. */
    public static void batchRunTaskBackground(IFormView view, String category, Collection<Object> requests) {
        for (Object request : requests) {
            try {
                run(category, request);
            } catch (RuntimeException e) {
                LOG.warn("WTCDistributeTaskHelper batch task of {} failed", category, e);
            }
        }
    }

    /**
     * Asks every unfinished sub-task of the task to stop and marks it terminating; a task not running in this process ends
     * at once as terminated.
     */
    public static void terminateTask(Long mainTaskId, String category) {
        WTCTaskCategory taskCategory = WTCTaskCategory.of(category);
        HRBaseServiceHelper subHelper = new HRBaseServiceHelper(taskCategory.subTask);
        DynamicObject[] subTasks = subHelper.loadDynamicObjectArray(new QFilter[] {new QFilter("taskid", "=", mainTaskId)});
        for (DynamicObject subTask : subTasks) {
            subTask.set("isstop", Boolean.TRUE);
        }
        subHelper.update(subTasks);
        WTCTaskStateTransfer.transferToSpecialState(mainTaskId, WTCTaskStatus.TERMINATING, category);
        if (!RUNNING.contains(mainTaskId)) {
            end(taskCategory, mainTaskId, WTCTaskStatus.TERMINATED);
        }
    }

    private static Map<String, Object> run(String category, Object param) {
        WTCTaskCategory taskCategory = WTCTaskCategory.of(category);
        TaskFormProcessorService processor = WTCTaskCategory.newInstance(taskCategory.processor);
        processor.beforeGenTaskForm(param);
        WTCTaskForm taskForm = processor.genTaskForm(param);
        processor.afterGenTaskForm(param);
        long mainTaskId = taskForm.getTaskRequest().getTaskId();
        List<WTCTaskDispatchRequest> shards = taskForm.getSubTaskDispatchRequestList() == null
                ? Collections.emptyList() : taskForm.getSubTaskDispatchRequestList();
        MainTaskLifeCycleCallBack callBack = WTCTaskCategory.newInstance(taskCategory.callback);
        int failed = 0;
        RUNNING.add(mainTaskId);
        try {
            if (callBack != null) {
                callBack.onMainTaskBootSuccess(new MainTask(mainTaskId, category));
            }
            for (WTCTaskDispatchRequest shard : shards) {
                if (WTCShardingTaskHelper.isStop(shard.getSubTaskId())) {
                    continue;
                }
                WTCShardingAbleTask executor = WTCTaskCategory.newInstance(taskCategory.executor);
                try {
                    executor.execute(RequestContext.get(), new WTCTaskParam(shard.getMainTaskId(), shard.getSubTaskId(),
                            shard.getShardingIndex(), shard.getParams()));
                } catch (RuntimeException e) {
                    failed++;
                    LOG.warn("WTCDistributeTaskHelper shard {} of task {} failed", shard.getShardingIndex(), mainTaskId, e);
                }
            }
        } finally {
            RUNNING.remove(mainTaskId);
        }
        DynamicObject task = new HRBaseServiceHelper(taskCategory.main).queryOne("taskstatus", new QFilter("id", "=", mainTaskId));
        WTCTaskStatus status = task != null && WTCTaskStatus.TERMINATING.getCode().equals(task.getString("taskstatus"))
                ? WTCTaskStatus.TERMINATED : !shards.isEmpty() && failed == shards.size() ? WTCTaskStatus.ALL_ERROR : WTCTaskStatus.ALL_FINISHED;
        return end(taskCategory, mainTaskId, status);
    }

    private static Map<String, Object> end(WTCTaskCategory taskCategory, long mainTaskId, WTCTaskStatus status) {
        MainTaskLifeCycleCallBack callBack = WTCTaskCategory.newInstance(taskCategory.callback);
        if (callBack == null) {
            WTCTaskStateTransfer.transferToSpecialState(mainTaskId, status, taskCategory.name);
            return new LinkedHashMap<>();
        }
        List<String> reports = new ArrayList<>();
        for (DynamicObject subTask : new HRBaseServiceHelper(taskCategory.subTask).query("reportdata",
                new QFilter[] {new QFilter("taskid", "=", mainTaskId)}, "shardingindex")) {
            if (subTask.getString("reportdata") != null) {
                reports.add(subTask.getString("reportdata"));
            }
        }
        Map<String, Object> result = callBack.onMainTaskEnd(mainTaskId, taskCategory.name, status, reports);
        return result == null ? new LinkedHashMap<>() : result;
    }

    /** The schedule job that showProgress dispatches: runs the pending task and keeps its end result as custom data. */
    public static class ProgressJob extends AbstractTask {
        @Override
        public void execute(RequestContext requestContext, Map<String, Object> params) {
            Object[] pending = PENDING.remove(String.valueOf(params.get("wtcTaskKey")));
            feedbackCustomdata(run((String) pending[0], pending[1]));
        }
    }
}
