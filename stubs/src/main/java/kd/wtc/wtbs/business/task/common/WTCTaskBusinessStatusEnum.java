// Stand-in for the platform's WTCTaskBusinessStatusEnum: a task's business outcome; its sign is written to genstatus.
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskBusinessStatusEnum {
    RUNNING("A"),
    SUCCESS("B"),
    NOTEXECUTE("C"),
    ERROR("D"),
    HALF("E");

    private final String sign;

    WTCTaskBusinessStatusEnum(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }
}
