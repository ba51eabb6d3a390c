/*
 * Lists failure details in the "entryentity" grid. A JSON object under
 * IntegrationService.CUS_FAILMAP is passed with an empty map and an empty id list to
 * IntegrationService.trans, whose returned list of numbers decides whether any records are loaded.
 * The records come from SeeAttDataHelper.getDrawResult and each becomes one row, holding its
 * task's version and the person, file and organisation names it refers to. The "ok" operation
 * returns "success" to the opening form and closes this one.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.wtc.wtis.business.web.attdataintegrate.SeeAttDataHelper;
import kd.wtc.wtis.fromplugin.web.integration.commom.IntegrationService;

public class WithDrawMoreResultPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // The parameter is cast to JSONObject, so the opening form must pass it as that type;
        // WithDrawResultPlugin forwards its own custom parameters unchanged when it opens a form.
        JSONObject failJson = (JSONObject) this.getView().getFormShowParameter().getCustomParam(IntegrationService.CUS_FAILMAP);

        // 处理失败明细
        Map<String, List<Long>> failMap = Maps.newHashMapWithExpectedSize(16);
        // This list goes to trans together with the map and is then handed on to getDrawResult
        // along with the numbers.
        List<Long> failSumAttFileId = Lists.newArrayListWithExpectedSize(16);
        List<String> failNumberList = IntegrationService.getInstance().trans(failJson, failMap, failSumAttFileId);
        // An empty list of numbers skips the lookup, and the grid stays without rows.
        if (!failNumberList.isEmpty()){
            DynamicObject[] drawResult =  SeeAttDataHelper.getInstance().getDrawResult(failNumberList, failSumAttFileId);
            this.initOperationResultDetailEntry(drawResult);
        }
    }

    private void initOperationResultDetailEntry(DynamicObject[] drawResult) {
        // taskIds is taken from every row, and each row gets its own task's version.
        List<Long> taskIds = Arrays.stream(drawResult).map(dyn -> dyn.getLong("taskid"))
                .collect(Collectors.toList());
        // Versions are looked up once for all task ids, giving a map from task id to version text
        // used per row.
        Map<Long, String> id2Version = SeeAttDataHelper.getInstance().getId2VersionByTaskId(taskIds);
        TableValueSetter ts = new TableValueSetter();
        // Every field added here needs a matching grid column; the set calls below must use the
        // same keys.
        ts.addField("tasknumber");
        ts.addField("attpersonname");
        ts.addField("attpersonnumber");

        ts.addField("attfilebasenumber");
        ts.addField("attorgname");
        ts.addField("managingscopename");
        ts.addField("companyname");
        ts.addField("adminorgname");
        ts.addField("affiadminorgname");
        ts.addField("empgroupname");
        ts.addField("dependencyname");
        ts.addField("dependencytypename");
        ts.addField("agreedlocationname");
        ts.addField("workplacename");
        ts.addField("jobname");
        ts.addField("positionname");


        // The index is the 0-based row number and advances once per record, so rows keep the order
        // of drawResult.
        int index = 0;
        for(DynamicObject attDataDy : drawResult){
            // A task id with no entry in the map shows a single space instead of an empty cell.
            ts.set("tasknumber", id2Version.getOrDefault(attDataDy.getLong("taskid"), " "), index);
            // Dotted paths read through the objects referenced by "attfileboid", so each value
            // comes from the linked person or organisation record.
            ts.set("attpersonname",attDataDy.getString("attfileboid.attperson.name"), index);
            ts.set("attpersonnumber", attDataDy.getString("attfileboid.attperson.number"), index);

            ts.set("attfilebasenumber", attDataDy.getString("attfileboid.number"), index);
            ts.set("attorgname", attDataDy.getString("attfileboid.org.name"), index);
            ts.set("managingscopename", attDataDy.getString("attfileboid.managingscope.name"), index);
            ts.set("companyname", attDataDy.getString("attfileboid.company.name"), index);
            ts.set("adminorgname", attDataDy.getString("attfileboid.adminorg.name"), index);
            ts.set("affiadminorgname", attDataDy.getString("attfileboid.affiliateadminorg.name"), index);
            ts.set("empgroupname", attDataDy.getString("attfileboid.empgroup.name"), index);

            ts.set("dependencyname", attDataDy.getString("attfileboid.dependency.name"), index);
            ts.set("dependencytypename", attDataDy.getString("attfileboid.dependencytype.name"), index);
            ts.set("agreedlocationname", attDataDy.getString("attfileboid.agreedlocation.name"), index);
            ts.set("workplacename", attDataDy.getString("attfileboid.workplace.name"), index);
            ts.set("jobname", attDataDy.getString("attfileboid.job.name"), index);
            ts.set("positionname", attDataDy.getString("attfileboid.position.name"), index);

            index++;
        }

        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // Rows are created in one batch and updateView refreshes the grid on the client.
        model.batchCreateNewEntryRow("entryentity", ts);
        this.getView().updateView("entryentity");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        // Returning "success" lets the opening form, which checks for that string in
        // closedCallBack, close as well.
        if("ok".equals(afterDoOperationEventArgs.getOperateKey())){
            this.getView().returnDataToParent("success");
            this.getView().close();
        }
    }
}
