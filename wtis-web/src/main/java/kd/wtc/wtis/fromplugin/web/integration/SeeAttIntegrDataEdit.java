/*
 * Shows the detail rows of one integration task in five bill lists under a tab control, and
 * handles the toolbar operations on those rows. beforeBindData deserializes the task passed by the
 * opener, fills the header fields and caches the task creator. It also picks the starting tab and
 * then calls showPageList, which embeds a task-detail list in the extabprint container and caches
 * that list's page id. afterDoOperation dispatches on the operation key to view details,
 * recalculate, withdraw, refresh or one of two exports, and both exports reuse the cached embedded
 * page. Recalculate and withdraw both require the current user to be the cached creator and every
 * selected row to have an accepted integrstatus code.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtis.business.web.attdataintegrate.AttDataIntegrateHelper;
import kd.wtc.wtis.business.web.attdataintegrate.SeeAttDataHelper;
import kd.wtc.wtis.business.web.schedule.AttJobTaskHelper;
import kd.wtc.wtis.common.constants.SeeAttDataConstants;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;
import kd.wtc.wtis.enums.AttFileBaseStatusEnum;
import kd.wtc.wtis.enums.IntegrStatusEnum;
import kd.wtc.wtis.fromplugin.web.integration.commom.IntegrationService;

/**
 * @Description 查看考勤档案集成数据-处理界面
 */
public class SeeAttIntegrDataEdit extends HRDynamicFormBasePlugin implements HyperLinkClickListener, SeeAttDataConstants, TabSelectListener {
    /**
     * Inclusive upper bound on matching attendance data rows for an export. validatePrintCount
     * rejects only counts strictly above it, so exactly 1,000,000 rows still passes.
     */
    private static final int MAX_PRINT_DATA = 1000000;
    /**
     * Page-cache key for the task creator's id, stored as a string, or null when the task has no
     * creator. It is written in beforeBindData and read by checkWithDraw and checkGenerate.
     */
    private static final String CREATEPERSON = "createperson";//缓存个人

    /**
     * One shared instance serves all five lists. After every data bind it clears the list's
     * selection, so rows picked before a refresh or rebind are not carried into a later operation
     * or export.
     */
    private static final AfterBindDataListener AFTER_BIND_DATA_LISTENER = event -> {
        BillList source = (BillList) event.getSource();
        source.clearSelection();
    };

    @Override
    public void registerListener(EventObject e) {
        // Each list gets the same hyperlink and after-bind listeners. hyperLinkClick finds the
        // firing list from the event source, so one handler covers all five.
        BillList exBillList = this.getView().getControl("exbilllistap");
        exBillList.addHyperClickListener(this);
        exBillList.addAfterBindDataListener(AFTER_BIND_DATA_LISTENER);

        BillList sucBillList = this.getView().getControl("sucbilllistap");
        sucBillList.addHyperClickListener(this);
        sucBillList.addAfterBindDataListener(AFTER_BIND_DATA_LISTENER);

        BillList failBillList = this.getView().getControl("failbilllistap");
        failBillList.addHyperClickListener(this);
        failBillList.addAfterBindDataListener(AFTER_BIND_DATA_LISTENER);

        BillList wiDrBillList = this.getView().getControl("widrbilllistap");
        wiDrBillList.addHyperClickListener(this);
        wiDrBillList.addAfterBindDataListener(AFTER_BIND_DATA_LISTENER);

        BillList unBillList = this.getView().getControl("unexbilllistap");
        unBillList.addHyperClickListener(this);
        unBillList.addAfterBindDataListener(AFTER_BIND_DATA_LISTENER);

        addClickListeners("toolbarap");
        addItemClickListeners("toolbarap");

        // Tab switches are routed to tabSelected, which refreshes only the chosen tab's control.
        Tab tabAp = this.getView().getControl("tabap");
        tabAp.addTabSelectListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // Only the attfileboid_name link opens anything; clicks on other hyperlink fields do
        // nothing.
        if (HRStringUtils.equals("attfileboid_name", hyperLinkClickEvent.getFieldName())) {
            BillList billList = (BillList) hyperLinkClickEvent.getSource();
            // The current row info is reduced to a bare id by stripping brackets and double quotes
            // from its string form. Long.valueOf then throws NumberFormatException if the
            // remaining text is not a plain number.
            String rowsBill = billList.getCurrentSelectedRowInfo().toString().replace("[", "").replace("]", "").replaceAll("\"", "");
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtis_payatttaskdetail");
            DynamicObject detail = hrBaseServiceHelper.queryOne(Long.valueOf(rowsBill));
            // Rows with no linked attendance file return here instead of opening a file detail
            // form.
            if (detail.getDynamicObject("attfileboid") == null) {
                return;
            }
            AttFileBusiness.showAttFileDetailForm(this.getView(), this, null, detail.getLong("attfileboid.id"));
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        BillList billList = getControl("exbilllistap");
        // Affects only the first list's operation column. The creviewdetails link stays visible
        // just for rows whose integrstatus is 2, 3 or 4. For example, a row with code 5 has the
        // link hidden.
        billList.addPackageDataListener((PackageDataEvent pkEvent) -> {
            Object integrStatus = pkEvent.getRowData().get("integrstatus");
            if (pkEvent.getSource() instanceof ListOperationColumnDesc) {
                List<OperationColItem> operationColItems = (List<OperationColItem>) pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    if ("creviewdetails".equalsIgnoreCase(operationColItem.getOperationKey())) {
                        if (!integrStatus.toString().equals("3") && !integrStatus.toString().equals("2") && !integrStatus.toString().equals("4")) {
                            operationColItem.setVisible(false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // The opener passes the task as a Base64-serialized DynamicObject under attDataGenerate.
        // When it deserializes to null, the header stays empty and no tab or embedded list is set
        // up.
        String resultStr = (String) this.getView().getFormShowParameter().getCustomParam("attDataGenerate");
        DynamicObject attDataGen = (DynamicObject) SerializationUtils.deSerializeFromBase64(resultStr);
        if (attDataGen == null) {
            return;
        }
        // attdatagenerate has to be set before showPageList, which reads the task back from the
        // model.
        getModel().setValue("attdatagenerate", attDataGen.getLong("id"));
        getModel().setValue("org", attDataGen.getLong("org.id"));

        String creator = attDataGen.getDynamicObject("creator") != null ? attDataGen.getDynamicObject("creator").get("id").toString() : null;
        // Stored as a string so the ownership checks can compare it with the current user id's
        // string form. When the task has no creator, null is stored and both checks then reject
        // every user.
        this.getView().getPageCache().put(CREATEPERSON, creator);

        // Both the rule and its business area are null-checked before the name is read. A task
        // without either simply leaves busareainfor empty.
        if (attDataGen.getDynamicObject("integrationrule") != null && attDataGen.getDynamicObject("integrationrule").getDynamicObject("businessareaid") != null) {
            Object busInfor = attDataGen.getDynamicObject("integrationrule").getDynamicObject("businessareaid").get("name");
            if (busInfor != null) {
                getModel().setValue("busareainfor", busInfor);
            }
        }

        SeeAttDataHelper.getInstance().setIntegrTab(attDataGen, getView());
        String whichTab = (String) this.getView().getFormShowParameter().getCustomParam("whichTab");
        // A missing whichTab falls back to successtab. The key executetab activates the tab extab,
        // the other known keys activate the tab of the same name, and an unknown key activates
        // nothing.
        if (HRStringUtils.isEmpty(whichTab)) {
            whichTab = "successtab";
        }
        Tab tab = this.getView().getControl("tabap");
        switch (whichTab) {
            case "executetab":
                tab.activeTab("extab");
                break;
            case "successtab":
                tab.activeTab("successtab");
                break;
            case "failtab":
                tab.activeTab("failtab");
                break;
            case "withdrawtab":
                tab.activeTab("withdrawtab");
                break;
            case "unextab":
                tab.activeTab("unextab");
                break;
        }

        // Runs last because it depends on attdatagenerate having been set on the model above.
        showPageList();
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        // Only the selected tab's control is refreshed, not the whole form.
        this.getView().updateView(tabKey);
    }

    private void showPageList() {
        DynamicObject attDataGen = getModel().getDataEntity().getDynamicObject("attdatagenerate");
        // With no task in the model, a tip is shown on the parent view and pushed there with
        // sendFormAction, and this form then closes.
        if (attDataGen == null) {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("此任务已删除，无法查看。", "SeeAttCreateDataEdit_1", "wtc-wtis-fromplugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
            return;
        }
        Long taskId = attDataGen.getLong("id");
        String version = attDataGen.getString("version");
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The list opens inside the extabprint container. Its page id is cached under
        // tab_view_pageId_, and both export branches look the list up by that key.
        listShowParameter.getOpenStyle().setTargetKey("extabprint");//Tab页面
        // The task id, the task version as tasknumber, and the rule id are handed to the embedded
        // list as custom parameters.
        listShowParameter.setCustomParam("taskid", taskId);
        listShowParameter.setCustomParam("tasknumber", version);
        Long ruleId = this.getModel().getDataEntity().getLong("attdatagenerate.integrationrule.id");
        listShowParameter.setCustomParam("ruleId", ruleId);
        listShowParameter.setShowTitle(false);
        listShowParameter.setBillFormId("wtis_payatttaskdetail");
        // The list is shown through the wtbs_rimlesslist form, while its rows come from
        // wtis_payatttaskdetail.
        listShowParameter.setFormId("wtbs_rimlesslist");
        getView().getPageCache().put("tab_view_pageId_",listShowParameter.getPageId());
        this.getView().showForm(listShowParameter);
        getView().updateView("extabprint");
    }

    private DynamicObject getDetailDynamicObject(BillList billList) {
        // Resolves the list's current row to its detail record. The key is unboxed with a (long)
        // cast, so it must be a Long. With no key, the id stays 0 and queryOne is called with 0.
        ListSelectedRow currentSelectedRowInfo = billList.getCurrentSelectedRowInfo();
        Object primaryKeyValue = currentSelectedRowInfo.getPrimaryKeyValue();
        long id = 0L;
        if (primaryKeyValue != null) {
            id = (long) primaryKeyValue;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtis_payatttaskdetail");
        return hrBaseServiceHelper.queryOne(Long.valueOf(id));
    }

    private boolean validateStatus(DynamicObject detail) {
        // Returns false for a missing detail without a message. It also returns false, with an
        // error, when the attendance file is ABANDON and the row status is FAIL or NON. Every
        // other combination passes, including abandoned files in other statuses.
        if (detail == null) {
            return false;
        }
        String integrStatus = detail.getString("integrstatus");
        String usableStatus = detail.getDynamicObject("attfileboid").getString("usablestatus");
        if (WTCStringUtils.equals(usableStatus, AttFileBaseStatusEnum.ABANDON.getCode()) && (WTCStringUtils.equals(integrStatus, IntegrStatusEnum.FAIL.getCode()) || WTCStringUtils.equals(integrStatus, IntegrStatusEnum.NON.getCode()))) {
            this.getView().showErrorNotification(ResManager.loadKDString("考勤档案已废弃，无法操作。", "AttDataDetailList_20", "wtc-wtis-fromplugin", new Object[0]));
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = source.getOperateKey();
        // In the first list, status codes 3 and 4 open wtis_attediintdetview and any other code
        // opens wtis_atteditiondetview. For example, a code-2 row opens wtis_atteditiondetview.
        if (HRStringUtils.equals("creviewdetails", operateKey)) {// 查看处理
            BillList billList = getControl("exbilllistap");
            DynamicObject detail = getDetailDynamicObject(billList);
            if (!validateStatus(detail)) {
                return;
            }
            SeeAttDataHelper.getInstance().showAttEditionDet(this.getView(), "exbilllistap", !HRStringUtils.equals(detail.getString("integrstatus"), "3") && !HRStringUtils.equals(detail.getString("integrstatus"), "4") ? "wtis_atteditiondetview" : "wtis_attediintdetview");
        } else if (HRStringUtils.equals("cresucviewdetails", operateKey)) {
            BillList billList = getControl("failbilllistap");
            DynamicObject detail = getDetailDynamicObject(billList);
            if (!validateStatus(detail)) {
                return;
            }
            SeeAttDataHelper.getInstance().showAttEditionDet(this.getView(), "failbilllistap", "wtis_attediintdetview");
        } else if (HRStringUtils.equals("recalculation", operateKey)) {// 重新计算
            // checkGenerate vets the rows from getIntegrAttData and the creator. The task id comes
            // from the first row only, while the ids of all selected rows go into an id-in filter
            // for the recalculation.
            DynamicObject[] queryDynObj = SeeAttDataHelper.getInstance().getIntegrAttData(this.getView());
            if (!checkGenerate(queryDynObj)) return;
            Long taskId = queryDynObj[0].getLong("taskid");
            List<Long> attDataIdList = Arrays.stream(queryDynObj).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            QFilter qFilter = new QFilter("id", "in", attDataIdList);
            AttJobTaskHelper.getInstance().recalculation(taskId, this.getView(), this, qFilter);
            refreshPage();
        } else if (HRStringUtils.equals("withdraw", operateKey)) {//撤回集成操作
            // When setWithdraw's checks fail it returns false, so neither the refresh nor the
            // success notice happens.
            if (!setWithdraw()) return;
            refreshPage();
            this.getView().showSuccessNotification(IntegrationKDString.processWithDraw());
        } else if (HRStringUtils.equals("refresh", operateKey)) {//刷新操作
            refreshPage();
        } else if (HRStringUtils.equals("export", operateKey)) {
            //导出当前列表
            String pageId = getView().getPageCache().get("tab_view_pageId_");
            IFormView tabView = this.getView().getView(pageId);
            // The export stops silently when the cached embedded list page can no longer be found.
            if(tabView == null){
                return;
            }
            printPkList(tabView);
        }else if (HRStringUtils.equals("exportdetails", operateKey)) {
            //导出明细
            String pageId = getView().getPageCache().get("tab_view_pageId_");
            IFormView tabView = this.getView().getView(pageId);
            // exportdetails hands the work to the embedded list's own exportdetails operation,
            // then pushes that view's actions with sendFormAction.
            tabView.invokeOperation("exportdetails");
            getView().sendFormAction(tabView);

        }
    }

    private boolean printPkList(IFormView tabView){
        // Chooses the list and status filter from the current tab; the default is the first list
        // with codes 2, 3 and 4. Selected rows take priority. If none are selected, every detail
        // of this task that matches the tab filter and the HR permission filter is used instead.
        // For example, failtab with nothing selected exports all of this task's code-3 details.
        Tab tab = this.getView().getControl("tabap");
        String currentTab = tab.getCurrentTab();
        BillList billList = getControl("exbilllistap");
        QFilter filter = new QFilter("integrstatus", "in", Arrays.asList("2", "3", "4"));
        switch (currentTab) {
            case "successtab":
                filter = new QFilter("integrstatus", "in", Arrays.asList("2", "4"));
                billList = getControl("sucbilllistap");
                break;
            case "failtab":
                filter=new QFilter("integrstatus","=","3");
                billList = getControl("failbilllistap");
                break;
            case "withdrawtab":
                filter=new QFilter("integrstatus","=","5");
                billList = getControl("widrbilllistap");
                break;
            case "unextab":
                filter=new QFilter("integrstatus","=",IntegrStatusEnum.NON.getCode());
                billList = getControl("unexbilllistap");
                break;
            default:
                break;
        }
        ListSelectedRowCollection listSelectedRowCollection = billList.getSelectedRows();
        // Primary keys are cast to Long, so each selected row must carry a Long key.
        List<Long> exportIds = listSelectedRowCollection.stream().map(row -> (Long)row.getPrimaryKeyValue()).collect(Collectors.toList());
        if (WTCCollections.isEmpty(exportIds)) {
            exportIds = getTabAllPkList(getView(), filter);
            if (WTCCollections.isEmpty(exportIds)) {
                getView().showTipNotification(ResManager.loadKDString("暂无数据可以导出。","WTCTipsFormService_6","wtc-wtbs-business",new Object[0]));
                return false;
            }
        }

        // The limit is applied to the attendance data rows linked to these details, not to the
        // number of details, so a few details can still exceed it.
        if(!validatePrintCount(exportIds)) {
            return false;
        }
        // The embedded list's show parameter is narrowed to an id-in filter before updateView, so
        // the export runs on exactly the chosen ids. The ids and the isPushTaskPrint flag are also
        // placed in that list's page cache.
        ListShowParameter listShowParameter = (ListShowParameter) tabView.getFormShowParameter();
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        listFilterParameter.setFilter(new QFilter("id","in",exportIds));
        listShowParameter.setListFilterParameter(listFilterParameter);
        tabView.updateView();
        tabView.getPageCache().put("isPushTaskPrint","1");
        tabView.getPageCache().put("exportidlist",JSONObject.toJSONString(exportIds));
        tabView.invokeOperation("exportlist_expt");
        getView().sendFormAction(tabView);
        return true;
    }

    private boolean validatePrintCount(List<Long> detailIds) {
        // Counts wtis_payattdatainfo rows whose taskdetail is one of the given ids, ANDed with the
        // current user's data rule on attfile.org for that entity. A tip is shown when the count
        // exceeds MAX_PRINT_DATA.
        QFilter qFilter = new QFilter("taskdetail", "in", detailIds);
        final long currUserId = RequestContext.get().getCurrUserId();
        QFilter dataQFilter = HRAuthService.getInstance().getDataRule(currUserId,"wtis", "wtis_payattdatainfo", "attfile.org", "47150e89000000ac", Collections.emptyMap());
        qFilter.and(dataQFilter);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtis_payattdatainfo");
        int count = hrBaseServiceHelper.count("wtis_payattdatainfo", new QFilter[]{qFilter});
        if(count > SeeAttIntegrDataEdit.MAX_PRINT_DATA){
            // 暂不支持超过100万以上的数据，请分批次导出
            getView().showTipNotification(ResManager.loadKDString("暂不支持超过100万以上的数据，请分批次导出。",
                    "SeeAttIntegrDataEdit_0", "wtc-wtbs-business", new Object[0]));
            return false;
        }
        return true;
    }

    private List<Long> getTabAllPkList(IFormView view, QFilter tabQfilter) {
        // Builds a filter on taskid equal to this form's task id, ANDs in the HR permission
        // filter, and ANDs in the tab filter when one is given. and is called for its effect on
        // taskFilter.
        Long taskId = view.getModel().getDataEntity().getLong("attdatagenerate.id");
        QFilter taskFilter = new QFilter("taskid", "=", taskId);
        SeeAttDataHelper seeAttDataHelper = SeeAttDataHelper.getInstance();
        taskFilter.and(seeAttDataHelper.attHRAuth());
        if (tabQfilter != null) {
            taskFilter.and(tabQfilter);
        }
        DynamicObject[] dynamicObjects = seeAttDataHelper.getExportData(new QFilter[]{taskFilter});
        // A null or empty result becomes an empty list, which makes printPkList report that there
        // is nothing to export.
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return Collections.emptyList();
        }
        return Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * @Description 检查撤回状态
     */
    private boolean checkWithDraw(DynamicObject[] queryDynObj) {
        // The checks run in a fixed order: empty selection, then creator ownership, then row
        // statuses, then the in-progress cache. The first failure shows its own message and
        // returns false.
        if (queryDynObj.length == 0) {
            getView().showTipNotification(IntegrationKDString.leastOne());
            return false;
        }
        String creator = getView().getPageCache().get(CREATEPERSON);
        Long userId = UserServiceHelper.getCurrentUserId();
        // The creator is compared by string with the current user id. A null creator fails here,
        // so even valid rows are refused with the ownership error.
        if (creator != null && creator.equals(userId.toString())) {
            for (DynamicObject dynObj : queryDynObj) {
                // Every row must carry code 2 or 4. A single row that is null or has another code
                // rejects the whole selection.
                if (dynObj.get("integrstatus") == null || (!"2".equals(dynObj.getString("integrstatus")) && !"4".equals(dynObj.getString("integrstatus")))) {
                    getView().showErrorNotification(IntegrationKDString.withDrawError());
                    return false;
                }
            }
            // Only the first row's task is checked against the in-progress cache, the task id
            // setWithdraw later removes from that cache.
            Long taskId = queryDynObj[0].getLong("taskid");
            List<Long> cacheList = IntegrationService.getInstance().getCacheList();
            if (cacheList.contains(taskId)) {
                getView().showTipNotification(IntegrationKDString.processWithDraw());
                return false;
            }
            return true;
        } else {
            getView().showErrorNotification(IntegrationKDString.drawMySelfIntegrate());
            return false;
        }
    }

    /**
     * @Description 检查重新计算的状态
     */
    private boolean checkGenerate(DynamicObject[] queryDynObj) {
        // Unlike checkWithDraw, status errors come before the ownership error here. A non-creator
        // selecting bad rows therefore sees the status error first.
        if (queryDynObj.length == 0) {
            getView().showTipNotification(IntegrationKDString.atLeast());
            return false;
        }
        for (DynamicObject dynObj : queryDynObj) {
            // Rejects any row whose integrstatus is null or not one of 3, 5 and 6. For example, a
            // selection with codes 3 and 2 fails on the code-2 row.
            if (dynObj.get("integrstatus") == null || (!"3".equals(dynObj.get("integrstatus").toString()) && !"5".equals(dynObj.get("integrstatus").toString())) && !"6".equals(dynObj.get("integrstatus").toString())) {
                getView().showErrorNotification(IntegrationKDString.reCalError());
                return false;
            }
        }
        String creator = getView().getPageCache().get(CREATEPERSON);
        long userId = UserServiceHelper.getCurrentUserId();
        if (creator != null && creator.equals(String.valueOf(userId))) {
            return true;
        } else {
            getView().showErrorNotification(IntegrationKDString.reCalMyself());
            return false;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only callbacks tagged taskcloseback are handled; their return data is passed to
        // AttJobTaskHelper.showFormMsg.
        if (StringUtils.equals(closedCallBackEvent.getActionId(), "taskcloseback")) {
            taskCallBack(closedCallBackEvent.getReturnData());
        }
    }

    private boolean setWithdraw() {
        // Runs checkWithDraw first and stops on failure. It then collects the attendance-file id
        // of every selected row, reads the version from the first row's task, and recalls all
        // files under one loading mask.
        DynamicObject[] queryDynObj = SeeAttDataHelper.getInstance().getIntegrAttData(this.getView());
        if (!checkWithDraw(queryDynObj)) {
            return false;
        }
        List<Long> attFileIds = new ArrayList<>(queryDynObj.length);
        for (DynamicObject dynObj : queryDynObj) {
            attFileIds.add(dynObj.getLong("attfileboid.id"));
        }
        Long taskId = queryDynObj[0].getLong("taskid");
        DynamicObject taskDyn = SeeAttDataHelper.getInstance().getTaskDynByTaskId(taskId);
        String version = taskDyn.getString("version");
        getView().showLoading(new LocaleString("loading"));
        Map<String, List<Long>> recallResult = AttDataIntegrateHelper.getInstance().recallAttRecord(version, attFileIds, taskId);
        // After the recall, every entry equal to this task id is removed from the shared cache
        // list, and the list is written back with refreshCache. Once the task id is gone,
        // checkWithDraw no longer blocks this task.
        List<Long> newCacheList = IntegrationService.getInstance().getCacheList();
        Iterator<Long> iterator = newCacheList.iterator();
        while (iterator.hasNext()) {
            Long next = iterator.next();
            if (taskId.equals(next)) iterator.remove();
        }
        IntegrationService.getInstance().refreshCache(newCacheList);
        getView().hideLoading();
        // The success and error file ids are each keyed by the task id as a string and passed to
        // openResultView with the argument 2. A missing key in recallResult puts null as the
        // value.
        Map<String, Object> successMap = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> failMap = Maps.newHashMapWithExpectedSize(1);
        successMap.put(String.valueOf(taskId), recallResult.get("successfileid"));
        failMap.put(String.valueOf(taskId), recallResult.get("errorfileid"));
        IntegrationService.getInstance().openResultView(successMap, failMap, this.getView(), "2");
        return true;
    }

    /**
     * @Description 刷新。
     */
    private void refreshPage() {
        // The current tab key is read before the full updateView and re-activated after it, so a
        // refresh keeps the user on the same tab.
        Tab tab = this.getView().getControl("tabap");
        String currentTab = tab.getCurrentTab();
        this.getView().updateView();
        tab.activeTab(currentTab);
    }

    /**
     * @Description 显示任务返回的消息
     */
    private void taskCallBack(Object returnData) {
        // Display of the returned message is left entirely to AttJobTaskHelper.showFormMsg with
        // this view.
        AttJobTaskHelper.showFormMsg(returnData, this.getView());
    }

}
