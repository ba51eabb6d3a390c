package kd.wtc.wtis.mservice.api.coordination;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 *  协同操作单据接口
 */
public interface ICoordinationService {

    /**
     *  保存对方调用来的数据Log
     * @param logObject log动态对象
     */
     void saveLog( DynamicObject logObject );

    /**
     *  查询原考勤数据表
     * @param selectFields 查询字段
     * @param qFilters 过滤条件
     * @return 动态对象数组
     */
    DynamicObject[] queryOriginalArray(String selectFields, QFilter[] qFilters );

    /**
     *  根据过滤条件进行查询并封装为动态对象
     * @param filters 过滤条件
     * @return 动态对象数组
     */
     DynamicObject[] load(List<QFilter> filters);

    /**
     * 批量更新动态对象数组
     * @param dataObjects 动态对象集合
     * @return 操作结果数组
     */
     Object[] update(List<DynamicObject> dataObjects);
}
