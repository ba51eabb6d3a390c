/*
 * Shows a summary of ids passed as a comma-separated custom parameter: the total from
 * "allAttfileNum", the count of ids, and the numbers of at most the first five in fixed form
 * slots, with unused slots hidden. Clicking "nmore" opens the "wtis_pushmore" form modally with
 * the same custom parameters. A "success" reply from that form, or the "ok" operation here,
 * returns "success" to this form's own parent and closes it. registerListener has to attach the
 * click listener before click can receive any "nmore" clicks.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtis.common.constants.AttDataIntegrateConstants;

public class StorageConfirmPlugin extends AbstractFormPlugin {

    /**
     * Number of slots on the form, numbered 1 to 5 in keys such as "attfilebase1", "attfilenum1"
     * and "taskname1".
     */
    private static final int SHOW_ERROR_NUM = 5;
    
    private static final String PAGE_WTIS_PUSHMORE = "wtis_pushmore";
    
    @Override
    public void afterCreateNewData(EventObject ee) {
        super.afterCreateNewData(ee);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String attFileErrIdSetStr = (String) showParameter.getCustomParam(AttDataIntegrateConstants.ATTFILE_ERR_IDSET_STR);
        if (HRStringUtils.isEmpty(attFileErrIdSetStr)){
            return;
        }
        List<String> attfileBidList = Arrays.asList(attFileErrIdSetStr.split(","));
        Label allAttfile = this.getControl("allattfile");
        // The total comes straight from the "allAttfileNum" parameter, cast to String, while the
        // error count is worked out from the split list.
        allAttfile.setText((String)showParameter.getCustomParam("allAttfileNum"));
        Label errAttfile = this.getControl("errattfile");
        errAttfile.setText(String.valueOf(attfileBidList.size()));

        // Slot numbers start at 1; after the loop num is one past the last filled slot, so three
        // ids leave num at 4.
        int num = 1;

        for(String attfileBid : attfileBidList){


            if(num>SHOW_ERROR_NUM){
                break;
            }

            String attfileBase = "attfilebase" + num;
            // The id is stored in the slot's field, then the field is read back from the data
            // entity as an object so its "number" can be shown in the matching label.
            this.getModel().setValue(attfileBase, attfileBid);
            Label attfileNumLabel = this.getControl("attfilenum" + num);
            DynamicObject dataEntity  = this.getModel().getDataEntity(true);
            DynamicObject attfileBaseDy = dataEntity.getDynamicObject(attfileBase);
            attfileNumLabel.setText(attfileBaseDy.getString("number"));

            num++;
        }

        // With more than five ids every slot is filled, so only a list of five or fewer can leave
        // slots to hide; for three ids, slots 4 and 5 are hidden.
        if (attfileBidList.size() <= SHOW_ERROR_NUM) {
            for (int i = num; i <= SHOW_ERROR_NUM; i++) {
                String attfileNum = "attfilenum" + i;
                String taskName = "taskname" + i;

                Label attfileNumLabel = this.getControl(attfileNum);
                // Slots are hidden only when the form has their number label, and the task name
                // control of the same slot is hidden with it.
                if (attfileNumLabel != null) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{attfileNum});
                    this.getView().setVisible(Boolean.FALSE, new String[]{taskName});
                }
            }
        }

    }

    @Override
    public void registerListener(EventObject ee) {
        super.registerListener(ee);
        // A form without an "nmore" control gets no listener, so click is never triggered for it.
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
            parameter.setFormId(PAGE_WTIS_PUSHMORE);
            // Passing the same custom parameters gives the opened form the same id string.
            parameter.setCustomParams(this.getView().getFormShowParameter().getCustomParams());
            // The action id set here is what closedCallBack matches to know the reply came from
            // this form.
            parameter.setCloseCallBack(new CloseCallBack(this, PAGE_WTIS_PUSHMORE));
            this.getView().showForm(parameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        // Closing only on a "success" reply means closing the opened form any other way leaves
        // this one open.
        if (PAGE_WTIS_PUSHMORE.equals(closedCallBackEvent.getActionId())) {
            if("success".equals(closedCallBackEvent.getReturnData())){
                this.getView().returnDataToParent("success");
                this.getView().close();
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        // Same hand-back as after the nested form's reply: the parent receives "success" and this
        // form closes.
        if("ok".equals(afterDoOperationEventArgs.getOperateKey())){
            this.getView().returnDataToParent("success");
            this.getView().close();
        }
    }
}
