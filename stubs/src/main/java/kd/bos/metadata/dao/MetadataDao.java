package kd.bos.metadata.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;

/**
 * Stand-in for the platform's metadata store: keeps the form and entity metadata that a test or
 * example saves, by category, id and number. A form and its entity share the same id and number.
 */
public class MetadataDao {
    private static final Map<MetaCategory, Map<String, AbstractMetadata>> BY_ID = new ConcurrentHashMap<>();
    private static final Map<MetaCategory, Map<String, String>> ID_BY_NUMBER = new ConcurrentHashMap<>();

    /** Keeps the metadata under its category (FormMetadata: Form, else Entity), id and number. */
    public static void save(AbstractMetadata metadata) {
        MetaCategory category = metadata instanceof FormMetadata ? MetaCategory.Form : MetaCategory.Entity;
        BY_ID.computeIfAbsent(category, k -> new ConcurrentHashMap<>()).put(metadata.getId(), metadata);
        ID_BY_NUMBER.computeIfAbsent(category, k -> new ConcurrentHashMap<>()).put(metadata.getKey(), metadata.getId());
    }

    /** The id of the metadata of that category and number, or null. */
    public static String getIdByNumber(String number, MetaCategory category) {
        Map<String, String> ids = ID_BY_NUMBER.get(category);
        return ids == null || number == null ? null : ids.get(number);
    }

    /** The metadata of that category and id, or null. */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        Map<String, AbstractMetadata> metas = BY_ID.get(category);
        return metas == null || id == null ? null : metas.get(id);
    }
}
