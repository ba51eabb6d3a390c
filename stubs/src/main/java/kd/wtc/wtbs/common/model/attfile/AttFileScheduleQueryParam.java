// Stand-in for the platform's AttFileScheduleQueryParam: the attendance files (bo ids) whose schedules are wanted.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

public class AttFileScheduleQueryParam {
    private Set<Long> fileBoIdSet;

    public Set<Long> getFileBoIdSet() {
        return fileBoIdSet;
    }

    public void setFileBoIdSet(Set<Long> fileBoIdSet) {
        this.fileBoIdSet = fileBoIdSet;
    }
}
