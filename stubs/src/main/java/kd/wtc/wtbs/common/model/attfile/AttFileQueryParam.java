// Stand-in for the platform's AttFileQueryParam: the conditions of an attendance-file (wtp_attfilebase) query. The no-arg
// form keeps the default of normal attendance status; new AttFileQueryParam(false) starts with no condition at all.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;

public class AttFileQueryParam {
    public static final String usuallyProperties = "id,boid,number,name,attperson,personnum,bsed,bsled,startdate,enddate,affiliateadminorg";

    private QFilter qFilter;
    private Boolean authCheck;
    private Boolean orgAuthCheck;
    private String appId;
    private String formId;
    private String permField;
    private String properties;
    private AttStatusEnum attStatus;
    private Set<String> usableStatus;
    private Set<String> hisStatus;
    private Boolean beCurrent;
    private Set<Long> setBoIds;
    private Set<Long> boDelSetIds;
    private Set<Long> personSetIds;
    private Set<Long> attPersonSetIds;
    private Set<Long> orgSetIds;
    private Set<Long> affiliateAdminOrgSetIds;
    private Date startDate;
    private Date endDate;

    public AttFileQueryParam() {
        this(true);
    }

    public AttFileQueryParam(boolean withDefaults) {
        if (withDefaults) {
            this.attStatus = AttStatusEnum.ATT_NORMAL;
            this.authCheck = Boolean.TRUE;
        }
    }

    /** Whether a stored file row meets every condition set (permission conditions allow all, as the stand-in does). */
    public boolean test(DynamicObject file) {
        Date bsed = file.getDate("bsed");
        Date bsled = file.getDate("bsled");
        return (qFilter == null || qFilter.test(file))
                && (usableStatus == null || usableStatus.contains(file.getString("usablestatus")))
                && (hisStatus == null || file.get("datastatus") == null || hisStatus.contains(file.getString("datastatus")))
                && (!Boolean.TRUE.equals(beCurrent) || file.getBoolean("iscurrentversion"))
                && (attStatus == null || attStatus.getCode().equals(file.getString("atttag.attendstatus")))
                && (setBoIds == null || setBoIds.contains(file.getLong("boid")))
                && (boDelSetIds == null || !boDelSetIds.contains(file.getLong("boid")))
                && (personSetIds == null || personSetIds.contains(file.getLong("attperson.id")))
                && (attPersonSetIds == null || attPersonSetIds.contains(file.getLong("attperson.id")))
                && (orgSetIds == null || orgSetIds.contains(file.getLong("org.id")))
                && (affiliateAdminOrgSetIds == null || affiliateAdminOrgSetIds.contains(file.getLong("affiliateadminorg.id")))
                && (endDate == null || bsed == null || !bsed.after(endDate))
                && (startDate == null || bsled == null || !bsled.before(startDate));
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = authCheck;
    }

    public void setOrgAuthCheck(Boolean orgAuthCheck) {
        this.orgAuthCheck = orgAuthCheck;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setPermField(String permField) {
        this.permField = permField;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setAttStatus(AttStatusEnum attStatus) {
        this.attStatus = attStatus;
    }

    public void setUsableStatus(Set<String> usableStatus) {
        this.usableStatus = usableStatus;
    }

    public void setHisStatus(Set<String> hisStatus) {
        this.hisStatus = hisStatus;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public void setBoDelSetIds(Set<Long> boDelSetIds) {
        this.boDelSetIds = boDelSetIds;
    }

    public void setPersonSetIds(Set<Long> personSetIds) {
        this.personSetIds = personSetIds;
    }

    public void setAttPersonSetIds(Set<Long> attPersonSetIds) {
        this.attPersonSetIds = attPersonSetIds;
    }

    public void setOrgSetIds(Set<Long> orgSetIds) {
        this.orgSetIds = orgSetIds;
    }

    public void setAffiliateAdminOrgSetIds(Set<Long> affiliateAdminOrgSetIds) {
        this.affiliateAdminOrgSetIds = affiliateAdminOrgSetIds;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
