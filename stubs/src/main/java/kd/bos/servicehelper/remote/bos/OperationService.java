package kd.bos.servicehelper.remote.bos;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.OperateOption;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Stand-in for the platform's operation service of an app: runs the operation on the ids of the
 * entity as OperationServiceHelper.executeOperate does and answers the result as JSON text, the
 * form its callers read back through DataEntitySerializer.
 */
public class OperationService {

    public String invokeOperation(String operationKey, String entityNumber, Object[] ids, OperateOption option) {
        return JSON.toJSONString(OperationServiceHelper.executeOperate(operationKey, entityNumber, ids, option));
    }
}
