package kd.bos.db.tx;

/** Stand-in for the platform's transaction handle: the store has no transactions, so this only records a rollback mark. */
public class TXHandle implements AutoCloseable {
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
    }
}
