// Stand-in for the SDK's DoSetExtFieldEvent: one pulled data row and its value list, to which an extension appends values.
package kd.sdk.wtc.wtis.business.attdata;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DoSetExtFieldEvent {
    private final DynamicObject payAttDataInfo;
    private final List<Object> values;

    public DoSetExtFieldEvent(DynamicObject payAttDataInfo, List<Object> values) {
        this.payAttDataInfo = payAttDataInfo;
        this.values = values;
    }
}
