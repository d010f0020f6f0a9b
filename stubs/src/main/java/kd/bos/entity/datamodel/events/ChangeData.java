package kd.bos.entity.datamodel.events;

/** Stand-in for the platform's change of one field value: the value before the change. */
public class ChangeData {
    private final Object oldValue;

    public ChangeData(Object oldValue) {
        this.oldValue = oldValue;
    }

    public Object getOldValue() {
        return oldValue;
    }
}
