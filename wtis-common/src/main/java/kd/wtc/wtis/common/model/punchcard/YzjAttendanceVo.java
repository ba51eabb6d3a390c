/*
 * Holds one punch-card record received from an external attendance service. It stores the place,
 * the day, a time value, the user's openId, the location result, the punch type and source, the
 * record id and the approval status. Apart from toString, the class is plain getters and setters
 * with no checks or derived values. Being Serializable lets the record be passed across process
 * boundaries together with its fixed serialVersionUID.
 */
package kd.wtc.wtis.common.model.punchcard;

import java.io.Serializable;

public class YzjAttendanceVo implements Serializable {

    private static final long serialVersionUID = 7722958135222895179L;

    /**
     * 打卡地点
     */
    private String position;

    /**
     * 日期
     */
    private String day;

    /**
     * 打卡时间
     */
    private long time;

    /**
     * 用户openId
     */
    private String openId;

    /**
     * 打卡定位结果
     */
    private String positionResult;

    /**
     * 打卡类型
     */
    private String clockInType;

    /**
     * 打卡来源
     */
    private Integer clockInSource;

    /**
     * 打卡记录id
     */
    private String clockId;

    /**
     * 打卡审批状态
     */
    private String approveStatus;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * time is a primitive long, so a record whose time was never set reports 0 rather than null.
     * Its unit is not fixed by this class.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getPositionResult() {
        return positionResult;
    }

    public void setPositionResult(String positionResult) {
        this.positionResult = positionResult;
    }

    public String getClockInType() {
        return clockInType;
    }

    public void setClockInType(String clockInType) {
        this.clockInType = clockInType;
    }

    /**
     * Unlike time, the source is a boxed Integer, so it can be null when it was never set.
     */
    public Integer getClockInSource() {
        return clockInSource;
    }

    public void setClockInSource(Integer clockInSource) {
        this.clockInSource = clockInSource;
    }

    public String getClockId() {
        return clockId;
    }

    public void setClockId(String clockId) {
        this.clockId = clockId;
    }



    public String getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    /**
     * clockInSource is printed inside quotes like the string fields, even though it is numeric.
     * Any null field appears as the text null.
     */
    @Override
    public String toString() {
        return "YzjAttendanceVo{" +
                "position='" + position + '\'' +
                ", day='" + day + '\'' +
                ", time=" + time +
                ", openId='" + openId + '\'' +
                ", positionResult='" + positionResult + '\'' +
                ", clockInType='" + clockInType + '\'' +
                ", clockInSource='" + clockInSource + '\'' +
                ", clockId='" + clockId + '\'' +
                ", approveStatus='" + approveStatus + '\'' +
                '}';
    }
}
