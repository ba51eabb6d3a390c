// Stand-in for the platform's AfterBindDataListener: told after a list control bound its data.
package kd.bos.form.events;

import java.util.EventObject;

public interface AfterBindDataListener {
    void afterBindData(EventObject event);
}
