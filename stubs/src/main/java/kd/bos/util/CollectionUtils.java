package kd.bos.util;

/** Stand-in for the platform's second collection helper: the same members as kd.bos.orm.util.CollectionUtils. */
public class CollectionUtils extends kd.bos.orm.util.CollectionUtils {
}
