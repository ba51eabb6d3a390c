// Stand-in for the platform's AttStateInfo: the settle record (a wtte_settleinfo row) of one person's attendance period.
package kd.wtc.wtbs.common.model.wtteinfo;

import java.util.Date;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;

public class AttStateInfo {
    private final Long id;
    private final Date storageTime;
    private final PerAttPeriod perAttPeriod;

    public AttStateInfo(Long id, Date storageTime, PerAttPeriod perAttPeriod) {
        this.id = id;
        this.storageTime = storageTime;
        this.perAttPeriod = perAttPeriod;
    }

    public Long getId() {
        return id;
    }

    public Date getStorageTime() {
        return storageTime;
    }

    public PerAttPeriod getPerAttPeriod() {
        return perAttPeriod;
    }
}
