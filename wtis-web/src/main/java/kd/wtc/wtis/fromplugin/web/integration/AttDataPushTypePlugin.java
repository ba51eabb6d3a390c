/*
 * When the ok operation finishes, reads pushtype from the current data entity, returns that string
 * to the parent view and closes the form; other operations only run the base handling.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AttDataPushTypePlugin extends AbstractFormPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if ("ok".equals(afterDoOperationEventArgs.getOperateKey())) {
            IDataModel model = this.getModel();
            String pushType = model.getDataEntity(true).getString("pushtype");
            this.getView().returnDataToParent(pushType);
            this.getView().close();
        }
    }
}
