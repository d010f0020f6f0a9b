package kd.bos.lang;

import java.util.Locale;

/** Stand-in for the platform's languages, each with its locale. */
public enum Lang {
    zh_CN(Locale.SIMPLIFIED_CHINESE);

    private final Locale locale;

    Lang(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
