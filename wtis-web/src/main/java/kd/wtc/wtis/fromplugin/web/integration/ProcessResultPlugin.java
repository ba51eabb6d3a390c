/*
 * Shows the outcome of an attendance data generation run and lets the user open or export its
 * results. afterCreateNewData reads the "result" JSON custom parameter, fills the count labels and
 * up to ten task slots, and stores numberList, taskid and attgenerateruleId in the page cache.
 * Click handling opens the data view for one task slot or for the whole number list, or refreshes
 * a parent list. The "exportlist" operation reads the cached ids back, fetches detail rows, and
 * export embeds a list form, selects all of its rows, runs its export operation and closes it, so
 * the cache written at creation must exist before export runs.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtis.business.web.attdataintegrate.SeeAttDataHelper;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;

/**
 * @ClassName: ProcessResultPlugin
 * @Description: 考勤数据生成处理结果插件
 */
public class ProcessResultPlugin extends HRDynamicFormBasePlugin {

    /**
     * Prefixes suffixed with a slot number from 1 to MAX_TASK_NUM, e.g. "seedetail3" is the button
     * and "task3" the model field of slot three.
     */
    private static final String SEEDETAIL    = "seedetail";
    private static final String TASK         = "task";
    private static final String NUMBERLIST   = "numberList";
    private static final int    MAX_TASK_NUM = 10;

    /**
     * Key of the container into which export inserts a child flex panel that hosts the embedded
     * list.
     */
    private static String listflexpanelap="listflexpanelap";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Slots absent from the form yield null and are skipped; btnok and showdetail are used
        // without a null check.
        for (int index = 1; index <= MAX_TASK_NUM; index++) {
            Button detail = this.getControl(SEEDETAIL + index);
            if (detail != null) {
                detail.addClickListener(this);
            }
        }
        Button btnok = this.getControl("btnok");
        btnok.addClickListener(this);
        Button showDetail = this.getControl("showdetail");
        showDetail.addClickListener(this);
    }

    /**
     * 页面控件点击事件
     *
     * @param evt the event object
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Opens the data view for the whole comma-separated number list; it is shown through the
        // parent view and the action is sent to that parent, because this view is closed right
        // afterwards whether or not a parent exists.
        if (HRStringUtils.equals("showdetail", key)) {
            Map<String, Object> paramHashMap = new HashMap<>(16);
            paramHashMap.put("whichTab", "executetab");
            JSONObject result = (JSONObject) this.getView().getFormShowParameter().getCustomParam("result");
            paramHashMap.put("number", result.getString(NUMBERLIST));
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("wtis_seeattcreatedata");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCustomParams(paramHashMap);
            if (this.getView().getParentView() != null) {
                this.getView().getParentView().showForm(showParameter);
                this.getView().sendFormAction(this.getView().getParentView());
            }
            this.getView().close();
        }
        // A key such as "seedetail3" gives seq 3 and reads model field "task3"; an empty slot
        // makes the click do nothing.
        if (key.startsWith(SEEDETAIL)) {
            int seq = Integer.parseInt(key.substring(SEEDETAIL.length()));
            String number = (String) this.getModel().getValue(TASK + seq);
            if (HRStringUtils.isEmpty(number)) {
                return;
            }
            // The task is found by its version equal to the slot's number; it is serialized to
            // Base64 under "attDataGenerate" so the opened form can rebuild it.
            DynamicObject attDataGenerate = new HRBaseServiceHelper("wtis_payatttask").queryOne("id,number,creator,integrationrule,attperiodentry,org",
                    new QFilter("version", "=", number));
            if (attDataGenerate == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "AttDataGenerateList_7", "wtc-wtis-fromplugin", new Object[0]));
                return;
            }
            Map<String, Object> paramHashMap = new HashMap<>(16);
            String cacheString = SerializationUtils.serializeToBase64(attDataGenerate);
            paramHashMap.put("attDataGenerate", cacheString);
            paramHashMap.put("whichTab", "executetab");
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("wtis_seeattcreatedata");
            showParameter.setCaption(IntegrationKDString.seeCreateDate(number));
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCustomParams(paramHashMap);
            this.getView().showForm(showParameter);
        }
        // A parent list view is refreshed and the action is sent to it; this dialog is left open
        // here.
        if (key.startsWith("btnok")) {
            if (this.getView().getParentView() instanceof IListView) {
                IListView iListView = (IListView) this.getView().getParentView();
                iListView.refresh();
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }

    /**
     * 根据传入的处理结果初始化统计数与任务列表
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        JSONObject result = (JSONObject) showParameter.getCustomParam("result");
        // count stays 0 when no result was passed, so the loop at the end hides all ten slot
        // panels.
        int count = 0;
        if (result != null) {
            count = result.getInteger("numberCount");
            // The total label is the localized prefix, the number of tasks, then the localized
            // suffix.
            String process = IntegrationKDString.generate() + count + IntegrationKDString.attTask();
            Label numberCount = this.getControl("allnum");
            numberCount.setText(process);
            int successCount = result.getInteger("successCount");
            Label successCountLabel = this.getControl("oknum");
            successCountLabel.setText(String.valueOf(successCount));
            int failCount = result.getInteger("failCount");
            Label failCountLabel = this.getControl("failnum");
            failCountLabel.setText(String.valueOf(failCount));
            int nCount = result.getInteger("nCount");
            Label nCountLabel = this.getControl("nnum");
            nCountLabel.setText(String.valueOf(nCount));
            
            // The export button is hidden when the success, fail and nCount counts are all zero.
            int sum = successCount + failCount + nCount;
            if (sum == 0) {
                this.getView().setVisible(Boolean.FALSE, "exportexcel");
            }

            String numberList = (String) result.get(NUMBERLIST);
            if (HRStringUtils.isNotEmpty(numberList)) {
                // These cached values are what afterDoOperation reads back when exporting.
                this.getView().getPageCache().put(NUMBERLIST, numberList);
                this.getView().getPageCache().put("taskid", result.getString("taskid"));
                this.getView().getPageCache().put("attgenerateruleId", result.getString("attgenerateruleId"));
                String[] numberArr = numberList.split(",");
                for (int index = 0; index < numberArr.length; index++) {
                    String number = numberArr[index];
                    int seq = index + 1;
                    Label taskName = this.getControl("taskname" + seq);
                    // A single task gets an unnumbered label; with several, each label carries its
                    // position, e.g. the second uses taskName(2).
                    if (numberArr.length == 1) {
                        taskName.setText(IntegrationKDString.taskName() + number);
                    } else {
                        taskName.setText(IntegrationKDString.taskName(seq) + number);
                    }
                    // The number is kept in the model field so that the seedetail click can read
                    // it back.
                    this.getModel().setValue(TASK + seq, number);
                    this.getView().updateView(TASK + seq);
                }
            } else {
                this.getView().setVisible(Boolean.FALSE, "detailflexpanelap", "exportexcel");
            }
        }
        // Hides the panels after numberCount, e.g. a count of 3 hides panels 4 to 10; this follows
        // numberCount, not the length of the list.
        for (int seq = count + 1; seq <= MAX_TASK_NUM; seq++) {
            this.getView().setVisible(Boolean.FALSE, "detailflexpanelap" + seq);
        }
    }

    /**
     * 界面操作完成后, 执行标签导出动态单据页签
     *
     * @param afterDoOperationEventArgs 操作事件元数据
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = source.getOperateKey();
        if (HRStringUtils.equals("exportlist", operateKey)) {
            // The cached strings are parsed to Long; version is the first list entry, e.g. "V1,V2"
            // gives "V1".
            Long taskId = Long.valueOf(this.getView().getPageCache().get("taskid"));
            Long ruleId = Long.valueOf(this.getView().getPageCache().get("attgenerateruleId"));
            String numberList = this.getView().getPageCache().get(NUMBERLIST);
            String version = numberList.split(",")[0];
            if (taskId == null || taskId == 0L) {
                return;
            }
            int index=0;
            SeeAttDataHelper instance = SeeAttDataHelper.getInstance();
            // Rows are limited to the cached task id and to the HR data permission filter supplied
            // by the helper.
            QFilter numFilter = new QFilter("taskid", "=", taskId);
            numFilter.and(instance.attHRAuth());
            DynamicObject[] exportData = instance.getExportData(new QFilter[]{numFilter});
            // Rows are grouped by their own taskid, and only the group for the cached task id is
            // passed to export.
            Map<Long, List<DynamicObject>> rowsByTaskId = Maps.newHashMapWithExpectedSize(exportData.length);
            for (DynamicObject dy : exportData) {
                Long maintaskId = dy.getLong("taskid");
                List<DynamicObject> taskRows = rowsByTaskId.get(maintaskId);
                if (taskRows == null) {
                    taskRows = Lists.newArrayListWithExpectedSize(16);
                }
                taskRows.add(dy);
                rowsByTaskId.put(maintaskId, taskRows);
            }
            // index is 0 here, so the child panel gets key "listflexpanelap0" and is inserted at
            // position 0.
            export(version,index,rowsByTaskId.get(taskId),ruleId,taskId);
            index++;
        }
    }


    private void export(String version,int index, List<DynamicObject> exportList,Long ruleId,Long taskId) {
        // With no rows no panel is created and nothing is exported.
        if (exportList==null||exportList.isEmpty()){
            return;
        }
        List<Long> detailIds = exportList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        Container flexPanel = (Container)this.getView().getControl(listflexpanelap);
        // A new flex panel keyed by the index is inserted into the container to host the list
        // form.
        FlexPanelAp childFlex = new FlexPanelAp();
        String keyIdentification = listflexpanelap + index;
        childFlex.setKey(keyIdentification);
        flexPanel.insertControls(index, Collections.singletonList(childFlex.createControl()));
        ListShowParameter listShowParameter = new ListShowParameter();
        // The list is opened inside that panel; the custom parameters hand the version, rule id,
        // task id and detail ids to the list form.
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey(keyIdentification);
        listShowParameter.setCustomParam("tasknumber", version);
        listShowParameter.setCustomParam("ruleId", ruleId);
        listShowParameter.setCustomParam("taskid", taskId);
        listShowParameter.setCustomParam("showtype", "");
        listShowParameter.setCustomParam("detailIds", detailIds);
        listShowParameter.setShowTitle(false);
        listShowParameter.setBillFormId("wtis_payatttaskdetail");
        listShowParameter.setFormId("wtbs_rimlesslist");
        this.getView().showForm(listShowParameter);

        // Pushes the newly inserted panel to the client before the list view is looked up.
        this.getView().updateView(keyIdentification);
        // The embedded list is found by its page id; its cache gets the detail ids as a JSON
        // array, all rows are selected, the export operation is invoked and sent, and then the
        // list is closed.
        IListView tabView = (IListView) this.getView().getView(listShowParameter.getPageId());
        tabView.getPageCache().put("exportidlist", JSON.toJSONString(detailIds));
        BillList billListAp = tabView.getControl("billlistap");
        billListAp.selectAllRows();
        tabView.invokeOperation("exportlist_expt");
        this.getView().sendFormAction(tabView);
        tabView.close();
    }
}
