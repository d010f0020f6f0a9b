package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

/**
 * Stand-in for the platform's entity metadata: the main entity and, through it, every item of the
 * entity (the main entity, its fields and entries, and the entries' items).
 */
public class EntityMetadata extends AbstractMetadata {
    private final MainEntity rootEntity = new MainEntity();

    public MainEntity getRootEntity() {
        return rootEntity;
    }

    /** The main entity followed by all items under it, depth first. */
    public List<EntityItem<?>> getItems() {
        List<EntityItem<?>> out = new ArrayList<>();
        out.add(rootEntity);
        addAll(rootEntity.getItems(), out);
        return out;
    }

    private static void addAll(List<EntityItem<?>> items, List<EntityItem<?>> out) {
        for (EntityItem<?> item : items) {
            out.add(item);
            if (item instanceof EntryEntity) {
                addAll(((EntryEntity) item).getItems(), out);
            }
        }
    }
}
