package kd.bos.form.operate;

/** Stand-in for the platform's form operation: an operation with the permission item it needs. */
public class FormOperate extends AbstractOperate {
    private final String permissionItemId;

    public FormOperate(String operateKey, String permissionItemId) {
        super(operateKey);
        this.permissionItemId = permissionItemId;
    }

    public String getPermissionItemId() {
        return permissionItemId;
    }
}
