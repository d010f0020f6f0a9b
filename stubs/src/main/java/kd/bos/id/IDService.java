package kd.bos.id;

/** Stand-in for the platform's id service: the same increasing sequence as ID and ORM. */
public class IDService {
    private static final IDService INSTANCE = new IDService();

    public static IDService get() {
        return INSTANCE;
    }

    public long[] genLongIds(int count) {
        return ID.genLongIds(count);
    }
}
