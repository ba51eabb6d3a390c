/*
 * Shows the result of an operation that reports successes and failures. Two JSON custom parameters
 * are each converted by IntegrationService.trans, and the sizes of the resulting id lists become
 * the success and failure counts. When trans returns failure numbers, the matching records are
 * loaded and up to ten are rendered as escaped HTML lines, with a task version prefix only in
 * batch mode. "nmore" stays visible only when more than ten failed ids exist; clicking it opens
 * "wtis_withdrawresultmore" modally with the same parameters, and its "success" reply closes this
 * form too.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.html.HtmlEscapers;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtis.business.web.attdataintegrate.SeeAttDataHelper;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;
import kd.wtc.wtis.fromplugin.web.integration.commom.IntegrationService;

public class WithDrawResultPlugin extends AbstractFormPlugin {

    /**
     * Caps the number of HTML lines and is also the threshold above which "nmore" is shown.
     */
    private static final int SHOW_ERROR_NUM = 10;
    
    private static final String PAGE_WTIS_WITHDRAWRESULTMORE = "wtis_withdrawresultmore";
    
    @Override
    public void afterCreateNewData(EventObject ee) {
        super.afterCreateNewData(ee);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // 处理成功明细
        JSONObject successJson = (JSONObject) showParameter.getCustomParam(IntegrationService.CUS_SUCCESSMAP);
        Map<String, List<Long>> successMap = Maps.newHashMapWithExpectedSize(16);
        List<Long> successSumAttFileId = Lists.newArrayListWithExpectedSize(16);
        // The returned list is ignored for successes; only the size of successSumAttFileId is
        // used, for the label.
        IntegrationService.getInstance().trans(successJson,successMap,successSumAttFileId);

        // 处理失败明细
        JSONObject failJson = (JSONObject) showParameter.getCustomParam(IntegrationService.CUS_FAILMAP);
        Map<String, List<Long>> failMap = Maps.newHashMapWithExpectedSize(16);
        List<Long> failSumAttFileId = Lists.newArrayListWithExpectedSize(16);
        List<String> failNumberList = IntegrationService.getInstance().trans(failJson,failMap,failSumAttFileId);

        Label successNum = this.getControl("oknum");
        // The counts are sizes of the id lists filled alongside trans, not of the number lists it
        // returns.
        successNum.setText(successSumAttFileId.size()+"");

        Label failNum = this.getControl("failnum");
        failNum.setText(failSumAttFileId.size()+"");

        // 无失败明细时隐藏"更多"
        if(failNumberList.isEmpty()){
            // No failure numbers means nothing to list, so "nmore" is hidden and the HTML control
            // is left unset.
            this.getView().setVisible(Boolean.FALSE,new String[]{"nmore"});
        } else {
            String type = (String) showParameter.getCustomParam(IntegrationService.CUS_TYPE);
            // A type of "1" marks batch mode, which puts the task name label and version in front
            // of each line.
            boolean isBatch = HRStringUtils.equals("1",type);
            DynamicObject[] drawResult =  SeeAttDataHelper.getInstance().getDrawResult(failNumberList,failSumAttFileId);
            StringBuilder buf = new StringBuilder();
            // Only the first ten records are rendered, so 25 records give ten lines and 4 records
            // give four.
            int num = Math.min(drawResult.length,SHOW_ERROR_NUM);
            String taskName = IntegrationKDString.taskName();
            String attFileName = IntegrationKDString.attFileName();

            List<Long> taskIds = Arrays.stream(drawResult).map(dyn -> dyn.getLong("taskid"))
                    .collect(Collectors.toList());
            // Versions are fetched for all loaded records even though only the first num are used
            // in the lines.
            Map<Long, String> id2Version = SeeAttDataHelper.getInstance().getId2VersionByTaskId(taskIds);
            for(int index = 0;index < num;index++){
                DynamicObject dy = drawResult[index];
                if (isBatch) {
                    // Three non-breaking spaces separate the parts of a line, and every value is
                    // escaped before it is inserted into the markup.
                    buf.append(taskName).append(escapeHtml(id2Version.get(dy.getLong("taskid")))).append("&nbsp;&nbsp;&nbsp;");
                }
                buf.append(attFileName).append(escapeHtml(dy.getString("attfileboid.number")))
                        .append("&nbsp;&nbsp;&nbsp;")
                        .append(escapeHtml(dy.getString("attfileboid.name")))
                        .append("<br/>");
            }
            Html html = this.getControl("htmlap");
            // setConent is the method name as the Html control spells it; the whole buffer
            // replaces the control's content.
            html.setConent(buf.toString());

            // 显示更多
            if(failSumAttFileId.size()<=SHOW_ERROR_NUM){
                this.getView().setVisible(Boolean.FALSE,new String[]{"nmore"});
            }
        }
    }

    /**
     * String.valueOf turns any value into text first, so a null becomes "null" and is then escaped
     * like other text.
     */
    private static String escapeHtml(Object value) {
        return HtmlEscapers.htmlEscaper().escape(String.valueOf(value));
    }

    @Override
    public void registerListener(EventObject ee) {
        super.registerListener(ee);
        // Without an "nmore" control no listener is added, and click never sees that key.
        Label control = this.getView().getControl("nmore");
        if (control != null) {
            control.addClickListener(this);
        }

    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if ("nmore".equals(key)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId(PAGE_WTIS_WITHDRAWRESULTMORE);
            // The opened form gets all of this form's custom parameters, including the failure
            // JSON it reads.
            parameter.setCustomParams(this.getView().getFormShowParameter().getCustomParams());
            // The action id set here is what closedCallBack matches to recognise the reply from
            // this form.
            parameter.setCloseCallBack(new CloseCallBack(this, PAGE_WTIS_WITHDRAWRESULTMORE));
            this.getView().showForm(parameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        // Only a "success" reply closes this form and passes "success" up; closing the opened form
        // any other way keeps this one open.
        if (PAGE_WTIS_WITHDRAWRESULTMORE.equals(closedCallBackEvent.getActionId())) {
            if("success".equals(closedCallBackEvent.getReturnData())){
                this.getView().returnDataToParent("success");
                this.getView().close();
            }
        }
    }
}
