// Stand-in for the platform's BeforeItemClickEvent: a toolbar item about to be clicked, cancellable.
package kd.bos.form.control.events;

import java.util.EventObject;

public class BeforeItemClickEvent extends EventObject {
    private final String operationKey;
    private boolean cancel;

    /**
     * itemKey is dropped here, unlike the platform.
     */
    public BeforeItemClickEvent(Object source, String itemKey, String operationKey) {
        super(source);
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
