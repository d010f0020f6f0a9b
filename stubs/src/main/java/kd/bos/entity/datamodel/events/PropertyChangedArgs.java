package kd.bos.entity.datamodel.events;

/** Stand-in for the platform's event after a field changed: the changes, in order. */
public class PropertyChangedArgs {
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(ChangeData... changeSet) {
        this.changeSet = changeSet;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
