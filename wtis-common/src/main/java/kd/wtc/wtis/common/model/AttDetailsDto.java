/*
 * Carries one attendance item value for an attendance file, along with the data needed to book it.
 * It holds accuracy and tail settings, a summary date span, and the period and settlement ids. Two
 * string keys built from its ids let callers group detail rows either by file or by attendance
 * period. setIsAccount sets the storage flag by comparing a day against a storage cutoff date. It
 * does not check the ownDate or storageDate fields of the object.
 */
package kd.wtc.wtis.common.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.wtc.wtbs.common.util.WTCDateUtils;

public class AttDetailsDto implements Serializable {
    private static final long serialVersionUID = 7122958133222295173L;
    private Long attFileId;
    private Long attItemId;
    private BigDecimal value;
    private String attendStatus;
    /**
     * The flag starts false. It changes only through setStorage or setIsAccount.
     */
    private boolean isStorage = false;
    private Long attFileBoId;
    private Integer dataAccuracy;

    private String precisionTail;
    private Date sumBeginDate;
    private Date sumEndDate;
    private String dataType;

    private Date storageDate;
    private Date ownDate;

    private Long attPerAttPeriodPk;

    private Long settleInfoId;

    public Long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(Long attFileId) {
        this.attFileId = attFileId;
    }

    public Long getAttItemId() {
        return attItemId;
    }

    public void setAttItemId(Long attItemId) {
        this.attItemId = attItemId;
    }

    public String getAttendStatus() {
        return attendStatus;
    }

    public void setAttendStatus(String attendStatus) {
        this.attendStatus = attendStatus;
    }

    public boolean isStorage() {
        return isStorage;
    }

    public void setStorage(boolean storage) {
        isStorage = storage;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Integer getDataAccuracy() {
        return dataAccuracy;
    }

    public void setDataAccuracy(Integer dataAccuracy) {
        this.dataAccuracy = dataAccuracy;
    }

    public String getPrecisionTail() {
        return precisionTail;
    }

    public void setPrecisionTail(String precisionTail) {
        this.precisionTail = precisionTail;
    }

    public Date getSumBeginDate() {
        return sumBeginDate;
    }

    public void setSumBeginDate(Date sumBeginDate) {
        this.sumBeginDate = sumBeginDate;
    }

    public Date getSumEndDate() {
        return sumEndDate;
    }

    public void setSumEndDate(Date sumEndDate) {
        this.sumEndDate = sumEndDate;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Date getStorageDate() {
        return storageDate;
    }

    public void setStorageDate(Date storageDate) {
        this.storageDate = storageDate;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    /**
     * Joins the file id and the item id with "-", so ids 10 and 25 give "10-25". A null id becomes
     * the text "null", so a key is still produced.
     */
    public String attRecordGroupKey() {
        return attFileId + "-" + attItemId;
    }
    /**
     * Uses the same "-" format as attRecordGroupKey, but with the period key in place of the file
     * id. For example, period key 7 and item 25 give "7-25".
     */
    public String attPeriodSumGroupKey() {
        return attPerAttPeriodPk + "-" + attItemId;
    }

    public boolean valueNotEqualZero() {
        // compareTo ignores scale, so 0.00 counts as zero and returns false. value must not be
        // null, because BigDecimal.compareTo throws NullPointerException on null.
        return BigDecimal.ZERO.compareTo(value) != 0;
    }

    public Long getAttPerAttPeriodPk() {
        return attPerAttPeriodPk;
    }

    public void setAttPerAttPeriodPk(Long attPerAttPeriodPk) {
        this.attPerAttPeriodPk = attPerAttPeriodPk;
    }

    /**
     * A null storageTo means there is no cutoff, so the flag is cleared. Only the arguments are
     * read here, not the ownDate and storageDate fields.
     */
    public void setIsAccount(Date ownDate, Date storageTo) {
        if (null == storageTo) {
            isStorage = false;
            return;
        }
        // Both dates go through WTCDateUtils.getZeroDate before their millisecond values are
        // compared. The test is inclusive, so an ownDate on the same day as storageTo sets the
        // flag to true.
        this.isStorage = WTCDateUtils.getZeroDate(ownDate).getTime() <= WTCDateUtils.getZeroDate(storageTo).getTime();
    }

    public Long getSettleInfoId() {
        return settleInfoId;
    }

    public void setSettleInfoId(Long settleInfoId) {
        this.settleInfoId = settleInfoId;
    }
}
