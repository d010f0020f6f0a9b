package kd.bos.dataentity.entity;

/** Stand-in for the platform's multi-language text. */
public interface ILocaleString {
    String getLocaleValue();

    void setLocaleValue(String value);

    String getItem(String lang);
}
