// Stand-in for the platform's DataSet: rows read from the in-memory store, iterated once (copy, join, cache as called).
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class DataSet {
    private final List<String> fields;
    private final List<Row> rows;
    private int next;

    public DataSet(List<String> fields, List<Row> rows) {
        this.fields = fields;
        this.rows = rows;
    }

    List<String> fields() {
        return fields;
    }

    List<Row> rest() {
        return rows.subList(next, rows.size());
    }

    public boolean hasNext() {
        return next < rows.size();
    }

    public Row next() {
        return rows.get(next++);
    }

    public boolean isEmpty() {
        return !hasNext();
    }

    public DataSet copy() {
        return new DataSet(fields, new ArrayList<>(rest()));
    }

    public RowMeta getRowMeta() {
        return new RowMeta(fields);
    }

    public JoinDataSet join(DataSet right) {
        return new JoinDataSet(this, right);
    }

    public CachedDataSet cache(CacheHint hint) {
        List<Row> cached = new ArrayList<>(rest());
        next = rows.size();
        return new CachedDataSet(cached);
    }

    public void close() {
        next = rows.size();
    }
}
