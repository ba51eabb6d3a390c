// Stand-in for the platform's AttFileScheduleEnum: a kind of attendance-file schedule and the field holding its value.
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleEnum {
    CARD("card");

    private final String key;

    AttFileScheduleEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
