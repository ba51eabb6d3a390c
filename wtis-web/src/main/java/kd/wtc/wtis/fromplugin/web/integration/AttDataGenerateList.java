/*
 * Backs the list of push-data generation tasks (entity wtis_payatttask). It opens an add form
 * whose closing result dispatches generation jobs, and it handles rerun, stop and delete on a
 * single selected task; each of these is guarded by existence, creator and status checks against
 * the current user. Delete runs in two phases: checkDelete runs before a confirm dialog and again
 * in confirmCallBack, and then deleteData removes the task, its subtasks, its details and their
 * data info in one transaction. Hyperlinks on a finished task open a detail page on the tab that
 * matches the clicked count column. Background task results come back through closedCallBack and
 * are shown in a result dialog.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtis.business.web.attdataintegrate.AttDataGenerateHelper;
import kd.wtc.wtis.business.web.attdataintegrate.SeeAttDataHelper;
import kd.wtc.wtis.business.web.schedule.AttJobTaskHelper;
import kd.wtc.wtis.common.constants.AttDataIntegrateConstants;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;

/**
 * 推送数据生成任务控制层
 */
public class AttDataGenerateList extends HRDataBaseList {

    private static final Log logger = LogFactory.getLog(AttDataGenerateList.class);

    /**
     * Helpers for the task header, its subtasks, its task details and the data info of each
     * detail. They are static, so every list instance shares them, and deleteData uses all four
     * together.
     */
    private static HRBaseServiceHelper attDataGenerateServiceHelper = new HRBaseServiceHelper("wtis_payatttask");

    private static HRBaseServiceHelper subTaskHelper = new HRBaseServiceHelper("wtis_payattsubtask");

    private static HRBaseServiceHelper taskDetailHelper = new HRBaseServiceHelper("wtis_payatttaskdetail");

    private static HRBaseServiceHelper taskDataInfoHelper = new HRBaseServiceHelper("wtis_payattdatainfo");

    @Override
	public void setFilter(SetFilterEvent setFilterEvent) {
		super.setFilter(setFilterEvent);
		// Lists the newest-created tasks first; tasks created at the same time are ordered by
		// latest modification.
		setFilterEvent.setOrderBy("createtime desc,modifytime desc");
	}

    /**
     * Cancels the default hyperlink behaviour and instead opens wtis_seeattcreatedata for the
     * clicked task, but only once the task is ALL_FINISHED. The reloaded record is passed
     * Base64-serialized, together with its version and id. The clicked column picks the tab:
     * version and runattperson open executetab, succeedattperson opens successtab, failedattperson
     * opens failtab and notrunattperson opens unexecutetab; any other field leaves whichTab unset.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        args.setCancel(true);
        String fieldName = args.getFieldName();
        IListView listView = (IListView) this.getView();

        ListSelectedRow baseDataListRow = listView.getCurrentSelectedRowInfo();
        Object primaryKeyValue = baseDataListRow.getPrimaryKeyValue();

        // Reloaded by id, so a row deleted since the list was drawn is reported instead of being
        // opened.
        DynamicObject attDataGenerate = new HRBaseServiceHelper("wtis_payatttask")
                .loadDynamicObject(new QFilter("id", "=", primaryKeyValue));
        if (attDataGenerate == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "AttDataGenerateList_7", "wtc-wtis-fromplugin", new Object[0]));
            return;
        }
        String status = attDataGenerate.getString("taskstatus");
        if (!WTCTaskStatus.ALL_FINISHED.getCode().equals(status)) {
            this.getView().showTipNotification(IntegrationKDString.generateComStatus());
            return;
        }
        Map<String, Object> paramHashMap = new HashMap<>(16);
        paramHashMap.put("version", attDataGenerate.getString("version"));

        String cacheString =  SerializationUtils.serializeToBase64(attDataGenerate);
        paramHashMap.put("attDataGenerate", cacheString);

        if ("version".equals(fieldName)) {
            paramHashMap.put("whichTab", "executetab");
        } else if ("runattperson".equals(fieldName)) {
            paramHashMap.put("whichTab", "executetab");
        } else if ("succeedattperson".equals(fieldName)) {
            paramHashMap.put("whichTab", "successtab");
        } else if ("failedattperson".equals(fieldName)) {
            paramHashMap.put("whichTab", "failtab");
        } else if ("notrunattperson".equals(fieldName)) {
            paramHashMap.put("whichTab", "unexecutetab");
        }
        paramHashMap.put("id", primaryKeyValue);
        AttDataGenerateHelper.showDetailPage(paramHashMap, "wtis_seeattcreatedata", this.getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();

        // The current row and the whole selection are read once here. Add and page-switch ignore
        // them, while rerun and stop use both so they can reject multi-row selections.
        IListView listView = (IListView) this.getView();
        ListSelectedRow baseDataListRow = listView.getCurrentSelectedRowInfo();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        if ("addnew".equals(operateKey)) {
            addNewOp();
        } else if ("tootherpage".equals(operateKey)) {
            toOtherPageOp();
        } else if ("rerun".equals(operateKey)) {
            reRunOp(baseDataListRow, selectedRows);
        } else if ("stop".equals(operateKey)) {
            stopOp(baseDataListRow, selectedRows);
        } else if ("del".equals(operateKey)) {
            deleteOp(selectedRows);
        }
    }

    /**
     * Opens the wtis_payattpushtask list in a new main tab, with a page id made from this page's
     * id plus the form id.
     */
    public void toOtherPageOp() {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("wtis_payattpushtask");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setPageId(this.getView().getPageId() + "wtis_payattpushtask");
        this.getView().showForm(showParameter);
    }

    /**
     * Opens the wtis_attdata_add form; its return data arrives in closedCallBack under the action
     * id newAttDataGenerate.
     */
    private void addNewOp() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtis_attdata_add");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCloseCallBack(new CloseCallBack(this, "newAttDataGenerate"));
        this.getView().showForm(showParameter);
    }

    /**
     * 删除前的选择校验，选择数据不能为空且只能为单条、选择数据创建人需要为当前人、选择数据状态不能为终止中或运行中、不能存在已被使用的考勤数据。
     */
    private boolean checkDelete(ListSelectedRowCollection selectedRows) {
        // An empty selection fails silently and more than one row shows a tip, so a true result
        // always means exactly one selected row.
        if (selectedRows.size() == 0)
            return false;
        if (selectedRows.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("只允许选择单条数据删除。", "AttDataGenerateList_15", "wtc-wtis-fromplugin", new Object[0]));
            return false;
        }
        // Records are matched by number, not by primary key.
        List<String> numberList = new ArrayList<>(10);
        for (ListSelectedRow selectedRow : selectedRows) {
            numberList.add(selectedRow.getNumber());
        }
        QFilter filter = new QFilter("number", "in", numberList);
        DynamicObject[] attSelectDatas = attDataGenerateServiceHelper.loadDynamicObjectArray(filter.toArray());
        if (attSelectDatas.length == 0) {
            return false;
        }
        // Each matched record must be created by the current user and must not be TERMINATING or
        // RUNNING; the first record that fails stops the check and shows its message.
        for (DynamicObject attSelectData : attSelectDatas) {
            long creatorId = attSelectData.getLong("creator.id");
            if (creatorId != UserServiceHelper.getCurrentUserId()) {
                this.getView().showErrorNotification(IntegrationKDString.delMySelfTask());
                return false;
            }
            String taskStatus = attSelectData.getString("taskstatus");
            if (WTCTaskStatus.TERMINATING.getCode().equals(taskStatus) || WTCTaskStatus.RUNNING.getCode().equals(taskStatus)) {
                this.getView()
                        .showTipNotification(ResManager.loadKDString("终止中或运行中数据不可删除。", "AttDataGenerateList_14", "wtc-wtis-fromplugin", new Object[0]));
                return false;
            }
        }

        // 只允许删除集成状态为A，或集成状态为C且集成成功数、失败数均为0的数据
        QFilter canDeleteFilter = new QFilter("integratestatus", "=", "A");
        canDeleteFilter
                .or((new QFilter("integratestatus", "=", "C")
                        .and(new QFilter("insuccessnum", "=", 0))
                        .and(new QFilter("infailnum", "=", 0)))
                );

        // filter still holds the number condition. Combining it with the deletable-state rule and
        // querying again returns nothing when the record is in use. For example, integratestatus C
        // with insuccessnum 0 and infailnum 0 passes, while C with infailnum 2 is refused.
        filter.and(canDeleteFilter);

        DynamicObject[] attDatas = attDataGenerateServiceHelper.loadDynamicObjectArray(filter.toArray());
        if (attDatas.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("考勤数据使用中或已被使用，无法删除。", "AttDataGenerateList_0", "wtc-wtis-fromplugin", new Object[0]));
            return false;
        }

        return true;
    }

    /**
     * Only validates and asks for confirmation; the actual delete happens in confirmCallBack under
     * the callback id confirm.
     */
    private void deleteOp(ListSelectedRowCollection selectedRows) {
        // checkDelete lets through only a single selected row, so the count formatted into the
        // message below is always 1.
        if (checkDelete(selectedRows)){
            // 弹出确认框，确认后再删除
            String message = MessageFormat.format(
                    ResManager.loadKDString("删除选中的{0}条记录后将无法恢复，", "AttDataGenerateList_8", "wtc-wtis-fromplugin", new Object[0]) + "\r\n" +
                            ResManager.loadKDString("确定要删除该记录吗？", "AttDataGenerateList_9", "wtc-wtis-fromplugin", new Object[0]),
                    selectedRows.size());
            // This callback id must match the one tested in confirmCallBack.
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("confirm", this);
            this.getView().showConfirm(message, MessageBoxOptions.OKCancel, ConfirmTypes.Delete, confirmCallBackListener);
        }
    }


    /**
     * Deletes the selected tasks and everything attached to them inside one required transaction
     * named deleteAttData. Any exception marks the transaction for rollback, and finally always
     * closes the handle. Task ids come from each row's primary key parsed as a long.
     */
    private void deleteData(ListSelectedRowCollection selectedRows) {
        TXHandle txHandle = null;
        try {
            List<Long> taskIds = selectedRows.stream()
                    .map(selectedRow -> Long.parseLong(selectedRow.getPrimaryKeyValue().toString()))
                    .collect(Collectors.toList());
            txHandle = TX.required("deleteAttData");

            QFilter deleteFilterTask = new QFilter("id", "in", taskIds);
            attDataGenerateServiceHelper.deleteByFilter(deleteFilterTask.toArray());

            QFilter deleteFilterSubTask = new QFilter("taskid", "in", taskIds);
            subTaskHelper.deleteByFilter(deleteFilterSubTask.toArray());

            // Detail ids are gathered per task and flattened into a set. The data info rows that
            // point at them through taskdetail are deleted first, and the detail rows themselves
            // go last.
            Map<Long, List<Long>> detailIdsByTaskIds = SeeAttDataHelper.getInstance().getDetailIdsByTaskIds(taskIds);
            Set<Long> detailIds = detailIdsByTaskIds.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());

            QFilter deleteFilterTaskDetailData = new QFilter("taskdetail", "in", detailIds);
            taskDataInfoHelper.deleteByFilter(deleteFilterTaskDetailData.toArray());

            QFilter deleteFilterTaskDetail = new QFilter("taskid", "in", taskIds);
            taskDetailHelper.deleteByFilter(deleteFilterTaskDetail.toArray());
            this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "AttDataGenerateList_6", "wtc-wtis-fromplugin", new Object[0]));
        } catch (Exception e) {
            // The exception is logged and its message shown; nothing is removed.
            logger.info("AttDataGenerateList.itemClick.e:{}", e);
            this.getView().showErrorNotification(e.getMessage());
            // txHandle is still null if the failure came before TX.required, for example while
            // parsing ids, so there is nothing to roll back.
            Optional.ofNullable(txHandle).ifPresent(TXHandle::markRollback);
            return;
        } finally {
            if (txHandle != null)
                txHandle.close();
        }
    }

    /**
     * Stops one running task that the current user created. Checks run in this order: multi-row
     * tip, missing row, record reloaded by number still present, creator match, and status
     * RUNNING; any other status shows an error. On success the record's status is set to C through
     * AttDataGenerateHelper, then the scheduled job is terminated by the row's primary key, and
     * then the view is refreshed.
     */
    public void stopOp(ListSelectedRow baseDataListRow, ListSelectedRowCollection selectedRows) {
        if (selectedRows.size() > 1) {
            this.getView().showTipNotification(ResManager
                    .loadKDString("终止只允许选择单条数据。", "AttDataGenerateList_2", "wtc-wtis-fromplugin", new Object[0]));
            return;
        }
        if (baseDataListRow == null) {
            return;
        }
        String number = baseDataListRow.getNumber();

        // 运行中的执行终止操作
        Long primaryKeyValue = (Long) baseDataListRow.getPrimaryKeyValue();
        DynamicObject attData = attDataGenerateServiceHelper.loadDynamicObject(new QFilter("number", "=", number));
        if (attData == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "AttDataGenerateList_7", "wtc-wtis-fromplugin", new Object[0]));
            return;
        }
        if (attData.getLong("creator.id") != UserServiceHelper.getCurrentUserId()) {
            this.getView().showErrorNotification(IntegrationKDString.stopMySelfTask());
            return;
        }
        if (WTCTaskStatus.RUNNING.getCode().equals(attData.getString("taskstatus"))) {
            List<String> numberList = new ArrayList<>(10);
            numberList.add(number);
            AttDataGenerateHelper.updateAttDataStatus(numberList, "C");
            stopTaskJob(primaryKeyValue);
            this.getView().updateView();
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("只能终止状态为运行中的任务。", "AttDataGenerateList_5", "wtc-wtis-fromplugin", new Object[0]));
        }
    }

    /**
     * Reruns one task that the current user created, loaded by primary key. genstatus must be
     * NOTEXECUTE, ERROR or HALF, and this is checked before ownership. The failed and not-run
     * person counts must also add up to more than zero: with 3 failed and 0 not run the sum is 3
     * and the rerun goes ahead, while with 0 and 0 an error is shown.
     */
    public void reRunOp(ListSelectedRow baseDataListRow, ListSelectedRowCollection selectedRows) {
        if (selectedRows.size() > 1) {
            this.getView().showTipNotification(ResManager
                    .loadKDString("重算只允许选择单条数据。", "AttDataGenerateList_1", "wtc-wtis-fromplugin", new Object[0]));
            return;
        }
        if (baseDataListRow == null) {
            return;
        }
        Object taskId = baseDataListRow.getPrimaryKeyValue();
        DynamicObject attData = attDataGenerateServiceHelper.loadDynamicObject(new QFilter("id", "=", taskId));
        if (attData == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "AttDataGenerateList_7", "wtc-wtis-fromplugin", new Object[0]));
            return;
        }
        Set<String> rerunStatuses = Sets.newHashSet(AttDataIntegrateConstants.NOTEXECUTE, AttDataIntegrateConstants.ERROR, AttDataIntegrateConstants.HALF);
        String genStatus = attData.getString("genstatus");
        if (!rerunStatuses.contains(genStatus)) {
            this.getView().showErrorNotification(IntegrationKDString.reCalculationError());
            return;
        }

        if (attData.getLong("creator.id") != UserServiceHelper.getCurrentUserId()) {
            this.getView().showErrorNotification(ResManager.loadKDString("只能重新生成自己创建的推送数据生成任务。", "AttDataGenerateList_4", "wtc-wtis-fromplugin", new Object[0]));
            return;
        }
        // 失败数与未执行数之和为0时进行提示
        int genFailNum = attData.getInt("failedattperson");
        int genUnExNum = attData.getInt("notrunattperson");
        if ((genFailNum + genUnExNum) == 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("任务执行异常，请重新生成汇总数据。", "AttDataGenerateList_3", "wtc-wtis-fromplugin", new Object[0]));
            return;
        }
        // 重算时排除生成状态为 GENSTATU_ONE 的数据
        QFilter qFilter = new QFilter("generstatus", "!=", AttDataIntegrateConstants.GENSTATU_ONE);
        // The row's primary key is cast to Long for recalculation, and the list is refreshed right
        // after the call returns.
        AttJobTaskHelper.getInstance().recalculation((Long) taskId, this.getView(), this, qFilter);
        this.getView().updateView();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // A null return means the add form closed without data, so nothing is dispatched. The
        // person entity, the org id and the org, admin-org and exclude lists are copied into the
        // shared job parameters along with opType addnew.
        if ("newAttDataGenerate".equals(actionId)) {
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if (returnData == null)
                return;
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(returnData.size());
            params.put("opType", "addnew");
            params.put("personentity", returnData.get("personentity"));
            params.put("orgid", returnData.get("orgid"));
            params.put("ORG_ID_LIST", returnData.get("ORG_ID_LIST"));
            params.put("ADMIN_ORG_ID_LIST", returnData.get("ADMIN_ORG_ID_LIST"));
            params.put("EXCLUDE_FILE_LIST", returnData.get("EXCLUDE_FILE_LIST"));

            this.dispatchJobs(returnData, params);

        } else if (StringUtils.equals(closedCallBackEvent.getActionId(), "taskcloseback")) {
            this.taskCallBack(closedCallBackEvent.getReturnData());
        }
    }

    /**
     * 分派任务：单条直接分派，多条批量后台执行
     */
    private void dispatchJobs(Map<String, Object> returnData, Map<String, Object> params) {
        // datainfoentity must be present in the returned data. With exactly one entry, its values
        // are merged into params and dispatched directly through AttJobTaskHelper, and no version
        // is added on that path.
        @SuppressWarnings("unchecked")
        List<Map<String, Long>> infoEntryList = (List<Map<String, Long>>) returnData.get("datainfoentity");
        if (infoEntryList.size() == 1) {
            params.putAll(infoEntryList.get(0));
            AttJobTaskHelper.getInstance().dispatchJob(params, this, this.getView());
        } else {
            // Each entry gets its own map: entry values first, then a version from getTaskVersion,
            // then the shared params, so a shared key overrides the same key from the entry. All
            // the maps go into one background batch under task type wtis_payatt, the same type
            // that stopTaskJob terminates.
            Collection<Object> batchJobParams = Lists.newArrayListWithCapacity(infoEntryList.size());
            for (Map<String, Long> entryInfo : infoEntryList) {
                Map<String, Object> jobParams = new HashMap<>(16);
                jobParams.putAll(entryInfo);
                jobParams.put("version", AttJobTaskHelper.getTaskVersion());
                jobParams.putAll(params);
                batchJobParams.add(jobParams);
            }
            // 批量队列模式
            WTCDistributeTaskHelper.batchRunTaskBackground(this.getView(), "wtis_payatt", batchJobParams);
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Swaps in AttDataListProvider, so each loaded page gets its costtimestr column filled
        // from timecost.
        args.setListDataProvider(new AttDataListProvider());
    }

    @Override
    public void setEnableCustomSum(EnableCustomSumEvent args) {
        super.setEnableCustomSum(args);
        // Turns off the custom sum for this list after the parent has set it.
        args.setEnableCustomSum(false);
    }


    /**
     * Logs the raw return data, then acts only on a Map that holds a non-blank taskinfo JSON
     * string. Once the deserialized TaskInfo reports the task has ended, its data string is parsed
     * as JSON and shown in the modal wtis_generateproresult form under the custom param result; a
     * task that has not ended shows nothing.
     */
    private void taskCallBack(Object returnData) {
        logger.info("AttDataGenerate taskCallBack : {}", returnData);

        if (returnData == null) {
            return;
        }
        if (returnData instanceof Map) {
            Map<String, Object> result = (Map<String, Object>) returnData;
            String taskInfoStr = (String) result.get("taskinfo");
            if (StringUtils.isNotBlank(taskInfoStr)) {
                TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
                if (taskInfo.isTaskEnd()) {
                    String data = taskInfo.getData();
                    JSONObject resultJson = (JSONObject) JSONObject.parse(data);
                    FormShowParameter showParameter = new FormShowParameter();
                    showParameter.setFormId("wtis_generateproresult");
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                    showParameter.setCustomParam("result", resultJson);

                    this.getView().showForm(showParameter);
                }
            }
        }
    }

    /**
     * 终止
     */
    public void stopTaskJob(Long primaryKeyValue) {
        // Terminates by the task's primary key under task type wtis_payatt, the type used when
        // batch jobs are started, and then only tells the user that termination is under way.
        WTCDistributeTaskHelper.terminateTask(primaryKeyValue, "wtis_payatt");
        this.getView().showMessage(ResManager.loadKDString("任务正在终止，请稍后", "AttDataIntegrateList_18", "wtc-wtis-fromplugin", new Object[0]));
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Acts only on the delete confirm answered with Yes. The selection is read again and
        // checkDelete runs again, so a task that changed while the dialog was open is still
        // refused. After deletion the selection is cleared before the list refreshes.
        if (WTCStringUtils.equals(event.getCallBackId(), "confirm") && MessageBoxResult.Yes == event.getResult()) {
                ListSelectedRowCollection selectedRows = ((IListView) this.getView()).getSelectedRows();      //获取选中的行
                if(checkDelete(selectedRows)){
                    deleteData(selectedRows);
                    selectedRows.clear();
                    ((IListView) this.getView()).refresh();  //刷新列表
                }
        }
    }
}
