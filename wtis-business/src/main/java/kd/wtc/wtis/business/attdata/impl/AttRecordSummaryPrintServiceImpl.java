/*
 * Rebuilds an exported attendance workbook so that each employee row also carries per-item
 * quantity totals. print reads the first sheet of the export into lists of strings and then
 * empties the export file, so the reading must come first. It then loads the selected task detail
 * records, keeps those with generstatus "1", and sums the valuestr of each requested item per
 * attendance file in batches of 5000. The totals, keyed by attendance file number, are appended to
 * rows matched on their fourth column. The result is written to a temporary workbook, which is
 * copied back into the export file.
 */
package kd.wtc.wtis.business.attdata.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeExportFileEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtis.business.attdata.service.IAttRecordPrintService;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * @Description 考勤汇总核算记录打印实现类
 */
public class AttRecordSummaryPrintServiceImpl implements IAttRecordPrintService {
    private static final Log LOG = LogFactory.getLog(AttRecordSummaryPrintServiceImpl.class);

    /**
     * 匹配考勤汇总核算记录打印标识（标识为空时匹配）
     */
    @Override
    public boolean suppose(String matchStr) {
        // Returns true only for an empty flag, so this implementation is picked when no print flag
        // is given.
        return WTCStringUtils.isEmpty(matchStr);
    }

    /**
     * @para formview 考勤数据详情页面
     * @para file wtc默认导出的文件
     * @para nameList 考勤项目数量明细的列名
     * @para attItemIdList  考勤项目Id集合
     */
    @Override
    public void print(File file, List<String> nameList, List<Long> attItemIdList, IFormView formView) {
        // 1.解析基础导出表格数据
        List<List<String>> rowList = getExcelData(file);

        // 2.创建一个临时文件（文件流能对其进行读写）
        File resultFile = createTempFile();

        // 3.清空缓存文件
        writeEmpty(file);

        // 4.填充自定义工作簿
        try (SXSSFWorkbook wb = new SXSSFWorkbook(); FileOutputStream out = new FileOutputStream(resultFile)) {

            // By this point rowList holds the whole export in memory, because writeEmpty has
            // already truncated the file.
            long startTime = System.currentTimeMillis();

            // Each value list holds one string per id in attItemIdList, in that order; they are
            // appended under the nameList headers, so both lists must name the items in the same
            // order.
            Map<String, List<String>> attFileItemCountValues = getAttFileItemCountValues(attItemIdList, formView);
            long dataDealEndTime = System.currentTimeMillis();
            LOG.info("AttDataDetList.afterExportFile.getAttFileItemCountValues cost time:{}",dataDealEndTime -startTime);

            // Only the string copy in rowList is used here; the workbook read in getExcelData has
            // already been closed.
            packageItemValue2Excel(wb, nameList, attFileItemCountValues, rowList);
            long endPackageTime = System.currentTimeMillis();
            LOG.info("AttDataDetList.afterExportFile.packageItemValue2Excel cost time:{}",endPackageTime -dataDealEndTime);

            // The output goes to the temporary file, because the export file was emptied and is
            // only overwritten by the copy below.
            wb.write(out);
        } catch (Exception exception) {
            LOG.warn(" AttDataList_export_file_warn:{}", exception.getMessage());
            // Any failure while querying or building the sheet is wrapped with an empty error code
            // and rethrown; the export file has normally been truncated by then.
            throw new KDBizException(exception, new ErrorCode("", exception.getMessage()));
        }
        // 将临时文件内容写回原导出文件
        if (resultFile != null) {
            // The export file was truncated to zero length by writeEmpty, so opening it with WRITE
            // alone and copying from position 0 leaves no trailing bytes of the old content.
            try (FileChannel fileChannel = FileChannel.open(Paths.get(file.toURI()), StandardOpenOption.WRITE);
                FileChannel tempFileChannel = FileChannel.open(Paths.get(resultFile.toURI()), StandardOpenOption.READ)) {
                // This copies the whole temporary workbook into the export file in a single
                // transfer. If the workbook step above threw, the export has already failed.
                tempFileChannel.transferTo(0, tempFileChannel.size(), fileChannel);
            } catch (Exception exception) {
                LOG.warn("fileChannel copy file_warn:{}", exception.getMessage());
                throw new KDBizException(exception, new ErrorCode("", exception.getMessage()));
            } finally {
                // The temporary file is removed whether or not the copy succeeded; the result of
                // delete is not checked.
                resultFile.delete();
            }
        }
    }

    /**
     * 获取第一个sheet页数据
     */
    private List<List<String>> getExcelData(File file) {
        List<List<String>> rowList = Lists.newArrayListWithExpectedSize(100);
        try (FileInputStream fis = new FileInputStream(file);
            SXSSFWorkbook wb = new SXSSFWorkbook(new XSSFWorkbook(fis))) {
            // Rows are read from the first sheet of the wrapped XSSFWorkbook; any further sheets
            // are ignored.
            Sheet sheet = wb.getXSSFWorkbook().getSheetAt(0);
            DataFormatter formatter = new DataFormatter();
            // getLastRowNum is zero-based and inclusive, hence the <= bound: a header plus 3 data
            // rows gives 3 and four passes.
            int lastRowNum = sheet.getLastRowNum();
            for (int rowIndex = 0; rowIndex <= lastRowNum; rowIndex++) {
                List<String> cellList = Lists.newArrayListWithExpectedSize(100);
                Row row = sheet.getRow(rowIndex);
                // A row with no cells at all is not part of the export.
                if (row == null) {
                    continue;
                }
                // getLastCellNum is one past the last cell index, hence the < bound; gaps inside a
                // row stay in place as empty strings, which keeps column positions such as the
                // fourth column intact.
                int lastCellNum = row.getLastCellNum();
                for (int cellIndex = 0; cellIndex < lastCellNum; cellIndex++) {
                    Object cell = row.getCell(cellIndex, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
                    // Cells that are blank or missing become ""; any other cell, numeric ones too,
                    // gives its text as shown. Any exception ends the reading and fails the export.
                    cellList.add(cell == null ? "" : formatter.formatCellValue(row.getCell(cellIndex, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL)));
                }
                // The first row kept ends up at index 0 and is later treated as the header.
                rowList.add(cellList);
            }
        } catch (Exception exception) {
            LOG.warn(" read export file warn:{}", exception.getMessage());
            throw new KDBizException(exception, new ErrorCode("", exception.getMessage()));
        }
        return rowList;
    }

    @Override
    public void setFileName(BeforeExportFileEvent env, String taskNumber) {
        // The download name is derived from the task number alone.
        env.setFileName(IntegrationKDString.exportName(taskNumber));
    }

    /**
     * 创建临时文件
     */
    private File createTempFile() {
        File resultFile = null;
        try {
            // A null directory puts the file in the system temporary directory; the suffix "xlsx"
            // is appended as given, without a dot.
            resultFile = File.createTempFile("temp", "xlsx", null);
        } catch (IOException e) {
            LOG.warn(" create temp file warn ", e);
        }
        // Returns null when the file cannot be created; the failure is only logged.
        return resultFile;
    }

    /**
     * 一旦文件被FileWriter打开，原数据写为空
     */
    private void writeEmpty(File file) {
        // A FileWriter opened without append mode truncates the file to zero length, and writing
        // "" adds nothing. This is what lets print copy the new workbook in later through a plain
        // WRITE channel. A failure here is only logged, and print carries on.
        try (FileWriter out = new FileWriter(file)) {
            out.write("");
        } catch (Exception exception) {
            LOG.warn("writeempty_warn:{}", exception.getMessage());
        }
    }

    /**
     * === 1.考勤数据详情页面 ===
     * attfile.number:attitem.value
     * 获取考勤档案编号和考勤项目数量值的集合
     *
     * @param attItemIds 考勤项目Ids
     */
    private Map<String, List<String>> getAttFileItemCountValues(List<Long> attItemIds, IFormView formView) {

        //查询所有勾选的数据
        List<Long> ids = SerializationUtils.fromJsonString(formView.getPageCache().get("exportidlist"), List.class);
        // The selected ids come from the JSON stored under the page cache key exportidlist; only
        // those task detail rows are loaded.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtis_payatttaskdetail");
        DynamicObject[] attFileDyns = helper.query("attfileboid,attfile,generstatus", new QFilter[]{new QFilter("id", "in", ids)});

        //1.1 找出明细数据状态是“生成成功”的考勤
        List<DynamicObject> successData =
            Arrays.stream(attFileDyns).filter(dyn -> HRStringUtils.equals((dyn).getString("generstatus"), "1"))
                .collect(Collectors.toList());
        // With no detail in status "1", nothing more is queried, and every data row later gets a
        // single "-".
        if (successData.isEmpty()) {
            return Maps.newHashMapWithExpectedSize(0);
        }

        Map<String, List<String>> result = Maps.newHashMapWithExpectedSize(successData.size());

        // Detail rows are processed in batches of at most 5000, each with its own item query.
        int maxValue = 5000;
        int size = successData.size();

        for (int index = 0; index < size; index += maxValue) {
            int end = index + maxValue;
            int limit = maxValue;
            // The last batch is cut to what remains: for 12000 rows, the third pass has end 15000,
            // so the limit is 5000 - 3000 = 2000.
            if (end > size) {
                limit = maxValue - (end - size);
            }
            // 分批处理，每批最多maxValue条
            List<DynamicObject> consumerList = successData.stream().skip(index).limit(limit).collect(Collectors.toList());
            Map<String, List<String>> numberToAttItem = getNumberToAttItem(consumerList, attItemIds, formView);

            if (!numberToAttItem.isEmpty()) {
                // If the same file number appears in two batches, the later batch's values replace
                // the earlier ones.
                result.putAll(numberToAttItem);
            }
        }
        return result;
    }

    /**
     * 根据考勤档案号和项目Id，汇总得到项目数量
     *
     * @param sucessfulData 明细生成成功的明细 deArray
     * @param attItemIds    考勤项目Id集合
     * @return 考勤档案编号:项目数量数值集合
     */
    private Map<String, List<String>> getNumberToAttItem(List<DynamicObject> sucessfulData, List<Long> attItemIds, IFormView iFormView) {

        // 3.找出对应得考勤档案number，并构建档案Id-档案编号的映射
        // 档案Id-档案number的映射:{1340863806165573632:A0001}
        Map<Long, String> id2Numbers =
            sucessfulData.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("attfileboid.boid"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0).getString("attfileboid.number"))));

        // sucessfulData去除重复的值，不重复的档案Id
        List<Long> values = new ArrayList<>(id2Numbers.keySet());

        FormShowParameter formShowParameter = iFormView.getFormShowParameter();
        // detailIds comes from the form's custom parameter and restricts the item rows to those
        // task details.
        List<Long> detailIds = (List<Long>) formShowParameter.getCustomParam("detailIds");

        //4.构造筛选条件,找出钩选档案考勤项目明细集合
        QFilter qFilter = new QFilter("taskdetail","in",detailIds);
        // values are the distinct attfileboid.boid ids of this batch, matched against attfilebase.
        qFilter.and(new QFilter("attfilebase", "in", values));
        // 按当前用户的数据权限过滤
        long currUserId = RequestContext.get().getCurrUserId();
        // Adds the current user's data permission filter on attfile.org for wtis_payattdatainfo;
        // files outside that scope yield no item rows, so their worksheet rows fall back to a
        // single "-".
        QFilter dataQFilter =
            HRAuthService.getInstance().getDataRule(currUserId, "wtis", "wtis_payattdatainfo", "attfile.org", "47150e89000000ac", Collections.emptyMap());
        qFilter.and(dataQFilter);

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtis_payattdatainfo");

        //5.遍历构建返回结果集
        DynamicObject[] queryDynObj = hrBaseServiceHelper.query("attfilebase,attfile,attitem,value,valuestr", new QFilter[]{qFilter});
        // Item rows are grouped by attendance file id so that each file is summed separately.
        Map<Long, List<DynamicObject>> id2Attitems =
            Arrays.stream(queryDynObj).collect(Collectors.groupingBy(dyn -> dyn.getLong("attfilebase.boid")));

        Map<String, List<String>> res = Maps.newHashMapWithExpectedSize(values.size());

        //遍历生成成功的明细数据，以考勤档案编号为主键，找出档案对应的数量项目数据
        for (int i = 0; i < values.size(); i++) {
            // 计算每个考勤档案的项目数量和
            List<DynamicObject> attfiles = id2Attitems.get(values.get(i));
            if (attfiles != null) {
                // Within one file, the rows are grouped per item, so one item may contribute
                // several rows to its sum.
                Map<Long, List<DynamicObject>> attItem2File =
                    attfiles.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("attitem.id")));
                List<String> itemValues = new ArrayList<>();
                // Produces exactly one entry per requested item, in attItemIds order, so that the
                // values line up with the appended headers.
                attItemIds.forEach(id -> {
                    List<DynamicObject> files = attItem2File.get(id);
                    if (files != null) {
                        // Sums valuestr as BigDecimal over all rows of the item, starting from
                        // zero; rows of 1.5 and 2 give "3.5".
                        BigDecimal attItemValue =
                            files.stream().filter(file -> file.getLong("attitem.id") == id).map(file -> file.getBigDecimal("valuestr")).reduce(BigDecimal.ZERO, BigDecimal::add);
                        itemValues.add(String.valueOf(attItemValue));
                    } else {
                        // An item with no rows for this file shows "-" rather than 0, so missing
                        // data stays distinct from a zero total.
                        itemValues.add("-");
                    }
                });
                // The key is the number taken from the first detail row of that file; a file with
                // no item rows at all gets no entry.
                res.put(id2Numbers.get(values.get(i)), itemValues);
            }
        }
        return res;
    }

    /**
     * 在wb中新建工作表，以rowList为基础数据，追加names表头及attFileItemCountValues中的项目数量数据
     */
    private void packageItemValue2Excel(SXSSFWorkbook wb, List<String> names,
        Map<String, List<String>> attFileItemCountValues, List<List<String>> rowList) {
        // 第一行数据：[工号,姓名,部门名,考勤档案编号,...,names]
        List<String> title = rowList.get(0);
        // title is the header list held inside rowList, so addAll extends rowList's first entry,
        // which the loop below then writes out.
        title.addAll(names);

        // A fresh sheet in the new workbook receives all rows, the header included.
        Sheet sheet = wb.createSheet();
        CellStyle topRowCellStyle = wb.createCellStyle();
        setTopCellStype(topRowCellStyle);

        int valueListNum = 0;
        int rowNum = 0;

        for (List<String> valueList : rowList) {
            if (rowNum == 0) {
                Row row = sheet.createRow(rowNum);
                for (String value : valueList) {
                    Cell cell = row.createCell(valueListNum);
                    cell.setCellStyle(topRowCellStyle);
                    cell.setCellValue(value);
                    // Each header column gets width 5000, in units of 1/256 of a character, about
                    // 19 characters.
                    sheet.setColumnWidth(valueListNum, 5000);
                    valueListNum++;
                }
            } else {
                Row row = sheet.createRow(rowNum);
                // The fourth column (index 3) must hold the attendance file number; it is looked
                // up against the keys built from attfileboid.number.
                String attFileNumber = valueList.get(3);
                List<String> itemValues = attFileItemCountValues.get(attFileNumber);
                if (itemValues != null) {
                    for (String value : itemValues) {
                        valueList.add(value);
                    }
                } else {
                    // A row whose file has no totals gets a single "-", not one per item, so it is
                    // shorter than the header.
                    valueList.add("-");
                }
                valueListNum = 0;
                for (String value : valueList) {
                    Cell cell = row.createCell(valueListNum);
                    cell.setCellValue(value);
                    valueListNum++;
                }
            }
            // The cell index restarts for every row, and rowNum advances only for rows kept in
            // rowList, so output rows are numbered consecutively.
            valueListNum = 0;
            rowNum++;
        }

    }

    /**
     * 设置第一行工作表格格式
     */
    private void setTopCellStype(CellStyle topRowCellStyle) {
        // Light grey solid fill with no borders, vertically centred and unwrapped; the border
        // colours set below have no visible effect while every border style is NONE.
        topRowCellStyle.setFillBackgroundColor(IndexedColors.AUTOMATIC.getIndex());
        topRowCellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        topRowCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        topRowCellStyle.setLocked(true);
        topRowCellStyle.setAlignment(HorizontalAlignment.GENERAL);
        topRowCellStyle.setBorderBottom(BorderStyle.NONE);
        topRowCellStyle.setBorderLeft(BorderStyle.NONE);
        topRowCellStyle.setBorderRight(BorderStyle.NONE);
        topRowCellStyle.setBorderTop(BorderStyle.NONE);
        topRowCellStyle.setBottomBorderColor((short)8);
        topRowCellStyle.setIndention((short)0);
        topRowCellStyle.setLeftBorderColor((short)8);
        topRowCellStyle.setQuotePrefixed(false);
        topRowCellStyle.setRightBorderColor((short)8);
        topRowCellStyle.setRotation((short)0);
        topRowCellStyle.setShrinkToFit(false);
        topRowCellStyle.setTopBorderColor((short)8);
        topRowCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        topRowCellStyle.setWrapText(false);
    }
}
