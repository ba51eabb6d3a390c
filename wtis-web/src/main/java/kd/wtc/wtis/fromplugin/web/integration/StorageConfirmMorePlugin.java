/*
 * Fills the "entryentity" grid with one row per id from a comma-separated custom parameter passed
 * in by the opening form. On the "ok" operation it returns "success" to that form and closes. The
 * ids are read once, when new data is created, and an empty or missing parameter leaves the grid
 * with no rows.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtis.common.constants.AttDataIntegrateConstants;

public class StorageConfirmMorePlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String attFileErrIdSetStr = (String) showParameter.getCustomParam(AttDataIntegrateConstants.ATTFILE_ERR_IDSET_STR);
        if (HRStringUtils.isEmpty(attFileErrIdSetStr)){
            return;
        }
        // Splitting on "," gives one entry per id, so "101,102" becomes two rows; the list from
        // Arrays.asList is fixed-size and only read here.
        List<String> attfileBidList = Arrays.asList(attFileErrIdSetStr.split(","));
        initOperationResultDetailEntry(attfileBidList);
    }

    private void initOperationResultDetailEntry(List<String> attfileBidList) {
        TableValueSetter ts = new TableValueSetter();
        ts.addField("atffilebase");
        // The index is the 0-based row number, so the i-th id lands in row i of the "atffilebase"
        // column.
        int index = 0;
        for(Object attfileBid : attfileBidList){
            ts.set("atffilebase", attfileBid, index);
            index++;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // All rows are created in one batch call, and updateView is needed so the client grid
        // shows them.
        model.batchCreateNewEntryRow("entryentity", ts);
        this.getView().updateView("entryentity");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        // Returning "success" lets a parent that checks for that string, as StorageConfirmPlugin's
        // closedCallBack does, close itself in turn.
        if("ok".equals(afterDoOperationEventArgs.getOperateKey())){
            this.getView().returnDataToParent("success");
            this.getView().close();
        }
    }
}
