// Stand-in for the attendance app's PerAttPeriodQueryServiceImpl: persons' attendance periods (wtp_perattperiod), their
// settle records (wtte_settleinfo, by perattperiod) and each file's sealed-to date (wtp_attstateinfo.storageto).
package kd.wtc.wtbs.business.web.attperiod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodAndStateInfo;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.model.wtteinfo.AttStateInfo;

public class PerAttPeriodQueryServiceImpl {
    private static final PerAttPeriodQueryServiceImpl INSTANCE = new PerAttPeriodQueryServiceImpl();

    public static PerAttPeriodQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<PerAttPeriod> queryPerAttPeriodEntity(PerAttPeriodQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("attfilebo", "in", param.getAttFileBoIdSet()));
        if (param.getPeriodIdSet() != null) {
            filters.add(new QFilter("attperiodentry", "in", param.getPeriodIdSet()));
        }
        if (param.getEndDate() != null) {
            filters.add(new QFilter("perattbegindate", "<=", param.getEndDate()));
        }
        if (param.getStartDate() != null) {
            filters.add(new QFilter("perattenddate", ">=", param.getStartDate()));
        }
        return Arrays.stream(new HRBaseServiceHelper("wtp_perattperiod").loadDynamicObjectArray(filters.toArray(new QFilter[0])))
                .map(PerAttPeriod::new).collect(Collectors.toList());
    }

    public List<PerAttPeriodAndStateInfo> queryPerAttPeriodAndStateInfo(PerAttPeriodQueryParam param) {
        Map<Long, List<AttStateInfo>> stateInfos = new LinkedHashMap<>();
        HRBaseServiceHelper settleHelper = new HRBaseServiceHelper("wtte_settleinfo");
        for (PerAttPeriod period : queryPerAttPeriodEntity(param)) {
            List<AttStateInfo> list = stateInfos.computeIfAbsent(period.getFileBoId(), key -> new ArrayList<>());
            for (DynamicObject settle : settleHelper.query("id,storagedate",
                    new QFilter[] {new QFilter("perattperiod", "=", period.getPrimaryId())})) {
                list.add(new AttStateInfo(settle.getLong("id"), settle.getDate("storagedate"), period));
            }
        }
        HRBaseServiceHelper stateHelper = new HRBaseServiceHelper("wtp_attstateinfo");
        List<PerAttPeriodAndStateInfo> result = new ArrayList<>();
        stateInfos.forEach((boId, list) -> {
            DynamicObject state = stateHelper.queryOne("storageto", new QFilter("attfilebo", "=", boId));
            result.add(new PerAttPeriodAndStateInfo(boId, state == null ? null : state.getDate("storageto"), list));
        });
        return result;
    }
}
