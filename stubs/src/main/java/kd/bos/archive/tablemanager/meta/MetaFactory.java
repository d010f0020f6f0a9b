package kd.bos.archive.tablemanager.meta;

import kd.bos.db.DBRoute;

/** Stand-in for the platform's dialect factory: every route is the embedded H2 database. */
public class MetaFactory {
    public static Imeta getMeta(DBRoute route) {
        return new H2Meta();
    }
}
