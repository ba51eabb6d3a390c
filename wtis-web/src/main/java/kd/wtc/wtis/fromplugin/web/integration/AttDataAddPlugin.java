/*
 * Collects the scope for a manual integration of attendance data and hands it back to the parent
 * view as a parameter map. The user picks business or administrative organizations (each with
 * excluded attendance files), individual attendance files, and up to ten rule and period rows.
 * registerListener hooks the F7 fields so beforeF7Select narrows each lookup by organization and
 * permission, and afterF7Select rejects a repeated rule and period pair. Operations open lookups
 * whose results come back through closedCallBack or propertyChanged and fill the entries. The page
 * cache key "cancelchangeorg" is shared by propertyChanged and confirmCallBack so that restoring
 * the old organization does not ask again. Dispatch runs only after the beforeDoOperation checks
 * pass; it returns the map, closes the form, and beforeClosed then refreshes the parent.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.web.WTCInvokeServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtis.business.web.attdataintegrate.AttDataAddHelper;
import kd.wtc.wtis.business.web.service.AttDataServiceImpl;
import kd.wtc.wtis.common.constants.AttDataAddConstants;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;

import org.apache.commons.collections.CollectionUtils;

/**
 * 手动整合考勤数据
 */
public class AttDataAddPlugin extends HRDynamicFormBasePlugin implements AttDataAddConstants, BeforeF7SelectListener, AfterF7SelectListener {


    /**
     * 未指定时增加默认的权限自定义参数
     *
     * @param e 事件
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        Object fromNumber = formShowParameter.getCustomParam("customHREntityNumber");
        // The defaults are applied only when the caller passed no entity number or an empty one,
        // and the three parameters are set together, so a caller's own entity number is never
        // paired with this form's permission item.
        if (fromNumber == null || WTCStringUtils.isEmpty(String.valueOf(fromNumber))) {
            formShowParameter.setCustomParam("customHREntityNumber", "wtis_payattdatainfo");
            formShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
            //使用管理者组织控制卡片的权限
            formShowParameter.setCustomParam("custom_parent_f7_prop", "attfile.affiliateadminorg");
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Every F7 field sends its before-select event to this plugin. Only the rule and period
        // fields also register for after-select, so the duplicate check in afterF7Select runs for
        // those two alone.
        BasedataEdit attPerson = this.getView().getControl("excludeattperson");
        attPerson.addBeforeF7SelectListener(this);
        BasedataEdit org = this.getView().getControl("org");
        org.addBeforeF7SelectListener(this);
        BasedataEdit rule = this.getView().getControl("attgeneraterule");
        rule.addBeforeF7SelectListener(this);
        rule.addAfterF7SelectListener(this);
        BasedataEdit period = this.getView().getControl("attperiod");
        period.addBeforeF7SelectListener(this);
        period.addAfterF7SelectListener(this);
        // This control is never opened by the user directly: afterDoOperation clicks it for the
        // addattperson operation, and beforeF7Select gives it the "addattfile" close callback.
        BasedataEdit attFileBaseF7 = (BasedataEdit) this.getControl("attfilebasef7");
        attFileBaseF7.addBeforeF7SelectListener(this);
        MulBasedataEdit multAdminOrgEdit = (MulBasedataEdit) this.getView().getControl("multadminorg");
        multAdminOrgEdit.addBeforeF7SelectListener(this);
    }
    @Override
    public void propertyChanged(PropertyChangedArgs ee) {
        String name = ee.getProperty().getName();
        //是否使用组织发生变化的处理
        if (HRStringUtils.equals(name, "useorg")) {
            // Turning useorg off deletes every organization row, along with the exclusions stored
            // on them. Turning it on adds one blank row for the user to fill.
            boolean newValue = (boolean) ee.getChangeSet()[0].getNewValue();
            if (!newValue) {
                //清空组织分录行数据
                this.getModel().deleteEntryData("orgentity");
            } else {
                this.getModel().createNewEntryRow("orgentity");
            }
        }
        //是否使用考勤人员
        if (HRStringUtils.equals(name, "useattperson")) {
            boolean newValue = (boolean) ee.getChangeSet()[0].getNewValue();
            // Only switching off has an effect here; person rows are added later through the
            // attendance file lookup.
            if (!newValue) {
                this.getModel().deleteEntryData("personentity");
            }
        }
        //切换组织-二次确认
        if(HRStringUtils.equals(name, "orgid")){
            //取旧值
            DynamicObject oldOrg = (DynamicObject) ee.getChangeSet()[0].getOldValue();
            // There is no old value on the first assignment, for example the default organization
            // written in afterCreateNewData, so no confirmation is asked then.
            if (Objects.isNull(oldOrg)){
                return;
            }
            Long oldOrgId = (Long) oldOrg.getPkValue();
            // When the user answers No, confirmCallBack sets this flag and writes the old
            // organization back, which raises this event again. The flag makes that second pass
            // skip the prompt once and is removed here; without it, every revert would prompt
            // again.
            String cancelchangeorg = this.getView().getPageCache().get("cancelchangeorg");
            if (cancelchangeorg != null){
                this.getView().getPageCache().remove("cancelchangeorg");
            }else{
                // The old organization id goes along as the confirm's custom value, and
                // confirmCallBack parses it back to a Long.
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("orgid", this);
                //二次确认
                this.getView().showConfirm(IntegrationKDString.confirmSure(), null, MessageBoxOptions.YesNo, ConfirmTypes.Default,
                        confirmCallBackListener, null, oldOrgId.toString());
            }
        }
        //添加批量选择的管理组织
        if ("multadminorg".equals(name)) {
           // Each administrative organization picked in the multi-select becomes its own
           // organization row. addEntry then clears the multi-select, which raises this event
           // again with an empty set that addEntry ignores.
           Set<Long> ids= getAdminOrg();
           addEntry(ids);
        }
    }

    /**
     * add entry
     * @param ids ids
     */
    private void  addEntry(Set<Long> ids) {
        // The empty check matters because setting multadminorg to null below re-enters
        // propertyChanged with no selection, and this check ends that pass.
        if (!CollectionUtils.isEmpty(ids)) {
            int count = ids.size();
            DynamicObjectCollection adminOrgs = this.getModel().getEntryEntity("orgentity");
            // Writing starts at the old row count so values land in the rows that
            // batchCreateNewEntryRow appends. For example, with 2 existing rows and 3 ids, rows 2,
            // 3 and 4 are filled. The order of the ids follows the Set's iteration order.
            int curNum = adminOrgs.size();
            this.getModel().batchCreateNewEntryRow("orgentity", count);
            for (Long id : ids) {
                getModel().setValue("orgtype", "haos_adminorghr",curNum);
                getModel().setValue("org", id,curNum);
                curNum++;
            }
            this.getModel().endInit();
            // Clearing the multi-select lets the same organizations be picked again, although
            // beforeF7Select filters out ones that already have a row.
            this.getModel().setValue("multadminorg", null);
            this.getView().updateView("orgentity");
        }
    }

    private Set<Long> getAdminOrg() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Each element is a link row whose fbasedataid holds the chosen organization. Collecting
        // into a Set drops repeats, and when nothing is chosen an empty set is returned.
        DynamicObjectCollection adminOrgs = dataEntity.getDynamicObjectCollection("multadminorg");
        if (!CollectionUtils.isEmpty(adminOrgs)) {
            return adminOrgs.stream().map(ob -> ob.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet());
        }
        return Collections.emptySet();
    }





    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only the organization-switch confirmation is handled. Yes clears the rule and period
        // rows, because the rule list was opened for the old organization through setUseOrgId in
        // beforeDoOperationOfNewEntry.
        if (HRStringUtils.equals(callBackId, "orgid")) {
            String customVaule = messageBoxClosedEvent.getCustomVaule();
            Long oldOrg = Long.parseLong(customVaule);
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())){
                //切换组织-是 清空分录
                this.getModel().deleteEntryData("datainfoentity");
            }else{
                // The flag is stored before the old value is written back, so the propertyChanged
                // run caused by that write finds it and does not prompt again.
                this.getView().getPageCache().put("cancelchangeorg", "true");
                this.getModel().setValue("orgid", oldOrg);
            }

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // The addattperson operation opens the attendance file lookup by clicking its control. The
        // lookup's result is handled in closedCallBackOfAddAttFile.
        if (HRStringUtils.equals("addattperson", operateKey)) {
            BasedataEdit attFileF7 = (BasedataEdit) this.getControl("attfilebasef7");
            attFileF7.click();

        }
        //推送
        if (HRStringUtils.equals("btnjobdispatch", operateKey)) {
            // Reached for the push operation once beforeDoOperation's completeness checks have let
            // it run.
            dispatch();
        }

        if(HRStringUtils.equals("queryperson",operateKey)){
            showAttFileInfoDetails();
        }
    }

    /**
     * 操作执行前的处理与校验
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if (HRStringUtils.equals("addbatch",operateKey)) {
            // addbatch just opens the administrative organization multi-select. Its result arrives
            // in propertyChanged under multadminorg, not as an operation result.
            MulBasedataEdit basedataEdit = this.getView().getControl("multadminorg");
            basedataEdit.click();
            return;
        }
        //推送信息,前置校验，校验数据完整性
        if (HRStringUtils.equals("btnjobdispatch", operateKey)) {
            // The && chain stops at the first failing check, so the user sees only one tip at a
            // time, in this order: organizations, persons, then rule and period rows.
            boolean checkResult = checkUseOrg() && checkUseAttPerson() && checkDataInfo();
            if (!checkResult) {
                args.setCancel(true);
                return;
            }
        }
        //校验组织
        if (HRStringUtils.equals("newentry",operateKey)) {
            // The helper cancels the standard new-row operation and opens a custom rule list
            // instead.
            beforeDoOperationOfNewEntry(args);
        }
    }

    /**
     * 校验使用组织是否有考勤人员
     * @return true/false
     */
    private boolean checkUseOrg() {
        // When useorg is on, there must be at least one organization row and every row must have
        // an organization. Otherwise the check passes without looking at the rows.
        boolean useOrg = this.getModel().getDataEntity().getBoolean("useorg");
        if(useOrg) {
            DynamicObjectCollection orgEntity = this.getModel().getEntryEntity("orgentity");
            if(CollectionUtils.isEmpty(orgEntity)) {
                getView().showTipNotification(IntegrationKDString.missPerson());
                return false;
            }
            for (DynamicObject entity : orgEntity) {
                DynamicObject org = (DynamicObject) entity.get("org");
                if (HRObjectUtils.isEmpty(org)) {
                    getView().showTipNotification(IntegrationKDString.missPerson());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 是否使用考勤人员
     * @return true/false
     */
    private boolean checkUseAttPerson() {
        // Only an empty person entry fails this check; the rows' contents are not inspected here.
        boolean useAttPerson = this.getModel().getDataEntity().getBoolean("useattperson");
        if (useAttPerson) {
            DynamicObjectCollection personEntity = this.getModel().getEntryEntity("personentity");
            if(CollectionUtils.isEmpty(personEntity)) {
                getView().showTipNotification(IntegrationKDString.missPerson());
                return false;
            }
        }
        return true;
    }

    /**
     * 校验规则和考勤期间是否为空
     * @return true/false
     */
    private boolean checkDataInfo() {
        // At least one rule and period row is required, and every row needs both values. Because
        // the rule is checked first, a row missing both reports the rule.
        DynamicObjectCollection dataInfoEntity = this.getModel().getEntryEntity("datainfoentity");
        if(CollectionUtils.isEmpty(dataInfoEntity)) {
            getView().showTipNotification(IntegrationKDString.pushMsg());
            return false;
        }
        for (DynamicObject entity : dataInfoEntity) {
            DynamicObject rule = (DynamicObject)entity.get("attgeneraterule");
            DynamicObject period = (DynamicObject) entity.get("attperiod");
            if(HRObjectUtils.isEmpty(rule)) {
                getView().showTipNotification(IntegrationKDString.attDataRule());
                return false;
            }
            if(HRObjectUtils.isEmpty(period)) {
                getView().showTipNotification(IntegrationKDString.attDataPeriod());
                return false;
            }
        }
        return true;
    }

    /**
     * 判断新增拋转表格个数
     * @param args 操作参数
     */
    private void beforeDoOperationOfNewEntry(BeforeDoOperationEventArgs args) {
        //取消默认行为并自定义打开f7的列表
        args.setCancel(true);
        // Up to ten rule rows are allowed. This first check blocks opening the list once ten are
        // present, and closedCallBack checks again against the actual number picked.
        int count = 10;
        if (getModel().getEntryEntity("datainfoentity").size() >= count) {
            getView().showTipNotification(IntegrationKDString.attDataRuleMax());
            return;
        }
        // An organization must be chosen first because the rule list is opened for it through
        // setUseOrgId.
        if (Objects.isNull(this.getModel().getDataEntity().getDynamicObject("orgid"))){
            getView().showTipNotification(IntegrationKDString.chooseOrg());
            return;
        }
        DynamicObject org = this.getModel().getDataEntity().getDynamicObject("orgid");
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setUseOrgId((Long)org.getPkValue());
        OpenStyle style = new OpenStyle();
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("960px");
        cssValue.setHeight("580px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        listShowParameter.setOpenStyle(style);
        listShowParameter.setMultiSelect(true);
        listShowParameter.setBillFormId("wtis_integrationrulequery");
        listShowParameter.setFormId("bos_listf7");
        ListFilterParameter listFilterParameter = listShowParameter.getListFilterParameter();
        List<QFilter> qFilters = listFilterParameter.getQFilters();
        // The condition is appended to the list's own filter collection, so it applies on top of
        // any filters the list already has.
        qFilters.add(new QFilter("enable","=", "1").and(new QFilter("status","=", "C")));
        listShowParameter.setLookUp(true);
        listShowParameter.setHasRight(true);
        listShowParameter.setShowTitle(false);
        // On close, the selected rules come back to closedCallBack under the action id "newentry".
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "newentry"));
        getView().showForm(listShowParameter);
    }



    private void showAttFileInfoDetails(){
        // The service returns either a message, which is shown as an error, or a list parameter,
        // which is opened. Any other result, including null, does nothing.
        Object result=  AttDataServiceImpl.getInstance().showAttFileInfoDetails(this.getView().getModel().getDataEntity());
        if(result instanceof String){
            getView().showErrorNotification(String.valueOf(result));
        }else if(result instanceof ListShowParameter) {
            getView().showForm((ListShowParameter) result);
        }

    }
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The action ids match the close callbacks set on the attendance file lookup and the rule
        // list.
        if (closedCallBackEvent.getActionId().equals("addattfile")) {
            closedCallBackOfAddAttFile(closedCallBackEvent);
        } else if (closedCallBackEvent.getActionId().equals("newentry")) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            //拼装行数据
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("datainfoentity");
            // Rows already present are counted so the limit of ten covers old and new rows
            // together.
            int currentEntrySize = CollectionUtils.isNotEmpty(entryEntity) ? entryEntity.size() : 0;
            if (CollectionUtils.isNotEmpty(returnData)) {
                // The whole selection is rejected if it would pass ten. For example, 8 rows plus 3
                // picked rules is 11, so nothing is added.
                if (returnData.size() + currentEntrySize > 10) {
                    getView().showTipNotification(IntegrationKDString.attDataRuleMax());
                    return;
                }
                // Each picked rule gets its own row with the period left empty. The period is
                // chosen later through the attperiod lookup, and that choice triggers the
                // duplicate check.
                for (ListSelectedRow selectedRow : returnData) {
                    Long primaryKeyValue = (Long)selectedRow.getPrimaryKeyValue();
                    int newEntryRow = getModel().createNewEntryRow("datainfoentity");
                    getModel().setValue("attgeneraterule", primaryKeyValue, newEntryRow);
                }

            }
        }

    }

    private void closedCallBackOfAddAttFile(ClosedCallBackEvent closedCallBackEvent) {
        // With no selection the method returns before beginInit, so it never leaves the model in
        // init mode.
        if (null == closedCallBackEvent.getReturnData()) {
            return;
        }
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        if (null == returnData || returnData.isEmpty()) {
            return;
        }
        AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
        List<Object> dataList = returnData.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_managescope");
        // The rows are built with init mode on and written in one batch, and the view is refreshed
        // once after endInit.
        dataModel.beginInit();
        TableValueSetter table = new TableValueSetter();
        Set<Long> ids = new HashSet<>();
        // Seeded with the file ids already listed, this set serves two purposes: it skips files
        // that are already present, and it supplies the ids used to look up their boid values.
        dataModel.getEntityEntity("personentity").forEach(data -> ids.add(data.getLong("attfile.id")));
        QFilter qFilter = new QFilter("id", "in", dataList);
        // The selected files are read without the current-version restriction and without a
        // permission check. Only the listed properties are loaded.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setqFilter(qFilter);
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setProperties("id,empposorgrel.id,attperson.id,boid,atttag.attendstatus,number");
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);

        List<DynamicObject> selectedFiles = Lists.newArrayListWithExpectedSize(ids.size());
        if (!CollectionUtils.isEmpty(ids)) {
            // For the files already listed, only boid and id are loaded, so a newly picked file
            // can replace an earlier one with the same boid.
            selectedFiles =  AttFileQueryServiceImpl.getInstance().queryAttFileByIds(WTCStringUtils.joinOnComma("boid","id"),new ArrayList<>(ids));
        }
        // When several listed files share a boid, the id of the first one returned is kept for
        // that boid.
        Map<Long, Long> boid2Fid = selectedFiles.stream().collect(Collectors.groupingBy(
                dyn -> dyn.getLong("boid"),
                Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0).getLong("id"))
        ));

        int[] rowIndex = {0};
        if (null != attFiles && attFiles.size() > 0) {
            List<Long> attPersonIds = attFiles.stream().map(attFile -> attFile.getLong("attperson.id")).collect(Collectors.toList());
            // Manage scopes are loaded for every selected person. When a person has more than one,
            // toMap keeps the first.
            DynamicObject[] manageScopes = serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("attperson", "in", attPersonIds)});
            Map<Long, Object> scopeIdByPerson = Arrays.stream(manageScopes)
                    .collect(Collectors.toMap(ee -> ee.getLong("attperson.id"), DataEntityBase::getPkValue, (item1, item2) -> item1));
            List<String> errNumberList = Lists.newArrayListWithExpectedSize(16);
            for (DynamicObject attFile : attFiles) {
                long attFileId = attFile.getLong("id");
                String attendStatus = attFile.getString("atttag.attendstatus");
                // Files whose attendance status is not the normal code are left out, and their
                // numbers are collected for the tip below.
                if (!HRStringUtils.equals(AttStatusEnum.ATT_NORMAL.getCode(), attendStatus)) {
                    errNumberList.add(attFile.getString("number"));
                    continue;
                }
                // A zero id, or an id already in the set, is skipped. Because add both tests and
                // records the id, a file that appears twice in one selection is added only once.
                if (0L == attFileId || !ids.add(attFileId)) {
                    continue;
                }
                //根据boId 找到fid进行替换
                replaceSelect(attFile.getLong("boid"), boid2Fid, dataModel);
                // The row is only buffered in the table here. replaceSelect, by contrast, has
                // already deleted the older row from the model directly.
                TableValueSetter tableValueSetter = table.addRow();
                tableValueSetter.set("attfile", attFile.get("id"), rowIndex[0]);
                tableValueSetter.set("empposorgrel", attFile.get("empposorgrel.id"), rowIndex[0]);
                tableValueSetter.set("attperson", attFile.get("attperson.id"), rowIndex[0]);
                // Persons without a manage scope get a null value in this field.
                tableValueSetter.set("basedatapropfield", scopeIdByPerson.get(attFile.get("attperson.id")), rowIndex[0]);
                rowIndex[0]++;

            }
            if (WTCCollections.isNotEmpty(errNumberList)) {
                // Past three stopped files, only the first three numbers are shown, followed by
                // "...". For example, five stopped files A to E are shown as A，B，C，...
                if (errNumberList.size() > 3) {
                    List<String> newErrNumberList = Lists.newArrayList(errNumberList.get(0), errNumberList.get(1), errNumberList.get(2), "...");
                    getView().showTipNotification(ResManager.loadKDString("不可以选择状态为“停止考勤”的考勤档案，已自动隐藏{0}。", "AttDataAddPlugin_0", "wtc-wtis-fromplugin", String.join("，", newErrNumberList)));
                } else {
                    getView().showTipNotification(ResManager.loadKDString("不可以选择状态为“停止考勤”的考勤档案，已自动隐藏{0}。", "AttDataAddPlugin_0", "wtc-wtis-fromplugin", String.join("，", errNumberList)));
                }
            }
        }
        // When no file qualifies, the table is empty and no rows are added, but init mode still
        // ends and the view is refreshed.
        dataModel.batchCreateNewEntryRow("personentity", table);
        dataModel.endInit();
        this.getView().updateView("personentity");
    }

    /**
     * 选中新的考勤档案会将其旧考勤档案取消选择
     *
     * @param boid     新的考勤档案boid
     * @param boid2Fid 已选考勤档案boid到fid的映射
     * @param dataModel 当前数据模型
     */
    private void replaceSelect(long boid, Map<Long, Long> boid2Fid, AbstractFormDataModel dataModel) {
        // A boid that is not in the map means no earlier version of this file is listed, so
        // nothing is removed.
        Long fid = boid2Fid.get(boid);
        if (fid != null) {
            DynamicObjectCollection entityEntity = dataModel.getEntityEntity("personentity");
            int needRemove = -1;
            // The scan stops at the first row holding that file id, so only one row is deleted.
            for (int i = 0; i < entityEntity.size(); i++) {
                if (entityEntity.get(i).getLong("attfile.id") == fid.longValue()) {
                    needRemove = i;
                    break;
                }
            }
            if (needRemove != -1) {
                dataModel.deleteEntryRow("personentity", needRemove);
            }
        }

    }

    /**
     * 手工考勤整合界面打开默认写入归属组织
     *
     * @param ee 事件
     */
    @Override
    public void afterCreateNewData(EventObject ee) {
        super.afterCreateNewData(ee);
        // The default organization comes from the permission service for this form and app. Since
        // the field has no old value yet, propertyChanged asks for no confirmation.
        long orgId = HRAuthService.getInstance().getUserHasPerOrgId("wtis_attdata_add", "wtis");
        this.getView().getModel().setValue("orgid", orgId);
    }


    /**
     * 添加组织f7前校验类型
     *
     * @param event 控件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        //是组织
        if (HRStringUtils.equals("org", name)) {
            beforeF7SelectOfOrg(event);
        } else if (HRStringUtils.equals("excludeattperson", name)) {
            // The event's row index points at the organization row being edited. The organization
            // type of that row decides how the exclusion list is filtered.
            int index = event.getRow();
            DynamicObjectCollection orgEntity = this.getView().getModel().getEntryEntity("orgentity");
            DynamicObject orgDy = orgEntity.get(index);
            DynamicObject org = (DynamicObject) orgDy.get("org");
            String orgType = orgDy.getString("orgtype");
            QFilter qFilter;
            List<Long> orgIdList = Lists.newArrayList(org.getLong("id"));
            // For a business organization, files are matched on their org field alone.
            if(HRStringUtils.equals(orgType,"bos_org")) {
                qFilter= new QFilter("org", "in",org.getLong("id"));
            }else {
                // For an administrative organization, the list covers that organization and all of
                // its sub-organizations as of now, matched on the file's affiliated administrative
                // organization. The same permission parameters as the attendance file lookup are
                // applied.
                List<Map<String, Object>> adminOrgAllSubList = HAOSMServiceImpl.getInstance().batchGetAllSubOrg(orgIdList, new Date());
                List<Long> subOrgIdList = adminOrgAllSubList.stream().map(item -> (Long) item.get("orgId")).collect(Collectors.toList());
                subOrgIdList.add(org.getLong("id"));
                qFilter= new QFilter("affiliateadminorg.id", "in",subOrgIdList);
                ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
                listShowParameter.setMultiSelect(true);
                listShowParameter.setCustomParam("orgAppId","wtis");
                listShowParameter.setCustomParam("orgEntityId","wtis_payattdatainfo");
                listShowParameter.setCustomParam("orgField","attfile.affiliateadminorg");
                AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter,"wtis_payattdatainfo","wtis");
                //设置考勤档案字段的权限
                addAuth(event);
           }
            // The filter built in either branch is added to the lookup.
            event.getCustomQFilters().add(qFilter);
            //选择之前组织不能为空
        } else if (HRStringUtils.equals(name, "attperiod")) {
            // A period can be chosen only once at least one organization row or person row exists,
            // and once this row has a rule.
            DynamicObjectCollection orgEntity = getModel().getEntryEntity("orgentity");
            DynamicObjectCollection personEntity = this.getModel().getEntryEntity("personentity");
            if (CollectionUtils.isEmpty(orgEntity) && CollectionUtils.isEmpty(personEntity)) {
                getView().showTipNotification(IntegrationKDString.chooseAtPerson());
                event.setCancel(true);
                return;
            }
            DynamicObject dataInfoRow = this.getModel().getEntryEntity("datainfoentity").get(event.getRow());
            if (dataInfoRow.get("attgeneraterule")==null){
                getView().showTipNotification(IntegrationKDString.chooseRule());
                event.setCancel(true);
                return;
            }
            DynamicObject org = this.getModel().getDataEntity().getDynamicObject("orgid");
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            // The selected organization's id is passed to the period list as the custom parameter
            // "useorg".
            listShowParameter.setCustomParam("useorg",org.getPkValue());
        } else if ("attfilebasef7".equals(name)) {
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            // The file lookup allows multiple selection and scopes permission by the file's
            // affiliated administrative organization. Its close callback routes the result to
            // closedCallBackOfAddAttFile.
            listShowParameter.setMultiSelect(true);
            listShowParameter.setCustomParam("orgAppId","wtis");
            listShowParameter.setCustomParam("orgEntityId","wtis_payattdatainfo");
            listShowParameter.setCustomParam("orgField","attfile.affiliateadminorg");
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter,"wtis_payattdatainfo","wtis");
            //设置考勤档案字段的权限
            addAuth(event);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "addattfile"));
        } else if ("multadminorg".equals(name)) {
            List<QFilter> customQFilters = event.getCustomQFilters();
            // Organizations that already have a row are filtered out so that a batch add does not
            // repeat them.
            customQFilters.add(new QFilter("id", "not in",getEntryAdminOrg()));
        }
    }
    /**
     * 获取分录选择的管理组织
     *
     * @return Set<Long> 分录中已选择的组织
     */
    private Set<Long> getEntryAdminOrg() {
        DynamicObjectCollection adminOrgs = this.getModel().getEntryEntity("orgentity");
        if (!CollectionUtils.isEmpty(adminOrgs)) {
            // The ids are taken from every organization row, whatever its organization type.
            return adminOrgs.stream().map(ob -> ob.getLong("org.id")).collect(Collectors.toSet());
        }
        return Collections.emptySet();
    }

    private void beforeF7SelectOfOrg(BeforeF7SelectEvent event) {
        int index = event.getRow();
        DynamicObjectCollection orgEntity = this.getView().getModel().getEntryEntity("orgentity");
        DynamicObject orgDy = orgEntity.get(index);
        String orgType = orgDy.getString("orgtype");
        // The excluded ids are those of rows with the same organization type and a filled
        // organization, which includes this row's own current value.
        Set<Long> sameOrgIds =  orgEntity.stream().filter(entity -> HRStringUtils.equals(entity.getString("orgtype"), orgType)
                && !HRObjectUtils.isEmpty(entity.get("org"))).map(org -> org.getLong("org.id")).collect(Collectors.toSet());
        //排除已选选项
        if (!CollectionUtils.isEmpty(sameOrgIds)) {
            if (!CollectionUtils.isEmpty(sameOrgIds)) {
                QFilter qFilter = new QFilter("id", "not in", sameOrgIds);
                event.getCustomQFilters().add(qFilter);
            }
        }
        ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
        listShowParameter.setAppId("wtis");
        //添加权限过滤
        AuthorizedOrgResult authorizedAdminOrgSet = WTCInvokeServiceHelper.getAuthorizedAdminOrgSet("wtis","wtis_payattdatainfo","47150e89000000ac","attfile.affiliateadminorg");

        boolean hasAllOrgPerm = authorizedAdminOrgSet.isHasAllOrgPerm();
        List<Long> hasPermOrgs = authorizedAdminOrgSet.getHasPermOrgs();
        if(!hasAllOrgPerm) {
            QFilter filter;
            if(!WTCCollections.isEmpty(hasPermOrgs)) {
                filter=  new QFilter("id", "in", hasPermOrgs);
            }else {
                filter=  new QFilter("id", "=",0L);
            }
            event.getCustomQFilters().add(filter);
        }

        // Only business organization rows receive these two list parameters.
        if (HRStringUtils.equals(orgType, "bos_org")) {
            event.getFormShowParameter().setCustomParam("orgFuncId", "26");
            event.getFormShowParameter().setCustomParam("showAdminOrgViewType", Boolean.FALSE);
        }
    }

    /**
     * 考勤规则或考虑区间f7弹窗后触发事件
     *
     * @param event 事件
     */
    @Override
    public void afterF7Select(AfterF7SelectEvent event) {
        BasedataEdit basedataEdit = (BasedataEdit) event.getSource();
        String fieldKey = basedataEdit.getFieldKey();
        // The rule and the period both feed the same pair check, so a change to either one reruns
        // it.
        if (HRStringUtils.equals(fieldKey, "attgeneraterule") || HRStringUtils.equals(fieldKey, "attperiod")) {
            afterF7SelectOfAttInfo();
        }
    }

    /**
     * 考勤信息选择后，校验是否选择相同总信息
     */
    private void afterF7SelectOfAttInfo() {
        // Rows are walked in order, and the periods seen so far are recorded under each rule id.
        // Rows missing a rule or a period are skipped.
        DynamicObjectCollection collection = this.getModel().getEntryEntity("datainfoentity");
        Map<Long, List<Long>> dataInfoMap = new HashMap<>(16);
        for (int index = 0; index < collection.size(); index++) {
            DynamicObject dataInfoRow = collection.get(index);
            DynamicObject rule = dataInfoRow.getDynamicObject("attgeneraterule");
            DynamicObject attPeriod = dataInfoRow.getDynamicObject("attperiod");
            //如果没有选满直接跳过
            if (Objects.isNull(attPeriod) || Objects.isNull(rule)) {
                continue;
            }
            Long ruleId = rule.getLong("id");
            Long periodId = attPeriod.getLong("id");
            List<Long> attPeriodList = dataInfoMap.get(ruleId);
            if (null != attPeriodList) {
                // The first row that repeats an earlier pair has its period cleared, and the check
                // stops there. For example, with rows (R1,P1), (R2,P1), (R1,P1), row 2 is cleared.
                if (attPeriodList.contains(periodId)) {
                    String ruleName = collection.get(index).getString("attgeneraterule.name");
                    String periodName = collection.get(index).getString("attperiod.name");
                    getView().showTipNotification(IntegrationKDString.chooseSame(ruleName, periodName));
                    getModel().setValue("attperiod", null, index);
                    return;
                } else {
                    attPeriodList.add(periodId);
                    dataInfoMap.put(ruleId, attPeriodList);
                }
            } else {
                attPeriodList = new ArrayList<>(10);
                attPeriodList.add(periodId);
                dataInfoMap.put(ruleId, attPeriodList);
            }
        }

    }

    /**
     * 关闭时触发列表刷新
     *
     * @param event 事件
     */
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // Only when the form was opened from a parent view, the parent's refresh operation is
        // invoked and sent to the client.
        if (this.getView().getParentView() != null) {
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }


    /**
     * 推送数据
     */
    private void dispatch() {
        //收集排除人员及组织
        DynamicObjectCollection orgEntity = this.getModel().getEntryEntity("orgentity");
        List<Long> excludeIdList = Lists.newArrayListWithExpectedSize(16);
        List<Long> orgList = Lists.newArrayListWithExpectedSize(16);
        List<Long> adminOrgList = Lists.newArrayListWithExpectedSize(16);
        // Exclusions are collected from every organization row, including rows with no
        // organization. Organizations are split by type into business and administrative lists.
        for (DynamicObject entity : orgEntity) {
            // Each exclusion is a link row, and fbasedataid_id holds the excluded file id.
            excludeIdList.addAll(entity.getDynamicObjectCollection("excludeattperson").stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toList()));
            String orgType = entity.getString("orgtype");
            DynamicObject org = (DynamicObject) entity.get("org");
            if(org != null) {
                if(HRStringUtils.equals(orgType,"bos_org")) {
                    orgList.add(org.getLong("id"));
                }else {
                    adminOrgList.add(org.getLong("id"));
                }
            }
        }

        DynamicObjectCollection data = this.getModel().getEntryEntity("personentity");
        // These are the file ids of the individually chosen person rows.
        List<Long> attFileIds = data.stream().map(attFile -> attFile.getLong("attfile.id")).collect(Collectors.toList());
        DynamicObjectCollection dataInfoEntity = this.getModel().getEntryEntity("datainfoentity");
        List<Map<String, Long>> dataInfoEntryList = Lists.newArrayListWithExpectedSize(dataInfoEntity.size());
        long orgId = this.getModel().getDataEntity().getLong("orgid.id");
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(4);
        params.put("personentity", attFileIds);
        params.put("orgid", orgId);
        params.put("ORG_ID_LIST", orgList);
        params.put("ADMIN_ORG_ID_LIST", adminOrgList);
        params.put("EXCLUDE_FILE_LIST", excludeIdList);
        // The map starts as a copy of the shared parameters. Each rule and period row overwrites
        // the same two keys, so each helper call sees only the current row's period and rule.
        Map<String, Object> checkAttFileParam = Maps.newHashMapWithExpectedSize(10);
        checkAttFileParam.putAll(params);
        for (DynamicObject dyn : dataInfoEntity) {
            Map<String, Long> entryMap = Maps.newHashMapWithExpectedSize(2);
            entryMap.put("attperiodId", dyn.getLong("attperiod.id"));
            entryMap.put("attgenerateruleId", dyn.getLong("attgeneraterule.id"));
            checkAttFileParam.putAll(entryMap);
            List<DynamicObject> attFileList = AttDataAddHelper.getAttDataAddFiles(checkAttFileParam, attFileIds, new ArrayList<>());
            // Only files whose usablestatus is "0" count, and they are collected by boid.
            Set<Long> usableAttFileBoIds = attFileList.stream().filter(attFile -> WTCStringUtils.equals(attFile.getString("usablestatus"), "0")).map(attFile -> attFile.getLong("boid")).collect(Collectors.toSet());
            // A single row with no usable file stops the whole push with an error naming its
            // period. Nothing is returned and the form stays open.
            if (WTCCollections.isEmpty(usableAttFileBoIds)) {
                String periodName = dyn.getString("attperiod.name");
                this.getView().showErrorNotification(ResManager.loadKDString("考勤期间{0}内未找到权限下的考勤档案，请重新选择人员。", "AttDataAddPlugin_1", "wtc-wtis-fromplugin", periodName));
                return;
            }
            dataInfoEntryList.add(entryMap);
        }
        params.put("datainfoentity", dataInfoEntryList);

        // The parent receives the person, organization, exclusion and rule-period lists. Closing
        // the form then runs beforeClosed, which refreshes the parent.
        this.getView().returnDataToParent(params);
        this.getView().close();
    }

    private void addAuth(BeforeF7SelectEvent event) {
        // This fetches the current user's data rule for the attfile property of this app and
        // entity. A null result adds no filter.
        QFilter dataRuleForBdProp = HRCSMServiceImpl.getInstance().
                getDataRuleForBdProp(RequestContext.get().getCurrUserId(), "wtis", "wtis_payattdatainfo", "attfile", "47150e89000000ac", new HashMap<>());
        if (null != dataRuleForBdProp) {
            event.getCustomQFilters().add(dataRuleForBdProp);
        }
    }
}
