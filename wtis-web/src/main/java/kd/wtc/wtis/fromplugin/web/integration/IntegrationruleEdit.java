/*
 * Edit plugin for the integration rule form. It keeps the issumcomp and persondimensonid fields
 * visible, mandatory or cleared according to datasource, and blocks save and submit until an entry
 * row holds an attendance item. The addrow operation is redirected to open the attitem F7 list in
 * multi-select mode, filtered by saved flag, item type and items already entered. The chosen rows
 * come back through closedCallBack under a shared action id and are added as new entry rows.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;

public class IntegrationruleEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * ATT_ITEM is the basedata field used only as a picker, and ATT_ITEM_CLOSE_BACK is the action
     * id that links beforeF7Select's close callback to closedCallBack.
     */
    private static final String ATT_ITEM = "attitem";
    private static final String ATT_ITEM_CLOSE_BACK = "openAttitemF7";

    // region 事件注册
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit attItem = (BasedataEdit)this.getControl(ATT_ITEM);
        // Registering only when the control exists avoids a null access on layouts without the
        // field.
        if (attItem != null) {
            attItem.addBeforeF7SelectListener(this);
        }
    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        IDataModel model= getModel();
        // The stored value is read before init so it can be restored after the toggle below.
        boolean isSumComp = model.getDataEntity().getBoolean("issumcomp");
        // 下面这几行代码用于强制刷新是否汇总抽取组件
        model.beginInit();
        // A record with no data source defaults to "A" with the summary component on.
        if (model.getValue("datasource") == null) {
            model.setValue("datasource", "A");
            isSumComp = true;
        }
        model.setValue("issumcomp", !isSumComp);
        model.endInit();
        model.setValue("issumcomp", isSumComp);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        if ("datasource".equals(name) || "issumcomp".equals(name)) {
            IDataModel model = getModel();
                // Values below are set inside init, and updateView after endInit pushes issumcomp
                // and persondimensonid to the client.
                model.beginInit();
                Object dataSource = model.getValue("datasource");
            // 数据来源为考勤结果时
            if ("A".equals(dataSource)) {
                this.getView().setVisible(Boolean.TRUE, "issumcomp");
                // issumcomp is forced to true only when datasource itself changed; toggling
                // issumcomp keeps the user's choice.
                if("datasource".equals(evt.getProperty().getName())){
                    model.setValue("issumcomp", Boolean.TRUE); // 为A时自动默认为是汇总行
                }
                // Read after the possible forced set, so the branch follows the current value.
                Boolean isSumComp = model.getDataEntity().getBoolean("issumcomp");
                if(isSumComp){ //是汇总行时显示人员维度
                    this.getView().setVisible(Boolean.TRUE, "persondimensonid");
                    FieldEdit fieldEdit = this.getControl("persondimensonid");
                    fieldEdit.setMustInput(true);
                }else{
                    this.getView().setVisible(Boolean.FALSE, "persondimensonid");
                    FieldEdit fieldEdit = this.getControl("persondimensonid");
                    fieldEdit.setMustInput(false);
                    model.setValue("persondimensonid", null); // 不是汇总行时清空人员维度
                }
            } else {
                // For any other source both fields are hidden, issumcomp is false, and the person
                // dimension is cleared and made optional, so a hidden field never blocks saving.
                this.getView().setVisible(Boolean.FALSE, "issumcomp", "persondimensonid");
                model.setValue("issumcomp", Boolean.FALSE); // 其他数据来源隐藏汇总行且默认为不是汇总行
                FieldEdit fieldEdit = this.getControl("persondimensonid");
                fieldEdit.setMustInput(false);
                model.setValue("persondimensonid", null);
            }
            model.endInit();
            this.getView().updateView("issumcomp");
            this.getView().updateView("persondimensonid");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        FormOperate formOperate = (FormOperate) e.getSource();
        String operateKey = formOperate.getOperateKey();
        if (HRStringUtils.equals("submit", operateKey) || HRStringUtils.equals("save", operateKey)) {
            DynamicObjectCollection entryRows = getModel().getEntryEntity("entryentity");
            // The flag clears only if some row has a nonzero attitemld_id. An empty entry or rows
            // without items show the tip and cancel; rows with ids 0 and 1001 pass.
            boolean attItemMissing = true;
            if (!entryRows.isEmpty()) {
                for (DynamicObject entryRow : entryRows) {
                    long attitemld = entryRow.getLong("attitemld_id");
                    if (attitemld != 0) {
                        attItemMissing = false;
                    }
                }
            }
            if (attItemMissing) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("推送考勤项目不可为空，请填写。", "IntegrationruleEdit_0", "wtc-wtis-fromplugin", new Object[0]));
                e.setCancel(true);
            }
        } else  if (HRStringUtils.equals("addrow", operateKey)) {
            BasedataEdit attItem = (BasedataEdit)this.getControl(ATT_ITEM);
            attItem.click();
            e.setCancel(true);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Other action ids are ignored, and null return data, such as the list closed with no
        // choice, adds nothing.
        if (ATT_ITEM_CLOSE_BACK.equals(actionId)) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            if (returnData == null) {
                return;
            }
            addEntryRow(returnData);
        }
    }

    /**
     * Creates one new entry row per selected list row, parsing the primary key through toString
     * into a Long, then refreshes the grid once.
     */
    private void addEntryRow(ListSelectedRowCollection returnData) {
        AbstractFormDataModel model = (AbstractFormDataModel)this.getView().getModel();
        for(ListSelectedRow lsr : returnData) {
            int rowIndex = this.getModel().createNewEntryRow("entryentity");
            Long pkId = Long.parseLong(lsr.getPrimaryKeyValue().toString());
            model.setValue("attitemld", pkId, rowIndex);
        }
        this.getView().updateView("entryentity");
    }
    // endregion

    // region F7过滤and回填
    @Override
    public void beforeF7Select(BeforeF7SelectEvent args) {
        String fieldKey = args.getProperty().getName();
        if (WTCStringUtils.equals(fieldKey, ATT_ITEM)) {

            // Only items whose issave flag is true are offered.
            args.addCustomQFilter(new QFilter("issave", "=", Boolean.TRUE));
            // 未勾选推送数据时，按数据来源限定可选的项目类型
            boolean isSendQtData = getModel().getDataEntity().getBoolean("issendqtdata");
            // Unless issendqtdata is checked, source "A" allows detail and detail-sum items, while
            // any other source allows detail-sum and summary items.
            if (!isSendQtData) {
                String[] itemTypes ;
                if ("A".equals(getModel().getValue("datasource"))) {
                    itemTypes = new String[] {AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type};
                } else {
                    itemTypes = new String[] {AttItemItemType.DETAIL_SUM_ITEM.type, AttItemItemType.SUMMARY_ITEM.type};
                }
                args.addCustomQFilter(new QFilter("itemtype", "in", itemTypes));
            }
            // 设置F7可多选
            ListShowParameter showParameter = (ListShowParameter)args.getFormShowParameter();
            showParameter.setMultiSelect(true);
            showParameter.setCloseCallBack(new CloseCallBack(this, ATT_ITEM_CLOSE_BACK));

            // Items already in the entry are excluded. A filter is added on every pass with the
            // growing id list, so the last one covers all ids; rows without an item contribute 0.
            DynamicObjectCollection entryRows = getModel().getEntryEntity("entryentity");
            if (entryRows.size() > 0) {
                List<Long> attItemIds = new ArrayList<>(entryRows.size());
                for (DynamicObject entryRow : entryRows) {
                    attItemIds.add(entryRow.getLong("attitemld_id"));
                    args.addCustomQFilter(new QFilter("id", "not in", attItemIds));
                }
            }
        }
    }

    // endregion
}
