package kd.bos.form;

/** Stand-in for the platform's page cache: string values by key for one page. */
public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
