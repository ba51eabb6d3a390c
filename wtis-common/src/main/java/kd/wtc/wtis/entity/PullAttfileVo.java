/*
 * Serializable value object pairing a maximum end date-time with an end method string; it is
 * either built complete through the two-argument constructor or built empty and filled through the
 * setters.
 */
package kd.wtc.wtis.entity;

import java.io.Serializable;
import java.util.Date;

public class PullAttfileVo  implements Serializable {
    private static final long serialVersionUID = 6970734748222910265L;
    private Date maxEndDateTime;
    private String endVaMethod;



    /**
     * Stores both references exactly as given, with no null checks and no copy of the Date.
     */
    public PullAttfileVo(Date maxEndDateTime, String endVaMethod) {

        this.maxEndDateTime = maxEndDateTime;
        this.endVaMethod = endVaMethod;
    }

    /**
     * Leaves both fields null until the setters run.
     */
    public PullAttfileVo() {

    }

    public Date getMaxEndDateTime() {
        return maxEndDateTime;
    }

    public void setMaxEndDateTime(Date maxEndDateTime) {
        this.maxEndDateTime = maxEndDateTime;
    }

    public String getEndVaMethod() {
        return endVaMethod;
    }

    public void setEndVaMethod(String endVaMethod) {
        this.endVaMethod = endVaMethod;
    }
}
