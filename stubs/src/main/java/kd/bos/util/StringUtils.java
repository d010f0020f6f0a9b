package kd.bos.util;

/** Stand-in for the platform's second string helper: the same members as kd.bos.dataentity.utils.StringUtils. */
public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
