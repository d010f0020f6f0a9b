package kd.sdk.sihc.soehrr.common.internal.tools;

import kd.bos.orm.query.QFilter;

/** Stand-in for the report app's filter tools: all() is a filter that every row passes. */
public class HrrQfilterUtils {
    public static QFilter all() {
        return new QFilter(null, "=", null);
    }
}
