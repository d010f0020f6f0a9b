package kd.bos.db.tx;

/** Stand-in for the platform's transactions: a no-op handle (the in-memory store writes at once). */
public class TX {
    public static TXHandle required() {
        return new TXHandle();
    }

    public static TXHandle required(String name) {
        return new TXHandle();
    }

    /**
     * In this stub, requiresNew gives the same no-op handle as required, whereas the platform
     * starts a separate transaction apart from the caller's.
     */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }

    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }
}
