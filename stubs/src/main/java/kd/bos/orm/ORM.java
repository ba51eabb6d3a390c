// Stand-in for the platform's ORM: new ids from the one counter of the in-memory store.
package kd.bos.orm;

import kd.bos.dataentity.entity.EntityStore;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = EntityStore.nextId();
        }
        return ids;
    }
}
