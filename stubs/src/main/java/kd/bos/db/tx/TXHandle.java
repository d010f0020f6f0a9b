package kd.bos.db.tx;

/** Stand-in for the platform's transaction handle: the store has no transactions, so a rollback mark does nothing. */
public class TXHandle implements AutoCloseable {
    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
