// Stand-in for the attendance app's TaskCreateStatusEnum: whether the task of a business log was created.
package kd.wtc.wtp.enums.coordination;

public enum TaskCreateStatusEnum {
    TOBE_CREATE("0"),
    SUCCESS("1"),
    FAIL("2");

    private final String code;

    TaskCreateStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
