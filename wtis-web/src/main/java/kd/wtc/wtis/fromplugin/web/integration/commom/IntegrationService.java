/*
 * Provides a shared singleton for attendance data integration. It opens a modal result form that
 * carries success and failure maps plus a type. It flattens an interface result into per-task and
 * overall attachment id lists. It reads and writes the list of attachment ids being configured,
 * stored as a JSON array under one fixed key in the distributed cache. Because refreshCache
 * replaces the whole stored list, callers should read with getCacheList, change the list, then
 * write it back.
 */
package kd.wtc.wtis.fromplugin.web.integration.commom;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCCacheUtils;

/**
 * @Description 考勤数据对接公用类
 */
public class IntegrationService {

    /**
     * The three key constants name the custom parameters that the result form reads back from its
     * show parameter.
     */
    public final static String CUS_SUCCESSMAP = "successMap";

    public final static String CUS_FAILMAP = "failMap";

    public final static String CUS_TYPE = "type";

    /**
     * 描述：构造函数私有化
     */
    private IntegrationService() {
    }

    /**
     * 描述：单例模式的实例
     */
    private static IntegrationService service = new IntegrationService();

    /**
     * 描述：获取实例
     *
     * @return 返回本实例
     */
    public static IntegrationService getInstance() {
        // One eagerly built instance; the class keeps no instance state, so every caller shares
        // it.
        return service;
    }

    /**
     * 描述：打开结果面板
     *
     * @param successMap 成功的结果
     * @param failMap    失败的结果
     * @param view       视图
     * @param type       类型
     */
    public void openResultView(Map<String, Object> successMap, Map<String, Object> failMap, IFormView view, String type) {
        // Modal display means the result form stays in front of the calling view until it is
        // closed.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtis_withdrawproresult");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam(CUS_SUCCESSMAP, successMap);
        showParameter.setCustomParam(CUS_FAILMAP, failMap);
        showParameter.setCustomParam(CUS_TYPE, type);
        view.showForm(showParameter);
    }

    /**
     * 描述：将接口返回的结果进行处理
     *
     * @param json              接口返回的结果
     * @param attFileIdsByTask  该方法执行后的返回值，用来传递
     * @param sumAttFileIdList  方法执行后的返回值数组
     * @return 处理完毕的任务编号列表
     */
    public List<String> trans(JSONObject json, Map<String, List<Long>> attFileIdsByTask, List<Long> sumAttFileIdList) {
        // Task numbers are collected in the JSON object's iteration order; entries with an empty
        // key are skipped and not returned.
        List<String> taskNumbers = Lists.newArrayListWithCapacity(16);
        if (json != null) {
            Set<Map.Entry<String, Object>> entries = json.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String taskNumber = entry.getKey();
                if (HRStringUtils.isEmpty(taskNumber)) {
                    continue;
                }
                taskNumbers.add(taskNumber);
                // Ids already recorded for a task are extended rather than replaced, so repeated
                // calls with the same map accumulate.
                List<Long> attFileIds = attFileIdsByTask.get(taskNumber);
                if (attFileIds == null) {
                    attFileIds = Lists.newArrayListWithExpectedSize(16);
                }
                // Each value must be a JSON array or null; a null value still registers the task,
                // with whatever ids it already had.
                JSONArray value = (JSONArray) entry.getValue();
                if (value!=null){
                    Iterator<Object> attFileIterator = value.iterator();
                    while (attFileIterator.hasNext()) {
                        Long attFileId = (Long) attFileIterator.next();
                        attFileIds.add(attFileId);
                        // Ids go into both the task's list and the overall list, so the overall
                        // list repeats ids that occur under several tasks. For example,
                        // {"T1":[5,6]} with T1 already mapped to [3] gives T1 → [3,5,6], appends 5
                        // and 6 to the overall list, and returns ["T1"].
                        sumAttFileIdList.add(attFileId);
                    }
                }
                // The put is needed when the list was newly created above; for an existing list it
                // stores the same object again.
                attFileIdsByTask.put(taskNumber, attFileIds);
            }
        }
        return taskNumbers;
    }

    /**
     * 描述：获取缓存中正在配置中的附件编码
     *
     * @return 缓存中正在进行配置中的的附件编码
     */
    public List<Long> getCacheList() {
        //获取缓存对象
        DistributeSessionlessCache cache = WTCCacheUtils.getCache();
        //构建缓存区域和key名
        String cacheKey = WTCCacheUtils.getKey("wtis", "attdataintegrate_cache");
        //从缓存中获取信息
        String cacheValue = (String) cache.get(cacheKey);
        //构筑正在进行配置中的的附件编码
        List<Long> cacheList;
        // A missing or empty cache entry yields an empty list, so callers never get null from this
        // branch.
        if (HRStringUtils.isEmpty(cacheValue)) {
            cacheList = Lists.newArrayListWithExpectedSize(0);
        } else {
            // The stored value is the JSON array text written by refreshCache.
            cacheList = JSONObject.parseArray(cacheValue, Long.class);
        }
        return cacheList;
    }

    /**
     * 描述：将正在配置中的附件编码刷入缓存中
     *
     * @param cacheList 正在配置中的附件编码
     */
    public void refreshCache(List<Long> cacheList) {
        //获取缓存对象
        DistributeSessionlessCache cache = WTCCacheUtils.getCache();
        //构建缓存区域和key名
        String cacheKey = WTCCacheUtils.getKey("wtis", "attdataintegrate_cache");
        //将正在配置中的附件编码存入缓存
        cache.put(cacheKey, JSONObject.toJSONString(cacheList));
    }

}
