/*
 * Manages integrated attendance data by way of task-detail records and the data-info records
 * linked to them. attFileDiscard looks up the task details of the given attendance files that have
 * not succeeded, then deletes the data-info rows that belong to both those details and those
 * files. queryPushData looks up details that succeeded or are pushing, then loads their data-info
 * rows whose integrate status is one of two constants, optionally narrowed by period entries. It
 * returns those rows grouped by attendance file id. In both methods, when no detail matches,
 * nothing is deleted or an empty map is returned.
 */
package kd.wtc.wtis.mservice.payattdata;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtis.common.constants.AttDataIntegrateConstants;
import kd.wtc.wtis.enums.IntegrStatusEnum;
import kd.wtc.wtis.mservice.api.payattdata.IPayAttDataService;

public class PayAttDataServiceImpl implements IPayAttDataService {
    @Override
    public void attFileDiscard(List<Long> attFileIdList) {
        //首先查询任务明细,将未成功的任务明细查询出来
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtis_payatttaskdetail");
        QFilter attFileBoIdFilter = new QFilter("attfileboid","in",attFileIdList);
        // Only details whose status differs from the success code are picked, so data of
        // successful details is kept.
        QFilter integrStatusFilter = new QFilter("integrstatus","!=",IntegrStatusEnum.SUCCESS.getCode());
        DynamicObject[] details = detailHelper.query(new QFilter[]{attFileBoIdFilter,integrStatusFilter});
        if (null != details && details.length !=0){
            List<Long> detailIds = Arrays.stream(details).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
            //根据任务明细删除对应的数据
            HRBaseServiceHelper infoHelper = new HRBaseServiceHelper("wtis_payattdatainfo");
            QFilter detailIdQFilter = new QFilter("taskdetail","in",detailIds);
            QFilter attFileBoQFilter = new QFilter("attfilebase","in",attFileIdList);
            // The two filters are combined, so a row is deleted only if it points to one of the
            // listed files and to one of the chosen details.
            infoHelper.deleteByFilter(new QFilter[]{attFileBoQFilter,detailIdQFilter});
        }
    }

    @Override
    public Map<Long, List<DynamicObject>> queryPushData(List<Long> attFileIdList, String selectProperties, List<Long> attPeriodEntryIds) {
        //首先查询任务明细,将成功和推送中的任务明细查询出来
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtis_payatttaskdetail");
        QFilter attFileBoIdFilter = new QFilter("attfileboid","in",attFileIdList);
        QFilter integrStatusFilter = new QFilter("integrstatus", "in",
                Lists.newArrayList(IntegrStatusEnum.SUCCESS.getCode(),IntegrStatusEnum.PUSHING.getCode()));
        DynamicObject[] details = detailHelper.query(new QFilter[]{attFileBoIdFilter,integrStatusFilter});
        if (null != details && details.length !=0){
            List<Long> detailIds = Arrays.stream(details).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
            //根据任务详情将要回传的数据查询出来
            HRBaseServiceHelper infoHelper = new HRBaseServiceHelper("wtis_payattdatainfo");
            QFilter detailQFilter = new QFilter("taskdetail","in",detailIds);
            List<String> infoIntegrStatus = Lists.newArrayList(AttDataIntegrateConstants.INTEGRATESTATU_TWO,
                    AttDataIntegrateConstants.INTEGRATESTATU_ONE);
            QFilter integrStatusQFilter = new QFilter("integrstatus","in",infoIntegrStatus);
            // attfilebase.id is always selected because the grouping below reads it; extra
            // properties are appended after a comma, e.g. "name,number" gives
            // "attfilebase.id,name,number".
            String select ="attfilebase.id";
            if (WTCStringUtils.isNotEmpty(selectProperties)){
                select +=","+selectProperties;
            }
            QFilter[] qFilters;
            // A null or empty period list applies no period restriction.
            if (WTCCollections.isNotEmpty(attPeriodEntryIds)){
                QFilter attPeriodQFilter = new QFilter("attperiodentry","in",attPeriodEntryIds);
                qFilters = new QFilter[]{detailQFilter,integrStatusQFilter,attPeriodQFilter};
            }else {
                qFilters =new QFilter[]{detailQFilter,integrStatusQFilter};
            }
            DynamicObject[] dataInfo = infoHelper.query(select, qFilters);

            if (null !=dataInfo && dataInfo.length !=0){
                //以考勤档案ID为key,返回List<DynamicObject>
                return Arrays.stream(dataInfo).collect(Collectors.groupingBy(dy -> dy.getLong("attfilebase.id")));

            }
            // Both empty returns give an immutable map, so callers cannot add entries to it.
            return Collections.emptyMap();
        }
        return Collections.emptyMap();
    }
}
