package kd.sdk.hr.hspm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the person-file property helper: the current-language text of a multi-language property. */
public class PropertyHelper {
    public static String getMultiLanguageValue(DynamicObject row, String property) {
        return row.getLocaleString(property).getLocaleValue();
    }
}
