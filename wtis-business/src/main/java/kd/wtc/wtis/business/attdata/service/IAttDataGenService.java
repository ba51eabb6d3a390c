package kd.wtc.wtis.business.attdata.service;

import java.util.List;

import kd.wtc.wtis.common.model.AttFileGroupDto;

/**
 * 考勤数据生成
 */
public interface IAttDataGenService {

    /**
     * 生成符合条件的考勤项目数据
     *
     * @return 考勤数据信息
     */
    List<AttFileGroupDto> getAttDataList();

}
