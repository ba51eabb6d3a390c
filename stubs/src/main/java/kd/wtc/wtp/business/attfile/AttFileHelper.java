// Stand-in for the attendance app's AttFileHelper: opens the page confirming the discard of attendance files
// ("wtp_attfilediscardconfirm"), which returns "success" to the plug-in's closedCallBack("discard") when confirmed.
package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

public class AttFileHelper {

    public static void genShowDiscardConfirmPageByBusinessData(List<DynamicObject> attFiles, Map<Long, List<String>> resultMsgMap,
            List<Long> boIds, IFormPlugin plugin, IFormView view, long businessId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtp_attfilediscardconfirm");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("attfileids", attFiles.stream().map(file -> file.getLong("id")).collect(Collectors.toList()));
        showParameter.setCustomParam("boids", new ArrayList<>(boIds));
        showParameter.setCustomParam("message", boIds.stream().map(boId -> String.join("", resultMsgMap.get(boId)))
                .collect(Collectors.joining("\n")));
        showParameter.setCustomParam("businessid", businessId);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "discard"));
        view.showForm(showParameter);
    }
}
