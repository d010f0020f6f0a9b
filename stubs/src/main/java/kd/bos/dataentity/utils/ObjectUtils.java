package kd.bos.dataentity.utils;

import kd.hr.hbp.common.util.HRObjectUtils;

/** Stand-in for the platform's object helper: the same emptiness rule as HRObjectUtils. */
public class ObjectUtils {
    public static boolean isEmpty(Object o) {
        return HRObjectUtils.isEmpty(o);
    }
}
