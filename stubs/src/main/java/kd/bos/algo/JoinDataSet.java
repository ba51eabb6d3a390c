// Stand-in for the platform's JoinDataSet: an inner join of two DataSets on equal fields.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.EntityStore;

public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final List<String[]> on = new ArrayList<>();
    private List<String> leftFields;
    private List<String> rightFields = new ArrayList<>();

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
        this.leftFields = left.fields();
    }

    public JoinDataSet on(String leftField, String rightField) {
        on.add(new String[] {leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] leftFields) {
        this.leftFields = Arrays.asList(leftFields);
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = Arrays.asList(leftFields);
        this.rightFields = Arrays.asList(rightFields);
        return this;
    }

    public DataSet finish() {
        List<String> fields = new ArrayList<>(leftFields);
        fields.addAll(rightFields);
        List<Row> leftRows = new ArrayList<>(left.rest());
        List<Row> rightRows = new ArrayList<>(right.rest());
        left.close();
        right.close();
        List<Row> rows = new ArrayList<>();
        for (Row l : leftRows) {
            for (Row r : rightRows) {
                if (matches(l, r)) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    leftFields.forEach(f -> values.put(f, l.get(f)));
                    rightFields.forEach(f -> values.put(f, r.get(f)));
                    rows.add(new Row(values));
                }
            }
        }
        return new DataSet(fields, rows);
    }

    private boolean matches(Row l, Row r) {
        for (String[] pair : on) {
            Object a = l.get(pair[0]);
            Object b = r.get(pair[1]);
            if (a == null || b == null || EntityStore.compare(a, b) != 0) {
                return false;
            }
        }
        return true;
    }
}
