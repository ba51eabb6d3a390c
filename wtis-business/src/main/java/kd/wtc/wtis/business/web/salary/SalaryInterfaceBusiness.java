/*
 * Serves a salary interface with attendance data. pullAttfile pages through the attendance file
 * ids of the generation task that a version names. pullAttRecord turns the detail records of given
 * files into a column-name list plus one value list per record. The remaining methods page and
 * count attendance periods and attendance items. The constructor's column list fixes the order of
 * the first fourteen values in every row, and extension plugins reached through a plugin proxy may
 * append further columns and values.
 */
package kd.wtc.wtis.business.web.salary;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtis.business.attdata.DoSetExtFieldEvent;
import kd.sdk.wtc.wtis.business.attdata.PayAttDataInfoExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtis.business.web.attdataintegrate.SeeAttDataHelper;
import kd.wtc.wtis.business.web.helper.AttdataGenerateHelper;
import kd.wtc.wtis.business.web.helper.AtteditiondetHelper;
import kd.wtc.wtis.business.web.helper.AttitemHelper;
import kd.wtc.wtis.business.web.helper.AttperiodHelper;
import kd.wtc.wtis.common.constants.AttDataIntegrateConstants;

/**
 * description: SalaryInterfaceBusiness
 */
public class SalaryInterfaceBusiness {

    private static final Log logger = LogFactory.getLog(SalaryInterfaceBusiness.class);
    /**
     * Names the columns of pullAttRecord rows: position i names value i of each row, so its order
     * must match the order of the adds in pullAttRecord's loop.
     */
    private final List<String> dataindexList = new ArrayList<>();

    /**
     * Every construction fills its own instance's column list.
     */
    public SalaryInterfaceBusiness() {
        dataindexList.clear();
        dataindexList.add("id");
        dataindexList.add("tagnumber");
        dataindexList.add("version");
        dataindexList.add("attfileid");
        dataindexList.add("depempid");
        dataindexList.add("employeeid");
        dataindexList.add("startdate");
        dataindexList.add("enddate");
        dataindexList.add("attitemid");
        dataindexList.add("value");
        dataindexList.add("attperiodid");
        dataindexList.add("datastartdate");
        dataindexList.add("dataenddate");
        dataindexList.add("personid");
    }

    /**
     * Selects detail rows of the task found for version whose generstatus is '1' and whose
     * integrated-down flag is true, sorted by id, and returns the attfileboid of rows start
     * through end inclusive. For example, start 0 and end 99 asks the cache for 100 rows from
     * offset 0. A null or empty data set gives an empty list.
     */
    public List<Long> pullAttfile(String version, int start, int end) {
        logger.info("SalaryInterfaceConstants.pullAttfile version: {}  start: {} end: {} ", version, start, end);
        QFilter[] qFilters = new QFilter[3];
        Long taskId = SeeAttDataHelper.getInstance().getTaskIdByVersion(version);
        QFilter taskFilter = new QFilter("taskid", "=", taskId);
        qFilters[0] = taskFilter;
        QFilter statusFilter = new QFilter("generstatus", "=", '1');
        qFilters[1] = statusFilter;
        QFilter integrDownFilter = new QFilter(AttDataIntegrateConstants.INTEGR_DOWN, "=", true);
        qFilters[2] = integrDownFilter;
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtis_payatttaskdetail");
        // Sorting by id keeps the row order the same across calls, so consecutive start/end
        // windows page through the rows without shuffling.
        DataSet dataSet = serviceHelper.queryDataSet(SalaryInterfaceBusiness.class.getName() + "pullAttfile", "attfileboid", qFilters, "id");
        if (null != dataSet && !dataSet.isEmpty()) {
            CachedDataSet cache = dataSet.cache(new CacheHint());
            // The window is taken as a row list before the cache and data set are closed, and the
            // id mapping below works on that list only.
            List<Row> rows = cache.getList(start, end - start + 1);
            cache.close();
            dataSet.close();
            List<Long> returnList = rows.stream().map(row -> row.getLong("attfileboid")).collect(Collectors.toList());
            if (logger.isDebugEnabled()) {
                logger.info("SalaryInterfaceConstants.pullAttfile returnList: {}", returnList);
            }
            logger.info("SalaryInterfaceConstants.pullAttfile returnList.sze: {}", returnList.size());
            return returnList;
        }
        // The empty-result path still closes the data set.
        if (null != dataSet) {
            dataSet.close();
        }
        logger.info("SalaryInterfaceConstants.pullAttfile dataSet emp: returnList_0");
        return Collections.emptyList();
    }

    /**
     * Returns total (record count), dataindex (column names) and data (one list per record, in
     * dataindex order) for the detail records of version and the given attendance files. If no
     * generation task matches version, an empty map is returned even when detail records were
     * found. attfileid must not be null, since its size is logged.
     */
    public Map<String, Object> pullAttRecord(String version, List<Long> attfileid) {
        logger.info("SalaryInterfaceConstants.pullAttRecord version: {}  attfileid: {} ", version, attfileid.size());
        long begin = System.currentTimeMillis();
        if (logger.isDebugEnabled()) {
            logger.info("SalaryInterfaceConstants.pullAttRecord version: {}  attfileid: {} ", version, attfileid);
        }
        Map returnMap = Maps.newHashMapWithExpectedSize(3);
        QFilter[] qFilters = new QFilter[2];
        QFilter numberFilter = new QFilter("number", "=", version);
        qFilters[0] = numberFilter;
        QFilter attfileFilter = new QFilter("attfilebase", "in", attfileid);
        qFilters[1] = attfileFilter;
        DynamicObject[] dynamicObjects = AtteditiondetHelper.getInstance().loadDynamicObjectArray(qFilters);
        DynamicObject[] generates = AttdataGenerateHelper.getInstance().loadDynamicObjectArray(new QFilter[]{new QFilter("version", "=", version)});
        if (generates == null || generates.length == 0) {
            return returnMap;
        }
        // Period dates and the period id come from the first matching task's attperiodentry, so
        // every row gets the same values. When there is at least one record, this entry and its
        // begindate and enddate must be present because each row dereferences them.
        DynamicObject attperiodentry = generates[0].getDynamicObject("attperiodentry");
        // The list is copied so that extension columns added on one call never build up in
        // dataindexList across calls.
        List<String> fields = new ArrayList<>(dataindexList);
        WTCPluginProxy<PayAttDataInfoExtPlugin> extPlugin = getExtPlugin();
        // Extension column names come from the plugin proxy; when the result is not empty, they
        // follow the fourteen base columns.
        List<String> extFields = getPayAttDataInfoExtField(extPlugin);
        if (WTCCollections.isNotEmpty(extFields)) {
            fields.addAll(extFields);
        }
        returnMap.put("total", dynamicObjects.length);
        returnMap.put("dataindex", fields);
        List dataList = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
        // Each row follows the column order. tagnumber holds idcode, value holds valuestr read as
        // a BigDecimal, and startdate/enddate hold the period's begindate/enddate as epoch
        // milliseconds.
        for (DynamicObject dynamicObject : dynamicObjects) {
            List dataOneList = Lists.newArrayListWithExpectedSize(fields.size());
            dataOneList.add(dynamicObject.getLong("id"));
            dataOneList.add(dynamicObject.getString("idcode"));
            dataOneList.add(version);
            dataOneList.add(dynamicObject.getLong("attfilebase.id"));
            dataOneList.add(dynamicObject.getLong("attfile.depemp.id"));
            dataOneList.add(dynamicObject.getLong("attfile.employee.id"));
            dataOneList.add(attperiodentry.getDate("begindate").getTime());
            dataOneList.add(attperiodentry.getDate("enddate").getTime());
            dataOneList.add(dynamicObject.getLong("attitem.id"));
            dataOneList.add(dynamicObject.getBigDecimal("valuestr"));
            dataOneList.add(attperiodentry.getLong("masterid.id"));
            // Per-record period dates are optional; a missing date is kept as null rather than
            // converted.
            Date perPeriodBeginDate = dynamicObject.getDate("perperiodbegindate");
            dataOneList.add(perPeriodBeginDate == null ? null : perPeriodBeginDate.getTime());
            Date perPeriodEndDate = dynamicObject.getDate("perperiodenddate");
            dataOneList.add(perPeriodEndDate == null ? null : perPeriodEndDate.getTime());
            dataOneList.add(dynamicObject.getLong("attfile.attperson.id"));
            // The plugin receives the record and its row list, so any values it appends should
            // line up with the extension columns added to fields.
            processPayAttDataInfoAddField(extPlugin, new DoSetExtFieldEvent(dynamicObject, dataOneList));
            dataList.add(dataOneList);
        }
        returnMap.put("data", dataList);
        if (logger.isDebugEnabled()) {
            logger.info("SalaryInterfaceConstants.pullAttRecord returnMap: {} ", returnMap);
        }
        long end = System.currentTimeMillis();
        // returnMap.size() is the key count (3 here), not the record count. Elapsed time uses
        // integer division, so 1999 ms logs as 1.
        logger.info("SalaryInterfaceConstants.pullAttRecord version : {} returnMap: {} second: {}", version, returnMap.size(), (end - begin) / 1000);
        return returnMap;
    }

    /**
     * start/limit becomes a page index, rounding down. For example, start 40 with limit 20 loads
     * page 2, and start 30 with limit 20 loads page 1. A limit of 0 throws ArithmeticException.
     */
    public DynamicObject[] getAttperiod(QFilter[] filters, int start, int limit) {
        return BusinessDataServiceHelper.load("wtp_attperiod", "number,name,looptype,periodnumber,description,status,enable", filters, null, start / limit, limit);
    }

    /**
     * Counts by loading every matching period and taking the array length, with no paging.
     */
    public int getAttperiodCount(QFilter[] filters) {
        DynamicObject[] dynamicObjects = AttperiodHelper.getInstance().loadDynamicObjectArray(filters);
        return dynamicObjects.length;
    }

    /**
     * Pages attendance items the same way getAttperiod pages periods, with start/limit as the page
     * index.
     */
    public DynamicObject[] getAttitem(QFilter[] filters, int start, int limit) {
        return BusinessDataServiceHelper.load("wtbd_attitem", "number,name,datatype,unit,itemtype,dataaccuracy,status,enable", filters, null, start / limit, limit);
    }

    public int getAttitemCount(QFilter[] filters) {
        // Loads every matching item to count it.
        DynamicObject[] dynamicObjects = AttitemHelper.getInstance().loadDynamicObjectArray(filters);
        return dynamicObjects.length;
    }

    /**
     * pullAttRecord creates one proxy per call and uses it both for the extension column names and
     * for each row's extension values.
     */
    private WTCPluginProxy<PayAttDataInfoExtPlugin> getExtPlugin() {
        return WTCPluginProxyFactory.create(PayAttDataInfoExtPlugin.class, AttDataIntegrateConstants.ATT_DATA_EX);
    }

    private List<String> getPayAttDataInfoExtField(WTCPluginProxy<PayAttDataInfoExtPlugin> pluginProxy) {
        return pluginProxy.invokeReplaceAndGetLast(plugin -> plugin.beforePayAttDataInfoAddExtField());
    }

    /**
     * Called once for each record, after its fourteen base values are in the row.
     */
    private void processPayAttDataInfoAddField(WTCPluginProxy<PayAttDataInfoExtPlugin> pluginProxy, DoSetExtFieldEvent event) {
        pluginProxy.invokeReplace(plugin -> plugin.doSetExtFieldValue(event));
    }
}
