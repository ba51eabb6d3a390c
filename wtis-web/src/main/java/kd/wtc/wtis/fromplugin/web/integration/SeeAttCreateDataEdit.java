/*
 * Loads an attendance-data generation task, either deserialized from the "attDataGenerate" custom
 * parameter or queried by "number". It then fills the model, caches the task creator and opens the
 * tab named by "whichTab". Each tab selection or refresh embeds a fresh list of task details into
 * that tab. The page cache records the current tab key and each tab's embedded page id, which the
 * export, export-details and recalculation handlers read back to reach the child list.
 * Recalculation runs only when every selected row is eligible and the current user is the task
 * creator.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtis.business.web.attdataintegrate.SeeAttDataHelper;
import kd.wtc.wtis.business.web.schedule.AttJobTaskHelper;
import kd.wtc.wtis.common.constants.AttDataIntegrateConstants;
import kd.wtc.wtis.common.constants.SeeAttDataConstants;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;

/**
 * @Description: 生成结果查看-数据信息页面（任务生成考勤数据结果查看）
 */
public class SeeAttCreateDataEdit extends HRDynamicFormBasePlugin implements SeeAttDataConstants, TabSelectListener {

    /**
     * Export is refused when the id count is strictly greater than this: 1,000,000 ids pass,
     * 1,000,001 are rejected with a tip.
     */
    private static final int MAX_PRINT_DATA=1000000;//最大导出数据量

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // 获取自定义参数中传入的序列化任务对象
        String resultStr = (String) this.getView().getFormShowParameter().getCustomParam("attDataGenerate");

        // Filled from one of two sources: the serialized object when the caller passed one,
        // otherwise a lookup in wtis_payatttask.
        DynamicObject attDataGen;
        // Without a serialized task, the task is looked up by number.
        if (resultStr == null) {
            String number = (String) this.getView().getFormShowParameter().getCustomParam("number");
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtis_payatttask");
            QFilter qFilter = new QFilter("number", "=", number);
            attDataGen = hrBaseServiceHelper.queryOne("id,number,version,creator,integrationrule,attperiodentry,org", qFilter);
        } else {
            attDataGen = (DynamicObject) SerializationUtils.deSerializeFromBase64(resultStr);
        }
        // With no task the model's attdatagenerate stays empty, so a later showPageList call sees
        // null and closes the form with the "task deleted" tip.
        if (attDataGen == null) {
            return;
        }
        // Only the id is stored, but showPageList later reads attdatagenerate back as a full
        // DynamicObject, including its version and integration rule.
        getModel().setValue("attdatagenerate", Long.valueOf(attDataGen.getLong("id")));
        getModel().setValue("org",Long.valueOf(attDataGen.getLong("org.id")));
        // The creator id is cached as a string for reCalculationOp to compare with the current
        // user; a task without a creator caches null, which makes recalculation always refuse.
        String creator = attDataGen.getDynamicObject("creator") != null ? attDataGen.getDynamicObject("creator").get("id").toString() : null;
        this.getView().getPageCache().put("createperson", creator);
        // 查询与设置业务区域信息
        if (attDataGen.getDynamicObject("integrationrule") != null
                && attDataGen.getDynamicObject("integrationrule").getDynamicObject("businessareaid") != null) {
            Object busInfo = attDataGen.getDynamicObject("integrationrule").getDynamicObject("businessareaid").get("name");
            if (busInfo != null) {
                getModel().setValue("busareainfor", busInfo);
            }
        }
        SeeAttDataHelper.getInstance().setCreateTabNew(attDataGen, getView());
        // 通过入参确定切换至哪个页签
        String whichTab = (String) this.getView().getFormShowParameter().getCustomParam("whichTab");
        Tab tab = (Tab) this.getView().getControl("tabap");
        // Parameter values differ from tab keys for two tabs ("executetab" opens "extab",
        // "unexecutetab" opens "unextab"); null or any other value leaves the form's default tab
        // active.
        switch (whichTab == null ? "" : whichTab) {
            case "executetab":
                tab.activeTab("extab");
                break;
            case "successtab":
                tab.activeTab("successtab");
                break;
            case "failtab":
                tab.activeTab("failtab");
                break;
            case "unexecutetab":
                tab.activeTab("unextab");
                break;
            default: break;
        }
    }


    @Override
    public void registerListener(EventObject eo) {
        super.registerListener(eo);
        //注册控件事件
        this.addClickListeners("toolbarap");
        this.addItemClickListeners("toolbarap");
        // Registering this plugin as the tab listener routes every tab switch to tabSelected,
        // which rebuilds that tab's list.
        Tab tabAp = (Tab) this.getView().getControl("tabap");
        //注册切换页签的事件，事件（tabSelected方法）
        tabAp.addTabSelectListener(this);
    }

    /**
     * 页签切换处理
     *
     * @param tabSelectEvent
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        //加载相对应的数据列表
        showPageList(tabKey);
    }

    /**
     * Returns the page id stored by showPageList under "tab_view_pageId_" plus the tab key, or
     * null if that tab has never been shown.
     */
    private String getCurTabViewPageId(String curTab) {
        return this.getView().getPageCache().get("tab_view_pageId_" + curTab);
    }

    /**
     * 点击后显示对应页签的内容
     *
     * @param targetKey
     */
    private void showPageList(String targetKey) {
        // Each call opens a new embedded wtbs_rimlesslist inside the tab whose key equals
        // targetKey. It overwrites the cached page id for that tab, so export always reaches the
        // most recently opened list.
        DynamicObject attDataGen = this.getModel().getDataEntity().getDynamicObject("attdatagenerate");
        // A missing task means it was deleted: the tip goes to the parent, sendFormAction pushes
        // it there, and this form closes before any list is built.
        if (attDataGen == null){
            getView().getParentView().showTipNotification(ResManager.loadKDString("此任务已删除，无法查看。","SeeAttCreateDataEdit_1", "wtc-wtis-fromplugin", new Object[0]));
            getView().sendFormAction(getView().getParentView());
            getView().close();
            return;
        }
        Long taskId = attDataGen.getLong("id");
        String version = attDataGen.getString("version");
        // The current tab key is what afterDoOperation and reCalculationOp use to find the active
        // child list and its selection.
        this.getView().getPageCache().put("tab_cur_key_", targetKey);
        // 新建显示参数对象
        ListShowParameter listShowParameter = new ListShowParameter();
        // 展示形式：页签
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 设置目标登记项
        listShowParameter.getOpenStyle().setTargetKey(targetKey);
        // 设置自定义参数
        listShowParameter.setCustomParam("taskid", taskId);
        listShowParameter.setCustomParam("showtype", targetKey);
        listShowParameter.setCustomParam("tasknumber", version);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtis_payatttaskdetail");
        // Collects every detail row whose taskid matches; a task with no details passes an empty
        // id list to the child list.
        DynamicObject[] details = helper.query("id", new QFilter[]{new QFilter("taskid", "=", taskId)});
        List<Long> detailIds = Arrays.stream(details).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
        // 传递任务明细id
        listShowParameter.setCustomParam("detailIds",detailIds);
        // Read through the nested path of the task reference.
        Long ruleId = this.getModel().getDataEntity().getLong("attdatagenerate.integrationrule.id");
        listShowParameter.setCustomParam("tabap", targetKey);
        // 集成规则id
        listShowParameter.setCustomParam("ruleId", ruleId);
        // 设置是否标准标题
        listShowParameter.setShowTitle(false);
        // 设置数据来源（任务明细）
        listShowParameter.setBillFormId("wtis_payatttaskdetail");
        // 设置列表
        listShowParameter.setFormId("wtbs_rimlesslist");
        // 将页面ID存入页面缓存中（与页签标识一一对应）
        this.getView().getPageCache().put("tab_view_pageId_" + targetKey, listShowParameter.getPageId());
        // 显示新的列表
        this.getView().showForm(listShowParameter);
        // 刷新界面
        this.getView().updateView(targetKey);
    }

    /**
     * 单击事件处理
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        // Only the "refresh" control is handled here; toolbar operations are dispatched in
        // afterDoOperation.
        if (HRStringUtils.equals("refresh", source.getKey())) {
            refreshPage();
        }
    }

    /**
     * 按钮事件处理
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = source.getOperateKey();
        // Dispatches on the operation key; export and exportdetails both act on the child list
        // view of the current tab rather than on this form.
        if (HRStringUtils.equals("recalculation", operateKey)) {
            reCalculationOp();
        }else if(HRStringUtils.equals("export",operateKey)){
            // The chain is current tab key, then cached page id, then child view; if that tab's
            // list was never opened there is no view, and the operation does nothing.
            String curTabKey = this.getView().getPageCache().get("tab_cur_key_");
            String pageId = getCurTabViewPageId(curTabKey);
            IFormView tabView = this.getView().getView(pageId);
            if(tabView == null) return;
            ListSelectedRowCollection selectedRows = ((ListView) tabView).getSelectedRows();
            List<Long> exportIds;
            // With no rows selected the whole tab's data is exported; otherwise only the selected
            // rows' primary keys are exported.
            if(selectedRows.isEmpty()){
                DynamicObject[] tabAllAttData = SeeAttDataHelper.getInstance().getTabAllAttData(getView());
                exportIds = Arrays.stream(tabAllAttData).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            }else{
                exportIds = selectedRows.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
            }
            if(exportIds.size()>MAX_PRINT_DATA){
                getView().showTipNotification(ResManager.loadKDString("暂不支持超过100万以上的数据，请分批次导出。", "SeeAttIntegrDataEdit_0", "wtc-wtbs-business", new Object[0]));
                return;
            }
            // The ids travel to the child list as a JSON array in its page cache under
            // "exportidlist". The export operation is then invoked there, and sendFormAction
            // pushes the child's response to the client.
            tabView.getPageCache().put("exportidlist", JSONObject.toJSONString(exportIds));
            tabView.invokeOperation("exportlist_expt");
            getView().sendFormAction(tabView);
        }else if(HRStringUtils.equals("refresh",operateKey)){
            refreshPage();
        }else if(HRStringUtils.equals("exportdetails",operateKey)){
            // Same lookup as export, but no id list is passed; the child's "exportdetails"
            // operation works on its own.
            String curTabKey = this.getView().getPageCache().get("tab_cur_key_");
            String pageId = getCurTabViewPageId(curTabKey);
            IFormView tabView = this.getView().getView(pageId);
            if(tabView == null) return;
            tabView.invokeOperation("exportdetails");
            getView().sendFormAction(tabView);
        }
    }

    /**
     * 重算
     */
    private void reCalculationOp(){
        String showType = this.getView().getPageCache().get("tab_cur_key_");
        // The selection is read from this form's page cache under a per-tab key, e.g.
        // "selectidset" + "failtab" gives "selectidsetfailtab".
        String pageKey = "selectidset"+showType;
        List<Long> idList = new HRPageCache(getPageCache()).get(pageKey, List.class);
        if (idList == null || idList.isEmpty()) {
            getView().showTipNotification(IntegrationKDString.emptyData());
            return;
        }else{
            // 查询选中的生成数据
            DynamicObject[] queryDynObj = SeeAttDataHelper.getInstance().getCreateAttData(idList);
            // Selected ids may no longer match stored rows, so an empty query result is treated
            // the same as an empty selection.
            if (queryDynObj.length == 0) {
                getView().showTipNotification(IntegrationKDString.emptyData());
                return;
            }
            // A single ineligible row, with null status or GENSTATU_ONE, aborts the whole
            // recalculation; no row is recalculated in part.
            for (DynamicObject dynObj : queryDynObj) {
                // 生成状态为空或为1时不允许重算
                if (dynObj.get("generstatus") == null || AttDataIntegrateConstants.GENSTATU_ONE.equals(dynObj.get("generstatus").toString())) {
                    getView().showErrorNotification(IntegrationKDString.reCalculationError());
                    return;
                }
            }
            String creator = this.getView().getPageCache().get("createperson");
            Long userId = UserServiceHelper.getCurrentUserId();
            // Only the task creator cached in beforeBindData may recalculate; a null cached
            // creator always fails this check.
            if (creator == null || !creator.equals(userId.toString())) {
                getView().showErrorNotification(IntegrationKDString.creatorError());
                return;
            }
            List<Long> attDataIdList = Arrays.stream(queryDynObj).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
            QFilter qFilter = new QFilter("id", "in", attDataIdList);
            // The filter repeats the status exclusion so that the helper's query skips
            // GENSTATU_ONE rows.
            qFilter.and(new QFilter("generstatus","!=",AttDataIntegrateConstants.GENSTATU_ONE));
            // The task id comes from the first row only, so all selected rows are handled as
            // belonging to that one task.
            Long taskId = queryDynObj[0].getLong("taskid");
            AttJobTaskHelper.getInstance().recalculation(taskId,this.getView(),this,qFilter);
            // The list is rebuilt right after the helper call, so the tab shows the data as it is
            // at that moment.
            refreshPage();
        }


    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 重算弹框 点击确定后回调方法
        if (StringUtils.equals(closedCallBackEvent.getActionId(),"taskcloseback")){
            taskCallBack(closedCallBackEvent.getReturnData());
        }
    }

    /**
     * 重新加载当前页签的列表
     */
    private void refreshPage(){
        // Rebuilds the list for the tab currently shown and re-activates it so that the new
        // embedded list is visible.
        Tab tab = (Tab) this.getView().getControl("tabap");
        String currentTab = tab.getCurrentTab();
        showPageList(currentTab);
        tab.activeTab(currentTab);

    }

    /**
     * 任务回调 显示执行情况
     *
     * @param returnData 消息对象
     */
    private void  taskCallBack(Object returnData){
        // The dialog's return data is passed unchanged to AttJobTaskHelper to show the execution
        // result on this view.
        AttJobTaskHelper.showFormMsg(returnData,getView());
    }
}
