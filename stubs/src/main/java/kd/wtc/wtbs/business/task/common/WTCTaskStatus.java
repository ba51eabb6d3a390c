// Stand-in for the platform's WTCTaskStatus: the run state of a main task, written to its taskstatus field.
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskStatus {
    RUNNING("RUNNING"),
    TERMINATING("TERMINATING"),
    TERMINATED("TERMINATED"),
    ALL_FINISHED("ALL_FINISHED"),
    ALL_ERROR("ALL_ERROR");

    private final String code;

    WTCTaskStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
