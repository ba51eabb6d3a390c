// Stand-in for the platform's SignCardDTO: one sign card sent to the sign-card service.
package kd.wtc.wtbs.common.model.sign;

import java.io.Serializable;
import java.util.Date;

public class SignCardDTO implements Serializable {
    private long id;
    private long attPersonId;
    private long attFileBoId;
    private long attFileId;
    private long orgId;
    private long source;
    private long deviceId;
    private long timeZoneId;
    private int timeDiff;
    private Date signDateTime;
    private String attCard;
    private String accessTag;
    private String presetBiz1;
    private String presetBiz2;

    public void setId(long id) {
        this.id = id;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public void setAttFileId(long attFileId) {
        this.attFileId = attFileId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setSource(long source) {
        this.source = source;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setTimeZoneId(long timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public void setTimeDiff(int timeDiff) {
        this.timeDiff = timeDiff;
    }

    public void setSignDateTime(Date signDateTime) {
        this.signDateTime = signDateTime;
    }

    public void setAttCard(String attCard) {
        this.attCard = attCard;
    }

    public void setAccessTag(String accessTag) {
        this.accessTag = accessTag;
    }

    public void setPresetBiz1(String presetBiz1) {
        this.presetBiz1 = presetBiz1;
    }

    public void setPresetBiz2(String presetBiz2) {
        this.presetBiz2 = presetBiz2;
    }

    public long getId() {
        return id;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public long getAttFileId() {
        return attFileId;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public Date getSignDateTime() {
        return signDateTime;
    }

    public String getAttCard() {
        return attCard;
    }
}
