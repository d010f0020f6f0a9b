package kd.bos.id;

import kd.bos.orm.ORM;

/** Stand-in for the platform's id service: the same increasing sequence as ORM. */
public class ID {
    public static long genLongId() {
        return ORM.nextId();
    }

    public static long[] genLongIds(int count) {
        return ORM.create().genLongIds(null, count);
    }
}
