package kd.bos.dataentity.entity;

import java.util.HashMap;

/** Stand-in for the platform's multi-language text: one text per language, the current one by default. */
public class LocaleString extends HashMap<String, String> implements ILocaleString {
    private static final String CURRENT = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(CURRENT, value);
    }

    public static LocaleString fromMap(java.util.Map<String, String> map) {
        LocaleString ls = new LocaleString();
        if (map != null) {
            ls.putAll(map);
        }
        return ls;
    }

    @Override
    public String getLocaleValue() {
        return get(CURRENT);
    }

    @Override
    public void setLocaleValue(String value) {
        put(CURRENT, value);
    }

    public String getLocaleValue_zh_CN() {
        return get(CURRENT);
    }

    public void setItem(String lang, String value) {
        put(lang, value);
    }

    @Override
    public String getItem(String lang) {
        return get(lang);
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
