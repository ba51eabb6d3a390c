// Stand-in for the attendance app's TranChangeWrapper: a business log under check, its person and the check's outcome
// (error tip type "0" error, "1" tip, "2" confirm; null when the check passed).
package kd.wtc.wtp.business.coordination.wrapper;

import kd.bos.dataentity.entity.DynamicObject;

public class TranChangeWrapper {
    private final DynamicObject log;
    private String createTaskErrTipsType;
    private String createErrMsg;

    public TranChangeWrapper(DynamicObject log) {
        this.log = log;
    }

    public DynamicObject getLog() {
        return log;
    }

    public String getCreateTaskErrTipsType() {
        return createTaskErrTipsType;
    }

    public String getCreateErrMsg() {
        return createErrMsg;
    }

    public void fail(String tipsType, String message) {
        this.createTaskErrTipsType = tipsType;
        this.createErrMsg = message;
    }
}
