/*
 * Base for building attendance data, with subclasses supplying the archive boids, period id,
 * period dates and names through the abstract getters. On first use it loads the permitted
 * attendance files and the per-file period and seal state, and caches both for the life of the
 * instance without ever reloading them. The other helpers read those caches: file date windows,
 * seal-state lookups, and rounding. Detail rows are folded into summary rows either per
 * attRecordGroupKey or per attPeriodSumGroupKey. The subclass getters must already return their
 * final values before the first cache access.
 */
package kd.wtc.wtis.business.attdata.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodAndStateInfo;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.model.wtteinfo.AttStateInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;
import kd.wtc.wtis.common.model.AttDetailsDto;
import kd.wtc.wtis.enums.AttDataTypeEnum;

public abstract class AbsAttDataGenService implements IAttDataGenService {

    /**
     * Each cache is null until first read, then keeps what the first query returned, including an
     * empty result.
     */
    private Map<Long, DynamicObject> attFileAuthMap;
    private List<DynamicObject> attFileAuthList;
    private Map<Long, PerAttPeriodAndStateInfo> perAttPeriodInfoMap;


    /**
     * The query runs only once, because an empty result is cached as a non-null empty map.
     */
    protected Map<Long,PerAttPeriodAndStateInfo> getPerAttPeriodInfoMap(){
        if (null == perAttPeriodInfoMap){
            perAttPeriodInfoMap = queryPerAttPeriodInfoMap();
        }
        return perAttPeriodInfoMap;
    }

    protected List<DynamicObject> getAuthAttFileList(){
        if (null == attFileAuthList){
            attFileAuthList = queryAuthAttFile();
        }
        return attFileAuthList;
    }

    /**
     * Returns boids of loaded files whose usablestatus is not "0". A boid with one version at "0"
     * and another at a different status lands both here and in getAuthAttFileBoIds.
     */
    protected Set<Long> getDiscardAttFileBoIds(){
        List<DynamicObject> authAttFileList = getAuthAttFileList();
        return authAttFileList.stream()
                .filter(attFile -> !WTCStringUtils.equals(attFile.getString("usablestatus"), "0"))
                .map(attFile -> attFile.getLong("boid"))
                .collect(Collectors.toSet());
    }

    /**
     * Keyed by version "id", not boid. If ids repeat, the first row in list order wins.
     */
    protected Map<Long, DynamicObject> getAuthAttFileMap(){
        if (null == attFileAuthMap){
            List<DynamicObject> authAttFileList = getAuthAttFileList();
            attFileAuthMap = authAttFileList.stream()
                    .collect(Collectors.toMap(dyn -> dyn.getLong("id"),
                            Function.identity(), (key1, key2) -> key1));
        }
        return attFileAuthMap;
    }

    /**
     * The query is bounded by the subclass boids and the period start and end dates, with usable
     * status "0" or "-1". It is not limited to current versions and is checked against org
     * permissions for the attfile field of wtis_payattdatainfo. A null or empty result becomes an
     * immutable empty list.
     */
    private List<DynamicObject> queryAuthAttFile(){
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam(false);
        attFileQueryParam.setSetBoIds(getAttFileBoIds());
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setOrgAuthCheck(true);
        attFileQueryParam.setAppId("wtis");
        attFileQueryParam.setFormId("wtis_payattdatainfo");
        attFileQueryParam.setPermField("attfile");
        attFileQueryParam.setStartDate(getPeriodStartDate());
        attFileQueryParam.setEndDate(getPeriodEndDate());
        attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        List<DynamicObject> attFileDyList = AttFileQueryServiceImpl.getInstance()
                .queryAttFilesByCustomAuth(attFileQueryParam);
        if (WTCCollections.isNotEmpty(attFileDyList)) {
            return attFileDyList;
        }
        return Collections.emptyList();
    }

    /**
     * attfile 开始日期
     * @param attFileVid attfile ID
     * @return attfile 开始日期
     */
    protected Date getAttFileStartDate(Long attFileVid){
        // An id missing from the permitted map falls back to the period start, so an unauthorized
        // file spans the whole period.
        DynamicObject attFileInfo = getAuthAttFileMap().get(attFileVid);
        if (null == attFileInfo){
            return getPeriodStartDate();
        }
        return attFileInfo.getDate("bsed");
    }

    /**
     * attfile 结束日期
     * @param attFileVid attfile ID
     * @return attfile 结束日期
     */
    protected Date getAttFileEndDate(Long attFileVid){
        // A file that is not found falls back to the period end. Otherwise bsled and enddate are
        // combined through WTCDateUtils.getMinDate.
        DynamicObject attFileInfo = getAuthAttFileMap().get(attFileVid);
        if (null == attFileInfo){
            return getPeriodEndDate();
        }
        return WTCDateUtils.getMinDate(attFileInfo.getDate("bsled"),
                attFileInfo.getDate("enddate"));
    }

    /**
     * 可用状态为 0 的档案boid
     * @return 可用状态为 0 的档案boid
     */
    protected Set<Long> getAuthAttFileBoIds(){
        List<DynamicObject> authAttFileList = getAuthAttFileList();
        return authAttFileList.stream()
                .filter(attFile -> WTCStringUtils.equals(attFile.getString("usablestatus"), "0"))
                .map(attFile -> attFile.getLong("boid"))
                .collect(Collectors.toSet());
    }

    /**
     * The query covers only the single getPeriodId() period. Results are keyed by attfile boid,
     * and if a boid repeats only the first entry is kept.
     */
    private Map<Long,PerAttPeriodAndStateInfo> queryPerAttPeriodInfoMap(){
        PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
        queryParam.setAttFileBoIdSet(getAttFileBoIds());
        queryParam.setPeriodIdSet(Sets.newHashSet(getPeriodId()));
        List<PerAttPeriodAndStateInfo> listInfo = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodAndStateInfo(queryParam);
        if (WTCCollections.isNotEmpty(listInfo)){
            return listInfo.stream()
                    .collect(Collectors.toMap(PerAttPeriodAndStateInfo::getAttFileBoID, Function.identity(),
                            (v1, v2) -> v1));
        }
        return Collections.emptyMap();
    }

    /**
     * attfile 封账信息
     * @param attFileBoId attfile boid
     * @return attfile 封账信息
     */
    protected PerAttPeriodAndStateInfo getPeriodAndStateInfo(Long attFileBoId){
        // Returns null when the boid had no period-state row in the cached query.
        return getPerAttPeriodInfoMap().get(attFileBoId);
    }

    /**
     * 根据给定的日期获取在范围内的 attfile 封账信息
     * @param perAttPeriods attfile 封账信息集合
     * @param targetDate 给定的日期
     * @return attfile 封账信息
     */
    protected AttStateInfo getTargetPerAttPeriod(List<AttStateInfo> perAttPeriods,Date targetDate){
        if (WTCCollections.isEmpty(perAttPeriods)) {
            return null;
        }
        for (AttStateInfo attStateInfo : perAttPeriods) {
            PerAttPeriod perAttPeriod = attStateInfo.getPerAttPeriod();
            if (targetDate.getTime() >= perAttPeriod.getPerAttBeginDate().getTime()
                    && targetDate.getTime() <= perAttPeriod.getPerAttEndDate().getTime()){
                return attStateInfo;
            }
        }
        return null;
    }

    /**
     * 根据给定的 PrimaryId 获取 attfile 封账信息
     * @param perAttPeriods attfile 封账信息
     * @param perAttPeriodId attfile 封账信息 PrimaryId
     * @return attfile 封账信息
     */
    protected AttStateInfo getTargetPerAttPeriod(List<AttStateInfo> perAttPeriods,Long perAttPeriodId){
        if (WTCCollections.isEmpty(perAttPeriods)) {
            return null;
        }
        for (AttStateInfo attStateInfo : perAttPeriods){
            PerAttPeriod perAttPeriod = attStateInfo.getPerAttPeriod();
            if (perAttPeriod.getPrimaryId().equals(perAttPeriodId)){
               return attStateInfo;
            }
        }
        return null;
    }

    /**
     * 获取 attFile ID
     * @param key attRecordGroupKey
     * @return attFile ID
     */
    protected Long getAttFileId(String key){
        // Parses the text before the first hyphen: "123-A-B" gives 123. A key with no hyphen is
        // parsed whole. A non-numeric prefix throws NumberFormatException.
        return Long.valueOf(key.split("-")[0]);
    }


    /**
     * 考勤期间内的档案boid
     *
     * @return attfile boid
     */
    public abstract Set<Long> getAttFileBoIds();

    /**
     * @return 考勤期间
     */
    public abstract Long getPeriodId();

    /**
     * 获取考勤期间名称
     *
     * @return 考勤期间名称
     */
    public abstract String getAttPeriodName();

    /**
     * 获取考勤项目名称
     *
     * @return 考勤项目名称
     */
    public abstract String getAttItemName();

    /**
     * 获取考勤期间开始日期
     *
     * @return 考勤期间开始日期
     */
    public abstract Date getPeriodStartDate();

    /**
     * 获取考勤期间结束日期
     *
     * @return 考勤期间结束日期
     */
    public abstract Date getPeriodEndDate();

    /**
     * 全为封账错误信息
     *
     * @return 错误信息
     */
    protected String allSealError(){
        return IntegrationKDString.allSealError(getAttPeriodName());
    }

    /**
     * 封账错误信息
     *
     * @return 错误信息
     */
    protected String sealError(){
        // Gives the same text as allSealError unless a subclass overrides it.
        return allSealError();
    }

    /**
     * notResults错误信息
     *
     * @return 错误信息
     */
    protected String notResultError(){
        return IntegrationKDString.notResultError(getAttPeriodName());
    }

    /**
     * 档案废弃错误信息
     *
     * @return 错误信息
     */
    protected String attFileDiscardError(){
        return IntegrationKDString.attFileDiscard();
    }

    /**
     * 期间停用错误信息
     *
     * @return 错误信息
     */
    protected String stopPeriodError(){
        return IntegrationKDString.stopPeriodError(getAttPeriodName());
    }

    /**
     * 重叠错误信息
     *
     * @return 错误信息
     */
    protected String overlapError(){
        return IntegrationKDString.overlapError(getAttPeriodName(),getAttItemName());
    }

    /**
     * 按数据精度和尾差处理方式保留小数
     *
     * @return 处理后的值
     */
    protected BigDecimal scale(BigDecimal sumVal, Integer dataAccuracy, String precisionTail){
        // Rounding by precisionTail: "1" and any unknown code use half-up, "2" cuts toward zero,
        // and "3" rounds away from zero. For 1.235 at 2 places these give 1.24, 1.23 and 1.24, and
        // for -1.235 with "2" the result is -1.23. A null precisionTail or dataAccuracy throws.
        int roundingMode;
        switch (precisionTail){
            case "1":
                roundingMode = BigDecimal.ROUND_HALF_UP;
                break;
            case "2":
                roundingMode = BigDecimal.ROUND_DOWN;
                break;
            case "3":
                roundingMode = BigDecimal.ROUND_UP;
                break;
            default:
                roundingMode = BigDecimal.ROUND_HALF_UP;

        }
        return sumVal.setScale(dataAccuracy, roundingMode);
    }

    /**
     * 按 attRecordGroupKey 汇总
     *
     * @return 汇总后的明细
     */
    protected List<AttDetailsDto> attFileVIdSumValue(List<AttDetailsDto> attDetails){
        Map<String, List<AttDetailsDto>> detailGroupMap = attDetails.stream().collect(Collectors.groupingBy(AttDetailsDto::attRecordGroupKey));
        List<AttDetailsDto> sumAttDetail = Lists.newArrayListWithExpectedSize(detailGroupMap.size());
        for (Map.Entry<String,List<AttDetailsDto>> entry : detailGroupMap.entrySet()){
            Long attFileId = getAttFileId(entry.getKey());
            List<AttDetailsDto> value = entry.getValue();

            // The latest non-null storage date in the group is taken, or null if every row lacks
            // one.
            Optional<Date> storageDateOp = value.stream().map(AttDetailsDto::getStorageDate)
                    .filter(Objects::nonNull)
                    .max(Comparator.comparing(Date::getTime));
            Date storageDate = null;
            if (storageDateOp.isPresent()){
                storageDate = storageDateOp.get();
            }
            BigDecimal sumVal = BigDecimal.ZERO;
            AttDetailsDto attDetailsDto = value.get(0);
            // Every DTO needs a non-null value. For a group of 0.333, 0.333 and 0.333 with
            // accuracy 2 and tail "1", the sum 0.999 becomes 1.00.
            for (AttDetailsDto dto : value){
                sumVal = sumVal.add(dto.getValue());
            }
            sumVal = scale(sumVal, attDetailsDto.getDataAccuracy(), attDetailsDto.getPrecisionTail());
            attDetailsDto.setValue(sumVal);
            // A summary spans a range, so the single-day date is cleared.
            attDetailsDto.setOwnDate(null);

            // Only the two record types are moved to their _SUM codes, and any other type is left
            // unchanged.
            if (AttDataTypeEnum.QT_RECORD.getCode().equals(attDetailsDto.getDataType())){
                attDetailsDto.setDataType(AttDataTypeEnum.QT_RECORD_SUM.getCode());
            }else if (AttDataTypeEnum.ATT_RECORD.getCode().equals(attDetailsDto.getDataType())){
                attDetailsDto.setDataType(AttDataTypeEnum.ATT_RECORD_SUM.getCode());
            }

            // The summary range is the overlap of the period and the file window. A file running
            // from mid-period past period end gives the file start through the period end.
            Date sumBeginDate = WTCDateUtils.getMaxDate(getPeriodStartDate(), getAttFileStartDate(attFileId));
            attDetailsDto.setSumBeginDate(sumBeginDate);
            Date sumEndDate = WTCDateUtils.getMinDate(getPeriodEndDate(), getAttFileEndDate(attFileId));
            attDetailsDto.setSumEndDate(sumEndDate);

            attDetailsDto.setStorageDate(storageDate);
            sumAttDetail.add(attDetailsDto);
        }
        return sumAttDetail;
    }

    /**
     * 期间内按 attPeriodSumGroupKey 汇总
     *
     * @return 汇总后的明细
     */
    protected List<AttDetailsDto> periodSumValue(List<AttDetailsDto> attDetails){
        Map<String, List<AttDetailsDto>> detailGroupMap = attDetails.stream().collect(Collectors.groupingBy(AttDetailsDto::attPeriodSumGroupKey));
        List<AttDetailsDto> sumAttDetail = Lists.newArrayListWithExpectedSize(detailGroupMap.size());
        for (Map.Entry<String,List<AttDetailsDto>> entry : detailGroupMap.entrySet()){
            List<AttDetailsDto> value = entry.getValue();
            // The first row in each group becomes the output row and is modified in place.
            AttDetailsDto attDetailsDto = value.get(0);
            BigDecimal sumVal = BigDecimal.ZERO;
            for (AttDetailsDto dto : value){
                sumVal = sumVal.add(dto.getValue());
            }

            sumVal = scale(sumVal, attDetailsDto.getDataAccuracy(), attDetailsDto.getPrecisionTail());
            attDetailsDto.setValue(sumVal);
            attDetailsDto.setOwnDate(null);

            if (AttDataTypeEnum.QT_RECORD.getCode().equals(attDetailsDto.getDataType())){
                attDetailsDto.setDataType(AttDataTypeEnum.QT_PERIOD_SUM.getCode());
            }else if (AttDataTypeEnum.ATT_RECORD.getCode().equals(attDetailsDto.getDataType())){
                attDetailsDto.setDataType(AttDataTypeEnum.ATT_PERIOD_SUM.getCode());
            }

            // Each attPeriodSumGroupKey yields exactly one row in the result.
            sumAttDetail.add(attDetailsDto);
        }
        return sumAttDetail;
    }

}
