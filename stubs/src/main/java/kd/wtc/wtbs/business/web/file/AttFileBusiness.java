// Stand-in for the attendance app's AttFileBusiness: opens the card of an attendance file ("wtp_attfilebase"), its current
// version found by bo id.
package kd.wtc.wtbs.business.web.file;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttFileBusiness {

    public static void showAttFileDetailForm(IFormView view, IFormPlugin plugin, String actionId, long attFileBoId) {
        DynamicObject[] versions = new HRBaseServiceHelper("wtp_attfilebase").query("id,name,iscurrentversion",
                new QFilter[] {new QFilter("boid", "=", attFileBoId)});
        DynamicObject file = null;
        for (DynamicObject version : versions) {
            if (file == null || version.getBoolean("iscurrentversion")) {
                file = version;
            }
        }
        if (file == null) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtp_attfilebase");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCaption(file.getString("name"));
        showParameter.setCustomParam("pkId", file.getLong("id"));
        showParameter.setCustomParam("boid", attFileBoId);
        if (actionId != null) {
            showParameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        }
        view.showForm(showParameter);
    }
}
