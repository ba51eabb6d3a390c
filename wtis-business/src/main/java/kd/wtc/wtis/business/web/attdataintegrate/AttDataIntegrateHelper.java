/*
 * Manages the attendance-to-payroll integration state kept in two entities: task detail rows
 * (wtis_payatttaskdetail) and data info rows (wtis_payattdatainfo). One shared instance is served
 * through a lazy holder class, and both entity helpers are instance fields of it. Most state
 * setters only query and change rows, appending them to lists the caller passes in; saveTaskDetail
 * and saveTaskDataInfo then write those lists. setRecordState(taskId, status) and
 * setGlobalRecordFailStateWithId save at once instead. recallAttRecord runs the whole withdraw
 * flow (remote call, status update, save), and attDataIntegratePush marks a version and publishes
 * a generation message to a queue.
 */
package kd.wtc.wtis.business.web.attdataintegrate;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ksql.util.StringUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtis.business.web.helper.BizDataFailStatusEnum;
import kd.wtc.wtis.common.constants.AttDataIntegrateConstants;

/**
 * 考勤薪酬一体化,helper类
 *
 */
public class AttDataIntegrateHelper {

    /**
     * Shared logger. Several debug-guarded blocks below still write at info level, so they only
     * print when debug is enabled.
     */
    private final static Log LOGGER = LogFactory.getLog(AttDataIntegrateHelper.class);

    /**
     * 获取实例
     *
     * @return 默认静态实例
     */
    public static AttDataIntegrateHelper getInstance() {
        // The holder class is only initialised on the first call, so every caller gets the same
        // instance and the same two entity helpers.
        return AttDataIntegrateHelper.Instance.INSTANCE;
    }

    /**
     * 默认实例
     *
     */
    private static class Instance {
        /**
         * 默认实例
         */
        private static final AttDataIntegrateHelper INSTANCE = new AttDataIntegrateHelper();
    }
    /**
     * Entity helpers created once per instance; because the instance is shared, all callers use
     * these two objects.
     */
    private final HRBaseServiceHelper ATTDATA_TASKDETAIL_HELPER = new HRBaseServiceHelper("wtis_payatttaskdetail");
    private final HRBaseServiceHelper ATTDATA_DATAINFO_HELPER = new HRBaseServiceHelper("wtis_payattdatainfo");
    private static final String SYSNOTICE = "sysnotice";
    /**
     * 撤回元素人
     */
    public Map<String, List<Long>> recallAttRecord(String version, List<Long> attfile, Long taskId) {
        // An empty version returns null before any query, remote call or write.
        if (StringUtil.isEmpty(version)) {
            return null;
        }
        // File ids whose task detail rows are already in status FOUR for this task. This list is
        // read before the remote withdraw call.
        List<Long> ignorefileid = getIgnoreList(taskId, attfile);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.info("AttDataGenerate recallAttRecord version:{}, attfile:{}", version, SerializationUtils.toJsonString(attfile));
        }
        Map<String, Object> recallRequest = new HashMap<>(16);
        recallRequest.put("version", version);
        recallRequest.put("attfile", attfile);
        // Synchronous call to the swc/hsas IAttIntegService.batchWithdrawBizData service with a
        // map holding "version" and "attfile". The reply is read as a map of id lists, and only
        // its "successfileid" entry is used here.
        Map<String, List<Long>> recallResponse = (Map<String, List<Long>>) DispatchServiceHelper.invokeBizService("swc", "hsas", "IAttIntegService", "batchWithdrawBizData", new Object[]{recallRequest});
        // A null reply leaves every local row unchanged.
        if (recallResponse == null) {
            LOGGER.info("AttDataGenerate recallAttRecord recallResponse is null");
            return null;
        }
        LOGGER.info("AttDataGenerate recallAttRecord recallResponse:{}", SerializationUtils.toJsonString(recallResponse));
        List<Long> successfileid = recallResponse.get("successfileid");
        // The ignored ids are added straight into the reply's own list, so the map returned to the
        // caller includes them too. Example: success [1,2] with ignored [7] becomes [1,2,7].
        if(successfileid!=null && !CollectionUtils.isEmpty(ignorefileid)){
            successfileid.addAll(ignorefileid);
            LOGGER.info("AttDataGenerate recallAttRecord ignorefileid:{} successfileid:{}", SerializationUtils.toJsonString(ignorefileid),SerializationUtils.toJsonString(successfileid));
        }
        // Rows are collected first and written afterwards: one update for each entity.
        List<DynamicObject> taskDetailUpdateList = Lists.newArrayListWithExpectedSize(16);
        List<DynamicObject> taskDataInfoUpdateList = Lists.newArrayListWithExpectedSize(16);
        // Both the task detail rows and the data info rows for the withdrawn files are set to
        // status FIVE.
        this.setRecordState(taskId, successfileid, AttDataIntegrateConstants.INTEGRATESTATU_FIVE, taskDetailUpdateList);
        this.setRecordStateEditiondet(taskId, successfileid, AttDataIntegrateConstants.INTEGRATESTATU_FIVE, taskDataInfoUpdateList);
        this.saveTaskDetail(taskDetailUpdateList);
        this.saveTaskDataInfo(taskDataInfoUpdateList);
        // Runs only after both updates above have been written.
        AttDataGenerateHelper.updateAttDataIntegrate(taskId);
        return recallResponse;
    }

    /*
     * 数据整合,生成至薪酬核算
     */
    public void attDataIntegratePush(String version, int fileQuantity, long creatorId, Long pushTimeMillis, String dataType) {
        LOGGER.info("AttDataGenerate attDataIntegratePush version:{}, fileQuantity:{}, creatorId:{},dataType:{}", version, fileQuantity, creatorId, dataType);
        // The version's integrate state is set to "B" together with the push time before the
        // message goes out.
        AttDataGenerateHelper.updateAttDataIntegrateState(version, "B", pushTimeMillis);
        // Simple publisher on the swc.hsas.attdatagenerate_queue queue of the swc region.
        MessagePublisher mp = MQFactory.get().createSimplePublisher("swc", "swc.hsas.attdatagenerate_queue");
        try {
            Map<String, Object> publisherMap = new HashMap<>();
            publisherMap.put("version", version);
            publisherMap.put("fileQuantity", fileQuantity);
            publisherMap.put("creatorId", creatorId);
            publisherMap.put("dataType", dataType);
            // The message carries version, fileQuantity, creatorId and dataType; pushTimeMillis is
            // only used by the state update above.
            mp.publish(publisherMap);
        } finally {
            // Closed in finally, so the publisher is released even when publish throws.
            mp.close();
        }
    }

    public void sendGenerateMessage(DynamicObject[] dynamicObjects) {
    }

    /**
     * 获取所有版本,逗号组合
     */
    private String getVersions(DynamicObject[] dynamicObjects) {
        // Joins the versions in array order and keeps duplicates. Example: "V1" and "V2" give
        // "V1,V2". A null version becomes the text "null".
        List<String> versions = Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getString("version")).collect(Collectors.toList());
        return String.join(",", versions);
    }

    /**
     * 获取所有数据,其中某个属性的求和
     */
    public int getPropertyCount(DynamicObject[] dynamicObjects, String property) {
        // Sums getInt(property) across all rows, starting from 0. Example: 3 and 5 give 8, and an
        // empty array gives 0. Integer::sum wraps on overflow without raising an error.
        return Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getInt(property)).reduce(0, Integer::sum);
    }

    /**
     * 根据 attfileId 更新工作表状态
     */
    public void setRecordState(Long taskId, List<Long> fileId, String integrStatus, List<DynamicObject> taskDetailUpdateList) {
        // Nothing happens for task id 0 or an empty id list. The comparison unboxes taskId.
        if (taskId == 0 || WTCCollections.isEmpty(fileId)) {
            return;
        }
        if(LOGGER.isDebugEnabled()) {
            LOGGER.info("AttDataGenerate setRecordState taskId:{}, fileId:{}, integerStatus:{}", taskId, SerializationUtils.toJsonString(fileId), integrStatus);
        }
        QFilter qFilter1 = new QFilter("taskid", "=", taskId);
        QFilter qFilter2 = new QFilter("attfileboid", "in", fileId);
        QFilter[] filters = {qFilter1, qFilter2};
        // Only id and integrstatus are read. The rows are changed and handed back through
        // taskDetailUpdateList; they are not saved here.
        DynamicObject[] taskDetails = ATTDATA_TASKDETAIL_HELPER.query(WTCStringUtils.joinOnComma("id", "integrstatus"), filters);
        for (DynamicObject taskDetail : taskDetails) {
            taskDetail.set("integrstatus", integrStatus);
            // Calling this twice with overlapping file ids appends the same row twice.
            taskDetailUpdateList.add(taskDetail);
        }
    }

    /**
     * 根据 taskId 更新工作表状态
     */
    public void setRecordState(Long taskId, String integrstatus) {
        // This overload covers every detail row of the task, loads full objects and saves them
        // immediately.
        if (taskId == 0) {
            return;
        }
        LOGGER.info("AttDataGenerate setRecordState version:{}, integrstatus:{}", taskId, integrstatus);
        QFilter qFilter1 = new QFilter("taskid", "=", taskId);
        QFilter[] filters = {qFilter1};
        DynamicObject[] taskDetails = ATTDATA_TASKDETAIL_HELPER.loadDynamicObjectArray(filters);
        for (DynamicObject dynamicObject : taskDetails) {
            dynamicObject.set("integrstatus", integrstatus);
        }
        ATTDATA_TASKDETAIL_HELPER.save(taskDetails);
    }

    public void setRecordStateEditiondet(Long taskId, List<Long> attFileBoId, String integrStatus, List<DynamicObject> taskDataInfoUpdateList) {
        // Data info rows are matched through their task detail's taskid and their attendance
        // file's boid. A null taskId returns early.
        if (taskId == null || CollectionUtils.isEmpty(attFileBoId)) {
            return;
        }
        if(LOGGER.isDebugEnabled()) {
            LOGGER.info("AttDataGenerate setRecordStateEditiondet taskId:{}, boid:{}, integrstatus:{}", taskId, SerializationUtils.toJsonString(attFileBoId), integrStatus);
        }
        QFilter qFilter1 = new QFilter("taskdetail.taskid", "=", taskId);
        QFilter qFilter2 = new QFilter("attfilebase.boid", "in", attFileBoId);
        QFilter[] filters = {qFilter1, qFilter2};
        String select = WTCStringUtils.joinOnComma("id", "integrstatus", "abnreason");
        DynamicObject[] dataInfos = ATTDATA_DATAINFO_HELPER.query(select, filters);
        for (DynamicObject dynamicObject : dataInfos) {
            dynamicObject.set("integrstatus", integrStatus);
            // Status FOUR also stamps abnreason with the FAILSTATUS_3050 code. Other statuses
            // leave abnreason unchanged.
            if (HRStringUtils.equals(integrStatus, AttDataIntegrateConstants.INTEGRATESTATU_FOUR)) {
                dynamicObject.set("abnreason", BizDataFailStatusEnum.FAILSTATUS_3050.getCode());
            }
            taskDataInfoUpdateList.add(dynamicObject);
        }
    }

    /**
     * Each errorInfo entry holds "attfileid" and a "detail" list of maps with "id", "reasonCode"
     * and "state". Files get status THREE on their task detail rows, and each listed data info row
     * gets its reason code plus THREE, or FOUR when state is 3.
     */
    public void setRecordStateWithId(List<Map<String, Object>> errorInfo, Long taskId, List<DynamicObject> taskDetailUpdateList, List<DynamicObject> taskDataInfoUpdateList) {
        if (CollectionUtils.isEmpty(errorInfo)) {
            return;
        }
        if(LOGGER.isDebugEnabled()) {
            LOGGER.info("AttDataGenerate setRecordStateWithId errorinfo:{}", SerializationUtils.toJsonString(errorInfo));
        }
        List<Long> fids = new ArrayList<>(10);
        Map<Long, Object> allErrorMap = new HashMap<>(16);
        List<Long> failFiles = new ArrayList<>(10);
        for (Map<String, Object> errorMap : errorInfo) {
            List<Map<String, Object>> detail = (List<Map<String, Object>>) errorMap.get("detail");
            for (Map<String, Object> detailMap : detail) {
                fids.add((Long) detailMap.get("id"));
                // If an id appears twice, the later detail map replaces the earlier one.
                allErrorMap.put((Long) detailMap.get("id"), detailMap);
            }
            failFiles.add((Long) errorMap.get("attfileid"));
        }
        this.setRecordState(taskId, failFiles, AttDataIntegrateConstants.INTEGRATESTATU_THREE, taskDetailUpdateList);
        if(LOGGER.isDebugEnabled()) {
            LOGGER.info("AttDataGenerate setRecordStateWithId fids:{}", SerializationUtils.toJsonString(fids));
            LOGGER.info("AttDataGenerate setRecordStateWithId allErrorMap:{}", SerializationUtils.toJsonString(allErrorMap));
        }
        // Rows are looked up by id alone, without a task or version filter.
        QFilter qFilter = new QFilter("id", "in", fids);
        String dataInfoSelect = WTCStringUtils.joinOnComma("id", "abnreason", "integrstatus");
        DynamicObject[] dataInfos = ATTDATA_DATAINFO_HELPER.query(dataInfoSelect, new QFilter[]{qFilter});
        for (DynamicObject dynamicObject : dataInfos) {
            Map<String, Object> objectMap = (Map<String, Object>) allErrorMap.get(dynamicObject.getLong("id"));
            // Rows that have no detail map are not changed and are not queued.
            if (objectMap != null) {
                dynamicObject.set("abnreason", objectMap.get("reasonCode"));
                dynamicObject.set("integrstatus", AttDataIntegrateConstants.INTEGRATESTATU_THREE);
                // String.valueOf makes Integer 3 and "3" both match. Example: state 3 gives FOUR,
                // state 2 stays THREE.
                String state = String.valueOf(objectMap.get("state"));
                if (WTCStringUtils.equals(state, "3")) {
                    dynamicObject.set("integrstatus", AttDataIntegrateConstants.INTEGRATESTATU_FOUR);
                }
                taskDataInfoUpdateList.add(dynamicObject);
            }
        }
    }

    /**
     * Files in ignoredInfo count as successful: their task detail rows get status TWO. Their data
     * info rows for this version are then split: ids listed in a detail get that detail's
     * reasonCode and status FOUR, and all other rows get TWO.
     */
    public void setIgnoredInfoRecordStateWithId(List<Map<String, Object>> ignoredInfo, Long taskId, String version, List<DynamicObject> taskDetailUpdateList, List<DynamicObject> taskDataInfoUpdateList) {
        if (CollectionUtils.isEmpty(ignoredInfo)) {
            return;
        }
        if(LOGGER.isDebugEnabled()) {
            LOGGER.info("AttDataGenerate setIgnoredInfoRecordStateWithId ignoredInfo:{}", SerializationUtils.toJsonString(ignoredInfo));
        }
        List<Long> fids = new ArrayList<>(10);
        Map<Long, Object> allIgnoredMap = new HashMap<>(16);
        List<Long> successFiles = new ArrayList<>(10);
        for (Map<String, Object> ignoredMap : ignoredInfo) {
            List<Map<String, Object>> detail = (List<Map<String, Object>>) ignoredMap.get("detail");
            for (Map<String, Object> detailMap : detail) {
                fids.add((Long) detailMap.get("id"));
                allIgnoredMap.put((Long) detailMap.get("id"), detailMap);
            }
            successFiles.add((Long) ignoredMap.get("attfileid"));
        }
        this.setRecordState(taskId, successFiles, AttDataIntegrateConstants.INTEGRATESTATU_TWO, taskDetailUpdateList);
        if(LOGGER.isDebugEnabled()) {
            LOGGER.info("AttDataGenerate setRecordStateWithId fids:{}", SerializationUtils.toJsonString(fids));
            LOGGER.info("AttDataGenerate setRecordStateWithId allIgnoredMap:{}", SerializationUtils.toJsonString(allIgnoredMap));
        }
        // Data info rows are selected by number equal to version and by attfilebase among the
        // given attfileid values.
        QFilter qFilter = new QFilter("number", "=", version);
        QFilter attfileQFilter = new QFilter("attfilebase", "in", successFiles);
        String dataInfoSelect = WTCStringUtils.joinOnComma("id", "abnreason", "integrstatus");
        DynamicObject[] dataInfos = ATTDATA_DATAINFO_HELPER.query(dataInfoSelect, new QFilter[]{qFilter, attfileQFilter});
        for (DynamicObject dynamicObject : dataInfos) {
            Long id = dynamicObject.getLong("id");
            Map<String, Object> objectMap = (Map<String, Object>)allIgnoredMap.get(id);
            // Example: detail ids {11} with rows 11 and 12 makes row 11 FOUR with its reason code,
            // and row 12 TWO.
            if (fids.contains(id)) {
                // 判断是否有原因码,有的话,直接执行其原因码
                if (objectMap != null) {
                    dynamicObject.set("abnreason", objectMap.get("reasonCode"));
                    dynamicObject.set("integrstatus", AttDataIntegrateConstants.INTEGRATESTATU_FOUR);
                }
            } else {
                dynamicObject.set("integrstatus", AttDataIntegrateConstants.INTEGRATESTATU_TWO);
            }
            // Every queried row is queued, unlike setRecordStateWithId, which skips unmatched
            // rows.
            taskDataInfoUpdateList.add(dynamicObject);
        }
    }

    /**
     * Global failure: all task detail rows of the task are set to THREE and saved. Then every data
     * info row whose number equals version gets reasonCode and THREE and is saved; this step is
     * not limited to the task.
     */
    public void setGlobalRecordFailStateWithId(String reasonCode, Long taskId, String version) {
        LOGGER.info("AttDataGenerate setRecordStateWithId reasonCode:{}",reasonCode);
        this.setRecordState(taskId, AttDataIntegrateConstants.INTEGRATESTATU_THREE);
        QFilter qFilter = new QFilter("number", "=", version);
        DynamicObject[] dataInfos = ATTDATA_DATAINFO_HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
        for (DynamicObject dynamicObject : dataInfos) {
            dynamicObject.set("abnreason", reasonCode);
            dynamicObject.set("integrstatus", AttDataIntegrateConstants.INTEGRATESTATU_THREE);
        }
        ATTDATA_DATAINFO_HELPER.save(dataInfos);
    }

    public List<Long> getIgnoreList(Long taskId, List<Long> fileids) {
        // A null or 0 task id returns null instead of an empty list.
        if (taskId == null || taskId.longValue() == 0) {
            return null;
        }
        QFilter qFilter1 = new QFilter("taskid", "=", taskId);
        QFilter qFilter2 = new QFilter("integrstatus", "=", AttDataIntegrateConstants.INTEGRATESTATU_FOUR);
        QFilter qFilter3 = null;
        // The file filter is only built for a non-empty list; otherwise qFilter3 stays null and is
        // still placed in the filter array.
        if (!CollectionUtils.isEmpty(fileids)) {
            qFilter3 = new QFilter("attfileboid", "in", fileids);
        }
        List<QFilter> filters = Lists.newArrayList();
        filters.add(qFilter1);
        filters.add(qFilter2);
        filters.add(qFilter3);
        DynamicObject[] taskDetails = ATTDATA_TASKDETAIL_HELPER.loadDynamicObjectArray(filters.toArray(new QFilter[0]));
        // Full rows are loaded, and each one's attfileboid.id is returned in load order.
        return Arrays.stream(taskDetails).map(dynamicObject -> dynamicObject.getLong("attfileboid.id")).collect(Collectors.toList());
    }

    public void saveTaskDetail(List<DynamicObject> lists) {
        // update writes the rows gathered by the setters; an empty list produces an empty array.
        ATTDATA_TASKDETAIL_HELPER.update(lists.toArray(new DynamicObject[0]));
    }

    public void saveTaskDataInfo(List<DynamicObject> lists) {
        ATTDATA_DATAINFO_HELPER.update(lists.toArray(new DynamicObject[0]));
    }
}
