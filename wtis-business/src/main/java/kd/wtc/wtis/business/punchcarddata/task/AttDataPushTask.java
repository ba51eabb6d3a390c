/*
 * Scheduled job that pushes a task's generated attendance business data. It loads the task's
 * detail rows, gives each per-archive value record that must not be pushed a failure reason, saves
 * those reasons, and passes the remaining count to AttDataIntegrateHelper for the push. One set of
 * failed archive ids, seeded from the attFileErrIdSetStr parameter, is passed through
 * dealFailTask, setStopTime, setElseReson, setNotSelfReason and saveData, and each of them can add
 * to it. The final size of that set sets the success and error counts. Progress is reported at 0,
 * 50 and 100, and the counts and task version are returned as custom data.
 */
package kd.wtc.wtis.business.punchcarddata.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtis.business.punchcarddata.PunchCardDataService;
import kd.wtc.wtis.business.web.attdataintegrate.AttDataGenerateHelper;
import kd.wtc.wtis.business.web.attdataintegrate.AttDataIntegrateHelper;
import kd.wtc.wtis.business.web.helper.BizDataFailStatusEnum;
import kd.wtc.wtis.common.constants.AttDataIntegrateConstants;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;
import kd.wtc.wtis.enums.IntegrStatusEnum;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

import org.apache.commons.lang3.StringUtils;

public class AttDataPushTask extends AbstractTask {


    //考勤业务数据信息对象
    private static HRBaseServiceHelper attDataDetServiceHelper = new HRBaseServiceHelper("wtis_payatttaskdetail");

    //考勤业务数据对象
    private static HRBaseServiceHelper attDataInfoServiceHelper = new HRBaseServiceHelper("wtis_payattdatainfo");

    /**
     * Logs under the PunchCardDataService logger, so this task's messages appear among that
     * service's entries.
     */
    private static final Log LOG = LogFactory.getLog(PunchCardDataService.class);

    /**
     * 任务调度运行的具体逻辑
     * 执行推送
     *
     * @param rc     RequestContext
     * @param params 调度传递的参数
     * @throws KDException
     */
    @Override
    public void execute(RequestContext rc, Map<String, Object> params) throws KDException {
        feedbackProgress(0, IntegrationKDString.pushIng(), null);
        // Collects the ids of archives that will not be pushed; its final size is reported as the
        // error count.
        Set<Long> attfileBidSet = Sets.newLinkedHashSetWithExpectedSize(16);
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);
        dealWithPush(params, attfileBidSet, result);
        // Runs on every normal path, because each return path in dealWithPush calls setResult
        // first.
        feedbackCustomdata(result);
    }

    private void dealWithPush(Map<String, Object> params, Set<Long> attfileBidSet, Map<String, Object> result) {
        //获取当前时间毫秒数，用作整个考勤业务数据的推送时间戳
        Long pushTimeMillis = System.currentTimeMillis();
        // Date form of the push time; it is passed with pushTimeMillis to updateAttDataIntegrate
        // when every archive fails.
        Date pushDate = HRDateTimeUtils.getNowDateTime();
        // taskId must arrive as a numeric String and currentUserId as a Number; a missing or
        // differently typed parameter throws here.
        Long taskId = Long.parseLong((String) params.get("taskId"));
        Long currentUserId = ((Number) params.get("currentUserId")).longValue();
        // Only this task's detail rows whose generation status is GENSTATU_ONE are pushed.
        QFilter filter = new QFilter("taskid", "=", taskId);
        filter.and(new QFilter("generstatus", "=", AttDataIntegrateConstants.GENSTATU_ONE));
        DynamicObject[] attDataDets = attDataDetServiceHelper.query("integrdown,id,attfileboid.id,attfileboid.usablestatus," +
                "integrstatus,integrexinfo", filter.toArray());
        // With no generated detail rows, the result reports zero successes and zero errors, and
        // the push is skipped.
        if (attDataDets == null || attDataDets.length == 0) {
            LOG.info("attDataDets is null");
            setResult(result, 0, 0, params);
            return;
        }
        //获取异常的考勤档案id set
        String attFileErrIdSetStr = (String) params.get("attFileErrIdSetStr");
        // The parameter is a comma-separated id list, so "101,102" gives {101, 102}; when it is
        // absent the set starts empty. setStopTime later tags these ids with 9001.
        Set<Long> attfileBidErrSet = attFileErrIdSetStr == null ? Sets.newHashSetWithExpectedSize(16) : Arrays.asList(attFileErrIdSetStr.split(",")).stream().map(ob -> Long.parseLong(ob)).collect(Collectors.toSet());
        attfileBidSet.addAll(attfileBidErrSet);
        //考勤业务数据版本
        String taskVersion = (String) params.get("taskVersion");
        List<DynamicObject> attDataDetList = Arrays.asList(attDataDets);
        // False means every detail row's archive failed. The push is then skipped, and the
        // reported error count is the full detail count rather than the set size.
        boolean canPush = dealFailTask(attDataDetList, attfileBidSet, taskId, params, pushTimeMillis, pushDate);
        if (!canPush) {
            setResult(result, attDataDets.length - attfileBidSet.size(), attDataDets.length, params);
            return;
        }

        // The count passed is detail rows minus failed archive ids; for example, 10 rows and 3
        // failed ids give 7. The same figures go into the result.
        AttDataIntegrateHelper.getInstance().attDataIntegratePush(taskVersion,
                attDataDets.length - attfileBidSet.size(), currentUserId, pushTimeMillis, (String) params.get(AttDataIntegrateConstants.INTEGRATIONRULE_DATASOURCE));
        feedbackProgress(100, IntegrationKDString.pushIng(), null);
        setResult(result, attDataDets.length - attfileBidSet.size(), attfileBidSet.size(), params);
    }


    private void setResult(Map<String, Object> result, int successAttfileBidSize,
                           int errorAttfileBidSize, Map<String, Object> params) {
        result.put("successAttfileBidSize", successAttfileBidSize);
        result.put("errorAttfileBidSize", errorAttfileBidSize);
        result.put("version", params.get("taskVersion"));
    }

    /**
     * True when orginValue contains matchValue as a substring. A null orginValue yields false, so
     * when specialSet is absent both optional checks are off.
     */
    private boolean isExistSpecal(String matchValue, String orginValue) {
        return StringUtils.contains(orginValue, matchValue);
    }

    /**
     * 处理挂起时间
     *
     * @param attDataDets
     * @param attfileBidSet
     * @param taskId
     * @return
     */
    private boolean dealFailTask(List<DynamicObject> attDataDets, Set<Long> attfileBidSet, Long taskId,
                                 Map<String, Object> params, Long pushTimeMillis, Date pushDate) {
        // specialSet turns on optional checks: SPECIAL_SET_C enables the storage-to date check
        // here, and SPECIAL_SET_A enables the zero-total check in setElseReson.
        String specialSet = (String) params.get("specialSet");
        //查询考勤业务明细信息
        List<Long> detailIds = attDataDets.stream().map(ob -> ob.getLong("id")).collect(Collectors.toList());
        Set<Long> fileBoIds = attDataDets.stream().map(ob -> ob.getLong("attfileboid.id")).collect(Collectors.toSet());
        // An archive whose usable status is anything other than "0" counts as discarded; its
        // records get reason 9004 and are never summed.
        Set<Long> discardAttFileBoIds = attDataDets.stream()
                .filter(attFile -> !WTCStringUtils.equals("0", attFile.getString("attfileboid.usablestatus")))
                .map(attFile -> attFile.getLong("attfileboid.id")).collect(Collectors.toSet());
        // Loads the value records that belong both to these detail rows and to these archives.
        QFilter qFilter = new QFilter("taskdetail", "in", detailIds);
        qFilter.and(new QFilter("attfilebase", "in", fileBoIds));
        DynamicObject[] queryDynObj = attDataInfoServiceHelper.queryOriginalArray("id,value,number,attfilebase,"
                + "perperiodenddate,taskdetail,integrstatus,abnreason,attperiodentry.name", new QFilter[]{qFilter});
        // With no records, only the discarded archives and any ids passed in count as failed.
        // saveData then gives their detail rows the 9004 description, since no record explains
        // them.
        if (queryDynObj == null || queryDynObj.length == 0) {
            attfileBidSet.addAll(discardAttFileBoIds);
            return saveData(attDataDets, Collections.emptySet(), attfileBidSet,
                    Collections.emptyList(), taskId, pushTimeMillis, pushDate);
        }
        boolean isExistSpecalStatus = false;
        if (isExistSpecal(AttDataIntegrateConstants.SPECIAL_SET_C, specialSet)) {
            isExistSpecalStatus = true;
        }
        //获取停薪停派信息
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance()
                .queryAttStateInfoByBoid(new ArrayList<>(fileBoIds));
        // Keyed by archive id; if two entries share an archive, the later one wins.
        Map<Long, AttStateInfoBO> attStateInfoBOMap = new HashMap<>(attStateInfoBOS.size());
        for (AttStateInfoBO attStateInfoBO : attStateInfoBOS) {
            attStateInfoBOMap.put(attStateInfoBO.getFileBoid(), attStateInfoBO);
        }
        //停止时间异常的明细表id至少存一份
        Set<Long> failTaskIdSet = Sets.newHashSetWithExpectedSize(16);
        //停薪停派 停止时间异常的考勤档案id存储
        Set<Long> failStorageToAttfileIdSet = Sets.newHashSetWithExpectedSize(16);
        List<DynamicObject> failInfoList = Lists.newArrayListWithExpectedSize(queryDynObj.length);
        //统计每个考勤档案的原始数据值
        Map<Long, BigDecimal> attfileValue = Maps.newHashMapWithExpectedSize(16);
        // Each record is checked in a fixed order and keeps the first reason it gets: discarded
        // (9004), then error passed in (9001), then storage-to date (9000). setElseReson later
        // only touches records that still have no reason.
        for (DynamicObject dynamicObject : queryDynObj) {
            Long attfileBid = dynamicObject.getLong("attfilebase");
            if (discardAttFileBoIds.contains(attfileBid)) {
                dynamicObject.set("abnreason", BizDataFailStatusEnum.FAILSTATUS_9004.getCode());
                dynamicObject.set("integrstatus", IntegrStatusEnum.NON.getCode());
                failTaskIdSet.add(dynamicObject.getLong("taskdetail"));
                failInfoList.add(dynamicObject);
                continue;
            }
            // Values are summed per archive for every non-discarded record, including records that
            // then fail setStopTime. For example, records of 2.5 and -2.5 on one archive sum to 0
            // and can trigger the 9003 check.
            BigDecimal sumValue = attfileValue.getOrDefault(attfileBid, BigDecimal.ZERO);
            sumValue = sumValue.add(dynamicObject.getBigDecimal("value"));
            attfileValue.put(attfileBid, sumValue);
            /** 异常原因 */
            boolean isSuccess = setStopTime(dynamicObject, attfileBidSet, failTaskIdSet, failInfoList);
            // The storage-to check runs only for records that have not already failed, and only
            // when specialSet contains SPECIAL_SET_C.
            if (isSuccess && isExistSpecalStatus) {
                setStopStatus(dynamicObject, failStorageToAttfileIdSet, failTaskIdSet, failInfoList,
                        attStateInfoBOMap);
            }
        }
        // Archives that fail the storage-to check join the shared set only after the loop, so
        // setStopTime inside the loop only sees ids that came in through the parameter.
        attfileBidSet.addAll(failStorageToAttfileIdSet);
        attfileBidSet.addAll(discardAttFileBoIds);
        String pushType = (String) params.get("pushType");
        feedbackProgress(50, IntegrationKDString.pushIng(), null);
        //考勤项目
        setElseReson(specialSet, attfileBidSet, queryDynObj, failTaskIdSet, failInfoList, pushType, attfileValue);
        //保存异常数据
        return saveData(attDataDets, failTaskIdSet, attfileBidSet, failInfoList, taskId, pushTimeMillis, pushDate);
    }

    /**
     * 设置抽取以外的异常原因
     *
     * @param attfileBidSet 抽取异常的考勤档案id
     * @param queryDynObj   考勤业务数据信息
     * @param failTaskIdSet 多原因情况 至少存储一份
     * @param failInfoList  异常状态
     * @param pushType      业务数据推送的方式
     */
    private void setElseReson(String specialSet, Set<Long> attfileBidSet,
                              DynamicObject[] queryDynObj, Set<Long> failTaskIdSet,
                              List<DynamicObject> failInfoList, String pushType, Map<Long, BigDecimal> attfileValue) {
        boolean isExistSpecalAttitem = false;
        // The zero-total check is on only when specialSet contains SPECIAL_SET_A.
        if (isExistSpecal(AttDataIntegrateConstants.SPECIAL_SET_A, specialSet)) {
            isExistSpecalAttitem = true;
        }
        for (DynamicObject dynamicObject : queryDynObj) {
            String code = dynamicObject.getString("abnreason");
            // Records that already have a reason are left unchanged, so the first reason found
            // stands.
            if (HRStringUtils.isNotEmpty(code)) {
                continue;
            }
            Long attfileBid = dynamicObject.getLong("attfilebase");
            BigDecimal sumValue = attfileValue.getOrDefault(attfileBid, BigDecimal.ZERO);
            // compareTo ignores scale, so a total of 0.00 also counts as zero. getOrDefault gives
            // zero for an archive missing from the map.
            if (isExistSpecalAttitem && sumValue.compareTo(BigDecimal.ZERO) == 0) {
                dynamicObject.set("abnreason", BizDataFailStatusEnum.FAILSTATUS_9003.getCode());
                dynamicObject.set("integrstatus", IntegrStatusEnum.NON.getCode());
                failTaskIdSet.add(dynamicObject.getLong("taskdetail"));
                attfileBidSet.add(attfileBid);
                failInfoList.add(dynamicObject);
            }
            // Also called right after a 9003 tag; in that case it returns at once, because
            // abnreason is already set.
            setNotSelfReason(attfileBidSet, dynamicObject, failTaskIdSet, failInfoList, pushType);
        }
    }

    /**
     * 设置非本人异常原因
     *
     * @param attfileBidSet
     * @param dynamicObject
     * @param failTaskIdSet
     * @param failInfoList
     * @param pushType
     */
    private void setNotSelfReason(Set<Long> attfileBidSet, DynamicObject dynamicObject,
                                  Set<Long> failTaskIdSet, List<DynamicObject> failInfoList, String pushType) {
        // With push type "2", once any archive has failed, every record that still has no reason
        // is tagged 9002 and its archive is added, so one failure stops the whole push. Example:
        // archive A failed with 9001 and archive B is clean; B's records become 9002, and both ids
        // end up in the set.
        if (HRStringUtils.equals(pushType, "2") && !WTCCollections.isEmpty(attfileBidSet)) {
            String code = dynamicObject.getString("abnreason");
            if (HRStringUtils.isNotEmpty(code)) {
                return;
            }
            Long attfileBid = dynamicObject.getLong("attfilebase");
            dynamicObject.set("abnreason", BizDataFailStatusEnum.FAILSTATUS_9002.getCode());
            dynamicObject.set("integrstatus", IntegrStatusEnum.NON.getCode());
            failTaskIdSet.add(dynamicObject.getLong("taskdetail"));
            attfileBidSet.add(attfileBid);
            failInfoList.add(dynamicObject);
        }
    }

    /**
     * 停薪派情况
     *
     * @param dynamicObject              考勤业务数据信息
     * @param failStorageToAttfileIdSet  停薪派情况下 停止时间异常的考勤档案id存储
     * @param failTaskIdSet              多原因情况 至少存储一份
     * @param failInfoList               异常状态
     * @param attStateInfoBOMap          停薪派信息
     */
    private boolean setStopStatus(DynamicObject dynamicObject,
                                  Set<Long> failStorageToAttfileIdSet, Set<Long> failTaskIdSet,
                                  List<DynamicObject> failInfoList, Map<Long, AttStateInfoBO> attStateInfoBOMap) {
        Long attfileBid = dynamicObject.getLong("attfilebase");
        AttStateInfoBO attStateInfoBO = attStateInfoBOMap.get(attfileBid);
        Date perPeriodEndDate = dynamicObject.getDate("perperiodenddate");
        if (attStateInfoBO != null) {
            Date storageTo = attStateInfoBO.getStorageTo();
            // A record fails when its period end date is later than the archive's storage-to date.
            // Equal dates pass, and an archive with no state info always passes.
            if (perPeriodEndDate.compareTo(storageTo) > 0) {
                dynamicObject.set("abnreason", BizDataFailStatusEnum.FAILSTATUS_9000.getCode());
                dynamicObject.set("integrstatus", IntegrStatusEnum.NON.getCode());
                failTaskIdSet.add(dynamicObject.getLong("taskdetail"));
                // The archive goes into a separate set, which dealFailTask merges into the shared
                // one after its loop.
                failStorageToAttfileIdSet.add(attfileBid);
                failInfoList.add(dynamicObject);
                return false;
            }
        }
        return true;
    }

    /**
     * 设置挂起时间异常数据
     *
     * @param dynamicObject 考勤业务数据信息
     * @param attfileBidSet 停止时间异常的考勤档案id
     * @param failTaskIdSet 多原因情况 至少存储一份
     * @param failInfoList  异常状态
     */
    private boolean setStopTime(DynamicObject dynamicObject,
                                Set<Long> attfileBidSet, Set<Long> failTaskIdSet, List<DynamicObject> failInfoList) {
        Long attfileBid = dynamicObject.getLong("attfilebase");
        // Only ids already in the shared set are caught here, meaning those from the
        // attFileErrIdSetStr parameter, since dealFailTask adds its own findings after its loop.
        if (attfileBidSet.contains(attfileBid)) {
            dynamicObject.set("abnreason", BizDataFailStatusEnum.FAILSTATUS_9001.getCode());
            dynamicObject.set("integrstatus", IntegrStatusEnum.NON.getCode());
            failTaskIdSet.add(dynamicObject.getLong("taskdetail"));
            failInfoList.add(dynamicObject);
            return false;
        }
        return true;
    }

    /**
     * 保存异常数据
     *
     * @param attDataDets   所有的考勤业务数据信息
     * @param failTaskIdSet 多原因情况 至少存储一份
     * @param attfileBidSet 停止时间异常的考勤档案id
     * @param failInfoList  异常状态
     * @return 全部异常时返回false
     */
    private boolean saveData(List<DynamicObject> attDataDets,
                             Set<Long> failTaskIdSet, Set<Long> attfileBidSet, List<DynamicObject> failInfoList,
                             Long taskId, Long pushTimeMillis, Date pushDate) {
        //如果还有考勤业务数据信息正常，则任务正常
        if (!WTCCollections.isEmpty(attfileBidSet)) {
            // Nothing is written when no archive failed. Fail records are grouped by detail row so
            // that each detail can take the description of its first fail record.
            Map<Long, List<DynamicObject>> failInfosByDetailId = failInfoList.stream()
                    .collect(Collectors.groupingBy(dy -> dy.getLong("taskdetail")));
            //存的时候可能和原来考勤业务明细信息里面数据不一致
            List<DynamicObject> filterDyList = attDataDets.stream()
                    .filter(ob -> failTaskIdSet.contains(ob.getLong("id"))
                            || attfileBidSet.contains(ob.getLong("attfileboid.id")))
                    .collect(Collectors.toList());
            // A detail row is marked failed and not pushed when a record under it failed or when
            // its archive is in the failed set, for example a discarded archive with no records.
            for (DynamicObject dynamicObject : filterDyList) {
                dynamicObject.set("integrstatus", IntegrStatusEnum.NON.getCode());
                dynamicObject.set(AttDataIntegrateConstants.INTEGR_DOWN, false);
                List<DynamicObject> listDataInfo = failInfosByDetailId.get(dynamicObject.getLong("id"));
                if (WTCCollections.isNotEmpty(listDataInfo)) {
                    // Only the first record's reason is shown, even when a detail has several;
                    // records tagged 9001 and 9002 under one detail show whichever comes first in
                    // failInfoList.
                    DynamicObject dataInfo = listDataInfo.get(0);
                    String desc = BizDataFailStatusEnum.getDesc(dataInfo.getString("abnreason"), dataInfo.getString(
                            "attperiodentry.name"));
                    dynamicObject.set(AttDataIntegrateConstants.INTEGR_EX_INFO, desc);
                } else {
                    // Rows flagged only through their archive have no fail record, so they get the
                    // general 9004 description.
                    dynamicObject.set(AttDataIntegrateConstants.INTEGR_EX_INFO, BizDataFailStatusEnum.FAILSTATUS_9004.getDesc());
                }
            }
            // Both the records and the detail rows are written even when some details still pass.
            updateAttDataInfo(failInfoList);
            attDataDetServiceHelper.update(filterDyList.toArray(new DynamicObject[0]));
            // Every archive counts as failed when the failed set is at least as large as the
            // detail list, for example 5 details and 5 failed ids. The integrate record is then
            // updated with the push time, and false stops the push.
            if (attDataDets.size() <= attfileBidSet.size()) {
                LOG.info("all attfile is error");
                AttDataGenerateHelper.updateAttDataIntegrate(taskId, pushTimeMillis, pushDate);
                return false;
            }
        }
        return true;
    }

    private void updateAttDataInfo(List<DynamicObject> failInfoList) {
        // Writes at most 10000 records per round. For 25000 records, rounds start at 0, 10000 and
        // 20000; the last end of 30000 passes the size, so its limit is 10000 - 5000 = 5000.
        final int maxValue = 10000;
        int size = failInfoList.size();
        for (int index = 0; index < size; index += maxValue) {
            int end = index + maxValue;
            int limit = maxValue;
            if (end > size) {
                limit = maxValue - (end - size);
            }
            // skip and limit walk the list from its start in every round.
            List<DynamicObject> failInfoLimitList = failInfoList.stream().skip(index).limit(limit)
                    .collect(Collectors.toList());
            segmentedUpdateAttDataInfo(failInfoLimitList);
        }
    }

    private void segmentedUpdateAttDataInfo (List<DynamicObject> failInfoList){
        // Grouped by record id; the first in-memory copy for each id supplies the new values.
        Map<Long, List<DynamicObject>> failInfoMap = failInfoList.stream()
                .collect(Collectors.groupingBy(ob -> ob.getLong("id")));
        // Reloads the stored records with just id, status and reason, then copies the new status
        // and reason onto them before updating.
        DynamicObject[] queryDynObj = attDataInfoServiceHelper.query("id,integrstatus,abnreason",
                new QFilter[]{new QFilter("id", "in", failInfoMap.keySet())});
        for (DynamicObject dynamicObject : queryDynObj) {
            List<DynamicObject> dynamicObjectList = failInfoMap.get(dynamicObject.get("id"));
            if (WTCCollections.isEmpty(dynamicObjectList)) {
                continue;
            }
            DynamicObject newFailInfo = dynamicObjectList.get(0);
            if (newFailInfo != null) {
                dynamicObject.set("integrstatus", newFailInfo.get("integrstatus"));
                dynamicObject.set("abnreason", newFailInfo.get("abnreason"));
            }
        }
        attDataInfoServiceHelper.update(queryDynObj);
    }
}
