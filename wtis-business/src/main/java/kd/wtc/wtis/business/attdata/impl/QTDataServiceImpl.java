/*
 * Collects quota line records for the stored attendance file bo ids and requested attendance items
 * within a period, and turns each matching side of a line into an AttDetailsDto. getQtDataInfo
 * maps the requested item bo ids to their version ids, then queryLineDetailAdjust picks one of
 * three lookup strategies by counting rows for two task-parameter categories. Each strategy
 * filters by the stored file bo ids, business status "0", requested item versions and vest days in
 * the period. The lines found are joined in memory with their files and item versions, each side
 * is checked again, and item version ids in the result are swapped back to bo ids.
 */
package kd.wtc.wtis.business.attdata.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.DateRange;
import kd.wtc.wtis.business.attdata.service.IQTDataService;
import kd.wtc.wtis.common.model.AttDetailsDto;
import kd.wtc.wtis.enums.AttDataTypeEnum;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;

public class QTDataServiceImpl implements IQTDataService {
    private static final Log log = LogFactory.getLog(QTDataServiceImpl.class);
    /**
     * Select list for the file query: both parse methods read atttag.attendstatus from these
     * files, and queryFile keys its result by id.
     */
    public static final String ATT_FILE_SHARD_TASK_PROPERTY = String.join(",", "id", "boid", "atttag.attendstatus");
    /**
     * Used as the filter value in all three line lookups; the reversal lookup matches it against
     * the attfileid field.
     */
    private Set<Long> attFileBoIds;
    /**
     * Requested attendance item bo ids; a line side is kept only if its item version maps back to
     * one of these.
     */
    private List<Long> attItemsIds;
    /**
     * The start and end dates are both inclusive in isRequested.
     */
    private Date periodStartDate;
    private Date periodEndDate;

    /**
     * Size at which the two DataSet strategies flush their collected ids into an intermediate
     * query; the remainder is flushed once more after the scan.
     */
    private static final int batchSize = 50000;

    public QTDataServiceImpl(Set<Long> attFileBoIds,
                             List<Long> attItemsIds, Date periodStartDate, Date periodEndDate) {
        this.attFileBoIds = attFileBoIds;
        this.attItemsIds = attItemsIds;
        this.periodStartDate = periodStartDate;
        this.periodEndDate = periodEndDate;
    }

    /**
     * Reads ids, item version, value and vest day from the departvalueid side, attend status from
     * the file, and accuracy and precision tail from the item version. The item id is still a
     * version id here; getQtDataInfo replaces it with the bo id afterwards.
     */
    private static AttDetailsDto parseLine2DepartItem(DynamicObject line, DynamicObject file,
                                                      DynamicObject item) {
        AttDetailsDto dto = new AttDetailsDto();
        dto.setAttFileId(line.getLong("attfileid.id"));
        dto.setAttFileBoId(line.getLong("attfilebo.id"));
        dto.setAttendStatus(file.getString("atttag.attendstatus"));
        dto.setAttItemId(line.getLong("departvalueid.attitemvid.id"));
        dto.setValue(line.getBigDecimal("departvalueid.attitemvalue"));
        dto.setDataAccuracy(item.getInt("dataaccuracy"));
        dto.setPrecisionTail(item.getString("precisiontail"));
        dto.setDataType(AttDataTypeEnum.QT_RECORD.getCode());
        dto.setOwnDate(line.getDate("departvalueid.vestday"));
        return dto;
    }

    /**
     * Mirrors parseLine2DepartItem for the cdedvalueid side; both sides get the QT_RECORD data
     * type, so a DTO's type does not tell which side it came from.
     */
    private static AttDetailsDto parseLine2CarryDownItem(DynamicObject line, DynamicObject file,
                                                         DynamicObject item) {
        AttDetailsDto dto = new AttDetailsDto();
        dto.setAttFileId(line.getLong("attfileid.id"));
        dto.setAttFileBoId(line.getLong("attfilebo.id"));
        dto.setAttendStatus(file.getString("atttag.attendstatus"));
        dto.setAttItemId(line.getLong("cdedvalueid.attitemvid.id"));
        dto.setValue(line.getBigDecimal("cdedvalueid.attitemvalue"));
        dto.setDataAccuracy(item.getInt("dataaccuracy"));
        dto.setPrecisionTail(item.getString("precisiontail"));
        dto.setDataType(AttDataTypeEnum.QT_RECORD.getCode());
        dto.setOwnDate(line.getDate("cdedvalueid.vestday"));
        return dto;
    }

    /**
     * Queries wtbd_attitem by boid and maps every returned version id to its bo id; one bo id can
     * map to several version ids, so the key set lists every version that line queries must match.
     */
    private static Map<Long, Long> genItemVidToBoIdMap(Set<Long> attItemBoIdSet) {
        Map<Long, Long> attItemMap = new HashMap<>(16);
        HRBaseServiceHelper attItemDao = new HRBaseServiceHelper("wtbd_attitem");

        QFilter qFilter = new QFilter("boid", "in", attItemBoIdSet);
        DynamicObject[] attItemArr = attItemDao.query("id,boid", qFilter.toArray());
        for(DynamicObject attItem : attItemArr) {
            attItemMap.put(attItem.getLong("id"), attItem.getLong("boid"));
        }
        return attItemMap;
    }

    @Override
    public List<AttDetailsDto> getQtDataInfo() {
        // The set copy drops duplicate bo ids before they go into the in-filter.
        Map<Long, Long> itemVidToBoIdMap = genItemVidToBoIdMap(new HashSet<>(this.attItemsIds));
        DynamicObject[] lines = queryLineDetailAdjust(itemVidToBoIdMap);
        // With no lines, the file and item queries are skipped.
        if (lines.length == 0) {
            return new ArrayList<>(16);
        }
        // Typed Set<Object> because queryFile takes a List<Object>; both sides' item versions are
        // collected since either side may become a DTO.
        Set<Object> fileVidSet = new HashSet<>(16);
        Set<Long> attItemIdSet = new HashSet<>(16);
        for (DynamicObject line : lines) {
            fileVidSet.add(line.getLong("attfileid.id"));
            attItemIdSet.add(line.getLong("departvalueid.attitemvid.id"));
            attItemIdSet.add(line.getLong("cdedvalueid.attitemvid.id"));
        }
        // Files and items are loaded once for all lines, so each line is joined by map lookup
        // instead of a query per line.
        Map<Long, DynamicObject> fileMap = queryFile(new ArrayList<>(fileVidSet));
        Map<Long, DynamicObject> itemMap = queryItem(attItemIdSet);
        // help GC
        fileVidSet = null;
        attItemIdSet = null;
        List<AttDetailsDto> res = new ArrayList<>(16);
        for (DynamicObject line : lines) {
            DynamicObject file = fileMap.get(line.getLong("attfileid.id"));
            // A line whose file version is not returned is logged and skipped as a whole, both
            // sides included.
            if (file == null) {
                log.warn("QTDataServiceImpl getQtDateInfo detected error data, " +
                        "can't find attFile BY VID:{} for qtDetail", line.getLong("attfileid.id"));
                continue;
            }
            DynamicObject departItem = itemMap.get(line.getLong("departvalueid.attitemvid.id"));
            // A line matches when either side does, so each side is checked again here: a side is
            // dropped when its item is not requested or its vest day lies outside the period, which
            // also covers a line where that side is empty.
            if (departItem != null && isRequested(itemVidToBoIdMap, line, "departvalueid")) {
                res.add(QTDataServiceImpl.parseLine2DepartItem(line, file, departItem));
            }
            DynamicObject carryDownItem = itemMap.get(line.getLong("cdedvalueid.attitemvid.id"));
            if (carryDownItem != null && isRequested(itemVidToBoIdMap, line, "cdedvalueid")) {
                res.add(QTDataServiceImpl.parseLine2CarryDownItem(line, file, carryDownItem));
            }
        }
        // Swaps each version id for its bo id: a DTO with item version 7 and map entry 7 to 3 ends
        // with item id 3. An id with no entry keeps its version id.
        res.stream().forEach(ele -> {
            Long boId = itemVidToBoIdMap.get(ele.getAttItemId());
            if (boId != null)
                ele.setAttItemId(boId);
        });
        return res;
    }

    /**
     * Returns true only when the side's item version is a requested key and its vest day is
     * non-null and inside the period, inclusive at both ends: a vest day equal to periodEndDate
     * passes, the day after fails. The side argument is the field prefix, "departvalueid" or
     * "cdedvalueid".
     */
    private boolean isRequested(Map<Long, Long> itemVidToBoIdMap, DynamicObject line, String side) {
        Date vestDay = line.getDate(side + ".vestday");
        return itemVidToBoIdMap.containsKey(line.getLong(side + ".attitemvid.id")) && vestDay != null
                && !vestDay.before(this.periodStartDate) && !vestDay.after(this.periodEndDate);
    }

    /**
     * Loads files by version id through AttFileQueryServiceImpl and keys them by id; an id with no
     * returned file is simply absent, which getQtDataInfo logs as error data.
     */
    private static Map<Long, DynamicObject> queryFile(List<Object> fileVidSet) {
        Map<Long, DynamicObject> res = new HashMap<>(fileVidSet.size());
        List<DynamicObject> files = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(ATT_FILE_SHARD_TASK_PROPERTY, fileVidSet);
        for (DynamicObject file : files) {
            res.put(file.getLong("id"), file);
        }
        return res;
    }

    /**
     * Loads item versions by id from wtbd_attitem, keyed by id, for their data accuracy and
     * precision tail.
     */
    private Map<Long, DynamicObject> queryItem(Collection<Long> ids) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
        DynamicObject[] items = helper.loadDynamicObjectArray(ids.toArray(new Object[0]));
        Map<Long, DynamicObject> res = new HashMap<>(items.length);
        for (DynamicObject item : items) {
            res.put(item.getLong("id"), item);
        }
        return res;
    }

    /**
     * One row for the two categories selects the reversal lookup (details first, then lines), two
     * rows select the single filtered load, and any other count selects the line-first DataSet
     * scan. Each returns lines carrying the fields getQtDataInfo reads.
     */
    private DynamicObject[] queryLineDetailAdjust(Map<Long, Long> itemVidToBoIdMap) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbs_taskpara");
        List<String> categoryList = new ArrayList<>(16);
        categoryList.add("wtis_attqtdataquery1");
        categoryList.add("wtis_attqtdataquery2");
        DynamicObject[] query = helper.query("category", new QFilter("category", "in", categoryList).toArray());

        if (query.length == 1) {
            return queryLineDetailFromDataSetReversal(itemVidToBoIdMap);
        } else if (query.length == 2) {
            return queryLineDetail(itemVidToBoIdMap);
        } else {
            return queryLineDetailFromDataSet(itemVidToBoIdMap);
        }
    }

    /**
     * A single load of effective lines for the stored file bo ids where at least one side has a
     * requested item version and a vest day in the period.
     */
    private DynamicObject[] queryLineDetail(Map<Long, Long> itemVidToBoIdMap) {
        QFilter boFilter = new QFilter("attfilebo", "in", this.attFileBoIds);
        QFilter departFilter = new QFilter("departvalueid.attitemvid.id", "in", itemVidToBoIdMap.keySet()).and(DateRange.range(this.periodStartDate, this.periodEndDate).getFilterIntersectionLCRC("departvalueid.vestday", "departvalueid.vestday"));
        QFilter carryDownFilter = new QFilter("cdedvalueid.attitemvid.id", "in", itemVidToBoIdMap.keySet()).and(DateRange.range(this.periodStartDate, this.periodEndDate).getFilterIntersectionLCRC("cdedvalueid.vestday", "cdedvalueid.vestday"));
        // Because a line matches when either side does, the other side may be out of range;
        // getQtDataInfo rechecks each side with isRequested.
        QFilter itemFilter = departFilter.or(carryDownFilter);
        QFilter effectFilter = new QFilter("busstatus", "=", "0");
        QFilter filter = boFilter.and(itemFilter).and(effectFilter);
        return QTLineDetailDBService.lineDetailDao.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * 反查方式: 先按档案、项目和日期查出明细id, 再分批查出引用这些明细的行
     */
    private DynamicObject[] queryLineDetailFromDataSetReversal(Map<Long, Long> itemVidToBoIdMap) {
        // Quota detail ids are streamed from a DataSet and resolved to line ids in batches, so no
        // more than batchSize detail ids go into one line query.
        HRBaseServiceHelper itemDetailDao = new HRBaseServiceHelper("wtte_quotadetail");
        DataSet itemDataSet = null;
        Set<Long> needQueryLineIdSet = new HashSet<>(16);
        try {
            QFilter attFileFilter = new QFilter("attfileid", "in", this.attFileBoIds);
            QFilter itemVidFilter = new QFilter("attitemvid", "in", itemVidToBoIdMap.keySet());
            QFilter dateRangeFilter = DateRange.range(this.periodStartDate, this.periodEndDate).getFilterIntersectionLCRC("vestday", "vestday");
            itemDataSet = itemDetailDao.queryDataSet("QTDataServiceImpl-queryLineDetailFromDataSetReversal", "id", new QFilter[]{attFileFilter, itemVidFilter, dateRangeFilter});
            Set<Long> itemDetailIdSet = new HashSet<>(16);
            while (itemDataSet.hasNext()) {
                Row itemDetail = itemDataSet.next();
                itemDetailIdSet.add(itemDetail.getLong("id"));
                // diveLineDetail clears the set after resolving it, so the next batch starts
                // empty; without that, every later row would trigger another query over the
                // growing set.
                if (itemDetailIdSet.size() >= batchSize) {
                    diveLineDetail(needQueryLineIdSet, itemDetailIdSet);
                }
            }
            // Resolves the last partial batch.
            if (!itemDetailIdSet.isEmpty()) {
                diveLineDetail(needQueryLineIdSet, itemDetailIdSet);
            }
        } finally {
            // The DataSet is closed even when a query inside the loop throws.
            if (itemDataSet != null) {
                itemDataSet.close();
            }
        }
        // With no matching line ids, the final query is skipped.
        if (needQueryLineIdSet.isEmpty()) {
            return new DynamicObject[0];
        }
        // These fields are the ones getQtDataInfo and both parse methods read from a line.
        String selectKey = "id,attfileid.id,attfilebo.id,departvalueid.attitemvid.id,departvalueid.attitemvalue,departvalueid.vestday,cdedvalueid.attitemvid.id,"
                + "cdedvalueid.attitemvalue,cdedvalueid.vestday";
        return QTLineDetailDBService.lineDetailDao.query(selectKey, new QFilter("id", "in", needQueryLineIdSet).toArray());
    }

    /**
     * Adds the ids of effective lines whose depart or carried-down side references any detail id
     * in the batch, then clears the batch for the caller. A line found in two batches is kept
     * once, since the target is a set.
     */
    private void diveLineDetail(Set<Long> needQueryLineIdSet, Set<Long> itemDetailIdSet) {
        QFilter itemExistFilter = new QFilter("departvalueid", "in", itemDetailIdSet).or("cdedvalueid", "in", itemDetailIdSet);
        QFilter effectFilter = new QFilter("busstatus", "=", "0");
        DynamicObject[] lineArr = QTLineDetailDBService.lineDetailDao.query("id", itemExistFilter.and(effectFilter).toArray());
        for (DynamicObject line : lineArr) {
            needQueryLineIdSet.add(line.getLong("id"));
        }
        itemDetailIdSet.clear();
    }

    /**
     * Line-first scan: streams every effective line of the stored file bo ids with at least one
     * non-zero side, maps each side's detail id to its line id, and keeps the lines whose details
     * have a requested item version and a vest day in the period.
     */
    private DynamicObject[] queryLineDetailFromDataSet(Map<Long, Long> itemVidToBoIdMap) {
        HRBaseServiceHelper itemDetailDao = new HRBaseServiceHelper("wtte_quotadetail");
        DataSet lineDetailDataSet = null;
        Set<Long> needQueryLineIdSet = new HashSet<>(16);
        try {
            QFilter boFilter = new QFilter("attfilebo", "in", this.attFileBoIds);
            QFilter itemExistFilter = new QFilter("departvalueid", "!=", 0L).or("cdedvalueid", "!=", 0L);
            QFilter effectFilter = new QFilter("busstatus", "=", "0");
            lineDetailDataSet = QTLineDetailDBService.lineDetailDao.queryDataSet("QTDataServiceImpl-queryLineDetailFromDataSet", "id,departvalueid,cdedvalueid", boFilter.and(itemExistFilter).and(effectFilter).toArray());
            Map<Long, Long> itemDetailId2LineIdMap = new HashMap<>(16);
            while (lineDetailDataSet.hasNext()) {
                Row line = lineDetailDataSet.next();
                Long lineId = line.getLong("id");
                Long departValueId = line.getLong("departvalueid");
                // A null or zero id marks an empty side and adds no entry.
                if (departValueId != null && departValueId != 0L) {
                    itemDetailId2LineIdMap.put(departValueId, lineId);
                }
                Long carryDownedValueId = line.getLong("cdedvalueid");
                if (carryDownedValueId != null && carryDownedValueId != 0L) {
                    itemDetailId2LineIdMap.put(carryDownedValueId, lineId);
                }
                // One row can add two entries, so a flush may happen one above batchSize: 49,999
                // entries plus a row with both sides filled gives 50,001.
                if (itemDetailId2LineIdMap.size() >= batchSize) {
                    diveItemDetail(itemVidToBoIdMap, itemDetailDao, needQueryLineIdSet, itemDetailId2LineIdMap);
                }
            }
            if (!itemDetailId2LineIdMap.isEmpty()) {
                diveItemDetail(itemVidToBoIdMap, itemDetailDao, needQueryLineIdSet, itemDetailId2LineIdMap);
            }
        } finally {
            if (lineDetailDataSet != null) {
                lineDetailDataSet.close();
            }
        }
        if (needQueryLineIdSet.isEmpty()) {
            return new DynamicObject[0];
        }
        String selectKey = "id,attfileid.id,attfilebo.id,departvalueid.attitemvid.id,departvalueid.attitemvalue,departvalueid.vestday,cdedvalueid.attitemvid.id,"
                + "cdedvalueid.attitemvalue,cdedvalueid.vestday";
        return QTLineDetailDBService.lineDetailDao.query(selectKey, new QFilter("id", "in", needQueryLineIdSet).toArray());
    }

    /**
     * Queries wtte_quotadetail for the batch's detail ids restricted to requested item versions
     * and the period, maps each hit back to its line id, then clears the map. A line whose two
     * sides both hit is added once.
     */
    private void diveItemDetail(Map<Long, Long> itemVidToBoIdMap, HRBaseServiceHelper itemDetailDao, Set<Long> needQueryLineIdSet, Map<Long, Long> itemDetailId2LineIdMap) {

        QFilter itemDetailIdFilter = new QFilter("id", "in", itemDetailId2LineIdMap.keySet());
        QFilter itemVidFilter = new QFilter("attitemvid", "in", itemVidToBoIdMap.keySet());
        QFilter dateRangeFilter = DateRange.range(this.periodStartDate, this.periodEndDate).getFilterIntersectionLCRC("vestday", "vestday");
        DynamicObject[] itemDetailDynArr = itemDetailDao.query("id", new QFilter[]{itemDetailIdFilter, itemVidFilter, dateRangeFilter});
        for (DynamicObject itemDetail : itemDetailDynArr) {
            needQueryLineIdSet.add(itemDetailId2LineIdMap.get(itemDetail.getLong("id")));
        }
        itemDetailId2LineIdMap.clear();
    }
}
