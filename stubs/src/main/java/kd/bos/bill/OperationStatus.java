package kd.bos.bill;

/** Stand-in for the platform's form status: new, edit or view, each with its number. */
public enum OperationStatus {
    ADDNEW(0),
    EDIT(1),
    VIEW(2);

    private final int value;

    OperationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
