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

    @Override
    public String getLocaleValue() {
        return get(CURRENT);
    }

    @Override
    public void setLocaleValue(String value) {
        put(CURRENT, value);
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
