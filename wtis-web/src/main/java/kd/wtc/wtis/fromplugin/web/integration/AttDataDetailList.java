/*
 * Drives a list of attendance integration detail rows whose layout, data, filter and sort depend
 * on the "showtype" custom parameter set by the form that opens it. Column setup fixes or drops
 * columns per tab, and the data provider fills a virtual "operate" text column that the hyperlink
 * handler later reacts to. Selection changes are written as JSON to the parent view's page cache
 * under a per-tab key. The two export hooks run the shared print services in the same order, and
 * the page cache value "isPushTaskPrint" decides which of them act on the file.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeExportFileEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtis.business.attdata.impl.AttRecordPushPrintServiceImpl;
import kd.wtc.wtis.business.attdata.impl.AttRecordSummaryPrintServiceImpl;
import kd.wtc.wtis.business.attdata.service.IAttRecordPrintService;
import kd.wtc.wtis.business.web.attdataintegrate.SeeAttDataHelper;
import kd.wtc.wtis.common.constants.SeeAttDataConstants;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;
import kd.wtc.wtis.enums.AttFileBaseStatusEnum;
import kd.wtc.wtis.enums.IntegrStatusEnum;

/**
 * @Description 考勤集成明细列表
 */
public class AttDataDetailList extends HRCoreBaseList implements SeeAttDataConstants {
    private static final Log LOG = LogFactory.getLog(AttDataDetailList.class);

    /**
     * Shared by every instance and filled once by the static block. Both export hooks walk it in
     * the same order, and each service decides through suppose whether it handles the current
     * export.
     */
    private static final List<IAttRecordPrintService> attRecordPrintServiceList = Lists.newArrayListWithExpectedSize(16);

    /**
     * Key of a virtual column that the data provider registers on the row type. The hyperlink
     * handler compares the clicked field name with the same key.
     */
    private static final String OPERATE = "operate";
    static {
        attRecordPrintServiceList.add(new AttRecordSummaryPrintServiceImpl());
        attRecordPrintServiceList.add(new AttRecordPushPrintServiceImpl());
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String showType = (String) showParameter.getCustomParam("showtype");
        Set<String> fixCol = Sets.newHashSetWithExpectedSize(4);
        Set<String> removeCol = Sets.newHashSetWithExpectedSize(4);

        // With no tab type, the list keeps its default columns: nothing is fixed or removed.
        if(HRStringUtils.isEmpty(showType)){
            return;
        }

        // Each tab fixes the person name and number columns. For example, "successtab" fixes
        // operate, name and number, and drops generstatus and exinfo because every row there has
        // succeeded.
        switch (showType) {
            case "extab": {
                fixCol.add(OPERATE);
                fixCol.add("generstatus");
                fixCol.add("attfilebase.attperson.name");
                fixCol.add("attfilebase.attperson.number");
                fixCol.add("exinfo");
                break;
            }
            case "successtab":  {
                fixCol.add(OPERATE);
                fixCol.add("attfilebase.attperson.name");
                fixCol.add("attfilebase.attperson.number");
                removeCol.add("generstatus");
                removeCol.add("exinfo");
                break;
            }
            // Failed and not-executed tabs share one layout: there is no operate link, and the
            // exception text is shown in red as the main column.
            case "failtab":
            case "unextab": {
                fixCol.add("attfilebase.attperson.name");
                fixCol.add("attfilebase.attperson.number");
                fixCol.add("exinfo");
                removeCol.add(OPERATE);
                removeCol.add("generstatus");
                IListColumn exInfoColumn = args.getListColumn("exinfo");
                exInfoColumn.setForeColor("#FB2323");
                break;
            }
            default:
                break;
        }
        // The iterator's remove is used so columns can be dropped while walking the live list.
        // Within any one case, the fixed and removed sets share no key.
        List<IListColumn> columns = args.getListColumns();
        Iterator<IListColumn> iterator = columns.iterator();
        while (iterator.hasNext()) {
            IListColumn column = iterator.next();
            if (column == null) {
                continue;
            }
            String listFieldKey = column.getListFieldKey();
            if (fixCol.contains(listFieldKey)) {
                column.setFixed(true);
            }
            if (removeCol.contains(listFieldKey)) {
                iterator.remove();
            }
        }
        args.setListColumns(columns);

    }


    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        String showType = (String) this.getView().getFormShowParameter().getCustomParam("showtype");
        // Both flags are worked out once, before the anonymous provider captures them, so each
        // page fetch reuses them.
        boolean isExTab = HRStringUtils.equals("extab", showType);
        boolean isSuccessTab = HRStringUtils.equals("successtab", showType);
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                // The "operate" property is registered on the fetched rows' type before the loop,
                // because row.set fails for an unknown property. Rows that get no value keep the
                // empty default, which shows no link.
                rows.getDynamicObjectType().registerProperty(OPERATE, String.class, "", false);
                for (DynamicObject row : rows) {
                    // On the exception tab, only rows whose generstatus is "1" get the detail
                    // link. On the success tab, every row gets it.
                    if(isExTab){
                        String generStatus = row.getString("generstatus");
                        if (HRStringUtils.equals("1", generStatus)) {
                            row.set(OPERATE, IntegrationKDString.seeDetail());
                        }
                    }
                    if(isSuccessTab){
                        row.set(OPERATE, IntegrationKDString.seeDetail());
                    }
                }
                return rows;
            }
        });
    }


    @Override
    public void setEnableCustomSum(EnableCustomSumEvent args) {
        super.setEnableCustomSum(args);
        args.setEnableCustomSum(false);
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // The task id and tab type together pick the filter, so each tab shows only its own subset
        // of the task's details.
        Long taskId = (Long) this.getView().getFormShowParameter().getCustomParam("taskid");
        String showType = (String) this.getView().getFormShowParameter().getCustomParam("showtype");
        QFilter numFilter = SeeAttDataHelper.getInstance().getTabFilter(taskId, showType);
        event.addCustomQFilter(numFilter);
        // Tabbed views sort by generstatus descending first, then by person number. The untabbed
        // view sorts only by person number.
        if(HRStringUtils.isEmpty(showType)){
            event.setOrderBy("attperson.number asc ");
        }else {
            event.setOrderBy("generstatus desc,attperson.number asc ");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BillList billList = (BillList)this.getControl("billlistap");
        // Select-all and clear-selection here, together with row clicks in listRowClick, all
        // refresh the parent's cached selection, so the cache follows each change.
        billList.addListRowSelectAllListeners(listRowSelectAllEvent -> setSelectIdToPage());
        billList.addClearSelectionListener(clearSelectionListener -> setSelectIdToPage());
    }

    /**
     * Stores the selected primary keys as a JSON array under "selectidset" plus the tab type, for
     * example "selectidsetsuccesstab". This keeps each tab's selection apart in the parent's
     * cache. Nothing is written when there is no parent view.
     */
    private void setSelectIdToPage(){
        Object[] rows = getSelectedRows().getPrimaryKeyValues();
        List<Long> selectedIds = Arrays.stream(rows).map(Long.class::cast).collect(Collectors.toList());
        IFormView parentView = getView().getParentView();
        if(parentView != null){
            String showType = (String) this.getView().getFormShowParameter().getCustomParam("showtype");
            String pageKey = "selectidset" + showType;
            parentView.getPageCache().put(pageKey, JSONObject.toJSONString(selectedIds));
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink behaviour is cancelled first, so only the handling below runs.
        args.setCancel(true);
        super.billListHyperLinkClick(args);
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
        Long detailId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();
        String fieldName = args.getFieldName();
        // The detail row is reloaded here rather than read from the grid, so the checks below see
        // its current integration and file status.
        if(HRStringUtils.equals(OPERATE,fieldName)){
            String showType = (String) this.getView().getFormShowParameter().getCustomParam("showtype");
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtis_payatttaskdetail");
            DynamicObject detail = hrBaseServiceHelper.queryOne(detailId);
            if (detail == null) {
                return;
            }
            String integrationStatus = detail.getString("integrstatus");
            String usableStatus = detail.getDynamicObject("attfileboid").getString("usablestatus");
            // Opening is refused only when the attendance file is abandoned and integration either
            // failed or never ran. An abandoned file with any other status still opens.
            if (WTCStringUtils.equals(usableStatus, AttFileBaseStatusEnum.ABANDON.getCode())
                    && (WTCStringUtils.equals(integrationStatus, IntegrStatusEnum.FAIL.getCode()) || WTCStringUtils.equals(integrationStatus, IntegrStatusEnum.NON.getCode()))) {
                this.getView().showErrorNotification(ResManager.loadKDString("考勤档案已废弃，无法操作。", "AttDataDetailList_20", "wtc-wtis-fromplugin", new Object[0]));
                return;
            }
            // Only the exception and success tabs open the edition detail view, matching the tabs
            // where the data provider fills the operate column.
            switch (showType) {
                case "extab":
                case "successtab": {
                    SeeAttDataHelper.getInstance().showAttEditionDet(this.getView(), detailId, "wtis_atteditiondetview");
                    break;
                }

                default:
                    break;
            }
        }else if(HRStringUtils.equals("attfilebase.attperson.name", fieldName) || HRStringUtils.equals("attfilebase_attperson_name", fieldName)){
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtis_payatttaskdetail");
            // The form opens only when the detail row and its attendance file exist.
            DynamicObject detail = hrBaseServiceHelper.queryOne(detailId);
            if (detail == null || detail.getDynamicObject("attfileboid") == null) {
                return;
            }
            AttFileBusiness.showAttFileDetailForm(this.getView(),this,null,detail.getLong("attfileboid.id"));
        }
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);
        setSelectIdToPage();
    }

    @Override
    public void beforeExportFile(BeforeExportFileEvent env) {
        super.beforeExportFile(env);
        // The same page cache flag is read again in afterExportFile, so both hooks select the same
        // services.
        String isPushTaskPrint = getView().getPageCache().get("isPushTaskPrint");
        String taskNumber = (String) getView().getFormShowParameter().getCustomParam("tasknumber");
        for (IAttRecordPrintService attRecordPrintService : attRecordPrintServiceList) {
            if (attRecordPrintService.suppose(isPushTaskPrint)) {
                attRecordPrintService.setFileName(env, taskNumber);
            }
        }
    }

    @Override
    public void afterExportFile(ExportFileEvent ee) {
        // The flag is read before the superclass hook runs.
        String isPushTaskPrint = this.getView().getPageCache().get("isPushTaskPrint");
        super.afterExportFile(ee);
        File file = ee.getFile();
        List<Long> attItemIds = new ArrayList<>();
        // The list of item ids is filled as a side effect, so names and ids line up by index for
        // the print services.
        List<String> names = getAttFileItemName(attItemIds);
        for (IAttRecordPrintService attRecordPrintService : attRecordPrintServiceList) {
            if (attRecordPrintService.suppose(isPushTaskPrint)) {
                attRecordPrintService.print(file, names, attItemIds, getView());
            }
        }
    }

    /**
     * Reads the integration rule named by the "ruleId" custom parameter. For each row in its entry
     * collection, it appends the attendance item's localized name to the returned list and the
     * item's id to the caller's list.
     */
    private List<String> getAttFileItemName(List<Long> attItemIds) {
        List<String> names = new ArrayList<>();

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object ruleObject = formShowParameter.getCustomParam("ruleId");
        Long ruleId;
        // The rule id may arrive as an Integer or a Long. An Integer such as 12 is widened to 12L
        // so that queryOne receives a Long.
        if(ruleObject instanceof Integer){
            ruleId = ((Integer)ruleObject).longValue();
        }else {
            ruleId = (Long) ruleObject;
        }
        HRBaseServiceHelper helperOfRule = new HRBaseServiceHelper("wtis_integrationrule");
        DynamicObject ruleDyn = helperOfRule.queryOne(ruleId);
        DynamicObjectCollection entryentity = ruleDyn.getDynamicObjectCollection("entryentity");
        // Entries are added in the rule's entry order, one name and one id per entry.
        entryentity.forEach(entity -> {
            names.add(entity.getLocaleString("attitemld.name").getLocaleValue());
            attItemIds.add(entity.getLong("attitemld.id"));
        });
        return names;
    }
}
