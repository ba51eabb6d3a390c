// Stand-in for the platform's WTCSource: where a task request comes from.
package kd.wtc.wtbs.business.task.common;

public enum WTCSource {
    MANUAL("manual");

    public final String code;

    WTCSource(String code) {
        this.code = code;
    }
}
