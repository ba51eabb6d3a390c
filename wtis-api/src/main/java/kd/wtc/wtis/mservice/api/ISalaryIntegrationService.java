package kd.wtc.wtis.mservice.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 与薪酬集成相关接口
 *
 */

public interface ISalaryIntegrationService {

    /**
     * 状态同步
     * @param params
     */
    public void setAttRecordState(Map<String, Object> params);

    /**
     * 获取全局考勤状态名称
     */
    public Map<String,String> setGlobalAttRecordState(Map<String, Object> params);

    /**
     * 考勤档案拉取
     * @param parameters
     * @return
     */
    public List<Long> pullAttfile(Map<String, Object> parameters);

    /**
     * 考勤结果拉取
     * @param params
     * @return
     */
    public Map<String, Object> pullAttRecord(Map<String, Object> params);

    /**
     * @Description 获取部分核算
     * @return: kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] getAttperiod(Map<String, Object> parameters);

    /**
     * @Description 获取部分核算总数
     * @return: int
     */
    int getAttperiodCount(Map<String, Object> parameters);

    /**
     * @Description 获取考勤项目及定制字段
     * @return: kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] getAttitem(Map<String, Object> parameters);

    /**
     * @Description 获取考勤项目及定制字段拉取时的总数
     * @return: int
     */
    int getAttitemCount(Map<String, Object> parameters);

    /**
     * 判断多个核算组织是否存在薪酬集成
     * @param attFileBoIds 考勤档案BOID集合
     * @return
     */
    Map<Long,Boolean> queryExistSalaryIntegrationService(Set<Long> attFileBoIds);

    /**
     * 判断某个核算组织绑定某个人员的任职信息是否存在薪酬集成
     * @param attFileBoId 考勤档案BOID
     * @param attPeriodId 考勤期间分录ID
     * @return
     */
    boolean queryExistSalaryIntegrationService(long attFileBoId, long attPeriodId);

}
