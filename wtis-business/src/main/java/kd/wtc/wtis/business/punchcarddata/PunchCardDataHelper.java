/*
 * Queries and maintains wtis_punchcarddata rows through one shared HRBaseServiceHelper. It selects
 * ids due for sync, loads rows by batch number or id list, saves them, and selects and deletes
 * archivable rows. Sync selection and deletion both compare times with
 * WTISSystemParamQueryUtil.getMaxSynTime(). A status "1" row is therefore picked for sync while
 * times is below the maximum, and becomes deletable once it reaches it. getSynTaskData is the only
 * instance method, so it must be called through getInstance().
 */
package kd.wtc.wtis.business.punchcarddata;

import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 打卡数据Helper类，用于查询或运算打卡数据
 *
 */
public class PunchCardDataHelper {
    
    private static final Log LOG = LogFactory.getLog(PunchCardDataHelper.class);
    
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtis_punchcarddata");
    
    /**
     * Row cap for getSynTaskData, read from project parameter kd.wtc.wtis.punchcard.queryIdSize
     * with a default of 300000. As an instance field, it is read when the bean is created.
     */
    private final int MAX_NUMBER = WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtis.punchcard.queryIdSize", 300000);

    /**
     * Returns the application-context bean rather than constructing a new helper.
     */
    public static PunchCardDataHelper getInstance() {
        return WTCAppContextHelper.getBean(PunchCardDataHelper.class);
    }

    /**
     * 查询待同步的打卡数据
     *
     * @param curDate 当前时间
     * @return 打卡原始数据
     */
    public DynamicObject[] getSynTaskData(Date curDate) {
        // Rows with status "0" or "1" are picked. Status "1" rows are retried only while their
        // times count is below the maximum sync time.
        List<String> statusList = Lists.newArrayListWithExpectedSize(2);
        statusList.add("0");
        statusList.add("1");
        QFilter statusQFilter = new QFilter("status", "in", statusList);
        QFilter modifyTimeQFilter = new QFilter("modifytime", "<", curDate);
        QFilter timesQFilter = new QFilter("times", "<", WTISSystemParamQueryUtil.getMaxSynTime());
        // Only id is loaded, oldest modifytime first, capped at MAX_NUMBER rows. The modifytime
        // filter is strict, so rows modified at exactly curDate are excluded.
        return HELPER.query("id", new QFilter[]{statusQFilter, modifyTimeQFilter, timesQFilter}, "modifytime asc", MAX_NUMBER);
    }

    /**
     * 根据批次号获取打卡数据
     *
     * @param batchNumber 批次号
     * @return 打卡数据
     */
    public static DynamicObject[] getDataByBatchNumber(String batchNumber){
        return HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("batchnumber", "=", batchNumber)});
    }
    
    /**
     * 根据打卡数据id集合获取打卡数据
     * 
     * @param idList 打卡数据id集合
     * @return  打卡数据
     */
    public static DynamicObject[] getDataByIdList(List<Long> idList) {
        // An empty list becomes an empty id array.
        return HELPER.loadDynamicObjectArray(idList.toArray(new Long[0]));
    }
    
    /**
     * 更新打卡数据
     * 
     * @param punchCardData 打卡数据
     */
    public static void saveData(DynamicObject[] punchCardData) {
        LOG.info("PunchCardDataHelper.saveData punchCardData={}",punchCardData.length);
        HELPER.save(punchCardData);
    }
    
    
    /**
     * 获取需要删除的打卡数据
     * 打卡数据创建时间在归档策略月数之前的，执行状态“失败”且执行次数达到最大值的以及执行状态“成功”的打卡数据
     * 
     * @return 需要删除的打卡数据
     */
    public static DynamicObject[] getDeleteData() {
        int month = WTISSystemParamQueryUtil.getArchivePolicy();
        Calendar calendar = Calendar.getInstance();
        // With an archive policy of 3 run on 15 June, the cutoff is 15 March at the same time of
        // day. Only rows created before it qualify.
        calendar.add(Calendar.MONTH, -month);
        QFilter creatTimeQFilter = new QFilter("createtime", "<", calendar.getTime());
        // 同步次数达到最大值且状态为异常
        QFilter timesQFilter = new QFilter("times", ">=", WTISSystemParamQueryUtil.getMaxSynTime());
        QFilter failQStatusFilter = new QFilter("status", "=", "1");
        QFilter failQFilter = timesQFilter.and(failQStatusFilter);
        // 状态为成功的
        QFilter successQFilter = new QFilter("status", "=", "2");
        // The final filter is createtime before the cutoff AND (status "2" OR (status "1" AND
        // times at or above the maximum)).
        QFilter statusFilter = successQFilter.or(failQFilter);
        return HELPER.query("id", new QFilter[]{creatTimeQFilter.and(statusFilter)});
    }

    /**
     * 根据id删除打卡数据
     * 
     * @param ids 需要删除的打卡数据的id
     */
    public static void deleteByPkIds(List<Long> ids) {
        // A null or empty list skips the delete call entirely.
        if (WTCCollections.isNotEmpty(ids)) {
            HELPER.delete(ids.toArray());
        }
    }


}
