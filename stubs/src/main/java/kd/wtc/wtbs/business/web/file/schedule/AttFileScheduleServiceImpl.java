// Stand-in for the attendance app's AttFileScheduleServiceImpl: a file's schedules (card schedules: wtp_cardschedule rows)
// from the in-memory store, by file bo id.
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;

public class AttFileScheduleServiceImpl {
    private static final AttFileScheduleServiceImpl INSTANCE = new AttFileScheduleServiceImpl();

    public static AttFileScheduleServiceImpl getInstance() {
        return INSTANCE;
    }

    public Map<Long, List<DynamicObject>> queryAttFileSchedule(AttFileScheduleEnum kind, AttFileScheduleQueryParam param) {
        DynamicObject[] rows = new HRBaseServiceHelper("wtp_cardschedule").loadDynamicObjectArray(
                new QFilter[] {new QFilter("attfileid", "in", param.getFileBoIdSet())});
        return Arrays.stream(rows).collect(Collectors.groupingBy(row -> row.getLong("attfileid.id")));
    }
}
