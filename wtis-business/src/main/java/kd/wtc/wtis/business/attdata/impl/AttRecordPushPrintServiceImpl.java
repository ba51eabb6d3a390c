/*
 * Writes records of the wtis_payattdatainfo entity into an xlsx workbook, then puts it in the
 * export file the caller passes in. print builds the workbook in a temporary file: a styled header
 * row comes first, then data rows. The data rows are queried in batches of 1000 ids, read from the
 * form's page cache "exportidlist". The query is limited by the current user's data rule, and rows
 * are kept only for the requested item ids. KEY_MAP is filled once in the static initializer and
 * shared by every step. It decides which properties are queried, the column each one lands in, and
 * its header text.
 */
package kd.wtc.wtis.business.attdata.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeExportFileEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtis.business.attdata.service.IAttRecordPrintService;
import kd.wtc.wtis.business.web.helper.BizDataFailStatusEnum;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;
import kd.wtc.wtis.enums.AttDataTypeEnum;
import kd.wtc.wtis.enums.AttFileBaseStatusEnum;
import kd.wtc.wtis.enums.IntegrStatusEnum;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Chosen for a print request by suppose; print fills the exported file and setFileName names it.
 */
public class AttRecordPushPrintServiceImpl implements IAttRecordPrintService {

    private static final Log LOG = LogFactory.getLog(AttRecordSummaryPrintServiceImpl.class);
    /**
     * Maps a query property path to a Tuple whose key is the zero-based column index (as a decimal
     * string) and whose value is the header title.
     */
    private static final Map<String, Tuple<String, String>> KEY_MAP = Maps.newHashMapWithExpectedSize(16);

    static {
        // A non-empty project parameter replaces the whole default column layout; an empty or
        // absent one falls back to the twenty built-in entries, columns 0 through 19.
        String
                printDataJson =
                WTCAppContextHelper.getProjectParams().getString("kd.wtc.wtis.fromplugin.web.integration.attdatadetaillist.printdata", "");
        if (HRStringUtils.isEmpty(printDataJson)) {
            KEY_MAP.put("integrstatus",
                    new Tuple("0", ResManager.loadKDString("推送状态", "AttDataDetailList_0", "wtc-wtis-fromplugin")));
            KEY_MAP.put("attfile.number",
                    new Tuple("1", ResManager.loadKDString("档案编号", "AttDataDetailList_1", "wtc-wtis-fromplugin")));
            KEY_MAP.put("attfile.attperson.number",
                    new Tuple("2", ResManager.loadKDString("工号", "AttDataDetailList_2", "wtc-wtis-fromplugin")));
            KEY_MAP.put("attfile.attperson.name",
                    new Tuple("3", ResManager.loadKDString("姓名", "AttDataDetailList_3", "wtc-wtis-fromplugin")));
            KEY_MAP.put("datasource",
                    new Tuple("4", ResManager.loadKDString("数据来源", "AttDataDetailList_4", "wtc-wtis-fromplugin")));
            KEY_MAP.put("owndate",
                    new Tuple("5", ResManager.loadKDString("归属日期", "AttDataDetailList_5", "wtc-wtis-fromplugin")));
            KEY_MAP.put("perperiodbegindate",
                    new Tuple("6", ResManager.loadKDString("汇总开始日期", "AttDataDetailList_6", "wtc-wtis-fromplugin")));
            KEY_MAP.put("perperiodenddate",
                    new Tuple("7", ResManager.loadKDString("汇总结束日期", "AttDataDetailList_7", "wtc-wtis-fromplugin")));
            KEY_MAP.put("attitem.name",
                    new Tuple("8", ResManager.loadKDString("项目名称", "AttDataDetailList_8", "wtc-wtis-fromplugin")));
            KEY_MAP.put("valuestr",
                    new Tuple("9", ResManager.loadKDString("项目值", "AttDataDetailList_9", "wtc-wtis-fromplugin")));
            KEY_MAP.put("attfile.adminorg.name",
                    new Tuple("10", ResManager.loadKDString("行政组织", "AttDataDetailList_10", "wtc-wtis-fromplugin")));
            KEY_MAP.put("attfile.org.name",
                    new Tuple("11", ResManager.loadKDString("考勤管理组织", "AttDataDetailList_11", "wtc-wtis-fromplugin")));
            KEY_MAP.put("attfile.affiliateadminorg.name",
                    new Tuple("12", ResManager.loadKDString("挂靠行政组织", "AttDataDetailList_12", "wtc-wtis-fromplugin")));
            KEY_MAP.put("attfile.dependency.name",
                    new Tuple("13", ResManager.loadKDString("国家/地区", "AttDataDetailList_13", "wtc-wtis-fromplugin")));
            KEY_MAP.put("attfile.dependencytype.name",
                    new Tuple("14", ResManager.loadKDString("属地员工类别", "AttDataDetailList_14", "wtc-wtis-fromplugin")));
            KEY_MAP.put("attfile.empgroup.name",
                    new Tuple("15", ResManager.loadKDString("考勤人员组", "AttDataDetailList_15", "wtc-wtis-fromplugin")));
            KEY_MAP.put("attfile.workplace.name",
                    new Tuple("16", ResManager.loadKDString("考勤地点", "AttDataDetailList_16", "wtc-wtis-fromplugin")));
            KEY_MAP.put("attfile.position.name",
                    new Tuple("17", ResManager.loadKDString("岗位", "AttDataDetailList_17", "wtc-wtis-fromplugin")));
            KEY_MAP.put("attfile.usablestatus",
                    new Tuple("18", ResManager.loadKDString("档案状态", "AttDataDetailList_19", "wtc-wtis-fromplugin")));
            KEY_MAP.put("abnreason",
                    new Tuple("19", ResManager.loadKDString("异常原因", "AttDataDetailList_18", "wtc-wtis-fromplugin")));
        } else {
            // The JSON must be an object of property path to a Tuple with key and value strings,
            // and every key must parse as an int, since builtTopRow and getPayAttDataInfo call
            // Integer.parseInt on it. It must also define abnreason, because builtTopRow looks
            // that entry up directly to widen its column.
            KEY_MAP.putAll(JSON.parseObject(printDataJson, new TypeReference<Map<String, Tuple<String, String>>>() {
            },new Feature[0]));
        }

    }

    /**
     * Selects this implementation only when the match string is exactly "1".
     */
    @Override
    public boolean suppose(String matchStr) {
        return WTCStringUtils.equals(matchStr, "1");
    }

    @Override
    public void print(File file, List<String> nameList, List<Long> attItemIdList, IFormView formView) {
        // Returns null if the temporary file cannot be created; the failure is only logged there.
        File resultFile = createTempFile();
        // The target is emptied first because the copy below opens it with WRITE only, without
        // truncation. Bytes beyond the new workbook's length would otherwise stay at the end of
        // the file.
        writeEmpty(file);
        // 生成excel文件
        try (SXSSFWorkbook wb = new SXSSFWorkbook();
             FileOutputStream out = new FileOutputStream(resultFile)) {

            // The two log lines record elapsed milliseconds: the first covers sheet creation, the
            // second covers header plus data row building.
            long beginDataDealTime = System.currentTimeMillis();
            Sheet sheet = wb.createSheet();
            long endTime = System.currentTimeMillis();
            LOG.info("AttDataDetList.afterExportFile.getAttFileItemCountValues cost time:{}", endTime - beginDataDealTime);
            builtSheet(wb, sheet, attItemIdList, formView);
            long endPackageTime = System.currentTimeMillis();
            LOG.info("AttDataDetList.afterExportFile.packageItemValue2Excel cost time:{}", endPackageTime - endTime);
            // Writing happens inside try-with-resources, so the workbook and the stream to the
            // temporary file are closed before the copy below reads that file.
            wb.write(out);
        } catch (Exception exception) {
            LOG.warn(" AttDataList_export_file_warn:{}", exception.getMessage());
            // Any failure while building or writing the workbook is rethrown as KDBizException
            // carrying the original message, so nothing is copied into the target.
            throw new KDBizException(exception, new ErrorCode("", exception.getMessage()));
        }

        if (resultFile != null) {
            // Streams the finished temporary workbook into the already emptied target file,
            // starting at position 0.
            try (FileChannel fileChannel = FileChannel.open(Paths.get(file.toURI()), StandardOpenOption.WRITE);
                 FileChannel tempFileChannel = FileChannel.open(Paths.get(resultFile.toURI()), StandardOpenOption.READ)
            ) {
                tempFileChannel.transferTo(0, tempFileChannel.size(), fileChannel);
            } catch (Exception exception) {
                LOG.warn("fileChannel copy file_warn:{}", exception.getMessage());
                throw new KDBizException(exception, new ErrorCode("", exception.getMessage()));
            } finally {
                // The temporary file is deleted in finally, whether or not the copy succeeded.
                resultFile.delete();
            }
        }
    }

    @Override
    public void setFileName(BeforeExportFileEvent env, String taskNumber) {
        // The export file name is derived from the task number by
        // IntegrationKDString.exportPushName.
        env.setFileName(IntegrationKDString.exportPushName(taskNumber));
    }

    private File createTempFile() {
        File resultFile = null;
        try {
            // Created in the default temporary directory; the suffix "xlsx" is passed without a
            // leading dot.
            resultFile = File.createTempFile("temp", "xlsx", null);
        } catch (IOException e) {
            LOG.warn(" create temp file warn ", e);
        }
        return resultFile;
    }

    /**
     * 向文件中写入空字符串
     */
    private void writeEmpty(File file) {
        // FileWriter opens the file in non-append mode, which truncates it to zero length. The
        // empty write only confirms the open; errors are logged and not rethrown.
        try (FileWriter out = new FileWriter(file)) {
            out.write("");
        } catch (Exception exception) {
            LOG.warn("writeempty_warn:{}", exception.getMessage());
        }
    }

    /**
     * 构造Sheet
     */
    private void builtSheet(SXSSFWorkbook wb, Sheet sheet, List<Long> attItemIds, IFormView iFormView) {
        // 设置首行单元格格式
        CellStyle topRowCellStyle = wb.createCellStyle();
        setTopCellStype(topRowCellStyle);
        // The header must be built before getDetailData, which starts data at row 1 and leaves row
        // 0 to the header.
        builtTopRow(sheet, topRowCellStyle);

        getDetailData(attItemIds, wb, sheet, iFormView);
    }

    /**
     * 设置首行单元格格式
     */
    private void setTopCellStype(CellStyle topCellStyle) {
        // Grey solid fill with no borders, vertically centered and locked, is applied to every
        // header cell.
        topCellStyle.setFillBackgroundColor(IndexedColors.AUTOMATIC.getIndex());
        topCellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        topCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        topCellStyle.setLocked(true);
        topCellStyle.setAlignment(HorizontalAlignment.GENERAL);
        topCellStyle.setBorderBottom(BorderStyle.NONE);
        topCellStyle.setBorderLeft(BorderStyle.NONE);
        topCellStyle.setBorderRight(BorderStyle.NONE);
        topCellStyle.setBorderTop(BorderStyle.NONE);
        topCellStyle.setBottomBorderColor((short) 8);
        topCellStyle.setIndention((short) 0);
        topCellStyle.setLeftBorderColor((short) 8);
        topCellStyle.setQuotePrefixed(false);
        topCellStyle.setRightBorderColor((short) 8);
        topCellStyle.setRotation((short) 0);
        topCellStyle.setShrinkToFit(false);
        topCellStyle.setTopBorderColor((short) 8);
        topCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        topCellStyle.setWrapText(false);
    }

    /**
     * 获取单元格的 类型 日期 特殊处理
     */
    private void createCellByType(Object value, Cell cell, CellStyle dateCellStyle) {
        // Dates get the yyyy-MM-dd style; Double and Float become numeric cells; Boolean and
        // Integer keep their types. Any other non-null value, such as a Long or BigDecimal, is
        // written as its toString text. A null value leaves the cell blank.
        if (value instanceof Date) {
            cell.setCellStyle(dateCellStyle);
            cell.setCellValue((Date) value);
        } else if (value instanceof Double || value instanceof Float) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else if (value instanceof Integer) {
            cell.setCellValue((Integer) value);
        } else if (value != null) {
            cell.setCellValue(value.toString());
        }
    }

    /**
     * 一次性构造首行的部分单元格
     */
    private void builtTopRow(Sheet sheet, CellStyle topCellStyle) {
        // Each KEY_MAP entry puts its title in row 0 at the column given by its Tuple key, so
        // column order follows the indexes, not the map's iteration order.
        Row topRow = sheet.createRow(0);
        KEY_MAP.forEach((key, value) -> {
            // 构造首行
            String title = value.getValue();
            int cellNum = Integer.parseInt(value.getKey());
            Cell valueCell = topRow.createCell(cellNum, CellType.STRING);
            valueCell.setCellValue(title);
            valueCell.setCellStyle(topCellStyle);
        });
        // Widths are in POI's units of 1/256 of a character: 5000 is about 19.5 characters wide
        // and 10000 about 39.
        KEY_MAP.forEach((key, value) -> {
            // 设置列宽
            sheet.setColumnWidth(Integer.parseInt(value.getKey()), 5000);
        });
        // Applied after the loop so the abnreason column ends at double width, overriding the 5000
        // set above.
        sheet.setColumnWidth(Integer.parseInt(KEY_MAP.get("abnreason").getKey()), 10000);
    }

    /**
     * 获取明细数据
     */
    private void getDetailData(List<Long> attItemIds, SXSSFWorkbook wb, Sheet sheet, IFormView iFormView) {
        // A missing or empty id list returns at once, leaving a workbook with only the header row.
        List<Long> ids = SerializationUtils.fromJsonString(iFormView.getPageCache().get("exportidlist"), List.class);
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        int maxValue = 1000;
        // 每次取1000条数据执行查询，并对结果集处理
        int size = ids.size();
        int num = 0;
        // Example with 2500 ids: index 0 and 1000 take 1000 each. At index 2000, end is 3000,
        // which exceeds the size by 500, so limit becomes 1000 - 500 = 500.
        for (int index = 0; index < size; index += maxValue) {
            // 如果存在越界情况 修改 limit
            int end = index + maxValue;
            int limit = maxValue;
            if (end > size) {
                limit = maxValue - (end - size);
            }
            List<Long> detailIds = ids.stream().skip(index).limit(limit).collect(Collectors.toList());
            // num carries the count of data rows written so far into the next batch, so row
            // numbers continue without overlap across batches.
            num = getPayAttDataInfo(detailIds, attItemIds, num, wb, sheet);
        }
    }

    private int getPayAttDataInfo(List<Long> detailIds,
                                  List<Long> attItemIds, int index, SXSSFWorkbook wb, Sheet sheet) {
        // Limits the query to records whose taskdetail is one of the ids in this batch.
        QFilter qFilter = new QFilter("taskdetail", "in", detailIds);
        long currUserId = RequestContext.get().getCurrUserId();
        // ANDs in the data permission rule for the current user on wtis_payattdatainfo, evaluated
        // against the attfile.org property.
        QFilter dataQFilter = HRAuthService.getInstance().getDataRule(currUserId, "wtis", "wtis_payattdatainfo", "attfile.org",
                "47150e89000000ac", Collections.emptyMap());
        qFilter.and(dataQFilter);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtis_payattdatainfo");
        Set<String> queryProps = Sets.newHashSetWithExpectedSize(16);
        queryProps.add("attperiodentry.name");
        // attperiodentry.name is queried in addition to the KEY_MAP columns because the abnreason
        // description needs it.
        queryProps.addAll(KEY_MAP.keySet());
        // 用于 属性拼接 方便查询
        String propJoin = String.join(",", queryProps);
        DynamicObject[] queryDynObj = hrBaseServiceHelper.query(propJoin, new QFilter[]{qFilter});
        // 如果查询数组为空 退出
        if (queryDynObj == null || queryDynObj.length == 0) {
            // An empty batch writes nothing and passes the row counter through unchanged.
            return index;
        }
        // 日期属性格式特殊处理
        CellStyle dateCellStyle = wb.createCellStyle();
        // A fresh date style is created for each batch and shared by all date cells in that batch.
        CreationHelper createHelper = wb.getCreationHelper();
        dateCellStyle.setDataFormat(createHelper.createDataFormat().getFormat("yyyy-MM-dd"));

        for (DynamicObject dynamicObject : queryDynObj) {
            Long attitemId = dynamicObject.getLong("attitem.id");
            // Records whose item id is not among the requested ids are skipped without using a row
            // number, so the sheet has no gaps.
            if (attItemIds.contains(attitemId)) {
                // Data row numbers are offset by one because row 0 holds the header; for example,
                // when index is 3 the record goes to row 4.
                Row row = sheet.createRow(index + 1);
                KEY_MAP.forEach((key, value) -> {
                    String title = key;
                    int cellNum = Integer.parseInt(KEY_MAP.get(title).getKey());
                    Cell cell = row.createCell(cellNum);
                    Object cellValue;
                    // 如果是 推送状态 | 数据来源 | 异常原因 | 档案状态 进行特殊处理
                    switch (title) {
                        // Stored codes for push status, data source, abnormal reason and file
                        // status are turned into descriptions by their enums; every other property
                        // is written as queried.
                        case "integrstatus":
                            cellValue = IntegrStatusEnum.getDesc(dynamicObject.getString(title));
                            break;
                        case "datasource":
                            cellValue = AttDataTypeEnum.getDesc(dynamicObject.getString(title));
                            break;
                        case "abnreason":
                            String attPeriodEntryName = dynamicObject.getString("attperiodentry.name");
                            // The abnormal reason description depends on both the stored code and
                            // the record's attperiodentry.name.
                            cellValue = BizDataFailStatusEnum.getDesc(dynamicObject.getString(title), attPeriodEntryName);
                            break;
                        case "attfile.usablestatus":
                            cellValue = AttFileBaseStatusEnum.getDesc(dynamicObject.getString(title));
                            break;
                        default:
                            cellValue = dynamicObject.get(title);
                            break;
                    }
                    // The date style only takes effect when the resolved value is a Date.
                    createCellByType(cellValue, cell, dateCellStyle);
                });
                // Only rows actually written advance the counter, which becomes the return value
                // and the next batch's starting offset.
                index++;
            }
        }
        return index;
    }
}
