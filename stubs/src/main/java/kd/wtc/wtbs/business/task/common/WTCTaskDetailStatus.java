// Stand-in for the platform's WTCTaskDetailStatus: the outcome of one task detail, written to its taskdetailstate field.
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskDetailStatus {
    SUCCESS("SUCCESS"),
    FAIL("FAIL"),
    NOT_ACCOUNT("NOT_ACCOUNT");

    private final String code;

    WTCTaskDetailStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
