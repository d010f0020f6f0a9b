/*
 * Builds the property path used to reach a referenced object's id, e.g. employee becomes
 * employee.id; a null name gives "null.id".
 */
package kd.sihc.soebs.common.util;

/**
 * 属性名工具类
 */
public class PropUtils {

    private PropUtils() {
    }

    /**
     * 取引用属性的 id 路径，如 employee -> employee.id
     *
     * @param prop 引用属性名
     * @return id 路径
     */
    public static String getIdDot(String prop) {
        return prop + ".id";
    }
}
