// Stand-in for the platform's WTCSubTaskStatus: the end state of a sub-task.
package kd.wtc.wtbs.business.task.common;

public enum WTCSubTaskStatus {
    FINISHED("FINISHED");

    private final String code;

    WTCSubTaskStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
