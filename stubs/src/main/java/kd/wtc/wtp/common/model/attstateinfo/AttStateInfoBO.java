// Stand-in for the attendance app's AttStateInfoBO: a file's lock and seal dates (a wtp_attstateinfo row).
package kd.wtc.wtp.common.model.attstateinfo;

import java.util.Date;

public class AttStateInfoBO {
    private final Long fileBoid;
    private final Date lockTo;
    private final Date storageTo;

    public AttStateInfoBO(Long fileBoid, Date lockTo, Date storageTo) {
        this.fileBoid = fileBoid;
        this.lockTo = lockTo;
        this.storageTo = storageTo;
    }

    public Long getFileBoid() {
        return fileBoid;
    }

    public Date getLockTo() {
        return lockTo;
    }

    public Date getStorageTo() {
        return storageTo;
    }
}
