package kd.bos.entity.operate;

/** Stand-in for the platform's "save and new" operation: an entity operation. */
public class SaveAndNew extends DefaultEntityOperate {
    public SaveAndNew(String operateKey, String permissionItemId) {
        super(operateKey, permissionItemId);
    }
}
