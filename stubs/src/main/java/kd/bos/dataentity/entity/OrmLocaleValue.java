package kd.bos.dataentity.entity;

/** Stand-in for the platform's stored multi-language value: a LocaleString as read from the database. */
public class OrmLocaleValue extends LocaleString {
}
