/*
 * Builds one result group per requested attendance archive for a single integration task and
 * period. The constructor reads the period, the rule flags and the rule's item entries from the
 * task object, then creates the record and recalculation query services over the authorized
 * archive ids. getAttDataList traces getDataInfo, which fetches both data sets and fills each
 * detail with period and settlement info. It then groups the details by archive id and gives each
 * archive either an error group with status 2 or a status-1 group whose details go through
 * dataOperate. attItemName is state shared across calls: overlapCheck sets it and getAttItemName
 * reads it.
 */
package kd.wtc.wtis.business.attdata.impl;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodAndStateInfo;
import kd.wtc.wtbs.common.model.wtteinfo.AttStateInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtis.business.attdata.service.AbsAttDataGenService;
import kd.wtc.wtis.business.attdata.service.IAttRecordService;
import kd.wtc.wtis.business.attdata.service.IQTDataService;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;
import kd.wtc.wtis.common.model.AttDetailsDto;
import kd.wtc.wtis.common.model.AttFileGroupDto;

/**
 * 考勤数据生成汇总服务
 */
public class AttDataGenServiceImpl extends AbsAttDataGenService {
    private static final Log log = LogFactory.getLog(AttDataGenServiceImpl.class);
    private String version;
    /**
     * A de-duplicated copy of the constructor's id list. getDataInfo makes exactly one group per
     * entry, in this set's iteration order rather than the input order.
     */
    private Set<Long> attFileBoIds;
    /**
     * Holds the item ids in rule-entry order and keeps repeats, unlike attItemMap.
     */
    private List<Long> attItemsIds;
    private Long periodId;
    private Date periodStartDate;
    private Date periodEndDate;
    private String attPeriodName;
    private Boolean isBatchGeneration;
    /**
     * The code "A" selects per-day records and "B" selects period sums, in both query and
     * processing; any other code yields no data.
     */
    private String dataSource;
    private boolean isSumComp;
    private boolean isSendQtData;

    /**
     * Maps each item id to its first rule entry; overlapCheck uses it only to look up an item's
     * name.
     */
    private Map<Long, DynamicObject> attItemMap;

    /**
     * 考勤项目名称
     */
    private String attItemName = "";
    /**
     * 考勤记录查询服务
     */
    private IAttRecordService attRecordService;

    /**
     * 离线重算数据查询服务
     */
    private IQTDataService qtDataService;

    /**
     * The task must carry the integration rule and the period entry fields read below; the rule is
     * dereferenced without a null check.
     */
    public AttDataGenServiceImpl(DynamicObject taskDyn, List<Long> attFileBoIds) {
        this.version = taskDyn.getString("version");
        this.periodId = taskDyn.getLong("attperiodentry.id");
        this.attPeriodName = taskDyn.getString("attperiodentry.name");
        this.periodStartDate = taskDyn.getDate("attperiodentry.begindate");
        this.periodEndDate = taskDyn.getDate("attperiodentry.enddate");
        DynamicObject rule = taskDyn.getDynamicObject("integrationrule");
        DynamicObjectCollection attItems = rule.getDynamicObjectCollection("entryentity");
        this.attItemsIds = attItems.stream().map(dynamicObject -> dynamicObject.getLong("attitemld.id")).collect(Collectors.toList());
        // The merge function keeps the first entry when an item id repeats, so a repeated item
        // does not make toMap throw.
        this.attItemMap = attItems.stream()
                .collect(Collectors.toMap(
                        dynamicObject -> dynamicObject.getLong("attitemld.id"), Function.identity(),
                        (key1, key2) -> key1));
        this.isBatchGeneration = rule.getBoolean("checkbatch");
        this.isSendQtData = rule.getBoolean("issendqtdata");
        this.dataSource = rule.getString("datasource");
        this.isSumComp = rule.getBoolean("issumcomp");
        // Copying into a set drops repeats; for example, input [5, 5, 7] becomes {5, 7}.
        this.attFileBoIds = new HashSet<>(attFileBoIds);
        // This must run last, because the services are built from the item ids, period id and
        // dates assigned above.
        initQueryService();
    }

    @Override
    public List<AttFileGroupDto> getAttDataList() {
        // Try-with-resources closes the query span whether getDataInfo returns or throws.
        try (Span initSpan = TaskTracer.newSpan(IntegrationKDString.spanQuery())) {
            return getDataInfo();
        }
    }

    public String getVersion() {
        return version;
    }

    @Override
    public Set<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public List<Long> getAttItemsIds() {
        return attItemsIds;
    }

    @Override
    public Long getPeriodId() {
        return periodId;
    }

    @Override
    public String getAttPeriodName() {
        return attPeriodName;
    }

    /**
     * Returns the name recorded by the latest overlap hit. It is empty until the first hit and is
     * not reset between archives.
     */
    @Override
    public String getAttItemName() {
        return attItemName;
    }

    @Override
    public Date getPeriodStartDate() {
        return periodStartDate;
    }

    @Override
    public Date getPeriodEndDate() {
        return periodEndDate;
    }


    /**
     * 初始化查询服务
     */
    private void initQueryService() {
        // Both services get the same authorized id set; only the record service also gets the
        // period id.
        Set<Long> authAttFileBoIds = this.getAuthAttFileBoIds();
        this.attRecordService = new AttRecordServiceImpl(authAttFileBoIds,
                this.getAttItemsIds(), this.getPeriodId(), this.periodStartDate, this.periodEndDate);
        this.qtDataService = new QTDataServiceImpl(authAttFileBoIds, this.getAttItemsIds(),
                this.periodStartDate, this.periodEndDate);
    }

    /**
     * 一个档案存在两个相同项目重叠报错
     *
     * @return true 有重叠项目，false 没有重叠项目
     */
    private boolean overlapCheck(List<AttDetailsDto> attDetails, List<AttDetailsDto> qtDetail) {
        // Returns true at the first recalculation detail whose item id also occurs in the
        // attendance details. For example, attendance items {10, 20} and a recalculation detail
        // for item 20 give true and store the name of item 20. If the item has no rule entry, the
        // name is left unchanged but true is still returned.
        if (WTCCollections.isEmpty(attDetails) || WTCCollections.isEmpty(qtDetail)) {
            return false;
        }
        Set<Long> attItems = attDetails.stream().map(AttDetailsDto::getAttItemId).collect(Collectors.toSet());
        for (AttDetailsDto dto : qtDetail) {
            if (attItems.contains(dto.getAttItemId())) {
                DynamicObject attItem = attItemMap.get(dto.getAttItemId());
                if (null != attItem) {
                    this.attItemName = attItem.getString("attitemld.name");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 所有明细集合均为空时返回 true
     */
    private boolean isEmpty(List<AttDetailsDto>... attDetails) {
        // Returns false at the first list that has content, so an archive counts as empty only
        // when every given list is empty.
        for (List<AttDetailsDto> attDetail : attDetails) {
            if (WTCCollections.isNotEmpty(attDetail)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据不同情况区分错误信息
     */
    private List<AttDetailsDto> filterDetails(AttFileGroupDto attFileGroupDto, List<AttDetailsDto> attDetails) {
        // Keeps only the details whose isStorage flag is set. For example, with 3 details of which
        // 2 are kept, batch mode returns the 2, while non-batch mode fails the whole archive. On
        // failure it sets status 2 on the group and returns null, which the caller checks.
        List<AttDetailsDto> filterDetails = attDetails.stream().filter(AttDetailsDto::isStorage).collect(Collectors.toList());

        if (CollectionUtils.isEmpty(filterDetails)) {
            attFileGroupDto.setMsgWithStatus(allSealError(), 2);
            return null;
        }
        if (!this.isBatchGeneration && filterDetails.size() != attDetails.size()) {
            attFileGroupDto.setMsgWithStatus(sealError(), 2);
            return null;
        }
        return filterDetails;
    }

    // 判空合并离线重算明细数据
    private List<AttDetailsDto> mergeData(List<AttDetailsDto> attDetails, List<AttDetailsDto> qtDetails) {
        // Recalculation details are appended into the attendance list itself, so the list held in
        // the grouped map grows. When the attendance list is empty, the recalculation list is
        // returned as it is.
        if (WTCCollections.isNotEmpty(attDetails)) {
            if (WTCCollections.isNotEmpty(qtDetails)) {
                attDetails.addAll(qtDetails);
            }
            return attDetails;
        }
        return qtDetails;
    }

    /**
     * 获取考勤数据
     *
     * @return List<AttDetailsDto>
     */
    private List<AttDetailsDto> getAttDataInfo() {
        try (Span initSpan = TaskTracer.newSpan(IntegrationKDString.spanAttRecordQuery())) {
            // Record rows are post-processed with isQtData false, so their archive id is not
            // overwritten.
            if ("A".equals(this.dataSource)) {
                List<AttDetailsDto> attRecordData = this.attRecordService.getAttRecordData();
                recordBeforeOperate(attRecordData, false);
                return attRecordData;
            }
            if ("B".equals(this.dataSource)) {
                List<AttDetailsDto> attPeriodSumData = this.attRecordService.getAttPeriodSumData();
                periodSumBeforeOperate(attPeriodSumData);
                return attPeriodSumData;
            }
            // An unknown data source yields an immutable empty list, which groups to no details
            // for any archive.
            return Collections.emptyList();
        }
    }

    /**
     * Unlike recordBeforeOperate, this derives the sealed flag from the row's sum end date and
     * finds the state entry by the row's existing period key. It leaves the period key and date
     * range unchanged. Rows without period info or a matching state entry are logged and kept,
     * only partly filled.
     */
    private void periodSumBeforeOperate(List<AttDetailsDto> attPeriodSumData) {
        if (WTCCollections.isNotEmpty(attPeriodSumData)) {
            for (AttDetailsDto attDetailsDto : attPeriodSumData) {
                PerAttPeriodAndStateInfo periodAndStateInfo = getPeriodAndStateInfo(attDetailsDto.getAttFileBoId());
                if (null == periodAndStateInfo) {
                    log.warn("AttDataGenServiceImpl_getTargetPerAttPeriod_null_version_{}_boId_{}", getVersion(), attDetailsDto.getAttFileBoId());
                    continue;
                }
                attDetailsDto.setIsAccount(attDetailsDto.getSumEndDate(), periodAndStateInfo.getStorageTo());
                AttStateInfo attStateInfo = getTargetPerAttPeriod(periodAndStateInfo.getAttStateInfoList(), attDetailsDto.getAttPerAttPeriodPk());
                if (null == attStateInfo) {
                    log.warn("AttDataGenServiceImpl_getTargetPerAttPeriod_null_version_{}_boId_{}_ownDate_{}", getVersion(), attDetailsDto.getAttFileBoId(), attDetailsDto.getOwnDate());
                    continue;
                }
                attDetailsDto.setSettleInfoId(attStateInfo.getId());
                attDetailsDto.setStorageDate(attStateInfo.getStorageTime());
            }
        }
    }

    /**
     * 查询离线重算数据
     *
     * @return List<AttDetailsDto>
     */
    private List<AttDetailsDto> getQtDataInfo() {
        try (Span initSpan = TaskTracer.newSpan(IntegrationKDString.spanQtRecordQuery())) {
            // When the rule does not enable recalculation data, the query service is never called.
            if (isSendQtData) {
                List<AttDetailsDto> qtDataInfo = qtDataService.getQtDataInfo();
                recordBeforeOperate(qtDataInfo, true);
                return qtDataInfo;
            }

            return Collections.emptyList();
        }
    }

    /**
     * 中间结果明细后期处理
     *
     * @param dataInfo 考勤数据or离线重算结果集
     * @param isQtData 是否是离线重算结果
     */
    private void recordBeforeOperate(List<AttDetailsDto> dataInfo, boolean isQtData) {
        // Each row's sealed flag is derived from its own date against the archive's storage limit.
        // The state entry is found by the same date, and its period key and bounds become the
        // row's sum range. Recalculation rows also take the archive id from that period. Rows
        // whose lookups fail are logged and stay in the list unfilled.
        if (WTCCollections.isNotEmpty(dataInfo)) {
            for (AttDetailsDto attDetailsDto : dataInfo) {
                PerAttPeriodAndStateInfo periodAndStateInfo = getPeriodAndStateInfo(attDetailsDto.getAttFileBoId());
                if (null == periodAndStateInfo) {
                    log.warn("AttDataGenServiceImpl_getTargetPerAttPeriod_null_version_{}_boId_{}", getVersion(), attDetailsDto.getAttFileBoId());
                    continue;
                }
                // 是否封存
                attDetailsDto.setIsAccount(attDetailsDto.getOwnDate(), periodAndStateInfo.getStorageTo());
                AttStateInfo attStateInfo = getTargetPerAttPeriod(periodAndStateInfo.getAttStateInfoList(), attDetailsDto.getOwnDate());
                if (null == attStateInfo) {
                    log.warn("AttDataGenServiceImpl_getTargetPerAttPeriod_null_version_{}_boid_{}_ownDate_{}", getVersion(), attDetailsDto.getAttFileBoId(), attDetailsDto.getOwnDate());
                    continue;
                }
                PerAttPeriod perAttPeriod = attStateInfo.getPerAttPeriod();
                attDetailsDto.setAttPerAttPeriodPk(perAttPeriod.getPrimaryId());
                attDetailsDto.setSumBeginDate(perAttPeriod.getPerAttBeginDate());
                attDetailsDto.setSumEndDate(perAttPeriod.getPerAttEndDate());
                // 回写考勤期间结账记录
                attDetailsDto.setSettleInfoId(attStateInfo.getId());
                attDetailsDto.setStorageDate(attStateInfo.getStorageTime());
                if (isQtData) {
                    attDetailsDto.setAttFileId(perAttPeriod.getFileId());
                }
            }
        }
    }

    /**
     * 生成结果集
     */
    private List<AttFileGroupDto> getDataInfo() {
        // Both queries run once before the loop, and every per-archive check below reads these
        // grouped maps.
        List<AttFileGroupDto> groupDtoList = Lists.newArrayListWithExpectedSize(this.attFileBoIds.size());
        List<AttDetailsDto> attDetailsLists = this.getAttDataInfo();
        List<AttDetailsDto> qtDataInfo = this.getQtDataInfo();
        Set<Long> discardAttFileBoIds = this.getDiscardAttFileBoIds();
        // groupingBy rejects null keys, so every detail needs a non-null archive id.
        Map<Long, List<AttDetailsDto>> attDetailMap = attDetailsLists.stream().collect(Collectors.groupingBy(AttDetailsDto::getAttFileBoId));
        Map<Long, List<AttDetailsDto>> qtDetailMap = qtDataInfo.stream().collect(Collectors.groupingBy(AttDetailsDto::getAttFileBoId));

        for (Long attFileBoId : this.attFileBoIds) {
            AttFileGroupDto attFileGroupDto = new AttFileGroupDto();
            attFileGroupDto.setAttfileid(attFileBoId);

            // The discard check comes first, so a discarded archive reports discard even when it
            // has data.
            if (discardAttFileBoIds.contains(attFileBoId)) {
                attFileGroupDto.setMsgWithStatus(attFileDiscardError(), 2);
                groupDtoList.add(attFileGroupDto);
                continue;
            }

            List<AttDetailsDto> attDetails = attDetailMap.get(attFileBoId);
            List<AttDetailsDto> qtDetails = qtDetailMap.get(attFileBoId);
            if (isEmpty(attDetails, qtDetails)) {
                attFileGroupDto.setMsgWithStatus(notResultError(), 2);
                groupDtoList.add(attFileGroupDto);
                continue;
            }
            // The overlap check runs before merging, because after the merge the two sources can
            // no longer be told apart.
            if (overlapCheck(attDetails, qtDetails)) {
                attFileGroupDto.setMsgWithStatus(overlapError(), 2);
                groupDtoList.add(attFileGroupDto);
                continue;
            }
            // 合并结果集
            List<AttDetailsDto> allDetails = mergeData(attDetails, qtDetails);
            // 非封存异常
            List<AttDetailsDto> filterDetails = filterDetails(attFileGroupDto, allDetails);
            // A failed filter leaves status 2 with a message and returns null; either condition
            // ends processing for this archive without details.
            if (!attFileGroupDto.isSuccess() || WTCCollections.isEmpty(filterDetails)) {
                groupDtoList.add(attFileGroupDto);
                continue;
            }
            // Status 1 marks success, while every error branch above uses status 2.
            attFileGroupDto.setStatus(1);
            attFileGroupDto.setAttDetails(this.dataOperate(filterDetails));
            groupDtoList.add(attFileGroupDto);
        }
        return groupDtoList;
    }

    // 业务处理
    private List<AttDetailsDto> dataOperate(List<AttDetailsDto> filterDetails) {
        // Source "A" is summed per archive version when isSumComp is set and otherwise kept per
        // day. Source "B" goes to periodSumValue. Any other source gives a status-1 group with no
        // details.
        if ("A".equals(this.dataSource)) {
            if (this.isSumComp) {
                return this.attFileVIdSumValue(filterDetails);
            } else {
                return detailOperate(filterDetails);
            }
        }
        if ("B".equals(this.dataSource)) {
            return this.periodSumValue(filterDetails);
        }
        return Collections.emptyList();
    }

    // 不汇总考勤记录
    private List<AttDetailsDto> detailOperate(List<AttDetailsDto> filterDetails) {
        // Each row becomes a one-day range, beginning and ending on its own date, and its value is
        // rounded by its accuracy and tail rule. The rows are changed in place and the same list
        // is returned.
        for (AttDetailsDto attDetailsDto : filterDetails) {
            attDetailsDto.setSumBeginDate(attDetailsDto.getOwnDate());
            attDetailsDto.setSumEndDate(attDetailsDto.getOwnDate());
            attDetailsDto.setValue(this.scale(attDetailsDto.getValue(), attDetailsDto.getDataAccuracy(), attDetailsDto.getPrecisionTail()));
        }
        return filterDetails;
    }
}
