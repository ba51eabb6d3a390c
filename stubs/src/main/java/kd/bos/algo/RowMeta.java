// Stand-in for the platform's RowMeta: the field names of a DataSet.
package kd.bos.algo;

import java.util.List;

public class RowMeta {
    private final List<String> fields;

    RowMeta(List<String> fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return "RowMeta" + fields;
    }
}
