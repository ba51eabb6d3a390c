// Stand-in for the platform's ClearSelectionListener: told when a list's selection is cleared.
package kd.bos.list.events;

import java.util.EventObject;

public interface ClearSelectionListener {
    void clearSelection(EventObject event);
}
