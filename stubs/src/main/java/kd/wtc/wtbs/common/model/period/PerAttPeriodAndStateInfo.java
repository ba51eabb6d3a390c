// Stand-in for the platform's PerAttPeriodAndStateInfo: a file's sealed-to date and the settle records of its periods.
package kd.wtc.wtbs.common.model.period;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.wtteinfo.AttStateInfo;

public class PerAttPeriodAndStateInfo {
    private final Long attFileBoID;
    private final Date storageTo;
    private final List<AttStateInfo> attStateInfoList;

    public PerAttPeriodAndStateInfo(Long attFileBoID, Date storageTo, List<AttStateInfo> attStateInfoList) {
        this.attFileBoID = attFileBoID;
        this.storageTo = storageTo;
        this.attStateInfoList = attStateInfoList;
    }

    public Long getAttFileBoID() {
        return attFileBoID;
    }

    public Date getStorageTo() {
        return storageTo;
    }

    public List<AttStateInfo> getAttStateInfoList() {
        return attStateInfoList;
    }
}
