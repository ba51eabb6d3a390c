// Stand-in for the platform's PerAttPeriod: one person's attendance period (a wtp_perattperiod row).
package kd.wtc.wtbs.common.model.period;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class PerAttPeriod {
    private final DynamicObject row;

    public PerAttPeriod(DynamicObject row) {
        this.row = row;
    }

    public Long getPrimaryId() {
        return row.getLong("id");
    }

    public Long getFileBoId() {
        return row.getLong("attfilebo.id");
    }

    public Long getFileId() {
        return row.getLong("attfile.id");
    }

    public Long getAttPeriodId() {
        return row.getLong("attperiodentry.id");
    }

    public String getPerAttPeriodName() {
        return row.getString("name");
    }

    public Date getPerAttBeginDate() {
        return row.getDate("perattbegindate");
    }

    public Date getPerAttEndDate() {
        return row.getDate("perattenddate");
    }
}
