// Stand-in for the platform's IDService: new ids from the one counter of the in-memory store.
package kd.bos.id;

import kd.bos.dataentity.entity.EntityStore;

public class IDService {
    private static final IDService INSTANCE = new IDService();

    public static IDService get() {
        return INSTANCE;
    }

    public long genLongId() {
        return EntityStore.nextId();
    }
}
