/*
 * Shows the outcome of an attendance data push and opens the integrated data for it.
 * afterCreateNewData parses the JSON "data" custom parameter, writes the success and fail counts
 * and the task label, and stores the version in model field "task". Clicking seedetail loads the
 * task by that version, stops with a tip when its integratestatus is "A" or "B", and otherwise
 * opens the integration data form in a new tab; btnok refreshes a parent list and closes the
 * dialog.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;

/**
 * @ClassName: PushProcessResultPlugin
 * @Description: 考勤数据推送处理结果插件
 */
public class PushProcessResultPlugin extends HRDynamicFormBasePlugin {

    private static final String SEEDETAIL    = "seedetail";
    private static final String TASK         = "task";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Button detail = this.getControl(SEEDETAIL);
        if (detail != null) {
            detail.addClickListener(this);
        }
        Button btnok = this.getControl("btnok");
        btnok.addClickListener(this);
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
        // This form has a single detail button, so the key is matched exactly.
        if (key.equals(SEEDETAIL)) {
            String number = (String) this.getModel().getValue(TASK);
            if (HRStringUtils.isEmpty(number)) {
                return;
            }
            // The full task record is loaded so that integratestatus and id are available.
            DynamicObject attDataGenerate = new HRBaseServiceHelper("wtis_payatttask").loadDynamicObject(
                    new QFilter("version", "=", number));
            if (attDataGenerate == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "AttDataGenerateList_7", "wtc-wtis-fromplugin", new Object[0]));
                return;
            }
            String integrateStatus = attDataGenerate.getString("integratestatus");
            // Statuses "A" and "B" each stop with their own tip; any other status goes on to open
            // the data.
            if ("A".equals(integrateStatus)) {
                this.getView().showTipNotification(IntegrationKDString.integrateBusStatusA());
                return;
            }
            if ("B".equals(integrateStatus)) {
                this.getView().showTipNotification(IntegrationKDString.integrateBusStatusB());
                return;
            }
            Map<String, Object> paramHashMap = new HashMap<>(16);
            String cacheString = SerializationUtils.serializeToBase64(attDataGenerate);
            paramHashMap.put("attDataGenerate", cacheString);
            paramHashMap.put("whichTab", "executetab");
            FormShowParameter showParameter = new FormShowParameter();
            IFormView iFormView = getShowFormView();
            // The page id joins the parent's (or this view's) page id, fixed text and the task id,
            // so the same task opened from the same parent gets the same page id.
            showParameter.setPageId(iFormView.getPageId()+ "wtte_evaluationlog"+attDataGenerate.getLong("id"));
            showParameter.setFormId("wtis_seeattintegrdata");
            showParameter.setCaption(IntegrationKDString.seeIntDate(number));
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCustomParams(paramHashMap);
            this.getView().showForm(showParameter);
        } else if(key.startsWith("btnok")){
            if (this.getView().getParentView() instanceof IListView) {
                IListView iListView = (IListView) this.getView().getParentView();
                iListView.refresh();
                this.getView().sendFormAction(this.getView().getParentView());
            }
            // Unlike the generation result dialog, btnok closes this view in every case.
            this.getView().close();
        }
    }

    /**
     * 根据传入的推送结果初始化统计数与任务名称
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String data  =(String) showParameter.getCustomParam("data");
        // Without data the labels and the "task" field are left untouched.
        if(!HRStringUtils.isEmpty(data)){
            // The map is read back with the keys written by the push task click handler.
            Map<String, Object> dataMap =(Map<String, Object>) SerializationUtils.fromJsonString(data, Map.class);
            int successCount = (Integer) dataMap.get("successAttfileBidSize");
            Label successCountLabel = this.getControl("oknum");
            successCountLabel.setText(String.valueOf(successCount));
            int failCount = (Integer) dataMap.get("errorAttfileBidSize");
            Label failCountLabel = this.getControl("failnum");
            failCountLabel.setText(String.valueOf(failCount));
            String version = (String) dataMap.get("version");
            Label taskName = this.getControl("taskname");
            taskName.setText(new StringBuilder(IntegrationKDString.taskName()).append(version).toString());
            this.getModel().setValue(TASK, version);
        }
    }

    /**
     * Prefers the parent view and falls back to this view only when getParentView throws, not when
     * it returns null.
     */
    private IFormView getShowFormView() {
        IFormView showFormView = null;
        try {
            showFormView = this.getView().getParentView();
        } catch (Exception e) {
            showFormView = this.getView();
        }
        return showFormView;
    }

}
