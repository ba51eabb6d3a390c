// Stand-in for the platform's schedule JobType.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
