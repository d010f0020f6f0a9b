package kd.bos.service.operation;

/** Stand-in for the platform's operation service; the callers name it when they dispatch an operation to another app. */
public interface OperationService {
}
