/*
 * Reports whether any non-empty value in the map equals, ignoring case, the text oldNames holds
 * under the same key. A null for either argument gives false.
 */
package kd.sihc.soebs.business.cadre.file.viewconfig;

import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.hr.hbp.common.util.HRStringUtils;

public class LocaleStringUtil {
    public static boolean existEquals(Map<String, String> items, ILocaleString oldNames) {
        if (items != null && oldNames != null) {
            for(Map.Entry<String, String> item : items.entrySet()) {
                String newValue = item.getValue();
                // For example, a map of {"zh_CN": "Name"} checked against oldNames holding "name"
                // for zh_CN returns true.
                if (HRStringUtils.isNotEmpty(newValue) && newValue.equalsIgnoreCase((String) oldNames.getItem(item.getKey()))) {
                    return true;
                }
            }
        }
        return false;
    }
}
