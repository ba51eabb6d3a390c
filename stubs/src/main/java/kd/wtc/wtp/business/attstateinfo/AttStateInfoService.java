// Stand-in for the attendance app's AttStateInfoService: files' lock and seal dates from the wtp_attstateinfo rows in the store.
package kd.wtc.wtp.business.attstateinfo;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

public class AttStateInfoService {
    private static final AttStateInfoService INSTANCE = new AttStateInfoService();

    public static AttStateInfoService getInstance() {
        return INSTANCE;
    }

    public List<AttStateInfoBO> queryAttStateInfoByBoid(List<Long> fileBoIds) {
        return Arrays.stream(new HRBaseServiceHelper("wtp_attstateinfo").query("attfilebo,lockto,storageto",
                        new QFilter[] {new QFilter("attfilebo", "in", fileBoIds)}))
                .map(row -> new AttStateInfoBO(row.getLong("attfilebo.id"), row.getDate("lockto"), row.getDate("storageto")))
                .collect(Collectors.toList());
    }
}
