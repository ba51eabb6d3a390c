// Stand-in for the platform's CachedDataSet: the rows of a DataSet kept for paged reads.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class CachedDataSet {
    private final List<Row> rows;

    CachedDataSet(List<Row> rows) {
        this.rows = rows;
    }

    public List<Row> getList(int start, int count) {
        int from = Math.max(0, Math.min(start, rows.size()));
        int to = Math.max(from, Math.min(rows.size(), start + count));
        return new ArrayList<>(rows.subList(from, to));
    }

    public void close() {
        rows.clear();
    }
}
