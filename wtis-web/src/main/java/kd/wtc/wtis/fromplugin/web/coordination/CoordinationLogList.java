/*
 * Checks and runs the "rerun" operation on business log (wtis_coordinationlog) list rows.
 * Onboarding-withdrawal (1210) and quit-withdrawal (1110) logs get extra handling. beforeItemClick
 * loads the selected logs and rejects mixed action types or more than one record of either kind.
 * For a single such record it cancels the click and opens a discard confirmation page, adding lock
 * and push warnings for quit withdrawals. When that page closes with "success", closedCallBack
 * invokes rerun again, and afterDoOperation and confirmCallBack refresh the list or show the
 * outcome.
 */
package kd.wtc.wtis.fromplugin.web.coordination;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.enums.coordination.TaskCreateStatusEnum;

/**
 * description: 业务日志列表插件
 */
public class CoordinationLogList extends HRDataBaseList {

    /**
     * 重新创建
     */
    private static final String RE_RUN = "rerun";
    /**
     * Operation key for reloading the list, invoked after a successful rerun and after the
     * "rollbackFileOnly" confirmation closes.
     */
    private static final String RE_FRESH = "refresh";
    protected static final Log log = LogFactory.getLog(CoordinationLogList.class);

    /**
     * Runs only for the rerun key. The three checks share one event, and each later check returns
     * early once an earlier one has set cancel, so at most one error path runs.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        if (RE_RUN.equals(evt.getOperationKey())) {
            ListSelectedRowCollection selectedRows = ((ListView) getView()).getSelectedRows();
            // Reloads the full log records by the selected primary keys, because the list rows do
            // not carry msgaction or taskcreatestatus.
            DynamicObject[] dataEntities = new HRBaseServiceHelper("wtis_coordinationlog").loadDynamicObjectArray(selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray());
            // Collecting into a set removes duplicates, so size greater than one means the
            // selection mixes action types.
            Set<Long> msgActionIdSet = Arrays.stream(dataEntities).map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "msgaction")).collect(Collectors.toSet());

            // Rejects a mixed selection containing 1210 or 1110. For example, {1210, 1300} is
            // cancelled, while {1300, 1400} passes this check.
            multiMsgActionCheck(evt, msgActionIdSet);

            // Counts per record, not per type, so two 1210 logs pass the mixed check but are
            // cancelled here.
            onboardAndQuitBatchOpCheck(evt, dataEntities);

            // 1210L: 撤回入职
            if (msgActionIdSet.contains(1210L)) {
                // Once the checks above pass, the selection is exactly one 1210 log, so the
                // pre-check can use the first entity.
                onboardPreCheck(evt, dataEntities, 1210L);
                // The click is always cancelled for this action type. The rerun itself is started
                // later from closedCallBack once the discard page returns "success".
                evt.setCancel(true);
            }

            // 1110L: 撤回离职
            if (msgActionIdSet.contains(1110L)) {
                onboardPreCheck(evt, dataEntities, 1110L);
                evt.setCancel(true);
            }
        }
    }

    /**
     * @param evt          事件
     * @param dataEntities 选中行
     * @param rollbackId   业务日志动作ID
     * @description 撤回入职、撤回离职重新创建前校验，校验通过时弹出废弃确认页面
     */
    private void onboardPreCheck(BeforeItemClickEvent evt, DynamicObject[] dataEntities, long rollbackId) {
        // Skips when an earlier check failed. It also stops the 1110 call from running again after
        // the 1210 branch has already set cancel.
        if (evt.isCancel()) {
            return;
        }
        // Only the first entity is used, which relies on the batch checks having reduced the
        // selection to one log.
        DynamicObject logDynamicObject = dataEntities[0];
        TranChangeWrapper tranChangeWrapper = CoordinationHelper.getInstance().initTranChangeWrapper(logDynamicObject);
        // The pre-check and discard page run only when the log's task status is not the SUCCESS
        // code. Otherwise nothing is shown, and the caller still cancels the click.
        if (!TaskCreateStatusEnum.SUCCESS.getCode().equals(logDynamicObject.get("taskcreatestatus"))) {
            CoordinationHelper.getInstance().coordinationPreCreateTaskCheck(logDynamicObject, tranChangeWrapper);
            String errTipsType = tranChangeWrapper.getCreateTaskErrTipsType();
            // A switch on a null String throws NullPointerException, so a missing type is mapped
            // to "" and falls through to default.
            errTipsType = errTipsType == null ? "" : errTipsType;
            switch (errTipsType) {
                case "0":
                    getView().showErrorNotification(tranChangeWrapper.getCreateErrMsg());
                    break;
                case "1":
                    getView().showTipNotification(tranChangeWrapper.getCreateErrMsg());
                    break;
                case "2":
                    getView().showConfirm(tranChangeWrapper.getCreateErrMsg(), MessageBoxOptions.OK);
                    break;
                // Reached when the pre-check reports no blocking type ("0" error, "1" tip, "2"
                // OK-only confirm); only then is the discard page prepared.
                default:

                    DynamicObject attFileDy = CoordinationHelper.getInstance().initCurrentAttFile(tranChangeWrapper);
                    log.info("CoordinationLogListPersonid:{}",WTCDynamicObjectUtils.getBaseDataId(attFileDy, "person"));
                    // Without a current attendance file there is nothing to discard, so the user
                    // gets a tip and no page opens.
                    if (attFileDy == null) {
                        getView().showTipNotification(AttFileKDString.noFile());
                        return;
                    }

                    if (1210L == rollbackId || 1110L == rollbackId) {
                        // Stores the current file's boid in the page cache so that it is available
                        // to later steps in the same view.
                        getView().getPageCache().put("attfileid", String.valueOf(attFileDy.getLong("boid")));
                        List<DynamicObject> attFileList = CoordinationHelper.getInstance().getEmployeeFileDyList(tranChangeWrapper, null);
                        if (WTCCollections.isNotEmpty(attFileList)) {
                            // Several file versions can share a boid, so distinct keeps one entry
                            // per file.
                            List<Long> boIdList = attFileList.stream().map(dy -> dy.getLong("boid")).distinct().collect(Collectors.toList());
                            // Pre-seeds an empty list for every boid, because addResultMsg and the
                            // contains check below call get without a null check.
                            Map<Long, List<String>> resultMsgMap = Maps.newHashMapWithExpectedSize(boIdList.size());
                            for (Long boId : boIdList) {
                                resultMsgMap.put(boId, new ArrayList<>());
                            }
                            // Onboarding withdrawal opens the discard page with every boid and no
                            // warnings. If the employee file list is empty, no page opens for
                            // either action.
                            if (1210L == rollbackId) {
                                AttFileHelper.genShowDiscardConfirmPageByBusinessData(Collections.singletonList(attFileDy), resultMsgMap,
                                        boIdList, this, getView(), rollbackId);
                                return;
                            }
                            //过滤只校验当前人员
                            boIdList.removeIf(e -> !e.equals(attFileDy.getLong("boid")));
                            // Warnings are computed only for the current file's boid. Other boids
                            // were removed above and so never reach the page.
                            getQuitRollBackWarnMsg(Collections.singletonList(attFileDy), boIdList, resultMsgMap);
                            AttFileHelper.genShowDiscardConfirmPageByBusinessData(Collections.singletonList(attFileDy), resultMsgMap,
                                    boIdList, this, getView(), rollbackId);
                        }
                    }
            }
        }
    }


    /**
     * description: 获取离职撤销时提示信息，写入resultMsgMap
     *
     * @param dataEntities  离职当前档案数据
     * @param boIdList      参与提示的档案boid
     * @param resultMsgMap  提示信息Map
     */
    private void getQuitRollBackWarnMsg(List<DynamicObject> dataEntities, List<Long> boIdList, Map<Long, List<String>> resultMsgMap) {
        // Builds warnings in two stages: a period-lock warning, then a pushed-data warning. Both
        // are appended in display order to the boid's list in resultMsgMap.
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(new ArrayList<>(boIdList));
        // Only entries with a lock date are kept. toMap has no merge function here, so two state
        // records with the same file boid throw IllegalStateException.
        Map<Long, Date> checkBoIdLockDateMap = attStateInfoBOS.stream().filter(i -> i.getLockTo() != null).collect(Collectors.toMap(AttStateInfoBO::getFileBoid, AttStateInfoBO::getLockTo));
        HashSet<Long> boIdSet = new HashSet<>(boIdList);
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setBeCurrent(true);
        attFileQueryParam.setSetBoIds(boIdSet);
        attFileQueryParam.setProperties("boid,enddate,number");
        List<DynamicObject> checkFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // Keeps the first file when a boid repeats, so a duplicate does not fail the map.
        Map<Long, DynamicObject> checkFileMap = checkFileList.stream().collect(Collectors.toMap(dy -> dy.getLong("boid"), Function.identity(), (a, b) -> a));
        List<Date> dates = checkFileList.stream().map(dy -> dy.getDate("enddate")).collect(Collectors.toList());
        // The earliest and latest end dates, truncated to midnight, bound the period query. With
        // no files, it falls back to the history helper's minimum and maximum end dates.
        Date minEndDate = WTCDateUtils.getZeroDate(dates.stream().min(Date::compareTo).orElseGet(WTCHisServiceHelper::getMinEndDate));
        Date maxEndDate = WTCDateUtils.getZeroDate(dates.stream().max(Date::compareTo).orElseGet(WTCHisServiceHelper::getMaxEndDate));
        PerAttPeriodQueryParam perAttPeriodQueryParam = new PerAttPeriodQueryParam();
        perAttPeriodQueryParam.setAttFileBoIdSet(boIdSet);
        perAttPeriodQueryParam.setStartDate(minEndDate);
        perAttPeriodQueryParam.setEndDate(maxEndDate);
        List<PerAttPeriod> perAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(perAttPeriodQueryParam);
        Map<Long, List<PerAttPeriod>> checkPerAttPeriodMap = perAttPeriodList.stream().collect(Collectors.groupingBy(PerAttPeriod::getFileBoId));
        Map<Long, PerAttPeriod> attPushFileBoIdMap = Maps.newHashMapWithExpectedSize(boIdList.size());
        // Only the boid equal to the first entity's boid is examined; any other boid in the set is
        // skipped.
        for (Long fileBoId : boIdSet) {
            if (!fileBoId.equals(dataEntities.get(0).getLong("boid"))){
                continue;
            }
            List<PerAttPeriod> checkPerAttPeriodList = checkPerAttPeriodMap.get(fileBoId);
            if (WTCCollections.isNotEmpty(checkPerAttPeriodList)) {
                DynamicObject checkFile = checkFileMap.get(fileBoId);
                Date endDate = checkFile.getDate("enddate");
                // Selects a period containing the file end date, inclusive at both ends. For
                // example, an end date of 15 Mar matches a 1 Mar–31 Mar period, and so does an end
                // date of exactly 31 Mar.
                Optional<PerAttPeriod> matchingPeriod = checkPerAttPeriodList.stream().filter(d -> d.getPerAttBeginDate().compareTo(endDate) <= 0 &&
                        d.getPerAttEndDate().compareTo(endDate) >= 0).findAny();
                if (matchingPeriod.isPresent()) {
                    PerAttPeriod perAttPeriod = matchingPeriod.get();
                    // 若锁定日期不早于考勤期间开始日期，追加警告提示
                    Date perAttBeginDate = perAttPeriod.getPerAttBeginDate();
                    Date lockDate = checkBoIdLockDateMap.get(fileBoId);
                    // Warns when the lock reaches the period start. For example, a lock to 10 Mar
                    // against a period starting 1 Mar gives 10 ≥ 1, so the notice header and lock
                    // message are added.
                    if (lockDate != null && lockDate.compareTo(perAttBeginDate) >= 0) {
                        addResultMsg(resultMsgMap, fileBoId, AttFileKDString.pleaseNotice());
                        addResultMsg(resultMsgMap, fileBoId, "\n");
                        addResultMsg(resultMsgMap, fileBoId, AttFileKDString.rollbackAttPeriodLockCoordination(perAttPeriod.getPerAttPeriodName()));
                        addResultMsg(resultMsgMap, fileBoId, "\n");
                    }
                    // The matched period is recorded even without a lock, so the pushed-data check
                    // below still covers this file.
                    attPushFileBoIdMap.put(fileBoId, perAttPeriod);
                }
            }
        }
        if (WTCCollections.isNotEmpty(attPushFileBoIdMap)) {
            // Calls the wtc/wtis IPayAttDataService queryPushData service with the file boids,
            // "id" and the matching attendance period ids. The result is cast to a map from file
            // boid to pushed rows.
            Map<Long, List<DynamicObject>> attPushData = (Map<Long, List<DynamicObject>>) WTCServiceHelper.invokeBizService("wtc", "wtis",
                    "IPayAttDataService", "queryPushData",
                    new Object[]{new ArrayList<>(attPushFileBoIdMap.keySet()), "id",
                            attPushFileBoIdMap.values().stream().map(PerAttPeriod::getAttPeriodId).collect(Collectors.toList())});
            if (log.isInfoEnabled()) {
                log.info("queryPushData:{},{},attPushData:{}", attPushFileBoIdMap.keySet(), attPushFileBoIdMap.values(), attPushData);
            }
            if (WTCCollections.isNotEmpty(attPushData)) {
                attPushFileBoIdMap.forEach((fileBoId, perAttPeriod) -> {
                    if (attPushData.get(fileBoId) != null) {
                        // The notice header is added once per boid. If the lock warning already
                        // added it, only the push message is appended; otherwise header, newline
                        // and message are added.
                        if (resultMsgMap.get(fileBoId).contains(AttFileKDString.pleaseNotice())) {
                            addResultMsg(resultMsgMap, fileBoId, AttFileKDString.discardAttPushCoordinationMsg(perAttPeriod.getPerAttPeriodName()));
                        } else {
                            addResultMsg(resultMsgMap, fileBoId, AttFileKDString.pleaseNotice());
                            addResultMsg(resultMsgMap, fileBoId, "\n");
                            addResultMsg(resultMsgMap, fileBoId, AttFileKDString.discardAttPushCoordinationMsg(perAttPeriod.getPerAttPeriodName()));
                        }
                    }
                });
            }
        }
    }

    /**
     * description: addMsg
     *
     * @param resultMsgMap 返回消息Map
     * @param boid         key
     * @param msg          消息累加
     */
    private void addResultMsg(Map<Long, List<String>> resultMsgMap, Long boid, String msg) {
        // The list is changed in place, so the put stores the same list again. A boid that was not
        // pre-seeded causes a NullPointerException on add.
        List<String> msgList = resultMsgMap.get(boid);
        msgList.add(msg);
        resultMsgMap.put(boid, msgList);
    }

    /**
     * description: 撤回入职、撤回离职不支持批量重新创建校验
     *
     * @param evt          操作事件
     * @param dataEntities 选中行
     */
    private void onboardAndQuitBatchOpCheck(BeforeItemClickEvent evt, DynamicObject[] dataEntities) {
        if (!evt.isCancel()) {
            // Counts each record separately, so duplicates of one action type are caught even
            // though the action-id set holds them as one.
            long onboardRollBackCount = Arrays.stream(dataEntities).filter(dy -> 1210L == WTCDynamicObjectUtils.getBaseDataId(dy, "msgaction")).count();
            long quitRollBackCount = Arrays.stream(dataEntities).filter(dy -> 1110L == WTCDynamicObjectUtils.getBaseDataId(dy, "msgaction")).count();
            // Both checks can fire, but the caller's checks leave at most one of these counts
            // above zero.
            if (onboardRollBackCount > 1){
                getView().showErrorNotification(ResManager.loadKDString("不支持批量撤回入职，请重新选择数据。",
                        "CoordinationLogReCreateValidator_4", "wtc-wtis-opplugin",new Object[0]));
                evt.setCancel(true);
            }
            if (quitRollBackCount > 1){
                getView().showErrorNotification(ResManager.loadKDString("不支持批量撤回离职，请重新选择数据。",
                        "CoordinationLogReCreateValidator_5", "wtc-wtis-opplugin",new Object[0]));
                evt.setCancel(true);
            }
        }
    }

    /**
     * 包含多种数据时不允许批量操作
     *
     * @param evt           操作事件
     * @param msgActionIdSet 处理后的动作id set集合
     */
    private void multiMsgActionCheck(BeforeItemClickEvent evt, Set<Long> msgActionIdSet) {
        // Only mixed selections that include 1210 or 1110 are cancelled; a set of one id, or mixed
        // ids without these two, passes.
        if (msgActionIdSet.size() > 1) {
            if (msgActionIdSet.contains(1210L)) {
                getView().showErrorNotification(ResManager.loadKDString("选中记录包含多种业务操作类型，请单独操作“撤回入职”类型的业务日志。",
                        "CoordinationLogReCreateValidator_0", "wtc-wtis-opplugin", new Object[0]));
                evt.setCancel(true);
            }
            if (msgActionIdSet.contains(1110L)) {
                getView().showErrorNotification(ResManager.loadKDString("选中记录包含多种业务操作类型，请单独操作“撤回离职”类型的业务日志。",
                        "CoordinationLogReCreateValidator_1", "wtc-wtis-opplugin", new Object[0]));
                evt.setCancel(true);
            }
        }
    }

    /**
     * Handles the rerun result: on success it shows a tip or confirmation and refreshes, and on
     * failure it reloads the list data.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if (afterDoOperationEventArgs.getOperateKey().equals(RE_RUN)) {
            if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
                // A non-empty "rollbackFileOnly" variable from the operation replaces the success
                // message with a confirmation. The refresh then waits for that box to close.
                String msgTip = (String) source.getOption().getVariables().get("rollbackFileOnly");
                if (WTCStringUtils.isNotEmpty(msgTip)) {
                    getView().showConfirm(msgTip, MessageBoxOptions.OK, new ConfirmCallBackListener("rollbackFileOnly", this));
                } else {
                    getView().showSuccessNotification(ResManager.loadKDString("创建成功", "CoordinationLogList_1", "wtc-wtis-fromplugin", new Object[0]));
                    getView().invokeOperation(RE_FRESH);
                }
            } else {
                // On failure only the list control's data is reloaded, without the success
                // notification.
                BillList billList = this.getControl("billlistap");
                billList.refreshData();
            }
        }
    }


    /**
     * A "rerun" callback starts the operation again only on Yes. "rollbackFileOnly" refreshes
     * whatever button closed the box.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if (RE_RUN.equals(messageBoxClosedEvent.getCallBackId())) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                // 重新创建
                getView().invokeOperation(RE_RUN);
            }
        }
        if ("rollbackFileOnly".equals(messageBoxClosedEvent.getCallBackId())) {
            //确认提示后刷新列表
            getView().invokeOperation(RE_FRESH);
        }
    }

    /**
     * The "discard" page returns "success" on confirmation. Any other return value leaves the
     * cancelled rerun unstarted.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("discard".equals(actionId)) {
            Object returnData = closedCallBackEvent.getReturnData();
            // Puts a "discard" marker in the page cache before invoking rerun, so the marker is
            // available once the operation runs.
            if ("success".equals(returnData)) {
                getView().getPageCache().put("discard", "btnok");
                getView().invokeOperation(RE_RUN);
            }
        }
    }
}
