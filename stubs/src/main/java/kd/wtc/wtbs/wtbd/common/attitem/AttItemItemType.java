// Stand-in for the platform's AttItemItemType: the item types of attendance items (their itemtype values).
package kd.wtc.wtbs.wtbd.common.attitem;

public enum AttItemItemType {
    DETAIL_ITEM("1"),
    DETAIL_SUM_ITEM("2"),
    SUMMARY_ITEM("3");

    public final String type;

    AttItemItemType(String type) {
        this.type = type;
    }
}
