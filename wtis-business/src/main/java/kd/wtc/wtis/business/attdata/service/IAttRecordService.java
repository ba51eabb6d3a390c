/*
 * Supplies attendance record detail rows and their per-period summed rows.
 */
package kd.wtc.wtis.business.attdata.service;

import java.util.List;

import kd.wtc.wtis.common.model.AttDetailsDto;

public interface IAttRecordService {

    List<AttDetailsDto> getAttRecordData();

    List<AttDetailsDto> getAttPeriodSumData();
}
