// Stand-in for the platform's preset time zones: the id of the preset Beijing time zone row.
package kd.wtc.wtbs.common.predata.inte;

public interface PreDataTimeZone {
    Long PD_TIME_ZONE_BEIJING_ID = 1L;
}
