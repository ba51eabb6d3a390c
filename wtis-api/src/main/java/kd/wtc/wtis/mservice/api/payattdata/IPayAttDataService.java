package kd.wtc.wtis.mservice.api.payattdata;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 *  推送、撤销标识表
 */
public interface IPayAttDataService {

    /**
     *  撤销推送
     * @param attfileIds 考勤档案id
     */
    void attFileDiscard( List<Long> attfileIds );

    /**
     * 根据 档案ID和考勤期间查询出剩余数据集合
     */
    Map<Long,List<DynamicObject>> queryPushData( List<Long> attFileIdList, String selectProperties, List<Long> attPeriodEntryIds);
}
