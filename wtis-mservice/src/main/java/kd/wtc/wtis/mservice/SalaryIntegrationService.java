/*
 * Receives calls from the payroll side that report how attendance data was integrated, and serves
 * attendance files, records, periods and items to it. setAttRecordState finds the task for a
 * version and sorts the reported files into status groups. Each group adds pending task-detail and
 * data-info updates to two shared lists, which are saved together before the task is refreshed.
 * setGlobalAttRecordState marks a whole version as failed. The pull and get methods parse paging
 * bounds from the request map and pass them to one shared static SalaryInterfaceBusiness. The two
 * queryExist overloads check the task-detail table for integration-success rows.
 */
package kd.wtc.wtis.mservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtis.business.web.attdataintegrate.AttDataGenerateHelper;
import kd.wtc.wtis.business.web.attdataintegrate.AttDataIntegrateHelper;
import kd.wtc.wtis.business.web.attdataintegrate.SeeAttDataHelper;
import kd.wtc.wtis.business.web.salary.SalaryInterfaceBusiness;
import kd.wtc.wtis.common.constants.AttDataIntegrateConstants;
import kd.wtc.wtis.mservice.api.ISalaryIntegrationService;

public class SalaryIntegrationService implements ISalaryIntegrationService {

    private static final Log logger = LogFactory.getLog(SalaryIntegrationService.class);
    /**
     * One static instance is shared by every SalaryIntegrationService object and used by all pull
     * and get methods.
     */
    private static SalaryInterfaceBusiness salaryInterfaceBusiness = new SalaryInterfaceBusiness();

    @Override
    public void setAttRecordState(Map<String, Object> recordState) {
        // A null map returns at once, so no elapsed time is logged for it.
        if(recordState == null){
            logger.info("AttDataGenerate SalaryIntegrationService setAttRecordState recordState is null");
            return;
        }
        // Without a version no task can be found, so every status update is skipped; the
        // elapsed-time line below is still logged.
        String version = (String)recordState.get("version");
        // The elapsed time is logged in whole seconds by integer division; for example, 2500 ms
        // logs as 2.
        long begin = System.currentTimeMillis();
        logger.info("AttDataGenerate SalaryIntegrationService setAttRecordState version:{}",version);
        if (logger.isDebugEnabled()) {
            logger.debug("AttDataGenerate SalaryIntegrationService setAttRecordState recordState:{}", SerializationUtils.toJsonString(recordState));
        }
        // Counts the entries across all four reported groups; it is used only for the summary log
        // line.
        int attFileNum = 0;
        if (null != version) {
            // Every helper call below uses this task id.
            Long taskId = SeeAttDataHelper.getInstance().getTaskIdByVersion(version);
            // These two lists collect pending updates from all four groups and are saved only
            // once, after the last group.
            List<DynamicObject> taskDetailUpdateList = Lists.newArrayListWithExpectedSize(16);
            List<DynamicObject> taskDataInfoUpdateList = Lists.newArrayListWithExpectedSize(16);
            // Unchecked cast from the request map. The list is passed to the helpers even when it
            // is null or empty; the emptiness check only controls logging.
            List<Long> successFileId = (List<Long>)recordState.get("successfileid");
            if(WTCCollections.isNotEmpty(successFileId)){
                logger.info("AttDataGenerate SalaryIntegrationService setAttRecordState successFileId:{}",successFileId.size());
                attFileNum += successFileId.size();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("AttDataGenerate SalaryIntegrationService setAttRecordState successFileId:{}",successFileId);
            }
            AttDataIntegrateHelper integrateHelper = AttDataIntegrateHelper.getInstance();
            // 成功
            integrateHelper.setRecordState(taskId, successFileId, AttDataIntegrateConstants.INTEGRATESTATU_TWO, taskDetailUpdateList);
            // The same success ids are also written into the data-info list, so both tables get
            // the same status.
            integrateHelper.setRecordStateEditiondet(taskId, successFileId, AttDataIntegrateConstants.INTEGRATESTATU_TWO, taskDataInfoUpdateList);

            // 忽略
            List<Long> ignoredFileId = (List<Long>)recordState.get("ignoredfileid");
            if(WTCCollections.isNotEmpty(ignoredFileId)){
                logger.debug("AttDataGenerate SalaryIntegrationService setAttRecordState ignoredFileId:{}",ignoredFileId.size());
                attFileNum += ignoredFileId.size();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("AttDataGenerate SalaryIntegrationService setAttRecordState ignoredFileId:{}",ignoredFileId);
            }
            integrateHelper.setRecordState(taskId, ignoredFileId, AttDataIntegrateConstants.INTEGRATESTATU_FOUR, taskDetailUpdateList);
            // Ignored file ids get INTEGRATESTATU_FOUR in both lists, as the success ids get
            // INTEGRATESTATU_TWO above.
            integrateHelper.setRecordStateEditiondet(taskId, ignoredFileId, AttDataIntegrateConstants.INTEGRATESTATU_FOUR, taskDataInfoUpdateList);

            // 失败
            List<Map<String, Object>> errorInfo = (List<Map<String, Object>>)recordState.get("errorinfo");
            if(WTCCollections.isNotEmpty(errorInfo)){
                logger.info("AttDataGenerate SalaryIntegrationService setAttRecordState errorInfo:{}",errorInfo.size());
                attFileNum += errorInfo.size();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("AttDataGenerate SalaryIntegrationService setAttRecordState errorInfo:{}",errorInfo);
            }
            // Error entries are maps, not bare ids, so a single helper call fills both update
            // lists from them.
            integrateHelper.setRecordStateWithId(errorInfo, taskId, taskDetailUpdateList, taskDataInfoUpdateList);
            
            List<Map<String, Object>> ignoredInfo = (List<Map<String, Object>>)recordState.get("ignoredinfo");
            if(WTCCollections.isNotEmpty(ignoredInfo)){
                attFileNum += ignoredInfo.size();
                logger.info("AttDataGenerate SalaryIntegrationService setAttRecordState ignoredInfo version:{} ,ignoredInfo:{}",version,SerializationUtils.toJsonString(ignoredInfo));
            }
            // Unlike the other groups, ignored-info handling also receives the version.
            integrateHelper.setIgnoredInfoRecordStateWithId(ignoredInfo, taskId,version, taskDetailUpdateList, taskDataInfoUpdateList);

            // Both saves run only after all four groups have added their updates, so each list is
            // written in one batch.
            integrateHelper.saveTaskDetail(taskDetailUpdateList);
            integrateHelper.saveTaskDataInfo(taskDataInfoUpdateList);
            // The task is refreshed after the saves so that it reads the statuses just written.
            AttDataGenerateHelper.updateAttDataIntegrate(taskId);
            logger.info("AttDataGenerate SalaryIntegrationService setAttRecordState version:{} ,attFileNum:{}",version,attFileNum);
        }
        long end = System.currentTimeMillis();
        logger.info("AttDataGenerate SalaryIntegrationService setAttRecordState version:{}_{}",version,(end - begin)/1000);
    }

    @Override
    public Map<String, String> setGlobalAttRecordState(Map<String, Object> recordState) {
        // The response starts as "2" and becomes "1" only once a non-empty version is present. A
        // null map or an empty version therefore returns "2".
        Map<String, String> responseMap = Maps.newHashMapWithExpectedSize(16);
        responseMap.put("success","2");
        if(recordState == null){
            logger.info("AttDataGenerate SalaryIntegrationService setGlobalAttRecordState recordState is null");
            return responseMap;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("AttDataGenerate SalaryIntegrationService setGlobalAttRecordState recordState:{}", SerializationUtils.toJsonString(recordState));
        }

        String version = (String)recordState.get("version");
        if(WTCStringUtils.isEmpty(version)){
            return responseMap;
        }
        // Only a status of "2" triggers the global failure marking. Any other value, including
        // null, changes nothing but still answers "1".
        String status = (String) recordState.get("success");

        if(WTCStringUtils.equals(status,"2")){
            // The reason code is passed as is and may be null.
            String reasonCode = (String) recordState.get("reasonCode");
            Long taskId = SeeAttDataHelper.getInstance().getTaskIdByVersion(version);
            AttDataIntegrateHelper.getInstance().setGlobalRecordFailStateWithId(reasonCode, taskId, version);
            // As in setAttRecordState, the task is refreshed after its records change.
            AttDataGenerateHelper.updateAttDataIntegrate(taskId);
        }
        responseMap.put("success","1");
        return responseMap;
    }

    @Override
    public List<Long> pullAttfile(Map<String, Object> recordState) {
        // A null map throws a NullPointerException here.
        String version = (String)recordState.get("version");
        logger.info("SalaryIntegrationService pullAttfile version:{}",version);
        if (logger.isDebugEnabled()) {
            logger.debug("SalaryIntegrationService pullAttfile recordState:{}", SerializationUtils.toJsonString(recordState));
        }
        // The bounds are read with toString and then parseInt, so an Integer or a numeric String
        // both work. A missing key throws a NullPointerException, and non-numeric text throws a
        // NumberFormatException.
        int start = Integer.parseInt(recordState.get("start").toString());
        int end = Integer.parseInt(recordState.get("end").toString());
        return salaryInterfaceBusiness.pullAttfile(version, start, end);
    }

    @Override
    public Map<String, Object> pullAttRecord(Map<String, Object> recordState) {
        if (logger.isDebugEnabled()) {
            logger.debug("SalaryIntegrationService pullAttRecord recordState:{}", SerializationUtils.toJsonString(recordState));
        }
        String version = (String)recordState.get("version");
        // Unchecked cast; the list goes to the business layer unchanged and may be null.
        List<Long> successfileid = (List<Long>)recordState.get("successfileid");
        return salaryInterfaceBusiness.pullAttRecord(version, successfileid);
    }

    @Override
    public DynamicObject[] getAttperiod(Map<String, Object> recordState) {
        // The whole request, filters included, is serialized at info level on every call.
        logger.info("SalaryIntegrationService getAttperiod recordState:{}",SerializationUtils.toJsonString(recordState));
        // The map must hold a real QFilter array under "filters", or the cast throws a
        // ClassCastException.
        QFilter[] filters = (QFilter[])recordState.get("filters");
        int start = Integer.parseInt(recordState.get("start").toString());
        int end = Integer.parseInt(recordState.get("end").toString());
        return salaryInterfaceBusiness.getAttperiod(filters,start,end);
    }

    @Override
    public int getAttperiodCount(Map<String, Object> recordState) {
        logger.info("SalaryIntegrationService getAttperiodCount recordState:{}",SerializationUtils.toJsonString(recordState));
        QFilter[] filters = (QFilter[])recordState.get("filters");
        return salaryInterfaceBusiness.getAttperiodCount(filters);
    }

    @Override
    public DynamicObject[] getAttitem(Map<String, Object> recordState) {
        logger.info("SalaryIntegrationService getAttitem recordState:{}",SerializationUtils.toJsonString(recordState));
        QFilter[] filters = (QFilter[])recordState.get("filters");
        int start = Integer.parseInt(recordState.get("start").toString());
        int end = Integer.parseInt(recordState.get("end").toString());
        return salaryInterfaceBusiness.getAttitem(filters,start,end);
    }

    @Override
    public int getAttitemCount(Map<String, Object> recordState) {
        logger.info("SalaryIntegrationService getAttitemCount recordState:{}",SerializationUtils.toJsonString(recordState));
        QFilter[] filters = (QFilter[])recordState.get("filters");
        return salaryInterfaceBusiness.getAttitemCount(filters);
    }


    @Override
    public Map<Long, Boolean> queryExistSalaryIntegrationService(final Set<Long> attFileBoIds) {

        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtis_payatttaskdetail");
        QFilter qFilter = new QFilter("attfileboid", "in", attFileBoIds);
        qFilter.and("integrstatus", "=", AttDataIntegrateConstants.INTEGRATESTATU_TWO);
        DynamicObject[] detailDys = detailHelper.queryOriginalArray("attfileboid", qFilter.toArray());
        // The map is sized to the input, the largest number of keys it can hold.
        Map<Long, Boolean> retMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        for (DynamicObject detailDy : detailDys) {
            // Several matching rows for one id all write TRUE, so duplicates collapse into one
            // entry.
            retMap.put(detailDy.getLong("attfileboid"), Boolean.TRUE);
        }
        return retMap;
    }

    @Override
    public boolean queryExistSalaryIntegrationService(final long attFileBoId, final long attPeriodId) {

        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtis_payatttaskdetail");
        HRBaseServiceHelper pushTaskHelper = new HRBaseServiceHelper("wtis_payattpushtask");

        // 集成成功的下推更新任务明细
        QFilter qFilter = new QFilter("attfileboid", "=", attFileBoId);
        qFilter.and("integrstatus", "=", AttDataIntegrateConstants.INTEGRATESTATU_TWO);
        DataSet detailDataSet = detailHelper.queryDataSet("wtis_payatttaskdetail", "attfileboid,taskid", qFilter.toArray());

        // 关联查更新任务获取注册的卡片所属期间
        QFilter pushTaskQFilter = new QFilter("attperiodentry.id", "=", attPeriodId);
        DataSet pushTaskDataSet = pushTaskHelper.queryDataSet("wtis_payattpushtask", "attperiodentry,taskid", pushTaskQFilter.toArray());

        JoinDataSet join = detailDataSet.join(pushTaskDataSet);
        join.on("taskid", "taskid");
        join.select(new String[] {"attfileboid"});
        DataSet joined = join.finish();

        // Only the first joined row is needed; all three datasets are then closed to release their
        // resources.
        boolean exist = joined.hasNext();
        joined.close();
        detailDataSet.close();
        pushTaskDataSet.close();
        return exist;
    }

}
