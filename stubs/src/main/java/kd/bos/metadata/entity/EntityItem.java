package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractElement;

/**
 * Stand-in for the platform's entity design item (an entity, an entry or a field); T is the
 * runtime metadata the item describes.
 */
public class EntityItem<T> extends AbstractElement {
}
