/*
 * Groups the attendance details of one attendance file with a processing result. status 1 means
 * success and is the default value. Any other value marks a failure whose reason is kept in msg.
 */
package kd.wtc.wtis.common.model;

import java.io.Serializable;
import java.util.List;

public class AttFileGroupDto implements Serializable {
    private static final long serialVersionUID = 7722958135222895173L;
    private Long attfileid;

    /**
     * Starts at 1, so a new group counts as successful until setStatus or setMsgWithStatus changes
     * it.
     */
    private int status = 1;

    private String msg;

    private List<AttDetailsDto> attDetails;

    public void setMsgWithStatus(String msg, int status) {
        this.status = status;
        this.msg = msg;
    }

    public Long getAttfileid() {
        return attfileid;
    }

    public void setAttfileid(Long attfileid) {
        this.attfileid = attfileid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        // While status is 1, callers get null even if a message was stored. The stored text comes
        // back once the status changes.
        if (status == 1) {
            return null;
        }
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<AttDetailsDto> getAttDetails() {
        return attDetails;
    }

    public void setAttDetails(List<AttDetailsDto> attDetails) {
        this.attDetails = attDetails;
    }

    public boolean isSuccess(){
        return status == 1;
    }

    @Override
    public String toString() {
        // Prints the raw msg field whatever the status, unlike getMsg.
        return "AttFileGroupDto{" +
                "attfileid=" + attfileid +
                ", status=" + status +
                ", msg='" + msg + '\'' +
                ", attDetails=" + attDetails +
                '}';
    }
}
