/*
 * Supplies QT detail rows as AttDetailsDto lists for data generation.
 */
package kd.wtc.wtis.business.attdata.service;

import java.util.List;

import kd.wtc.wtis.common.model.AttDetailsDto;

public interface IQTDataService {
    List<AttDetailsDto> getQtDataInfo();
}
