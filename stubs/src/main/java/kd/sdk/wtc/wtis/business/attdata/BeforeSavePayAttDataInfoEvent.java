// Stand-in for the SDK's BeforeSavePayAttDataInfoEvent: the data rows of one shard about to be saved, which an extension
// may replace.
package kd.sdk.wtc.wtis.business.attdata;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class BeforeSavePayAttDataInfoEvent {
    private final String version;
    private final long mainTaskId;
    private final long subTaskId;
    private final DynamicObject rule;
    private final DynamicObject attPeriodEntry;
    private List<DynamicObject> payAttDataInfoList;

    public BeforeSavePayAttDataInfoEvent(String version, long mainTaskId, long subTaskId, DynamicObject rule, DynamicObject attPeriodEntry) {
        this.version = version;
        this.mainTaskId = mainTaskId;
        this.subTaskId = subTaskId;
        this.rule = rule;
        this.attPeriodEntry = attPeriodEntry;
    }

    public List<DynamicObject> getPayAttDataInfoList() {
        return payAttDataInfoList;
    }

    public void setPayAttDataInfoList(List<DynamicObject> payAttDataInfoList) {
        this.payAttDataInfoList = payAttDataInfoList;
    }
}
