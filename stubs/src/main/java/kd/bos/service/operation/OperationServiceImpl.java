package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** Stand-in for the platform's local operation service: runs the operation on the rows' entity in the in-memory store. */
public class OperationServiceImpl implements OperationService {
    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        String entityNumber = dataEntities.length == 0 || dataEntities[0].getDataEntityType() == null
                ? null : dataEntities[0].getDataEntityType().getName();
        return OperationServiceHelper.executeOperate(operationKey, entityNumber, dataEntities, option);
    }
}
