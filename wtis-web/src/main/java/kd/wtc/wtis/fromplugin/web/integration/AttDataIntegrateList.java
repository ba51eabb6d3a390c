/*
 * Backs the list of attendance-data integration tasks loaded from wtis_payattpushtask. It shows
 * only tasks with at least one successfully generated person, newest first. After a push it checks
 * the single selected task and caches its id, version, special set and data-source flag in the
 * page cache. It may show a storage-date confirmation, then a push-scope confirmation; when that
 * closes, it builds job parameters from the cache and dispatches a realtime background job. After
 * a withdraw it validates the selection, reserves task ids in a task-id cache kept by
 * IntegrationService (which push also checks), recalls the reserved tasks, releases the ids and
 * shows the outcome. Hyperlink clicks open a detail page on the tab matching the clicked column.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtis.business.punchcarddata.WTISSystemParamQueryUtil;
import kd.wtc.wtis.business.web.attdataintegrate.AttDataGenerateHelper;
import kd.wtc.wtis.business.web.attdataintegrate.AttDataIntegrateHelper;
import kd.wtc.wtis.business.web.attdataintegrate.SeeAttDataHelper;
import kd.wtc.wtis.common.constants.AttDataIntegrateConstants;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;
import kd.wtc.wtis.fromplugin.web.integration.commom.IntegrationService;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class AttDataIntegrateList extends HRDataBaseList {


    private static final Log LOG = LogFactory.getLog(AttDataIntegrateList.class);

    /**
     * Loads the task rows behind the list; push and withdraw both look up the selected primary
     * keys here.
     */
    private static HRBaseServiceHelper attDataGenerateServiceHelper =new HRBaseServiceHelper("wtis_payattpushtask");

    /**
     * Detail rows of a task, matched on number equal to the task version; read only by the
     * special-set D storage-date check.
     */
    private static HRBaseServiceHelper attDataInfoServiceHelper = new HRBaseServiceHelper("wtis_payattdatainfo");

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);

        //过滤出存有成功考勤人员数的数据
        QFilter filter = new QFilter("succeedattperson", ">",0);
        // Rows whose succeedattperson is zero are hidden, so every listed task has at least one
        // generated person.
        setFilterEvent.getQFilters().add(filter);
        // Newest created rows come first, and ties are ordered by the most recent modification.
        setFilterEvent.setOrderBy("createtime desc,modifytime desc");

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        String operateKey=afterDoOperationEventArgs.getOperateKey();

        IListView listView = (IListView)this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // This returns for any operation key before the database is read, since push and withdraw
        // both need at least one selected row.
        if(selectedRows.isEmpty()){
            return;
        }
        //选中的行
        List<Object> idList=Lists.newArrayListWithExpectedSize(selectedRows.size());
        for (ListSelectedRow selectedRow : selectedRows) {
            idList.add(selectedRow.getPrimaryKeyValue());
        }
        //获取流水号表中的那一行数据
        DynamicObject[] attDatas = attDataGenerateServiceHelper.loadDynamicObjectArray(new QFilter("id", "in",idList).toArray());
        //推送
        if("push".equals(operateKey)){
            // If none of the selected ids load, the push ends without any message.
            if(attDatas==null||attDatas.length==0) {return;}

            // A push works on exactly one task; selecting two rows makes idList size 2 and stops
            // here even if both load.
            if(!(idList.size()==1&&attDatas.length==1)){
                //只能选择一条数据
                getView().showTipNotification(IntegrationKDString.pushSingleError());
                return;
            }

            DynamicObject attData =attDatas[0];
            //判断是否可以推送
            if (!checkPush(attData )) {
                return;
            }

            // Filled by getErrorStorageDateAttfile with the distinct attendance-person ids of the
            // checked details; its size is shown as allAttfileNum in the storage confirmation.
            List<Object> allAttfileBid = Lists.newArrayListWithExpectedSize(16);
            // 判断考勤人员是否存在未封存或封存为开始的考勤期间去判断是否存在非正常业务状态的结算单判断规则是否有D特殊集
            Set<Object> attfileErrorIdSet = getErrorStorageDateAttfile(attData, allAttfileBid);

            // These cache entries must be written before either dialog opens, because
            // builtParamsMap reads them back only when the scope dialog closes.
            getPageCache().put(AttDataIntegrateConstants.TASK_ID,String.valueOf(idList.get(0)));

            getPageCache().put(AttDataIntegrateConstants.TASK_VERSION,attData.getString("version"));

            //判断特殊集
            getPageCache().put("specialset",attData.getString("integrationrule.specialset"));

            // Stores "2" only when the rule data source is "A" and the IS_SUM_COMP flag is false;
            // for example, source "A" with the flag true, or any other source, stores "1".
            getPageCache().put(AttDataIntegrateConstants.INTEGRATIONRULE_DATASOURCE, (HRStringUtils.equals(attData.getString(AttDataIntegrateConstants.INTEGRATIONRULE_DATASOURCE), "A") && !attData.getBoolean(AttDataIntegrateConstants.IS_SUM_COMP)) ? "2" : "1");

            // 设置存储日期存在异常的人员列表
            if (! WTCCollections.isEmpty(attfileErrorIdSet)) {
                // The ids are joined with commas, so a set holding 101 and 205 becomes "101,205"
                // or "205,101", since set order is not fixed.
                String attFileErrIdSet = StringUtils.join(Lists.newArrayList(attfileErrorIdSet), ",");
                getPageCache().put(AttDataIntegrateConstants.ATTFILE_ERR_IDSET_STR, attFileErrIdSet);
                openStorageConfirm(attFileErrIdSet, allAttfileBid);
            } else {
                // Overwriting with null keeps an error list left by an earlier push on this page
                // out of the next job's parameters.
                getPageCache().put(AttDataIntegrateConstants.ATTFILE_ERR_IDSET_STR, null);
                openPushScopeConfirm();
            }

        }
        else  if("withdraw".equals(operateKey)){
            //撤回
            if(!checkWithDraw(attDatas)){
                return;
            }
            // Runs only after checkWithDraw accepted the whole selection.
            withDraw(attDatas);


        }


    }

    /**
     * 获取查询结算单存储时间和考勤人员与计薪方案的维度存在异常的考勤人员
     *
     * @param attData
     * @return 存在异常的考勤人员
     */
    private Set<Object> getErrorStorageDateAttfile(DynamicObject attData,List<Object> allAttfileBid) {
        // 考勤人员与计薪方案的维度
        Set<Object> attfileErrorId = Sets.newHashSetWithExpectedSize(16);
        // 判断流水号的特殊集是否是D
        boolean isExistSpecalD = isExistSpecal(attData, AttDataIntegrateConstants.SPECIAL_SET_D);

        // Without special set D no storage-date check runs, and the empty set sends the push
        // straight to the scope confirmation.
        if (isExistSpecalD) {
            // 查询出的考勤信息和计薪方案 查询条件为流水号和成功状态
            QFilter filter = new QFilter("number", "=", attData.getString("version"));
            // Only details whose generation status equals GENSTATU_ONE are checked.
            filter.and(new QFilter("generstatus", "=", AttDataIntegrateConstants.GENSTATU_ONE));
            DynamicObject[] attDataDets = attDataInfoServiceHelper.queryOriginalArray(
                "settleinfo,attfilebase,sealopertime", filter.toArray());
            // With no matching details there is no one to flag, and allAttfileBid stays empty.
            if (ArrayUtils.isEmpty(attDataDets)) {
                return attfileErrorId;
            }
            // 查询所有人计薪方案的结算单
            HRBaseServiceHelper settleInfoServiceHelper = new HRBaseServiceHelper("wtte_settleinfo");
            // Each detail contributes its settle-info id, and repeated ids do no harm inside the
            // IN filter.
            QFilter idfilter = new QFilter("id", "in",
                Arrays.asList(attDataDets).stream().map(ob -> ob.getLong("settleinfo")).collect(Collectors.toList()));
            DynamicObject[] settleInfos = settleInfoServiceHelper.queryOriginalArray("id,busstatus,storagedate",
                new QFilter[] {idfilter});
            // If no settle info rows come back, every person is flagged, since a missing settle
            // record counts as an error.
            if (settleInfos != null) {
                // Settle records are keyed by id so that each detail can find its own record.
                // Details are grouped by attendance person so that a person is flagged at most
                // once.
                Map<Long, List<DynamicObject>> settleInfosMap = Arrays.asList(settleInfos).stream()
                    .collect(Collectors.groupingBy(ob -> ob.getLong("id")));
                Map<Long, List<DynamicObject>> attfileDeatilMap = Arrays.asList(attDataDets).stream()
                    .collect(Collectors.groupingBy(ob -> ob.getLong("attfilebase.id")));

                // This collects every checked person, flagged or not, which gives the total shown
                // in the confirmation.
                allAttfileBid.addAll(attfileDeatilMap.keySet());
                builtAttfileErrorIds(attfileDeatilMap, attfileErrorId, settleInfosMap);
            }
        }

        return attfileErrorId;

    }

    /**
     * 打开存储日期错误的考勤人员校验数据
     * 
     * @param attfileErrorIdSet
     * @param allAttfileBid
     */
    private void openStorageConfirm(String attfileErrorIdSet, List<Object> allAttfileBid) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(AttDataIntegrateConstants.PAGE_WTIS_STORAGE_CONFIRM);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam(AttDataIntegrateConstants.ATTFILE_ERR_IDSET_STR, attfileErrorIdSet);
        formShowParameter.setCustomParam("allAttfileNum", String.valueOf(allAttfileBid.size()));
        // The action id equals the form id, and closedCallBack matches it to open the scope dialog
        // when the return value is "success".
        formShowParameter.setCloseCallBack(new CloseCallBack(this, AttDataIntegrateConstants.PAGE_WTIS_STORAGE_CONFIRM));
        getView().showForm(formShowParameter);
    }

    /**
     * 构建存在异常的考勤人员
     * 
     * @param attfileDeatilMap
     * @param attfileErrorId
     * @param settleInfosMap
     */
    private void builtAttfileErrorIds(Map<Long, List<DynamicObject>> attfileDeatilMap, Set<Object> attfileErrorId,
        Map<Long, List<DynamicObject>> settleInfosMap) {
        // 分组考勤人员
        for (Map.Entry<Long, List<DynamicObject>> detail : attfileDeatilMap.entrySet()) {

            // 判断该条考勤人员是否满足校验条件
            for (DynamicObject dynamicObject : detail.getValue()) {
                // 考勤人员
                Object attfileId = dynamicObject.get("attfilebase");
                // 取出某个计薪方案对应的结算单
                List<DynamicObject> settleDynamicObjectList = settleInfosMap.get(dynamicObject.getLong("settleinfo"));
                // 结算单为空 存储日期为null
                if (WTCCollections.isEmpty(settleDynamicObjectList)) {
                    // A detail with no settle record flags its person, and the break skips that
                    // person's remaining details because one failure is enough.
                    attfileErrorId.add(attfileId);
                    break;
                }
                // The query filters by id and grouping is by id, so element 0 is the record used.
                DynamicObject settleDynamicObject = settleDynamicObjectList.get(0);
                String busStatus = settleDynamicObject.getString("busstatus");
                Date sealOperTime = dynamicObject.getDate("sealopertime");
                Date storageDate = settleDynamicObject.getDate("storagedate");
                // 非正常状态
                // 结算单实际存储日期非空并且存储日期和封存日期相同
                if (!HRStringUtils.equals(busStatus, "0") && this.isMatchOperTime(sealOperTime, storageDate)) {
                    // A detail passes only when the settle status is not "0" and sealopertime
                    // equals storagedate. The loop then moves on to the person's next detail.
                    continue;
                }
                // Any other case flags the person, for example status "0", a null date or dates
                // that differ.
                attfileErrorId.add(attfileId);
                break;
            }
        }

    }

    /**
     * 判断结算单实际存储日期是否与封存日期相等
     * 
     * @param sealOperTime
     * @param storageDate
     * @return
     */
    private boolean isMatchOperTime(Date sealOperTime, Date storageDate) {
        // 结算单实际存储日期和封存日期相同
        if (sealOperTime != null && storageDate != null) {
            // compareTo works to the millisecond, so two dates on the same day but at different
            // times do not match; a null on either side also counts as no match.
            if (sealOperTime.compareTo(storageDate) != 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * @return
     * @Description 判断流水号是否存在特殊规则
     */
    private boolean isExistSpecal(DynamicObject attData, String matchValue) {
        String matchStr = attData.getString("integrationrule.specialset");
        // This is a substring test, so any special set string containing the value matches; a null
        // special set gives false.
        return StringUtils.contains(matchStr, matchValue);
    }

    /**
     * Opens the push-scope dialog modally. Its return value becomes pushType in closedCallBack,
     * and a null return dispatches no job.
     */
    private void openPushScopeConfirm(){
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(AttDataIntegrateConstants.PAGE_WTIS_PUSHCONFIRM);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(this,AttDataIntegrateConstants.PAGE_WTIS_PUSHCONFIRM));
        getView().showForm(formShowParameter);
    }


    /**
     * 校验撤回操作的合法性
     */
    private boolean checkWithDraw(DynamicObject[] attDatas) {
        int stayNum=0,inProgressNum=0;
        // This stays null unless some row has status B or C, so the zero-success check below
        // applies only when such a row exists.
        Integer successNum=null;
        long creatorId;
        long currentUserId= UserServiceHelper.getCurrentUserId();
        for (DynamicObject attData : attDatas) {
            creatorId=attData.getLong("creator.id");
            // A single row created by another user rejects the whole selection.
            if(creatorId != currentUserId){
                //不是当前用户创建，不允许撤回
                getView().showErrorNotification(IntegrationKDString.drawMySelfIntegrate());
                return false;
            }

            String integrateStatus=attData.getString("integratestatus");
            if(HRStringUtils.equals("B", integrateStatus)|| HRStringUtils.equals("C", integrateStatus)){
                if(successNum==null){
                    successNum=0;
                }
                // Sums insuccessnum over the B and C rows. For example, C rows with 3 and 0 give 3
                // and pass, while two C rows with 0 each give 0 and are stopped below.
                successNum+=attData.getInt("insuccessnum");
            }
            if("B".equals(integrateStatus)){//进行中
                inProgressNum++;
            }else if("A".equals(integrateStatus)){//暂存
                stayNum++;
            }

        }
        // A selection made only of A rows, only of B rows, or only of A and B rows returns false
        // with the same tip. A selection of rows A, B and C passes all three checks.
        if(stayNum==attDatas.length){
            //所有均为暂存的数据，不需要撤回
            getView().showTipNotification(IntegrationKDString.withDrawOfSuccess());
            return false;
        }
        if(inProgressNum==attDatas.length){
            //所有均为进行中的数据，不需要撤回
            getView().showTipNotification(IntegrationKDString.withDrawOfSuccess());
            return false;
        }

        if(stayNum!=0&&inProgressNum!=0&&(stayNum+inProgressNum==attDatas.length)){
            //均为暂存和进行中的数据，不需要撤回
            getView().showTipNotification(IntegrationKDString.withDrawOfSuccess());
            return false;
        }

        if (successNum!=null&&successNum==0){
            //成功的考勤人员数量为0,不需要撤回
            getView().showTipNotification(IntegrationKDString.withDrawOfSuccess());
            return false;
        }
        return true;
    }

    /**
     * 撤回
     */
    private void withDraw(DynamicObject[] attDatas){
        // Collects C-status tasks with zero successes; these cannot be recalled and are later
        // named in the partial notice.
        List<Long> canNotDrawList=Lists.newArrayListWithExpectedSize(attDatas.length);
        //数据库中所有待撤回的任务id
        List<Long> taskIds=getTaskIds(attDatas, canNotDrawList);

        // Ids already in this cache belong to a withdrawal that is still running.
        List<Long> cacheList = IntegrationService.getInstance().getCacheList();
        LOG.info("AttDataIntegrateList_withDraw_cache:{}", SerializationUtils.toJsonString(cacheList));

        //需要撤回的数据中有正在撤回的任务id
        List<Long> commonList=Lists.newArrayListWithExpectedSize(attDatas.length);

        Set<Long> newAddSet=Sets.newHashSetWithExpectedSize(attDatas.length);

        //比较过后将新的id加入缓存
        dealCommonNUmber(taskIds,cacheList,commonList,newAddSet);

        //更新缓存
        IntegrationService.getInstance().refreshCache(cacheList);

        // If every recallable id was already cached, nothing is left to do. An empty taskIds also
        // ends here, because 0 equals 0.
        if(commonList.size()==taskIds.size()){
            //全部正在撤回
            LOG.info("AttDataIntegrateList_withDraw_all_not_withddraw");
            getView().showSuccessNotification(IntegrationKDString.allWithDraw());
            return;
        }

        //所有不能撤回的单子
        canNotDrawList.addAll(commonList);

        // isAll stays true only when every selected C task was reserved by this call, and it
        // decides whether the closing process notice appears.
        boolean isAll=true;
        //有不能撤回（成功和部分撤回的数据为0，或者存在缓存中），给出提示
        if(!canNotDrawList.isEmpty()){
            isAll=false;
            // The versions of all tasks that cannot be withdrawn are joined with "、" into one
            // message.
            String msg=SeeAttDataHelper.getInstance().getVersionByTaskId(canNotDrawList).stream().collect(Collectors.joining("、"));
            getView().showSuccessNotification(IntegrationKDString.partWithDraw(msg));
        }

        //转菊花
        getView().showLoading(new LocaleString("loading"));

        List<Long> canNotRecallList = new ArrayList<>(10);
        List<Long> allFailOrWithdrawList = new ArrayList<>(10);

        // Keyed by task id as a string; these maps hold the recalled and failed file-row id lists
        // that the result page shows.
        Map<String,Object> successMap=Maps.newHashMapWithExpectedSize(attDatas.length);
        Map<String,Object> failMap=Maps.newHashMapWithExpectedSize(attDatas.length);

        //已经撤回然后需要从缓存中删除的id
        Set<Long> removeSet=Sets.newHashSetWithExpectedSize(attDatas.length);

        // Only tasks reserved by this call in newAddSet are recalled, so ids held by another
        // withdrawal are skipped here.
        dealWithDraw(attDatas, allFailOrWithdrawList, newAddSet, canNotRecallList, successMap, failMap, removeSet);

        // The cache is re-read before ids are removed, so it keeps whatever it currently holds
        // except the ids this call finished.
        List<Long> newCacheList = IntegrationService.getInstance().getCacheList();
        List<Long> endCacheList=Lists.newArrayListWithExpectedSize(newCacheList.size());
        for(Long taskId :newCacheList){
            if(!removeSet.contains(taskId)){
                endCacheList.add(taskId);
            }
        }
        //更新缓存
        IntegrationService.getInstance().refreshCache(endCacheList);
        LOG.info("AttDataIntegrateList_withDraw_endcache:{}", SerializationUtils.toJsonString(endCacheList));
        //转菊花结束
        getView().hideLoading();

        //成功撤回或部分撤回的为0，不显示结果页面
        dealWithAllFailOrWithdraw(allFailOrWithdrawList);

        // The result page opens only if at least one task went through the recall call.
        if(!successMap.isEmpty()){
            //打开撤回结果页面
            IntegrationService.getInstance().openResultView(successMap, failMap, getView(), "1");
        }

        // Shown only when no task was left out of this withdrawal.
        if(isAll){
            getView().showSuccessNotification(IntegrationKDString.processWithDraw());
        }

    }

    /**
     * 校验推送操作的合法性
     */
    private boolean checkPush(DynamicObject attData) {
        // All problems are collected and shown together in one tip, rather than stopping at the
        // first.
        List<String> errMsg = Lists.newArrayListWithExpectedSize(16);
        long currentUserId = UserServiceHelper.getCurrentUserId();
        String version = attData.getString("version");
        long creatorId = attData.getLong("creator.id");

        if (creatorId != currentUserId) {
            // 不能处理不是由自己生成的流水号
            errMsg.add(IntegrationKDString.pushMySelfIntegrate(version));
        }

        // A task whose id is in the withdraw cache cannot be pushed.
        List<Long> cacheList = IntegrationService.getInstance().getCacheList();
        Long taskId = attData.getLong("id");

        // 数据在缓存中
        if (cacheList.contains(taskId)) {
            errMsg.add(IntegrationKDString.pushCom(version));
        }

        String integrateBusStatus = attData.getString(AttDataIntegrateConstants.INTEGRATEBUSSTATUS);

        // A RUNNING task may be pushed again once the push lapse has passed. Statuses other than
        // RUNNING and NOTEXECUTE are always rejected.
        if (AttDataIntegrateConstants.RUNNING.equals(integrateBusStatus)) {
            // 上次推送时间加上推送间隔（单位分） 不小于当前时间时 不允许触发
            Date lastPushTime = attData.getDate(AttDataIntegrateConstants.LAST_PUSH_TIME);
            int pushLapse = WTISSystemParamQueryUtil.getPushLapse();

            // For example, a last push at 10:00 with a 5-minute lapse gives 10:05: up to and
            // including 10:05 the push is refused, and after it the push is allowed. A missing
            // last push time skips the wait.
            if (lastPushTime!=null && HRDateTimeUtils.addMinute(lastPushTime, pushLapse).compareTo(HRDateTimeUtils.getNowDateTime()) >= 0) {
                // 每【X】分钟才能触发一次同步
                errMsg.add(IntegrationKDString.resetPushSplit(version, pushLapse));
            }

        } else if (!AttDataIntegrateConstants.NOTEXECUTE.equals(integrateBusStatus)) {
            errMsg.add(IntegrationKDString.pushCom(version));
        }
        if (!WTCCollections.isEmpty(errMsg)) {
            // The messages appear as a single tip, one per line.
            getView().showTipNotification(getErrorMsg(errMsg));
            return false;
        }
        return true;

    }

    /**
     * 保存错误信息
     *
     * @param errorMsgList
     * @return
     */
    private String getErrorMsg(List<String> errorMsgList) {
        StringBuilder msg = new StringBuilder();
        for (String errorMsg : errorMsgList) {
            // Every message, including the last, ends with CRLF.
            msg.append(errorMsg).append("\r\n");
        }
        return msg.toString();
    }


    /**
     * Recalls each selected task that has status C and was reserved in newAddSet, sorting the
     * outcomes into the caller's lists, maps and removal set.
     */
    private void dealWithDraw(DynamicObject[] attDatas, List<Long> allFailOrWithdrawList, Set<Long> newAddSet, List<Long> canNotRecallList, Map<String, Object> successMap, Map<String, Object> failMap, Set<Long> removeSet) {
        for (DynamicObject attData : attDatas) {
            String attDataNumber=attData.getString("version");
            Long taskId=attData.getLong("id");
            String integrateStatus=attData.getString("integratestatus");

            if(!"C".equals(integrateStatus) || !newAddSet.contains(taskId)){
                continue;
            }

            int inSuccessNum=attData.getInt("insuccessnum");

            // A task with zero successes is only reported, and no recall runs for it.
            if(inSuccessNum==0){
                allFailOrWithdrawList.add(taskId);
            }else{
                //推送成功的人员
                List<Long> successFileIds = getIntegrateSuccessFile(taskId);

                Map<String, List<Long>> recallAttRecordMap = AttDataIntegrateHelper.getInstance().recallAttRecord(attDataNumber, successFileIds,taskId);
                // 撤回成功的文件行ID列表
                List<Long> successFileId = recallAttRecordMap.get("successfileid");

                // The lists are serialized only when debug logging is enabled.
                if (LOG.isDebugEnabled()) {
                    LOG.info("AttDataIntegrateList afterDoOperation successFileId:{}", SerializationUtils.toJsonString(successFileId));
                }
                // A task with no recalled rows goes to canNotRecallList, yet it still gets
                // result-map entries and leaves the cache.
                if (successFileId == null || successFileId.isEmpty()) {
                    canNotRecallList.add(taskId);
                }
                // 撤回失败的文件行ID列表
                List<Long> failFileId = recallAttRecordMap.get("errorfileid");
                if (LOG.isDebugEnabled()) {
                    LOG.info("AttDataIntegrateList_afterDoOperation_failFileId:{}", SerializationUtils.toJsonString(failFileId));
                }

                successMap.put(String.valueOf(taskId), successFileId);
                failMap.put(String.valueOf(taskId), failFileId);

                // Marked for removal from the withdraw cache once the recall has run, whatever its
                // outcome.
                removeSet.add(taskId);
            }
        }
    }

    /**
     * Returns the attendance-file ids of the task's detail rows whose integrstatus equals
     * INTEGRATESTATU_TWO; these are the people handed to the recall.
     */
    private List<Long> getIntegrateSuccessFile(Long taskId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtis_payatttaskdetail");
        DynamicObject[] details = helper
                .query("integrstatus,attfileboid", new QFilter[] {new QFilter("taskid", "=", taskId)});
        // Rows in any other status are dropped before their ids are mapped.
        return Arrays.stream(details).filter(dyn -> HRStringUtils.equals(dyn.getString("integrstatus"), AttDataIntegrateConstants.INTEGRATESTATU_TWO))
                .map(dyn -> dyn.getLong("attfileboid.id")).collect(Collectors.toList());
    }

    private void dealWithAllFailOrWithdraw(List<Long> allFailOrWithdrawList) {
        if(allFailOrWithdrawList.size()>0){
            List<String> versions =SeeAttDataHelper.getInstance().getVersionByTaskId(allFailOrWithdrawList);
            StringBuilder allNumber=new StringBuilder();
            for (String number : versions) {
                allNumber.append(number).append(',');
            }
            // Versions are joined with commas and the trailing comma is removed, so "V1,V2,"
            // becomes "V1,V2".
            getView().showSuccessNotification(IntegrationKDString.failOrWithdraw(allNumber.deleteCharAt(allNumber.length() - 1).toString()));
        }
    }

    /**
     * 获取所有数据库中待撤回的数据id
     * @param attDatas
     * @param canNotDrawList
     * @return
     */
    private List<Long> getTaskIds(DynamicObject[] attDatas, List<Long> canNotDrawList) {
        List<Long> taskIds=Lists.newArrayListWithCapacity(attDatas.length);

        for (DynamicObject attData : attDatas) {
            Long taskId=attData.getLong("id");
            String integrateStatus=attData.getString("integratestatus");
            // Only status C tasks are considered; other tasks are skipped without being listed as
            // unrecallable.
            if(!"C".equals(integrateStatus)){
                continue;
            }
            int inSuccessNum=attData.getInt("insuccessnum");
            if(inSuccessNum!=0){
                taskIds.add(taskId);
            }else{
                canNotDrawList.add(taskId);
            }
        }
        return taskIds;
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // 设置列表的数据源
        args.setListDataProvider(new AttDataIntegrateListProvider());
    }

    @Override
    public void setEnableCustomSum(EnableCustomSumEvent args) {
        super.setEnableCustomSum(args);
        // Turns off the list's custom sum row.
        args.setEnableCustomSum(false);
    }

    /**
     * 比较是否有相同的数据，并将新的数据加入缓存
     * @param numberList 需要判断的taskid
     * @param cacheList  缓存集合
     * @param commonList 相同的taskid
     * @param newAddSet 新加入缓存的taskid
     */
    private void dealCommonNUmber(List<Long> numberList, List<Long> cacheList, List<Long> commonList, Set<Long> newAddSet) {
        // Changes cacheList in place: ids already present go to commonList, and new ids are
        // appended and recorded in newAddSet. If an id appears twice in numberList, its second
        // occurrence is found in the cache and counted as common.
        for(Long taskId: numberList){
            if(cacheList.contains(taskId)){
                commonList.add(taskId);
            }else{
                cacheList.add(taskId);
                newAddSet.add(taskId);
            }
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        //超链接点击事件
        args.setCancel(true);
        // The default link navigation is cancelled above, so this method alone decides which page
        // opens.
        String fieldName = args.getFieldName();
        IListView listView = (IListView)this.getView();
        ListSelectedRow baseDataListRow = listView.getCurrentSelectedRowInfo();

        Object primaryKeyValue=baseDataListRow.getPrimaryKeyValue();
        // The task is reloaded by the clicked key, so the status check uses stored data rather
        // than the list cell.
        DynamicObject attpayTask =new HRBaseServiceHelper("wtis_payatttask").loadDynamicObject(new QFilter("id", "=", primaryKeyValue));
        if(attpayTask==null){
            getView().showErrorNotification(IntegrationKDString.noExistData());
            return;
        }

        String integrateStatus=attpayTask.getString("integratestatus");
        // Only tasks in neither status A nor status B open details; the other two get a tip
        // instead.
        if("A".equals(integrateStatus)){
            getView().showTipNotification(IntegrationKDString.integrateBusStatusA());
            return;
        }else if("B".equals(integrateStatus)){
            getView().showTipNotification(IntegrationKDString.integrateBusStatusB());
            return;
        }

        Map<String,Object> paramHashMap = new HashMap<>(16);
        paramHashMap.put("version",attpayTask.getString("version"));
        // The whole task object is passed to the detail page as a Base64 string, together with its
        // id.
        String cacheString = SerializationUtils.serializeToBase64(attpayTask);
        paramHashMap.put("id",primaryKeyValue);//流水号id
        paramHashMap.put("attDataGenerate",cacheString);//流水号对象

        // Each counter column picks the tab to open; a column not listed here leaves whichTab
        // unset and still opens the integration detail form.
        if ("version".equals(fieldName)){
            paramHashMap.put("whichTab", "executetab");

        }else if ("inexnum".equals(fieldName)){//总处理数
            paramHashMap.put("whichTab", "executetab");
        }else if ("insuccessnum".equals(fieldName)){//已推送考勤人员数
            paramHashMap.put("whichTab", "successtab");
        }else if ("infailnum".equals(fieldName)){
            paramHashMap.put("whichTab", "failtab");
        }else if ("inwithdrawnum".equals(fieldName)){//已撤回人员数
            paramHashMap.put("whichTab", "withdrawtab");
        }else if ("notinexnum".equals(fieldName)){//未推送人员数
            paramHashMap.put("whichTab", "unextab");
        }else if ("runattperson".equals(fieldName)){//生成成功考勤人员数
            // The generated-persons column needs an extra operation permission and opens a
            // different form, wtis_seeattcreatedata.
            boolean hasOpPerm = AttDataGenerateHelper.hasOpPerm("wtis_payatttask","47150e89000000ac", null);
            if(!hasOpPerm){
                getView().showErrorNotification(IntegrationKDString.noPerOfQuery());
                return;
            }
            paramHashMap.put("whichTab", "successtab");
            AttDataGenerateHelper.showDetailPage(paramHashMap, "wtis_seeattcreatedata",this.getView());
            return;
        }
        AttDataGenerateHelper.showDetailPage(paramHashMap, "wtis_seeattintegrdata",this.getView());

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Routes by action id: the scope confirmation dispatches the job, the storage confirmation
        // reopens the flow, and taskcloseback handles the job's result.
        if (AttDataIntegrateConstants.PAGE_WTIS_PUSHCONFIRM.equals(closedCallBackEvent.getActionId())) {
            // A null return from the scope dialog dispatches nothing.
            if (closedCallBackEvent.getReturnData() != null) {
                dispatch(builtParamsMap(closedCallBackEvent.getReturnData()));
            }
        } else if (AttDataIntegrateConstants.PAGE_WTIS_STORAGE_CONFIRM.equals(closedCallBackEvent.getActionId())) {
            // 存储日期存在异常 点击继续推送后打开推送范围确认界面
            if ("success".equals(closedCallBackEvent.getReturnData())) {
                openPushScopeConfirm();
            }
        }else if (StringUtils.equals(closedCallBackEvent.getActionId(), "taskcloseback")){
             taskCallBack(closedCallBackEvent.getReturnData());
        } 
    }


    /**
     * Rebuilds the job parameters from the values afterDoOperation cached for the push. pushType
     * is the scope dialog's return value, currentUserId is a long, and every cached value comes
     * back as a string or null.
     */
    private Map<String, Object> builtParamsMap(Object pushType) {
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);

        // This is the string form of the selected primary key, which dispatch also uses as the job
        // id.
        String taskId=getPageCache().get(AttDataIntegrateConstants.TASK_ID);

        long currentUserId= UserServiceHelper.getCurrentUserId();

        params.put(AttDataIntegrateConstants.TASK_ID,taskId);
        params.put("currentUserId",currentUserId);

        String attFileErrIdSetStr = getPageCache().get(AttDataIntegrateConstants.ATTFILE_ERR_IDSET_STR);
        params.put(AttDataIntegrateConstants.ATTFILE_ERR_IDSET_STR, attFileErrIdSetStr);

        String taskVersion = getPageCache().get(AttDataIntegrateConstants.TASK_VERSION);
        params.put(AttDataIntegrateConstants.TASK_VERSION,taskVersion);

        params.put("pushType", pushType);
        String specialSet =getPageCache().get("specialset");
        params.put("specialSet", specialSet);

        params.put(AttDataIntegrateConstants.INTEGRATIONRULE_DATASOURCE, getPageCache().get(AttDataIntegrateConstants.INTEGRATIONRULE_DATASOURCE));
      
        return params;
    }
    
    
    /**
     * Handles the job form closing: the taskinfo JSON inside the returned map is turned back into
     * a TaskInfo.
     */
    private void taskCallBack(Object returnData){
        if (returnData == null) {
            return;
        }
        if (returnData instanceof Map) {
            Map<String, Object> result = (Map<String, Object>) returnData;
            Object taskInfoStringResult = result.get("taskinfo");
            if (taskInfoStringResult == null) {
                return;
            }
            if (taskInfoStringResult instanceof String) {
                String taskInfoStr = (String) taskInfoStringResult;
                if (StringUtils.isNotBlank(taskInfoStr)) {
                    TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
                    // If the task still exists, only the list is refreshed and no result page
                    // opens.
                    boolean existTask = TaskClientProxy.isExistTask(taskInfo.getId());
                    if (existTask) {
                        getView().invokeOperation("refresh");
                        return;
                    }
                    // An ended task shows its data string in the result page before the list is
                    // refreshed.
                    if (taskInfo.isTaskEnd()) {
                        openPushResult(taskInfo.getData());
                        getView().invokeOperation("refresh");
                    }
                }
            }
        }
    }

    /**
     * Shows the job's result data modally in wtis_pushresult.
     */
    private void openPushResult(String data){
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtis_pushresult");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "wtis_pushresult"));
        formShowParameter.setCustomParam("data", data);
        getView().showForm(formShowParameter);
    }
    
    /**
     * Wraps the parameters in a realtime job run by AttDataPushTask under the current user and
     * organization, then shows the job form.
     */
    private void dispatch(Map<String, Object> params){
        JobInfo jobInfo = new JobInfo();
        // AppID 必填
        jobInfo.setAppId("wtis");
        // 定时类型
        jobInfo.setJobType(JobType.REALTIME);
        // 定时器名称
        jobInfo.setName(new StringBuilder(getView().getFormShowParameter().getFormName()).append("-").append(params.get(AttDataIntegrateConstants.TASK_VERSION)).toString());
        // 定时器编码
        jobInfo.setId((String)params.get(AttDataIntegrateConstants.TASK_ID));
        // 执行的类名称 必须是全路径
        jobInfo.setTaskClassname("kd.wtc.wtis.business.punchcarddata.task.AttDataPushTask");
        // 这里设置定时任务在执行的时候，是使用哪个用户的身份执行
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        // 这里设置定时任务在执行的时候，是使用哪个组织的身份执行
        jobInfo.setRunByOrgId(RequestContext.get().getOrgId());

        // The map from builtParamsMap is handed to the job task unchanged.
        jobInfo.setParams(params);


        // The taskcloseback action id sends control back to taskCallBack when the job form closes.
        CloseCallBack closeCallBack = new CloseCallBack(this, "taskcloseback");

        JobFormInfo clientJobInfo = new JobFormInfo(jobInfo);
        // 点击事件
        clientJobInfo.setClickClassName("kd.wtc.wtis.fromplugin.web.integration.PushTaskClick");
        // Lets the user move the running job to the background.
        clientJobInfo.setCanBackground(true);
        clientJobInfo.setCloseCallBack(closeCallBack);
        JobForm.dispatch(clientJobInfo, getView());
    }



}
