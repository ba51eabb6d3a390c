// Stand-in for the platform's TXHandle: an open transaction; the in-memory store writes at once, so there is nothing to roll back.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
