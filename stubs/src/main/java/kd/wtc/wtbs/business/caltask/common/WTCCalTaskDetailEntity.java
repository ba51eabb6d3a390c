// Stand-in for the platform's WTCCalTaskDetailEntity: one stored task detail row (its id and attendance file bo id).
package kd.wtc.wtbs.business.caltask.common;

public class WTCCalTaskDetailEntity {
    private final long id;
    private final long attFileBoId;

    public WTCCalTaskDetailEntity(long id, long attFileBoId) {
        this.id = id;
        this.attFileBoId = attFileBoId;
    }

    public long getId() {
        return id;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }
}
