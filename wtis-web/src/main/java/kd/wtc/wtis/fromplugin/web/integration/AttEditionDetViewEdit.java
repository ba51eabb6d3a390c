/*
 * Form plugin that fills the entry grid of an attendance-record view from wtis_payattdatainfo.
 * initialize hides the integrity and abnormal-reason columns when the view is opened for a
 * summary-row detail. beforeBindData combines several filters with AND: the task detail and
 * attendance file passed as custom parameters, the current user's data permission, and a status
 * filter chosen by the calling page. It then copies each matching record into one grid row, sorted
 * by attendance item and then by owning date.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtis.business.web.helper.BizDataFailStatusEnum;
import kd.wtc.wtis.common.constants.SeeAttDataConstants;

/**
 * 考勤记录
 */
public class AttEditionDetViewEdit extends HRDynamicFormBasePlugin implements SeeAttDataConstants {
    private static final Log LOG = LogFactory.getLog(AttEditionDetViewEdit.class);

    @Override
    public void initialize() {
        super.initialize();
        // 【是否汇总行明细】参数
        String isSumDetail = (String)getView().getFormShowParameter().getCustomParam("issumdetail");
        // Only the exact value "1" hides the columns; a missing parameter leaves them visible.
        if (WTCStringUtils.equals(isSumDetail, "1")) {
            // 隐藏 数据完整性、异常原因
            getView().setVisible(false, "integrstatus", "abnreason");
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // Custom parameters are cast directly, so the caller must pass these ids as Long values.
        Long taskDetailId = (Long)getView().getFormShowParameter().getCustomParam("taskDetailId");
        Long attfileboid = (Long)getView().getFormShowParameter().getCustomParam("attfileboid");
        // 1.从不同地方点进本页面时，showPageId不同，以下过滤掉不需要展示的记录
        String showPageId = (String)getView().getFormShowParameter().getCustomParam("showpageid");
        String tabPageId = (String)getView().getFormShowParameter().getCustomParam("tabPageId");
        // 2.按任务明细和考勤档案过滤
        QFilter qFilter = new QFilter("taskdetail", "=", taskDetailId);
        qFilter.and(new QFilter("attfilebase", "=", attfileboid));

        // 增加权限过滤
        long currUserId = RequestContext.get().getCurrUserId();
        // The permission rule is scoped on the attendance file's organisation for the current
        // user, and being ANDed in it drops any record outside that scope.
        QFilter dataQFilter = HRAuthService.getInstance().getDataRule(currUserId, "wtis", "wtis_payattdatainfo",
            "attfile.org", "47150e89000000ac", Collections.emptyMap());
        LOG.info("AttEditionDetViewEdit.beforeBindData.dataQFilter:{}", dataQFilter);
        qFilter.and(dataQFilter);

        // Any other page or tab combination adds no status filter, so records of every generation
        // and integration status are shown.
        if ("wtis_atteditiondetview".equals(showPageId)) {
            // 【考勤版本明细页面】没有异常和正常之分,只展示生效的，弃用的需要排除
            qFilter.and(new QFilter("generstatus", "=", "1"));
        } else if ("wtis_attediintdetview".equals(showPageId) && "failbilllistap".equals(tabPageId)) {
            // 【部分接收与失败记录页签】只展示接收失败的记录，不需要生效
            qFilter.and(new QFilter("integrstatus", "=", "3"));
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtis_payattdatainfo");
        DynamicObject[] queryDynObj = hrBaseServiceHelper.query(
            "integrstatus,attperiodentry.name,attfilebase,attfile,attitem,abnreason,perperiodbegindate,perperiodenddate,"
                + "owndate,sealopertime,datasource",
            new QFilter[]{qFilter}, "attitem.id,owndate");
        // With no matches the grid is left untouched.
        if (queryDynObj.length == 0) {
            return;
        }
        // All rows are created in one batch first, then filled by index i, so row i always holds
        // queryDynObj[i].
        getView().getModel().batchCreateNewEntryRow("entryentity", queryDynObj.length);
        for (int i = 0; i < queryDynObj.length; i++) {
            // atteditiondet stores the id of the source record behind the row.
            getView().getModel().setValue("atteditiondet", queryDynObj[i].getLong("id"), i);
            // The reference is checked before reading its id, so a record without an attendance
            // file or item leaves that cell empty.
            if (queryDynObj[i].getDynamicObject("attfile") != null) {
                getView().getModel().setValue("attfilebase", queryDynObj[i].getLong("attfile.id"), i);
            }
            if (queryDynObj[i].getDynamicObject("attitem") != null) {
                getView().getModel().setValue("attitem", queryDynObj[i].getLong("attitem.id"), i);
            }
            // 设置异常原因，需要传两个参数
            String abnReason = queryDynObj[i].getString("abnreason");
            String attPeriodEntryName = queryDynObj[i].getString("attperiodentry.name");
            // The stored reason code is turned into display text together with the period entry
            // name.
            getView().getModel().setValue("abnreason", BizDataFailStatusEnum.getDesc(abnReason, attPeriodEntryName), i);
            getView().getModel().setValue("integrstatus", queryDynObj[i].getString("integrstatus"), i);
            getView().getModel().setValue("perperiodbegindate", queryDynObj[i].getDate("perperiodbegindate"), i);
            getView().getModel().setValue("perperiodenddate", queryDynObj[i].getDate("perperiodenddate"), i);
            getView().getModel().setValue("owndate", queryDynObj[i].getDate("owndate"), i);
            getView().getModel().setValue("sealopertime", queryDynObj[i].getDate("sealopertime"), i);
            getView().getModel().setValue("datasource", queryDynObj[i].getString("datasource"), i);
        }


    }

}
