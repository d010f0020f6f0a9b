package kd.bos.entity.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.operate.FormOperate;

/** Stand-in for the platform's entity operation: a form operation that holds the parameters it was initialised with. */
public class DefaultEntityOperate extends FormOperate {
    private Map<String, Object> parameters = new HashMap<>();

    public DefaultEntityOperate(String operateKey, String permissionItemId) {
        super(operateKey, permissionItemId);
    }

    public void initialize(Map<String, Object> parameters) {
        this.parameters = new HashMap<>(parameters);
    }
}
