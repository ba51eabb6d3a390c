// Stand-in for the platform's EnableCustomSumEvent: whether a list shows its custom sum row.
package kd.bos.list.events;

import java.util.EventObject;

public class EnableCustomSumEvent extends EventObject {
    public EnableCustomSumEvent(Object source) {
        super(source);
    }

    /**
     * The flag is ignored in this stub, unlike the platform's event, which keeps it to decide
     * whether the list shows its custom sum row.
     */
    public void setEnableCustomSum(boolean enableCustomSum) {
    }
}
