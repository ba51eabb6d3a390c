// Stand-in for the platform's IListColumn: a list column by field key, fixable and coloured.
package kd.bos.list;

public interface IListColumn {
    String getListFieldKey();

    void setFixed(boolean fixed);

    void setForeColor(String foreColor);
}
