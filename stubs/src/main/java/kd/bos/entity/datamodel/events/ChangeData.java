// Stand-in for the platform's ChangeData: one field change (row, old and new value).
package kd.bos.entity.datamodel.events;

public class ChangeData {
    private final Object oldValue;
    private final Object newValue;

    /**
     * The row index is dropped, so unlike the platform's ChangeData this stub has no getRowIndex.
     */
    public ChangeData(int rowIndex, Object oldValue, Object newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
