// Stand-in for the platform's ListRowSelectAllListener: told when all rows of a list are selected.
package kd.bos.list.events;

import java.util.EventObject;

public interface ListRowSelectAllListener {
    void listRowSelectAll(EventObject event);
}
