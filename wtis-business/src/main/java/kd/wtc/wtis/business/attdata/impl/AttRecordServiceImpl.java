/*
 * Loads attendance values for one period, a set of attendance file ids and a list of attendance
 * item ids, either as daily records or as period totals, and returns them as AttDetailsDto
 * objects. Both paths run in the same order: query a base table with the period and file filters,
 * collect its row ids, query the matching detail table limited to those ids plus item filters,
 * join the two on attmain, then map each joined row in transferData. The constructor's values are
 * the only shared state, and the filter builders read them through the getters.
 */
package kd.wtc.wtis.business.attdata.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtis.business.attdata.service.IAttRecordService;
import kd.wtc.wtis.common.model.AttDetailsDto;
import kd.wtc.wtis.enums.AttDataTypeEnum;

/**
 * @Description : 考勤记录和考勤汇总查询
 **/
public class AttRecordServiceImpl implements IAttRecordService {
    /**
     * Aliases valuelong to value and reads accuracy and precision tail through the attitemid
     * reference, so transferData can read them under these plain names.
     */
    private static final String SELECTS_RECORD_DETAIL = "id,attmain,  attitemid, valuelong as value, attitemid.dataaccuracy as dataaccuracy, attitemid.precisiontail as precisiontail ";
    /**
     * Base id is aliased to attmain, so the base and detail sets share the join key name.
     */
    private static final String SELECTS_RECORD_BASE = "id as attmain,personid, owndate,perperiodenddate,   perperiodbegindate, attfilevid,   attfileid ";
    private static final String SELECTS_TOTAL_DETAIL = "id,  attmain,  valuelong as value, attitemid,   attitemid.dataaccuracy as dataaccuracy, attitemid.precisiontail as precisiontail";
    /**
     * Unlike the record base columns, this has attperattperiodpk instead of owndate, which the sum
     * branch of transferData reads.
     */
    private static final String SELECTS_TOTAL_BASE = "id as attmain,personid,  attperattperiodpk,  perperiodenddate,   perperiodbegindate, attfilevid,  attfileid  ";

    private Set<Long> attFileBoIds;
    private List<Long> attItemsIds;
    private Long periodId;
    private Date periodStartDate;
    private Date periodEndDate;

    /**
     * Stores the given references without copying or null checks; every later query uses them.
     */
    public AttRecordServiceImpl(Set<Long> attFileBoIds, List<Long> attItemsIds,
                                Long periodId, Date periodStartDate, Date periodEndDate) {
        this.attFileBoIds = attFileBoIds;
        this.attItemsIds = attItemsIds;
        this.periodId = periodId;
        this.periodStartDate = periodStartDate;
        this.periodEndDate = periodEndDate;
    }

    /**
     * 查询考勤记录数据
     *
     * @return AttDetailsDto
     */
    @Override
    public List<AttDetailsDto> getAttRecordData() {
        return queryAttRecordData();
    }

    /**
     * 查询考勤期间汇总数据
     *
     * @return AttDetailsDto
     */
    @Override
    public List<AttDetailsDto> getAttPeriodSumData() {
        return queryAttTotalData();
    }


    /**
     * Returns one DTO per joined base/detail pair whose own date lies within the stored period
     * bounds.
     */
    public List<AttDetailsDto> queryAttRecordData() {
        // 建立主表的ServiceHelper，并获取主表查询字段的DataSet
        HRBaseServiceHelper mainServiceHelper = new HRBaseServiceHelper("wtdtd_attrecordbase");
        QFilter[] baseQFilter = genAttRecordBaseFilter().toArray(new QFilter[0]);

        DataSet dataSetBase = mainServiceHelper.queryDataSet(
                this.getClass().getName() + ".queryDataSet_main",
                SELECTS_RECORD_BASE,
                baseQFilter);

        // 提取主表Id
        List<Long> ids = Lists.newArrayListWithExpectedSize(30);
        // Iterates a copy so the rows of dataSetBase stay unread for the join further down.
        for (DataSet copy = dataSetBase.copy(); copy.hasNext(); ) {
            Row row = copy.next();
            ids.add(row.getLong("attmain"));
        }

        // 建立子表的ServiceHelper，并获取子表查询字段的DataSet
        List<QFilter> detailFilter = genAttRecordDetailFilter();
        // Limits detail rows to the headers just found, on top of the item and date filters.
        detailFilter.add(new QFilter("attmain", "in", ids));

        HRBaseServiceHelper detailServiceHelper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        DataSet dataSetDetail = detailServiceHelper.queryDataSet(
                this.getClass().getName() + ".queryDataSet_detail",
                SELECTS_RECORD_DETAIL,
                detailFilter.toArray(new QFilter[0]));

        // DataSet连接，connectSet，重复字段：主考勤记录Id
        JoinDataSet join = dataSetBase.join(dataSetDetail);
        join.on("attmain", "attmain");

        // Builds column name lists from each set's metadata, so the select follows the query
        // strings without repeating them.
        List<String> leftList = new ArrayList<>(Arrays.asList(getRowMetaStr(dataSetBase).split(",")));
        List<String> rightList = new ArrayList<>(Arrays.asList(getRowMetaStr(dataSetDetail).split(",")));
        // Drops right-side names already on the left, so the shared attmain key is selected once.
        // For example, right id,attmain,attitemid,value,dataaccuracy,precisiontail minus the left
        // names leaves id,attitemid,value,dataaccuracy,precisiontail.
        rightList.removeAll(leftList);

        join.select(leftList.toArray(new String[0]), rightList.toArray(new String[0]));

        DataSet recordSet = join.finish();

        // false makes transferData fill own date and the record data type.
        return transferData(recordSet, false);

    }


    /**
     * Same steps as queryAttRecordData on the total tables, filtered by period id instead of date
     * range.
     */
    private List<AttDetailsDto> queryAttTotalData() {
        // 建立主表的ServiceHelper，并获取主表查询字段的DataSet
        HRBaseServiceHelper mainServiceHelper = new HRBaseServiceHelper("wtctd_atttotalbase");
        QFilter[] baseQFilter = genAttTotalBaseFilter().toArray(new QFilter[0]);

        DataSet dataSetBase = mainServiceHelper.queryDataSet(
                this.getClass().getName() + ".queryAttTotal_main",
                SELECTS_TOTAL_BASE,
                baseQFilter);

        // 提取主表Id
        List<Long> ids = Lists.newArrayListWithExpectedSize(30);
        for (DataSet copy = dataSetBase.copy(); copy.hasNext(); ) {
            Row row = copy.next();
            ids.add(row.getLong("attmain"));
        }

        // 建立子表的ServiceHelper，并获取子表查询字段的DataSet
        List<QFilter> detailFilter = genAttTotalDetailFilter();
        detailFilter.add(new QFilter("attmain", "in", ids));

        HRBaseServiceHelper detailServiceHelper = new HRBaseServiceHelper("wtctd_atttotaldetail");
        DataSet dataSetDetail = detailServiceHelper.queryDataSet(
                this.getClass().getName() + ".queryAttTotal_detail",
                SELECTS_TOTAL_DETAIL,
                detailFilter.toArray(new QFilter[0]));

        // DataSet连接，connectSet，重复字段：主考勤记录Id
        JoinDataSet join = dataSetBase.join(dataSetDetail);
        join.on("attmain", "attmain");

        List<String> leftList = new ArrayList<>(Arrays.asList(getRowMetaStr(dataSetBase).split(",")));
        List<String> rightList = new ArrayList<>(Arrays.asList(getRowMetaStr(dataSetDetail).split(",")));
        rightList.removeAll(leftList);

        join.select(leftList.toArray(new String[0]), rightList.toArray(new String[0]));

        DataSet recordSet = join.finish();

        // true makes transferData fill the period begin and end dates, the period key and the sum
        // data type.
        return transferData(recordSet, true);
    }


    /**
     * Reads recordSet to its end, so it can be used once per set; the selected columns must
     * include every name read here.
     */
    private List<AttDetailsDto> transferData(DataSet recordSet, boolean isSum) {
        List<AttDetailsDto> respModelList = Lists.newArrayListWithExpectedSize(100);

        Row rs;

        while (recordSet.hasNext()) {
            rs = recordSet.next();
            AttDetailsDto attDetailsDto = new AttDetailsDto();

            // The file id column feeds the BO id setter and the version id column feeds the file
            // id setter.
            attDetailsDto.setAttFileBoId(rs.getLong("attfileid"));
            attDetailsDto.setAttFileId(rs.getLong("attfilevid"));
            attDetailsDto.setAttItemId(rs.getLong("attitemid"));
            attDetailsDto.setValue(rs.getBigDecimal("value"));
            attDetailsDto.setDataAccuracy(rs.getInteger("dataaccuracy"));
            attDetailsDto.setPrecisionTail(rs.getString("precisiontail"));

            // Only total sets select attperattperiodpk, and only record sets select owndate, so
            // the flag must match the query that built the set.
            if (isSum) {
                attDetailsDto.setSumBeginDate(rs.getDate("perperiodbegindate"));
                attDetailsDto.setSumEndDate(rs.getDate("perperiodenddate"));
                attDetailsDto.setDataType(AttDataTypeEnum.ATT_PERIOD_SUM.getCode());
                attDetailsDto.setAttPerAttPeriodPk(rs.getLong("attperattperiodpk"));
            } else {
                attDetailsDto.setOwnDate(rs.getDate("owndate"));
                attDetailsDto.setDataType(AttDataTypeEnum.ATT_RECORD.getCode());
            }
            respModelList.add(attDetailsDto);
        }

        return respModelList;
    }

    private String getRowMetaStr(DataSet dataSet) {
        // Turns the metadata text into a comma list, for example RowMeta[attmain, personid] into
        // attmain,personid; every space and closing bracket is removed.
        return dataSet.getRowMeta().toString().replace("RowMeta[", "").replace("]", "").replace(" ", "");
    }

    /**
     * Detail records are filtered by item and by the same own date range as their base rows.
     */
    private List<QFilter> genAttRecordDetailFilter() {
        return Lists.newArrayList(
                new QFilter("attitemid", "in", getAttItemsIds()),
                new QFilter("owndate", ">=", getPeriodStartDate()),
                new QFilter("owndate", "<=", getPeriodEndDate()));
    }

    /**
     * Base records must match the period id, the file ids and the date range.
     */
    private List<QFilter> genAttRecordBaseFilter() {
        return Lists.newArrayList(
                new QFilter("perattperiodid", "=", getPeriodId()),
                new QFilter("attfileid", "in", getAttFileBoIds()),
                new QFilter("owndate", ">=", getPeriodStartDate()),
                new QFilter("owndate", "<=", getPeriodEndDate()));
    }

    /**
     * Total details are filtered by item and period id; the period dates are not used on the total
     * path.
     */
    private List<QFilter> genAttTotalDetailFilter() {
        return Lists.newArrayList(
                new QFilter("attitemid", "in", getAttItemsIds()),
                new QFilter("perattperiodid", "=", getPeriodId()));

    }

    private List<QFilter> genAttTotalBaseFilter() {
        return Lists.newArrayList(
                new QFilter("perattperiodid", "=", getPeriodId()),
                new QFilter("attfileid", "in", getAttFileBoIds()));

    }

    /**
     * Read by the filter builders as the file id list for the in condition.
     */
    public Set<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public List<Long> getAttItemsIds() {
        return attItemsIds;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public Date getPeriodStartDate() {
        return periodStartDate;
    }

    public Date getPeriodEndDate() {
        return periodEndDate;
    }
}
